package com.torrorix.dwg;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an import did, in the import mode it ran with: the objects created, overwritten, merged,
 * reused, ignored, deleted or copied, the references created and deleted, and the missing references
 * it had to create (by object key, with their description).
 */
public class DwgImportReport {

  /**
   * Kept as given; the report does not check it against the import modes.
   */
  private final int mImportMode;
  private final DwgConnectConnection mRepositoryConnection;
  private final DwgConnectConnection mSecurityConnection;
  private final DwgSecurityManager mSecurityToken;

  /**
   * The lists and the map are handed out as they are, so the import fills the report through the
   * getters. They hold untyped entries.
   */
  private final List mImportedObjectInfoList = new ArrayList();
  private final List mObjectCreateCopyList = new ArrayList();
  private final List mObjectDeletedList = new ArrayList();
  private final List mObjectIgnoredList = new ArrayList();
  private final List mObjectMergeList = new ArrayList();
  private final List mObjectOverwriteList = new ArrayList();
  private final List mObjectReusedList = new ArrayList();
  private final List mRefsCreatedList = new ArrayList();
  private final List mRefsDeletedList = new ArrayList();
  private final List mImportedVcsFcoObjectList = new ArrayList();
  private final List mNotImportedVcsFcoObjectList = new ArrayList();
  /**
   * A HashMap, so the descriptions come out in no fixed order.
   */
  private final Map mCreatedMissingRef = new HashMap();

  /**
   * No argument is checked; null connections or a null token are kept as null.
   */
  public DwgImportReport(int pImportMode, DwgConnectConnection pRepositoryConnection,
                         DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) {
    mImportMode = pImportMode;
    mRepositoryConnection = pRepositoryConnection;
    mSecurityConnection = pSecurityConnection;
    mSecurityToken = pSecurityToken;
  }

  public int getImportMode() {
    return mImportMode;
  }

  public DwgConnectConnection getRepositoryConnection() {
    return mRepositoryConnection;
  }

  public DwgConnectConnection getSecurityConnection() {
    return mSecurityConnection;
  }

  public DwgSecurityManager getSecurityToken() {
    return mSecurityToken;
  }

  public List getImportedObjectInfoList() {
    return mImportedObjectInfoList;
  }

  public List getObjectCreateCopyList() {
    return mObjectCreateCopyList;
  }

  public List getObjectDeletedList() {
    return mObjectDeletedList;
  }

  public List getObjectIgnoredList() {
    return mObjectIgnoredList;
  }

  public List getObjectMergeList() {
    return mObjectMergeList;
  }

  public List getObjectOverwriteList() {
    return mObjectOverwriteList;
  }

  public List getObjectReusedList() {
    return mObjectReusedList;
  }

  public List getRefsCreatedList() {
    return mRefsCreatedList;
  }

  public List getRefsDeletedList() {
    return mRefsDeletedList;
  }

  /** The first class objects imported (those kept in version control). */
  public List getImportedVcsFcoObjectList() {
    return mImportedVcsFcoObjectList;
  }

  /** The first class objects of the import that were not imported. */
  public List getNotImportedVcsFcoObjectList() {
    return mNotImportedVcsFcoObjectList;
  }

  /** The missing references created, by reference key, with their descriptions as values. */
  public Map getCreatedMissingRef() {
    return mCreatedMissingRef;
  }

  public Collection<String> getCreatedMissingRefDescriptions() {
    List<String> res = new ArrayList<String>();
    // A null description is listed as the text "null". The list is built anew on each call, and
    // changing it leaves the report unchanged.
    for (Object description : mCreatedMissingRef.values())
      res.add(String.valueOf(description));
    return res;
  }
}
