package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

/**
 * <p>
 * This class implements {@link IInterfaceAction} that modifies a boolean
 * indicator on the Target column.
 * 
 * <p>
 * The properties modified by this action are:
 * <ul>
 * <li>INSERT: {@link oracle.odi.domain.project.interfaces.TargetColumn#isInsertIndicator()}
 * <li>UPDATE: {@link oracle.odi.domain.project.interfaces.TargetColumn#isUpdateIndicator()}
 * <li>UPDATE_KEY: {@link oracle.odi.domain.project.interfaces.TargetColumn#isUpdateKeyIndicator()}
 * <li>CHECK_NOT_NULL: {@link oracle.odi.domain.project.interfaces.TargetColumn#isCheckNotNullIndicator()}
 * 
 * </ul>
 * 
 */
public class InterfaceActionOnTargetColumnSetIndicator extends InterfaceActionOnTargetColumn
{
  /**
   * Boolean value of the new indicator set on the column.
   */
  private boolean       mValue;

  /**
   * Which indicator being set
   */
  private IndicatorType mIndicatorType;

  /**
   * <p>
   * Different indicator types.
   * </p>
   */
  public enum IndicatorType
  {
    CHECK_NOT_NULL, INSERT, UPDATE, UPDATE_KEY
  };

  public InterfaceActionOnTargetColumnSetIndicator(IndicatorType pIndicatorType,
      String pTargetColumnName, boolean pValue)
  {
    super(pTargetColumnName);
    mValue = pValue;
    mIndicatorType = pIndicatorType;
  }

  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    // Each case reads the previous value before setting the new one so the reverse action restores
    // exactly that state.
    boolean oldValue;
    TargetColumn targetColumn = getTargetColumn(pActionHelper);

    switch (mIndicatorType)
    {
      case INSERT:
        oldValue = targetColumn.isInsertIndicator();
        targetColumn.setInsertIndicator(mValue);
        break;

      case UPDATE:
        oldValue = targetColumn.isUpdateIndicator();
        targetColumn.setUpdateIndicator(mValue);
        break;

      case CHECK_NOT_NULL:
        oldValue = targetColumn.isCheckNotNullIndicator();
        targetColumn.setCheckNotNullIndicator(mValue);
        break;

      case UPDATE_KEY:
        oldValue = targetColumn.isUpdateKeyIndicator();
        targetColumn.setUpdateKeyIndicator(mValue);
        break;

      default:
        // Reached only for an indicator type without a case here; the veto is thrown before the
        // column is marked modified.
        throw new VetoActionException(new InterfaceExceptionMsgHandle("UNKNOWN_INDICATOR"),
            mIndicatorType);
    }

    // The column is flagged modified for every indicator, including when the value set equals the
    // old one.
    targetColumn.setModified(true);

    // notify listeners of property change
    pInterfaceActionListener.objectChanged(targetColumn);

    // add reverted action to undo list
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetColumnSetIndicator(
        mIndicatorType, getColumnName(), oldValue));
  }

}
