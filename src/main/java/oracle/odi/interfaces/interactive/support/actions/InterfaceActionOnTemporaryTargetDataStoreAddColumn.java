package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceColumn;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IAutoMappingComputer;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionInternalOnTemporaryDataStoreAddColumn;

import org.springframework.util.Assert;

/**
 * This class defines the behavior of adding a column to the target datastore
 * using block editor.
 * <p>
 * A mapping is created on the default execution location for every dataset.
 * If an automatic mapping computer is given and the column has a name, the
 * column is then automatically mapped on every dataset.
 * </p>
 * 
 */
public class InterfaceActionOnTemporaryTargetDataStoreAddColumn implements IInterfaceAction
{
    private OdiColumn mOdiColumn = null;
    private SourceColumn mSourceColumn = null;
    private String mColName;
    private IAutoMappingComputer mAutoMappingComputer;
    /**
     * Constructor to add a TargetColumn based on pOdiColumn.
     * 
     * @param pOdiColumn column to synchronize with target column specifcations
     *            (datatype, length...). pOdiColumn can't be null.
     * @param pAutoMappingComputer automatic mapping computer to use to map the
     *            created column with the rest of the model.
     */
    public InterfaceActionOnTemporaryTargetDataStoreAddColumn(OdiColumn pOdiColumn, IAutoMappingComputer pAutoMappingComputer)
    {
        Assert.notNull(pOdiColumn, "Original column must not be null");
        mOdiColumn = pOdiColumn;
        mColName = mOdiColumn.getName();
        mAutoMappingComputer = pAutoMappingComputer;
    }

    /**
     * Constructor to add a TargetColumn with specific name without any
     * (foreign) source column.
     * 
     * @param pColName name to give to the target column.
     * @param pAutoMappingComputer automatic mapping computer to use to map the
     *            created column with the rest of the model.
     */
    public InterfaceActionOnTemporaryTargetDataStoreAddColumn(String pColName, IAutoMappingComputer pAutoMappingComputer)        
    {
        mAutoMappingComputer = pAutoMappingComputer;
        mColName = pColName;
    }

    /**
     * Constructor to add a TargetColumn without name nor source column.
     * 
     * @param pAutoMappingComputer automatic mapping computer to use to map the
     *            created column with the rest of the model.
     */
    public InterfaceActionOnTemporaryTargetDataStoreAddColumn(IAutoMappingComputer pAutoMappingComputer)
    {
        this((String) null, pAutoMappingComputer);
    }

