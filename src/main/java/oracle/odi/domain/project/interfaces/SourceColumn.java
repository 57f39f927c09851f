package oracle.odi.domain.project.interfaces;

import com.torrorix.tools.core.SnpsPrintfFormat;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.util.Assert;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;

/**
 * Implementation of ISourceColumn delegating to the column wrapped at
 * creation time
 * 
 * 
 */
public class SourceColumn implements ISourceColumn
{

  //-------------------------------------------------
  // Instance Variables
  //-------------------------------------------------

  private SourceDataStore mSourceDataStore;
  /**
   * Name, type, length and scale are read from this column on every call, so later changes to it
   * show through.
   */
  private IColumn mUnderlyingColumn;

  /**
   * Creates a new instance of SourceColumn.
   * 
   * @param pDataStore Source Datastore which will be the parent of this column
   * @param pUnderlyingColumn IColumn underlying this column
   */
  public SourceColumn( SourceDataStore pDataStore, IColumn pUnderlyingColumn )
  {
    // Both arguments are required; the order of the asserts only affects which one is reported
    // first.
    Assert.notNull(pUnderlyingColumn, "pUnderlyingColumn");
    Assert.notNull(pDataStore, "pDatastore");
    mSourceDataStore = pDataStore;
    mUnderlyingColumn = pUnderlyingColumn;
  }

  /**
   * @see oracle.odi.domain.relational.IColumn#getTable()
   */
  public SourceDataStore getTable()
  {
    return mSourceDataStore;
  }

  /**
   * @see oracle.odi.domain.relational.IColumn#getDataType()
   */
  @Override
  public OdiDataType getDataType()
  {
    return mUnderlyingColumn.getDataType();
  }

  /**
   * @see oracle.odi.domain.relational.IColumn#getLength()
   */
  @Override
  public Integer getLength()
  {
    return mUnderlyingColumn.getLength();
  }

  /**
   * @see oracle.odi.domain.relational.IColumn#getName()
   */
  @Override
  public String getName()
  {
    return mUnderlyingColumn.getName();
  }

  /**
   * @see oracle.odi.domain.relational.IColumn#getScale()
   */
  @Override
  public Integer getScale()
  {
    return mUnderlyingColumn.getScale();
  }

  /**
   * Sets the odi data type.
   * <p>
   * This method is not supported for this kind of object. As this object is attached to a special
   * kind of data-store (SourceTable), any change of data type, length or scale on these columns are
   * forbidden.
   * 
   * @throws InterfaceIllegalStateException when this method is called.
   */
  @Override
  public void setDataType( OdiDataType pOdiDataType )
  {
    throw new InterfaceIllegalStateException("SRC_COL_SET_DATATYPE");
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is not supported for this kind of object. As this object is attached to a special
   * kind of data-store (SourceTable), any change of data type, length or scale on these columns are
   * forbidden.
   * 
   * @throws InterfaceIllegalStateException when this method is called.
   */
  @Override
  public void setLength( Integer pLength )
  {
    // This reuses the journalized column's message key, unlike the other two setters here.
    throw new InterfaceIllegalStateException("JRN_SRC_COL_SET_LENGTH");
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is not supported for this kind of object. As this object is attached to a special
   * kind of data-store (SourceTable), any change of data type, length or scale on these columns are
   * forbidden.
   * 
   * @throws InterfaceIllegalStateException when this method is called.
   */
  @Override
  public void setScale( Integer pScale )
  {
    throw new InterfaceIllegalStateException("SRC_COL_SET_SCALE");
  }

  /**
   * {@inheritDoc}
   * This method only returns null because Source Column are just proxy columns for "real" columns.
   */
  public Serializable getInternalId()
  {
    // This is a proxy without its own identity; the wrapped column is reached through
    // getUnderlyingColumn().
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public IColumn getUnderlyingColumn()
  {
    return mUnderlyingColumn;
  }

  /**
   * {@inheritDoc}
   */
  public String getSubComponentDescription()
  {
    return this.getSubComponentDescription(Locale.getDefault());
  }

  /**
   * {@inheritDoc}
   */
  public String getSubComponentDescription( Locale pLocale )
  {
    // The bundle is resolved on each call. A missing bundle or key throws
    // MissingResourceException.
    ResourceBundle rb = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface", //$NON-NLS-1$
      pLocale);

    return new SnpsPrintfFormat(rb.getString("SourceColumn.SubComponentName")).sprintf(this.getName());  //$NON-NLS-1$
  }
}
