package com.torrorix.interaction;

/**
 * The answer to a {@link SnpsQuestion}: its code and, for a free answer, its text.
 */
public interface SnpsAnswer {

    /**
     * Identifies which of the offered answers was chosen.
     */
    int getAnswerCode();

    String getAnswerString();
}
