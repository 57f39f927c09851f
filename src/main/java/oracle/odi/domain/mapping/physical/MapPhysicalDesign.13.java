package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.util.OdiFeatureSelector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@AbstractSyntaxTree.MappingASTClass(
    descriptionKey="MappingASTClass.MapPhysicalDesign"
)
public class MapPhysicalDesign extends PropertyOwner implements IMapPhysicalDesign, IOdiScenarioSource, IMapReferenceOwner {
    
    public enum PushDirection {NO_PUSH, UPSTREAM, DOWNSTREAM}; 

    /**
     * Collection of execution units
     */
    @OneToMany(cascade = {CascadeType.ALL}, mappedBy = "mOwner")
    private List<ExecutionUnit> mExecutionUnits = new ArrayList<ExecutionUnit>();

    /**
     * Holder of the context reference
     */
    private ValueHolderInterface mContext = new ValueHolder();


    /**
     * Physical nodes grouped by the logical key of their component.
     * <p>
     * It is transient.
     */
    @Transient
    private Map<String, Set<MapPhysicalNode>> mPhysicalNodeMap = new LinkedHashMap<String, Set<MapPhysicalNode>>();

    
    /**
     * Joins unit names with commas, for example units A and B give "A,B"; an empty list gives "".
     */
    public String getSourceExUnitListString() {
        List<ExecutionUnit> sExUnits = this.getSourceExUnitList();
        String strSets = "";
        for (ExecutionUnit sExUnit : sExUnits) {
            if (strSets.length() > 0){
                strSets += ",";
            }
            strSets += sExUnit.getName();
        }
        return strSets;
    }

    public String getStagingExUnitListString() {
        List<ExecutionUnit> sExUnits = this.getStagingExUnitList();
        String strSets = "";
        for (ExecutionUnit sExUnit : sExUnits) {
            if (strSets.length() > 0){
                strSets += ",";
            }
            strSets += sExUnit.getName();
        }
        return strSets;    }

    public String getTargetExUnitListString() {
        List<ExecutionUnit> sExUnits = this.getTargetExUnitList();
        String strSets = "";
        for (ExecutionUnit sExUnit : sExUnits) {
            // Null entries are skipped, so they add neither a name nor a comma.
            if (sExUnit == null) continue;
            if (strSets.length() > 0){
                strSets += ",";
            }
            strSets += sExUnit.getName();
        }
        return strSets;
    }    

    
    /***
     * References used
     */
    @Override
    public List<MapReference> getAllMapReferences() {
        // Only the context reference is reported, and the list is empty when no context is set.
        List<MapReference> list = new ArrayList<MapReference>();
        MapReference ref = this.getContextReference();
        if (ref != null) list.add(ref);
        return list;
    }
    

    @Override
    public List<String> getAllMapReferenceNames() {
        List<String> list = new ArrayList<String>();
        // Must stay in step with the names accepted by setReferenceValue and getReferenceValue.
        list.add("mContext");
        return list;
    }
    

    @Override
    public void setReferenceValue(String refName, MapReference value) {
        if ("mContext".equals(refName)) {
            mContext.setValue(value);
            return;
        }
        // Any name other than "mContext" is rejected, so a new reference needs a branch here and
        // in getReferenceValue.
        throw new RuntimeException("Reference name does not exist in class " + this.getClass().getName()+":"+refName);           
    }
    
    @Override
    public MapReference getReferenceValue(String refName) { 
        if ("mContext".equals(refName)) {
            return this.getContextReference();
        }
        throw new RuntimeException("Reference name does not exist in class " + this.getClass().getName()+":"+refName);   
    }
    
   @Override
    public boolean isPersistentReferenceOwner() {
        return true;
    }      
    
    
    /**
     * Looks through the target component's children for one that is equal (via equals) to the
     * component passed in, and returns its position, or -1 if none is found.
     */
    private int calcChildNodeListPosition(
        ContextualComponentTreeNode targetComp, 
        ContextualComponentTreeNode childComp
    ) throws MapComponentException {
        List <ContextualComponentTreeNode> targetUpstreamComps = targetComp.getChildren();
        for (int i=0; i < targetUpstreamComps.size(); i++){
            // Matches by equals, not identity, and returns the first match.
            if (targetUpstreamComps.get(i).equals(childComp)) return i;
        }
        

        return -1;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " " + getFullName ();
    }

