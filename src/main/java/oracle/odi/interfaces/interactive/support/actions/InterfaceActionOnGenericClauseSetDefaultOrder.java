package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Implements the action of setting the default
 * execution order of a generic clause.
 * 
 */
public class InterfaceActionOnGenericClauseSetDefaultOrder
  extends InterfaceActionOnGenericClauseAbstract {

  /**
   * Constructor.
   * @param pGenericClause Clause for which the
   *                       order should be set.
   */
  public InterfaceActionOnGenericClauseSetDefaultOrder(final GenericClause pGenericClause) {
    super(pGenericClause);
  }

  /**
   * Implementation of method declared in interface IInterfaceAction.
   * 
   * @param pInterfaceActionListener  Listener for all interface events.
   * @param pInterfaceUndoListener    Listener for undo/redo support.
   * @param pActionHelper             The main interface.
   */
  @Override
  public void performAction(final IInterfaceActionListener pInterfaceActionListener,
      final IInterfaceUndoListener pInterfaceUndoListener, final IActionHelper pActionHelper) {
    // Clause order is equal to the largest clause order
    // of all other joins in the data set + 10
    final int mClauseOrder = getLargestJoinOrder() + 10;
    
    // Nothing is recorded for undo and no event is sent when the clause already has the computed
    // order.
    if (mGenericClause.getClauseOrder() != mClauseOrder) {
      // Prepare undo action: set clause order to current value
      pInterfaceUndoListener.addReverseAction(new InterfaceActionOnGenericClauseSetOrder(mGenericClause,
          mGenericClause.getClauseOrder()));
      
      mGenericClause.setClauseOrder(mClauseOrder);
      
      // Send update event
      pInterfaceActionListener.objectChanged(mGenericClause);
    }
  }
  
  /**
   * Returns the largest join order of all joins in the data set
   * of the pGenericClause parameter passed in the constructor.
   * 
   * @return The largest join order of all joins in the data set
   *         of the underlying generic clause.
   */
  public int getLargestJoinOrder() {
    // Starting at 0 means a data set with no other joins gives a default order of 10; with joins
    // at 10 and 30 it gives 40.
    int result = 0;
    
    // Only joins are compared, whatever kind of clause mGenericClause is.
    for (Join lJoin : mGenericClause.getDataSet().getJoins()) {
      // Compare all joins but the current one
      if (!lJoin.equals(mGenericClause)) {
        result = Math.max(result, lJoin.getClauseOrder());
      }
    }
    
    return result;
  }
}
