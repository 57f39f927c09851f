package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * IInterfaceAction which changes the name of an OdiInterface.
 *
 */
public class InterfaceActionOnInterfaceSetName implements IInterfaceAction {
  /**
   * New name for the OdiInterface.
   */
  private String mName;
  
  /**
   * Constructor.
   * All fields are set in the constructor such that they
   * can be used by the performAction() method.
   * 
   * @param pName          New name for OdiInterface.
   */
  public InterfaceActionOnInterfaceSetName(final String pName) {
    // Null is not rejected here and is stored as given.
    mName = pName;
  }
  
  /**
   * The previous name is captured for undo before the new name is written. An undo entry and an
   * event are produced even when the name is unchanged.
   */
  @Override
  public void performAction(final IInterfaceActionListener pInterfaceActionListener,
                            final IInterfaceUndoListener pInterfaceUndoListener,
                            final IActionHelper pActionHelper) {    
    // Get underlying odi interface:
    OdiInterface odiInterface = pActionHelper.getOdiInterface();
  
    // Prepare undo action by preparing an IInterfaceAction
    // representing the reverse action 
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnInterfaceSetName(odiInterface.getName()));
    
    // Change name
    odiInterface.setName(mName);
    
    // Send update event:
    pInterfaceActionListener.objectChanged(odiInterface);
  }

}
