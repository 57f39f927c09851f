/*
 * Builds the EclipseLink descriptor for connector points in SNP_MAP_CP, keyed by I_MAP_CP, as the
 * root of an inheritance tree whose DIRECTION column picks the subclass. After the shared caching,
 * existence check and listeners, it maps the point's columns and its links to an owning component,
 * parent point, bound reference and role. It also maps the point's attributes from SNP_MAP_ATTR as
 * a list and two enum columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.InputConnectorPoint;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.OutputConnectorPoint;

import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 * ConnectorPoint descriptor definition.
 * 
 */
public class OdiMapConnPointDescriptorFactory extends AbstractClassDescriptorFactory
{
	/**
	 * @see AbstractClassDescriptorFactory#createClassDescriptor()
	 */
	@Override
	public ClassDescriptor createClassDescriptor()
	throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(MapConnectorPoint.class);
		descriptor.addTableName("SNP_MAP_CP");
		descriptor.addPrimaryKeyFieldName("SNP_MAP_CP.I_MAP_CP");
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiMapCP");
		// the direction column selects input or output connector point subclass
		descriptor.getInheritancePolicy().setClassIndicatorFieldName("SNP_MAP_CP.DIRECTION");
		// A row with DIRECTION "I" is built as an InputConnectorPoint, and one with "O" as an
		// OutputConnectorPoint. Queries against either subclass are restricted to its code, which
		// keeps apart the component descriptor's two lists that share I_OWNER_MAP_COMP.
		descriptor.getInheritancePolicy().addClassIndicator(InputConnectorPoint.class, "I");
		descriptor.getInheritancePolicy().addClassIndicator(OutputConnectorPoint.class, "O");

		descriptor.getQueryManager().checkCacheForDoesExist();

		// Event handlers
		descriptor.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());

		// delete auxiliary objects
		descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
		descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());

		addSecondClassMappings(descriptor);
		
		// primitive attributes
		descriptor.addMapping(createDirectToFieldMapping("mName", "SNP_MAP_CP.NAME"));
		descriptor.addMapping(createDirectToFieldMapping("mBusinessName", "SNP_MAP_CP.BUSINESS_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("mDescription", "SNP_MAP_CP.DESCRIPT"));
		descriptor.addMapping(createDirectToFieldMapping("mInternalId", "SNP_MAP_CP.I_MAP_CP"));

		// CP_ORDER is the column behind mCPOrder, the attribute the component descriptor passes
		// for its input and output connector point lists.
		descriptor.addMapping(createDirectToFieldMapping("mCPOrder", "SNP_MAP_CP.CP_ORDER"));
		
		// Bindings
		addOneToOneNonOwnedMapping(descriptor, "mOwner", MapComponent.class, 
				new String[][] {{"SNP_MAP_CP.I_OWNER_MAP_COMP", "SNP_MAP_COMP.I_MAP_COMP"}});
		// I_PAR_MAP_CP is a self-reference to another row of this same table.
		addOneToOneNonOwnedMapping(descriptor, "mParentConnectorPoint", MapConnectorPoint.class, 
				new String[][] {{"SNP_MAP_CP.I_PAR_MAP_CP", "SNP_MAP_CP.I_MAP_CP"}});
		addOneToOneNonOwnedMapping(descriptor, "mBoundObject", MapReference.class, 
				new String[][] {{"SNP_MAP_CP.I_MAP_REF", "SNP_MAP_REF.I_MAP_REF"}});
		addOneToOneNonOwnedMapping(descriptor, "mRole", MapConnectorPointRole.class, 
				new String[][] {{"SNP_MAP_CP.I_MAP_CP_ROLE", "SNP_MAP_CP_ROLE.I_MAP_CP_ROLE"}});
		// attributes
		OneToManyMapping cpToAttrMap = createOneToManyMapping("mAttributes", MapAttribute.class, true, 
				false, null,
				new String[][]{{"SNP_MAP_ATTR.I_OWNER_MAP_CP", 
					"SNP_MAP_CP.I_MAP_CP"}}, 
				new String[]{"mPosition", "mInternalId"}, true);
		// Using batch fetching for the detail object.
		cpToAttrMap.setBatchFetchType(BatchFetchType.IN);
		// mPosition and mInternalId are passed for the attribute list. With the IN fetch type, the
		// attributes of many connector points come back in one query over their keys.
		descriptor.addMapping(cpToAttrMap);
		descriptor.addMapping(createEnumMapping("mDirection", "SNP_MAP_CP.DIRECTION",
				MapConnectorPoint.Direction.INPUT, new Object[][] { { MapConnectorPoint.Direction.INPUT, "I" },
						{ MapConnectorPoint.Direction.OUTPUT, "O" } }));
		// Cardinality is stored as M for MULTI_ROW and S for SINGLE_ROW.
		descriptor.addMapping(createEnumMapping("mCardinality", "SNP_MAP_CP.CARDINALITY",
				MapConnectorPoint.Cardinality.MULTI_ROW, new Object[][] { { MapConnectorPoint.Cardinality.MULTI_ROW, "M" },
						{ MapConnectorPoint.Cardinality.SINGLE_ROW, "S" } }));
		return descriptor;
	}

}
