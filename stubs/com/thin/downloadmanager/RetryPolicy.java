// Replacement for ThinDownloadManager (com.thin.downloadmanager), not served by Maven Central;
// written from its callers: how long to wait and how often to try a download again.
package com.thin.downloadmanager;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Counts one more failed try; false when no tries are left. */
    boolean retry();
}
