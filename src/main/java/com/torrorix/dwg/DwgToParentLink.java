package com.torrorix.dwg;

/**
 * Link from a repository object to the object it references (its parent).
 */
public abstract class DwgToParentLink extends DwgLink {

  /**
   * The owner is the referencing object, and the link leads to the object it points to.
   */
  protected DwgToParentLink(DwgObject pOwner) {
    super(pOwner);
  }
}
