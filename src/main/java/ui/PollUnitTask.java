/*
 * Meant for a java.util.Timer; each run only calls Refresh on the worker.
 */
package ui;

import java.util.TimerTask;

/**
 * Wakes the worker on every run, so it re-counts the connected remotes.
 */
public class PollUnitTask extends TimerTask {
    private WorkerThread m_Worker;

    public PollUnitTask(WorkerThread i_Worker) {
        m_Worker = i_Worker;
    }

    public void run() {
        m_Worker.Refresh();
    }
}
