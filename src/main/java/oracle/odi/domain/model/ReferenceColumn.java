/*
 * Pairs one foreign-key column with its primary-key column inside a reference, keeping the
 * reference and both columns in EclipseLink value holders that the getters unwrap through
 * ValueHolderHelper. The public constructor checks its inputs, stores both columns and then
 * registers the new object with the reference. The nested composite key, made of the reference id
 * and the foreign-key column id, identifies the pair once both sides have internal ids.
 */
package oracle.odi.domain.model;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ReferenceColumn extends AbstractRepositoryEntity
{
  private ValueHolderInterface primaryKeyColumn = new ValueHolder();
  /**
   * Copy of the primary-key column name taken when that column is set; inside this class only
   * setPrimaryKeyColumn writes it, so a later rename of the column does not change it.
   */
  private String primaryKeyColumnName;
  private ValueHolderInterface foreignKeyColumn = new ValueHolder();
  private int position;
  private ValueHolderInterface reference = new ValueHolder();

    /**
     * No-argument form that skips the checks and the registration done by the public constructor.
     */
    private ReferenceColumn()
    {
    }

  /**
   * The reference needs a primary data store and both columns must be non-null; registration comes
   * last, so the object handed to addReferenceColumn already holds both columns.
   */
  public ReferenceColumn(OdiReference pReference, OdiColumn pForeignKeyColumn, OdiColumn pPrimaryKeyColumn)
  {
    Assert.notNull(pReference.getPrimaryDataStore(), Messages.ERR_MODEL_DATA_STORE_MUST_BE_NOT_NULL, new Object[0]);

    setForeignKeyColumn(pForeignKeyColumn);
    setPrimaryKeyColumn(pPrimaryKeyColumn);

    Assert.notNull(pReference, "pReference");
    pReference.addReferenceColumn(this);
  }

  public OdiColumn getPrimaryKeyColumn()
  {
    return (OdiColumn) ValueHolderHelper.getValue(this.primaryKeyColumn);
  }

  protected void setPrimaryKeyColumn(OdiColumn pPkColumn)
  {
    Assert.notNull(pPkColumn, "pPkColumn");
    this.primaryKeyColumn.setValue(pPkColumn);
    this.primaryKeyColumnName = pPkColumn.getName();
  }

  protected int getPosition()
  {
    return this.position;
  }

  protected void setPosition(int pPosition)
  {
    this.position = pPosition;
  }

  public OdiColumn getForeignKeyColumn()
  {
    return (OdiColumn) ValueHolderHelper.getValue(this.foreignKeyColumn);
  }

  protected void setForeignKeyColumn(OdiColumn pFkColumn)
  {
    Assert.notNull(pFkColumn, "pFkColumn");
    this.foreignKeyColumn.setValue(pFkColumn);
  }

  protected String getPrimaryKeyColumnName()
  {
    return this.primaryKeyColumnName;
  }

  /**
   * Access for a reference column is resolved against its owning reference.
   */
  public IRepositoryEntity getSecurityContainer()
  {
    return getReference();
  }

  public OdiReference getReference()
  {
    return (OdiReference) ValueHolderHelper.getValue(this.reference);
  }

  protected void setReference(OdiReference pOdiReference)
  {
    this.reference.setValue(pOdiReference);
  }

  public static class ReferenceColumnId implements Serializable
  {
    private Number reference;
    private Number foreignKeyColumn;

    private ReferenceColumnId()
    {
    }

    public ReferenceColumnId(Number pReferenceId, Number pForeignKeyColumnId)
    {
      this.reference = pReferenceId;
      this.foreignKeyColumn = pForeignKeyColumnId;
    }

    /**
     * Mixes both ids with a multiplier of 31 and counts a null id as 0; for foreign-key column id
     * 7 and reference id 3 as Integers, 31*(31*1+7)+3 gives 1181.
     */
    public int hashCode()
    {
      int PRIME = 31;
      int result = 1;
      result = 31 * result + (this.foreignKeyColumn == null ? 0 : this.foreignKeyColumn.hashCode());
      result = 31 * result + (this.reference == null ? 0 : this.reference.hashCode());
      return result;
    }

    /**
     * A null id matches only a null id, and non-null ids use their own equals, so an Integer and a
     * Long with the same value differ; the getClass test keeps subclasses from matching.
     */
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (getClass() != obj.getClass())
      {
        return false;
      }
      ReferenceColumnId other = (ReferenceColumnId) obj;
      if (this.foreignKeyColumn == null)
      {
        if (other.foreignKeyColumn != null)
        {
          return false;
        }
      }
      else if (!this.foreignKeyColumn.equals(other.foreignKeyColumn))
      {
        return false;
      }
      if (this.reference == null)
      {
        if (other.reference != null)
        {
          return false;
        }
      }
      else if (!this.reference.equals(other.reference))
      {
        return false;
      }
      return true;
    }

    public Number getForeignKeyColumnId()
    {
      return this.foreignKeyColumn;
    }

    public Number getReferenceId()
    {
      return this.reference;
    }
  }

  /**
   * Returns null until the reference is set and both it and the foreign-key column have internal
   * ids; after that the key is built from the reference id and the column id.
   */
  public Serializable getInternalId()
  {
    if ((getReference() != null) && (getReference().getInternalId() != null) && (getForeignKeyColumn().getInternalId() != null))
    {
      return new ReferenceColumnId(getReference().getReferenceId(), getForeignKeyColumn().getColumnId());
    }
    return null;
  }
}
