/*
 * Provides the generic delegate behaviour for mapping components. It builds default connector
 * points and attributes from the component type's roles, caps how many points may be added, and
 * places new attributes when an attribute is connected in. It also keeps point attributes in line
 * with a bound data store or bound map component. The component delegate hands out
 * DefaultConnectorPointDelegate and DefaultAttributeDelegate through its class getters, so points
 * and attributes get the nested sync logic. Point sync picks the bound object and dispatches to
 * syncWithDataStore or syncWithMapComponent. These match existing attributes, create missing ones,
 * mark leftovers deleted and return MappingChange lists, with the root container's cached change
 * types deciding which matches count as deletions.
 */
package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectChange.ChangeType;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapAttributeInfo;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentDelegate;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapConnectorPoint.Direction;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.MapRootContainer.MappingChange;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.MapExpression.ExecuteOnLocation;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IMappingObject.SyncState;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.Root;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.MapAttributeWithPath;

/**
 * Component delegate whose own component-level sync reports nothing; attribute reconciliation
 * happens in the nested point and attribute delegates it registers through
 * getConnectorPointDelegateClass and getAttributeDelegateClass.
 */
public class DefaultDelegate extends MapComponentDelegate
{
  /**
   * Connector point delegate that rebuilds the point's attributes from whatever object the point,
   * or for output points its component, is bound to.
   */
  public static class DefaultConnectorPointDelegate extends MapConnectorPointDelegate
  {
    public DefaultConnectorPointDelegate(MapConnectorPoint point)
    {
      super(point);
    }
    
    @Override
    public boolean areAttributesAllowed()
    {
      // Returns true unconditionally, so any point using this delegate accepts attributes whatever
      // its role.
      return true;
    }
    
    /**
     * Reentrancy guard set for the whole of customSyncConnectorPoint; a nested call on the same
     * delegate while a sync runs returns an empty list instead of recursing.
     */
    boolean mIsInitializeAttributesInProgress = false;
    /**
     * Synchronizes the connector point with its bound object.
     * The connector point attributes are synchronized with the signature of the bound object.
     * 
     * @param resetCachedSyncState boolean flag for setting the state the remaining in-sync attributes
     * @throws MappingException
     * @throws AdapterException
     * @return A List of Mapping changes
     */
    @Override
    public List<MappingChange> customSyncConnectorPoint(boolean resetCachedSyncState, boolean includeDeletions) throws MappingException, AdapterException
    {
      List<MappingChange> result = new ArrayList<MappingChange>();
      if (mIsInitializeAttributesInProgress)
        return result;
      mIsInitializeAttributesInProgress = true;
      try
      {
        MapComponent component = getPoint().getOwningComponent();
        MapComponentType compType = component.getComponentType();
        MapConnectorPointRole role = getPoint().getRole();
        Object boundObject = null;
        // When the role binds at point level, the point's own bound object is used; a missing one
        // is reported as a DELETE of the point only once, because the cached MODEL_OBJECT_DELETED
        // state suppresses repeats on later syncs.
        if (role.isConnectorPointBindingSupported())
        {
          boundObject = getPoint().getBoundObject();
          if (boundObject == null)
          {
            SyncState prevState = getPoint().getCachedSyncState();
            if (prevState != SyncState.MODEL_OBJECT_DELETED)
            {
              getPoint().setCachedSyncState(SyncState.MODEL_OBJECT_DELETED);
              result.add(new MappingChange(getPoint(), ChangeType.DELETE));
            }
          }
        }
        else if (getPoint().isOutputPoint() && compType.isComponentBindingSupported())
        {
          boundObject = component.getBoundObject();
        }
        if (boundObject == null)
          return result;
        // Dispatch by bound type; any other kind of bound object yields no attribute changes.
        if (boundObject instanceof IDataStore)
        {
          IDataStore dataObject = (IDataStore)boundObject;
          result.addAll(syncWithDataStore(dataObject, resetCachedSyncState, includeDeletions));
        }
        else if (boundObject instanceof IMapComponent)
        {
          IMapComponent boundComponent = (IMapComponent)boundObject;
          result.addAll(syncWithMapComponent(boundComponent, resetCachedSyncState, includeDeletions));
        }
        return result;          
      }
      finally
      {
        // Cleared in finally so an exception during sync does not leave the guard set and silence
        // every later sync.
        mIsInitializeAttributesInProgress = false;
      }
    }
    
