package com.torrorix.dwg;

/**
 * Marks a container whose content is versioned with it.
 */
public interface IVersionableContainer {
}
