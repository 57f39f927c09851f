/*
 * Stores, finds, lists and deletes ESS schedule definitions through a metadata template built from
 * a metadata session factory. Name lookups and full listings both narrow their queries with the
 * ODI job definition filter from EssUtils, so they only ever see schedules that match it. Lookups
 * first query for metadata ids and then load each schedule by id. Not-found and duplicate
 * conditions raised by the template are turned into the repository's own exceptions, while
 * deletion passes its outcome through unchanged.
 */
package oracle.odi.domain.runtime.ess.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.as.scheduler.Filter;
import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.MetadataService;
import oracle.as.scheduler.Schedule;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.ess.EssMetadataTemplate;
import oracle.odi.core.ess.IMetadataSessionFactory;
import oracle.odi.domain.runtime.ess.DuplicateScheduleDefinitionException;
import oracle.odi.domain.runtime.ess.IScheduleDefinitionRepository;
import oracle.odi.domain.runtime.ess.ScheduleDefinitionNotFoundException;
import oracle.odi.domain.runtime.ess.resources.Messages;
import oracle.odi.domain.util.Assert;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * ESS API implementation of ScheduleDefinitionRepository.
 *
 */
public final class ScheduleDefinitionRepositoryImpl implements IScheduleDefinitionRepository {
  /**
   * The ESS metadata template.
   */
  private EssMetadataTemplate mEssMetadataTemplate;

  /**
   * Create schedule definition repository.
   *
   * @param pOdiInstance ODI instance
   * @param pMetadataSessionFactory metadata session factory
   */
  public ScheduleDefinitionRepositoryImpl(OdiInstance pOdiInstance, IMetadataSessionFactory pMetadataSessionFactory) {
    // The metadata template is the only state; every method reads and writes schedule metadata
    // through it.
    mEssMetadataTemplate = new EssMetadataTemplate(pMetadataSessionFactory);
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.IScheduleDefinitionRepository#getScheduleDefinitionForName(java.lang.String)
   */
  @Override
  public Schedule getScheduleDefinitionForName(String pScheduleName) throws ScheduleDefinitionNotFoundException {
    // An empty or null name fails here before any metadata query is built.
    Assert.hasText(pScheduleName, "schedulerName");

    try {
      // The filter matches the schedule NAME field exactly, so differences in case or partial
      // names do not match.
      final Filter nameFilter = new Filter(MetadataService.QueryField.NAME.fieldName(), Filter.Comparator.EQUALS, pScheduleName);

      // The name filter is combined with the ODI job definition filter using and, so a schedule
      // with the right name that fails the ODI filter is treated as not found.
      final Schedule sch = mEssMetadataTemplate.getScheduleDefinition(mEssMetadataTemplate.queryScheduleDefinition(nameFilter.and(EssUtils.getOdiJobDefinitionFilter())),
              true);
      return sch;

    }
    catch (EmptyResultDataAccessException e) {
      // The template signals an empty query result with EmptyResultDataAccessException, which
      // becomes a not-found error naming the requested schedule.
      throw new ScheduleDefinitionNotFoundException(e, Messages.ERR_ESS_UNABLE_TO_FIND_SCHEDULER_WITH_NAME, pScheduleName);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.IScheduleDefinitionRepository#addScheduleDefinition(oracle.as.scheduler.Schedule)
   */
  @Override
  public void addScheduleDefinition(Schedule pSchedule) throws DuplicateScheduleDefinitionException {
    Assert.notNull(pSchedule, "pScheduler");

    try {
      // Every schedule is added under the same fixed location string, so two schedules with the
      // same name collide there.
      mEssMetadataTemplate.addSchedule(pSchedule, "oracle/odi/ext");
    }
    catch (DataIntegrityViolationException e) {
      // An integrity violation from the template is reported as a duplicate, using the schedule's
      // own name in the error.
      throw new DuplicateScheduleDefinitionException(pSchedule.getName(), e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.IScheduleDefinitionRepository#getAllScheduleDefinitions()
   */
  @Override
  public Collection<Schedule> getAllScheduleDefinitions() {
    // The listing uses the same ODI filter as the name lookup; it returns ids only, and each
    // schedule is loaded separately below.
    final List<MetadataObjectId> allScheduleIdList = mEssMetadataTemplate.queryScheduleDefinitionList(EssUtils.getOdiJobDefinitionFilter(), null, false);
    final ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
    final Iterator<MetadataObjectId> iter = allScheduleIdList.iterator();
    // One metadata fetch is made per id; an empty id list yields an empty list rather than null.
    while (iter.hasNext()) {
      final Schedule schedule = mEssMetadataTemplate.getScheduleDefinition(iter.next(), true);
      scheduleList.add(schedule);
    }
    return scheduleList;
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.IScheduleDefinitionRepository#deleteScheduleDefinition(oracle.as.scheduler.MetadataObjectId)
   */
  @Override
  public void deleteScheduleDefinition(MetadataObjectId pScheduleMetadataObjectId) throws ScheduleDefinitionNotFoundException {
    // No exception translation happens here, so whatever the template throws for an unknown id
    // reaches the caller as is.
    mEssMetadataTemplate.deleteSchedule(pScheduleMetadataObjectId);
  }
}
