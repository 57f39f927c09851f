/*
 * Delegates for mapping components bound to a relational datastore: they bind the component to a
 * datastore model object, keep its integration and journalizing settings as properties, and link
 * logical and physical mapping nodes. Creating from a model object picks a FILE or DATASTORE
 * component type from the datastore's technology, then binds. Binding appends one filter component
 * per datastore filter after the datastore's output. Journalizing lives in two places,
 * JOURNALIZING_ENABLED on the component and NODE_IS_JOURNALIZED on each physical node; both count
 * only while the bound datastore has change data capture enabled. Static helpers map a physical
 * node back to this delegate, and validation and property-change hooks add warnings or reset the
 * IKM.
 */
package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IFilter;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParserManager;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;

public class DatastoreComponent extends DataStorageDelegate
{
  /**
   * Type name passed to the owner-based constructors and matched by isOfType in the static node
   * helpers; a node whose logical component has another type is never treated as a datastore.
   */
  public static final String               COMPONENT_TYPE_NAME              = "DATASTORE";
  // MapProperty keys
  public static final String               INTEGRATION_TYPE_PROPKEY         = "INTEGRATION_TYPE";

  /**
   * Component property holding the error limit; the percentage flag below decides whether it is a
   * count or a percentage of processed rows.
   */
  public static final String               MAX_INTEGRATION_ERROR_PROPERTY   = "MAXIMUM_NUMBER_OF_ERRORS_ALLOWED";
  public static final String               MAX_INTEGRATION_ERROR_PER_PROPERTY   = "INTEGRATION_ERRORS_AS_PERCENTAGE_%";

  /** Property key for target journalizing option. */
  public static final String JOURNALIZING_ENABLED        = "JOURNALIZING_ENABLED";

  /** Property key for use journalized data only filter option. */
  public static final String                 JOURNALIZED_DATA_FILTER     = "JOURNALIZED_DATA_FILTER";

  /**
   * Key under which the bound model object is stored, kept alongside the journalizing keys.
   */
  public static final String               BOUND_MODEL_OBJECT               = "MODEL_OBJECT";
  
  /** Property key for use journalized data only option on the node. */
  public static final String NODE_IS_JOURNALIZED    = "NODE_IS_JOURNALIZED";

  // property values
  public static final String               INTEGRATION_TYPE_NONE            = "NONE";
  /**
   * Values of INTEGRATION_TYPE_PROPKEY; changing that property triggers the IKM reset in
   * afterPropertyChange.
   */
  public static final String               INTEGRATION_TYPE_APPEND          = "CONTROL_APPEND";
  public static final String               INTEGRATION_TYPE_UPDATE          = "INCREMENTAL_UPDATE";
  public static final String               INTEGRATION_TYPE_SCD             = "SLOWLY_CHANGING_DIMENSION";

  /**
   * Construct a delegate for an existing component.
   * 
   * @param component
   *          the component to which this delegate is attached.
   * @throws MappingException
   */
  public DatastoreComponent(MapComponent component) throws MappingException
  {
    super(component);
  }

  public DatastoreComponent(MapComponentType componentType) throws MapComponentException
  {
    super(componentType);
  }

  public DatastoreComponent(MapComponentOwner owner, String name) throws MappingException, AdapterException
  {
    super(owner, COMPONENT_TYPE_NAME, name);
  }

  public DatastoreComponent(MapComponentOwner owner, IModelObject boundObject, boolean autoJoinEnabled) throws MappingException, AdapterException
  {
    // The bound object is resolved through the owner's adapter before the component exists, to get
    // its name and technology. Binding then goes through the component rather than this delegate's
    // bindTo, after the type has been settled by the private constructor.
    this(owner, internalGetBoundObjectName(owner.getAdapter().getModelObject(boundObject)), isFileDataStore(owner.getAdapter().getModelObject(boundObject)));
    getComponent().bindTo(boundObject, autoJoinEnabled);
  }

  /**
   * A datastore on a file technology gets a FILE component; setting its type again drops this
   * delegate, so the component's own delegate is a FileComponent.
   */
  private DatastoreComponent(MapComponentOwner owner, String name, boolean isFile) throws MappingException, AdapterException
  {
    // A file datastore is created with the FILE type name, so it never reaches the file rejection
    // in bindTo below.
    super(owner, isFile ? FileComponent.COMPONENT_TYPE_NAME : COMPONENT_TYPE_NAME, name);
    if (isFile)
      getComponent().setTypeName(FileComponent.COMPONENT_TYPE_NAME);
  }

