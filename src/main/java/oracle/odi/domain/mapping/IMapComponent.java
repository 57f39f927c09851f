package oracle.odi.domain.mapping;

import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapConnectionException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

/**
 * Represents a Map Component.
 *  <P>
 * The Map Component (or simply Component) is the central part in an integration
 * mapping, composed of connector points, attributes and their associated properties.
 * A Component is typically used to represent one conceptual purpose - for example a physical
 * object such as a table or file, or a set operation such as a "Join" or a "Union".
 * Components may own other components, as a Composite Map Component does.
 */

@AbstractSyntaxTree.SubstitutionVariable(name="component",type=IMapComponent.class)
@AbstractSyntaxTree.MappingASTClass(descriptionKey="MappingASTClass.IMapComponent")
public interface IMapComponent extends IMapComponentOwner,IPropertyOwner,oracle.odi.domain.adapter.project.IMapComponent
{
    /**
     * The primary categories of Map Components.
     */
	enum ComponentCategory
    {
		/**
		 * The four values partition every component; isProjector, isSelector and isDecorator each
		 * test one of them, and isCompositeComponent is the separate test for the fourth.
		 */
		PROJECTOR, SELECTOR, DECORATOR, COMPOSITE
    }

    /**
     * Gets the Component Owner of this Component, usually a Map Container.
     */
    IMapComponentOwner getComponentOwner() throws MapComponentException;

    /**
     * Returns the MapRootContainer of this MapComponent
     */
    MapRootContainer getRootComponentOwner();

    /**
     * Gets this Component's Alias.
     */
    String getAlias();

    /**
     * Sets this Alias for this Component.
     * @param alias
     */
    void setAlias(String alias) throws MapComponentException;

    /**
     * The defined ConnectorPoints on this Component where the role is "Input"
     */
    List<MapConnectorPoint> getInputConnectorPoints();
    /**
     * The defined ConnectorPoints on this Component where the role is "Output"
     */
    List<MapConnectorPoint> getOutputConnectorPoints();
    /**
	 * Gets the number of input connector points for this Component.
	 */
	int getInputConnectorPointCount();
	/**
	 * Gets the number of output connector points for this Component.
	 */
    int getOutputConnectorPointCount();
    /**
     * Gets the number of connector points for this Component.
     */
    int getConnectorPointCount();
    /**
     * Gets the number of connector points of a given type for this Component.
     */
    int getConnectorPointCount(MapConnectorPointRole role);
    /**
     * Gets all connector points of a given type for this Component.
     */
    List<MapConnectorPoint> getConnectorPoints(MapConnectorPointRole role);
    /**
     * Gets all connector points for this Component.
     */
    List<MapConnectorPoint> getConnectorPoints();
    /**
     * Connects this component to another one.
     * @param toComponent
     * @param connectorName
     * @return the Connector of the connection
     */
    MapConnector connectTo(IMapComponent toComponent,String connectorName) throws MappingException;
    /**
     * Connects this component to another one.
     * @param toComponent
     * @return the Connector of the connection
     */
    MapConnector connectTo(IMapComponent toComponent) throws MappingException;

    /**
     * Find the connector point with the same name as the name argument and of the same
     * direction as the direction argument.
     * @param name - the name of the connector point to find
     * @param direction - the direction of the connector point to find
     * @return the connector point matching the name and direction arguments - null if not found
     */
    MapConnectorPoint findConnectorPoint(String name, MapConnectorPoint.Direction direction);
    
