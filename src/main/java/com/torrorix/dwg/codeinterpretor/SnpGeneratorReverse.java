package com.torrorix.dwg.codeinterpretor;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpSession;

/**
 * Generator of the customized reverse-engineering session of a model, from the reverse knowledge
 * module of the model.
 */
public class SnpGeneratorReverse extends SnpGeneratorSQLCIT {

    public SnpGeneratorReverse(SnpsInteractor pInteractor, DwgSecurityManager pSecurityToken,
                    DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                    boolean pLegacyIdCompatible) {
        super(pInteractor, pSecurityToken, pRepositoryConnection, pSecurityConnection, pLegacyIdCompatible);
    }

    public SnpSession mainGenReverse(SnpContext pContext, SnpModel pModel, int pLogLevel) throws Exception {
        throw noEngine("Session generation of customized reverse-engineering");
    }
}
