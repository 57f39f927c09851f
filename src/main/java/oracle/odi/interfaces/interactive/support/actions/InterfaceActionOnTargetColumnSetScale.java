/*
 * Sets the scale of a target column found by name, then notifies the listener. An undo action
 * holding the previous scale is registered first.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

public class InterfaceActionOnTargetColumnSetScale extends InterfaceActionOnTargetColumn   {

	private Integer mScale;

	public InterfaceActionOnTargetColumnSetScale(String pColumnName, Integer pScale) {
		super(pColumnName);
		mScale = pScale;
	}

	@Override
	public void performAction(IInterfaceActionListener pInterfaceActionListener,
			IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {

		TargetColumn targetColumn = getTargetColumn(pActionHelper);

		// The old scale is read before setScale overwrites it. Because it is an Integer, a null
		// previous scale is passed unchanged to the reverse action.
		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetColumnSetScale(getColumnName(),targetColumn.getScale()));

		targetColumn.setScale(mScale);

		pInterfaceActionListener.objectChanged(targetColumn);
	}

}