  private static boolean isFileDataStore(IModelObject modelObject)
  {
    // Only IDataStore objects can be files; any other model object, or a datastore with no
    // location under the null context, gives false.
    ILocation loc = modelObject instanceof IDataStore ? ((IDataStore) modelObject).getObjectLocation(null) : null;
    return loc != null && loc.getTechnology() != null && loc.getTechnology().isFileTechnology();
  }

  public DatastoreComponent(MapComponentOwner owner, IModelObject boundObject) throws MappingException, AdapterException
  {
    // Two-argument form: binds without auto-join.
    this(owner, boundObject, false);
  }

  /**
   * For entity-based component binding, IModelObject that represents the bound object.
   * 
   * @param boundObject
   * @param enableAutoJoin
   *          if true, whether the newly bound component will be joined automatically.
   */
  @Override
  public void bindTo(IModelObject boundObject, boolean enableAutoJoin) throws MappingException, AdapterException
  {
    // The argument is resolved through the adapter, and only the resolved object is checked and
    // bound; the error for unsupported objects still reports the class of the original argument.
    IModelObject boundModelObj = getAdapter().getModelObject(boundObject);
  
    if (boundModelObj instanceof IDataStore)
    {
      // File datastores are refused here; they are bound through FILE components instead.
      ITechnology dsTechno = getDatastoreTechnology((IDataStore) boundModelObj);
      
      if (dsTechno != null && dsTechno.isFileTechnology()) {
    	  throw new MapComponentException("DatastoreComponent.CannotBindToFile", boundModelObj.getName());
      }

      // The base binding runs before join detection and filter creation, because both use this
      // component's bound state and output connector.
      super.bindTo(boundModelObj, enableAutoJoin);
  
      if (enableAutoJoin)
      {
        // Auto-join runs only on request and before any filter components are chained.
        checkForJoinRelationships();
      }
      
      IDataStore boundDatastore = (IDataStore) boundModelObj;
      // Filter components are built only for real datastores (not shortcuts) in mappings that are
      // not 11g mappings; otherwise binding stops after the base bind.
      if (!boundDatastore.isShortcut() && !getMapRootContainer().is11gMapping())
      {
        Collection<? extends IFilter> filters = boundDatastore.getFilters();
  
        // now add filter components
        MapConnectorPoint lastPoint = getOutputConnectorPoint(0);
        // Filters are chained in collection order. For filters F1 and F2 the graph becomes
        // datastore output → F1, then F1 output → F2, because lastPoint moves to each new filter's
        // output.
        if (filters.size() > 0)
        {
          for (IFilter filter : filters)
          {
            filter.getWhereClauseString();
  
            String componentName = this.getName();
            String datastoreName = this.getBoundObjectName();
  
            FilterComponent filterComp = new FilterComponent(this.getComponentOwner(), filter, filter.getName());
            
            // update the filter comp if necessary
            if (!componentName.equals(datastoreName))
            {
              MapExpression filterCondExpr = filterComp.getFilterCondition();
              FreeFormExpression parseTree = (FreeFormExpression) filterCondExpr.getParseTree();
              
              String newFilterCondText = ExpressionParserManager.substituteTableName(parseTree, datastoreName, componentName);
              filterComp.setFilterCondition(newFilterCondText);
            }
  
            // Each filter is registered on the component as an extra object created by this bind.
            getComponent().addExtraCreatedObject(filterComp);
            // must append these to the graph
            lastPoint.connectTo(filterComp);
  
            lastPoint = filterComp.getOutputConnectorPoint(0);
          }
        }
      }
    }
    else if (boundModelObj == null)
    {
      throw new MapComponentException("DatastoreComponent.BindToNullError", getFullName());
    }
    else
    {
      // Any resolved object that is not an IDataStore is rejected.
      throw new MapComponentException("DatastoreComponent.NotSupportBindingError", boundObject.getClass().getName());
    }
  }
  

