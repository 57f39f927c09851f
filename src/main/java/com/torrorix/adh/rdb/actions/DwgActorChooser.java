package com.torrorix.adh.rdb.actions;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.rdb.manager.SnpsRDBHelper;
import com.torrorix.rdb.model.ddl.ISnpsRDBActor;
import com.torrorix.rdb.model.ddl.ISnpsRDBActorChooser;
import com.torrorix.security.DwgSecurityManager;

/**
 * Chooses the actor of an action type for the DDL of a repository model: one actor per action
 * type, all writing their statements with the helper they share.
 */
public class DwgActorChooser implements ISnpsRDBActorChooser
{
    public DwgActorChooser(SnpTechno pTechno, SnpModel pModel, String pGrpName, DwgConnectConnection pRepositoryConnection,
            DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken)
    {
        if (DwgActor.mSnpRef == null)
        {
            DwgActor.mSnpRef = new SnpsRDBHelper();
        }
    }

    public ISnpsRDBActor chooseActor(int pActionType) throws Exception
    {
        return new DwgActor();
    }
}
