/*
 * Holds one node of the diff tree: the left, right and baseline wrappers are fixed when it is
 * built, and a merge result and its source are set later through setMergeResult. The constructor
 * and setMergeResult link each left, right or merge-result wrapper they receive back to this node,
 * so a wrapper can find its node. Child nodes start empty and are added through the list that
 * getChildren returns.
 */
package com.torrorix.dwg.diffing;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the diff tree of two repository objects (with their common ancestor, if any), and of the merge
 * result once DwgComparator.buildMergeResultTree has run.
 */
public class DwgDiffNode implements IOdiDiffNode {

  private final DwgObjectWrapperWithChildren mLeftWrapper;
  private final DwgObjectWrapperWithChildren mRightWrapper;
  private final DwgObjectWrapperWithChildren mBaselineObjectWrapper;
  private DwgObjectWrapperWithChildren mMergeResultObjectWrapper;
  private String mMergeResultSource;
  private final List<IOdiDiffNode> mChildren = new ArrayList<IOdiDiffNode>();

  DwgDiffNode(DwgObjectWrapperWithChildren pLeftWrapper, DwgObjectWrapperWithChildren pRightWrapper,
              DwgObjectWrapperWithChildren pBaselineObjectWrapper) {
    mLeftWrapper = pLeftWrapper;
    mRightWrapper = pRightWrapper;
    mBaselineObjectWrapper = pBaselineObjectWrapper;
    // Left and right must be non-null, since both are dereferenced here to link them back; the
    // baseline is stored as given without a back link.
    pLeftWrapper.setDiffNode(this);
    pRightWrapper.setDiffNode(this);
  }

  public IOdiObjectWrapperWithChildren getLeftWrapper() {
    return mLeftWrapper;
  }

  public IOdiObjectWrapperWithChildren getRightWrapper() {
    return mRightWrapper;
  }

  public IOdiObjectWrapperWithChildren getBaselineObjectWrapper() {
    return mBaselineObjectWrapper;
  }

  public IOdiObjectWrapperWithChildren getMergeResultObjectWrapper() {
    return mMergeResultObjectWrapper;
  }

  void setMergeResult(DwgObjectWrapperWithChildren pMergeResultObjectWrapper, String pMergeResultSource) {
    mMergeResultObjectWrapper = pMergeResultObjectWrapper;
    mMergeResultSource = pMergeResultSource;
    // A null result is stored as it is, with no back link to set.
    if (pMergeResultObjectWrapper != null)
      pMergeResultObjectWrapper.setDiffNode(this);
  }

  public String getMergeResultSource() {
    return mMergeResultSource;
  }

  public List<IOdiDiffNode> getChildren() {
    // Returns the live list, so callers add child nodes through it.
    return mChildren;
  }
}