    public MapExpression getBeginCmd() throws PropertyException {
        return getExpressionPropertyValue("BEGIN_MAPPING_CMD");
    }


    public void setBeginCmd(String beginCmd) throws PropertyException {
        setPropertyValue("BEGIN_MAPPING_CMD", beginCmd);
    }


    public ITechnology getBeginCmdTechnology() throws PropertyException {
        Object propValue = getPropertyValue("BEGIN_MAPPING_CMD_TECH");
        if (propValue instanceof ITechnology) {
            return (ITechnology) propValue;
        } else {
            return null;
        }
    }
    
    public void setBeginCmdTechnology(ITechnology techno) throws PropertyException {
        setPropertyValue("BEGIN_MAPPING_CMD_TECH", techno);
        // Called for its side effect: a logical schema of another technology is cleared.
        getBeginCmdLogicalSchemas();    // Will ensure the technology matches with the mapping logical schema
    }
    

    public ILogicalSchema getBeginCmdLogicalSchema() throws PropertyException {
        Object propValue = getPropertyValue("BEGIN_MAPPING_CMD_LOCATION");
        if (propValue instanceof ILogicalSchema) {
            return (ILogicalSchema) propValue;
        } else {
            return null;
        }
    }

    /**
     * A schema whose technology differs from the chosen begin technology is ignored without error.
     * Null is always stored, and so is any schema when no technology is chosen.
     */
    public void setBeginCmdLogicalSchema(ILogicalSchema lSchema) throws PropertyException {
        if (lSchema != null) {
            ITechnology techno = getBeginCmdTechnology();
            if (techno != null){
                if (!techno.getInternalName().equals(lSchema.getTechnology().getInternalName())) return;
            }
        }
        setPropertyValue("BEGIN_MAPPING_CMD_LOCATION", lSchema);
    }
    
    public MapExpression getEndCmd() throws PropertyException {
        return getExpressionPropertyValue("END_MAPPING_CMD");
    }


    public void setEndCmd(String endCmd) throws PropertyException {
        setPropertyValue("END_MAPPING_CMD", endCmd);
    }

    public ITechnology getEndCmdTechnology() throws PropertyException {
        Object propValue = getPropertyValue("END_MAPPING_CMD_TECH");
        if (propValue instanceof ITechnology) {
            return (ITechnology) propValue;
        } else {
            return null;
        }
    }
    
    public void setEndCmdTechnology(ITechnology techno) throws PropertyException {
        setPropertyValue("END_MAPPING_CMD_TECH", techno);
        // Called for its side effect: a logical schema of another technology is cleared.
        getEndCmdLogicalSchemas();    // Will ensure the technology matches with the mapping logical schema
    }
    
    public ILogicalSchema getEndCmdLogicalSchema() throws PropertyException {
        Object propValue = getPropertyValue("END_MAPPING_CMD_LOCATION");
        if (propValue instanceof ILogicalSchema) {
            return (ILogicalSchema) propValue;
        } else {
            return null;
        }
    }

    /**
     * A schema whose technology differs from the chosen end technology is ignored without error.
     * Null is always stored, and so is any schema when no technology is chosen.
     */
    public void setEndCmdLogicalSchema(ILogicalSchema lSchema) throws PropertyException {
        if (lSchema != null) {
            ITechnology techno = getEndCmdTechnology();
            if (techno != null){
                if (!techno.getInternalName().equals(lSchema.getTechnology().getInternalName())) return;
            }
        }
        setPropertyValue("END_MAPPING_CMD_LOCATION", lSchema);
    }   
    
    public List<ITechnology> getAllTechnologies(){
        List<ITechnology> result = new ArrayList<ITechnology> ();
        // Add an empty "<None>" technology for the end & begin commands
        result.add(null);
        
        List<ITechnology> allTechnos  = 
            getAdapter().getGlobalObjectHelper().getAllTechnologies();
        if (allTechnos != null) {
            result.addAll(allTechnos);
        }
        // The null "<None>" entry compares as "" and therefore sorts first.
        Collections.sort(result, new Comparator<ITechnology>() {
            public int compare(ITechnology o1, ITechnology o2) {
                String o1Name = o1 == null ? "" : o1.getName();
                String o2Name = o2 == null ? "" : o2.getName();
                return o1Name.compareTo(o2Name);
            }
         });
        return result;
    }
    
