package com.torrorix.security;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.support.OdiEntityClassToIObjects;

/**
 * Security state of a session bound to a repository user: the user read from the master repository,
 * and whether the password of that user may be given out.
 */
public abstract class AbstractSecurityManager extends DwgSecurityManager {

  protected SnpUser mUser;
  /**
   * False by default, so the password is given out until this is set.
   */
  protected boolean mPreventGetPass;

  protected AbstractSecurityManager(OdiInstance pOdiInstance, String pUserName) {
    super(pOdiInstance, pUserName);
  }

  @Override
  public SnpUser getUser() {
    return mUser;
  }

  /** When set, getUserPassword() gives nothing (the password belongs to an external store). */
  public void setPreventGetPass(boolean pPreventGetPass) {
    mPreventGetPass = pPreventGetPass;
  }

  @Override
  public String getUserPassword() {
    return mPreventGetPass ? null : super.getUserPassword();
  }

  /** True when the repository user itself holds the supervisor flag. */
  public boolean isOggStudioRealSupervisor() {
    return mUser != null && mUser.isSupervisor();
  }

  @Override
  public boolean isSupervisor() {
    return mUser != null && mUser.isSupervisor();
  }

  /**
   * The method pMethodName of the class pChildClassName, or of pObjectClassName when it is null
   * (SNP_METHOD), marked authorized when the user holds it: as a generic privilege through one of its
   * profiles or directly, or on the object of class pObjectClassName and global id pObjectGlobalId. Null when the user is a supervisor, the checks are off, or the method is not
   * secured.
   */
  @Override
  public SnpMethod getMethodByObject(DwgConnectConnection pRepositoryConnection,
                                     DwgConnectConnection pSecurityConnection, String pMethodName,
                                     String pObjectClassName, String pObjectGlobalId,
                                     SnpsParam[] pIdentifiers, String pChildClassName) throws Exception {
    // A null result tells the caller that no check applies.
    if (isSupervisor() || isSecurityCheckDisabled() || mUser == null)
      return null;
    // The id of the object's own class is kept for the per-object grant, even when the method
    // belongs to the child class.
    Long instanceIObjects = getIObjects(pObjectClassName);
    Long iObjects = pChildClassName == null ? instanceIObjects : getIObjects(pChildClassName);
    // A class without a repository id (null or 0) has no secured method, so no check applies.
    if (iObjects == null || iObjects.longValue() == 0)
      return null;
    // The method row is read through the security connection, which is passed as both connections.
    Vector methods = SnpMethod.getObjectLst(
      new SnpsParam[] { new SnpsParam(pMethodName, Types.VARCHAR, "INT_JAVA_NAME"),
                        new SnpsParam(iObjects, Types.NUMERIC, "I_OBJECTS") },
      pSecurityConnection, pSecurityConnection, this,
      "SNP_METHOD.INT_JAVA_NAME=:INT_JAVA_NAME and SNP_METHOD.I_OBJECTS=:I_OBJECTS");
    // With no method row, the method is not secured, so no check applies.
    if (methods.isEmpty())
      return null;
    SnpMethod method = (SnpMethod) methods.firstElement();
    // Each branch of the union returns a row only when the grant exists, so one row is enough to
    // authorize.
    String sql = "select PM.I_METH from SNP_USER_PROF UP, SNP_PROF_METH PM where UP.I_WUSER=:I_WUSER"
                 + " and PM.I_PROF=UP.I_PROF and PM.I_METH=:I_METH and PM.GENERIC_PRIV='1'"
                 + " union select UM.I_METH from SNP_USER_METH UM where UM.I_WUSER=:I_WUSER"
                 + " and UM.I_METH=:I_METH and UM.GENERIC_PRIV='1'";
    // The per-object grant is added only when a global id is given; I_OBJECTS and INSTANCE_GUID
    // are bound in both cases.
    if (pObjectGlobalId != null)
      sql += " union select UOM.I_METH from SNP_USER_OBJ_METH UOM where UOM.I_WUSER=:I_WUSER"
             + " and UOM.I_METH=:I_METH and UOM.I_OBJECTS=:I_OBJECTS and UOM.INSTANCE_GUID=:INSTANCE_GUID";
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(pSecurityConnection.getConnectConnection());
    qry.setSqlTxt(sql);
    qry.addParam(mUser.getIWuser(), Types.NUMERIC, "I_WUSER");
    qry.addParam(method.getObjectInstanceIdentifier(), Types.NUMERIC, "I_METH");
    qry.addParam(instanceIObjects, Types.NUMERIC, "I_OBJECTS");
    qry.addParam(pObjectGlobalId, Types.VARCHAR, "INSTANCE_GUID");
    try {
      ResultSet rs = qry.executeQuery();
      // The method is returned with its authorized flag set either way; callers read the flag, not
      // null.
      method.setAuthorized(rs.next());
    } finally {
      // The query is closed even when executing it throws.
      qry.close();
    }
    return method;
  }

  /**
   * pClassName must name a DwgObject subclass: an unknown name throws ClassNotFoundException, any
   * other class ClassCastException.
   */
  private static Long getIObjects(String pClassName) throws ClassNotFoundException {
    return OdiEntityClassToIObjects.getIObjects(
      OdiEntityClassToIObjects.getEntityClassFromSnpClass(Class.forName(pClassName).asSubclass(DwgObject.class)));
  }
}
