/*
 * Wraps ODI domain objects (data stores, models, data types, columns, references, conditions,
 * filters, keys, folders and partitions) behind the adapter interfaces of
 * oracle.odi.domain.adapter. Each adapter passes a type constant to OdiObjectAdapterBase and keeps
 * the native object in a field. It answers nearly every call by delegating to that object, and
 * getNativeModelObject hands the object back. Related objects that already satisfy an interface
 * are returned as-is, while column, column-relationship and location wrappers are built anew when
 * needed. Qualified names are dot-joined paths, e.g. model SALES, data store ORDERS and column ID
 * give SALES.ORDERS.ID.
 */
package oracle.odi.adapter;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IContainer;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IColumnRelationship;
import oracle.odi.domain.adapter.relational.ICondition;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.relational.IFileDescriptor;
import oracle.odi.domain.adapter.relational.IFileFieldDescriptor;
import oracle.odi.domain.adapter.relational.IFilter;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.relational.IPartition;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiFilter;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.topology.OdiDataType;

/**
 * ODI data stores are represented in memory as instances of this DataStoreAdapter
 * class.
 */
public class OdiDataStoreAdapter extends OdiObjectAdapterBase implements IDataStore {

  /**
   * Exposes an ODI model as a container; unlike the sibling adapters it also keeps an owning
   * OdiAdapter.
   */
  public static class OdiModelAdapter extends OdiObjectAdapterBase implements IContainer {

    OdiModel mModel;
    /**
     * Owning adapter supplied by the caller at construction and returned unchanged by getAdapter.
     */
    OdiAdapter mAdapter;

    public OdiModelAdapter(OdiModel model, OdiAdapter adapter) {
      super(ObjectAdapterBase.CONTAINER_TYPE);
      mModel = model;
      mAdapter = adapter;
    }

    @Override
    public OdiAdapter getAdapter() {
      return mAdapter;
    }

    @Override
    public List<IModelObject> getChildren() {
      return null;
    }

    @Override
    public String getDomainInterfaceType() {
      return CONTAINER_TYPE;
    }

    @Override
    public String getName() {
      // Uses the model code rather than a display name, so every qualified name built from this
      // adapter is code-based.
      return mModel.getCode();
    }

    @Override
    public String getQualifiedName() {
      // Prefixes the parent model folder's name, e.g. folder Finance and model code SALES give
      // Finance.SALES; the folder is dereferenced without a check, so the model must have one when
      // this is called.
      return mModel.getParentModelFolder().getName() + "." + getName();
    }

    @Override
    public Object getNativeModelObject() {
      return mModel;
    }

    @Override
    public String getGlobalId() {
      return mModel.getGlobalId();
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
      // Deprecated integer form of the id; getBigNumericId below reads the Number form from the
      // same wrapped model.
      return mModel.getNumericId();
    }

    @Override
    public Number getBigNumericId() {
      return mModel.getBigNumericId();
    }

  }

  /**
   * Wraps a topology data type; each call forwards to the wrapped OdiDataType, and the
   * technology-related calls read through its technology.
   */
  public static class OdiDataTypeAdapter extends OdiObjectAdapterBase implements IDataType {

    OdiDataType mDataType;

    public OdiDataTypeAdapter(OdiDataType dataType) {
      super(DATATYPE_TYPE);
      mDataType = dataType;
    }

    @Override
    public IDataType getConvertedDataType(ITechnology pTargetTechnology) {
      // Conversion is done entirely by the wrapped type, and its IDataType result is returned as
      // given, not wrapped in a new OdiDataTypeAdapter.
      return mDataType.getConvertedDataType(pTargetTechnology);
    }

    @Override
    public String getDdlPattern() {
      return mDataType.getDdlPattern();
    }

    @Override
    public String getIconLetter() {
      return mDataType.getIconLetter();
    }

    @Override
    public String getTechnologyName() {
      // Reads the name through getTechnology, so the wrapped type must have a technology set.
      return mDataType.getTechnology().getName();
    }

    @Override
    public String getName() {
      return mDataType.getName();
    }

    @Override
    public String getCode() {
      return mDataType.getCode();
    }

