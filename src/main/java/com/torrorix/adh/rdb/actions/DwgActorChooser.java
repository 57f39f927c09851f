/*
 * Sets up the DDL helper shared by all actors for one technology, and hands out actors that use
 * it. The constructor reads the technology's datatype masks through the security connection and
 * puts into DwgActor.mSnpRef a helper whose column types come from those masks. It rebuilds the
 * helper only when none exists yet or when the technology differs from the one in sSnpRefTechno. A
 * chooser must therefore be built before its actors write statements, and a later chooser for
 * another technology replaces the helper for every actor.
 */
package com.torrorix.adh.rdb.actions;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.rdb.manager.SnpsRDBHelper;
import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.ddl.ISnpsRDBActor;
import com.torrorix.rdb.model.ddl.ISnpsRDBActorChooser;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the actor of an action type for the DDL of a repository model: one actor per action
 * type, all writing their statements with the helper they share. Column types are written with
 * the create masks of the datatypes of the technology (SNP_DT.DT_CRE_TAB).
 */
public class DwgActorChooser implements ISnpsRDBActorChooser
{
    /**
     * The technology id, as a string, that the current helper was built for; it is static like the
     * helper so the two stay in step.
     */
    private static String sSnpRefTechno;

    public DwgActorChooser(SnpTechno pTechno, SnpModel pModel, String pGrpName, DwgConnectConnection pRepositoryConnection,
            DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
    {
        // The id is turned into a string so it can be compared with equals against sSnpRefTechno.
        String techno = String.valueOf(pTechno.getITechno());
        if (DwgActor.mSnpRef == null || !techno.equals(sSnpRefTechno))
        {
            // Keyed by datatype code (DT_SOURCE); final so the anonymous helper can read it after
            // the constructor returns.
            final Map<String, String> masks = new HashMap<String, String>();
            SnpsQuery qry = new SnpsQuery();
            qry.setDbConnection(pSecurityConnection.getConnectConnection());
            try
            {
                qry.setSqlTxt("select DT_SOURCE, DT_CRE_TAB from SNP_DT where I_TECHNO=:I_TECHNO");
                qry.addParam(pTechno.getITechno(), Types.NUMERIC, "I_TECHNO");
                ResultSet rs = qry.executeQuery();
                while (rs.next())
                {
                    // When a DT_SOURCE appears twice, the mask of the last row read is kept.
                    masks.put(rs.getString(1), rs.getString(2));
                }
            }
            finally
            {
                // Closed in finally, so a failed read releases the query and leaves the old helper
                // and its technology in place.
                qry.close();
            }
            DwgActor.mSnpRef = new SnpsRDBHelper()
            {
                @Override
                public String getColumnType(SnpsRDBColumn pColumn)
                {
                    // The lookup uses the column's type name exactly; a name with no mask falls
                    // back to the default helper's type.
                    String mask = masks.get(pColumn.getTypeName());
                    if (mask == null)
                    {
                        return super.getColumnType(pColumn);
                    }
                    // Length and scale are passed only when positive, otherwise null; length 10
                    // with scale 0 passes 10 and no scale.
                    return SnpsStringTools.getDdlDataType(mask, pColumn.getLength() > 0 ? Integer.valueOf(pColumn.getLength()) : null,
                            pColumn.getScale() > 0 ? Integer.valueOf(pColumn.getScale()) : null, true);
                }
            };
            // The technology is recorded only after the helper is installed, so the two always
            // describe the same load.
            sSnpRefTechno = techno;
        }
    }

    public ISnpsRDBActor chooseActor(int pActionType) throws Exception
    {
        // A new DwgActor for every action type; the type is not used, because one actor class
        // handles all of them.
        return new DwgActor();
    }
}