    /**
     * Finds the input attribute with the specified name.
     * @param name - the name of the attribute to find
     * @return the MapAttribute matching the name or null if not found
     */
    MapAttribute findInputAttribute(String name) throws MappingException, AdapterException;
    /**
     * Finds the output attribute with the specified name.
     * @param name - the name of the attribute to find
     * @return the MapAttribute matching the name or null if not found
     */
    MapAttribute findOutputAttribute(String name) throws MappingException, AdapterException;
    /**
     * Sets the expression text for the attribute with the name of attributeName.
     * @param attributeName - the name of the attribute to find for the expression
     * @param expressionText - the expression text to set for the attribute
     * @return the MapExpression created or modified
     * @throws MappingException - if the attribute can't be found or is not assignable
     */
    MapExpression setAttributeExpressionText(String attributeName, String expressionText) throws
        MappingException, AdapterException;
    /**
     * Sets the expression text for the attribute with the name of attributeName.
     * This method is to be used in cases where duplicate attribute names are expected.
     * @param attributeName - the name of the attribute to find for the expression
     * @param expressionText - the expression text to set for the attribute
     * @param searchCP - connector point to refine where the attribute search should begin
     * @throws MappingException - if the attribute can't be found or is not assignable
     */
    void setAttributeExpressionText(String attributeName, String expressionText,MapConnectorPoint searchCP) throws
        MappingException, AdapterException;
        
    /**
     * Connects this component to the given connector point.
     * @param toCP
     * @return the Connector of the connection
     */
    MapConnector connectTo(MapConnectorPoint toCP) throws MappingException;


    /**
     * Discovers the list of upstream connected Components that are leaf-level.
     */
    List<IMapComponent> getUpstreamConnectedLeafComponents() throws MapConnectionException;
     /**
     * Discovers the list of upstream connected connector points that are leaf-level.
     */
    List<MapConnectorPoint> getUpstreamConnectedLeafPoints() throws MapConnectionException;

    /**
     * Returns the upstream connector points connected to this Component.
     */
    List<MapConnectorPoint> getUpstreamConnectedPoints() throws MapConnectionException;
    /**
     * Returns the downstream connector points connected to this Component.
     */
    List<MapConnectorPoint> getDownstreamConnectedPoints() throws MapConnectionException;

    /**
     * Discovers the list of downstream connected Components that are leaf-level.
     */
    List<IMapComponent> getDownstreamConnectedLeafComponents() throws MapConnectionException;

    /**
	 * Searches for the first projector component upstream of this component based on connections
     * or the first component from a multi-input selector.
     * @return the first projector found; null if none exists
	 */
    IMapComponent getProjectorOrMultiInputSource() throws MapComponentException;

    /**
     * Returns whether this Component is drawn; true means it is not drawn, the inverse of what
     * setIsHidden stores as hidden = false.
     */
    boolean isHidden();
    /**
     * Sets if this Component should be drawn (hidden = false ) or not drawn (hidden = true)
     * @param isHidden
     */
    void setIsHidden(boolean isHidden);
    /**
     * Returns the bound Object or null if no binding has been established at the moment.
     * @returns the IModelObject that is bound to this component, if any.
     */
    IModelObject getBoundObject() throws MapComponentException, AdapterException;
    /**
     * Returns the bound Shortcut (if any).
     * @returns the IModelObject that is bound to this component via a Shortcut
     */
    IModelObject getBoundShortcut() throws AdapterException;

    /**
     * Is this Component bound to an Object?
     */
    boolean isBound();

    /**
     * Gets a label that the bound object, if any, should stand for.
     * @return a label for the bound object if present - else when no binding has been established null
     */
    String getBoundObjectName() throws MapComponentException, AdapterException;
    /**
     * If a Component is bound, to what Technology is it associated to? If not bound null is returned.
     */
    ITechnology getBoundTechnology() throws MapComponentException, AdapterException;
    /**
     * Bind the Component to a Object. The Object may be a target of a Shortcut in a Project.
     * @param obj
     * @param createShortcut if set to true, create a Shortcut
     */
    void bindTo(IModelObject obj,boolean createShortcut) throws AdapterException, MappingException;
    /**
     * Bind the Component to a Object. The Object may be a target of a Shortcut in a Project.
     * @param obj
     * @param shortcut
     * @param createShortcut if set to true, create a Shortcut
     */
    void bindTo(IModelObject obj, IModelObject shortcut, boolean createShortcut) throws AdapterException, MappingException;

