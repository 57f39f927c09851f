package oracle.odi.runtime.agent.execution.sql;

import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.query.BindVariablesMetadata;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.query.OdiSQLTranslator;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.IRowRecord;
import oracle.odi.runtime.agent.execution.TaskContext;
import oracle.odi.runtime.agent.execution.cmd.TextCommand;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;

import org.springframework.util.StringUtils;

/**
 * ODI Command impeleentation for JDBC based commands
 */

public class SQLCommand extends TextCommand
{
  private static Logger JAVA_LOGGER = Logger.getLogger(SQLCommand.class.getName());

  /**
   * Built lazily by doInitializeStatement; getSQLText and getBatchCommand assume it is set, so
   * they must only run once the statement has been requested.
   */
  protected OdiSQLTranslator mOdiQuery;
  private JDBCTemplate mTemplate;
  private Connection mConnection;
  /**
   * Starts true and is cleared after the first execute, so the unbound-variable check and the
   * bound-variable marking only happen for the first record.
   */
  private boolean mProcessingFirstRecord = true; 

  // Statement to execute
  protected Statement mStatement = null; 

  protected TaskContext mContext;

  // Is substitution required
  private Boolean mSubstitutionRequired = null; 

  // Batch size 
  protected int mBatchSize; 

  // Batch Command used when no substitution is required
  private BatchSQLCommand mBatchCommand = null;

  // Blocking Call wrapper in order to be able to kill the SQL command. 
  private IBlockingCall mBlockingCall = null;

  /**
   * Construct a SQL text command.
   * 
   * @param pCommandText
   * @param pConnection
   * @param pBatchSize
   */
  public SQLCommand(String pCommandText, Connection pConnection,
                    JDBCTemplate pTemplate, int pBatchSize,
                    boolean pIsForQuery)
  {
    super(pCommandText, pIsForQuery);
    mConnection = pConnection;
    mTemplate = pTemplate;
    mBatchSize = pBatchSize;
  }

  /**
   * Initialize the SQL command.
   * 
   * @param pContext use it to initialize the data goup overline SQL command
   */
  public void initialize(TaskContext pContext)
  {
    mContext = pContext;
    super.initialize(pContext);

  }

  /**
   * Initialize the SQL statement
   * 
   * @param pBindSequence flag to process / not process sequences
   */
  private void doInitializeStatement(boolean pBindSequence)
  {
    // Translate to JDBC escaping SQL statement. Needed to execute
    // ANSI SQL statements in JDBC according to driver.
    //
    if (mIsForDataProvider)
    {
      // A data provider reads from the source, so the translator uses the source database type.
      mOdiQuery =
        new OdiSQLTranslator(getTextCommandToExecute(),
                             mTemplate.getSourceDatabaseType());
    }
    else
    {
      // Commands on the target use the target database type, and fall back to the source type when
      // no target type is set.
      mOdiQuery =
        new OdiSQLTranslator(getTextCommandToExecute(),
                             mTemplate.getTargetDatabaseType() != null ?
                             mTemplate.getTargetDatabaseType() :
                             mTemplate.getSourceDatabaseType());
    }

    try
    {
      // When the translated SQL has no text, no statement is created and mStatement stays null;
      // execute then returns 0 and does nothing.
      if (StringUtils.hasText(getSQLText()))
      {
        if (mOdiQuery.hasBindVariables())
        {
          mStatement = mConnection.prepareStatement(getSQLText()); // Prepare statement

          mOdiQuery.bindInputVariables(mTemplate, (PreparedStatement)mStatement,
                                       mContext.getSessionContext().getInputVariables());
          
          // Sequences are bound only when requested; the batch command and bindResultSetColumns
          // request the statement with false and bind sequences per record themselves.
          if (pBindSequence)
          {
            mOdiQuery.initializeSequencesAsValues(mContext.getSessionContext().getInputSequences());            
            mOdiQuery.bindInputSequences(mTemplate, (PreparedStatement)mStatement,
                                         mContext.getSessionContext().getInputSequences());                         
          }
        }
        else
        {
          mStatement = mConnection.createStatement();
        }
      }
    }
    catch (SQLException e)
    {
      throw new  ExecutionEngineException(e);
    }
  }

  /**
   * Returns the SQL text containing contain translated Bind Variable and 
   * Sequence definitions.
   * 
   * @return translated SQL text
   */
  public String getSQLText()
  {
    return mOdiQuery.getJdbcSql();
  }

  /**
   * Return JDBC template used to create this command
   * 
   * @return execution engine JDBC template
   */
  public JDBCTemplate getTemplate()
  {
    return mTemplate;
  }

  /**
   * Returns the JDBC statement object initialized for execution
   * 
   * @return JDBC statement
   */
  public Statement getStatement()
  {
    return getStatement(true);
  }

