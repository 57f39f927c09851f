package oracle.odi.core.ess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.as.scheduler.Filter;
import oracle.as.scheduler.JobDefinition;
import oracle.as.scheduler.JobType;
import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.MetadataService;
import oracle.as.scheduler.Schedule;
import oracle.as.scheduler.SchedulerException;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.util.Assert;

/**
 * Template for ESS metadata operations. Each call obtains a metadata session and releases it afterwards.
 */
public class EssMetadataTemplate
{
  /**
   * Source of the metadata sessions. Every public operation gets one session and releases it
   * before returning.
   */
  private IMetadataSessionFactory mMetadataSessionFactory;
  
  /**
   * Constructor to set the session factory to use.
   * @param pSessionFactory
   */
  public EssMetadataTemplate(IMetadataSessionFactory pSessionFactory) {
    mMetadataSessionFactory = pSessionFactory;
  }
  
  /**
   * Translate the exception into the appropriate exception.
   * 
   * @param pException
   * @return The translated Exception
   */
  public RuntimeException translateSchedulerException(SchedulerException pException) {
    // Exceptions the session utilities can map become Spring DataAccessExceptions. Anything else,
    // signalled by a null result, is wrapped in a plain RuntimeException with the same message and
    // cause.
    DataAccessException dae = MetadataSessionFactoryUtils.convertMetadataServiceExceptionIfPossible(pException);
    if (dae != null) {
      return dae;
    } else {
      return new RuntimeException(pException.getMessage(), pException);
    }
  }

