package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * <p>
 * This class implements {@link IInterfaceAction} that sets a new business rule
 * on a Target column.
 * 
 * <p>
 * The properties modified by this action are:
 * <ul>
 * <li>{@link TargetColumn#getBusinessRule()}
 * </ul>
 * 
 */
public class InterfaceActionOnTargetColumnSetBusinessRule extends InterfaceActionOnTargetColumn
{
  /**
   * New business rule.
   */
  private String mNewBusinessRule;

  public InterfaceActionOnTargetColumnSetBusinessRule(String pColumnName, String pNewName)
  {
    super(pColumnName);
    mNewBusinessRule = pNewName;
  }

  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    // The column is looked up twice; both lookups return it by the same name, and the old rule
    // must be read before it is overwritten.
    TargetColumn column = getTargetColumn(pActionHelper);
    String oldBusinessRule = getTargetColumn(pActionHelper).getBusinessRule();
    column.setBusinessRule(mNewBusinessRule);

    // notify listeners of property change
    pInterfaceActionListener.objectChanged(column);

    // add reverse action to the undo list
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetColumnSetBusinessRule(
        getColumnName(), oldBusinessRule));
  }

}