   /**
     * Binds the group to the specified data store.  The attributes in the group
     * will be bound to the columns based on the bound column or, failing that, on name.
     * 
     * @param dataObject data object to bind to
     * @throws AdapterException
     * @throws MappingException
     * @return An List of Mapping changes.
     */
   public List<MappingChange> bindToDataStore(IDataStore dataObject, boolean resetCachedSyncState, boolean includeDeletions) 
    throws MappingException, AdapterException
    {
   
      // Binding and resyncing are the same operation here; both reconcile the attributes against
      // the store's current columns.
      return syncWithDataStore(dataObject, resetCachedSyncState, includeDeletions);
    }
  
   /**
    * Reconciles point attributes with the store's columns. Each column is matched first by bound
    * column, then by attribute name; matches are resynced, unmatched columns get new attributes,
    * and attributes matching no column are flagged deleted. Example: attributes A (bound to column
    * A) and X (unbound) against columns A and B give A resynced, B created and X marked DELETE.
    * The returned list holds the UPDATE, INSERT and DELETE changes found.
    */
   public List<MappingChange> syncWithDataStore(IDataStore dataObject, boolean resetCachedSyncState, boolean includeDeletions) 
    throws MappingException, AdapterException
    {
      if (getPoint().getOwningComponent().getName().startsWith("invalid_nolschema"))
      {
        int i = 0;
      }
      List<MappingChange> result = new ArrayList<MappingChange>();
      // Working list: every matched attribute is removed from it, so what remains after the column
      // loop are attributes with no column.
      List<MapAttribute> existingAttribs = internalGetAttributes(getPoint(), false);
      // Keyed by bound object in insertion order; if two attributes share a name, the later one
      // wins in the name map.
      Map<Object, MapAttribute> existingBoundColumns = new LinkedHashMap<Object, MapAttribute>();
      Map<String, MapAttribute> existingAttributesByName = new LinkedHashMap<String, MapAttribute>();
      boolean anyDeletions = false;
      boolean anyUpdateOrCreate = false;
      for (MapAttribute existingAttrib : existingAttribs)
      {
        existingAttributesByName.put(existingAttrib.getName(), existingAttrib);
        Object attrBoundObj = existingAttrib.getBoundObject();
        // Unbound attributes are skipped here but can still be matched by name below.
        if ( attrBoundObj == null )
        {
          continue;
        }
        existingBoundColumns.put(attrBoundObj, existingAttrib);
      }
      MapConnectorPoint outputGroup = getPoint();
      List<? extends IColumn> columns = dataObject.getColumns();
      if (columns == null)
      {
        int i = 0;
      }
      for (IColumn column : columns)
      {
        MapAttribute existingAttrib = existingBoundColumns.get(column);
        if (existingAttrib == null)
          existingAttrib = existingAttributesByName.get(column.getName());
        // The root container's cached change type for this column; DELETE means the column is
        // being removed from the model.
        ChangeType cType = ((MapRootContainer)getPoint().getMapRootContainer()).getCachedChangeType(column);
        if (existingAttrib != null)
        {
          // A matched attribute whose column is being deleted is flagged once and is not removed
          // from existingAttribs. The leftover loop then sees its DELETED state and adds no second
          // change, while includeDeletions still removes it.
          if (cType != null && cType.equals(ChangeType.DELETE))
          { 
            SyncState prevState = existingAttrib.getCachedSyncState();
            if (prevState != SyncState.MODEL_OBJECT_DELETED)
            {
              existingAttrib.setCachedSyncState(SyncState.MODEL_OBJECT_DELETED);
              result.add(new MappingChange(existingAttrib, ChangeType.DELETE));
              anyDeletions = true;
            }
          }
          else
          {
            // Returns whether name, type or similar details differed from the column; the
            // attribute is updated in place.
            boolean attrChanged = existingAttrib.syncWithColumn(column, resetCachedSyncState);
            // Removal marks the attribute as matched so the leftover loop skips it.
            existingAttribs.remove(existingAttrib);
            if ( attrChanged )
            {
              existingAttrib.setCachedSyncState(SyncState.MODEL_OBJECT_UPDATED);
              result.add(new MappingChange(existingAttrib, ChangeType.UPDATE));
              anyUpdateOrCreate = true;
            }
            else if (resetCachedSyncState)
            {
              existingAttrib.setCachedSyncState(SyncState.IN_SYNC);
            }
          }
          continue;
        }
        else
        {
          // New attribute for a column with no match, named after the column, flagged as
          // derived-name and bound to it.
          MapAttribute attrib = outputGroup.internalCreateAttribute(column.getName(), false);
          attrib.setIsDerivedName(true);
          attrib.bindTo(column, dataObject);
          attrib.setCachedSyncState(SyncState.IN_SYNC);
          // New attributes are only reported as INSERT once the point's initial sync has
          // completed; during the first sync they are created silently as IN_SYNC.
          if (isSyncConnectorPointDone())
          {
            attrib.setCachedSyncState(SyncState.MODEL_OBJECT_CREATED);
            result.add(new MappingChange(attrib, ChangeType.INSERT));
            anyUpdateOrCreate = true;
          }
          else if (resetCachedSyncState)
            attrib.setCachedSyncState(SyncState.IN_SYNC);
        }
      }
      //Now look at any remaining attributes ( they do not match columns, record them as deleted
      for (MapAttribute existingAttrib : existingAttribs)
      {
        SyncState prevState = existingAttrib.getCachedSyncState();
        if (prevState != SyncState.MODEL_OBJECT_DELETED)
        {
          existingAttrib.setCachedSyncState(SyncState.MODEL_OBJECT_DELETED);
          result.add(new MappingChange(existingAttrib, ChangeType.DELETE));
          anyDeletions = true;
        }
      }
      //If includeDeletions, remove any attributes that do not match columns
      //Note we still have a list of them so we can record them as deletions.
      if (includeDeletions)
      {
        for (MapAttribute existingAttrib : existingAttribs)
        {
          outputGroup.removeAttribute(existingAttrib);
        }
      }
      // Any change marks the owning component's concrete component as updated so the change
      // surfaces above the point.
      if (anyUpdateOrCreate || anyDeletions)
         getPoint().getOwningComponent().getConcreteComponent().setCachedSyncState(SyncState.MODEL_OBJECT_UPDATED);
      return result;
    }
    
