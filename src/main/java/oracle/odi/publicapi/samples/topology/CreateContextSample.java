package oracle.odi.publicapi.samples.topology;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;

/*
 * This sample creates a context
 */
public class CreateContextSample {
	public static void main(String[] args)  {
		// This sample assumes that a master repository is accessible 
		// with the following connection settings and credentials.
		SimpleOdiInstanceHandle odiInstanceHandle = 
				SimpleOdiInstanceHandle.create(
						"jdbc:oracle:thin:@my-host:1521:XE",
						"oracle.jdbc.OracleDriver",
						"ODI_HEAD_M_U",
						"ODI_HEAD_M_U",
						"SUPERVISOR",
						"TORRORIX");

		// A master-only handle is enough here, because contexts live in the master repository.
		final OdiInstance masterOdiInstance = odiInstanceHandle.getOdiInstance();
		try {		
			TransactionTemplate tx = 
				new TransactionTemplate(masterOdiInstance.getTransactionManager());
			// A second run tries to persist the same context code again.
			tx.execute(
				new TransactionCallbackWithoutResult() {
					@Override
					protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
						// Create a new context.
						OdiContext myContext = new OdiContext("MY_CONTEXT_CODE");
						// Persist the context.
						masterOdiInstance.getTransactionalEntityManager().persist(myContext);
					}
				});
		} 
		finally {
			// Releases the instance even if the transaction throws.
			odiInstanceHandle.release();
		}
	}
}