    @Override
    public String getQualifiedName() {
      // Technology name first, then the type name: technology TECH_A and type VARCHAR give
      // TECH_A.VARCHAR.
      return mDataType.getTechnology().getName() + "." + getName();
    }

    @Override
    public String getDomainInterfaceType() {
      return DATATYPE_TYPE;
    }

    @Override
    public Object getNativeModelObject() {
      return mDataType;
    }

    @Override
    public String getGlobalId() {
      return mDataType.getGlobalId();
    }

    @Override
    public ITechnology getTechnology() {
      return mDataType.getTechnology();
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
      return mDataType.getNumericId();
    }

    @Override
    public Number getBigNumericId() {
      return mDataType.getBigNumericId();
    }

    @Override
    public ConvertedDataType getConvertedDataType(ITechnology pTargetTechnology, Integer pColLength, Integer pColScale) {
      return mDataType.getConvertedDataType(pTargetTechnology, pColLength, pColScale);
    }

    @Override
    public AdapterBase getAdapter() {
      return null;
    }

  }

  /**
   * Wraps one column and, at construction, builds a parent data store adapter from that column's
   * own data store.
   */
  public static class OdiColumnAdapter extends OdiObjectAdapterBase implements IColumn {

    OdiColumn mColumn = null;
    OdiDataStoreAdapter mParentAdapter;

    public OdiColumnAdapter(OdiColumn column) throws AdapterException {
      super(COLUMN_TYPE);
      mColumn = column;
      // A new OdiDataStoreAdapter is made for every column adapter, so two columns of the same
      // data store return two distinct getTable instances that wrap the same native data store.
      mParentAdapter = new OdiDataStoreAdapter(column.getDataStore());
    }

    @Override
    public IDataType getDataType() {
      // The native column's data type is returned directly; it is usable as an IDataType without
      // an OdiDataTypeAdapter around it.
      return mColumn.getDataType();
    }

    @Override
    public Integer getLength() {
      return mColumn.getLength();
    }

    @Override
    public Integer getScale() {
      return mColumn.getScale();
    }

    @Override
    public Integer getRawLength() {
      return mColumn.getRawLength();
    }

    @Override
    public Integer getRawScale() {
      return mColumn.getRawScale();
    }

    @Override
    public IDataStore getTable() {
      // Returns the adapter built in the constructor, which is what getObjectLocation below relies
      // on.
      return mParentAdapter;
    }

    @Override
    public boolean isMandatory() {
      return mColumn.isMandatory();
    }

    @Override
    public boolean isVirtual() {
      return false;
    }

    @Override
    public boolean isUsedForPartitioning() {
      return mColumn.isUsedForPartitioning();
    }

    @Override
    public String getQualifiedName() {
      // Model code, data store name and column name joined by dots: SALES, ORDERS and ID give
      // SALES.ORDERS.ID.
      return mColumn.getDataStore().getModel().getCode() + "." + mColumn.getDataStore().getName() + "." + getName();
    }

    @Override
    public String getName() {
      return mColumn.getName();
    }

    @Override
    public String getHeading() {
      return mColumn.getHeading();
    }

    @Override
    public int getPosition() {
      return mColumn.getPosition();
    }

    @Override
    public String getDomainInterfaceType() {
      return COLUMN_TYPE;
    }

    @Override
    public ILocation getObjectLocation(IContext context) {
      // A column has no location of its own; the parent adapter builds a fresh OdiLocationAdapter
      // from itself and the context on each call.
      return this.getTable().getObjectLocation(context);
    }

    @Override
    public Object getNativeModelObject() {
      return mColumn;
    }

    @Override
    public String getDdlDataType() {
      // The pattern comes from the column's data type, so the column needs a data type before this
      // is called.
      String ddlPattern = mColumn.getDataType().getDdlPattern();

      // This empty default is never returned, because the call below either assigns the result or
      // its exception is rethrown.
      String result = "";
      try {
        // Fills the pattern with the column's length and scale; any exception, checked or not, is
        // rethrown as a RuntimeException naming the column, so the method needs no throws clause.
        result = SnpsStringTools.getDdlDataType(ddlPattern, mColumn.getLength(), mColumn.getScale(), true);
      } catch (Exception ex) {
        throw new RuntimeException("Cannot create DDL data type for column: " + mColumn.getName(), ex);
      }

      return result;
    }