  /**
   * The first caller decides whether sequences are bound, because the statement is created once
   * and cached until close.
   */
  private Statement getStatement(boolean pBindSequence)
  {
    if (mStatement == null)
    {
      // Lazy initialization; the statement is cached once created
      doInitializeStatement(pBindSequence);
    }
    return mStatement;
  }

  /**
   * Process the data record set in the command. Binds values from the 
   * record set to the statements and mark the command for batch execution
   * 
   * @param pRecord
   */
  public TextCommand processRecord(IRowRecord pRecord)
  {
    SQLCommand command;

    // When substitution is required, this command's text is rewritten per record and executed
    // here; otherwise all records share one batch command built on the same statement.
    if (isSubstitutionRequired(pRecord))
    {
      super.processRecord(pRecord);
      // The substituted text is executed by the current instance
      command = this;
    }
    else
    {
      // No substitution: the values are bound on the batch command
      command = getBatchCommand();
    }

    // Bind the data values from the current record set row into the current statement.
    try
    {
      command.bindResultSetColumns(pRecord);
    }
    catch (SQLException e)
    {
      throw new ExecutionEngineException(e);
    }
    // Return the command on which the record set was bound and which has to be executed
    return command;
  }

  /**
   * Executes the statement.
   * 
   * @param pRowcount expected rows to be modified 
   * @return number of rows modified or batched for later execution
   */
  public int execute(int pRowcount) throws SQLException
  {
    Statement theStatement = getStatement();
    int rowsAffected = 0;
    if (theStatement != null)
    {
      boolean ret;
      try
      {
        // The check runs only before the first execution, after the first record's values have
        // been bound.
        if(processingFirstRecord())
        {
          checkAllBindVariablesAreBound();        
          setProcessingFirstRecord(false);
        }
        if (theStatement instanceof PreparedStatement)
        {
          ret = ((PreparedStatement)theStatement).execute();
        }
        else
        {
          ret = theStatement.execute(getSQLText());
        }
      }
      catch (SQLException sqlex)
      {
        JAVA_LOGGER.warning("SQLCommand execution failure: " + sqlex.getMessage() +
                            "\nFailed query text:\n" + getOriginalCommand());
        throw sqlex;
      }
      // This loop walks every result a statement returns, including multiple update counts and
      // result sets, and sums the update counts. It ends when there is no result set and the
      // update count is -1.
      try {
      while (true)
      {
        if (ret)
        {
          ResultSet  rs = null;
          try
          {
            rs = theStatement.getResultSet();
            /* Consume and close any returned result set so that
             * no cursor is left open in the transaction.
             */            
              while (rs.next())
              {
              }
          }
          finally
          {
            if (rs != null)
            {
              rs.close();
            }
          }
        }
        else
        {
          int rowCount = theStatement.getUpdateCount();
          if (rowCount == -1)
          {
            // no more results
            break;
          }
          rowsAffected += rowCount;
        }
        ret = theStatement.getMoreResults();
      }
      }
      catch (SQLException ex)
      {
        JAVA_LOGGER.warning("SQLCommand execution result set failure: " + ex.getMessage() +
                            "\nFailed query text:\n" + getOriginalCommand());
        throw ex; 
      }
      
    }
    return rowsAffected;
  }

  /**
   * Bind the column values of the record set to the statement objects. 
   * 
   * The methods works closely with the OdiSQLTranslator object, mapping the data values to the 
   * associated bind variable and sequence bind variables position.  
   * 
   * @param pRowRecord
   */
  protected void bindResultSetColumns(IRowRecord<Integer> pRowRecord) throws SQLException
  {                             
    // Sequences are bound below for each record, so they are not bound again while the statement
    // is being created.
    Statement theStatement = getStatement(false);
    // A plain Statement has no parameters, so there is nothing to bind.
    if (!(theStatement instanceof PreparedStatement))
    {
      return;
    }

    PreparedStatement preparedStmt = (PreparedStatement)theStatement;

    mOdiQuery.bindInputSequences(mTemplate, preparedStmt,
                                 mContext.getSessionContext().getInputSequences());
    
    BindVariablesMetadata targetVariables =
      mOdiQuery.getBindVariablesMetadata();
    
    ArrayList<List<Integer>> varPositionIterators = 
      targetVariables.getVarPositionIterators(pRowRecord);

    for (int i = 0; i < pRowRecord.size(); i++)
    {
      
      // The entry for column i lists every parameter position that takes this column's value, so
      // one value can fill several placeholders. A null entry means the column is not referenced.
      List<Integer> listVar = varPositionIterators.get(i);
      if (listVar != null)
      {
        Object val;
        try
        {
          val = pRowRecord.getDataValue(i);
        }
        catch (Exception e)
        {
          throw new ExecutionEngineException(e);
        }

        Iterator<Integer> integerIterator = listVar.iterator();
        while (integerIterator.hasNext())
        {
          Integer position = integerIterator.next();
          
          try
          {
            mTemplate.setValue(preparedStmt, position, val,
                               pRowRecord.getDataType(i).intValue());
          }
          catch (Exception e)
          {
            throw new ExecutionEngineException(e);
          }
        }
        if (processingFirstRecord())
        {
          // Mark the variable as bound
          String name = pRowRecord.findDataName(i);
          // This runs only for the first record, in step with the one-time check in execute.
          targetVariables.setValueBound(name, false);
        }
      }
    }
  }

