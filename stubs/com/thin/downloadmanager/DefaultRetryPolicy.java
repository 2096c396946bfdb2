// Replacement for ThinDownloadManager (com.thin.downloadmanager), not served by Maven Central;
// written from its callers: 5 s timeout, one retry, the timeout doubling on each retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
    private int timeoutMs = 5000;
    private int retryCount = 0;
    private final int maxRetries = 1;

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }

    @Override
    public boolean retry() {
        retryCount++;
        timeoutMs *= 2;
        return retryCount <= maxRetries;
    }
}