  /*
   * Check if the binding object stills exists.
   */
  @Override
  public boolean isBoundObjectDeleted() throws MapComponentException, AdapterException
  {
    // A binding that no longer resolves counts as deleted.
    IModelObject boundObj = getBoundObject();
    if (boundObj == null)
      return true;
  
    if (boundObj instanceof IDataStore)
    {
      IDataStore boundDS = (IDataStore) boundObj;
      IModel model = boundDS.getModel();
  
      // get the submodelName
      IModel submodel = boundDS.getSubModel();
      // The datastore is looked up again by name under its model, so a stale datastore handle is
      // not trusted on its own.
      String submodelName = submodel.getName();
  
      // drill down submodel with the name
      ArrayList<IModel> submodels = new ArrayList<IModel>();
      submodels.addAll(model.getSubModels());
      IModel foundSubmodel = null;
      while (!submodels.isEmpty())
      {
        // Taking from the front and appending children makes this a breadth-first search, so among
        // submodels with the same name the shallowest match found first wins.
        IModel subm = submodels.remove(0);
        if (subm.getName().equals(submodelName))
        {
          foundSubmodel = subm;
          break;
        }
        else
        {
          submodels.addAll(subm.getSubModels());
        }
      }
  
      if (foundSubmodel == null)
      {
        // If no submodel has that name, the datastores of the model itself are searched.
        foundSubmodel = model;
      }
  
      Collection<? extends IDataStore> datastores = foundSubmodel.getDataStores();
  
      // The equality check comes first; only when it fails is the adapter's list of names
      // consulted. A null name list, or a list without the datastore's name, counts as deleted.
      if (!datastores.contains(boundDS))
      {
        // try again
        List<String> dsNames = getAdapter().getDataStoreNamesForModel(foundSubmodel);
        
        if (dsNames == null) {
          return true;
        }

        String boundDsName = boundDS.getName();
        if (!dsNames.contains(boundDsName))
        {
          return true;
        }
      }
      return false;
    }
    else
    {
      // Bindings to objects other than datastores are never reported as deleted.
      return false;
    }
  }

  /**
   * Adds a source datastore.
   * 
   * @param dset
   *          the dataset
   * @param datastore
   *          the datastore to add
   * 
   * @return the component created
   */
  public IMapComponent addSourceToDataset(Dataset dset, IDataStore datastore) throws MappingException, AdapterException
  {
    // The new source component is created through this component and bound to the given datastore,
    // then added to the dataset; the caller gets the new component, not this one.
    IMapComponent newSource = getComponent().createComponent(COMPONENT_TYPE_NAME, datastore, true);
    dset.addComponent(newSource);
    return newSource;
  }

  /**
   * Datastore components keep no custom expressions, so there is nothing to invalidate or reparse.
   */
  @Override
  public void customInvalidateExpressions(boolean forceParse)
  {
    // Do nothing
  }
  
  /**
   * Get the max number of integration errors.
   * 
   * @see #MAX_INTEGRATION_ERROR_PROPERTY
   */
  public Integer getMaxIntegrationErrors() throws PropertyException 
  {
    // Returns the stored value cast to Integer; an unset value comes back as null.
    return (Integer) getComponent().getPropertyValue(MAX_INTEGRATION_ERROR_PROPERTY);
  }

  /**
   * Set the max number of integration errors.
   * 
   * @see #MAX_INTEGRATION_ERROR_PROPERTY
   * 
   * @param maxErrors
   * @throws PropertyException
   */
  public void setMaxIntegrationErrors(int maxErrors) throws PropertyException 
  {
    Property p = getComponent().getProperty(MAX_INTEGRATION_ERROR_PROPERTY);
    // The int is autoboxed; this stores a count or a percentage depending on the flag property.
    p.setValue(maxErrors);
  }

  /**
   * Whether to interpret the maximum number of integration errors as a percentage of the total number of rows processed.
   * 
   * @see #MAX_INTEGRATION_ERROR_PER_PROPERTY
   */
  public boolean isMaxIntegrationErrorsAsPercentage() throws PropertyException
  {
    return getComponent().getBooleanPropertyValue(MAX_INTEGRATION_ERROR_PER_PROPERTY);
  }