    /***
     * Filters the available logical schemas proposed according to the technology.
     * Make sure that the begin command logical schema matches the expected set of schemas, or 
     * set it to null otherwise.
     * @return
     * @throws PropertyException
     */
    public List<ILogicalSchema> getBeginCmdLogicalSchemas() throws PropertyException {
        List<ILogicalSchema> result = new ArrayList<ILogicalSchema> ();
        // Add an empty "<None>" logicalSchema for the end & begin commands
        result.add(null);
        
        Set<String> schemaIds = null;
        List<ILogicalSchema> allLogicalSchemas = MappingUtils.getAllLogicalSchemas(getAdapter());
        if (allLogicalSchemas != null){
            ITechnology beginCMDTechno = getBeginCmdTechnology();
            if (beginCMDTechno==null) {
                result.addAll(allLogicalSchemas);
            } else {
                schemaIds = new HashSet<String>();
                for (ILogicalSchema ls:allLogicalSchemas){
                    if (ls.getTechnology().getInternalName().equals(beginCMDTechno.getInternalName())){
                        result.add(ls);
                        schemaIds.add(ls.getGlobalId());
                    }
                }
            }
        }
        // Make sure the logical schema is part of the calculated list or nullify it
        ILogicalSchema assignedBeginCmdSchema = getBeginCmdLogicalSchema();        
        if (assignedBeginCmdSchema != null && schemaIds != null){
            if (!schemaIds.contains(assignedBeginCmdSchema.getGlobalId())) {
                setPropertyValue("BEGIN_MAPPING_CMD_LOCATION", null);
            }
        }

        // The null "<None>" entry sorts as "" and so comes first, tied only with blank names.
        // Names are trimmed so leading spaces do not affect the order.
        Collections.sort(result, new Comparator<ILogicalSchema> () {
            public int compare(ILogicalSchema o1, ILogicalSchema o2) {
                String o1Name = o1 == null ? "" : o1.getName().trim();
                String o2Name = o2 == null ? "" : o2.getName().trim();
                return o1Name.compareTo(o2Name);
            }
        });
        return result;
    }    
    
    /***
     * Filters the available logical schemas proposed according to the technology.
     * @return
     * @throws PropertyException
     */
    public List<ILogicalSchema> getEndCmdLogicalSchemas() throws PropertyException {
        List<ILogicalSchema> result = new ArrayList<ILogicalSchema> ();
        // Add an empty "<None>" logicalSchema for the end & begin commands
        result.add(null);
        
        Set<String> schemaIds = null;
        List<ILogicalSchema> allLogicalSchemas = MappingUtils.getAllLogicalSchemas(getAdapter());
        if (allLogicalSchemas != null){
            ITechnology endCMDTechno = getEndCmdTechnology();
            if (endCMDTechno==null) {
                result.addAll(allLogicalSchemas);
            } else {
                schemaIds = new HashSet<String>();
                for (ILogicalSchema ls:allLogicalSchemas){
                    if (ls.getTechnology().getInternalName().equals(endCMDTechno.getInternalName())) {
                        result.add(ls);
                        schemaIds.add(ls.getGlobalId());
                    }
                }
            }
        }
        // Make sure the logical schema is part of the calculated list or nullify it
        ILogicalSchema assignedEndCmdSchema = getEndCmdLogicalSchema();        
        if (assignedEndCmdSchema != null && schemaIds != null){
            if (!schemaIds.contains(assignedEndCmdSchema.getGlobalId())) {
                setPropertyValue("END_MAPPING_CMD_LOCATION", null);
            }
        }
        
        Collections.sort(result, new Comparator<ILogicalSchema> () {
            public int compare(ILogicalSchema o1, ILogicalSchema o2) {
                String o1Name = o1 == null ? "" : o1.getName().trim();
                String o2Name = o2 == null ? "" : o2.getName().trim();
                return o1Name.compareTo(o2Name);
            }
        });
        return result;
    }

    /**
     * Callback invoked when the component identity of a component is about to change.
     * <p>
     * @see #componentIdentityHasChanged(IMapComponent, MapPhysicalNode)
     * 
     * @param comp the logical component which identity is about to change
     */
    public void componentIdentityWillChange(IMapComponent comp) {
        // Make sure physical node with the current logical ID is not remembered as a target or source node for the component
        String logicalKey = getLogicalKey(comp, null);
        if (logicalKey != null) {
            // Drops every node remembered under the old key, not just one. This must run before
            // the identity changes, because afterwards the old key can no longer be computed from
            // the component.
            mPhysicalNodeMap.remove(logicalKey);
        }
    }
    
