/*
 * Produces sequence values for a session, choosing one of three methods by the sequence's standard
 * indicator. With "1", a counter row in SNP_SEQ_DATA on the repository connection is used. With
 * "0", a configured column in a configured table on the sequence's own data server is incremented
 * and read. With "2", a native database sequence query is run. getNextValue and getCurrentValue
 * both go through the synchronized getValue, which keeps the result in mCachedValue and in the
 * sequence's value holder. Table names, column names and query strings are resolved on first use
 * and then reused for the object's lifetime.
 */
package oracle.odi.query;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpSeqData;
import com.torrorix.dwg.dbobj.SnpSeqSess;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Locale;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.SessionContext;
import oracle.odi.runtime.agent.utils.AgentDataSourceCreatorConfig;

public class SequenceDwgBridgeImpl implements ISequence {
	
	private static final String DOMAIN_MESSAGES_BUNDLE_NAME =  "oracle/odi/domain/resources/messages";
	/**
	 * Starting point of the table-held counter: a missing row is created at this value plus the
	 * increment, so with an increment of 5 the first value is 5.
	 */
	public static final long STD_INITIAL_POS = 0;

	private SnpSeqSess mSnpSequence;
	/**
	 * Context code taken from the sequence in setSnpSequence and bound as CONTEXT_CODE in every
	 * SNP_SEQ_DATA statement; it also selects the physical table for "0" sequences.
	 */
	private String CurrentContext;
	private String mName;
	/**
	 * Last value produced by getValue, whether incremented or not; it stays null until the first
	 * successful read.
	 */
	private Long mCachedValue;
	private String tableName;
	/**
	 * Becomes true once prepareSpecifcSeq has filled tableName, lang and delimitedColumnName, so
	 * those lookups run only on the first "0" call.
	 */
	private boolean isInitialized = false;
	private SnpsLanguage lang;
	private String delimitedColumnName;
	/**
	 * The two query caches hold "" when the schema lookup returned null, so a failed lookup is not
	 * repeated and getNativeSeqValue turns the blank text into an error.
	 */
	private String mNativeSequenceNextValQuery = null;
	private String mNativeSequenceCurrentValQuery = null;
	/**
	 * These substitution strings are requested with the flag false, while the executed queries use
	 * true; they stay null until first asked for.
	 */
	private String mNativeSequenceNextValSql = null;
	private String mNativeSequenceCurrentValSql = null;
	private SessionContext mRuntimeContext;
	private ISessionContext mSessionContext;
	
	public SequenceDwgBridgeImpl(
			SnpSeqSess mSnpSequence,
			SessionContext pRuntimeContext,
			ISessionContext pSessionContext) {
		setSnpSequence(mSnpSequence);
		mName = mSnpSequence.getSeqName();
		mRuntimeContext = pRuntimeContext;
		mSessionContext = pSessionContext;
	}

	public Long getCachedValue() {
		return mCachedValue;
	}
	
	public int getType() {
		return 2;
	}
	public String getName() {
		return mName;
	}

	/**
	 * Gives the suffixed name used in error messages, e.g. for mName "SEQ" and isIncr true it
	 * returns "SEQ_NEXTVAL".
	 */
	private String getName(boolean isIncr) {
		if( isIncr ) return getNameForNextValue();
		return getNameForCurrentValue();
	}

	public String getNameForNextValue() {
		return mName + "_NEXTVAL";
	}
	
	public String getNameForCurrentValue() {
		return mName + "_CURRVAL";
	}

	public Object getNextValue() {
		Object value = getValue(true);
		// Only increments are reported to the session's sequence tracker. For an unrecognised
		// indicator getValue returns null, and null is passed on.
		mSessionContext.getSequenceTracker().onSequenceUpdated(this, (Long)value);
		return value;
	}

	public Object getCurrentValue() {
		return getValue(false);
	}

    /**
     * Synchronized so that callers sharing this instance cannot interleave an increment with a
     * read or race the lazy caches. Every exception from the three strategies is rethrown wrapped
     * in ExecutionEngineException.
     */
    private synchronized Object getValue(boolean isIncr) {
		long iresult;

		try {
			if( mSnpSequence.getIndStd().equals("1") ) {
				iresult = getStdSeqValue(isIncr);
			} else if( mSnpSequence.getIndStd().equals("0") ) {
				iresult = getSpecificSeqValue(isIncr);
			} else if ( mSnpSequence.getIndStd().equals("2")) {
				iresult = getNativeSeqValue(isIncr);
			} else {
				// An unrecognised indicator leaves both mCachedValue and the stored value
				// unchanged.
				return null;
			}
		} catch (Exception e) {
			throw new ExecutionEngineException(e);
		}

		mCachedValue = iresult;
		mSnpSequence.getSValue().setValue(iresult);
		return iresult;
	}

