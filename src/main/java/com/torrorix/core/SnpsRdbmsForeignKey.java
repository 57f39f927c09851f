package com.torrorix.core;

/**
 * A reference from a repository object to another: the name of the foreign key, the class of the
 * referenced object and the key of the referenced row.
 */
public class SnpsRdbmsForeignKey {

  private final String mForeignKeyName;
  private final String mReferencedObjectClassName;
  private final SnpsRdbmsKey mReferencedKey;

  /**
   * Values are kept as given; no argument is checked for null.
   */
  public SnpsRdbmsForeignKey(String pForeignKeyName, String pReferencedObjectClassName, SnpsRdbmsKey pReferencedKey) {
    mForeignKeyName = pForeignKeyName;
    mReferencedObjectClassName = pReferencedObjectClassName;
    mReferencedKey = pReferencedKey;
  }

  public String getForeignKeyName() {
    return mForeignKeyName;
  }

  public String getReferencedObjectClassName() {
    return mReferencedObjectClassName;
  }

  public SnpsRdbmsKey getReferencedKey() {
    return mReferencedKey;
  }
}
