package oracle.odi.domain.project.interfaces;

import com.torrorix.tools.core.SnpsPrintfFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.Dataset;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.domain.relational.IKey;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A source datastore, part of a data set.
 */
public class SourceDataStore extends AbstractRepositoryEntity implements IInterfaceSubComponent, IDataStore<ISourceColumn, IKey<ISourceColumn>> {

  /**
   * The maximum length allowed for source datastore aliases.
   */
  public static final int ALIAS_MAX_LENGTH = 128;

  /**
   * Returns this component's unique internal identifier.
   * @return this component's unique internal identifier.
   */
  public Serializable getInternalId() {
    return getSourceDataStoreId();
  }

  private Number sourceDataStoreId;

  private ValueHolderInterface dataSet = new ValueHolder();

  private boolean journalized;

  private String alias;

  private int order;

  private ValueHolderInterface underlyingOdiDataStore = new ValueHolder();

  private ValueHolderInterface underlyingOdiInterface = new ValueHolder();

  private ValueHolderInterface sourceSet = new ValueHolder();

  private ValueHolderInterface underlyingOdiDataStoreShortcut = new ValueHolder();

  private ValueHolderInterface underlyingOdiInterfaceShortcut = new ValueHolder();

  private ValueHolderInterface forcedContext = new ValueHolder();

  private String contextCode;

  private ValueHolderInterface lSchema = new ValueHolder();

  private String lschemaName;

  private boolean selectLookup;

  private boolean lookup;

  private ValueHolderInterface partition = new ValueHolder();

  private Number partitionId;

  private boolean mDirtySourceColumns = true;

  private Map<String, ISourceColumn> mSourceColumnsMap = null;

  private List<ISourceColumn> mAllColumnsList = null;

  private List<SourceColumn> mSourceColumnsList = null;

  private List<JournalizedSourceColumn> mJournalizedSourceColumnList = null;

  private boolean subInterfaceAsDerived;

  private String tableName;

  /**
   * Constructor
   */
  private SourceDataStore() {
  }

  /**
   * Constructor
   * @param pDataSet DataSet.
   * @param pJournalized Is journalized.
   * @param pAlias Datastore alias.
   * @param pOrder given order number.
   * @param pUnderlyingOdiDataStore OdiDataStore that is underlying. Must not be null.
   */
  public SourceDataStore(DataSet pDataSet, boolean pJournalized, String pAlias, int pOrder, OdiDataStore pUnderlyingOdiDataStore) {
    Assert.notNull(pDataSet);
    Assert.notNull(pUnderlyingOdiDataStore);

    construct12cObject(pDataSet, pJournalized, pAlias, pOrder, pUnderlyingOdiDataStore);
    pDataSet.addSourceDataStore(this);

    setLogicalSchema(pUnderlyingOdiDataStore.getModel().getLogicalSchema());
  }

  /**
   * Constructor
   * @param pDataSet DataSet.
   * @param pJournalized Is journalized.
   * @param pAlias Datastore alias.
   * @param pOrder given order number.
   * @param pUnderlyingOdiInterface OdiInterface that is underlying. Must not be null.
   */
  public SourceDataStore(DataSet pDataSet, boolean pJournalized, String pAlias, int pOrder, OdiInterface pUnderlyingOdiInterface) {
    Assert.notNull(pDataSet);
    Assert.notNull(pUnderlyingOdiInterface);

    construct12cObject(pDataSet, pJournalized, pAlias, pOrder, pUnderlyingOdiInterface);
    pDataSet.addSourceDataStore(this);

    setLogicalSchema(pUnderlyingOdiInterface.getRealObject().getTargetDataStore().getLogicalSchema());
  }

  /**
   * Constructor
   * @param pDataSet DataSet.
   * @param pJournalized Is journalized.
   * @param pAlias Datastore alias.
   * @param pOrder given order number.
   */
  public SourceDataStore(DataSet pDataSet, boolean pJournalized, String pAlias, int pOrder) {
    Assert.notNull(pDataSet);

    construct12cObject(pDataSet, pJournalized, pAlias, pOrder);
    pDataSet.addSourceDataStore(this);
  }

  /**
   * Gets this datastore alias.
   * @return datastore alias as a String.
   */
  public String getAlias() {
    return getCompAlias();
  }

  /**
   * Sets datastore alias to the specified value
   * @param pAlias the new datastore alias
   */
  public void setAlias(final String pAlias) {
    setCompAlias(pAlias);
  }

  /**
   * Returns the journalizing status for this Datastore
   * @return a boolean
   */
  public boolean isJournalized() {
    return isCompJournalized();
  }

  /**
   * Sets the journalizing status of this Datastore
   * @param pJournalized boolean journalized
   */
  public void setJournalized(boolean pJournalized) {
    setCompJournalized(pJournalized);
  }

  /**
   * Returns the order of this Datastore
   * @return an int with the order value for this Datastore
   */
  public int getOrder() {
    return getCompOrder();
  }

  /**
   * Sets the order of this Datastore
   * @param pOrder datastore order
   */
  public void setOrder(int pOrder) {
    setCompOrder(pOrder);
  }

  /**
   * @return the SourceSet containing this SourceDataStore.
   */
  public SourceSet getSourceSet() {
    return getCompSourceSet();
  }

  /**
   * Sets the source set containing this datastore.
   * @param pSourceSet SourceSet.
   */
  public void setSourceSet(final SourceSet pSourceSet) {
    setCompSourceSet(pSourceSet);
  }

  /**
   * @return DataSet that contains this Datastore.
   */
  public DataSet getDataSet() {
    return getCompDataSet();
  }

  /**
   * @return underlying OdiInterface
   */
  public OdiInterface getUnderlyingOdiInterface() {
    return getCompUnderlyingOdiInterface();
  }

  /**
   * @return underlying OdiDataStore
   */
  public OdiDataStore getUnderlyingOdiDataStore() {
    return getCompUnderlyingOdiDataStore();
  }

  /**
   * Gets the underlying OdiInterface shortcut.
   * @return underlying OdiInterface Shortcut.
   */
  public OdiInterface getUnderlyingOdiInterfaceShortcut() {
    return getCompUnderlyingOdiInterfaceShortcut();
  }

  /**
   * @return true if this source uses an underlying OdiDataStore, false otherwise.
   */
  public boolean hasUnderlyingOdiDataStore() {
    return getUnderlyingOdiDataStore() != null;
  }

  /**
   * @return true if this source uses an underlying OdiInterface, false otherwise.
   */
  public boolean hasUnderlyingOdiInterface() {
    return getUnderlyingOdiInterface() != null;
  }

  /**
   * @return true if this source uses an underlying OdiInterface shortcut or OdiDataStore shortcut.
   */
  public boolean hasUnderlyingShortcut() {
    // Only the shortcut slot that matches the source kind is checked. A datastore source never
    // reports an interface shortcut.
    if (hasUnderlyingOdiDataStore())
      return getUnderlyingOdiDataStoreShortcut() != null;
    return getUnderlyingOdiInterfaceShortcut() != null;
  }