    /**
     * Constructor to add a TargetColumn with same name as pSourceColumn, taking
     * specifications (datatype, length...) from its underlying column if any.
     * 
     * @param pSourceColumn source column to synchronize with target column
     *            specifcations (datatype, length...)
     * @param pAutoMappingComputer automatic mapping computer to use to map the
     *            created column with the rest of the model.
     */
    public InterfaceActionOnTemporaryTargetDataStoreAddColumn(SourceColumn pSourceColumn, IAutoMappingComputer pAutoMappingComputer)
    {
        Assert.notNull(pSourceColumn, "Source column must not be null");
        mSourceColumn = pSourceColumn;
        mColName = mSourceColumn.getName();
        mAutoMappingComputer = pAutoMappingComputer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.odi.interfaces.interactive.IInterfaceAction#performAction(oracle
     * .odi.interfaces.interactive.IInterfaceActionListener,
     * oracle.odi.interfaces
     * .interactive.IInterfaceUndoListener,oracle.odi.interfaces
     * .interactive.IActionHelper)
     */
    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener,
        IActionHelper pActionHelper)
    {
        /* check for name uniqueness */
        for (IColumn col : pActionHelper.getOdiInterface().getTargetDataStore().getColumns())
        {
            // Names compare case-sensitively with equals; a null name throws here if any existing
            // column also has none.
            if (col.getName().equals(mColName)) { throw new VetoActionException(new InterfaceExceptionMsgHandle(
                "TARGET_COL_ALREADY_EXISTS"), col.getName()); }
        }

        TargetColumn targetColumn;
        IColumn columnToCopy = null;

        // Specs come from the model column when given, else from the source column's underlying
        // column when it is a model or target column; otherwise none are copied.
        if (mOdiColumn == null)
        {
            if (mSourceColumn == null)
            {
                targetColumn = new TargetColumn(pActionHelper.getOdiInterface(), mColName, null);
            }
            else
            { // Get specs from sourcecolumn
                if (mSourceColumn.getUnderlyingColumn() instanceof OdiColumn)
                {
                    OdiColumn col = (OdiColumn) mSourceColumn.getUnderlyingColumn();
                    targetColumn = new TargetColumn(pActionHelper.getOdiInterface(), mColName, null);
                    columnToCopy = col;
                }
                else
                    // Source column is not a model column: copy specs only from a target column
                {
                    targetColumn = new TargetColumn(pActionHelper.getOdiInterface(), mColName, null);
                    if (mSourceColumn.getUnderlyingColumn() instanceof TargetColumn)
                    {
                        TargetColumn col = (TargetColumn) mSourceColumn.getUnderlyingColumn();
                        columnToCopy = col;
                    }
                }
            }
        }
        else
        {
            targetColumn = new TargetColumn(pActionHelper.getOdiInterface(), mColName, null);
            /* Set datatype */
            targetColumn.setDataType(mOdiColumn.getDataType());
            columnToCopy = mOdiColumn;
        }

        /* create mapping on every dataset */
        for (DataSet dataSet : pActionHelper.getOdiInterface().getDataSets())
        {
            // Mappings are created before the column is added, each with an empty expression at
            // the default location.
            pActionHelper.createTargetMapping(dataSet, targetColumn, OdiInterface.DEFAULT_MAPPING_EXECUTION_LOCATION, "");
        }

        /* Convert datatype, length and scale to the target technology */

        if (pActionHelper.getOdiInterface().getTargetDataStore().getLogicalSchema() != null)
        {
            if (columnToCopy != null)
            {
                OdiTechnology technology = (pActionHelper.getOdiInterface().getTargetDataStore().getLogicalSchema().getTechnology());
                OdiDataType datatype = columnToCopy.getDataType();
                if (datatype != null)
                {
                    // A datatype with no conversion to the target technology fails the assertion
                    // instead of leaving the column untyped.
                    OdiDataType convertedDatatype = datatype.getConvertedDataType(technology);
                    Assert.notNull(
                        convertedDatatype,
                        "Datatype " + datatype.getCode() + "can't be converted from "
                            + datatype.getTechnology().getName() + " to " + technology.getName());
                    targetColumn.setDataType(convertedDatatype);

                    /* Copy length and scale if exists */
                    targetColumn.resetLength(); // Length
                    if (columnToCopy.getLength() != null)
                    {
                        targetColumn.setLength(columnToCopy.getLength());
                    }
                    targetColumn.resetScale(); // Scale
                    if (columnToCopy.getScale() != null)
                    {
                        targetColumn.setScale(columnToCopy.getScale());
                    }
                }
            }
        }

        /* Create the column */
        InterfaceActionInternalOnTemporaryDataStoreAddColumn action = new InterfaceActionInternalOnTemporaryDataStoreAddColumn(
            targetColumn, true, null);
        action.performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);

        // The source datastore is given to auto mapping only when built from a source column;
        // otherwise it is null.
        SourceDataStore sourceDs = null;
        if (mSourceColumn != null)
        {
            sourceDs = mSourceColumn.getTable();
        }
        /* perform auto mapping in order to map this column with model */
        if (mAutoMappingComputer != null && mColName != null)
        {
            for (DataSet dataSet : pActionHelper.getOdiInterface().getDataSets())
            {
                mAutoMappingComputer.performAutoMapping(dataSet, mColName, sourceDs, pInterfaceActionListener, pInterfaceUndoListener,
                    pActionHelper);
            }
        }

    }
}
