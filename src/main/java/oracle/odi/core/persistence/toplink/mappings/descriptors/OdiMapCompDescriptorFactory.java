/*
 * Builds the EclipseLink descriptor that stores MapComponent objects in the SNP_MAP_COMP table,
 * keyed by I_MAP_COMP. The single factory method sets up caching and existence checks and
 * registers three event listeners. It then adds relationship and column mappings through helpers
 * inherited from AbstractClassDescriptorFactory and returns the finished descriptor. Related rows
 * are reached through foreign keys: the component type, input and output connector points in
 * SNP_MAP_CP, overridden constraints in SNP_MC_CONSTRAINT, a bound MapReference, and an owning
 * component or root container.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.DatastoreOverridenConstraint;
import oracle.odi.domain.mapping.InputConnectorPoint;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.OutputConnectorPoint;

import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 * MapComponent descriptor definition.
 *
 */
public class OdiMapCompDescriptorFactory extends AbstractClassDescriptorFactory
{
	/**
	 * @see AbstractClassDescriptorFactory#createClassDescriptor()
	 */
	@Override
	public ClassDescriptor createClassDescriptor()
	throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(MapComponent.class);
		descriptor.addTableName("SNP_MAP_COMP");
		descriptor.addPrimaryKeyFieldName("SNP_MAP_COMP.I_MAP_COMP");
		// The weak identity map lets cached components be reclaimed once nothing references them.
		// A sub-cache of the most recently used ones is held through soft references so they
		// survive ordinary garbage collection, and the size set below bounds that sub-cache at
		// 100.
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiMapComp");

		// Existence checks consult only the cache, so an object missing from the cache is treated
		// as new and inserted rather than updated, with no database round trip.
		descriptor.getQueryManager().checkCacheForDoesExist();

		// Event handlers
		descriptor.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());

		// delete auxiliary objects
		descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
		descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());

		addSecondClassMappings(descriptor);

		// type of component
		descriptor.addMapping(createOneToOneMapping("mComponentType", MapComponentType.class, false,
				new String[][] {
					{"SNP_MAP_COMP.I_MAP_COMP_TYPE", "SNP_MAP_COMP_TYPE.I_MAP_COMP_TYPE"}
				}, false, false,
				(String[][]) null, null));

		// connector points
		OneToManyMapping inputCPMap = createOneToManyMapping("mInputConnectorPoints", 
				InputConnectorPoint.class, true,
				false, null,
				new String[][] { 
					{"SNP_MAP_CP.I_OWNER_MAP_COMP", 
						"SNP_MAP_COMP.I_MAP_COMP"}
				}, 
				new String [] {"mCPOrder"}, true);
		// Both connector point lists join on the same owner column, SNP_MAP_CP.I_OWNER_MAP_COMP.
		// Each list targets a subclass chosen by the DIRECTION class indicator set in the
		// connector point descriptor, so inputs and outputs end up in separate lists. IN batch
		// fetching loads the points of many components in one query over their keys instead of one
		// query per component.
		inputCPMap.setBatchFetchType(BatchFetchType.IN);
		descriptor.addMapping(inputCPMap);

		OneToManyMapping outputCPMap = createOneToManyMapping("mOutputConnectorPoints", 
				OutputConnectorPoint.class, true,
				false, null,
				new String[][] { 
					{"SNP_MAP_CP.I_OWNER_MAP_COMP", 
						"SNP_MAP_COMP.I_MAP_COMP"}
				}, 
				new String [] {"mCPOrder"}, true);
		outputCPMap.setBatchFetchType(BatchFetchType.IN);
		descriptor.addMapping(outputCPMap);

		// ***************
		// overridden constraints
		OneToManyMapping overriddenConstraintsMap = createOneToManyMapping("mOverridenConstraints", 
				DatastoreOverridenConstraint.class, true,
				false, null,
				new String[][] { 
					{"SNP_MC_CONSTRAINT.I_MAP_COMP", 
						"SNP_MAP_COMP.I_MAP_COMP"}
				}, 
				null, true);
		// Constraints are batch fetched the same way, but null is passed where the connector point
		// lists pass mCPOrder.
		overriddenConstraintsMap.setBatchFetchType(BatchFetchType.IN);
		descriptor.addMapping(overriddenConstraintsMap);

		// ***************
		// binding object
		addOneToOneNonOwnedMapping(descriptor, "mBoundObject", MapReference.class, 
				new String[][] {{"SNP_MAP_COMP.I_MAP_REF", "SNP_MAP_REF.I_MAP_REF"}});

		// ***************
		// owners
		addOneToOneNonOwnedMapping(descriptor, "ownerComp", MapComponent.class, 
				new String[][] {{"SNP_MAP_COMP.I_OWNER_MAP_COMP", "SNP_MAP_COMP.I_MAP_COMP"}});

		// ownerComp points back at another row of SNP_MAP_COMP itself, while ownerMapping uses a
		// separate column pointing at SNP_MAPPING.
		addOneToOneNonOwnedMapping(descriptor, "ownerMapping", MapRootContainer.class, 
				new String[][] {{"SNP_MAP_COMP.I_OWNER_MAPPING", "SNP_MAPPING.I_MAPPING"}});

		// primitive attributes
		descriptor.addMapping(createDirectToFieldMapping("mName", "SNP_MAP_COMP.NAME"));
		descriptor.addMapping(createDirectToFieldMapping("mBusinessName", "SNP_MAP_COMP.BUSINESS_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("mDescription", "SNP_MAP_COMP.DESCRIPT"));
		// The primary key column is also mapped to mInternalId, so the key value is readable as an
		// ordinary attribute of the loaded object.
		descriptor.addMapping(createDirectToFieldMapping("mInternalId", "SNP_MAP_COMP.I_MAP_COMP"));
		descriptor.addMapping(createDirectToFieldMapping("mAlias", "SNP_MAP_COMP.ALIAS"));

		descriptor.addMapping(createDirectToFieldMapping("mComponentTypeName", 
				"SNP_MAP_COMP.TYPE_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("mComponentTypeVersion", 
				"SNP_MAP_COMP.COMP_TYPE_VERSION"));

		descriptor.addMapping(createDirectToFieldMapping("hiddenPropertyFor11gBackwardCompatibility", 
				"SNP_MAP_COMP.PROP_VALUES"));
		descriptor.addMapping(createDirectToFieldMapping("mPosition", "SNP_MAP_COMP.SORT_POS"));

		descriptor.addMapping(createBooleanMapping("mIsHidden", "SNP_MAP_COMP.IS_HIDDEN"));
		descriptor.addMapping(createBooleanMapping("mIsCardinalityPreserved", "SNP_MAP_COMP.IS_CARDINAL"));
        descriptor.addMapping(createBooleanMapping("mIsDerivedName","SNP_MAP_COMP.IS_DERIVED_NAME"));

		return descriptor;
	}


}
