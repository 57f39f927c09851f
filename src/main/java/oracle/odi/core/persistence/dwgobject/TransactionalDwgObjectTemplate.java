package oracle.odi.core.persistence.dwgobject;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;

/**
 * A specialized DwgObjectTemplate that automatically creates a transaction to execute the DwgObjectTemplate actions.
 * 
 *
 */
public class TransactionalDwgObjectTemplate extends DwgObjectTemplate {
	private ITransactionDefinition mDefaultTransactionDefinition;
	private OdiInstance mOdiInstance;

	/**
	 * Constructor
	 * 
	 * @param pOdiInstance
	 * @param pTxDefinition
	 */
	public TransactionalDwgObjectTemplate(OdiInstance pOdiInstance,	ITransactionDefinition pTxDefinition) {
		super(pOdiInstance);
		mOdiInstance = pOdiInstance;
		mDefaultTransactionDefinition = pTxDefinition;
	}
	
	/**
	 * Execute the callback within a transaction of the transaction manager;
	 * the transaction is rolled back on failure and committed otherwise.
	 */
	@Override
	public Object execute(IMasterRepositoryDwgObjectCallback pAction) {
		Object result = null;

		// The transaction is started before any repository connection is opened by super.execute.
		ITransactionStatus tx = mOdiInstance.getTransactionManager().getTransaction(mDefaultTransactionDefinition);
		
		try {
			result = super.execute(pAction);
		} catch (RuntimeException e) {
			// Only unchecked exceptions and errors reach here, since the base execute converts
			// repository SQL exceptions into runtime exceptions; the original is rethrown after
			// the rollback.
			mOdiInstance.getTransactionManager().rollback(tx);
			throw e;
		} catch (Error err) {
			mOdiInstance.getTransactionManager().rollback(tx);
			throw err;
		} 
		
		// The commit runs only after super.execute has returned, so the connections are already
		// disconnected when it happens.
		mOdiInstance.getTransactionManager().commit(tx);

		return result;
	}
	
	/**
	 * Execute the callback within a transaction of the transaction manager;
	 * the transaction is rolled back on failure and committed otherwise.
	 */
	@Override
	public Object execute(IWorkRepositoryDwgObjectCallback pAction) {
		Object result = null;
		
		ITransactionStatus tx =  mOdiInstance.getTransactionManager().getTransaction(mDefaultTransactionDefinition);

		try {
			// A template without a work repository throws from super before any work is done, and
			// the transaction is rolled back.
			result = super.execute(pAction);
		} catch (RuntimeException e) {
			mOdiInstance.getTransactionManager().rollback(tx);
			throw e;
		} catch (Error err) {
			mOdiInstance.getTransactionManager().rollback(tx);
			throw err;
		} 
		
		mOdiInstance.getTransactionManager().commit(tx);

		return result;
	}
	
}