	/**
	 * Resolves the native next-value or current-value query once per direction, with the flag
	 * true, and caches it for later calls.
	 */
	private String getNativeSequenceRequest(boolean isIncr) 
		throws SnpsInexistantObjectException, 
		SecurityAccessException, 
		SQLException, 
		Exception
	{
		if(isIncr) 
		{
			if(mNativeSequenceNextValQuery == null) 
			{
				mNativeSequenceNextValQuery = SnpLschema.getLocalSeqNextValString(mSnpSequence.getLschemaName(), 
						mSnpSequence.getDbSeqName(), 
						mSnpSequence.getCurrentContext(), 
						mSessionContext.getSecurityConnection(), 
						mSessionContext.getSecurityToken(), 
						true,
						mRuntimeContext
						);
				if( mNativeSequenceNextValQuery == null) {
					mNativeSequenceNextValQuery = "";
				}
			}
			return mNativeSequenceNextValQuery;
		} else {
			if(mNativeSequenceCurrentValQuery == null) {
				mNativeSequenceCurrentValQuery = SnpLschema.getLocalSeqCurrentValString(mSnpSequence.getLschemaName(), 
						mSnpSequence.getDbSeqName(), 
						mSnpSequence.getCurrentContext(), 
						mSessionContext.getSecurityConnection(), 
						mSessionContext.getSecurityToken(), 
						true,
						mRuntimeContext
						);
				if( mNativeSequenceCurrentValQuery == null) {
					mNativeSequenceCurrentValQuery = "";
				}
			}
			return mNativeSequenceCurrentValQuery;
		}
	}

	private void setSnpSequence(
			SnpSeqSess pSnpSequence) {
		mSnpSequence = pSnpSequence;
		mName = mSnpSequence.getSeqName();
		CurrentContext = mSnpSequence.getCurrentContext();
	}

