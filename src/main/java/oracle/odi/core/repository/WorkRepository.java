package oracle.odi.core.repository;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.repository.ITableModel;
import com.torrorix.repository.TableModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.ConnectionDefinitionException;
import oracle.odi.core.repository.RepositoryResourceFailureException.RepositoryType;
import oracle.odi.core.resources.Messages;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A Work repository. This represents a particular Work Repository registered
 * within an ODI Instance.
 */
public final class WorkRepository extends Repository
{
  /** 
   * The SQL query used to ensure that the repository is reachable.
   */
  private static final String PING_QUERY =  
    "SELECT 'PING' FROM SNP_LOC_REPW WHERE 1=1";
  
  /**
   * SQL string for switching the work repositoyr to the non-backward compatible mode
   */
  public static final String SWITCH_OFF_MODE = 
    "UPDATE SNP_LOC_REPW SET IND_LEGACY_ID_COMP='0'";
  
  /**
   * SQL string for switching the work repository to the backward compatible mode
   */
  public static final String SWITCH_ON_MODE = 
    "UPDATE SNP_LOC_REPW SET IND_LEGACY_ID_COMP='1'";
  
  /**
   * Filtered by REP_NAME, so the one-row result depends on the name passed from getName().
   */
  private static final String LAST_PURGE_DATE_QUERY =
    "SELECT LAST_LOG_PURGE_DATE FROM SNP_LOC_REPW WHERE REP_NAME = ?";
  
  /*
   * SQL statement for locking work repository by updating the sync_status column in SNP_LOC_REPW  
   */
  private static final String LOCK_SYNC_STATUS = 
    "UPDATE SNP_LOC_REPW SET SYNC_STATUS='1' WHERE SYNC_STATUS='0'";
  
  /**
   * No WHERE clause, so this clears SYNC_STATUS on every row whatever its current value.
   */
  private static final String UNLOCK_SYNC_STATUS = 
    "UPDATE SNP_LOC_REPW SET SYNC_STATUS='0'";
    
  //no-op update used to check whether the sync_status is still unlocked
  private static final String LOCK_STATUS_QUERY = 
    "UPDATE SNP_LOC_REPW SET SYNC_STATUS='0' WHERE SYNC_STATUS='0'";              
  
  /**
   * Read-only counterpart of LOCK_STATUS_QUERY; queryForObject expects exactly one row in
   * SNP_LOC_REPW.
   */
  private static final String LOCK_STATUS_QUERY_NOUPD = 
    "SELECT SYNC_STATUS FROM SNP_LOC_REPW";                
                
  private static final String GUID_QUERY = 
    "SELECT GLOBAL_ID FROM SNP_LOC_REPW";
  
  /** The type of Work Repository - design-time or run-time */
  private WorkType mType;  
  
  /** Time stamp of the db version when the schema checking was last performed */
  private String mVersionTimestamp;
  
  /** The work repository type. */
  public static final String WORK_REPOSITORY_TYPE = "WORK_REPOSITORY_TYPE";
  
  /**
   * Creates a Work Repository object.
   * @param pDataSource work/version account
   * @param pName name of the Work Repository
   * @param pTechnologyCode technology for this repository
   * @param pSnpConnect SnpConnect object for this repository
   * @param pShortId short Id for this repository
   * @param pType the WorkType of this repository
   * @param pVersionTimestamp timestamp of the last version check
   */
  public WorkRepository(DataSource pDataSource,
                  String pName,
                  String pTechnologyCode,
                  SnpConnect pSnpConnect,
                  int pShortId,
                  WorkType pType,
                  String pVersionTimestamp)
  {
    super(pDataSource, pName, pTechnologyCode, pSnpConnect, pShortId);
    
    mType = pType;
    mVersionTimestamp = pVersionTimestamp;
  }  
  
  /**
   * Type of the Work repository.
   */
  public static enum WorkType {
    DESIGN, RUNTIME
  }
  
