/*
 * Builds an aggregate EclipseLink descriptor for OdiDataStore.CdcDescriptor. It declares no table
 * or primary key, so its two fields are stored in the row of whichever descriptor embeds it. The
 * alias uses the nested class's binary name, with a dollar sign.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.model.OdiDataStore;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p>
 * Mapping Object for {@link oracle.odi.domain.model.OdiDataStore.CdcDescriptor} type.
 * </p>
 * 
 */
public class OdiDataStoreCdcDescriptorDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.descriptorIsAggregate();

        descriptor.setJavaClass(OdiDataStore.CdcDescriptor.class);

        descriptor.setAlias("OdiDataStore$CdcDescriptor");

        // Data attributes
        descriptor.addMapping(createDirectToFieldMapping("cdcOrder", "cdcOrder->DIRECT"));
        // cdcEnabled is read from the IND_JRN boolean indicator column.
        descriptor.addMapping(createBooleanMapping("cdcEnabled", "IND_JRN"));

        return descriptor;
    }
}
