package oracle.odi.interfaces.interactive;

import java.util.List;

/**
 * <p>Instances of this listener are registered to an
 * {@link IInterfaceAction}</p>
 * 
 */
public interface IInterfaceUndoListener
{
  /**
   * <p>Adds a reverse action to an action, if this is a mutable undo listener.</p>
   * 
   * @param pAction
   *        the undo action.
   */
  public void addReverseAction( IInterfaceAction pAction );

  /**
   * <p>Obtains a list of currently registered undo actions in the same order as addition
   * time. If there are no prior action to undo an empty list is returned.</p>
   * 
   * <p>The returned object can be safely modified without impacting the system.</p>
   * 
   * @return the list of undo actions.
   */
  public List<IInterfaceAction> getReverseActions( );

  /**
   * <p>Clears all the actions of this object. After this command is performed, actions
   * added to the listener are considered to be the first ones of the listener.</p>
   * 
   */
  public void clear( );
}
