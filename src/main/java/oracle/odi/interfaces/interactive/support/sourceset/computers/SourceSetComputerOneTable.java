package oracle.odi.interfaces.interactive.support.sourceset.computers;

import java.util.ArrayList;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * Creates one single source set when only one datastore is included.
 */
public class SourceSetComputerOneTable extends SourceSetComputerAbstract
{
	/**
	 * Creates a Source Set Computer for a given OdiInterface.
     * @param pOdiInterface the OdiInterface for which the source sets are computed. 
	 * @throws IllegalStateException if the given OdiInterface is a shortcut.
	 */
	public SourceSetComputerOneTable(OdiInterface pOdiInterface)
	{
	    super(pOdiInterface);
	}
	
	/**
     * {@inheritDoc}
     * This implementation only supports interfaces with a single data set, at most one source datastore
     * and no joins.
	 */
	@Override
	public void computeSourceSets(DataSet pDataSet, IInterfaceActionListener pActionListener, IInterfaceUndoListener pUndoListener, IActionHelper pActionHelper) throws InexistentMappingException
	{
		// The checks apply to the whole interface, not to pDataSet. The data set actually
		// processed is always the interface's single data set.
		if (mOdiInterface.getDataSets().size() != 1)
		{
			// Source sets can only be generated for a single data set.
			throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("INTF_ONE_DATASET"));
		}		
		// vDataSet is used from here on. When the checks pass it is the only data set of the
		// interface.
		DataSet vDataSet = mOdiInterface.getDataSets().iterator().next();
		// Zero source datastores is allowed. The old source sets are still removed, and the data
		// set ends up clean with none.
		if (vDataSet.getSourceDataStores().size() > 1)
		{
			// Source sets can only be generated for a single source table.
			throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("INTF_ONE_SOURCE_TABLE"));
		}
		// A single join is enough to reject the computation before anything is modified.
		if (vDataSet.getJoins().size() > 0)
		{
			// Source sets can only be generated when there is no join.
			throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("INTF_NO_JOINS"));
		}

		// Detach all the subcomponents from the existing Source Sets, then remove these Source Sets.
		for (SourceSet vSourceSet : new ArrayList<SourceSet>(vDataSet.getSourceSets()))
		{
			// Components are unlinked through the source set's own collections, so only those
			// attached to it are cleared.
			for (Join vJoin : vSourceSet.getJoins())
			{
				vJoin.setSourceSet(null);
			}
			for (Filter vFilter : vSourceSet.getFilters())
			{
				vFilter.setSourceSet(null);
			}
			for (SourceDataStore vSourceDataStore : vSourceSet.getSourceDataStores())
			{
				vSourceDataStore.setSourceSet(null);
			}
			for (TargetMapping vTargetMapping : vSourceSet.getMappings())
			{
				vTargetMapping.setSourceSet(null);
			}
			vDataSet.removeSourceSet(vSourceSet);
			// Listeners hear about each removal after the source set has left the data set.
			sourceSetRemoved(vSourceSet);
		}
		// If there is no source table yet, there is nothing to compute. 
		if (vDataSet.getSourceDataStores().size() > 0)
		{
			SourceDataStore vTable = vDataSet.getSourceDataStores().iterator().next();
			// This check runs after the old source sets were removed. Failing here leaves the data
			// set with no source sets and not marked clean.
			if (vTable.getUnderlyingOdiDataStore() == null)
			{
				// The Source Table must refer to a real datastore
				throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("SRC_DS_REAL_TABLE"));
			}

			// Add the Source DataStore and associate it to the Source Set. 
			SourceSet vNewSourceSet = pActionHelper.getSourceSetCreator().createSourceSetFor(new SourceDataStore[] {vTable}, pActionHelper.getEntityManager(), pActionHelper.getSourceSetNameProvider());
			// Listeners are notified before the table, mappings and filters are attached, so at
			// that moment the new source set is still empty.
			sourceSetAdded(vNewSourceSet);
			// Both sides of the link are set: the table points to the source set, and the source
			// set lists the table.
			vTable.setSourceSet(vNewSourceSet);
			vNewSourceSet.addSourceDataStore(vTable);

			// Attach the mappings and filters executed on the source to the Source Set.
			for (TargetMapping vTargetMapping : vDataSet.getMappings())
			{
				// Only mappings executed on the source join the set. Any other mapping is
				// explicitly unlinked.
				if (vTargetMapping.getExecutionLocation().equals(OdiInterface.ExecutionLocation.SOURCE))
				{
					vTargetMapping.setSourceSet(vNewSourceSet);
					vNewSourceSet.addMapping(vTargetMapping);
				}
				else
				{
					// Not executed on the source. Just in case the source set has wrongly be set.
					vTargetMapping.setSourceSet(null);
				}
			}
			for (Filter vFilter : vDataSet.getFilters())
			{
				// Filters follow the same rule as mappings: source-executed ones are attached, all
				// others are unlinked.
				if (vFilter.getExecutionLocation().equals(OdiInterface.ExecutionLocation.SOURCE))
				{
					vFilter.setSourceSet(vNewSourceSet);
					vNewSourceSet.addFilter(vFilter);
				}
				else
				{
					// Not executed on the source. Just in case the source set has wrongly be set.
					vFilter.setSourceSet(null);
				}
			}
		}
		// This marks every data set of the interface clean. With exactly one data set, that is
		// vDataSet.
		sourceSetsDirty(false);
    }


	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void locationChanged(IExecutableTextHolder pExecutableTextHolder, OdiInterface.ExecutionLocation pOldExecutionLocation, OdiInterface.ExecutionLocation pNewExecutionLocation)
	{
		// Do nothing
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void locationChanged(SourceDataStore pSourceDataStore, OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
	{
		// Do nothing
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void objectAdded(IInterfaceSubComponent pInterfaceSubComponent)
	{
		// Do nothing yet. Wait until the computeSourceSets method is called.
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void objectChanged(IInterfaceSubComponent pInterfaceSubComponent)
	{
		// Do nothing
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void objectRemoved(IInterfaceSubComponent pInterfaceSubComponent)
	{
		// Do nothing. Wait until the computeSourceSets method is called.
	}

	/**
	 * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void objectRenamed(IInterfaceSubComponent pInterfaceSubComponent, String pOriginalName, String pNewName)
	{
		// Nothing to do.
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void stagingAreaMoved(OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
	{
		// Do nothing.
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void targetDataStoreMoved(OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
	{
		// Do nothing.
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void textChanged(IExecutableTextHolder pExecutableTextHolder, String pOldString, String pNewString)
	{
		// Nothing to do.
	}
	
	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void textEnabled(IExecutableTextHolder pExecutableTextHolder)
	{
		// Nothing to do.
	}

	

}
