package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * IInterfaceAction which changes the order 
 * of a generic clause.
 *
 */
public class InterfaceActionOnGenericClauseSetOrder
  extends InterfaceActionOnGenericClauseAbstract {
  /**
   * New order of the generic clause.
   */
  private int mClauseOrder;
  
  /**
   * Constructor.
   * All fields are set in the constructor such that they
   * can be used by the performAction() method.
   * 
   * @param pGenericClause Clause for which the
   *                       order should be changed.
   * @param pClauseOrder  New clause order.
   */
  public InterfaceActionOnGenericClauseSetOrder(final GenericClause pGenericClause,
                                                final int pClauseOrder) {
    super(pGenericClause);
    mClauseOrder = pClauseOrder;
  }
  
  @Override
  public void performAction(final IInterfaceActionListener pInterfaceActionListener,
      final IInterfaceUndoListener pInterfaceUndoListener,
      final IActionHelper pActionHelper) {
    // An unchanged order produces no undo entry and no event.
    if (mGenericClause.getClauseOrder() != mClauseOrder) {
      // Prepare undo action: set clause order to current value
      pInterfaceUndoListener.addReverseAction(new InterfaceActionOnGenericClauseSetOrder(mGenericClause,
                                                                                                 mGenericClause.getClauseOrder()));
          
      // Written only after the undo action has captured the previous order.
      mGenericClause.setClauseOrder(mClauseOrder);
      
      // Send update event
      pInterfaceActionListener.objectChanged(mGenericClause);
    }
  }
}
