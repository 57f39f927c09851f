package oracle.odi.interfaces.interactive.support.sourceset.computers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.ISourceSetComputer;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;
import oracle.odi.interfaces.interactive.support.IElementInExecutionArea;
import oracle.odi.interfaces.interactive.support.IExecutionArea;
import oracle.odi.interfaces.interactive.support.ISourceSetListener;

import org.springframework.util.Assert;

/**
 * Abstract implementation of {@link ISourceSetComputer}.
 * <p>This <TT>abstract</TT> class tracks the dirty state of the source sets per data set
 * and notifies the registered source set listeners.
 *   </p>
 */
public abstract class SourceSetComputerAbstract implements ISourceSetComputer
{
	/** The OdiInterface for which a computer is created */
	protected OdiInterface mOdiInterface;
	// The list of Data Sets Names for which the source sets are clean, i.e. not dirty.
	private Set<String> mDataSetNamesForCleanSourceSets = new HashSet<String>();
	// The list of listener for the source sets changes 
	private List<ISourceSetListener> mSourceSetListeners = new ArrayList<ISourceSetListener>();
	
	/**
	 * Creates a Source Set Computer for a given OdiInterface.
     * @param pOdiInterface the OdiInterface for which the source sets are computed. 
	 * @throws IllegalStateException if the given OdiInterface is a shortcut.
	 */
	protected SourceSetComputerAbstract(OdiInterface pOdiInterface)
	{
	    // Spring's Assert.state throws IllegalStateException, so a shortcut is rejected before it
	    // can be stored. A null argument fails earlier, with a NullPointerException from
	    // isShortcut.
	    Assert.state(!pOdiInterface.isShortcut(), "pOdiInterface parameter is a shortcut. Use getShortcutBaseObject() or getRealObject() to access the real object.");

	    mOdiInterface = pOdiInterface;
	}

	/**
	 * Sets the status of the source sets (Clean if false, Dirty if true)
	 * @param pDirty true if the source sets are now considered dirty, false if the source sets are now considered clean
	 */
	protected void sourceSetsDirty(boolean pDirty)
	{
		// Marking dirty clears every name, including names of data sets that are no longer in the
		// interface. Marking clean only adds the names of the current data sets.
		if (pDirty)
		{
			// The Data Sets are not up to date anymore.
			mDataSetNamesForCleanSourceSets.clear();
		}
		else {
			// The Data Sets are up to date again.
			for (DataSet vDataSet : mOdiInterface.getDataSets())
			{
				// Status is keyed by name, so two data sets with the same name share a single
				// clean or dirty status.
				mDataSetNamesForCleanSourceSets.add(vDataSet.getName());
			}
		}
	}