  /**
   * @return OdiInterface shortcut or OdiDataStore shortcut used by the Interface.
   */
  public IOdiShortcutable<?> getUnderlyingShortcut() {
    IOdiShortcutable<?> shortcut = getUnderlyingOdiDataStoreShortcut();
    if (shortcut == null)
      shortcut = getUnderlyingOdiInterfaceShortcut();

    return shortcut;
  }

  /**
   * @return underlying OdiDataStore shortcut.
   */
  public OdiDataStore getUnderlyingOdiDataStoreShortcut() {
    return getCompUnderlyingOdiDataStoreShortcut();
  }

  /**
   * @return OdiDataStore or OdiInterface in underlying position, which is the parent entity for security.
   */
  public IRepositoryEntity getSecurityContainer() {
    if (getUnderlyingOdiDataStore() != null)
      return getUnderlyingOdiDataStore();

    return getUnderlyingOdiInterface();
  }

  /**
   * @return the underlying Datastore.
   */
  public IDataStore<? extends IColumn, ? extends IKey> getUnderlyingDataStore() {
    if (getUnderlyingOdiInterface() == null)
      return getUnderlyingOdiDataStore();

    return getUnderlyingOdiInterface().getTargetDataStore();
  }

  /**
   * @return Internal id.
   */
  public Number getSourceDataStoreId() {
    return getCompSourceDataStoreId();
  }

  /**
   * Gets the context forced on this component.<br/>
   * @return the forced context, null if none.
   */
  public OdiContext getForcedContext() {
    return getCompForcedContext();
  }

  /**
   * Sets the context forced on this component.
   * @param pForcedContext OdiContext.
   */
  public void setForcedContext(OdiContext pForcedContext) {
    setCompForcedContext(pForcedContext);
  }

  /**
   * Sets the context code on this component.
   * @param pContextCode OdiContext code.
   */
  public void setContextCode(String pContextCode) {
    setCompContextCode(pContextCode);
  }

  /**
   * Gets the associated OdiLogicalSchema for this source.
   * @return OdiLogicalSchema or null if there is no associated OdiLogicalSchema.
   */
  public OdiLogicalSchema getLogicalSchema() {
    OdiLogicalSchema logicalSchema = null;

    // The first non-null underlying object sets the schema, in this order: datastore shortcut,
    // real datastore, then interface target. If it differs from the stored schema, the stored one
    // is overwritten before it is returned.
    if (getUnderlyingOdiDataStoreShortcut() != null)
      logicalSchema = getUnderlyingOdiDataStoreShortcut().getModel().getLogicalSchema();
    else if (getUnderlyingOdiDataStore() != null)
      logicalSchema = getUnderlyingOdiDataStore().getModel().getLogicalSchema();
    else if (getUnderlyingOdiInterface() != null)
      logicalSchema = getUnderlyingOdiInterface().getTargetDataStore().getLogicalSchema();

    // In redirect mode setLogicalSchema stores nothing, so the value returned comes from the 12c
    // component, not from this lookup.
    if ((logicalSchema != null) && (!logicalSchema.equals(getCompLogicalSchema()))) {
      setLogicalSchema(logicalSchema);
    }

    return getCompLogicalSchema();
  }

  /**
   * Sets the logical schema of this component.<br/>
   * This does not effect the underlying object. It is used instead to track the schema object separately from the underlying object.
   * @param pSchema - OdiLogicalSchema.
   */
  public void setLogicalSchema(OdiLogicalSchema pSchema) {
    setCompLogicalSchema(pSchema);
  }

  /**
   * Sets the logical schema of this datastore.<br/>
   * @param pLschemaName - schema name that identifies the <code>OdiLogicalSchema</code>.
   */
  public void setLschemaName(String pLschemaName) {
    setCompLschemaName(pLschemaName);
  }

  /**
   * Returns the source or journalized column with the given name.
   * @param pName name.
   * @return the matching column, or null if there is none.
   */
  public ISourceColumn getColumn(final String pName) {
    prepareSourceColumns();
    ISourceColumn found = mSourceColumnsMap.get(pName);
    return found;
  }

  /**
   * Rebuilds the column caches only after refreshColumns(), setCompJournalized in local mode, or
   * first use has marked them dirty. It is synchronized so two threads cannot interleave the three
   * list and map rebuilds.
   */
  private synchronized void prepareSourceColumns() {
    if (mDirtySourceColumns) {
      mSourceColumnsMap = new LinkedHashMap<String, ISourceColumn>();
      mAllColumnsList = new ArrayList<ISourceColumn>();
      mSourceColumnsList = new ArrayList<SourceColumn>();

      if (getBoundOdiDataStore() != null) {
        IDataStore ds = getBoundOdiDataStore();

        List<IColumn> columns = new ArrayList<IColumn>();
        if (ds instanceof OdiDataStore) {
          OdiDataStore datastore = ((OdiDataStore) getBoundOdiDataStore()).getRealObject();

          for (OdiColumn odiCol : datastore.getColumns())
            columns.add(odiCol);
        } else if (ds instanceof OdiInterface.TargetDataStore) {
          OdiInterface.TargetDataStore tds = (OdiInterface.TargetDataStore) ds;

          for (TargetColumn targetCol : tds.getColumns())
            columns.add(targetCol);
        } else {
          int i = 0;
        }

        for (IColumn column : columns) {
          SourceColumn sourceColumn = new SourceColumn(this, column);
          // A column name that appears twice replaces the earlier map entry but still gets its own
          // entry in both lists. After that, getColumns() and getSourceColumns() can differ in
          // size.
          mSourceColumnsMap.put(column.getName(), sourceColumn);
          mAllColumnsList.add(sourceColumn);
          mSourceColumnsList.add(sourceColumn);
        }
      }

      // Journalized columns go in after the bound columns. A journal column whose name clashes
      // with a bound column replaces it in the map but not in mSourceColumnsList.
      if (isJournalized()) {
        // getJournalizedColumns() fills mJournalizedSourceColumnList, and the loop below reads it.
        // The loop must stay after this call, or it iterates over null the first time.
        mAllColumnsList.addAll(getJournalizedColumns());

        for (JournalizedSourceColumn journalizedSourceColumn : mJournalizedSourceColumnList) {
          mSourceColumnsMap.put(journalizedSourceColumn.getName(), journalizedSourceColumn);
        }
      }

      mDirtySourceColumns = false;
    }
  }

