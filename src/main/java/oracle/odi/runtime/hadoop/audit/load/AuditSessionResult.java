/*
 * Carries three values set once in the constructor and exposed only through getters, with no
 * setters: a new-session flag, a session number and a job id.
 */
package oracle.odi.runtime.hadoop.audit.load;

public class AuditSessionResult
{
  protected final static long SESS_NO_NOT_KNOWN = -1;
  
  private boolean m_isNewSession = false;
  private long m_sess_no;
  private String m_jobId;
  
  public AuditSessionResult(boolean pIsNewSession, long pSessNo, String pJobId)
  {
    m_isNewSession = pIsNewSession;
    m_sess_no = pSessNo;
    m_jobId = pJobId;
  }
 
  public boolean isNewSession()
  {
    return m_isNewSession;
  }

  public long getSessNo()
  {
    return m_sess_no;
  }

  
  public String getJobId()
  {
    return m_jobId;
  }

}
