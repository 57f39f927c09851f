/*
 * Implements IMapComponent by wrapping one MapComponent and passing nearly every call straight to
 * it, so a subclass overrides only the behaviour it wants to change. The wrapped component lives
 * in a single field. The constructor sets it and setComponent can replace it. Most methods reach
 * it through the overridable getComponent, while getConcreteComponent and getPersistentComponent
 * read the field directly. A few methods answer locally instead of forwarding: the
 * next-available-point lookups, the three technology checks and equals. Two convenience overloads,
 * the two-argument bindTo and the one-argument getUpstreamLeafConnectorPoints, call back into this
 * object's fuller overload rather than the component, so overriding the fuller one covers both
 * entry points.
 */
package oracle.odi.domain.mapping;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectReference;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapConnectionException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.RootIssue;

/**
 * Declared abstract although every method here has a body, so it can only be used through a
 * subclass, which picks the MapComponent to wrap via the protected constructor.
 */
public abstract class MapComponentDelegator implements IMapComponent {

	/**
	 * The single wrapped component that receives the forwarded calls. It has package access, so
	 * other classes in this package can read or reassign it without going through setComponent.
	 */
	MapComponent mComponent;

	/**
	 * Stores the component as given, without a null check. With a null component, each forwarding
	 * method throws NullPointerException when called, unless a subclass overrides getComponent.
	 * isPhysicalNodeStale and setPhysicalNodeIsStale are the exceptions, because they guard
	 * against null.
	 */
	protected MapComponentDelegator(MapComponent component) {
		mComponent = component;
	}

	/**
	 * Every forwarding method below obtains its target here rather than from the field. A subclass
	 * that overrides this method therefore redirects all of them at once, but not
	 * getConcreteComponent or getPersistentComponent, which read the field directly.
	 */
	protected MapComponent getComponent() {
		return mComponent;
	}

	/**
	 * Swapping the component redirects every later forwarded call to the new one. Nothing is
	 * carried over from the old component, so attributes, connector points and properties read
	 * afterwards come from the new component.
	 */
	protected void setComponent(MapComponent component) {
		mComponent = component;
	}

	/**
	 * Takes no name; the overload further down that accepts a name forwards in the same way. Both
	 * return whatever point the wrapped component creates.
	 */
	@Override
	public MapConnectorPoint createOutputConnectorPoint()
			throws MappingException {
		return getComponent().createOutputConnectorPoint();
	}

	/**
	 * Three connectTo overloads take a component with a connector name, a component alone, or a
	 * specific connector point. A fourth also takes a path specifier. Each passes its arguments
	 * through unchanged, so naming and point selection are decided entirely by the wrapped
	 * component.
	 */
	@Override
	public MapConnector connectTo(IMapComponent comp, String name)
			throws MappingException {
		return getComponent().connectTo(comp, name);
	}

	@Override
	public MapConnector connectTo(IMapComponent comp) throws MappingException {
		return getComponent().connectTo(comp);
	}

	@Override
	public MapConnector connectTo(MapConnectorPoint point)
			throws MappingException {
		return getComponent().connectTo(point);
	}

	/**
	 * Lookups by name go to the wrapped component; any MappingException or AdapterException it
	 * raises reaches the caller unchanged.
	 */
	@Override
	public MapAttribute findInputAttribute(String name)
			throws MappingException, AdapterException {
		return getComponent().findInputAttribute(name);
	}

	@Override
	public MapAttribute findOutputAttribute(String name)
			throws MappingException, AdapterException {
		return getComponent().findOutputAttribute(name);
	}

	@Override
	public String getAlias() {
		return getComponent().getAlias();
	}

	@Override
	public List<MapAttribute> getAttributes() throws MappingException,
			AdapterException {
		return getComponent().getAttributes();
	}

	@Override
	public List<MapAttribute> getConnectedAttributes()
			throws MappingException, AdapterException {
		return getComponent().getConnectedAttributes();
	}

	/**
	 * The bound object and its name both come from the wrapped component; this class keeps no
	 * binding state of its own.
	 */
	@Override
	public IModelObject getBoundObject() throws MapComponentException,
			AdapterException {
		return getComponent().getBoundObject();
	}

	@Override
	public String getBoundObjectName() throws MapComponentException,
			AdapterException {
		return getComponent().getBoundObjectName();
	}

	@Override
	public ComponentCategory getComponentCategory() {
		return getComponent().getComponentCategory();
	}

	@Override
	public IMapComponentOwner getComponentOwner()
			throws MapComponentException {
		return getComponent().getComponentOwner();
	}

	@Override
	public List<IMapComponent> getDownstreamConnectedLeafComponents()
			throws MapConnectionException {
		return getComponent().getDownstreamConnectedLeafComponents();
	}

	@Override
	public List<MapConnectorPoint> getDownstreamConnectedPoints()
			throws MapConnectionException {
		return getComponent().getDownstreamConnectedPoints();
	}

	@Override
	public String getFullName() {
		return getComponent().getFullName();
	}

	/**
	 * The index and name variants of the input point lookup are independent pass-throughs. Range
	 * or missing-name handling is whatever the wrapped component does, typically surfacing as
	 * MapComponentException.
	 */
	@Override
	public MapConnectorPoint getInputConnectorPoint(int index)
			throws MapComponentException {
		return getComponent().getInputConnectorPoint(index);
	}

	@Override
	public MapConnectorPoint getInputConnectorPoint(String name)
			throws MapComponentException {
		return getComponent().getInputConnectorPoint(name);
	}

	/**
	 * The count and the list both describe the wrapped component's input points, so they stay
	 * consistent with each other only as far as the component keeps them so.
	 */
	@Override
	public int getInputConnectorPointCount() {
		return getComponent().getInputConnectorPointCount();
	}

	@Override
	public List<MapConnectorPoint> getInputConnectorPoints() {
		return getComponent().getInputConnectorPoints();
	}

	/**
	 * getInputPoint and getOutputPoint take no argument and may throw MapComponentException. They
	 * differ from the indexed and named lookups only in what the wrapped component chooses to
	 * return.
	 */
	@Override
	public MapConnectorPoint getInputPoint() throws MapComponentException {
		return getComponent().getInputPoint();
	}

