/*
 * Gives callers one object for adding, updating, deleting, fetching and querying scheduler job
 * definitions, schedules and job types, all through a single MetadataServiceHandle. Every method
 * forwards to the MetadataService with the stored handle as its first argument, so all calls on
 * one instance share that handle. The session ends when commit or release closes the handle. The
 * two differ only in the flag they pass to close.
 */
package oracle.odi.core.ess.support;

import java.util.Enumeration;

import oracle.as.scheduler.Filter;
import oracle.as.scheduler.JobDefinition;
import oracle.as.scheduler.JobType;
import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.MetadataService;
import oracle.as.scheduler.MetadataServiceHandle;
import oracle.as.scheduler.Schedule;
import oracle.as.scheduler.SchedulerException;
import oracle.odi.core.ess.IMetadataSession;

import org.springframework.util.Assert;

/**
 * Default implementation of a metadata session
 * 
 * @see IMetadataSession
 *
 */
public class DefaultMetadataSession implements IMetadataSession {

  /**
   * Service that carries out every operation. It is set only in the constructor and is never null,
   * because the constructor asserts it.
   */
  private MetadataService     mMetadataService;
  /**
   * Handle passed to every service call, so all work done through this session goes through one
   * handle until commit or release closes it.
   */
  private MetadataServiceHandle   mHandle;

  /**
   * Spring's Assert.notNull throws IllegalArgumentException with the given message when either
   * argument is null, so no session exists without both.
   */
  public DefaultMetadataSession(MetadataService pMetadataService, MetadataServiceHandle pHandle) {
    Assert.notNull(pMetadataService, "MetadataService cannot be Null.");
    Assert.notNull(pHandle, "MetadataServiceHandle cannot be Null.");
    
    mMetadataService = pMetadataService;
    mHandle = pHandle;
  }

  @Override
  public void addJobDefinition(JobDefinition pJobDef, String pPackageName) throws SchedulerException {
    mMetadataService.addJobDefinition(mHandle, pJobDef, pPackageName);
  }

  @Override
  public void addSchedule(Schedule pSchedule, String pPackageName) throws SchedulerException {
    mMetadataService.addScheduleDefinition(mHandle, pSchedule, pPackageName);
  }

  // Closes the handle, keeping the changes
  @Override
  public void commit() throws SchedulerException {
    // commit and release differ only in this flag: false here and true in release.
    mMetadataService.close(mHandle, false);
  }
 
  // Closes the handle, discarding the changes
  @Override
  public void release() throws SchedulerException {
    mMetadataService.close(mHandle, true);
  }

  @Override
  public void removeJobDefinition(MetadataObjectId pJobDefId) throws SchedulerException {
    mMetadataService.deleteJobDefinition(mHandle, pJobDefId);
  }

  @Override
  public void removeSchedule(MetadataObjectId pScheduleId) throws SchedulerException {
    mMetadataService.deleteScheduleDefinition(mHandle, pScheduleId);
  }

  @Override
  public void updateJobDefinition(MetadataObjectId pJobDefId, JobDefinition pJobDef) throws SchedulerException {
    mMetadataService.updateJobDefinition(mHandle, pJobDefId, pJobDef);
  }

  @Override
  public void updateSchedule(MetadataObjectId pScheduleId, Schedule pSchedule) throws SchedulerException {
    mMetadataService.updateScheduleDefinition(mHandle, pScheduleId, pSchedule);
  }

  @Override
  public Enumeration<MetadataObjectId> queryJobDefinitions(Filter pFilter, MetadataService.QueryField pOrderBy, boolean pAscending) throws SchedulerException {
    // Returns only matching ids, ordered by pOrderBy in the direction pAscending gives; pass an id
    // to getJobDefinition to load the definition itself.
    return mMetadataService.queryJobDefinitions(mHandle, pFilter, pOrderBy, pAscending);
  }
  
  @Override
  public Enumeration<MetadataObjectId> querySchedules(Filter pFilter, MetadataService.QueryField pOrderBy, boolean pAscending) throws SchedulerException {
    return mMetadataService.querySchedules(mHandle, pFilter, pOrderBy, pAscending);
  }

  @Override
  public JobDefinition getJobDefinition(MetadataObjectId pJobId, boolean pForUpdate) throws SchedulerException {
    // pForUpdate is passed through unchanged, so what it does to the returned definition is up to
    // the service.
    return mMetadataService.getJobDefinition(mHandle, pJobId, pForUpdate);
  }
  
  @Override
  public Schedule getSchedule(MetadataObjectId pScheduleId, boolean pForUpdate) throws SchedulerException {
    return mMetadataService.getScheduleDefinition(mHandle, pScheduleId, pForUpdate);
  }

  @Override
  public JobType getJobType(MetadataObjectId pTypeId, boolean pForUpdate) throws SchedulerException {
    return mMetadataService.getJobType(mHandle, pTypeId, pForUpdate);
  }
  
  @Override
  public Enumeration<MetadataObjectId> queryJobTypes(Filter pFilter, MetadataService.QueryField pOrderBy, boolean pAscending) throws SchedulerException {
    return mMetadataService.queryJobTypes(mHandle, pFilter, pOrderBy, pAscending);
  }

  @Override
  public void addJobType(JobType pJobType, String pPackageName) throws SchedulerException {
    mMetadataService.addJobType(mHandle, pJobType, pPackageName);
  }
}