  /**
   * Set whether to interpret the maximum number of integration errors as a percentage of the total number of rows processed.
   * 
   * @see #MAX_INTEGRATION_ERROR_PER_PROPERTY
   * 
   * @param maxIntegrationErrorsAsPercentage
   * @throws PropertyException
   */
  public void setMaxIntegrationErrorsAsPercentage(boolean maxIntegrationErrorsAsPercentage) throws PropertyException 
  {
    Property p = getComponent().getProperty(MAX_INTEGRATION_ERROR_PER_PROPERTY);
    p.setValue(maxIntegrationErrorsAsPercentage);
  }

  /**
   * Offers the qualified names of every datastore the adapter knows, sorted in natural String
   * order (case-sensitive); duplicate names are kept.
   */
  protected List<String> getBoundObjectDomainValues() throws AdapterException
  {
    List<String> result = new ArrayList<String>();
  
    AdapterBase adapter = getAdapter();
    List<IModelObject> modelObjs = adapter.findAllModelObjectsOfType(IDataStore.class.getName());
    for (IModelObject modelObj : modelObjs)
    {
      // get qualified name
      result.add(modelObj.getQualifiedName());
    }
    Collections.sort(result);
    return result;
  }

  /**
   * Checks if the bound datastore is journalized.
   */
  public boolean isDatastoreJournalized() throws MapComponentException, AdapterException
  {
    // A missing binding means not journalized, rather than an error.
    IDataStore boundDataStore = getBoundDataStore();
    if(boundDataStore == null) 			// bound datastore may be missing
    {
        return false;
    }
     
    return boundDataStore.getRealObject().isChangeDataCaptureEnabled();
  }

  public boolean isJournalized() throws MappingException, AdapterException
  {
    // Both checks must pass: with the component property true but CDC off on the datastore, the
    // result is false.
    if (!isDatastoreJournalized())
    {
      return false;
    }
    return getBooleanPropertyValue(JOURNALIZING_ENABLED);
  }

  /**
   * Set journalizing to the specified value.
   * 
   * @param value
   *          the value to set
   */
  public void setJournalizedDataOnly(boolean value) throws MappingException, AdapterException
  {
    // Turning the option on requires a journalized datastore; turning it off is always allowed.
    // The value goes to JOURNALIZING_ENABLED, the component-level key.
    if (value && !isDatastoreJournalized())
    {
      throw new MapComponentException("Datastore.CannotJournalizedError");
    }
    setBooleanPropertyValue(DatastoreComponent.JOURNALIZING_ENABLED, value);
  }

  /**
   * Set the filter on the journalized data.
   */
  public void setJournalizedFilter(String pFilter) throws MapComponentException, MappingException
  {
    setJournalizedFilterValue(pFilter);
   
  }

  /**
   * The filter text is stored without checking that the datastore is journalized.
   */
  private void setJournalizedFilterValue(String pFilter) throws MapComponentException, MappingException
  {
    setPropertyValue(DatastoreComponent.JOURNALIZED_DATA_FILTER, pFilter);

  }

  /**
   * Return the filter to apply to the journalized table.
   * 
   * @return the filtering expression
   */
  public String getJournalizedFilter() throws PropertyException, MapComponentException, AdapterException
  {
    // For a non-journalized datastore this returns translated message text, not an empty string.
    if (!isDatastoreJournalized())
    {
      return MappingUtils.getTranslatedString("Datastore.NotJournalized");
    }
    
    return getExpressionPropertyValue(JOURNALIZED_DATA_FILTER).getText();
  }

  public static String getJournalizedFilter(MapPhysicalNode node) throws MappingException, AdapterException
  {
    DatastoreComponent dsComp = getDatastoreComponent(node);
    if (dsComp == null) return null;

    // Node form: null for a node with no datastore component, empty for a non-journalized
    // datastore, otherwise the filter text; the message text from the instance method is therefore
    // never returned here.
    if (!dsComp.isDatastoreJournalized()) return "";

    return dsComp.getJournalizedFilter();
  }

  public static MapExpression getJournalizedFilterExpression(MapPhysicalNode node) throws MappingException, AdapterException
  {
    DatastoreComponent dsComp = getDatastoreComponent(node);
    // Null both when the node has no datastore component and when the datastore is not
    // journalized.
    return (dsComp == null || !dsComp.isDatastoreJournalized()) ? null : dsComp.getExpressionPropertyValue(JOURNALIZED_DATA_FILTER);
  }

