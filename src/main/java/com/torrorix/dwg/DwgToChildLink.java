package com.torrorix.dwg;

/**
 * Link from a repository object to the objects that reference it (its children).
 */
public abstract class DwgToChildLink extends DwgLink {

  /**
   * The owner is the referenced object, and the children are the objects pointing to it.
   */
  protected DwgToChildLink(DwgObject pOwner) {
    super(pOwner);
  }
}
