package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Renames a SourceSet; neither the set nor the name is checked for null.
 */
public class InterfaceActionOnSourceSetSetName implements IInterfaceAction {

	/** The affected SourceSet */
	private SourceSet mSourceSet;

	/** The new name of the SourceSet */
	private String mName;

	/**
	 * Constructor of the interface action
	 * 
	 * @param pSourceSet the affected SourceSet
	 * @param pName the new name of the SourceSet
	 */
	public InterfaceActionOnSourceSetSetName(SourceSet pSourceSet, String pName) {

		mSourceSet = pSourceSet;
		mName = pName;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Renames the SourceSet
	 */
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {

		// The listener is notified before the rename, so getName still returns the old name here.
		pInterfaceActionListener.objectRenamed(mSourceSet, mSourceSet.getName(), mName);
		// Captured before setName; a reverse action is recorded even when the name is unchanged.
		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnSourceSetSetName(mSourceSet, mSourceSet.getName()));
		mSourceSet.setName(mName);
	}

}
