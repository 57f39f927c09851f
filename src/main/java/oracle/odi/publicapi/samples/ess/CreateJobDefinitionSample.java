package oracle.odi.publicapi.samples.ess;

import java.text.MessageFormat;

import oracle.as.scheduler.JobDefinition;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.runtime.ess.DuplicateJobDefinitionException;
import oracle.odi.domain.runtime.ess.IJobDefinitionRepository;
import oracle.odi.domain.runtime.ess.JobDefinitionNotFoundException;
import oracle.odi.domain.runtime.ess.support.JobDefinitionRepositoryImpl;
import oracle.odi.domain.runtime.startup.StartupParametersBuilder;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.finder.IOdiEnterpriseSchedulerFinder;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;

/**
 * This sample shows how to create JobDefinition instance to be run as part of the ESS service.
 */
public class CreateJobDefinitionSample {

	/**
	 * Entry point method.
	 * 
	 * @param args
	 *            The arguments for the ODI repository connectivity.
	 */
	public static void main(String[] args) {
		SimpleOdiInstanceHandle odiInstanceHandle = SimpleOdiInstanceHandle.create(
				"jdbc:oracle:thin:@localhost:1521:orcl", "oracle.jdbc.driver.OracleDriver", "ESS_ODI11GMASTER",
				"abcd1234", "WORKREP", "SUPERVISOR", "TORRORIX");
		try {

			String schName = "ODIEnterpriseScheduler";
			String jobDefName = "StartTestScenario";

			// Verify if the Enterprise scheduler already exists in the ODI
			// repository.
			IOdiEnterpriseSchedulerFinder enterpriseSchedulerFinder = (IOdiEnterpriseSchedulerFinder) odiInstanceHandle
					.getOdiInstance().getTransactionalEntityManager().getFinder(OdiEnterpriseScheduler.class);
			// A missing scheduler is created with the default settings, so this sample also works
			// without the scheduler sample having run first.
			OdiEnterpriseScheduler enterpriseScheduler = enterpriseSchedulerFinder.findByName("ODIEnterpriseScheduler");
			if (enterpriseScheduler == null) {
				enterpriseScheduler = CreateEnterpriseSchedulerSample.createEnterpiseScheduler(odiInstanceHandle.getOdiInstance(),
						"ODIEnterpriseScheduler");
			}

			// The repository reaches MDS through the connection settings held by the scheduler
			// entity.
			final IJobDefinitionRepository jobDefRepository = new JobDefinitionRepositoryImpl(
					odiInstanceHandle.getOdiInstance(), enterpriseScheduler);

			TransactionTemplate tx = new TransactionTemplate(odiInstanceHandle.getOdiInstance().getTransactionManager());

			// Create a new job definition to get saved in MDS.
			tx.execute(new TransactionCallbackWithoutResult() {
				@Override
				protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
					try {
						StartupParametersBuilder varBuilder = new StartupParametersBuilder();
						varBuilder.setString("TestVar", "TestVal");
						// This literal must equal jobDefName, which names the definition in the
						// messages and in the lookup below.
						jobDefRepository.createNewJobDefinition("StartTestScenario", "TEST", "001",
								varBuilder.toStartupParameters());
					} catch (DuplicateJobDefinitionException e) {
						System.out.println(MessageFormat.format("An ODI Job Defintion already exist with name {0}",
								jobDefName));
						// Rethrowing as a runtime exception makes the callback fail, so main stops
						// before the read-back and the removal.
						throw new OdiRuntimeException(e.getLocalizedMessage(), e);
					}
				}
			});

			// Read the newly created job definition to make sure it was saved
			// in MDS.
			JobDefinition jobDef;
			try {
				// The read happens after the creating transaction has finished, so it checks what
				// actually reached MDS.
				jobDef = jobDefRepository.getJobDefinitionForName("StartTestScenario");
			}
			catch (JobDefinitionNotFoundException e) {
				System.out.println(MessageFormat.format(
						"The ODI Job Defintion did not get created in MDS with name {0}", jobDefName));
				throw new OdiRuntimeException(e.getLocalizedMessage(), e);
			}

			// Now remove the job definition from MDS.
			tx.execute(new TransactionCallbackWithoutResult() {
				@Override
				protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
					// Removing the definition at the end lets the sample run again without hitting
					// the duplicate branch. If the read-back fails, this step never runs.
					jobDefRepository.removeJobDefinition(jobDef);
				}
			});
		} finally {
			odiInstanceHandle.release();
		}
	}
}
