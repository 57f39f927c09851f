package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * <p>
 * This class implements {@link IInterfaceAction} that changes the length of a
 * Target column.
 * 
 * <p>
 * The properties modified by this action are:
 * <ul>
 * <li>{@link oracle.odi.domain.project.interfaces.TargetColumn#getLength()}
 * </ul>
 * 
 */
public class InterfaceActionOnTargetColumnSetLength extends InterfaceActionOnTargetColumn
{
  /**
   * New length.
   */
  private Integer mLength;

  public InterfaceActionOnTargetColumnSetLength(String pColumnName, Integer pLength)
  {
    super(pColumnName);
    mLength = pLength;
  }

  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    // The current length, possibly null, is captured for undo before the new length replaces it.
    TargetColumn targetColumn = getTargetColumn(pActionHelper);

    // add reverse action to the undo list
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetColumnSetLength(
        getColumnName(), targetColumn.getLength()));
    targetColumn.setLength(mLength);

    // notify listeners
    pInterfaceActionListener.objectChanged(targetColumn);
  }

}