	@Override
	public MapConnectorPoint getOutputConnectorPoint(int index)
			throws MapComponentException {
		return getComponent().getOutputConnectorPoint(index);
	}

	@Override
	public MapConnectorPoint getOutputConnectorPoint(String name)
			throws MapComponentException {
		return getComponent().getOutputConnectorPoint(name);
	}

	@Override
	public int getOutputConnectorPointCount() {
		return getComponent().getOutputConnectorPointCount();
	}

	
	@Override
	public List<MapConnectorPoint> getOutputConnectorPoints() {
		return getComponent().getOutputConnectorPoints();
	}

	
	/**
	 * The role-filtered count and list here sit beside the unfiltered getConnectorPointCount and
	 * getConnectorPoints further down; all four are answered by the wrapped component.
	 */
	@Override
	public int getConnectorPointCount(MapConnectorPointRole role) {
		return getComponent().getConnectorPointCount(role);
	}

	
	@Override
	public List<MapConnectorPoint> getConnectorPoints(MapConnectorPointRole role) {
		return getComponent().getConnectorPoints(role);
	}
	
	
	@Override
	public MapConnectorPoint getOutputPoint() throws MapComponentException {
		return getComponent().getOutputPoint();
	}

	@Override
	public IRoot getOwner() {
		return getComponent().getOwner();
	}

	@Override
	public String getPrefix() throws MappingException {
		return getComponent().getPrefix();
	}

	@Override
	public IMapComponent getProjectorOrMultiInputSource()
			throws MapComponentException {
		return getComponent().getProjectorOrMultiInputSource();
	}

	@Override
	public MapComponentType getComponentType() throws MappingException {
		return getComponent().getComponentType();
	}

	@Override
	public String getTypeName() {
		return getComponent().getTypeName();
	}

	@Override
	public Map<String, MapAttribute> getInScopeAttributeXMap()
			throws MappingException, AdapterException {
		return getComponent().getInScopeAttributeXMap();
	}

	@Override
	public List<MapAttribute> getUpstreamInScopeLeafAttributes()
			throws MappingException, AdapterException {
		return getComponent().getUpstreamInScopeLeafAttributes();
	}

	@Override
	public List<IMapComponent> getUpstreamConnectedLeafComponents()
			throws MapConnectionException {
		return getComponent().getUpstreamConnectedLeafComponents();
	}

	@Override
	public List<MapConnectorPoint> getUpstreamConnectedPoints()
			throws MapConnectionException {
		return getComponent().getUpstreamConnectedPoints();
	}

	/**
	 * The forceParse flag is passed through unchanged, so its meaning matches the one documented
	 * on invalidateExpressions below.
	 */
	@Override
	public void invalidateDownstreamExpressions(boolean forceParse) {
		getComponent().invalidateDownstreamExpressions(forceParse);
	}

	@Override
	public boolean isDecorator() {
		return getComponent().isDecorator();
	}

	@Override
	public boolean isHidden() {
		return getComponent().isHidden();
	}

	@Override
	public boolean isMultiInputSelector() {
		return getComponent().isMultiInputSelector();
	}

	@Override
	public boolean isProjector() {
		return getComponent().isProjector();
	}

	@Override
	public boolean isSelector() {
		return getComponent().isSelector();
	}

	/**
	 * The no-argument form leaves the referencing-expressions choice to the wrapped component,
	 * while the next overload lets the caller decide whether expressions that reference the
	 * removed connections are removed too.
	 */
	@Override
	public void removeAllConnections() throws MapComponentException {
		getComponent().removeAllConnections();
	}

	
	@Override
	public void removeAllConnections(boolean removeReferencingExpressions) throws MapComponentException {
		getComponent().removeAllConnections(removeReferencingExpressions);
	}

	
	/**
	 * Two reroute variants exist, with and without the removeReferencingExpressions flag. Both
	 * throw the broader MappingException rather than MapComponentException.
	 */
	@Override
	public void removeAllConnectionsAndReroute() throws MappingException {
		getComponent().removeAllConnectionsAndReroute();
	}

	
	/**
	 * Input point removal has three forms: by point object, by point name, and by point with a
	 * flag for removing referencing expressions. All forward directly.
	 */
	@Override
	public void removeInputConnectorPoint(MapConnectorPoint point)
			throws MapComponentException {
		getComponent().removeInputConnectorPoint(point);
	}

	
	/**
	 * Unlike most lookups here, this one declares no checked exception; direction selects whether
	 * input or output points are searched.
	 */
	@Override
	public MapConnectorPoint findConnectorPoint(String name, MapConnectorPoint.Direction direction) {
		return getComponent().findConnectorPoint(name, direction);
	}
	
	
	/**
	 * Output point removal has the same two forms as input removal, by point and by point with the
	 * referencing-expressions flag, but has no by-name variant in this class.
	 */
	@Override
	public void removeOutputConnectorPoint(MapConnectorPoint point)
			throws MapComponentException {
		getComponent().removeOutputConnectorPoint(point);
	}

	/**
	 * Returns the wrapped component's own boolean answer.
	 */
	@Override
	public boolean rerouteConnections() throws MappingException {
		return getComponent().rerouteConnections();
	}

	/**
	 * This overload returns the resulting MapExpression, while the one taking a scoping input
	 * point returns nothing, so a caller that needs the expression after scoping must fetch it
	 * separately.
	 */
	@Override
	public MapExpression setAttributeExpressionText(String name,
			String exprText) throws MappingException, AdapterException {
		return getComponent().setAttributeExpressionText(name, exprText);
	}

	@Override
	public void setAttributeExpressionText(String name, String exprText,
			MapConnectorPoint scopingInputPoint) throws MappingException,
			AdapterException {
		getComponent().setAttributeExpressionText(name, exprText,
				scopingInputPoint);
	}

	/**
	 * Visibility state belongs to the wrapped component; isHidden above reads it back from the
	 * same place.
	 */
	@Override
	public void setIsHidden(boolean value) {
		getComponent().setIsHidden(value);
	}

	/**
	 * The name, business name and description getters and setters all store on the wrapped
	 * component. Of the setters, only setName declares MappingException.
	 */
	@Override
	public String getBusinessName() {
		return getComponent().getBusinessName();
	}

	@Override
	public String getDescription() {
		return getComponent().getDescription();
	}

