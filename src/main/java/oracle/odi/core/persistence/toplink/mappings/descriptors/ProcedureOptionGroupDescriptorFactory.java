/*
 * Builds the EclipseLink descriptor that maps ProcedureOptionGroup objects to SNP_USER_EXIT_GROUP
 * rows keyed by I_USER_EXIT_GROUP. Besides the id, name and position columns, it maps a
 * one-to-many list of the ProcedureOption rows that carry the group's key, and a one-to-one link
 * to the owning OdiProcedure. It registers a deletion listener and uses the same cache settings as
 * options.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.ProcedureOptionGroupDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.ProcedureOptionGroup;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p/>
 * Toplink descriptor {@link ClassDescriptor} for the
 * {@link ProcedureOptionGroup} entity.
 */
public class ProcedureOptionGroupDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(ProcedureOptionGroup.class);
        descriptor.setTableName("SNP_USER_EXIT_GROUP");
        descriptor.setPrimaryKeyFieldName("I_USER_EXIT_GROUP");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("ProcedureOptionGroup");
        
        // register deletion handler
        descriptor.getEventManager().addListener(new ProcedureOptionGroupDeletionHandler());
        
        // As with options, an existence check looks only in the cache, so a group that is not
        // cached is inserted rather than updated.
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        this.addSecondClassMappings(descriptor);

        descriptor.addMapping(this.createDirectToFieldMapping("procedureOptionGroupId", "SNP_USER_EXIT_GROUP.I_USER_EXIT_GROUP"));
        descriptor.addMapping(this.createDirectToFieldMapping("groupName", "SNP_USER_EXIT_GROUP.GROUP_NAME"));
        descriptor.addMapping(this.createDirectToFieldMapping("position", "POSITION"));
        
        // Options are found by matching SNP_USER_EXIT.I_USER_EXIT_GROUP to this group's key.
        // ProcedureOptionDescriptorFactory maps that same column as optionGroup, so the list and
        // the option's back-link share one foreign key. OdiIndirectList is passed as the list
        // type.
        descriptor.addMapping(this.createOneToManyMapping("options", ProcedureOption.class, false, true, OdiIndirectList.class, new String[][]{{"SNP_USER_EXIT.I_USER_EXIT_GROUP", "SNP_USER_EXIT_GROUP.I_USER_EXIT_GROUP"}}, new String[]{"procedureOptionId"}, false));
        descriptor.addMapping(this.createOneToOneMapping("procedure", OdiProcedure.class, false, new String[][]{{"SNP_USER_EXIT_GROUP.I_TRT", "SNP_TRT.I_TRT"}}, false, false, (String[][]) null, null));
        
        return descriptor;
    }
}
