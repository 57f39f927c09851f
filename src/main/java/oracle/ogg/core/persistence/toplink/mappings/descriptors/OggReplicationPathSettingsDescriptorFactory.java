/*
 * Builds the EclipseLink relational descriptor that maps OggReplicationPathSettings objects to
 * rows of OGG_REP_PATH_SETTINGS. The column constants are qualified once by the col helpers and
 * then reused in the descriptor, so the key and owner-profile columns are spelled in one place.
 * createClassDescriptor sets the table, key and caching, registers a deletion listener, adds the
 * attribute mappings, and then adds two one-to-one links, one to the deployment profile and one to
 * the replication path.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggDeploymentProfile;
import oracle.ogg.domain.OggReplicationPath;
import oracle.ogg.domain.OggReplicationPathSettings;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor for {@link oracle.ogg.domain.OggReplicationPathSettings}.
 */
public class OggReplicationPathSettingsDescriptorFactory extends AbstractClassDescriptorFactory {
    public static final String TABLE = "OGG_REP_PATH_SETTINGS";
    /**
     * Public so other code can refer to the same qualified column; col turns it into
     * "OGG_REP_PATH_SETTINGS.I_REP_PATH_SETTINGS". TABLE is a compile-time constant, so its value
     * is already set when this initialiser runs.
     */
    public static final String PK = col("I_REP_PATH_SETTINGS");
    public static final String OWNER_DEPLOYMENT_PROFILE = col("I_OWNER_DEPLOYMENT_PROFILE");

    private static String col(String column) {
        return col(TABLE, column);
    }

    /**
     * Joins table and column with a dot. For example, ("OGG_REPLICATION_PATH",
     * "I_REPLICATION_PATH") gives "OGG_REPLICATION_PATH.I_REPLICATION_PATH".
     */
    private static String col(String table,
                              String column) {
        return table + '.' + column;
    }

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggReplicationPathSettings.class);
        descriptor.addTableName(TABLE);
        descriptor.addPrimaryKeyFieldName(PK);
        // Keeps up to 100 recently used instances (size set on the next line) in a soft cache and
        // holds the rest weakly, so cached settings can be reclaimed when memory runs short.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OggReplicationPathSettings");
        // Existence checks before a write look only in the identity cache and not in the database,
        // so an object that is missing from the cache is treated as new.
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        addSecondClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("pathSettingsId", PK));
        descriptor.addMapping(createDirectToFieldMapping("multiplicity", col("MULTIPLICITY")));
        descriptor.addMapping(createDirectToFieldMapping("topologyURI", col("TOPOLOGY_URI")));
        descriptor.addMapping(createBooleanMapping("initialLoadEnabled", col("INITIAL_LOAD")));

        // Each inner pair links a column of this table to the key column of the target table; here
        // the owner column points at OGG_DEPLOYMENT_PROFILE.I_DEPLOYMENT_PROFILE.
        addOneToOneNonOwnedMapping(descriptor, "deploymentProfile", OggDeploymentProfile.class,
                                   new String[][]{
                                           {OWNER_DEPLOYMENT_PROFILE, "OGG_DEPLOYMENT_PROFILE.I_DEPLOYMENT_PROFILE"}});
        addOneToOneNonOwnedMapping(descriptor, "replicationPath", OggReplicationPath.class,
                                   new String[][]{
                                           {col("I_REPLICATION_PATH"), "OGG_REPLICATION_PATH.I_REPLICATION_PATH"}});
        return descriptor;
    }
}
