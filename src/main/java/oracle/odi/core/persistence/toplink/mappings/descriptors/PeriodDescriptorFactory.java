/*
 * Builds an aggregate descriptor for Period, so a Period has no table or primary key and its value
 * and time unit live in columns of whichever entity embeds it.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scheduling.Period;
import oracle.odi.domain.runtime.scheduling.TimeUnit;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Aggregate mapping of {@link Period}: a value and its time unit, stored in the columns of the
 * owning table.
 */
public class PeriodDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.descriptorIsAggregate();
        descriptor.setJavaClass(Period.class);
        descriptor.setAlias("Period");
        descriptor.addMapping(this.createDirectToFieldMapping("value", "value->DIRECT"));
        // The time unit is stored as one letter: SECOND as S, MINUTE as M, HOUR as H.
        descriptor.addMapping(this.createEnumMapping("timeUnit", "timeUnit->DIRECT", null,
            new Object[][] { { TimeUnit.SECOND, "S" }, { TimeUnit.MINUTE, "M" }, { TimeUnit.HOUR, "H" } }));
        return descriptor;
    }
}
