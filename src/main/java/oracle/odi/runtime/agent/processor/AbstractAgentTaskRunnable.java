package oracle.odi.runtime.agent.processor;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.runtime.agent.processor.task.AgentTask;

public abstract class AbstractAgentTaskRunnable implements IAgentTaskRunnable
{
	private String mName;
	private Exception mTemplateActionEx = null;
	
	/**
	 * Constructor
	 * @param displayName the name shown by toString()
	 */
	public AbstractAgentTaskRunnable(String displayName)
	{
		mName = displayName;
	}
	
	public String toString()
	{
		// Produces "(name):" followed by the default Object text, for example
		// "(Purge):SomeRunnable@1f2a3b".
		return '(' + mName + "):" + super.toString();
	}
	
	/**
	 * Final implementation of run. 
	 * @see #shouldRun(AgentTask, boolean)
	 * @see #doRun(AgentTask, boolean)
	 */
	public final void run(AgentTask pTask, boolean pSessionExecuted) throws Exception
	{
		// Subclasses change when they run by overriding shouldRun; run itself is final.
		if (shouldRun(pTask, pSessionExecuted))
		{
			doRun(pTask, pSessionExecuted);
		}
	}
	
	/**
	 * Decides whether the runnable is actually run based on task-properties and the fact
	 * whether a session was executed or not.
	 * 
	 * The default implementation returns whether a session was executed.
	 * 
	 * @param pTask
	 * @param pSessionExecuted
	 * @return true if the runnable should be run
	 */
	protected boolean shouldRun(AgentTask pTask, boolean pSessionExecuted)
	{
		return pSessionExecuted;
	}
	
	/**
	 * The repository work runs inside a template with auto-commit on. Repository SQL exceptions
	 * pass straight through the template. Any other exception is kept aside so the template call
	 * ends normally, and it is rethrown afterwards as the cause of a plain Exception.
	 */
	protected void doRun(final AgentTask pTask, final boolean pSessionExecuted) throws Exception
	{
		IWorkRepositoryDwgObjectCallback lCallback = new IWorkRepositoryDwgObjectCallback()
		{
			public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) throws SQLWorkReposException, SQLMasterReposException
			{
				try
				{
					doRunInTemplate(pTask, pSessionExecuted, pSecurityToken, pMasterRepository, pWorkRepository);
				}
				catch (SQLWorkReposException ex)
				{
					throw ex;
				}
				catch (SQLMasterReposException ex)
				{
					throw ex;
				}
				catch(Exception ex)
				{
					//retain non-Sql exceptions separately to rethrow them
					//once the template has executed
					mTemplateActionEx = ex;
				}
				return null;
			}
		};
		
		DwgObjectTemplate template = new DwgObjectTemplate(pTask.getOdiInstance());
		template.setUseAutoCommit(true);
		mTemplateActionEx = null;
		template.execute(lCallback);
		if (mTemplateActionEx != null)
		{
			throw new Exception(mTemplateActionEx);
		}
	}
	
	protected void doRunInTemplate(final AgentTask pTask, final boolean pSessionExecuted, 
			DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
			DwgConnectConnection pWorkRepository) throws SQLWorkReposException, SQLMasterReposException, Exception
	{
		// A subclass must override either doRun or this method; otherwise every run that passes
		// shouldRun ends here.
		throw new UnsupportedOperationException("You must override either doRun() or doRunInTemplate() method.");
	}

}