	/**
	 * Sets the status of the source sets for a given data set (Clean if false, Dirty if true)
	 * @param pDataSet the data set for which the source sets are considered dirty
	 * @param pDirty true if the source sets are now considered dirty, false if the source sets are now considered clean
	 */
	protected void sourceSetsDirty(DataSet pDataSet, boolean pDirty)
	{
		// Only this data set's name changes state. A data set renamed without renameDataSet reads
		// as dirty under its new name.
		if (pDirty)
		{
			// The Data Sets are not up to date anymore.
			mDataSetNamesForCleanSourceSets.remove(pDataSet.getName());
		}
		else {
			// The Data Sets are up to date again.
			mDataSetNamesForCleanSourceSets.add(pDataSet.getName());
		}
	}
	/**
	 * Returns true if the source sets (Distributed Aliases) are dirty (not up to date), false otherwise.
	 * @return true if the source sets are dirty, false otherwise.
	 */
	@Override
	public boolean areSourceSetsDirty()
	{
		// An interface with no data sets reports clean. A data set added after the last clean mark
		// is dirty, because its name is not in the set.
		for (DataSet vDataSet : mOdiInterface.getDataSets())
		{
			// If one Data set is not up to date, then all the source sets are dirty
			if (!mDataSetNamesForCleanSourceSets.contains(vDataSet.getName()))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds a source set listener to the support.
	 * @param pSourceSetListener the new source set listener to be notified of source set changes.
	 */
	@Override
	public void addSourceSetListener(ISourceSetListener pSourceSetListener)
	{
		// There is no duplicate check, so a listener added twice is notified twice for each event.
		mSourceSetListeners.add(pSourceSetListener);		
	}

	/**
	 * Remove a source set listener from this support.
	 * @param pSourceSetListener the existing source set listener to be removed.
	 */
	@Override
	public void removeSourceSetListener(ISourceSetListener pSourceSetListener)
	{
		// List.remove drops only the first occurrence of a listener that was added more than once.
		mSourceSetListeners.remove(pSourceSetListener);		
	}

	/**
	 * Notify the listeners that a Source Set has been added. 
	 * @param pSourceSet the Source Set that has been added.
	 */
	protected void sourceSetAdded(SourceSet pSourceSet)
	{
		// Notify all source set listeners
		for (ISourceSetListener vSourceSetListener : mSourceSetListeners)
		{
			// Listeners are called in registration order. An exception from one stops the later
			// ones, and adding or removing a listener from inside a callback makes the ArrayList
			// iterator throw ConcurrentModificationException.
			vSourceSetListener.sourceSetAdded(pSourceSet);
		}
	}

	/**
	 * Notify the listeners that a Source Set has been removed.
	 * @param pSourceSet the Source Set that has been removed.
	 */
	protected void sourceSetRemoved(SourceSet pSourceSet)
	{
		// Notify all source set listeners
		for (ISourceSetListener vSourceSetListener : mSourceSetListeners)
		{
			vSourceSetListener.sourceSetRemoved(pSourceSet);
		}
	}

	/**
	 * Notify the listeners that a Source Set has been renamed.
	 * @param pSourceSet the Source Set that has been renamed.
	 * @param pOldName the old name
	 * @param pNewName the new name
	 */
	protected void sourceSetRenamed(SourceSet pSourceSet, String pOldName, String pNewName)
	{
		// Notify all source set listeners
		for (ISourceSetListener vSourceSetListener : mSourceSetListeners)
		{
			vSourceSetListener.sourceSetRenamed(pSourceSet, pOldName, pNewName);
		}
	}

	/**
	 * Returns true if the source sets (Distributed Aliases) are dirty (not up to date) for the given data set, false otherwise.
	 * @param pDataSet the data set for which we query the dirty states of the source sets.
	 * @return true if the source sets are dirty, false otherwise.
	 */
	protected boolean isSourceSetsDirty(DataSet pDataSet)
	{
		// If the Data set is not up to date, then all the source sets are dirty
		if (!mDataSetNamesForCleanSourceSets.contains(pDataSet.getName()))
		{
			// A data set that was never marked clean counts as dirty by default.
			return true;
		}
		return false;
	}

	/**
     * Updates the data set name map by updating the name of the data set.
	 * @param pOriginalName The original data set name
	 * @param pNewName The new data set name
	 */
	protected void renameDataSet(String pOriginalName, String pNewName)
	{
		// Update the name of the data set
		if (mDataSetNamesForCleanSourceSets.remove(pOriginalName))
		{
			// The status of the data set was available
			mDataSetNamesForCleanSourceSets.add(pNewName);			
		}
	}

	/**
     * Does nothing by default.
	 * @param pSourceDataStore the impacted Source DataStore
	 * @param pJoin the Join removed from the Source DataStore
	 */
	@Override
	public void lookupDisassembled(SourceDataStore pSourceDataStore, Join pJoin)
	{
		// Does nothing by default
	}

	/**
     * Does nothing by default.
	 * @param pSourceDataStore the impacted Source DataStore
	 * @param pJoin the Join moved to the Source DataStore
	 */
	@Override
	public void lookupAssembled(SourceDataStore pSourceDataStore, Join pJoin)
	{
		// Does nothing by default
	}

	/**
     * Does nothing by default.
	 */
	@Override
	public void targetDataStoreReplaced()
	{
		// Does nothing by default
	}

	/**
	 * Delete all the Source Sets from the data set.
	 * @param pDataSet the data set to delete the source sets for.
	 */
	protected void deleteSourceSets(DataSet pDataSet)
	{
		// Detach all the subcomponents from their Source Sets, then remove the Source Sets
		for (SourceDataStore vSourceDataStore : pDataSet.getSourceDataStores())
		{
			// Every source datastore, join, filter and mapping of the data set is unlinked first,
			// so none is left pointing at a removed source set. No listener is notified of these
			// removals.
			vSourceDataStore.setSourceSet(null);
		}
		for (Join vJoin : pDataSet.getJoins())
		{
			vJoin.setSourceSet(null);
		}
		for (Filter vFilter : pDataSet.getFilters())
		{
			vFilter.setSourceSet(null);
		}
		for (TargetMapping vTargetMapping : pDataSet.getMappings())
		{
			vTargetMapping.setSourceSet(null);
		}
		// The loop runs over a copy, so removeSourceSet can change the data set's own collection
		// while it runs.
		for (SourceSet vSourceSet : new ArrayList<SourceSet>(pDataSet.getSourceSets()))
		{
			pDataSet.removeSourceSet(vSourceSet);
		}
	}

	/**
	 * Attach all the elements of an {@link IExecutionArea} to the Source Set.
	 * @param pExecutionArea the execution area for which we attach the subcomponents of the source set.
	 * @param pSourceSet the Source to add the subcomponent of the execute area to. 
	 */
	protected void attachAllElementsToSourceSet(IExecutionArea pExecutionArea, SourceSet pSourceSet)
	{
		// Only the source set side is filled here. The components' own setSourceSet is not called.
		// Type checks run in order, so a component matching several types goes to the first one.
		for (IElementInExecutionArea vElementInExecutionArea : pExecutionArea.getElements())
		{
			if (vElementInExecutionArea.getUnderlyingComponent() instanceof SourceDataStore)
			{
				pSourceSet.addSourceDataStore((SourceDataStore)vElementInExecutionArea.getUnderlyingComponent());
			}
			else
			if (vElementInExecutionArea.getUnderlyingComponent() instanceof Join)
			{
				pSourceSet.addClause((Join)vElementInExecutionArea.getUnderlyingComponent());
			}
			else
			if (vElementInExecutionArea.getUnderlyingComponent() instanceof Filter)
			{
				pSourceSet.addFilter((Filter)vElementInExecutionArea.getUnderlyingComponent());
			}
			else
			if (vElementInExecutionArea.getUnderlyingComponent() instanceof TargetMapping)
			{
				pSourceSet.addMapping((TargetMapping)vElementInExecutionArea.getUnderlyingComponent());
			}
			else
			{
				// Any other component type aborts with its class name. Elements already attached
				// before it stay attached.
				throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("SOURCESET_ATTACH_INVALID_ELEMENT"), vElementInExecutionArea.getUnderlyingComponent().getClass().getName());
			}
		}
	}

}
