/*
 * Builds the EclipseLink relational descriptor that persists OggDeploymentHistory objects in
 * OGG_DEPLOYMENT_HISTORY. createClassDescriptor first sets the table, key, cache and a
 * missing-reference listener. It then adds field, enum and reference mappings through helpers
 * inherited from AbstractClassDescriptorFactory. The public column constants are shared with
 * OggDeploymentProfileDescriptorFactory, whose deploymentHistory collection joins on
 * OWNER_DEPLOYMENT_PROFILE, so both ends of the profile-to-history link read the same column name.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.ogg.domain.OggDeploymentHistory;
import oracle.ogg.domain.OggDeploymentProfile;
import oracle.ogg.domain.OggPhysicalElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public final class OggDeploymentHistoryDescriptorFactory extends AbstractClassDescriptorFactory {
    public static final String TABLE = "OGG_DEPLOYMENT_HISTORY";
    public static final String PK = TABLE + ".I_DEPLOYMENT_HISTORY";
    /**
     * Public because the profile descriptor joins its deploymentHistory collection on this same
     * column, so a rename here changes both ends of that join together.
     */
    public static final String OWNER_DEPLOYMENT_PROFILE = TABLE + ".I_OWNER_DEPLOYMENT_PROFILE";

    public OggDeploymentHistoryDescriptorFactory() {
        super();
    }

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggDeploymentHistory.class);
        descriptor.addTableName(TABLE);
        descriptor.addPrimaryKeyFieldName(PK);

        // A weak identity map backed by a soft-referenced cache of recently used objects; the size
        // of 100 set next bounds that soft part, not how many objects the map can hold.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OggDeploymentHistory");

        // Existence checks before a write are answered from the cache alone, so an object not in
        // the cache is treated as new rather than looked up in the database.
        descriptor.getQueryManager().checkCacheForDoesExist();

        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        this.addSecondClassMappings(descriptor);

        // The id attribute maps to the same field declared as primary key above.
        descriptor.addMapping(createDirectToFieldMapping("deploymentHistoryId", PK));
        descriptor.addMapping(createDirectToFieldMapping("deploymentDate", "OGG_DEPLOYMENT_HISTORY.DEPLOYMENT_DATE"));
        descriptor.addMapping(createDirectToFieldMapping("statusMessage", "OGG_DEPLOYMENT_HISTORY.STATUS_MESSAGE"));
        descriptor.addMapping(createDirectToFieldMapping("deploymentLabel", "OGG_DEPLOYMENT_HISTORY.DEPLOYMENT_LABEL"));
        // Each pair maps an enum constant to its STATUS code, for example SUCCESS is stored as S.
        // UNKNOWN is passed as the helper's default, and its code comes from a constant on another
        // OggDeploymentHistory class.
        descriptor.addMapping(createEnumMapping("status", "OGG_DEPLOYMENT_HISTORY.STATUS",
                                                OggDeploymentHistory.OggDeploymentStatus.UNKNOWN,
                                                new Object[][] { { OggDeploymentHistory.OggDeploymentStatus.FAILURE, "F" }, {
                                                                 OggDeploymentHistory.OggDeploymentStatus.ROLLBACK, "R" }, {
                                                                 OggDeploymentHistory.OggDeploymentStatus.SUCCESS, "S" }, {
                                                                 OggDeploymentHistory.OggDeploymentStatus.OFFLINE, "O" }, {
                                                                 OggDeploymentHistory.OggDeploymentStatus.UNKNOWN,
                                                                 com.torrorix.dwg.dbobj.OggDeploymentHistory.STATUS_UNKNOWN } }));

        // Uses the profile factory's PK constant rather than a literal, so this end follows any
        // change to the profile table's key name.
        addOneToOneNonOwnedMapping(descriptor, "deploymentProfile", OggDeploymentProfile.class,
                                   new String[][] { { OggDeploymentHistoryDescriptorFactory.OWNER_DEPLOYMENT_PROFILE,
                                                      OggDeploymentProfileDescriptorFactory.PK } });
        addOneToOneNonOwnedMapping(descriptor, "physicalElement", OggPhysicalElement.class,
                                   new String[][] { { "OGG_DEPLOYMENT_HISTORY.I_PHYSICAL_ELEMENT",
                                                      "OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT" } });
        // Joins on the physical schema's external name column instead of a numeric id, so the link
        // follows that name.
        addOneToOneNonOwnedMapping(descriptor, "physicalSchema", OdiPhysicalSchema.class,
                                   new String[][] { { "OGG_DEPLOYMENT_HISTORY.PSCHEMA_NAME", "SNP_PSCHEMA.EXT_NAME" } });
        return descriptor;
    }

}
