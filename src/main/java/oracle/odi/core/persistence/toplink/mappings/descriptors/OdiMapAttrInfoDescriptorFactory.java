/*
 * Builds the EclipseLink descriptor for MapAttributeInfo rows of SNP_MAP_ATTR_INFO, keyed by
 * I_MAP_ATTR_INFO. It uses a full identity map and marks the descriptor non-isolated. It links
 * each row to its owning MapConnectorPointRole and to a MappingDataType matched by name, alongside
 * plain name, size and datatype-name columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapAttributeInfo;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.MappingDataType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class OdiMapAttrInfoDescriptorFactory extends AbstractClassDescriptorFactory
{
    @SuppressWarnings("unchecked")
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(MapAttributeInfo.class);
        descriptor.addTableName("SNP_MAP_ATTR_INFO");
        descriptor.addPrimaryKeyFieldName("SNP_MAP_ATTR_INFO.I_MAP_ATTR_INFO");
        // Stores useL2Cache in the descriptor's property map, and EclipseLink does not act on this
        // key by itself.
        descriptor.setProperty("useL2Cache", true);
        // Not isolated: objects of this class may live in the session's shared cache rather than
        // only in each client session.
        descriptor.setIsIsolated(false);
        // Full identity map: cached objects are held without the 100-entry soft sub-cache and weak
        // references that other factories here configure.
        descriptor.useFullIdentityMap();
        // The alias differs from the class name, so queries must name OdiMapPropAttrInfo.
        descriptor.setAlias("OdiMapPropAttrInfo");
        
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
 
        addSecondClassMappings(descriptor);
        
    	// owner connectorPoint
        addOneToOneNonOwnedMapping(descriptor, "mOwner", MapConnectorPointRole.class,
                new String[][]{{"SNP_MAP_ATTR_INFO.I_OWNER_CP_ROLE", "SNP_MAP_CP_ROLE.I_MAP_CP_ROLE"}});
        
    	// External Datatype Qualified Name
        DirectToFieldMapping mappingMExternalDatatypeQualifiedName = createDirectToFieldMapping("mExternalDatatypeQualifiedName", "SNP_MAP_ATTR_INFO.EXT_DT_QUAL_NAME");
        descriptor.addMapping(mappingMExternalDatatypeQualifiedName);
        
        // Attribute - LocalDatatype
        addOneToOneNonOwnedMapping(descriptor, "mLocalDatatype", MappingDataType.class, 
                new String[][]{{"SNP_MAP_ATTR_INFO.INT_DT_QUAL_NAME", "SNP_MAP_DATA_TYPE.NAME"}});    	

    	// Scale
        DirectToFieldMapping mappingMScale = createDirectToFieldMapping("mScale", "SNP_MAP_ATTR_INFO.SCALE");
        // SCALE and LENGTH map directly, not through createIntegerMapping as in
        // OdiMapAttrDescriptorFactory.
        descriptor.addMapping(mappingMScale);
        
    	// Length
        DirectToFieldMapping mappingMLength = createDirectToFieldMapping("mLength", "SNP_MAP_ATTR_INFO.LENGTH");
        descriptor.addMapping(mappingMLength);
               
        // Name
        DirectToFieldMapping mappingMName = createDirectToFieldMapping("mName", "SNP_MAP_ATTR_INFO.NAME");
        descriptor.addMapping(mappingMName);
        
        // Internal ID
        DirectToFieldMapping mappingMInternalId = createDirectToFieldMapping("mInternalId", "SNP_MAP_ATTR_INFO.I_MAP_ATTR_INFO");
        // The key column I_MAP_ATTR_INFO is also exposed as mInternalId, so the object carries its
        // own row id.
        descriptor.addMapping(mappingMInternalId);
        
        return descriptor;
    }
}
