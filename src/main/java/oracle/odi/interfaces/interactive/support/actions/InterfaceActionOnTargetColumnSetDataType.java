package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * <p>
 * This class implements {@link IInterfaceAction} that sets a new data type on a
 * Target column.
 * 
 * <p>
 * The properties modified by this action are:
 * <ul>
 * <li> {@link TargetColumn#getDataType() } </li>
 * </ul>
 */
public class InterfaceActionOnTargetColumnSetDataType extends InterfaceActionOnTargetColumn
{
  /**
   * New data type.
   */
  private OdiDataType mOdiDataType;

  public InterfaceActionOnTargetColumnSetDataType(String pColumnName, OdiDataType pOdiDataType)
  {
    super(pColumnName);
    mOdiDataType = pOdiDataType;
  }

  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    // The undo entry is recorded before the new type is set, so it holds the current type, which
    // may be null.
    TargetColumn targetColumn = getTargetColumn(pActionHelper);

    // add reverse action to the undo list
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetColumnSetDataType(
        getColumnName(), targetColumn.getDataType()));
    targetColumn.setDataType(mOdiDataType);

    // notify listeners
    pInterfaceActionListener.objectChanged(targetColumn);
  }
}
