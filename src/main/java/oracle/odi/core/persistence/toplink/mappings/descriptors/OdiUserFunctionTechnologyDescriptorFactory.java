/*
 * Describes OdiUserFunctionTechnology as an aggregate collection element stored in
 * SNP_UFUNC_TECHNO, reached only through the technologyCodes mapping of OdiUserFunctionImpl. It
 * maps two plain columns and sets up no identity map or listeners.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiUserFunctionTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class OdiUserFunctionTechnologyDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiUserFunctionTechnology.class);
        descriptor.addTableName("SNP_UFUNC_TECHNO");
        descriptor.addPrimaryKeyFieldName("SNP_UFUNC_TECHNO.GLOBAL_ID");
        // As an aggregate collection element, each row is tied to its owner by the foreign key
        // that the parent's mapping adds, so no cache is configured here.
        descriptor.descriptorIsAggregateCollection();
        
        // Mappings
        DirectToFieldMapping directtofieldmapping = new DirectToFieldMapping();
        directtofieldmapping.setAttributeName("globalId");
        directtofieldmapping.setIsReadOnly(false);
        // The field names have no table prefix; they resolve against this descriptor's single
        // table.
        directtofieldmapping.setFieldName("GLOBAL_ID");
        descriptor.addMapping(directtofieldmapping);
        
        DirectToFieldMapping directtofieldmapping2 = new DirectToFieldMapping();
        directtofieldmapping2.setAttributeName("technologyCode");
        directtofieldmapping2.setIsReadOnly(false);
        // The technology is stored as its code string, not as a reference to a technology object.
        directtofieldmapping2.setFieldName("TECH_INT_NAME");
        descriptor.addMapping(directtofieldmapping2);
        
        return descriptor;
    }
}
