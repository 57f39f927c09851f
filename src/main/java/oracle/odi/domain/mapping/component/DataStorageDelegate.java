package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectReference;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IColumnRelationship;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.relational.IPartition;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.placeholders.ContextPlaceHolder;
import oracle.odi.domain.mapping.placeholders.UpdateKeyPlaceHolder;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;

public class DataStorageDelegate
  extends DefaultDelegate
{
  public static final String UPDATE_KEY_PROPKEY       = "UPDATE_KEY";
  public static final String PARTITION_PROPKEY        = "PARTITION";
  public static final String COMPONENT_CONTEXT_PROPKEY = "COMPONENT_CONTEXT";

  public static final String DATASTORE_ORDER_PROPKEY  = "DATASTORE_ORDER";
  public static final String INTEGRATION_TYPE_PROPKEY = "INTEGRATION_TYPE";

  public DataStorageDelegate(MapComponent component)
    throws MappingException
  {
    super(component);
  }
  
  public DataStorageDelegate(MapComponentType componentType)
    throws MapComponentException
  {
    super(componentType);
  }
  
  public DataStorageDelegate(MapComponentOwner owner, String componentTypeName, String name)
    throws MappingException, AdapterException
  {
    super(owner, componentTypeName, name);
  }


  // Specific methods for UpdateKey processing

  public IKey getUpdateKey()
    throws PropertyException
  {
    Object value = getComponent().getPropertyValue(UPDATE_KEY_PROPKEY);
    if (value instanceof IKey)
      return (IKey) value;
    else
      return null;
  }

  /**
   * Note that getUpdateKey() returns null if no update key is defined.
   */
  public void setUpdateKey(IKey uk)
    throws AdapterException, MappingException
  {
    Property prop = getComponent().getProperty(UPDATE_KEY_PROPKEY);
    prop.setValue(uk);
    setKeyIndicators(uk);
  }

  /**
   * Set the update key based on the constraint name. 
   * If the name is null, reset the update key to null.
   */
  public void setUpdateKeyByName(String name)
    throws AdapterException, MappingException
  {
    if (name == null) {
      setUpdateKey(null);
      return;
    }
    IModelObject datastore = getComponent().getBoundObject();
    if (datastore != null && (datastore instanceof IDataStore)) {
      IDataStore ds = (IDataStore) datastore;
      ds = ds.getRealObject();
      Collection<? extends IKey> keys = ds.getKeys();
      for (IKey key : keys) {
        // Null entries in the key collection are skipped, so the name comparison below never
        // dereferences null.
        if (key == null)
          continue;
        if (key.getName().equals(name)) {
          setUpdateKey(key);
          return;
        }
      }
    }
    // No key on the bound datastore has this name, or nothing is bound, so a placeholder carrying
    // the name is stored instead. It is qualified by the component's name, for example
    // "MAP.TGT.PK_X" for key "PK_X".
    IKey uKeyPlaceholder = new UpdateKeyPlaceHolder(name, getComponent().getQualifiedName() + "." + name, getAdapter().getName());
    setUpdateKey(uKeyPlaceholder);
  }

  /**
   * Returns an ArrayList containing a null and all the keys on the bound 
   * datastore, that are valid to be set on the UPDATE_KEY property.
   */
  public List<IModelObject> getUpdateKeys()
    throws MappingException, AdapterException
  {
    List<IModelObject> text = new ArrayList<IModelObject>();
    // The leading null is the "no update key" choice, so the list is never empty even when nothing
    // is bound.
    text.add(null);
    // Under SLOWLY_CHANGING_DIMENSION only the null choice is offered.
    if (!isUpdateKeyAvailable())
      return text;
    IModelObject datastore = getComponent().getBoundObject();
    if (datastore != null && (datastore instanceof IDataStore)) {
      IDataStore ds = (IDataStore) datastore;
      ds = ds.getRealObject();
      Collection<? extends IKey> keys = ds.getKeys();
      for (IKey key : keys) {
        text.add(key);
      }
    }
    return text;
  }

  /**
   * Returns true if the 'UpdateKey' combo in the property sheet is active.
   * For the slowly changing dimension integration type it is disabled.
   */
  public boolean isUpdateKeyAvailable()
    throws PropertyException
  {
    // This compares against "SLOWLY_CHANGING_DIMENSION", but getIntegrationTypeDomainValues lists
    // "SCD", so the comparison only matches when that exact string is stored.
    return !"SLOWLY_CHANGING_DIMENSION".equals(getIntegrationType());
  }
  
  /**
   * This method is called when UPDATE_KEY property is changed. 
   * It sets the keyIndicator 'true' in the property of the columns 
   * belonging to this update key. We need to clear previous column 
   * indicators as well.
   */
  public void setKeyIndicators(IKey uk)
    throws MappingException, AdapterException
  {
    MapAttribute attr = null;
    IModelObject datastore = getComponent().getBoundObject();
    if (datastore != null && (datastore instanceof IDataStore)) {
      IDataStore ds = (IDataStore) datastore;
      ds = ds.getRealObject();
      Collection<? extends IColumn> columns = ds.getColumns();
      // Every indicator is cleared first so columns of a previously chosen key do not stay marked;
      // this also covers the case where uk is null.
      for (IColumn col : columns) {
        // The attribute might not exist.
        attr = findAttributeForColumn(col);
        if (attr != null) {
          if (attr.isKeyIndicator()) {
            attr.setKeyIndicator(false);
          }
        }
      }
      if (uk == null) {
        return;
      }
      Collection<? extends IKey> keys = ds.getKeys();
      for (IKey key : keys) {
        // Finding key that is same as the one passed (not in the same dataStore)
        if (key.getGlobalId().equals(uk.getGlobalId())) {
           Collection<? extends IColumn> ukeyColumns = key.getColumns();
           for (IColumn column : ukeyColumns) {
             // The attribute might not exist.
             attr = findAttributeForColumn(column);
             if (attr != null) {
               attr.setKeyIndicator(true);
             }
           }
           break;
        }
      }
    }
  }

  /**
   * Returns true if there is an Update key set (or different than null).
   */
  public boolean hasUpdateKey()
    throws MappingException, AdapterException
  {
    return getUpdateKey() != null;
  }
  
  private MapAttribute findAttributeForColumn(IColumn col)
    throws MappingException, AdapterException
  {
    // Only output connector point 0 is searched, so attributes on any other output group are never
    // matched.
    MapConnectorPoint outputGroup = getComponent().getOutputConnectorPoint(0);

    MapAttribute attr = outputGroup.findAttribute(col.getName());
    if (attr == null)
      return null;
    
    // Matching by name alone is not enough: the attribute must be bound to this very column,
    // otherwise it is treated as absent.
    if (attr.getBoundObject() != null && attr.getBoundObject().equals(col))
      return attr;
    else
      return null;
  }
  
  @Override
  public void afterPropertyChange(Property prop, Object oldValue, Object newValue)
  {
    try {
      if (prop.getName().equals(UPDATE_KEY_PROPKEY)) {
        // Exceptions are only logged, so a failed indicator update never stops the property change
        // itself.
        setKeyIndicators((IKey) newValue);
      }
    } catch (Exception ex) {
      JAVA_LOGGER.warning(OdiLogger.getStackTrace(ex));
    }
  }


  /**
   * Returns an ArrayList containing a null and all the partitions on the bound 
   * datastore are allowed to be set on the PARTITION property.
   */
  public List<IModelObject> getPartitions()
    throws AdapterException, MapComponentException
  {
    List<IModelObject> result = new ArrayList<IModelObject>();
    result.add(null);
    IModelObject boundObject = getComponent().getBoundObject();
    if (boundObject != null && (boundObject instanceof IDataStore)) {
      IDataStore ds = (IDataStore) boundObject;
      ds = ds.getRealObject();
      Collection<? extends IPartition> partitions = ds.getPartitions();
      for (IPartition p : partitions) {
        result.add(p);
      }
    }
    return result;
  }
  
  /**
   * Returns the partition that is set on the PARTITION property.
   */
  public IPartition getIPartition()
    throws PropertyException, AdapterException, MapComponentException
  {
    Object value = getPropertyValue(PARTITION_PROPKEY);
    if (value instanceof IPartition)
      return (IPartition) value;
    return null;
  }

  /**
   * Sets the partition on the PARTITION property.
   */
  public void setIPartition(IPartition partition)
    throws PropertyException
  {
    getProperty(PARTITION_PROPKEY).setValue(partition);
  }
  
  /**
   * Sets the partition on the PARTITION property based on the value of its numeric id.
   */
  public void setIPartitionId(Number partitionId)
    throws PropertyException
  {
    IModelObjectReference reference = getPropertyValueReference(PARTITION_PROPKEY);
    // Only the reference's id and type are changed; the partition object is not looked up here.
    reference.setRefObjectBigNumericId(partitionId);
    reference.setAdapterInterfaceType(IPartition.class.getSimpleName());
  }
  
  /**
   * Returns a 2-element array containing the name and type of the partition (both null if no partition set).
   */
  public String[] getPartitionInfo()
    throws PropertyException, AdapterException, MapComponentException
  {
    String[] result = new String[2];
    IPartition partition = getIPartition();
    if (partition == null)
      return result;
    result[0] = partition.getName();
    result[1] = partition.getType();
    return result;
  }
  
  /**
   * Returns a list containing a null, followed by the available execution contexts.
   */
  public List<IModelObject> getExecutionContexts()
    throws AdapterException
  {
    List<IModelObject> result = new ArrayList<IModelObject>();
    result.add(null);
    IGlobalObjectHelper helper = getAdapter().getGlobalObjectHelper();
    result.addAll(helper.getAllContexts());
    return result;
  }
  
  /**
   * Returns the execution context that is set on the COMPONENT_CONTEXT property (or null if none set).
   */
  @Override
  public IContext getComponentContext()
    throws PropertyException
  {
    Object value = getPropertyValue(COMPONENT_CONTEXT_PROPKEY);
    if (value instanceof IContext)
      return (IContext) value;
    return null;
  }
  
  /**
   * Sets the execution context on the COMPONENT_CONTEXT property.
   */
  public void setComponentContext(IContext executionContext)
    throws PropertyException
  {
    getProperty(COMPONENT_CONTEXT_PROPKEY).setValue(executionContext);
  }

  /**
   * Sets the execution context on the COMPONENT_CONTEXT property.
   * If no context with this code is found, persists a ContextPlaceHolder.
   */
  public void setComponentContextByCode(String executionContextName)
    throws PropertyException, AdapterException
  {
    IContext executionContext = null;
    try {
      List<IModelObject> contexts = getExecutionContexts();
      for (IModelObject modelObject : contexts) {
        if (modelObject == null)
          continue;
        IContext context = (IContext) modelObject;
        if (context.getCode().equals(executionContextName)) {
          executionContext = context;
          break;
        }
      }
    } catch(Exception ignored){}
    if (executionContext == null) {
     // Unknown codes are still kept as a placeholder, so the chosen code survives even when no
     // such context exists.
     executionContext = new ContextPlaceHolder("", executionContextName, getAdapter().getName());
    }
    setComponentContext(executionContext);
  }
  
  /**
   * Sets the datastore execution order of datastore (sequence order of integration on the target).
   */
  public void setDatastoreOrder(int datastoreOrder)
    throws PropertyException
  {
    Property prop = getProperty(DATASTORE_ORDER_PROPKEY);
    prop.setValue(Integer.valueOf(datastoreOrder));
  }

  /**
   * Gets the DatastoreOrder attribute
   */
  public Integer getDatastoreOrder()
    throws PropertyException
  {
    return getIntPropertyValue(DATASTORE_ORDER_PROPKEY);
  }

  /**
   * Returns true if the 'DatastoreOrder' property from the UI should be hidden.
   * For the moment is NEVER shown.
   */
  public boolean isDatastoreOrderHidden()
    throws MapComponentException
  {
    return true;
  }

  // Integration type property
  
  /**
   * Returns the Integration Type modifier in the properties of the component.
   */
  @Override
  public String getIntegrationType()
    throws PropertyException
  {
    return getStringPropertyValue(INTEGRATION_TYPE_PROPKEY);
  }

  /**
   * Sets the Integration Type modifier in the properties of the component.
   */
  public void setIntegrationType(String intgType)
    throws PropertyException
  {
    setPropertyValue(INTEGRATION_TYPE_PROPKEY, intgType);
  }
  
  /**
   * Returns the list of possible values for the property INTEGRATION_TYPE.
   */
  public String[] getIntegrationTypeDomainValues()
  {
    String[] values = {"CONTROL APPEND",
                       "INCREMENTAL UPDATE",
                       "SCD"};
    return values;
  }


  private IKey getDefaultUpdateKey()
    throws MapComponentException, AdapterException
  {
    IKey result = null;
    IModelObject boundObject = getComponent().getBoundObject();
    if (boundObject != null && boundObject instanceof IDataStore) {
      IDataStore ds = (IDataStore) boundObject;
      ds = ds.getRealObject();
      for (IKey key : ds.getKeys()) {
        if (key.isPK()) {
          result = key;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Sets the primary key as default update key when a connector into this
   * target component is created.
   */
  @Override
  public void handleMapChangeEvent(MapChangeEvent event)
  {
    // Only the AFTER phase is handled, so the connector is already in place when its end point is
    // read.
    if (event.getTime() == MapChangeEvent.EventTime.BEFORE) {
      return;
    }
    if (event.getType() == MapChangeEvent.EventType.CREATE) {
      if (event.getObject() != null && 
          event.getObject() instanceof MapConnector) {
        MapConnector connector = (MapConnector)event.getObject();
        try {
          // The default update key is only set for metadata version 12
          if (getMapRootContainer().getMetadataVersion().equals("12")) {
            if (getComponent().equals(connector.getEndPoint().getOwningComponent())) {
              if (isTarget()) {
                IKey defaultKey = getDefaultUpdateKey();
                IKey originalKey = getUpdateKey();
                // An existing update key is never replaced; the first primary key found is used
                // only when none is set.
                if (originalKey == null && defaultKey != null) {
                  setUpdateKey(defaultKey);
                }
              }
            }
          }
        } catch (MappingException me) {
          JAVA_LOGGER.warning("Default update key is not set for component" +
                              getFullName() + "due to exception " +
                              me.getMessage());
        } catch (AdapterException ae) {
          JAVA_LOGGER.warning("Default update key is not set for component" +
                              getFullName() + "due to exception " +
                              ae.getMessage());
        }
      }
    }
  }



  /**
   * Returns the name of the bound object of this datastore component.
   */
  @Override
  public String getBoundObjectName()
    throws MapComponentException, AdapterException
  {
    return getResourceName();
  }
  
  /**
   * Returns the name of the bound object (defined by modelObject) of this datastore component.
   */
  @Override
  public String getBoundObjectName(Object modelObject)
  {
    return internalGetBoundObjectName(modelObject);
  }

  static String internalGetBoundObjectName(Object modelObject)
  {
    if (modelObject instanceof IDataStore) {
      // For a datastore, the name comes from its default alias, made valid with no length limit;
      // other model objects use their plain name, and non-model objects get "".
      return MappingUtils.generateValidName(((IDataStore)modelObject).getRealObject().getDefaultAlias(),
                                            false,
                                            true,
                                            Integer.MAX_VALUE);
    }
    if (modelObject instanceof IModelObject)
      return ((IModelObject)modelObject).getName();
    return "";
  }

  /**
   * Returns the 'resource name' property of this datastore.
   */
  public String getResourceName()
      throws MapComponentException, AdapterException
  {
      // The cast assumes the bound object is a datastore; any other type throws
      // ClassCastException.
      IDataStore ds = (IDataStore) getComponent().getBoundObject();
      return (String) getAdapter().getModelPropertyValue(ds, "ResourceName");
  }


  @Override
  protected boolean customValidation(List<RootIssue> result, boolean runTimeValidation)
  {
    boolean foundError = false;
    try {
      if (isTarget()) {
        boolean foundTargetExpr = false;
        for (MapAttribute attr : getAttributes()) {
          // A target attribute with no expression is reported only when it carries a not-null
          // check.
          if (attr.getExpression() == null) {
            if (attr.isCheckNotNull() || attr.isCheckNotNullIndicator()) {
              result.add(new RootIssue(RootIssue.Level.WARNING, this,
                                       "TargetDatastoreMandatoryColumnNotMapped", attr.getName()));
            }
          } else {
            foundTargetExpr = true;
            if (attr.isCheckNotNull() || attr.isCheckNotNullIndicator()) {
              if (!attr.isActive()) {
                result.add(new RootIssue(RootIssue.Level.WARNING, this,
                                       "DatastoreMandatoryNotAcive", getName(), attr.getName()));
              }
            }
          }
        }
        
        // A target where no attribute has an expression gets a single warning for the whole
        // component.
        if (!foundTargetExpr) {
          result.add(new RootIssue(RootIssue.Level.WARNING, this,
                                   "DatastoreComponent.noExpressions",
                                   getName()));
        }
      }

      for (MapAttribute attr : getAttributes()) {
        IColumn col = attr.getBoundColumn();
        if (col != null && col.getDataType() == null) {
          result.add(new RootIssue(RootIssue.Level.WARNING, this,
                                   "DatastoreColNullDatatype", getName(), attr.getName()));
        }

        MapAttribute upstreamSrcAttr = attr.getFirstSourceAttribute();
        if (upstreamSrcAttr != null) {
          Integer targetAttrSize   = attr.getSize();
          Integer upstreamAttrSize = upstreamSrcAttr.getSize();
          // Truncation is reported only when both sizes are known; for example, a source of size
          // 100 feeding a target of size 50 gives a warning.
          if (targetAttrSize != null && upstreamAttrSize != null &&
              upstreamAttrSize.intValue() > targetAttrSize.intValue()) {
            result.add(new RootIssue(RootIssue.Level.WARNING, this,
                                     "DatastoreComponent.PossibleTruncation",
                                     upstreamSrcAttr.getFullName(),
                                     upstreamAttrSize,
                                     attr.getFullName(),
                                     targetAttrSize));
          }
        }
      }

      IContext ctx = getComponentContext();
      if (ctx != null) {
        IDataStore boundDatastore = getBoundDataStore();
        IModel model = boundDatastore.getModel();
        // This assumes a bound datastore, model and location exist; if any is null, the exception
        // is caught below and reported as a generic issue.
        ILocation loc = model.getObjectLocation(ctx);
        IPhysicalSchema pSchema = loc.getPhysicalSchema();
        if (pSchema == null) {
          result.add(new RootIssue(RootIssue.Level.ERROR, this,
                                   "DatastoreComponent.invalidContext",
                                   ctx.getName(),
                                   getFullName()));
        }
      }
    }
    catch (Exception e) {
      JAVA_LOGGER.log(Level.WARNING,e.getMessage());
        result.add(new RootIssue(e));
    }

    // This is always false, since foundError is never set; problems are reported only through
    // result.
    return foundError;
  }


  public static final Logger JAVA_LOGGER =  MappingUtils.JAVA_LOGGER;





  /**
   * Find potential join relationships and build rightful components.
   */
  protected List<IMapComponent> checkForJoinRelationships()
      throws MappingException, AdapterException, MapPhysicalException
  {
    List<IMapComponent> relationships = new ArrayList<IMapComponent>();

    List<IMapComponent> newJoins = findInboundRelationships();
    relationships.addAll(newJoins);

    newJoins = findOutboundRelationships();
    relationships.addAll(newJoins);

    return relationships;
  }


  public Set<IMapComponent> findComponentsForDatastore(IDataStore dataStore)
      throws MappingException, AdapterException
  {
    IMapComponentOwner compOwner = getComponent().getComponentOwner();
    List<IMapComponent> components = compOwner.getComponents();

    // LinkedHashSet keeps the owner's component order, so joins are created in a predictable
    // order.
    HashSet<IMapComponent> result = new LinkedHashSet<IMapComponent>();
    for (IMapComponent comp : components) {
      IModelObject boundObject = comp.getBoundObject();
      if (boundObject instanceof IDataStore) {
        IDataStore boundDatastore = (IDataStore)boundObject;
        // Real datastores are compared, so a component bound through another datastore object for
        // the same datastore still matches.
        boundDatastore = boundDatastore.getRealObject();
        if (dataStore.equals(boundDatastore)) {
          result.add(comp);
        }
      }
    }
    return result;
  }


  /**
   * Find join relationships for the datastore in the component. 
   * Also check for extra components with the same datastore. 
   */
  protected List<IMapComponent> findInboundRelationships()
      throws MappingException, AdapterException, MapPhysicalException, ExpressionParseException
  {
    IMapComponentOwner compOwner = getComponent().getComponentOwner();
    // A bound object that is not a datastore throws ClassCastException here, and a null one fails
    // later when getRealObject is called on it.
    IDataStore dataStore = (IDataStore)getComponent().getBoundObject();

    List<IMapComponent> components = compOwner.getTopLevelComponentsOfType("DATASTORE");
    List<IMapComponent> result = new ArrayList<IMapComponent>();
    for (IMapComponent comp : components) {
      Object boundObject = comp.getBoundObject();
      if (boundObject == null) {
        continue;
      }
      if (!(boundObject instanceof IDataStore)) {
        continue;
      }
      IDataStore boundDataStore = (IDataStore)boundObject;

      Collection<? extends IDataStoreRelationship> refs = boundDataStore.getOutboundRelationships();

      IMapComponent matchingForeignComp = comp;
      for (IDataStoreRelationship ref : refs) {
        if (IDataStoreRelationship.RelationshipType.COMPLEX_REFERENCE == ref.getType()) {
          // Only relationships before the first complex reference are used: the loop stops there,
          // so any simple references listed after it never produce a join.
          break;
        }
        IDataStore primaryDataStore = ref.getPrimaryDataStore();
        // Check if primary data store is the same as current map component
        if (primaryDataStore.equals(dataStore.getRealObject())) {
          String joinCond = "";
          Collection<IColumnRelationship> refCols = ref.getColumnRelationships();
          for (IColumnRelationship refCol : refCols) {

            IColumn primaryKeyCol = refCol.getPrimaryKeyColumn();
            if (primaryKeyCol == null) {
              // A missing column or attribute ends the condition built so far; the pairs already
              // appended are still used, so a partial condition can produce a join.
              break;
            }
            MapAttribute primaryKeyAttribute = findAttributeForColumn(getComponent(), primaryKeyCol);
            if (primaryKeyAttribute == null) {
              break;
            }

            IColumn foreignKeyCol = refCol.getForeignKeyColumn();
            if (foreignKeyCol == null) {
              break;
            }
            MapAttribute foreignKeyAttribute = findAttributeForColumn(matchingForeignComp, foreignKeyCol);
            if (foreignKeyAttribute == null) {
              break;
            }

            // When the candidate is this component itself or a copy made for a self-join, every
            // pair is skipped, joinCond stays empty and no join is created. Self-joins are handled
            // in findOutboundRelationships.
            if (getComponent().equals(matchingForeignComp) ||
                matchingForeignComp.getBooleanPropertyValue("EXTRA_FOR_SELF_JOIN")) {
              // No self-join case
              continue;
            }

            if (joinCond.length() > 0) {
              joinCond += " AND ";
            }
            // Each pair adds "FK = PK" using attribute reference names; two column pairs give
            // "A.FK1 = B.PK1 AND A.FK2 = B.PK2".
            joinCond += foreignKeyAttribute.getRefName() + " = " + primaryKeyAttribute.getRefName();
          }

          if (joinCond.length() > 0) {
            JoinComponent newJoin = (JoinComponent)compOwner.createComponent("JOIN", "JOIN");
            newJoin.setJoinConditionText(joinCond);
            getComponent().addExtraCreatedObject(newJoin);

            // Connect both components.
            MapConnectorPoint joinInput1 = newJoin.getNextAvailableInput();
            getComponent().connectTo(joinInput1);
            MapConnectorPoint joinInput2 = newJoin.getNextAvailableInput();
            matchingForeignComp.connectTo(joinInput2);
            result.add(newJoin);
          }
        }
      }
    }
    return result;
  }

  /**
   * Find join relationships for the datastore in the component.
   * Find a corresponding component for the primary key relationship.
   */
  protected List<IMapComponent> findOutboundRelationships()
      throws MappingException, AdapterException
  {
    IMapComponentOwner compOwner = getComponent().getComponentOwner();
    IDataStore dataStore = (IDataStore)getComponent().getBoundObject();

    List<IMapComponent> result = new ArrayList<IMapComponent>();

    if (dataStore != null) {
      Collection<? extends IDataStoreRelationship> refs = dataStore.getOutboundRelationships();
      for (IDataStoreRelationship ref : refs) {
        if (IDataStoreRelationship.RelationshipType.COMPLEX_REFERENCE == ref.getType()) {
          // As with inbound relationships, the first complex reference ends the scan of all
          // remaining relationships.
          break;
        }
        IDataStore primaryDataStore = ref.getPrimaryDataStore();

        Set<IMapComponent> primaryComponents = findComponentsForDatastore(primaryDataStore);
        if (primaryComponents.size() > 0) {
          for (IMapComponent primaryComponent : primaryComponents) {

            String joinCond = "";

            IMapComponent matchingPrimaryComp = primaryComponent;
            Collection<IColumnRelationship> refCols = ref.getColumnRelationships();
            for (IColumnRelationship refCol : refCols) {

              IColumn primaryKeyCol = refCol.getPrimaryKeyColumn();
              if (primaryKeyCol == null) {
                break;
              }
              MapAttribute primaryKeyAttribute = findAttributeForColumn(matchingPrimaryComp, primaryKeyCol);
              if (primaryKeyAttribute == null) {
                break;
              }

              IColumn foreignKeyCol = refCol.getForeignKeyColumn();
              if (foreignKeyCol == null) {
                break;
              }
              MapAttribute foreignKeyAttribute = findAttributeForColumn(getComponent(), foreignKeyCol);
              if (foreignKeyAttribute == null) {
                break;
              }

              // Components created for another component's self-join are never used as the primary
              // side, so repeated runs do not chain copies onto copies.
              if (primaryComponent.getBooleanPropertyValue("EXTRA_FOR_SELF_JOIN")) {
            	  // Skip those components created for some other component's join
            	  continue;
              }

              // Self join support
              if (getComponent().equals(matchingPrimaryComp)) {
              	matchingPrimaryComp = compOwner.createComponent(primaryComponent.getTypeName(),
                                                                primaryComponent.getBoundObject());
                matchingPrimaryComp.setBooleanPropertyValue("EXTRA_FOR_SELF_JOIN", true);
                getComponent().addExtraCreatedObject(matchingPrimaryComp);

                // primaryKeyAttribute now refers to the newly created component
                primaryKeyAttribute = DataStorageDelegate.findAttributeForColumn(matchingPrimaryComp, primaryKeyCol);
              }

              if (joinCond.length() > 0) {
                joinCond += " AND ";
              }
              joinCond += foreignKeyAttribute.getRefName() + " = " + primaryKeyAttribute.getRefName();
            }

            if (joinCond.length() > 0) {
              JoinComponent newJoin = (JoinComponent)compOwner.createComponent("JOIN", "JOIN");
              newJoin.setJoinConditionText(joinCond);
              getComponent().addExtraCreatedObject(newJoin);

              // Connect both components.
              MapConnectorPoint joinInput1 = newJoin.getNextAvailableInput();
              getComponent().connectTo(joinInput1);
              MapConnectorPoint joinInput2 = newJoin.getNextAvailableInput();
              matchingPrimaryComp.connectTo(joinInput2);
              result.add(newJoin);
            }
          }
        }
      }
    }
    return result;
  }

  public static MapAttribute findAttributeForColumn(IMapComponent component, IColumn col)
      throws MappingException, AdapterException
  {
    MapConnectorPoint outputGroup = component.getOutputConnectorPoint(0);

    MapAttribute attr = outputGroup.findAttribute(col.getName());
    if (attr == null) {
      return null;
    }

    // Unlike the private overload, this does not check the bound object for null, so an attribute
    // with no bound object raises a NullPointerException.
    if (attr.getBoundObject().equals(col)) {
      return attr;
    } else {
      return null;
    }
  }

  /**
   * Return the IDataStore object of a component which represents a datastore.
   */
  public IDataStore getBoundDataStore()
      throws MapComponentException, AdapterException
  {
    IModelObject modelObj = getBoundObject();

    if (modelObj instanceof IDataStore) {
      return (IDataStore)modelObj;
    }
    return null;
  }

  /**
   * For a datastore get the ILocation.
   */
  public ILocation getBoundDatastoreLocation()
      throws MappingException, AdapterException
  {
    IDataStore ds = getBoundDataStore();

    return getDatastoreLocation(ds);
  }

  /**
   * For a datastore get the ILocation.
   */
  public ILocation getDatastoreLocation(IDataStore ds)
      throws PropertyException
  {
    if (ds == null) {
      return null;
    }

    IContext ctx = getComponentContext();
    ILocation loc = ds.getObjectLocation(ctx);

    return loc;
  }

  /**
   * Returns the physical technology of the datastore
   * defined by this component (or null if not found).
   */
  public ITechnology getBoundDatastoreTechnology()
      throws MappingException, AdapterException
  {
    IDataStore ds = getBoundDataStore();
    if (ds == null) {
      return null;
    }

    return getDatastoreTechnology(ds);
  }

  /**
   * Returns the physical technology of the datastore argument
   * defined by this component (or null if not found).
   */
  public ITechnology getDatastoreTechnology(IDataStore ds)
      throws PropertyException, AdapterException
  {
    ILocation loc = getDatastoreLocation(ds);
    if (loc == null) {
      return null;
    }

    return loc.getTechnology();
  }

  /**
   *  Sets the bound object on this component, based on name,
   *  if a model object is found of type IDataStore with this name.
   */
  public void setBoundObjectByName(String boundObjectQualifiedName)
    throws AdapterException, MappingException
  {
    AdapterBase adapter = getAdapter();
    IModelObject modelObj = adapter.findModelObject(IDataStore.class.getName(), null, boundObjectQualifiedName);
    if (modelObj == null) {
      return;
    }

    // The object is bound before keys are read, so setUpdateKey can find the matching attributes
    // when it sets key indicators.
    bindTo(modelObj, false);
    if (modelObj instanceof IDataStore) {
      Collection<? extends IKey> keys = ((IDataStore)modelObj).getKeys();
      for (IKey k : keys) {
        // Only the first primary key found is used as the update key.
        if (k.isPK()) {
          setUpdateKey(k);
          break;
        }
      }
    }
  }

}
