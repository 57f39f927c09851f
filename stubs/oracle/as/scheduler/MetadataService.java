// Stand-in for the enterprise scheduler client API: metadata service contract; its implementation lives on the scheduler server (not rebuilt).
package oracle.as.scheduler;

import java.util.Enumeration;

public interface MetadataService {
  enum QueryField {
    NAME, PACKAGE;

    public String fieldName() { return name(); }
  }

  MetadataServiceHandle open() throws MetadataServiceException;
  void close(MetadataServiceHandle pHandle, boolean pAbort) throws MetadataServiceException;
  void addJobDefinition(MetadataServiceHandle pHandle, JobDefinition pJobDef, String pPackageName) throws SchedulerException;
  void addJobType(MetadataServiceHandle pHandle, JobType pJobType, String pPackageName) throws SchedulerException;
  void addScheduleDefinition(MetadataServiceHandle pHandle, Schedule pSchedule, String pPackageName) throws SchedulerException;
  void deleteJobDefinition(MetadataServiceHandle pHandle, MetadataObjectId pId) throws SchedulerException;
  void deleteScheduleDefinition(MetadataServiceHandle pHandle, MetadataObjectId pId) throws SchedulerException;
  void updateJobDefinition(MetadataServiceHandle pHandle, MetadataObjectId pId, JobDefinition pJobDef) throws SchedulerException;
  void updateScheduleDefinition(MetadataServiceHandle pHandle, MetadataObjectId pId, Schedule pSchedule) throws SchedulerException;
  JobDefinition getJobDefinition(MetadataServiceHandle pHandle, MetadataObjectId pId, boolean pForUpdate) throws SchedulerException;
  Schedule getScheduleDefinition(MetadataServiceHandle pHandle, MetadataObjectId pId, boolean pForUpdate) throws SchedulerException;
  JobType getJobType(MetadataServiceHandle pHandle, MetadataObjectId pId, boolean pForUpdate) throws SchedulerException;
  Enumeration<MetadataObjectId> queryJobDefinitions(MetadataServiceHandle pHandle, Filter pFilter, QueryField pOrderBy, boolean pAscending) throws SchedulerException;
  Enumeration<MetadataObjectId> querySchedules(MetadataServiceHandle pHandle, Filter pFilter, QueryField pOrderBy, boolean pAscending) throws SchedulerException;
  Enumeration<MetadataObjectId> queryJobTypes(MetadataServiceHandle pHandle, Filter pFilter, QueryField pOrderBy, boolean pAscending) throws SchedulerException;
}
