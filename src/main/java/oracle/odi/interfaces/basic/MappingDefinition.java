package oracle.odi.interfaces.basic;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiInterface.ExecutionLocation;

import org.springframework.util.Assert;

/**
 * Objects of this type define the mapping of a column
 */
public class MappingDefinition
{
    /**
     * Column (name) to be mapped
     */
    private String                   mColumnName;

    /**
     * SQL-mapping-expression
     */
    private String                   mSQLText;

    // description of the mapping
    private String                   mDescription;

    /**
     * Never null once constructed; the four-argument constructor asserts it, and the constructors
     * without a location default to SOURCE.
     */
    private OdiInterface.ExecutionLocation mExecutionLocation;

    /**
     * Create an instance of this class (the column will be mapped on the source)
     * 
     * @param pColumnName the column (name) to be mapped
     * @param pMappingSQLText the mapping
     * @param pDescription the description for this mapping
     */
    public MappingDefinition(String pColumnName, String pMappingSQLText, String pDescription)
    {
        // Delegates with SOURCE so every constructor ends in the same null checks.
        this(pColumnName, pMappingSQLText, pDescription, ExecutionLocation.SOURCE);

    }

    /**
     * Create an instance of this class (the column will be mapped on the source)
     * 
     * @param pColumnName the column (name) to be mapped
     * @param pMappingSQLText the mapping
     */
    public MappingDefinition(String pColumnName, String pMappingSQLText)
    {
        // The cast picks the (String, String, String) constructor; a bare null would match both
        // the String and the ExecutionLocation overloads and not compile.
        this(pColumnName, pMappingSQLText, (String) null);
    }

    /**
     * Create an instance of this class
     * 
     * @param pColumnName the column (name) to be mapped
     * @param pMappingSQLText the mapping
     * @param pExecutionLocation where the mapping is executed
     */
    public MappingDefinition(String pColumnName, String pMappingSQLText, ExecutionLocation pExecutionLocation)
    {
        // Description is left null; only the column name and execution location are checked for
        // null.
        this(pColumnName, pMappingSQLText, null, pExecutionLocation);
    }

    /**
     * Create an instance of this class
     * 
     * @param pColumnName the column (name) to be mapped
     * @param pMappingSQLText the mapping
     * @param pDescription description for this mapping
     * @param pExecutionLocation where the mapping is executed
     */
    public MappingDefinition(String pColumnName, String pMappingSQLText, String pDescription,
            ExecutionLocation pExecutionLocation)
    {
        // Column name is required because equals and hashCode dereference it.
        Assert.notNull(pColumnName, "column name must not be null");
        Assert.notNull(pExecutionLocation, "execution location must not be null");

        this.mColumnName = pColumnName;
        // SQL text and description may be null; nothing here checks them.
        this.mSQLText = pMappingSQLText;
        this.mDescription = pDescription;
        this.mExecutionLocation = pExecutionLocation;
    }

    /**
     * Gets the column name
     * 
     * @return the column name
     */
    public String getColumnName()
    {
        return mColumnName;
    }

    /**
     * Gets the description
     */
    public String getDescription()
    {
        return mDescription;
    }

    public ExecutionLocation getExecutionLocation()
    {
        return mExecutionLocation;
    }

    /**
     * Gets the mapping
     * 
     * @return the mapping
     */
    public String getSQLText()
    {
        return mSQLText;
    }

    /**
     * Two definitions are equal when the column names match, whatever their SQL, description or
     * location. In a Set, a second mapping for the same column is therefore dropped, and only the
     * first one added is kept.
     */
    @Override
    public boolean equals(Object pObj)
    {
        if (pObj instanceof MappingDefinition)
        {
            MappingDefinition md = (MappingDefinition) pObj;
            // Comparison is case sensitive: "EMP_ID" and "emp_id" count as different columns.
            return this.mColumnName.equals(md.mColumnName);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Kept consistent with equals: hashes the column name only.
        return mColumnName.hashCode();
    }

}
