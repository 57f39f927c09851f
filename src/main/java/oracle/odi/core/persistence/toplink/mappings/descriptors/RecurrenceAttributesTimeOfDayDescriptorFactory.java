/*
 * Builds an aggregate EclipseLink descriptor for RecurrenceAttributes.TimeOfDay, stored as three
 * fields inside the row of the object that embeds it, with no table or key of its own.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p/>
 * Toplink descriptor {@link ClassDescriptor} for the
 * {@link RecurrenceAttributes.TimeOfDay} domain value object.
 */
public class RecurrenceAttributesTimeOfDayDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.descriptorIsAggregate();
        descriptor.setJavaClass(RecurrenceAttributes.TimeOfDay.class);
        descriptor.setAlias("RecurrenceAttributes$TimeOfDay");
        
        // The hour, minute and second field names are relative to the embedding object: for the
        // time attribute, RecurrenceDescriptorFactory translates them to time_hour->DIRECT,
        // time_minute->DIRECT and time_second->DIRECT.
        descriptor.addMapping(this.createDirectToFieldMapping("hour", "hour->DIRECT"));
        descriptor.addMapping(this.createDirectToFieldMapping("minute", "minute->DIRECT"));
        descriptor.addMapping(this.createDirectToFieldMapping("second", "second->DIRECT"));

        return descriptor;
    }
}
