package com.torrorix.security;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpUser;

import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.odi.core.OdiInstance;
import oracle.security.idm.Identity;
import oracle.security.jps.util.SubjectUtil;

/**
 * Security state of a user who logged in: the repository user of that name, the principals (user and
 * roles) whose privileges apply, and for a cloud identity (IDCS) its name, identifier and profiles.
 */
public class DefaultDwgSecurityManager extends AbstractSecurityManager {

  private Subject mSubject;
  private Identity mExternalUser;
  private Set<SnpUser> mAccessPrincipals;
  private HashSet<String> mAccessProfilesForIDCS;
  private String mIDCSUserName;
  private String mIDCSUserIdentifier;

  protected DefaultDwgSecurityManager(OdiInstance pOdiInstance, String pUserName) {
    super(pOdiInstance, pUserName);
  }

  /**
   * The security state of the user named pUserName (or of the subject when no name is given), whose
   * repository user is read through the master repository connection.
   */
  public static DefaultDwgSecurityManager getDefaultSecurityManager(String pUserName, Subject pSubject,
                                                                    Identity pExternalUser,
                                                                    DwgConnectConnection pWorkConnection,
                                                                    DwgConnectConnection pMasterConnection,
                                                                    OdiInstance pOdiInstance,
                                                                    boolean pSecurityCheckDisabled) {
    String name = pUserName;
    // Without a name or a subject, no repository user is read and mUser stays null.
    if (name == null && pSubject != null)
      name = SubjectUtil.getUserName(pSubject);
    DefaultDwgSecurityManager res = new DefaultDwgSecurityManager(pOdiInstance, name);
    res.mSubject = pSubject;
    res.mExternalUser = pExternalUser;
    res.setSecurityCheckDisabled(pSecurityCheckDisabled);
    if (name != null) {
      try {
        // The user row is read as the internal supervisor, since this session has no user yet to
        // check privileges against.
        res.mUser = SnpUser.getUserByName(name, pMasterConnection, pMasterConnection,
                                          new InternalSecurityManager(pOdiInstance));
      } catch (SecurityAccessException e) {
        throw e;
      } catch (Exception e) {
        throw new SecurityAccessException(e);
      }
    }
    return res;
  }

  public Subject getSubject() {
    return mSubject;
  }

  public Identity getExternalUser() {
    return mExternalUser;
  }

  public Set<SnpUser> getAccessPrincipals() {
    return mAccessPrincipals;
  }

  public void setAccessPrincipals(Set<SnpUser> pAccessPrincipals) {
    mAccessPrincipals = pAccessPrincipals;
  }

  public HashSet<String> getAccessProfilesForIDCS() {
    return mAccessProfilesForIDCS;
  }

  public void setAccessProfilesForIDCS(HashSet<String> pAccessProfilesForIDCS) {
    mAccessProfilesForIDCS = pAccessProfilesForIDCS;
  }

  public void setIDCSUserName(String pIDCSUserName) {
    mIDCSUserName = pIDCSUserName;
  }

  /** The IDCS user name is the user name of the subject. */
  public void setIDCSUserName(Subject pSubject) {
    mIDCSUserName = SubjectUtil.getUserName(pSubject);
  }

  /** The IDCS user name is the name of the identity-store user. */
  public void setIDCSUserName(oracle.igf.ids.User pUser) {
    mIDCSUserName = pUser.getName();
  }

  /** The IDCS user identifier is the unique name of the identity-store user. */
  public void setIDCSUserIdentifier(oracle.igf.ids.User pUser) {
    mIDCSUserIdentifier = pUser.getUniqueName();
  }

  public void setIDCSUserIdentifier(String pIDCSUserIdentifier) {
    mIDCSUserIdentifier = pIDCSUserIdentifier;
  }

  @Override
  public String getUserName() {
    // Once set, the IDCS name replaces the login name.
    return mIDCSUserName != null ? mIDCSUserName : super.getUserName();
  }

  @Override
  public String getUniqueUserName() {
    // The repository user's own name comes before both the IDCS name and the login name.
    if (mUser != null)
      return mUser.getWuserName();
    return getUserName();
  }

  @Override
  public String getUserIdentifier() {
    // Once set, the IDCS identifier comes before the repository user's global id.
    return mIDCSUserIdentifier != null ? mIDCSUserIdentifier : super.getUserIdentifier();
  }

  /** Forgets the user of the session. */
  public void disconnect() {
    // The subject, external identity, IDCS name and identifier and the password are kept, so
    // getUserName and getUserIdentifier still give the IDCS values.
    mUser = null;
    mAccessPrincipals = null;
    mAccessProfilesForIDCS = null;
  }
}
