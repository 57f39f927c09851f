/*
 * Lists the expressions owned by one mapping attribute. retrieveInstanceLst reads the SnpMapExpr
 * rows whose I_OWNER_MAP_ATTR equals the owner's I_MAP_ATTR, using the owner's connections and
 * security token.
 */
package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.Vector;

/**
 * Link from a mapping attribute to its expressions (SNP_MAP_EXPR rows with its I_MAP_ATTR as I_OWNER_MAP_ATTR).
 */
public class SnpLinkMapAttrMapExpr extends DwgToChildLink {

  public SnpLinkMapAttrMapExpr(SnpMapAttr pOwner) {
    super(pOwner);
  }

  protected Vector retrieveInstanceLst() throws Exception {
    SnpMapAttr owner = (SnpMapAttr) getOwner();
    // The attribute's own key is bound under the child column's name, I_OWNER_MAP_ATTR, which the
    // where clause uses as its bind variable.
    return SnpMapExpr.getObjectLst(new SnpsParam[] { new SnpsParam(owner.getIMapAttr(), Types.NUMERIC, "I_OWNER_MAP_ATTR") },
                           owner.getRepositoryConnection(), owner.getSecurityConnection(), owner.getSecurityToken(),
                           "I_OWNER_MAP_ATTR=:I_OWNER_MAP_ATTR");
  }
}
