package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.Vector;

/**
 * Link from a merge to its objects of the master repository (SNP_MERGE_OBJECT rows with its MERGE_NAME).
 */
public class SnpLinkMergeMergeObject extends DwgToChildLink {

  public SnpLinkMergeMergeObject(SnpMerge pMerge) {
    super(pMerge);
  }

  protected Vector retrieveInstanceLst() throws Exception {
    SnpMerge merge = (SnpMerge) getOwner();
    // MERGE_NAME is a string key, so it is bound as VARCHAR, unlike the numeric keys of the other
    // links.
    return SnpMergeObject.getObjectLst(new SnpsParam[] { new SnpsParam(merge.getMergeName(), Types.VARCHAR, "MERGE_NAME") },
                                       merge.getRepositoryConnection(), merge.getSecurityConnection(), merge.getSecurityToken(),
                                       "MERGE_NAME=:MERGE_NAME");
  }
}
