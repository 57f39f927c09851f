package com.torrorix.dwg.diffing;

/**
 * One field of a compared object.
 */
public interface IOdiFieldWrapper {

  /** The name of the field in the class of the object (its getter without "get", e.g. ITxtMemo). */
  String getClassFieldName();

  Object getFieldValue();
}
