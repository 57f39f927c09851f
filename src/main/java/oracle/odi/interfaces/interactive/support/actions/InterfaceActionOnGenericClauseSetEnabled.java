package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

/**
 * Implements the action of enabling or disabling 
 * the generic clause.
 * 
 */
public class InterfaceActionOnGenericClauseSetEnabled
  extends InterfaceActionOnGenericClauseAbstract {
  
  /**
   * New value to be set for the enabled property of the
   * of the underlying generic clause.
   */
  private boolean mEnabled;

  /**
   * Constructor.
   * 
   * @param pGenericClause Generic clause which should be
   *                       enabled or disabled.
   * @param pEnabled       New value for the enabled property.
   */
  public InterfaceActionOnGenericClauseSetEnabled(final GenericClause pGenericClause,
                                            final boolean pEnabled) {
    super(pGenericClause);
    mEnabled = pEnabled;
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
                            final IInterfaceUndoListener pInterfaceUndoListener,
                            final IActionHelper pActionHelper) {            
    // A call that does not change the flag sends no event and records no undo.
    if (mGenericClause.isEnabled() != mEnabled) {
    
      mGenericClause.setEnabled(mEnabled);

      // Enabling is reported as a text event on the clause's text holder; disabling is reported as
      // a plain object change.
      if (mEnabled) {
        // Notify that a textHolder is enabled 
        pInterfaceActionListener.textEnabled(ExecutableTextHolderFactory.getExecutableTextHolderFor(mGenericClause));
      } else {
        pInterfaceActionListener.objectChanged(mGenericClause);
      }
      
      // add undo action
      pInterfaceUndoListener.addReverseAction(new InterfaceActionOnGenericClauseSetEnabled(mGenericClause,
          !mEnabled));
    }
  }
}
