/*
 * Builds the EclipseLink descriptor for OggDeploymentProfile, an object that owns several child
 * collections. createClassDescriptor sets the table, key and cache, two descriptor properties and
 * two event listeners. It then maps plain columns, a boolean, the owning solution and four owned
 * one-to-many collections. Each collection joins a foreign-key column in the child table to this
 * PK. Two of those columns come from constants on the child factories, so this descriptor and
 * those factories must agree on the names.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggDeploymentHistory;
import oracle.ogg.domain.OggDeploymentProfile;
import oracle.ogg.domain.OggPhysicalElement;
import oracle.ogg.domain.OggPhysicalLink;
import oracle.ogg.domain.OggReplicationPathSettings;
import oracle.ogg.domain.OggSolution;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggDeploymentProfileDescriptorFactory extends AbstractClassDescriptorFactory {

    public static final String TABLE = "OGG_DEPLOYMENT_PROFILE";
    /**
     * Public so the child descriptors, such as the deployment history one, can join back to this
     * key.
     */
    public static final String PK = TABLE + ".I_DEPLOYMENT_PROFILE";

    public OggDeploymentProfileDescriptorFactory() {
        super();
    }

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggDeploymentProfile.class);
        descriptor.addTableName(TABLE);
        descriptor.addPrimaryKeyFieldName(PK);

        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OggDeploymentProfile");

        // Properties stored on the descriptor for readers elsewhere; parentName holds solution,
        // which matches the one-to-one mapping added below.
        descriptor.setProperty("hasIndChange", true);
        descriptor.setProperty("parentName", "solution");

        descriptor.getQueryManager().checkCacheForDoesExist();

        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        // This descriptor uses the first-class helper, as the folder and mapping descriptors do,
        // while the history, join and parameter descriptors use the second-class one.
        this.addFirstClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("deploymentProfileId", PK));
        descriptor.addMapping(createDirectToFieldMapping("name", "OGG_DEPLOYMENT_PROFILE.NAME"));
        descriptor.addMapping(createDirectToFieldMapping("description", "OGG_DEPLOYMENT_PROFILE.DESCRIPTION"));
        descriptor.addMapping(createDirectToFieldMapping("diagramConfiguration",
                                                         "OGG_DEPLOYMENT_PROFILE.DIAGRAM_CONFIGURATION"));
        descriptor.addMapping(createDirectToFieldMapping("defaultTopologyURI",
                                                         "OGG_DEPLOYMENT_PROFILE.DEFAULT_TOPOLOGY_URI"));
        descriptor.addMapping(createBooleanMapping("defaultInitialLoadEnabled", "OGG_DEPLOYMENT_PROFILE.DEFAULT_INITIAL_LOAD"));

        addOneToOneNonOwnedMapping(descriptor, "solution", OggSolution.class,
                                   new String[][] { { "OGG_DEPLOYMENT_PROFILE.I_OWNER_SOLUTION",
                                                      "OGG_SOLUTION.I_SOLUTION" } });
        // For the owned collections, each pair names the child table's foreign-key column first
        // and this PK second. That is the reverse of the solution mapping above, where this
        // table's column comes first.
        addOneToManyOwnedMapping(descriptor, "physicalLinks", OggPhysicalLink.class,
                                 new String[][] { { "OGG_PHYSICAL_LINK.I_OWNER_DEPLOYMENT_PROFILE", PK } });
        addOneToManyOwnedMapping(descriptor, "physicalElements", OggPhysicalElement.class,
                                 new String[][] { { "OGG_PHYSICAL_ELEMENT.I_OWNER_DEPLOYMENT_PROFILE", PK } });
        // Reuses the history factory's constant, the same column that factory maps back to this
        // profile as deploymentProfile.
        addOneToManyOwnedMapping(descriptor, "deploymentHistory", OggDeploymentHistory.class,
                                 new String[][] { { OggDeploymentHistoryDescriptorFactory.OWNER_DEPLOYMENT_PROFILE, PK } });
        addOneToManyOwnedMapping(descriptor, "replicationPathSettings", OggReplicationPathSettings.class,
                                 new String[][] { {
                                                  OggReplicationPathSettingsDescriptorFactory.OWNER_DEPLOYMENT_PROFILE, PK } });
        return descriptor;
    }
}
