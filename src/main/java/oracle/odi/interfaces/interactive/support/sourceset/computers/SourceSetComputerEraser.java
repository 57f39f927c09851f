package oracle.odi.interfaces.interactive.support.sourceset.computers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.IElementInExecutionArea;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IExecutionArea;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

/**
 * This Source Set computer deletes the source sets of a data set and recreates one source set per
 * execution area, skipping the execution areas located on the staging area data server.
 */
public class SourceSetComputerEraser extends SourceSetComputerAbstract
{
	/**
	 * Creates a Source Set Computer for a given OdiInterface.
     * @param pOdiInterface the OdiInterface for which the source sets are computed. 
	 * @throws IllegalStateException if the given OdiInterface is a shortcut.
	 */
	public SourceSetComputerEraser(OdiInterface pOdiInterface)
	{
	    super(pOdiInterface);
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing if the source sets of the data set are clean.
	 */
	@Override
	public void computeSourceSets(DataSet pDataSet, IInterfaceActionListener pActionListener, IInterfaceUndoListener pUndoListener, IActionHelper pActionHelper) throws InexistentMappingException
	{
		// A clean data set is left untouched. Its existing source sets are neither checked nor
		// rebuilt.
		if (!isSourceSetsDirty(pDataSet))
		{
			// If the source sets are not modified, no need to proceed.
			return;
		}
		// The source sets are deleted before they are rebuilt. If a later step throws, the data
		// set has no source sets and stays dirty, because the clean mark is only set at the end.
		deleteSourceSets(pDataSet);
		// Find the staging area data server, to skip the execution areas located on it
		OdiPhysicalSchema vStagingAreaPhysicalSchema = InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(mOdiInterface);
		// With no staging physical schema there is no server to skip, so every execution area gets
		// a source set.
		OdiDataServer vStagingAreaDataServer = vStagingAreaPhysicalSchema == null? null : vStagingAreaPhysicalSchema.getDataServer();
		// Get the Execution Areas
		Collection<IExecutionArea> vExecutionAreas = pActionHelper.getExecutionAreas(pDataSet);
		// Each remaining execution area yields exactly one new source set. No sourceSetAdded
		// notification is sent.
		for (IExecutionArea vExecutionArea : vExecutionAreas)
		{
			// We are not interested by the execution areas linked to the staging area.
			if (vStagingAreaDataServer == null || !vStagingAreaDataServer.equals(vExecutionArea.getDataServer()))
			{
				// Only source datastores go to the creator. Joins, filters and mappings are
				// attached afterwards by attachAllElementsToSourceSet. An area with no source
				// datastore passes an empty array.
				List<SourceDataStore> vSubComponents = new ArrayList<SourceDataStore>(); 
				for (IElementInExecutionArea vElement : vExecutionArea.getElements())
				{
					if (vElement.getUnderlyingComponent() instanceof SourceDataStore)
					{
						vSubComponents.add((SourceDataStore)vElement.getUnderlyingComponent());
					}					
				}
				SourceDataStore[] vRealSourcesDataStores = vSubComponents.toArray(new SourceDataStore[vSubComponents.size()]);
				SourceSet vNewSourceSet = pActionHelper.getSourceSetCreator().createSourceSetFor(vRealSourcesDataStores, pActionHelper.getEntityManager(), pActionHelper.getSourceSetNameProvider());
				attachAllElementsToSourceSet(vExecutionArea, vNewSourceSet);
			}
		}
		// Only this data set is marked clean. The others keep their status until they are
		// computed.
		sourceSetsDirty(pDataSet, false);
	}



	/**
     * {@inheritDoc}
     * This implementation marks the source sets of the text holder's data set as dirty.
	 */
	@Override
	public void locationChanged(IExecutableTextHolder pExecutableTextHolder, OdiInterface.ExecutionLocation pOldExecutionLocation, OdiInterface.ExecutionLocation pNewExecutionLocation)
	{
		// A text holder without a data set leaves every status unchanged.
		if (pExecutableTextHolder.getDataSet() != null)
		{
			// The execution location has changed. We need to regenerate the distributed alias groups.
			sourceSetsDirty(pExecutableTextHolder.getDataSet(), true);
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void locationChanged(SourceDataStore pSourceDataStore, OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
	{
		// The whole data set is invalidated, whichever schema the datastore moved from or to.
		sourceSetsDirty(pSourceDataStore.getDataSet(), true);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void objectAdded(IInterfaceSubComponent pInterfaceSubComponent)
	{
		// A component has been added, all the Source Sets are marked dirty. 
		sourceSetsDirty(true);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void objectChanged(IInterfaceSubComponent pInterfaceSubComponent)
	{
		// Changes to joins, filters or mappings do not mark anything dirty here. They are covered
		// by the text and location events.
		if (pInterfaceSubComponent instanceof SourceDataStore)
		{
			// A Source Datastore has been updated. We have to update the Source Sets (e.g. the datastore may have been moved to the staging area)
			SourceDataStore vSourceDataStore = (SourceDataStore) pInterfaceSubComponent;
			sourceSetsDirty(vSourceDataStore.getDataSet(), true);			
		}
		// No else. Another component has been changed.
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void objectRemoved(IInterfaceSubComponent pInterfaceSubComponent)
	{
		if (pInterfaceSubComponent instanceof SourceDataStore)
		{
			// A Source Datastore has been removed. We have to update the Source Sets (e.g. the datastore may have been removed from the staging area)
			SourceDataStore vSourceDataStore = (SourceDataStore) pInterfaceSubComponent;
			sourceSetsDirty(vSourceDataStore.getDataSet(), true);			
		}
		else
		if (ExecutableTextHolderFactory.hasTextHolderComponent(pInterfaceSubComponent))
		{
			// A removed component with a text holder dirties the holder's data set, if it has one.
			IExecutableTextHolder vTextHolder = ExecutableTextHolderFactory.getExecutableTextHolderFor(pInterfaceSubComponent);
			if (vTextHolder.getDataSet() != null)
			{
				sourceSetsDirty(vTextHolder.getDataSet(), true);
			}
		}		
	}

	/**
	 * {@inheritDoc}
     * This implementation keeps the dirty status of a renamed data set under its new name.
	 */
	@Override
	public void objectRenamed(IInterfaceSubComponent pInterfaceSubComponent, String pOriginalName, String pNewName)
	{
		// Only data set renames matter, because status is keyed by data set name. The status moves
		// only if the old name was marked clean.
		if (pInterfaceSubComponent instanceof DataSet)
		{
			renameDataSet(pOriginalName, pNewName);
		}
		// No else. We don't care about any other component being renamed.
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void stagingAreaMoved(OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
	{
		// We have to update the Source Sets, because the Source Sets attached to the staging Area have to be removed.
		sourceSetsDirty(true);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void targetDataStoreMoved(OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
	{
		// When the staging area is not on the target, a target move leaves every status unchanged.
		if (mOdiInterface.getStagingArea().isOnTarget())
		{
			// The move had impact on the source sets only in case of "Loading On Target"
			sourceSetsDirty(true);					
		}
		// No else. If the target move has no impact on the Source Sets. 
	}


	/**
     * {@inheritDoc}
     * This implementation marks the source sets of the text holder's data set as dirty.
	 */
	@Override
	public void textChanged(IExecutableTextHolder pExecutableTextHolder, String pOldString, String pNewString)
	{
		if (pExecutableTextHolder.getDataSet() != null)
		{
			// The text has changed. We need to regenerate the distributed alias groups.
			sourceSetsDirty(pExecutableTextHolder.getDataSet(), true);
		}
	}
	
	/**
     * {@inheritDoc}
     * This implementation marks the source sets of the text holder's data set as dirty.
	 */
	@Override
	public void textEnabled(IExecutableTextHolder pExecutableTextHolder)
	{
		if (pExecutableTextHolder.getDataSet() != null)
		{
			// The text has been enabled. We need to regenerate the distributed alias groups.
			sourceSetsDirty(pExecutableTextHolder.getDataSet(), true);
		}
	}

	

}
