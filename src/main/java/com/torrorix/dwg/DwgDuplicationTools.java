package com.torrorix.dwg;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.odi.impexp.IImportService;

/**
 * Duplication of repository objects: names of copies, the cross references of the copied objects, the import
 * of exported objects with their ids, and the deletion of objects replaced by shortcuts.
 */
public class DwgDuplicationTools {

  private final DwgConnectConnection mWorkRepository;
  private final DwgConnectConnection mMasterRepository;
  private final DwgSecurityManager mSecurityToken;
  private Map mRefObjXRefsMap;

  public DwgDuplicationTools(DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository,
                             DwgSecurityManager pSecurityToken) {
    mWorkRepository = pWorkRepository;
    mMasterRepository = pMasterRepository;
    mSecurityToken = pSecurityToken;
  }

  /**
   * The name of a copy: "Copy of NAME", or "Copy (n) of NAME" for the first n not used yet, cut to
   * pMaxLength characters.
   */
  public static String getCopyName(String pName, Collection<String> pUsedNames, int pMaxLength) {
    String res = "Copy of " + pName;
    // The truncated form is checked because it is the name returned. With "Copy of A" used, the
    // result is "Copy (2) of A".
    for (int n = 2; pUsedNames.contains(truncate(res, pMaxLength)); n++)
      res = "Copy (" + n + ") of " + pName;
    return truncate(res, pMaxLength);
  }

  private static String truncate(String pName, int pMaxLength) {
    // pMaxLength must not be negative, or substring throws.
    return pName.length() > pMaxLength ? pName.substring(0, pMaxLength) : pName;
  }

  /** The objects referenced by the duplicated ones, by reference key. */
  public void setRefObjXRefsMap(Map pRefObjXRefsMap) {
    mRefObjXRefsMap = pRefObjXRefsMap;
  }

  public Map getRefObjXRefsMap() {
    return mRefObjXRefsMap;
  }

  /**
   * Imports the objects of pObjectLst (first the main object, then its children) with their ids into the repository
   * (IMPORT_MODE_SYNONYM_INSERT_UPDATE: the rows there are updated, the others inserted; see DwgObject.importUnder),
   * under the parent object pArg2 when given, committing when pArg1, and gives the imported main object.
   */
  public DwgObject synonymImport(List pObjectLst, boolean pArg1, Object pArg2, boolean pArg3, boolean pArg4,
                                 boolean pArg5, boolean pArg6, boolean pArg7, Object pArg8, Object pArg9,
                                 Object pArg10, boolean pArg11) throws Exception {
    // pArg2 must be a DwgObject or null, or the cast fails.
    return DwgObject.importUnder(pObjectLst, null, (DwgObject) pArg2, IImportService.IMPORT_MODE_SYNONYM_INSERT_UPDATE,
                                 pArg1, mWorkRepository, mMasterRepository, mSecurityToken);
  }

  /** Deletes the objects that shortcuts now stand for. */
  public void deleteObjectsForShortcut(List pObjects) throws Exception {
    for (Object o : pObjects) {
      // Each element must be a DwgObject.
      DwgObject obj = (DwgObject) o;
      // A connection or token already set on an object is kept; only missing ones take those of
      // this tool.
      if (obj.getRepositoryConnection() == null)
        obj.setRepositoryConnection(mWorkRepository);
      if (obj.getSecurityConnection() == null)
        obj.setSecurityConnection(mMasterRepository);
      if (obj.getSecurityToken() == null)
        obj.setSecurityToken(mSecurityToken);
      obj.delete();
    }
  }
}
