package oracle.odi.domain.project.interfaces;

import com.torrorix.tools.core.SnpsPrintfFormat;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.support.BusinessObject;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.util.Assert;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;

/**
 * JournalizedSourceColumn are special columns used by Journalized Source Table. This kind of table
 * replaces the original journalized table when Changed Data Capture (CDC) is used. These tables
 * contain empty columns, but these columns must be able to be referenced in expression as a normal
 * column. So an object implementing the <code>IColumn&lt;SourceDataStore&gt;</code> interface must be created.
 * 
 * 
 */
public class JournalizedSourceColumn extends BusinessObject implements ISourceColumn
{

  //-------------------------------------------------
  // Instance Variables
  //-------------------------------------------------
  private OdiDataType       mDataType;
  /**
   * Length and scale are fixed at construction; the setters below always throw.
   */
  private Integer           mLength;
  private Integer           mScale;
  private String mName;
  private SourceDataStore mSourceDataStore;

  /**
   * Creates a new instance of JournalizedSourceColumn.
   * <p>
   * All the parameters can be null, except for the <code>pSourceDataStore</code> and <code>pName</code>.
   * 
   * @param pSourceDataStore Source Datastore this column belongs to.
   * @param pName Name of this column
   * @param pDataType Type of data for this column (can be null)
   * @param pLength Data length for this column (can be null)
   * @param pScale scale for this column (can be null)
   */
  public JournalizedSourceColumn( SourceDataStore pSourceDataStore, String pName,
      OdiDataType pDataType, Integer pLength, Integer pScale )
  {
    // Only the data store and the name must be set. Data type, length and scale may stay null, and
    // the getters then return null.
    Assert.notNull(pSourceDataStore, "SourceDataStore");
    Assert.notNull(pName, "Name");
    this.mDataType = pDataType;
    this.mLength = pLength;
    this.mScale = pScale;
    this.mName = pName;
    this.mSourceDataStore = pSourceDataStore;
  }

  /**
   * @see oracle.odi.domain.relational.IColumn#getDataType()
   */
  @Override
  public OdiDataType getDataType()
  {
    return this.mDataType;
  }

  /**
   * @see oracle.odi.domain.relational.IColumn#getLength()
   */
  @Override
  public Integer getLength()
  {
    return this.mLength;
  }

  /**
   * @see oracle.odi.domain.relational.IColumn#getName()
   */
  @Override
  public String getName()
  {
    return this.mName;
  }

  /**
   * @see oracle.odi.domain.relational.IColumn#getScale()
   */
  @Override
  public Integer getScale()
  {
    return this.mScale;
  }

  /**
   * @see oracle.odi.domain.relational.IColumn#getTable()
   */
  @Override
  public SourceDataStore getTable()
  {
    return this.mSourceDataStore;
  }

  /**
   * Sets the odi data type.
   * <p>
   * This method is not supported for this kind of object. As this object is attached to a special
   * kind of data-store (JournalizedSourceTable), any change of data type, length or scale on these
   * columns are forbidden.
   * 
   * @throws InterfaceIllegalStateException when this method is called.
   */
  @Override
  public void setDataType( OdiDataType pOdiDataType )
  {
    // Any attempt to change the type throws, so callers must treat these columns as read-only.
    throw new InterfaceIllegalStateException("JRN_SRC_COL_SET_DATATYPE");
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is not supported for this kind of object. As this object is attached to a special
   * kind of data-store (JournalizedSourceTable), any change of data type, length or scale on these
   * columns are forbidden.
   * 
   * @throws InterfaceIllegalStateException when this method is called.
   */
  @Override
  public void setLength( Integer pLength )
  {
    throw new InterfaceIllegalStateException("JRN_SRC_COL_SET_LENGTH");
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is not supported for this kind of object. As this object is attached to a special
   * kind of data-store (JournalizedSourceTable), any change of data type, length or scale on these
   * columns are forbidden.
   * 
   * @throws InterfaceIllegalStateException when this method is called.
   */
  @Override
  public void setScale( Integer pScale )
  {
    throw new InterfaceIllegalStateException("JRN_SRC_COL_SET_SCALE");
  }

  /**
   * {@inheritDoc}
   * This method only returns null because Journalized Source Column are "virtual" columns and does
   * not have any underlying object.
   */
  public Serializable getInternalId()
  {
    // A virtual column has no repository identity, so it cannot be matched again by internal id.
    return null;
  }

  /**
   * {@inheritDoc}
   * This method only returns null because Journalized Source Column are "virtual" columns and does
   * not have any underlying object.
   */
  public IColumn getUnderlyingColumn()
  {
    // There is no backing column; code that walks down to the underlying column must handle null.
    return null;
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
    // The bundle is looked up on each call. A missing bundle or key throws
    // MissingResourceException.
    ResourceBundle rb = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface", //$NON-NLS-1$
      pLocale);

    return new SnpsPrintfFormat(rb.getString("JournalizedSourceColumn.SubComponentName")).sprintf(this.getName());  //$NON-NLS-1$
  }

}
