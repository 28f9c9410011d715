/*
 * A per-process flag, volatile so a write from the service's worker thread is seen by later checks
 * on other threads.
 */
package status;

/**
 * Whether the dictionary database has been prepared and checked in this process.
 */
public class DatabaseStatus {
    private static volatile boolean ready = false;

    public static void markReady() {
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }
}