    @Override
    public IFileFieldDescriptor getFileFieldDescriptor() {
      return mColumn.getFileFieldDescriptor();
    }

    @Override
    public String getGlobalId() {
      return mColumn.getGlobalId();
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
      return mColumn.getNumericId();
    }

    @Override
    public Number getBigNumericId() {
      return mColumn.getBigNumericId();
    }

    @Override
    public boolean isFlowCheckEnabled() {
      return mColumn.isFlowCheckEnabled();
    }

    @Override
    public boolean isStaticCheckEnabled() {
      return mColumn.isStaticCheckEnabled();
    }

    @Override
    public IColumn getSourceColumn() {
      return mColumn.getSourceColumn();
    }

    @Override
    public AdapterBase getAdapter() {
      return null;
    }

    @Override
    public String getDataFormat() {
      return mColumn.getDataFormat();
    }

    @Override
    public void setDataFormat(String pDataFormat) {
      // Writes through to the wrapped column, so the new format is seen by anything else holding
      // the same OdiColumn.
      mColumn.setDataFormat(pDataFormat);
    }

  }

  /**
   * Wraps an ODI reference between two data stores; column pairs are exposed as
   * OdiColumnRelationshipAdapter instances, other parts come straight from the reference.
   */
  public static class OdiDataStoreRelationshipAdapter extends OdiObjectAdapterBase implements IDataStoreRelationship {

    OdiReference mReference = null;

    public OdiDataStoreRelationshipAdapter(OdiReference ref) {
      super(DATASTORE_RELATIONSHIP_TYPE);
      this.mReference = ref;
    }

    @Override
    public Collection<IColumnRelationship> getColumnRelationships() throws AdapterException {
      // Builds a new list on every call, one adapter per reference column in the order the
      // reference returns them; a reference with no columns yields an empty list.
      Collection<ReferenceColumn> refColumns = mReference.getReferenceColumns();
      Collection<IColumnRelationship> result = new ArrayList<IColumnRelationship>();
      for (ReferenceColumn refCol : refColumns) {
        // Each entry builds its own parent relationship adapter from its column's reference, so
        // getParentRelationship on an entry returns a different instance from this one.
        IColumnRelationship colAdapter = new OdiColumnRelationshipAdapter(refCol);
        result.add(colAdapter);
      }
      return result;
    }

    @Override
    public String getComplexSqlExpression() {
      // Converts the reference's complex SQL expression to its string form on each call.
      return mReference.getComplexSqlExpression().getAsString();
    }

    @Override
    public IDataStore getForeignDataStore() throws AdapterException {
      // The native data store is returned as an IDataStore directly, without an
      // OdiDataStoreAdapter around it.
      return mReference.getForeignDataStore();
    }

    @Override
    public String getName() {
      return mReference.getName();
    }

    @Override
    public IDataStore getPrimaryDataStore() throws AdapterException {
      return mReference.getPrimaryDataStore();
    }

    @Override
    public String getPrimaryDataStoreAlias() {
      return mReference.getPrimaryDataStoreAlias();
    }

    @Override
    public String getPrimaryDataStoreCatalogName() {
      return mReference.getPrimaryDataStoreCatalogName();
    }

    @Override
    public String getPrimaryDataStoreName() {
      return mReference.getPrimaryDataStoreName();
    }

    @Override
    public String getPrimaryDataStoreSchemaName() {
      return mReference.getPrimaryDataStoreSchemaName();
    }

    @Override
    public RelationshipType getType() {
      // Only COMPLEX_REFERENCE maps to the complex type; every other native reference type is
      // reported as SIMPLE_REFERENCE.
      if (mReference.getReferenceType().equals(OdiReference.ReferenceType.COMPLEX_REFERENCE))
        return RelationshipType.COMPLEX_REFERENCE;
      else
        return RelationshipType.SIMPLE_REFERENCE;
    }

