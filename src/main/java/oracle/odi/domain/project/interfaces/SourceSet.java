package oracle.odi.domain.project.interfaces;

import com.torrorix.tools.core.SnpsPrintfFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.component.Dataset;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.procusage.OverridenOption;
import oracle.odi.domain.procusage.ProcedureUsageManager;
import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.IProcedureUser;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <b>Represents a set of sources associated with a KM and
 * possibly joins and filters.</b> SourceSet consists of a name, a parent
 * DataSet and a Collection of subcomponents.
 * 
 * @see DataSet
 * @see SourceDataStore
 * @see TargetMapping
 * 
 */

public class SourceSet
  extends AbstractRepositoryEntity
  implements IProcedureUser, IInterfaceSubComponent
{
  private Number           sourceSetId;

  private String           name;

  private ValueHolderInterface lkm                     = new ValueHolder();

  private ValueHolderInterface dataSet                 = new ValueHolder();

  private Collection<TargetMapping> mappings           = new ArrayList<TargetMapping>();

  private Map<String, TargetMapping> mColNames2Mappings = new LinkedHashMap<String, TargetMapping>();

  private Collection<Join>          joins              = new ArrayList<Join>();

  private Collection<Filter>        filters            = new ArrayList<Filter>();

  private Collection<SourceDataStore> sourceDataStores = new ArrayList<SourceDataStore>();

  private List<OverridenOption>    overridenOptionList = new ArrayList<OverridenOption>();

  private ProcedureUsageManager    procedureUsageManager =  new ProcedureUsageManager(this)
  {
    @Override
    protected List<OverridenOption> getOverridenOptionList()
    {
      return SourceSet.this.overridenOptionList;
    }
  };

/**
 * Default constructor used by persistence and by the 12c retrieval flow.
 */
  private SourceSet()
  {

  }


  /**
   * Constructs a SourceSet instance associated with the specified parent DataSet.
   *
   * @param pName The SourceSet name.
   *
   * @param pDataSet Parent DataSet.
   *
   * @see DataSet#addSourceSet(SourceSet)
   */

  public SourceSet(final String pName, DataSet pDataSet)
  {
    // construct12cExecutionUnit runs first so that, in redirect mode, the constructor throws
    // before any state is set or the set is added to the DataSet.
    super();

    construct12cExecutionUnit(pDataSet);
    setName(pName);
    setCompDataSet(pDataSet);
    pDataSet.addSourceSet(this);

  }

  /**
   * Sets the name associated with this SourceSet.
   *
   * @param pName The new name of the SourceSet.
   *
   * @see #getName()
   */

  @SuppressWarnings("nls")
  public void setName(final String pName)
  {
    Assert.hasText(pName, "name");
    // Names longer than 400 characters are rejected. In redirect mode the stored name is
    // upper-cased, so getName may not return pName as given.
    Assert.isTrue(pName.length() <= 400, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] {"name",  Integer.valueOf(400)});

    setCompName(pName);
  }

  @Override
  public Serializable getInternalId()
  {
    return getSourceSetId();
  }

  /**
   * Returns the OdiLKM (knowledge module) associated with this SourceSet. LKM's
   * define how to integrate source data sets in the source SET processing.
   *
   * @return the OdiLKM associated with this SourceSet.
   *
   * @see #setLKM(OdiLKM)
   */

  public OdiLKM getLKM()
  {
    return getCompLKM();
  }

  /**
   * Sets the OdiLKM (knowledge module) associated with this SourceSet.
   *
   * @param pLKM the new OdiLKM.
   *
   * @see #getLKM()
   */

  public void setLKM(OdiLKM pLKM)
  {
    // The local KM project check is skipped while the interface is in upgrade creation.
    if (! shouldRedirect() || ! odiDataSet.getInterface().isInUpgradeCreation())
    {
      Assert.isTrue((pLKM == null) || pLKM.isGlobal() || pLKM.getProject().equals(getDataSet().getInterface().getFolder().getProject()),
                    Messages.ERR_PROJECT_WRONG_KM_LOCAL_USAGE, new Object[] {});
    }
    setCompLKM(pLKM);
  }

  /**
   * Sets the LKM to a 12c missing reference.
   * 
   * @param missingRef 12c missing reference
   */
  public void setLKMToMissingReference(MapReference missingRef)
  {
    // Outside redirect mode this is a no-op.
    if (!shouldRedirect())
    {
      return;
    }
    try
    {
      get12cObject().setKMToMissingReference(missingRef, IKnowledgeModule.KMType.LKM);
    }
    catch (Exception e)
    {
      handleException(e);
    }
  }
  
  /**
   * Returns a List of IOptionValue corresponding to the LKM Options.
   * @return a list of IOptionValue objects.
   */
  public List<IOptionValue> getLKMOptions()
  {
    return getCompLKMOptions();
  }

  /**
   * Returns the OdiLogicalSchema associated with this SourceSet.
   *
   * @return OdiLogicalSchema, the LogicalSchema associated with this SourceSet.
   */

  public OdiLogicalSchema getLogicalSchema()
  {
    // The schema is taken from the first source datastore in iteration order. A set with no source
    // datastores has no schema.
    if (getSourceDataStores().size() == 0)
    {
      return null;
    }

    return getSourceDataStores().iterator().next().getLogicalSchema();
  }

  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    return getDataSet();
  }

  public DataSet getDataSet()
  {
    return getCompDataSet();
  }

  /**
   * Returns the name associated with this SourceSet.
   *
   * @return SourceSet name.
   *
   * @see #setName(String)
   */
  public String getName()
  {

   return getCompName();
  }

  /**
   * Returns the unique Id associated with this SourceSet.
   *
   * @return SourceSet id.
   */
  public Number getSourceSetId()
  {

    return getCompSourceSetId();
  }

  /**
   * Returns the Join(s) associated with this SourceSet.
   *
   * @return a Collection of Join(s), representing the Join(s) associated with this SourceSet.
   *
   */

  public Collection<Join> getJoins()
  {
	  return Collections.unmodifiableCollection(joins);
  }

  /**
   * Add a Join to the SourceSet.
   *
   * @param pJoin the join to add to the SourceSet.
   *
   *
   * @see #getJoins()
   */

  public void addClause(Join pJoin)
  {
    joins.add(pJoin);
    pJoin.setSourceSet(this);
    addCompClause(pJoin);

  }

  /**
   * Removes a Join from the SourceSet.
   *
   * @param pJoin, The join to remove from the SourceSet.
   *
   *
   * @see #getJoins()
   */

  public void removeJoin(Join pJoin)
  {
    joins.remove(pJoin);
    pJoin.setSourceSet(null);
    removeCompJoin(pJoin);
  }

  /**
   * Removes all Joins from the SourceSet.
   *
   *
   * @see #getJoins()
   */

  public void removeJoins()
  {
    for (Join join : joins)
    {
      join.setSourceSet(null);
    }

    joins.clear();
    removeCompJoins();
  }

  /**
   * Removes all Filters from the SourceSet.
   *
   *
   * @see #getFilters()
   */

  public void removeFilters()
  {
    for (Filter filter : filters)
    {
      filter.setSourceSet(null);
    }

    filters.clear();
    removeCompFilters();
  }

  /**
   * Returns the Filter(s) associated with this SourceSet.
   *
   * @return a Collection of Filter(s), representing the Filter(s) associated with this SourceSet.
   *
   */

  public Collection<Filter> getFilters()
  {

    return Collections.unmodifiableCollection(filters);
  }

  /**
   * Add a Filter to the SourceSet.
   *
   * @param pFilter the filter to add to the SourceSet.
   *
   *
   * @see #getFilters()
   */

  public void addFilter(Filter pFilter)
  {
    filters.add(pFilter);
    pFilter.setSourceSet(this);
    addCompFilter(pFilter);

  }

  /**
   * Removes a Filter from the SourceSet.
   *
   * @param pFilter, The filter to remove from the SourceSet.
   *
   *
   * @see #getFilters()
   */

  public void removeFilter(Filter pFilter)
  {
    filters.remove(pFilter);
    pFilter.setSourceSet(null);
    removeCompFilter(pFilter);
  }

  /**
   * Returns the TargetMapping(s) associated with this SourceSet.
   *
   * @return a Collection of TargetMapping(s), representing the TargetMappings
   * associated with this SourceSet.
   *
   */

  public Collection<TargetMapping> getMappings()
  {

    // Backed by the column-name map, so mappings read from persistence show up here only after
    // initializeMappingsFromPersisted.
    return mColNames2Mappings.values();
  }

  /**
   * Removes all mappings from this SourceSet.
   *
   */
  public void removeMappings()
  {


    // Clears both the persisted list and mColNames2Mappings.
    for (TargetMapping targetMapping : mappings)
    {
      targetMapping.setSourceSet(null);
    }
    for (TargetMapping targetMapping : mColNames2Mappings.values())
    {
      targetMapping.setSourceSet(null);
    }

    mappings.clear();
    mColNames2Mappings.clear();

    removeCompMappings();
  }

  /**
   * Add a TargetMapping to the SourceSet.
   *
   * @param pMapping the TargetMapping to associate to this SourceSet.
   *
   *
   */

  public void addMapping(TargetMapping pMapping)
  {

    // Keyed by target column name. A second mapping for the same column replaces the first, and
    // the replaced mapping keeps this set as its source set.
    mColNames2Mappings.put(pMapping.getTargetColumn().getName(), pMapping);
    pMapping.setSourceSet(this);
  }

  /**
   * Remove a TargetMapping from this SourceSet.
   *
   * @param pMapping the TargetMapping to remove from this SourceSet.
   *
   *
   */

  @SuppressWarnings("nls")
  public void removeMapping(TargetMapping pMapping)
  {
    final String targetColumnName = pMapping.getTargetColumn()
    .getName();

    mColNames2Mappings.remove(targetColumnName);

    pMapping.setSourceSet(null);
  }

  /**
   * Returns the SourceDataStore(s) associated with this SourceSet.
   *
   * @return a Collection of SourceDataStore(s), representing the SourceDataStores
   * associated with this SourceSet.
   *
   */

  public Collection<SourceDataStore> getSourceDataStores()
  {
	  return Collections.unmodifiableCollection(sourceDataStores);
  }

  /**
   * Add a SourceDataStore to the SourceSet.
   *
   * @param pSourceDataStore the SourceDataStore to add to the SourceSet.
   *
   *
   */

  public void addSourceDataStore(SourceDataStore pSourceDataStore)
  {
	  sourceDataStores.add(pSourceDataStore);
    pSourceDataStore.setSourceSet(this);
    addCompSourceDataStore(pSourceDataStore);
  }

  /**
   * Removes a SourceDataStore from the SourceSet.
   *
   * @param pSourceDataStore, The SourceDataStore to remove from the SourceSet.
   *
   *
   */

  public void removeSourceDataStore(SourceDataStore pSourceDataStore)
  {
	  sourceDataStores.remove(pSourceDataStore);
    pSourceDataStore.setSourceSet(null);
    removeCompSourceDataStore(pSourceDataStore);
  }

  /**
   * Removes all source datastores from this SourceSet.
   *
   */

  public void removeSourceDataStores()
  {


    for (SourceDataStore sourceDataStore : sourceDataStores)
    {
      sourceDataStore.setSourceSet(null);
    }

    sourceDataStores.clear();

    removeCompSourceDataStores();
  }

  @Override
  public Number getInstanceId()
  {
    return getSourceSetId();
  }
  
  /**
   * Rebuilds the name map from the persisted list. Run it after loading and before any getMappings
   * or addMapping call.
   */
  public void initializeMappingsFromPersisted()
  {
    MappingManager.initializeMapFromPersistedCollection(mappings, 
                                                        mColNames2Mappings,
                                                        MappingManager.getKeyRetrieverTargetMappingName());
  }
  
  /**
   * Copies the name map back into the persisted collection so that it can be saved.
   */
  public void populatePersistedMappings()
  {
    MappingManager.populatePersistedCollectionFromMap(mColNames2Mappings, 
                                                      mappings,
                                                      MappingManager.getKeyRetrieverTargetMappingName());
    populateCompPersistedMappings();
  }
  

  @Override
  public String getSubComponentDescription(){
    return getSubComponentDescription(Locale.getDefault());
  }
  
  @Override
  public String getSubComponentDescription(final Locale pLocale){
    final ResourceBundle rb = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface", pLocale);
    return new SnpsPrintfFormat(rb.getString("SourceSet.SubComponentName")).sprintf(getName());
  }

  private boolean retrieveMode = false;
    
  private MapPhysicalNode apNode = null;
  private Map<String, String> propMap = new LinkedHashMap<String, String>(); 
  private DataSet odiDataSet = null;
  
  /**
   * Lazily re-resolves apNode when it has lost its owner. The new node is the first downstream
   * access-point node of the first source datastore in the mapping's first physical design. With
   * no sources or no downstream node, the stale node is returned unchanged. Throws if apNode was
   * never set.
   */
  public MapPhysicalNode get12cObject()
  {
    if (apNode == null)
    {
      throw new RuntimeException("Internal error - APNode is null.");
    }
    
    if (apNode.getOwner() == null)
    {
      Collection<SourceDataStore> sources = getSourceDataStores();
      if (sources.size() > 0)
      {
        SourceDataStore firstSource = sources.iterator().next();
        IMapComponent firstSourceComp = firstSource.get12cMapComponent();
        try
        {
          IMapRootContainer rootContainer = firstSourceComp.getMapRootContainer();
          if (rootContainer instanceof Mapping)
          {
            Mapping map = (Mapping) rootContainer;
    
            MapPhysicalDesign spec = map.internalGetFirstPhysicalDesign();
            if (spec != null)
            {          
              MapPhysicalNode firstSourceNode = spec.findNode(firstSourceComp);
              List<MapPhysicalNode> dsAPNodes = firstSourceNode.getDownstreamAPNodes();
              if (dsAPNodes.size() > 0)
                apNode = dsAPNodes.get(0);
            }
          }
        }
        catch(Exception ex)
        {
          handleException(ex);
        }
      }
    }
    
    return apNode;
  }
  /**
   * Redirect applies only in the global redirect mode and outside retrieval. In every other case
   * the 11g fields are used directly.
   */
  private boolean shouldRedirect()
  {
    return OdiInterface.isRedirectMode() && !retrieveMode; 
  }

  /**
   * Routes the exception to the owning interface when one is reachable; otherwise it is only
   * logged. Callers then go on with null or default results.
   */
  private void handleException(Exception e)
  {
    if (odiDataSet != null && odiDataSet.getInterface() != null)
    {
      odiDataSet.getInterface().handleException(e);
    }
    else
    {
      OdiInterface.logException(e);
    }
  }

  private String setIncompatible11gPropTo12cObject(String propName, String propValue) throws Exception
  {
    return IncompatiblePropUtil.setIncompatible11gPropTo12cObject(get12cObject(), propMap, propName, propValue);
  }
  
  private String getIncompatible11gPropFrom12cObject(String propName) throws Exception
  {
    return IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(get12cObject(), propMap, propName);
  }

  private Number getCompSourceSetId()
  {
    if (!shouldRedirect())
    {
      return sourceSetId;
    }
    
    try
    {
      return get12cObject().getInternalId(); 
    }
    catch(Exception e)
    {
      handleException(e);
      return null;
    }
  }

  private String getCompName()
  {
    if (!shouldRedirect())
    {
      return name;
    }
    
    try
    {
      return get12cObject().getName(); 
    }
    catch(Exception e)
    {
      handleException(e);
      return null;
    }
  }

  private void setCompName(String pName)
  {
    if (!shouldRedirect())
    {
      name = pName;
      return;
    }
    
    try
    {
    
      // Both the name and the business name are upper-cased in the 12c node.
      get12cObject().setName(pName.toUpperCase());
      get12cObject().setBusinessName(pName.toUpperCase());

    }
    catch(Exception e)
    {
      handleException(e);
    }
  }

   
  private OdiLKM getCompLKM()
  {
    if (!shouldRedirect())
    {
      return (OdiLKM) procedureUsageManager.getProcedure(lkm);
    }
    
    try
    {
      // A default target component KM is reported as no LKM
      if (get12cObject().isDefaultTargetComponentKM())
      {
        return null;
      }
      return (OdiLKM)get12cObject().getVerifiedTargetComponentKM();
    }
    catch(Exception e)
    {
      handleException(e);
      return null;
    }
  }

  /**
   * Collects the access-point nodes that an endpoint of the unit feeds and that sit in a
   * different, non-null execution unit.
   */
  private static List<MapPhysicalNode> getTargetAPNodes(ExecutionUnit eu)
  {
    List<MapPhysicalNode> targetAPs = new ArrayList<MapPhysicalNode>();
    List<MapPhysicalNode> endPointNodes = eu.getEndpointNodes();
    
    for (MapPhysicalNode endPointNode: endPointNodes)
    {
      List<MapPhysicalNode> downstreamNodes = endPointNode.getDownstreamConnectedNodes();
      for (MapPhysicalNode dsNode: downstreamNodes)
      {
        ExecutionUnit downEU = dsNode.getExecutionUnit();
        if (downEU != null && !eu.equals(downEU) && dsNode.isAPNode())
        {
          targetAPs.add(dsNode);
        }
      }
    }
    
    return targetAPs;
  }
  
  private List<IOptionValue> getCompLKMOptions()
  {
    if (!shouldRedirect())
    {
      return procedureUsageManager.getOptions(lkm);
    }
    
    try
    {
      List<IOptionValue> valueList = new ArrayList<IOptionValue>();
      // Returns an empty list when there is no node or no verified KM, and null on failure.
      MapPhysicalNode node = get12cObject();
      if (node == null)
        return valueList;

      if (node.getVerifiedTargetComponentKM() == null)
        return valueList;
      
      // Only the "TARGET" option group of the node is exposed as the LKM options.
      for (oracle.odi.domain.adapter.project.IOptionValue value: node.getOptionValues("TARGET"))
      {
        valueList.add(new OptionValueAdapter(value));
      }

      return valueList;
    }
    catch(Exception e)
    {
      handleException(e);
      return null;
    }
  }
  
  /**
   * Exposes an adapter-side option value through the project IOptionValue interface, delegating
   * each call to the wrapped value.
   */
  private class OptionValueAdapter implements IOptionValue
  {
    private oracle.odi.domain.adapter.project.IOptionValue value = null;
    
    public OptionValueAdapter(oracle.odi.domain.adapter.project.IOptionValue value)
    {
      this.value = value;
    }

    @Override
    public String getProcedureOptionType()
    {
      return value.getProcedureOptionType();
    }

    @Override
    public String getName()
    {
      return value.getName();
    }

    @Override
    public String getHelp()
    {
      return value.getHelp();
    }

    @Override
    public Object getDefaultOptionValue()
    {
      return value.getDefaultOptionValue();
    }

    @Override
    public Object getDefaultValue()
    {
      return getDefaultOptionValue();
    }

    @Override
    public ProcedureOption.OptionType getOptionType()
    {
      // Type names other than SHORT_TEXT, LONG_TEXT and CHECKBOX map to null.
      String optionType = value.getProcedureOptionType();
      if ("SHORT_TEXT".equals(optionType))
        return ProcedureOption.OptionType.SHORT_TEXT;
      
      if ("LONG_TEXT".equals(optionType))
        return ProcedureOption.OptionType.LONG_TEXT;
        
      if ("CHECKBOX".equals(optionType))
        return ProcedureOption.OptionType.CHECKBOX;
      
      return null;
    }

    @Override
    public void resetToDefaultValue()
    {
      value.resetToDefaultValue();
    }

    @Override
    public boolean isDefaultValue()
    {
      return value.isDefaultValue();
    }

    @Override
    public void setValue(Object pValue)
    {
      value.setValue(pValue);
    }

    @Override
    public Object getOptionValue()
    {
      return value.getOptionValue();
    }

    @Override
    public String getOptionValueString()
    {
      Object optValue = value.getOptionValue();
      if (optValue == null)
      {
        // An unset value is given as an empty string rather than null.
        return "";
      }
      
      return optValue.toString();
    }


    @Override
    public Object getValue()
    {
      return getOptionValue();
    }
  }
  
  private void setCompLKM(OdiLKM pLKM)
  {
    if (!shouldRedirect())
    {
      procedureUsageManager.setProcedure(lkm, pLKM);
      return;
    }
    
    try
    {
      get12cObject().setLKM(pLKM);
    }
    catch(Exception e)
    {
      handleException(e);
    }
  }

  private DataSet getCompDataSet()
  {
    if (!shouldRedirect())
    {
      return (DataSet) ValueHolderHelper.getValue(dataSet);
    }
    
    try
    {
      // In redirect mode the DataSet comes from the field set during retrieval, not from the value
      // holder.
      return odiDataSet;
    }
    catch(Exception e)
    {
      handleException(e);
      return null;
    }
  }

  private void setCompDataSet(DataSet pDataSet)
  {
    if (!shouldRedirect())
    {
      dataSet.setValue(pDataSet);
      return;
    }
    
    //DO NOTHING
  }


  private void construct12cExecutionUnit(DataSet pDataSet)
  {
    if (!shouldRedirect())
    {
      return;
    }
    // In redirect mode, source sets can only come from the retrieval steps, so direct construction
    // always fails here.
    throw new RuntimeException("Constructor of SourceSet has been called. Please call InteractiveInterfaceHelperWithActions.computeSourceSets() instead.");
  }

  private void populateCompPersistedMappings()
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }
  
  private void removeCompMappings()
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }

  private void addCompClause(Join pJoin)
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }

  private void removeCompJoin(Join pJoin)
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }

  private void removeCompJoins()
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }

  private void addCompFilter(Filter pFilter)
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }

  private void removeCompFilter(Filter pFilter)
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }

  private void removeCompFilters()
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }

  private void addCompSourceDataStore(SourceDataStore pSourceDataStore)
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }

  private void removeCompSourceDataStore(SourceDataStore pSourceDataStore)
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }

  private void removeCompSourceDataStores()
  {
    if (!shouldRedirect())
    {
      return;
    }
    
    //DO NOTHING
  }

    
  /**
   * In redirect mode the global id is the 12c node's id; on failure it is null.
   */
  @Override public String getGlobalId()
  {
    if (!shouldRedirect())
    {
      return super.getGlobalId();
    }
    
    try
    {
      return get12cObject().getGlobalId();
    }
    catch(Exception e)
    {
      handleException(e);
      return null;
    }
  }

  /**
   * Builds source sets for one execution unit from the 12c physical design. Each candidate is a
   * target access-point node of the unit that relates to the dataset. Mappings are attached later
   * by retrieveSourceSetSecondStep. Returns null as soon as any candidate fails, dropping the sets
   * already built.
   */
  public static List<SourceSet> retrieveSourceSetFirstStep(DataSet odiDataSet, ExecutionUnit executionUnit)
  {
    List<SourceSet> sslist = new ArrayList<SourceSet>();
    for (MapPhysicalNode apNode: getTargetAPNodes(executionUnit))
    {
      if (!isNodeRelatedToDataset(odiDataSet.get12cObject(), apNode))
      {
        continue;
      }
      SourceSet inst = new SourceSet();
      // From this point, setting fields affects the 11g object
      inst.retrieveMode = true;

      try
      {
        inst.odiDataSet = odiDataSet;          
        inst.apNode = apNode;
        // Source datastores are retrieved first because internalRetrieveFilters matches
        // journalized filters against the sourceDataStores list filled here.
        inst.internalRetrieveSourceDataStores();
        inst.internalRetrieveJoins();
        inst.internalRetrieveFilters();
        
        // A node that yields no filter, source datastore or join produces no SourceSet.
        if (inst.getFilters().size() > 0 ||
            inst.getSourceDataStores().size() > 0 ||
            inst.getJoins().size() > 0)
          sslist.add(inst);
      }
      catch (Exception e)
      {
        inst.handleException(e);
        return null;
      }
      finally
      {
        // From this point, setting fields is redirected to the 12c object
        inst.retrieveMode = false;
      }
    }

    return sslist;
  }
  
  /**
   * True when the node's signature owner holder or its logical component belongs to the dataset,
   * or when any child node does (checked recursively). Exceptions are logged and count as
   * unrelated.
   */
  private static boolean isNodeRelatedToDataset(Dataset dataset, MapPhysicalNode node)
  {
    try
    {
      IMapComponent mapComp = node.getSignatureOwnerHolder();
      if (mapComp != null && dataset.containsComponent(mapComp.getConcreteComponent()))
        return true;
      mapComp = node.getLogicalComponent();
      if (mapComp != null && dataset.containsComponent(mapComp.getConcreteComponent()))
        return true;
      for (MapPhysicalNode child: node.getChildNodes())
      {
        if (isNodeRelatedToDataset(dataset, child))
        {
          return true;
        }
      }
    }
    catch (Exception e)
    {
      OdiInterface.logException(e);
    }
    return false;
  }
  
  /**
   * Attaches to the set every target mapping that executes on SOURCE against one of its source
   * datastores, or that already names this set. Only the first matching mapping of each target
   * column is taken. A null input gives null, and a failure gives null after the exception is
   * handled.
   */
  public static SourceSet retrieveSourceSetSecondStep(SourceSet sourceSet)
  {
    if (sourceSet == null)
    {
      return null;
    }

    try
    {
      List<TargetColumn> targetColumns = 
        sourceSet.odiDataSet.getInterface().getInternalTargetDataStore().getInternalTargetColumns();
      // Switched on only after the target columns are read, so that getSourceDataStores and
      // addMapping work on the local fields during matching.
      sourceSet.retrieveMode = true;
      for (TargetColumn targetColumn: targetColumns)
      {
        for (TargetMapping targetMapping: targetColumn.internalGetTargetMappings()) 
        {
          if (targetMapping.getAttachedSourceDataStore() != null && 
              OdiInterface.ExecutionLocation.SOURCE.equals(targetMapping.getExecutionLocation()) &&
              sourceSet.getSourceDataStores() != null && 
              sourceSet.getSourceDataStores().contains(targetMapping.getAttachedSourceDataStore()))
          {
            sourceSet.addMapping(targetMapping);
            // Stops at the first match, so a target column contributes at most one mapping per
            // set.
            break;
          }
          else if (sourceSet.equals(targetMapping.getSourceSet()))
          {
            sourceSet.addMapping(targetMapping);
            break;
          }
        }     
      }

    }
    catch (Exception e)
    {
      sourceSet.handleException(e);
      return null;
    }
    finally
    {
      // From this point, setting fields is redirected to the 12c object
      sourceSet.retrieveMode = false;
    }

    return sourceSet;
  }
  
  private void internalRetrieveFilters()
  {
    try
    {
      // A filter is added once for each upstream FILTER node that matches it, and again if it also
      // matches a journalized source below. The same Filter can therefore appear more than once in
      // filters.
      for (MapPhysicalNode node : get12cObject().getAllUpstreamNodes())
      {
        IMapComponent mapComp = node.getLogicalComponent();
        if (mapComp != null && mapComp.isOfType("FILTER")) {
          for (Filter filter : odiDataSet.getFilters()) {
            if (filter.get12cObject().getConcreteComponent().equals(mapComp)) {
              filters.add(filter);
            }
          }
        }
      }
    
      // Journalized-datastore filters are attached through the source datastore they apply to
      // rather than through a FILTER node upstream.
      for (Filter filter : odiDataSet.getFilters())
      {
        if (filter.get12cJournalizedDataStoreObject() != null)
        {
          for (SourceDataStore source : sourceDataStores) {
            if (source.get12cDataStorageDele() != null && 
                source.get12cDataStorageDele().equals(filter.get12cJournalizedDataStoreObject()))
            {
              filters.add(filter);
            }
          }            
        }
      }
    }
    catch(Exception e)
    {
      handleException(e);
    }
  }

  private void internalRetrieveJoins()
  {
    try
    {
      for (MapPhysicalNode node : get12cObject().getAllUpstreamNodes())
      {
        IMapComponent mapComp = node.getLogicalComponent();
        if (mapComp != null && (mapComp.isOfType("JOIN") || mapComp.isOfType("LOOKUP")))
        {
          for (Join join : odiDataSet.getJoins())
          {
            // For a lookup the comparison uses the lookup object, because the concrete component
            // of its 12c object is not the upstream node's component.
            IMapComponent currentComp = join.isLookup() ? join.getLookupObject() 
                                                        : join.get12cObject().getConcreteComponent();
            if (currentComp != null && currentComp.equals(mapComp))
            {
              joins.add(join);
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      handleException(e);
    }
  }
  

  private void internalRetrieveSourceDataStores()
  {
    try
    {
      for (MapPhysicalNode node : get12cObject().getAllUpstreamNodes())
      {
        IMapComponent mapComp = node.getLogicalComponent();
        if (mapComp != null && 
             (mapComp.isOfType("DATASTORE") || 
              mapComp.isOfType("FILE") || 
              mapComp.isOfType("REUSABLEMAPPING") || mapComp.isOfType("OUTPUTSIGNATURE")))
        {
          for (SourceDataStore source : odiDataSet.getSourceDataStores())
          {
            if (source.get12cMapComponent() != null) {
              if (source.get12cMapComponent().getConcreteComponent().equals(mapComp)) {
                sourceDataStores.add(source);
              } else if (mapComp.isOfType("OUTPUTSIGNATURE")) {
                if (source.get12cReusableMappingComponent() != null && 
                    source.get12cReusableMappingComponent().getSignatureOwner().equals(mapComp.getOwner())) {
                  sourceDataStores.add(source);
                }
              } 
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      handleException(e);
    }
  }
}
