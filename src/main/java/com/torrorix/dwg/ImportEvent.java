package com.torrorix.dwg;

/**
 * An object written to the repository by an import or a generation.
 */
public class ImportEvent {

  /**
   * The event holds a reference, not a copy, so later changes to the object show through.
   */
  private final DwgObject mObject;

  public ImportEvent(DwgObject pObject) {
    mObject = pObject;
  }

  public DwgObject getObject() {
    return mObject;
  }
}
