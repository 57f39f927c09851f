/*
 * Takes a lock by running a caller-supplied update statement, with its bound values, on a given
 * connection, then records that connection and a locked flag. A repeat lock call on the same
 * connection returns at once, while one on another connection throws; unlock only clears the flag.
 */
package oracle.odi.runtime.agent.locks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.query.IVariableValue;
import oracle.odi.query.InputVariables;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.query.OdiSQLTranslator;

import org.springframework.util.Assert;

public class GenericDbRowLock implements IDBLock {

	public GenericDbRowLock(String pUpdateQuery, IVariableValue[] pParams) {
		mUpdateQuery = pUpdateQuery;
		mParams = pParams;
	}

	public void lock(Connection pConn) throws OdiAgentException {
		Assert.notNull(pConn);

		// Checks
		if (isLocked() && pConn == mConn)
			return;
		// Reached past the same-connection return above: a lock held through any other connection
		// is refused.
		if (isLocked() && pConn != mConn)
			// TODO: ERROR: line already locked by another conn
			throw new OdiDbLockException(
					AgentExceptionKey.ACQUIRE_DBMS_LOCK_ERROR_LOCKED_BY_OTHER_CONN);
		// Recorded before the update, so if the update fails mConn keeps this value while mLocked
		// stays false, and any later call tries again.
		mConn = pConn;

		OdiSQLTranslator query = new OdiSQLTranslator(mUpdateQuery);
		PreparedStatement statement = null;
		JDBCTemplate template = JDBCTemplate.createJDBCTemplate(mConn);

		try {
			statement = mConn.prepareStatement(query.getJdbcSql());
			InputVariables inputVars = new InputVariables();
			for (IVariableValue varValue : mParams) {
				inputVars.addVariable(varValue);
			}
			template.executeUpdate(query, inputVars, statement);
			// Set only after executeUpdate returns; the affected row count is not checked.
			mLocked = true;
		} catch (SQLException e) {
			// TODO: lock any exception
			throw new OdiRuntimeException(e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * No statement is issued here, and mConn is kept.
	 */
	public void unlock() throws OdiAgentException {
		// TODO: When does this lock get committed ?
		mLocked = false;
	}

	public boolean isLocked() {
		return mLocked;
	}

	public boolean requiresTxConnection() {
		return true;
	}

	private Connection mConn;
	private String mUpdateQuery;
	private IVariableValue[] mParams;
	private boolean mLocked = false;

}
