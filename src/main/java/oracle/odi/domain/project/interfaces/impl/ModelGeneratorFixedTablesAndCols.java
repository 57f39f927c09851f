package oracle.odi.domain.project.interfaces.impl;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.interfaces.IModelGenerator;
import oracle.odi.domain.project.interfaces.InteractiveInterfaceAbstractTestCase;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiLogicalSchema;

/**
 * Implementation for a model containing fixed tables and columns  
 */
public class ModelGeneratorFixedTablesAndCols implements IModelGenerator {
    /**
     * Model, data store and column names are built from these prefixes, so tests can work out the
     * names without querying the repository.
     */
    private static final String MODEL_PREFIX = "MOD_";
    private static final String COLUMN_PREFIX = "C";
    private static final String DATASTORE_PREFIX = "DS";

    private String mTestCode;
    private String mModelName;
    private String mLogicalSchemaName;
    private int mNbTables;
    /**
     * Runs in parallel with mNbCols: mNbCols[i] is the number of columns of type mDataTypes[i], so
     * mNbCols must be at least as long as mDataTypes.
     */
    private InteractiveInterfaceAbstractTestCase.DataType[] mDataTypes;
    private int[] mNbCols;
    private boolean mCreateStructure;
    private String mContextNameForGeneration;

    /**
     * Constructor.
     * @param pTestCode The code of the test that uses the model
     * @param pModelNameBase A variable part for the model name
     * @param pLogicalSchemaName The logical schema name
     * @param pNbTables Number of tables to be cereated
     * @param pDataTypes The datatypes assigned to columns
     * @param pNbCols How many columns of each datatype in pDataTypes
     * @param pCreateStructure true creates the structure in the DB, false creates just metadata
     * @param pContextNameForGeneration The context under which the structure is generated if pCreateStructure == true  
     */
    public ModelGeneratorFixedTablesAndCols(final String pTestCode,
                                            final String pModelNameBase,
                                            final String pLogicalSchemaName,
                                            final int pNbTables,
                                            final InteractiveInterfaceAbstractTestCase.DataType[] pDataTypes,
                                            final int[] pNbCols,
                                            final boolean pCreateStructure,
                                            final String pContextNameForGeneration) {
        super();
        mTestCode = pTestCode;
        mModelName = pModelNameBase;
        mLogicalSchemaName = pLogicalSchemaName;
        mNbTables = pNbTables;
        mDataTypes = pDataTypes;
        mNbCols = pNbCols;
        mCreateStructure = pCreateStructure;
        mContextNameForGeneration = pContextNameForGeneration;
        
    }
    /**
     * Constructor. Only the metadata is created, not the physical structure
     * @param pTestCode The code of the test that uses the model
     * @param pModelNameBase A variable part for the model name
     * @param pLogicalSchemaName The logical schema name
     * @param pNbTables Number of tables to be cereated
     * @param pDataTypes The datatypes assigned to columns
     * @param pNbCols How many columns of each datatype in pDataTypes
     */
    public ModelGeneratorFixedTablesAndCols(final String pTestCode,
                                            final String pModelNameBase,
                                            final String pLogicalSchemaName,
                                            final int pNbTables,
                                            final InteractiveInterfaceAbstractTestCase.DataType[] pDataTypes,
                                            final int[] pNbCols) {
        // Only metadata is created; the context name is null because it is read only when the
        // structure is created.
        this(pTestCode, pModelNameBase, pLogicalSchemaName, pNbTables, pDataTypes, pNbCols, false, null);
    }
    
    /**
     * @see IModelGenerator#generateModel(InteractiveInterfaceAbstractTestCase.OdiInstanceHelper)
    */
    @Override
    public void generateModel(final InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pInstanceHelper) {
        // The schema name passed in is the generic one; the topology generator maps it to the
        // RDBMS specific logical schema name before the lookup.
        OdiLogicalSchema logicalSchema =
            pInstanceHelper.getLogicalSchemaFinder().findByName(pInstanceHelper.getTopologyGenerator().getLogicalSchemaName(mLogicalSchemaName));
        OdiModel model = new OdiModel(logicalSchema, getModelName(), getModelCode());
        for (int iDS = 0; iDS < mNbTables; ++iDS) {
            OdiDataStore ds = new OdiDataStore(model, getDataStoreName(iDS));
            for (int iDT = 0; iDT < mDataTypes.length; ++iDT) {
                InteractiveInterfaceAbstractTestCase.DataType currentDataType = mDataTypes[iDT];
                // The column counter restarts for each data type, so columns are told apart by the
                // type letter in their name, for example CV01 and CN01.
                for (int iCol = 0; iCol < mNbCols[iDT]; ++iCol) {
                    OdiColumn col = new OdiColumn(ds, getColumnName(currentDataType, iDS, iCol));
                    col.setDataType(pInstanceHelper.getDataType(model.getTechnology(), currentDataType));
                    col.setLength(getColumnLength(currentDataType, iCol));
                    col.setScale(getColumnScale(currentDataType, iCol));
                    col.setMandatory(isMandatoryColumn(currentDataType, iCol));
                    col.setFlowCheckEnabled(isFlowColumn(currentDataType, iCol));
                    col.setDescription(getColumnDescription(currentDataType,iDS,iCol));
                }
            }
        }
        
        // The model is persisted with all its data stores and columns in one call, at the end,
        // after the whole tree has been built in memory.
        pInstanceHelper.getOdiInstance().getTransactionalEntityManager().persist(model);
        
        if (mCreateStructure) {
            // The flush makes the model visible in the repository, where ModelDDLCreator reads it
            // back through a separate connection.
            pInstanceHelper.getOdiInstance().getTransactionalEntityManager().flush();
            try {
                new ModelDDLCreator().createModel(model, pInstanceHelper, pInstanceHelper.getTopologyGenerator(), mContextNameForGeneration);
            } catch (Exception e) {
                // Checked exceptions are wrapped because generateModel declares none.
                throw new OdiRuntimeException(e);
            }
        }
    }

