package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.Vector;

/**
 * Link from a mapping expression to the attribute that owns it (the SNP_MAP_ATTR row of its I_OWNER_MAP_ATTR).
 */
public class SnpLinkMapExprMapAttr extends DwgToParentLink {

  public SnpLinkMapExprMapAttr(SnpMapExpr pOwner) {
    super(pOwner);
  }

  protected Vector retrieveInstanceLst() throws Exception {
    SnpMapExpr owner = (SnpMapExpr) getOwner();
    // Returns a vector even though there is one parent. A null I_OWNER_MAP_ATTR matches no row in
    // SQL, so the vector is then empty.
    return SnpMapAttr.getObjectLst(new SnpsParam[] { new SnpsParam(owner.getIOwnerMapAttr(), Types.NUMERIC, "I_MAP_ATTR") },
                           owner.getRepositoryConnection(), owner.getSecurityConnection(), owner.getSecurityToken(),
                           "I_MAP_ATTR=:I_MAP_ATTR");
  }
}
