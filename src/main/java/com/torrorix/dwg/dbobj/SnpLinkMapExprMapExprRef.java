package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.Vector;

/**
 * Link from a mapping expression to the references it makes (SNP_MAP_EXPR_REF rows with its I_MAP_EXPR as I_OWNER_MAP_EXPR).
 */
public class SnpLinkMapExprMapExprRef extends DwgToChildLink {

  public SnpLinkMapExprMapExprRef(SnpMapExpr pOwner) {
    super(pOwner);
  }

  protected Vector retrieveInstanceLst() throws Exception {
    SnpMapExpr owner = (SnpMapExpr) getOwner();
    // The expression's I_MAP_EXPR is bound as I_OWNER_MAP_EXPR. An expression without references
    // gives an empty vector rather than an error.
    return SnpMapExprRef.getObjectLst(new SnpsParam[] { new SnpsParam(owner.getIMapExpr(), Types.NUMERIC, "I_OWNER_MAP_EXPR") },
                           owner.getRepositoryConnection(), owner.getSecurityConnection(), owner.getSecurityToken(),
                           "I_OWNER_MAP_EXPR=:I_OWNER_MAP_EXPR");
  }
}
