/*
 * Provides an IAutoMappingComputer whose single method ignores its data set, column and source
 * datastore. Passing it in place of a real computer leaves every target mapping as it was.
 */
package oracle.odi.interfaces.interactive.support.mapping.automap;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.IAutoMappingComputer;

/**
 * Implementation of {@link IAutoMappingComputer} which will not do anything
 *
 */
public class AutoMappingComputerLazy implements IAutoMappingComputer {

    /**
     * Neither listener nor the action helper is called, so no action is performed and nothing is
     * recorded for undo.
     */
    @Override
    public void performAutoMapping(DataSet pDataSet, String pTargetColumnName, SourceDataStore pSourceDataStore,
            IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
        // Does nothing
    }

}
