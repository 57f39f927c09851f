/*
 * Builds the EclipseLink relational descriptor that maps ReferencePathPoint objects to
 * SNP_MAP_REF_PP rows. Each row belongs to an expression cross-reference through I_OWNER_EXPR_REF,
 * points at a connector point through I_MAP_CP and stores a POSITION value.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.mapping.xreference.ReferencePathPoint;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor for the class ReferencePathPoint.
 * 
 **/
public class OdiMapRefPathPointDescriptorFactory extends
                AbstractClassDescriptorFactory {

    /**
     * Creates a new descriptor per call. It uses the same 100-entry soft/weak cache and cache-only
     * existence check as the other mapping descriptors, but registers only the two deletion
     * listeners.
     */
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(ReferencePathPoint.class);
        descriptor.addTableName("SNP_MAP_REF_PP");
        descriptor.addPrimaryKeyFieldName("SNP_MAP_REF_PP.I_MAP_REF_PP");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiMapRefPathPoint");
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
        this.addSecondClassMappings(descriptor);
        descriptor.addMapping(this.createDirectToFieldMapping("mInternalId", "SNP_MAP_REF_PP.I_MAP_REF_PP"));
        // Both links below are non-owned one-to-ones from columns of this table to the target
        // tables' keys: the owner comes from SNP_MAP_EXPR_REF and the connector point from
        // SNP_MAP_CP.
        this.addOneToOneNonOwnedMapping(descriptor, "mOwner", MapExpressionXRef.class, new String[][] { { "SNP_MAP_REF_PP.I_OWNER_EXPR_REF",
        "SNP_MAP_EXPR_REF.I_MAP_EXPR_REF" } });
        this.addOneToOneNonOwnedMapping(descriptor, "mConnectorPoint", MapConnectorPoint.class, new String[][] {
                { "SNP_MAP_REF_PP.I_MAP_CP", "SNP_MAP_CP.I_MAP_CP" } });
        descriptor.addMapping(this.createDirectToFieldMapping("mPosition", "SNP_MAP_REF_PP.POSITION"));
        return descriptor;
    }
}
