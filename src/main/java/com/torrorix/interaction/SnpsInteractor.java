package com.torrorix.interaction;

/**
 * Answers the questions of a long operation (a dialog box, or fixed answers in batch).
 */
public interface SnpsInteractor {

    /**
     * Returns only once an answer is given, so the operation waits for it.
     */
    SnpsAnswer interact(SnpsQuestion pQuestion);
}
