package oracle.odi.domain.mapping;

import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.IPropertyOwner;

/**
 * This interface must be supported by objects which own map components.
 * It contains the APIs which provide the functionality for managing map components.
 */
public interface IMapComponentOwner extends IPropertyOwner
{
	/**
	 * Property key under which the owner keeps its diagram layout; renaming it would stop existing
	 * stored settings from being found by this key.
	 */
	public static final String PROPKEY_XML_DIAGRAM_SETTINGS = "XMLDiagramSettings";

	/* ********************************************************
	 * Component Management APIs
	 * *
	 * *******************************************************/
	
    /**
     * Gets all components including the components in nested owners.
     *
     * @return	-	the list of all components, including sub components
     */
	List<IMapComponent> getAllComponents() throws MapComponentException;

    
    /**
     * Gets the list of top level components.
     *
     * @throws MappingException 
     * @return The list of components
     */
	List<IMapComponent> getComponents() throws MappingException;
    
    

    /**
     * Gets all Signature owner holders.
     */
    List<IMapSignatureOwnerHolder> getAllSignatureOwnerHolders() throws MappingException;

    
    /**
     * Gets count of the components owned.
     *
     * @return The total number of components.
     */
	int getComponentCount();

    /**
     * Return the components of the specified type.
     * @param typeName
     * @return List of IMapComponent 
     */
    List<IMapComponent> getAllComponentsOfType(String typeName) throws MappingException;

    /**
     * Return the top level components of the specified type.
     * @param typeName
     */
    List<IMapComponent> getTopLevelComponentsOfType(String typeName) throws MappingException;

    /**
     * Gets the top level Signature owner holders.
     */
    List<IMapSignatureOwnerHolder> getTopLevelSignatureOwnerHolders() throws MappingException;

    /**
     * Creates a component of the given type with the given name.
     */
    IMapComponent createComponent(String typeName, String componentName) throws MappingException, AdapterException;

    /**
     * Creates a component of the given type bound to the given object.
     */
    IMapComponent createComponent(String typeName, IModelObject boundObject, boolean createShortcut) throws AdapterException, MappingException;

    /**
     * Creates a component of the given type bound to the given object.
     */
    IMapComponent createComponent(String typeName, IModelObject boundObject) throws AdapterException, MappingException;

    /**
	 * Add a component to this owner.
	 *
	 * @param component 				- the component to be added 
     * @throws MappingException, MapComponentException
	 *
	 */
	void addComponent(IMapComponent component) throws MappingException, MapComponentException;


    /**
     * Removes the specified component.
     * @param component - the component to be removed
     */
    void removeComponent(IMapComponent component) throws MappingException, AdapterException;
    
    /**
     * Removes the given component; removeConnections chooses whether its connections are also
     * dropped rather than left for the caller to handle.
     */
    void removeComponent(IMapComponent toRemove, boolean removeConnections) throws MappingException, AdapterException;

    /**
     * Find a component with the specified name.
     * @param componentName - the name of the component to be found
     * @return the component if found, otherwise null
     */
    IMapComponent findComponent(String componentName) throws MapComponentException;

    
    /**
     * Find a component bound to the passed-in model object
     * @param object
     */
    IMapComponent findComponentBoundTo(IModelObject object) throws MapComponentException, AdapterException;
    
    /**
     * Returns every component bound to the given object, where findComponentBoundTo yields just
     * one; use this form when several components may share a binding.
     */
    List<IMapComponent> findComponentsBoundTo(IModelObject object) throws MapComponentException, AdapterException;

    
   /**
    * Locate the sub-component owner with the given name.
    * @param name
    */
    IMapComponentOwner findSubComponentOwner(String name) throws MapComponentException;
    
    /**
    * Locate the component with Type equal to typeName and component name matching name argument.
    * @param typeName - the MapComponentType to match
    * @param name - the component name to match
    */
    IMapComponent findComponentOfType(String typeName, String name) throws MappingException;    
    
    /**
     * Find all components matching the specified qualified name.
     * @param qualifiedName - the name or the name/path of the component to be found
     * @return List all components matching qualifiedName
     */
    List<IMapComponent> findAllComponents(String qualifiedName) throws MapComponentException;


	/**
	 * Find a connector with the connector name.
	 *
	 * @param connectorName - the name of the connector
	 * @return MapConnector
	 */
	MapConnector findConnector(String connectorName) throws MapComponentException;



    /**
     * Generates a unique component name.
     * @param suggestedName 
     * @return unique name
     * @throws MapComponentException 
     */
    public String generateUniqueComponentName(String suggestedName) throws MapComponentException;


    /**
     * Generates a name unique within this owner for newComponent, starting from componentName; the
     * component is passed so its own current name need not count as a clash.
     */
    public String generateUniqueComponentName(IMapComponent newComponent, String componentName) throws MapComponentException;
    
    /**
     * Returns true if no component in this owner already uses the given name.
     */
    boolean isUniqueComponentName(String name) throws MapComponentException;

    /**
     * Returns true if this mapping is held in the older metadata format, the one tagged "11" by
     * the root container's version constants.
     */
    boolean is11gMapping();
    
    /**
     * Same check as the single-argument form, but newComponent itself is not counted as a clash,
     * so renaming a component to its own name stays valid.
     */
    boolean isUniqueComponentName(IMapComponent newComponent, String name)  throws MapComponentException;
    
    /**
     * Generates a unique connector name.
     * @param suggestedName
     * @return unique name
     * @throws MapComponentException
     */
    public String generateUniqueConnectorName(String suggestedName) throws MapComponentException;

