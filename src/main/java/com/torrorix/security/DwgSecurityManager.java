package com.torrorix.security;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import oracle.odi.core.OdiInstance;

/**
 * The security state of a session on the repository: who is connected (user name, id, unique name,
 * whether a supervisor) and to which OdiInstance. Every repository object holds one as its security token.
 */
public abstract class DwgSecurityManager {

  protected OdiInstance mOdiInstance;
  protected String mUserName;
  /**
   * Kept as a char array; getUserPassword builds a new String on every call.
   */
  protected char[] mUserPassword;
  protected boolean mSecurityCheckDisabled;

  /**
   * Leaves the OdiInstance and the user name null.
   */
  protected DwgSecurityManager() {
  }

  protected DwgSecurityManager(OdiInstance pOdiInstance, String pUserName) {
    mOdiInstance = pOdiInstance;
    mUserName = pUserName;
  }

  public OdiInstance getOdiInstance() {
    return mOdiInstance;
  }

  public void setOdiInstance(OdiInstance pOdiInstance) {
    mOdiInstance = pOdiInstance;
  }

  public String getUserName() {
    return mUserName;
  }

  /** The user name unique in the repository (the name for a repository user). */
  public String getUniqueUserName() {
    return getUserName();
  }

  /** The global id of the connected user, or its name when it has no repository user. */
  public String getUserIdentifier() {
    SnpUser user = getUser();
    return user != null ? user.getGlobalId() : getUserName();
  }

  public String getUserPassword() {
    return mUserPassword == null ? null : new String(mUserPassword);
  }

  public void setUserPassword(char[] pPassword) {
    // The array is stored as given, not copied, so a caller that clears it also clears the stored
    // password.
    mUserPassword = pPassword;
  }

  /** The repository user connected; null when the session is not bound to a repository user. */
  public SnpUser getUser() {
    // Subclasses bound to a repository user override this; getUserId and getUserIdentifier go
    // through it, so they give null and the user name here.
    return null;
  }

  /** The internal id of the connected user, or null. */
  public DbInt getUserId() {
    SnpUser user = getUser();
    return user != null ? user.getIWuser() : null;
  }

  /**
   * Decides whether callers skip privilege checks for this session.
   */
  public abstract boolean isSupervisor();

  public boolean isSecurityCheckDisabled() {
    return mSecurityCheckDisabled;
  }

  public void setSecurityCheckDisabled(boolean pSecurityCheckDisabled) {
    mSecurityCheckDisabled = pSecurityCheckDisabled;
  }

  /**
   * The method (privilege) named pMethodName of the class pObjectClassName as granted to the connected user
   * on the given object (or on all objects when pObjectGlobalId and pIdentifiers are null). Null means that
   * no check applies: here the session is bound to no repository user (AbstractSecurityManager looks the
   * privileges of its user up).
   */
  public SnpMethod getMethodByObject(DwgConnectConnection pRepositoryConnection,
                                     DwgConnectConnection pSecurityConnection, String pMethodName,
                                     String pObjectClassName, String pObjectGlobalId,
                                     SnpsParam[] pIdentifiers) throws Exception {
    // Delegates with a null child class, so a subclass that overrides only the seven-argument form
    // covers both.
    return getMethodByObject(pRepositoryConnection, pSecurityConnection, pMethodName, pObjectClassName,
                             pObjectGlobalId, pIdentifiers, null);
  }

  /**
   * As above, for the method pMethodName of the class pChildClassName granted on the object (the parent of
   * the children of that class); a null pChildClassName means the method of pObjectClassName itself.
   */
  public SnpMethod getMethodByObject(DwgConnectConnection pRepositoryConnection,
                                     DwgConnectConnection pSecurityConnection, String pMethodName,
                                     String pObjectClassName, String pObjectGlobalId,
                                     SnpsParam[] pIdentifiers, String pChildClassName) throws Exception {
    return null;
  }
}
