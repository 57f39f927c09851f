package com.torrorix.dwg;

/**
 * Follows the progress of an import or export: the step reached out of the steps planned.
 */
public class ProgressManager {

  /**
   * Zero until set.
   */
  private int mTotal;
  private int mDone;

  public void setTotal(int pTotal) {
    mTotal = pTotal;
  }

  public int getTotal() {
    return mTotal;
  }

  /**
   * Steps are not bounded by the total, so the done count can exceed it.
   */
  public void step() {
    mDone++;
  }

  public int getDone() {
    return mDone;
  }
}