    /**
     * Generates a unique name for the component.
     * @param component
     * @return unique name
     * @throws MappingException
     */
    public String generateUniqueName(IMapComponent component)  throws MappingException;

            /**
             * Generates a unique name for the connector.
             * @param connector
             * @return unique name
             * @throws MapComponentException
             */
    public String generateUniqueName(MapConnector connector)  throws MapComponentException;

    /**
     * Extract the Map of upstream Attributes for the given Component.
     * @param pComponent the Component to extract the attributes for
     */
    Map<String, MapAttribute> getUpstreamAttributeXMap(IMapComponent pComponent)  throws MappingException, AdapterException;
    /**
     * Extract the Map of Attributes that exist in scope for the given connector point.
     */
    Map<String, MapAttribute> getInScopeAttributeXMap(MapConnectorPoint mapCP)  throws MappingException, AdapterException;

    /**
     * Retrieves the upstream Leaf-level Attributes starting from the given Component.
     */
    List<MapAttribute> getUpstreamLeafAttributes(IMapComponent leafComponent)  throws MappingException, AdapterException;

    /**
     * Retrieves the upstream Leaf-level Attributes using the supplied Connector Point as the origin.
     */
    List<MapAttribute> getUpstreamLeafAttributes(MapConnectorPoint mapCP)  throws MappingException, AdapterException;

    /**
     * Retrieves the upstream leaf connector points from the supplied Connector Point.
     * @param theRightCP
     * @param generateInitiatorsOnly
     * @param rollScrollingLeaves
     */
    List<MapConnectorPoint> getUpstreamLeafConnectorPoints(MapConnectorPoint theRightCP, boolean generateInitiatorsOnly, boolean rollScrollingLeaves) throws MappingException, AdapterException;
    
    /**
     * Retrieves the upstream leaf connector points from the supplied Connector Point.
     * @param theRightCP
     */
    List<MapConnectorPoint> getUpstreamLeafConnectorPoints(MapConnectorPoint theRightCP)  throws MappingException, AdapterException;



    /**
     * Retrieve the list of sources.
     */
    List<IMapComponent> getSources() throws MapComponentException;

    /**
    * Fetch the list of top level sources.
    * @return list of top level sources
    */    
    List<IMapComponent> getTopLevelSources() throws MapComponentException;

    /**
     * Retrieve the list of Targets.
     */
    List<IMapComponent> getTargets() throws MappingException;
    
    /**
     * Gets the top level targets in this IMapComponentOwner.
     * @return a top level list of targets
     */
    List<IMapComponent> getTopLevelTargets() throws MapComponentException, MappingException;        

    /**
     * Gets the expression that orders the loading of targets; its text form is returned by
     * getTargetLoadOrderText.
     */
    MapExpression getTargetLoadOrder() throws PropertyException;
    
    /**
     * Gets the text of the target load order expression, the form set through
     * IMapSignatureOwner.setTargetLoadOrderText.
     */
    String getTargetLoadOrderText() throws PropertyException;
    
    
    /**
     * Get the Attribute Map of the components of this owner.
     */
    Map<String, MapAttribute> getComponentAttributeMap() throws MappingException, AdapterException;        

    /**
     * Checks whether the given Component is contained in this owner.
     * @param component IMapComponent
    */
    boolean containsComponent(IMapComponent component) throws MapComponentException;

    /**
     * Return true if this owner is a component.
     */
    boolean isComponent();
    
    /**
     * Returns the top level container that holds this owner, reached by following owners upward.
     */
    public IMapRootContainer getMapRootContainer() throws MapComponentException;

    /**
     * Get the leaf level components.
     */
    List<IMapComponent> getLeafLevelComponents() throws MapComponentException;
    
    /**
     * Fetch the leaf level targets.
     * @throws MappingException
     */
    List<IMapComponent> getLeafLevelTargets()  throws MappingException;

    /**
     * Fetch the leaf level endpoints.
     * @throws MappingException
     */    
    List<IMapComponent> getLeafLevelEndpoints() throws MappingException;

    /**
     * Fetch the upstream leaf sources of the given component.
     * @param sourceComponent
     * @throws MapComponentException
     */    
    List<IMapComponent> getUpstreamLeafSources(IMapComponent sourceComponent) throws MapComponentException;

    /**
     * Returns true if the specified type can be added at the level of this owner.
     * @param targetComponentType - component type of the component we're attempting to add
     */
    boolean isComponentLevelConnectAllowed(String targetComponentType);    

    /**
     * Get the upstream in scope leaf components for the given component.
     *        
     * @param component
     */
    List<IMapComponent> getUpstreamInScopeLeafComponentsFor(IMapComponent component)
                                                                                   throws MappingException,
                                                                                          AdapterException;
    /**
     * Disables map change event handling.
     */
     void disableMapChangeEventHandling();
        
    /**
    * Enables map change event handling.
    */
    void enableMapChangeEventHandling();
    
    /**
    * Checks if the MapChange event handling is enabled.
    */
    boolean isMapChangeEventHandlingEnabled();


    /**
     * Return a value indicating whether persistent components are created.
     */
    boolean isCreatePersistentComponents() throws MapComponentException;

    /**
     * Return true if this IMapComponentOwner is a signature owner.
     */    
    public boolean isSignatureOwner();
    
    /**
     * Return true if this owner can be expanded.
     */
    public boolean isExpandableComponent();

    /**
     * Returns this if this object is concrete or its delegate, if any.
     */
    MapComponentOwner getConcreteObject();

    /**
     * Return all sub component owners hosted by this owner.
     */
    public List<IMapComponentOwner> getAllSubComponentOwners() throws MapComponentException;


}
