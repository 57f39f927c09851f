/*
 * Builds an aggregate EclipseLink descriptor for RecurrenceAttributes.DayOfMonth, which has no
 * table or key of its own and is stored inside the row of the object that embeds it.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p/>
 * Toplink descriptor {@link ClassDescriptor} for the
 * {@link RecurrenceAttributes.DayOfMonth} domain value object.
 */
public class RecurrenceAttributesDayOfMonthDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.descriptorIsAggregate();
        descriptor.setJavaClass(RecurrenceAttributes.DayOfMonth.class);
        descriptor.setAlias("RecurrenceAttributes$DayOfMonth");
        
        // This field name is relative to the embedding object: RecurrenceDescriptorFactory renames
        // it per attribute, for example to dayOfMonth_value->DIRECT or
        // dayOfMonthlyRecurrence_value->DIRECT.
        descriptor.addMapping(this.createDirectToFieldMapping("value", "value->DIRECT"));
        
        return descriptor;
    }
}
