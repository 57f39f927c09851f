/*
 * Maps schedules onto SNP_PLAN_AGENT, where one row holds a schedule's name, context, agent,
 * status, recurrence, repetition, run limits, active window and excluded days. Startup parameters
 * come from SNP_VAR_PLAN_AGENT. The IND_JOB_TYPE column decides whether a row loads as a load plan
 * schedule or a scenario schedule. Two private converters handle values the columns can't hold
 * directly: one turns an ExplicitDate into a java.util.Date and back, the other turns an array of
 * excluded weekdays into a seven-character flag string and back. createClassDescriptor wires these
 * together and registers a deletion listener.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import com.torrorix.dwg.dbobj.SnpPlanAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oracle.odi.core.persistence.toplink.handlers.ScheduleDeletionHandler;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanSchedule;
import oracle.odi.domain.runtime.scenario.OdiScenarioSchedule;
import oracle.odi.domain.runtime.scheduling.ExplicitDate;
import oracle.odi.domain.runtime.scheduling.OdiJobStartupParam;
import oracle.odi.domain.runtime.scheduling.OdiSchedule;
import oracle.odi.domain.runtime.scheduling.Period;
import oracle.odi.domain.runtime.scheduling.Recurrence;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes;
import oracle.odi.domain.runtime.scheduling.Repetition;
import oracle.odi.domain.runtime.scheduling.ScheduleStatus;
import oracle.odi.domain.runtime.scheduling.TimeRange;
import oracle.odi.domain.runtime.session.ExecutionMode;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

public class OdiScheduleDescriptorFactory extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiSchedule.class);
    descriptor.addTableName("SNP_PLAN_AGENT");
    descriptor.addPrimaryKeyFieldName("SNP_PLAN_AGENT.I_PLAN_AGENT");
    // Queries against OdiSchedule also return subclass instances, each built according to the
    // class indicator stored in its row.
    descriptor.getInheritancePolicy().readSubclassesOnQueries();
    descriptor.getInheritancePolicy().setClassIndicatorFieldName("IND_JOB_TYPE");
    descriptor.getInheritancePolicy().addClassIndicator(OdiLoadPlanSchedule.class, SnpPlanAgent.LOAD_PLAN_JOB);
    descriptor.getInheritancePolicy().addClassIndicator(OdiScenarioSchedule.class, SnpPlanAgent.SCENARIO_JOB);
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiSchedule");
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.getDescriptorEventManager().addListener(new ScheduleDeletionHandler());
    addFirstClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("name", "SNP_PLAN_AGENT.PLAN_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("contextCode", "SNP_PLAN_AGENT.CONTEXT_CODE"));
    descriptor.addMapping(createDirectToFieldMapping("excludedMonthDaysPattern", "SNP_PLAN_AGENT.S_EX_DAYS_MONTH"));
    descriptor.addMapping(createDirectToFieldMapping("logicalAgentName", "SNP_PLAN_AGENT.LAGENT_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("attemptNbOnFailure", "SNP_PLAN_AGENT.R_TIME_ERROR"));
    // scheduleId reads the same column that is declared as the primary key, so the key value is
    // also available as an attribute.
    descriptor.addMapping(createDirectToFieldMapping("scheduleId", "SNP_PLAN_AGENT.I_PLAN_AGENT"));
    // Parameter rows live in a separate table and point back through I_PLAN_AGENT. They are held
    // in an IndirectList, which lets EclipseLink defer loading them until the list is first used.
    descriptor.addMapping(createOneToManyMapping("startupParams", OdiJobStartupParam.class, true, true, IndirectList.class, new String[][] { { "SNP_VAR_PLAN_AGENT.I_PLAN_AGENT", "SNP_PLAN_AGENT.I_PLAN_AGENT" } }, null, false));
    descriptor.addMapping(createEnumMapping("status", "STAT_PLAN", ScheduleStatus.ACTIVE, new Object[][] { { ScheduleStatus.ACTIVE, "E" }, { ScheduleStatus.ACTIVE_FOR_PERIOD, "I" }, { ScheduleStatus.INACTIVE, "D" } }));
    // Period, Repetition, Recurrence and TimeRange are embedded values. Their fields come from
    // further columns of the same SNP_PLAN_AGENT row, and each pair names a column and the field
    // it fills.
    descriptor.addMapping(createAggregateObjectMapping("maxRunDuration", Period.class, true, new String[][] { { "R_DEADLINE_UNIT", "timeUnit->DIRECT" }, { "R_DEADLINE", "value->DIRECT" } }));
    descriptor.addMapping(createAggregateObjectMapping("repetition", Repetition.class, false, new String[][] { { "R_DUR_CYCLE", "maxCycleDuration_value->DIRECT" }, { "R_CYCLE_UNIT", "maxCycleDuration_timeUnit->DIRECT" }, { "R_DUR_INTERVAL", "repetitionInterval_value->DIRECT" }, { "R_INTERVAL_UNIT", "repetitionInterval_timeUnit->DIRECT" }, { "R_TIME", "maxNumberOfRepetition->DIRECT" } }));
    descriptor.addMapping(createAggregateObjectMapping("recurrence", Recurrence.class, false, new String[][] { { "S_TYPE", "frequency->DIRECT" }, { "S_WEEK_DAY", "daysOfWeek->DIRECT" }, { "S_WEEK_DAY_RANK", "dayOfWeekRank->DIRECT" }, { "S_MONTH_DAY", "dayOfMonthlyRecurrence_value->DIRECT" }, { "S_DAY", "dayOfMonth_value->DIRECT" }, { "S_MONTH", "month->DIRECT" }, { "S_YEAR", "year_value->DIRECT" }, { "S_HOUR", "time_hour->DIRECT" }, { "S_MINUTE", "time_minute->DIRECT" }, { "S_SECOND", "time_second->DIRECT" } }));
    // Both active-window dates pass through ExplicitDateConverter, so the attribute holds an
    // ExplicitDate while the column holds a java.util.Date.
    descriptor.addMapping(createDirectToFieldMapping("activeFromDate", "S_BEGIN_DATE", false, null, new ExplicitDateConverter()));
    descriptor.addMapping(createDirectToFieldMapping("activeToDate", "S_END_DATE", false, null, new ExplicitDateConverter()));
    descriptor.addMapping(createAggregateObjectMapping("dailyActivationTimeRange", TimeRange.class, true, new String[][] { { "S_BEGIN_HOUR", "startTime->DIRECT" }, { "S_END_HOUR", "endTime->DIRECT" } }));
    descriptor.addMapping(createDirectToFieldMapping("excludedDaysOfWeek", "S_EX_DAYS_WEEK", false, null, new ExcludedDaysOfWeekConverter()));
    // The execution mode is stored as a number: STANDARD_MODE_0 through STANDARD_MODE_5 map to 0
    // through 5, and TRACKING_MODE maps to 6.
    descriptor.addMapping(createEnumMapping("executionMode", "LOG_LEVEL", null, new Object[][] { { ExecutionMode.STANDARD_MODE_0, new BigDecimal(0) }, { ExecutionMode.STANDARD_MODE_1, new BigDecimal(1) }, { ExecutionMode.STANDARD_MODE_2, new BigDecimal(2) }, { ExecutionMode.STANDARD_MODE_3, new BigDecimal(3) }, { ExecutionMode.STANDARD_MODE_4, new BigDecimal(4) }, { ExecutionMode.STANDARD_MODE_5, new BigDecimal(5) }, { ExecutionMode.TRACKING_MODE, new BigDecimal(6) } }));
    return descriptor;
  }
  /**
   * Converts between ExplicitDate attribute values and the Date held in S_BEGIN_DATE and
   * S_END_DATE. Null passes through unchanged in both directions.
   */
  private class ExplicitDateConverter implements Converter
  {
    /**
     * Returning false tells EclipseLink that converted values are not changed in place, so it need
     * not copy them to detect changes.
     */
    public boolean isMutable()
    {
      return false;
    }
    
    public void initialize(DatabaseMapping mapping, Session session)
    {
    }
    
    public Object convertObjectValueToDataValue(Object pPropertyValue, Session pSess)
    {
      if (pPropertyValue == null) {
        return null;
      }
      return ((ExplicitDate)pPropertyValue).toCalendar().getTime();
    }
    
    public Object convertDataValueToObjectValue(Object pDataValue, Session pSess)
    {
      if (pDataValue == null) {
        return null;
      }
      // Calendar.getInstance uses the JVM's default time zone and locale, so the rebuilt
      // ExplicitDate shows the stored instant in that zone.
      Calendar c = Calendar.getInstance();
      c.setTime((Date)pDataValue);
      return new ExplicitDate(c);
    }
  }
  // Stores excluded days as a 7-character pattern; '1' at index (day value - 1) marks an excluded day.
  private static class ExcludedDaysOfWeekConverter implements Converter
  {
    public boolean isMutable()
    {
      return false;
    }
    
    public void initialize(DatabaseMapping mapping, Session session)
    {
    }
    
    public Object convertObjectValueToDataValue(Object pPropertyValue, Session pSess)
    {
      RecurrenceAttributes.DayOfWeek[] days = (RecurrenceAttributes.DayOfWeek[])pPropertyValue;
      // An absent or empty array is stored as null, not as "0000000".
      if ((days == null) || (days.length == 0)) {
        return null;
      }
      // The pattern starts with no day excluded. Each day then sets the single character at its
      // 1-based value, so days with values 2 and 6 give "0100010". A day listed twice just sets
      // the same position again.
      StringBuilder sb = new StringBuilder("0000000");
      for (int i = 0; i < days.length; i++) {
        sb.replace(days[i].getValue() - 1, days[i].getValue(), "1");
      }
      return sb.toString();
    }
    
    public Object convertDataValueToObjectValue(Object pDataValue, Session pSess)
    {
      List<RecurrenceAttributes.DayOfWeek> days = new ArrayList(7);
      String daysPattern = (String)pDataValue;
      // A null column, or one whose length isn't seven, yields no days. Within a valid pattern,
      // any character other than '1' counts as not excluded.
      if ((daysPattern != null) && (daysPattern.length() == 7)) {
        for (int i = 0; i < 7; i++) {
          if ('1' == daysPattern.charAt(i)) {
            // Position i maps back to day value i + 1, so "1000001" yields the days with values 1
            // and 7.
            days.add(RecurrenceAttributes.DayOfWeek.valueOf(i + 1));
          }
        }
      }
      // The result is an array even when no day is excluded, so a null written by the other
      // direction reads back as an empty array.
      return days.toArray(new RecurrenceAttributes.DayOfWeek[0]);
    }
  }
}
