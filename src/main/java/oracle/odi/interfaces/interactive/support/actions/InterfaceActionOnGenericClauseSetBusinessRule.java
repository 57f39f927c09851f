package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * IInterfaceAction which changes the business rule
 * of a generic clause.
 *
 */
public class InterfaceActionOnGenericClauseSetBusinessRule
  extends InterfaceActionOnGenericClauseAbstract {
  /**
   * Business rule to set for the generic clause.
   */
  private String mBusinessRule;
  
  /**
   * Constructor.
   * All fields are set in the constructor such that they
   * can be used by the performAction() method.
   * 
   * @param pGenericClause Clause for which the
   *                       business rule should be changed.
   * @param pBusinessRule  Business rule to set.
   */
  public InterfaceActionOnGenericClauseSetBusinessRule(final GenericClause pGenericClause,
                                                final String pBusinessRule) {
    super(pGenericClause);
    // The rule is stored as given; null is not rejected here.
    mBusinessRule = pBusinessRule;
  }
  
  /**
   * The undo action is built from the current rule before the new one is written, so undo restores
   * the previous value. The rule is written and the listener notified even when the value is
   * unchanged.
   */
  @Override
  public void performAction(final IInterfaceActionListener pInterfaceActionListener,
      final IInterfaceUndoListener pInterfaceUndoListener,
      final IActionHelper pActionHelper) {
    // Prepare undo action: set business rule to current value
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnGenericClauseSetBusinessRule(mGenericClause,
                                                                                                            mGenericClause.getBusinessRule()));
        
    mGenericClause.setBusinessRule(mBusinessRule);
    
    // Send update event
    pInterfaceActionListener.objectChanged(mGenericClause);
  }
}
