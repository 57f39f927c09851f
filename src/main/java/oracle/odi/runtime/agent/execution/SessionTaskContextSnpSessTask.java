/*
 * Gives task-execution code an ISessionTaskContext view of one SnpSessTask. Reads come from the
 * task. Status, counts, messages, identifiers, progress and timestamps are written into the task's
 * current task log. The context is nested: it holds the step context it was built with and reaches
 * the session context through that step, so both must be set before getSessionContext is called.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpRtBrp;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbFloat;
import com.torrorix.sql.DbInt;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.execution.connection.IDataServerConnectionProvider;

public class SessionTaskContextSnpSessTask implements ISessionTaskContext
{

	private SnpSessTask snpSessTask;

	private ISessionStepContext sessStepCtx;

	public SessionTaskContextSnpSessTask(SnpSessTask pSnpSessTask,
			ISessionStepContext pSessStepCtx)
	{
		// Neither argument is checked. A null task fails on the first delegating call, while a
		// null step context fails only when getSessionContext is called.
		this.snpSessTask = pSnpSessTask;
		this.sessStepCtx = pSessStepCtx;
	}

	public SnpSessTaskLog getCurrentSessTaskLog()
	{
		return this.snpSessTask.getCurrentSessTaskLog();
	}

	public DwgConnectConnection getRepositoryConnection()
	{
		return this.snpSessTask.getRepositoryConnection();
	}

	/**
	 * Read from the current task log, so that log must exist before this is called.
	 */
	public DbInt getSbNo()
	{
		return this.snpSessTask.getCurrentSessTaskLog().getSbNo();
	}

	public DwgConnectConnection getSecurityConnection()
	{
		return this.snpSessTask.getSecurityConnection();
	}

	public DwgSecurityManager getSecurityToken()
	{
		return this.snpSessTask.getSecurityToken();
	}

	public ISessionStepContext getSessStep()
	{
		return this.sessStepCtx;
	}

	public String getTaskName1()
	{
		return this.snpSessTask.getTaskName1();
	}

	public String getTaskName2()
	{
		return this.snpSessTask.getTaskName2();
	}

	public String getTaskName3()
	{
		return this.snpSessTask.getTaskName3();
	}

	public DbInt getScenTaskNo()
	{
		return this.snpSessTask.getScenTaskNo();
	}

	public DbInt getNNo()
	{
		return this.snpSessTask.getNno();
	}

	public SnpRtBrp getBreakpoint()
	{
		return null;
	}

	public long getBreakpointID()
	{
		return -1L;
	}

	/**
	 * Climbs from task to step to session, returning whatever session context the step context was
	 * created with.
	 */
	public ISessionContext getSessionContext()
	{
		return this.getSessStep().getSessionContext();
	}

	public String getColContextCode()
	{
		return this.snpSessTask.getColContextCode();
	}

	public String getColLschemaName()
	{
		return this.snpSessTask.getColLschemaName();
	}

	public String getDefContextCode()
	{
		return this.snpSessTask.getDefContextCode();
	}

	public String getDefLschemaName()
	{
		return this.snpSessTask.getDefLschemaName();
	}

	/**
	 * The source side is the task's collect connection, and getTargetDataServer below returns its
	 * default connection.
	 */
	public SnpConnect getSrcDataServer() throws Exception
	{
		return this.snpSessTask.getCollectConnection();
	}

	public SnpConnect getTargetDataServer() throws Exception
	{
		return this.snpSessTask.getDefaultConnection();
	}

	public SnpSessTask getSnpSessTask()
	{
		return this.snpSessTask;
	}

	@Override
	public OdiInstance getOdiInstance()
	{
		return this.snpSessTask.getOdiInstance();
	}

	/**
	 * The task's step supplies its current SnpSession, which serves as the data-server connection
	 * provider.
	 */
	@Override
	public IDataServerConnectionProvider getDataServerConnProvider()
	{
		return this.snpSessTask.getSessStep().getCurrentSnpSession();
	}

	/**
	 * Stores the enum constant's name: Status.D is written as "D", which Status.forString maps
	 * back to Status.D.
	 */
	@Override
	public void setStatus(Status status)
	{
		this.snpSessTask.getCurrentSessTaskLog().setTaskStatus(
				status.toString());
	}

	@Override
	public void setErrorMessage(String errorMessage)
	{
		this.snpSessTask.getCurrentSessTaskLog()
				.setErrorMessage(errorMessage);
	}

	@Override
	public void setExecutionSummary(String execSummary)
	{
		this.snpSessTask.getCurrentSessTaskLog().setExecutionSummary(
				execSummary);
	}

	/**
	 * Wraps the count in a DbInt with false as the second argument; setNbRow does the same for row
	 * counts.
	 */
	@Override
	public void setNbIns(long nbIns)
	{
		this.snpSessTask.getCurrentSessTaskLog().setNbIns(
				new DbInt(nbIns, false));
	}

	@Override
	public void setNbRow(long nbRow)
	{
		this.snpSessTask.getCurrentSessTaskLog().setNbRow(
				new DbInt(nbRow, false));
	}

	@Override
	public void setExtId(String pExtId)
	{
		this.snpSessTask.getCurrentSessTaskLog().setExtId(pExtId);
	}

	@Override
	public void setExtUrl(String pExtUrl)
	{
		this.snpSessTask.getCurrentSessTaskLog().setExtUrl(pExtUrl);
	}

	@Override
	public void setReturnCode(String returnCode)
	{
		this.snpSessTask.getCurrentSessTaskLog().setTaskRc(returnCode);
	}

	@Override
	public String getColConnectId()
	{
		return this.snpSessTask.getColConnectId();
	}

	@Override
	public String getDefConnectId()
	{
		return this.snpSessTask.getDefConnectId();
	}

	@Override
	public String getColIsolLevel()
	{
		return this.snpSessTask.getColIsolLevel();
	}

	@Override
	public String getDefIsolLevel()
	{
		return this.snpSessTask.getDefIsolLevel();
	}

	@Override
	public String getDefTechIntName()
	{
		return this.snpSessTask.getDefTechIntName();
	}

	@Override
	public String getColTechIntName()
	{
		return this.snpSessTask.getColTechIntName();
	}

	/**
	 * Converts through epoch milliseconds into a Timestamp, so pLastUpdated must be non-null.
	 */
	@Override
	public void setLastUpdated(Date pLastUpdated)
	{
		this.snpSessTask.getCurrentSessTaskLog().setLastUpdated(
				new Timestamp(pLastUpdated.getTime()));
	}

	/**
	 * The float is widened to double before becoming a BigDecimal, so its exact binary value is
	 * kept. For example, 0.5f stays 0.5, but 0.1f becomes 0.100000001490116119384765625.
	 */
	@Override
	public void setProgress(float pProgress)
	{
		this.snpSessTask.getCurrentSessTaskLog().setProgress(
				new DbFloat(new BigDecimal(pProgress)));
	}

	@Override
	public void saveTaskLog(SnpSessTaskLog taskLog)
			throws SnpsInexistantObjectException, SecurityAccessException,
			SQLException, Exception
	{
		throw new Exception("not implemented - cannot saveTaskLog of "
				+ this.getClass().getName());
	}
}
