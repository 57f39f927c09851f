/*
 * Lists the profiles of one user. retrieveInstanceLst reads the SnpUserProf rows whose I_WUSER
 * equals the owner's value, using the owner's connections and security token.
 */
package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.Vector;

/**
 * Link from a user to its profiles (SNP_USER_PROF rows with its I_WUSER).
 */
public class SnpLinkUserUserProf extends DwgToChildLink {

  public SnpLinkUserUserProf(SnpUser pOwner) {
    super(pOwner);
  }

  protected Vector retrieveInstanceLst() throws Exception {
    SnpUser owner = (SnpUser) getOwner();
    // The parameter name and the where clause must share the bind name I_WUSER.
    return SnpUserProf.getObjectLst(new SnpsParam[] { new SnpsParam(owner.getIWuser(), Types.NUMERIC, "I_WUSER") },
                           owner.getRepositoryConnection(), owner.getSecurityConnection(), owner.getSecurityToken(),
                           "I_WUSER=:I_WUSER");
  }
}