    /**
     * Prepares to synchronize this Component, removing extraneous attributes and expressions
     * and adding new or changed attributes and expressions.
     * Note: callers to this method must fire the changeEvents returned by this method
     * @param removeAttributes - should extraneous attributes should be removed
     * @param removeExpressions - should extraneous expressions should be removed
     * @return a list of changeEvents to be fired for component sync such as property and expression changes
     */
    List<MapRootContainer.MappingChange> syncComponent(boolean removeAttributes, boolean removeExpressions) throws AdapterException, MappingException;

    /**
     * Retrieves the type name of this Component.
     */
    String getTypeName();

    /**
     * Retrieves the Component Type of this Component.
     * @return the Map Component Type of this Component
     */
    MapComponentType getComponentType() throws MappingException;

    /**
     * Retrieves the Map Component Type Name of this Component.
     */
    String getComponentTypeName() throws MappingException;
    /**
     * Adds a new input connector point to this Component with direction input.
     * @return the newly created MapConnectorPoint
     * @throws MappingException if this operation is not allowed
     */
    MapConnectorPoint createInputConnectorPoint(String name) throws MappingException;

    /**
     * Adds a new output connector point to this Component with direction output and default naming semantics
     * @return the newly created MapConnectorPoint
     * @throws MappingException if this operation is not allowed
     */
    MapConnectorPoint createOutputConnectorPoint() throws MappingException;

    /**
     * Adds a new output connector point to this Component with direction output.
     * @return the newly created MapConnectorPoint
     * @throws MappingException if this operation is not allowed
     */
    MapConnectorPoint createOutputConnectorPoint(String name) throws MappingException;


    /**
     * Removes the specified MapConnectorPoint as input from this Component.
     * @param cp
     */
    void removeInputConnectorPoint(MapConnectorPoint cp) throws MapComponentException;

    /**
     * Removes the specified MapConnectorPoint as input from this Component.
     * @param cp
     * @param removeConnections
     */
    void removeInputConnectorPoint(MapConnectorPoint cp, boolean removeConnections) throws MapComponentException;


    /**
     * Removes the input connector point with the given name, as the overload taking the point
     * itself does once the name is resolved to a point of this Component.
     */
    void removeInputConnectorPoint(String cpName) throws MapComponentException;
    /**
     * Removes the specified MapConnectorPoint as output from this Component.
     * @param cp
     */
    void removeOutputConnectorPoint(MapConnectorPoint cp) throws MapComponentException;

    /**
     * Removes the specified MapConnectorPoint as output from this Component.
     * @param cp
     * @param removeConnections
     */
    void removeOutputConnectorPoint(MapConnectorPoint cp, boolean removeConnections) throws MapComponentException;

    /**
     * Removes all Connections associated with this Component. This will reroute the connections
     * in order to maintain the lineage.
     */
    void removeAllConnectionsAndReroute() throws MappingException;
    
    /**
     * Removes all Connections associated with this Component. This will reroute the connections
     * in order to maintain the lineage.
     * @param decoratorConnectionsOnly - only remove decorator-type connections
     */
    void removeAllConnectionsAndReroute(boolean decoratorConnectionsOnly) throws MappingException;    
    /**
     * Removes all Connections in and out of this Component. This will NOT reroute the connections
     * in order to maintain the lineage.
     */
    void removeAllConnections() throws MapComponentException;
    /**
     * Removes all Connections in and out of this Component. This will NOT reroute the connections
     * in order to maintain the lineage. If decoratorConnectionOnly is set to true, it only removes
     * the connections of the decorator connectors.
     */
    void removeAllConnections(boolean decoratorConnectionOnly) throws MapComponentException;    
    /**
     * Removes all input Connections associated with this Component. No connections rerouting is
     * performed to maintain the lineage.
     */
    void removeAllInputConnections() throws MapComponentException;
    /**
     * Reroutes any existing connections across this Component to its downstream and upstream connected
     * other Components.
     * @return true if able to reroute; false if this is not possible
     */
    boolean rerouteConnections() throws MapComponentException, PropertyException, MappingException;

