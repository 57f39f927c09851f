package com.torrorix.dwg.dbobj.generated;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

/**
 * The generated finder of the {@link SnpConnectProp} rows.
 */
public abstract class GeneratedSnpConnectProp {

    /**
     * @return the {@link SnpConnectProp} of the identifier.
     * @see SnpConnectProp#getObjectByIdent(SnpsParam[], DwgConnectConnection, DwgConnectConnection, DwgSecurityManager)
     */
    public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection,
            DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception {
        // This only delegates. The parameters, both connections and the token are passed on as
        // given, so every lookup and check is the one done by SnpConnectProp.
        return SnpConnectProp.getObjectByIdent(pParameters, pRepositoryConnection, pSecurityConnection, pSecurityToken);
    }
}
