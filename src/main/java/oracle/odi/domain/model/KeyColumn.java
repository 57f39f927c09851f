/*
 * Persists one link between a key and a column, with the column's position inside that key. Both
 * ends are held in ValueHolders and read back through ValueHolderHelper. Identity is the composite
 * KeyColumnId of the key id and column id, and security is delegated to the owning key.
 */
package oracle.odi.domain.model;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class KeyColumn extends AbstractRepositoryEntity
{

  private int position;
  private ValueHolderInterface column = new ValueHolder();
  private ValueHolderInterface key = new ValueHolder();

  @SuppressWarnings("unused")
  private KeyColumn()
  {
    // only Toplink
  }

  /**
   * Position is left at 0 until setPosition is called.
   */
  KeyColumn(OdiKey pKey, OdiColumn pColumn)
  {
    setKey(pKey);
    setColumn(pColumn);
  }

  OdiColumn getColumn()
  {
    return (OdiColumn) ValueHolderHelper.getValue( this.column );
  }

  void setColumn(OdiColumn pColumn)
  {
    this.column.setValue(pColumn);
  }

  int getPosition()
  {
    return this.position;
  }

  void setPosition(int pPosition)
  {
    this.position = pPosition;
  }

  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    return getKey();
  }
  
  OdiKey getKey()
  {
    return (OdiKey) ValueHolderHelper.getValue( this.key );
  }

  void setKey(OdiKey pKey)
  {
    this.key.setValue(pKey);
  }

  @Override
  public Serializable getInternalId()
  {
    // Yields no id until both the key and the column have internal ids, for example while the key
    // has not yet been saved.
    if(this.getKey().getInternalId() != null && this.getColumn().getInternalId() != null )
    {
      return new KeyColumnId( this.getKey().getKeyId(), this.getColumn().getColumnId() );
    }
    else
    {
      return null;
    }
  }

  /**
   * Composite identity whose equals and hashCode both cover the two ids and treat nulls as equal
   * only to nulls.
   */
  public static class KeyColumnId implements Serializable
  {
    private Number key;
    private Number column;

    @SuppressWarnings("unused")
    private KeyColumnId()
    {
    }

    public KeyColumnId(Number pKeyId, Number pColumnId)
    {
      this.key = pKeyId;
      this.column = pColumnId;
    }

    @Override
    public int hashCode()
    {
      final int PRIME = 31;
      int result = 1;
      // With column 5 and key 7, result becomes 31*1+5=36, then 31*36+7=1123.
      result = PRIME * result + ((this.column == null) ? 0 : this.column.hashCode());
      result = PRIME * result + ((this.key == null) ? 0 : this.key.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // Exact class comparison means an instance of a subclass never equals a plain KeyColumnId.
      if (getClass() != obj.getClass())
        return false;
      KeyColumnId other = (KeyColumnId) obj;
      if (this.column == null)
      {
        if (other.column != null)
          return false;
      } else if (!this.column.equals(other.column))
        return false;
      if (this.key == null)
      {
        if (other.key != null)
          return false;
      } else if (!this.key.equals(other.key))
        return false;
      return true;
    }

    public Number getColumnlId()
    {
      return this.column;
    }

    public Number getKeyId()
    {
      return this.key;
    }

  }

}
