package oracle.odi.core.persistence.toplink.sequence;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;

import oracle.odi.core.repository.ObjectIdMaxValueReachedException;
import oracle.odi.core.repository.RepositoryModeListener;
import oracle.odi.logging.OdiLevels;

import org.eclipse.persistence.internal.databaseaccess.Accessor;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.ValueReadQuery;
import org.eclipse.persistence.sequencing.QuerySequence;
import org.springframework.util.Assert;

public abstract class RepositorySequence extends QuerySequence implements RepositoryModeListener {
  private static Logger mLogger = Logger.getLogger(RepositorySequence.class.getName());

  private static final int UNDEFINED_REPOSITORY_ID = -1;

  private String mSequenceTableName;

  private String mSequenceName;

  private boolean mWasInsertQueryCreated;

  private DataModifyQuery mInsertQuery;

  private DataModifyQuery mResetQuery;

  private boolean mSuffixingWithRepositoryId = false;

  private int mRepositoryId = UNDEFINED_REPOSITORY_ID;

  private boolean mAllowingResetWhenMaxReached = false;

  private long mMaxValue = Long.MAX_VALUE - 1;

  /**
   * Allocation size 1 with preallocation: values come one at a time from the table. The row update
   * runs inside a transaction and before the value is read.
   */
  public RepositorySequence(String pSequenceTableName, String pName) {
    super(pName, 1);
    setShouldAcquireValueAfterInsert(false);
    setShouldUseTransaction(true);
    setShouldSkipUpdate(false);
    setSequenceName(pName);
    setSequenceTableName(pSequenceTableName);
  }

  public void onConnect() {
    super.onConnect();

    // Build the insert and reset queries if none were set
    if (this.getInsertQuery() == null) {
      this.setInsertQuery(
            buildInsertQuery());

      // Remembers whether the query was built here, so disconnect clears only a query this class
      // created and keeps one that was set from outside.
      mWasInsertQueryCreated = (this.getInsertQuery() != null);
    }

    // The reset query is never cleared on disconnect, unlike the insert query.
    if (this.getResetQuery() == null) {
      this.setResetQuery(
            buildResetQuery());
    }
  }

  public void onDisconnect() {
    if (mWasInsertQueryCreated) {
      // Cleared so the next connect rebuilds it against the current table name.
      this.setInsertQuery((DataModifyQuery) null);
      mWasInsertQueryCreated = false;
    }

    super.onDisconnect();
  }

  /**
   * Preallocation is always on, so ids come from the sequence table rather than from values
   * returned after insert.
   */
  public boolean shouldUsePreallocation() {
    return true;
  }

  /* 
   * Overridden Method
   * Inserts sequence row into the table
   */
  protected void insert(Accessor accessor,
                        AbstractSession writeSession,
                        String seqName,
                        Number newValue) {
    if (mLogger.isLoggable(OdiLevels.FINER))
      mLogger.finer(
            MessageFormat.format("Inserting sequence row into {0} for {1}",
                                 getSequenceTableName(), seqName));
    DataModifyQuery query = getInsertQuery();
    /** 
     * This code is an overriden method. The way this code is going to perform the task is:
     * It first checks for an Insert Query, and then it gets the List of arguments from the Query
     * and executes the values using toplink.
     */
    if (query != null) {
      // When an accessor is given, the shared query is prepared once and then cloned, so setting
      // the accessor touches only this call's copy. Without an accessor the shared query runs on
      // the session's own connection.
      if (accessor != null) {
        query.setIsUserDefined(true);
        query.checkPrepare(writeSession, null);
        query = (DataModifyQuery)query.clone();
        /** 
         * This just creates a copy for the insert query and delivers the same
         */
        query.setAccessor(accessor);
        /** 
         * This just sets the accessor
         */
      }
      List args = this.createArguments(query, seqName, newValue);
      /** 
       * This creates the list of arguments from the query
       */
      /** 
       * There are two ways to execute queries can see the way it gets executed.
       * First one passing the arguments and the second one without passing the arguments.
      */
      if (args != null)
        writeSession.executeQuery(query, args);
      else
        writeSession.executeQuery(query);
    } else {
      throw new IllegalStateException("Unable to find a valid insert query");
    }
  }

  /**
   * Reset value in the table
   * @param pAccessor
   * @param pWriteSession
   * @param pSeqName
   * @param pInitialValue
   */
  protected void reset(Accessor pAccessor,
                       AbstractSession pWriteSession,
                       String pSeqName,
                       int pInitialValue) {
    DataModifyQuery query = getResetQuery();

    if (query != null) {
      if (pAccessor != null) {
        query.setIsUserDefined(true);
        query.checkPrepare(pWriteSession, null);
        query = (DataModifyQuery)query.clone();
        query.setAccessor(pAccessor);
      }

      // The row is set to one below the initial value so the next increment hands out the initial
      // value itself, e.g. initial 1 stores 0 and the next id is 1.
      List args = createArguments(query, pSeqName, pInitialValue - 1);

      if (args != null) {
        pWriteSession.executeQuery(query, args);
      } else {
        pWriteSession.executeQuery(query);
      }
    } else {
      throw new IllegalStateException("Unable to find a valid reset query");
    }
  }

