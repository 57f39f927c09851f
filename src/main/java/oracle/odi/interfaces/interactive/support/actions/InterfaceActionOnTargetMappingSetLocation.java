package oracle.odi.interfaces.interactive.support.actions;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IMappingChooser;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionOnExecutableSetSql;
import oracle.odi.interfaces.interactive.support.mapping.choosers.MappingChooserFirst;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

import org.springframework.util.Assert;

/**
 * This class defines the behavior of setting the execution location for a
 * target mapping.
 * <p>
 * When moving on target, the column is marked moved on target, its global
 * expression is set from the chosen mapping and all local mappings are
 * removed. When moving away from target, a local mapping is created on every
 * dataset with the global expression and the column location is cleared.
 * Otherwise only the mapping of the given dataset is moved.
 * </p>
 * <p>
 * Moving a mapping away from source resets its attached data store; undo
 * attaches it again.
 * </p>
 * 
 */
public class InterfaceActionOnTargetMappingSetLocation extends InterfaceActionOnTargetMappingAbstract
{
    private OdiInterface.ExecutionLocation mExecutionLocation;
    private IMappingChooser mMappingChooser;

    /**
     * Constructor used to set the execution location of target column to
     * pExecutionLocation.
     * 
     * @param pColumnName name of target column whom mapping location needs to
     *            be changed
     * @param pExecutionLocation desired execution location
     * @param pDataSet dataset on which change is to be applied
     * @param pMappingChooser mapping chooser in case there are partial global
     *            and local mappings
     */
    private InterfaceActionOnTargetMappingSetLocation(String pColumnName, OdiInterface.ExecutionLocation pExecutionLocation, DataSet pDataSet, IMappingChooser pMappingChooser)
    {
        super(pColumnName, pDataSet);
        mExecutionLocation = pExecutionLocation;
        mMappingChooser = pMappingChooser;
    }

    /**
     * Constructor used specifically to move on target.
     * 
     * @param pColumnName name of target column whom mapping location needs to
     *            be changed
     * @param pMappingChooser mapping chooser in case there are partial global
     *            and local mappings
     */
    public InterfaceActionOnTargetMappingSetLocation(String pColumnName, IMappingChooser pMappingChooser)
    {
        this(pColumnName, OdiInterface.ExecutionLocation.TARGET, (DataSet) null, pMappingChooser);
        Assert.notNull(pMappingChooser, "Mapping chooser must be set when moving a mapping to target");
    }

