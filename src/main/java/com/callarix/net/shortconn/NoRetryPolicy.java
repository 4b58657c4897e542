package com.callarix.net.shortconn;

/**
 * One attempt only, with the socket's default read timeout: a failed or timed-out request is
 * not sent again.
 */
public class NoRetryPolicy implements RetryPolicy {

    private static final int TIMEOUT_MS = 30 * 1000;

    @Override
    public int getCurrentTimeout() {
        return TIMEOUT_MS;
    }

    @Override
    public int getCurrentRetryCount() {
        return 0;
    }

    @Override
    public void retry(SollaNorError error) throws SollaNorError {
        throw error;
    }
}