    /**
     * Callback invoked when the identity of the logical component of a physical node has changed.
     * <p>
     * @see #componentIdentityWillChange(IMapComponent comp)
     * 
     * @param comp the logical component which identity has changed
     * @param affectedNode the physical node for which the component has changed id
     * 
     * @throws AdapterException if an error occurs while fetching the component logical location
     * @throws MappingException if the new logical ID of the physical node is invalid
     */
    public void componentIdentityHasChanged(IMapComponent comp, MapPhysicalNode affectedNode) throws AdapterException, MappingException {
        // Make sure that the affected node fetches the new component state, without any rmcStack
        ContextualComponent cComp = new ContextualComponent(comp, null);
        ContextualComponentTreeNode cCompTreeNode = new ContextualComponentTreeNode(cComp);
        affectedNode.setLogicalComponent(this, cCompTreeNode);

        // link the physical node with the new expression logical ID
        String logicalKey = getLogicalKey(comp, null);
        // Nodes are registered under the key computed after the change. A LinkedHashSet keeps them
        // unique and in insertion order.
        if (logicalKey != null) {
            Set<MapPhysicalNode> nodes = mPhysicalNodeMap.get(logicalKey);
            if (nodes == null){
                nodes = new LinkedHashSet<MapPhysicalNode>();
                mPhysicalNodeMap.put(logicalKey, nodes);
            }
            nodes.add(affectedNode);
        } 
    }
    
    
    private boolean doNotPushToSourceUnit(
        MapPhysicalNode node, 
        ContextualComponentTreeNode componentTree, 
        ILocation targetLocation,
        ILocation stagingLoc,
        ILocation upstreamLogicalLoc) throws AdapterException, MappingException 
    {
        boolean doNotPushToSourceUnit = false;
        ILocation nodeLocation = node.getLogicalLocation();
        boolean nodeHasFixedLogicalLoc = nodeLocation != null;
        // A node with a fixed logical location is never held back here, so every later test only
        // runs for nodes without one.
        if (nodeHasFixedLogicalLoc) return false;
        
        ILocation presetStagingLoc = getPresetStagingLocation();
        ITechnology upstreamTechno = (upstreamLogicalLoc == null) ? null : upstreamLogicalLoc.getTechnology();
        ITechnology targetTechno = (targetLocation == null) ? null : targetLocation.getTechnology();

        // This is only judged when both the upstream and target technologies are known; with
        // either one null the node counts as compatible.
        boolean upstreamTechnoNotCompatible = 
            (upstreamTechno != null && targetTechno != null && !nodeHasFixedLogicalLoc &&
                    !node.isValidNodeTechno(upstreamTechno, new ArrayList<RootIssue>()));
        // "Not recommended" is weighed only for a node that is compatible, not fixed to an
        // execution unit, and has a logical component.
        boolean upstreamTechnoNotRecommended = 
            (!upstreamTechnoNotCompatible && !node.isFixedExecutionUnit() && 
                    upstreamTechno != null && node.getLogicalComponent() != null && 
                    !node.getLogicalComponent().isRecommendedForTechnology(upstreamTechno, new ArrayList<RootIssue>()));
        boolean targetTechnoIsCompatible = targetTechno != null && 
            node.isValidNodeTechno(targetTechno, new ArrayList<RootIssue>());
        boolean presetStagingTechnoIsCompatible = presetStagingLoc != null &&
            node.isValidNodeTechno(presetStagingLoc.getTechnology(), new ArrayList<RootIssue>());
        boolean stagingOrTargetHint = node.getExecuteOnHint() == MapExpression.ExecuteOnLocation.STAGING ||
                node.getExecuteOnHint() == MapExpression.ExecuteOnLocation.TARGET;
        boolean sourceHint = node.getExecuteOnHint() == MapExpression.ExecuteOnLocation.SOURCE;
        
        
        //Determine whether anywhere upstream the directly connected
        // node is some other node that is to be executed on the target.
        // If there is then don't pull the node into the source unit.
        boolean sourceHasStagingOrTargetHint = false;
        // The upstream scan can only change the result when the node's own hint is not STAGING or
        // TARGET, so it is skipped in that case.
        if (!stagingOrTargetHint) {
            sourceHasStagingOrTargetHint = upstreamSourceHasStagingOrTargetHint(componentTree);
        }
        
        // The node stays out of the source unit in three cases. The first is when the upstream
        // technology is unusable or not recommended for it, and the target or preset staging
        // technology can run it. The second is when its own hint is STAGING or TARGET. The third
        // is when an upstream component carries such a hint and the node itself is not hinted to
        // SOURCE.
        doNotPushToSourceUnit = (
            (
                    !nodeHasFixedLogicalLoc &&
                    (upstreamTechnoNotCompatible || upstreamTechnoNotRecommended) && 
                    (targetTechnoIsCompatible || presetStagingTechnoIsCompatible)
            ) ||
            stagingOrTargetHint ||
            (sourceHasStagingOrTargetHint && !sourceHint)
        );
        
        return doNotPushToSourceUnit;
    }
    