  /**
   * Get "Journalized data only" value.
   * 
   * @param node
   * @return the value
   */
  public static boolean isJournalizedDatastoreNode(MapPhysicalNode node) throws MappingException, AdapterException
  {
    // Reads the node-level flag, but only after the node's component and its datastore pass the
    // same checks as the component-level isJournalized.
    DatastoreComponent dsComp = getDatastoreComponent(node);
    if (dsComp == null)
    {
      return false;
    }

    if (!dsComp.isDatastoreJournalized())
    {
      return false;
    }
    return node.getBooleanPropertyValue(NODE_IS_JOURNALIZED);
  }

  /**
   * Set "Use journalized data only" value.
   * 
   *
   * @param value
   *          the value to set
   */
  public static void setUseJournalizedDataOnly(MapPhysicalNode node, boolean value) throws MappingException,
      AdapterException
  {
    // Nodes with no datastore component are ignored silently; only enabling on a non-journalized
    // datastore throws.
    DatastoreComponent dsComp = getDatastoreComponent(node);
    if (dsComp == null)
    {
      return;
    }
    if (value && !dsComp.isDatastoreJournalized())
    {
      throw new MapComponentException("Datastore.CannotJournalizedError");
    }
    node.setBooleanPropertyValue(NODE_IS_JOURNALIZED, value);

  }

  /**
   * Return journalized datastore.
   *
   */
  public static IDataStore getJournalizedDatastore(MapPhysicalNode node) throws MapComponentException, AdapterException
  {
    DatastoreComponent dsComp = getDatastoreComponent(node);
    if (dsComp == null)
    {
      return null;
    }
    return dsComp.getBoundDataStore();
  }

  public static DatastoreComponent getDatastoreComponent(MapPhysicalNode node) throws MapComponentException
  {
    // AP nodes have no logical component to look up, so they never resolve to a datastore
    // delegate.
    if (node.isAPNode()) { return null; } // no logical component needed.
    IMapComponent logicalComp = node.getLogicalComponent();
    // The type check comes before the cast, so the cast relies on a DATASTORE-typed component
    // having this delegate.
    if (logicalComp != null && logicalComp.isOfType(DatastoreComponent.COMPONENT_TYPE_NAME))
    {
      return (DatastoreComponent) logicalComp.getDelegate();
    }
    return null;
  }

  /**
   * Same test as getDatastoreComponent without returning the delegate.
   */
  public static boolean isDatastoreNode(MapPhysicalNode node) throws MapComponentException
  {
    if (node.isAPNode()) { return false; } // no logical component needed.
    IMapComponent logicalComp = node.getLogicalComponent();
    if (logicalComp != null && logicalComp.isOfType(DatastoreComponent.COMPONENT_TYPE_NAME))
    {
      return true;
    }
    return false;
  }

  /**
   * Initializes properties for the given physical node when it is created on the diagram.
   */
  @Override
  public void initPhysicalNode(MapPhysicalNode node, boolean initialCreation) throws MappingException
  {
    if (initialCreation)
    {
      // Only at first creation does the node copy the component's JOURNALIZING_ENABLED; after that
      // the node's own value is kept. The literal key equals NODE_IS_JOURNALIZED.
      node.setPropertyValue("NODE_IS_JOURNALIZED", this.getPropertyValue(DatastoreComponent.JOURNALIZING_ENABLED));
    }

  }

  @Override
  public ILocation getComponentCustomLocation(IContext contextAdapter, MapPhysicalNode node, boolean logicalOnly)
      throws AdapterException, MapComponentException, MapPhysicalException
  {
    try
    {
      // With no node, the component-level setting decides; with a node, the node-level flag
      // decides. A journalized datastore uses its remote CDC location; when that is null, or when
      // not journalized, the base location is used.
      boolean isJournalized = (node == null) ? isJournalized() : isJournalizedDatastoreNode(node);
      ILocation location = null;
      if (isJournalized)
      {
        IModelObject boundObjectAdapter = getBoundObject(); 
        IDataStore modelObjWithLoc = (IDataStore) boundObjectAdapter;
        location = modelObjWithLoc.getObjectLocationWithRemoteCDC(contextAdapter);
      }
      if (location == null)
      {
        location = super.getComponentCustomLocation(contextAdapter, node, logicalOnly);
      }
      return location;
    }
    catch (Exception e)
    {
      // Every failure, including adapter and physical exceptions, is rethrown wrapped in a
      // MapComponentException with an empty message key.
      throw new MapComponentException("", e);
    }
  }
  
