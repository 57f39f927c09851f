/*
 * Takes and releases a named database lock through the DBMS_LOCK package. lock turns the caller's
 * id into a handle with ALLOCATE_UNIQUE, then requests that handle in LOCK_MODE_X and maps the
 * returned code to success or an OdiDbLockException. unlock releases the stored handle on the
 * stored connection and maps its code the same way. The constructor disables
 * JITConnectionSwitchThreadLocal and only unlock enables it again, so it stays disabled until
 * unlock runs.
 */
package oracle.odi.runtime.agent.locks;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.runtime.agent.utils.JITConnectionSwitchThreadLocal;

import org.springframework.util.Assert;

public class OracleDbmsLock implements IDBLock {

	/**
	 * Return codes of DBMS_LOCK.REQUEST handled by lock; any other value, including the -1 left
	 * when the query returns no row, falls to the default case.
	 */
	private final static int REQUEST_SUCCESS = 0;
	private final static int REQUEST_TIMEOUT = 1;
	private final static int REQUEST_DEADLOCK = 2;
	private final static int REQUEST_PARAM_ERROR = 3;
	private final static int REQUEST_ALREADY_OWN = 4;
	private final static int REQUEST_ILLEGAL_LOCK_HANDLE = 5;

	/**
	 * Return codes of DBMS_LOCK.RELEASE; there is no timeout or deadlock case, and unknown codes
	 * raise RELEASE_DBMS_LOCK_ERROR_UNKNOWN.
	 */
	private final static int RELEASE_SUCCESS = 0;
	private final static int RELEASE_PARAM_ERROR = 3;
	private final static int RELEASE_DO_NOT_OWN_LOCK = 4;
	private final static int RELEASE_ILLEGAL_LOCK_HANDLE = 5;

	private final static String PROC_CALL_ALLOCATE_HANDLE = "{call DBMS_LOCK.ALLOCATE_UNIQUE(?,?)}";
	private final static String QUERY_ACQUIRE_LOCK = "select DBMS_LOCK.REQUEST(?,?) from dual";
	private final static String QUERY_RELEASE_LOCK = "select DBMS_LOCK.RELEASE(?) from dual";

	/**
	 * The name sent to ALLOCATE_UNIQUE joins prefix, separator and lock id, e.g. id 42 gives
	 * oracle_odi_42.
	 */
	private final static String PREFIX_LOCK_HANDLE = "oracle_odi";
	private final static String SEPARATOR = "_";
	private final static int LOCK_MODE_X = 6;

	private Connection mConn;
	private String mLockId;
	private String lockHandle;
	private boolean locked = false;

	public OracleDbmsLock(String lockId) {
		mLockId = lockId;
		// The matching enable call sits in the finally block of unlock, so an instance that is
		// never unlocked leaves it disabled.
		JITConnectionSwitchThreadLocal.disable();
	}

	public void lock(Connection pConn) throws OdiAgentException {
		Assert.notNull(pConn);

		if (isLocked() && pConn == mConn)
			return;
		if (isLocked() && pConn != mConn)
			throw new OdiDbLockException(
					AgentExceptionKey.ACQUIRE_DBMS_LOCK_ERROR_LOCKED_BY_OTHER_CONN);
		// Stored before the request so that unlock releases on this same connection.
		mConn = pConn;

		// A new handle is fetched on every lock call that gets this far, and it is kept for the
		// release even if the request then fails.
		lockHandle = acquireLockHandle(mConn);
		int retcode = acquireLock(mConn, lockHandle);
		switch (retcode) {
		case REQUEST_SUCCESS:
			this.locked = true;
			break;
		case REQUEST_TIMEOUT:
			throw new OdiDbLockException(
					AgentExceptionKey.ACQUIRE_DBMS_LOCK_ERROR_TIMEOUT,
					lockHandle);
		case REQUEST_DEADLOCK:
			throw new OdiDbLockException(
					AgentExceptionKey.ACQUIRE_DBMS_LOCK_ERROR_DEADLOCK,
					lockHandle);
		case REQUEST_PARAM_ERROR:
			// Parameters are the handle and the request arguments, e.g. "(h,6)" for handle h.
			throw new OdiDbLockException(
					AgentExceptionKey.ACQUIRE_DBMS_LOCK_ERROR_INVALID_PARAMS,
					lockHandle, "(" + lockHandle + "," + LOCK_MODE_X + ")");
		// Treated exactly like REQUEST_SUCCESS.
		case REQUEST_ALREADY_OWN:
			this.locked = true;
			break;
		case REQUEST_ILLEGAL_LOCK_HANDLE:
			throw new OdiDbLockException(
					AgentExceptionKey.ACQUIRE_DBMS_LOCK_ERROR_ILLEGAL_HANDLE,
					lockHandle);
		default:
			throw new OdiDbLockException(
					AgentExceptionKey.ACQUIRE_DBMS_LOCK_ERROR_UNKNOWN,
					lockHandle, retcode + "");
		}
	}

