package oracle.odi.interfaces.interactive.support.actions;

import java.util.List;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

/**
 * <p>
 * This class implements {@link IInterfaceAction} that moves a target column
 * one position up or down, or to the first or last position.
 * 
 * <p>
 * The properties modified by this action are:
 * <ul>
 * <li>{@link TargetColumn#getPosition()}
 * </ul>
 */
public class InterfaceActionOnTargetColumnMove extends InterfaceActionOnTargetColumn
{
  /**
   * <p>
   * Specifies the action to be performed to the target colum.
   * </p>
   * <ul>
   * <li>MOVE_UP: the column is moved up</li>
   * <li>MOVE_DOWN: the column is moved down</li>
   * <li>MOVE_FIRST: the column is moved first</li>
   * <li>MOVE_LAST: the column is moved last</li>
   * </ul>
   * 
   */
  public enum MoveAction
  {
    MOVE_UP, MOVE_DOWN, MOVE_FIRST, MOVE_LAST
  };

  /**
   * Move action.
   */
  private MoveAction mMoveAction;

  public InterfaceActionOnTargetColumnMove(String pColumnName, MoveAction pMoveAction)
  {
    super(pColumnName);
    mMoveAction = pMoveAction;
  }

  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    TargetColumn column = getTargetColumn(pActionHelper);
    // Positions are 1-based: 1 is first and columns.size() is last; with 5 columns MOVE_DOWN from
    // 3 gives 4.
    Integer oldPosition = column.getPosition();
    Integer newPosition = null;
    
    List<TargetColumn> columns = pActionHelper.getOdiInterface().getTargetDataStore().getColumns();

    switch (mMoveAction)
    {
      case MOVE_UP:
        // Moving the first column up, or the last one down, is vetoed instead of silently doing
        // nothing.
        if (oldPosition == 1)
        {
          throw new VetoActionException(new InterfaceExceptionMsgHandle(
              "InterfaceActionOnTargetColumnMove.ColumnAlreadyFirst"), (Object[]) null);
        }
        else
        {
          newPosition = oldPosition-1;
        }
        break;

      case MOVE_DOWN:
        if (oldPosition == columns.size())
        {
          throw new VetoActionException(new InterfaceExceptionMsgHandle(
              "InterfaceActionOnTargetColumnMove.ColumnAlreadyLast"), (Object[]) null);
        } 
        else
        {
          newPosition = oldPosition+1;
        }
        break;

      case MOVE_FIRST:
        newPosition = 1;
        break;
        
      case MOVE_LAST:
        newPosition = columns.size();
        break;

      default:
        throw new VetoActionException(new InterfaceExceptionMsgHandle(
            "InterfaceActionOnTargetColumnMove.UnhandledAction"), mMoveAction.toString());
    }    

    // MOVE_FIRST on the first column or MOVE_LAST on the last leaves the position unchanged, so no
    // action runs and no undo entry is added; otherwise the set-position action handles reordering
    // and undo.
    if (!newPosition.equals(oldPosition))
    {
      // move column and execute related actions
      new InterfaceActionOnTargetColumnSetPosition(
          getColumnName(), newPosition).performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
    }
  }

}
