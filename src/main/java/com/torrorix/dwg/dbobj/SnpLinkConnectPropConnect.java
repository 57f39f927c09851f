/*
 * Lists the properties of one data server. retrieveInstanceLst reads the SnpConnectProp rows whose
 * I_CONNECT equals the owner's value, using the owner's repository connection, security connection
 * and security token.
 */
package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.Vector;

/**
 * Link from a data server to its properties (SNP_CONNECT_PROP rows with its I_CONNECT).
 */
public class SnpLinkConnectPropConnect extends DwgToChildLink {

  public SnpLinkConnectPropConnect(SnpConnect pOwner) {
    super(pOwner);
  }

  protected Vector retrieveInstanceLst() throws Exception {
    SnpConnect owner = (SnpConnect) getOwner();
    // The parameter name I_CONNECT must match the bind variable in the where clause given last.
    return SnpConnectProp.getObjectLst(new SnpsParam[] { new SnpsParam(owner.getIConnect(), Types.NUMERIC, "I_CONNECT") },
                           owner.getRepositoryConnection(), owner.getSecurityConnection(), owner.getSecurityToken(),
                           "I_CONNECT=:I_CONNECT");
  }
}