   /**
    * Binds the group to the specified MapComponent.  The attributes in the group
    * will be bound to the attributes of the mapping component based on the bound
    * attribute, on name, or on the object the component attribute is bound to.
    * 
    * @param boundComp component to bind to
    * @throws AdapterException
    * @throws MappingException
    * @return An List of Mapping changes.
    */
  public List<MappingChange> bindToMapComponent(IMapComponent boundComp, boolean resetCachedSyncState, boolean includeDeletions) 
   throws MappingException, AdapterException
   {
  
     // As with data stores, binding simply reconciles against the component's current attributes.
     return syncWithMapComponent(boundComp, resetCachedSyncState, includeDeletions);
   }
   
  /**
   * Reconciles point attributes with the attributes of a bound component. Matching tries, in
   * order, the local attribute bound to the source attribute, one with the same name, then one
   * bound to the same model object the source attribute is bound to. Creation, deletion and state
   * handling follow syncWithDataStore, except that INSERTs are also reported when needResync is
   * set.
   */
  public List<MappingChange> syncWithMapComponent(IMapComponent boundComp, boolean resetCachedSyncState, boolean includeDeletions) 
  throws MappingException, AdapterException
  {
    List<MappingChange> result = new ArrayList<MappingChange>();
    List<MapAttribute> existingAttribs = internalGetAttributes(getPoint(), false);
    Map<Object, MapAttribute> existingBoundColumns = new LinkedHashMap<Object, MapAttribute>();
    Map<String, MapAttribute> existingAttributesByName = new LinkedHashMap<String, MapAttribute>();
    boolean anyUpdateOrCreate = false;
    for (MapAttribute existingAttrib : existingAttribs)
    {
      existingAttributesByName.put(existingAttrib.getName(), existingAttrib);
      Object attrBoundObj = existingAttrib.getBoundObject();
      if ( attrBoundObj == null )
      {
        continue;
      }
      existingBoundColumns.put(attrBoundObj, existingAttrib);
    }
    MapConnectorPoint outputGroup = getPoint();
    List<MapAttribute> boundAttrs= boundComp.getAttributes();
    // resync attributes if binding to an ExpandableComponent since the user might have changed the expansion
    // which requires a recreation of attributes unless there was a partial sync in the expansion
    boolean needResync = false;
    // needResync only applies when at least one local attribute is bound. Example: 3 bound local
    // attributes against a source with 5 attributes gives needResync true, so the 2 new attributes
    // are reported as INSERT even on a first sync.
    if ((existingAttribs != null) && (boundAttrs != null) && (existingBoundColumns.size() != 0))
    {
      if (boundAttrs.size() > existingBoundColumns.size()) // this could be an ExpandableComponent where attributes are created by attaching additional components
      {
        needResync = true;
      }
    }
    boolean anyDeletions = false;
    for (MapAttribute boundAttr : boundAttrs)
    {
      MapAttribute theAttrib = existingBoundColumns.get(boundAttr);
      if (theAttrib == null)
      {
        theAttrib = existingAttributesByName.get(boundAttr.getName());
      }
      if (theAttrib == null)
      {
        // Third match: a local attribute bound to the same model object as the source attribute,
        // such as the same column reached through the component.
        IModelObject boundAttrBoundObj = boundAttr.getBoundObject();
        if (boundAttrBoundObj != null)
        {
          theAttrib = existingBoundColumns.get(boundAttrBoundObj);
        }
      }
      ChangeType cType = ((MapRootContainer)getPoint().getMapRootContainer()).getCachedChangeType(boundAttr);
      if (theAttrib != null)
      {
        if (cType != null && cType.equals(ChangeType.DELETE))
        {
        	SyncState prevState = theAttrib.getCachedSyncState();
        	if (prevState != SyncState.MODEL_OBJECT_DELETED)
        	{
        		theAttrib.setCachedSyncState(SyncState.MODEL_OBJECT_DELETED);
        		result.add(new MappingChange(theAttrib, ChangeType.DELETE));
            anyDeletions = true;
        	}
        }
        else 
        {
          // Returns whether the local attribute differed from the source attribute; it is updated
          // in place.
          boolean attrChanged = theAttrib.syncWithAttribute(boundAttr, resetCachedSyncState);
          existingAttribs.remove(theAttrib);
          if ( attrChanged )
          {
            theAttrib.setCachedSyncState(SyncState.MODEL_OBJECT_UPDATED);
            result.add(new MappingChange(theAttrib, ChangeType.UPDATE));
            anyUpdateOrCreate = true;
          }
          else if (resetCachedSyncState)
          {
            theAttrib.setCachedSyncState(SyncState.IN_SYNC);
          }
        
          // if we have an expandable component, then we need to rebind the boundAttr so that
          // individual expression of underlying components appear
    
          if (getPoint().getOwningComponent().getDelegate() instanceof ExpandableComponentDelegate)
          {
            // Points the source attribute back at the matching local attribute, reversing the
            // usual binding direction.
            boundAttr.setBoundObject(theAttrib, null);
          }
        }
        continue;
      }
      else 
      {
         MapAttribute attrib = outputGroup.internalCreateAttribute(boundAttr.getName(), false);
         attrib.setIsDerivedName(true);
         // The new attribute is bound to the source attribute, passing the owning component's
         // bound object as context.
         attrib.bindTo(boundAttr, getPoint().getOwningComponent().getBoundObject());
         attrib.setCachedSyncState(SyncState.IN_SYNC);
         if (isSyncConnectorPointDone() || needResync)
         {
           attrib.setCachedSyncState(SyncState.MODEL_OBJECT_CREATED);
           result.add(new MappingChange(attrib, ChangeType.INSERT));
           anyUpdateOrCreate = true;
         }
         else if (resetCachedSyncState)
           attrib.setCachedSyncState(SyncState.IN_SYNC);
      }
    }
    //Now look at any remaining attributes ( they do not match columns, record them as deleted
    for (MapAttribute existingAttrib : existingAttribs)
    {
      SyncState prevState = existingAttrib.getCachedSyncState();
      if (prevState != SyncState.MODEL_OBJECT_DELETED)
      {
        existingAttrib.setCachedSyncState(SyncState.MODEL_OBJECT_DELETED);
        result.add(new MappingChange(existingAttrib, ChangeType.DELETE));
        anyDeletions = true;
      }
    }
    //If includeDeletions, remove any attributes that do not match columns
    //Note we still have a list of them so we can record them as deletions.
    if (includeDeletions)
    {
      for (MapAttribute existingAttrib : existingAttribs)
      {
        outputGroup.removeAttribute(existingAttrib);
      }
    }
    if (anyUpdateOrCreate || anyDeletions)
       getPoint().getOwningComponent().getConcreteComponent().setCachedSyncState(SyncState.MODEL_OBJECT_UPDATED);

    return result;
  }
  