    @Override
    public boolean isActive() {
      return mReference.isActive();
    }

    @Override
    public String getDomainInterfaceType() {
      return DATASTORE_RELATIONSHIP_TYPE;
    }

    @Override
    public String getQualifiedName() {
      // Qualified through the primary data store: model SALES, primary data store CUSTOMERS and
      // reference FK_CUST give SALES.CUSTOMERS.FK_CUST.
      return mReference.getPrimaryDataStore().getModel().getCode() + "." + mReference.getPrimaryDataStore().getName() + "."
          + this.getName();
    }

    @Override
    public Object getNativeModelObject() {
      return mReference;
    }

    @Override
    public String getGlobalId() {
      return mReference.getGlobalId();
    }

    @Override
    public boolean isFlowCheckEnabled() {
      return mReference.isFlowCheckEnabled();
    }

    @Override
    public boolean isStaticCheckEnabled() {
      return mReference.isStaticCheckEnabled();
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
      return mReference.getNumericId();
    }

    @Override
    public Number getBigNumericId() {
      return mReference.getBigNumericId();
    }

    @Override
    public AdapterBase getAdapter() {
      return null;
    }

  }

  /**
   * Wraps a data store condition, forwarding each call to the wrapped OdiCondition.
   */
  public static class OdiDataStoreConditionAdapter extends OdiObjectAdapterBase implements ICondition {

    OdiCondition mCondition = null;

    public OdiDataStoreConditionAdapter(OdiCondition con) {
      super(ObjectAdapterBase.FILTER_TYPE);
      mCondition = con;
    }

    @Override
    public String getGlobalId() {
      return mCondition.getGlobalId();
    }

    @Override
    public Object getNativeModelObject() {
      return mCondition;
    }

    @Override
    public String getQualifiedName() {
      // Same three-part shape as for columns: SALES, ORDERS and condition CK_QTY give
      // SALES.ORDERS.CK_QTY.
      return mCondition.getDataStore().getModel().getCode() + "." + mCondition.getDataStore().getName() + "." + getName();
    }

    @Override
    public String getName() {
      return mCondition.getName();
    }

    @Override
    public boolean isFlowCheckEnabled() {
      return mCondition.isFlowCheckEnabled();
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
      return mCondition.getNumericId();
    }

    @Override
    public Number getBigNumericId() {
      return mCondition.getBigNumericId();
    }

    @Override
    public boolean isDBCondition() {
      return mCondition.isDBCondition();
    }

    @Override
    public boolean isODICondition() {
      return mCondition.isODICondition();
    }

    @Override
    public boolean isStaticCheckEnabled() {
      return mCondition.isStaticCheckEnabled();
    }

    @Override
    public String getWhereClauseString() {
      // Converts the where-clause expression to a string on each call.
      return mCondition.getWhereClause().getAsString();
    }

    @Override
    public IDataStore getDataStore() {
      // The owning native data store is returned as-is, not wrapped.
      return mCondition.getDataStore();
    }

    @Override
    public AdapterBase getAdapter() {
      return null;
    }

  }

  /**
   * Wraps a data store filter; unlike the condition adapter it exposes only static checking and
   * the where clause.
   */
  public static class OdiDataStoreFilterAdapter extends OdiObjectAdapterBase implements IFilter {

    OdiFilter mFilter = null;

    public OdiDataStoreFilterAdapter(OdiFilter fil) {
      super(ObjectAdapterBase.FILTER_TYPE);
      mFilter = fil;
    }

    @Override
    public String getGlobalId() {
      return mFilter.getGlobalId();
    }

    @Override
    public Object getNativeModelObject() {
      return mFilter;
    }

    @Override
    public String getQualifiedName() {
      // Model code, data store name and filter name joined by dots, e.g. SALES.ORDERS.FLT_OPEN.
      return mFilter.getDataStore().getModel().getCode() + "." + mFilter.getDataStore().getName() + "." + getName();
    }

    @Override
    public String getName() {
      return mFilter.getName();
    }

