/*
 * Teach blocks its caller, polling the unit every 100 ms until it reports a nonempty signal, then
 * saves that signal to the teach file under the command name. Abort may be called from another
 * thread, and the volatile flag lets the loop see it at its next check. The watcher always gets
 * OnStart and OnFinish around the work, with error code FileWrite or Device on failure.
 */
package functionality;

import common.EZTut;

import harmony.Unit;
import harmony.UnitManager;

import java.io.IOException;

/**
 * Teaches a remote the infrared signal of one command and stores it in a teach file.
 */
public class LearnOperation {
    private static final long POLL_MILLISECONDS = 100;

    private IOperationWatcher m_pWatcher;
    private EZTut m_pFile;
    /**
     * Set by Abort from any thread; once it is set, a received signal is dropped rather than
     * saved.
     */
    private volatile boolean m_Aborted = false;

    public LearnOperation(IOperationWatcher i_pWatcher, EZTut i_pFile) {
        m_pWatcher = i_pWatcher;
        m_pFile = i_pFile;
    }

    /**
     * Waits, with the remote learning, until it receives a signal or Abort is called.
     */
    public void Teach(UnitManager i_pManager, Unit i_pUnit, String i_Command) {
        m_pWatcher.OnStart();
        m_pWatcher.OnLogInformation("Point the original remote at the unit and press " + i_Command);
        try {
            byte[] Signal = i_pUnit.Learn();
            // An empty array means nothing has been received yet.
            while (0 == Signal.length && !m_Aborted) {
                Thread.sleep(POLL_MILLISECONDS);
                Signal = i_pUnit.Learn();
            }
            // Checked again because the loop also ends on abort, which would otherwise save an
            // empty signal.
            if (!m_Aborted) {
                try {
                    m_pFile.AddCommand(i_Command, Signal);
                    m_pWatcher.OnLogInformation("Learned " + i_Command);
                } catch (IOException e) {
                    m_pWatcher.OnError("FileWrite");
                }
            }
        } catch (IOException e) {
            m_pWatcher.OnError("Device");
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees it; no error is
            // reported and nothing is saved.
            Thread.currentThread().interrupt();
        }
        // Reached on every path, including abort and errors, so the watcher can leave its busy
        // state.
        m_pWatcher.OnFinish();
    }

    public void Abort() {
        m_Aborted = true;
    }
}
