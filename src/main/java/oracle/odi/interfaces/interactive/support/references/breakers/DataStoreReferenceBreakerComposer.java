/*
 * Combines several reference breakers into one: breakReferences hands the same references,
 * listeners and action helper to each internal breaker in array order.
 */
package oracle.odi.interfaces.interactive.support.references.breakers;

import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IDataStoreReferenceBreaker;
import oracle.odi.interfaces.interactive.support.IReference;

import org.springframework.util.Assert;

public class DataStoreReferenceBreakerComposer implements IDataStoreReferenceBreaker
{
	private IDataStoreReferenceBreaker[] mInternalBreakers;

	public DataStoreReferenceBreakerComposer(IDataStoreReferenceBreaker[] pInternalBreakers)
	{
		super();

		// A null array is rejected here with IllegalArgumentException; an empty array is allowed
		// and makes breakReferences do nothing.
		Assert.notNull(pInternalBreakers, "InternalBreakers must not be null");
		
		mInternalBreakers = pInternalBreakers;
	}

	@Override
	public void breakReferences(IReference[] pReferences, IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) throws VetoActionException
	{
		// A VetoActionException from one breaker propagates at once, so the breakers after it in
		// the array do not run.
		for (int i = 0; i < mInternalBreakers.length; i++)
		{
			mInternalBreakers[i].breakReferences(pReferences, pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
		}
	}

	
}