	/**
	 * With isIncr set, autocommit is turned off and STD_POS is raised by the increment. The value
	 * is then read back, and the update and the read are committed together. A read without
	 * increment returns STD_POS, or 0 when no row exists. One reconnect-and-retry is allowed when
	 * the connection is a retry proxy that has gone invalid.
	 */
	private long getStdSeqValue(boolean isIncr) throws Exception {
		long iresult = STD_INITIAL_POS;
		String query = "";
		PreparedStatement pstmt = null;
		ResultSet resid = null;
		Connection con = null;
		boolean doRetry = true;
		// One retry in total: the counter is decremented only after a successful reconnect, and
		// the next failure is rethrown.
		int retryCount = 1;

		DwgConnectConnection dwgConn = null;
		JDBCTemplate jdbcTemplate = null;
		while (doRetry) {
			int count = 0;
			try {
				dwgConn = mSessionContext.getRepositoryConnection();
				jdbcTemplate= JDBCTemplate.createJDBCTemplate(dwgConn);
				turnOffAutoCommit(dwgConn);
				con = dwgConn.getConnectConnection().getdBConnection();
				if (con == null) {
					dwgConn.getConnectConnection().connect();
					con = dwgConn.getConnectConnection().getdBConnection();
				}

				if (isIncr) {
					// NULL is first turned into 0 because STD_POS+? would otherwise leave a NULL
					// position NULL.
					query = "update SNP_SEQ_DATA set STD_POS=0 where SEQ_NAME=? and CONTEXT_CODE=? and STD_POS is NULL";
					pstmt = con.prepareStatement(query);
					pstmt.setString(1, mName);
					pstmt.setString(2, CurrentContext);
					jdbcTemplate.executeUpdate(pstmt);
					closePreparedStatement(pstmt);

					query = "update SNP_SEQ_DATA set STD_POS=STD_POS+? where SEQ_NAME=? and CONTEXT_CODE=?";
					pstmt = con.prepareStatement(query);
					pstmt.setLong(1, mSnpSequence.getIncr().getLongValue());
					pstmt.setString(2, mName);
					pstmt.setString(3, CurrentContext);
					// count is the number of counter rows for this name and context; 0 means the
					// sequence has no row yet.
					count = jdbcTemplate.executeUpdate(pstmt);
					closePreparedStatement(pstmt);

				}

				// A read without increment never enters here, even with count 0; it goes on to the
				// select.
				if ((count == 0) && isIncr) {
					/*  insert new sequence */
					con.rollback();
					turnOnAutoCommit(dwgConn);
					iresult += mSnpSequence.getIncr().getLongValue();
					SnpSeqData snpSeqData = new SnpSeqData(mSessionContext.getSecurityToken());
					snpSeqData.setRepositoryConnection(mSessionContext.getRepositoryConnection());
					snpSeqData.setSecurityConnection(mSessionContext.getSecurityConnection());
					snpSeqData.setSeqName(mName);
					snpSeqData.setContextCode(CurrentContext);
					snpSeqData.setStdPos(new DbInt(iresult, false));
					snpSeqData.insert();
					doRetry = false;
					// With doRetry false, continue leaves the loop; the finally block still closes
					// the statement.
					continue;
				}
				query = "select STD_POS from SNP_SEQ_DATA where SEQ_NAME=? and CONTEXT_CODE=?";
				pstmt = con.prepareStatement(query);
				pstmt.setString(1, mName);
				pstmt.setString(2, CurrentContext);
				resid = jdbcTemplate.executeQuery(pstmt);
				// No row leaves iresult at STD_INITIAL_POS.
				if (resid.next()) {
					iresult = resid.getLong("STD_POS");
				}
				closePreparedStatement(pstmt);
				con.commit();
				turnOnAutoCommit(dwgConn);
				doRetry = false;
			} catch (SQLException pexcept) {
				try {
					turnOnAutoCommit(dwgConn);
				} catch (SQLException e) {}
				// Rethrown unless the connection is an
				// AgentDataSourceCreatorConfig.ConnectionRetryProxy that reports itself invalid
				// and a retry remains, so only a lost connection is retried.
				if ((con instanceof AgentDataSourceCreatorConfig.ConnectionRetryProxy) == false ||
					((AgentDataSourceCreatorConfig.ConnectionRetryProxy) con).isConnectionValid() ||
					retryCount <= 0) {
					throw new SQLException(pexcept);
				}
				closeResultSet(resid);
				closePreparedStatement(pstmt);
				// After reconnecting, the loop fetches the repository connection and template
				// again and replays every statement from the start.
				dwgConn.getConnectConnection().disconnect();
				try {
					dwgConn.getConnectConnection().connect();
					con = dwgConn.getConnectConnection().getdBConnection();
					retryCount--;
				} catch (SQLException se1) {
					throw new SQLException(pexcept);
				}
			} finally {
				closeResultSet(resid);
				closePreparedStatement(pstmt);
			}
		}
		return iresult;
	}

	/**
	 * Opens a fresh connection to the sequence's data server for each call and closes it in
	 * finally. The stored where text is substituted with input variables, and the column is
	 * incremented when asked, then read. The result is -1 when no row matches. SQLExceptions are
	 * rethrown with a message naming the _NEXTVAL or _CURRVAL name and the query being run.
	 */
	private long getSpecificSeqValue(boolean isIncr) throws Exception {
		long  iresult = -1;
		String query = null;
		PreparedStatement pstmt = null;
		ResultSet resid = null;
		Connection con = null;
		DwgConnectConnection dwgConn = null;
		JDBCTemplate jdbcTemplate = null;
		
		try {
			dwgConn = getSequenceConnection();
			if (dwgConn.getConnectConnection().getdBConnection() == null) {
				dwgConn.getConnectConnection().connect();
			}
			con = dwgConn.getConnectConnection().getdBConnection();
			jdbcTemplate = JDBCTemplate.createJDBCTemplate(dwgConn);
			if(!isInitialized) {
				// Needs an open connection only for its technology's default language, which sets
				// the column delimiters.
				prepareSpecifcSeq(dwgConn);
				isInitialized = true;
			}
			String substitutedWhereClause = mSnpSequence.getSpcWhereTxt();
			InputVariables inputVariables = mRuntimeContext.getInputVariables();
			if(substitutedWhereClause != null && inputVariables != null)
			{
				SubstitutionHelper substitutionHelper = new SubstitutionHelper();
				Iterator<String> strIterator = inputVariables.getVariableNames().iterator(); 
				while( strIterator.hasNext() ) {
					String name = strIterator.next();
					IVariableValue var = inputVariables.getVariable(name);
					// Each input variable is registered under both prefixes, so #VAR and :VAR in
					// the where text are both replaced by its value.
					substitutionHelper.put("#" + var.getName(), new VariableValueGetter(var));
					substitutionHelper.put(":" + var.getName(), new VariableValueGetter(var));
				}
				substitutedWhereClause = substitutionHelper.getSubstitutedText(substitutedWhereClause);
			}
			if( isIncr ) {
				// No parameters are bound: the table, the delimited column, the increment and the
				// substituted where text are joined into the statement text.
				query = "update " + tableName + " set " + delimitedColumnName + " = " + delimitedColumnName + " + " + mSnpSequence.getIncr() + " where " + substitutedWhereClause;
				pstmt = con.prepareStatement(query);
				jdbcTemplate.executeUpdate(pstmt);
				closePreparedStatement(pstmt);
			}
			query = "select " + delimitedColumnName + " from " + tableName + " where " + substitutedWhereClause;
			pstmt = con.prepareStatement(query);
			resid = jdbcTemplate.executeQuery(pstmt); 
			if (resid != null) {
				if( resid.next() == true ) { 
					// The value is read by the plain column name from getSpcCol, not the delimited
					// form used in the SQL.
					iresult = resid.getLong(mSnpSequence.getSpcCol());
				}
			}
			closeResultSet(resid);

			closePreparedStatement(pstmt);

			// The commit makes the increment visible before closeConnection disconnects.
			con.commit();
		} catch (SQLException pexcept) {
			String errorMessage = ErrorMessageUtils.buildErrorMessage(DOMAIN_MESSAGES_BUNDLE_NAME,
					Locale.getDefault(), "CannotAccessSpecificSequenceColumn",getName(isIncr),query);
			throw new SQLException(errorMessage,pexcept);
		} finally {
			closeResultSet(resid);
			closePreparedStatement(pstmt);
			closeConnection(dwgConn);
		}
		return iresult;
	}

