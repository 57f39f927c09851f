/*
 * Supplies a native sequence for substitution into task SQL by returning the sequence's
 * substitution SQL text rather than a fetched value. Substitution is refused on execution channel
 * "S". Otherwise it is allowed only when the sequence's logical schema matches the task's source
 * or target logical schema, either by name or by the connection both resolve to in the task's
 * context.
 */
package oracle.odi.query;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpSessTaskSql;

import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.TaskContext;

public class NativeSequenceValueGetter extends SequenceValueGetter 
	{

	  /**
	   * Holds the running task's attributes; isValidForSubstitution reads the SnpSessTaskSql from
	   * it on every call.
	   */
	  private TaskContext mContext;

	  
	  public NativeSequenceValueGetter(ISequence pSequence,TaskContext pContext)
	      {
	      super(pSequence);
	      mContext=pContext;
	      }

    @Override
    public String getStringValue()
        {
        return mSequence.getNativeSequenceSubstitutionSql();
        }

    @Override
    public boolean isValidForSubstitution(boolean pInSource)
		    {
        SnpSessTaskSql sessTask =
          mContext.getAttribute(SnpSessTaskSql.class);
          
		    //native sequences are not used for the "S" execution channel
        if("S".equals(sessTask.getExeChannel()))
          return false;
          
        
        
        String sequenceLogicalSchemaName=mSequence.getNativeSequenceLogicalSchemaName();
        String taskLogicalSchemaName,taskContextCode;
        // pInSource selects the source-side (Col) schema and context; otherwise the target-side
        // (Def) ones are compared.
        if(pInSource)
          {
          taskLogicalSchemaName=sessTask.getColLschemaName();
          taskContextCode=sessTask.getColContextCode();
          }
        else
          {
          taskLogicalSchemaName=sessTask.getDefLschemaName();
          taskContextCode=sessTask.getDefContextCode();
          }
        
       
        
	      
        // A matching name needs no repository lookup.
        if(taskLogicalSchemaName.equals(sequenceLogicalSchemaName))//same logical schemas
          return true;
        else //different logical schemas
          {
          try
              {
              //now need to find if the two logical schemas are for the same physical schemas for this context
              SnpConnect taskConnect=SnpConnect.getSnpConnectByLSchemaNameAndContext(
                taskLogicalSchemaName, taskContextCode,
                sessTask.getRepositoryConnection(), sessTask
                  .getSecurityConnection(), sessTask.getSecurityToken());


              // Both schemas are resolved with the task's context code, so two different logical
              // schemas count as the same when that context maps them to equal SnpConnect objects.
              SnpConnect sequenceConnect=SnpConnect.getSnpConnectByLSchemaNameAndContext(
                sequenceLogicalSchemaName, taskContextCode,
                sessTask.getRepositoryConnection(), sessTask
                  .getSecurityConnection(), sessTask.getSecurityToken());
                  
                 if(!taskConnect.equals(sequenceConnect))
                   return false;
                 return true;
              }
          catch(Exception e)
            {
            // Any lookup failure is rethrown wrapped in an ExecutionEngineException, so callers
            // see no checked exception.
            throw new ExecutionEngineException(e);
            }
          
          }
          
        
			  }
	  }
