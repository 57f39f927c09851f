/*
 * Presents a MapPhysicalDesign under the deployment-spec type by holding one design and forwarding
 * each instance method to it, except getPhysicalDesign, which hands the design back. Code that
 * expects the property-owner, physical-design, scenario-source or map-reference-owner interfaces
 * can be given this view in place of the design. The wrapper keeps no state beyond the single
 * design reference. Properties, issues, nodes, execution units, scenarios and flags are all read
 * and written on the design, so every wrapper over one design, and the design itself, see the same
 * changes at once. The static factories build one new wrapper per design they are given.
 */
package oracle.odi.domain.mapping.physical;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObjectReference;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.project.IScenario;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.IPropertyDefinitionOwner;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.IFCORoot;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.RootIssue;

/**
 * Deployment spec view of a physical design.
 * 
 * The implementation of this is via delegation to a MapPhysicalDesign.
 *
 */
public class DeploymentSpec

  implements IPropertyOwner, IMapPhysicalDesign,
             IOdiScenarioSource, IMapReferenceOwner
  {

    /**
     * The one delegate, package-private and not final, so code in this package can replace it;
     * after that, every forwarding method acts on the new design. If the constructor received
     * null, each forwarding call throws NullPointerException at its first use of this field.
     */
    MapPhysicalDesign mPhysicalDesign=null;
    
    /**
     * Stores the design exactly as given, with no null check and no copy, so the spec is a live
     * view of that design rather than a snapshot of it.
     */
    public DeploymentSpec(MapPhysicalDesign pPhysicalDesign)
    {
      mPhysicalDesign=pPhysicalDesign;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
      // Returns the design's clone, not a new DeploymentSpec, so the result has whatever type
      // MapPhysicalDesign.clone produces. Passing that result to getDeploymentSpec gives this view
      // over the copy. A CloneNotSupportedException raised by the design passes straight through.
      return mPhysicalDesign.clone();
    }

    @Override
    public String getGlobalId()
    {
      // Identity values all come from the design, so a spec and its design report the same global,
      // numeric and big numeric ids, and nothing here can make them differ.
      return mPhysicalDesign.getGlobalId();
    }

    @Override
    public Integer getNumericId()
    {
      return mPhysicalDesign.getNumericId();
    }

    @Override
    public Number getBigNumericId()
    {
      return mPhysicalDesign.getBigNumericId();
    }

    @Override
    public boolean hasCustomizedPersistenceMethodFor(String pMethodName)
    {
      return mPhysicalDesign.hasCustomizedPersistenceMethodFor(pMethodName);
    }

    @Override
    public <T> T invokeCustomizedPersistenceMethodFor(Object pEntityManager,
                                                      String pMethodName,
                                                      Object pEntity)
    {
      // The explicit type argument passes the caller's expected result type to the design's
      // generic method. The entity manager, method name and entity reach the design untouched, so
      // the entity is whatever object the caller passed, not necessarily the design.
      return mPhysicalDesign.<T>invokeCustomizedPersistenceMethodFor(pEntityManager,  pMethodName,  pEntity);
    }

    public String getNamespaceId()
    {
      // Namespace ids, both the spec's own and those built for a child class name, are the
      // design's values. Names created under this view therefore share the design's namespace.
      return mPhysicalDesign.getNamespaceId();
    }

    @Override
    public String getBusinessName()
    {
      return mPhysicalDesign.getBusinessName();
    }

    @Override
    public String getDescription()
    {
      return mPhysicalDesign.getDescription();
    }

    @Override
    public String getName()
    {
      return mPhysicalDesign.getName();
    }

    @Override
    public void setBusinessName(String pBusinessName)
    {
      // Business name and description are stored on the design, so an update made here is visible
      // at once through getPhysicalDesign and through any other spec built over the same design.
      mPhysicalDesign.setBusinessName(pBusinessName);
    }

    @Override
    public void setDescription(String pDescription)
    {
      mPhysicalDesign.setDescription(pDescription); 
    }

    @Override
    public String getStrongTypeClassName()
    {
      return mPhysicalDesign.getStrongTypeClassName();
    }

    /**
     * The child class name goes to the design unchanged; this class adds no rule of its own for
     * deriving the child namespace.
     */
    public String getChildNamespaceId(String pChildClassName)
    {
      return mPhysicalDesign.getChildNamespaceId(pChildClassName);
    }

    public void delete()
    {
      // Deletion happens on the design. The spec keeps its reference afterward, so later calls
      // still reach that design in whatever state delete leaves it.
      mPhysicalDesign.delete();
    }

    @Override
    public String getGUID()
    {
      return mPhysicalDesign.getGUID();
    }

    @Override
    public List<Property> getProperties()
    {
      // Property lists are returned exactly as the design yields them. This class makes no copy,
      // so whether edits to a returned list reach the design depends only on the design.
      return mPhysicalDesign.getProperties();
    }

    @Override
    public Number getInternalId()
    {
      return mPhysicalDesign.getInternalId();
    }

    public List<Property> getProperties(boolean pAll)
    {
      return mPhysicalDesign.getProperties(pAll);
    }

    @Override
    public List<Property> getDisplayableProperties()
    {
      return mPhysicalDesign.getDisplayableProperties();
    }

    @Override
    public boolean validate()
    {
      // Validation runs on the design, and its boolean is returned unchanged. Validating the spec
      // and validating the design are the same operation.
      return mPhysicalDesign.validate();
    }

    @Override
    public List<Property> getAllProperties()
    {
      return mPhysicalDesign.getAllProperties();
    }

    public void clearIssueCache()
    {
      // The issue cache belongs to the design. Clearing, adding and reading issues or errors
      // through the spec all act on the design's cache, so an issue added here also appears in the
      // design's own cached lists and validation message.
      mPhysicalDesign.clearIssueCache();
    }

    public List<Property> getAllProperties(boolean pAll)
    {
      return mPhysicalDesign.getAllProperties(pAll);
    }

    @Override
    public List<RootIssue> getCachedIssues()
    {
      return mPhysicalDesign.getCachedIssues();
    }

    public List<RootIssue> getCachedErrors()
    {
      return mPhysicalDesign.getCachedErrors();
    }

    public List<IMapReferenceOwner> getAllPropertyMapReferenceOwners() throws MappingException,
                                                                       AdapterException
    {
      // MappingException and AdapterException from the design propagate unchanged. This class
      // never wraps, catches or retries a delegated call.
      return mPhysicalDesign.getAllPropertyMapReferenceOwners();
    }

    public void addCachedIssues(List<RootIssue> pIssues)
    {
      mPhysicalDesign.addCachedIssues(pIssues);
    }

    public void addCachedIssue(RootIssue pIssue)
    {
      mPhysicalDesign.addCachedIssue(pIssue);
    }

    public String getCachedValidationErrorMessage()
    {
      return mPhysicalDesign.getCachedValidationErrorMessage();
    }

    public List<Property> internalGetAllProperties(boolean pStore)
    {
      // Internal property access reaches the design's own internal path. The boolean goes through
      // untouched, and the spec provides no separately guarded variant.
      return mPhysicalDesign.internalGetAllProperties(pStore);
    }

    @Override
    public boolean equals(Object pObject)
    {
      // Equality is decided by the design's equals, applied to the argument exactly as passed. The
      // argument is not unwrapped, so comparing against a DeploymentSpec depends on how the
      // design's equals treats that type.
      return mPhysicalDesign.equals(pObject);
    }

    @Override
    public int hashCode()
    {
      // Hashing matches the design's hash code, so a spec, its design, and two specs over one
      // design all produce the same value. When specs are used as hash keys, the design's hashing
      // rules apply.
      return mPhysicalDesign.hashCode();
    }

    public Object getPropertyMetadataOwner() throws MapComponentException
    {
      // The property-metadata owner is the design's. Property definitions are looked up as if the
      // design had been asked directly.
      return mPhysicalDesign.getPropertyMetadataOwner();
    }

    @Override
    public Object getPropertyValue(String pName) throws PropertyException
    {
      // Untyped and typed property reads and writes all go to the design, so name lookup, type
      // checking and PropertyException reporting follow the design's rules, and a value set here
      // is read back identically from the design.
      return mPhysicalDesign.getPropertyValue( pName);
    }

    @Override
    public void dump()
    {
      // Each dump overload reproduces the design's output with the same target and options, so a
      // dump shows the design and no separate spec object.
      mPhysicalDesign.dump();
    }

    @Override
    public void setPropertyValue(String pName,
                                 Object pValue) throws PropertyException
    {
      mPhysicalDesign.setPropertyValue( pName,  pValue);
    }

    @Override
    public void dump(OutputStream pOut)
    {
      mPhysicalDesign.dump( pOut);
    }

    public void dump(Logger pLogger,
                     Level pLevel)
    {
      mPhysicalDesign.dump( pLogger,  pLevel);
    }

    public void adjustPropertyPersistency(Property pProp)
    {
      mPhysicalDesign.adjustPropertyPersistency( pProp);
    }

    public String dumpToString()
    {
      return mPhysicalDesign.dumpToString();
    }

    public void internalSetPropertyValue(String pName,
                                         Object pValue) throws PropertyException
    {
      // The internal setter reaches the design's internal write path. Any difference from
      // setPropertyValue lies in the design, not here.
      mPhysicalDesign.internalSetPropertyValue( pName, pValue);
    }

    @Override
    public IRepositoryEntity getSecurityContainer()
    {
      return mPhysicalDesign.getSecurityContainer();
    }

    public void initForGeneration() throws MappingException,
                                   AdapterException
    {
      // Generation setup runs on the design, and its exceptions propagate. Callers that need it
      // before generation must call it here or on the design, since the two are one.
      mPhysicalDesign.initForGeneration();
    }

    public void setCachedSyncState(IMappingObject.SyncState pState)
    {
      // Cached and computed sync states and the sync-required flag all live on the design. Setting
      // one here changes what every view of that design reports.
      mPhysicalDesign.setCachedSyncState( pState);
    }

    public IMappingObject.SyncState getCachedSyncState()
    {
      return mPhysicalDesign.getCachedSyncState();
    }

    @Override
    public IMappingObject.SyncState getSyncState()
    {
      return mPhysicalDesign.getSyncState();
    }

    public void setSyncRequired(boolean pSyncRequired)
    {
      mPhysicalDesign.setSyncRequired( pSyncRequired);
    }

    public boolean isSyncRequired()
    {
      return mPhysicalDesign.isSyncRequired();
    }

    public boolean isReordered()
    {
      return mPhysicalDesign.isReordered();
    }

    public IContext getOptimizationContext() throws AdapterException 
    {
      // The optimization context can be set by object, name or code and read back as an object or
      // a name. Every form goes to the design, which resolves names or codes and raises any
      // AdapterException or MappingException.
      return mPhysicalDesign.getOptimizationContext();
    }

    @Override
    public String getDisplayableObjectName()
    {
      return mPhysicalDesign.getDisplayableObjectName();
    }

    @Override
    public boolean getBooleanPropertyValue(String pName) throws PropertyException
    {
      return mPhysicalDesign.getBooleanPropertyValue( pName);
    }

    public void handleMapChangeEvent(MapChangeEvent pEvent) throws MappingException,
                                                                      AdapterException
    {
      // Change events are handled by the design, so the spec itself never reacts separately to map
      // changes.
      mPhysicalDesign.handleMapChangeEvent( pEvent);
    }

    public String getOptimizationContextName()
    {
      return mPhysicalDesign.getOptimizationContextName();
    }

    @Override
    public Integer getIntPropertyValue(String pName) throws PropertyException
    {
      return mPhysicalDesign.getIntPropertyValue( pName);
    }

    @Override
    public IPropertyDefinitionOwner getPropertyDefinitionOwner()
    {
      return mPhysicalDesign.getPropertyDefinitionOwner();
    }

    public void setOptimizationContextByName(String pContextName) throws AdapterException,
                                                                         MappingException
    {
      mPhysicalDesign.setOptimizationContextByName( pContextName);
    }

    @Override
    public String getStringPropertyValue(String pName) throws PropertyException
    {
      return mPhysicalDesign.getStringPropertyValue( pName);
    }

    @Override
    public void setIntPropertyValue(String pName,
                                    int pValue) throws PropertyException
    {
      mPhysicalDesign.setIntPropertyValue( pName, pValue);
    }

    @Override
    public MapRootContainer getRootContainer()
    {
      return mPhysicalDesign.getRootContainer();
    }

    @Override
    public MapExpression getExpressionPropertyValue(String pName) throws PropertyException
    {
      return mPhysicalDesign.getExpressionPropertyValue( pName);
    }

    public void setExecutionContext(IContext pContext)
    {
      // The execution context is stored on the design and read back from it. getExecutionContext
      // may throw AdapterException, which is propagated.
      mPhysicalDesign.setExecutionContext( pContext);
    }

    public IFCORoot getFCOContainer()
    {
      // The first-class container, security container, root container and adapter are the
      // design's, so this view sits at the same place in the repository as its design.
      return mPhysicalDesign.getFCOContainer();
    }

    public IContext getExecutionContext() throws AdapterException {
      return mPhysicalDesign.getExecutionContext();
    }

    public IModelObjectReference getPropertyValueReference(String pName) throws PropertyException
    {
      return mPhysicalDesign.getPropertyValueReference( pName);
    }

    @Override
    public AdapterBase getAdapter() throws AdapterException
    {
      return mPhysicalDesign.getAdapter();
    }

    public void setStagingLocationName(String pLocationName) throws MappingException,
                                                                    AdapterException
    {
      // The staging location name goes to the design, which resolves it. Lookup failures arrive as
      // MappingException or AdapterException.
      mPhysicalDesign.setStagingLocationName( pLocationName); 
    }

    @Override
    public void setBooleanPropertyValue(String pName,
                                        boolean pValue) throws PropertyException
    {
      mPhysicalDesign.setBooleanPropertyValue( pName, pValue);
    }

    @Override
    public Property getProperty(String pName) throws PropertyException
    {
      return mPhysicalDesign.getProperty( pName);
    }

    public boolean hasAdapter()
    {
      return mPhysicalDesign.hasAdapter();
    }

    public ExecutionUnit getPresetStagingExecutionUnit() throws AdapterException,
                                                                MappingException
    {
      // Preset staging execution unit and location are read from the design, together with any
      // exceptions it raises.
      return mPhysicalDesign.getPresetStagingExecutionUnit();
    }

    @Override
    public boolean isPropertyDefined(String pName)
    {
      return mPhysicalDesign.isPropertyDefined( pName);
    }

    public boolean internalIsPropertyDefined(String pName)
    {
      return mPhysicalDesign.internalIsPropertyDefined( pName);
    }

    @Override
    public void addProperty(Property pProp) throws PropertyException
    {
      // Adding and removing properties changes the design's property set. A property added through
      // one view is defined for every other view of the same design.
      mPhysicalDesign.addProperty( pProp);
    }

    public boolean isNew()
    {
      return mPhysicalDesign.isNew();
    }

    @Override
    public void removeProperty(String pName) throws PropertyException
    {
      mPhysicalDesign.removeProperty( pName);
    }

    public void removeProperty(Property pProp)
    {
      mPhysicalDesign.removeProperty( pProp);
    }

    public void removeAllProperties()
    {
      mPhysicalDesign.removeAllProperties();
    }

    public ILocation getPresetStagingLocation() throws PropertyException,
                                                       AdapterException
    {
      return mPhysicalDesign.getPresetStagingLocation();
    }

    public void setOptimizationContextByCode(String pContextCode) throws AdapterException,
                                                                         MappingException
    {
      mPhysicalDesign.setOptimizationContextByCode( pContextCode);
    }

    public List<String> getAllContextNames() throws AdapterException
    {
      return mPhysicalDesign.getAllContextNames();
    }

    public List<String> getAllLocationNames() throws AdapterException
    {
      return mPhysicalDesign.getAllLocationNames();
    }

    public void setOptimizationContext(IContext pOptimizationContext) throws MappingException,
                                                                             AdapterException
    {
      mPhysicalDesign.setOptimizationContext( pOptimizationContext);
    }

    @Override
    public Property createProperty(PropertyDefinition pPropDef) throws MappingException
    {
      // Both createProperty overloads let the design build the property, from a definition or from
      // a type and name. Whether the result is also attached to the design is up to the design.
      return mPhysicalDesign.createProperty( pPropDef);
    }

    public Set<MapPhysicalNode> findNodes(String pLogicalNameOrFullPath) throws MapComponentException
    {
      // The findNodes and findNode overloads pass a logical name or full path, a logical
      // component, or a connector point, with an optional stack, to the design. The stack object
      // itself is handed over, so any pushes or pops the design makes are seen by the caller.
      return mPhysicalDesign.findNodes( pLogicalNameOrFullPath);
    }

    public Property createProperty(PropertyDefinition.PropertyType pPropertyType,
                                   String pName) throws MappingException
    {
      return mPhysicalDesign.createProperty( pPropertyType,  pName);
    }

    @Override
    public Object invokeMethod(String pMethodName,
                               Object... pArgs) throws PropertyException
    {
      // The varargs array is forwarded as a single array, so the design sees the same argument
      // count and order the caller supplied.
      return mPhysicalDesign.invokeMethod( pMethodName,  pArgs);
    }

    public Set<MapPhysicalNode> findNodes(String pLogicalNameOrFullPath,
                                          Stack<IMapSignatureOwnerHolder> pRmcStack) throws MapComponentException
    {
      return mPhysicalDesign.findNodes( pLogicalNameOrFullPath,  pRmcStack);
    }

    public Set<MapPhysicalNode> findNodes(IMapComponent pComponent,
                                          Stack<IMapSignatureOwnerHolder> pRmcStack)
    {
      return mPhysicalDesign.findNodes( pComponent,  pRmcStack);
    }

    public void onSave()
    {
      // Save handling runs on the design; this class has no save step of its own.
      mPhysicalDesign.onSave();
    }

    public Set<MapPhysicalNode> findNodes(MapConnectorPoint pLogicalCP,
                                          Stack<IMapSignatureOwnerHolder> pRmcStack) throws AdapterException,
                                                                                            MappingException
    {
      return mPhysicalDesign.findNodes( pLogicalCP, pRmcStack);
    }

    @Override
    public boolean validateProperties(List<RootIssue> pResult,
                                      boolean pDeepScan)
    {
      // Validation issues are appended to the caller's list by the design. The deep-scan flag and
      // the returned boolean pass through unchanged.
      return mPhysicalDesign.validateProperties( pResult, pDeepScan);
    }

    public void initiateDynamicProperties() throws PropertyException
    {
      // Dynamic properties are set up on the design, so they appear in every property list read
      // through this view.
      mPhysicalDesign.initiateDynamicProperties();
    }

    public MapPhysicalNode findNode(String pLogicalNameOrFullPath,
                                    MapPhysicalNode pReferenceNode) throws MapComponentException,
                                                                           MapPhysicalException
    {
      return mPhysicalDesign.findNode( pLogicalNameOrFullPath,  pReferenceNode);
    }

    public MapPhysicalNode findNodeWithTarget(IMapComponent pLogicalComponent,
                                              MapPhysicalNode pTarget) throws MapPhysicalException
    {
      return mPhysicalDesign.findNodeWithTarget(pLogicalComponent, pTarget);
    }

    public MapPhysicalNode findNode(IMapComponent pLogicalComponent) throws MapPhysicalException
    {
      return mPhysicalDesign.findNode( pLogicalComponent);
    }

    public MapPhysicalNode findNode(IMapComponent pLogicalComponent,
                                    Stack<IMapSignatureOwnerHolder> pRmcStack) throws MapPhysicalException
    {
      return mPhysicalDesign.findNode( pLogicalComponent,  pRmcStack);
    }

    public MapPhysicalNode findNode(MapConnectorPoint pLogicalCP) throws AdapterException,
                                                                         MappingException
    {
      return mPhysicalDesign.findNode( pLogicalCP);
    }

    public MapPhysicalNode findNode(MapConnectorPoint pLogicalCP,
                                    Stack<IMapSignatureOwnerHolder> pRmcStack) throws AdapterException,
                                                                                      MappingException
    {
      return mPhysicalDesign.findNode( pLogicalCP,  pRmcStack);
    }

    public MapPhysicalNode findAPNode(IMapComponent pComponent)
    {
      // Lookups for nodes by component, name, partial name or stage table name all search the
      // design's nodes. A missing node is reported in the way the design reports it.
      return mPhysicalDesign.findAPNode( pComponent);
    }

    public MapPhysicalNode findNodeByName(String pNodeName)
    {
      return mPhysicalDesign.findNodeByName( pNodeName);
    }

    public MapPhysicalNode findNodeByPartialName(String pNodeName)
    {
      return mPhysicalDesign.findNodeByPartialName( pNodeName);
    }

    public ExecutionUnit getExecutionUnit(String pExUnitName)
    {
      // Execution units are looked up by name on the design, and by location object or location
      // name. Only the name-based location lookup declares AdapterException.
      return mPhysicalDesign.getExecutionUnit( pExUnitName);
    }

    public void resetSpec(List<RootIssue> pIssues) throws MappingException,
                                                          AdapterException
    {
      // Both resetSpec overloads reset the design itself. The overload taking a list lets the
      // design record issues in the caller's list.
      mPhysicalDesign.resetSpec( pIssues);
    }

    public void resetSpec() throws MappingException,
                                   AdapterException
    {
      mPhysicalDesign.resetSpec();
    }

    public ILocation findLocation(String pLocationName) throws AdapterException
    {
      // Location lookup by name is done by the design, which may raise AdapterException.
      return mPhysicalDesign.findLocation( pLocationName);
    }

    public Set<ExecutionUnit> getExecutionUnitsForLoc(ILocation pLocation)
    {
      return mPhysicalDesign.getExecutionUnitsForLoc( pLocation);
    }

    public Set<ExecutionUnit> getExecutionUnitsForLocName(String pName) throws AdapterException
    {
      return mPhysicalDesign.getExecutionUnitsForLocName( pName);
    }

    public boolean moveNodes(List<MapPhysicalNode> pNodes,
                             ExecutionUnit pTargetExUnit,
                             List<RootIssue> pErrors)
    {
      // Nodes, target unit and error list go to the design. Errors are collected in the caller's
      // list, and the returned boolean is the design's answer.
      return mPhysicalDesign.moveNodes( pNodes,  pTargetExUnit,  pErrors);
    }

    public List<MapPhysicalNode> getAllAPNodes()
    {
      // Access-point and target node lists come straight from the design.
      return mPhysicalDesign.getAllAPNodes();
    }

    public void removeAllNodes() throws MappingException,
                                        AdapterException
    {
      // Removing all nodes and resetting knowledge-module assignments both change the design and
      // so affect every view of it.
      mPhysicalDesign.removeAllNodes();
    }

    public void resetAllKMAssignments() throws MappingException,
                                               AdapterException
    {
      mPhysicalDesign.resetAllKMAssignments();
    }

    public List<MapPhysicalNode> getTargetNodes()
    {
      return mPhysicalDesign.getTargetNodes();
    }

    public List<List<MapPhysicalNode>> getTreeNavigationLists() throws MapComponentException
    {
      // The tree navigation lists are built by the design. MapComponentException propagates.
      return mPhysicalDesign.getTreeNavigationLists();
    }

    public void syncWithLogicalMapping(List<RootIssue> pResult) throws MappingException,
                                                                       AdapterException
    {
      // The three syncWithLogicalMapping overloads differ only in whether a result list and a
      // silent flag are supplied. Each sends them to the matching design overload unchanged.
      mPhysicalDesign.syncWithLogicalMapping( pResult);
    }

    public void syncWithLogicalMapping(List<RootIssue> pErrors,
                                       boolean pSilent) throws MappingException,
                                                               AdapterException
    {
      mPhysicalDesign.syncWithLogicalMapping( pErrors,  pSilent);
    }

    public void syncWithLogicalMapping() throws MappingException,
                                                AdapterException
    {
      mPhysicalDesign.syncWithLogicalMapping();
    }

    public List<MapPhysicalNode> getPhysicalNodes()
    {
      return mPhysicalDesign.getPhysicalNodes();
    }

    public void addExecutionUnit(ExecutionUnit pExUnit) throws AdapterException
    {
      // Execution units are added to and removed from the design's own collection.
      // AdapterException from the design propagates.
      mPhysicalDesign.addExecutionUnit(pExUnit);
    }

    public void removeExecutionUnit(ExecutionUnit pExUnit) throws AdapterException
    {
      mPhysicalDesign.removeExecutionUnit(pExUnit);
    }

    public void removeAllExecutionUnits() throws AdapterException
    {
      mPhysicalDesign.removeAllExecutionUnits();
    }

    public void removeAllExecutionUnitGroups()
    {
      // Removing all execution unit groups clears them on the design, so they vanish from every
      // view.
      mPhysicalDesign.removeAllExecutionUnitGroups();
    }

    public List<ExecutionUnit> getExecutionUnits()
    {
      return mPhysicalDesign.getExecutionUnits();
    }

    public List<ExecutionUnit> getSortedExecutionUnits() throws MappingException
    {
      // Sorted, source and target execution unit lists are computed by the design.
      // MappingException propagates.
      return mPhysicalDesign.getSortedExecutionUnits();
    }

    public List<ExecutionUnit> getSourceExecutionUnits() throws MappingException
    {
      return mPhysicalDesign.getSourceExecutionUnits();
    }

    public List<ExecutionUnit> getTargetExecutionUnits() throws MappingException
    {
      return mPhysicalDesign.getTargetExecutionUnits();
    }

    public ExecutionUnit createExecutionUnit(ILocation pLocation) throws MappingException,
                                                                         AdapterException
    {
      // A new execution unit for the location is created by the design, which decides how it is
      // named and registered.
      return mPhysicalDesign.createExecutionUnit( pLocation);
    }

    @Override
    public void setName(String pName) throws MappingException
    {
      // Renaming goes through the design, so a MappingException it raises reaches the caller
      // unchanged.
      mPhysicalDesign.setName( pName);
    }

    public ExecutionUnit findExecutionUnit(String pExUnitNameOrFullName)
    {
      return mPhysicalDesign.findExecutionUnit( pExUnitNameOrFullName);
    }

    public MapPhysicalNode findNodeWithStageTableName(String pTableName) throws MapPhysicalException,
                                                                                MapComponentException
    {
      return mPhysicalDesign.findNodeWithStageTableName( pTableName);
    }

    @Override
    public IPropertyOwner getOwner()
    {
      return mPhysicalDesign.getOwner();
    }

    public Mapping getMapping()
    {
      // The owning mapping is the design's mapping, so a spec and its design always report the
      // same mapping.
      return mPhysicalDesign.getMapping();
    }

    @Override
    public boolean validate(List<RootIssue> pResult,
                            boolean pDeepScan)
    {
      // Both validate overloads append issues to the caller's list. The three-argument form also
      // passes the mapping used as validation context.
      return mPhysicalDesign.validate( pResult, pDeepScan);
    }

    @Override
    public boolean validate(List<RootIssue> pResult,
                            boolean pDeepScan,
                            Mapping pContextMapping)
    {
      return mPhysicalDesign.validate( pResult, pDeepScan, pContextMapping);
    }

    public void dump(OutputStream pOut,
                     boolean pFull)
    {
      mPhysicalDesign.dump( pOut, pFull);
    }

    public void dump(Level pLevel)
    {
      mPhysicalDesign.dump( pLevel);
    }

    @Override
    public String getDisplayableTypeName()
    {
      return mPhysicalDesign.getDisplayableTypeName();
    }

    public ExecutionUnitGroup createExecutionUnitGroup(String pGroupName) throws MappingException
    {
      // Execution unit groups are created, listed and found on the design. A unique group name is
      // also generated by the design, based on its existing groups.
      return mPhysicalDesign.createExecutionUnitGroup( pGroupName);
    }

    public List<ExecutionUnitGroup> getExecutionUnitGroups()
    {
      return mPhysicalDesign.getExecutionUnitGroups();
    }

    public ExecutionUnitGroup findExecutionUnitGroup(String pName)
    {
      return mPhysicalDesign.findExecutionUnitGroup( pName);
    }

    public String generateUniqueExecutionUnitGroupName(String pName) throws MapPhysicalException
    {
      return mPhysicalDesign.generateUniqueExecutionUnitGroupName( pName);
    }

    public void addScenario(IScenario pScen) throws MapComponentException,
                                                    AdapterException
    {
      // Scenarios are attached to, listed from, found on and removed from the design. Lookup can
      // use a name alone or a name with a version.
      mPhysicalDesign.addScenario( pScen);
    }

    public List<IScenario> getScenarios() throws AdapterException
    {
      return mPhysicalDesign.getScenarios();
    }

    public IScenario findScenario(String pScenName) throws AdapterException
    {
      return mPhysicalDesign.findScenario( pScenName);
    }

    public IScenario findScenario(String pScenName,
                                  String pScenVersion) throws AdapterException
    {
      return mPhysicalDesign.findScenario( pScenName,  pScenVersion);
    }

    public void removeScenario(IScenario scen)
    {
      mPhysicalDesign.removeScenario( scen);
    }

    @Override
    public String getDomainInterfaceType()
    {
      // Interface type, qualified name and full name are all the design's, so the spec is named
      // exactly like its design.
      return mPhysicalDesign.getDomainInterfaceType();
    }

    @Override
    public String getQualifiedName()
    {
      return mPhysicalDesign.getQualifiedName();
    }

    public String getFullName()
    {
      return mPhysicalDesign.getFullName();
    }

    @Override
    public IFolder getFolder()
    {
      // The folder is read from and stored on the design.
      return mPhysicalDesign.getFolder();
    }

    @Override
    public void setFolder(IFolder pFolder)
    {
      mPhysicalDesign.setFolder( pFolder);
    }

    public boolean isConcurrent()
    {
      // The concurrency setting has boolean and string forms that both go to the design. How the
      // string maps to the boolean is defined there.
      return mPhysicalDesign.isConcurrent();
    }

    public String getConcurrentString()
    {
      return mPhysicalDesign.getConcurrentString();
    }

    public void setConcurrent(boolean pConcurrent)
    {
      mPhysicalDesign.setConcurrent( pConcurrent);
    }

    public void setConcurrentString(String pConcurrent)
    {
      mPhysicalDesign.setConcurrentString( pConcurrent);
    }

    public boolean isCleanupOnError()
    {
      // The cleanup-on-error setting likewise has boolean and string forms, both held on the
      // design.
      return mPhysicalDesign.isCleanupOnError();
    }

    public String getCleanupOnErrorString()
    {
      return mPhysicalDesign.getCleanupOnErrorString();
    }

    public void setCleanupOnError(boolean pCleanupOnError)
    {
      mPhysicalDesign.setCleanupOnError( pCleanupOnError);
    }

    public void setCleanupOnErrorString(String pCleanupOnError)
    {
      mPhysicalDesign.setCleanupOnErrorString( pCleanupOnError);
    }

    public String getCollTableUniquenessDigits(MapPhysicalNode pNode)
    {
      // The node is passed to the design, which derives the uniqueness digits.
      return mPhysicalDesign.getCollTableUniquenessDigits( pNode);
    }

    public void notifyPropertyChange(MapChangeEvent.EventTime pEventTime,
                                     String pPropertyName,
                                     Property pLoadingTechnology,
                                     Object pOldValue,
                                     Object pNewValue) throws MappingException,
                                                              AdapterException
    {
      // The five arguments keep their order, so the parameter named pLoadingTechnology fills the
      // design's third slot, after the event time and property name and before the old and new
      // values.
      mPhysicalDesign.notifyPropertyChange( pEventTime,  pPropertyName,  pLoadingTechnology, pOldValue,  pNewValue);
    }

    public void setFrozen(boolean pFrozen)
    {
      // The frozen flag and its string form are held by the design. Freezing through one view
      // freezes every view of that design.
      mPhysicalDesign.setFrozen( pFrozen);
    }

    public boolean isFrozen()
    {
      return mPhysicalDesign.isFrozen();
    }

    public void setFrozenString(String pFrozenString)
    {
      mPhysicalDesign.setFrozenString( pFrozenString);
    }

    public String getFrozenString()
    {
      return mPhysicalDesign.getFrozenString();
    }

    public void deleteReferencesTo(IMapComponent pComponent)
    {
      // The three deleteReferencesTo overloads, for a component, a connector point and an
      // expression, each remove references on the design.
      mPhysicalDesign.deleteReferencesTo( pComponent);
    }

    public void deleteReferencesTo(MapConnectorPoint pCP)
    {
      mPhysicalDesign.deleteReferencesTo( pCP);
    }

    public void deleteReferencesTo(MapExpression pExp)
    {
      mPhysicalDesign.deleteReferencesTo( pExp);
    }

    public void resetIKMs() throws MappingException,
                                   AdapterException
    {
      // Integration knowledge-module reset is performed on the design. Exceptions propagate.
      mPhysicalDesign.resetIKMs();
    }

    public List<ExecutionUnit> getSourceExUnitList()
    {
      // Source, staging and target execution unit lists, and their string forms, come from the
      // design.
      return mPhysicalDesign.getSourceExUnitList();
    }

    public void internalRenewPhysicalDesign() throws MappingException,
                                                     AdapterException
    {
      // Renewing the physical design acts on the wrapped design in place. The spec keeps the same
      // reference afterward.
      mPhysicalDesign.internalRenewPhysicalDesign();
    }

    public List<ExecutionUnit> getStagingExUnitList()
    {
      return mPhysicalDesign.getStagingExUnitList();
    }

    public List<ExecutionUnit> getTargetExUnitList()
    {
      return mPhysicalDesign.getTargetExUnitList();
    }

    public String getSourceExUnitListString()
    {
      return mPhysicalDesign.getSourceExUnitListString();
    }

    public String getStagingExUnitListString()
    {
      return mPhysicalDesign.getStagingExUnitListString();
    }

    public String getTargetExUnitListString()
    {
      return mPhysicalDesign.getTargetExUnitListString();
    }

    @Override
    public List<MapReference> getAllMapReferences()
    {
      // Map references, their names, and reads and writes by name all use the design, which also
      // says whether it is a persistent reference owner.
      return mPhysicalDesign.getAllMapReferences();
    }

    @Override
    public List<String> getAllMapReferenceNames()
    {
      return mPhysicalDesign.getAllMapReferenceNames();
    }

    @Override
    public MapReference getReferenceValue(String pRefName)
    {
      return mPhysicalDesign.getReferenceValue( pRefName);
    }

    @Override
    public void setReferenceValue(String pName,
                                  MapReference pReference)
    {
      mPhysicalDesign.setReferenceValue( pName,  pReference);
    }

    @Override
    public boolean isPersistentReferenceOwner()
    {
      return mPhysicalDesign.isPersistentReferenceOwner();
    }

    @Override
    public String toString()
    {
      // The string form is the design's, so logs and messages show the design text with no sign
      // that it came through this view.
      return mPhysicalDesign.toString();
    }
    
    /**
     * Return the underlying MapPhysicalDesign
     */
    public MapPhysicalDesign getPhysicalDesign()
    {
      // Returns the same instance the spec wraps, not a copy. Changes made through it show through
      // this spec and through any other spec over that design.
      return mPhysicalDesign;
    }
    
    public static DeploymentSpec getDeploymentSpec(MapPhysicalDesign pPhysicalDesign)
    {
      // Builds a new wrapper on each call, so two calls with one design give two distinct objects
      // that share the design and compare by its equals.
      return new DeploymentSpec(pPhysicalDesign);
    }
    /**
     * Wraps each design in list order, one wrapper per element. For example, designs [A, B] give
     * [spec(A), spec(B)], and an empty list gives an empty list.
     */
    public static List<DeploymentSpec> getDeploymentSpecs(List<MapPhysicalDesign> pPhysicalDesigns)
    {
      // The result is a new ArrayList, separate from the input list. Adding to or removing from
      // either list afterward does not affect the other.
      List<DeploymentSpec> deps=new ArrayList<DeploymentSpec>();
      // A null input list makes this loop throw NullPointerException. A null element is wrapped as
      // given, and the failure appears only when that wrapper is first used.
      for(MapPhysicalDesign phys:pPhysicalDesigns)
      {
        deps.add(getDeploymentSpec(phys));
      }
      return deps;
    }

    @Override
    public IRepositoryEntity getParent()
    {
      // The parent entity is the design's parent, so the spec sits under the same repository
      // entity as its design.
      return mPhysicalDesign.getParent();
    }
}
