package oracle.odi.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.odi.adapter.OdiDataStoreAdapter;
import oracle.odi.adapter.OdiLocationAdapter;
import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IReleaseTag;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IShortcutableModelObject;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.relational.IFileDescriptor;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.support.PersistableValue;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.internal.util.MessageHandle;

import org.apache.commons.lang.StringUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiDataStore extends AbstractOdiEntity
        implements IOdiShortcutable<OdiDataStore>,
                   IDataStore<OdiColumn,OdiKey>,
                   IFlexFieldUser,
                   IWorkDevelopmentOdiEntity,
                   IExportable,
                   ISmartExportable,
                   oracle.odi.domain.adapter.relational.IDataStore,
                   IShortcutableModelObject,
                   IAuditableFirstClassObject
{
    public enum DataStoreType
    {
        TABLE,
        VIEW,
        SYSTEM_TABLE,
        TABLE_ALIAS,
        SYNONYM,
        QUEUE
    };


    /**
     * Defines OLAP datastore types.
     */
    public enum OlapType
    {
        FACT_TABLE, DIMENSION, SLOWLY_CHANGING_DIMENSION
    };   
    
    /**
     * Defines policy of partition distribution used in partitioned point of delivery.
     */
    public enum PartitioningPolicy
    {

        // CONSTANTS:

        /**
         * Hash Partitioning Policy. This policy consists in dispatching data by an algorithm which uses the maximum value of partition numbers. It requires a single field
         * to partition the data.
         * 
         */
        HASH,

        /**
         * List Partitioning Policy. This policy lists for each partition of data, the discrete values of the partition field.
         * 
         */
        LIST,

        /**
         * Range Partitioning Policy. This policy dispatches the data between predefined ranges of the partition field.
         * 
         */
        RANGE;
    }    
    
    /**
     * Maximum length of the Alias property.
     */
    public final static int ALIAS_MAX_LENGTH              = 128;

    public final static int ALIAS_DEFAULT_LENGTH          = 3;
    /**
     * Maximum length of the Resource Name property.
     */
    public final static int RESOURCE_NAME_MAX_LENGTH      = 400;
    /**
     * Maximum length of the Name property.
     */
    public final static int NAME_MAX_LENGTH               = 128;

    
    /**
     * CDC descriptor for all datastores.
     * Each datastore initially gets it's own instance of this descriptor.
     *
     */
    public static class CdcDescriptor {
        // Datastore that this CDCDescriptor is linked to
        private OdiDataStore ownerDs = null;

        // the field that manage enabled/disabled status of cdc
        private boolean localCdcEnabled = false;

        // true when the values were given explicitly and must be copied to the owner datastore
        private boolean localValuesSet = false;
        
        // the field that manage cdc order
        private int localCdcOrder = 0;

        private CdcDescriptor(OdiDataStore owner)
        {
            ownerDs = owner;
            // Snapshot taken at creation; the getters below read the owner's live fields, so these
            // copies only matter if the descriptor is later attached to another owner.
            localCdcEnabled = ownerDs.cdcEnabled;
            localCdcOrder = ownerDs.cdcOrder;
        }
        
        public CdcDescriptor(boolean pCdcEnabled, int pCdcOrder)
        {
            localCdcEnabled = pCdcEnabled;
            localCdcOrder = pCdcOrder;
            // Marks the values as explicit, so that setOwnerDataStore pushes them into the
            // datastore's persisted cdcEnabled and cdcOrder fields.
            localValuesSet = true;
        }
        
        private void setOwnerDataStore(OdiDataStore owner)
        {
            ownerDs = owner;
            // A descriptor built by the private constructor never overwrites the owner's values,
            // because localValuesSet stays false.
            if(localValuesSet && ownerDs != null)
            {
                ownerDs.cdcEnabled = localCdcEnabled;
                ownerDs.cdcOrder = localCdcOrder;
            }
        }
        
        public boolean isCdcEnabled()
        {
            // A descriptor with no owner reports CDC as disabled and order 0, whatever values it
            // was built with.
            if((ownerDs != null) && ownerDs.cdcEnabled)
            {
                return true;
            }
            return false;
        }
        
        public int getCdcOrder()
        {
            if(ownerDs == null)
            {
                return 0;
            }
            return ownerDs.cdcOrder;
        }
    }
    
    
    public static class FileDescriptor extends PersistableValue
            implements IFileDescriptor
    {
        public enum Format
        {
            FIXED,
            DELIMITED
        }

        private Format format =  Format.DELIMITED;

        /**
         * Separators are held as hexadecimal text, not as literal characters. The defaults are tab
         * (0x09) for fields and CR LF (0x0D0A) for rows.
         */
        private String fieldSeparator =  "0x09"; // $NON-NLS-1$
        private String textDelimiter;
        private String rowSeparator = "0x0D0A"; 
        private int skipHeadingLines = 0;
        private String decimalSeparator = "."; 


        private FileDescriptor()
        {
            super();
        }

        public FileDescriptor(Format pFormat,
                              String pFieldSeparator,
                              String pTextDelimiter,
                              String pRowSeparator,
                              int pSkipHeadingLines,
                              String pDecimalSeparator)
        {
            super();
            format = pFormat;
            fieldSeparator = pFieldSeparator;
            textDelimiter = pTextDelimiter;
            rowSeparator = pRowSeparator;
            skipHeadingLines = pSkipHeadingLines;
            decimalSeparator = pDecimalSeparator;
        }

        public String getDecimalSeparator()
        {
            return decimalSeparator;
        }

        public String getFieldSeparator()
        {
            return fieldSeparator;
        }

        public Format getFormat()
        {
            return format;
        }

        public String getRowSeparator()
        {
            return rowSeparator;
        }

        public int getSkipHeadingLines()
        {
            return skipHeadingLines;
        }

        public String getTextDelimiter()
        {
            return textDelimiter;
        }

        @Override
        public String getDomainInterfaceType()
        {
            return IFileDescriptor.class.getName();
        }

        public String getName()
        {
            return ""; // $NON-NLS-1$
        }

        public String getQualifiedName()
        {
            return ""; // $NON-NLS-1$
        }

        public String getFormatString()
        {
            if (Format.DELIMITED.equals(getFormat()))
            {
                return "D"; // $NON-NLS-1$
            }
            if (Format.FIXED.equals(getFormat()))
            {
                return "F"; // $NON-NLS-1$
            }
            // Unreachable while Format has only FIXED and DELIMITED; a new constant would fall
            // back to its enum name. A null format throws NullPointerException here.
            return getFormat().toString();
        }

        @Override
        public String getGlobalId()
        {
            return null;
        }

        @SuppressWarnings("deprecation")
        @Deprecated
        @Override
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

    private Number                                  dataStoreId;

    private ValueHolderInterface                    subModel                           = new ValueHolder();
    private String                                  name;
    private DataStoreType                           dataStoreType                      = DataStoreType.TABLE;
    private ValueHolderInterface                    description                        = new ValueHolder();
    private String                                  defaultAlias;
    private Integer                                 rowCount;

    private FileDescriptor                          fileDescriptor;
    /**
     * CDC enabled status and order of CDC for this {@link OdiDataStore}, exposed through {@link CdcDescriptor}.
     */
    private boolean cdcEnabled = false;
    private int cdcOrder = 0;
    private CdcDescriptor                           cdcDescriptor;
    private HadoopStorageDescriptor                 storageDescriptor;
    private OlapType                                olapType                           = null;
    private boolean                                 displayRequired                    = true;
    /**
     * Name of this datastore in the context location (physical name).
     */
    private String                                  resourceName;

    private List<OdiColumn>                         columns                            = new ArrayList<OdiColumn>();
    // List of keys.
    private Collection<OdiKey>                      keys                               = new ArrayList<OdiKey>();
    // List of constraints.
    private Collection<OdiCondition>                conditions                         = new ArrayList<OdiCondition>();
    // List of filters.
    private Collection<OdiFilter>                   filters                            = new ArrayList<OdiFilter>();
    // List of outgoing references.
    private Collection<OdiReference>                outboundReferences                 = new ArrayList<OdiReference>();

    private PartitioningPolicy  mainPartitionPolicy;
    private PartitioningPolicy  subPartitionPolicy;

    private Collection<OdiMainPartition> mainPartitions  = new ArrayList<OdiMainPartition>();
    /**
     * flex values for this DataStore
     */
    private Collection<IOverridenFlexFieldValue>      overridenFlexFieldValues           = new ArrayList<IOverridenFlexFieldValue>();
    private FlexFieldValueManager                     flexFieldValueManager              = new WorkFlexFieldValueManager(this)
                                                                                         {
                                                                                             @Override
                                                                                             protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues()
                                                                                             {
                                                                                                 return OdiDataStore.this.overridenFlexFieldValues;
                                                                                             }

                                                                                             @Override
                                                                                             protected Collection<OdiTechnology> getUserTechnologies()
                                                                                             {
                                                                                                 return Arrays.asList(OdiDataStore.this
                                                                                                         .getModel().getTechnology());
                                                                                             }
                                                                                         };

    /**
     * Defines whether a time/space dimension should be deployed as a data service.
     */
    private boolean                                   deployAsDataService                = false;

    /**
     * Time/space dimension data service name
     */
    private String                                    dataServiceName;
    /**
     * Time/space dimension data service published entity name
     */
    private String                                    dataServicePublishedEntityName;

    /**
     * Reference of the shortcutable object
     */
    private ValueHolderInterface shortcutReference = new ValueHolder();
    
    /**
     * Base object for the shortcut.
     */
    private ValueHolderInterface shortcutBase = new ValueHolder();
    
    /**
     * Original shortcut for a chain of references.
     */
    private ValueHolderInterface                                  shortcutOrig                       = new ValueHolder();
    /**
     * Id of the original shortcut.
     */
    private Number                              shortcutOrigId;
    
    private String                              shortcutOrigTag;
    
    /**
     * Constructor for persistence utilities.
     */
    private OdiDataStore()
    {
        super();
    }

    /**
     * Constructs an instance of {@link OdiDataStore}.
     * 
     * This constructor will add the data store to a model or sub model.
     */
    public OdiDataStore(AbstractOdiSubModel pSubModel,
                        String pName)
    {       
        super();

        Assert.notNull(pSubModel, "pSubModel"); //$NON-NLS-1$

        // The datastore is attached to the sub model before the name is set, so the sub model
        // receives it while it still has no name. If a later assertion fails, the half-built
        // object stays attached.
        pSubModel.addDataStore(this);
        setName(pName);
        // The alias is the first three characters of the name, upper-cased, for example
        // "customers" gives "CUS". A name shorter than three characters is used whole.
        setDefaultAlias(StringUtils.substring(pName,
                                              0,
                                              ALIAS_DEFAULT_LENGTH).toUpperCase());
        setResourceName(pName); // default resource name is the same as the datastore name.
    }

    /**
     * Constructs an instance of {@link OdiDataStore} as a shortcut.
     * 
     * This constructor will add the data store to a model or sub model.
     */
    public OdiDataStore(AbstractOdiSubModel pSubModel,
                        String pName,
                        OdiDataStore pReferenceDataStore)
    {
        this(pSubModel, pName);
        if(pReferenceDataStore != null)
        {
            // The reference must use the same technology as the target model. The datastore is
            // already added to the sub model before this check, so a failing check leaves it
            // attached.
            Assert.isTrue(pSubModel.getModel().getTechnology().equals(pReferenceDataStore.getModel().getTechnology()),shortcutModelCompatabilityMessage);
        }
        setShortcutReferenceObject(pReferenceDataStore);
    }

    /**
     * Constructs an instance of {@link OdiDataStore} and adds the data store to a model's global subModel.
     * 
     */
    public OdiDataStore(OdiModel pModel,
                        String pName,
                        OdiDataStore pReferenceDataStore)
    {
        this(pModel.getGlobalSubModel(), pName, pReferenceDataStore);
    }

    /**
     * Constructs an instance of {@link OdiDataStore} and adds the data store to a model's global subModel.
     * 
     */
    public OdiDataStore(OdiModel pModel,
                        String pName)
    {
        this(pModel.getGlobalSubModel(), pName);
    }

    /**
     * {@inheritDoc}
     */
    public OdiColumn getColumn(String pName)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        for (OdiColumn col: columns)
        {
            if (col.getName().equals(pName))
            {
                return col;
            }
        }
        return null;
    }

    /**
     * Same as {@link #getColumn(String)}: null when no column has this name.
     */
    public OdiColumn getColumnOrNull(String pName)
    {
        return getColumn(pName);
    }


    /**
     * {@inheritDoc}
     */
    public List<OdiColumn> getColumns()
    {
        OdiDataStore ds = this;
        boolean isShortcut = isShortcut();
        if(isShortcut)
        {
            // A shortcut carries no columns of its own; they are read from its base object. The
            // result is a fresh mutable copy, so callers can change the list without touching the
            // datastore.
            ds = getRealObject();
        }
        List<OdiColumn> cols = ds.getRealColumns();
        List<OdiColumn> result = new ArrayList<OdiColumn>(); 
        result.addAll(cols);
        return result;
        
    }
    
    private List<OdiColumn> getRealColumns()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        // sort the columns to return according to position. if the fileDescriptor format is fixed, then sort on the
        // startposition instead of the position.

        if (getFileDescriptor() != null && getFileDescriptor().getFormat() == FileDescriptor.Format.FIXED)
        {
            // Sorting is done in place on the backing list, so this getter reorders the persisted
            // collection. Columns without a file descriptor sort as start position 0.
            Collections.sort(columns, new Comparator<OdiColumn>()
            {
                public int compare(OdiColumn pO1,
                                   OdiColumn pO2)
                {
                    int startPositionP01 = pO1.getFileDescriptor() != null ? pO1.getFileDescriptor().getStartPosition() : 0;
                    int startPositionP02 = pO2.getFileDescriptor() != null ? pO2.getFileDescriptor().getStartPosition() : 0;

                    // Subtraction is only safe while positions are small non-negative ints; values
                    // near Integer.MAX_VALUE would overflow and give the wrong order.
                    return (startPositionP01 - startPositionP02);
                }
            });
        }
        else
        {
            Collections.sort(columns, new Comparator<OdiColumn>()
            {
                public int compare(OdiColumn pO1,
                                   OdiColumn pO2)
                {
                    return (pO1.getPosition() - pO2.getPosition());
                }
            });
        }

        return Collections.unmodifiableList(columns);
    }

    /**
     * Adds a column.<br>
     * This method also sets its position and its data store.
     * 
     * @param pColumn Column to add.
     */
    protected void addColumn(OdiColumn pColumn)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pColumn, "pColumn"); //$NON-NLS-1$

        Assert.isNull(pColumn.getDataStore(),
                      Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS,
                      "pColumn",
                      "OdiDataStore"); //$NON-NLS-1$

        pColumn.setDataStore(this);
        this.columns.add(pColumn);
        // Positions are 1-based: the first column added gets position 1. The position must be set
        // after the add so that size() counts the new column.
        pColumn.setPosition(columns.size());
    }

    /**
     * Removes a column.<br>
     * This method also adjusts other columns's position.
     * 
     * @param pColumn Column to remove.
     */
    public void removeColumn(OdiColumn pColumn)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pColumn, "pColumn"); //$NON-NLS-1$

        Assert.isTrue(pColumn.getDataStore() != null && (pColumn.getDataStore().equals(this)),
                      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                      "pColumn",
                      "OdiDataStore"); //$NON-NLS-1$

        // Positions of the remaining columns are closed up, for example removing position 2 of 4
        // turns positions 3 and 4 into 2 and 3.
        columns.remove(pColumn);

        int removedPosition = pColumn.getPosition();

        for (OdiColumn aCol: columns)
        {
            if (aCol.getPosition() > removedPosition)
            {
                aCol.setPosition(aCol.getPosition() - 1);
            }
        }
    }

    /**
     * Moves the column in the middle of other columns.
     * 
     * <p>
     * This method changes the position of this column and shifts others to keep a consistent set of positions.
     * </p>
     * 
     * @param pColumn Column to move
     * @param pNewPosition new position of the column.
     */
    public void moveColumn(OdiColumn pColumn,
                           int pNewPosition)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pColumn, "pColumn"); //$NON-NLS-1$
        // positions are numbered from 1 to the number of columns
        Assert.isTrue((pNewPosition > 0) && (pNewPosition <= columns.size()),
                      Messages.ERR_MODEL_POSITION_IS_INVALID);

        if (columns.contains(pColumn))
        {
            for (OdiColumn aColumn: columns)
            {
                // Moving down, for example from 2 to 4, shifts columns at positions 3 and 4 up to
                // 2 and 3. Moving up, from 4 to 2, shifts positions 2 and 3 down to 3 and 4. The
                // mover's own position is only changed after the loop, so every comparison uses
                // its old value.
                if (pColumn.getPosition() < pNewPosition)
                {
                    if (!aColumn.equals(pColumn) && (aColumn.getPosition() > pColumn.getPosition())
                        && (aColumn.getPosition() <= pNewPosition))
                    {
                        aColumn.setPosition(aColumn.getPosition() - 1);
                    }
                }
                else if (pColumn.getPosition() > pNewPosition)
                {
                    if (!aColumn.equals(pColumn) && (aColumn.getPosition() < pColumn.getPosition())
                        && (aColumn.getPosition() >= pNewPosition))
                    {
                        aColumn.setPosition(aColumn.getPosition() + 1);
                    }
                }
            }

            pColumn.setPosition(pNewPosition);
        }
        else
        {
            throw new DomainRuntimeException(Messages.ERR_MODEL_COLUMN_ISNT_ASSOCIATED);
        }
    }
    /**
     * Returns the Change Data Capture descriptor holding CDC-related elements.
     * 
     * @return the cdc descriptor of this data store.
     */
    public CdcDescriptor getCdcDescriptor()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        
        // Lazy initialization of the active cdc descriptor
        if (cdcDescriptor == null)
        {
            // Shares the datastore's live CDC fields, so reads through the descriptor always
            // reflect the current persisted state.
            cdcDescriptor = new CdcDescriptor(this);
        }
        
        return cdcDescriptor;
    }    

    /**
     * Sets the change data capture descriptor for this data store.
     * @param pCdcDescriptor the new cdc descriptor for this data store.
     */
    public void setCdcDescriptor(CdcDescriptor pCdcDescriptor)
    {
        cdcDescriptor = pCdcDescriptor;
        if(pCdcDescriptor != null)
        {
            // Setting a descriptor built with explicit values overwrites the datastore's CDC
            // fields at this point.
            cdcDescriptor.setOwnerDataStore(this);
        }
    }

    
    /**
     * Get data store Id.
     * 
     * @return Returns the dataStoreId.
     */ 
    public Number getDataStoreId()
    {
        return this.dataStoreId;
    }

    /**
     * Get original shortcut id.
     * 
     * @return Returns the shortcutOrigId.
     */
    public Number getShortcutOrigId()
    {
        return shortcutOrigId;
    }

    /**
     * Returns the data store type.
     * 
     */
    public DataStoreType getDataStoreType()
    {
        return this.dataStoreType;
    }

    /**
     * Returns the base entity for this shortcut.
     */
    public OdiDataStore getShortcutBaseObject()
    {
        return (OdiDataStore) ValueHolderHelper.getValue(shortcutBase);
    }
  
    /**
     * Sets the base entity for this shortcut.
     * A null object clears both the reference and the base entity.
     * @param pBaseObject the base object
     * @return true if the reference was changed
     */
    public boolean setShortcutBaseObject(OdiDataStore pBaseObject)
    {
        if (pBaseObject == null)
        {
            // Only the reference and base are cleared; shortcutOrig and its tag keep their
            // previous values.
            shortcutReference.setValue(null);
            shortcutBase.setValue(null);
            return true;
        }
        if (pBaseObject.equals(getShortcutBaseObject()))
        {
            return false;
        }

        shortcutBase.setValue(pBaseObject);
        
        return true;
    }
  
    /**
     * Returns the reference entity for this shortcut.
     */
    public OdiDataStore getShortcutReferenceObject()
    {
        return (OdiDataStore) ValueHolderHelper.getValue(shortcutReference);
    }
  
    /**
     * Sets the reference entity for this shortcut.
     * A null object clears both the reference and the base entity.
     * @param pReferenceObject the reference object
     * @return true if the reference was changed
     */
    public boolean setShortcutReferenceObject(OdiDataStore pReferenceObject)
    {
        if (pReferenceObject == null)
        {
            shortcutReference.setValue(null);
            shortcutBase.setValue(null);
            return true;
        }
        if (pReferenceObject.equals(getShortcutReferenceObject()))
        {
            return false;
        }
        // Validation runs before any holder is written, so a rejected reference leaves the
        // shortcut state unchanged.
        checkShortcutIsValid(pReferenceObject);
        shortcutReference.setValue(pReferenceObject);
        // The base always points at a non-shortcut datastore, even when the reference is itself a
        // shortcut in a chain.
        setShortcutBaseObject(pReferenceObject.isShortcut() ? pReferenceObject.getShortcutBaseObject(): pReferenceObject);
        // Keep the first object of the reference chain as the original shortcut.
        setShortcutOrigObject(pReferenceObject.getShortcutOrigObject() != null ? pReferenceObject.getShortcutOrigObject() : pReferenceObject);
        return true;
    }
    
    /**
     * Returns the original shortcut for a chain of references.
     * @return the shortcutOrig
     */
    public OdiDataStore getShortcutOrigObject()
    {
        return (OdiDataStore) ValueHolderHelper.getValue(shortcutOrig);
    }

    /**
     * sets the original shortcut for a chain of references.
     * @param pReference the shortcutOrig to set
     */
    private void setShortcutOrigObject(OdiDataStore pReference)
    {
        shortcutOrig.setValue(pReference);
        // The tag mirrors the original's global id; the tag is null when the original is cleared.
        String guid = pReference != null ? pReference.getGlobalId(): null;
        setShortcutOrigTag(guid);
    }
    
    /**
     * @return the shortcutOrigTag
     */
    public String getShortcutOrigTag()
    {
        return shortcutOrigTag;
    }

    /**
     * @param pShortcutOrigTag the shortcutOrigTag to set
     */
    private void setShortcutOrigTag(String pShortcutOrigTag)
    {
        this.shortcutOrigTag = pShortcutOrigTag;
    }

    /**
     * Returns true if the reference object is set, false otherwise.
     * @return true if a reference object is set
     */
    public boolean isShortcut()
    {
        return getShortcutReferenceObject() != null;
    }


    /**
     * Return the release tag of the model of this datastore.
     *
     * @return the release tag, or null if no release tag is set
     */
    public IReleaseTag getReleaseTag() {
        return this.getModel().getReleaseTag();
    }
    
    /**
     * Return the real instance of this object.  If the object is a first class object, then
     * this object is returned. If the object is a shortcut, then the base object is returned.
     * @return
     */
    public OdiDataStore getRealObject()
    {
        return isShortcut()? getShortcutBaseObject(): this;
    }

    /**
     * Sets the data store type.
     * 
     * @param pDatastoreType data store type.
     */
    public void setDataStoreType(DataStoreType pDatastoreType)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pDatastoreType, "pDatastoreType"); //$NON-NLS-1$

        this.dataStoreType = pDatastoreType;
    }

    /** 
     * {@inheritDoc}
     */
    public String getDefaultAlias()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return defaultAlias;
    }

    /**
     * Sets the default alias of this data store.
     * This alias will be used to automatically alias columns in generated statements.
     * 
     * @param pDefaultAlias alias of the data store. Must not exceed {@link #ALIAS_MAX_LENGTH} characters.
     */
    public void setDefaultAlias(String pDefaultAlias)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.hasText(pDefaultAlias, "pDefaultAlias"); //$NON-NLS-1$

        Assert.isTrue(pDefaultAlias.length() <= ALIAS_MAX_LENGTH,
                      Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                      "Alias",
                      ALIAS_MAX_LENGTH); //$NON-NLS-1$

        this.defaultAlias = pDefaultAlias;
    }
    /**
     * Returns the description of this dataStore.
     * 
     */
    public String getDescription()
    {
        return WorkText.getText(description);
    }
    /**
     * Sets the description for this datastore.
     * 
     * @param pDescription
     */
    public void setDescription(String pDescription)
    {
        WorkText.setText(description,WorkTextOrig.DATA_STORE_DESCRIPTION,pDescription);
    }

    /**
     * {@inheritDoc}
     */
    public FileDescriptor getFileDescriptor()
    {
        if(isShortcut())
        {
            return getRealObject().getFileDescriptor();
        }
        return this.fileDescriptor;
    }

    /**
     * Sets the file descriptor of this data store.
     * 
     * @param pFileDescriptor
     */
    public void setFileDescriptor(FileDescriptor pFileDescriptor)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        // A file descriptor may be set only on models of a file technology. Null is always
        // accepted, so it can be cleared on any model.
        Assert.isTrue((pFileDescriptor == null) || getModel().getTechnology().isFileTechnology(),
                      Messages.ERR_OPER_NOT_SUPPORTED_FOR_TECHNO,
                      new Object[] {getModel().getTechnology().getName()});
        this.fileDescriptor = pFileDescriptor;
    }

    /**
     * Returns the OLAP type of this data store.
     * 
     * @see OlapType
     */
    public OlapType getOlapType()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return this.olapType;
    }

    /**
     * Sets the OLAP type of this data store.
     * 
     * @see OlapType
     */
    public void setOlapType(OlapType pOlapType)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        this.olapType = pOlapType;
    }

    /**
     * Returns the resource name of this data store.
     */
    public String getResourceName()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        // Shortcuts do not carry the resource name; reading it on a shortcut fails the assertion.
        return this.resourceName;
    }

    /**
     * Sets the resource name of this data store.
     * 
     * @param pResourceName Resource name of this data store.
     */
    public void setResourceName(String pResourceName)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.hasText(pResourceName, "pResourceName");

        Assert.isTrue(pResourceName.length() <= RESOURCE_NAME_MAX_LENGTH,
                      Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                      "Resource name",
                      (RESOURCE_NAME_MAX_LENGTH));

        this.resourceName = pResourceName;
    }
       
    /**
     * {@inheritDoc}
     */
    @Override
    public OdiModel getModel()
    {
        return this.getSubModel().getModel();
    }

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the number of rows in this data store.
     * 
     * @return the rowCount
     */
    public Integer getRowCount()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return rowCount;
    }
    /**
     * Returns the sub model of this datastore as its security container.
     */
    public IRepositoryEntity getSecurityContainer()
    {
        return this.getSubModel();
    }      
    /**
     * Gets the sub model that this datastore belongs to.
     * 
     */
    public AbstractOdiSubModel getSubModel()
    {
        return (AbstractOdiSubModel) ValueHolderHelper.getValue(subModel);
    }

    /**
     * Gets the internal id of this datastore.
     * 
     * @return the data store id
     */
    @Override
    public Serializable getInternalId()
    {
        return getDataStoreId();
    }        

    /**
     * Gets the primary key for the datastore if one exists
     * @return null if no primary key exists
     */
    public OdiKey getPrimaryKey()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        for (OdiKey key: keys)
        {
            // Returns the first primary key found. Iteration order follows the order in which keys
            // were added.
            if (key.getKeyType().equals(OdiKey.KeyType.PRIMARY_KEY))
            {
                return key;
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<OdiKey> getKeys()
    {
        OdiDataStore ds = this;
        if(isShortcut())
        {
            ds = getRealObject();
        }
        Collection<OdiKey> keys = ds.getRealKeys();
        List<OdiKey> result = new ArrayList<OdiKey>();
        result.addAll(keys);
        return result;
    }    
    
    /**
     * Returns the keys of this datastore, which must not be a shortcut.
     */
    public Collection<OdiKey> getRealKeys()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return Collections.unmodifiableCollection(keys);
    }

    /**
     * Adds a key to the data store.
     * 
     * @param pKey Key to add.
     */
    protected void addKey(OdiKey pKey)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pKey, "pKey"); //$NON-NLS-1$

        Assert.isNull(pKey.getDataStore(),
                      Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS,
                      "pKey",
                      "OdiDataStore"); //$NON-NLS-1$

        pKey.setDataStore(this);
        this.keys.add(pKey);
    }

    /**
     * Removes a key from the datastore.
     * 
     * @param pKey Key to remove.
     */
    public void removeKey(OdiKey pKey)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pKey, "pKey"); //$NON-NLS-1$

        Assert.isTrue(pKey.getDataStore() != null && (pKey.getDataStore().equals(this)),
                      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                      "pKey",
                      "OdiDataStore"); //$NON-NLS-1$

        keys.remove(pKey);
    }

    /**
     * {@inheritDoc}
     */
    public Collection<OdiCondition> getConditions()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return Collections.unmodifiableCollection(conditions);
    }

    /**
     * Adds a condition to the datastore.
     * This method will set the condition's data store to this.
     * 
     * @param pCondition Condition to add to this datastore.
     */
    protected void addCondition(OdiCondition pCondition)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pCondition, "pCondition"); //$NON-NLS-1$

        if (pCondition.getDataStore() != null)
        {
            if (!pCondition.getDataStore().equals(this))
            {
                throw new DomainRuntimeException(Messages.ERR_MODEL_VALUE_ALREADY_BELONGS_TO_DATA_STORE,
                                                 "pCondition"); //$NON-NLS-1$
            }
            // Re-adding a condition already owned by this datastore does nothing, so the
            // collection never holds it twice. A condition owned by another datastore is rejected.
            if (!conditions.contains(pCondition))
            {
                conditions.add(pCondition);
            }
        }
        else
        {
            pCondition.setDataStore(this);
            conditions.add(pCondition);
        }
    }

    /**
     * Removes the condition that matches pCondition.
     * 
     * @param pCondition Condition to remove.
     */
    public void removeCondition(OdiCondition pCondition)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pCondition, "pCondition"); //$NON-NLS-1$

        Assert.isTrue(pCondition.getDataStore() != null && (pCondition.getDataStore().equals(this)),
                      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                      "pCondition",
                      "OdiDataStore"); //$NON-NLS-1$

        conditions.remove(pCondition);
    }

    /**
     * {@inheritDoc}
     */
    public Collection<OdiFilter> getFilters()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return Collections.unmodifiableCollection(filters);
    }

    /**
     * Adds an filter to the current data store.<br>
     * This method also sets its data store.
     * 
     * @param pFilter Filter to add.
     */
    protected void addFilter(OdiFilter pFilter)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pFilter, "pFilter"); //$NON-NLS-1$

        if (pFilter.getDataStore() != null)
        {
            if (!pFilter.getDataStore().equals(this))
            {
                throw new DomainRuntimeException(Messages.ERR_MODEL_VALUE_ALREADY_BELONGS_TO_DATA_STORE,
                                                 "pFilter"); //$NON-NLS-1$
            }
            if (!filters.contains(pFilter))
            {
                filters.add(pFilter);
            }
        }
        else
        {
            pFilter.setDataStore(this);
            filters.add(pFilter);
        }
    }

    public void removeFilter(OdiFilter pFilter)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pFilter, "pFilter"); //$NON-NLS-1$

        Assert.isTrue(pFilter.getDataStore() != null && (pFilter.getDataStore().equals(this)),
                      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                      "pFilter",
                      "OdiDataStore"); //$NON-NLS-1$

        filters.remove(pFilter);
    }

    /**
     * Returns the outbound references of this datastore.
     */
    public Collection<OdiReference> getOutboundReferences()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return Collections.unmodifiableCollection(outboundReferences);
    }

    /**
     * Adds a reference to the datastore's outbound references.
     */
    protected void addOutboundReference(OdiReference pReference)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pReference, "pReference"); //$NON-NLS-1$
        Assert.notNull(pReference.getForeignDataStore(), "Reference's foreign datastore"); //$NON-NLS-1$

        // Outbound references are stored on their foreign datastore, so the reference must already
        // name this datastore as its foreign one.
        Assert.isTrue(pReference.getForeignDataStore().equals(this),
                      Messages.ERR_MODEL_INCONSISTEN_DATA_STORES);

        if (!outboundReferences.contains(pReference))
        {
            outboundReferences.add(pReference);
        }
    }

    /**
     * Removes a reference from the datastore's outbound references.
     */
    public void removeOutboundReference(OdiReference pReference)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pReference, "pReference"); //$NON-NLS-1$

        if (equals(pReference.getForeignDataStore()))
        {
            outboundReferences.remove(pReference);
        }
        else
        {
            throw new DomainRuntimeException(Messages.ERR_MODEL_PARAMETER_ISNT_AN_OUTBOUND);
        }
    }

    protected void setSubModel(AbstractOdiSubModel pSubModel)
    {
        this.subModel.setValue(pSubModel);
    }

    /**
     * Sets the name of the datastore.
     */
    public void setName(String pName)
    {
        Assert.hasText(pName, "pName"); //$NON-NLS-1$

        Assert.isTrue(pName.length() <= NAME_MAX_LENGTH,
                      Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                      "Name",
                      NAME_MAX_LENGTH); //$NON-NLS-1$

        this.name = pName;
    }

    /**
     * Returns the IFlexFieldValue values.
     * 
     * @return the collection of IFlexFieldValues
     */
    public Collection<IFlexFieldValue> getFlexFieldsValues()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return flexFieldValueManager.getFlexFieldValues();
    }

    /**
     * Initializes flexfields for this datastore
     * 
     */
    public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
    }
    public PartitioningPolicy getMainPartitionPolicy()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return mainPartitionPolicy;
    }


    /**
     * Sets main partition policy
     * 
     * @param pMainPartitionPolicy the mainPartitionPolicy to set
     */
    public void setMainPartitionPolicy(PartitioningPolicy pMainPartitionPolicy)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        this.mainPartitionPolicy = pMainPartitionPolicy;
    }

    public PartitioningPolicy getSubPartitionPolicy()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return subPartitionPolicy;
    }


    /**
     * Sets sub partition policy
     * 
     * @param pSubPartitionPolicy the subPartitionPolicy to set
     */
    public void setSubPartitionPolicy(PartitioningPolicy pSubPartitionPolicy)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        this.subPartitionPolicy = pSubPartitionPolicy;
    }

    /**
     * Adds a main partition to this datastore
     * 
     * @param pMainPartition a main partition belonging to this datastore
     */
    protected void addMainPartition(OdiMainPartition pMainPartition)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pMainPartition, "pMainPartition");
        // Unlike columns and keys, the partition must already point at this datastore; this method
        // does not set its owner. There is also no duplicate check.
        Assert.isTrue((pMainPartition.getDataStore() != null) && pMainPartition.getDataStore().equals(this),
                      Messages.ERR_MODEL_UNABLE_TO_ADD_PARTITION);
        this.mainPartitions.add(pMainPartition);
    }

    /**
     * Removes a main partition from this datastore
     * 
     * @param pMainPartition a main partition belonging to this datastore
     */
    public void removeMainPartition(OdiMainPartition pMainPartition)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        Assert.notNull(pMainPartition, "pMainPartition"); //$NON-NLS-1$
        Assert.isTrue(pMainPartition.getDataStore() != null && (pMainPartition.getDataStore().equals(this)),
                      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                      "pMainPartition",
                      "OdiDataStore"); //$NON-NLS-1$

        this.mainPartitions.remove(pMainPartition);
    }
    /**
     * Returns the main partitions of this datastore.
     */
    public Collection<OdiMainPartition> getMainPartitions()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return Collections.unmodifiableCollection(mainPartitions);
    }
 
    /**
     * Sets wether this datastore is to be shown to the user.
     * @param pRequired
     */
    public void setDisplayRequired(boolean pRequired)
    {
        this.displayRequired = pRequired;
    }
    
    /**
     * Returns true if this datastore is supposed to be shown to the user.
     * @see #setDisplayRequired(boolean)
     * @return boolean
     */
    public boolean isDisplayRequired()
    {
        return displayRequired;
    }
    
    /**
     * Sets the flag indicating whether the dimension will be deployed as a data service.
     * After this method is called, if the data service name is not set, it will be automatically derived from the dimention's name.
     * 
     * @param pDeployAsDataService should the dimension be deployed as a data service.
     */
    public void setDeployAsDataService(boolean pDeployAsDataService)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        deployAsDataService = pDeployAsDataService;
        if (deployAsDataService)
        {
            if (getDataServiceName() == null)
            {
                // Default names are only filled in when null, so values set earlier are kept.
                // Clearing the flag leaves both names in place.
                setDataServiceName(getDataServiceNameFromName());
            }
            if (getDataServicePublishedEntityName() == null)
            {
                // For a name such as "SALES", this gives data service "Sales" and published entity
                // "WSSales". With an empty name the entity name becomes "WSnull".
                setDataServicePublishedEntityName("WS" + getDataServiceNameFromName()); // $NON-NLS-1$
            }
        }
    }

    private String getDataServiceNameFromName()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        // lower-cases the name and capitalizes its first letter
        if (getName() == null || getName().length() == 0)
        {
            return null;
        }
        char[] lcname = getName().toLowerCase().toCharArray();
        lcname[0] = Character.toUpperCase(lcname[0]);
        return new String(lcname);
    }    
    
    /**
     * Returns the flag indicating whether the dimension will be deployed as a data service.
     * 
     * @return should the dimension be deployed as a data service.
     */
    public boolean isDeployAsDataService()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return deployAsDataService;
    }
    
    /**
     * Sets the data service name of a dimension
     * 
     * @param pDataServiceName the pDataServiceName to set
     */
    public void setDataServiceName(String pDataServiceName)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        this.dataServiceName = pDataServiceName;
    }
    
    /**
     * Returns the data service name of a dimension
     * @return pDataServiceName
     */
    public String getDataServiceName()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return dataServiceName;
    }    
    
    
    /**
     * Sets the data service published entity name of a dimension
     * 
     * @param pDataServicePublishedEntityName the pDataServicePublishedEntityName to set
     */
    public void setDataServicePublishedEntityName(String pDataServicePublishedEntityName)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        this.dataServicePublishedEntityName = pDataServicePublishedEntityName;
    }
    
    /**
     * Returns the data service published entity name of a dimension
     * @return
     */
    public String getDataServicePublishedEntityName()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        return dataServicePublishedEntityName;
    }        
    
    
    /**
     * Checks that the proposed shortcut is valid based on the shortcut rules.
     * In particular, if this method does not throw an exception, then the 
     * proposed shortcut to set satisfies the following conditions:
     * 
     * 1. The shortcut is not to a datastore in the same sub-model.
     * 2. There are no other shortcuts to the same reference object.
     *
     * @param pReferenceObject object to check
     */
    private void checkShortcutIsValid(OdiDataStore pReferenceObject)
    {
        // See if the datastore already belongs to a model.
        AbstractOdiSubModel    model = getSubModel();
        // Validation is skipped while either side has no sub model yet, so a shortcut made before
        // attachment is never checked here.
        if (model == null)
        {
            // Nothing to validate until the model is set.
            return;
        }
        Number                  modelId = model.getSubModelId();

        // See if the referenced datastore already belongs to a model.
        AbstractOdiSubModel     refModel = pReferenceObject.getSubModel();
        if (refModel == null)
        {
            // No model set for the reference.  Nothing to do yet.
            return;
        }
        Number                      refModelId = refModel.getSubModelId();

        
        if(pReferenceObject != null)
        {
            // Cannot set a datastore from the same model as the shortcut. 
            if ((modelId != null) && (refModelId != null) && (refModelId.longValue() == modelId.longValue()))
                throw new DomainRuntimeException(Messages.ERR_SHORTCUT_SAME_MODEL_AS_BASE, getName(), model.getName());  //$NON-NLS-1$
            
            // Check if there are other shortcuts to the same reference object in the model
            Collection<OdiDataStore> datastores = model.getDataStores();
            // The loop also visits this datastore, but only shortcuts to the same referenced id
            // are rejected, so re-pointing to a new reference is unaffected.
            for(OdiDataStore ds:datastores)
            {
                if(ds.isShortcut())
                {
                    Number refId = ds.getShortcutReferenceObject().getDataStoreId();
                    Number rId = pReferenceObject.getDataStoreId();
                    if((refId != null) && (rId != null)&&(refId.longValue() == rId.longValue()))
                    {
                        throw new DomainRuntimeException(Messages.ERR_SHORTCUT_WITH_SAME_REFERENCE_MODEL, getName());
                    }
                }
            }
        }
    }

    /**
     * Performs some validation on the proposed shortcut.
     * This method should be invoked prior to changing the value of the shortcut reference
     * in order to perform additional validations.
     *
     * @param pReferenceObject object to check
     */
    @Override public void checkValidReference(OdiDataStore pReferenceObject)
    {
        checkShortcutIsValid(pReferenceObject);
    }

    /**
     * Changes the shortcut reference to another object that has the same base object.
     *
     * @param pReferenceObject reference to shortcut
     * @return true if the reference was changed
     */
    @Override public boolean changeShortcutReferenceObject(OdiDataStore pReferenceObject)
    {
        // Check reference input value
        if (pReferenceObject == null)
        {
            return false;
        }

        // Check reference value changed
        OdiDataStore    referenceObject = getShortcutReferenceObject();
        OdiDataStore    baseObject = getShortcutBaseObject();
        // Only an existing shortcut can be re-pointed, and only to a reference that resolves to
        // the same base object. Any other case returns false without throwing.
        if ((referenceObject == null) || (baseObject == null))
        {
            return false;
        }
        if (pReferenceObject.equals(referenceObject))
        {
            return false;
        }

        // Resolve the base object ...
        OdiDataStore    refBaseObject;
        if (pReferenceObject.isShortcut())
        {
            refBaseObject = pReferenceObject.getShortcutBaseObject();
            if (refBaseObject == null)
            {
                return false;
            }
        }
        else
        {
            refBaseObject = pReferenceObject;
        }
        // ... check if base object changed.
        if (!refBaseObject.equals(baseObject))
        {
            return false;
        }


        // Check if the new shortcut is to be allowed ...
        checkShortcutIsValid(pReferenceObject);

        // Update the shortcut reference.
        shortcutReference.setValue(pReferenceObject);
        setShortcutBaseObject(refBaseObject);
        
        return true;
    }

    /**
     * For smart export, the location of this object, or null. This version of the
     * method points the data store's location to the location of the model's logical schema.
     * 
     * @param context the context for selecting the physical schema for the logical schema
     */
    public ILocation getObjectLocation(IContext context)
    {
        ILogicalSchema lSchema = this.getModel().getLogicalSchema();
        ILocation result;
        result = null;
        if (lSchema != null)
        {
            try
            {
                // Wrap the OdiLogicalSchema with the generic ILocation interface
                result = new oracle.odi.adapter.OdiLocationAdapter(lSchema,context);
            }
            catch (Exception ex)
            {
                throw new RuntimeException("Cannot create location adapter",ex);
            }
        }
        return result;
    }
    
    /**
     * For smart export, the location of this object or null in the case of CDC target. This version of the
     * method points the data store's location to the location of the target logical schema of the delivery process
     *
     * @param context the context for selecting the physical schema for the target logical schema
     */
    public ILocation getObjectLocationWithRemoteCDC(IContext context)
    {
        OdiLogicalSchema deliveryProcess = getModel().getReplicatProcess();        
        if (deliveryProcess == null || deliveryProcess.getTargetDatabaseLogicalSchema() == null)
        {
            return null;
        }

        ILocation result = null;
        try
        {
            // Wrap the OdiLogicalSchema with the generic ILocation interface
            result = new OdiLocationAdapter(deliveryProcess.getTargetDatabaseLogicalSchema(),context);
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Could not create location adapter.",ex);
        }
        return result;
    }
    
    /**
     * For smart export, the name of this object, preceded by the model's code.
     */
    public String getQualifiedName()
    {
        return getModel().getCode() + "." + getName();
    }

    
    @Override
    public Collection<IDataStoreRelationship> getOutboundRelationships()
    {
        Collection<OdiReference> outboundRefs = getRealObject().getOutboundReferences();
        List<IDataStoreRelationship> result = new ArrayList<IDataStoreRelationship>();
        // construct the OdiDataStoreRelationshipAdapters
        for (OdiReference ref: outboundRefs)
        {
            IDataStoreRelationship relAdapter = new OdiDataStoreAdapter.OdiDataStoreRelationshipAdapter(ref);
            result.add(relAdapter);
        }
        return result;
    }

    /**
     * @see oracle.odi.domain.adapter.IModelObject#isVirtual()
     */
    public boolean isVirtual()
    {
        return false;
    }

    /**
     * Gets GUID of shortcut entry if this entity is valid shortcut.
     * @return
     */
    @Override
    public String getShortcutGlobalId()
    {
        if(isShortcut())
        {
            return globalId;
        }
        return null;
    }

    
    /**
     * Gets integer representation of shortcut entity id. This method helps to bound shortcut with base entity. 
     * @deprecated use instead method getShortcutBigNumericId
     */
     
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public Integer getShortcutNumericId()
    {
        if(isShortcut())
        {
            return super.getNumericId();
        }
        return null;
    }

    /**
     * Gets integerrepresentation of shortcut entity id. This method help to bound shortcut with base entity. 
     */
     
    @SuppressWarnings("deprecation")
    @Override
    public Number getShortcutBigNumericId()
    {
        if(isShortcut())
        {
            return super.getBigNumericId();
        }
        return null;
    }

    @Override
    public IModelObject getRealModelObject()
    {
        return getRealObject();
    }

    @Override
    public boolean isShortcutModelObject()
    {
        return isShortcut();
    }
    
    /**
     * returns all  main partitions and sub partitions of this datastore
     *
     */
    @Override
    public Collection<OdiPartition> getPartitions()
    {
        // get all main partitions
        Collection<OdiMainPartition> mainPartition = getMainPartitions();
        List<OdiPartition> result = new ArrayList<OdiPartition>();
        result.addAll(mainPartition);
        // get subpartitions
        for(OdiMainPartition partition: mainPartition)
        {
            result.addAll(partition.getSubPartitions());
        }
        return result;        
    }

    /**
     * Returns value of cdc enabled flag 
     */
    @Override
    public boolean isChangeDataCaptureEnabled()
    {
        // getCdcDescriptor never returns null, but it throws when this datastore is a shortcut.
        CdcDescriptor cdcDesc = getCdcDescriptor();
        if(cdcDesc == null)
        {
            return false;
        }
        return cdcDesc.isCdcEnabled();
    }   
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDomainInterfaceType()
    {
        return oracle.odi.domain.adapter.relational.IDataStore.class.getName();
    }

    public static class HadoopStorageDescriptor extends PersistableValue
    {
        public static enum HiveRowFormat
        {
            DELIMITED,
            SERDE,
            BUILT_IN
        };

        private ValueHolderInterface formatType = new ValueHolder();
        private String serde;
        private String serdeProp;
        private String inputFormat;
        private String outputFormat;
        private String schemaFile;
        private boolean isHiveManaged = false;
        private boolean isHiveNative = false;
        private String hiveLocation;
        private int hiveBuckets;
        private HiveRowFormat rowFormat;
        private String escapeCharacter;
        private String collectionSeparator;
        private String mapKeysSeparator;
        private String nullDefinedAs;
        private String storageHandler;
        private String storageProperties;
        private String tableProperties;
        private FileDescriptor genericFileDescriptor;

        public OdiDataStoreFormatType getFormatType()
        {
            return (OdiDataStoreFormatType) ValueHolderHelper.getValue(formatType);
        }

        public void setFormatType(OdiDataStoreFormatType pFormatType)
        {
            formatType.setValue(pFormatType);
        }

        public String getSerde()
        {
            return serde;
        }

        public void setSerde(String pSerde)
        {
            serde = pSerde;
        }

        public String getSerdeProperties()
        {
            return serdeProp;
        }

        public void setSerdeProperties(String pSerdeProp)
        {
            serdeProp = pSerdeProp;
        }

        public String getInputFormat()
        {
            return inputFormat;
        }

        public void setInputFormat(String pInputFormat)
        {
            inputFormat = pInputFormat;
        }

        public String getOutputFormat()
        {
            return outputFormat;
        }

        public void setOutputFormat(String pOutputFormat)
        {
            outputFormat = pOutputFormat;
        }

        public String getSchemaFile()
        {
            return schemaFile;
        }

        public void setSchemaFile(String pSchemaFile)
        {
            schemaFile = pSchemaFile;
        }
        
        public boolean isHiveManaged()
        {
            return isHiveManaged;
        }

        public void setHiveManaged(boolean pIsHiveManaged)
        {
            isHiveManaged = pIsHiveManaged;
        }

        public boolean isHiveNative()
        {
            return isHiveNative;
        }

        public void setHiveNative(boolean pIsHiveNative)
        {
            isHiveNative = pIsHiveNative;
        }

        public String getHiveLocation()
        {
            return hiveLocation;
        }

        public void setHiveLocation(String pHiveLocation)
        {
            hiveLocation = pHiveLocation;
        }

        public int getHiveBuckets()
        {
            return hiveBuckets;
        }

        public void setHiveBuckets(int pHiveBuckets)
        {
            hiveBuckets = pHiveBuckets;
        }

        public HiveRowFormat getHiveRowFormat()
        {
            return rowFormat;
        }

        public void setHiveRowFormat(HiveRowFormat pRowFormat)
        {
            rowFormat = pRowFormat;
        }

        public String getEscapeCharacter()
        {
            return escapeCharacter;
        }

        public void setEscapeCharacter(String pEscapeCharacter)
        {
            escapeCharacter = pEscapeCharacter;
        }

        public String getCollectionSeparator()
        {
            return collectionSeparator;
        }

        public void setCollectionSeparator(String pCollectionSeparator)
        {
            collectionSeparator = pCollectionSeparator;
        }

        public String getMapKeysSeparator()
        {
            return mapKeysSeparator;
        }

        public void setMapKeysSeparator(String pMapKeysSeparator)
        {
            mapKeysSeparator = pMapKeysSeparator;
        }

        public String getNullDefinedAs()
        {
            return nullDefinedAs;
        }

        public void setNullDefinedAs(String pNullDefinedAs)
        {
            nullDefinedAs = pNullDefinedAs;
        }

        public String getStorageHandler()
        {
            return storageHandler;
        }

        public void setStorageHandler(String pStorageHandler)
        {
            storageHandler = pStorageHandler;
        }

        public String getStorageProperties()
        {
            return storageProperties;
        }

        public void setStorageProperties(String pStorageProperties)
        {
            storageProperties = pStorageProperties;
        }

        public String getTableProperties()
        {
            return tableProperties;
        }

        public void setTableProperties(String pTableProperties)
        {
            tableProperties = pTableProperties;
        }

        public String getFieldSeparator()
        {
            return getGenericFileDescriptor().getFieldSeparator();
        }

        public void setFieldSeparator(String pFieldSeparator)
        {
            getGenericFileDescriptor().fieldSeparator = pFieldSeparator;
        }
        
        public String getRowSeparator()
        {
            return getGenericFileDescriptor().getRowSeparator();
        }

        public void setRowSeparator(String pRowSeparator)
        {
            getGenericFileDescriptor().rowSeparator = pRowSeparator;
        }
        
        public String getTextDelimiter()
        {
            return getGenericFileDescriptor().getTextDelimiter();
        }

        public void setTextDelimiter(String pTextDelimiter)
        {
            getGenericFileDescriptor().textDelimiter = pTextDelimiter;
        }
        
        public String getDecimalSeparator()
        {
            return getGenericFileDescriptor().getDecimalSeparator();
        }

        public void setDecimalSeparator(String pDecimalSeparator)
        {
            getGenericFileDescriptor().decimalSeparator = pDecimalSeparator;
        }
        
        public int getSkipHeadingLines()
        {
            return getGenericFileDescriptor().getSkipHeadingLines();
        }

        public void setSkipHeadingLines(int pSkipHeadingLines)
        {
            getGenericFileDescriptor().skipHeadingLines = pSkipHeadingLines;
        }

        private FileDescriptor getGenericFileDescriptor()
        {
            if(genericFileDescriptor == null)
            {
                // The separators start at the FileDescriptor defaults: delimited format, tab
                // fields and CR LF rows.
                genericFileDescriptor = new FileDescriptor();
            }
            return genericFileDescriptor;
        }
    }

    public HadoopStorageDescriptor getHadoopStorageDescriptor()
    {
        if(isShortcut())
        {
            return getRealObject().getHadoopStorageDescriptor();
        }
        else
        {
            // Share the datastore's file descriptor when the storage descriptor has none
            if (storageDescriptor != null && storageDescriptor.genericFileDescriptor == null)
            {
                // The shared instance is assigned by reference, not copied: Hadoop separator
                // setters then write into the datastore's own file descriptor, and changes made
                // through either object are seen by both.
                storageDescriptor.genericFileDescriptor = fileDescriptor;
            }
            return this.storageDescriptor;
        }
    }

    public void setHadoopStorageDescriptor(HadoopStorageDescriptor pHadoopStorageDescriptor)
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);

        this.storageDescriptor = pHadoopStorageDescriptor;
        
        // Use the storage descriptor's file descriptor as the datastore's one
        if ((storageDescriptor != null) && (storageDescriptor.genericFileDescriptor != null))
        {
            // The reverse of the sharing done in getHadoopStorageDescriptor: the storage
            // descriptor's file descriptor replaces the datastore's. This skips setFileDescriptor,
            // so the file-technology assertion is not applied here.
            this.fileDescriptor = storageDescriptor.genericFileDescriptor;
        }
    }

    /**
     * Gets a list containing the columns sorted by their SortByPosition values in ascending order
     * @return A list of columns sorted by their SortByPosition values
     */
    public Collection<OdiColumn> getSortByAttributes()
    {
        // The technology check runs before shortcut resolution, using this datastore's own model.
        Assert.isTrue(getModel().getTechnology().getInternalName().equals("HIVE"), Messages.ERR_OPER_NOT_SUPPORTED_FOR_TECHNO, getModel().getTechnology().getName());
        if (isShortcut())
        {
            return getRealObject().getSortByAttributes();
        }
        List<OdiColumn> sortByColumns = new ArrayList<OdiColumn>();

        for (OdiColumn col: columns)
        {
            if (col.getSortByPosition() != null)
            {
                sortByColumns.add(col);
            }
        }
        Collections.sort(sortByColumns, new Comparator<OdiColumn>()
        {
            @Override
            public int compare(OdiColumn p1, OdiColumn p2)
            {
                // Ties in sort-by position fall back to column position, so the order stays stable
                // for equal values.
                int sortByPos = p1.getSortByPosition() - p2.getSortByPosition();
                if (sortByPos != 0)
                {
                    return sortByPos;
                }
                else
                {
                    return p1.getPosition() - p2.getPosition();
                }
            }
        });

        return Collections.unmodifiableCollection(sortByColumns);
    }

    /**
     * Recalculates SortByPositions for all hive columns in datastore
     */
    public void recalculateHiveSortByPositions()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        Assert.isTrue(getModel().getTechnology().getInternalName().equals("HIVE"), Messages.ERR_OPER_NOT_SUPPORTED_FOR_TECHNO, getModel().getTechnology().getName());
        Collection<OdiColumn> sortByColumns = getSortByAttributes();
        // Sort positions are renumbered 10, 20, 30 and so on, leaving gaps so a column can later
        // be placed between two others.
        int sortByPosCounter = 10;

        for (OdiColumn col: sortByColumns)
        {
            col.setSortByPosition(sortByPosCounter);
            sortByPosCounter += 10;
        }
    }
    
    public String getTableProperties()
    {
        return getHadoopStorageDescriptor() != null ? getHadoopStorageDescriptor().getTableProperties() : null;
    }
    
    public void setTableProperties(String tableProperties)
    {
        HadoopStorageDescriptor hadoopDescriptor = getHadoopStorageDescriptor();
        if (hadoopDescriptor != null)
        {
            hadoopDescriptor.setTableProperties(tableProperties);
        } else
        {
            // A storage descriptor is created only on demand. setHadoopStorageDescriptor throws
            // when this datastore is a shortcut.
            hadoopDescriptor = new HadoopStorageDescriptor();
            hadoopDescriptor.setTableProperties(tableProperties);
            setHadoopStorageDescriptor(hadoopDescriptor);
        }
    }
    
    public OdiDataStoreFormatType getTableFormatType()
    {
        return getHadoopStorageDescriptor() != null ? getHadoopStorageDescriptor().getFormatType() : null;
    }

    public void setTableFormatType(OdiDataStoreFormatType dataStoreFormatType)
    {
        HadoopStorageDescriptor hadoopDescriptor = getHadoopStorageDescriptor();
        if (hadoopDescriptor != null)
        {
            hadoopDescriptor.setFormatType(dataStoreFormatType);
        }
        else
        {
            hadoopDescriptor = new HadoopStorageDescriptor();
            hadoopDescriptor.setFormatType(dataStoreFormatType);
            setHadoopStorageDescriptor(hadoopDescriptor);
        }
    }

    @Override
    public boolean isInstanceLevelSecurityNeeded()
    {
        return true;
    }

    //
    // Static definitions
    //
    final static MessageHandle  shortcutModelCompatabilityMessage = Messages.ERR_SHORTCUT_INCONSISTENT_TECH;
    final static MessageHandle  shortcutAccessMessage = Messages.ERR_SHORTCUT_NOT_LEGAL;
}