  /**
   * Casts the attribute's bound object, so it only suits attributes bound to another MapAttribute;
   * one bound to a column fails the cast, and an unbound one returns null.
   */
  protected MapAttribute getBoundSignatureAttribute(MapAttribute attr) throws MappingException, AdapterException
  {
    return (MapAttribute)attr.getBoundObject();
  }

  /**
   * Delegates to the point; the sync methods use it to decide whether new attributes are reported
   * as INSERT or created silently.
   */
  public boolean isSyncConnectorPointDone() throws MapComponentException
  {
    return getPoint().isSyncConnectorPointDone();
  }
  

    
  }
  
  /**
   * Attribute delegate that resyncs a single attribute against the column or attribute it is bound
   * to.
   */
  public static class DefaultAttributeDelegate extends AttributeDelegate
  {
    public DefaultAttributeDelegate(MapAttribute attr)
    {
      super(attr);
    }
  
    @Override
    public List<MappingChange> customSyncAttribute(boolean resetCachedSyncState, boolean includeDeletions) throws MappingException, AdapterException
    {
      List<MappingChange> result = new ArrayList<MappingChange>();
      // The state starts at IN_SYNC and is raised to UPDATED only when a change is detected. The
      // reset flag passed down is always true, whatever the argument, and unbound or other bound
      // types return an empty list.
      getAttribute().setCachedSyncState(SyncState.IN_SYNC);
      IModelObject boundObject = getAttribute().getBoundObject();
      if (boundObject instanceof IColumn)
      {
        IColumn col = (IColumn)boundObject;
        boolean changeDetected = getAttribute().syncWithColumn(col, true);
        if ( changeDetected )
        {
          getAttribute().setCachedSyncState(SyncState.MODEL_OBJECT_UPDATED);
          result.add(new MappingChange(getAttribute(), ChangeType.UPDATE));
        }
      }
      else if (boundObject instanceof MapAttribute)
      {
        MapAttribute attr = (MapAttribute)boundObject;
        boolean changeDetected = getAttribute().syncWithAttribute(attr, true);
        if ( changeDetected )
        {
          getAttribute().setCachedSyncState(SyncState.MODEL_OBJECT_UPDATED);
          result.add(new MappingChange(getAttribute(), ChangeType.UPDATE));
        }
      }
      return result;
    }
    
