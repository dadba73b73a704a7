/*
 * Runs the program end to end through Main.main with an upgrade file and a remote file in a
 * temporary folder, then polls the window's state. Plugging and unplugging are done by renaming
 * the remote's file out of the remotes folder and back. Each test ends only when the window is
 * disposed and the thread named Worker is gone.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ui.TestSupport.Find;
import static ui.TestSupport.PlugRemote;
import static ui.TestSupport.Read;
import static ui.TestSupport.WaitFor;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpgradeDialogTest {
    @Rule
    public TemporaryFolder m_Folder = new TemporaryFolder();
    private UpgradeDialog m_Dialog;

    @Before
    public void ForgetSavedPreferences() {
        // A new PreferenceHolder then starts empty.
        new File(System.getProperty("preferences.file")).delete();
    }

    /**
     * Starts the program on the file as a user does and waits for its upgrade window.
     */
    private void Start(String i_Filename) throws Exception {
        Main.main(new String[] {i_Filename});
        // main returns at once and the window appears later on the event thread, so this polls
        // until one is displayable.
        WaitFor(() -> null != (m_Dialog = Open()));
    }

    private static UpgradeDialog Open() {
        for (Frame pFrame : Frame.getFrames()) {
            // Disposed windows from earlier tests stay in Frame.getFrames, so only displayable
            // ones count.
            if (pFrame instanceof UpgradeDialog && pFrame.isDisplayable()) {
                return (UpgradeDialog) pFrame;
            }
        }
        return null;
    }

    private JButton Button(String i_LabelKey) {
        return Find(m_Dialog, JButton.class).stream()
            .filter(b -> b.getText().equals(MessageTranslator.getLabel(i_LabelKey))).findFirst().get();
    }

    private boolean Shows(String i_Text) {
        // A JList's text is checked through its model's toString.
        return Find(m_Dialog, JLabel.class).stream().anyMatch(l -> l.getText().contains(i_Text))
            || Find(m_Dialog, JList.class).stream().anyMatch(l -> l.getModel().toString().contains(i_Text));
    }

    private static boolean WorkerHasEnded() {
        // Matches the name that Main gives the worker thread.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Worker"));
    }

    @Test
    public void UpgradeFollowsTheRemoteWritesTheFirmwareAndEnds() throws Exception {
        File remote = PlugRemote(m_Folder.newFolder("remotes"), "one");
        File upgrade = m_Folder.newFile("new.ezupgrade");
        // REPLACE_EXISTING is needed because newFile has already created an empty file.
        Files.copy(new File("stubs/sample.ezupgrade").toPath(), upgrade.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        PreferenceHolder pPreferences = new PreferenceHolder();
        // Cleanup is on, so a successful upgrade should delete the upgrade file.
        pPreferences.SetCleanupFiles(true);
        pPreferences.Save();

        Start(upgrade.getPath());
        WaitFor(() -> Button("LabelUpgrade").isEnabled() && Shows("Firmware version 2.3")
            && Shows(MessageTranslator.Translate("StartUpgrade")));

        File unplugged = new File(m_Folder.getRoot(), "unplugged");
        // Moving the file out of the remotes folder looks like unplugging the remote.
        assertTrue(remote.renameTo(unplugged));
        // Without a remote the upgrade button is disabled and the NoHarmony message is shown.
        WaitFor(() -> !Button("LabelUpgrade").isEnabled() && Shows(MessageTranslator.Translate("NoHarmony")));
        assertTrue(unplugged.renameTo(remote));
        WaitFor(() -> Button("LabelUpgrade").isEnabled() && Shows("Hardware version 1.2"));

        SwingUtilities.invokeAndWait(() -> Button("LabelUpgrade").doClick());
        // A successful upgrade closes the window and ends the worker without a further click.
        WaitFor(() -> !m_Dialog.isDisplayable() && WorkerHasEnded());
        // The remote's firmware revision is now stored as "0204".
        assertEquals("0204", Read(remote, "firmware"));
        assertFalse(upgrade.exists());
    }

    @Test
    public void FailedUpgradeShowsTheErrorAndKeepsTheWindowUntilExit() throws Exception {
        PlugRemote(m_Folder.newFolder("remotes"), "one");
        // The upgrade file doesn't exist, yet the window opens; reading fails with FileRead only
        // once the button is pressed.
        Start(new File(m_Folder.getRoot(), "missing.ezupgrade").getPath());
        WaitFor(() -> Button("LabelUpgrade").isEnabled());
        SwingUtilities.invokeAndWait(() -> Button("LabelUpgrade").doClick());
        WaitFor(() -> Shows("red") && Shows(MessageTranslator.Translate("ErrorFileRead")));
        // Gives the window time to close if it were going to, before checking that it stayed.
        Thread.sleep(500);
        assertTrue(m_Dialog.isDisplayable());
        assertFalse(WorkerHasEnded());

        // Only Exit closes the window after a failure, and that also ends the worker.
        SwingUtilities.invokeAndWait(() -> Button("LabelExit").doClick());
        WaitFor(() -> !m_Dialog.isDisplayable() && WorkerHasEnded());
    }
}
