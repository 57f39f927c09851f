package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

/**
 * Attaches a source datastore to the mapping of a target column on a given
 * dataset. The mapping must be executed on source.
 */
public class InterfaceActionOnTargetMappingSetAttachedDataStore extends InterfaceActionOnTargetMappingAbstract
{
    private SourceDataStore mSourceDataStore;

    /**
     * @param pColumnName name of target column whose mapping is updated
     * @param pDataSet dataset holding the mapping
     * @param pSourceDataStore source datastore to attach (null to reset it)
     */
    public InterfaceActionOnTargetMappingSetAttachedDataStore(String pColumnName, DataSet pDataSet, SourceDataStore pSourceDataStore)
    {
        super(pColumnName, pDataSet);
        mSourceDataStore = pSourceDataStore;
    }

    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener,
        IActionHelper pActionHelper)
    {
        // The column is looked up on the interface's target datastore rather than on the dataset,
        // because the execution location that vetoes the action is held per column.
        TargetColumn column = pActionHelper.getOdiInterface().getTargetDataStore().getColumn(getColumnName());

        if (column == null) { throw new VetoActionException(new InterfaceExceptionMsgHandle("ATTACH_DATA_STORE_TGT_COL_NOTFOUND"), getColumnName()); }
        // A non-null column location means the column is moved on target as a whole, so no
        // per-dataset mapping exists to carry an attached datastore.
        if (column.getExecutionLocation() != null)
        {
            throw new VetoActionException(new InterfaceExceptionMsgHandle("COL_EXEC_TGT"), getColumnName()); // Column
            // is
            // already
            // executed
            // on
            // Target
        }

        TargetMapping mapping = getDataSet().getMapping(getColumnName());

        if (mapping != null)
        {
            // Only a mapping executed on source can reference a source datastore; for work or
            // target locations the action is vetoed instead of silently ignored.
            if (mapping.getExecutionLocation().equals(OdiInterface.ExecutionLocation.SOURCE))
            {
                // No reverse action is registered here, so callers that need undo must record the
                // previous datastore themselves.
                mapping.setAttachedSourceDataStore(mSourceDataStore);
            }
            else
            {
                throw new VetoActionException(new InterfaceExceptionMsgHandle("TGT_MAPPING_NOT_ON_SOURCE"));
            }
        }
        else
        {
            throw new VetoActionException(new InterfaceExceptionMsgHandle("TGT_MAPPING_NOTFOUND"), getColumnName()); // No
            // mapping
            // found
            // on
            // target
            // column
        }

    }

}
