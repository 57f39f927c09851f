/*
 * Builds the aggregate EclipseLink descriptor for Repetition, a scheduling value object holding a
 * maximum repetition count and two Period values. All of them are stored in the row of the object
 * that embeds it.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scheduling.Period;
import oracle.odi.domain.runtime.scheduling.Repetition;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p/>
 * Toplink descriptor {@link ClassDescriptor} for the {@link Repetition}
 * domain value object.
 */
public class RepetitionDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.descriptorIsAggregate();
        descriptor.setJavaClass(Repetition.class);
        descriptor.setAlias("Repetition");
        
        descriptor.addMapping(this.createDirectToFieldMapping("maxNumberOfRepetition", "maxNumberOfRepetition->DIRECT"));
        // maxCycleDuration and repetitionInterval both embed Period, so each gets its own prefix.
        // For repetitionInterval, Period's value and timeUnit land in
        // repetitionInterval_value->DIRECT and repetitionInterval_timeUnit->DIRECT, which keeps
        // the two periods apart in one row.
        descriptor.addMapping(this.createAggregateObjectMapping("maxCycleDuration", Period.class, true,
            new String[][]{{"maxCycleDuration_value->DIRECT", "value->DIRECT"}, {"maxCycleDuration_timeUnit->DIRECT", "timeUnit->DIRECT"}}));
        descriptor.addMapping(this.createAggregateObjectMapping("repetitionInterval", Period.class, true,
            new String[][]{{"repetitionInterval_value->DIRECT", "value->DIRECT"}, {"repetitionInterval_timeUnit->DIRECT", "timeUnit->DIRECT"}}));
        
        return descriptor;
    }
}
