/*
 * Lets ODI steps be read as legacy SnpStep objects, keyed by one NUMERIC parameter I_STEP taken
 * from the step's numeric id. It differs from the simpler bridges by overriding supports, so
 * subtypes of Step are matched as well as Step itself.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpStep;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.project.Step;

/**
 * A DWG Object bridge to read ODI Steps as legacy SnpStep.
 */
public class StepDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public StepDwgObjectBridge()
    {
        super(Step.class);
    }

    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken)
    {
        return SnpStep.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
    {
        return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false),
            Types.NUMERIC, "I_STEP") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }

    @Override
    public boolean supports(Class<? extends IRepositoryEntity> pEntityType)
    {
        // isAssignableFrom tests the supported class against the requested type, so a subclass of
        // Step returns true while a supertype or an unrelated entity type returns false.
        return mSupportClass.isAssignableFrom(pEntityType);
    }
}