    @Override
    public boolean isStaticCheckEnabled() {
      return mFilter.isStaticCheckEnabled();
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
      return mFilter.getNumericId();
    }

    @Override
    public Number getBigNumericId() {
      return mFilter.getBigNumericId();
    }

    @Override
    public String getWhereClauseString() {
      // Converts the filter's where-clause expression to a string on each call.
      return mFilter.getWhereClause().getAsString();
    }

    @Override
    public IDataStore getDataStore() {
      return mFilter.getDataStore();
    }

    @Override
    public AdapterBase getAdapter() {
      return null;
    }

  }

  /**
   * Wraps one column pair of a reference and keeps an adapter for the reference it belongs to.
   */
  public static class OdiColumnRelationshipAdapter extends OdiObjectAdapterBase implements IColumnRelationship {

    ReferenceColumn mReferenceColumn = null;
    OdiDataStoreRelationshipAdapter mParentAdapter = null;

    /**
     * The parent relationship adapter is built eagerly here from the column's own reference.
     */
    public OdiColumnRelationshipAdapter(ReferenceColumn refCol) throws AdapterException {
      super(COLUMN_RELATIONSHIP_TYPE);
      mReferenceColumn = refCol;
      OdiReference parentRef = refCol.getReference();
      mParentAdapter = new OdiDataStoreRelationshipAdapter(parentRef);
    }

    @Override
    public IColumn getForeignKeyColumn() {
      // Both column getters return the native columns directly rather than OdiColumnAdapter
      // wrappers.
      return mReferenceColumn.getForeignKeyColumn();
    }

    @Override
    public IDataStoreRelationship getParentRelationship() {
      return mParentAdapter;
    }

    @Override
    public IColumn getPrimaryKeyColumn() {
      return mReferenceColumn.getPrimaryKeyColumn();
    }

    @Override
    public String getDomainInterfaceType() {
      return COLUMN_RELATIONSHIP_TYPE;
    }

    @Override
    public String getName() {
      // A reference column is named by its internal id, e.g. id 42 gives the name 42.
      return mReferenceColumn.getInternalId().toString();
    }

    @Override
    public String getQualifiedName() {
      // Prefixed by the reference name: reference FK_CUST and internal id 42 give FK_CUST.42.
      return mReferenceColumn.getReference().getName() + "." + this.getName();
    }

    @Override
    public Object getNativeModelObject() {
      return mReferenceColumn;
    }

    @Override
    public String getGlobalId() {
      return mReferenceColumn.getGlobalId();
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
      return mReferenceColumn.getNumericId();
    }

    @Override
    public Number getBigNumericId() {
      return mReferenceColumn.getBigNumericId();
    }

    @Override
    public AdapterBase getAdapter() {
      return null;
    }

  }

  /**
   * Wraps a key of a data store, forwarding each call to the wrapped OdiKey.
   */
  public static class OdiKeyAdapter extends OdiObjectAdapterBase implements IKey {

    OdiKey mKey = null;
    OdiDataStoreAdapter mParentAdapter = null;

    public OdiKeyAdapter(OdiKey key) {
      super(KEY_TYPE);
      mKey = key;
    }

    @Override
    public List<IColumn> getColumns() {
      // Copies into a fresh list on each call, keeping the key's column order; the OdiColumn
      // objects are added as-is, so entries are native columns, not OdiColumnAdapter instances.
      List<OdiColumn> cols = mKey.getColumns();
      List<IColumn> result = new ArrayList<IColumn>();
      for (OdiColumn col : cols) {
        result.add(col);
      }
      return result;
    }

    @Override
    public String getName() {
      return mKey.getName();
    }

    @Override
    public String getDomainInterfaceType() {
      return KEY_TYPE;
    }

    @Override
    public String getQualifiedName() {
      // Model code, data store name and key name joined by dots, e.g. SALES.ORDERS.PK_ORDERS.
      return mKey.getDataStore().getModel().getCode() + "." + mKey.getDataStore().getName() + "." + this.getName();
    }

    @Override
    public ILocation getObjectLocation(IContext context) {
      // A key's location is taken from its first column, so a key with no columns makes get(0)
      // throw IndexOutOfBoundsException.
      return getColumns().get(0).getObjectLocation(context);
    }

