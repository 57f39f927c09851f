package oracle.odi.interfaces.interactive.support.actions;

import java.util.Collection;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionInternalOnTemporaryDataStoreAddColumn;

/**
 * This class defines the behavior of removing a target column from target
 * column list using block editor.
 * <p>
 * The column will be removed only if not used by any interface.
 * </p>
 *
 */
public class InterfaceActionOnTemporaryTargetDataStoreRemoveColumn implements IInterfaceAction
{
    private String mColumnName;

    /**
     * Main constructor.
     * @param pColumnName name of column to remove.
     */
    public InterfaceActionOnTemporaryTargetDataStoreRemoveColumn(String pColumnName)
    {
        mColumnName = pColumnName;
    }

    /*
     * (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.IInterfaceAction#performAction(oracle.odi.interfaces.interactive.IInterfaceActionListener,
     * oracle.odi.interfaces.interactive.IInterfaceUndoListener,
     * oracle.odi.interfaces.interactive.IActionHelper)
     */
    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener,
        IActionHelper pActionHelper)
    {
    	
        /* Get tartgetcolumn */
        OdiInterface.TargetDataStore targetDataStore = pActionHelper.getOdiInterface().getTargetDataStore();
        TargetColumn targetColumn = null;
        targetColumn = targetDataStore.getColumn(mColumnName);
        // An unknown name is vetoed before any change is made.
        if (targetColumn == null) { throw new VetoActionException(new InterfaceExceptionMsgHandle("TMP_DATASTORE_TGT_COL_NOTFOUND"),
            mColumnName); }

        /* check if used */
        checkIfCanBeRemoved(pActionHelper, targetColumn);

        // if execution location is not specified for the target column, we have to remove all target mappings.
        if (targetColumn.getExecutionLocation() == null){
            for (DataSet dataSet : pActionHelper.getOdiInterface().getDataSets())
            {
                TargetMapping mapping = dataSet.getMapping(mColumnName);
                pActionHelper.removeTargetMapping(mapping);
            }
        }

        targetDataStore.removeColumn(targetColumn);
        // The reverse action restores the column at its former position, together with its
        // mappings as they were kept on the object.
        pInterfaceUndoListener.addReverseAction(new InterfaceActionInternalOnTemporaryDataStoreAddColumn(targetColumn, true, targetColumn.getPosition()));
        pInterfaceActionListener.objectRemoved(targetColumn);

    }

    /**
     * Throws a veto exception if the column is used by an interface.
     * 
     * @param column to check
     */
    private void checkIfCanBeRemoved(IActionHelper pActionHelper, TargetColumn column)
    {
        IOdiInterfaceFinder finder = (IOdiInterfaceFinder) pActionHelper.getEntityManager().getFinder(OdiInterface.class);
        Collection<OdiInterface> colInterfacesUsing = null;
   
        // The usage query depends on the mode: by target column id normally, in redirect mode by
        // the datastore of the bound column.
        if (!OdiInterface.isRedirectMode() )
        {
            colInterfacesUsing = finder.findTargetColumnUsed(column.getTargetColumnId());
        }
        else
        {
            // An adapter failure is swallowed, leaving the result null so the removal is allowed.
            try {
                colInterfacesUsing = finder.findBySourceDataStore( ((OdiColumn)column.get12cObject().getBoundColumn()).getTable().getDataStoreId() );
            } catch (AdapterException e) {

            }
        }
     
        
        // Any interface found using the column vetoes the removal; an empty or null result allows
        // it.
        if (colInterfacesUsing != null && colInterfacesUsing.size() > 0) {throw new VetoActionException(new InterfaceExceptionMsgHandle("REMOVE_USED_COL"), column.getName());}
    }

}