    @Override 
    public String getBoundObjectName() throws MapComponentException, AdapterException
    {
      // Roles without attribute binding never report a bound name, even if a bound object is set.
      if (!getAttribute().getOwningConnectorPoint().getRole().isAttributeBindingSupported())
      {
        return null;
      }
      Object boundObj = getAttribute().getBoundObject();
      if( boundObj == null)
      {
        return null;    
      }
      // Only columns yield a name; an attribute bound to another MapAttribute returns null.
      if (boundObj instanceof IColumn )
      {
        IColumn boundColumn = (IColumn)getAttribute().getBoundObject();
        if (boundColumn != null)
          return boundColumn.getName();
      }
      return null;
    }
  }
  
  public static final String VARIABLE_COMPONENT_TYPE_NAME = "VARIABLE";
  public DefaultDelegate(MapComponent component) throws MappingException
  {
    super(component);
  }

  protected DefaultDelegate(MapComponentType componentType) throws MapComponentException
  {
    super(componentType);
  }
  
  public DefaultDelegate(MapComponentOwner owner, String componentTypeName, String name) throws MappingException, AdapterException
  {
    super(owner, componentTypeName, name);
  }

  /**
   * @param owner
   * @param componentTypeName
   * @param name
   * @param boundObject the model object the new component is bound to
   * @throws MappingException
   * @throws AdapterException
   */
  public DefaultDelegate(IMapComponentOwner owner, String componentTypeName, String name, IModelObject boundObject)
   throws MappingException, AdapterException
  {
    super(owner, componentTypeName, name);
    // Binds the freshly created component to the given model object straight after the superclass
    // has set it up.
    bindTo(boundObject, false);
  }
  
  @Override
  public List<MappingChange> customSyncComponent(boolean resetCachedSyncState, boolean includeDeletes) throws MappingException, AdapterException
  {
    return new ArrayList<MappingChange>();
  }
 
  
  @Override
  protected String getBoundObjectName(Object boundObject) throws MapComponentException
  {
    // Any model object reports its own name; other bound objects, including null, give null.
    if (boundObject instanceof IModelObject)
    {
      IModelObject boundPersistentObj = (IModelObject)boundObject;
      return boundPersistentObj.getName();
    }
    else 
    {
      return null;
    }
  }
  
  @Override
  protected Class<? extends MapConnectorPointDelegate> getConnectorPointDelegateClass()
  {
    // Makes every connector point of this component use DefaultConnectorPointDelegate.
    return DefaultConnectorPointDelegate.class;
  }
  
