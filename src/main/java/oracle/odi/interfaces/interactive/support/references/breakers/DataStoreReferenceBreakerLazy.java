/*
 * Reference breaker that leaves every reference in place: breakReferences ignores its arguments,
 * performs no action and never raises VetoActionException.
 */
package oracle.odi.interfaces.interactive.support.references.breakers;

import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IDataStoreReferenceBreaker;
import oracle.odi.interfaces.interactive.support.IReference;

public class DataStoreReferenceBreakerLazy implements IDataStoreReferenceBreaker
{

	@Override
	public void breakReferences(IReference[] pReferences, IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) throws VetoActionException
	{
		// This does nothing when references need to be broken
	}

}