    @Override
    public Object getNativeModelObject() {
      return mKey;
    }

    @Override
    public String getGlobalId() {
      return mKey.getGlobalId();
    }

    @Override
    public boolean isPK() {
      return mKey.isPK();
    }

    @Override
    public boolean isAK() {
      return mKey.isAK();
    }

    @Override
    public boolean isIndex() {
      return mKey.isIndex();
    }

    @Override
    public boolean isFlowCheckEnabled() {
      return mKey.isFlowCheckEnabled();
    }

    @Override
    public boolean isStaticCheckEnabled() {
      return mKey.isStaticCheckEnabled();
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
      return mKey.getNumericId();
    }

    @Override
    public Number getBigNumericId() {
      return mKey.getBigNumericId();
    }

    @Override
    public AdapterBase getAdapter() {
      return null;
    }

  }

  /**
   * Exposes a project folder as a container whose children are its mappings.
   */
  public static class OdiFolderAdapter extends OdiObjectAdapterBase implements IContainer {
    OdiFolder mFolder = null;

    public OdiFolderAdapter(OdiFolder folder) {
      super(CONTAINER_TYPE);
      mFolder = folder;
    }

    @Override
    public List<IModelObject> getChildren() {
      // Children are only the folder's mappings, copied into a new list on each call; an empty
      // folder gives an empty list.
      List<IModelObject> result = new ArrayList<IModelObject>();
      Collection<Mapping> interfaces = mFolder.getMappings();
      for (Mapping intfc : interfaces) {
        result.add(intfc);
      }
      return result;
    }

    @Override
    public String getDomainInterfaceType() {
      return CONTAINER_TYPE;
    }

    @Override
    public String getName() {
      return mFolder.getName();
    }

    @Override
    public String getQualifiedName() {
      // Qualified by the owning project code: project code PRJ and folder Loads give PRJ.Loads.
      return mFolder.getProject().getCode() + "." + this.getName();
    }

    @Override
    public Object getNativeModelObject() {
      return mFolder;
    }

    @Override
    public String getGlobalId() {
      return mFolder.getGlobalId();
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
      return mFolder.getNumericId();
    }

    @Override
    public Number getBigNumericId() {
      return mFolder.getBigNumericId();
    }

    @Override
    public AdapterBase getAdapter() {
      return null;
    }

  }

  /**
   * Wraps a data store partition, forwarding each call to the wrapped OdiPartition.
   */
  public static class OdiDataStorePartitionAdapter extends OdiObjectAdapterBase implements IPartition {
    OdiPartition mPartition = null;

    public OdiDataStorePartitionAdapter(OdiPartition partition) {
      super(ObjectAdapterBase.PARTITION_TYPE);
      mPartition = partition;
    }

    @Override
    public String getGlobalId() {
      return mPartition.getGlobalId();
    }

    @Override
    public Object getNativeModelObject() {
      return mPartition;
    }

    @Override
    public String getQualifiedName() {
      // Model code, data store name and partition name joined by dots, e.g. SALES.ORDERS.P_2020.
      return mPartition.getDataStore().getModel().getCode() + "." + mPartition.getDataStore().getName() + "." + getName();
    }

    @Override
    public String getName() {
      return mPartition.getName();
    }

    @Override
    public ILocation getObjectLocation(IContext context) {
      // Delegates to the native data store's own getObjectLocation, not to an OdiDataStoreAdapter,
      // so no OdiLocationAdapter is built here.
      return mPartition.getDataStore().getObjectLocation(context);
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
      return mPartition.getNumericId();
    }

    @Override
    public Number getBigNumericId() {
      return mPartition.getBigNumericId();
    }

    @Override
    public String getType() {
      // The partition type string is passed through from the native partition unchanged.
      return mPartition.getType();
    }

    @Override
    public AdapterBase getAdapter() {
      return null;
    }

  }

  /**
   * The wrapped data store; set once by the constructor and read by every delegating method below.
   */
  OdiDataStore mDataStore = null;

