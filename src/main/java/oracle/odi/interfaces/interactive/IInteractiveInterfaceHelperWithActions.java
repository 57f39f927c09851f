package oracle.odi.interfaces.interactive;

import oracle.odi.interfaces.interactive.exceptions.UnknownActionException;

/**
 * <p>This interface is a facility for creating and updating objects in a freezed
 * interface designer. This version knows about {@link IInterfaceAction}s, and hence
 * abstracts their processing to spare the user of such duty.</p>
 * 
 */
public interface IInteractiveInterfaceHelperWithActions extends IInteractiveInterfaceHelper
{
  /**
   * <p>Performs an action on the flow. The action manages its own source sets if it
   * wishes to.</p>
   * 
   * @param pAction
   *        the action to perform.
   * @return the impact of the action to perform.
   * @throws UnknownActionException
   *         the action performed was unknown
   */
  public IImpacts performAction( IInterfaceAction pAction ) throws UnknownActionException;
  
  /**
   * <p>Same as <code>performAction( IInterfaceAction )</code>, but specifies an
   * {@link IAutoFixManager} to use when building the result.</p>
   * 
   * @param pAction
   *        the action to perform.
   * @param pAutoFixManager a {@link IAutoFixManager} used to add auto fixes.
   * @return the impact of the action to perform.
   * @throws UnknownActionException
   *         the action performed was unknown
   */
  public IImpacts performAction( IInterfaceAction pAction, IAutoFixManager pAutoFixManager  ) throws UnknownActionException;
}
