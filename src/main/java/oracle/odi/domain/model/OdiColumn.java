/*
 * Models one column of a datastore: its name, data type, length and scale, check and data-service
 * flags, default value, file layout, and sort, partition and cluster hints. The data type is
 * stored only as a code and is looked up on every call through the owning datastore's model
 * technology. Most type-dependent methods therefore need the column to be attached to a datastore
 * that has a model. Length and scale setters and getters are gated by the data type's allowance
 * flags, while the raw accessors bypass them. The nested FileDescriptor describes the field layout
 * for file technologies and packs its record codes into one prefixed string.
 */
package oracle.odi.domain.model;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IFileFieldDescriptor;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.support.PersistableValue;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiColumn extends AbstractOdiEntity implements IColumn<OdiDataStore>, IWorkDevelopmentOdiEntity, IFlexFieldUser, oracle.odi.domain.adapter.relational.IColumn
{
  /**
   * Property label passed to the "must be set" assertions in the length and scale accessors when
   * no data type resolves.
   */
  private static final String DATA_TYPE_PROPERTY = "DataType property";

  /**
   * Enforced by setName: a 128-character name is accepted and a 129-character name is rejected.
   */
  public static final int NAME_MAX_LENGTH            = 128;
  /**
   * Enforced by setDefaultValue; null skips the check, 100 characters pass and 101 fail.
   */
  public static final int DEFAULT_VALUE_MAX_LENGTH   = 100;

  /**
   * Role of the column; toString renders each constant as a two-letter code, and the code is not
   * always its initials (ADD_ROW_ON_CHANGE gives "IR").
   */
  public enum ScdType
  {
    SURROGATE_KEY, NATURAL_KEY, OVERWRITE_ON_CHANGE, ADD_ROW_ON_CHANGE, CURRENT_RECORD_FLAG, START_TIMESTAMP, END_TIMESTAMP;

    @Override
    public String toString()
    {
      switch (this)
      {
        case SURROGATE_KEY:
          return "SK";
        case NATURAL_KEY:
          return "NK";
        case OVERWRITE_ON_CHANGE:
          return "OC";
        case ADD_ROW_ON_CHANGE:
          return "IR";
        case CURRENT_RECORD_FLAG:
          return "CR";
        case START_TIMESTAMP:
          return "ST";
        case END_TIMESTAMP:
          return "ET";
        default:
          // Not reached for any declared constant; it exists so the switch has a return on every
          // path.
          return "";
      }
    }
  }
  
  public enum SortByDirection
  {
    ASC, DESC;
  }

  /**
   * Layout of the column's field in a file datastore. Record codes are kept as one string: a
   * five-character mode prefix, "$INC$" or "$EXC$", followed by the codes joined with ";".
   */
  public static class FileDescriptor extends PersistableValue implements IFileFieldDescriptor
  {
    /**
     * Only setDecimalSeparator checks this limit; both constructors assign the separator
     * unchecked.
     */
    public static final int DECIMAL_SEPARATOR_MAX_LENGTH = 1;

    private Integer         startPosition;
    private int             bytes;
    private String          logicalFormat;
    /**
     * Packed form, e.g. codes {"A","B"} with exclusion on are stored as "$EXC$A;B"; the list and
     * exclusion methods read the first five characters as the mode.
     */
    private String          recordCodes;
    private String          decimalSeparator;
    public enum OnErrorOption
    {
      REJECT, SET_NULL_NO_TRACE, SET_NULL_TRACE, FAIL
    }

    /**
     * Used when the no-argument constructor is called and the option is never set.
     */
    private OnErrorOption   onErrorOption         = OnErrorOption.FAIL;

    public FileDescriptor()
    {
      super();
    }

    /**
     * @deprecated
     * Please use the constructor that ask recordCodeList
     */
    @Deprecated
    public FileDescriptor(Integer pStartPosition, int pBytes, String pLogicalFormat, String pRecordCodes, String pDecimalSeparator, OnErrorOption pOnErrorOption)
    {
      this.startPosition = pStartPosition;
      this.bytes = pBytes;
      this.logicalFormat = pLogicalFormat;
      // The string is stored verbatim, so later list and exclusion calls read it in the same
      // packed, prefixed form.
      this.recordCodes = pRecordCodes;
      this.decimalSeparator = pDecimalSeparator;
      // Goes through the setter, so a null option is rejected here.
      setOnErrorOption(pOnErrorOption);
    }

    /**
     * Constructor that ask record code list parameter
     * @param pStartPosition
     * @param pBytes
     * @param pLogicalFormat
     * @param pRecordCodes
     * @param pExcludeRecordCodes
     * @param pDecimalSeparator
     * @param pOnErrorOption
     */
    public FileDescriptor(Integer pStartPosition, int pBytes, String pLogicalFormat, String[] pRecordCodes, boolean pExcludeRecordCodes, String pDecimalSeparator,
        OnErrorOption pOnErrorOption)
    {
      this.startPosition = pStartPosition;
      this.bytes = pBytes;
      this.logicalFormat = pLogicalFormat;
      // Builds the packed prefix-plus-codes string from the array and the exclusion flag.
      setRecordCodeList(pRecordCodes, pExcludeRecordCodes);
      this.decimalSeparator = pDecimalSeparator;
      // Assigned directly, so unlike the deprecated constructor this path does not run the null
      // check in setOnErrorOption.
      onErrorOption = pOnErrorOption;
    }

    @Override
    public int getBytes()
    {
      return bytes;
    }

    @Override
    public String getDecimalSeparator()
    {
      return decimalSeparator;
    }

    @Override
    public String getLogicalFormat()
    {
      return logicalFormat;
    }

    public OnErrorOption getOnErrorOption()
    {
      return onErrorOption;
    }

    /**
     * @deprecated
     * Please use String[] getRecordCodeList() instead
     */
    @Deprecated
    public String getRecordCodes()
    {
      return recordCodes;
    }

    @Override
    public Integer getStartPosition()
    {
      return startPosition;
    }

    public void setBytes(int pBytes)
    {
      bytes = pBytes;
    }

    public void setDecimalSeparator(String pDecimalSeparator)
    {
      // length() is called before the assertion runs, so a null separator fails with a
      // NullPointerException, not the max-length message.
      Assert.isTrue(pDecimalSeparator.length() <= DECIMAL_SEPARATOR_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
          "Decimal Separator", DECIMAL_SEPARATOR_MAX_LENGTH);

      decimalSeparator = pDecimalSeparator;
    }

    public void setLogicalFormat(String pLogicalFormat)
    {
      logicalFormat = pLogicalFormat;
    }

    public void setOnErrorOption(OnErrorOption pOnErrorOption)
    {
      Assert.notNull(pOnErrorOption, "OnErrorOption");
      onErrorOption = pOnErrorOption;
    }

    /**
     * @deprecated
     * Please use setRecordCodeList(String[] pRecordCodeList) instead
     */
    @Deprecated
    public void setRecordCodes(String pRecordCodes)
    {
      recordCodes = pRecordCodes;
    }

    public void setStartPosition(Integer pStartPosition)
    {
      startPosition = pStartPosition;
    }

    public boolean isRecordCodesExcluded()
    {
      // Excluded only when the stored string begins with "$EXC$"; a null string reads as included.
      return recordCodes == null ? false : recordCodes.startsWith("$EXC$");
    }

    public void setRecordCodesExcluded(boolean pExcludeRecordCodes)
    {
      // With no stored codes nothing changes, so the mode cannot be set before a list exists.
      if (recordCodes != null)
      {
        // Both prefixes are five characters, so cutting that many swaps the mode and keeps the
        // codes: "$INC$A;B" with true becomes "$EXC$A;B".
        recordCodes = (pExcludeRecordCodes ? "$EXC$" : "$INC$") + recordCodes.substring("$INC$".length());
      }
    }

    @Override
    public String[] getRecordCodeList()
    {
      // Must be longer than the prefix; a bare "$INC$" or "$EXC$" yields an empty array. Example:
      // "$EXC$A;B" gives {"A","B"}.
      if (recordCodes != null && recordCodes.length() > "$INC$".length())
      {
        return SnpsStringTools.tokenizeToStringArray(recordCodes.substring("$INC$".length()), ";");
      }
      else
      {
        return new String[0];
      }
    }

    public void setRecordCodeList(String[] pRecordCodeList)
    {
      // Keeps the current mode; with no stored codes isRecordCodesExcluded is false, so the list
      // is stored as included.
      setRecordCodeList(pRecordCodeList, isRecordCodesExcluded());
    }

    private void setRecordCodeList(String[] pRecordCodeList, boolean pExcludeRecordCodes)
    {
      recordCodes = (pExcludeRecordCodes ? "$EXC$" : "$INC$") + SnpsStringTools.arrayToDelimitedString(pRecordCodeList, ";");
    }

    @Override
    public String getDomainInterfaceType()
    {
      return IFileFieldDescriptor.class.getName();
    }

    @Override
    public String getName()
    {
      // The descriptor is a value attached to a column, so it reports an empty name and an empty
      // qualified name.
      return "";
    }

    @Override
    public String getQualifiedName()
    {
      return "";
    }

    // ---------------------------------------------------------------------
    // ---------------------- implements IFileFieldDescriptor --------------
    // ---------------------------------------------------------------------

    @Override
    public String getOnErrorOptionString()
    {
      return getOnErrorOption().toString();
    }

    @Override
    public String getGlobalId()
    {
      // The descriptor carries no identity of its own, so each id accessor here returns null.
      return null;
    }

    @Override
    @Deprecated
    public Integer getNumericId()
    {
      return null;
    }

    @Override
    public Number getBigNumericId()
    {
      return null;
    }
  }

  /**
   * The description text and the owning datastore sit in EclipseLink value holders and are read
   * back through ValueHolderHelper or WorkText.
   */
  private ValueHolderInterface  description             = new ValueHolder();
  private ValueHolderInterface  dataStore               = new ValueHolder();
  private String                dataTypeCode;
  private int                   position;
  /**
   * Starting length of a new column; setDataType compares against this 50 when picking the numeric
   * default.
   */
  private Integer               length                  = 50;
  private Integer               scale                   = null;
  private boolean               writable                = true;
  private boolean               mandatory               = false;
  private boolean               staticCheckEnabled      = true;
  private boolean               flowCheckEnabled        = true;
  private FileDescriptor        fileDescriptor;

  private String               defaultValue;
  private ScdType               scdType;
  /**
   * Backing list returned to the flex-field manager below.
   */
  private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();

  private IDataStore            shortcutDataStore       = null;

  /**
   * The manager is bound to this column: it reads the overrides list above and takes the
   * datastore's model technology as the only user technology, so flex-field calls need an attached
   * datastore with a model.
   */
  private FlexFieldValueManager flexFieldValueManager   = new WorkFlexFieldValueManager(this)
                                                        {
                                                          @Override
                                                          protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues()
                                                          {
                                                            return overridenFlexFieldValues;
                                                          }

                                                          @Override
                                                          protected Collection<OdiTechnology> getUserTechnologies()
                                                          {
                                                            return Arrays.asList(getDataStore().getModel().getTechnology());
                                                          }
                                                        };

  private boolean               dataServiceAllowInsert  = true;
  private boolean               dataServiceAllowUpdate  = true;
  private boolean               dataServiceAllowSelect  = true;

  private ValueHolderInterface sourceColumn            = new ValueHolder();
  
  private String dataFormat;
  private boolean                usedForPartition;
  private boolean                usedForCluster;
  private Integer                sortByPosition;
  private SortByDirection        sortByDirection;

  @SuppressWarnings("unused")
  private Number                columnId;

  @SuppressWarnings("unused")
  private String                name;

  @SuppressWarnings("unused")
  private String                heading;

  // O/R Default Constructor
  private OdiColumn()
  {

  }

  /**
   * The name is validated before the column is added to the datastore, so a bad name leaves no
   * column added.
   */
  public OdiColumn(OdiDataStore pDatastore, String pName)
  {
    Assert.notNull(pDatastore, "pDatastore");
    setName(pName);
    pDatastore.addColumn(this);
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue(String pDefaultValue)
  {
    // Null is accepted and clears the value; otherwise the length limit applies.
    Assert.isTrue((pDefaultValue == null) || (pDefaultValue.length() <= DEFAULT_VALUE_MAX_LENGTH), Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
        "Default value", DEFAULT_VALUE_MAX_LENGTH);

    defaultValue = pDefaultValue;
  }

  @Override
  public Integer getLength()
  {
    // The data type must resolve, which needs a type code and an attached datastore; otherwise the
    // assertion fails.
    OdiDataType dataType = getDataType();

    Assert.notNull(dataType, Messages.ERR_GENERAL_PROPERTY_MUST_BE_SET, DATA_TYPE_PROPERTY, "getLength");

    if (!dataType.isLengthAllowed())
    {
      // Types that allow no length report null whatever length is stored.
      return null;
    }

    // logic for oracle
    OdiTechnology technology = getDataStore().getModel().getTechnology();
    // The null checks come first because length == 0 and scale == -127 unbox the Integers. With a
    // type named "NUMBER", a technology with the name checked here, and raw length 0 and scale
    // -127, both getLength and getScale report null.
    if (technology.getName().equals("Oracle") && dataType.getName().equals("NUMBER") && length != null && scale != null && length == 0 && scale == -127)
    {
      return null;
    }

    // getRawLength returns this same field without the type and technology checks.
    return length;
  }

  @Override
  public void setLength(Integer pLength)
  {
    Assert.notNull(getDataType(), Messages.ERR_GENERAL_PROPERTY_MUST_BE_SET, DATA_TYPE_PROPERTY, "setLength");

    if (!getDataType().isLengthAllowed())
    {
      // The call is ignored without an error and the previous length is kept, so callers cannot
      // tell the value was dropped.
      return;
    }

    length = pLength;
  }

  @Override
  public Integer getScale()
  {
    OdiDataType dataType = getDataType();

    Assert.notNull(getDataType(), Messages.ERR_GENERAL_PROPERTY_MUST_BE_SET, DATA_TYPE_PROPERTY, "getScale");

    // Mirrors getLength: types without scale report null.
    if (!dataType.isScaleAllowed())
    {
      return null;
    }

    // logic for oracle
    OdiTechnology technology = getDataStore().getModel().getTechnology();
    if (technology.getName().equals("Oracle") && dataType.getName().equals("NUMBER") && length != null && scale != null && length == 0 && scale == -127)
    {
      return null;
    }

    return scale;
  }

  @Override
  public void setScale(Integer pScale)
  {
    Assert.notNull(getDataType(), Messages.ERR_GENERAL_PROPERTY_MUST_BE_SET, DATA_TYPE_PROPERTY, "setScale");

    if (!getDataType().isScaleAllowed())
    {
      // Ignored silently, as in setLength.
      return;
    }

    scale = pScale;
  }

  @Override
  public Integer getRawLength()
  {
    // The raw accessors never touch the data type or datastore, so they work on a detached or
    // untyped column and can store values the type-gated setters would drop.
    return length;
  }

  public void setRawLength(Integer pLength)
  {
    length = pLength;
  }

  @Override
  public Integer getRawScale()
  {
    return scale;
  }

  public void setRawScale(Integer pScale)
  {
    scale = pScale;
  }

  public String getDescription()
  {
    // The text is read out of the description holder; the setter tags it with the column
    // long-description origin.
    return WorkText.getText(description);
  }

  public void setDescription(String pDescription)
  {
    WorkText.setText(description, WorkTextOrig.COLUMN_LONG_DESCRIPTION, pDescription);
  }

  @Override
  public String getHeading()
  {
    return heading;
  }

  public void setHeading(String pHeading)
  {
    heading = pHeading;
  }

  @Override
  public Serializable getInternalId()
  {
    return getColumnId();
  }

  public Number getColumnId()
  {
    return columnId;
  }

  public void setName(String pName)
  {
    // Blank names are rejected before the length check runs.
    Assert.hasText(pName, "pName");
    Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, "Name", NAME_MAX_LENGTH);

    name = pName;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    // Security decisions for the column follow its datastore.
    return getDataStore();
  }

  public OdiDataStore getDataStore()
  {
    return (OdiDataStore) ValueHolderHelper.getValue(dataStore);
  }

  @Override
  public OdiDataType getDataType()
  {
    // Returns before any datastore access, so an untyped column answers null even when detached.
    if (dataTypeCode == null)
    {
      return null;
    }

    // Resolved on each call against the current model technology, not cached.
    OdiTechnology technology = getDataStore().getModel().getTechnology();

    return technology.getDataType(dataTypeCode);
  }

  @Override
  public void setDataType(OdiDataType pDataType)
  {
    Assert.notNull(pDataType, "pDataType");

    OdiTechnology technology = getDataStore().getModel().getTechnology();
    // The type must belong to the model's own technology, otherwise a DomainRuntimeException is
    // thrown and nothing changes.
    if (!technology.equals(pDataType.getTechnology()))
    {
      throw new DomainRuntimeException(Messages.ERR_MODEL_INVALID_TECHNOLOGY);
    }

    final String oldDataTypeCode = dataTypeCode;
    // Applies only to the first type set while the length is still the default: new column, length
    // 50, type with icon letter "N" gives length 30. A length the user changed, or any later type
    // change, is left alone. The null check guards the unboxing in length == 50.
    if (pDataType.getIconLetter().equals("N") && (oldDataTypeCode == null) && (length != null) && (length == 50))
    {// new value
      length = 30;
    }

    // Shared path with the string overload, so the DATE defaults below apply to both.
    setDataTypeCode(pDataType);
  }

  public void setDataTypeCode(String pDataTypeCode)
  {
    Assert.hasText(pDataTypeCode, "pDataTypeCode");

    OdiTechnology technology = getDataStore().getModel().getTechnology();
    // The code is looked up in the model's technology; an unknown code throws before any field
    // changes.
    OdiDataType newDataType = technology.getDataType(pDataTypeCode);
    if (newDataType == null)
    {
      throw new DomainRuntimeException(Messages.ERR_MODEL_INVALID_DATA_TYPE_CODE);
    }
    setDataTypeCode(newDataType);
  }

  private void setDataTypeCode(OdiDataType newDataType)
  {
    final String newDataTypeCode = newDataType.getCode();
    // Defaults apply only when switching to DATE from another code (or none); setting DATE again
    // keeps user-edited values.
    if (!newDataTypeCode.equals(dataTypeCode) && newDataTypeCode.equals("DATE"))
    {
      // calculate default scale and length for data type DATE
      if (!newDataType.getTechnology().isFileTechnology())
      {
        // Written directly to the field, bypassing setLength's allowance check; file technologies
        // keep their existing length.
        length = 7;
      }
      // Scale is cleared on the switch to DATE for every technology.
      scale = null;
    }

    dataTypeCode = newDataTypeCode;
  }

  @Override
  public int getPosition()
  {
    return position;
  }

  public void setPosition(int pPosition)
  {
    position = pPosition;
  }

  @Override
  public boolean isFlowCheckEnabled()
  {
    return flowCheckEnabled;
  }

  public void setFlowCheckEnabled(boolean pFlowCheckEnabled)
  {
    flowCheckEnabled = pFlowCheckEnabled;
  }

  @Override
  public boolean isStaticCheckEnabled()
  {
    return staticCheckEnabled;
  }

  public void setStaticCheckEnabled(boolean pStaticCheckEnabled)
  {
    staticCheckEnabled = pStaticCheckEnabled;
  }

  public boolean isWritable()
  {
    return writable;
  }

  public void setWritable(boolean pWritable)
  {
    writable = pWritable;
  }

  public ScdType getScdType()
  {
    return scdType;
  }

  public void setScdType(ScdType pScdType)
  {
    scdType = pScdType;
  }

  @Override
  public boolean isMandatory()
  {
    return mandatory;
  }

  public void setMandatory(boolean pMandatory)
  {
    mandatory = pMandatory;
  }

  public FileDescriptor getFileDescriptor()
  {
    return fileDescriptor;
  }

  public void setFileDescriptor(FileDescriptor pFileDescriptor)
  {
    // A descriptor is required exactly when the model technology is a file technology: null on a
    // file technology fails, and a non-null descriptor on any other technology fails too.
    Assert
        .isTrue((pFileDescriptor != null && getDataStore().getModel().getTechnology().isFileTechnology()) || (pFileDescriptor == null && !getDataStore().getModel().getTechnology().isFileTechnology()),
            Messages.ERR_MODEL_DESCTIPTOR_IS_INCONSISTENT);

    this.fileDescriptor = pFileDescriptor;
  }

  protected void setDataStore(OdiDataStore pDataStore)
  {
    // Stores the owner without checks; every technology-dependent method reads it back from this
    // holder.
    dataStore.setValue(pDataStore);
  }

  // --------------------------------------------------------------------------------------------
  // IColumn Implementation ---------------------------------------------------------------------
  // --------------------------------------------------------------------------------------------
  @Override
  public OdiDataStore getTable()
  {
    return getDataStore();
  }

  // --------------------------------------------------------------------------------------------
  // IFlexFieldUser Implementation --------------------------------------------------------------
  // --------------------------------------------------------------------------------------------
  @Override
  public Collection<IFlexFieldValue> getFlexFieldsValues()
  {
    // Values come from the manager, which combines this column's overrides with the technology
    // found through its datastore.
    return flexFieldValueManager.getFlexFieldValues();
  }

  @Override
  public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder)
  {
    flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
  }

  public void setDataServiceAllowInsert(boolean pDataServiceAllowInsert)
  {
    dataServiceAllowInsert = pDataServiceAllowInsert;
  }

  public boolean isDataServiceAllowInsert()
  {
    return dataServiceAllowInsert;
  }

  public void setDataServiceAllowUpdate(boolean pDataServiceAllowUpdate)
  {
    dataServiceAllowUpdate = pDataServiceAllowUpdate;
  }

  public boolean isDataServiceAllowUpdate()
  {
    return dataServiceAllowUpdate;
  }

  public void setDataServiceAllowSelect(boolean pDataServiceAllowSelect)
  {
    dataServiceAllowSelect = pDataServiceAllowSelect;
  }

  public boolean isDataServiceAllowSelect()
  {
    return dataServiceAllowSelect;
  }

  public void setSourceColumn(OdiColumn pSourceColumn)
  {
    Assert.notNull(pSourceColumn, "pSourceColumn");
    // Null is rejected, so this setter cannot clear an existing source column.
    sourceColumn.setValue(pSourceColumn);
  }
  
  @Override
  public OdiColumn getSourceColumn()
  {
    return (OdiColumn) ValueHolderHelper.getValue(sourceColumn);
  }

  @Override
  public ILocation getObjectLocation(IContext context)
  {
    // The column has no location of its own and reports its datastore's for the context.
    return getDataStore().getObjectLocation(context);
  }

  // --------------------------------------------------------------------------------------------
  // This implementation is used to delegate implementation from this class to the domain class --
  // --------------------------------------------------------------------------------------------
  // --------------------------------------------------------------------------------------------
  @Override
  public String getDomainInterfaceType()
  {
    return oracle.odi.domain.adapter.relational.IColumn.class.getName();
  }

  @Override
  public String getQualifiedName()
  {
    return getName();
  }

  @Override
  public String getDdlDataType()
  {
    // getDataType must resolve here or this line throws; getLength and getScale may still pass
    // null into the pattern fill.
    String ddlPattern = getDataType().getDdlPattern();
    String result = "";
    try
    {
      result = SnpsStringTools.getDdlDataType(ddlPattern, getLength(), getScale(), true);
    }
    catch (Exception ex)
    {
      // Any failure while filling the pattern is wrapped with the column name so it can be traced
      // to its column.
      throw new RuntimeException("Cannot create DDL data type for column: " + getName(), ex);
    }
    return result;
  }

  @Override
  public boolean isVirtual()
  {
    return false;
  }

  @Override
  public FileDescriptor getFileFieldDescriptor()
  {
    return getFileDescriptor();
  }

  @Override
  public String toString()
  {
    // Falls back to the inherited form when no datastore or model is reachable, so printing a
    // detached column does not fail.
    if ((getTable() != null) && (getTable().getModel() != null))
    {
      return (getClass().getName() + " Model: " + getTable().getModel().getName() + ", Column: " + getTable().getName() + "." + getName());
    }
    else
    {
      return super.toString();
    }
  }

  @Override
  public String getDataFormat()
  {
    return dataFormat;
  }
  
  @Override
  public void setDataFormat(String pDataFormat)
  {
    dataFormat = pDataFormat;
  }

  @Override
  public boolean isUsedForPartitioning()
  {
    return usedForPartition;
  }
  
  public void setUsedForPartitioning(boolean pUsedForPartition)
  {
    usedForPartition = pUsedForPartition;
  }

  public boolean isUsedForClustering()
  {
    return usedForCluster;
  }
  
  public void setUsedForClustering(boolean pUsedForCluster)
  {
    usedForCluster = pUsedForCluster;
  }

  /**
   * Gets the value of sortByPosition field which indicates the position of a column in a SORT BY clause.
   * @return the position of the column in a SORT BY clause, or null if not set
   */
  public Integer getSortByPosition()
  {
    return sortByPosition;
  }
  
  /**
   * Sets the value of sortByPosition field which denotes the position of a column in a SORT BY clause.
   * @param pSortByPosition
   */
  public void setSortByPosition(Integer pSortByPosition)
  {
    // Null clears the position; positions start at 1, so 1 is accepted and 0 or any negative
    // throws.
    if (pSortByPosition != null && pSortByPosition <= 0)
    {
      throw new DomainRuntimeException(Messages.ERR_INVALID_SORTBYPOS_VALUE, pSortByPosition);
    }
    sortByPosition = pSortByPosition;
  }
  
  /**
   * Sets the value of sortByDirection field which indicates the direction of 
   * a column in a SORT BY clause - ASC or DESC.
   * @param flag
   */
  public void setSortByDirection(SortByDirection flag)
  {
    // Null is accepted and leaves the direction unset.
    sortByDirection = flag;
  }
  
  /**
   * Gets the value of sortByDirection field which indicates the direction of 
   * a column in a SORT BY clause - ASC or DESC.
   * @return the sort direction
   */
  public SortByDirection getSortByDirection()
  {
    return sortByDirection;
  }

  
}
