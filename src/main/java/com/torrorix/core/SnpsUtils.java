package com.torrorix.core;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.SnpsStringPairComparator;

import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.dbobj.ISnpShortcutable;
import com.torrorix.sql.DbInt;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.support.OdiEntityClassToIObjects;

/**
 * Repository helpers: privilege checks, global variables, and masking of passwords in logged commands.
 */
public final class SnpsUtils {

  private SnpsUtils() {
  }

  /** The command with the value following pPasswordPrefix (up to the next blank) replaced by stars. */
  public static String maskPasswordForLogging(String pCommand, String pPasswordPrefix) {
    // A null command gives null.
    if (pCommand == null)
      return null;
    // Only the first occurrence of the prefix is masked. With prefix "-PASSWORD=", "run
    // -PASSWORD=abc -X=1" gives "run -PASSWORD=******** -X=1".
    int start = pCommand.indexOf(pPasswordPrefix);
    if (start < 0)
      return pCommand;
    start += pPasswordPrefix.length();
    int end = pCommand.indexOf(' ', start);
    // With no blank after it, the value runs to the end of the command.
    end = end < 0 ? pCommand.length() : end;
    // Always eight stars, whatever the length of the value.
    return pCommand.substring(0, start) + "********" + pCommand.substring(end);
  }

  /** True when the user of the object's session holds the method pPermission on it. */
  public static boolean checkPermission(DwgObject pObject, String pPermission) throws Exception {
    // The runtime class name of the object is the class checked.
    return checkPermission(pPermission, pObject.getSecurityConnection(), pObject.getSecurityToken(),
                           pObject.getClass().getName(), pObject);
  }

  /** True when the user holds the method pPermission on the object (or on the class when pObject is null). */
  public static boolean checkPermission(String pPermission, DwgConnectConnection pConnection,
                                        DwgSecurityManager pSecurityToken, String pClassName,
                                        DwgObject pObject) throws Exception {
    SnpMethod method = pSecurityToken.getMethodByObject(pConnection, pConnection, pPermission, pClassName,
                                                        pObject == null ? null : pObject.getGlobalId(),
                                                        pObject == null ? null : pObject.getObjectIdentfiers());
    // When no method is found for the permission, it counts as granted.
    return method == null || method.isAuthorized();
  }

  /**
   * The global variables of the work repository (those of no project) with their default values, as
   * pairs "#GLOBAL.NAME" / value.
   */
  public static SnpsSortedVector<SnpsStringPair> getGlobalVariablesAsSnpsSortedVector(
      DwgConnectConnection pWorkConnection, DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken) throws Exception {
    SnpsSortedVector<SnpsStringPair> res = new SnpsSortedVector<SnpsStringPair>(new SnpsStringPairComparator());
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(pWorkConnection.getConnectConnection());
    qry.setSqlTxt("select VAR_NAME, DEF_V, DEF_N, DEF_DATE from SNP_VAR where I_PROJECT is null");
    try {
      ResultSet rs = qry.executeQuery();
      while (rs.next()) {
        // The first default that is not null: text, then number, then date, written with
        // toString(). A variable with none gets a null value.
        Object value = rs.getString(2);
        if (value == null)
          value = rs.getBigDecimal(3);
        if (value == null)
          value = rs.getTimestamp(4);
        // Pairs are kept sorted by SnpsStringPairComparator.
        res.add(new SnpsStringPair("#GLOBAL." + rs.getString(1), value == null ? null : value.toString()));
      }
    } finally {
      qry.close();
    }
    return res;
  }

  /** The parents of the object, nearest first. */
  public static List<DwgObject> getParentObjects(DwgObject pObject) throws Exception {
    List<DwgObject> res = new ArrayList<DwgObject>();
    // The object itself is not included; the walk stops when getParentObject() returns null.
    for (DwgObject p = pObject.getParentObject(); p != null; p = p.getParentObject())
      res.add(p);
    return res;
  }

  /** The objects of the links of the object to its children. */
  public static List<DwgObject> getImmediateChildObjects(DwgObject pObject) throws Exception {
    List<DwgObject> res = new ArrayList<DwgObject>();
    DwgLink[] links = pObject.getLinkLst();
    // Only links to children count. A null link list or instance list adds nothing.
    if (links != null)
      for (DwgLink link : links)
        if (link instanceof DwgToChildLink && link.getInstanceLst() != null)
          for (Object child : link.getInstanceLst())
            res.add((DwgObject) child);
    return res;
  }

  /** True when the object is a shortcut to another object. */
  public static boolean isShortCut(DwgObject pObject) {
    return pObject instanceof ISnpShortcutable && ((ISnpShortcutable) pObject).isShortcut();
  }

  /**
   * The repository object of an entity, read with the security state of the current authentication
   * through new connections to the repository holding it.
   */
  public static DwgObject getDwgObject(IOdiEntity pEntity, OdiInstance pOdiInstance) {
    try {
      Class snpClass = OdiEntityClassToIObjects.getSnpClassFromEntityClass(pEntity.getClass());
      DwgSecurityManager token = pOdiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
      DwgConnectConnection master =
        DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(pOdiInstance.getMasterRepository(), false);
      // An instance built only to ask where objects of the class are stored. "M" reads through the
      // master connection, anything else through the work repository.
      DwgObject probe = (DwgObject) snpClass.getConstructor(DwgSecurityManager.class).newInstance(token);
      DwgConnectConnection repos = "M".equals(probe.getObjectLocation()) ? master
        : DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(master, pOdiInstance.getWorkRepository(), false);
      // Calls the class's static getObjectByIdent with the entity's internal id as a NUMERIC key,
      // the master connection serving as security connection.
      return (DwgObject) snpClass.getMethod("getObjectByIdent", SnpsParam[].class, DwgConnectConnection.class,
                                            DwgConnectConnection.class, DwgSecurityManager.class)
        .invoke(null, new SnpsParam[] { new SnpsParam(new DbInt(((Number) pEntity.getInternalId()).longValue()), Types.NUMERIC) },
                repos, master, token);
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}
