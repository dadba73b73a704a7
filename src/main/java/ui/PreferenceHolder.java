/*
 * Keeps every preference as a string in one Properties map. Flags are stored as "true" or "false"
 * and read with Boolean.parseBoolean, so a missing flag is false. Changes stay in memory until
 * Save writes the whole map back to the file. clone and CopyTo give independent maps, so an edited
 * copy doesn't touch the original until it is copied back.
 */
package ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's preferences. A new holder starts from what was saved last, in the file that the
 * system property "preferences.file" names (by default .acme-remote.properties in the user's home).
 */
public class PreferenceHolder implements Cloneable {
    private Properties m_Values = new Properties();

    public PreferenceHolder() {
        // Any read failure, a missing file included, leaves the map empty.
        try (InputStream in = new FileInputStream(GetFile())) {
            m_Values.load(in);
        } catch (IOException e) {
            // Nothing saved yet: every preference starts off or empty.
        }
    }

    private static File GetFile() {
        // Resolved on every call, so changing the system property redirects later loads and saves;
        // the tests rely on this.
        return new File(System.getProperty("preferences.file",
            new File(System.getProperty("user.home"), ".acme-remote.properties").getPath()));
    }

    public static boolean IsMacOsx() {
        // os.name is read on every call, so changing the property while running changes the
        // answer, as the Mac OS X test relies on.
        return System.getProperty("os.name").startsWith("Mac OS X");
    }

    public Object clone() {
        try {
            PreferenceHolder pCopy = (PreferenceHolder) super.clone();
            // super.clone copies only the reference, so the map is cloned separately to keep the
            // two holders independent.
            pCopy.m_Values = (Properties) m_Values.clone();
            return pCopy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void CopyTo(PreferenceHolder i_Target) {
        // Replaces the target's map with a copy, so later edits on either side stay apart.
        i_Target.m_Values = (Properties) m_Values.clone();
    }

    public void Save() {
        try (OutputStream out = new FileOutputStream(GetFile())) {
            m_Values.store(out, null);
        } catch (IOException e) {
            // A failed save is only printed; the values in memory are kept.
            e.printStackTrace();
        }
    }

    private boolean GetFlag(String i_Key) {
        // parseBoolean gives true only for "true", ignoring case; null or any other text gives
        // false.
        return Boolean.parseBoolean(m_Values.getProperty(i_Key));
    }

    private void SetFlag(String i_Key, boolean i_Value) {
        m_Values.setProperty(i_Key, String.valueOf(i_Value));
    }

    /**
     * Watching is on while a folder is set.
     */
    public boolean ShouldWatchDirectory() {
        // An empty string, which is the default, means off; a folder of only whitespace still
        // counts as set.
        return !GetWatchDirectory().isEmpty();
    }

    public String GetWatchDirectory() {
        return m_Values.getProperty("WatchDirectory", "");
    }

    public void SetWatchDirectory(String i_Directory) {
        m_Values.setProperty("WatchDirectory", i_Directory);
    }

    public boolean ShouldCleanupFiles() {
        return GetFlag("CleanupFiles");
    }

    public void SetCleanupFiles(boolean i_Cleanup) {
        SetFlag("CleanupFiles", i_Cleanup);
    }

    public boolean ShouldUseProxy() {
        return GetFlag("UseProxy");
    }

    public void EnableProxy() {
        SetFlag("UseProxy", true);
    }

    public void DisableProxy() {
        SetFlag("UseProxy", false);
    }

    public String GetProxyHost() {
        return m_Values.getProperty("ProxyHost", "");
    }

    public void SetProxyHost(String i_Host) {
        m_Values.setProperty("ProxyHost", i_Host);
    }

    /**
     * The port is kept as text; nothing here checks that it is a number.
     */
    public String GetProxyPort() {
        return m_Values.getProperty("ProxyPort", "");
    }

    public void SetProxyPort(String i_Port) {
        m_Values.setProperty("ProxyPort", i_Port);
    }

    public boolean ShouldUseSSL() {
        return GetFlag("UseSSL");
    }

    public void EnableSSL() {
        SetFlag("UseSSL", true);
    }

    public void DisableSSL() {
        SetFlag("UseSSL", false);
    }
}
