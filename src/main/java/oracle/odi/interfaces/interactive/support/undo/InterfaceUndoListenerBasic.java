package oracle.odi.interfaces.interactive.support.undo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * This implementation of {@link IInterfaceUndoListener} records all reverse actions in a collection.<br>
 * @see IInterfaceUndoListener
 * */
public class InterfaceUndoListenerBasic implements IInterfaceUndoListener {

	/**
	 * Actions are kept in the order they were added, and duplicates and nulls are stored as given.
	 */
	private List<IInterfaceAction> mInterfaceUndoActions = new ArrayList<IInterfaceAction>();

	/**
	 * addReverseAction
	 * Add action to reverse to the undo listener.
	 * @param pInterfaceAction IInterfaceAction
	 */
	@Override
	public void addReverseAction(IInterfaceAction pInterfaceAction) {
		mInterfaceUndoActions.add(pInterfaceAction);
	}

	/**
	 * Clears the content of the undo listener.
	 */
	@Override
	public void clear() {
		mInterfaceUndoActions.clear();
	}

	/**
	 * Returns an unmodifiable copy of the undo reversal actions.
	 * @return List<IInterfaceAction>
	 */
	@Override
	public List<IInterfaceAction> getReverseActions() {
		// The copy means later adds or a clear do not show through a list already handed out, and
		// callers cannot change the recorded actions.
		return Collections.unmodifiableList(new ArrayList<IInterfaceAction>(mInterfaceUndoActions));
	}

}
