package oracle.odi.domain.project.interfaces;

import com.torrorix.tools.core.SnpsPrintfFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.Dataset;
import oracle.odi.domain.mapping.component.DatasetX;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;
import oracle.odi.domain.project.interfaces.compatibility.InterfaceToMappingHelper;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.internal.util.MessageHandle;

import org.apache.commons.lang.StringUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The data set is a collection of data principally originating from a single data stores
 * joined with related data stores according to specific join conditions.  Optionally the data
 * set data can be filtered according to a filter expression. 
 */
public class DataSet extends AbstractRepositoryEntity implements IInterfaceSubComponent,
  OdiInterface.IPersistenceComparable<DataSet> {

  private String               name;
  private String               operator;
  private int                  order;
  private Number               dataSetId;

  private ValueHolderInterface parentInterface = new ValueHolder();

  private Collection<TargetMapping> mappings            = new ArrayList<TargetMapping>();           //Only used for persistence
  private Map<String, TargetMapping> mColNames2Mappings = new LinkedHashMap<String, TargetMapping>();

  private Collection<Join>            joins               = new ArrayList<Join>();
  private Collection<Filter>          filters             = new ArrayList<Filter>();
  private Collection<SourceDataStore> sourceDataStores    = new ArrayList<SourceDataStore>();
  private Collection<SourceSet>       sourceSets          = new ArrayList<SourceSet>();

  static final MessageHandle shortcutAccessMessage = Messages.ERR_SHORTCUT_NOT_LEGAL;

  private static final int OPERATOR_NAME_MAX_LENGTH = 250;

  private DataSet() {

  }

  /**
   * Constructs a new data set.
   * 
   * @param pInterface the interface that owns the data set, must not be null
   * @param pName the name of the data set
   * @throws IllegalArgumentException when the pInterface, pName fields are null or empty, pInterface
   * is a shortcut import or the pName is longer than 400 characters.
   */
  public DataSet(OdiInterface pInterface, String pName) {
    Assert.notNull(pInterface, "pInterface");
    Assert.isFalse(pInterface.isShortcut(), shortcutAccessMessage);
    this.parentInterface.setValue(pInterface);
    Assert.hasText(pName, "pName");
    Assert.isTrue(
      pName.length() <= 400,
      Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
      "pName",
      400);
    // In redirect mode this field is set directly and is not pushed to the 12c object;
    // construct12cObject gets the same purified name when it creates the component.
    this.name = getPurifiedDatasetName(pName);
    
    // This runs before addDataSet, so the helper's dataSetCreated callback sees a data set that is
    // not yet registered on the interface. With existingDataSet false, it is treated as a new data
    // set, not one being reloaded.
    construct12cObject(pInterface, this.name, false);
    
    pInterface.addDataSet(this);
  }

  /**
   * Get the name of the data set.
   * 
   * @return the name of the DataSet (from 1 to 400 non-empty characters)
   */
  
  public String getName() {
    // Name, operator, order and id all go through the Comp accessors, so their values depend on
    // redirect mode.
    return getCompName();
  }

  
  public Serializable getInternalId() {
    return getDataSetId();
  }

  /**
   * The JOIN operator that determines how this data set will be unioned with other data sets.
   * null will be returned if the data set is a driving set.
   * 
   * @return the operator
   */
  
  public String getOperator() {
    return getCompOperator();
  }

  /**
   * Causes this data set to be unioned with other data sets.
   * The data is collected from the first data set and unioned with the result of
   * subsequent data sets in the order of their order properties, using the
   * value of the operator string to determine the type of union operation.
   * 
   * @param pOperator the operator string
   * @throws IllegalArgumentException if the provided string is longer than the limit (@see OPERATOR_NAME_MAX_LENGTH)
   */
  
  public void setOperator(String pOperator) {
    Assert.hasText(pOperator, "pOperator");
    Assert.isTrue(
      pOperator.length() <= OPERATOR_NAME_MAX_LENGTH,
      Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
      "pOperator",
      OPERATOR_NAME_MAX_LENGTH);

    setCompOperator(pOperator);
  }

  /**
   * Removes the operator.
   */
  
  public void resetOperator() {
    resetCompOperator();
  }

  /**
   * The order in which this data set will be unioned with other data sets in the interface.
   * @return the order of this data set in the interface set list.
   */
  
  public int getOrder() {
    return getCompOrder();
  }

  /**
   * The order in which this data set will be unioned with other data sets in the interface.
   * @param pOrder the order of this data set in the interface set list.
   */
  
  public void setOrder(int pOrder) {
    setCompOrder(pOrder);
  }

  /**
   * Returns the unique identifier for this DataSet instance.
   */
  
  public Number getDataSetId() {
    return getCompDataSetId();
  }

  
  public void setName(String pName) {
    setCompName(pName);
  }

  
  public IRepositoryEntity getSecurityContainer() {
    return getInterface();
  }

  /**
   * Get the owning interface.
   * 
   * @return the interface that the data set is associated with or null if it is not associated with an interface
   */
  
  public OdiInterface getInterface() {
    return getCompInterface();
  }

  /**
   * Returns the set of target mappings defined for this data set.
   * @return a set containing the persistent Mappings defined for this data set.
   */
  
  public Collection<TargetMapping> getMappings() {
    // This is a live view of the map values; removing through it changes the data set's mappings.
    return mColNames2Mappings.values();
  }
	
  /**
   * Returns the mapping for a given target column in this data set.
   * <br>If there is no mapping for this target, null is returned
   * 
   * @param pColumnName the full name of a column in the Target Datastore
   * @return the TargetMapping for this column in this data set
   */
  
  public TargetMapping getMapping(String pColumnName) {
    return mColNames2Mappings.get(pColumnName);
  }

  /**
   * Returns the set of filters defined for this data set.
   * @return an unmodifiable Collection containing the Filters defined for this data set.
   */
  
  public Collection<Filter> getFilters() {
    return Collections.unmodifiableCollection(filters);
  }

  /**
   * Returns the set of joins defined for this data set.
   * @return an unmodifiable Collection containing the Joins defined for this data set.
   */
  
  public Collection<Join> getJoins() {
    return Collections.unmodifiableCollection(joins);
  }

  /**
   * Returns the set of SourceDataStores defined for this data set.
   * @return an unmodifiable Collection containing the SourceDataStore defined for this data set.
   */
  
  public Collection<SourceDataStore> getSourceDataStores() {
    return Collections.unmodifiableCollection(sourceDataStores);
  }

  /**
   * Returns a <b>copy of</b> the set of SourceDataStores defined for this data set,
   * sorted by data store names.
   * <br><b>Note:</b> The DataSet's internal program structures are NOT modified by changes to this set.
   * <br>For changes to the data set's internal "sourceDataStores" collection, use
   *        {@link #addSourceDataStore(SourceDataStore)} or {@link #removeSourceDataStore(SourceDataStore)}.
   * @return a <b>copy of</b> the sorted Collection of the SourceDataStore defined for this data set.
   */
  
  public List<SourceDataStore> getSortedDataStores() {
    List<SourceDataStore> collection = new ArrayList<SourceDataStore>();
    collection.addAll(sourceDataStores);
    Collections.sort(collection, new Comparator<SourceDataStore>() {
      public int compare(SourceDataStore o1, SourceDataStore o2) {
        // A null name on any data store throws NullPointerException during the sort.
        return o1.getName().compareTo(o2.getName());
      }
    });
    return collection;
  }

  /**
   * Adds the specified SourceDataStore to the data set.
   * @param pSourceDataStore the SourceDataStore to be added.
   */
  public void addSourceDataStore(SourceDataStore pSourceDataStore) {
    sourceDataStores.add(pSourceDataStore);
    addCompSourceDataStore(pSourceDataStore);
  }

  /**
   * Returns the set of SourceSets defined for this data set.
   * @return an unmodifiable Collection containing the SourceSets defined for this data set.
   */
  
  public Collection<SourceSet> getSourceSets() {
    return Collections.unmodifiableCollection(sourceSets);
  }

  /**
   * Adds the specified SourceSet to the data set.
   * @param pSourceSet the SourceSet to be added.
   */
  public void addSourceSet(SourceSet pSourceSet) {
    sourceSets.add(pSourceSet);
    addCompSourceSet(pSourceSet);
  }

  /**
   * Adds the specified Join to the data set.
   * @param pJoin the Join to be added.
   */
  
  public void addJoin(Join pJoin) {
    joins.add(pJoin);
    addCompJoin(pJoin);
  }

  /**
   * Adds the specified Filter to the data set.
   * 
   * @param pFilter the Filter to be added.
   */
  
  public void addFilter(Filter pFilter) {
    filters.add(pFilter);
    addCompFilter(pFilter);
  }

  /**
   * Adds the specified Mapping to the data set.
   * @param pMapping the Mapping to be added.
   */
  public void addMapping(TargetMapping pMapping) {
    // This is keyed by the target column name, so a second mapping for the same column replaces
    // the first. The map is a LinkedHashMap, so iteration keeps insertion order.
    mColNames2Mappings.put(pMapping.getTargetColumn().getName(), pMapping);
  }

  /**
   * Remove the specified SourceDataStore from the data set.
   * @param pSourceDataStore the SourceDataStore to be removed.
   */
  public void  removeSourceDataStore(SourceDataStore pSourceDataStore) {
    sourceDataStores.remove(pSourceDataStore);
    removeCompSourceDataStore(pSourceDataStore);
  }

  /**
   * Remove the specified SourceSet from the data set.
   * @param pSourceSet the SourceSet to be removed.
   */
  public void  removeSourceSet(SourceSet pSourceSet) {
    sourceSets.remove(pSourceSet);
    removeCompSourceSet(pSourceSet);
  }

  /**
   * Remove the specified Join from the data set.
   * @param pJoin the Join to be removed.
   */
  public void  removeJoin(Join pJoin) {
    joins.remove(pJoin);
    removeCompJoin(pJoin);
  }

  /**
   * Remove the specified Filter from the data set.
   * @param pFilter the Filter to be removed.
   */
  public void  removeFilter(Filter pFilter) {
    filters.remove(pFilter);
    removeCompFilter(pFilter);
  }

  /**
   * Removes a Mapping from the data set.
   * @param pTargetMapping the mapping to be removed from the DataSet
   */
  public void removeMapping(TargetMapping pTargetMapping) {
    mColNames2Mappings.remove(pTargetMapping.getTargetColumn().getName());
  }

  /**
   * Renames a Mapping and re-attaches it in the collection of Mappings under the new name.
   * @param pOldName the DataSet's current name for this mapping
   * @param pNewName the new name for the mapping
   */
  public void renameMapping(String pOldName, String pNewName) {
    // If pOldName has no entry, null is stored under pNewName. A mapping already stored under
    // pNewName is replaced.
    mColNames2Mappings.put(pNewName, mColNames2Mappings.remove(pOldName));
  }

  /**
   * Get the set of both join and filter clauses for this data set.
   * @return a set of the join and filter clauses.
   */
  public Collection<GenericClause> getGenericClauses() {
    Collection<GenericClause> genericClauses = new ArrayList<GenericClause>();

    genericClauses.addAll(getFilters());
    genericClauses.addAll(getJoins());

    // Filters come before joins in the result; the list is a snapshot wrapped as unmodifiable.
    return Collections.unmodifiableCollection(genericClauses);
  }

  /**
   * Merge the mappings from the persisted Mappings collection into the live mappings map.
   */
  public void initializeMappingsFromPersisted() {
    MappingManager.initializeMapFromPersistedCollection(mappings, mColNames2Mappings,
                                                               MappingManager.getKeyRetrieverTargetMappingName());
  }

  /**
   * Populates the live mappings map into the persisted Mappings collection.
   */
  public void populatePersistedMappings() {
    MappingManager.populatePersistedCollectionFromMap(mColNames2Mappings, mappings,
                                                             MappingManager.getKeyRetrieverTargetMappingName());

    // Non-persisted mapping related stuff.
    populateCompPersistedMappings();
  }

  /**
   * Get the sub component name of the data set.
   * 
   * @return the name
   */
  
  public String getSubComponentDescription() {
    return getSubComponentDescription(Locale.getDefault());
  }

  /**
   * Get the sub component name of the data set.
   * 
   * @param pLocale the locale in which the sub component name is desired
   * @return the name
   */
  
  public String getSubComponentDescription(Locale pLocale) {
    return new SnpsPrintfFormat(ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface",
                                                  pLocale).getString("DataSet.SubComponentName")).sprintf(getName());
  }

  /**
   * Compares the persistent state of specific properties.
   * 
   * <p>
   * It is assumed (but not checked) that d2 is the same class as this instance.
   * 
   * @param d2 the data set to compare with
   * 
   * @return true if the persistent state is the same
   */
  public boolean internalPersistenceEquals(DataSet d2) {
    // Assume object type is the same.
    boolean same = false;

    do {
      // Field compare.
      if (!this.dataSetId.equals(d2.dataSetId)) break;
      // The persisted mappings collection is compared, not the live map, so call
      // populatePersistedMappings first to compare current state.
      if (!OdiInterface.internalCollectionPersistenceEquals(mappings, d2.mappings)) break;
      if (!this.name.equals(d2.name)) break;
      if (!StringUtils.equals(this.operator,d2.operator)) break;
      if (this.order != d2.order) break;
      
      same = true;
    } while (false);
    
    return same;
  }
  
  private boolean retrieveMode = false;
  private Dataset dataset = null;
  private OdiInterface odiInterface = null;
  private Map<String, String> propMap = new LinkedHashMap<String, String>();

  /**
   * Get the corresponding 12c dataset object.
   * 
   * @return 12c dataset object
   */
  public Dataset get12cObject() {
    if (this.dataset == null) {
      // This lazily builds the 12c component for a data set loaded without one, such as one
      // restored from persistence. It only does something in redirect mode and when the mapping
      // has an adapter, so the null check below catches the other cases.
      construct12cObject((OdiInterface)parentInterface.getValue(), this.name, true);
    }
    
    if (this.dataset == null) {
      throw new RuntimeException("Internal error.");
    }
    
    return this.dataset;
  }
  
  /**
   * Set 12c dataset object
   * 
   * @param dataset 12c dataset object
   */
  public void set12cObject(Dataset dataset) {
    this.dataset = dataset;
  }
  
  /**
   * Follows the first downstream connection from the 12c dataset object until a set,
   * the target datastore or an output signature is reached.
   * 
   * @return the last component before that point
   * @throws Exception
   */
  public IMapComponent getMostDownstreamComponent() throws Exception {
    IMapComponent currentComp = get12cObject();
    while (true) {
      List<IMapComponent> downstreamCompList = currentComp.getDownstreamConnectedLeafComponents();
      if (downstreamCompList.size() == 0) {
        break;
      } 
      else {
        IMapComponent nextComp = downstreamCompList.get(0);
        // This follows only the first downstream leaf at each step, so on a branching flow the
        // other branches are ignored. The walk stops before a SET, the target datastore or an
        // OUTPUTSIGNATURE, and returns the component just upstream of it. A component with no
        // downstream leaves is returned as is.
        if (nextComp.isOfType("SET") || nextComp.equals(odiInterface.get12cTargetDatastoreObject()) 
         || nextComp.isOfType("OUTPUTSIGNATURE"))
        {
          break;
        }
        else {
          currentComp = nextComp;
        }
      }
    }
    
    return currentComp;
  }

  private boolean shouldRedirect() {
    // Every getter and setter branches on this. In redirect mode the state lives in the 12c
    // Dataset and its properties, otherwise in the plain fields here. Retrieval sets retrieveMode
    // so it can fill the plain collections without routing back into the 12c objects.
    return OdiInterface.isRedirectMode() && !retrieveMode;
  }

  private void handleException(Exception e) {
    if (this.odiInterface == null) {
      throw new RuntimeException("Internal error. Owning OdiInterface not found.");
    }
    
    this.odiInterface.handleException(e);
  }

  private void construct12cObject(OdiInterface odiInterface, String name, boolean existingDataSet) {
          if (!shouldRedirect()) {
              return;
          }

          try {
              MapRootContainer map = odiInterface.getReusableMappingForShape();

              if (map == null) {
                  map = odiInterface.get12cMappingObject();
              }

              this.odiInterface = odiInterface;

              if (map.hasAdapter()) {
                  // "DATASETX" creates the concrete component, which is cast to the Dataset type
                  // used throughout this class.
                  Dataset dataset = (Dataset) map.createComponent("DATASETX", name);
                  this.dataset = dataset;

                  // The 12c component must already be assigned above, because the helper reads it
                  // back through this data set.
                  odiInterface.getInterfaceToMappingHelper().dataSetCreated(this, existingDataSet);
              }
          } catch (Exception e) {
              handleException(e);
          }
  }

  /**
   * (Internal) Retrieves a data set from 12c repository.
   * 
   * @param odiInterface
   * @param ds12c
   */
  public static DataSet retrieveDataSetFirstStep(OdiInterface odiInterface, DatasetX ds12c) {
    DataSet inst = new DataSet();
    // This is set before any retrieval so that getters and adders use the plain fields. The
    // finally block clears it even on failure, so the instance goes back to redirect behaviour
    // afterwards.
    inst.retrieveMode = true;
    
    try {      
      inst.dataset = ds12c;
      inst.odiInterface = odiInterface;
      inst.propMap = new LinkedHashMap<String, String>();
      
      // Source data stores are retrieved first, including reusable mappings before plain
      // datastores. Filter retrieval reads sourceDataStores for journalized filters, and lookups
      // add their own sources after the joins.
      inst.internalRetrieveSourceDataStores();
      inst.internalRetrieveJoins();
      inst.internalRetrieveLookups();
      inst.internalRetrieveFilters();
      // Source sets come last because isMapComponentInCurrentDataSet checks the execution units
      // against the data stores, filters and joins already collected.
      inst.internalRetrieveSourceSets();
    }
    catch (Exception e) {
      inst.handleException(e);
      // On failure the exception is handed to the owning interface and null is returned;
      // retrieveDataSetSecondStep passes a null straight through.
      return null;
    }
    finally {
      inst.retrieveMode = false;
    }
    
    return inst;
  }
  
  /**
   * (Internal) Retrieves a data set from 12c repository. This is the second step.
   * 
   * @param dataSet the data set returned by the first step
   */
  public static DataSet retrieveDataSetSecondStep(DataSet dataSet) {
    if (dataSet == null) {
      return null;
    }
    
    try {
      // This is read before retrieveMode is set, so it goes through the interface in whatever mode
      // is current.
      List<TargetColumn> targetColumns = dataSet.odiInterface.getInternalTargetDataStore().getInternalTargetColumns();
      dataSet.retrieveMode = true;
      
      for (TargetColumn targetColumn : targetColumns) {
        for (TargetMapping targetMapping : targetColumn.internalGetTargetMappings()) {
          // At most one mapping per target column is taken for this data set. The break stops at
          // the first match in the column's list.
          if (dataSet.equals(targetMapping.getParentDataSet())) {
            dataSet.mappings.add(targetMapping);
            break;
          }
        }
      }
    }
    catch (Exception e) {
      dataSet.handleException(e);
      return null;
    }
    finally {
      dataSet.retrieveMode = false;
    }
    
    return dataSet;
  }
  
  /**
   * (Internal) Retrieve SourceSets if source execution units are staging in 12c physical design. 
   */
  public void internalRetrieveSourceSets() {
    try {
      // The list is cleared first, so calling this again replaces the source sets instead of
      // adding to them.
      sourceSets.clear();
      MapPhysicalDesign ds = odiInterface.get12cMappingObject().getPhysicalDesign(0, false);
      
      ILocation presetStagingLoc = ds.getPresetStagingLocation();
      IContext optCtx = ds.getExecutionContext();
      List<ExecutionUnit> sourceUnits = ds.getSourceExUnitList();
      
      for (ExecutionUnit eu : ds.getExecutionUnits()) {
        // This skips the target unit, and the preset staging unit unless it is also a source unit.
        // It also skips units that hold none of this data set's components.
        if (eu.getName().equals("TGT_EX_UNIT")
            || (eu.equals(ds.getPresetStagingExecutionUnit()) && !ds.getSourceExecutionUnits().contains(eu))
            || !isExecutionUnitForCurrentDataSet(eu))
        continue;
      
        // Check if execution unit connect to source-staging location.
        if (presetStagingLoc != null && sourceUnits.contains(eu)) {
          IDataServer presetStagingServer = presetStagingLoc.getDataServer(optCtx);
          if (presetStagingServer != null) {
            String presetStagingServerName = presetStagingServer.getName();
            ILocation euLoc = eu.getExecutionLocation();
            IDataServer euServer = euLoc.getDataServer(optCtx);
            if (euServer != null) {
              String euServerName = euServer.getName();
              // A source unit that runs on the same data server as the preset staging location
              // produces no source set. The server names are compared, and the check is skipped
              // when either server cannot be resolved in the execution context.
              if (euServerName.equals(presetStagingServerName))
                continue;
            }
          }
        }
        
        sourceSets.addAll(SourceSet.retrieveSourceSetFirstStep(this, eu));
      }
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  /**
   * (Internal) Check if an execution unit contains map components from current data set.
   * 
   * @param eu the execution unit to check
   * @return true if one of its nodes belongs to this data set
   * @throws Exception
   */
  private boolean isExecutionUnitForCurrentDataSet(ExecutionUnit eu) throws Exception {
    for (MapPhysicalNode node : eu.getPhysicalNodes()) {
      if (isMapComponentInCurrentDataSet(node.getLogicalComponent())) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * (Internal) Check if a map component is in current data set.
   * 
   * @param comp the component to check
   * @return true if the component belongs to this data set
   * @throws Exception
   */
  private boolean isMapComponentInCurrentDataSet(IMapComponent comp) throws Exception {
    if (comp == null) {
      return false;
    }
    
    for (SourceDataStore source : this.getSourceDataStores()) {
      if (comp.equals(source.get12cMapComponent())) {
        return true;
      }
      
      // Components inside a reusable mapping appear through its output signature. The match is by
      // the signature's owner, not by the component itself.
      if (source.get12cReusableMappingComponent() != null && comp.isOfType("OUTPUTSIGNATURE")
          && comp.getOwner().equals(source.get12cReusableMappingComponent().getSignatureOwner())) {
        return true;
      }
    }
    
    for (Filter filter : this.getFilters()) {
      if (comp.equals(filter.get12cObject())) {
        return true;
      }
    }
    
    for (Join join : this.getJoins()) {
      if (comp.equals(join.get12cObject())) {
        return true;
      }
    }
    
    return false;
  }

  private void internalRetrieveFilters() {
    try {
      List<FilterComponent> result = new ArrayList<FilterComponent>();
      Dataset ds12c = this.get12cObject();
      
      for (IMapComponent filterComp : ds12c.getAllComponentsOfType("FILTER")) {
        FilterComponent filterCompToBeAdded = (FilterComponent) filterComp.getDelegate();
        // This checks the component wrapper, while the list holds delegates, so the check may not
        // find duplicates. The contains test on filters below keeps the resulting Filter objects
        // unique.
        if (!result.contains(filterComp)) {
          result.add(filterCompToBeAdded);
        }
      }

      for (IMapComponent mapComp : result) {
        Filter filter = Filter.retrieveFilter(this, (FilterComponent) mapComp);
        if (filter != null && !filters.contains(filter)) {
          filters.add(filter);
        }
      }
      
      // Journalized filter
      for (SourceDataStore ds : sourceDataStores) {
        DatastoreComponent dsComp = ds.get12cDatastoreComponent();
        // Journalized filters are not FILTER components; they come from the datastore itself. This
        // is why source data stores must be retrieved before this step.
        if (dsComp != null && dsComp.isJournalized() && dsComp.getJournalizedFilter() != null) {
          Filter filter = Filter.retrieveFilter(this, ds);
          if (filter != null && !filters.contains(filter)) {
            filters.add(filter);
          }
        }
      }
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void internalRetrieveJoins() {
    try {
      List<JoinComponent> result = new ArrayList<JoinComponent>();
      Dataset ds12c = this.get12cObject();
      
      for (IMapComponent joinComp : ds12c.getAllComponentsOfType("JOIN")) {
        JoinComponent joinCompToBeAdded = (JoinComponent) joinComp.getDelegate();
        // Derived and default joins are left out, so only joins the user defined become Join
        // objects.
        if (!result.contains(joinCompToBeAdded)
            && !joinCompToBeAdded.isDerived()
            && !joinCompToBeAdded.isDefaultJoin()) {
          result.add(joinCompToBeAdded);
        }
      }

      for (JoinComponent mapComp : result) {
        Join join = Join.retrieveJoin(this, mapComp);
        if (join != null && !joins.contains(join)) {
          joins.add(join);
        }
      }
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void internalRetrieveLookups() {
    try {
      List<IMapComponent> mapComps = this.get12cObject().getAllComponentsOfType("LOOKUP");
      
      for (IMapComponent mapComp : mapComps) {
        // Each LOOKUP gives both a lookup Join and its SourceDataStore. The contains checks
        // prevent duplicates when the sources were already collected.
        Join join = Join.retrieveJoin(this, (LookupComponent)mapComp);
        if (join != null && !joins.contains(join)) {
          joins.add(join);
        }
        
        SourceDataStore source = SourceDataStore.retrieveSourceDataStore(this, (LookupComponent)mapComp);
        if (source != null && !sourceDataStores.contains(source)) {
          sourceDataStores.add(source);
        }
      }
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void internalRetrieveSourceDataStores() {
    internalRetrieveRMs();
    internalRetrieveDataStores();
  }

  private void internalRetrieveDataStores() {
    try {
      List<IMapComponent> mapComps = this.get12cObject().getAllComponentsOfType("DATASTORE");
      // FILE components are handled the same way as datastores; both are cast to
      // DataStorageDelegate.
      mapComps.addAll(this.get12cObject().getAllComponentsOfType("FILE"));

      for (IMapComponent mapComp : mapComps) {
        SourceDataStore source = SourceDataStore.retrieveSourceDataStore(this, (DataStorageDelegate) mapComp);
        if (source != null && !sourceDataStores.contains(source)) {
          sourceDataStores.add(source);
        }
      }
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void internalRetrieveRMs() {
    try {
      List<IMapComponent> mapComps = this.get12cObject().getAllComponentsOfType("REUSABLEMAPPING");
      
      for (IMapComponent mapComp : mapComps) {
        SourceDataStore source = SourceDataStore.retrieveSourceDataStore(this, (ReusableMappingComponent)mapComp);
        if (source != null && !sourceDataStores.contains(source)) {
          sourceDataStores.add(source);
        }
      }
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  private void setCompName(String name) {
      String purifiedDatasetName = getPurifiedDatasetName(name);

      if (!shouldRedirect()) {
          this.name = purifiedDatasetName;
          return;
      }

      try {
          get12cObject().setName(purifiedDatasetName);
      } catch (Exception e) {
          handleException(e);
      }
  }

  private void setCompOperator(String operator) {
    if (!shouldRedirect()) {
      this.operator = operator;
      return;
    }

    try {
      // all operator will be populated as property.
      setIncompatible11gPropTo12cObject("operator", operator);

      InterfaceToMappingHelper imHelper = this.getInterface().getInterfaceToMappingHelper();
      imHelper.setOperatorForDataSet(this, operator);
    } catch (Exception e) {
      handleException(e);
    }
  }

  private void setCompOrder(int order) {
    if (!shouldRedirect()) {
      this.order = order;
      return;
    }

    try {
      // all order will be populated as property.
      setIncompatible11gPropTo12cObject("order", String.valueOf(order));

      // Changing one order rewires all data sets of the interface to their set component, not just
      // this one.
      List<DataSet> datasets = this.odiInterface.getDataSets();
      this.getInterface().getInterfaceToMappingHelper().reconnectDataSetToSet(datasets);
    } catch (Exception e) {
      handleException(e);
    }
  }

  private String getCompName() {
    if (!shouldRedirect()) {
      return this.name;
    }

    try {
      return this.get12cObject().getName();
    } catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private Number getCompDataSetId() {
    if (!shouldRedirect()) {
      return this.dataSetId;
    }

    try {
      if (this.dataset == null) {
        // A data set with no 12c component has no id yet; get12cObject is not called here, so
        // nothing gets created.
        return null;
      }
      else {
        return (Number)this.get12cObject().getInternalId();
      }
    } catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private String getCompOperator() {
    if (!shouldRedirect()) {
      return this.operator;
    }

    try {
      String oper = getIncompatible11gPropFrom12cObject("operator");
      // An empty stored operator is treated the same as no operator, which getOperator reports as
      // null, meaning a driving set.
      if (oper == null || oper.length() == 0) {
        return null;
      }
      else {
        return oper;
      }
    } catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private void resetCompOperator() {
    if (!shouldRedirect()) {
      this.operator = null;
      return;
    }

    try {
      // all operator will be populated as property.
      setIncompatible11gPropTo12cObject("operator", null);
    } catch (Exception e) {
      handleException(e);
    }
  }

  private int getCompOrder() {
    if (!shouldRedirect()) {
      return this.order;
    }

    try {
      String ord = getIncompatible11gPropFrom12cObject("order");
      // A missing or empty order property reads as 0. A value that is not a number goes to
      // handleException and also yields 0.
      if (ord == null || ord.length() == 0) {
        return 0;
      }
      else {
        return Integer.parseInt(ord);
      }
    } catch (Exception e) {
      handleException(e);
      return 0;
    }
  }

  private OdiInterface getCompInterface() {
    if (!shouldRedirect()) {
      OdiInterface intf = (OdiInterface)ValueHolderHelper.getValue(parentInterface);
      return intf;
    }

    try {
      if (this.odiInterface == null) {
        throw new Exception("Internal error.");
      }
      else {
        return this.odiInterface;
      }
    } catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  private void addCompJoin(Join pJoin) {
    // nothing to do.
  }

  private void removeCompJoin(Join pJoin) {
      if (!shouldRedirect()) {
          return;
      }

      try {
          // lookups are not removed here; all non-lookup joins are removed from the 12c dataset.
          if (!pJoin.isLookup()) {
              get12cObject().removeComponent(pJoin.get12cObject());
          }
      } catch (Exception e) {
      }
  }

  private void addCompFilter(Filter pFilter) {
    // nothing to do.
  }

  private void removeCompFilter(Filter pFilter) {
      if (!shouldRedirect()) {
          return;
      }

      try {
          get12cObject().removeComponent(pFilter.get12cObject());
      } catch (Exception e) {
      }
  }

  private void addCompSourceDataStore(SourceDataStore pSourceDataStore) {
    if (!shouldRedirect()) {
      return;
    }

    try {
      // In redirect mode a source data store must already belong to this data set; a mismatch is
      // reported as an internal error.
      if (!pSourceDataStore.getDataSet().equals(this)) {
        throw new Exception("Internal error.");
      }
    } catch (Exception e) {
      handleException(e);
    }
  }

  private void removeCompSourceDataStore(SourceDataStore pSourceDataStore) {
    if (!shouldRedirect()) {
      return;
    }

    try {
      // lookup components are not removed here.
      if (!pSourceDataStore.isLookup()) {
        get12cObject().removeComponent(pSourceDataStore.get12cMapComponent());
      }
    } catch (Exception e) {
      handleException(e);
    }
  }

  private void addCompSourceSet(SourceSet pSourceSet) {
    // nothing to do.
  }

  private void removeCompSourceSet(SourceSet pSourceSet) {
    // nothing to do.
  }

  private void populateCompPersistedMappings() {
    // nothing to populate.
  }

  private String setIncompatible11gPropTo12cObject(String propName, String propValue) throws Exception {
    // The property map passed here holds the 11g properties that have no 12c counterpart, stored
    // against the concrete component.
    return IncompatiblePropUtil.setIncompatible11gPropTo12cObject(get12cObject().getConcreteComponent(), propMap, propName, propValue);
  }

  private String getIncompatible11gPropFrom12cObject(String propName) throws Exception {
    return IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(get12cObject().getConcreteComponent(), propMap, propName);
  }
  
  /**
   * Purifies a DataSet name: characters that are not Java identifier parts become
   * underscores, or are trimmed at the start and end of the name.
   * @param dsName the name to purify
   * @return the purified name, or null if dsName is null
   */
  public static String getPurifiedDatasetName(String dsName){
    if (dsName == null) {
      return null;
    }
    
    char[] ch = dsName.toCharArray();
    for (int i = 0; i < ch.length; i++) {
      if (!Character.isJavaIdentifierPart(ch[i])) {
        // Only the first and last characters become spaces, so the trim() below strips them; an
        // inner one becomes '_'. Example: "(a b)" gives " a_b " and then "a_b". Trim also drops
        // spaces that sit next to the ends, so "a  (" gives "a".
        ch[i] = (i != 0 && i != ch.length -1 ? '_' : ' '); // trim
      }
    }
    
    // The result can be shorter than the input, or empty when every character is invalid, e.g.
    // "()" gives "". The constructor checks pName has text before this runs, but the purified name
    // itself is not checked again.
    return new String(ch).trim();
  }

  @Override
  public String getGlobalId() {
        if (!shouldRedirect()) {
            return super.getGlobalId();
        }

        try {
            return this.get12cObject().getGlobalId();
        } catch (Exception e) {
            handleException(e);
            return null;
        }
  }
}
