/*
 * Builds the EclipseLink descriptor for OggSolutionElement, a labelled row of OGG_SOLUTION_ELEMENT
 * that belongs to an OggSolution and forms the source or target end of replication paths. It
 * registers a generic missing-reference deletion listener followed by a solution-element deletion
 * listener. It then adds the common second-class mappings, followed by the id, the label, the
 * owner link and two inverse collections of OggReplicationPath.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.SolutionElementDeletionHandler;
import oracle.ogg.domain.OggReplicationPath;
import oracle.ogg.domain.OggSolution;
import oracle.ogg.domain.OggSolutionElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor for {@link oracle.ogg.domain.OggSolutionElement}.
 */
public class OggSolutionElementDescriptorFactory extends AbstractClassDescriptorFactory {
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggSolutionElement.class);
        descriptor.addTableName("OGG_SOLUTION_ELEMENT");
        descriptor.addPrimaryKeyFieldName("OGG_SOLUTION_ELEMENT.I_SOLUTION_ELEMENT");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        // The alias is the name used for this class in EclipseLink queries.
        descriptor.setAlias("OggSolutionElement");
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new SolutionElementDeletionHandler());

        addSecondClassMappings(descriptor);
        descriptor.addMapping(
                createDirectToFieldMapping("solutionElementId", "OGG_SOLUTION_ELEMENT.I_SOLUTION_ELEMENT"));
        descriptor.addMapping(createDirectToFieldMapping("label", "OGG_SOLUTION_ELEMENT.LABEL"));

        // Shares I_OWNER_SOLUTION with the solution descriptor's solutionElements collection, so
        // both sides describe one foreign key.
        addOneToOneNonOwnedMapping(descriptor, "solution", OggSolution.class,
                                   new String[][]{
                                           {"OGG_SOLUTION_ELEMENT.I_OWNER_SOLUTION", "OGG_SOLUTION.I_SOLUTION"}});
        // An element can be the source of some paths and the target of others. The two collections
        // differ only in which OGG_REPLICATION_PATH column, I_SOLUTION_ELEMENT_SOURCE or
        // I_SOLUTION_ELEMENT_TARGET, is matched to this element's key.
        addOneToManyNonOwnedMapping(descriptor, "sourceReplicationPaths",
                                    OggReplicationPath.class,
                                    new String[][]{
                                            {"OGG_REPLICATION_PATH.I_SOLUTION_ELEMENT_SOURCE",
                                             "OGG_SOLUTION_ELEMENT.I_SOLUTION_ELEMENT"}});
        addOneToManyNonOwnedMapping(descriptor, "targetReplicationPaths",
                                    OggReplicationPath.class,
                                    new String[][]{
                                            {"OGG_REPLICATION_PATH.I_SOLUTION_ELEMENT_TARGET",
                                             "OGG_SOLUTION_ELEMENT.I_SOLUTION_ELEMENT"}});
        return descriptor;
    }
}
