/*
 * Callback that the database copy reports through; UnzipAndCopyDatabaseService implements it and
 * rebroadcasts each call.
 */
package listeners;

/**
 * Receives the progress of a long database job: progress is a percentage out of 100, processStatus
 * 0 at the start, 1 while it runs, 2 when done and 3 on failure.
 */
public interface ProgressListener {
    void publishProgress(int progress, int processStatus, String message);
}
