/*
 * Static helpers that look up enterprise scheduler services over JNDI and open sessions on them,
 * using the context settings held by an OdiEnterpriseScheduler. Each lookup asks the scheduler for
 * an initial context, looks up the configured JNDI name and narrows the result to the remote
 * service interface. The session methods then open the service and wrap it together with the
 * handle returned by open().
 */
package oracle.odi.domain.topology;

import javax.naming.CommunicationException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import oracle.as.scheduler.MetadataService;
import oracle.as.scheduler.MetadataServiceRemote;
import oracle.as.scheduler.RuntimeService;
import oracle.as.scheduler.RuntimeServiceRemote;
import oracle.odi.core.ess.IMetadataSession;
import oracle.odi.core.ess.IRuntimeSession;
import oracle.odi.core.ess.support.DefaultMetadataSession;
import oracle.odi.core.ess.support.DefaultRuntimeSession;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.resources.Messages;

/**
 * Class to manage connections to Enterprise Scheduler
 */
public class OdiEnterpriseSchedulerConnector {
	/**
	 * Protected and static so that OdiEnterpriseScheduler, in the same package, can reuse it. A
	 * NamingException from building the context or from the lookup goes to the caller.
	 */
	protected static MetadataService lookupMetadataService(
			OdiEnterpriseScheduler essScheduler) throws NamingException {
		InitialContext ctx = essScheduler.createEssInitialContext();
		Object service = ctx.lookup(essScheduler.getMetadataServiceJndiName());
		// narrow checks that the looked-up object fits the remote interface before it is returned
		// as a MetadataService.
		return (MetadataServiceRemote) PortableRemoteObject.narrow(service,
				MetadataServiceRemote.class);
	}

	protected static RuntimeService lookupRuntimeService(
			OdiEnterpriseScheduler essScheduler) throws NamingException {
		InitialContext ctx = essScheduler.createEssRuntimeInitialContext();
		Object service = ctx.lookup(essScheduler.getRuntimeServiceJndiName());
		return (RuntimeServiceRemote) PortableRemoteObject.narrow(service,
				RuntimeServiceRemote.class);
	}

	public static IMetadataSession createMetadataSession(OdiEnterpriseScheduler essScheduler) {
		try {
			MetadataService ms = lookupMetadataService(essScheduler);
			return new DefaultMetadataSession(ms, ms.open());
		} catch (CommunicationException e) {
			// Connection failures get a message naming the scheduler's provider URL; any other
			// exception is wrapped as it is.
			throw new DomainRuntimeException(e,
					Messages.ERR_TOPOLOGY_ERROR_DURING_CONNECTION, essScheduler.getProviderUrl());
		} catch (Exception e) {
			throw new DomainRuntimeException(e);
		}

	}

	/**
	 * Same flow as createMetadataSession, but through the runtime context, so the runtime
	 * credentials apply when a runtime principal is set.
	 */
	public static IRuntimeSession createRuntimeSession(OdiEnterpriseScheduler essScheduler) {
		try {
			RuntimeService rs = lookupRuntimeService(essScheduler);
			return new DefaultRuntimeSession(rs, rs.open());
		} catch (CommunicationException e) {
			throw new DomainRuntimeException(e,
					Messages.ERR_TOPOLOGY_ERROR_DURING_CONNECTION, essScheduler.getProviderUrl());
		} catch (Exception e) {
			throw new DomainRuntimeException(e);
		}
	}
}