  @Override
  protected Class<? extends AttributeDelegate> getAttributeDelegateClass()
  {
    // Makes every attribute of this component use DefaultAttributeDelegate.
    return DefaultAttributeDelegate.class;
  }
  
  
  /**
   * Creates each role's default number of connector points, input roles first, then output roles.
   * Each point gets the role's default attribute count, taking names from the role's default
   * attribute infos in order and falling back to IN or OUT once the infos run out. Example: a
   * count of 3 with one info gives that info's name, then IN and IN. Output attributes also
   * receive size and scale; input attributes receive only the data type.
   */
  @Override
  protected void initialize() throws MappingException, AdapterException
  {
    List<MapConnectorPointRole> inputRoles = getComponentType().getConnectorPointRoles(Direction.INPUT);
    for (MapConnectorPointRole inputRole : inputRoles)
    {
      int inputCount = inputRole.getDefaultConnectorCount();
      String defaultName = inputRole.getName();
      for (int i = 0; i < inputCount; i++)
      {
        String uniqueDefaultName = defaultName;
        // Naming: the first point keeps the role name and later ones get i+1, so a role R with
        // count 2 gives R and R2. The four listed role names always take a suffix, so INPUT with
        // count 2 gives INPUT1 and INPUT2.
        if (i != 0 || defaultName.equals("INPUT") || defaultName.equals("LOOKUP_INPUT") ||
          defaultName.equals("DRIVER_INPUT") || defaultName.equals("SUBQUERY_FILTER_INPUT"))
          uniqueDefaultName = defaultName + (i + 1);
        MapConnectorPoint point = getComponent().createInputConnectorPoint(inputRole, uniqueDefaultName);
        int defaultAttrCount = inputRole.getDefaultAttributeCount();
        List<MapAttributeInfo> defaultAttrInfos = inputRole.getDefaultAttributes();
        int defaultAttrInfoCount = defaultAttrInfos.size();
        for (int j = 0; j < defaultAttrCount; j++)
        {
          MapAttributeInfo attrInfo = null;
          if (defaultAttrInfoCount > j)
            attrInfo = defaultAttrInfos.get(j);
          String defaultAttrName = "IN";
          if (attrInfo != null)
            defaultAttrName = attrInfo.getName();
          MapAttribute newAttr = point.createAttribute(defaultAttrName);
          if (attrInfo != null)
            newAttr.setDataType(attrInfo.getDataType(getAdapter()));
        }
      }
    }
    List<MapConnectorPointRole> outputRoles = getComponentType().getConnectorPointRoles(Direction.OUTPUT);
    for (MapConnectorPointRole outputRole : outputRoles)
    {
      int outputCount = outputRole.getDefaultConnectorCount();
      String defaultName = outputRole.getName();
      for (int i = 0; i < outputCount; i++)
      {
        String uniqueDefaultName = defaultName;
        // Same rule for outputs; only OUTPUT is always suffixed, so its first point is OUTPUT1.
        if (i != 0 || defaultName.equals("OUTPUT"))
          uniqueDefaultName = defaultName + (i + 1);
        MapConnectorPoint point = getComponent().createOutputConnectorPoint(outputRole, uniqueDefaultName);
        int defaultAttrCount = outputRole.getDefaultAttributeCount();
        List<MapAttributeInfo> defaultAttrInfos = outputRole.getDefaultAttributes();
        int defaultAttrInfoCount = defaultAttrInfos.size();
        for (int j = 0; j < defaultAttrCount; j++)
        {
          MapAttributeInfo attrInfo = null;
          if (defaultAttrInfoCount > j)
            attrInfo = defaultAttrInfos.get(j);
          String defaultAttrName = "OUT";
          if (attrInfo != null)
            defaultAttrName = attrInfo.getName();
          MapAttribute newAttr = point.createAttribute(defaultAttrName);
          if (attrInfo != null)
            newAttr.setDataType(attrInfo.getDataType(getAdapter()), attrInfo.getSize(), attrInfo.getScale());
        }
      }
    }
  }
  
  @Override
  protected void initializeConnectorPoint(MapConnectorPoint group) throws MapComponentException, PropertyException
  {
  }

  @Override
  protected void initializeAttribute(MapAttribute attrib)
  {
  }

  /**
   * A max connector count of -1 means unlimited; only the default input role's limit is checked
   * against the total number of input points.
   */
  @Override
  public boolean isAddInputConnectorPointAllowed()
  {
    MapConnectorPointRole role = getComponentType().getDefaultConnectorPointRole(Direction.INPUT);
    if (role.getMaxConnectorCount() == -1)
      return true;
    else
      return getInputConnectorPointCount() < role.getMaxConnectorCount();
  }