	/**
	 * Fetches the cached native query and fails with CannotAccessNativeSequence when it is blank.
	 * It runs the query on a fresh sequence connection, closed in finally, and returns the first
	 * column of the first row, or -1 when there is no row.
	 */
	private long getNativeSeqValue(boolean isIncr) throws Exception {
		long iresult = -1;
		DwgConnectConnection dwgConn = null;
		PreparedStatement pstmt = null;
		ResultSet resid = null;
		try {
			String sql = getNativeSequenceRequest(isIncr);
			if( 
					SnpsStringTools.isEmptyOrBlank(sql) 
				) {
				throw new SQLException(
						ErrorMessageUtils.buildErrorMessage(
								DOMAIN_MESSAGES_BUNDLE_NAME, 
								Locale.getDefault(), 
								"CannotAccessNativeSequence", 
								isIncr == true ? getNameForNextValue() : getNameForCurrentValue(), 
										getNativeSequenceRequest(isIncr)
								)
						);
			}
			dwgConn = getSequenceConnection();
			if (dwgConn.getConnectConnection().getdBConnection() == null) {
				dwgConn.getConnectConnection().connect();
			}
			JDBCTemplate jdbcTemplate = JDBCTemplate.createJDBCTemplate(dwgConn);
			pstmt = dwgConn.getConnectConnection().getdBConnection().prepareStatement(sql);
			try {
				resid = jdbcTemplate.executeQuery(pstmt);
			} catch(SQLException ex) {
				// Execution failures get the same message as a blank query, naming the query text,
				// with the driver error kept as the cause.
				throw new SQLException(
						ErrorMessageUtils.buildErrorMessage(
								DOMAIN_MESSAGES_BUNDLE_NAME, 
								Locale.getDefault(), 
								"CannotAccessNativeSequence", 
								isIncr == true ? getNameForNextValue() : getNameForCurrentValue(), 
										getNativeSequenceRequest(isIncr)
								),
						ex
						);
			}
			if( resid != null ) {
				if( resid.next() == true ) {
					iresult = resid.getLong(1);
				}
			}
		} finally {
			closeResultSet(resid);
			closePreparedStatement(pstmt);
			closeConnection(dwgConn);
		}
		return iresult;
	}

	/**
	 * Resolves the physical table for the logical schema and context, and delimits the column with
	 * the connection technology's default language.
	 */
	private void prepareSpecifcSeq(DwgConnectConnection pDwgConn) 
		throws Exception {
		tableName = SnpLschema.getLocalObjectName(
					mSnpSequence.getLschemaName(), 
					mSnpSequence.getSpcTab(),
					CurrentContext,
					mSessionContext.getSecurityConnection(), 
					mSessionContext.getSecurityToken(),
					mRuntimeContext
					);
		lang = pDwgConn.getConnectionTechno().getDefaultLanguage();
		delimitedColumnName = lang.addOptionalObjectDelimiters(mSnpSequence.getSpcCol(), false);
	}