	@Override
	public String getName() {
		return getComponent().getName();
	}

	@Override
	public void setBusinessName(String value) {
		getComponent().setBusinessName(value);
	}

	@Override
	public void setDescription(String value) {
		getComponent().setDescription(value);
	}

	@Override
	public void setName(String value) throws MappingException {
		getComponent().setName(value);
	}

	/**
	 * The property accessors from here down to setPropertyValue forward key-based reads and writes
	 * unchanged. Typed getters such as getIntPropertyValue return the wrapped component's value,
	 * including a null Integer if it yields one.
	 */
	@Override
    public void addProperty(Property newProp) throws PropertyException {
		getComponent().addProperty(newProp);
	}

	@Override
    public Property createProperty(PropertyDefinition propDef)
			throws MappingException {
		return getComponent().createProperty(propDef);
	}

	/**
	 * Both dump variants write out the wrapped component's state, one to the component's default
	 * destination and one to the given stream.
	 */
	@Override
	public void dump() {
		getComponent().dump();
	}

	@Override
	public void dump(OutputStream ostream) {
		getComponent().dump(ostream);
	}

	@Override
    public List<Property> getAllProperties() {
		return getComponent().getAllProperties();
	}

	@Override
    public boolean getBooleanPropertyValue(String key)
			throws PropertyException {
		return getComponent().getBooleanPropertyValue(key);
	}

	@Override
    public MapExpression getExpressionPropertyValue(String key)
			throws PropertyException {
		return getComponent().getExpressionPropertyValue(key);
	}

	/**
	 * The GUID returned here is the wrapped component's, which is also what equals below compares.
	 */
	@Override
    public String getGUID() {
		return getComponent().getGUID();
	}

	@Override
    public Integer getIntPropertyValue(String key)
			throws PropertyException {
		return getComponent().getIntPropertyValue(key);
	}

	@Override
    public List<Property> getProperties() {
		return getComponent().getProperties();
	}

	@Override
    public Property getProperty(String key) throws PropertyException {
		return getComponent().getProperty(key);
	}

	@Override
    public Object getPropertyValue(String key) throws PropertyException {
		return getComponent().getPropertyValue(key);
	}

	@Override
    public void setBooleanPropertyValue(String key, boolean value)
			throws PropertyException {
		getComponent().setBooleanPropertyValue(key, value);
	}

	@Override
    public void setIntPropertyValue(String key, int value)
			throws PropertyException {
		getComponent().setIntPropertyValue(key, value);
	}

	@Override
    public void setPropertyValue(String key, Object value)
			throws PropertyException {
		getComponent().setPropertyValue(key, value);
	}

    public IModelObjectReference getPropertyValueReference(
			String key) throws PropertyException {
		return getComponent().getPropertyValueReference(key);
	}

	/**
	 * The caller-supplied result list is handed to the wrapped component, so any RootIssue entries
	 * it adds appear in the caller's list. The debug flag passes through as well.
	 */
	@Override
    public boolean validateProperties(List<RootIssue> result,
			boolean debug) {
		return getComponent().validateProperties(result, debug);
	}

	/**
	 * The validate overloads differ in taking an explicit top-level mapping and in the no-argument
	 * form further down. Every one returns the wrapped component's boolean verdict.
	 */
	@Override
	public boolean validate(List<RootIssue> result, boolean debug) {
		return getComponent().validate(result, debug);
	}

	@Override
	public boolean validate(List<RootIssue> result, boolean debug,
			Mapping topLevelMapping) {
		return getComponent().validate(result, debug, topLevelMapping);
	}

	@Override
	public IMapComponent getTopmostComponent() {
		return getComponent().getTopmostComponent();
	}

	/**
	 * Adding, containing and creating sub-components act on the wrapped component's own child set,
	 * so a component created through this delegator becomes a child of the wrapped component.
	 */
	@Override
	public void addComponent(IMapComponent comp) throws MappingException,
			MapComponentException {
		getComponent().addComponent(comp);
	}

	@Override
	public boolean containsComponent(IMapComponent comp)
			throws MapComponentException {
		return getComponent().containsComponent(comp);
	}

	@Override
	public IMapComponent createComponent(String type, String name)
			throws MappingException, AdapterException {
        return getComponent().createComponent(type, name);
    }

	/**
	 * The three createComponent overloads are independent pass-throughs. The overload taking only
	 * a bound object leaves the auto-join choice to the wrapped component.
	 */
	@Override
	public IMapComponent createComponent(String type,
			IModelObject boundObject, boolean enableAutoJoin)
			throws MappingException, AdapterException {
        return getComponent().createComponent(type, boundObject, enableAutoJoin);
    }

	@Override
	public IMapComponent createComponent(String type, IModelObject boundObject)
			throws MappingException, AdapterException {
		return getComponent().createComponent(type, boundObject);
	}

	@Override
    public IMapComponent findComponent(String name) throws MapComponentException {
		return getComponent().findComponent(name);
	}

	@Override
    public IMapComponent findComponentOfType(String name, String type)
			throws MappingException {
		return getComponent().findComponentOfType(name, type);
	}

	@Override
    public MapConnector findConnector(String name) throws MapComponentException {
		return getComponent().findConnector(name);
	}

	@Override
    public Map<String, MapAttribute> getUpstreamAttributeXMap(
			IMapComponent component) throws MappingException, AdapterException {
		return getComponent().getUpstreamAttributeXMap(component);
	}

	@Override
	public Map<String, MapAttribute> getInScopeAttributeXMap(MapConnectorPoint point) throws MappingException, AdapterException {
		return getComponent().getInScopeAttributeXMap(point);
	}
	
	
	
	@Override
    public List<MapAttribute> getUpstreamLeafAttributes(
			IMapComponent component) throws MappingException, AdapterException {
		return getComponent().getUpstreamLeafAttributes(component);
	}

	@Override
	public List<MapAttribute> getUpstreamLeafAttributes(MapConnectorPoint point) throws MappingException, AdapterException {
		return getComponent().getUpstreamLeafAttributes(point);
	}

	/**
	 * The unique-name helpers below all ask the wrapped component, so uniqueness is judged against
	 * its children rather than against anything held by this delegator.
	 */
	@Override
    public String generateUniqueComponentName(String baseName)
			throws MapComponentException {
		return getComponent().generateUniqueComponentName(baseName);
	}