  /**
   * Update sequence row value.
   * If no row found, insert it with the initial value.
   */
  protected void update(Accessor pAccessor,
                        AbstractSession pWriteSession,
                        String pSeqName,
                        Number pSizeOrNewValue) {
    DataModifyQuery query = getUpdateQuery();
    if (query != null) {
      if (pAccessor != null) {
        query.setIsUserDefined(true);
        query.checkPrepare(pWriteSession, null);
        query = (DataModifyQuery)query.clone();
        query.setAccessor(pAccessor);
      }
      int result = 0;
      List args = createArguments(query, pSeqName, pSizeOrNewValue);
      /** 
       * After arguments have been created then the same has to be updated in the
       * RDBMS and the result will be used to determine if you need to insert it 
       * or just update it.
       */
      if (args != null) {
        /** 
         * If there are args update them to the RDBMS
         */
        result = new Integer(String.valueOf(pWriteSession.executeQuery(query, args)));
      } else {
        /** 
         * If there are no args update them to the RDBMS.
         */
        result = new Integer(String.valueOf(pWriteSession.executeQuery(query)));
      }

      /** 
       * No row was updated: the sequence row has to be inserted.
       */
      if (result == 0) {
        // A zero update count means no row exists yet for this name, so it is created with the
        // initial value. No value is returned from this path; the following select reads the new
        // row.
        insert(pAccessor, pWriteSession, pSeqName, getInitialValue());
      }
    } else {
      throw new IllegalStateException("Unable to find a valid update query");
    }
  }

  /**
   * Select sequence row value.
   */
  protected Object select(Accessor pAccessor,
                          AbstractSession pWriteSession,
                          String pSeqName,
                          Integer pSize) {
    ValueReadQuery query = getSelectQuery();

    if (query != null) {
      if (pAccessor != null) {
        query.setIsUserDefined(true);
        query.checkPrepare(pWriteSession, null);
        query = (ValueReadQuery)query.clone();
        query.setAccessor(pAccessor);
      }
      Number result = null;
      // Uses the inherited size field, not pSize, when building the arguments.
      List args = createArguments(query, pSeqName, size);
      if (args != null) {
        result = (Number)pWriteSession.executeQuery(query, args);
      } else {
        result = (Number)pWriteSession.executeQuery(query);
      }

      // The check runs on the value just read, so reaching the limit either rewinds the row for
      // later calls or throws. The value already read is still returned when a reset happens.
      if (result.longValue() >= getMaxValue()) {
        if (isAllowingResetWhenMaxReached()) {
          if (mLogger.isLoggable(OdiLevels.FINER)) {
            mLogger.finer(MessageFormat.format("Max value ({1}) reached for sequence {0} : value reseted to {2}",
                                               new Object[] { getName(), getMaxValue(), getInitialValue() }));
          }

          reset(pAccessor, pWriteSession, pSeqName, getInitialValue());
        } else {
          throw new ObjectIdMaxValueReachedException(getName(), getMaxValue());
        }
      }

      return result;
    } else {
      throw new IllegalStateException("Unable to find a valid select query");
    }
  }

  protected Number updateAndSelectSequence(Accessor accessor,
                                           AbstractSession writeSession,
                                           String seqName,
                                           int sizeInteger) {
    try {
      if (mLogger.isLoggable(OdiLevels.FINER))
        mLogger.finer(MessageFormat.format("RepositrySequence seqName:{2}, accesor:{0}, writeSession:{1}",
                                           accessor, writeSession, seqName));
      // Always allocate a single value, whatever the requested size
      BigDecimal result =
        new BigDecimal(super.updateAndSelectSequence(accessor, writeSession, seqName, 1).longValue());
      // With suffixing on, the value is shifted three decimal places and the repository id is
      // added, e.g. next value 42 in repository 7 gives 42007. This keeps ids from different
      // repositories apart only while the id stays below 1000.
      if (isSuffixingWithRepositoryId())
        result =
                result.multiply(new BigDecimal(1000)).add(new BigDecimal(getRepositoryId(writeSession, accessor)));
      if (mLogger.isLoggable(OdiLevels.FINER))
        mLogger.finer(MessageFormat.format("ID Retrieved for {0}: {1}", seqName, result));
      return result;
    } catch (RuntimeException e) {

      if (mLogger.isLoggable(OdiLevels.FINE))
        mLogger.log(OdiLevels.FINE, MessageFormat.format("Failed to retrieve ID for {0}", seqName), e);

      throw e;
    }
  }

