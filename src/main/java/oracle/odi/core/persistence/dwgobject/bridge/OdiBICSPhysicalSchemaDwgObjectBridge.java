package oracle.odi.core.persistence.dwgobject.bridge;

import oracle.odi.domain.topology.OdiBICSPhysicalSchema;

/**
 * This is bridge used for OdiBICSPhysicalSchema. It just extends OdiPhysicalSchemaDwgObjectBridge.
 * 
 *
 */
public class OdiBICSPhysicalSchemaDwgObjectBridge
  extends OdiPhysicalSchemaDwgObjectBridge {

  public OdiBICSPhysicalSchemaDwgObjectBridge() {
		// All loading behaviour is inherited; only the supported entity type differs.
		super(OdiBICSPhysicalSchema.class);
	}
}