    /**
     * @see IModelGenerator#getModelName()
    */
    @Override
    public String getModelName() {
        // For example, test code "T1" and base "src" give "MOD_T1_src"; the code is the same
        // string in upper case.
        return MODEL_PREFIX + mTestCode + "_" + mModelName;
    }
    /**
     * @see IModelGenerator#getModelCode()
    */
    @Override
    public String getModelCode() {
        return getModelName().toUpperCase();
    }

    /**
     * @see IModelGenerator#getDataStoreName(int)
    */
    @Override
    public String getDataStoreName(int pDSNumber) {
        // Numbers start at 0, so with three tables the names are DS0, DS1 and DS2.
        return DATASTORE_PREFIX + pDSNumber;
    }

    /**
     * Computes the name of the column that should be generated
     * @param pDataType The data type of the underlying DB type of the column
     * @param pDSNumber The data store the column belongs to
     * @param pColNumber A counter for columns in the current pDSNumber
     * @return The generated column name
     */
    public String getColumnName(final InteractiveInterfaceAbstractTestCase.DataType pDataType, final int pDSNumber, final int pColNumber) {
        // The column name is the prefix, the first letter of the type, the store number and the
        // column number, all joined with no separator. For example, VARCHAR, store 1, column 2
        // gives "CV12". Because of this, store 1 column 12 and store 11 column 2 both give
        // "CV112". An empty type name would throw an exception.
        return COLUMN_PREFIX + pDataType.toString().substring(0,1) + pDSNumber + pColNumber;
    }
    public String getColumnDescription(final InteractiveInterfaceAbstractTestCase.DataType pDataType, final int pDSNumber, final int pColNumber) {
        return getColumnName(pDataType, pDSNumber, pColNumber) + " description";
    }

    /**
     * Generate a column length based on the data type and an index number 
     * @param pDataType
     * @param pNumber The index number to be integrated in the length
     * @return The column length taking in consideration the data type and pNumber
     */
    public int getColumnLength(final InteractiveInterfaceAbstractTestCase.DataType pDataType, final int pNumber) {
        // Each column number adds one to the length, so every column of a type gets a different
        // length: VARCHAR column 3 is 53 and NUMBER column 3 is 13.
        int length = -1;
        switch (pDataType) {
        case DATE:
            length = 0;
            break;
        case VARCHAR:
            length = 50 + pNumber;
            break;
        case NUMBER:
            length = 10 + pNumber;
            break;
        case TIMESTAMP:
            length = 7;
            break;
        default:
            // An unknown type is rejected here, while getColumnScale returns 0 for it.
            throw new IllegalArgumentException("Unknown datatype " + pDataType.toString());
        }
        return length;
    }

    /**
     * For NUMBER the scale is 1 plus the column number, so NUMBER column 2 has a length of 12 and
     * a scale of 3. The scale stays below the length for any column number that is not negative.
     */
    public int getColumnScale(final InteractiveInterfaceAbstractTestCase.DataType pDataType, final int pNumber) {
        switch (pDataType) {
        case DATE:
        case VARCHAR:
            return 0;
        case NUMBER:
            return 1 + pNumber;
        default:
            return 0;
        }
    }

    /**
     * Concatenates the data store alias to the column
     * @param pSourceDataStore The existing data store
     * @param pDSNumber The data store number of the column
     * @param pDataType The data type of the underlying DB type of the column
     * @param pColNumber A counter for columns in the current pDSNumber
     * @return The concatenation alias.column  
     */
    public String getColumnReference(final SourceDataStore pSourceDataStore, final int pDSNumber, final InteractiveInterfaceAbstractTestCase.DataType pDataType, final int pColNumber) {
        // The result is alias.column, for example "A.CN01" when the alias is "A".
        return pSourceDataStore.getAlias() + "." + getColumnName(pDataType, pDSNumber, pColNumber);
    }

    /**
     * 
     * @param pDataType The data type of the underlying DB type of the column
     * @param pNumber A counter for columns in the current pDSNumber
     * @return true if the column checkButton can be set in the flow tab, false otherwise
     */
    public boolean isFlowColumn(final InteractiveInterfaceAbstractTestCase.DataType pDataType, final int pNumber) {
        // For the moment we simply test number columns
        if (pDataType.equals(InteractiveInterfaceAbstractTestCase.DataType.NUMBER)) {
            // Only NUMBER columns 0 and 2 are flow checked. With isMandatoryColumn this gives the
            // four combinations: column 0 is mandatory and flow checked, column 1 is mandatory
            // only, column 2 is flow checked only, and column 3 and later are neither.
            if (pNumber == 0 || pNumber == 2) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * 
     * @param pDataType The data type of the underlying DB type of the column
     * @param pNumber A counter for columns in the current pDSNumber
     * @return true if the column is mandatory, false otherwise
     */
    public boolean isMandatoryColumn(final InteractiveInterfaceAbstractTestCase.DataType pDataType, final int pNumber) {
        // For the moment we simply test number columns
        if (pDataType.equals(InteractiveInterfaceAbstractTestCase.DataType.NUMBER)) {
            // Only NUMBER columns 0 and 1 are mandatory.
            if (pNumber < 2) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
    
    
    
}
