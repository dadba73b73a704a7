/*
 * Runs unit operations (update, upgrade, teach) one at a time on a background thread and reports
 * back to the Swing thread. A caller posts a request through an AttemptTo method, which stores the
 * operation, file, data and watcher under the monitor and wakes the run loop. The loop runs the
 * matching operation outside the lock, clears the request, and posts OnIdle to the requester.
 * Operation callbacks are forwarded to that watcher with invokeLater. The loop also tracks the
 * number of connected units and tells observers on the Swing thread whenever it changes. A
 * one-second polling timer runs except while an operation holds a unit.
 */
package ui;

import common.EZFile;
import common.EZHex;
import common.EZTut;
import common.EZUpgrade;
import common.INTRIGUE;

import functionality.IOperationWatcher;
import functionality.LearnOperation;
import functionality.UpdateOperation;
import functionality.UpgradeOperation;
import functionality.VersionHelper;

import harmony.Unit;

import ioprotocol1.VersionData;

import java.util.Observable;
import java.util.Timer;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class WorkerThread extends Observable implements Runnable, IOperationWatcher {
    /**
     * Created at the start of run, so methods that reach units depend on run having started.
     */
    private UnitManagerHolder m_UnitManagerHolder = null;
    /**
     * Pending request. A non-null m_pOperationWatcher means busy; all four fields are set together
     * and cleared together.
     */
    private String m_Operation = null;
    private EZFile m_pFile = null;
    private String m_Data = null;
    private IOperationWatcher m_pOperationWatcher = null;
    private boolean m_ShouldExit = false;
    /**
     * Last seen unit count, compared on each refresh to detect connects and disconnects.
     */
    private int m_NumUnits = 0;
    /**
     * Version data of the only unit; null whenever the count is not exactly one.
     */
    private VersionData m_SingleUnitVersionData = null;
    /**
     * Null while polling is stopped; StartPolling asserts this.
     */
    private Timer m_Timer;
    /**
     * Volatile so AttemptToAbortTeach on another thread sees the learn operation the run thread
     * set up.
     */
    private volatile LearnOperation m_pLearn = null;

    /**
     * Polling starts as soon as the object exists, before run creates the unit manager holder.
     */
    public WorkerThread() {
        StartPolling();
    }

    /**
     * Base for runnables posted to the Swing thread. It captures the watcher at posting time, so
     * clearing the request fields later does not redirect notices already queued.
     */
    private abstract class Notifier implements Runnable {
        protected IOperationWatcher m_pWatcher = null;
        public Notifier(IOperationWatcher i_pWatcher) {
            INTRIGUE.ASSERT_PTR(i_pWatcher);
            m_pWatcher = i_pWatcher;
        }
    }

    public void run() {
        synchronized(this) {
            m_UnitManagerHolder = new UnitManagerHolder();
            INTRIGUE.ASSERT(0 == m_NumUnits);
            INTRIGUE.ASSERT(null == m_SingleUnitVersionData);
            UpdateUnitConnectionStatus();
        }

        while (true) {
            if (m_ShouldExit) {
                StopPolling();
                INTRIGUE.TRACE("Exiting thread");
                return;
            }

            synchronized(this) {
                // Waits only when no request is pending. Exit, Refresh or a spurious wake-up
                // leaves the watcher null, so the pass just skips to the status refresh.
                if (null == m_pOperationWatcher) {
                    try {
                        wait();
                    } catch (InterruptedException ie) {}
                }
            }

            INTRIGUE.TRACE("Checking thread");

            // The operation runs outside the monitor, so synchronized calls such as
            // AttemptToAbortTeach and IsUnitConnected can still get in while it lasts.
            if (null != m_pOperationWatcher) {
                INTRIGUE.ASSERT_PTR(m_Operation);
                // The operation name picks the cast of the file. An unknown name runs nothing, but
                // the request is still cleared and idle is still posted.
                if (m_Operation.equals("Update")) {
                    INTRIGUE.ASSERT_PTR(m_pFile);
                    INTRIGUE.ASSERT(null == m_Data);
                    Update((EZHex) m_pFile);
                } else if (m_Operation.equals("Upgrade")) {
                    INTRIGUE.ASSERT_PTR(m_pFile);
                    INTRIGUE.ASSERT(null == m_Data);
                    Upgrade((EZUpgrade) m_pFile);
                } else if (m_Operation.equals("Teach")) {
                    INTRIGUE.ASSERT_PTR(m_Data);
                    Teach((EZTut) m_pFile, m_Data);
                }

                // The watcher is copied before the fields are cleared so the idle notice reaches
                // the requester. Clearing makes IsIdle true and lets the next request in.
                synchronized(this) {
                    IOperationWatcher pWatcher = m_pOperationWatcher;
                    m_pOperationWatcher = null;
                    m_Operation = null;
                    m_pFile = null;
                    m_Data = null;
                    class IdleNotify extends Notifier {
                        public IdleNotify(IOperationWatcher i_pWatcher) {
                            super(i_pWatcher);
                        }
                        public void run() {
                            m_pWatcher.OnIdle();
                        }
                    }
                    SwingUtilities.invokeLater(new IdleNotify(pWatcher));
                }
            }

            // Unit status is rechecked after every wake-up and after every operation.
            synchronized(this) {
                UpdateUnitConnectionStatus();
            }
        }
    }

    /**
     * Acts only when the count changes. Going from 0 to 1 unit stores that unit's version data;
     * going from 1 to 2 clears it. Observers get IsUnitConnected as read when the notice runs on
     * the Swing thread.
     */
    private synchronized void UpdateUnitConnectionStatus() {
        Vector<Unit> Units = m_UnitManagerHolder.GetUnitManager().GetUnits();
        if (m_NumUnits != Units.size()) {
            m_NumUnits = Units.size();
            if (1 == m_NumUnits) {
                Unit pSingleUnit = Units.get(0);
                m_SingleUnitVersionData = pSingleUnit.GetVersionData();
            } else {
                m_SingleUnitVersionData = null;
            }

            class UnitsChangedNotify implements Runnable {
                public void run() {
                    setChanged();
                    notifyObservers(IsUnitConnected());
                }
            }

            SwingUtilities.invokeLater(new UnitsChangedNotify());
        }
    }

    /**
     * Sets the exit flag and wakes the loop, which stops polling and returns at the top of its
     * next pass.
     */
    public synchronized void AttemptToExit() {
        m_ShouldExit = true;
        notify();
    }

    /**
     * Wakes the loop with no request, so it only rechecks unit status.
     */
    public synchronized void Refresh() {
        notify();
    }

    public synchronized void AttemptToUpdate(IOperationWatcher i_pWatcher, EZFile i_pFile) {
        AttemptToPerformOperation("Update", i_pWatcher, i_pFile, null);
    }

    public synchronized void AttemptToUpgrade(IOperationWatcher i_pWatcher, EZFile i_pFile) {
        AttemptToPerformOperation("Upgrade", i_pWatcher, i_pFile, null);
    }

    public synchronized void AttemptToTeach(IOperationWatcher i_pWatcher, EZFile i_pFile, String i_CommandName) {
        AttemptToPerformOperation("Teach", i_pWatcher, i_pFile, i_CommandName);
    }

    /**
     * Aborts the learn operation in progress, if any. The field is copied once because the run
     * thread may null it between the check and the call.
     */
    public synchronized void AttemptToAbortTeach(String i_CommandName) {
        LearnOperation pLearn = m_pLearn;
        if (null != pLearn) {
            pLearn.Abort();
        }
    }

    /**
     * Only one request is held at a time. A request made while busy is dropped with a trace, not
     * queued, and the caller gets no signal; UpgradeDialog checks IsIdle first.
     */
    private synchronized void AttemptToPerformOperation(String i_Operation, IOperationWatcher i_pWatcher, EZFile i_pFile, String i_Data) {
        INTRIGUE.ASSERT_PTR(i_pFile);
        if (null == m_pOperationWatcher) {
            INTRIGUE.ASSERT(null == m_Operation);
            INTRIGUE.ASSERT(null == m_pFile);
            INTRIGUE.ASSERT(null == m_Data);
            m_Operation = i_Operation;
            m_pOperationWatcher = i_pWatcher;
            m_pFile = i_pFile;
            m_Data = i_Data;

            INTRIGUE.ASSERT_PTR(m_Operation);
            INTRIGUE.ASSERT_PTR(m_pOperationWatcher);
            INTRIGUE.ASSERT_PTR(m_pFile);

            notify();
        } else {
            INTRIGUE.TRACE("Could not perform operation");
        }
    }

    /**
     * True for any number of units above zero, unlike HasSingleUnit.
     */
    public synchronized boolean IsUnitConnected() {
        return m_NumUnits > 0;
    }

    /**
     * If no unit can be acquired, nothing runs, though run still posts idle. Polling pauses while
     * the unit is held, and m_pLearn is set only for the duration of Teach, so aborts can reach
     * it.
     */
    private void Teach(EZTut i_pFile, String i_Command) {
        INTRIGUE.ASSERT_PTR(i_pFile);
        INTRIGUE.ASSERT_PTR(i_Command);
        INTRIGUE.ASSERT_PTR(m_pOperationWatcher);

        INTRIGUE.TRACE("Starting tutor");
        Unit pUnit = m_UnitManagerHolder.AcquireUnit();
        if (null != pUnit) {
            StopPolling();
            INTRIGUE.ASSERT(null == m_pLearn);
            m_pLearn = new LearnOperation(this, i_pFile);
            m_pLearn.Teach(m_UnitManagerHolder.GetUnitManager(), pUnit, i_Command);
            m_pLearn = null;
            m_UnitManagerHolder.ReleaseUnit(pUnit);
            pUnit = null;
            StartPolling();
        }
    }

    /**
     * Nulling the timer after cancelling keeps StartPolling's assertion true on restart.
     */
    private void StopPolling() {
        if (null != m_Timer) {
            m_Timer.cancel();
            m_Timer = null;
        }
    }

    /**
     * A daemon timer, so it does not keep the JVM alive; the task first runs after one second,
     * then every second.
     */
    private void StartPolling() {
        INTRIGUE.ASSERT(null == m_Timer);
        m_Timer = new Timer(true);
        PollUnitTask task = new PollUnitTask(this);
        m_Timer.scheduleAtFixedRate(task, 1000, 1000);
    }

    /**
     * Same acquire, stop-polling, run, release, restart sequence as Teach, without abort support.
     */
    private void Upgrade(EZUpgrade i_pFile) {
        INTRIGUE.TRACE("Starting upgrade");
        INTRIGUE.ASSERT_PTR(m_pOperationWatcher);
        Unit pUnit = m_UnitManagerHolder.AcquireUnit();
        if (null != pUnit) {
            StopPolling();
            UpgradeOperation pUpgrade = new UpgradeOperation(this, i_pFile);
            pUpgrade.UpgradeUnit(m_UnitManagerHolder.GetUnitManager(), pUnit);
            m_UnitManagerHolder.ReleaseUnit(pUnit);
            pUnit = null;
            StartPolling();
        }
    }

    private void Update(EZHex i_pFile) {
        INTRIGUE.ASSERT_PTR(m_pOperationWatcher);
        INTRIGUE.TRACE("Starting update");
        Unit pUnit = m_UnitManagerHolder.AcquireUnit();
        if (null != pUnit) {
            StopPolling();
            UpdateOperation pUpdate = new UpdateOperation(this, i_pFile);
            pUpdate.UpdateUnit(m_UnitManagerHolder.GetUnitManager(), pUnit);
            m_UnitManagerHolder.ReleaseUnit(pUnit);
            pUnit = null;
            StartPolling();
        }
    }

    /**
     * Called on the worker thread during an operation. The value is forwarded to the current
     * requester on the Swing thread; the other callbacks below follow the same pattern.
     */
    public void OnProgress(double i_Progress) {
        class ProgressNotify extends Notifier {
            public ProgressNotify(IOperationWatcher i_pWatcher) {
                super(i_pWatcher);
            }
            public void run() {
                m_pWatcher.OnProgress(i_Progress);
            }
        }
        SwingUtilities.invokeLater(new ProgressNotify(m_pOperationWatcher));
    }

    public void OnLogInformation(String i_Information) {
        INTRIGUE.TRACE("PendLogInformation");
        class LogInformationNotify extends Notifier {
            public LogInformationNotify(IOperationWatcher i_pWatcher) {
                super(i_pWatcher);
            }
            public void run() {
                m_pWatcher.OnLogInformation(i_Information);
            }
        }
        SwingUtilities.invokeLater(new LogInformationNotify(m_pOperationWatcher));
    }

    public void OnError(String i_Error) {
        INTRIGUE.TRACE("PendError");
        class ErrorNotify extends Notifier {
            public ErrorNotify(IOperationWatcher i_pWatcher) {
                super(i_pWatcher);
            }
            public void run() {
                m_pWatcher.OnError(i_Error);
            }
        }
        SwingUtilities.invokeLater(new ErrorNotify(m_pOperationWatcher));
    }

    public void OnEvent(String i_Event) {
        INTRIGUE.TRACE("PendEvent");
        class EventNotify extends Notifier {
            public EventNotify(IOperationWatcher i_pWatcher) {
                super(i_pWatcher);
            }
            public void run() {
                m_pWatcher.OnEvent(i_Event);
            }
        }
        SwingUtilities.invokeLater(new EventNotify(m_pOperationWatcher));
    }

    public void OnStart() {
        INTRIGUE.TRACE("PendStart");
        class StartNotify extends Notifier {
            public StartNotify(IOperationWatcher i_pWatcher) {
                super(i_pWatcher);
            }
            public void run() {
                m_pWatcher.OnStart();
            }
        }
        SwingUtilities.invokeLater(new StartNotify(m_pOperationWatcher));
    }

    public void OnFinish() {
        INTRIGUE.TRACE("PendFinish");
        class FinishNotify extends Notifier {
            public FinishNotify(IOperationWatcher i_pWatcher) {
                super(i_pWatcher);
            }
            public void run() {
                INTRIGUE.ASSERT_PTR(m_pWatcher);
                m_pWatcher.OnFinish();
            }
        }
        SwingUtilities.invokeLater(new FinishNotify(m_pOperationWatcher));
    }

    /**
     * Busy means a request is held, from posting until the run loop clears it after the operation.
     */
    public boolean IsIdle() {
        if (null == m_pOperationWatcher) {
            return true;
        }
        return false;
    }

    public boolean HasSingleUnit() {
        INTRIGUE.TRACE(m_NumUnits);
        if (1 == m_NumUnits) {
            return true;
        }
        return false;
    }

    public VersionData GetSingleUnitVersionData() {
        return m_SingleUnitVersionData;
    }

    /**
     * The unit is held only while the helper is constructed and is released before the helper is
     * returned.
     */
    public VersionHelper GetUnitVersionHelper() {
        Unit pUnit = m_UnitManagerHolder.AcquireUnit();
        VersionHelper pHelper = new VersionHelper(pUnit);
        m_UnitManagerHolder.ReleaseUnit(pUnit);
        return pHelper;
    }

    /**
     * Idle notices go to the requesting watcher, never to the worker itself, so reaching this
     * method fails the assertion.
     */
    public void OnIdle() {
        INTRIGUE.ASSERT(false);
    }
}
