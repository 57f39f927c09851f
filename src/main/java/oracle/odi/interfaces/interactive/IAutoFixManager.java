package oracle.odi.interfaces.interactive;

/**
 * <p>Interface used to obtain automatic fixes.</p>
 * 
 */
public interface IAutoFixManager
{
  /**
   * Add fixes for all issues in pIssues for the given action
   * @param pAction
   *        an action
   * @param pImpacts
   *        the impacts of pAction
   * @param pListener
   *        a listener where fix actions can be registered for execution
   * @param pUndoListener
   *        a listener where fixes that must be undone when pAction is undone are registered
   * @param pHelper
   *        an action helper that can be used to help fix issues.
   */
  public void autoFix(IInterfaceAction pAction,
                      IImpacts pImpacts,
                      IInterfaceActionListener pListener,
                      IInterfaceUndoListener pUndoListener,
                      IInteractiveInterfaceHelper pHelper);
}
