/*
 * Starts the worker on its own thread before the upgrade window is built on the Swing event
 * thread. Main is also the window's IDialogWatcher, which is how it learns the window has exited.
 */
package ui;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The start. With no argument it opens the preferences; with an upgrade file it opens the upgrade
 * window on it over a running worker, and ends the worker when the window has exited.
 */
public class Main implements IDialogWatcher {
    /**
     * One worker for each Main, shared by the Worker thread and the upgrade window.
     */
    private WorkerThread m_Worker = new WorkerThread();

    public static void main(String[] i_Args) {
        if (0 == i_Args.length) {
            // Swing components are created on the event thread.
            SwingUtilities.invokeLater(() -> {
                PreferencesDialog pDialog = new PreferencesDialog(new PreferenceHolder());
                pDialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                pDialog.setVisible(true);
            });
        } else {
            Main pMain = new Main();
            // The tests find this thread by the name "Worker".
            new Thread(pMain.m_Worker, "Worker").start();
            SwingUtilities.invokeLater(() -> new UpgradeDialog(pMain, pMain.m_Worker, i_Args[0]));
        }
    }

    public void OnDialogExit(DialogHelper i_pDialog) {
        m_Worker.AttemptToExit();
    }
}
