/*
 * Gives each operation window the watcher bookkeeping, translated texts and a link to the shared
 * worker. Subclasses implement Exit and OnUnitsChanged. The constructor subscribes to the worker
 * and notifyDialogWatcherOfExit unsubscribes, so that call is needed on exit or the window stays
 * among the worker's observers. OnStart clears the error flag and OnFinish sets HasRun, so after a
 * run WasError tells whether that run failed.
 */
package ui;

import common.EZFile;

import functionality.IOperationWatcher;

import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Base of the windows that drive one operation through the shared worker. It watches the
 * operation, keeping whether it is busy, has run and failed, and observes the worker, whose
 * Boolean notification of the remotes being plugged in or out arrives as OnUnitsChanged.
 */
public abstract class DialogHelper extends JFrame implements IOperationWatcher, Observer {
    /**
     * Set by the subclass. SetInstruction and OnEvent dereference it, so they need it set first.
     */
    protected StatusPanel m_Status = null;
    protected WorkerThread m_Worker = null;
    /**
     * Loaded from the saved file when the window is constructed.
     */
    protected PreferenceHolder m_Preferences = new PreferenceHolder();
    private IDialogWatcher m_pWatcher = null;
    private EZFile m_pFile = null;
    private boolean m_IsBusy = false;
    private boolean m_HasRun = false;
    private boolean m_WasError = false;

    /**
     * Runs the subclass's Exit; its label comes from the bundle key LabelExit.
     */
    public class ActionExit extends AbstractAction {
        public ActionExit() {
            putValue(Action.NAME, getLabel("LabelExit"));
        }
        public void actionPerformed(ActionEvent ae) {
            Exit();
        }
    }

    public DialogHelper(IDialogWatcher i_pWatcher, WorkerThread i_Worker, EZFile i_pFile) {
        m_pWatcher = i_pWatcher;
        m_Worker = i_Worker;
        m_pFile = i_pFile;
        m_Worker.addObserver(this);
    }

    public abstract void Exit();

    public abstract void OnUnitsChanged(boolean connected);

    /**
     * The worker's notification argument must be a Boolean; a null would fail on unboxing.
     */
    public void update(Observable i_Observable, Object i_Connected) {
        OnUnitsChanged((Boolean) i_Connected);
    }

    public String getLabel(String i_Key) {
        return MessageTranslator.getLabel(i_Key);
    }

    public String getMessage(String i_Key) {
        return MessageTranslator.Translate(i_Key);
    }

    public ImageIcon CreateImageIcon(String i_Key) {
        return MessageTranslator.CreateImageIcon(i_Key);
    }

    public void SetInstruction(String i_Key) {
        m_Status.SetInstruction(getMessage(i_Key));
    }

    public void setToScreenCenter() {
        // A null reference component centres the frame on the screen.
        setLocationRelativeTo(null);
    }

    public void BringToFront() {
        toFront();
    }

    /**
     * Clears the previous run's error so that WasError reflects only the current run.
     */
    public void OnStart() {
        m_IsBusy = true;
        m_WasError = false;
    }

    public void OnFinish() {
        m_IsBusy = false;
        m_HasRun = true;
    }

    /**
     * Records only that an error happened; the code itself is not kept here.
     */
    public void OnError(String i_Error) {
        m_WasError = true;
    }

    public void OnEvent(String i_Event) {
        m_Status.AddLogInformation(i_Event);
    }

    public void OnIdle() {
    }

    public boolean IsBusy() {
        return m_IsBusy;
    }

    public boolean HasRun() {
        return m_HasRun;
    }

    public boolean WasError() {
        return m_WasError;
    }

    public EZFile GetEZFile() {
        return m_pFile;
    }

    /**
     * Unsubscribes before telling the watcher, so no update reaches this window once its owner
     * reacts to the exit.
     */
    public void notifyDialogWatcherOfExit() {
        m_Worker.deleteObserver(this);
        m_pWatcher.OnDialogExit(this);
    }
}
