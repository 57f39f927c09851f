package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * IInterfaceAction which changes the optimization context of an OdiInterface.
 *
 */
public class InterfaceActionOnInterfaceSetOptimizationContext implements IInterfaceAction {
  /**
   * New optimization context for the OdiInterface.
   */
  private OdiContext mOdiContext;
  
  /**
   * Constructor.
   * All fields are set in the constructor such that they
   * can be used by the performAction() method.
   * 
   * @param pOdiContext          New optimization context for OdiInterface.
   */
  public InterfaceActionOnInterfaceSetOptimizationContext(final OdiContext pOdiContext) {
    // Null is not rejected here and is stored as given.
    mOdiContext = pOdiContext;
  }
  
  /**
   * The undo action holds the current optimization context, captured before it is replaced, so
   * undoing restores it. The change is applied and announced even if the context is the same.
   */
  @Override
  public void performAction(final IInterfaceActionListener pInterfaceActionListener,
                            final IInterfaceUndoListener pInterfaceUndoListener,
                            final IActionHelper pActionHelper) {    
    // Get underlying odi interface:
    OdiInterface odiInterface = pActionHelper.getOdiInterface();
  
    // Prepare undo action by preparing an IInterfaceAction
    // representing the reverse action 
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnInterfaceSetOptimizationContext(odiInterface.getOptimizationContext()));
    
    // Change optimization context
    odiInterface.setOptimizationContext(mOdiContext);
    
    // Send update event:
    pInterfaceActionListener.objectChanged(odiInterface);
  }

}
