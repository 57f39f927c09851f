/*
 * Gets, adds, lists and deletes scheduler schedules. Lookup is by name, deletion by metadata id,
 * and a name already in use is reported when a schedule is added.
 */
package oracle.odi.domain.runtime.ess;

import java.util.Collection;

import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.Schedule;

/**
 * The schedule definitions of the enterprise scheduler.
 */
public interface IScheduleDefinitionRepository {

  Schedule getScheduleDefinitionForName(String pScheduleName) throws ScheduleDefinitionNotFoundException;

  void addScheduleDefinition(Schedule pSchedule) throws DuplicateScheduleDefinitionException;

  Collection<Schedule> getAllScheduleDefinitions();

  void deleteScheduleDefinition(MetadataObjectId pScheduleMetadataObjectId) throws ScheduleDefinitionNotFoundException;
}