  public String getExecutionContextName(MapPhysicalNode node) throws MappingException, AdapterException
  {
    // Without a component context a translated placeholder is returned and the node is not read;
    // otherwise the node must be non-null and its context name is returned.
    if(getComponentContext() == null) {
    	return MappingUtils.getTranslatedString("Datastore.ExecutionContext");
    }
    IContext context = node.getContext();
    return context.getName();
  }

  /**
   * Get the Logical Schema for this Datastore. 
   * In some Datastore cases, there is no Logical Schema defined.
   * In that case the empty string will be returned.
   */
  public String getLogicalSchemaName() throws MappingException, AdapterException
  {
    IDataStore ds = getBoundDataStore();

    if (ds == null) {
      return "";
    }
  
    // The location is resolved in the component's context; a missing datastore or location yields
    // the empty string.
    ILocation loc = ds.getObjectLocation(getComponentContext());
    
    if (loc == null)
      return "";

    return loc.getName();
  }
  
  public String getLogicalSchemaName(MapPhysicalNode node) throws MappingException, AdapterException
  {
    // The node is ignored; the schema name depends only on the component context.
    return getLogicalSchemaName();
  }
  
  @Override
  public void afterPropertyChange(Property prop, Object oldValue, Object newValue)
  {
    // Base handling runs first, then the IKM reset.
    super.afterPropertyChange(prop, oldValue, newValue);
    
    // if IKM selected and integration type changed, reset the IKM
    try
    {
      String key = prop.getName();
      // Only a change of the integration type triggers the reset, and only when the root is a
      // Mapping.
      if (key.equals(DatastoreComponent.INTEGRATION_TYPE_PROPKEY))
      {
        IMapRootContainer rootContainer = getMapRootContainer();
        if (rootContainer instanceof Mapping)
        {
          Mapping mapping = (Mapping)rootContainer;
          List<MapPhysicalDesign> specs = mapping.internalGetPhysicalDesigns();
          for (MapPhysicalDesign spec : specs)
          {
            // Each physical design may or may not hold a node for this component; for every design
            // that has one and where it is an IKM node, setIKM re-selects the IKM for the new
            // integration type.
            MapPhysicalNode targetNode = spec.findNode(getConcreteComponent());
            if (targetNode != null && targetNode.isIKMNode())
            {
              targetNode.setIKM();              
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      // Failures are logged as warnings and not rethrown, so the property change itself stands.
      JAVA_LOGGER.warning(OdiLogger.getStackTrace(ex));
    }
  }

  @Override
  public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException
  {
    // File technologies are refused even when the base check accepts them.
    return super.isValidForTechnology(techno, issues) && !techno.isFileTechnology();
  }

  @Override
  protected boolean customValidation(List<RootIssue> result, boolean debug)
  {
    // Starts from the base result; the warnings added below never set foundError, only an
    // exception does.
    boolean foundError = super.customValidation(result, debug);
    try
    {
      List<MapExpression> exprs = getAttributeExpressions();  
      for (MapExpression expr : exprs)
      {
        // One warning for each attribute expression that uses an aggregation function.
        if (expr.containsAggregationFunction(null))
        {
          result.add(new RootIssue(RootIssue.Level.WARNING, this, "AggregateInDatastore", getName(), expr.getOwningAttribute().getName()));
        }
      }

      // A target datastore with no attribute marked as an update key gets a single warning;
      // sources are not checked.
      if (isTarget())
      {
        boolean hasUpdateKey = false;
        for (MapAttribute attr : getAttributes())
        {
          if (attr.isUpdateIndicator() )
            hasUpdateKey = true;
        }
        if (!hasUpdateKey)
        {
          result.add(new RootIssue(RootIssue.Level.WARNING, this, "TargetDatastore.NoUpdateColumn", getName()));
        }
      }
    }
    catch(Exception ex)
    {
      // Any exception during these checks becomes an issue of its own and marks the validation as
      // failed.
      result.add(new RootIssue(ex));
      foundError = true;
    }
    return foundError;
  }
}
