/*
 * Holds one task attempt of a job task under its attempt id, a flag saying whether it ran as a map
 * task, and renders id, map or reduce label and duration as a table row.
 */
package oracle.odi.runtime.hadoop.audit.model;

public class AuditMRTaskAttempt extends AuditObject
{
  private boolean m_isMap = false;
  private AuditMRJobTask m_parentTask = null;
  
  public AuditMRTaskAttempt(AuditMRJobTask  pTask, String pExternalId)
  {
   m_parentTask = pTask;
   setExternalId(pExternalId);
  }
   
  public boolean hasName(String  pName)
  {
    return pName.equals(getExternalId()); 	
  } 
  
  public void  setIsMap()
  {
	  // The flag can only be turned on, so attempts never flagged count as reduce.
	  m_isMap = true;
  } 

  protected boolean isMapTask()
  {
	  return m_isMap;
  } 

  private String getTaskType()
  {
	  return (isMapTask())?getResource("agent.hadoop.audit.map"):getResource("agent.hadoop.audit.reduce"); 
  }
  protected String getAttemptInfo()
  {
	  return tableRow(getExternalId(),getTaskType(),Long.toString(getDuration()));
  }
  
}
