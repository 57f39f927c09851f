package com.torrorix.dwg.codeinterpretor;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpTable;

/**
 * Generator of the journalizing sessions of a datastore: start or end its journal, add or drop a
 * subscriber, extend the window or purge the journal, through the journalizing knowledge module
 * of its model.
 */
public class SnpGeneratorJournalize extends SnpGeneratorSQLCIT {

    public SnpGeneratorJournalize(SnpsInteractor pInteractor, DwgSecurityManager pSecurityToken,
                    DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                    boolean pLegacyIdCompatible) {
        super(pInteractor, pSecurityToken, pRepositoryConnection, pSecurityConnection, pLegacyIdCompatible);
    }

    public SnpSession mainGenJrnlDataStore(SnpContext pContext, SnpTable pTable, int pLogLevel, boolean pEndJrnl,
                                           boolean pStartJrnl, boolean pSimpleJrnl, boolean pDropSubscriber,
                                           String pSubscriber, boolean pExtendWindow, boolean pLockSubscriber,
                                           boolean pUnlockSubscriber, boolean pPurgeJrnl, boolean pInstall,
                                           boolean pUninstall) throws Exception {
        throw noEngine("Session generation of journalizing");
    }

    public SnpSession mainGenJrnlDataStoreSimu(SnpContext pContext, SnpTable pTable, int pLogLevel, boolean pEndJrnl,
                                               boolean pStartJrnl, boolean pSimpleJrnl, boolean pDropSubscriber,
                                               String pSubscriber, boolean pExtendWindow, boolean pLockSubscriber,
                                               boolean pUnlockSubscriber, boolean pPurgeJrnl, boolean pInstall,
                                               boolean pUninstall) throws Exception {
        throw noEngine("Session generation of journalizing");
    }
}
