/*
 * Maps procedure line entities to SnpLineTrt, with a one-element numeric I_LINE_TRT key and a true
 * work-repository flag. The RKM line bridge uses the same class and key and differs only in its
 * entity class.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiProcedureLine;

/**
 * IDwgObjectBridge implementation for OdiProcedureLine.
 */
public class OdiProcedureLineDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor
     */
    public OdiProcedureLineDwgObjectBridge() {
        super(OdiProcedureLine.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Returned whatever connections or security token are passed in.
        return SnpLineTrt.class;
    }

    /**
     * Converting through Number lets both Integer and Long ids through. For example, 33 becomes
     * DbInt 33, NUMERIC, named I_LINE_TRT. A null or non-numeric id throws before the array is
     * built.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // Procedure Line identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_LINE_TRT")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        return true;
    }
}
