/*
 * Breaks references by deleting whole generic clauses. It collects the clauses found among the
 * referencers' sub-components, then runs one removal action per clause through the given listeners
 * and action helper. References held by other kinds of sub-component are ignored.
 */
package oracle.odi.interfaces.interactive.support.references.breakers;

import java.util.Set;

import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IDataStoreReferenceBreaker;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionRemoveGenericClause;
import oracle.odi.util.collections.HashHelperIdentityHashCode;
import oracle.odi.util.collections.SetWithObjectWrappers;

public class DataStoreReferenceBreakerClauses implements IDataStoreReferenceBreaker
{

	public DataStoreReferenceBreakerClauses()
	{
		super();
	}

	@Override
	public void breakReferences(IReference[] pReferences, IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) throws VetoActionException
	{
		// The set keeps each clause once, so a clause reached through three references is queued
		// for removal once.
		Set<GenericClause> genericClauses = SetWithObjectWrappers.getBasicHashSet(new HashHelperIdentityHashCode<GenericClause>());

		for (int i = 0; i < pReferences.length; i++)
		{
			IInterfaceSubComponent subComponent = pReferences[i].getReferencer().getInterfaceSubComponent();
			
			if (subComponent instanceof GenericClause)
			{
				genericClauses.add((GenericClause)subComponent);
			}
		}
		
		// Removal starts only after every reference has been scanned; a VetoActionException from
		// one removal stops the remaining removals.
		for (GenericClause genericClause : genericClauses)
		{
			new InterfaceActionRemoveGenericClause(genericClause).performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
		}
	}

}
