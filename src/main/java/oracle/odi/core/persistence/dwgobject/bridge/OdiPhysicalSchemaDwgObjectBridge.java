/*
 * Maps physical schema entities to the SnpPschema class, with a one-column numeric key on
 * I_PSCHEMA and a work-repository flag of false. The entity class is passed to the inherited
 * constructor, and three hooks are overridden. The second constructor lets a subclass register a
 * narrower entity type while keeping this whole mapping.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.topology.OdiPhysicalSchema;

/**
 * IDwgObjectBridge implementation for OdiPhysicalSchema.
 */
public class OdiPhysicalSchemaDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiPhysicalSchemaDwgObjectBridge() {
        super(OdiPhysicalSchema.class);
    }

    /**
     * Used by subclasses such as the REST physical schema bridge, so they inherit the SnpPschema
     * class, the I_PSCHEMA key and the false flag under their own entity class.
     */
    public OdiPhysicalSchemaDwgObjectBridge(Class<? extends OdiPhysicalSchema> pClass) {
        super(pClass);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // The connections and security token are not consulted; the class is fixed.
        return SnpPschema.class;
    }

    /**
     * Any Number is accepted as the id. Integer 7 and Long 7L both become DbInt 7, bound as
     * NUMERIC to I_PSCHEMA. A null id throws NullPointerException and a non-Number id throws
     * ClassCastException.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // Physical Schema identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_PSCHEMA")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // False here, as in the technology and user bridges; the project-side bridges in this
        // package return true.
        return false;
    }
}
