package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * IInterfaceAction which changes the description of an OdiInterface.
 *
 */
public class InterfaceActionOnInterfaceSetDescription implements IInterfaceAction {
  /**
   * New description for the OdiInterface.
   */
  private String mDescription;
  
  /**
   * Constructor.
   * All fields are set in the constructor such that they
   * can be used by the performAction() method.
   * 
   * @param pDescription   New description for OdiInterface.
   */
  public InterfaceActionOnInterfaceSetDescription(final String pDescription) {
    // Null is not rejected here and is stored as given.
    mDescription = pDescription;
  }
  
  /**
   * The interface comes from the helper and not from a field, so undo applies to whichever
   * interface the helper returns when it runs. The reverse action is recorded even when the
   * description is unchanged.
   */
  @Override
  public void performAction(final IInterfaceActionListener pInterfaceActionListener,
                            final IInterfaceUndoListener pInterfaceUndoListener,
                            final IActionHelper pActionHelper) {    
    // Get underlying odi interface:
    OdiInterface odiInterface = pActionHelper.getOdiInterface();
  
    // Prepare undo action by preparing an IInterfaceAction
    // representing the reverse action 
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnInterfaceSetDescription(odiInterface.getDescription()));
    
    // Change description
    odiInterface.setDescription(mDescription);
    
    // Send update event:
    pInterfaceActionListener.objectChanged(odiInterface);
  }

}
