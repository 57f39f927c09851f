/*
 * Maps OdiContext onto table SNP_CONTEXT with a soft/weak cache of size 100. Two listeners are
 * registered, a generic insert/update/delete handler followed by a context-specific one. The
 * first-class mappings come before the column mappings, and the master flex-field mapping is added
 * last.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.ContextInsertUpdateHandler;
import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.topology.OdiContext;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiContextDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(OdiContext.class);
        
        // Table Setup
        descriptor.addTableName("SNP_CONTEXT");
        descriptor.addPrimaryKeyFieldName("SNP_CONTEXT.I_CONTEXT");
        
        // Indentity map configuration
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        // Other common configuration
        descriptor.setAlias("OdiContext");
        // Stores a hasIndChange flag on the descriptor as a property that can be read back later.
        descriptor.setProperty("hasIndChange", true);
        descriptor.getQueryManager().checkCacheForDoesExist();
        // Both listeners receive the descriptor's events, registered in this order.
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new ContextInsertUpdateHandler());
        addFirstClassMappings(descriptor);
        
        // CONTEXT_CODE is also the column that KM lines use to reference a context through
        // COL_CONTEXT_CODE and DEF_CONTEXT_CODE.
        descriptor.addMapping(createDirectToFieldMapping("code", "SNP_CONTEXT.CONTEXT_CODE"));
        // contextId maps the same column as the primary key I_CONTEXT.
        descriptor.addMapping(createDirectToFieldMapping("contextId", "SNP_CONTEXT.I_CONTEXT"));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_CONTEXT.CONTEXT_NAME"));
        descriptor.addMapping(createBooleanMapping("defaultContext", "SNP_CONTEXT.DEF_CONT"));
        // The password column is mapped as a plain direct field.
        descriptor.addMapping(createDirectToFieldMapping("password","SNP_CONTEXT.CONF_PASSW"));
        
        addMasterOverridenFlexFieldValuesMapping(descriptor,"overridenFlexFieldValues");
        return descriptor;
    }

}
