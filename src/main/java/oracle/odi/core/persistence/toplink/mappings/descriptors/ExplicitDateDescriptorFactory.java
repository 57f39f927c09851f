/*
 * Builds an aggregate descriptor for ExplicitDate, which has no table or key of its own and is
 * stored inside whatever object embeds it. It nests the DayOfMonth, TimeOfDay and Year aggregates,
 * translating their fields through the pairs given, and stores the month enum as a number in text.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scheduling.ExplicitDate;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.DayOfMonth;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.MonthOfYear;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.TimeOfDay;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.Year;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 *  ExplicitDate Agregate descriptor provider
 */
public class ExplicitDateDescriptorFactory extends AbstractClassDescriptorFactory
{

  @SuppressWarnings("unchecked")
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor aggregateDescriptor = new RelationalDescriptor();
    
    // Because the descriptor is an aggregate, no table or primary key is set; its fields are read
    // from and written to the row of the owning object.
    aggregateDescriptor.descriptorIsAggregate();
    aggregateDescriptor.setJavaClass(ExplicitDate.class);

    aggregateDescriptor.setAlias("ExplicitDate");
    
    aggregateDescriptor.addMapping(createAggregateObjectMapping("day",
        DayOfMonth.class, false, 
        new String[][] {{ "day_value->DIRECT", "value->DIRECT" }}));
    
    // TimeOfDay takes three field pairs, one each for minute, hour and second, whereas day and
    // year take one pair each.
    aggregateDescriptor.addMapping(createAggregateObjectMapping("time",
        TimeOfDay.class, false, 
        new String[][] {{ "time_minute->DIRECT", "minute->DIRECT"},
        { "time_hour->DIRECT", "hour->DIRECT" },
        { "time_second->DIRECT", "second->DIRECT" }}));
    
    aggregateDescriptor.addMapping(createAggregateObjectMapping("year",
        Year.class, false, 
        new String[][] {{ "year_value->DIRECT", "value->DIRECT" }}));
    
    // Each MonthOfYear constant is stored as its month number in text: MARCH is written as "3",
    // and a stored "11" reads back as NOVEMBER. The pairs are not listed in calendar order, and
    // all twelve months appear exactly once.
    aggregateDescriptor.addMapping(createEnumMapping("month",
        "month->DIRECT", null, 
        new Object[][] {{MonthOfYear.DECEMBER, "12" },
                        {MonthOfYear.MARCH, "3" },
                        {MonthOfYear.APRIL, "4" },
                        {MonthOfYear.AUGUST, "8" },
                        {MonthOfYear.JULY, "7" },
                        {MonthOfYear.FEBRUARY, "2" },
                        {MonthOfYear.JUNE, "6" },
                        {MonthOfYear.NOVEMBER, "11" },
                        {MonthOfYear.JANUARY, "1" },
                        {MonthOfYear.OCTOBER, "10" },
                        {MonthOfYear.MAY, "5" },
                        {MonthOfYear.SEPTEMBER, "9" }}));
    
    return aggregateDescriptor;
  }
}
