package com.torrorix.dwg.diffing;

import java.util.List;

/**
 * A node of the diff tree: one object as it stands on the left, on the right, in the common ancestor
 * (baseline) and in the merge result, with the nodes of its children.
 */
public interface IOdiDiffNode {

  IOdiObjectWrapperWithChildren getLeftWrapper();

  IOdiObjectWrapperWithChildren getRightWrapper();

  /** The object in the common ancestor, or null for a two-way compare. */
  IOdiObjectWrapperWithChildren getBaselineObjectWrapper();

  /** The object that the merge keeps, or null when the merge removes it or no merge tree was built. */
  IOdiObjectWrapperWithChildren getMergeResultObjectWrapper();

  /** Where the merge result comes from: one of the LOCATION_ values of DwgObjectWrapperWithChildren. */
  String getMergeResultSource();

  List<IOdiDiffNode> getChildren();
}