    /**
     * Gets the MapConnectorPoint as input for this Component given an index (position in the collection).
     * @return the connector point
     */
    
    MapConnectorPoint getInputConnectorPoint(int index) throws MapComponentException;

    /**
     * Gets the MapConnectorPoint as output for this Component given an index (position in the collection).
     * @return the connector point
     */
    MapConnectorPoint getOutputConnectorPoint(int index) throws MapComponentException;
    
    /**
     * Gets the output MapConnectorPoint by the connector point name.
     * @param name - the name of connector point to be retrieved
     * @return the connector point
     */
    MapConnectorPoint getOutputConnectorPoint(String name) throws MapComponentException;
    
    /**
     * Gets the input MapConnectorPoint by the connector point name.
     * @param name - the name of connector point to be retrieved
     * @return the connector point
     */
    MapConnectorPoint getInputConnectorPoint(String name) throws MapComponentException;
    
    /**
     * Get the input point.
     * @throws MapComponentException
     */
    MapConnectorPoint getInputPoint() throws MapComponentException;
    /**
     * Get the output point.
     * @throws MapComponentException
     */    
    MapConnectorPoint getOutputPoint() throws MapComponentException;

	/**
	 * Gets the "Category" of this Component.
	 * @see ComponentCategory
	 */
    ComponentCategory getComponentCategory();

	
	/**
	 * Invalidates the current expression text for this Component. 
	 */
	void invalidateExpressions(boolean removeAttributes);
	
	/**
	 * Invalidates the current expression text for this Component and its downstream components.
	 */
	void invalidateDownstreamExpressions(boolean removeAttributes);	
	
    /**
     * Get a prefix to use for this Component.
     * @return the prefix for this Component - it is implementation specific
     */
    String getPrefix() throws MapComponentException, MappingException;
    
	/**
	 * Returns true if this component is of category <code>ComponentCategory.PROJECTOR</code>.
	 */
	boolean isProjector();	

	/**
	 * Returns true if this component is of category <code>ComponentCategory.SELECTOR</code>.
	 */
	boolean isSelector();

	/**
	 * Returns true if this component is of category <code>ComponentCategory.DECORATOR</code>.
	 */
	boolean isDecorator();
	
	/**
	 * Returns true if this Component is a multi-input selector.
	 */
	boolean isMultiInputSelector();
    /**
     * Returns true if this Component is passive.
     */
    boolean isPassive() throws MapComponentException;

    /**
     * Extract the Map of Attributes, indexed by the full path of the Attribute,
     * that exist in scope for this Component.
     */
    Map<String,MapAttribute> getInScopeAttributeXMap()  throws MappingException, AdapterException;

    /**
     * Extract the Map of Attributes with its collection of path specifiers that exist in scope for this Component.
     * There can be multiple paths to an Attribute.
     */
    Map<MapAttribute,List<MapPathSpecifier>> getInScopeAttributePaths() throws MappingException, AdapterException;


    /**
     * Gets the upstream in scope leaf Attributes of this Component.
     */
    List<MapAttribute> getUpstreamInScopeLeafAttributes()  throws MappingException, AdapterException;
    /**
     * Gets the upstream in scope leaf connector points of this Component.
     */
    List<MapConnectorPoint> getUpstreamInScopeLeafPoints()  throws MappingException, AdapterException;

    /**
     * Gets the Attributes accessible by this Component through its inbound Connectors.
     */
    List<MapAttribute> getInScopeAttributes() throws MappingException, AdapterException;

    /**
     * Gets the Attributes this Component is meant to project outbound.
     */
    List<MapAttribute> getProjectedAttributes() throws MappingException, AdapterException;

