/*
 * Counts connection failures for one REST resource and pauses between retries. After each failed
 * connection the caller calls connectionErrorOccured, which uses up one retry. It then either
 * sleeps for the retry interval or throws once no retries remain.
 */
package oracle.odi.runtime.rest;

import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;

public class RetryOnConnectionError {
    private String mRestResourceURI;
    private int mRetryCount;
    private int mRetriesLeft;
    private long mRetryInterval;

    public RetryOnConnectionError(String restResourceURI, int retryCount, long retryInterval) {
        this.mRestResourceURI = restResourceURI;
        this.mRetryCount = retryCount;
        this.mRetriesLeft = retryCount;
        this.mRetryInterval = retryInterval;
    }

    public boolean shouldRetry() {
        // The test is >= 0, so with retryCount 2 the counter goes 1, then 0, and the exception
        // comes on the third failure, when it reaches -1.
        return this.mRetriesLeft >= 0;
    }

    public void connectionErrorOccured() throws Exception {
        this.mRetriesLeft--;
        if (!shouldRetry()) {
            throw new SnpsRSInvocationException(SnpsFunctionBaseRepositoryConnected.buildErrorMessage("SnpsInvokeRESTfulService.MultipleConnectAttemptFailed",
                                                                                                      this.mRetryCount,
                                                                                                      this.mRestResourceURI));
        }
        waitUntilNextTry();
    }

    public long getTimeToWait() {
        return this.mRetryInterval;
    }

    private void waitUntilNextTry() throws InterruptedException {
        // Blocks the calling thread; an interrupt ends the wait with InterruptedException.
        Thread.sleep(getTimeToWait());
    }
}
