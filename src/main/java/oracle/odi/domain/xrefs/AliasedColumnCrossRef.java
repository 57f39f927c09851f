/*
 * Represents a reference from an expression to a column, adding a datastore alias and a ColumnType
 * to the position, expression element and global id kept by CrossRef. The column is held directly
 * and returned by getReferencedObject. Equality extends the CrossRef test with the column type and
 * the referenced column but leaves out alias and global id, so the inherited hashCode over
 * position and expression element stays consistent with it.
 */
package oracle.odi.domain.xrefs;

import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.util.Assert;

/**
 * AliasedColumnCrossRef.java<BR>
 * Cross reference to Columns (ODI column, target column, Journalization column).
 * 
 */

public class AliasedColumnCrossRef<T extends IColumn<?>> extends CrossRef<T>
{
    private String mAlias;
    private T mColumn;
    private ColumnType mColumnType;

    public enum ColumnType
    {
        ODI_COLUMN, TARGET_COLUMN, JOURNALIZATION_COLUMN
    }

    public AliasedColumnCrossRef(int pPosition, String pExpressionElement, T pColumn, String pAlias,
            ColumnType pColumnType, String pGlobalId)
    {
        super(pPosition, pExpressionElement, pGlobalId);
        setColumn(pColumn);
        // The column may be null, but a null column type is rejected because equals dereferences
        // it.
        Assert.notNull(pColumnType, "pColumnType");
        this.mAlias = pAlias;
        this.mColumnType = pColumnType;
    }

    public String getAlias()
    {
        return this.mAlias;
    }

    protected void setColumn(T pColumn)
    {
        this.mColumn = pColumn;
    }

    // CrossRef

    @Override
    public T getReferencedObject()
    {
        return this.mColumn;
    }

    public boolean equals(Object pObject)
    {
        if (pObject == this)
        {
            return true;
        }
        if (super.equals(pObject) && (pObject instanceof AliasedColumnCrossRef))
        {
            AliasedColumnCrossRef<?> otherXRef = (AliasedColumnCrossRef<?>) pObject;
            if (this.mColumnType.equals(otherXRef.getColumnType()))
            {
                // Two null columns count as equal, and a null column never equals a non-null one.
                if (this.getReferencedObject() == null)
                {
                    return otherXRef.getReferencedObject() == null;
                }
                else
                {
                    return this.getReferencedObject().equals(otherXRef.getReferencedObject());
                }
            }
        }
        return false;
    }

    public ColumnType getColumnType()
    {
        return this.mColumnType;
    }
}
