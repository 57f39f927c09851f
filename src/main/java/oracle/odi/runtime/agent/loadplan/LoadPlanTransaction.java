/*
 * Wraps the instance's transaction manager so that at most one transaction is open at a time, held
 * in transactionStatus. The start methods refuse when one is open, and commit and rollback require
 * one; the IfExists variants do nothing without one. The rollback methods and
 * commitTransactionIfExists log and rethrow failures as OdiRuntimeException, and clear the status
 * in finally so a new transaction can start. The connection getters require an open transaction
 * before returning the instance's transactional work or master connection.
 */
package oracle.odi.runtime.agent.loadplan;

import java.sql.Connection;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.logging.OdiLevels;

/** Higher level helper class to handle transactions.
 */
public class LoadPlanTransaction
{
	private OdiInstance odiInstance;
	private ITransactionManager transactionManager;
	/**
	 * Null means no open transaction; every method checks this field first.
	 */
	private ITransactionStatus transactionStatus;
	
	/**
	 * Create a Load plan transaction env.
	 * @param odiInstance connection access to DB infos
	 */
	public LoadPlanTransaction(OdiInstance odiInstance)
	{
		this.odiInstance = odiInstance;
		this.transactionManager = odiInstance.getTransactionManager();
	}
	
	
	/**
	 * Create a new transaction with propagation behavior PROPAGATION_REQUIRES_NEW.
	 */
	public void startTransaction()
	{
		if(transactionStatus != null)
		{
			throw new IllegalArgumentException("Transaction already in progress");
		}
		// Requests a new, separate transaction rather than joining any existing one.
		transactionStatus = transactionManager.getTransaction(new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW));
	}
	
	public void startTransaction(ITransactionDefinition pTransDefinition)
	{
		if(transactionStatus != null)
		{
			throw new IllegalArgumentException("Transaction already in progress");
		}
		// The caller's definition decides propagation and other settings.
		transactionStatus = transactionManager.getTransaction(pTransDefinition);
	}
	
	/**
	 * Commit an existing transaction
	 */
	public void commitTransaction()
	{
		if(transactionStatus == null)
		{
			throw new IllegalArgumentException("No current transaction");
		}
		transactionManager.commit(transactionStatus);
		// Reached only if commit returns normally. If commit throws, the status stays set and
		// startTransaction keeps refusing until a rollback method clears it.
		transactionStatus = null;
	}	
	
	public void commitTransactionIfExists()
	{
		if(transactionStatus != null)
		{
			try 
			{
				transactionManager.commit(transactionStatus);
			} 
			catch (Exception e)
			{
				AgentLogger.log(OdiLevels.ERROR, "The commit of the transaction " + transactionStatus + " failed", e);
				// The status is logged before the finally block clears it.
				throw new OdiRuntimeException(e);
			}
			finally
			{
				transactionStatus = null;
			}
		}
	}

	/**
	 * Rollback an existing transaction.
	 */
	public void rollbackTransaction()
	{
		if(transactionStatus == null)
		{
			throw new IllegalArgumentException("No current transaction");
		}
		try
		{
			transactionManager.rollback(transactionStatus);
		}
		catch(Exception e)
		{
			AgentLogger.log(OdiLevels.ERROR, "The rollback of the transaction " + transactionStatus + " failed", e);
			throw new OdiRuntimeException(e);
		}
		finally
		{
			// Cleared even when rollback fails, so the object can start a new transaction.
			transactionStatus = null;
		}
	}
	
	public void rollbackTransactionIfExists()
	{
		if(transactionStatus != null)
		{
			try
			{
				transactionManager.rollback(transactionStatus);
			}
			catch(Exception e)
			{
				AgentLogger.log(OdiLevels.ERROR, "The rollback of the transaction " + transactionStatus + " failed", e);
				throw new OdiRuntimeException(e);			
			}
			finally
			{
				transactionStatus = null;
			}
		}
	}
	
	public Connection getConnection()
	{
		if(transactionStatus == null)
		{
			throw new IllegalArgumentException("No current transaction");
		}
		// The guard only checks this object's state; the connection itself comes from the
		// instance.
		return odiInstance.getTransactionalWorkConnection();
	}
	
	public Connection getMasterConnection()
	{
		if(transactionStatus == null)
		{
			throw new IllegalArgumentException("No current transaction");
		}
		// Same guard as getConnection, for the master repository connection.
		return odiInstance.getTransactionalMasterConnection();
	}
	
}
