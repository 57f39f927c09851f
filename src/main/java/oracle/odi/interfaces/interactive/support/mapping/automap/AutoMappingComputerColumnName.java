package oracle.odi.interfaces.interactive.support.mapping.automap;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.domain.xrefs.expression.IllegalExpressionObjectException;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.IAutoMappingComputer;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetSql;

/**
 * Implementation of {@link IAutoMappingComputer} which will use Source columns having the same name as target.<br/>
 * Note that if a Source DataStore is given, only columns of this DataStore will be used. 
 *
 */
public class AutoMappingComputerColumnName implements IAutoMappingComputer {

    @Override
    public void performAutoMapping(DataSet pDataSet, String pTargetColumnName, SourceDataStore pSourceDataStore,
            IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
        // Gets target column
        TargetColumn vTargetColumn = null;

        // Assumes the data set's interface and its target datastore are present; a column name not
        // on the target ends auto-mapping quietly.
        vTargetColumn = pDataSet.getInterface()
                                .getTargetDataStore()
                                .getColumn(pTargetColumnName);
        if (vTargetColumn == null) {
            return;
        }
        // Updates column sql only if it has no execution location or no target sql
        if ((vTargetColumn.getExecutionLocation() == null) || (vTargetColumn.getTargetSql().length() == 0)) {
            // With a fixed source datastore only that one is tried; otherwise the first source
            // datastore with a same-named column is used.
            SourceDataStore vDataStoreToMap = getSourceDataStoreToMapThisColumn(pDataSet, pTargetColumnName, pSourceDataStore); 
            if (vDataStoreToMap != null) {
                TargetMapping vTargetMapping = pDataSet.getMapping(pTargetColumnName);
                if (vTargetMapping == null) {
                    // A missing mapping is created with the default execution location and empty
                    // SQL, so the SQL check below passes for it.
                    vTargetMapping = pActionHelper.createTargetMapping(pDataSet,
                                                                       vTargetColumn,
                                                                       OdiInterface.DEFAULT_MAPPING_EXECUTION_LOCATION,
                                                                       "");
                }

                OdiTechnology vExecLocationTechno = null;
                // Updates mapping sql only if it is not already defined
                if (vTargetMapping.getSql().length() == 0) {
                    OdiLogicalSchema vLogicalSchema = null;
                    // The schema must match where the expression will run: the source datastore's
                    // schema for SOURCE, the staging area's for TARGET. Any other location leaves
                    // it null and stops here.
                    switch (vTargetMapping.getExecutionLocation()) {
                        case SOURCE:
                            vLogicalSchema = vDataStoreToMap.getLogicalSchema();
                            break;
                        case TARGET:
                            vLogicalSchema = pActionHelper.getOdiInterface()
                                                          .getStagingArea()
                                                          .getLogicalSchema();
                            break;
                        default:
                    }
                    // A new mapping created above stays in place with empty SQL when this returns.
                    if (vLogicalSchema == null) {
                        // Without a Logical Schema for the Execution Location, mapping can't be Auto-Mapped
                        return;
                    }
                    vExecLocationTechno = vLogicalSchema.getTechnology();
                    if (vExecLocationTechno == null) {
                        // Can't auto-map with a LogicalSchema that do not have Technology
                        return;
                    }

                    // The expression syntax depends on the technology of the execution location,
                    // so the same column may render differently per technology.
                    try {
                        // Try to get technology's expression language and to compute automapping expression.
                        ExpressionStringBuilder vExpression = new ExpressionStringBuilder(InteractiveInterfaceHelperWithActions.getLanguageForTechnology(vExecLocationTechno,
                                                                                                                    pActionHelper.getOdiInstance()));
                        vExpression.append(vDataStoreToMap.getColumn(vTargetColumn.getName()));

                        // Going through the action sends the change to the listeners and makes it
                        // undoable, rather than setting the SQL directly.
                        new InterfaceActionOnTargetMappingSetSql(vTargetColumn.getName(),
                                                                 vExpression.toString(), pDataSet)
                                .performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
                    } catch (IllegalExpressionObjectException | DomainRuntimeException vException) {
                        // Expression can't be built: the column is left unmapped
                    }
                }
            }
        }
    }
    
    /**
     * Gets {@link SourceDataStore} which might be mapped in Target column of given name.<br/>
     * Note that the Source Data Stores of pDataSet will be tested only if pSourceDataStore is null.
     * @param pDataSet current {@link DataSet} that will be used for mapping
     * @param pTargetColumnName name of considered Target column
     * @param pSourceDataStore if not null, Data Store to use as source
     * @return the Mapping source for Target column of given name (in pDataSet), null if none can be retrieved
     */
    private SourceDataStore getSourceDataStoreToMapThisColumn(DataSet pDataSet, String pTargetColumnName, SourceDataStore pSourceDataStore) {
        // If a Map Source is fixed
        if (pSourceDataStore != null) {
            // If it match expected condition, return it
            if (shouldMapThisColumn(pTargetColumnName, pSourceDataStore)) {
                return pSourceDataStore;
            } else {
                // If it doesn't match, there should not be any auto mapping
                return null;
            }
        // Otherwise, try to find a matching Source Data Store
        } else {
            // Source datastores are tried in the order the data set returns them, so with
            // duplicate column names the earlier one is used.
            for (SourceDataStore vSourceDS : pDataSet.getSourceDataStores()) {
                if (shouldMapThisColumn(pTargetColumnName, vSourceDS)) {
                    return vSourceDS;
                }
            }
        }
        return null;
    }

    /**
     * Tells if Target Column of specified name should be mapped from given Source DataStore
     * @param pTargetColumnName name of considered Target column
     * @param pSourceDataStore DataStore to use as source
     * @return true if conditions match (i.e. if it contains a column of the same name)
     */
    private boolean shouldMapThisColumn(String pTargetColumnName, SourceDataStore pSourceDataStore) {
        // Matching is by exact name as resolved by getColumn; no other column property is
        // compared.
        return pSourceDataStore.getColumn(pTargetColumnName) != null;
    }
}