	@Override
    public boolean isUniqueComponentName(String baseName)
			throws MapComponentException {
		return getComponent().isUniqueComponentName(baseName);
	}

	@Override
    public boolean isUniqueComponentName(IMapComponent comp, String baseName)
			throws MapComponentException {
		return getComponent().isUniqueComponentName(comp, baseName);
	}

	@Override
    public String generateUniqueConnectorName(String baseName)
			throws MapComponentException {
		return getComponent().generateUniqueConnectorName(baseName);
	}

	@Override
    public String generateUniqueName(IMapComponent comp)
			throws MappingException {
		return getComponent().generateUniqueName(comp);
	}

	@Override
    public String generateUniqueName(MapConnector conn)
			throws MapComponentException {
		return getComponent().generateUniqueName(conn);
	}

	@Override
    public List<IMapComponent> getAllComponents()
			throws MapComponentException {
		return getComponent().getAllComponents();
	}

	@Override
    public List<IMapComponent> getAllComponentsOfType(String typeName)
			throws MappingException {
		return getComponent().getAllComponentsOfType(typeName);
	}

	@Override
    public Map<String, MapAttribute> getComponentAttributeMap()
			throws MappingException, AdapterException {
		return getComponent().getComponentAttributeMap();
	}

	@Override
    public List<IMapComponent> getTargets() throws MappingException {
		return getComponent().getTargets();
	}

	@Override
    public List<IMapComponent> getComponents() throws MappingException {
		return getComponent().getComponents();
	}

	@Override
    public List<IMapComponent> getTopLevelComponentsOfType(String typeName)
			throws MappingException {
		return getComponent().getTopLevelComponentsOfType(typeName);
	}

	@Override
    public MapExpression getTargetLoadOrder() throws PropertyException {
		return getComponent().getTargetLoadOrder();
	}

	@Override
    public String getTargetLoadOrderText() throws PropertyException {
		return getComponent().getTargetLoadOrderText();
	}

	/**
	 * Returns the wrapped component's flag unchanged.
	 */
	@Override
    public boolean is11gMapping() {
		return getComponent().is11gMapping();
	}

	@Override
    public void removeComponent(IMapComponent comp) throws MappingException, AdapterException {
		getComponent().removeComponent(comp);
	}

	@Override
    public String getStrongTypeClassName() {
		return getComponent().getStrongTypeClassName();
	}

	@Override
    public boolean isComponent() {
		return getComponent().isComponent();
	}

	/**
	 * @return A new MapConnectorPoint owned by this object 
	 * @throws MappingException 
	 */
	@Override
    public MapConnectorPoint createInputConnectorPoint(String name)
			throws MappingException {
		return getComponent().createInputConnectorPoint(name);
	}

	/**
	 * @return A new MapConnectorPoint owned by this object 
	 * @throws MappingException 
	 */
	@Override
    public MapConnectorPoint createOutputConnectorPoint(String name)
			throws MappingException {
		return getComponent().createOutputConnectorPoint(name);
	}

	/**
	 * First asks the adapter of the wrapped component for the first-class object behind
	 * boundObject, then calls this object's own three-argument bindTo. A subclass override of that
	 * overload therefore also governs this path. An AdapterException from the lookup stops the
	 * call before any binding happens.
	 */
	@Override
    public void bindTo(IModelObject boundObject, boolean autoJoinEnabled)
			throws AdapterException, MappingException {
		// resolve the first class object through the adapter before binding
		bindTo(boundObject, getAdapter().getFCOObject(boundObject), autoJoinEnabled);
	}

	/**
	 * The owning component is whatever the wrapped component reports; the delegator itself is not
	 * inserted into that chain.
	 */
	@Override
    public IMapComponent getOwningComponent()
			throws MapComponentException {
		return getComponent().getOwningComponent();
	}

	/**
	 * If 'forceParse' is false, then expressions will only be marked for re-parsing the next time they're used.
	 * If 'forceParse' is true, then all dependent expressions will be immediately re-parsed at this time.
	 */
	@Override
    public void invalidateExpressions(boolean forceParse){
		getComponent().invalidateExpressions(forceParse);
    }

	/**
	 * Reads the field instead of calling getComponent, so it returns the wrapped component even
	 * when a subclass has overridden getComponent to return something else.
	 */
	@Override
    public MapComponent getConcreteComponent() {
    	return mComponent;
    }

	/**
	 * Returns the same field as getConcreteComponent, so the persistent and concrete components
	 * are always the same object here.
	 */
	@Override
    public MapComponent getPersistentComponent(){
    	return mComponent;
    }

	@Override
    public IMapRootContainer getMapRootContainer() {
    	return getComponent().getMapRootContainer(); 
    }

	/**
	 * The expression list comes straight from the wrapped component. getOutputAttributeExpressions
	 * and getAllExpressions below forward the same way for their narrower and wider sets.
	 */
	@Override
    public List<MapExpression> getAttributeExpressions() throws MappingException,
    		AdapterException{
    	return getComponent().getAttributeExpressions();
    }

    /**
     * Returns the physical location of this component using the specified 
     * technology-specific context adapter, or null if it cannot be determined.
     * If this component is not backed by a given location, or cannot be 
     * accessed using the passed-in context, then these methods shall return null.
     * See the corresponding methods on IDataStore for more information.
     */
	@Override
    public ILocation getComponentLocation(IContext contextAdapter)
    		throws AdapterException, MapComponentException, MapPhysicalException {
    	return getComponent().getComponentLocation(contextAdapter);
    }

    /**
     * Returns the physical location of this component using the specified 
     * technology-specific context adapter, or null if it cannot be determined.
     * If this component is not backed by a given location, or cannot be 
     * accessed using the passed-in context, then these methods shall return null.
     * See the corresponding methods on IDataStore for more information.
     * 
     * If logicalOnly is true, then this component's assigned datastore shall 
     * be used in combination with the specified context to compute the 
     * location.  If not specified, a complete location shall be returned, 
     * taking into account overridden tables, etc from the source mapping.
     */
	@Override
    public ILocation getComponentLocation(IContext contextAdapter, boolean logicalOnly)
    		throws AdapterException, MapComponentException, MapPhysicalException {
    	return getComponent().getComponentLocation(contextAdapter, logicalOnly);
    }

