package oracle.odi.publicapi.samples.ess;

import java.text.MessageFormat;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.finder.IOdiEnterpriseSchedulerFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;

/**
 * This sample shows how to create EnterpiseScheduler instances.
 * A Enterprise Scheduler is gathering ESS access information so we
 * can communcate with the Enterprise Scheduler Service (ESS) embedded in the container
 * (e.g. the Weblogic server) of the ODI agent in order to schedule and activate JobDefinitons
 *  in MDS etc...
 */
public class CreateEnterpriseSchedulerSample {

	/**
	 * Constructor.
	 */
	public CreateEnterpriseSchedulerSample() {
	}

	/**
	 * Entry point method.
	 * 
	 * @param args
	 *            ODI Repository info
	 */
	public static void main(String[] args) {
		// The handle holds the repository connection, so every path below must reach the release
		// in the finally block.
		SimpleOdiInstanceHandle odiInstanceHandle = SimpleOdiInstanceHandle.create(
				"jdbc:oracle:thin:@localhost:1521:orcl", "oracle.jdbc.driver.OracleDriver", "ESS_ODI11GMASTER",
				"abcd1234", "WORKREP", "SUPERVISOR", "TORRORIX");
		try {

			String schName = "ODIEnterpriseScheduler";

			// Verify if the Enterprise scheduler already exists in the ODI repository.
			IOdiEnterpriseSchedulerFinder enterpriseSchedulerFinder = (IOdiEnterpriseSchedulerFinder) odiInstanceHandle
					.getOdiInstance().getTransactionalEntityManager().getFinder(OdiEnterpriseScheduler.class);
			// Both other samples look up this same name and reuse what they find. Creating a
			// second scheduler under that name is refused here, so a rerun of this sample fails
			// instead.
			OdiEnterpriseScheduler enterpriseScheduler = enterpriseSchedulerFinder.findByName("ODIEnterpriseScheduler");
			if (enterpriseScheduler != null) {
				// We found an Enterprise Scheduler with the same name
				throw new RuntimeException(MessageFormat.format("An Enterprise Scheduler is already named {0}",
						schName));
			}
			// Creation runs in its own transaction, separate from the lookup above.
			createEnterpiseScheduler(odiInstanceHandle.getOdiInstance(), schName);
		} finally {
			odiInstanceHandle.release();
		}
	}

	/**
	 * Create a new Enterpise Scheduler topology object for defaulted settings.
	 * 
	 * @param pOdiInstance
	 *            ODI Instance.
	 * @param pName
	 *            Name of the Enterprise Scheduler.
	 * @return New Enterprise Scheduler instance
	 */
	public final static OdiEnterpriseScheduler createEnterpiseScheduler(final OdiInstance pOdiInstance,
			final String pName) {
		TransactionTemplate tx = new TransactionTemplate(pOdiInstance.getTransactionManager());
		// All entity work stays inside the callback so the persist happens within the template's
		// transaction. The cast is needed because execute returns Object.
		return (OdiEnterpriseScheduler) tx.execute(new ITransactionCallback() {
			@Override
			public Object doInTransaction(ITransactionStatus pStatus) {
				OdiEnterpriseScheduler sch = new OdiEnterpriseScheduler();
				sch.setName(pName);
				sch.setInitialContextFactory("weblogic.jndi.WLInitialContextFactory");
				sch.setProviderUrl("t3://localhost:7001");
				sch.setSecurityCredentials(ObfuscatedString.obfuscate("weblogic", pOdiInstance));
				sch.setSecurityPrincipal("weblogic");
				sch.setMetadataServiceJndiName("oracledischeduler/metadataservice");
				sch.setRuntimeServiceJndiName("oracledischeduler/runtimeservice");
				// The returned entity is the one just persisted, so callers can hand it straight
				// to the repository classes.
				pOdiInstance.getTransactionalEntityManager().persist(sch);
				return sch;
			}
		});
	}

	/**
	 * Create a new Eterprise Scheduler topology object.
	 * 
	 * @param pOdiInstance
	 *            ODI Instance.
	 * @param pName
	 *            Name of the Enterprise Scheduler.
	 * @param factory
	 *            JNDI Inital Context.
	 * @param providerUrl
	 *            JNDI Provider URL.
	 * @param username
	 *            Security principal username.
	 * @param password
	 *            Security credentials password (null for none).
	 * @param metadataJNDI
	 *            The JNDI name of the metadata service.
	 * @param runtimeJNDI
	 *            The JNDI name of the runtime service.
	 * @param runtimeUsername
	 *            The Runtime service username.
	 * @param runtimePassword
	 *            The Runtime service password.
	 * @param asynchJndiName
	 *            The asynchronous communication service JNDI name.
	 * @return New Enterprise Scheduler instance
	 */
	public final static OdiEnterpriseScheduler createEnterpiseScheduler(final OdiInstance pOdiInstance,
			final String pName, final String factory, final String providerUrl, final String username,
			final String password, final String metadataJNDI, final String runtimeJNDI, final String runtimeUsername,
			final String runtimePassword, final String asynchJndiName) {
		TransactionTemplate tx = new TransactionTemplate(pOdiInstance.getTransactionManager());
		return (OdiEnterpriseScheduler) tx.execute(new ITransactionCallback() {
			@Override
			public Object doInTransaction(ITransactionStatus pStatus) {
				OdiEnterpriseScheduler sch = new OdiEnterpriseScheduler();
				sch.setName(pName);
				sch.setInitialContextFactory(factory);
				sch.setProviderUrl(providerUrl);
				sch.setSecurityPrincipal(username);
				sch.setSecurityCredentials(password == null ? null : ObfuscatedString.obfuscate(password, pOdiInstance));
				sch.setMetadataServiceJndiName(metadataJNDI);
				sch.setRuntimeServiceJndiName(runtimeJNDI);
				sch.setSecurityRuntimePrincipal(runtimeUsername);
				// The runtime credentials depend on runtimeUsername, not runtimePassword: a null
				// username always leaves them null, whatever password is passed.
				sch.setSecurityRuntimeCredentials(runtimeUsername == null ? null : ObfuscatedString.obfuscate(
						runtimePassword, pOdiInstance));
				sch.setAsyncJndiName(asynchJndiName);
				pOdiInstance.getTransactionalEntityManager().persist(sch);
				return sch;
			}
		});
	}
}
