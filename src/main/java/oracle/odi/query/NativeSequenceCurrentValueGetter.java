/*
 * Supplies the SQL text for a native sequence's current value and decides whether that text may be
 * placed in the statement. getStringValue returns the sequence's current-value substitution SQL.
 * isValidForSubstitution reads the session task from the shared TaskContext and accepts
 * substitution only when the sequence's logical schema and the task's source or target schema
 * share a connection or data server.
 */
package oracle.odi.query;

import com.torrorix.dwg.dbobj.SnpConnect;

import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.TaskContext;

/**
 * Value getter that substitutes the current value of a native sequence
 * with the sequence reference.
 */
public class NativeSequenceCurrentValueGetter implements IValueGetter
{
    /**
     * Holds the session task, which is read on each isValidForSubstitution call rather than at
     * construction.
     */
    private TaskContext mContext;
    
    private ISequence mSequence;
    
    public NativeSequenceCurrentValueGetter(ISequence pSequence, TaskContext pContext)
    {
        mSequence = pSequence;
        mContext =pContext;
    }
    
    @Override
    public String getStringValue()
    {
        // Returns the text without checking location; that check belongs to
        // isValidForSubstitution.
        return mSequence.getNativeSequenceCurrentSubstitutionSql();
    }

    @Override
    public boolean isValidForSubstitution(boolean pInSource)
    {
        ISessionTask sessTask = mContext.getAttribute( ISessionTask.class );
        
        // never substituted on the "S" execution channel
        if( "S".equals( sessTask.getExeChannel() ) ){
            return false;
        }
        
        // check if the native sequence is based on the same location
        String sequenceLogicalSchemaName = mSequence.getNativeSequenceLogicalSchemaName(); 
        
        String taskLogicalSchemaName;
        String taskContextCode;
        // True selects the task's source-side (Col) schema and context code, false the target-side
        // (Def) ones.
        if( pInSource ){
            taskLogicalSchemaName = sessTask.getColLschemaName();
            taskContextCode = sessTask.getColContextCode();
        }
        else {
            taskLogicalSchemaName = sessTask.getDefLschemaName();
            taskContextCode = sessTask.getDefContextCode();
        }
        
        
        // Equal logical schema names skip the repository lookups and return true directly.
        if( !taskLogicalSchemaName.equals(sequenceLogicalSchemaName) ){          
            try {
                SnpConnect taskConnect =
                    SnpConnect.getSnpConnectByLSchemaNameAndContext(taskLogicalSchemaName,
                            taskContextCode, sessTask.getRepositoryConnection(), sessTask.getSecurityConnection(), sessTask.getSecurityToken());

                // The sequence schema is resolved with the task's context code, so both
                // connections come from the same context.
                SnpConnect sequenceConnect =
                    SnpConnect.getSnpConnectByLSchemaNameAndContext(sequenceLogicalSchemaName,
                            taskContextCode, sessTask.getRepositoryConnection(), sessTask.getSecurityConnection(), sessTask.getSecurityToken());
               

     
                // same connections
                if( taskConnect.equals(sequenceConnect) ){
                    return true;
                }
                
                // check the Data Server
                String taskDataServer = taskConnect.getDservName();
                String sequenceDataServer = sequenceConnect.getDservName();
                
                // A null task data server rejects substitution; connections on data servers A and
                // B return false, while both on A fall through to true.
                if( taskDataServer == null || !taskDataServer.equals(sequenceDataServer)){
                    return false;
                }
            }
            catch (Exception e) {
                // Lookup failures surface as an ExecutionEngineException instead of being read as
                // not substitutable.
                throw new ExecutionEngineException(e);
            }             
        }
        // the sequence and the task are on the same data server
        
        return true;
    }
  
}
