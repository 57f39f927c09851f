package com.torrorix.interaction;

/**
 * A question that a long operation asks its user through a {@link SnpsInteractor}.
 */
public class SnpsQuestion {
}
