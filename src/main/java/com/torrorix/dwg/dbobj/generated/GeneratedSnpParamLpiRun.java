package com.torrorix.dwg.dbobj.generated;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpParamLpiRun;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

/**
 * The generated finder of the {@link SnpParamLpiRun} rows.
 */
public abstract class GeneratedSnpParamLpiRun {

    /**
     * @return the {@link SnpParamLpiRun} of the identifier.
     * @see SnpParamLpiRun#getObjectByIdent(SnpsParam[], DwgConnectConnection, DwgConnectConnection, DwgSecurityManager)
     */
    public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection,
            DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception {
        // This only delegates. The parameters, both connections and the token are passed on as
        // given, so every lookup and check is the one done by SnpParamLpiRun.
        return SnpParamLpiRun.getObjectByIdent(pParameters, pRepositoryConnection, pSecurityConnection, pSecurityToken);
    }
}
