package oracle.odi.core.ess;

import java.util.Enumeration;

import oracle.as.scheduler.Filter;
import oracle.as.scheduler.JobDefinition;
import oracle.as.scheduler.JobType;
import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.MetadataService;
import oracle.as.scheduler.Schedule;
import oracle.as.scheduler.SchedulerException;

/**
 * The IMetadataSession represents a connection or handle when accessing the ESS
 * Metadata service API. This class is based on the {@link oracle.as.scheduler.MetadataService}
 * and provides some of the same methods but removes the need to pass in a Connection object.
 */
public interface IMetadataSession {

  /**
   * Releases this session.
   * 
   * @throws SchedulerException
   *           On errors communicating with the persistence layer.
   */
  public void release() throws SchedulerException;
  
  /**
   * Commits a transaction to the database.
   * 
   * @throws SchedulerException
   *           On errors communicating with the persistence layer.
   */
  public void commit() throws SchedulerException;

  /**
   * Adds a job definition.
   * @see oracle.as.scheduler.MetadataService#addJobDefinition(java.sql.Connection, JobDefinition, String)
   */
  public void addJobDefinition(JobDefinition pJobDefinition, String pPackageName) throws SchedulerException;
  
  /**
   * Updates an existing job definition.
   * @see oracle.as.scheduler.MetadataService#updateJobDefinition(java.sql.Connection, MetadataObjectId, JobDefinition)
   */
  public void updateJobDefinition(MetadataObjectId pJobId, JobDefinition pJobDefinition) throws SchedulerException;
  
  /**
   * Removes the job definition.
   * @see oracle.as.scheduler.MetadataService#removeJobDefinition(java.sql.Connection, MetadataObjectId)
   */
  public void removeJobDefinition(MetadataObjectId pJobId) throws SchedulerException;
  
  /**
   * Adds a new schedule.
   * @param pSchedule
   * @param pPackageName
   * @see oracle.as.scheduler.MetadataService#addSchedule(java.sql.Connection, Schedule, String)
   */
  public void addSchedule(Schedule pSchedule, String pPackageName) throws SchedulerException;

  /**
   * Add a new job type. 
   * @param pJobType
   * @param pPackageName
   * @see {@link oracle.as.scheduler.MetadataService#addJobType(java.sql.Connection, JobType, String)}
   */
  public void addJobType(JobType pJobType, String pPackageName) throws SchedulerException;

  
  /**
   * Updates an existing schedule.
   * @see oracle.as.scheduler.MetadataService#updateSchedule(java.sql.Connection, MetadataObjectId, Schedule)
   */
  public void updateSchedule(MetadataObjectId pScheduleId, Schedule pSchedule) throws SchedulerException;
  
  /**
   * Removes the schedule.
   * @see oracle.as.scheduler.MetadataService#removeSchedule(java.sql.Connection, MetadataObjectId)
   */
  public void removeSchedule(MetadataObjectId pScheduleId) throws SchedulerException;
  
  /**
   * Searches the ESS database for Schedules.
   * @see oracle.as.scheduler.MetadataService#querySchedules(java.sql.Connection, oracle.as.scheduler.Filter, QueryField, boolean)
   */
  public Enumeration<MetadataObjectId> querySchedules(Filter pFilter, MetadataService.QueryField pOrderBy, boolean pAscending) throws SchedulerException;
  
  /**
   * Searches the ESS database for JobDefinitions.
   * @see {@link oracle.as.scheduler.MetadataService#queryJobDefinitions(java.sql.Connection, Filter, QueryField, boolean)}
   */
  public Enumeration<MetadataObjectId> queryJobDefinitions(Filter pFilter, MetadataService.QueryField pOrderBy, boolean pAscending) throws SchedulerException;
  
  /**
   * Retrieve the job definition.
   * @param pJobId
   * @param pForUpdate
   * @return JobDefinition
   * @see {@link oracle.as.scheduler.MetadataService#getJobDefinition(java.sql.Connection, MetadataObjectId, boolean)}.
   */
  public JobDefinition getJobDefinition(MetadataObjectId pJobId, boolean pForUpdate) throws SchedulerException;
  
  /**
   * Retrieve a schedule.
   * @param pScheduleId
   * @param pForUpdate
   * @return A Schedule
   * @see {@link oracle.as.scheduler.MetadataService#getSchedule(java.sql.Connection, MetadataObjectId, boolean)}
   */
  public Schedule getSchedule(MetadataObjectId pScheduleId, boolean pForUpdate) throws SchedulerException;
  
  /**
   * Retrieve the jobtype instance.
   * @param pTypeId
   * @param pForUpdate
   * @return instance of a job type found
   * @see {@link oracle.as.scheduler.MetadataService#getJobType(java.sql.Connection, MetadataObjectId, boolean)}
   */
  public JobType getJobType(MetadataObjectId pTypeId, boolean pForUpdate) throws SchedulerException;
  
  /**
   * Queries the ESS database for job types.
   * @see {@link oracle.as.scheduler.MetadataService#queryJobTypes(java.sql.Connection, Filter, QueryField, boolean)}
   */
  public Enumeration<MetadataObjectId> queryJobTypes(Filter pFilter, MetadataService.QueryField pOrderBy, boolean pAscending) throws SchedulerException;

}
