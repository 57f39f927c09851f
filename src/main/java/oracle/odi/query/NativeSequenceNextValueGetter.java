package oracle.odi.query;

import com.torrorix.dwg.dbobj.SnpConnect;

import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.TaskContext;

/**
 * To support Native Sequences used during ODI SQL query execution
 * 
 *
 */
public class NativeSequenceNextValueGetter implements IValueGetter {
	private TaskContext mContext;
	private ISequence mSequence;

/**
 * Create a value getter for the specified sequence
 * 
 * @param pSequence (not null)
 * @param pContext task context (not null)
 */
public NativeSequenceNextValueGetter(ISequence pSequence, TaskContext pContext) {
	mSequence = pSequence;
	mContext = pContext;
}

/**
 * 
 * @see oracle.odi.query.IValueGetter#getStringValue()
 * @category IValueGetter implementation
 */
public String getStringValue() {
	// A native sequence is not fetched here. The returned SQL is placed into the query so that the
	// database itself produces the value.
	return mSequence.getNativeSequenceSubstitutionSql();
}

/**
 * @see oracle.odi.query.IValueGetter#isValidForSubstitution(boolean)
 * @category IValueGetter implementation
 */
public boolean isValidForSubstitution(boolean pInSource) {
	// This requires the task context to carry an ISessionTask, because it is dereferenced without
	// a null check.
	ISessionTask sessTask = mContext.getAttribute(ISessionTask.class);
	if ("S".equals(sessTask.getExeChannel())) {
		// Not supported on the "S" execution channel
		return false;
	}
	String sequenceLogicalSchemaName = mSequence.getNativeSequenceLogicalSchemaName();
	String taskLogicalSchemaName;
	String taskContextCode;
	// Source-side substitution uses the task's source schema and context. Target-side substitution
	// uses its default schema and context.
	if (pInSource) {
		taskLogicalSchemaName = sessTask.getColLschemaName();
		taskContextCode = sessTask.getColContextCode();
	} else {
		taskLogicalSchemaName = sessTask.getDefLschemaName();
		taskContextCode = sessTask.getDefContextCode();
	}
	// Identical logical schema names are accepted without any repository lookup. The task schema
	// name must not be null here.
	if (taskLogicalSchemaName.equals(sequenceLogicalSchemaName)) {
		return true; // Matching names
	}
	try {
		SnpConnect taskConnect = SnpConnect.getSnpConnectByLSchemaNameAndContext(taskLogicalSchemaName, taskContextCode, sessTask.getRepositoryConnection(), sessTask.getSecurityConnection(),sessTask.getSecurityToken());
		// The sequence's schema is resolved in the task's context code, not in a context of its
		// own.
		SnpConnect sequenceConnect = SnpConnect.getSnpConnectByLSchemaNameAndContext(sequenceLogicalSchemaName, taskContextCode, sessTask.getRepositoryConnection(), sessTask.getSecurityConnection(),sessTask.getSecurityToken());
		if (taskConnect.equals(sequenceConnect)) {
			return true; // Same ODI connection
		}
		String taskDataServer = taskConnect.getDservName();
		String sequenceDataServer = sequenceConnect.getDservName();
		// A null data server name never counts as a match, even when both sides are null.
		if (taskDataServer != null && taskDataServer.equals(sequenceDataServer)) {
			return true; // Same physical server
		}
	} catch(Exception e) {
		// Lookup failures are raised as ExecutionEngineException rather than treated as "not
		// valid".
		throw new ExecutionEngineException(e);
	}
	return false;
}

}
