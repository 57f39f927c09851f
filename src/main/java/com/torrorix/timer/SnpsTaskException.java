package com.torrorix.timer;

/**
 * Thrown when a scheduled task fails to start.
 */
public class SnpsTaskException extends RuntimeException {

    public SnpsTaskException(Throwable pCause) {
        // Unchecked, so task starters need not declare it; the cause carries the real failure and
        // its stack trace.
        super(pCause);
    }
}
