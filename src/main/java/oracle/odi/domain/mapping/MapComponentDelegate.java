package oracle.odi.domain.mapping;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.RootIssue;

/**
 * An abstrat delegate base class that each component developer  must extend from in order to implement component specific
 * validations and rules.Users  who wish to "speialize" their components (e.g. filter that is "union" or "minus" filter)
 * have the oppurtunity to use a delegates to change the behavior of the component - connection rules, attribute's properties or behavior 
 * standard validation etc .
 *<p>
 *It is recommended that each component type implementer would implement all or most methods as they are used for the design based configuration
 *of the correspoding component type.Some methods perform action during specific operation contexts - e.g. initialiaztion of a component
 *when newly created.
 * 
 */
public abstract class MapComponentDelegate extends MapComponentDelegator
{
    /** Define a logger for tracing error and other messages */
    public static final Logger JAVA_LOGGER=MappingUtils.JAVA_LOGGER;

    /**
     * Stays null when the component constructor receives a null component; getTypeName then fails
     * until setComponentType assigns a type.
     */
    MapComponentType mComponentType;

    /**
     * 
     * Class that serves as an extension points for connector point of a map component.
     * Component developer may extend this class to implement his/h own custom delegators for the Connector point.
     *
     */
    public static class MapConnectorPointDelegate
    {
        MapConnectorPoint mPoint = null;

        /**
         * getConnectorPointDelegate finds constructors with Class.getConstructor, which only sees
         * public ones. A subclass must declare a public constructor taking exactly one
         * MapConnectorPoint, or creation fails with MapComponentException.
         */
        protected MapConnectorPointDelegate(MapConnectorPoint point)
        {
            mPoint = point;
        }

        public MapConnectorPoint getPoint()
        {
            return mPoint;
        }

        public boolean areAttributesAllowed()
        {
            return true;
        }

        protected MapConnector connectTo(MapConnectorPoint to, String connectionName) throws MappingException
        {
            return getPoint().internalConnectTo(to, connectionName);
        }

        protected void afterConnectFrom(MapConnectorPoint from, MapConnector connector)
        {
        }

        /**
         * The default returns a new empty list on each call, so a caller may add to it without
         * affecting other calls.
         */
        protected List<MapRootContainer.MappingChange> customSyncConnectorPoint(boolean resetCachedSyncState, boolean includeDeletions)
                throws MappingException, AdapterException
        {
            return new ArrayList<MapRootContainer.MappingChange>();
        }

        protected List<MapAttribute> internalGetAttributes(MapConnectorPoint point, boolean sort) throws MapComponentException
        {
            return mPoint.internalGetAttributes(sort);
        }

        protected List<MapAttribute> internalGetAttributes(MapConnectorPoint point) throws MapComponentException
        {
            return mPoint.internalGetAttributes();
        }
    }

    /**
     * 
     * Class that serves as an extension points for attribute of a map component.
     * Component developer may extend this class to implement his/her own custom delegators for the MapAttribute
     *
     */
    public static class AttributeDelegate
    {
        MapAttribute mAttribute = null;

        /**
         * As with the connector point delegate, a subclass needs a public constructor taking
         * exactly one MapAttribute to be found by getAttributeDelegate.
         */
        protected AttributeDelegate(MapAttribute attr)
        {
            mAttribute = attr;
        }

        public MapAttribute getAttribute()
        {
            return mAttribute;
        }

        /** Default implementation for customSyncAttribute, subclass should overwrite */
        protected List<MapRootContainer.MappingChange> customSyncAttribute(boolean resetCachedSyncState, boolean includeDeletions)
                throws MappingException, AdapterException
        {
            // A new empty list on each call means no changes were made.
            return new ArrayList<MapRootContainer.MappingChange>();
        }

        public String getBoundObjectName() throws MapComponentException, AdapterException
        {
            return null;
        }

        /**
         * Get the actual data type object instead of the generic data type object, so that e.g.
         * the IScalarDataType can be used.
         * 
         * @return IDataType
         */
        public IDataType getInternalDataType()
        {
            return getAttribute().internalGetDataType();
        }

        /** Return the size of the data type. For datatype object, this is the length. */
        public Integer getInternalSize()
        {
            return getAttribute().internalGetSize();
        }

