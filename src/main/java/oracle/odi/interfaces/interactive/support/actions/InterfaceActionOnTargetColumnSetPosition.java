/*
 * Moves one temporary target column to a new 1-based position in the target datastore's column
 * list and shifts every column in between by one place to close the gap. The column is looked up
 * by name through the inherited helper and checked before anything changes. Each shifted column,
 * and then the moved column, is reported to the action listener. An action that moves the column
 * back to its old position is registered for undo.
 */
package oracle.odi.interfaces.interactive.support.actions;

import java.util.List;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

public class InterfaceActionOnTargetColumnSetPosition extends InterfaceActionOnTargetColumn  {

	private int                          mNewPosition;

	public InterfaceActionOnTargetColumnSetPosition(String pColumnName, int pNewPosition){
		super(pColumnName);

		mNewPosition   = pNewPosition;
	}

	@Override
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {

		TargetColumn column = getTargetColumn(pActionHelper);

		if (!column.isTemporaryColumn()) {
			throw new VetoActionException(new InterfaceExceptionMsgHandle("InterfaceActionOnTargetColumnSetPosition.CannotMoveNonTemporary"));
		}

		int oldPosition  = column.getPosition();

		// Positions are 1-based, so zero or a negative target is vetoed before any column is
		// touched.
		if (mNewPosition < 1) {
			throw new VetoActionException(new InterfaceExceptionMsgHandle("InterfaceActionOnTargetColumnSetPosition.MoveToNullOrNegative"),mNewPosition);
		}

		List<TargetColumn> columns = pActionHelper.getOdiInterface().getTargetDataStore().getColumns();

		// The upper bound is the column count, so a column can be moved to the last slot but not
		// past it.
		if (mNewPosition > columns.size()) {
			throw new VetoActionException(new InterfaceExceptionMsgHandle("InterfaceActionOnTargetColumnSetPosition.MoveBeyondSize"),mNewPosition,columns.size());
		}

		// Worked example: old position 2 and new position 4 give distance 2 and increment 1.
		// Column 3 becomes 2, column 4 becomes 3, and the moved column becomes 4. This relies on
		// list index i-1 holding the column at position i.
		int distance  = Math.abs(oldPosition-mNewPosition);
		int increment = oldPosition    < mNewPosition ? 1 : -1;

		for (int i=1; i<=distance ; i++){
			int position = oldPosition+i*increment;
			columns.get(position-1).setPosition(position-increment);
			pInterfaceActionListener.objectChanged(columns.get(position-1));
		}

		column.setPosition(mNewPosition);
		pInterfaceActionListener.objectChanged(column);


		// The reverse action goes through the same checks, so undoing runs the same shift loop in
		// the other direction.
		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetColumnSetPosition(getColumnName(), oldPosition));
	}

}
