/*
 * Builds the EclipseLink relational descriptor that maps MapReference objects to SNP_MAP_REF rows.
 * Each reference row belongs to a mapping through I_OWNER_MAPPING. It records how to locate the
 * referenced object: by GUID, numeric id and up to three qualified names. Parallel column groups
 * do the same for a shortcut and for an FCO, alongside adapter fields and a usage count. Caching
 * and listeners match the Property descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Partial descriptor for the class MapReference.
 * 
 **/
public class OdiMapRefDescriptorFactory extends AbstractClassDescriptorFactory {

    static Class<?>[] sCompOwners = new Class[] { MapRootContainer.class, MapComponent.class };

    /**
     * Creates a new descriptor per call. The cache and listeners are set before the inherited
     * second-class mappings, and those come before the owner link and field mappings.
     */
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(MapReference.class);
        descriptor.addTableName("SNP_MAP_REF");
        descriptor.addPrimaryKeyFieldName("SNP_MAP_REF.I_MAP_REF");
        // Holds up to 100 recently used references softly and the rest weakly, so references no
        // longer in use can be collected and reloaded from SNP_MAP_REF on the next read.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiMapRef");
        // Cache-only existence check: a reference missing from the identity map is treated as new
        // without a database query.
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
        this.addSecondClassMappings(descriptor);
        // Non-owned one-to-one from this table's I_OWNER_MAPPING column to SNP_MAPPING.I_MAPPING.
        this.addOneToOneNonOwnedMapping(descriptor, "mOwner", MapRootContainer.class, new String[][] { { "SNP_MAP_REF.I_OWNER_MAPPING",
        "SNP_MAPPING.I_MAPPING" } });
        descriptor.addMapping(this.createDirectToFieldMapping("mInternalId", "SNP_MAP_REF.I_MAP_REF"));
        descriptor.addMapping(this.createDirectToFieldMapping("mAdapterName", "SNP_MAP_REF.ADAPTER_NAME"));
        descriptor.addMapping(this.createDirectToFieldMapping("mAdapterInterfaceType", "SNP_MAP_REF.ADAPTER_INTF_TYPE"));
        // The referenced object is located by GUID, numeric id and three qualified-name parts. The
        // SC_ columns repeat the GUID and id for a shortcut, and the FCO_ columns repeat the GUID,
        // id and names for an FCO.
        descriptor.addMapping(this.createDirectToFieldMapping("mRefObjGuid", "SNP_MAP_REF.REF_GUID"));
        descriptor.addMapping(this.createDirectToFieldMapping("mRefObjNumericId", "SNP_MAP_REF.I_REF_ID"));
        descriptor.addMapping(this.createDirectToFieldMapping("mRefObjQualifiedName1", "SNP_MAP_REF.QUALIFIED_NAME"));
        descriptor.addMapping(this.createDirectToFieldMapping("mRefObjQualifiedName2", "SNP_MAP_REF.QUALIFIED_NAME2"));
        descriptor.addMapping(this.createDirectToFieldMapping("mRefObjQualifiedName3", "SNP_MAP_REF.QUALIFIED_NAME3"));
        descriptor.addMapping(this.createDirectToFieldMapping("mShortcutRefObjGuid", "SNP_MAP_REF.SC_GUID"));
        descriptor.addMapping(this.createDirectToFieldMapping("mShortcutRefObjNumericId", "SNP_MAP_REF.I_SC_ID"));
        descriptor.addMapping(this.createDirectToFieldMapping("mFCOGuid", "SNP_MAP_REF.FCO_GUID"));
        descriptor.addMapping(this.createDirectToFieldMapping("mFCONumericId", "SNP_MAP_REF.I_FCO_ID"));
        descriptor.addMapping(this.createDirectToFieldMapping("mFCOQualifiedName1", "SNP_MAP_REF.FCO_QUALIFIED_NAME"));
        descriptor.addMapping(this.createDirectToFieldMapping("mFCOQualifiedName2", "SNP_MAP_REF.FCO_QUALIFIED_NAME2"));
        descriptor.addMapping(this.createDirectToFieldMapping("mFCOQualifiedName3", "SNP_MAP_REF.FCO_QUALIFIED_NAME3"));
        // REF_COUNT is persisted directly from mUsageCount; this descriptor derives nothing for
        // it.
        descriptor.addMapping(this.createDirectToFieldMapping("mUsageCount", "SNP_MAP_REF.REF_COUNT"));
        return descriptor;
    }
}