    /**
     * Constructor used to set the execution location of target column to
     * pExecutionLocation.
     * 
     * @param pColumnName name of target column whom mapping location needs to
     *            be changed
     * @param pExecutionLocation desired execution location
     * @param pDataSet dataset on which change is to be applied
     */
    public InterfaceActionOnTargetMappingSetLocation(String pColumnName, OdiInterface.ExecutionLocation pExecutionLocation, DataSet pDataSet)
    {
        this(pColumnName, pExecutionLocation, pDataSet, null);
        Assert.notNull(pExecutionLocation, "ExecutionLocation must not be null");
    }

    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener,
        IActionHelper pActionHelper)
    {
        OdiInterface odiInterface = pActionHelper.getOdiInterface();
        TargetColumn pTargetColumn = getTargetColumn(pActionHelper);

        // A null column location means each dataset holds its own mapping, so the current location
        // is read from a mapping instead.
        OdiInterface.ExecutionLocation executionLocation = pTargetColumn.getExecutionLocation();
        if (executionLocation == null)
        {
            if (getDataSet() != null)
            {
                executionLocation = getDataSet().getMapping(getColumnName()).getExecutionLocation();
            }
            else
            {
                // With no dataset given, the first mapping stands for all; this throws if the
                // column has no mapping at all.
                executionLocation = pTargetColumn.getTargetMappings().iterator().next().getExecutionLocation();
            }
        }

        // Nothing is done when the location is unchanged, so repeating the action registers no
        // reverse actions.
        if (executionLocation != null && !executionLocation.equals(mExecutionLocation))
        {

            /* If moving from source and has attached dataset, reset it */
            SourceDataStore attachedSourceDataStore = null;
            if (executionLocation.equals(OdiInterface.ExecutionLocation.SOURCE) && getDataSet() != null)
            {
                // Resetting goes through the attached datastore action, so its vetoes also apply
                // here; it only runs when a dataset is given.
                attachedSourceDataStore = getDataSet().getMapping(getColumnName()).getAttachedSourceDataStore();
                if (attachedSourceDataStore != null)
                {
                    new InterfaceActionOnTargetMappingSetAttachedDataStore(getColumnName(), getDataSet(), null).performAction(
                        pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
                }
            }

            // Moving on target merges every dataset mapping into one global expression held by the
            // column.
            if (mExecutionLocation.equals(OdiInterface.ExecutionLocation.TARGET))
            {

                /* Update global mapping by finding the most suitable mapping */
                String chosenMapping = mMappingChooser.chooseMapping(odiInterface, getColumnName());

                /* Assign location to TargetColumn */
                pTargetColumn.setExecutionLocation(mExecutionLocation);

                /* UI Call */
                IExecutableTextHolder textHolder = ExecutableTextHolderFactory.getExecutableTextHolderFor(pTargetColumn);
                pInterfaceActionListener.locationChanged(textHolder, executionLocation, mExecutionLocation);

                /*
                 * Edit SQL if specific mapping, then clear all mappings
                 */
                if (chosenMapping.length() > 0)
                {
                    // An empty chosen mapping leaves the global expression as it was; only a
                    // non-empty one is written.
                    new InterfaceActionOnExecutableSetSql(textHolder, chosenMapping).performAction(pInterfaceActionListener,
                        pInterfaceUndoListener, pActionHelper);
                }

                // The mappings are copied first because removing them while iterating the column's
                // own collection would change it mid-loop.
                List<TargetMapping> allLocalMappings = new ArrayList<TargetMapping>(pTargetColumn.getTargetMappings());
                /* Add targetcolumn revert on target */
                pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetMappingSetLocation(pTargetColumn.getName(),
                    OdiInterface.ExecutionLocation.WORK, null, null));
                // For each removed mapping, undo gets both its former location and, when not
                // empty, its expression, so the undo can rebuild it on its dataset.
                for (TargetMapping localMapping : allLocalMappings)
                {
                    pActionHelper.removeTargetMapping(localMapping);
                    pInterfaceActionListener.objectRemoved(localMapping);
                    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetMappingSetLocation(getColumnName(), localMapping
                        .getExecutionLocation(), localMapping.getParentDataSet()));
                    if (localMapping.getSql().length() > 0)
                    {
                        pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetMappingSetSql(getColumnName(), localMapping
                            .getSql(), localMapping.getParentDataSet()));
                    }
                }
            }
            else if (pTargetColumn.getExecutionLocation() != null)
            { // Does column have a mapping on target ?

                /* Add column revert */
                pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetMappingSetLocation(pTargetColumn.getName(),
                    new MappingChooserFirst()));

                /* Create local mappings */
                for (DataSet dataset : odiInterface.getDataSets())
                {
                    // Every dataset gets a mapping at the requested location, each starting from
                    // the same global expression.
                    TargetMapping mapping = pActionHelper.createTargetMapping(dataset, pTargetColumn, mExecutionLocation,
                        pTargetColumn.getTargetSqlMappingExpression());
                    pInterfaceActionListener.objectAdded(mapping);
                }

                /* Move column */
                pTargetColumn.setExecutionLocation(null);
                /* UI Call */
                IExecutableTextHolder textHolder = ExecutableTextHolderFactory.getExecutableTextHolderFor(pTargetColumn);
                // The global expression is cleared after the local mappings have copied it; doing
                // this earlier would leave them empty.
                textHolder.setSqlExpression(null); // Clear expression on target
            }
            else
            {

                /* Else just move the mapping */
                TargetMapping targetMapping = getDataSet().getMapping(getColumnName());
                /* Add common */
                pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetMappingSetLocation(pTargetColumn.getName(),
                    targetMapping.getExecutionLocation(), getDataSet()));
                // Only the mapping of the given dataset moves; other datasets keep their own
                // location.
                targetMapping.setExecutionLocation(mExecutionLocation);

                pInterfaceActionListener.locationChanged(ExecutableTextHolderFactory.getExecutableTextHolderFor(targetMapping),
                    executionLocation, mExecutionLocation);

                
            }

            // The reset datastore is attached again once the reverse actions above have moved the
            // mapping back on source.
            if (attachedSourceDataStore != null)
            {
                pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetMappingSetAttachedDataStore(getColumnName(),
                    getDataSet(), attachedSourceDataStore));
            }
        }

    }

}