	/**
	 * Input-only removal, separate from removeAllConnections, which is not limited to inputs.
	 */
	@Override
	public void removeAllInputConnections() throws MapComponentException {
		getComponent().removeAllInputConnections();
	}

	/**
	 * getSources and getTopLevelSources forward separately and throw MapComponentException, while
	 * getTopLevelTargets declares the broader MappingException.
	 */
	@Override
	public List<IMapComponent> getSources() throws MapComponentException{
		return getComponent().getSources();
	}

	@Override
	public List<IMapComponent> getTopLevelSources()
			throws MapComponentException {
		return getComponent().getTopLevelSources();
	}

	@Override
	public List<IMapComponent> getTopLevelTargets() throws MappingException{
		return getComponent().getTopLevelTargets();
	}

	@Override
	public boolean isPassive() throws MapComponentException{
		return getComponent().isPassive();
	}

	@Override
	public boolean isPropertyDefined(String key) throws PropertyException {
		return getComponent().isPropertyDefined(key);
	}

	/**
	 * Returns the wrapped component's cached issue list. The no-argument validate that follows is
	 * likewise answered by the wrapped component.
	 */
	@Override
	public List<RootIssue> getCachedIssues() {
		return getComponent().getCachedIssues();
	}

	@Override
	public boolean validate() {
		return getComponent().validate();
	}

	@Override
	public int getComponentCount() {
		return getComponent().getComponentCount();
	}

	/**
	 * The leaf-level component, target and endpoint lists are computed by the wrapped component.
	 * The targets and endpoints variants may throw MappingException rather than
	 * MapComponentException.
	 */
	@Override
	public List<IMapComponent> getLeafLevelComponents()
			throws MapComponentException {
		return getComponent().getLeafLevelComponents();
	}

	@Override
	public List<IMapComponent> getLeafLevelTargets() throws MappingException{
		return getComponent().getLeafLevelTargets();
	}

	@Override
	public List<IMapComponent> getLeafLevelEndpoints() throws MappingException {
		return getComponent().getLeafLevelEndpoints();
	}

	@Override
	public boolean isTarget() throws MappingException {
		return getComponent().isTarget();
	}

	/**
	 * Both upstream lookups here may throw MapConnectionException from the wrapped component's
	 * connection traversal.
	 */
	@Override
	public MapConnectorPoint getScopingInputPointForSource(IMapComponent source)
			throws MapConnectionException {
		return getComponent().getScopingInputPointForSource(source);
	}

	@Override
	public IMapComponent getUpstreamComponentOwner(String componentName)
			throws MapConnectionException {
		return getComponent().getUpstreamComponentOwner(componentName);
	}

	/**
	 * Equality is by GUID, and it accepts any IMapComponent, not just other delegators. Because
	 * getGUID on a delegator returns its wrapped component's GUID, a delegator and the component
	 * it wraps compare equal. A null GUID from the wrapped component makes this throw
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IMapComponent)) {
			return false;
		}
		// The cast is safe because the instanceof check above has already returned false for
		// anything else, null included.
		IMapComponent otherComp = (IMapComponent)obj;
		return getComponent().getGUID().equals(otherComp.getGUID());
	}
	
	/**
	 * The hash comes from the wrapped component's own hashCode, while equals compares GUIDs.
	 */
	@Override
	public int hashCode() {
		return getComponent().hashCode();
	}

	@Override
	public List<IMapComponent> getUpstreamSources() throws MapComponentException{
		return getComponent().getUpstreamSources();
	}

	@Override
	public boolean isSource() throws MapComponentException {
		return getComponent().isSource();
	}

	/**
	 * The comp argument is passed through to the wrapped component unchanged.
	 */
	@Override
	public List<IMapComponent> getUpstreamLeafSources(IMapComponent comp)
			throws MapComponentException{
		return getComponent().getUpstreamLeafSources(comp);
	}

	@Override
	public void removeProperty(String name) throws PropertyException {
		getComponent().removeProperty(name);
	}
	
	/**
	 * Output, in-scope and projected attribute lists are each answered by the wrapped component;
	 * this class adds no filtering of its own.
	 */
	@Override
	public List<MapAttribute> getOutputAttributes() throws MappingException,
			AdapterException {
		return getComponent().getOutputAttributes();
	}

	@Override
	public List<MapExpression> getOutputAttributeExpressions()
			throws MappingException, AdapterException {
		return getComponent().getOutputAttributeExpressions();
	}

	@Override
	public List<MapAttribute> getInScopeAttributes() throws MappingException,
			AdapterException {
		return getComponent().getInScopeAttributes();
	}

	/**
	 * Gets the MapConnectorPoint contained by this component (or its ancestors) that an input should connect to
	 * in order for it to be an explicitly specified leaf (endpoint) target of that input.
	 * 
	 * The returned connector point may or may not be directly attached to an explicit path that terminates at the
	 * specified target.
	 */
	@Override
	public MapConnectorPoint getConnectorPointToLeaf(IMapComponent target) throws  MapConnectionException {
		return getComponent().getConnectorPointToLeaf(target);
	}


	/**
	 * Sub-component owners and signature owner holders are enumerated by the wrapped component, so
	 * they reflect its children and not this delegator.
	 */
	@Override
	public List<IMapComponentOwner> getAllSubComponentOwners() throws MapComponentException {
		return getComponent().getAllSubComponentOwners();
	}

	@Override
	public List<IMapSignatureOwnerHolder> getAllSignatureOwnerHolders() throws MappingException{
		return getComponent().getAllSignatureOwnerHolders();
	}

	@Override
	public IMapComponentOwner findSubComponentOwner(String name) throws MapComponentException{
		return getComponent().findSubComponentOwner(name);
	}

	@Override
	public List<IMapComponent> findAllComponents(String name)
			throws MapComponentException {
		return getComponent().findAllComponents(name);
	}
	
	@Override
	public boolean isSubComponent() throws MapComponentException{
		return getComponent().isSubComponent();
	}

	@Override
	public boolean isInScope(MapAttribute attr) {
		return getComponent().isInScope(attr);
	}
	
	@Override
	public boolean isBound() {
		return getComponent().isBound();
	}

