package oracle.odi.debugfwk.server;

/**
 * Service through which an agent registers debug sessions so clients can attach to them.
 */
public interface IAgentDebugService
{
  /**
   * Values returned by getType.
   */
  static final int INTERNAL_AGENT_SERVICE = 0;
  static final int CONTAINER_AGENT_SERVICE = 1;
  /**
   * Registers the debug session observer.
   * 
   * @param sessId Session identifier.
   * @param observer Debug Session Observer.
   * @return true if registration was fine. False otherwise.
   */
  public boolean registerSessionObserver(String sessId,String pParentSessId,String pAgentName,String pAgentURL,IDebugSessionObserver observer);
  
  /**
   * Unregisters an observer from the debug service.
   * @param sessId Session identifier.
   * @return true if successfully removed, false otherwise.
   */
  public boolean unregisterSessionObserver(String sessId,String pParentSessId);
  
  /**
   * Returns one of INTERNAL_AGENT_SERVICE/CONTAINER_AGENT_SERVICE
   */
  public int getType();
  
  /**
   * Return true if underneath agents are debug enabled
   */
  public boolean isEnabled();
  
}