    /**
     * Gets the Attributes of this Component.
     */
    List<MapAttribute> getAttributes() throws MappingException, AdapterException;

    /**
     * Gets the Attributes of this Component that have connections.
     */
    List<MapAttribute> getConnectedAttributes() throws MappingException, AdapterException;
    /**
     * Gets the attribute MapExpressions of this Component.
     */
    List<MapExpression> getAttributeExpressions() throws MappingException, AdapterException;
    /**
     * Gets the "top-most" Component.
     */
    IMapComponent getTopmostComponent();
    /**
     * Since Components can nest we can discover the owning Component (if present) for this
     * Component.
     */
    IMapComponent getOwningComponent() throws MapComponentException;

    /*
     * Utility Methods
     */

    /**
     * Gets the full name of this Component.
     * @return the full path name of this Component by traversing up the Component hierarchy.
     */
    String getFullName();

    /**
     * Returns this if this object is concrete or its delegate, if any.
     */
	MapComponent getConcreteComponent();	
	
	/**
	 * Gets the persistent component for this Component.
	 * @return the persistent component for this Component, which may be the Component itself.
	 */
    MapComponent getPersistentComponent();

    /**
     * Gets the location of this Component for the given context.
     *
     * @param context - the desired context
     * @return the Location of the Component or null if could not be resolved
     */
    ILocation getComponentLocation(IContext context)  throws AdapterException, MapComponentException,MapPhysicalException;

    /**
     * Gets the location of this Component for the given context.
     *
     * @param context - the desired context
     * @param useSource
     * @return the Location of the Component or null if could not be resolved
     */
    ILocation getComponentLocation(IContext context,boolean useSource)  throws AdapterException, MapComponentException,MapPhysicalException;

    /**
     * Returns true if this Component represents an Endpoint Component of a mapping.
     */
    boolean isEndpoint()  throws MappingException;

    /**
     * Return true if this Component is a "Target" Component.
     */
    boolean isTarget() throws MappingException;

    /**
     * Return true if this Component is a "Source" Component.
     */
    boolean isSource() throws MapComponentException;

    /**
     * Returns true if this Component is a sub component.
     */
    boolean isSubComponent()  throws MapComponentException;

    /**
     * Return true if this Component holds a Signature Owner.
     */
    boolean isSignatureOwnerHolder();

    /**
     * Returns true if the given attribute is reachable from this Component through its inbound
     * connections, in the sense used by getInScopeAttributes.
     */
    boolean isInScope(MapAttribute attribute);

    /**
     * Returns true if the given IMapComponent is in scope with this Component
     */
    boolean isInScope(IMapComponent scopingComponent);

    /**
     * Retrieves the upstream component owner for the given connector name.
     */
    IMapComponent getUpstreamComponentOwner(String connectorName) throws MapConnectionException;


    /**
     * Retrieve the scoping Input Connector Point for the source.
     * @param sourceComponent
     * @return the input that the source may be known as
     */
    MapConnectorPoint getScopingInputPointForSource(IMapComponent sourceComponent) throws MapConnectionException;
    /**
     * Retrieve the connector point used from the supplied leafComponent to this Component
     * @param leafComponent
     */
    MapConnectorPoint getConnectorPointToLeaf(IMapComponent leafComponent) throws MapConnectionException;    

    /**
     * Get all upstream sources of this Component.
     */
    List<IMapComponent> getUpstreamSources() throws MapComponentException;

    
    /**
     * Gets the Attributes on this Component's output side, the counterpart of the input lookup
     * done by findInputAttribute.
     */
    List<MapAttribute> getOutputAttributes() throws MappingException, AdapterException;
    
    /**
     * Gets the expressions of the output Attributes only, a subset of what getAttributeExpressions
     * returns.
     */
    List<MapExpression> getOutputAttributeExpressions() throws MappingException, AdapterException;

