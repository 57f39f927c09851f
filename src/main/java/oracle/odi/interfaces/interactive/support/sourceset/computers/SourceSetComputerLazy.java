package oracle.odi.interfaces.interactive.support.sourceset.computers;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;

/**
 * This computer does not compute the source sets. It does nothing.
 */
public class SourceSetComputerLazy extends SourceSetComputerAbstract
{
	/**
	 * Creates a Source Set Computer for a given OdiInterface.
     * @param pOdiInterface the OdiInterface for which the source sets are computed. 
	 * @throws IllegalStateException if the given OdiInterface is a shortcut.
	 */
	public SourceSetComputerLazy(OdiInterface pOdiInterface)
	{
		// The shortcut check still runs, although this computer never builds source sets. Nothing
		// in this class marks a data set clean, so the inherited dirty checks keep reporting dirty
		// for data sets that were never computed. Every change event is ignored, and
		// computeSourceSets leaves existing source sets exactly as they are.
		super(pOdiInterface);
	}
	
	/**
     * {@inheritDoc}
     * This implementation does nothing.
     */
	@Override
    public void computeSourceSets(DataSet pDataSet, IInterfaceActionListener pActionListener, IInterfaceUndoListener pUndoListener, IActionHelper pActionHelper)
	{		
		// The source Sets are not regenerated.
	}


	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void locationChanged(IExecutableTextHolder pExecutableTextHolder, OdiInterface.ExecutionLocation pOldExecutionLocation, OdiInterface.ExecutionLocation pNewExecutionLocation)
	{
		// Do nothing.
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void locationChanged(SourceDataStore pSourceDataStore, OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
	{
        // Do nothing.
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void objectAdded(IInterfaceSubComponent pInterfaceSubComponent)
	{
        // Do nothing.
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void objectChanged(IInterfaceSubComponent pInterfaceSubComponent)
	{
        // Do nothing.
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void objectRemoved(IInterfaceSubComponent pInterfaceSubComponent)
	{
        // Do nothing.
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void objectRenamed(IInterfaceSubComponent pInterfaceSubComponent, String pOriginalName, String pNewName)
	{
        // Do nothing.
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
        // Do nothing.
	}

	/**
     * {@inheritDoc}
     * This implementation does nothing.
	 */
	@Override
	public void textEnabled(IExecutableTextHolder pExecutableTextHolder)
	{
        // Do nothing.
	}
	

}