	/**
	 * The new index is passed through unchecked, so any range handling is the wrapped component's.
	 */
	@Override
	public void reorderInputConnectorPoint(MapConnectorPoint point, int newIndex) throws MapComponentException {
		getComponent().reorderInputConnectorPoint(point, newIndex);
	}

	@Override
	public void reorderOutputConnectorPoint(MapConnectorPoint point, int newIndex) throws MapComponentException {
		getComponent().reorderOutputConnectorPoint(point, newIndex);
	}


	@Override
	public void removeInputConnectorPoint(String pName) throws MapComponentException {
		getComponent().removeInputConnectorPoint(pName);
	}
	
	@Override
	public boolean isCompositeComponent() {
		return getComponent().isCompositeComponent();
	}

	@Override
	public String getCompositeQualifier() {
		return getComponent().getCompositeQualifier();
	}

	/**
	 * Answers null for every name without consulting the wrapped component; callers must handle
	 * null before using the result.
	 */
	@Override
	public MapConnectorPoint getNextAvailableInput(String name) throws MappingException {
		return null;
	}

	/**
	 * Same as the input variant: null for any name, and the wrapped component is never asked.
	 */
	@Override
	public MapConnectorPoint getNextAvailableOutput(String name) throws MappingException {
		return null;
	}

	/**
	 * The connector lookup by target component goes to the wrapped component; getDelegate right
	 * after does the same for its delegate object.
	 */
	@Override
	public MapConnector getConnectorTo(IMapComponent comp)
			throws MapComponentException {
		return getComponent().getConnectorTo(comp);
	}
	
	@Override
	public MapComponentDelegate getDelegate() throws MapComponentException {
		return getComponent().getDelegate();
	}

	/**
	 * Two ways to create an expression attribute: with a name, expression text and data type, or
	 * with a universal name and data type only. Both forward unchanged.
	 */
	@Override
	public MapAttribute createExpressionAttribute(String name, String expressionText, IDataType dataType)
			throws MappingException, AdapterException {
		return getComponent().createExpressionAttribute(name, expressionText, dataType);
	}

	@Override
	public MapAttribute createExpressionAttribute(String universalName, IDataType dataType) throws MappingException, AdapterException {
		return getComponent().createExpressionAttribute(universalName, dataType);
	}
	
