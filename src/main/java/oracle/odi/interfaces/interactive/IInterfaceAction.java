package oracle.odi.interfaces.interactive;

/**
 * <p>An action in the interface.</p>
 * 
 */
public interface IInterfaceAction
{
  /**
   * <p>Performs any actions against an interface used for design-time processing. It
   * could be, but is not restricted to implementing the contract of Java Beans.
   * Implementors have full control on interface objects.</p>
   * 
   * <p>All parameters and return values are null-safe, and <b>must</b> be assumed to be
   * public.</p>
   * 
   * @param pListener
   *        a listener to be registered to track possible changes done to the objects in
   *        the interface.
   * @param pUndoListener
   *        an undo listener to be registered to track changes done to objects in case
   *        the action needs to be undone.
   * @param pHelper
   *        an helper that wraps several utilities to deal with objects in the interface.
   */
  public void performAction( IInterfaceActionListener pListener,
                             IInterfaceUndoListener pUndoListener,
                             IActionHelper pHelper  );
}
