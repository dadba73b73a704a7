/*
 * These tests run a WorkerThread on its own thread against remotes that exist as files in a
 * temporary folder, whose path reaches the device layer through the "remote.folder" system
 * property. Each test plugs remotes with PlugRemote and issues an Attempt request, which returns
 * before the work is done. It then waits until its Recorder has seen Idle and checks the callback
 * sequence and the remote's file contents. The worker is started before each test and must exit
 * within three seconds after it.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ui.TestSupport.PlugRemote;
import static ui.TestSupport.Read;
import static ui.TestSupport.WaitFor;

import common.EZHex;
import common.EZTut;
import common.EZUpgrade;

import functionality.IOperationWatcher;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkerThreadTest {
    @Rule
    public TemporaryFolder m_Folder = new TemporaryFolder();
    private File m_Remotes;
    private WorkerThread m_Worker;
    private Thread m_Thread;

    /**
     * Records each callback as a word, progress as its value.
     */
    private static class Recorder implements IOperationWatcher {
        /**
         * A Vector is synchronized, which matters because the test thread reads this list while
         * callbacks may arrive from the worker's thread.
         */
        List<Object> m_Events = new Vector<Object>();
        public void OnProgress(double i_Progress) { m_Events.add(i_Progress); }
        public void OnLogInformation(String i_Information) { m_Events.add("Log"); }
        /**
         * Unlike the other callbacks, errors keep their text, so a test can match the exact error,
         * such as "ErrorFileRead".
         */
        public void OnError(String i_Error) { m_Events.add("Error" + i_Error); }
        public void OnEvent(String i_Event) { m_Events.add("Event"); }
        public void OnStart() { m_Events.add("Start"); }
        public void OnFinish() { m_Events.add("Finish"); }
        public void OnIdle() { m_Events.add("Idle"); }
    }

    @Before
    public void StartWorker() throws Exception {
        m_Remotes = m_Folder.newFolder("remotes");
        // The property must be set before the worker starts polling, because RemoteDevice.Find
        // reads it on every call; the new folder is empty, so no remote is plugged in until a test
        // adds one.
        System.setProperty("remote.folder", m_Remotes.getPath());
        m_Worker = new WorkerThread();
        m_Thread = new Thread(m_Worker);
        m_Thread.start();
    }

    @After
    public void ExitWorker() throws Exception {
        m_Worker.AttemptToExit();
        // The join has a timeout so that a worker that ignores the exit request fails the test
        // instead of hanging it.
        m_Thread.join(3000);
        assertFalse(m_Thread.isAlive());
    }

    @Test
    public void PollingFollowsRemotesBeingPluggedInAndOut() throws Exception {
        BlockingQueue<Object> Notified = new LinkedBlockingQueue<Object>();
        // The observer's second argument is the connected state, and the queue lets the test wait
        // for each notification in turn.
        m_Worker.addObserver((o, connected) -> Notified.add(connected));
        File remote = PlugRemote(m_Remotes, "one");
        // poll returns null after 2.5 seconds, so a remote that polling never noticed fails this
        // assert instead of blocking.
        assertEquals(Boolean.TRUE, Notified.poll(2500, TimeUnit.MILLISECONDS));
        assertTrue(m_Worker.IsUnitConnected());
        assertTrue(m_Worker.HasSingleUnit());
        assertEquals("1.2", m_Worker.GetUnitVersionHelper().getFriendlyHardwareRevision());
        assertEquals("2.3", m_Worker.GetUnitVersionHelper().getFriendlyFirmwareRevision());

        File second = PlugRemote(m_Remotes, "two");
        // Adding a second remote still reports connected; only HasSingleUnit changes.
        assertEquals(Boolean.TRUE, Notified.poll(2500, TimeUnit.MILLISECONDS));
        assertFalse(m_Worker.HasSingleUnit());
        remote.delete();
        second.delete();
        // Both files are deleted before the next poll, so the next notification must report
        // disconnected.
        assertEquals(Boolean.FALSE, Notified.poll(2500, TimeUnit.MILLISECONDS));
        assertFalse(m_Worker.IsUnitConnected());
    }

    /**
     * Requests are asynchronous, so Run treats the Idle callback as the signal that the request
     * has fully ended.
     */
    private Recorder Run(Runnable i_Request, Recorder i_pWatcher) throws Exception {
        i_Request.run();
        WaitFor(() -> i_pWatcher.m_Events.contains("Idle"));
        return i_pWatcher;
    }

    /**
     * Start, progress rising to 1, log lines, Finish, then Idle.
     */
    private void AssertCompleted(Recorder i_pWatcher) {
        List<Object> Events = i_pWatcher.m_Events;
        assertEquals("Start", Events.get(0));
        // Finish and Idle must be the last two events, so nothing may be reported after Finish
        // except Idle.
        assertEquals(List.of("Finish", "Idle"), Events.subList(Events.size() - 2, Events.size()));
        assertTrue(Events.contains("Log"));
        // Starting below zero lets a first progress of 0 pass; each later value may not fall, and
        // the last must be exactly 1.0, since the delta is zero.
        double last = -1;
        for (Object Event : Events) {
            if (Event instanceof Double) {
                assertTrue((Double) Event >= last);
                last = (Double) Event;
            }
        }
        assertEquals(1.0, last, 0.0);
    }

    @Test
    public void UpgradeAndUpdateWriteTheFilesToTheRemote() throws Exception {
        File remote = PlugRemote(m_Remotes, "one");
        Recorder pUpgrade = new Recorder();
        AssertCompleted(Run(() -> m_Worker.AttemptToUpgrade(pUpgrade, new EZUpgrade("stubs/sample.ezupgrade")), pUpgrade));
        // The upgrade rewrites the firmware revision region, and the flash region must hold the
        // package's image byte for byte.
        assertEquals("0204", Read(remote, "firmware"));
        assertEquals(Read(new File("stubs/sample.ezupgrade"), "image"), Read(remote, "flash"));

        Recorder pUpdate = new Recorder();
        AssertCompleted(Run(() -> m_Worker.AttemptToUpdate(pUpdate, new EZHex("stubs/sample.ezhex")), pUpdate));
        assertEquals(Read(new File("stubs/sample.ezhex"), "data"), Read(remote, "memory"));
    }

    @Test
    public void MissingFileIsAnErrorAndLeavesTheRemoteAlone() throws Exception {
        File remote = PlugRemote(m_Remotes, "one");
        // This snapshot of the whole file proves that a failed request wrote nothing to the
        // remote.
        byte[] Before = Files.readAllBytes(remote.toPath());
        // An unreadable file must give no progress or log lines, yet Finish and Idle still follow,
        // so the worker returns to idle.
        List<Object> Expected = List.of("Start", "ErrorFileRead", "Finish", "Idle");
        Recorder pUpgrade = new Recorder();
        Run(() -> m_Worker.AttemptToUpgrade(pUpgrade, new EZUpgrade("missing.ezupgrade")), pUpgrade);
        assertEquals(Expected, pUpgrade.m_Events);
        Recorder pUpdate = new Recorder();
        Run(() -> m_Worker.AttemptToUpdate(pUpdate, new EZHex("missing.ezhex")), pUpdate);
        assertEquals(Expected, pUpdate.m_Events);
        assertEquals(new String(Before), new String(Files.readAllBytes(remote.toPath())));
    }

    @Test
    public void TeachStoresTheSignalPointedAtTheRemote() throws Exception {
        File remote = PlugRemote(m_Remotes, "one");
        // The taught file does not exist yet, and the last test relies on that.
        EZTut pTut = new EZTut(new File(m_Folder.getRoot(), "taught.eztut").getPath());
        Recorder pTeach = new Recorder();
        Run(() -> m_Worker.AttemptToTeach(pTeach, pTut, "Power"), pTeach);
        // Teaching reports two log lines and no progress values.
        assertEquals(List.of("Start", "Log", "Log", "Finish", "Idle"), pTeach.m_Events);
        assertEquals(Read(remote, "signal"), Read(pTut, "Power"));
    }

    @Test
    public void TeachWithNoSignalWaitsUntilAborted() throws Exception {
        File remote = PlugRemote(m_Remotes, "one");
        // Dropping the signal line makes the signal region read as empty bytes, as if nothing were
        // pointed at the remote.
        Files.write(remote.toPath(), Files.readAllLines(remote.toPath()).stream()
            .filter(l -> !l.startsWith("signal")).toList());
        EZTut pTut = new EZTut(new File(m_Folder.getRoot(), "taught.eztut").getPath());
        Recorder pTeach = new Recorder();
        m_Worker.AttemptToTeach(pTeach, pTut, "Power");
        WaitFor(() -> pTeach.m_Events.contains("Start"));
        // If teaching had finished within this pause, it would have treated the missing signal as
        // complete.
        Thread.sleep(300);
        assertFalse(pTeach.m_Events.contains("Finish"));
        Run(() -> m_Worker.AttemptToAbortTeach("Power"), pTeach);
        // After the abort there is only one Log, so the second log line comes from a signal
        // actually being captured.
        assertEquals(List.of("Start", "Log", "Finish", "Idle"), pTeach.m_Events);
        // An aborted teach must not create the file.
        assertFalse(pTut.exists());
    }
}