    /**
     * Reorder the current index of the passed-in input connector point to new index.
     * @param connectorPoint - the connector to re-order
     * @param newIndex - index to move to
     * @throws MapComponentException
     */
    void reorderInputConnectorPoint(MapConnectorPoint connectorPoint,
                                    int newIndex) throws MapComponentException;
    
    
    /**
     * Reorder the current index of the passed-in output connector point to new index.
     * @param connectorPoint - the connector to re-order
     * @param newIndex - index to move to
     * @throws MapComponentException
     */
    void reorderOutputConnectorPoint(MapConnectorPoint connectorPoint,
                                    int newIndex) throws MapComponentException;

    /**
     * Returns true if this Component is a Composite Component.
     */
    boolean isCompositeComponent();

    /**
     * Retrieve the Composite Qualifier (if present) for a Composite Component.
     */
    String getCompositeQualifier();
    /**
     * Get the next logical input connector point to use for a new connection.
     * 
     */
    MapConnectorPoint getNextAvailableInput(String connectorName) throws MappingException;
    
    /**
     * Get the next logical output connector point to use for a new connection.
     * 
     */
    MapConnectorPoint getNextAvailableOutput(String connectorName) throws MappingException;

    /**
     * Find the Connector that connects this Component to another, if such exists
     * @param toComponent
     * @return the MapConnector that stretches between two Components, if it exists; null otherwise
     */
    MapConnector getConnectorTo(IMapComponent toComponent) throws MapComponentException;

    /**
     * Get the delegate for that Component.
     */
    public MapComponentDelegate getDelegate() throws MapComponentException;

    /**
     * Add a new expression attribute to this Component and return it.
     */
    MapAttribute createExpressionAttribute(String attributeName, String expressionBuilderPath, IDataType dataType) throws
        MappingException, AdapterException;
    
    /**
     * Creates an attribute of a given name and data type.
     * @param attributeName - name of MapAttribute to create
     * @param dataType - type of MapAttribute to create
     * @return the created MapAttribute
     * @see #createExpressionAttribute(String attributeName, String expressionBuilderPath, IDataType dataType)
     */
    MapAttribute createExpressionAttribute(String attributeName, IDataType dataType) throws
        MappingException, AdapterException;

