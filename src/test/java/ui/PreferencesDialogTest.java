/*
 * Drives a real PreferencesDialog on the Swing event thread, finding widgets by their translated
 * labels or by their place among the text fields. Each test starts with the preferences file
 * deleted, so a new PreferenceHolder begins empty, and reads what was saved by loading a fresh
 * holder. The system property preferences.file must be set for the run, because the setup reads
 * it.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ui.TestSupport.Find;

import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class PreferencesDialogTest {
    private PreferencesDialog m_Dialog;

    @Before
    public void ForgetSavedPreferences() {
        // File.delete does nothing and returns false when the file is already gone.
        new File(System.getProperty("preferences.file")).delete();
    }

    private void Open(PreferenceHolder i_Preferences) throws Exception {
        // invokeAndWait builds the dialog on the event thread and returns once it exists.
        SwingUtilities.invokeAndWait(() -> m_Dialog = new PreferencesDialog(i_Preferences));
    }

    private JCheckBox Box(String i_LabelKey) {
        for (JCheckBox pBox : Find(m_Dialog, JCheckBox.class)) {
            // Compares against the translated label, so the test follows the bundle; an
            // AssertionError names the key when no box matches.
            if (pBox.getText().equals(MessageTranslator.getLabel(i_LabelKey))) {
                return pBox;
            }
        }
        throw new AssertionError(i_LabelKey);
    }

    /**
     * Ticks the proxy box, types the host and port into the Proxy tab and presses OK.
     */
    private void EnterProxy(String i_Host, String i_Port) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Box("LabelProxyEnable").setSelected(true);
            List<JTextField> Fields = Find(m_Dialog, JTextField.class);
            // Host and port are the last two text fields in component order, which also holds when
            // a folder field comes first, as on Mac OS X.
            Fields.get(Fields.size() - 2).setText(i_Host);
            Fields.get(Fields.size() - 1).setText(i_Port);
            // Still on the event thread, so the OK handler has run by the time invokeAndWait
            // returns.
            PressOk();
        });
    }

    private void PressOk() {
        // Clicks the first button labelled with the LabelOk text; get throws if there is none.
        Find(m_Dialog, JButton.class).stream()
            .filter(b -> b.getText().equals(MessageTranslator.getLabel("LabelOk"))).findFirst().get().doClick();
    }

    @Test
    public void ProxyIsSavedCopiedToTheCallerAndShownAtTheNextStart() throws Exception {
        PreferenceHolder pCaller = new PreferenceHolder();
        Open(pCaller);
        // 65535 is the highest port that is accepted.
        EnterProxy("proxy.example", "65535");
        // OK with valid input disposes the dialog.
        assertFalse(m_Dialog.isDisplayable());
        // The caller's holder is updated in memory, not only the file.
        assertEquals("proxy.example", pCaller.GetProxyHost());

        // A fresh holder reads the saved file, so the dialog shows what was stored.
        Open(new PreferenceHolder());
        List<JTextField> Fields = Find(m_Dialog, JTextField.class);
        assertTrue(Box("LabelProxyEnable").isSelected());
        // Without the Mac OS X files tab, host and port are the only text fields.
        assertEquals("proxy.example", Fields.get(0).getText());
        assertEquals("65535", Fields.get(1).getText());
    }

    @Test
    public void StoredProxyIsKeptWhenTheProxyIsOff() throws Exception {
        PreferenceHolder pSaved = new PreferenceHolder();
        // Host and port are saved while UseProxy is left unset, which reads as false.
        pSaved.SetProxyHost("proxy.example");
        pSaved.SetProxyPort("3128");
        pSaved.Save();
        Open(new PreferenceHolder());
        // OK with the proxy box off must keep the stored host and port.
        SwingUtilities.invokeAndWait(this::PressOk);
        assertEquals("proxy.example", new PreferenceHolder().GetProxyHost());
        assertEquals("3128", new PreferenceHolder().GetProxyPort());
    }

    @Test
    public void PortThatIsNotANumberOrOutOfRangeIsRefused() throws Exception {
        Open(new PreferenceHolder());
        // Each pair is the typed port and the bundle key of the expected message: text that isn't
        // a number, then one past 65535.
        String[][] Cases = {{"abc", "ErrorInvalidPortNumNAN"}, {"65536", "ErrorInvalidPortNumRange"}};
        for (String[] Case : Cases) {
            // The second case runs on the same dialog, which stayed open after the first.
            EnterProxy("proxy.example", Case[0]);
            // A refused port keeps the dialog open.
            assertTrue(m_Dialog.isDisplayable());
            // The error appears in a label whose text contains both "red" and the translated
            // message.
            assertTrue(Find(m_Dialog, JLabel.class).stream()
                .anyMatch(l -> l.getText().contains("red") && l.getText().contains(MessageTranslator.Translate(Case[1]))));
            // Nothing was saved, so UseProxy is still absent and reads as false.
            assertFalse(new PreferenceHolder().ShouldUseProxy());
        }
    }

    @Test
    public void FilesTabOnMacOsxNeedsAFolderWhenWatching() throws Exception {
        // The JDK reads its font setup by os.name; it is read before os.name is made Mac OS X.
        new JLabel("x").getFontMetrics(new JLabel().getFont());
        // Kept so that finally can restore it for the tests that follow.
        String os = System.getProperty("os.name");
        System.setProperty("os.name", "Mac OS X");
        try {
            Open(new PreferenceHolder());
            // On Mac OS X the Files tab comes first.
            assertEquals(MessageTranslator.getLabel("LabelFilesTab"), Find(m_Dialog, JTabbedPane.class).get(0).getTitleAt(0));
            JTextField pFolder = Find(m_Dialog, JTextField.class).get(0);
            // The folder field and the cleanup box start disabled while watching is off.
            assertFalse(pFolder.isEnabled());
            assertFalse(Box("LabelCleanupFiles").isEnabled());

            SwingUtilities.invokeAndWait(() -> {
                // Watching with an empty folder is refused and the dialog stays open.
                Box("LabelWatchFolder").setSelected(true);
                PressOk();
            });
            assertTrue(m_Dialog.isDisplayable());

            SwingUtilities.invokeAndWait(() -> {
                // The field found earlier is the same component, since the dialog is not rebuilt.
                pFolder.setText("downloads");
                Box("LabelCleanupFiles").setSelected(true);
                PressOk();
            });
            assertFalse(m_Dialog.isDisplayable());
            assertEquals("downloads", new PreferenceHolder().GetWatchDirectory());
            assertTrue(new PreferenceHolder().ShouldCleanupFiles());
        } finally {
            System.setProperty("os.name", os);
        }
    }
}
