package com.torrorix.dwg.diffing;

import com.torrorix.dwg.DwgObject;

import java.util.List;

/**
 * One side of a diff node: an object, its fields and its children, with what the compare found.
 */
public interface IOdiObjectWrapperWithChildren {

  /** The object, or null when it does not stand on this side. */
  DwgObject getBaseObject();

  List<IOdiFieldWrapper> getFields();

  /** True when the object stands on this side only (it was added). */
  boolean isNew();

  /** True when the object stands on the other side only (it was removed from this side). */
  boolean isDeleted();

  /** True when the object, one of its fields or one of its children differs from the other side. */
  boolean isDifferent();

  /** True when a field of the object or a child that is not a first class object differs. */
  boolean isBaseObjectOrChildSCODifferent();
}
