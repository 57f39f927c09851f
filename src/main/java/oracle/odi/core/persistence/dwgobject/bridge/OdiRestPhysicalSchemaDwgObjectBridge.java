/*
 * Keeps the entire physical schema mapping (SnpPschema, the I_PSCHEMA key and the false flag) and
 * only registers the REST physical schema entity class.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import oracle.odi.domain.topology.OdiRestPhysicalSchema;

/**
 * IDwgObjectBridge implementation for OdiRestPhysicalSchema.
 */
public class OdiRestPhysicalSchemaDwgObjectBridge extends OdiPhysicalSchemaDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiRestPhysicalSchemaDwgObjectBridge() {
        super(OdiRestPhysicalSchema.class);
    }
}