        /** Return the scale of the data type. This is the scale for scalar type */
        public Integer getInternalScale()
        {
            return getAttribute().internalGetScale();
        }
    }

    /**
     * Creation constructor for delegate objects wrapping an existing component.
     *
     * @param component - base component that is delegated by this delegate
     * @throws MappingException
     */
    protected MapComponentDelegate(MapComponent component) throws MappingException
    {
        super(component);
        if (component != null)
        {
            mComponentType = component.getComponentType();
        }
    }

    /**
     * Constructor for delegate that acts as a "factory" in case the delegate is an abstraction for 
     * family of delegate and not specific delegate - e.g. query/filter delegate
     * 
     * @param type - type of component 
     */

    protected MapComponentDelegate(MapComponentType type)
    {
        // Factory-style delegate with no component: methods that call getComponent() need a
        // component attached first.
        super(null);
        mComponentType = type;
    }

    /**
     * Return the componet type of the "base" component.
     */

    public MapComponentType getComponentType()
    {
        return mComponentType;
    }

    /**
     * 
     * Return the technical ID of the component type.
     * @return String
     */
    @Override
    public String getTypeName()
    {
        // Requires a component type; with none assigned this throws NullPointerException.
        return mComponentType.getName();
    }

    /**
     * Assign a concrete component type to the delegate. this is required for delegates that represents factory and not
     * concrete components.
     *
     * @param type - type of concrete component
     */
    public void setComponentType(MapComponentType type)
    {
        mComponentType = type;
    }

    /**
     * Return the unique bound object qualified name - the name of the "master" object mapped by the component
     *
     * @return 3GL qualified name of bound object
     * @throws MapComponentException - in case qualified name cannot be dersived
     */
    protected abstract String getBoundObjectName(Object boundObject) throws MapComponentException;
    
    /**
     * Returns null when no component is attached. Otherwise the abstract overload decides, and it
     * may receive a null bound object.
     */
    public String getBoundObjectName() throws MapComponentException, AdapterException
    {
        MapComponent comp = getComponent();
        if (comp == null)
        {
            return null;
        }
        Object boundObject = comp.getBoundObject();
        return getBoundObjectName(boundObject);
    }
    
    /**
     * Unlike getBoundObjectName, this requires an attached component.
     */
    public String getBoundObjectFullName() throws MapComponentException, AdapterException
    {
        return getComponent().getBoundObjectFullName();
    }
    
    public String getBoundShortcutFullName() throws MapComponentException, AdapterException
    {
        return getComponent().getBoundShortcutFullName();
    }

    /**
     * Get the class for the connector point delegate for this component. This enables the component developer able 
     * to override the behavior of the connector point of a component.
     * 
     * @return The delegate class, or null if none
     */
    protected Class<? extends MapConnectorPointDelegate> getConnectorPointDelegateClass()
    {
        return null;
    }

    /**
     * Get the class for the Attribute delegate for this component. This enables the component developer able  to override 
     * the behavior of the attribute of a component.
     * 
     * @return - The delegate class, or null if none
     */
    protected Class<? extends AttributeDelegate> getAttributeDelegateClass()
    {
        return null;
    }

    /**
     * Constructor of a new delegate that creates a new persistent component of the given component type
     * in the given owner and attaches it to this delegate.
     *
     * @param owner the owner whose this component delegator will be a child of
     * @param componentTypeName the name of the component type
     * @param name the name of the child component
     * @throws MappingException - generic mapping exception, or if the component type cannot be found
     * @throws AdapterException  - exception in case binding object cannot be resolved
     */
    protected MapComponentDelegate(IMapComponentOwner owner, String componentTypeName, String name) throws MappingException, AdapterException
    {
        // The type must be resolved before the component is created, because getTypeName() reads
        // mComponentType when creating it.
        super(null);

        //  assign the component delegator a component type - this can either be the specific component type or a generic name (filter, when using MapFilterDelegate
        // for specific filter type)
        mComponentType = MapComponentRegistry.getInstance(owner.getAdapter()).findComponentType(componentTypeName);

        // Without a registered type no component can be created, so construction stops here.
        if (mComponentType == null)
        {
            throw new MapComponentException("Cannot find component type definition object with name: " + componentTypeName
                    + ", mapping repository seeding may have failed.");
        }

        // When the owner is itself a component, the child is created in its concrete component.
        // The result must be a MapComponentOwner for the cast that follows.
        if (owner instanceof IMapComponent)
        {
            owner = ((IMapComponent) owner).getConcreteComponent();
        }

        // create the component from the MapComponentType and the "real" Delegator 
        MapComponent persistentComponent = ((MapComponentOwner) owner).internalCreatePersistentComponent(getTypeName(), name, this);

        // set the new component created for the Component Delegator - interanlly this sets the two way pointers between the component and the referencing delegator
        setComponent(persistentComponent);
    }

