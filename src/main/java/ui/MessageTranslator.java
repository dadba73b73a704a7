/*
 * Loads the bundle once, when the class is first used. A missing bundle or key throws
 * MissingResourceException at that point.
 */
package ui;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The texts and images the windows show, from the bundle ui/Messages.properties.
 */
public class MessageTranslator {
    private static final ResourceBundle m_Bundle = ResourceBundle.getBundle("ui.Messages");

    public static String Translate(String i_Key) {
        return m_Bundle.getString(i_Key);
    }

    public static String getLabel(String i_Key) {
        return Translate(i_Key);
    }

    /**
     * The image whose resource path the bundle holds under the key; null when it is missing.
     */
    public static ImageIcon CreateImageIcon(String i_Key) {
        // Class.getResource treats the bundle value as a path relative to this class's package
        // unless it starts with "/".
        URL url = MessageTranslator.class.getResource(Translate(i_Key));
        return (null == url) ? null : new ImageIcon(url);
    }
}
