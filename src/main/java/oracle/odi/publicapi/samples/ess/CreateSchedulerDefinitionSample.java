/*
 * Creates a weekly schedule definition in MDS through an Enterprise Scheduler, then reads it back
 * by name. The scheduler is looked up by name and, if absent, created with default settings by
 * CreateEnterpriseSchedulerSample. A ScheduleDefinitionRepositoryImpl bound to the instance and
 * that scheduler adds the schedule inside a transaction. After that transaction ends, the
 * definition is fetched again. A duplicate or missing definition is printed and rethrown as
 * OdiRuntimeException, and the repository handle is released on every path.
 */
package oracle.odi.publicapi.samples.ess;

import java.text.MessageFormat;
import java.util.Calendar;

import oracle.as.scheduler.Recurrence;
import oracle.as.scheduler.RecurrenceFields;
import oracle.as.scheduler.Schedule;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.runtime.ess.DuplicateScheduleDefinitionException;
import oracle.odi.domain.runtime.ess.IScheduleDefinitionRepository;
import oracle.odi.domain.runtime.ess.ScheduleDefinitionNotFoundException;
import oracle.odi.domain.runtime.ess.support.ScheduleDefinitionRepositoryImpl;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.finder.IOdiEnterpriseSchedulerFinder;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;

/**
 * This sample shows how to create a schedule definition in MDS through an
 * Enterprise Scheduler.
 */
public class CreateSchedulerDefinitionSample {

	/**
	 * Entry point method.
	 * 
	 * @param args
	 *            The arguments for the ODI repository connectivity.
	 */
	public static void main(String[] args) {
		// Every later step goes through this handle's OdiInstance, so it must be released in the
		// finally block.
		SimpleOdiInstanceHandle odiInstanceHandle = SimpleOdiInstanceHandle.create(
				"jdbc:oracle:thin:@localhost:1521:orcl", "oracle.jdbc.driver.OracleDriver", "ESS_ODI11GMASTER",
				"abcd1234", "WORKREP", "SUPERVISOR", "TORRORIX");
		try {

			String schdulerName = "ODIEnterpriseScheduler";
			String schDefName = "TestScheduleForOdi";

			// Verify if the Enterprise scheduler already exists in the ODI
			// repository.
			IOdiEnterpriseSchedulerFinder enterpriseSchedulerFinder = (IOdiEnterpriseSchedulerFinder) odiInstanceHandle
					.getOdiInstance().getTransactionalEntityManager().getFinder(OdiEnterpriseScheduler.class);
			OdiEnterpriseScheduler enterpriseScheduler = enterpriseSchedulerFinder.findByName("ODIEnterpriseScheduler");
			if (enterpriseScheduler == null) {
				// The default creation runs and persists in its own transaction, so the scheduler
				// exists before the repository below is built on it.
				enterpriseScheduler = CreateEnterpriseSchedulerSample.createEnterpiseScheduler(odiInstanceHandle.getOdiInstance(),
						"ODIEnterpriseScheduler");
			}

			// Declared final so the anonymous callback can capture it.
			final IScheduleDefinitionRepository schDefRepository = new ScheduleDefinitionRepositoryImpl(
					odiInstanceHandle.getOdiInstance(), enterpriseScheduler);

			TransactionTemplate tx = new TransactionTemplate(odiInstanceHandle.getOdiInstance().getTransactionManager());

			// Create a new schedule defintion to get saved in MDS.
			tx.execute(new TransactionCallbackWithoutResult() {
				@Override
				protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
					try {
						// getInstance starts from the current time. The fields below overwrite
						// everything down to seconds, but milliseconds keep their current value.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, 2005);
						// Calendar.MONTH counts from 0, so 6 selects the seventh month.
						cal.set(Calendar.MONTH, 6); // Note: zero based!
						cal.set(Calendar.DAY_OF_MONTH, 1);
						cal.set(Calendar.HOUR_OF_DAY, 9);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						// Sets a weekly frequency with an interval of 1, starting at cal.
						Recurrence recur = new Recurrence(RecurrenceFields.FREQUENCY.WEEKLY, 1, cal, null);
						Schedule sch = new Schedule(schDefName, "Sample schedule created from ODI SDK.", recur);
						// A second run with the same schDefName reaches the catch below.
						schDefRepository.addScheduleDefinition(sch);
					} catch (DuplicateScheduleDefinitionException e) {
						System.out.println(MessageFormat.format("A Schedule Defintion already exist with name {0}",
								schDefName));
						// Wrapping in a runtime exception lets the failure leave execute and end
						// main before the read-back.
						throw new OdiRuntimeException(e.getLocalizedMessage(), e);
					}
				}
			});

			// Read the newly created schedule definition to make sure it was
			// saved in MDS.
			Schedule readSchedule = null;
			try {
				// This runs after execute has returned, so it checks what the finished transaction
				// stored rather than in-transaction state.
				readSchedule = schDefRepository.getScheduleDefinitionForName("TestScheduleForOdi");
			}
			catch (ScheduleDefinitionNotFoundException e) {
				System.out.println(MessageFormat.format(
						"The Schedule Defintion did not get created in MDS with name {0}", schDefName));
				throw new OdiRuntimeException(e.getLocalizedMessage(), e);
			}
		} finally {
			odiInstanceHandle.release();
		}
	}
}
