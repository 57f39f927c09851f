package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiOpenTool;
import oracle.odi.domain.texts.MasterText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * TopLink Descriptor Builder for OdiOpenTool object and all methods to
 * interact with it.
 */
public class OdiOpenToolDescriptorFactory extends AbstractClassDescriptorFactory {

    /**
     * Builds the class descriptor for OdiOpenTool.
     * @return The descriptor for the class.
     * @throws Exception in case of failure to create the descriptor
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(OdiOpenTool.class);
        descriptor.addTableName("SNP_OPEN_TOOL");
        // Open tools use the first-class mappings, but no event handlers are registered for them.
        descriptor.addPrimaryKeyFieldName("SNP_OPEN_TOOL.I_OPEN_TOOL");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiOpenTool");

        descriptor.getQueryManager().checkCacheForDoesExist();
        
        ///// ONE-TO-ONE MAPPINGS
        addFirstClassMappings(descriptor);
        
        // Direct To Field Mappings
        // 'openToolId'
        descriptor.addMapping(createDirectToFieldMapping("openToolId", "SNP_OPEN_TOOL.I_OPEN_TOOL"));
        
        // 'className'
        descriptor.addMapping(this.createOneToOneMapping("className", MasterText.class, true,
                new String[][] { { "SNP_OPEN_TOOL.I_TXT_CLASS_NAME", "SNP_MTXT.I_TXT" }} , false, false, (String[][]) null, null));
        
        // className is read through a MasterText row joined on I_TXT_CLASS_NAME rather than stored
        // as a direct column.
        return descriptor;
    }
}