	/**
	 * Errors on close are swallowed so that cleanup in finally cannot replace the exception
	 * already in flight; a null argument is ignored.
	 */
	private void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception exc) {
			}
			rs = null;
		}
	}

	private void closePreparedStatement(PreparedStatement pstmt) {
		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (Exception exc) {
			}
			pstmt = null;
		}
	}

	/**
	 * Commits pending work when autocommit is off, then disconnects. SQLExceptions are ignored, so
	 * closing never fails the caller.
	 */
	private void closeConnection(DwgConnectConnection pConn) throws SQLException {
		try {
			if( pConn == null ) return;
			@SuppressWarnings("deprecation")
			SnpsConnection snpsConn = pConn.getConnectConnection();
			Connection jdbcConnection = snpsConn.getdBConnection();
			if( snpsConn != null ) {
				if( jdbcConnection != null ) {
					if( jdbcConnection.getAutoCommit() != true ) {
						jdbcConnection.commit();
					}
				}
			}
			if( snpsConn != null ) snpsConn.disconnect();
		} catch( SQLException ex ) {
			// Ignore
		}
	}

	/**
	 * The mode is changed only when it differs, so calling this on an already manual connection
	 * does nothing.
	 */
	@SuppressWarnings("deprecation")
	private void turnOffAutoCommit(DwgConnectConnection pDwgConn) 
		throws SQLException {
		boolean isAutoCommitOn = pDwgConn.getConnectConnection().getAutoCommit();
		if (isAutoCommitOn) {
			pDwgConn.getConnectConnection().setAutoCommit(false);
		}
	}

	@SuppressWarnings("deprecation")
	private void turnOnAutoCommit(DwgConnectConnection pDwgConn) 
		throws SQLException {
		boolean isAutoCommitOn = pDwgConn.getConnectConnection().getAutoCommit();
		if (!isAutoCommitOn) {
			pDwgConn.getConnectConnection().setAutoCommit(true);
		}
	}

	/**
	 * Unlike the query caches, a null lookup result is not normalised, so it is looked up again on
	 * the next call.
	 */
	public synchronized String getNativeSequenceSubstitutionSql() {
		if( mNativeSequenceNextValSql == null ) {
			try {
				mNativeSequenceNextValSql = SnpLschema.getLocalSeqNextValString(
						mSnpSequence.getLschemaName(), 
						mSnpSequence.getDbSeqName(), 
						mSnpSequence.getCurrentContext(), 
						mSessionContext.getSecurityConnection(), 
						mSessionContext.getSecurityToken(), 
						false,
						mRuntimeContext
						);
			} catch( Exception e) {
				throw new ExecutionEngineException(e);
			}
		}
		return mNativeSequenceNextValSql;
	}

	public synchronized String getNativeSequenceCurrentSubstitutionSql() {
		if( mNativeSequenceCurrentValSql == null ) {
			try {
				mNativeSequenceCurrentValSql = SnpLschema.getLocalSeqCurrentValString(
						mSnpSequence.getLschemaName(), 
						mSnpSequence.getDbSeqName(), 
						mSnpSequence.getCurrentContext(), 
						mSessionContext.getSecurityConnection(), 
						mSessionContext.getSecurityToken(), 
						false,
						mRuntimeContext
						);
			} catch( Exception e) {
				throw new ExecutionEngineException(e);
			}
		}
		return mNativeSequenceCurrentValSql;
	}
	
	/**
	 * Matches the "2" branch of getValue.
	 */
	public boolean isNative() {
		return "2".equals(mSnpSequence.getIndStd());
	}

	public String getNativeSequenceLogicalSchemaName() {
		return mSnpSequence.getLschemaName();
	}

	/**
	 * Creates a new connection on every call, to the data server mapped to the sequence's logical
	 * schema in its context, labelled with the session number plus " - SEQUENCE". Callers release
	 * it through closeConnection.
	 */
	private DwgConnectConnection getSequenceConnection() throws Exception {
		String seqLogSchemaName = mSnpSequence.getLschemaName();
		String seqContextCode = mSnpSequence.getCurrentContext();
		SnpConnect seqDataServer = mSessionContext.getSnpConnect(seqLogSchemaName, seqContextCode);
		DwgConnectConnection seqConnection = 
			mSessionContext.getDwgConnectConnectionCreator().createDwgConnectConnection(
					seqDataServer,
					mSessionContext.getSessNo().toString() + " - SEQUENCE"
					); 
		return seqConnection;
	}
}