    /**
     * Constructor that creates a concrete component bound to the given object and attaches it to this delegate.
     * 
     * @param owner - the owner that contains the "child" map component of this delegate
     * @param boundObject - an object that is bound by the map component
     * @throws MappingException
     * @throws AdapterException
     */
    protected MapComponentDelegate(MapComponentOwner owner, Object boundObject) throws MappingException, AdapterException
    {
        // getTypeName() is called below before this constructor assigns any component type. A
        // subclass using this constructor must therefore provide a type name that does not depend
        // on mComponentType.
        super(null);

        MapComponent persistentComponent = owner.internalCreateConcreteComponent(getTypeName(), boundObject, this, false);

        // Links the new component to this delegate in both directions.
        setComponent(persistentComponent);
    }

    /**
     * 
     * Intialize a component. This method performs initialization of the basic component structure - initial attributes sets etc.
     * <P>
     * Implementers of this call should make sure to implement the symmetric functionality in {@link #customSyncComponent(boolean, boolean)}.
     * 
     * @throws MappingException
     * @throws AdapterException
     */
    protected abstract void initialize() throws MappingException, AdapterException;

    /**
     * Initialize a connector point group when the component defines more than "ordinary" output connector point. This normally happens for scope component - i.e. filter/split etc 
     * where an addional output is marked as "Group by", "Where" etc.
     * 
     * @param group - the extra connect point 
     * @throws MapComponentException
     * @throws PropertyException - subclass specific property exception
     */
    protected void initializeConnectorPoint(MapConnectorPoint group) throws MapComponentException, PropertyException
    {
    }

    /**
     * Enable custom synchronization of a component and returns a list of MappingChanges that occured during the operation.
     * 
     * @param resetCachedSyncState - true if synce state of attributes is reset
     * @param includeDeletes - true if deletions are included
     * @return list of changes for the synchronized object
     * @throws MappingException - in case sync failed
     * @throws AdapterException - possibly foe computed datatype
     */
    protected List<MapRootContainer.MappingChange> customSyncComponent(boolean resetCachedSyncState, boolean includeDeletes)
            throws MappingException, AdapterException
    {
        // Counterpart of initialize(); the default reports no changes.
        return new ArrayList<MapRootContainer.MappingChange>();
    }

    /**
     * Initialize an attribute that was added by the component developer.
     *
     * @param attrib - attribute to initialize
     */
    protected void initializeAttribute(MapAttribute attrib)
    {
    }

    /**
     * 
     * @return true if component allows additional input connector point to be added by the end-user. 
     * <br> this method should be used by component developer to "cancel" an activity of adding an input connector point where 
     * it does not fit to the component definition.
     */
    public abstract boolean isAddInputConnectorPointAllowed();

    /**
     * 
     * @return true if component allows additional output connector point to be added y the end-user 
     * Similar to {@link #isAddInputConnectorPointAllowed()}
     */
    public abstract boolean isAddOutputConnectorPointAllowed();

    /**
     * 
     * Similar to {@link #isAddInputConnectorPointAllowed()} and  {@link #isAddOutputConnectorPointAllowed()}. this  method should check if a connector point of the 
     * desired role is allowed to be created.
     * @param role - role of the connector point
     * @return true if "adding" a connector point of dsired role is allowed
     */
    protected abstract boolean isAddConnectorPointAllowed(MapConnectorPointRole role);

