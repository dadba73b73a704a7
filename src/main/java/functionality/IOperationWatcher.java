/*
 * Callbacks that an operation makes to whatever shows its progress. The operations shown call
 * OnStart first and OnFinish last, even after an error, with progress, log lines and error codes
 * in between.
 */
package functionality;

/**
 * Told what an operation on the remote does, from its start to its end.
 */
public interface IOperationWatcher {
    /**
     * @param i_Progress the part done, from 0.0 to 1.0
     */
    void OnProgress(double i_Progress);

    /**
     * A line of plain text for the log.
     */
    void OnLogInformation(String i_Information);

    /**
     * @param i_Error the error's code; its message is "Error" + code in the message bundle
     */
    void OnError(String i_Error);

    void OnEvent(String i_Event);

    void OnStart();

    void OnFinish();

    /**
     * The worker has ended the operation and takes new ones.
     */
    void OnIdle();
}
