/*
 * Lets the owner of a window learn when that window is done; Main uses this to stop the worker.
 */
package ui;

/**
 * Told when a dialog has exited.
 */
public interface IDialogWatcher {
    void OnDialogExit(DialogHelper i_pDialog);
}