    /**
     * 
     * Connect two connector points from the mapping tree.
     * 
     * @param from - connector point to connect from
     * @param to  - a connector point to connect to
     * 
     * @return connector that was created as a result of calling that method, null by default
     * @throws MappingException
     */
    protected MapConnector componentOwnerConnect(MapConnectorPoint from, MapConnectorPoint to) throws MappingException
    {
        // Returning null tells the caller this delegate created no connector.
        return null;
    }

    /**
     * 
     * Connect two attributes in the mapping structure. This method is very similar to {@link #componentOwnerConnect(MapConnectorPoint, MapConnectorPoint)} except
     * that first it is called relative to attributes and second it specify the connection type in case this is a multi role attribute
     * 
     * @param from - attribute to connect from
     * @param to  - attribute to connect to
     * @param typeSelector - type of connection
     * @return true if the connection is performed by this method
     * @throws AdapterException - in case of evaluating scope and type for attributes
     * @throws MappingException - generic mapping exceptionm
     */
    protected boolean componentOwnerConnect(MapAttribute from, MapAttribute to, MapAttribute.ConnectionTypeSelector typeSelector)
            throws AdapterException, MappingException
    {
        // Returning false tells the caller this delegate did not perform the connection.
        return false;
    }

    /**
     * Validation of the connect operation between two attributes.
     * @see #componentOwnerConnect(MapAttribute, MapAttribute, oracle.odi.domain.mapping.MapAttribute.ConnectionTypeSelector)
     * 
     * @param from 
     * @param to
     * @param issues
     * @return false by default
     * @throws AdapterException
     * @throws MappingException
     */
    protected boolean componentOwnerValidateConnection(MapAttribute from, MapAttribute to, List<RootIssue> issues)
            throws AdapterException, MappingException
    {
        // Returning false means this delegate reported no connection issues.
        return false;
    }

    protected boolean componentOwnerConnect(MapAttribute from, IMapComponent to, MapPathSpecifier path) throws AdapterException,
            MappingException
    {
        return false;
    }

    /* validate call when component receives a map component connect  */

    protected boolean componentOwnerValidateConnection(MapAttribute from, IMapComponent to, List<RootIssue> issues) throws AdapterException,
            MappingException
    {
        return false;
    }

