/*
 * Wraps a session record with two flags fixed at construction: whether it is an Owb session, and
 * whether it needs cleaning. cleanUp prints the session number to standard output, then passes the
 * instance and the session information to the session's own cleanUp, with null as the third
 * argument.
 */
package oracle.odi.runtime.agent.processor.impl.stalesession;

import com.torrorix.dwg.dbobj.SnpSession;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.exec.ISessionInformation;

public class StaleSession {

  private SnpSession m_Session;
  private boolean  m_isOwbSession = false; 
  private boolean m_toClean = false;

  public StaleSession(SnpSession pSession, boolean pIsOwbSession, boolean pToClean) {
    this.m_Session = pSession;
    this.m_isOwbSession = pIsOwbSession;
    this.m_toClean = pToClean; 

  }

  public SnpSession getSession() {
    return m_Session;
  }

  public Long getSessNo() {
    // Unwraps the session number into a Long; a null wrapped session throws NullPointerException
    // here.
    return m_Session.getSessNo().getLongValue();
  }

  public boolean isOwbSession() {
    return m_isOwbSession;
  }

  public boolean needsToBeCleaned(){
    return m_toClean;
  }

  public void cleanUp(OdiInstance pOdiInstance, ISessionInformation pSessInfo) throws Exception
    {
      System.out.println("CleanUp StaleSession "+getSessNo());
      
      m_Session.cleanUp(pOdiInstance, pSessInfo, null);
      
      

    }

  public String getRestartType(){
          return m_Session.getRestartType();
  }
}