  /**
   * @{inheritDoc}
   */
  @Override
  protected void doPing()
  {
    //Run a simple "SELECT 'PING'" query
    try
    {
      // Spring wraps any SQLException in a DataAccessException, which the catch below turns into a
      // WORK-typed failure.
      JdbcTemplate jdbcTemplate = new JdbcTemplate(getDataSource());
      jdbcTemplate.execute(PING_QUERY);
    }
    catch(DataAccessException ex)
    {
      // When Spring gives no underlying cause, the generic message is used so the caller still
      // sees which repository failed.
      Throwable cause = ex.getCause();
      
      //If we have a JDBC Exception, pass it along as the cause. Otherwise, we have 
      //a generic exception being passed to us by Spring.  Still thow 
      //RepositoryResourceFailureException but with a generic message.
      RepositoryResourceFailureException resourceFailureException = 
        cause!=null ? 
          new RepositoryResourceFailureException(cause, RepositoryType.WORK) :
          new RepositoryResourceFailureException(RepositoryType.WORK,
                                                 Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
      
      throw resourceFailureException;
    }
  }
  
  /**
   * Queries the work repository to figure out when logs were last purged on
   * the repository.  The database query uses the REP_NAME column to find the last purge date.
   * The purge date is kept in the LAST_LOG_PURGE_DATE column in the SNP_LOC_REPW table.
   * 
   * @return java util Date of last purge date
   */
  public Date queryLastPurgeDate()
  {
    Date lastPurgeDate = null;
    try
    {
      JdbcTemplate jdbcTemplate = new JdbcTemplate(getDataSource());
      // queryForObject fails if there is not exactly one row for this name; a NULL column comes
      // back as a null Date.
      lastPurgeDate = jdbcTemplate.queryForObject(LAST_PURGE_DATE_QUERY, new Object[] { getName()}, 
          Date.class);
    }
    catch(DataAccessException ex)
    {
      Throwable cause = ex.getCause();
      
      //If we have a JDBC Exception, pass it along as the cause. Otherwise, we have 
      //a generic exception being passed to us by Spring.  Still thow 
      //RepositoryResourceFailureException but with a generic message.
      RepositoryResourceFailureException resourceFailureException = 
        cause!=null ? 
          new RepositoryResourceFailureException(cause, RepositoryType.WORK) :
          new RepositoryResourceFailureException(RepositoryType.WORK,
                                                 Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);  
      
      throw resourceFailureException;
    }

    return lastPurgeDate;
  }
  
  /**
   * @{inheritDoc}
   */
  @Override
  protected String getSwitchModeSQL(boolean to11g)
  {
    
    // true selects legacy-compatible mode (IND_LEGACY_ID_COMP='1'), false the non-compatible mode
    // ('0').
    if(to11g)
      return SWITCH_ON_MODE;
    
    return SWITCH_OFF_MODE;
  }
  
  /**
   * @{inheritDoc}
   */
  @Override
  public RepositoryType getRepositoryType()
  {
    return RepositoryType.WORK;
  }
  
  /**
   * @{inheritDoc}
   */
  @Override
  protected String[] getDatabaseTables()
  {
    String[] dts;
    
    //Get the latest table model
    ITableModel tableModel = TableModel.getTableModel(TableModel.getLatestVersion());
    
    //Get the tables based on the type of the Work repository.
    WorkType wt = getType();
    
    // A null or unknown type falls through to the exception below rather than returning no tables.
    if(wt == WorkType.DESIGN) {
      //Design repositories hold the union of table groups 0 and 2
      dts = tableModel.getTables(0);    
      // The set drops table names listed in both groups; its initial capacity is sized for the
      // first group only and grows as needed. Order of the result is not kept.
      HashSet<String> set = new HashSet(dts.length*2 + 1);
      for(int i=0; i < dts.length; i++) {
        set.add(dts[i]);
      }
      
      dts = tableModel.getTables(2);          
      for(int i=0; i < dts.length; i++) {
        set.add(dts[i]);
      }      
      
      dts = new String[set.size()];
      dts = set.toArray(dts);
    }    
    else if(wt == WorkType.RUNTIME) {
      // Runtime repositories hold only table group 2.
      dts = tableModel.getTables(2);
    }    
    else
    {
      //Thrown a RepositoryResourceFailureException.
      throw new RepositoryResourceFailureException(RepositoryType.WORK, 
                                                   Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
    }
    
    return dts;
  }
  
  /**
   * Gets the connection wrapper for the datasource
   */
  @Override
  protected DwgConnectConnection getConnection(OdiInstance inst) throws ConnectionDefinitionException
  {
    DwgConnectConnection masterConn = null;
    try
    {
      // The master connection is needed only to build the work connection and is always
      // disconnected in finally, even when creation fails.
      masterConn = inst.getMasterRepository().getConnection(inst);
      
      return DwgConnectConnection.createWorkDwgConnectConnection(masterConn,
                                                                 getDataSource(),
                                                                 true);
    }
    finally
    {
      if(masterConn != null)
      {
        masterConn.getConnectConnection().disconnect();
      }
    }
    
  }
  
  /**
   * Gets the type of the work repository.
   */
  public WorkType getType()
  {
    return mType;
  }
  
  /**
   * Gets the timestamp of the last version check
   */
  public String getVersionTimestamp()
  {
    return mVersionTimestamp;
  }
  
  
  /**
   * Locks the work repository by updating its sync_status
   * @param con connection to the work repository
   * @return true or false based on whether the lock was successful
   */
  public boolean lockRepository(Connection con)
  {
    PreparedStatement stmt;
    try
    {
      // The statement is not closed here; its lifetime is left to the caller's connection.
      stmt = con.prepareStatement(LOCK_SYNC_STATUS);
      // Exactly one row must change from '0' to '1'. Zero rows means already locked and returns
      // false; more than one row also returns false, though those rows stay set to '1'.
      int rowsUpdated = stmt.executeUpdate();
      if(1 == rowsUpdated)
        return true;
    }
    catch(SQLException ex)
    {
      // Only the SQLException's own cause is passed on; when it has none, the SQLException itself
      // is dropped and the generic message is used.
      Throwable cause = ex.getCause();
      
      //If the SQLException has a cause, pass it along. Otherwise still thow 
      //RepositoryResourceFailureException but with a generic message.
      RepositoryResourceFailureException resourceFailureException = 
        cause!=null ? 
            new RepositoryResourceFailureException(cause, getRepositoryType()) :
            new RepositoryResourceFailureException(getRepositoryType(),
                                                   Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
                                      
      throw resourceFailureException;
    }
    return false;
  }
  
  /**
   * Unlocks the work repository by updating its sync_status to unlocked
   * @param con connection to the work repository
   */
  public void unlockRepository(Connection con)
  {
    PreparedStatement stmt;
    try
    {
      // Unconditional, so calling this while another holder has the lock releases it as well.
      stmt = con.prepareStatement(UNLOCK_SYNC_STATUS);
      stmt.executeUpdate();
    }
    catch(SQLException ex)
    {
      Throwable cause = ex.getCause();
      
      //If the SQLException has a cause, pass it along. Otherwise still thow 
      //RepositoryResourceFailureException but with a generic message.
      RepositoryResourceFailureException resourceFailureException = 
        cause!=null ? 
            new RepositoryResourceFailureException(cause, getRepositoryType()) :
            new RepositoryResourceFailureException(getRepositoryType(),
                                                   Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
                                      
      throw resourceFailureException;
    }
  }
  
  /**
   * Figures out if the work repository is locked or not by
   * 
   * 1) Running a no-op update of the unlocked sync_status
   *    and checking whether any rows are updated
   * 2) Any rows updated == not-locked
   *    No rows updated  == locked
   * @return true if the work repository is locked
   */
  public boolean isRepositoryLocked(Connection conn)
  {
    // Initialised to null so the finally block closes it only if prepareStatement succeeded.
    PreparedStatement stmt = null;
    int rowsUpdated = 0;
    try
    {
      stmt = conn.prepareStatement(LOCK_STATUS_QUERY);
      // Rewrites '0' to '0', so the data never changes; only the affected-row count is read.
      rowsUpdated = stmt.executeUpdate();
    }
    catch(SQLException ex)
    {
      Throwable cause = ex.getCause();
      
      //If the SQLException has a cause, pass it along. Otherwise still thow 
      //RepositoryResourceFailureException but with a generic message.
      RepositoryResourceFailureException resourceFailureException = 
        cause!=null ? 
            new RepositoryResourceFailureException(cause, getRepositoryType()) :
            new RepositoryResourceFailureException(getRepositoryType(),
                                                   Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
                                      
      throw resourceFailureException;
    }
    finally
    {
      try
      {
        if(stmt != null)
          stmt.close();
      }
      catch(SQLException sqle)
      {
        // A failure to close is only printed, so the lock result computed above is still returned.
        sqle.printStackTrace();
      }
    }
    // Zero matched rows means no row is unlocked, so an empty SNP_LOC_REPW also reports as locked.
    if (0 == rowsUpdated)
      return true;
    else
      return false;
  }
  
  /**
   * Gets the repository GUID
   * @param workRepDataSource
   * @return the repository GUID
   */
  public static String getRepoGUID(DataSource workRepDataSource)
  {
    // The empty default is returned only if the query succeeds; on failure an exception is thrown
    // instead.
    String repGUID = "";
    try
    {
      JdbcTemplate jdbcTemplate = new JdbcTemplate(workRepDataSource);
      // Expects exactly one row in SNP_LOC_REPW; zero or several rows end up in the catch below.
      repGUID = jdbcTemplate.queryForObject(GUID_QUERY, String.class);
    }
    catch(DataAccessException ex)
    {
      Throwable cause = ex.getCause();
      
      //If we have a JDBC Exception, pass it along as the cause. Otherwise, we have 
      //a generic exception being passed to us by Spring.  Still thow 
      //RepositoryResourceFailureException but with a generic message.
      RepositoryResourceFailureException resourceFailureException = 
        cause!=null ? 
          new RepositoryResourceFailureException(cause, RepositoryType.WORK) :
          new RepositoryResourceFailureException(RepositoryType.WORK,
                                                 Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
      
      throw resourceFailureException;
    }  
    return repGUID;
  }
  
  /**
   * Reads the lock flag without writing anything; true only when SYNC_STATUS is exactly "1". The
   * parameter is named for the master repository, but the query targets SNP_LOC_REPW.
   */
  public static boolean getNoUpdLockStatus(DataSource masterRepDataSource)
  {
    String lockStatus = "";
    try
    {
      JdbcTemplate jdbcTemplate = new JdbcTemplate(masterRepDataSource);
      lockStatus = jdbcTemplate.queryForObject(LOCK_STATUS_QUERY_NOUPD, String.class);
    }
    catch(DataAccessException ex)
    {
      Throwable cause = ex.getCause();
      
      //If we have a JDBC Exception, pass it along as the cause. Otherwise, we have 
      //a generic exception being passed to us by Spring.  Still thow 
      //RepositoryResourceFailureException but with a generic message.
      RepositoryResourceFailureException resourceFailureException = 
        cause!=null ? 
          new RepositoryResourceFailureException(cause, RepositoryType.WORK) :
          new RepositoryResourceFailureException(RepositoryType.WORK,
                                                 Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
      
      throw resourceFailureException;
    }  
    // A null column or any value other than "1" counts as unlocked.
    if("1".equals(lockStatus))
      return true;
    else      
      return false;
  }  
}
