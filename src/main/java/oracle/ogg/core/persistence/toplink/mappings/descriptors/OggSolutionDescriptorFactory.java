/*
 * Builds the EclipseLink descriptor for OggSolution, stored in OGG_SOLUTION, which belongs to an
 * OggProject and gathers folders, deployment profiles, mappings, solution elements and replication
 * paths. Unlike the other factories here, it calls addFirstClassMappings, registers an
 * insert/update/delete listener and records descriptor properties for other code to read. Static
 * criteria on the folders and mappings collections are added last, after the mappings they name.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.odi.core.persistence.toplink.support.StaticCriteria;
import oracle.ogg.domain.OggDeploymentProfile;
import oracle.ogg.domain.OggFolder;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggProject;
import oracle.ogg.domain.OggReplicationPath;
import oracle.ogg.domain.OggSolution;
import oracle.ogg.domain.OggSolutionElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor for {@link oracle.ogg.domain.OggSolution}.
 */
public class OggSolutionDescriptorFactory extends AbstractClassDescriptorFactory {
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggSolution.class);
        descriptor.addTableName("OGG_SOLUTION");
        descriptor.addPrimaryKeyFieldName("OGG_SOLUTION.I_SOLUTION");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OggSolution");
        // Descriptor properties are plain key-value entries. parentName holds "project", the name
        // of the owner link mapped below, so renaming that attribute means changing this value
        // too.
        descriptor.setProperty("hasIndChange", Boolean.TRUE);
        descriptor.setProperty("parentName", "project");
        descriptor.getQueryManager().checkCacheForDoesExist();
        // The insert/update/delete listener is registered before the missing-reference deletion
        // handler on the same event manager.
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        addFirstClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("solutionId", "OGG_SOLUTION.I_SOLUTION"));
        descriptor.addMapping(createDirectToFieldMapping("name", "OGG_SOLUTION.NAME"));
        descriptor.addMapping(createDirectToFieldMapping("description", "OGG_SOLUTION.DESCRIPTION"));
        descriptor.addMapping(
                createDirectToFieldMapping("diagramConfiguration", "OGG_SOLUTION.DIAGRAM_CONFIGURATION"));

        addOneToOneNonOwnedMapping(descriptor, "project", OggProject.class,
                                   new String[][]{
                                           {"OGG_SOLUTION.I_OWNER_PROJECT", "OGG_PROJECT.I_PROJECT"}});
        // Folders, deployment profiles and mappings use the non-owned collection variant, while
        // solution elements and replication paths below use the owned one.
        addOneToManyNonOwnedMapping(descriptor, "folders", OggFolder.class,
                                    new String[][]{
                                            {"OGG_FOLDER.I_SOLUTION", "OGG_SOLUTION.I_SOLUTION"}});
        addOneToManyNonOwnedMapping(descriptor, "deploymentProfiles", OggDeploymentProfile.class,
                                    new String[][]{
                                            {"OGG_DEPLOYMENT_PROFILE.I_OWNER_SOLUTION",
                                             "OGG_SOLUTION.I_SOLUTION"}});
        addOneToManyNonOwnedMapping(descriptor, "mappings", OggMapping.class,
                                    new String[][]{
                                            {"OGG_MAPPING.I_OWNER_SOLUTION", "OGG_SOLUTION.I_SOLUTION"}});
        // OGG_SOLUTION_ELEMENT.I_OWNER_SOLUTION is also the column the solution-element descriptor
        // uses for its solution link, so both sides read one foreign key.
        addOneToManyOwnedMapping(descriptor, "solutionElements",
                                 OggSolutionElement.class,
                                 new String[][]{
                                         {"OGG_SOLUTION_ELEMENT.I_OWNER_SOLUTION", "OGG_SOLUTION.I_SOLUTION"}});
        addOneToManyOwnedMapping(descriptor, "replicationPaths",
                                 OggReplicationPath.class,
                                 new String[][]{
                                         {"OGG_REPLICATION_PATH.I_OWNER_SOLUTION", "OGG_SOLUTION.I_SOLUTION"}});

        // These calls name the folders and mappings attributes mapped above, so they come after
        // those mappings. Each pairs a column with a null value: I_PARENT_FOLDER for folders and
        // I_OWNER_FOLDER for mappings.
        addStaticSelectionCriteria(descriptor, "folders", new StaticCriteria("I_PARENT_FOLDER", null));
        addStaticSelectionCriteria(descriptor, "mappings", new StaticCriteria("I_OWNER_FOLDER", null));
        return descriptor;
    }
}