  /**
   * Add the specified jobdefinition to ESS.
   * @param pJobDefinition
   * @param pPackageName
   */
  public void addJobDefinition(JobDefinition pJobDefinition, String pPackageName) throws DataAccessException {
    // The argument check fails with IllegalArgumentException before any session is obtained. The
    // package name is not checked.
    Assert.notNull(pJobDefinition, "jobDefinition must not be null");
    
    // The session is obtained outside the try, so if getting it fails there is nothing to release.
    // Once obtained, the finally block always releases it, on success and on failure.
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      session.addJobDefinition(pJobDefinition, pPackageName);
    } catch (SchedulerException e) {
      // The exception is translated before the finally block releases the session, so release
      // happens after the translated exception is created.
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);
    }
  }

  /**
   * Add the specified jobtype to ESS.
   * @param pJobType
   * @param pPackageName
   */
  public void addJobType(JobType pJobType, String pPackageName) {
    Assert.notNull(pJobType, "jobType must not be null");
    
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      session.addJobType(pJobType, pPackageName);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);
    }
  }
  
  /**
   * Update the jobDefinition.
   * @param pJobId
   * @param pJobDefinition
   */
  public void updateJobDefinition(MetadataObjectId pJobId, JobDefinition pJobDefinition) throws DataAccessException {
    Assert.notNull(pJobId, "jobId must not be null");
    Assert.notNull(pJobDefinition, "jobDefinition must be not null");

    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      session.updateJobDefinition(pJobId, pJobDefinition);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);
    }
  }
  
  /**
   * Delete the jobDefinition.
   * @param pJobId
   */
  public void deleteJobDefinition(MetadataObjectId pJobId) throws DataAccessException {
    Assert.notNull(pJobId, "jobId must not be null");
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      session.removeJobDefinition(pJobId);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);
    }
  }

  /**
   * Add the schedule to ESS.
   * @param pSchedule
   * @param pPackageName
   */
  public void addSchedule(Schedule pSchedule, String pPackageName) throws DataAccessException {
    Assert.notNull(pSchedule, "schedule must not be null");
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      session.addSchedule(pSchedule, pPackageName);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);
    }
  }
  
  /**
   * Update the schedule definition in ESS.
   * @param pScheduleId
   * @param pSchedule
   */
  public void udpateSchedule(MetadataObjectId pScheduleId, Schedule pSchedule) throws DataAccessException {
    // The method name is kept as spelled. Callers depend on it.
    Assert.notNull(pScheduleId, "scheduleId must not be null");
    Assert.notNull(pSchedule, "schedule must not be null");
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      session.updateSchedule(pScheduleId, pSchedule);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);
    }
  }

  /**
   * Delete the schedule from ESS.
   * @param pScheduleId
   */
  public void deleteSchedule(MetadataObjectId pScheduleId) throws DataAccessException {
    Assert.notNull(pScheduleId, "scheduleId must not be null");
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      session.removeSchedule(pScheduleId);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);      
    }
  }
  
  /**
   * Get the job definition
   * @param pJobId
   * @param pForUpdate
   * @return A JobDefinition
   */
  public JobDefinition getJobDefinition(MetadataObjectId pJobId, boolean pForUpdate) {
    Assert.notNull(pJobId, "jobId must not be null");
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      // The finally block releases the session before the caller receives the definition.
      return session.getJobDefinition(pJobId, pForUpdate);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);      
    }
  }
  
  /**
   * Get a schedule definition.
   * @param pScheduleId
   * @param pForUpdate
   * @return A Schedule
   */
  public Schedule getScheduleDefinition(MetadataObjectId pScheduleId, boolean pForUpdate) {
    Assert.notNull(pScheduleId, "scheduleId must not be null");
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      return session.getSchedule(pScheduleId, pForUpdate);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);      
    }
  }

  /**
   * Find the jobdefinition matching the specified filter. 
   * @param pFilter
   * @return The single metadataobjectid returned.
   * @throws EmptyResultDataAccessException if no elements were found in the enumeration
   */
  public MetadataObjectId queryJobDefinition(Filter pFilter) {
    // Ordering is not requested. requiredSingleResult throws EmptyResultDataAccessException when
    // nothing matches and IncorrectResultSizeDataAccessException when more than one id matches.
    return DataAccessUtils.requiredSingleResult(queryJobDefinitionList(pFilter, null, false));
  }
  
  /**
   * Find jobdefinition using the given filter.
   * @param pFilter
   * @param pOrderBy
   * @param pAscending
   * @return List of metadataObjectIds. Empty List is returned when no objectIds were found.
   */
  public List<MetadataObjectId> queryJobDefinitionList(Filter pFilter, MetadataService.QueryField pOrderBy, boolean pAscending) {
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      // The enumeration is copied into a list while the session is still open, so the result stays
      // readable after the finally block releases the session. No match gives an empty list.
      return Collections.list(session.queryJobDefinitions(pFilter, pOrderBy, pAscending));
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);      
    }
  }
  
  /**
   * Search for schedule definitions and return the object ids.
   * @param pFilter
   * @param pOrderBy
   * @param pAscending
   * @return List of metadataobjectIds. Empty List is returned when no objectIds were found.
   */
  public List<MetadataObjectId> queryScheduleDefinitionList(Filter pFilter, MetadataService.QueryField pOrderBy, boolean pAscending) {
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      return Collections.list(session.querySchedules(pFilter, pOrderBy, pAscending));
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);      
    }
  }
  
  /**
   * Find the single schedule definition matching the given filter.
   * @param pFilter
   * @return The metadata object id of the schedule definition.
   * @throws EmptyResultDataAccessException if no elements were found in the enumeration
   */
  public MetadataObjectId queryScheduleDefinition(Filter pFilter) {
    // Same rules as queryJobDefinition: exactly one match is required, and zero or several matches
    // throw.
    return DataAccessUtils.requiredSingleResult(queryScheduleDefinitionList(pFilter, null, false));
  }

  /**
   * Find multiple schedule definitions.
   * @param pScheduleIds
   * @param pForUpdate use "select for update" to lock the schedule definition when returned.
   * @return A list of schedule definitions
   */
  public List<Schedule> getScheduleDefinitions(List<MetadataObjectId> pScheduleIds, boolean pForUpdate) {
    Assert.notNull(pScheduleIds, "scheduleIds must not be null");
    // Each id is fetched through getScheduleDefinition, so every lookup uses its own session. The
    // first failure throws and the partly filled list is discarded. Order and duplicate ids are
    // kept as given.
    List<Schedule> schedules = new ArrayList<Schedule>(pScheduleIds.size());
    for (MetadataObjectId id : pScheduleIds) {
      schedules.add(getScheduleDefinition(id, pForUpdate));
    }
    return schedules;
  }
  
  /**
   * Find multiple job definitions.
   * @param pJobIds
   * @param pForUpdate
   * @return Multiple job definitions.
   */
  public List<JobDefinition> getJobDefinitions(List<MetadataObjectId> pJobIds, boolean pForUpdate) {
    Assert.notNull(pJobIds, "jobIds must not be null");
    // Same per-id rules as getScheduleDefinitions: one session per lookup, order and duplicates
    // kept, and the first failure aborts the whole call.
    List<JobDefinition> jobs = new ArrayList<JobDefinition>(pJobIds.size());
    for (MetadataObjectId id : pJobIds) {
      jobs.add(getJobDefinition(id, pForUpdate));
    }
    return jobs;      
  }

  /**
   * Search for a single job type with the specified filter.
   * @param pFilter
   * @return metadata object id of the jobtype found.
   * @throws IncorrectResultSizeDataAccessException if more than one job type was found by this filter. Returns null when
   *           no job types were found. 
   */
  public MetadataObjectId queryJobType(Filter pFilter) {
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      // singleResult returns null when no job type matches and throws
      // IncorrectResultSizeDataAccessException for more than one. The enumeration is copied before
      // the session is released.
      return DataAccessUtils.singleResult(Collections.list(session.queryJobTypes(pFilter, null, false)));
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);            
    }
  }
  
  /**
   * Get the full job type instance.
   * 
   * @param pTypeId
   * @param pForUpdate
   * @return jobtype found.
   */
  public JobType getJobType(MetadataObjectId pTypeId, boolean pForUpdate) {
    // Unlike the other getters, there is no null check on the id. A null id goes straight to the
    // session.
    IMetadataSession session = MetadataSessionFactoryUtils.getMetadataSession(mMetadataSessionFactory);
    try {
      return session.getJobType(pTypeId, pForUpdate);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      MetadataSessionFactoryUtils.releaseMetadataSession(session, mMetadataSessionFactory);         
    }
  }
}
