package oracle.odi.interfaces.interactive.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.odi.interfaces.interactive.IImpacts;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.InterfaceObjectModification;
import oracle.odi.interfaces.interactive.exceptions.NotReversibleException;

import org.springframework.util.Assert;

/**
 * Defines the actions that have to be taken as a result of an interface modification
 */
public class Impacts implements IImpacts {

	private List<InterfaceObjectModification> mModifications;
	private List<IInterfaceAction> mReverseActions;
	
	public Impacts (List<InterfaceObjectModification> pModifications,
					List<IInterfaceAction> pReverseActions)
	{
		Assert.notNull(pModifications);
		/* The collection passed here will never be modified after construction. Wrap in an unmodifiable collection.*/
		mModifications = Collections.unmodifiableList(pModifications);
		// This wraps the caller's list as a view without copying it, so later changes to that list
		// would still show here.
		mReverseActions = Collections.unmodifiableList (pReverseActions);
	}

	/**
	 * An empty impact is reversible, and its reverse action list is empty.
	 */
	public Impacts () {
		this(new ArrayList<InterfaceObjectModification> (), new ArrayList<IInterfaceAction> ());
	}
	/**
	 * Builds a new IImpacts from a list of IImpacts
	 * Never return null of elements. 
	 * Never return a <code> NotReversibleException </code> if the list pImpactsList is empty
	 * @param pImpactsList a list of <code> IImpacts </code> 
	 */
	public Impacts(List<IImpacts> pImpactsList) {
		Assert.notNull(pImpactsList);
		mModifications = new ArrayList<InterfaceObjectModification>();
		mReverseActions = new ArrayList<IInterfaceAction> ();
		// Null entries in the list are skipped.
		Iterator<IImpacts> impacts = pImpactsList.iterator();
		while (impacts.hasNext ()) {
			IImpacts imp = impacts.next ();
			if (imp == null) continue;
			mModifications.addAll(imp.getModifications());
			// Once any impact has proved not reversible, the merged result stays not reversible,
			// but modifications keep accumulating.
			if (mReverseActions == null) continue;
			try {
			/* Reverse actions must be added in a FILO manner, so they are always inserted at position 0. */
			mReverseActions.addAll (0, imp.getReverseActions());} catch (NotReversibleException noRev) {
				mReverseActions = null;
				continue;
			}
		}
		// For inputs A=[a1,a2] then B=[b1], the reverse actions are [b1,a1,a2].
		if (mReverseActions != null)
			mReverseActions = Collections.unmodifiableList(mReverseActions);
		/* mModifications is the list created above */
		mModifications = Collections.unmodifiableList(mModifications);
		
	}
	
	public Impacts(IImpacts[] pImpactsArray) {
		this (Arrays.asList(pImpactsArray));
	}

	/**
	 * Returns the modifications that are to be applied to persistency as a result of the interface object modification.
	 */
	@Override
	public List<InterfaceObjectModification> getModifications() {
		return mModifications;
	}

	/**
	 * Returns the corresponding <code> IInterfaceAction </code> chain that allows to revert to the state before the associated change.
	 */
	@Override
	public List<IInterfaceAction> getReverseActions() throws NotReversibleException {
		// A null list marks that at least one merged impact could not be reversed.
		if (mReverseActions == null) throw new NotReversibleException ();
		return mReverseActions;
	}


}