  /**
   * Return a list of the Journalized columns for this SourceDataStore.
   * @return a Collection of Journalized columns for this SDS
   */
  public List<JournalizedSourceColumn> getJournalizedColumns() {
    // Throws unless the source is journalized. prepareSourceColumns only calls this under the same
    // check.
    Assert.isTrue(isJournalized(), Messages.ERR_PROJECT_CANNOT_GET_THE_JOURNALIZED_COLUMNS,
        new Object[] { });

    // The three journal columns are made once and then reused. Later refreshes add these same
    // instances again instead of new ones.
    if (mJournalizedSourceColumnList == null) {
      mJournalizedSourceColumnList = new ArrayList<JournalizedSourceColumn>();
      mJournalizedSourceColumnList.add(new JournalizedSourceColumn(this, "JRN_SUBSCRIBER", null, 10, 10));
      mJournalizedSourceColumnList.add(new JournalizedSourceColumn(this, "JRN_FLAG", null, 10, 10));
      mJournalizedSourceColumnList.add(new JournalizedSourceColumn(this, "JRN_DATE", null, 10, 10));
    }

    return mJournalizedSourceColumnList;
  }

  public List<ISourceColumn> getColumns() {
    prepareSourceColumns();
    // Returns a fresh copy in map insertion order: bound columns first, then journal columns not
    // hidden by a bound name. Callers can change the copy without touching the cache.
    return new ArrayList<ISourceColumn>(mSourceColumnsMap.values());
  }

  /**
   * @return list of SourceColumns
   */
  public List<SourceColumn> getSourceColumns() {
    prepareSourceColumns();
    // Returns the cached list itself, not a copy. Changes made by the caller show up in every
    // later call until the next rebuild.
    return mSourceColumnsList;
  }

  public Collection<IKey<ISourceColumn>> getKeys() {
    return new ArrayList<IKey<ISourceColumn>>();
  }

  /**
   * Returns name, alias, or generated name of this SDS
   * @return the name of the SDS, alias or odiinterface/datastore
   */
  public String getName() {
    if (getUnderlyingOdiDataStore() != null) {
      return getUnderlyingOdiDataStore().getName();
    } else if (getUnderlyingOdiInterface() != null) {
      return getUnderlyingOdiInterface().getName();
    } else {
      return getAlias();
    }
  }

  /**
   * Indicates if the DataStore is used as a lookup table.
   * @return true if the Datastore is used as a lookup.
   */
  public boolean isLookup() {
    return isCompLookup();
  }

  /**
   * Sets whether this component is a lookup.
   * @param pLookup - boolean.
   */
  public void setLookup(boolean pLookup) {
    setCompLookup(pLookup);
  }

  /**
   * Indicates if the Datastore is used as a lookup table and the result can be selected from the expression or the
   * looup data.
   * @return true if the Datastore is used as a lookup and the result can be selected.
   */
  public boolean isSelectLookup() {
    // Asking for select-lookup on a source that is not a lookup throws instead of returning false.
    Assert.isTrue(isLookup(), Messages.ERR_PROJECT_DATASTORE_ISNT_A_LOOKUP, new Object[] { });
    return isCompSelectLookup();
  }

  /**
   * Sets the select lookup mode. This property only makes sense if this SDS is used as a lookup table.
   * @param pSelectLookup - boolean.
   */
  public void setSelectLookup(boolean pSelectLookup) {
    setCompSelectLookup(pSelectLookup);
  }

  /**
   * This method returns the current Partition on this Datastore.
   * @return OdiPartition of datastore.
   */
  public OdiPartition getPartition() {
    return getCompPartition();
  }

  /**
   * Sets the partition for this datastore.
   * @param pPartition OdiPartition to set.
   */
  public void setPartition(OdiPartition pPartition) {
    setCompPartition(pPartition);
  }

  /**
   * Sets the partition ID for this datastore.
   * @param pPartitionId - Number partitionId
   */
  public void setPartitionId(Number pPartitionId) {
    setCompPartitionId(pPartitionId);
  }

  /**
   * Indicates if the OdiInterface associated with this SDS is used as a Derived Select or a "Temporary Interface".
   * @return true if underlying OdiInterface is used as a Derived Select.
   */
  public boolean isSubInterfaceAsDerived() {
    return isCompSubInterfaceAsDerived();
  }

  /**
   * Sets whether the OdiInterface associated with this SDS is used as a subquery in a select or a
   * "Temporary Interface".
   * @param pSubInterfaceAsDerived - boolean.
   */
  public void setSubInterfaceAsDerived(boolean pSubInterfaceAsDerived) {
    setCompSubInterfaceAsDerived(pSubInterfaceAsDerived);
  }

  /**
   * @return the sub component description of this component in the default locale.
   */
  public String getSubComponentDescription() {
    return getSubComponentDescription(Locale.getDefault());
  }

  /**
   * Returns the localized sub component description of this component, formatted with its alias.
   * @param pLocale Locale.
   * @return the sub component description of this component.
   */
  public String getSubComponentDescription(Locale pLocale) {
    ResourceBundle rb = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface", pLocale);
    return new SnpsPrintfFormat(rb.getString("SourceDataStore.SubComponentName")).sprintf(getAlias());
  }

  /**
   * Gets the table name for this component.
   * @return the table name.
   */
  public String getTableName() {
    return getCompTableName();
  }

  /**
   * Sets the table name for this component.<br/>
   * This only set the table name property of this component. It does not change the name of the underlying object.
   * @param pTableName - String table name to set.
   */
  public void setTableName(String pTableName) {
    setCompTableName(pTableName);
  }

  /**
   * Marks the columns of this object as dirty, so that they are rebuilt upon next access.
   */
  public void refreshColumns() {
    mDirtySourceColumns = true;

  }

  /**
   * Sets the underlying OdiInterface linked to this DataStore. This will automatically call <code>refreshColumns()</code>
   * @param pOdiInterface - OdiInterface to set.
   */
  public void setUnderlyingOdiInterface(OdiInterface pOdiInterface) {
    setCompUnderlyingOdiInterface(pOdiInterface);
    // The shortcut slot is updated only in local mode. In redirect mode
    // setCompUnderlyingOdiInterface has already rebuilt the 12c component.
    if (!shouldRedirect())
      setCompUnderlyingOdiInterfaceShortcut(pOdiInterface, false);
    refreshColumns();
  }

  /**
   * Sets the underlying OdiInterface linked to this DataStore. This will <b>not</b> automatically call
   * <code>refreshColumns()</code>.
   * @param pScOdiInterface - OdiInterface to set.
   */
  public void setUnderlyingScOdiInterface(OdiInterface pScOdiInterface) {
    setCompUnderlyingOdiInterfaceShortcut(pScOdiInterface, true);
  }

  /**
   * Sets the underlying OdiDataStore linked to this DataStore. This will automatically call <code>refreshColumns()</code>
   * @param pOdiDataStore - OdiDataStore to set.
   */
  public void setUnderlyingOdiDataStore(OdiDataStore pOdiDataStore) {
    setCompUnderlyingOdiDataStore(pOdiDataStore);
    if (!shouldRedirect())
      setCompUnderlyingOdiDataStoreShortcut(pOdiDataStore, false);
    refreshColumns();
  }