    /**
     * Check if upstream of the specified node is some component that
     * is to be executed on the target.
     * @param compTreeNode
     * @return true if the source has a Staging or Target push hint.
     * @throws MappingException 
     */
    private boolean upstreamSourceHasStagingOrTargetHint(ContextualComponentTreeNode compTreeNode) throws MappingException {
        //start with reordering allowed for this subtree
        return upstreamSourceHasStagingOrTargetHint(compTreeNode, true);
    }
    
    /**
     * Walks direct children depth first and stops at the first child whose hint places it on the
     * target. Data storage children are skipped together with their whole subtree.
     */
    private boolean upstreamSourceHasStagingOrTargetHint(ContextualComponentTreeNode compTreeNode, boolean reorderingAllowed) throws MappingException {
        boolean sourceHasStagingOrTargetHint = false;
        IMapComponent comp = compTreeNode.getComponent();
        //Get the direct children of the compTreeNode
        List <ContextualComponentTreeNode> compTreeChildren = compTreeNode.getChildren();
        for (ContextualComponentTreeNode compTreeChild: compTreeChildren) {
            //Data storage components are not considered as having a hint.
            if (compTreeChild.getComponent().getComponentType().isDataStorageComponent()) continue; 
            IMapComponent upstreamComp = compTreeChild.getComponent();
            //update whether reordering is allowed or not
            reorderingAllowed = reorderingAllowed && isReorderingAllowed(comp, upstreamComp, PushDirection.UPSTREAM);
        
            MapExpression.ExecuteOnLocation hint = compTreeChild.getComponent().getExecuteOnHint();
            // A TARGET hint always counts. A STAGING hint counts only where reordering to push
            // past it is not allowed.
            if ((!reorderingAllowed && hint == MapExpression.ExecuteOnLocation.STAGING)
                    || (hint == MapExpression.ExecuteOnLocation.TARGET)) {
                sourceHasStagingOrTargetHint = true;
                break;
            } else {
                sourceHasStagingOrTargetHint = upstreamSourceHasStagingOrTargetHint(compTreeChild, reorderingAllowed);
            }
        }
        return sourceHasStagingOrTargetHint;
    }  
    
    /**
     * Check if any source child of the specified tree node is some component that
     * is to be executed on the Staging server, based only on the Staging ExecuteOnHint.
     * @param node the current physical node
     * @param compTreeNode the subtree of the design from this node.
     * @return true if the source has a Staging push hint.
     * @throws MappingException 
     */
    private boolean upstreamSourceHasStagingHint(MapPhysicalNode node, ContextualComponentTreeNode compTreeNode) throws MappingException {
        boolean sourceHasStagingHint = false;

        //Get all the source child nodes of the compTreeNode
        List <ContextualComponentTreeNode> compTreeChildren = compTreeNode.getAllSourceChildNodes();
        for (ContextualComponentTreeNode compTreeChild: compTreeChildren) {
            //Data storage components are not considered as having a hint.
            if (compTreeChild.getComponent().getComponentType().isDataStorageComponent()) continue; 
        
            MapExpression.ExecuteOnLocation hint = compTreeChild.getComponent().getExecuteOnHint();
            if (hint == MapExpression.ExecuteOnLocation.STAGING) {
                sourceHasStagingHint = true;
                break;
            }
        }
        return sourceHasStagingHint;
    }  
    