	/**
	 * The getAllPathsFrom overloads take either a source point or a source component, each with
	 * and without terminatePathsHere, and all four forward.
	 */
	@Override
	public List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint sourcePoint) throws MappingException {
		return getComponent().getAllPathsFrom(sourcePoint);
	}

    @Override
    public List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint sourcePoint, boolean terminatePathsHere) throws MappingException {
        return getComponent().getAllPathsFrom(sourcePoint, terminatePathsHere);
    }

	@Override
	public List<IRoot> getExtraCreatedObjects() {
		return getComponent().getExtraCreatedObjects();
	}
	
	@Override
	public String getDisplayableTypeName() {
		return getComponent().getDisplayableTypeName();
	}

	/**
	 * Null if the object hasn't been persisted yet.
	 */
	@Override
	public Serializable getInternalId() {
		return getComponent().getInternalId();
	}

	/**
	 * For certain 1st level objects, such as DataStores, subobjects (such as Keys or Columns) will not have their own
	 * ACLs but will get them from the security container to which they belong.  For most 1st level objects, on the
	 * other hand, this reference will simply point to their own ACL.
	 */
	@Override
	public IRepositoryEntity getSecurityContainer() {
		return getComponent().getSecurityContainer();
	}
	
	  /**
	    * Return a globalID - Only the ancestor of the
	    * toplevel object
	    * @return String ID.
	    */
	@Override
	public String getGlobalId() {
		return getComponent().getGlobalId();
	}
	/**
	 * Both customized-persistence hooks forward unchanged. The generic T of the invoke variant is
	 * inferred at the call site, so a wrong assignment target fails with ClassCastException there.
	 */
	@Override
	public boolean hasCustomizedPersistenceMethodFor(String methodName) {
		return getComponent().hasCustomizedPersistenceMethodFor(methodName);
	}
	@Override
	public <T> T invokeCustomizedPersistenceMethodFor(Object persistenceManager, String methodName, Object param) {
		return getComponent().invokeCustomizedPersistenceMethodFor(persistenceManager, methodName, param);
	}

	
	/**
	 * Expression cross-references come from the wrapped component; parse problems surface as
	 * ExpressionParseException.
	 */
	@Override
	public List<MapExpressionXRef> getExpressionReferences() throws MappingException, AdapterException, ExpressionParseException {
		return getComponent().getExpressionReferences();
	}

	@Override
	public boolean referencesObject(IExpressionReferencedObject object) throws MappingException, AdapterException {
		return getComponent().referencesObject(object);
	}

	/**
	 * The type-name check is left entirely to the wrapped component.
	 */
	@Override
	public boolean isOfType(String componentTypeName) {
		return getComponent().isOfType(componentTypeName);
	}
	
	@Override
	public ITechnology getBoundTechnology() throws MapComponentException, AdapterException {
		return getComponent().getBoundTechnology();
	}

	/**
	 * The execute-on hint is stored as a property on the wrapped component, which is why both
	 * accessors declare PropertyException.
	 */
	@Override
	public MapExpression.ExecuteOnLocation getExecuteOnHint() throws PropertyException {
		return getComponent().getExecuteOnHint();
	}

	@Override
	public void setExecuteOnHint(MapExpression.ExecuteOnLocation loc) throws PropertyException {
		getComponent().setExecuteOnHint(loc);
	}

	@Override
	public String getIntegrationType() throws MappingException {
		return getComponent().getIntegrationType();
	}

	@Override
	public String getStringPropertyValue(String key) throws PropertyException {
		return getComponent().getStringPropertyValue(key);
	}
	
	
	@Override
	public List<Property> getDisplayableProperties() {
		return getComponent().getDisplayableProperties();
	}
	
	
	@Override
	public List<MapAttribute> getProjectedAttributes() throws MappingException,
			AdapterException {
		return getComponent().getProjectedAttributes();
	}

	@Override
	public List<MapExpression> getAllExpressions() throws MappingException,
	AdapterException {
		return getComponent().getAllExpressions();
	}

	
	/**
	 * Returns the array from the wrapped component directly, so a change to it made by a caller
	 * reaches whatever that component returned.
	 */
	@Override
	public DatastoreConstraint[] getFlowConstraints() {
		return getComponent().getFlowConstraints();
	}

	
	/**
	 * The proposed-connection and proposed-scoping checks come in pairs, a boolean verdict and the
	 * list of issues, and each pair forwards independently.
	 */
	@Override
	public boolean isProposedConnectionValid(IMapComponent to, boolean existingConnectionOK){
		return getComponent().isProposedConnectionValid(to, existingConnectionOK);
	}

	@Override
	public List<RootIssue> getProposedConnectionIssues(IMapComponent to, boolean existingConnectionOK){
		return getComponent().getProposedConnectionIssues(to, existingConnectionOK);
	}

	@Override
	public boolean isProposedConnectionValid(MapConnectorPoint to){
		return getComponent().isProposedConnectionValid(to);
	}

	@Override
	public List<RootIssue> getProposedConnectionIssues(MapConnectorPoint to){
		return getComponent().getProposedConnectionIssues(to);
	}

	@Override
	public boolean isProposedScopingValid(IMapComponent target){
		return getComponent().isProposedScopingValid(target);
	}

	@Override
	public List<RootIssue> getProposedScopingIssues(IMapComponent target) {
		return getComponent().getProposedScopingIssues(target);
	}

	@Override
	public MapConnector connectTo(IMapComponent comp, MapPathSpecifier path, String name) throws MappingException {
		return getComponent().connectTo(comp, path, name);
	}

    @Override
    public List<MapPathSpecifier> getAllPathsFrom(IMapComponent sourceComponent, boolean terminatePathsHere)
            throws MappingException {
        return getComponent().getAllPathsFrom(sourceComponent, terminatePathsHere);
    }

	@Override
	public List<MapPathSpecifier> getAllPathsFrom(IMapComponent sourceComponent) throws MappingException {
		return getComponent().getAllPathsFrom(sourceComponent);
	}

	/**
	 * The identifiers and names from here to getQualifiedName describe the wrapped component,
	 * matching getGUID and getInternalId above.
	 */
	@Override
	public String getDomainInterfaceType() {
		return getComponent().getDomainInterfaceType();		
	}

	@Override
	public Integer getNumericId() {
		return getComponent().getNumericId();		
	}

	@Override
	public Number getBigNumericId() {
		return getComponent().getBigNumericId();		
	}

	@Override
	public String getQualifiedName() {
		return getComponent().getQualifiedName();		
	}

    /**
     * The full binding entry point; the two-argument bindTo above funnels into this method after
     * resolving the first-class object.
     */
    @Override
    public void bindTo(IModelObject boundObject, IModelObject fcoObject, boolean autoJoinEnabled)
            throws AdapterException, MappingException {
        getComponent().bindTo(boundObject, fcoObject, autoJoinEnabled);
    }

    /**
     * The method name and arguments pass through to the wrapped component; property-level failures
     * surface as PropertyException.
     */
    @Override
    public Object invokeMethod(String methodName, Object... args)
            throws PropertyException {
        return getComponent().invokeMethod(methodName, args);
    }

    /**
     * Always true, without looking at techno or adding to issues.
     */
    @Override
    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException {
    	return true;
    } 
    /**
     * A null techno or a null internal name throws NullPointerException. The comparison is
     * case-sensitive: an internal name of exactly CASSANDRA gives false, while cassandra in lower
     * case, like any other name, gives true. The issues list is never changed.
     */
    @Override
    public boolean isRecommendedForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException { 
    	if (techno.getInternalName().equals("CASSANDRA")){
    		return false; // not recommended for Cassandra
    	}
    	return true;
    }
    /**
     * Always true, for any type name including null.
     */
    @Override
	public boolean isComponentLevelConnectAllowed(String componentTypeName) { 
    	return true;
    }
    
    
	/**
	 * The alias is stored on the wrapped component, the same place getAlias reads it from.
	 */
	@Override
	public void setAlias(String alias) throws MapComponentException {
		getComponent().setAlias(alias);
	}

	@Override
	public List<MapConnectorPoint> getUpstreamConnectedLeafPoints()
			throws MapConnectionException {
		return getComponent().getUpstreamConnectedLeafPoints();
	}

	/**
	 * Whether input or output points may be added is decided by the wrapped component, even though
	 * the next-available-point lookups above always return null.
	 */
	@Override
	public boolean isAddInputConnectorPointAllowed() {
		return getComponent().isAddInputConnectorPointAllowed();
	}

	@Override
	public boolean isAddOutputConnectorPointAllowed() {
		return getComponent().isAddOutputConnectorPointAllowed();
	}

	/**
	 * The single and list variants of the bound-component search both forward; neither filters the
	 * result here.
	 */
	@Override
	public IMapComponent findComponentBoundTo(IModelObject modelObj)
			throws MapComponentException, AdapterException {
		return getComponent().findComponentBoundTo(modelObj);
	}

	@Override
	public List<IMapComponent> findComponentsBoundTo(IModelObject modelObj)
			throws MapComponentException, AdapterException {
		return getComponent().findComponentsBoundTo(modelObj);
	}


	@Override
	public String getComponentTypeName() throws MappingException {
		return getComponent().getComponentTypeName();
	}


	@Override
	public List<MapConnectorPoint> getConnectorPoints() {
		return getComponent().getConnectorPoints();
	}


	@Override
	public IPropertyDefinitionOwner getPropertyDefinitionOwner() {
		return getComponent().getPropertyDefinitionOwner();
	}


	@Override
	public String getDisplayableObjectName() {
		return getComponent().getDisplayableObjectName();
	}


	@Override
	public boolean isEndpoint() throws MappingException {
		return getComponent().isEndpoint();
	}


	@Override
	public int getConnectorPointCount() {
		return getComponent().getConnectorPointCount();
	}


	@Override
	public String getPersistentClassName() {
		return getComponent().getPersistentClassName();
	}


	@Override
	public List<MapConnectorPoint> getUpstreamInScopeLeafPoints()
			throws MappingException, AdapterException {
		return getComponent().getUpstreamInScopeLeafPoints();
	}


	/**
	 * Calls this object's own three-argument overload with stopAtProjector and isStartPoint both
	 * false, so a subclass override of that overload also applies here.
	 */
	@Override
	public List<MapConnectorPoint> getUpstreamLeafConnectorPoints(
			MapConnectorPoint point) 
					throws MappingException, AdapterException {
		return getUpstreamLeafConnectorPoints(point, false, false);
	}
	
	/**
	 * The full form of the upstream leaf point search; both flags pass through to the wrapped
	 * component.
	 */
	@Override
	public List<MapConnectorPoint> getUpstreamLeafConnectorPoints(
			MapConnectorPoint point, boolean stopAtProjector, boolean isStartPoint) 
					throws MappingException, AdapterException {
		
		return getComponent().getUpstreamLeafConnectorPoints(point, stopAtProjector, isStartPoint);
	}


	@Override
	public boolean isInScope(IMapComponent sourceComponent) {
		return getComponent().isInScope(sourceComponent);
	}

	@Override
	public MapRootContainer getRootComponentOwner() {
		return getComponent().getRootComponentOwner();
	}

	/**
	 * Sync state and syncComponent below both come from the wrapped component.
	 */
	@Override
	public IMappingObject.SyncState getSyncState() throws AdapterException, MappingException {
		return getComponent().getSyncState();
	}
	
	/**
	 * Takes the removeReferencingExpressions choice from the caller; the shorter removeComponent
	 * above leaves it to the wrapped component.
	 */
	@Override
	public void removeComponent(IMapComponent comp, boolean removeReferencingExpressions) throws MappingException, AdapterException {
		getComponent().removeComponent(comp, removeReferencingExpressions);
	}
	
	@Override
	public void removeInputConnectorPoint(MapConnectorPoint point, boolean removeReferencingExpressions) throws MapComponentException {
		getComponent().removeInputConnectorPoint(point, removeReferencingExpressions);
	}

	@Override
	public void removeOutputConnectorPoint(MapConnectorPoint point, boolean removeReferencingExpressions) throws MapComponentException {
		getComponent().removeOutputConnectorPoint(point, removeReferencingExpressions);
	}
	
	@Override
	public void removeAllConnectionsAndReroute(boolean removeReferencingExpressions) throws MappingException {
		getComponent().removeAllConnectionsAndReroute(removeReferencingExpressions);
	}

	@Override
	public String getTechnicalDescription() throws PropertyException, MapComponentException {
		return getComponent().getTechnicalDescription();
	}
	
	/**
	 * Also used by the two-argument bindTo to resolve the first-class object, so a subclass
	 * changing the adapter changes that binding path too.
	 */
	@Override
	public AdapterBase getAdapter() throws AdapterException {
		return getComponent().getAdapter();
	}

	@Override
	public MapRootContainer getRootContainer() {
		return getComponent().getRootContainer();		
	}

	/**
	 * The comp argument is forwarded along with the base name, unlike the single-argument
	 * generateUniqueComponentName above.
	 */
	@Override
	public String generateUniqueComponentName(IMapComponent comp, String baseName) throws MapComponentException {
		return getComponent().generateUniqueComponentName(comp, baseName);
	}

	@Override
	public IModelObject getBoundShortcut() throws AdapterException {
		return getComponent().getBoundShortcut();
	}
	
	@Override
	public List<IMapComponent> getUpstreamInScopeLeafComponentsFor(IMapComponent comp) throws MappingException, AdapterException {
		return getComponent().getUpstreamInScopeLeafComponentsFor(comp);
	}

	/**
	 * The returned change list is the wrapped component's. Both flags pass through unchanged.
	 */
	@Override
	public List<MapRootContainer.MappingChange> syncComponent(boolean resetCachedSyncState, boolean includeDeletions) throws AdapterException, MappingException {
		return getComponent().syncComponent(resetCachedSyncState, includeDeletions);
	}

	/**
	 * Goes through getConcreteComponent, and answers false when it is null rather than throwing,
	 * unlike the forwarding methods that call getComponent.
	 */
	@Override
	public boolean isPhysicalNodeStale() {
		if (getConcreteComponent() != null) {
			return getConcreteComponent().isPhysicalNodeStale();
		}
		return false;
	}

	/**
	 * Does nothing when there is no concrete component, so the flag is silently dropped rather
	 * than raising an error.
	 */
	@Override
	public void setPhysicalNodeIsStale(boolean physicalNodeIsStale) {
		if (getConcreteComponent() != null) {
			getConcreteComponent().setPhysicalNodeIsStale(physicalNodeIsStale);
		}
	}
	
	/**
	 * Event handling is switched on the wrapped component, and isMapChangeEventHandlingEnabled
	 * reads it back from there.
	 */
	@Override
	public void disableMapChangeEventHandling() {
		getComponent().disableMapChangeEventHandling();
	}

	@Override
	public void enableMapChangeEventHandling() {
		getComponent().enableMapChangeEventHandling();
	}

	@Override
	public boolean isMapChangeEventHandlingEnabled() {
		return getComponent().isMapChangeEventHandlingEnabled();
	}
	
	@Override
	public IRepositoryEntity getParent() {
		return getComponent().getParent();
	}

	@Override
	public boolean isSignatureOwnerHolder() {
		return getComponent().isSignatureOwnerHolder();
	}

	/**
	 * The flag comes from the wrapped component unchanged.
	 */
	@Override
	public boolean isCreatePersistentComponents() throws MapComponentException {
		return getComponent().isCreatePersistentComponents();		
	}
	
	@Override
	public List<IMapSignatureOwnerHolder> getTopLevelSignatureOwnerHolders() throws MappingException {
		return getComponent().getTopLevelSignatureOwnerHolders();
	}
	
	@Override
	public Map<MapAttribute, List<MapPathSpecifier>> getInScopeAttributePaths() throws MappingException, AdapterException {
		return getComponent().getInScopeAttributePaths();
	}

	@Override
	public boolean isSignatureOwner() {
		return getComponent().isSignatureOwner();
	}

	@Override
	public boolean isExpandableComponent() {
		return getComponent().isExpandableComponent();
	}

	/**
	 * Forwards through getComponent, unlike getConcreteComponent, which reads the field directly.
	 */
	@Override
	public MapComponentOwner getConcreteObject() {
		return getComponent().getConcreteObject();
	}
}
