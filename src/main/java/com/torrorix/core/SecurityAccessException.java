package com.torrorix.core;

import com.torrorix.dwg.DwgObject;

import oracle.odi.core.security.PermissionType;

/**
 * Raised when the connected user is not allowed an operation on a repository object. When raised by a
 * security control it names the class of the object, the permission that was missing and the object's id.
 */
public class SecurityAccessException extends RuntimeException {

  /**
   * Set only by the four-argument constructor. Otherwise class and permission stay null and the id
   * stays 0.
   */
  private Class<? extends DwgObject> mSnpClass;
  private PermissionType mPermissionType;
  private long mDatabaseId;

  /**
   * A RuntimeException, so callers need not declare it.
   */
  public SecurityAccessException() {
    super();
  }

  public SecurityAccessException(String pMessage) {
    super(pMessage);
  }

  public SecurityAccessException(Throwable pCause) {
    super(pCause);
  }

  public SecurityAccessException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  /**
   * Filled when a security control refuses an operation. The id is the refused object's database
   * id.
   */
  public SecurityAccessException(String pMessage, Class<? extends DwgObject> pSnpClass, PermissionType pPermissionType,
                                 long pDatabaseId) {
    super(pMessage);
    mSnpClass = pSnpClass;
    mPermissionType = pPermissionType;
    mDatabaseId = pDatabaseId;
  }

  public Class<? extends DwgObject> getSnpClass() {
    return mSnpClass;
  }

  public PermissionType getPermissionType() {
    return mPermissionType;
  }

  public long getDatabaseId() {
    return mDatabaseId;
  }
}