  @Override
  protected boolean isAddConnectorPointAllowed(MapConnectorPointRole role)
  {
    if (role.getMaxConnectorCount() == -1)
      return true;
    else
      return getConnectorPointCount(role) < role.getMaxConnectorCount();
  }
  
  @Override
  public boolean isAddOutputConnectorPointAllowed()
  {
    MapConnectorPointRole role = getComponentType().getDefaultConnectorPointRole(Direction.OUTPUT);
    if (role.getMaxConnectorCount() == -1)
      return true;
    else
      return getOutputConnectorPointCount() < role.getMaxConnectorCount();
  }

  @Override
  protected MapConnector componentOwnerConnect(MapConnectorPoint from, MapConnectorPoint to) throws MappingException
  {
    MapConnectorPoint fromParent = from.getParentConnectorPoint();
    if (fromParent != null)
      return fromParent.connectTo(to);
    else
      return null;
  }
  
  @Override
  protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint, MapAttribute from, MapPathSpecifier pathSpec) throws AdapterException, MappingException
  {
    if( scopingInputPoint != null && scopingInputPoint.isAddAttributeAllowed())
    {
      MapAttribute newAttrib = scopingInputPoint.createAttribute(from);
      newAttrib.setExpression(scopingInputPoint, from, pathSpec);
    }
    else
    { 
      //Add an attribute for each output group that is modifiable.
      if (getComponent().getOutputConnectorPointCount() < 1)
      {
        return;
      }
      
      for (MapConnectorPoint point: getComponent().getOutputConnectorPoints())
      {
        if(point.isAddAttributeAllowed())
        {
          MapAttribute newAttrib = point.createAttribute(from);
          newAttrib.setExpression(scopingInputPoint, from, pathSpec);
        }
      }
    }
  }
  
  @Override
  public void customInvalidateExpressions(final boolean forceParse)
  {
  }

  @Override
  public boolean isPassive()
  {
    // Passivity is fixed by the component type, not by the instance.
    return getComponentType().isPassive();
  }

  @Override
  protected boolean initializeProperties(IPropertyOwner componentObject)
  {
   return false;
  }
  
  @Override
  public MapConnectorPoint getNextAvailableInput(String name) throws MappingException
  {
    List<MapConnectorPointRole> inputRoles = getComponentType().getConnectorPointRoles(Direction.INPUT);

    MapConnectorPointRole inputRole = inputRoles.get(0);
   
    List<MapConnectorPoint> inputPoints = getComponent().getInputConnectorPoints();
    for (MapConnectorPoint point : inputPoints)
    {
      if (!point.isConnected())
      {
        if(name != null && !name.isEmpty() )
        {
          point.setName(name);
        }
          
        return point;
      }
    }
    // With several input roles the role for a new point would be ambiguous, so this throws instead
    // of guessing.
    if (inputRoles.size() > 1)
      throw new MappingException("getNextAvailableInput cannot add a new connector point to a component with multiple input roles without specifying a connector point role.");
    MapConnectorPoint point = null;
    if (isAddInputConnectorPointAllowed() && inputRole.getMaxConnectorCount() > inputPoints.size())
      point = getComponent().createInputConnectorPoint(name);
    return point;
  }
  
  /**
   * Convenience overload that keeps the reused point's existing name.
   */
  public MapConnectorPoint getNextAvailableInput() throws MappingException
  {
    return getNextAvailableInput(null);
  }
  @Override
  public MapConnectorPoint getNextAvailableOutput(String name) throws MappingException
  {
    List<MapConnectorPointRole> outputRoles = getComponentType().getConnectorPointRoles(Direction.OUTPUT);
    List<MapConnectorPoint> outputPoints = getComponent().getOutputConnectorPoints();
    for (MapConnectorPoint point : outputPoints)
    {
      if (!point.isConnected())
      {
        if(name != null && !name.isEmpty())
        {
          point.setName(name);
        }
        return point;
      }
    }
    if (outputRoles.size() > 1)
      throw new MappingException("getNextAvailableOutput cannot add a new connector point to a component with multiple output roles without specifying a connector point role.");
    MapConnectorPoint point = null;
    if (isAddOutputConnectorPointAllowed())
      point = getComponent().createOutputConnectorPoint(name);
    return point;
  }

  /**
   * Issues are cached on the concrete component rather than on this delegate.
   */
  protected void addCachedIssues(List<RootIssue> issues)
  {
    Root compRoot = getConcreteComponent();
    compRoot.addCachedIssues(issues);
  }
  
  @Override
  public ExecuteOnLocation getExecuteOnHint() throws PropertyException
  {
    if (isPropertyDefined("EXECUTE_ON_HINT"))
      return ExecuteOnLocation.valueOf(getPropertyValue("EXECUTE_ON_HINT").toString());
    return ExecuteOnLocation.NO_HINT;
  }

  @Override
  public void setExecuteOnHint(ExecuteOnLocation eloc) throws PropertyException
  {
    if (isPropertyDefined("EXECUTE_ON_HINT"))
      setPropertyValue("EXECUTE_ON_HINT", eloc.toString());
    else
      throw new PropertyException("DefaultDelegate.ExecuteOnHintNotDefined", getTypeName());
  }

  
  /**
   * String form of the hint, NO_HINT when the property is undefined.
   */
  public String getExecuteOnHintString() throws PropertyException
  {
    return getExecuteOnHint().toString();
  }
  /**
   * The string must match a constant name exactly, case included, or valueOf throws
   * IllegalArgumentException.
   */
  public void setExecuteOnHintByString(String hint) throws PropertyException
  {
    setExecuteOnHint( ExecuteOnLocation.valueOf(hint));
  }
  
  @Override
  public String getIntegrationType() throws MappingException
  {
    return "INTERMEDIATE_COMPONENT";
  }


  //Marshals up a map expressions referenced attributes
  //Into blocks originating from unique Map Component(not attribute owner)
  public List<List<MapAttribute>> getBlockExpressionReferencedAttributes(MapExpression expr) throws MappingException, AdapterException
  {
    List<List<MapAttribute>> result = new ArrayList<List<MapAttribute>>();
    // Groups are keyed by owning component in a HashMap, so the order of groups in the result
    // follows hashing, not reference order. Within a group, attributes keep first-reference order
    // and repeats are dropped. Example: references A.x, B.y, A.x, A.z give groups [x, z] and [y].
    // A null expression gives an empty list.
    HashMap<IMapComponent, List<MapAttribute>> map = new HashMap<IMapComponent, List<MapAttribute>>();
    // walk through the cross references to categorize attributes based on their owning component
    if (expr != null)
    {
      List<MapExpressionXRef> crossRefs = expr.getCrossReferences();
      for (MapExpressionXRef xref : crossRefs)
      {
        if (!xref.isAttributeReference())
          continue;
        MapAttribute attr = xref.getReferencedAttribute();
        List<MapAttribute> list = map.get(attr.getOwningComponent());
        if (list  == null)
        {
          list = new ArrayList<MapAttribute>();
          map.put(attr.getOwningComponent(), list);
        }
        if (!list.contains(attr))
        {
          list.add(attr);
        }
      }
      // create the result list to return with attributes partioned by owning component
      result.addAll(map.values());
    }
    return result;
  }

  /**
   * Same grouping by owning component as getBlockExpressionReferencedAttributes, but each entry
   * pairs the referenced attribute with the path specifier of its cross reference.
   */
  public List<List<MapAttributeWithPath>> getBlockExpressionReferencedAttributesWithPath(MapExpression expr) throws MappingException, AdapterException
  {
    List<List<MapAttributeWithPath>> result = new ArrayList<List<MapAttributeWithPath>>();
    HashMap<IMapComponent, List<MapAttributeWithPath>> map = new HashMap<IMapComponent, List<MapAttributeWithPath>>();
    // walk through the cross references to categorize attributes based on their owning component
    if (expr != null)
    {
      List<MapExpressionXRef> crossRefs = expr.getCrossReferences();
      for (MapExpressionXRef xref : crossRefs)
      {
        if (!xref.isAttributeReference())
          continue;
        MapAttribute attr = xref.getReferencedAttribute();
        MapAttributeWithPath attrWithPath = new MapAttributeWithPath(attr, xref.getPathSpecifier());
        List<MapAttributeWithPath> list = map.get(attr.getOwningComponent());
        if (list  == null)
        {
          list = new ArrayList<MapAttributeWithPath>();
          map.put(attr.getOwningComponent(), list);
        }
        if (!list.contains(attr))
        {
          list.add(attrWithPath);
        }
      }
      // create the result list to return with attributes partioned by owning component
      result.addAll(map.values());
    }
    return result;
  }
  @Override
  public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException
  {
    return true;
  }
}