    /**
     * Hook called after an attribute is connected to a component.
     * 
     * @param scopingInputPoint - points the input connector point whose view scope was affected by the attribute connection.
     */
    protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint, MapAttribute from, MapPathSpecifier path)
            throws MappingException, AdapterException
    {
    }

    /**
     * 
     * @param scopingInputPoint - points the input connector point whose view scope was affected by the attribute connection.
     */
    protected void afterAttributeConnectTo(MapAttribute from, MapAttribute to, MapConnectorPoint scopingInputPoint,
            MapAttribute.ConnectionTypeSelector type) throws MappingException, AdapterException
    {
    }

    protected void afterExpressionChanged(MapExpression expr)
    {
    }

    protected MapConnector getComponentOwnerConnector(MapConnectorPoint from, MapConnectorPoint to) throws MapComponentException
    {
        return null;
    }

    /**
     * Enables the implementor of the delegate to invalidate expression pieces.
     */

    public abstract void customInvalidateExpressions(boolean resetCachedState);

    /**
     * @return - false indicating that component is active component - i.e., when calling getBoundObject the physical object is retrieved
     */
    public boolean isPassive()
    {
        // Active by default, so getBoundObject retrieves the physical object.
        return false;
    }

    public boolean isCompositeComponentType()
    {
        return false;
    }

    /**
     * 
     * Create an input connector point for this component whith the specified role.
     * 
     * @param role - role of input connector point to create
     * @return 
     *  a newly created input connector point
     * @throws MappingException e.g. unique name could not be created
     */
    public MapConnectorPoint createInputConnectorPoint(MapConnectorPointRole role, String name) throws MappingException
    {
        return getComponent().createInputConnectorPoint(role, name);
    }

    /**
     * 
     * Create an output connector point for this component with the specified role.
     * 
     * @param role - role of output connector point
     * @return 
     *  a newly created output connector point
     * @throws MappingException  e.g. unique name could not be created
     */
    public MapConnectorPoint createOutputConnectorPoint(MapConnectorPointRole role, String name) throws MappingException
    {
        return getComponent().createOutputConnectorPoint(role, name);
    }

    public MapConnectorPoint createInputConnectorPoint(String name) throws MappingException
    {
        // Reads the default role from the attached component's type rather than from
        // mComponentType, so a component must be attached.
        MapConnectorPointRole role = mComponent.getComponentType().getDefaultConnectorPointRole(MapConnectorPoint.Direction.INPUT);
        return this.createInputConnectorPoint(role, name);
    }

    public MapConnectorPoint createOutputConnectorPoint(String name) throws MappingException
    {
        MapConnectorPointRole role = mComponent.getComponentType().getDefaultConnectorPointRole(MapConnectorPoint.Direction.OUTPUT);
        return this.createOutputConnectorPoint(role, name);
    }

    /**
     * 
     * initialize prorperties after its creation
     * @return - true in case a component creation actions are performed
     */
    protected boolean initializeProperties(IPropertyOwner componentObject)
    {
        return false;
    }

    /* Sql Related methods */
    public String getSQLAliasName(MapAttribute attribute) throws MappingException, AdapterException
    {
        return null;
    }

    public String getSQLAccessName(MapAttribute attribute, boolean includeTableAlias)
    {
        return null;
    }

    protected MapConnectorPointDelegate getConnectorPointDelegate(MapConnectorPoint point) throws MapComponentException
    {
        // With no delegate class there is no connector point delegate, and null is returned
        // without any reflection.
        Class<? extends MapConnectorPointDelegate> cpDelegateClass = getConnectorPointDelegateClass();

        if (cpDelegateClass == null)
        {
            return null;
        }

        // Any reflection failure, including an exception thrown by the subclass constructor, is
        // wrapped in MapComponentException.
        try
        {
            Constructor<? extends MapConnectorPointDelegate> cpDelegateConstructor = cpDelegateClass.getConstructor(MapConnectorPoint.class);

            MapConnectorPointDelegate cpDelegate = cpDelegateConstructor.newInstance(point);

            return cpDelegate;
        }
        catch (Exception ex)
        {
            throw new MapComponentException("Internal Error: error when invoking connector point delegate constructor", ex,
                    new Object[] {});
        }
    }

    protected AttributeDelegate getAttributeDelegate(MapAttribute attr) throws MapComponentException
    {
        // With no delegate class there is no attribute delegate, and null is returned.
        Class<? extends AttributeDelegate> attrDelegateClass = getAttributeDelegateClass();

        if (attrDelegateClass == null)
        {
            return null;
        }

        // Reflection failures and constructor exceptions are wrapped in MapComponentException.
        try
        {
            Constructor<? extends AttributeDelegate> attrDelegateConstructor = attrDelegateClass.getConstructor(MapAttribute.class);

            AttributeDelegate attrDelegate = attrDelegateConstructor.newInstance(attr);

            return attrDelegate;
        }
        catch (Exception ex)
        {
            throw new MapComponentException("Internal Error: error when invoking attribute delegate constructor", ex, new Object[] {});
        }
    }

    protected void internalRemoveAllConnections(MapConnectorPoint point, boolean removeReferencingExpressions)
    {
        point.internalRemoveAllConnections(removeReferencingExpressions);
    }

    protected void internalRemoveAllConnections(boolean removeReferencingExpressions) throws MapComponentException
    {
        getComponent().internalRemoveAllConnections(removeReferencingExpressions);
    }

    protected void internalRemoveAllInputConnections(boolean removeReferencingExpressions) throws MapComponentException
    {
        getComponent().internalRemoveAllInputConnections(removeReferencingExpressions);
    }

    protected void internalRemoveAllOutputConnections(boolean removeReferencingExpressions) throws MapComponentException
    {
        getComponent().internalRemoveAllOutputConnections(removeReferencingExpressions);
    }

    /**
     * Facilitate custom validation for the component. Issues found are added to the result list.
     * @param result
     * @param debug
     * @return - false by default.
     */
    protected boolean customValidation(List<RootIssue> result, boolean debug)
    {
        return false;
    }

    /**
     * The default ignores topLevelMapping and falls back to the two-argument overload, so a
     * subclass may override either one.
     */
    protected boolean customValidation(List<RootIssue> result, boolean debug, Mapping topLevelMapping)
    {
        return customValidation(result, debug);
    }
    
    /**
     * Equality is decided by GUID against any IMapComponent, so a delegate can compare equal to
     * its component.
     */
    public boolean equals(Object obj)
    {
        if(obj==null) return false;
        if(!(obj instanceof IMapComponent)) return false;
        
        IMapComponent otherComp = (IMapComponent) obj;
        return otherComp.getGUID().equals(this.getGUID() );
    }
    
    /**
     * Takes the hash from the attached component, so this throws NullPointerException when no
     * component is attached.
     */
    public int hashCode()
    {
        return this.getComponent().hashCode();
    }
    

    /**
     * Allow validating and/or modifying the value of a property before setting it. Delegates should not override this directly. 
     * Use {@link Property#beforeValueSetHook(Object, Object)} instead for properties whose code is defined by the delegate.
     * @param prop
     * @param oldValue
     * @param newValue
     * @return null by default
     */
    public Object beforePropertyChange(Property prop, Object oldValue, Object newValue) 
{
        // Returning null by default leaves the new value to the caller.
        return null;
    }

    /**
     * Allow performing other actions on entire mapping once a property has been successfully changed. Delegates should not override this directly. 
     * Use {@link Property#afterValueSetHook(Object, Object)} instead for properties whose code is defined by the delegate.
     * @param prop
     * @param oldValue
     * @param newValue
     */
    public void afterPropertyChange(Property prop, Object oldValue, Object newValue) {
    }
 
    public Map<String, MapAttribute> getInScopeAttributeXMap(MapConnectorPoint inputPoint) throws MappingException,
            AdapterException
    {
        // Pass-through to the component's in-scope attribute map for the given input point.
        return getComponent().internalGetInScopeAttributeMap(inputPoint);
    }
    
    
	public void initPhysicalNode(MapPhysicalNode node,boolean initialCreation) throws  MappingException
	{
		
	}
    
	/**
	 * 
	 * Get a custom IContext for local execution, This default implementation returns null 
	 * @return IContext of the location the component should execute
	 * @throws PropertyException
	 */
    public IContext getComponentContext() throws PropertyException
    {
    	// Null means no custom context is supplied.
    	return null;
    }
    
    /**
     * 
     * Get a custom location for a specific component. By default the location of the component is returned.
     * @param contextAdapter - the context
     * @param node - the "physical" node
     * @param logicalOnly - use logical context only
     * @return the relevent location for the compontnt
     * @throws AdapterException
     * @throws MapComponentException
     * @throws MapPhysicalException
     */
    public ILocation getComponentCustomLocation(IContext contextAdapter,MapPhysicalNode node,boolean logicalOnly) throws AdapterException,MapComponentException, MapPhysicalException {
    	// The node argument is not used here; the result depends only on the context and
    	// logicalOnly.
    	return getComponent().getComponentLocation( contextAdapter, logicalOnly);
    }
    
   /** 
    * 
    * Custom validation method of a proposed connection between two child components.
    *
    * @param from 
    * @param to 
    * @throws MappingException 
    */
   public void customValidateProposedChildConnection(IMapComponent from, IMapComponent to) throws MappingException{

   }
   
   
   /**
    * Custom validation of proposed child-parent containment. if specifci issues re being reperted the method returns true
    * 
    * @param source
    * @param target
    * @param issues
    * @throws MappingException
    */
   public boolean customValidateProposedChildScoping(IMapComponent source,IMapComponent target, List<RootIssue> issues) throws MappingException {
	// Returning false means no specific issues were reported.
	return false;
	  
  }
   
   /**
    * 
    * Allow connection from an attribute to any component
    *
    * @param fromAttr
    * @param path
    */
   public boolean connectFrom(MapAttribute fromAttr,MapPathSpecifier path) {
	   // by default no connection is made
	return false;
   }
   
    
    /**
     * Hook for delegates to perform actions once a new child component is added.
     *
     * @param object the component that was added
     */
    public void afterAddComponent(IMapComponent object) {
	   
    }
    
    
