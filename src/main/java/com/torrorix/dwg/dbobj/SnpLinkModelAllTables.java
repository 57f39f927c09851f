package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.Vector;

/**
 * Link from a model to all its datastores (SNP_TABLE rows with its I_MOD), whatever their sub-model.
 */
public class SnpLinkModelAllTables extends DwgToChildLink {

  public SnpLinkModelAllTables(SnpModel pModel) {
    super(pModel);
  }

  protected Vector retrieveInstanceLst() throws Exception {
    SnpModel model = (SnpModel) getOwner();
    // Filters on I_MOD alone, so datastores of every sub-model of the model come back together.
    return SnpTable.getObjectLst(new SnpsParam[] { new SnpsParam(model.getIMod(), Types.NUMERIC, "I_MOD") },
                                 model.getRepositoryConnection(), model.getSecurityConnection(), model.getSecurityToken(),
                                 "I_MOD=:I_MOD");
  }
}