  private int getRepositoryId(AbstractSession writeSession, Accessor accessor) {
    // The id is read once and cached for the life of this object; -1 marks it as not yet loaded.
    if (mRepositoryId == UNDEFINED_REPOSITORY_ID) {
      ValueReadQuery query = buildRepositoryIdQuery();

      if (accessor != null) {
        query.setIsUserDefined(true);
        query.checkPrepare(writeSession, null);
        query = (ValueReadQuery)query.clone();
        query.setAccessor(accessor);
      }

      Number result = (Number)writeSession.executeQuery(query);
      // A missing row in the local repository table stops id generation here rather than suffixing
      // with a null.
      Assert.notNull(result, "Error while getting reposiroy ID");

      mRepositoryId = result.intValue();

      if (mLogger.isLoggable(OdiLevels.FINER)) {
        mLogger.finer(MessageFormat.format("Repository ID for {0} : {1}",
                                           new Object[] { getSequenceName(), mRepositoryId }));
      }
    }

    return mRepositoryId;
  }

  public long getMaxValue() {
    return mMaxValue;
  }

  /**
   * Define the max value for the repository Sequence (Default = Long.MAX-1)
   * If a select request retrieves a greater or equal value, the value is reset to the initial value
   * when reset is allowed, otherwise an exception is thrown.
   *
   * @param pMaxValue
   */
  public void setMaxValue(long pMaxValue) {
    Assert.notNull(pMaxValue);
    mMaxValue = pMaxValue;
  }

  protected ValueReadQuery buildSelectQuery() {
    ValueReadQuery query = new ValueReadQuery();
    query.addArgument("ID_TBL");
    query.setSQLString("SELECT ID_NEXT FROM " + getSequenceTableName() + " WHERE ID_TBL = #ID_TBL");
    return query;
  }

  /* (non-Javadoc)
   * @see org.eclipse.persistence.sequencing.QuerySequence#buildUpdateQuery()
   */
  protected DataModifyQuery buildUpdateQuery() {
    // NEW_VALUE is declared but unused in the SQL; the row always advances by exactly 1.
    DataModifyQuery query = new DataModifyQuery();
    query.addArgument("ID_TBL");
    query.addArgument("NEW_VALUE");
    query.setSQLString("UPDATE " + getSequenceTableName() + " SET ID_NEXT = ID_NEXT + 1 WHERE ID_TBL = #ID_TBL");
    return query;
  }


  protected DataModifyQuery buildInsertQuery() {
    DataModifyQuery query = new DataModifyQuery();
    query.addArgument("ID_TBL");
    query.addArgument("VALUE");
    // ID_SEQ is always written as 1.
    query.setSQLString("INSERT INTO " + getSequenceTableName() +
                       " (ID_SEQ, ID_TBL, ID_NEXT) VALUES (1, #ID_TBL, #VALUE)");
    return query;
  }

  protected DataModifyQuery buildResetQuery() {
    DataModifyQuery query = new DataModifyQuery();
    query.addArgument("ID_TBL");
    query.addArgument("RESET_VALUE");
    query.setSQLString("UPDATE " + getSequenceTableName() + " SET ID_NEXT = #RESET_VALUE WHERE ID_TBL = #ID_TBL");
    return query;
  }


  public void setResetQuery(DataModifyQuery pResetQuery) {
    mResetQuery = pResetQuery;
  }

  public DataModifyQuery getResetQuery() {
    return mResetQuery;
  }

  public DataModifyQuery getInsertQuery() {
    return mInsertQuery;
  }

  public void setInsertQuery(DataModifyQuery pInsertQuery) {
    mInsertQuery = pInsertQuery;
  }

  protected abstract ValueReadQuery buildRepositoryIdQuery();

  private String getSequenceTableName() {
    return mSequenceTableName;
  }

  private void setSequenceTableName(String pSequenceTableName) {
    mSequenceTableName = pSequenceTableName;
  }

  private String getSequenceName() {
    return mSequenceName;
  }

  private void setSequenceName(String pSequenceName) {
    mSequenceName = pSequenceName;
  }

  public boolean isSuffixingWithRepositoryId() {
    return mSuffixingWithRepositoryId;
  }

  public void setSuffixingWithRepositoryId(boolean pSuffixingWithRepositoryId) {
    mSuffixingWithRepositoryId = pSuffixingWithRepositoryId;
  }

  public boolean isAllowingResetWhenMaxReached() {
    return mAllowingResetWhenMaxReached;
  }

  public void setAllowingResetWhenMaxReached(boolean pAllowingResetWhenMaxReached) {
    this.mAllowingResetWhenMaxReached = pAllowingResetWhenMaxReached;
  }

  public void repositoryModeChanged(RepositoryModeListener.RepositoryMode oldMode,
                                    RepositoryModeListener.RepositoryMode newMode) {
    // Adapt the sequence mode to the new repository mode
    // If the RepositoryMode is ODI_11G then the repository id is added as a suffix
    // of the generated IDs.
    if (RepositoryMode.ODI_11G == newMode) {
      setSuffixingWithRepositoryId(true);
    } else {
      setSuffixingWithRepositoryId(false);
    }
  }

  public void repositoryModeInit(RepositoryMode mode) {
    // Adapt the sequence mode to the new repository mode
    // If the RepositoryMode is ODI_11G then the repository id is added as a suffix
    // of the generated IDs.
    if (RepositoryMode.ODI_11G == mode) {
      setSuffixingWithRepositoryId(true);
    } else {
      setSuffixingWithRepositoryId(false);
    }
  }
}
