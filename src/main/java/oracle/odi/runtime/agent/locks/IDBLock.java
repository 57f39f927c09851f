package oracle.odi.runtime.agent.locks;

import java.sql.Connection;

import oracle.odi.agent.logging.logFramework.OdiAgentException;

/**
 * Lock held against a database connection. Implementations accept a repeat lock call from the same
 * connection and refuse one from a different connection.
 */
public interface IDBLock {
	public void lock(Connection pConn) throws OdiAgentException;

	public void unlock() throws OdiAgentException;

	public boolean isLocked();

	// specifies whether lock can be called within a transaction
	public boolean requiresTxConnection();
}
