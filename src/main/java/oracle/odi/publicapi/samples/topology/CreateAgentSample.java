package oracle.odi.publicapi.samples.topology;

import java.text.MessageFormat;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalAgentFinder;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentFinder;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;

/*
 * This sample creates a logical and a physical agent and associates them to the default context. 
 */
public abstract class CreateAgentSample {

	public static void main(String[] args)  {
		// This sample assumes that a master repository is accessible 
		// with the following connection settings and credentials.
		SimpleOdiInstanceHandle odiInstanceHandle = SimpleOdiInstanceHandle.create(				
				"jdbc:oracle:thin:@my-host:1521:XE",
				"oracle.jdbc.OracleDriver",
				"ODI_HEAD_M_U",
				"ODI_HEAD_M_U",
				"WORKREP",
				"SUPERVISOR",
				"TORRORIX");

		// The handle owns this instance; release in the finally block frees it even if one of the
		// existence checks throws.
		final OdiInstance odiInstance = odiInstanceHandle.getOdiInstance();
		try {		
			//Check if agent does already exist			
			final String agentName = "OracleDIAgent";
			IOdiLogicalAgentFinder logicalAgentFinder = 
				(IOdiLogicalAgentFinder)odiInstance.getTransactionalEntityManager().getFinder(OdiLogicalAgent.class);
			// Both names are checked before the transaction starts, so nothing is persisted when
			// either agent already exists.
			OdiLogicalAgent logicalAgent = logicalAgentFinder.findByName(agentName);
			if (logicalAgent != null) {
				// The message uses a literal rather than agentName, so it must be kept in step
				// with agentName by hand.
				throw new RuntimeException(MessageFormat.format("A Logical Agent is already named {0}", "OracleDIAgent"));
			}
			
			IOdiPhysicalAgentFinder physicalAgentFinder = 
				(IOdiPhysicalAgentFinder)odiInstance.getTransactionalEntityManager().getFinder(OdiPhysicalAgent.class);
			OdiPhysicalAgent physicalAgent = physicalAgentFinder.findByName(agentName);
			if (physicalAgent != null) {
				throw new RuntimeException(MessageFormat.format("A Physical Agent is already named {0}", "OracleDIAgent"));
			}
			
			// Start a transaction and create agents and contextual agent mappings
			TransactionTemplate tx = new TransactionTemplate(odiInstance.getTransactionManager());
			// All three persists commit together: if the mapping fails, neither agent is stored.
			tx.execute(
				new TransactionCallbackWithoutResult() {
					@Override
					protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {

						/*	
						 * The LA named "OracleDIAgent" is created.
						 */
						OdiLogicalAgent logicalAgent = new OdiLogicalAgent(agentName);
						
						odiInstance.getTransactionalEntityManager().persist(logicalAgent);
	
						/*	
						 * The PA named "OracleDIAgent" is created.
						 */
						OdiPhysicalAgent physicalAgent = new OdiPhysicalAgent(agentName);
						// These fields make up the agent endpoint, with the application name as
						// the URL path on localhost:21910 over HTTP.
						physicalAgent.setApplicationName("oraclediagent");
						physicalAgent.setHostName("localhost");
						physicalAgent.setHostPort(21910);
						physicalAgent.setProtocol("HTTP");
						odiInstance.getTransactionalEntityManager().persist(physicalAgent);
	
						/*	
						 * Associate the LA and PA to the default context	 
						 */
						IOdiContextFinder finder = (IOdiContextFinder) 
							odiInstance.getTransactionalEntityManager().getFinder(OdiContext.class);
						// This assumes the master repository has a default context; the mapping
						// ties the new logical agent to this physical agent only within that
						// context.
						OdiContext defaultContext = finder.findDefaultContext();
						OdiContextualAgentMapping mapping = new OdiContextualAgentMapping(defaultContext, logicalAgent, physicalAgent);
						odiInstance.getTransactionalEntityManager().persist(mapping);
					}
				});
		} 
		finally {
			odiInstanceHandle.release();
		}
	}

}