/**
 * Hook mehtod that are called after a child component is removed
 * @param con - the component that was removed
 * @param removedReferences - true if referencing expressions should be removed
 * @throws MappingException - in case removal of references failed
 */
    
    public void afterRemoveComponent(IMapComponent con,boolean removedReferences) throws MappingException, AdapterException {
    	
    }

    /** 
     * Generic hook for delegates to handle change events of the component.
     *
     * @param event - event that was signaled
     * 
     */
    public void handleMapChangeEvent(MapChangeEvent event) throws MapComponentException, AdapterException, MappingException {
    	
    }
    
    /**
     * Hook for a parent component to handle change events of its child components.
     */
    
    public void handleChildMapChangeEvent(MapChangeEvent event) {
    	
    }
    
    public String toString()
    {
    	// Requires an attached component; without one this throws NullPointerException.
    	return getComponent().toString();
    }
    
    /** 
     * 
     * Validate that a component can support components of this kind of type.
     * @param type - string representing the type.
     * @return true by default
     */
    public boolean supportComponentOfType(String type) {
		
		// By default every component type is accepted.
		return true;
	}
    
    /* ======== Component oriented methods that delegates responsibility to real component objects ========== */

    /**
     * Technical description of the component
     */
    public String getTechnicalDescription() throws PropertyException, MapComponentException
    {
        return getComponent().getTechnicalDescription();
    }

    /**
     * Default implementation 
     * 
     * @return true if the bound object of the component is deleted, false by default
     */
    public boolean isBoundObjectDeleted() throws MapComponentException, AdapterException
    {
        // The default never reports the bound object as deleted.
        return false;
    }

    /**
     * 
     * Custom validation for reorder component.
     *
     * @param comp - "pivot" component - that is "leap" over 
     * @param reason - an optional argument to return message with the thrown exception
     * @return true if is "ok" to reorder
     */
    public boolean validateReorderComponent(IMapComponent comp, MappingException.MessageHolder reason)
    {
        // Reordering is allowed by default, and reason is left untouched.
        return true;
    }

    /**
     * 
     * Validate that target loading is supported
     * @param node
     * @return true if the component type is a data storage component
     */
    public boolean isTargetLoadingSupported(MapPhysicalNode node)
    {
        // The default ignores the node and depends only on whether the type is a data storage
        // component.
        return getComponentType().isDataStorageComponent();
    }
    
    /**
     * 
     * @return true if input attributes are allowed for the component
     */
    
    public boolean allowInputAttribute() throws MappingException
    {
        return getComponent().allowInputAttribute();
    }
    
    /*
    * hide expression by default for source data storage components
    *
    */
   public boolean isExpressionHidden(MapAttribute attribute) throws MapComponentException,MappingException{
       // Hidden only when the component is a source and its type is a data storage component.
       return getComponent().isSource() && getComponent().getComponentType().isDataStorageComponent();
   }
   
    /**
     * Check if the "execute on" location of an attribute is hidden
     * @param attribute
     * @return true if the attribute has no expression, false otherwise
     */
     public boolean isAttributeExecuteOnLocationHidden(MapAttribute attribute){
      
      // With no expression there is nothing to execute, so the execute-on location is hidden.
      if (attribute.getExpression() == null) {
          return true;
      }
      
      return false;
  }
    /**
     * Every component counts as a cardinality source unless a subclass says otherwise.
     */
    public boolean isCardinalitySource()
    {
        return true;
    }
        
    /**
     * A hook to check expansion of the component
     * @throws MapComponentException
     */
    protected void checkExpand() throws MapComponentException 
    {
    }
    
    /** 
     * Hook to check expansion of the component
     *
     * @param signatureLevel
     * @throws MapComponentException
     */
    protected void checkExpand(boolean signatureLevel) throws MapComponentException 
    {
    }

    /**
     * @param key
     * @param property
     * @param value
     * @return null by default.
     */
    public Object propertyValueGetterHook(String key, Property property, Object value)
{
        // Returning null by default adds no value of its own for the property.
        return null;
        
          
      }
    
    /**
     * Custom actions after a connector point is connected.
     * @param from
     * @param to
     * @throws MapComponentException
     */
    public void afterConnect(MapConnectorPoint from, MapConnectorPoint to) throws MapComponentException
{       
    }
    
}
