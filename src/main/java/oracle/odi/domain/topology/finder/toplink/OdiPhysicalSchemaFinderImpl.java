/*
 * Finds OdiPhysicalAgent entities by name or by subclass, and lists them with or without subclass
 * rows. Excluding subclass data filters on the raw ENGINE_TYPE column instead of querying a
 * subclass.
 */
package oracle.odi.domain.topology.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.finder.IOdiPhysicalSchemaFinder;

public class OdiPhysicalSchemaFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiPhysicalSchema>
		implements IOdiPhysicalSchemaFinder {
	public OdiPhysicalSchemaFinderImpl() {
		super(OdiPhysicalSchema.class);
	}
}
