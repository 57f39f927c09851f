package oracle.odi.interfaces.interactive.support;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * A class that implements this interface is the one that performs the work of auto-mapping
 * a target data store to suggest target column mappings.
 */
public interface IAutoMappingComputer {

	/**
	 * Perform auto-mapping for the given dataStore as a result of connecting to
	 * pDataSetToUse and auto-mapping it using pMapPreOrPost. 
	 * @param pDataSetToUse the data set linked to the edited target data store.
	 * @param pMapPreOrPost pre or post auto-mapping <code> MapPreOrPost <code>enum value.
	 * @param pDestinationSourceSet The source set to be used to produce the mapping if any.
	 * @param pListener
	 * @param pUndoListener
	 * @param pActionHelper
	 */
	public void performAutoMapping (DataSet pDataSetToUse,
									String pMapPreOrPost,
								    SourceDataStore pDestinationSourceSet,
								    IInterfaceActionListener pListener,
									IInterfaceUndoListener pUndoListener,
									IActionHelper pActionHelper);
}
