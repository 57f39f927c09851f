/*
 * Builds an aggregate EclipseLink descriptor for RecurrenceAttributes.Year, stored in the row of
 * the object that embeds it, with no table or key of its own.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p/>
 * Toplink descriptor {@link ClassDescriptor} for the
 * {@link RecurrenceAttributes.Year} domain value object.
 */
public class RecurrenceAttributesYearDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.descriptorIsAggregate();
        descriptor.setJavaClass(RecurrenceAttributes.Year.class);
        descriptor.setAlias("RecurrenceAttributes$Year");
        
        // value->DIRECT is relative to the embedding object: RecurrenceDescriptorFactory
        // translates it to year_value->DIRECT for the year attribute.
        descriptor.addMapping(this.createDirectToFieldMapping("value", "value->DIRECT"));
       
        return descriptor;
    }
}
