/*
 * Builds the EclipseLink descriptor for MapComponentType rows of SNP_MAP_COMP_TYPE, keyed by
 * I_MAP_COMP_TYPE. Unlike the component descriptors, it uses a full, shared identity map, marks
 * itself with two named descriptor properties, and calls addFirstClassMappings instead of
 * addSecondClassMappings. It then maps the property definitions and connector point roles as child
 * lists, followed by text columns, boolean flags and the component category code.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.properties.PropertyDefinition;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * MapComponent type descriptor definition.
 * 
 */
public class OdiMapCompTypeDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * @see AbstractClassDescriptorFactory#createClassDescriptor()
     */
    @Override
    @SuppressWarnings("unchecked")
    public ClassDescriptor createClassDescriptor() throws Exception
    {
	RelationalDescriptor descriptor = new RelationalDescriptor();
	descriptor.setJavaClass(MapComponentType.class);
	descriptor.addTableName("SNP_MAP_COMP_TYPE");
	descriptor.addPrimaryKeyFieldName("SNP_MAP_COMP_TYPE.I_MAP_COMP_TYPE");

	// useL2Cache and hasIndChange are stored as named descriptor properties. EclipseLink does not
	// interpret them itself; they matter only to code that reads them back by name.
	descriptor.setProperty("useL2Cache", true);
	descriptor.setIsIsolated(false);
	// A full identity map keeps every loaded type without eviction. Because the descriptor is also
	// not isolated, all client sessions share the same cached type objects.
	descriptor.useFullIdentityMap();

	descriptor.setAlias("OdiMapCompType");

	descriptor.setProperty("hasIndChange", true);
	 
	descriptor.getQueryManager().checkCacheForDoesExist();

	// Event handlers
	descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
	// delete auxiliary objects
	descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
	descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());

	
	// The two child lists that follow each join on an I_OWNER_COMP_TYPE column pointing back at
	// this table's key and pass mInternalId and OdiIndirectList to the helper. Unlike the
	// connector point lists of components, they set no batch fetch type.
	addFirstClassMappings(descriptor);

	// *************** 
	// parts

	// property definitions
	descriptor.addMapping(createOneToManyMapping("mPropertyDefs", PropertyDefinition.class, true, 
			true, OdiIndirectList.class, 
			new String[][] { 
				{"SNP_MAP_PROP_DEF.I_OWNER_COMP_TYPE", 
					"SNP_MAP_COMP_TYPE.I_MAP_COMP_TYPE"}
			}, 
			new String [] {"mInternalId"}, false));

	// connector point roles
	descriptor.addMapping(createOneToManyMapping("mConnectorPointRoles", MapConnectorPointRole.class, true, 
			true, OdiIndirectList.class,
			new String[][] { 
				{"SNP_MAP_CP_ROLE.I_OWNER_COMP_TYPE", 
					"SNP_MAP_COMP_TYPE.I_MAP_COMP_TYPE"}
			}, 
			new String [] {"mInternalId"}, false));

	// *************** 
	// primitive attributes
	descriptor.addMapping(createDirectToFieldMapping("mName", "SNP_MAP_COMP_TYPE.NAME"));
	descriptor.addMapping(createDirectToFieldMapping("mBusinessName", "SNP_MAP_COMP_TYPE.BUSINESS_NAME"));
	descriptor.addMapping(createDirectToFieldMapping("mDescription", "SNP_MAP_COMP_TYPE.DESCRIPT"));
	// The primary key is also mapped to mInternalId, the same attribute name the two child lists
	// pass to the helper.
	descriptor.addMapping(createDirectToFieldMapping("mInternalId", "SNP_MAP_COMP_TYPE.I_MAP_COMP_TYPE"));
		
	descriptor.addMapping(createDirectToFieldMapping("mDelegateClassName", 
				"SNP_MAP_COMP_TYPE.DELEGATE_CLS_NAME"));
	descriptor.addMapping(createDirectToFieldMapping("mDisplayNameKey", 
		"SNP_MAP_COMP_TYPE.DISPLAY_NAME_KEY"));
	descriptor.addMapping(createDirectToFieldMapping("mPrefix", 
		"SNP_MAP_COMP_TYPE.PREFIX"));
	descriptor.addMapping(createDirectToFieldMapping("mComponentTypeVersion", 
		"SNP_MAP_COMP_TYPE.COMP_TYPE_VERSION"));
	descriptor.addMapping(createDirectToFieldMapping("mGroup", 
	        "SNP_MAP_COMP_TYPE.COMP_GROUP"));
	descriptor.addMapping(createDirectToFieldMapping("mUIDefXML", 
	        "SNP_MAP_COMP_TYPE.UI_COMP_INFO"));

	
	
	// primitive boolean
	descriptor.addMapping(createBooleanMapping("mIsPassiveType", 
		"SNP_MAP_COMP_TYPE.IS_PASSIVE"));
	descriptor.addMapping(createBooleanMapping("mIsDataStorageComponent", 
			"SNP_MAP_COMP_TYPE.IS_STORAGE_COMP"));

	descriptor.addMapping(createBooleanMapping("mComponentBindingSupported", 
			"SNP_MAP_COMP_TYPE.IS_COMP_BINDING"));

	descriptor.addMapping(createBooleanMapping("mIsSeeded", 
	"SNP_MAP_COMP_TYPE.IS_SEEDED"));

		
	// The category is stored as a one-letter code: PROJECTOR as P, DECORATOR as D, SELECTOR as S
	// and COMPOSITE as C. A constant without a pair here has no code in this column.
	descriptor.addMapping(createEnumMapping("mComponentCategory", "COMP_CATEGORY",
		IMapComponent.ComponentCategory.PROJECTOR, new Object[][] 
		{ { IMapComponent.ComponentCategory.PROJECTOR, "P" },
				{ IMapComponent.ComponentCategory.DECORATOR, "D" },
				{ IMapComponent.ComponentCategory.SELECTOR, "S" },
				{ IMapComponent.ComponentCategory.COMPOSITE, "C" } }));

	return descriptor;
    }

}
