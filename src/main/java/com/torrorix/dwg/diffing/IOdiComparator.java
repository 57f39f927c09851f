package com.torrorix.dwg.diffing;

/**
 * The result of a smart diff: the tree of the differences between two objects.
 */
public interface IOdiComparator {

  /** The node of the two compared root objects. */
  IOdiDiffNode getRootDiffNode();
}