  List<OdiColumnAdapter> mColumnAdapters = new ArrayList<OdiColumnAdapter>();

  public OdiDataStoreAdapter(OdiDataStore dataStore) {
    super(DATASTORE_TYPE);
    mDataStore = dataStore;
  }

  /**
   * Gives subclasses and package code the typed native data store without casting
   * getNativeModelObject.
   */
  protected OdiDataStore getOdiDataStore() {
    return mDataStore;
  }

  @Override
  public IColumn getColumn(String pName) {
    // Lookup by name is left to the native data store, and the column it finds is returned without
    // wrapping.
    return mDataStore.getColumn(pName);
  }

  @Override
  public List<? extends IColumn> getColumns() {
    // Returns the native column list; its elements are OdiColumn objects, not OdiColumnAdapter
    // wrappers.
    return mDataStore.getColumns();
  }

  /**
   * Keys, filters, conditions, partitions and outbound relationships likewise come straight from
   * the native data store; the wildcard return types let those native collections satisfy the
   * interface without copying.
   */
  @Override
  public Collection<? extends IKey> getKeys() {
    return mDataStore.getKeys();
  }

  @Override
  public Collection<? extends IFilter> getFilters() {
    return mDataStore.getFilters();
  }

  @Override
  public Collection<? extends ICondition> getConditions() {
    return mDataStore.getConditions();
  }

  @Override
  public Collection<? extends IPartition> getPartitions() {
    return mDataStore.getPartitions();
  }

  @Override
  public Collection<? extends IDataStoreRelationship> getOutboundRelationships() {
    return mDataStore.getOutboundRelationships();
  }

  @Override
  public boolean isVirtual() {
    return false;
  }

  @Override
  public String getName() {
    return mDataStore.getName();
  }

  @Override
  public String getQualifiedName() {
    // Model code then data store name, e.g. SALES.ORDERS; columns, keys, filters, conditions and
    // partitions add a third segment to this shape.
    return mDataStore.getModel().getCode() + "." + getName();
  }

  @Override
  public String getDomainInterfaceType() {
    return DATASTORE_TYPE;
  }

  @Override
  public ILocation getObjectLocation(IContext context) {
    // Builds a new OdiLocationAdapter from this adapter and the context on each call; any
    // exception from that construction is rethrown unchecked with a fixed message.
    ILocation result = null;
    try {
      result = new OdiLocationAdapter(this, context);
    } catch (Exception ex) {
      throw new RuntimeException("ODI data store adapter: cannot create location adapter.", ex);
    }

    return result;
  }

  @Override
  public Object getNativeModelObject() {
    return mDataStore;
  }

  @Override
  public IFileDescriptor getFileDescriptor() {
    return mDataStore.getFileDescriptor();
  }

  @Override
  public String getGlobalId() {
    return mDataStore.getGlobalId();
  }

  @Override
  @Deprecated
  public Integer getNumericId() {
    // Deprecated integer form of the id; getBigNumericId below reads the Number form from the same
    // wrapped data store.
    return mDataStore.getNumericId();
  }

  @Override
  public Number getBigNumericId() {
    return mDataStore.getBigNumericId();
  }

  @Override
  public boolean isChangeDataCaptureEnabled() {
    return mDataStore.isChangeDataCaptureEnabled();
  }

  @Override
  public ILocation getObjectLocationWithRemoteCDC(IContext context) {
    // Unlike getObjectLocation, this location comes from the native data store rather than from a
    // new OdiLocationAdapter.
    return mDataStore.getObjectLocationWithRemoteCDC(context);
  }

  @Override
  public boolean isShortcut() {
    return mDataStore.isShortcut();
  }

  @Override
  public IDataStore getRealObject() {
    // Returned straight from the native data store without an adapter around it.
    return mDataStore.getRealObject();
  }

  @Override
  public IModel getModel() {
    return mDataStore.getModel();
  }

  @Override
  public IModel getSubModel() {
    return mDataStore.getSubModel();
  }

  @Override
  public String getDefaultAlias() {
    return mDataStore.getDefaultAlias();
  }

  @Override
  public AdapterBase getAdapter() {
    return null;
  }

}
