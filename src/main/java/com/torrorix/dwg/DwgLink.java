package com.torrorix.dwg;

import java.util.Vector;

/**
 * A link from a repository object to the objects it references (parent) or that reference it
 * (children). The linked objects are read from the repository on first use and kept until refresh();
 * when retrieval is turned off the link holds the list it was given.
 */
public abstract class DwgLink {

  protected final DwgObject mOwner;
  /**
   * Null until the first read, and again after refresh() while retrieval is on.
   */
  private Vector mInstanceLst;
  private boolean mInstanceRetrieve = true;

  protected DwgLink(DwgObject pOwner) {
    mOwner = pOwner;
  }

  /** Reads the linked objects from the repository. */
  protected abstract Vector retrieveInstanceLst() throws Exception;

  public DwgObject getOwner() {
    return mOwner;
  }

  public Vector getInstanceLst() throws Exception {
    // With retrieval off and no list set, this gives null. A null read is tried again on the next
    // call.
    if (mInstanceLst == null && mInstanceRetrieve)
      mInstanceLst = retrieveInstanceLst();
    return mInstanceLst;
  }

  /** The first linked object, or null. */
  public DwgObject getInstance() throws Exception {
    Vector lst = getInstanceLst();
    // Only the first element is given; a null or empty list gives null.
    return lst == null || lst.isEmpty() ? null : (DwgObject) lst.firstElement();
  }

  public void setInstanceLst(Vector pInstanceLst) {
    mInstanceLst = pInstanceLst;
  }

  public boolean isInstanceRetrieve() {
    return mInstanceRetrieve;
  }

  public void setInstanceRetrieve(boolean pInstanceRetrieve) {
    mInstanceRetrieve = pInstanceRetrieve;
  }

  /** Forgets the linked objects read so far. */
  public void refresh() {
    // With retrieval off, the list was given rather than read, so it is kept.
    if (mInstanceRetrieve)
      mInstanceLst = null;
  }
}
