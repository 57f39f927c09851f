package com.torrorix.dwg.codeinterpretor;

import java.io.OutputStream;
import java.util.Set;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpTable;

/**
 * Generator of the source of the data services of a model and of its datastores, from the
 * service knowledge module's template.
 */
public class SnpServiceGenerator extends SnpGeneratorSQLCIT {

    public SnpServiceGenerator(SnpsInteractor pInteractor, DwgSecurityManager pSecurityToken,
                    DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                    boolean pLegacyIdCompatible) {
        super(pInteractor, pSecurityToken, pRepositoryConnection, pSecurityConnection, pLegacyIdCompatible);
    }

    /** Writes the service source of a datastore; returns the scripting languages it uses. */
    public Set generateService(SnpTable pTable, String pContextCode, String pTemplate, OutputStream pOut) throws Exception {
        throw noEngine("Data service generation");
    }

    /** Writes the service source of a model; returns the scripting languages it uses. */
    public Set generateService(SnpModel pModel, String pContextCode, String pTemplate, OutputStream pOut) throws Exception {
        throw noEngine("Data service generation");
    }
}
