/*
 * Builds the EclipseLink descriptor for MapConnector rows of SNP_MAP_CONN, keyed by I_MAP_CONN,
 * with the same caching, existence check and listeners as the component descriptor. Each connector
 * links two connector points and names its owning root container in SNP_MAPPING; the rest are
 * plain columns and a hidden flag.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapRootContainer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Connection descriptor definition.
 * 
 */
public class OdiMapConnDescriptorFactory extends AbstractClassDescriptorFactory
{
	/**
	 * @see AbstractClassDescriptorFactory#createClassDescriptor()
	 */
	@Override
	public ClassDescriptor createClassDescriptor()
	throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(MapConnector.class);
		descriptor.addTableName("SNP_MAP_CONN");
		descriptor.addPrimaryKeyFieldName("SNP_MAP_CONN.I_MAP_CONN");
		// Unreferenced connectors can be garbage collected, while up to 100 recently used ones are
		// kept through soft references.
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiMapConn");

		// A cache miss means the connector is treated as new, with no database lookup.
		descriptor.getQueryManager().checkCacheForDoesExist();

		// Event handlers
		descriptor.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());

		// delete auxiliary objects
		descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
		descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());

		addSecondClassMappings(descriptor);
		
		// Start and end both reference SNP_MAP_CP.I_MAP_CP, but through separate foreign keys,
		// I_START_MAP_CP and I_END_MAP_CP, so a single connector row ties two connector points
		// together.
		addOneToOneNonOwnedMapping(descriptor, "mStartOf", MapConnectorPoint.class, 
				new String[][] {{"SNP_MAP_CONN.I_START_MAP_CP", 
					"SNP_MAP_CP.I_MAP_CP"}});
		addOneToOneNonOwnedMapping(descriptor, "mEndOf", MapConnectorPoint.class, 
				new String[][] {{"SNP_MAP_CONN.I_END_MAP_CP", 
					"SNP_MAP_CP.I_MAP_CP"}});

		// owner
		addOneToOneNonOwnedMapping(descriptor, "ownerMapping", MapRootContainer.class, 
				new String[][] {{"SNP_MAP_CONN.I_OWNER_MAPPING", 
					"SNP_MAPPING.I_MAPPING"}});

		// primitive attributes
		descriptor.addMapping(createDirectToFieldMapping("mName", "SNP_MAP_CONN.NAME"));
		descriptor.addMapping(createDirectToFieldMapping("mBusinessName", "SNP_MAP_CONN.BUSINESS_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("mDescription", "SNP_MAP_CONN.DESCRIPT"));
		// The key column doubles as mInternalId, so the identifier is readable on the loaded
		// object.
		descriptor.addMapping(createDirectToFieldMapping("mInternalId", "SNP_MAP_CONN.I_MAP_CONN"));

		descriptor.addMapping(createBooleanMapping("mIsHidden", "SNP_MAP_CONN.IS_HIDDEN"));

		return descriptor;
	}

}