  /**
   * Closes the statement
   */
  public void close()
  {
    super.close();
    if (mStatement != null)
    {
      try
      {
        mStatement.close();
      }
      catch (SQLException e)
      { }
    }
    mStatement = null;
  }

  /**
   * Flush any pending batch work
   * 
   * @return number of rows modified or batched 
   */
  public int end()
  {
    int rowsAffected = 0;
    // Batches are flushed only when batching is active (batch size above 1), a statement exists,
    // and records went through the batch command.
    if (mStatement != null && mBatchCommand != null && mBatchSize > 1)
    {
      // Flush out the statements pending in the batch command
      try
      {
        if (mBatchCommand.isPendingSQLForBatchExecution())
        {
          rowsAffected = mBatchCommand.executeBatch();
        }
      }
      catch (SQLException e)
      {
        throw new ExecutionEngineException(e);
      }
    }
    return rowsAffected;
  }

  /**
   * Checks to see if this SQL command requires substitution for # values. 
   * 
   * @param pRowRecord
   * @return true if substitution is required, false otherwise
   */
  public boolean isSubstitutionRequired(IRowRecord<?> pRowRecord)
  {
    // The result is computed once from the first record's column names and cached, including the
    // fast false when the command contains no '#'.
    if (mSubstitutionRequired == null)
    {
      mSubstitutionRequired = Boolean.FALSE;
      if (mCurrentCommand.indexOf('#') < 0)
      {
        return false;
      }
      // Substitution is required when a record column is referenced as #NAME in the command
      String currentCommandUpperCase = mCurrentCommand.toUpperCase();
      for (int i = 0; i < pRowRecord.size(); i++)
      {
        // The match is case-insensitive and by substring, so #ID also matches inside #IDX.
        String name = "#" + pRowRecord.findDataName(i).toUpperCase();
        if (currentCommandUpperCase.indexOf(name) >= 0)
        {
          mSubstitutionRequired = Boolean.TRUE;
          return true;
        }
      }
    }
    return mSubstitutionRequired.booleanValue();
  }


  /* 
   * Returns the info message of the translated query, or null if it is not translated yet.
   */
  public String getInfoMessage()
  { 
    if (mOdiQuery != null)
    {
      return mOdiQuery.getInfoMessage(mIsForDataProvider);
    }
    return null;
  }

  private BatchSQLCommand getBatchCommand()
  {
    if (mBatchCommand == null)
    {
      // The batch command reuses this command's statement and translator, so closing one affects
      // the other.
      mBatchCommand =
          new BatchSQLCommand(mCurrentCommand, mConnection, mTemplate, mBatchSize,
                              getStatement(false), mContext, mOdiQuery);
    }
    return mBatchCommand;
  }

  /**
   * One blocking call is created and reused, so repeated pushes and pops refer to the same object.
   */
  public IBlockingCall getBlockingCall(TaskContext pOdiTaskContxet)
  {
    if (mBlockingCall == null)
    {
      mBlockingCall =  new StatementBlockingCall(this,pOdiTaskContxet);
    }
    return mBlockingCall;
  }
  
  protected void checkAllBindVariablesAreBound()
  {
    BindVariablesMetadata bindVariables =
      mOdiQuery.getBindVariablesMetadata();
    List<String> unBoundVariables = 
      bindVariables.getUnBoundBindVariables();
    if(unBoundVariables != null && unBoundVariables.size() > 0)
    {
     throw new OdiAgentException(AgentExceptionKey.ODI_AGENT_UNBOUND_PARAMETERS_ERROR, 
                                 SnpsStringTools.arrayToCommaDelimitedString(unBoundVariables.toArray()),
                                 SnpsStringTools.getQuotedString(getOriginalCommand()));              
    }
  }  
    

  protected boolean processingFirstRecord()
  {
    return mProcessingFirstRecord;
  }
  protected void setProcessingFirstRecord(boolean pFirstRecordProcessed)
  {
    mProcessingFirstRecord = pFirstRecordProcessed;
  }
}
