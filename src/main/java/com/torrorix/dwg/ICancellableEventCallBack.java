package com.torrorix.dwg;

/**
 * Asked during a long operation whether the user cancelled it.
 */
public interface ICancellableEventCallBack {

  /**
   * True once the user has cancelled, and the running operation should then stop.
   */
  boolean isCancelled();
}
