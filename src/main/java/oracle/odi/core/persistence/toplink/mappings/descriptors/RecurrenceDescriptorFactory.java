/*
 * Builds the aggregate EclipseLink descriptor for Recurrence, the scheduling value object, by
 * flattening its parts into prefixed fields of the embedding row. createClassDescriptor embeds the
 * DayOfMonth, TimeOfDay and Year aggregates under renamed fields and stores three enums as short
 * string codes. It maps daysOfWeek through the private DaysOfWeekConverter, which turns a
 * DayOfWeek array into a comma-separated index string and back. Because Recurrence is itself an
 * aggregate, its own field names are in turn relative to whatever descriptor embeds it.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.scheduling.Recurrence;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * <p/>
 * Toplink descriptor {@link ClassDescriptor} for the {@link Recurrence}
 * domain value object.
 */
public class RecurrenceDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.descriptorIsAggregate();
        descriptor.setJavaClass(Recurrence.class);
        descriptor.setAlias("Recurrence");
        
        // dayOfMonth and dayOfMonthlyRecurrence both use the DayOfMonth aggregate. The translation
        // pairs give each one its own field (dayOfMonth_value versus
        // dayOfMonthlyRecurrence_value), so the two values do not collide in one row.
        descriptor.addMapping(this.createAggregateObjectMapping("dayOfMonth", RecurrenceAttributes.DayOfMonth.class, true, 
            new String[][]{{"dayOfMonth_value->DIRECT", "value->DIRECT"}}));
        descriptor.addMapping(this.createAggregateObjectMapping("dayOfMonthlyRecurrence", RecurrenceAttributes.DayOfMonth.class, true, 
            new String[][]{{"dayOfMonthlyRecurrence_value->DIRECT", "value->DIRECT"}}));
        // Each of the three TimeOfDay fields gets a time_ prefix; for example, the aggregate's
        // minute->DIRECT becomes time_minute->DIRECT.
        descriptor.addMapping(this.createAggregateObjectMapping("time", RecurrenceAttributes.TimeOfDay.class, true, 
            new String[][]{{"time_hour->DIRECT", "hour->DIRECT"}, {"time_minute->DIRECT", "minute->DIRECT"}, {"time_second->DIRECT", "second->DIRECT"}}));
        descriptor.addMapping(this.createAggregateObjectMapping("year", RecurrenceAttributes.Year.class, true, 
            new String[][]{{"year_value->DIRECT", "value->DIRECT"}}));
 
        // Frequencies are stored as one-letter codes. MONTHLY is "M" while MONTHLY_BY_WEEK_DAY is
        // "N", so a stored "N" reads back as the week-day variant.
        descriptor.addMapping(this.createEnumMapping("frequency", "frequency->DIRECT", 
            RecurrenceAttributes.Frequency.SIMPLE, 
            new Object[][]{
                { RecurrenceAttributes.Frequency.DAILY, "D" }, 
                { RecurrenceAttributes.Frequency.HOURLY, "H" }, 
                { RecurrenceAttributes.Frequency.SIMPLE, "S" }, 
                { RecurrenceAttributes.Frequency.MONTHLY_BY_WEEK_DAY, "N" }, 
                { RecurrenceAttributes.Frequency.WEEKLY, "W" }, 
                { RecurrenceAttributes.Frequency.YEARLY, "Y" }, 
                { RecurrenceAttributes.Frequency.MONTHLY, "M" }, 
                { RecurrenceAttributes.Frequency.ON_AGENT_STARTUP, "O" } }));
        
        // Ranks are stored as signed numeric strings. Counting from the start gives "1" to "5",
        // and counting from the end gives negative values, so LAST is "-1" and THIRD_LAST is "-3".
        descriptor.addMapping(this.createEnumMapping("dayOfWeekRank", "dayOfWeekRank->DIRECT", 
            null, 
            new Object[][]{
                { RecurrenceAttributes.DayOfWeekRank.FIRST, "1" }, 
                { RecurrenceAttributes.DayOfWeekRank.SECOND, "2" }, 
                { RecurrenceAttributes.DayOfWeekRank.THIRD, "3" }, 
                { RecurrenceAttributes.DayOfWeekRank.FOURTH, "4" }, 
                { RecurrenceAttributes.DayOfWeekRank.FIFTH, "5" }, 
                { RecurrenceAttributes.DayOfWeekRank.LAST, "-1" }, 
                { RecurrenceAttributes.DayOfWeekRank.SECOND_LAST, "-2" },  
                { RecurrenceAttributes.DayOfWeekRank.THIRD_LAST, "-3" }
                }));
        
        // Months are stored as their calendar number in string form, from "1" for JANUARY to "12"
        // for DECEMBER.
        descriptor.addMapping(this.createEnumMapping("month", "month->DIRECT", 
                null, 
                new Object[][]{
                    { RecurrenceAttributes.MonthOfYear.JANUARY, "1" }, 
                    { RecurrenceAttributes.MonthOfYear.FEBRUARY, "2" }, 
                    { RecurrenceAttributes.MonthOfYear.MARCH, "3" }, 
                    { RecurrenceAttributes.MonthOfYear.APRIL, "4" }, 
                    { RecurrenceAttributes.MonthOfYear.MAY, "5" }, 
                    { RecurrenceAttributes.MonthOfYear.JUNE, "6" }, 
                    { RecurrenceAttributes.MonthOfYear.JULY, "7" },  
                    { RecurrenceAttributes.MonthOfYear.AUGUST, "8" }, 
                    { RecurrenceAttributes.MonthOfYear.SEPTEMBER, "9" }, 
                    { RecurrenceAttributes.MonthOfYear.OCTOBER, "10" }, 
                    { RecurrenceAttributes.MonthOfYear.NOVEMBER, "11" }, 
                    { RecurrenceAttributes.MonthOfYear.DECEMBER, "12" }  
                    }));
        
        // daysOfWeek is an array, which a direct field cannot hold as it is, so the converter
        // flattens it into one string column.
        Converter daysOfWeekConverter = new DaysOfWeekConverter();
        descriptor.addMapping(this.createDirectToFieldMapping("daysOfWeek", 
                "daysOfWeek->DIRECT", false, null, daysOfWeekConverter));
        
        return descriptor;
    }
    
    /**
     * Converter for the daysOfWeek attribute. The mapping value is a 
     * {@link RecurrenceAttributes.DayOfWeek} array, and the database column
     * contains a comma-separated list of indexes
     */
    private static class DaysOfWeekConverter implements Converter
    {

        /**
         * {@inheritDoc}
         */        
        @Override
        public boolean isMutable()
        {
            // Returning false tells the unit of work that the array is only ever replaced, never
            // edited in place, so it is not copied for change tracking; to change the days, assign
            // a new array.
            return false;
        }

        /**
         * {@inheritDoc}
         */        
        @Override
        public void initialize(DatabaseMapping mapping, Session session)
        {
        }

        /**
         * {@inheritDoc}
         */        
        @Override
        public Object convertObjectValueToDataValue(Object objectValue, Session session)
        {
            // Writes the days as their getValue() indexes joined by commas. If two days have
            // indexes 2 and 4, the builder holds "2,4," and the trailing comma is then removed,
            // giving "2,4".
            RecurrenceAttributes.DayOfWeek[] days = (RecurrenceAttributes.DayOfWeek[]) objectValue;
            
            // An empty or missing day list is written as a null column, which also keeps
            // deleteCharAt below from running on an empty builder.
            if (days == null || days.length == 0)
            {
                return null;
            }
        
            // 13 is only the starting capacity; the builder grows if the indexes need more room.
            StringBuilder sb = new StringBuilder(13);
            for (RecurrenceAttributes.DayOfWeek dayOfWeek : days)
            {
                // gets the day index, as expected by the database model
                sb.append(dayOfWeek.getValue()).append(",");
            }
            
            // The loop appends a comma after every index, so the last character is always that
            // final comma here, because the array has at least one element.
            sb.deleteCharAt(sb.length() - 1);
            
            return sb.toString();
        }
        
        /**
         * {@inheritDoc}
         */        
        @Override
        public Object convertDataValueToObjectValue(Object dataValue, Session session)
        {
            // A null column yields an empty array rather than null, so a day list written as empty
            // is read back as empty.
            List<RecurrenceAttributes.DayOfWeek> days = new ArrayList<RecurrenceAttributes.DayOfWeek>(7);
            
            if (dataValue != null)
            {
                // extracts the indexes from the database string
                String[] indexes = ((String) dataValue).split(",");
                // Each token is trimmed before parsing, so "2, 4" also reads as indexes 2 and 4; a
                // token that is not an integer makes Integer.parseInt throw NumberFormatException.
                for (int i = 0; i < indexes.length; i++)
                {
                    // parses the string index
                    int j = Integer.parseInt(indexes[i].trim());
                    // creates the enum value, based on the index value
                    days.add(RecurrenceAttributes.DayOfWeek.valueOf(j));
                }
            }
            
            // The result holds one day per stored index, in column order, whatever their count;
            // seven is only the list's starting capacity.
            return days.toArray(new RecurrenceAttributes.DayOfWeek[0]);                
        }
    }
}