    /**
     * Finds all paths from the given MapConnectorPoint.
     * @param fromCP
     * @return a List of MapPathSpecifier objects
     */
    List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint fromCP) throws MappingException;
    /**
     * Finds all paths from the given MapConnectorPoint.
     * @param fromCP
     * @param includeIndirectPaths - include indirect paths
     * @return a List of MapPathSpecifier objects
     */
    List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint fromCP, boolean includeIndirectPaths) throws MappingException;    

    /**
     * Finds all paths from the given MapComponent.
     * @param fromComponent
     * @return a List of MapPathSpecifier objects
     */
    List<MapPathSpecifier> getAllPathsFrom(IMapComponent fromComponent) throws MappingException;
        
    /**
     * Finds all paths from the given MapComponent.
     * @param fromComponent
     * @param includeIndirectPaths - include indirect paths
     * @return a List of MapPathSpecifier objects
     */
    List<MapPathSpecifier> getAllPathsFrom(IMapComponent fromComponent, boolean includeIndirectPaths) throws MappingException;    
    
    /**
     * Retrieve a list of extra IRoot objects created in association with this Component.
     */
    List<IRoot> getExtraCreatedObjects();
    
    /**
     * Gets a List of all Expression Cross Reference objects owned by this Component.
     */
    List<MapExpressionXRef> getExpressionReferences() throws MappingException, AdapterException;

    /**
     * Returns true if any MapExpressions for this Component reference the given IExpressionReferencedObject.
     * @param referencedObject
     * @return true if this Component has expression references to the supplied object
     */
    boolean referencesObject(IExpressionReferencedObject referencedObject) throws MappingException, AdapterException;
    
    
    /**
     * Returns true if this Component is of the given type.
     */
    boolean isOfType(String typeName);
    
    /**
     * Gets the ExecuteOnHint for this Component.
     */
    MapExpression.ExecuteOnLocation getExecuteOnHint() throws PropertyException;

    /**
     * Sets the ExecuteOnHint for this Component.
     * @see #getExecuteOnHint
     */
    void setExecuteOnHint(MapExpression.ExecuteOnLocation hint) throws PropertyException;

    /**
     * Gets the IntegrationType of this Component.
     */
     public String getIntegrationType() throws MappingException;    
     
     /**
      * Gets a list of all MapExpressions owned by this Component including all Attributes associated with this Component.
      */
     List<MapExpression> getAllExpressions() throws MappingException, AdapterException;

     /**
      * Get the flow constraints of this Component.
      */
     DatastoreConstraint[] getFlowConstraints();

     /**
      * Returns true if the connection from this Component to the otherComponent is valid.
      * @param otherComponent
      * @param bottleNeckCheck
      */
     boolean isProposedConnectionValid(IMapComponent otherComponent, boolean bottleNeckCheck);

     /**
      * Returns list of issues with connection from this Component to the otherComponent.
      * @param otherComponent
      * @param bottleNeckCheck
      */
     List<RootIssue> getProposedConnectionIssues(IMapComponent otherComponent, boolean bottleNeckCheck);
     
     
     /**
      * Returns true if the scopingComponent is valid as a scoping input.
      * @param scopingComponent
      */
     boolean isProposedScopingValid(IMapComponent scopingComponent);
     
     /**
      * Returns list of issues for a scoping connection with the scopingComponent.
      * @param scopingComponent
      */
     List<RootIssue> getProposedScopingIssues(IMapComponent scopingComponent);          
     /**
      * Returns true if the connection from this Component to the otherCp input is valid.
      * @param otherCp
      */
     boolean isProposedConnectionValid(MapConnectorPoint otherCp);

     /**
      * Returns list of issues with connection from this Component to the otherCp input.
      * @param otherCp
      */
     List<RootIssue> getProposedConnectionIssues(MapConnectorPoint otherCp);     
     
     /**
      * Same as connectTo but also passes along a path specifier.
      * @param targetComponent
      * @param joinedPath
      * @param defaultConnectorName
      * @return the newly created connector
      * @throws MappingException
      */
     MapConnector connectTo(IMapComponent targetComponent, MapPathSpecifier joinedPath, String defaultConnectorName) throws MappingException;

     /**
      * Returns true if this Component is valid for the ITechnology provided.
      * @param technology to check
      * @param issues may be filled with issues
      */
     boolean isValidForTechnology(ITechnology technology, List<RootIssue> issues) throws MappingException;

     /**
      * Returns true if this Component is recommended for the ITechnology provided.
      * @param technology to check recommendation
      * @param issues may be filled with issues
      */
     boolean isRecommendedForTechnology(ITechnology technology, List<RootIssue> issues) throws MappingException;

     /**
      * Return true if the Component allows adding input connector points
      */
     boolean isAddInputConnectorPointAllowed();

     /**
      * Return true if the Component allows adding output connector points
      */
     boolean isAddOutputConnectorPointAllowed();
     
     /**
      * Returns the technical description of this Component, or null if none is set.
      */
     String getTechnicalDescription()  throws MappingException;
     
     /**
      * Get the Adapter for this Component.
      * @throws AdapterException when the Adapter could not be provided
      */
	@Override
	AdapterBase getAdapter() throws AdapterException;

    /**
     * Return true if the physical node of this Component is stale.
     */
     boolean isPhysicalNodeStale();
     
     /**
      * Set method for <code>isPhysicalNodeStale</code>
      */
     void setPhysicalNodeIsStale(boolean flagval);   

     /**
      * Returns true if this Component allows addition of an Input Attribute.
      */
     boolean allowInputAttribute() throws MappingException;

    
}
