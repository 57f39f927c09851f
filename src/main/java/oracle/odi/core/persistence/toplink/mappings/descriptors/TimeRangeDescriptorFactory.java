/*
 * Builds an aggregate EclipseLink descriptor for TimeRange, whose start and end times are stored
 * as date values. A private converter turns each RecurrenceAttributes.TimeOfDay into a Date on
 * write, and turns the Date back through ExplicitDate on read.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.Calendar;
import java.util.Date;

import oracle.odi.domain.runtime.scheduling.ExplicitDate;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes;
import oracle.odi.domain.runtime.scheduling.TimeRange;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

public class TimeRangeDescriptorFactory
    extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();

        // TimeRange has no table. The "->DIRECT" field names are placeholders that the owner's
        // aggregate mapping resolves.
        desc.descriptorIsAggregate();
        desc.setJavaClass(TimeRange.class);
        desc.setAlias("TimeRange");

        // Each time gets its own converter instance. The mapping reads and writes through it
        // instead of storing the attribute value directly.
        DirectToFieldMapping startTimeMap =
            this.createDirectToFieldMapping("startTime", "startTime->DIRECT", false, null, new TimeOfDayConverter());

        desc.addMapping(startTimeMap);

        DirectToFieldMapping endTimeMap =
            this.createDirectToFieldMapping("endTime", "endTime->DIRECT", false, null, new TimeOfDayConverter());

        desc.addMapping(endTimeMap);
        return desc;
    }
    
    
    /**
     * Converts a time of day to a date value and back.
     */
    private class TimeOfDayConverter implements Converter
    {

        /**
         * Returning false tells EclipseLink that converted values are not changed in place, so no
         * copy is kept for change detection.
         */
        public boolean isMutable()
        {
            return false;
        }
        
        /**
         * No setup is needed, because the conversion uses only its arguments.
         */
        public void initialize(DatabaseMapping mapping, Session session)
        {
        }

        /**
         * Null passes through as null. Otherwise the result is a Date with today's date and the
         * stored hour, minute and second.
         */
        public Object convertObjectValueToDataValue(Object pPropertyValue, Session pSess) 
        {
            if (pPropertyValue == null)
            {
                return null;
            }
            else 
            {
                RecurrenceAttributes.TimeOfDay time = (RecurrenceAttributes.TimeOfDay)pPropertyValue;
                // The calendar starts at the current instant, so only the hour, minute and second
                // are replaced. For example, 14:30:05 becomes today at 14:30:05, with the current
                // milliseconds still attached.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, time.getHour());
                c.set(Calendar.MINUTE, time.getMinute());
                c.set(Calendar.SECOND, time.getSecond());
                return c.getTime();
            }
        }


    /**
     * Null stays null. A non-null value must be a Date, or the cast throws ClassCastException.
     */
    public Object convertDataValueToObjectValue(final Object pDataValue, final Session pSess) 
    {
        if(pDataValue == null)
        {
            return null;
        }
        else
        {
            Calendar c = Calendar.getInstance();
            c.setTime((Date)pDataValue);
            // The Date is wrapped in a Calendar so that ExplicitDate can build the attribute value
            // from it.
            return new ExplicitDate(c).getTime();
        }
    }
     
    
    }
}
