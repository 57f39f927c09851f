package oracle.odi.interfaces.interactive.support;

import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

/**
 * An implementation of this class is responsible for notifying an object referring to a data store, that this data store is about to be modified in a non-compatible way -or is to be deleted. The referers, therefore, have the opportunity to break their references or veto the action.
 * Breaking the references means setting them to null, and requesting the referer to take care of the consequences, according to its internal knowedge.
 * In addition, the IVetoer attached to the reference may throw a VetoException to prevent the operation on the data store to take place.
 */
public interface IDataStoreReferenceBreaker {
	/**
	 * The reference breaker must try to break the references present in pReferencesToBreak.
	 * If the action is vetoed, a VetoException must be thrown.
	 */
	public void breakReferences (IReference [] pReferencesToBreak, IInterfaceActionListener pActionListener, IInterfaceUndoListener pUndoListener, IActionHelper pActionHelper) throws VetoActionException;
}
