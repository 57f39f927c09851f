package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpRtBrp;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import java.sql.SQLException;
import java.util.Date;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.execution.connection.IDataServerConnectionProvider;

/**
 * Expose ODI DBObjects (SnpSession, SnpSessTask etc) to Execution Nodes (TaskNode and StepNode)
 *  
 */
public interface ISessionTaskContext 
{
	
	/**
	 * Get the SessionTask number from the session 
	 * @return
	 */
	public DbInt getScenTaskNo();
	
	
	/**
	 * Get the SessionStep context of this task 
	 * @return
	 */
	public ISessionStepContext getSessStep() ;
	
	  	
	/**
	 * Get the current session task log
	 * @return
	 */
	public SnpSessTaskLog getCurrentSessTaskLog();


	/**
	 * Get the SB number of this task
	 * @return
	 */
	public DbInt getSbNo() ;
	
	/**
	 * Get the name of the session folder for this task 
	 * @return
	 */
	public String getTaskName1() ;
	
	
	/**
	 * Get the name of package for this task 
	 * @return
	 */
	public String getTaskName2();
	
	
	/**
	 * Get name of mapping for this task
	 * @return
	 */
	public String getTaskName3();

	/**
	 * Get the N number of this task, relative to the package
	 * @return
	 */
	public DbInt getNNo();

	
	/**
	 * Get the Session context for this task
	 * @return
	 */
	public ISessionContext getSessionContext();
	
	/**
	 * Get column name for the context code value
	 * @return
	 */
	public String getColContextCode() ;
	
	/**
	 * Get column name for the logical schema name of this task 
	 * @return
	 */
	public String getColLschemaName() ;
	
	
	/**
	 * Get default context of this task
	 * @return
	 */
	public String getDefContextCode() ;
	
	
	/**
	 * Get default context logical schema name of this task
	 * @return
	 */
	public String getDefLschemaName() ;
	
	/**
	 * Get the source data server for this Task 
	 * @return
	 * @throws Exception
	 */
	public SnpConnect getSrcDataServer() throws Exception;
	
	/**
	 * Get target data server for this Task
	 * @return
	 * @throws Exception
	 */
	public SnpConnect getTargetDataServer() throws Exception;
	
	/**
	 * Get name of the connect id property for the task 
	 * @return
	 */
	public String getColConnectId() ;
	
	
	/**
	 * Get the connect id property value for the session task
	 * @return
	 */
	public String getDefConnectId() ;
	
	
	/**
	 * Get the isolation level property name for the session task
	 * @return
	 */
	public String getColIsolLevel();
	
	
	/**
	 * Get the isolation level property for the session task
	 * @return
	 */
	public String getDefIsolLevel() ;
	
	
	/**
	 * Get the default technology internal name defined for the session task
	 * @return
	 */
	public String getDefTechIntName();
	
	
	/**
	 * Get the column technology internal name defined for the session task
	 * @return
	 */
	public String getColTechIntName() ;
	
	
	/**
	 * Get session task object defined in repository for this task
	 * @return
	 */
	public SnpSessTask getSnpSessTask() ;	


	/**
	 * Declares no checked exceptions, unlike getSrcDataServer and getTargetDataServer.
	 * Implementations must therefore resolve or wrap any failure themselves.
	 */
	public OdiInstance getOdiInstance();
	
	
    /**
     * Gives the task its data server connections. Like getOdiInstance, it declares no checked
     * exceptions.
     */
    public IDataServerConnectionProvider getDataServerConnProvider();
	
	/**
	 * Get break point defined for this task
	 * @return
	 */
	public SnpRtBrp getBreakpoint();
	
	
	/**
	 * Get break point unique ID
	 * @return
	 */
	public long getBreakpointID();
	
	
	
	/**
	 * Set execution status
	 * @param aStatus
	 */
	public void setStatus(Status aStatus) ;
	
		

	/** 
	 * Set execution error message
	 * @param aErrMsg
	 */
	public void setErrorMessage(String aErrMsg);
	
	
	/** 
	 * Set execution return code
	 */
    public void setReturnCode(String aReturnCode);
	
	
	/**
	 * Get connection object for the repository 
	 * @return
	 */
	public DwgConnectConnection getRepositoryConnection();
	
	/**
	 * Get connection object for the security metadata 
     * @return
     */
    public DwgConnectConnection getSecurityConnection();
	
	/**
	 * Get security manager object for this execution 
	 * @return
	 */
	public DwgSecurityManager getSecurityToken() ;

	
	/**
	 * Update external session ID, in case this task generates it
	 * @param aExtId
	 */
	public void setExtId(String aExtId);
	
	
	/**
	 * Update external URL. in case this task generates it 
	 * @param aExtUrl
	 */
	public void setExtUrl(String aExtUrl);
	
	
	/**
	 * Update execution summary
	 * @param aSummary
	 */
	public void setExecutionSummary(String aSummary) ;
	
	
	/**
	 * Update number of task inserts into the target 
	 * @param aNbIns
	 */
	public void setNbIns(long aNbIns);
	
	
	/**
	 * Update number of task rows 
	 * @param aNbRow
	 */
	public void setNbRow(long aNbRow) ;
	
	
	/**
	 * Set the last update time of the task
	 * @param aDateStamp
	 */
	public void setLastUpdated(Date aDateStamp);
	
	  
	/**
	 * Update execution progress
	 * @param aProgress
	 */
	public void setProgress(float aProgress);
	
		
	/**
	 * Write task log
	 * @throws Exception
	 */
	public void saveTaskLog(SnpSessTaskLog aLog) throws SnpsInexistantObjectException, SecurityAccessException, SQLException,Exception;
	
}
