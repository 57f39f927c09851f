package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.security.DwgSecurityManager;

/**
 * Row of a merge object table (SNP_MERGE_OBJECT in the master repository, SNP_MERGE_OBJECT_W in a work
 * repository): an object taking part in a merge of version control branches.
 */
public interface IMergeObject {

  /** The MERGE_STATUS of the object. */
  String getMergeStatus() throws SecurityAccessException;

  /** Sets the MERGE_ACTION chosen for the object. */
  void setMergeAction(String pMergeAction) throws SecurityAccessException;

  /** The connection to the repository that holds the object. */
  DwgConnectConnection getRepositoryConnection();

  /** Reads the repository object that the merge object stands for. */
  DwgObject getRepositoryObject(DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken) throws Exception;
}