    /**
     * Check all upstream components to find an execution unit.
     * Note that our algorithm will only find an upstream EU if it is the only one.
     * 
     * @param compTreeNode Component tree node to traverse upstream to find execution units.
     * @return Execution unit found. Will return null if no upstream unit or if there are >1 exunits in the chain.
     */
    private ExecutionUnit findUpstreamExecutionUnit(ContextualComponentTreeNode compTreeNode){
        ExecutionUnit upstreamUnit = null;
        ExecutionUnit otherUpstreamUnit = null;

        List <ContextualComponentTreeNode> sourceCompNodes= compTreeNode.getChildren();
        for (ContextualComponentTreeNode sourceCompNode : sourceCompNodes) {
            upstreamUnit = null;
            //First check connectors upon which this component depends (upstream connectors)
            MapConnectorPoint sourceCP = sourceCompNode.getPoint();
            if (sourceCP != null) {
                MapPhysicalNode sourceNode = null;
                // A lookup failure is treated like a missing node, so the search falls back to
                // that child's own subtree.
                try {
                    sourceNode = findNode(sourceCP, sourceCompNode.getRMCStack());
                }catch(Exception e){
                    // ignore the exception and just handle null sourceNodes
                }
                if (sourceNode != null) {
                    upstreamUnit = sourceNode.getExecutionUnit();
                    if (upstreamUnit == null) {
                        break;
                    }
                    if (otherUpstreamUnit!= null && !otherUpstreamUnit.equals(upstreamUnit)) {
                        upstreamUnit = null;
                        break;
                    }
                } else {
                    //Check the sub trees of this node
                    upstreamUnit = findUpstreamExecutionUnit(sourceCompNode);
                } 
            }
            // Kept so the next child's unit can be compared with this one.
            otherUpstreamUnit = upstreamUnit;
        }
        return upstreamUnit;
    }
    

    /**
     * If toUnit already holds the node as an endpoint or source node, only the node itself is
     * moved. Otherwise, non-AP upstream nodes that share the node's current unit move with it.
     * With no current unit, no upstream node moves.
     */
    public void moveNodeAndSources(MapPhysicalNode node, ExecutionUnit toUnit, List<RootIssue> issues) throws MappingException {
        ExecutionUnit fromUnit = node.getExecutionUnit();
        List<MapPhysicalNode> toBeMovedNodes = new ArrayList<MapPhysicalNode>();
        
        // If the target execution unit already owns the node (as an endpoint or as a source node), we don't even
        // attempt to move the sources
        List<MapPhysicalNode> unitEndpointNodes = toUnit.getEndpointNodes();
        List<MapPhysicalNode> unitSrcNodes = toUnit.getSourceNodes();
        if (!unitEndpointNodes.contains(node) && !unitSrcNodes.contains(node)) {
            // Get the upstream nodes
            List<MapPhysicalNode> allUpstreamNodes = node.getAllUpstreamNodes();
            for (MapPhysicalNode upstreamNode : allUpstreamNodes) {
                // Skip the upstream AP nodes
                if (upstreamNode.isAPNode()) continue;
                // Upstream nodes located in the originating exec unit are moved along with the node
                if (fromUnit != null && fromUnit.equals(upstreamNode.getExecutionUnit())) {
                    toBeMovedNodes.add(upstreamNode);
                }
            }
        }
        // The node is always added after its upstream nodes.
        toBeMovedNodes.add(node);

        // The move is delegated to the node's own physical design, not necessarily this one.
        node.getPhysicalDesign().moveNodes(toBeMovedNodes, toUnit, issues);
    }

    public void setStreaming(boolean isStreaming) throws PropertyException {
        // refuse to set the streaming flag to true
        // if the mapping does not support streaming
        if(isStreaming && !isStreamable()) throw new PropertyException("MapPhysicalDesign.CannotEnableStreaming");
        
        setBooleanPropertyValue("streaming", isStreaming);
    }/* end of setStreaming method */


    public boolean isStreaming() throws PropertyException {
        return getBooleanPropertyValue("streaming");
    }/* end of isStreaming method */

    /** 
     * A mapping is streamable if it contains one streaming EU.
     */
    public boolean isStreamable() {
        // True as soon as any one execution unit is a streaming unit; false for a design with no
        // units.
        for(ExecutionUnit eu : (List<ExecutionUnit>)mExecutionUnits) {
            if(eu.isStreamingEU()) {
                return true;
            }
        }
        return false;
    }/* end of isStreamable method */


    /** 
     * Returns whether the streaming feature is enabled.
     */
    public boolean isStreamingFeatureEnabled(){
        return OdiFeatureSelector.ENABLE_STREAM_FEATURE;
    }

}