	public void unlock() throws OdiAgentException {
		try {
			// Release is queried first; its code is examined only when a handle exists, otherwise
			// the method just re-enables the thread flag.
			int retCode = releaseLock(mConn);
			if (lockHandle != null) {
				switch (retCode) {
				case RELEASE_SUCCESS:
					// Only a successful release clears the handle and the locked flag; every
					// failure code leaves both set and throws.
					lockHandle = null;
					locked = false;
					break;
				case RELEASE_PARAM_ERROR:
					throw new OdiDbLockException(
							AgentExceptionKey.RELEASE_DBMS_LOCK_ERROR_INVALID_PARAMS,
							lockHandle);
				case RELEASE_DO_NOT_OWN_LOCK:
					throw new OdiDbLockException(
							AgentExceptionKey.RELEASE_DBMS_LOCK_ERROR_DO_NOT_OWN_LOCK,
							lockHandle);
				case RELEASE_ILLEGAL_LOCK_HANDLE:
					throw new OdiDbLockException(
							AgentExceptionKey.RELEASE_DBMS_LOCK_ERROR_ILLEGAL_HANDLE,
							lockHandle);
				default:
					throw new OdiDbLockException(
							AgentExceptionKey.RELEASE_DBMS_LOCK_ERROR_UNKNOWN,
							lockHandle, retCode + "");
				}
			}
		} finally {
			// Runs whether the release succeeds, throws OdiDbLockException, or fails with
			// OdiRuntimeException.
			JITConnectionSwitchThreadLocal.enable();
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean requiresTxConnection() {
		return false;
	}

	private String acquireLockHandle(Connection c) {
		CallableStatement cstmt = null;
		String lockHandle = null;
		try {
			cstmt = c.prepareCall(PROC_CALL_ALLOCATE_HANDLE);
			cstmt.registerOutParameter(2, Types.VARCHAR);
			// The handle comes back through the VARCHAR OUT parameter registered above and is read
			// after execute.
			cstmt.setString(1, PREFIX_LOCK_HANDLE + SEPARATOR + mLockId);
			cstmt.execute();

			lockHandle = cstmt.getString(2);
		} catch (SQLException e) {
			// The connection's user name is added to the failure message; if reading metadata also
			// fails, an empty name is used so the original SQL error still surfaces.
			String username = "";
			try {
				username = c.getMetaData().getUserName();
			} catch (Exception e1) {
				username = "";
			}

			throw new OdiDbLockException(
					AgentExceptionKey.ACQUIRE_DBMS_LOCK_FAILURE,
					"'" + (e.getLocalizedMessage()) + "'", username);
		} finally {
			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (SQLException e) {
					// TODO:Ignore
				}
			}
		}
		return lockHandle;
	}

	private int acquireLock(Connection c, String lockHandle) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Stays -1 when the query yields no row; with several rows, the last value wins.
		int retCode = -1;
		try {
			pstmt = c.prepareStatement(QUERY_ACQUIRE_LOCK);
			pstmt.setString(1, lockHandle);
			pstmt.setInt(2, LOCK_MODE_X);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				retCode = rset.getInt(1);
			}
		} catch (SQLException e) {
			// TODO: lock exception
			throw new OdiRuntimeException(e);
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (SQLException e) {
					// TODO:Ignore
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					// TODO:Ignore
				}
			}
		}
		return retCode;
	}

	private int releaseLock(Connection c) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Same convention as acquireLock: -1 when no row comes back, which unlock reports as an
		// unknown code.
		int retCode = -1;
		try {
			pstmt = c.prepareStatement(QUERY_RELEASE_LOCK);
			pstmt.setString(1, lockHandle);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				retCode = rset.getInt(1);
			}
		} catch (SQLException e) {
			// TODO: lock exception
			throw new OdiRuntimeException(e);
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (SQLException e) {
					// TODO:Ignore
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					// TODO:Ignore
				}
			}
		}
		return retCode;
	}

}