  public void setDataStoreToMissingReference(MapReference missingRef) {
    try {
      Dataset dataset = getDataSet().get12cObject();
      // Creates a DATASTORE component named after the reference only when none exists yet. An
      // existing component keeps its name and just gets rebound.
      if (datastoragedele == null)
        datastoragedele =  (DatastoreComponent) dataset.createComponent("DATASTORE", missingRef.getName());
      
      datastoragedele.getConcreteComponent().internalSetBoundObjectReference(missingRef );
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  /**
   * Sets the underlying OdiDataStore linked to this DataStore. This will <b>not</b> automatically call
   * <code>refreshColumns()</code>.
   * @param pScOdiDataStore - OdiDataStore to set.
   */
  public void setUnderlyingScOdiDataStore(OdiDataStore pScOdiDataStore) {
    setCompUnderlyingOdiDataStoreShortcut(pScOdiDataStore, true);
  }

  /* backward compatible work */

  private boolean retrieveMode = false;

  private DataStorageDelegate datastoragedele = null;

  private boolean isLookup = false;

  private ReusableMappingComponent reusableMapComp = null;

  private OdiInterface underlyingInterface = null;

  private DataSet odiDataSet = null;

  private Map<String, String> propMap = new LinkedHashMap<String, String>();

  private LookupComponent lookupComp = null;

  /**
   * Get the 12c DataStorageDelegate object.
   * @return the 12c DataStorageDelegate object.
   * @category 12c migration
   */
  public DataStorageDelegate get12cDataStorageDele() {
    return datastoragedele;
  }

  /**
   * Set the 12c DataStorageDelegate object.
   * @param datastoragedele DataStorageDelegate.
   * @category 12c migration
   */
  public void set12cDataStorageDele(DataStorageDelegate datastoragedele) {
    this.datastoragedele = datastoragedele;
  }

  /**
   * Get the 12c DatastoreComponent object.
   * @return the 12c DatastoreComponent object.
   * @category 12c migration
   */
  public DatastoreComponent get12cDatastoreComponent() {
    if (this.datastoragedele != null && this.datastoragedele instanceof DatastoreComponent)
      return (DatastoreComponent) this.datastoragedele;
    return null;
  }

  /**
   * Get the 12c ReusableMappingComponent object.
   * @return the 12c ReusableMappingComponent object.
   * @category 12c migration
   */
  public ReusableMappingComponent get12cReusableMappingComponent() {
    return reusableMapComp;
  }

  /**
   * Get the top 12c map component.
   * @return DatastoreComponent or ReusableMappingComponent.
   * @category 12c migration
   */
  public IMapComponent get12cMapComponent() {
    return (datastoragedele != null) ? datastoragedele : reusableMapComp;
  }

  /**
   * Set the 12c ReusableMappingComponent object.
   * @param reusableMapComp ReusableMappingComponent.
   * @category 12c migration
   */
  public void set12cReusableMappingComponent(ReusableMappingComponent reusableMapComp) {
    this.reusableMapComp = reusableMapComp;
  }

  /* internal methods */
  private boolean shouldRedirect() {
    // Redirect mode sends each accessor to the 12c component instead of the local fields.
    // retrieveMode turns redirect off while a retrieveSourceDataStore factory fills in the raw
    // fields, so those assignments skip the 12c plumbing.
    return (OdiInterface.isRedirectMode() && (retrieveMode == false));
  }

  private void handleException(Exception e) {
    if ((odiDataSet != null) && (odiDataSet.getInterface() != null))
      odiDataSet.getInterface().handleException(e);
    else
      OdiInterface.logException(e);
  }

  private DataStorageDelegate construct12cObject(DataSet pDataSet, boolean pJournalized, String pAlias, int pOrder, OdiDataStore pUnderlyingOdiDataStore) {

    // Local mode fills the persisted fields directly. A shortcut is kept in its own slot, and the
    // underlying slot always gets the real object.
    if (!shouldRedirect()) {
      dataSet.setValue(pDataSet);
      journalized = pJournalized;
      alias = pAlias;
      order = pOrder;

      if (pUnderlyingOdiDataStore.isShortcut())
        underlyingOdiDataStoreShortcut.setValue(pUnderlyingOdiDataStore);
      else
        underlyingOdiDataStoreShortcut.setValue(null);

      underlyingOdiDataStore.setValue(pUnderlyingOdiDataStore.getRealObject());

      // Set default table name.
      tableName = pUnderlyingOdiDataStore.getName();

      return null;
    }

    try {
      Dataset dataset = pDataSet.get12cObject();
      // In redirect mode the 12c dataset creates the source component. The alias becomes the
      // component name, so getAlias() reads it back from there.
      datastoragedele = dataset.addSource(pUnderlyingOdiDataStore, null);

      // Use the alias as the component name.
      datastoragedele.setName(pAlias);
      setTableName(pUnderlyingOdiDataStore.getName());

      setAlias(pAlias);
      setOrder(pOrder);
      odiDataSet = pDataSet;
      reusableMapComp = null;

      // Only DatastoreComponent carries journalizing. Other delegates ignore pJournalized. The
      // journalized filter starts out empty.
      if (datastoragedele instanceof DatastoreComponent) {
        ((DatastoreComponent) datastoragedele).setJournalizedDataOnly(pJournalized);
        ((DatastoreComponent) datastoragedele).setJournalizedFilter("");
      }
      return datastoragedele;
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private ReusableMappingComponent construct12cObject(DataSet pDataSet, boolean pJournalized, String pAlias, int pOrder, OdiInterface pUnderlyingOdiInterface) {

    if (!shouldRedirect()) {
      dataSet.setValue(pDataSet);
      journalized = pJournalized;
      alias = pAlias;
      order = pOrder;
      underlyingOdiInterfaceShortcut.setValue(pUnderlyingOdiInterface.isShortcut() ? pUnderlyingOdiInterface : null);
      underlyingOdiInterface.setValue(pUnderlyingOdiInterface.getRealObject());

      return null;
    }

    try {
      Dataset dataset = pDataSet.get12cObject();
      odiDataSet = pDataSet;
      datastoragedele = null;
      underlyingInterface = pUnderlyingOdiInterface;

      reusableMapComp =
          new ReusableMappingComponent(dataset.getConcreteComponent(),
                                       pUnderlyingOdiInterface.getReusableMappingForTempTable(),
                                       pAlias);

      dataset.afterAddComponent(reusableMapComp);

      // Records the interface's global id so the getCompUnderlyingOdiInterface getters can find
      // the mapping again after a reload.
      setIncompatible11gPropTo12cObject("underlyingMapping", pUnderlyingOdiInterface.getGlobalId());

      setAlias(pAlias);
      setOrder(pOrder);

      setTableName(pUnderlyingOdiInterface.getRealObject().getBoundTempTargetTable().getName());

      // Use the target datastore name as the component description.
      reusableMapComp.setDescription(pUnderlyingOdiInterface.getTargetDataStore().getName());

      return reusableMapComp;
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private DataStorageDelegate construct12cObject(DataSet pDataSet, boolean pJournalized, String pAlias, int pOrder) {
    if (!shouldRedirect()) {
      dataSet.setValue(pDataSet);
      journalized = pJournalized;
      alias = pAlias;
      order = pOrder;
      return null;
    }

    try {
      Dataset dataset = pDataSet.get12cObject();
      DatastoreComponent datastorecomp = (DatastoreComponent) dataset.createComponent("DATASTORE", pAlias);
      datastoragedele = datastorecomp;
      reusableMapComp = null;
      setAlias(pAlias);
      setOrder(pOrder);
      odiDataSet = pDataSet;
      datastorecomp.setBooleanPropertyValue("JOURNALIZING_ENABLED", pJournalized);
      datastorecomp.setJournalizedFilter(""); // initialize the filter to empty
      return datastoragedele;
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  /* components mapping methods */
  private void setCompOrder(int order) {
    if (!shouldRedirect()) {
      this.order = order;
      return;
    }

    try {
      if (datastoragedele != null) {
        datastoragedele.setDatastoreOrder(order);
      }

      setIncompatible11gPropTo12cObject("order", String.valueOf(order));
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private Number getCompSourceDataStoreId() {
    if (!shouldRedirect()) {
      return sourceDataStoreId;
    }

    try {
      if (get12cMapComponent() == null)
        return null;

      return (Number) get12cMapComponent().getInternalId();
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private DataSet getCompDataSet() {
    if (!shouldRedirect())
      return (DataSet) ValueHolderHelper.getValue(dataSet);

    try {
      return odiDataSet;
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private boolean isCompJournalized() {
    if (!shouldRedirect())
      return journalized;

    try {
      if (datastoragedele == null) {
        return false;
      }

      if (!(datastoragedele instanceof DatastoreComponent)) {
        return false;
      }

      return ((DatastoreComponent) datastoragedele).getBooleanPropertyValue("JOURNALIZING_ENABLED");
    }
    catch (Exception e) {
      handleException(e);
      return false;
    }
  }

  private void setCompJournalized(boolean pJournalized) {
    if (!shouldRedirect()) {
      journalized = pJournalized;
      mDirtySourceColumns = true;

      return;
    }

    if (datastoragedele != null && datastoragedele instanceof DatastoreComponent) {
      try {
        ((DatastoreComponent) datastoragedele).setBooleanPropertyValue("JOURNALIZING_ENABLED",
                                                                       pJournalized);
      }
      catch (Exception e) {
        handleException(e);
      }
    }
  }

  private String getCompAlias() {
    if (!shouldRedirect())
      return alias;

    try {
      if (get12cMapComponent() == null)
        return null;

      return get12cMapComponent().getName();
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private void setCompAlias(String pAlias) {
    if (!shouldRedirect()) {
      alias = pAlias;
    } else {
      try {
        if (get12cMapComponent() != null)
          get12cMapComponent().setName(pAlias);
      }
      catch (Exception e) {
        handleException(e);
      }
    }
  }

  private int getCompOrder() {
    if (!shouldRedirect())
      return order;

    try {
      if (datastoragedele != null) {
        return datastoragedele.getDatastoreOrder();
      }

      // With no delegate, the order comes from the stored legacy property. A missing or empty
      // value counts as 0. A non-numeric value makes parseInt throw, which is handled, and 0 is
      // returned.
      String order = getIncompatible11gPropFrom12cObject("order");
      if (order == null || order.equals("")) {
        order = "0";
      }

      return Integer.parseInt(order);
    }
    catch (Exception e) {
      handleException(e);
      return 0;
    }
  }

  private OdiDataStore getCompUnderlyingOdiDataStore() {
    if (!shouldRedirect())
      return (OdiDataStore) ValueHolderHelper.getValue(underlyingOdiDataStore);

    try {
      if (reusableMapComp != null)
        return null;

      if (datastoragedele == null)
        return null;

      OdiDataStore ds = (OdiDataStore) datastoragedele.getBoundObject();
      // The bound object may be a shortcut. The shortcut's referenced object is returned, so this
      // getter gives the non-shortcut datastore whenever the bound one is a shortcut.
      if (ds == null || !ds.isShortcut())
        return ds;

      return ds.getShortcutReferenceObject();
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private OdiInterface getCompUnderlyingOdiInterfaceShortcut() {
    if (!shouldRedirect())
      return (OdiInterface) ValueHolderHelper.getValue(underlyingOdiInterfaceShortcut);

    try {
      if (reusableMapComp == null)
        return null;

      if (underlyingInterface != null && underlyingInterface.isShortcut()) {
        return underlyingInterface;
      }

      String mapGlobalId = getIncompatible11gPropFrom12cObject("underlyingMapping");
      if (mapGlobalId == null)
        return null;

      ITopLinkOdiEntityManager em = odiDataSet.getInterface().getEntityManager();
      Mapping underlyingMapping = (Mapping) em.getFinder(Mapping.class).findByGlobalId(mapGlobalId);
      // A global id that names a non-shortcut mapping returns null and leaves the cache as it is.
      // The non-shortcut getter handles that case instead.
      if (!underlyingMapping.isShortcut()) {
        return null;
      }

      underlyingInterface = OdiInterface.retrieveOdiInterface(underlyingMapping, em);
      return underlyingInterface;
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private OdiInterface getCompUnderlyingOdiInterface() {
    if (!shouldRedirect())
      return (OdiInterface) ValueHolderHelper.getValue(underlyingOdiInterface);

    try {
      if (reusableMapComp == null)
        return null;

      if (underlyingInterface != null && !underlyingInterface.isShortcut())
        return underlyingInterface;

      String mapGlobalId = getIncompatible11gPropFrom12cObject("underlyingMapping");
      if (mapGlobalId == null) {
        underlyingInterface = null;
        return null;
      }

      ITopLinkOdiEntityManager em = odiDataSet.getInterface().getEntityManager();
      Mapping underlyingMapping = (Mapping) em.getFinder(Mapping.class).findByGlobalId(mapGlobalId);

      // Follows a shortcut mapping to its real object so this getter returns the non-shortcut
      // interface. The result is cached in underlyingInterface.
      if (underlyingMapping.isShortcut())
        underlyingMapping = underlyingMapping.getRealObject();

      underlyingInterface = OdiInterface.retrieveOdiInterface(underlyingMapping, em);

      return underlyingInterface;
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private SourceSet getCompSourceSet() {
    if (!shouldRedirect())
      return (SourceSet) ValueHolderHelper.getValue(sourceSet);

    try {
      Collection<SourceSet> sourceSets = this.getDataSet().getSourceSets();
      for (SourceSet sourceSet : sourceSets) {
        for (SourceDataStore sourceStore : sourceSet.getSourceDataStores()) {
          if (sourceStore.equals(this)) {
            return sourceSet;
          }
        }

      }

      return null;
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private void setCompSourceSet(final SourceSet pSourceSet) {
    if (!shouldRedirect()) {
      sourceSet.setValue(pSourceSet);
      return;
    }
  }

  private OdiDataStore getCompUnderlyingOdiDataStoreShortcut() {
    if (!shouldRedirect())
      return (OdiDataStore) ValueHolderHelper.getValue(underlyingOdiDataStoreShortcut);

    try {
      if (reusableMapComp != null)
        return null;

      if (datastoragedele == null)
        return null;

      OdiDataStore ds = (OdiDataStore) datastoragedele.getBoundObject();
      // Returns the bound datastore only when it is a shortcut, the opposite of
      // getCompUnderlyingOdiDataStore. A null bound object comes back as null.
      if (ds == null || ds.isShortcut())
        return ds;

      return null;
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private OdiContext getCompForcedContext() {
    if (!shouldRedirect()) {
      return (OdiContext) ValueHolderHelper.getValue(forcedContext);
    }

    try {
      if (datastoragedele == null)
        return null;

      return (OdiContext) get12cDataStorageDele().getComponentContext();
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private void setCompForcedContext(OdiContext pForcedContext) {
    if (!shouldRedirect()) {
      forcedContext.setValue(pForcedContext);
      if (pForcedContext != null)
        contextCode = pForcedContext.getCode();
      else
        contextCode = null;

      return;
    }

    try {
      if (datastoragedele != null) {
        datastoragedele.setComponentContext(pForcedContext);
      }
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void setCompContextCode(String pContextCode) {
    if (!shouldRedirect()) {
      contextCode = pContextCode;
      return;
    }

    try {
      if (datastoragedele != null) {
        datastoragedele.setComponentContextByCode(pContextCode);
      }
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void setCompLogicalSchema(OdiLogicalSchema pSchema) {
    if (!shouldRedirect()) {
      lSchema.setValue(pSchema);
      if (pSchema != null)
        lschemaName = pSchema.getName();
      else
        lschemaName = null;

      return;
    }

  }

  private void setCompLschemaName(String pLschemaName) {
    if (!shouldRedirect()) {
      lschemaName = pLschemaName;
      return;
    }

  }

  private OdiLogicalSchema getCompLogicalSchema() {
    if (!shouldRedirect())
      return (OdiLogicalSchema) ValueHolderHelper.getValue(lSchema);

    try {
      // The schema comes from the delegate's bound datastore first. Otherwise it comes from the
      // temp target table of the underlying interface, and null is returned if its model or schema
      // is missing.
      if (datastoragedele != null && datastoragedele.getBoundObject() != null) {
        return ((OdiDataStore) datastoragedele.getBoundObject()).getModel().getLogicalSchema();
      }
      else if (underlyingInterface != null) {
        OdiDataStore boundTempTarget = underlyingInterface.getBoundTempTargetTable();
        OdiModel tempTargetModel = null;
        OdiLogicalSchema tempTargetLSchema = null;

        if (boundTempTarget == null) {
          int i = 0; //quick debug helper
          return tempTargetLSchema;
        }
        tempTargetModel = boundTempTarget.getModel();
        if (tempTargetModel == null) {
          int i = 0; //quick debug helper
          return tempTargetLSchema;
        }
        tempTargetLSchema = tempTargetModel.getLogicalSchema();
        if (tempTargetLSchema == null) {
          int i = 0; //quick debug helper
        }
        return tempTargetLSchema;
      }
      else if (reusableMapComp != null && reusableMapComp.getBoundObject() != null) {
        ReusableMapping boundObject = (ReusableMapping) reusableMapComp.getBoundObject();
      }

      return null;
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private boolean isCompSelectLookup() {
    if (!shouldRedirect())
      return selectLookup;

    try {
      if (lookupComp != null) {
        // In 12c, select-lookup is stored as the lookup join type. Either of these two types
        // counts as true.
        return ("EXPRESSION_IN_SELECT".equals(lookupComp.getJoinType())
            || "ERROR_WHEN_MULTIPLE_ROW".equals(lookupComp.getJoinType()));
      }

      String value = getIncompatible11gPropFrom12cObject("selectLookup");
      return value == null ? false : value.equals("True");
    }
    catch (Exception e) {
      handleException(e);
      return false;
    }
  }

  private void setCompSelectLookup(boolean pSelectLookup) {
    if (!shouldRedirect()) {
      selectLookup = pSelectLookup;
      return;
    }

    try {
      setIncompatible11gPropTo12cObject("selectLookup", (pSelectLookup ? "True" : "False"));
      // Setting false always chooses LEFT_OUTER, so a join type that was ERROR_WHEN_MULTIPLE_ROW
      // is lost.
      if (lookupComp != null) {
        try {
          if (pSelectLookup == true) {
            lookupComp.setJoinType("EXPRESSION_IN_SELECT");
          }
          else {
            lookupComp.setJoinType("LEFT_OUTER");
          }
        }
        catch (Exception e) {
          handleException(e);
        }
      }
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private boolean isCompLookup() {
    if (!shouldRedirect())
      return lookup;

    try {
      return isLookup;
    }
    catch (Exception e) {
      handleException(e);
      return false;
    }
  }

  private void setCompLookup(boolean pLookup) {
    if (!shouldRedirect()) {
      lookup = pLookup;
      return;
    }

    try {
      isLookup = pLookup;
      setIncompatible11gPropTo12cObject("lookup", (pLookup ? "True" : "False"));
      return;
    }
    catch (Exception e) {
      handleException(e);
      return;
    }
  }

  private OdiPartition getCompPartition() {
    if (!shouldRedirect()) {
      return (OdiPartition) ValueHolderHelper.getValue(partition);
    }

    try {
      if (datastoragedele == null)
        return null;

      return (OdiPartition) datastoragedele.getIPartition();
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private void setCompPartition(OdiPartition pPartition) {
    if (!shouldRedirect()) {
      partition.setValue(pPartition);
      if (pPartition != null) {
        partitionId = pPartition.getPartitionId();
      }
      else {
        partitionId = null;
      }
      return;
    }

    try {
      // A null partition makes getName() throw here. The exception is handled, and the delegate is
      // then left unchanged.
      setIncompatible11gPropTo12cObject("partition", pPartition.getName());
      if (datastoragedele != null)
        datastoragedele.setIPartition(pPartition);
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void setCompPartitionId(Number pPartitionId) {
    if (!shouldRedirect()) {
      partitionId = pPartitionId;
      return;
    }

    try {
      // A null id throws here in the same way, and the delegate stays unchanged.
      setIncompatible11gPropTo12cObject("partitionId", pPartitionId.toString());
      if (datastoragedele != null)
        datastoragedele.setIPartitionId(pPartitionId);
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private boolean isCompSubInterfaceAsDerived() {
    if (!shouldRedirect())
      return subInterfaceAsDerived;

    try {
      if (reusableMapComp == null)
        return false;

      if (underlyingInterface == null)
        return false;

      // Counts as derived only when the bound reusable mapping is the interface's shape mapping.
      // The temp-table mapping means false.
      if (!reusableMapComp.getBoundObject().equals(underlyingInterface.getReusableMappingForShape()))
        return false;

      return true;
    }
    catch (Exception e) {
      handleException(e);
      return false;
    }
  }

  private void setCompSubInterfaceAsDerived(boolean pSubInterfaceAsDerived) {
    if (!shouldRedirect()) {
      subInterfaceAsDerived = pSubInterfaceAsDerived;
      return;
    }

    try {
      if (reusableMapComp == null)
        return;

      // Connections and the output point are dropped before swapping the mapping, because the new
      // mapping's shape may differ. afterAddComponent then reattaches the component.
      reusableMapComp.removeAllConnections();
      reusableMapComp.removeOutputConnectorPoint(reusableMapComp.getOutputPoint());

      if (pSubInterfaceAsDerived)
        reusableMapComp.setReusableMapping(underlyingInterface.getReusableMappingForShape());
      else
        reusableMapComp.setReusableMapping(underlyingInterface.getReusableMappingForTempTable());

      odiDataSet.get12cObject().afterAddComponent(reusableMapComp);

      reusableMapComp.setSubSelect(pSubInterfaceAsDerived);
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void setCompTableName(String pTableName) {
    if (!shouldRedirect()) {
      tableName = pTableName;
      return;
    }

    try {
      setIncompatible11gPropTo12cObject("tableName", pTableName);
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private String getCompTableName() {
    if (!shouldRedirect())
      return tableName;

    try {
      return getIncompatible11gPropFrom12cObject("tableName");
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  /**
   * Writes a legacy property onto the concrete 12c component through propMap. If
   * get12cMapComponent() is null, this throws; every caller catches that and passes it to
   * handleException.
   */
  private String setIncompatible11gPropTo12cObject(String propName, String propValue) throws Exception {
    return IncompatiblePropUtil.setIncompatible11gPropTo12cObject(get12cMapComponent().getConcreteComponent(),
                                                                  propMap,
                                                                  propName,
                                                                  propValue);
  }

  /**
   * Get the LookupComponent if any,can be null.
   * @return LookupComponent.
   */
  public LookupComponent getLookupObject() {
    return this.lookupComp;
  }

  /**
   * Set the LookupComponent in the SourceDataStore.
   * @param lookupComp LookupComponent to set.
   */
  public void setLookupObject(LookupComponent lookupComp) {
    this.lookupComp = lookupComp;
  }

  private String getIncompatible11gPropFrom12cObject(String propName) throws Exception {
    return IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(get12cMapComponent().getConcreteComponent(),
                                                                    propMap,
                                                                    propName);
  }

  public String getGlobalId() {
    if (!shouldRedirect())
      return super.getGlobalId();

    try {
      return get12cMapComponent().getGlobalId();
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private void setCompUnderlyingOdiInterface(OdiInterface pOdiInterface) {
    if (!shouldRedirect()) {
      //not redirected, store the real (non-shortcut) object
      underlyingOdiInterface.setValue(pOdiInterface.getRealObject());
      return;
    }

    // Shortcuts must go through setCompUnderlyingOdiInterfaceShortcut. This path throws for them
    // in redirect mode.
    Assert.isFalse(pOdiInterface.isShortcut(), Messages.ERR_SHORTCUT_NOT_LEGAL,
        new Object[] { });
    try {
      // The derived flag and the alias are read before the old component is removed, because both
      // come from it.
      boolean useSubSelect = isSubInterfaceAsDerived();
      String alias = removeExistingMapComponent();
      addReusableMappingComp(useSubSelect, pOdiInterface, alias);
      setIncompatible11gPropTo12cObject("underlyingMapping",
                                        pOdiInterface.get12cMappingObject().getGlobalId());
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void setCompUnderlyingOdiInterfaceShortcut(OdiInterface pScOdiInterface, boolean force) {
    if (!shouldRedirect()) {
      if (force)
        underlyingOdiInterfaceShortcut.setValue(pScOdiInterface);
      else
        underlyingOdiInterfaceShortcut.setValue(pScOdiInterface.isShortcut() ? pScOdiInterface : null);

      return;
    }

    if (!force) {
      // When force is false the argument must be a shortcut. The Sc setters pass true and skip
      // this check.
      Assert.isTrue(pScOdiInterface.isShortcut(), Messages.ERR_SHORTCUT_MUST_BE_SHORTCUT,
          new Object[] { });
    }
    try {
      boolean useSubSelect = isSubInterfaceAsDerived();
      String alias = removeExistingMapComponent();
      addReusableMappingComp(useSubSelect, pScOdiInterface, alias);
      setIncompatible11gPropTo12cObject("underlyingMapping",
                                        pScOdiInterface.get12cMappingObject().getGlobalId());
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void setCompUnderlyingOdiDataStore(OdiDataStore pOdiDataStore) {
    if (!shouldRedirect()) {
      //not redirected, store the real (non-shortcut) object
      underlyingOdiDataStore.setValue(pOdiDataStore.getRealObject());
      return;
    }

    Assert.isFalse(pOdiDataStore.isShortcut(), Messages.ERR_SHORTCUT_NOT_LEGAL,
        new Object[] { });
    try {
      String alias = null;
      // The old component's name is saved because addDataStorageDele renames the new one from
      // getAlias(). The old name is put back only if a delegate already existed.
      if (datastoragedele != null) {
        alias = datastoragedele.getName();
      }
      addDataStorageDele(pOdiDataStore);

      if (alias != null) {
        datastoragedele.setName(alias);
      }

      setIncompatible11gPropTo12cObject("underlyingOdiDataStore", pOdiDataStore.getRealObject().getGlobalId());
    }
    catch (Exception e) {
      handleException(e);
    }
  }


  private void setCompUnderlyingOdiDataStoreShortcut(OdiDataStore pOdiDataStore, boolean force) {
    if (!shouldRedirect()) {
      if (force)
        underlyingOdiDataStoreShortcut.setValue(pOdiDataStore);
      else
        underlyingOdiDataStoreShortcut.setValue(pOdiDataStore.isShortcut() ? pOdiDataStore : null);

      return;
    }

    if (!force) {
      Assert.isTrue(pOdiDataStore.isShortcut(), Messages.ERR_SHORTCUT_MUST_BE_SHORTCUT,
          new Object[] { });
    }
    try {
      String alias = null;
      if (datastoragedele != null) {
        alias = datastoragedele.getName();
      }
      addDataStorageDele(pOdiDataStore);

      if (alias != null) {
        datastoragedele.setName(alias);
      }

      // Stores the shortcut's own global id, unlike the non-shortcut setter, which stores the real
      // object's id.
      setIncompatible11gPropTo12cObject("underlyingOdiDataStore", pOdiDataStore.getGlobalId());
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  //
  // 12c object methods
  //

  private IDataStore<? extends IColumn, ? extends IKey> getBoundOdiDataStore() {
    if (!shouldRedirect()) {
      // gets the underlying data store.
      return getUnderlyingDataStore();
    }

    try {
      if (get12cDataStorageDele() != null) {
        return (IDataStore) get12cDataStorageDele().getBoundObject();
      }
      else {
        if (get12cReusableMappingComponent() == null)
          return null;

        // A reusable-mapping source gets its columns from the cached interface's target datastore.
        // It throws if that cache is null, and the exception is handled.
        return underlyingInterface.getTargetDataStore();
      }
    }
    catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  public static SourceDataStore retrieveSourceDataStore(DataSet odiDataSet, DataStorageDelegate datastoragedele) {
    SourceDataStore inst = new SourceDataStore();
    // retrieveMode off means shouldRedirect() is true for the rest of the object's life. The
    // finally block always clears it, even on failure.
    inst.retrieveMode = true;

    try {
      inst.odiDataSet = odiDataSet;
      inst.datastoragedele = datastoragedele;
      inst.isLookup = false;
      inst.lookupComp = null;
    }
    catch (Exception e) {
      inst.handleException(e);
      return null;
    }
    finally {
      inst.retrieveMode = false;
    }
    return inst;
  }

  public static SourceDataStore retrieveSourceDataStore(DataSet odiDataSet, ReusableMappingComponent rmComp) {
    SourceDataStore inst = new SourceDataStore();
    inst.retrieveMode = true;

    try {
      inst.odiDataSet = odiDataSet;
      inst.datastoragedele = null;
      // rmComp is dereferenced here before the null check below, so a null argument throws, is
      // handled, and null is returned.
      inst.subInterfaceAsDerived = rmComp.isSubSelect();
      inst.reusableMapComp = rmComp;
      if (rmComp != null) {
        ReusableMapping rm = rmComp.getReusableMapping();
        Map<String, String> propMap = new LinkedHashMap<String, String>();
        String underlyingMappingId =
          IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(rm, propMap, "OWNER_MAPPING");
        // Copies the owner mapping id from the reusable mapping into this source's legacy
        // property, so the underlying interface can be resolved later.
        inst.setIncompatible11gPropTo12cObject("underlyingMapping", underlyingMappingId);
      }
      inst.isLookup = false;
      inst.lookupComp = null;
    }
    catch (Exception e) {
      inst.handleException(e);
      return null;
    }
    finally {
      inst.retrieveMode = false;
    }
    return inst;
  }


  public static SourceDataStore retrieveSourceDataStore(DataSet odiDataSet, LookupComponent lookupComp) {
    SourceDataStore inst = new SourceDataStore();

    try {
      String sourceName = lookupComp.getComponentForRole("LOOKUP").getName();
      // Reuses the existing source whose alias matches the lookup's LOOKUP role. With several
      // matches the last one wins. With none, a new empty instance is used instead.
      for (SourceDataStore sds : odiDataSet.getSourceDataStores()) {
        if (Objects.equals(sds.getAlias(), sourceName)) {
          inst = sds; //now we have the original
        }
      }

      // retrieveMode is set only after the search, because getAlias() on the existing sources must
      // run through redirect.
      inst.retrieveMode = true;
      inst.odiDataSet = odiDataSet;
      inst.isLookup = true;
      inst.lookupComp = lookupComp;
    }
    catch (Exception e) {
      inst.handleException(e);
      return null;
    }
    finally {
      inst.retrieveMode = false;
    }
    return inst;
  }

  private String removeExistingMapComponent() throws MappingException, AdapterException {
    String removedCompName = null;
    if (!shouldRedirect()) {
      return removedCompName;
    }

    Dataset dataset = odiDataSet.get12cObject();

    // Only one of the two component kinds is expected to be set. If both are, the name of the
    // reusable component is the one returned.
    if (datastoragedele != null) {
      removedCompName = datastoragedele.getName();
      dataset.removeSourceFromDataset(
          datastoragedele.getConcreteComponent(), false);
      // reset the internal reference
      //
      datastoragedele = null;
    }

    if (reusableMapComp != null) {
      removedCompName = reusableMapComp.getName();
      dataset.removeSourceFromDataset(
          reusableMapComp.getConcreteComponent(), false);
      // reset the internal reference
      //
      reusableMapComp = null;
    }

    return removedCompName;
  }

  private void addDataStorageDele(OdiDataStore pOdiDataStore)
      throws MapPhysicalException, MappingException, AdapterException {
    if (!shouldRedirect()) {
      return;
    }

    // A datastore delegate must never sit next to a reusable mapping component. Callers have to
    // remove the latter first.
    Assert.isNull(reusableMapComp);
    boolean journalized = false;
    // The journalizing flag and the order are taken from the old delegate before it is removed, so
    // the new one keeps them. Without an old delegate they default to false and 0.
    int originalOrder = 0;

    if (datastoragedele != null) {
      if (datastoragedele instanceof DatastoreComponent) {
        journalized = datastoragedele.getBooleanPropertyValue("JOURNALIZING_ENABLED");
      }

      originalOrder = datastoragedele.getDatastoreOrder();
      removeExistingMapComponent();
    }

    Dataset dataset = odiDataSet.get12cObject();
    datastoragedele = dataset.addSource(pOdiDataStore, null);

    // make sure the 12c object has the same name as that in 11g object.
    //
    datastoragedele.setName(getAlias());
    datastoragedele.setDatastoreOrder(originalOrder);
    setTableName(pOdiDataStore.getName());

    if (datastoragedele instanceof DatastoreComponent) {
      ((DatastoreComponent) datastoragedele).setJournalizedDataOnly(journalized);
    }
    underlyingInterface = null;
  }

  private void addReusableMappingComp(boolean useSubSelect, OdiInterface pOdiInterface, String compAlias)
      throws Exception {
    if (!shouldRedirect()) {
      return;
    }

    // Same exclusivity rule the other way round: the datastore delegate must already be gone.
    Assert.isNull(datastoragedele);

    if (reusableMapComp != null) {
      removeExistingMapComponent();
    }

    Dataset dataset = odiDataSet.get12cObject();
    if (useSubSelect)
      reusableMapComp =
          new ReusableMappingComponent(dataset.getConcreteComponent(),
                                       pOdiInterface.getReusableMappingForShape(),
                                       compAlias);
    else
      reusableMapComp =
          new ReusableMappingComponent(dataset.getConcreteComponent(),
                                       pOdiInterface.getReusableMappingForTempTable(),
                                       compAlias);

    dataset.afterAddComponent(reusableMapComp);
    reusableMapComp.setSubSelect(useSubSelect);

    // Use the target datastore name as the component description.
    reusableMapComp.setDescription(pOdiInterface.getRealObject().getTargetDataStore().getName());
    // The cached interface may be a shortcut. The shortcut getter checks for this, and the
    // non-shortcut getter re-resolves it.
    underlyingInterface = pOdiInterface;
  }

  @Override
  public String toString() {
    DataSet ds = getDataSet();
    String ifaceName = "";
    if (ds != null) {
      OdiInterface iface = ds.getInterface();
      if (iface != null) {
        ifaceName = iface.getName();
      }
    }

    return
      super.toString() +
      ":DataSet=" +
      ((ds == null)?"null":ds.getName()) +
      ":interface=" +
      ifaceName;
  }
}
