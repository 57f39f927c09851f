package oracle.odi.domain.runtime.common;

import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.support.AbstractRepositoryEntity;

/**
 * This entity represents basic sequence information used by ODI during the execution of a step of
 * a scenario. The target table and column to be loaded (either through insert/update/delete or in
 * an IKM_xxx procedure/KM) identify this unique sequence. This exactly maps to a SnpSequence The
 * native sequence object is then the actual Oracle/Teradata/Netezza/DB2? sequence belonging to the
 * Work schema of the target table context.
 */
public abstract class AbstractRuntimeSequence extends AbstractRepositoryEntity
{
    /**
     * Together with the target table and column, identifies the sequence this entity maps.
     */
    protected String name;

    protected SequenceType type;

    protected String logicalSchemaName;

    protected String nativeSequenceName;

    /**
     * Primitive, so an absent increment reads as 0 rather than null.
     */
    protected int incrementValue;

    /**
     * Used for sequences of type MAX
     */
    protected Integer maxValue;

    /**
     * Used for sequences of type MAX
     */
    protected String tableName;

    /**
     * Used for sequences of type MAX
     */
    protected String columnName;

    /**
     * Used for sequences of type MAX
     */
    protected String rowFilter;

    public AbstractRuntimeSequence()
    {
        super();
    }

    /**
     * Gets the name of this sequence.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the type of this sequence.
     */
    public SequenceType getType()
    {
        return type;
    }

    /**
     * Gets the name of the target logical schema for which this sequence needs to be created.
     */
    public String getLogicalSchemaName()
    {
        return logicalSchemaName;
    }

    /**
     * Gets the name of the sequence to be created at the database level
     */
    public String getNativeSequenceName()
    {
        return nativeSequenceName;
    }

    /**
     * Gets the increment of this sequence.
     */
    public Integer getIncrementValue()
    {
        // Auto-unboxing in reverse: the primitive int is boxed on return, so this never yields
        // null even when no increment was stored; zero comes back as 0.
        return incrementValue;
    }

    /**
     * Gets the maximum value of this sequence.
     */
    public Integer getMaxValue()
    {
        return maxValue;
    }

    /**
     * Gets the name of the physical table that this sequence is targeting.
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * Gets the target column within the physical table associated with this sequence.
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * Gets the filter applied when looking up the next-value, if any.
     */
    public String getRowFilter()
    {
        return rowFilter;
    }
}
