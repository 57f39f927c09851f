/*
 * Sets one of ten numbered boolean user-defined indicators on a target column found by name. It
 * records the previous value, marks the column modified, notifies the listener and registers a
 * reverse action with the same number and the old value.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

public class InterfaceActionOnTargetColumnSetUD extends InterfaceActionOnTargetColumn {

	/**
	 * Selects which indicator is written; only 1 to 10 are accepted, and any other number is
	 * vetoed.
	 */
	private int mUDNumber;
	private boolean mUDValue;

	public InterfaceActionOnTargetColumnSetUD(String pColumnName, int pUDNumber, boolean pUDValue)
	{
		super(pColumnName);

		mUDNumber = pUDNumber;
		mUDValue = pUDValue;
	}
	@Override
	public void performAction(IInterfaceActionListener pInterfaceActionListener,
			IInterfaceUndoListener pInterfaceUndoListener,
			IActionHelper pActionHelper) {

		TargetColumn targetColumn = getTargetColumn(pActionHelper);

		boolean oldValue;
		// Each case reads the old value before it writes the new one. For example, number 3 with
		// true reads isUserDefinedIndicator3 and then sets it to true. The default case throws
		// before any change, so nothing is marked, notified or registered.
		switch (mUDNumber) {
		case 1 : oldValue = targetColumn.isUserDefinedIndicator1(); targetColumn.setUserDefinedIndicator1(mUDValue); break;
		case 2 : oldValue = targetColumn.isUserDefinedIndicator2(); targetColumn.setUserDefinedIndicator2(mUDValue); break;
		case 3 : oldValue = targetColumn.isUserDefinedIndicator3(); targetColumn.setUserDefinedIndicator3(mUDValue); break;
		case 4 : oldValue = targetColumn.isUserDefinedIndicator4(); targetColumn.setUserDefinedIndicator4(mUDValue); break;
		case 5 : oldValue = targetColumn.isUserDefinedIndicator5(); targetColumn.setUserDefinedIndicator5(mUDValue); break;
		case 6 : oldValue = targetColumn.isUserDefinedIndicator6(); targetColumn.setUserDefinedIndicator6(mUDValue); break;
		case 7 : oldValue = targetColumn.isUserDefinedIndicator7(); targetColumn.setUserDefinedIndicator7(mUDValue); break;
		case 8 : oldValue = targetColumn.isUserDefinedIndicator8(); targetColumn.setUserDefinedIndicator8(mUDValue); break;
		case 9 : oldValue = targetColumn.isUserDefinedIndicator9(); targetColumn.setUserDefinedIndicator9(mUDValue); break;
		case 10 : oldValue = targetColumn.isUserDefinedIndicator10();targetColumn.setUserDefinedIndicator10(mUDValue); break;
		default: throw new VetoActionException(new InterfaceExceptionMsgHandle("INVALID_UD_NBR"),mUDNumber);

		}

		// The column is flagged modified explicitly, on top of the indicator setter.
		targetColumn.setModified(true);

		pInterfaceActionListener.objectChanged(targetColumn);

		// The undo action is registered only after a successful switch, so an invalid number
		// leaves no reverse entry.
		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetColumnSetUD(getColumnName(),mUDNumber,oldValue));
	}

}
