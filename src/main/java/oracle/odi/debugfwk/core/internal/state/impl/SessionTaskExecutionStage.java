package oracle.odi.debugfwk.core.internal.state.impl;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.debugdata.DebugDataContainer;
import oracle.odi.debugfwk.core.internal.state.ICode;
import oracle.odi.debugfwk.core.internal.state.IDebugDataProvider;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.IVariable;

/**
 * Session task execution stage.
 * 
 */
public class SessionTaskExecutionStage extends AbstractExecutionStage implements IDebugDataProvider
{
  /**
   * JDBC Execution unit interface.
   * 
   */
  public interface IJDBCExecutionUnit
  {
      /**
       * returns true for JDBC endpoints that can be used for editing data
       */
      boolean isEditable();

      /**
       * returns the name of the end point.
       */
      String getName();

      /**
       * Returns an identifier corresponding to the end point.
       */
      String getIdentifier();

      /**
       * Executes query starting at an offset( indicated by batch index )
       * 
       * @param query query to execute
       * @param startOffset starting offset
       * @return query result
       */
      DebugDataContainer executeQuery(String query, long startOffset);
  }

  // Private Attributes

  // Source side JDBC execution unit
  private IJDBCExecutionUnit mSrcExecutionUnit;
  // Target side JDBC execution unit
  private IJDBCExecutionUnit mTgtExecutionUnit;
  // Whether to obtain data from source end point
  private volatile boolean mDataFromSource;
  // Sql query to execute
  private volatile String mSQLQuery;
  // indicative result
  private volatile LinkedBlockingQueue<DebugDataContainer> mResult =
    new LinkedBlockingQueue<DebugDataContainer>(1);
  // starting offset
  private volatile long mStartOffset = 0l;
  /**
   * Query code passed to the constructor and handed back unchanged by getInterpretedCode.
   */
  private ICode queryCode;
  /**
   * No parameter constructor necessary for JSON deserialization
   *
   */
  public SessionTaskExecutionStage() 
  {
    // Every reference is null, so this stage reports mode 503 and any query yields the error
    // container until fields are filled by deserialization.
    this(null, null, null, null, null);
  }

  /**
   * Default constructor
   * 
   * @param taskId Task Identifier
   * @param location location
   * @param pSrcExecutionUnit source execution unit( can be null )
   * @param pTgtExecutionUnit target execution unit( can be null )
   * @param qryCd interpreted query code
   */
  public SessionTaskExecutionStage(
    String taskId, ILocation location,
    IJDBCExecutionUnit pSrcExecutionUnit, IJDBCExecutionUnit pTgtExecutionUnit,
    ICode qryCd)
  {
    super(location);
    this.id = taskId;
    // Type 2 marks a session task stage; setType asserts that only this value is accepted.
    this.type = 2;
    this.mSrcExecutionUnit = pSrcExecutionUnit;
    this.mTgtExecutionUnit = pTgtExecutionUnit;
    this.queryCode = qryCd;
  }

  // Variables
  @Override
  public Map<String,IVariable> getVariables()
  {
    return Collections.emptyMap();
  }
  
  void setVariables(Map<String, IVariable> v) {
  }

  @Override
  public int getType()
  {
    return this.type;
  }

  void setType(int pType) 
  {
      assert pType == IExecutionStage.Type.SESS_TASK;
      this.type = pType;
  }

  @Override
  public short getDebugDataProvidingMode()
  {
    // Mode depends only on which execution units exist: both 502, source only 500, target only
    // 501, neither 503.
    return (this.mSrcExecutionUnit == null) ?
        (this.mTgtExecutionUnit == null) ?
          ProtocolIds.DEBUG_DATA_PROVIDER_NONE :
          ProtocolIds.DEBUG_DATA_PROVIDER_TGT :
        (this.mTgtExecutionUnit == null) ?
            ProtocolIds.DEBUG_DATA_PROVIDER_SRC :
            ProtocolIds.DEBUG_DATA_PROVIDER_BOTH;
  }

  @Override
  public void setDataDebugParams(String sqlQuery,
    boolean pOnSource,long pStartOffset)
  {
    // Setting new parameters clears any unread result, so a later getResult sees only the outcome
    // of the next executeQuery.
    this.mSQLQuery = sqlQuery;
    this.mDataFromSource = pOnSource;
    this.mResult.clear();
    this.mStartOffset = pStartOffset;
  }

  @Override
  public void executeQuery()
  {
    // The queue holds at most one entry; clearing first keeps the add calls below from overflowing
    // it, since add throws when the queue is full.
    this.mResult.clear();
    
    // With no query set, nothing is queued, so a caller blocked in getResult keeps waiting.
    if(this.mSQLQuery!=null)
    {
      if(this.mDataFromSource)
      {
        if(this.mSrcExecutionUnit!=null)
        {
          DebugDataContainer data = this.mSrcExecutionUnit.executeQuery(
            this.mSQLQuery,this.mStartOffset);
          this.mResult.add(data);
        }
        else
        {
          // A missing source unit still yields a container, with -1 and a message, so the waiting
          // reader is released instead of blocking forever.
          this.mResult.add(new DebugDataContainer(-1L,null,null,
              "Client requested SQL execution on source, but either source is " +
              "absent or source is not a JDBC source"));
        }
      }
      else
      {
        if(this.mTgtExecutionUnit!=null)
        {
          DebugDataContainer data = this.mTgtExecutionUnit.executeQuery(
            this.mSQLQuery,this.mStartOffset);
          this.mResult.add(data);
        }
        else
        {
          this.mResult.add(new DebugDataContainer(-1L,null,null,
              "Client requested SQL execution on target, but either target is " +
              "absent or target is not a JDBC source"));
        }
      }
    }
    
    // Query and offset are reset after each run, so the same query is never executed twice without
    // a new setDataDebugParams call.
    this.mSQLQuery = null;
    this.mStartOffset = 0l;
  }

  @Override
  public DebugDataContainer getResult()
  {
    try
    {
      // Blocks until executeQuery queues a result; an interruption returns null, which callers
      // must handle.
      return this.mResult.take();
    }
    catch (InterruptedException ie)
    {
      return null;
    }
  }

  @Override
  public ICode getInterpretedCode()
  {
    return queryCode;
  }
}
