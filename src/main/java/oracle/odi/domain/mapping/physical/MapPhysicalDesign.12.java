package oracle.odi.domain.mapping.physical;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import oracle.odi.domain.IGenerationValidator;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.project.IScenario;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.GenerationValidatorRegistry;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This persistent physical design belongs to a Mapping. It cascades all operations to its nodes,
 * execution units, groups and scenarios.
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign extends PropertyOwner implements IMapPhysicalDesign, IOdiScenarioSource,
                                                                IMapReferenceOwner {
    /*-------------------------------------------------------------------------*\
     * Private Fields.
    \*-------------------------------------------------------------------------*/
    
    private ValueHolderInterface mOwner = new ValueHolder();

    /**
     * The node list is owned through the nodes' mOwner field, and every operation cascades to it.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "mOwner")
    private List<MapPhysicalNode> mPhysicalNodes = new ArrayList<MapPhysicalNode>();

    /** The list of execution units in this physical design. */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "mOwner")
    private List<ExecutionUnit> mExecutionUnits = new ArrayList<ExecutionUnit>();

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "mOwner")
    private List<ExecutionUnitGroup> mExecutionUnitGroups = new ArrayList<ExecutionUnitGroup>();

    /**
     * Scenarios are linked back through scenarioDeploySpec rather than mOwner.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "scenarioDeploySpec")
    private List<IScenario> mScenarios = new ArrayList<IScenario>();

    @Transient
    private IContext mExecutionContext = null;
    private boolean mIsFrozen = false;
    @Transient
    private Map<String, Set<MapPhysicalNode>> mPhysicalNodeMap = new LinkedHashMap<String, Set<MapPhysicalNode>>();
    /**
     * The field is declared as a HashMap, but the LinkedHashMap instance keeps insertion order.
     */
    @Transient
    private HashMap<String, Set<ExecutionUnit>> mExecutionUnitMap = new LinkedHashMap<String, Set<ExecutionUnit>>();
    /** Whether the physical design is concurrent by default */
    private boolean mConcurrent;
    // Whether ExecutionUnits shall execute cleanup tasks in case of error.
    private boolean mCleanupOnError;
    /** Graph of all execution units, computed for the latest calculateSpec call. */
    @Transient
    private ExecutionUnitGraph mExecutionUnitGraph = null;
    /** Map of all execution units, filtered by location type (source/staging/target), computed for the latest calculateSpec call. */
    @Transient
    private Map<MapExpression.ExecuteOnLocation, List<ExecutionUnit>> mExecutionUnitMapByLocationType = null;
    /**
     * These hold names of removed nodes that name generation must not reuse. The field is
     * transient, so the set lasts only for this instance and is not cleared by
     * internalRenewPhysicalDesign.
     */
    @Transient
    private Set<String> mRemovedNodeNames = new LinkedHashSet<String>();
    /**
     * These hold names of removed groups, reserved the same way as removed node names.
     */
    @Transient
    private Set<String> mRemovedGroupNames = new LinkedHashSet<String>();
    @Transient
    private String mLogicalDefaultStagingLocationName = null;

    @Transient
    private boolean mInitPhysicalNodeMapDone = false;

    @Transient
    private boolean mInitSpecInProgress = false;
    @Transient
    private boolean mMoveInProgress = false;
    
    /**
     * Generate a unique node name.
     * 
     * @param physicalName  proposed name.
     * @param nodeId        id of the related node.
     * @return generated unique name.
     * @throws MapComponentException
     */
    protected String generateUniqueNodeName(String physicalName, Number nodeId) throws MapComponentException {
        // Node names default to a limit of 128 bytes.
        return generateUniqueNodeName(physicalName, nodeId, 128);
    }

    /**
     * Generate a unique node name.
     * 
     * @param physicalName  proposed name.
     * @param nodeId        id of the related node.
     * @param maxLen        max length to check.
     * @return generated unique name.
     * @throws MapComponentException 
     */
    protected String generateUniqueNodeName(String physicalName, Number nodeId, int maxLen) throws MapComponentException {
        boolean found = false;
        // The proposed name is uppercased and made valid before any uniqueness test, so the
        // returned name never keeps the caller's case.
        physicalName = MappingUtils.generateValidName(physicalName.toUpperCase(), true, true, maxLen);
        String proposedName = physicalName;
        int uniqueId = 1;

        while (found == false) {
            MapPhysicalNode originalMatchingNode = findNodeWithOriginalName(proposedName);
            Number originalMatchingNodeId = (originalMatchingNode == null) ? null : originalMatchingNode.getBigNumericId();
            // A candidate is accepted if the node that already has it as its original name is this
            // same node. Otherwise it must be unused as a current name, absent from the removed
            // names, and not any node's original name.
            if ((originalMatchingNodeId != null && originalMatchingNodeId.equals(nodeId)) ||
                (findNodeByName(proposedName) == null && mRemovedNodeNames.contains(proposedName) == false && originalMatchingNodeId == null)) {
                break;
            }
            // The base is cut to maxLen UTF-8 bytes before a numeric suffix is added. The check is
            // on byte length, not character count.
            if (SnpsStringTools.getByteLength(physicalName) > maxLen) {
                physicalName = SnpsStringTools.truncateWhenUTF8(physicalName, maxLen);
            }

            proposedName = MappingUtils.computeProposedName(physicalName, uniqueId++, true, maxLen);
            // The counter is checked after each suffix is built, so at most the bare name and
            // suffixes 1 through 999 are ever tested before the exception.
            if (uniqueId > 1000) {
                throw new MapComponentException("MapPhysicalDesign.UniqueNameNotFound", physicalName);
            }
        }
        return proposedName;
    }

    /**
     * Find node by original name.
     * 
     * @param originalName original name.
     * @return physical node found, null if not found.
     */
    protected MapPhysicalNode findNodeWithOriginalName(String originalName) {
        for (MapPhysicalNode node : getPhysicalNodes()) {
            if (node.getOriginalName().equals(originalName)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Check whether the name is unique.
     * 
     * @param proposedName    proposed name.
     * @return true if the name is unique else false.
     * @throws MapComponentException
     */
    protected boolean isUniqueNodeName(String proposedName) throws MapComponentException {
        // A name held by a removed node still counts as taken.
        if (findNodeByName(proposedName) == null && mRemovedNodeNames.contains(proposedName) == false) {
            return true;
        }
        else {
            return false;
        }
    }

    public ExecutionUnit findExecutionUnit(String name) {
        for (ExecutionUnit exUnit : mExecutionUnits) {
            if (exUnit.getName().equals(name)) {
                return exUnit;
            }
        }
        return null;
    }
    
    /**
     * Finds an access point by its stage table name.
     * 
     * @param stageTableName the stage table name.
     * 
     * @return the access point node or null if not found.
     * @throws MapComponentException 
     * @throws MapPhysicalException 
     */
    public MapPhysicalNode findNodeWithStageTableName(String stageTableName) throws MapPhysicalException, MapComponentException {
        List<MapPhysicalNode> nodes = getAllAPNodes();
        for (MapPhysicalNode node : nodes) {
            // The node type is checked again, so only AP nodes with an equal stage table name
            // match. A null stageTableName throws NullPointerException.
            if (node.getNodeType() == MapPhysicalNode.PhysicalNodeType.AP && stageTableName.equals(node.getStageTableName())) {
                return node;
            }
        }
        return null;
    }   

    @Override
    public IPropertyOwner getOwner() {
        // The owner is read through the value holder rather than a direct reference.
        return (IPropertyOwner) getValueHolderValue(mOwner);
    }
    
    /**
     * Get the mapping.
     * 
     * @return the mapping.
     */
    public Mapping getMapping() {
        // This throws ClassCastException if the owner is not a Mapping.
        return (Mapping)getOwner();
    }

    /**
     * Perform validation on this physical design, recalculating it first and checking generation.
     * 
     * @param  result The list where the result of the validation will be added.
     * 
     * @param  debug  Whether informational issues are added as well.
     *  
     * @return The result of the property validation.
     * 
     */
    @Override
    public boolean validate(List<RootIssue> result, boolean debug) {
        // This public path always recalculates the design before validating it.
        boolean checkGeneration = true;
        boolean skipRecalc = false;
        return validate(result, skipRecalc, checkGeneration, debug);
    }

    /**
     * Perform validation on this physical design, recalculating it first.
     * 
     * @param  result The list where the result of the validation will be added.
     * 
     * @param checkGeneration flag to check for generation.
     * 
     * @param  debug  Whether informational issues are added as well.
     *  
     * @return The result of the property validation.
     * 
     */
    public boolean validate(List<RootIssue> result, boolean checkGeneration, boolean debug) {
        boolean skipRecalc = false;
        return validate(result, skipRecalc, checkGeneration, debug);
    }
    
    public void dump(OutputStream ostream, boolean skipRecalc) {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        boolean debug = true;
        // Generation is never checked when dumping. Recalculation is up to the caller.
        boolean generateCheck = false;
        validate(issues, skipRecalc, generateCheck, debug);
        displayIssues(issues, ostream, true);
    }
    
    @Override
    public void dump(Level level) {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        boolean debug = true;
        boolean generateCheck = false;
        // This dump never recalculates and never checks generation.
        boolean skipRecalc = true;
        validate(issues, skipRecalc, generateCheck, debug);
        displayIssues(issues, true, level);
    }    
    
    private boolean validate(List<RootIssue> result, boolean skipRecalc, boolean checkGeneration, boolean debug) {
        boolean foundError = false;
        
        try {
        // Recalculation failures become issues, and validation of properties and units still goes
        // on.
        if (!skipRecalc) {
            calculateSpec(result, null);
            calculateSpecPostProcessing(result);
        }
        } catch (Exception ex) {
            result.add(new RootIssue(ex));
        }
        
        if (debug) {
            RootIssue info = new RootIssue(RootIssue.Level.INFO, "Validating Physical Mapping Design '" + getName() + "'");
            result.add(info);
        }
        RootIssue.incIndentLevel();
        
        // Validate the properties
        foundError |= validateProperties(result, debug);
        RootIssue.decIndentLevel();

        RootIssue.incIndentLevel();
        List<ExecutionUnit> exUnits = new ArrayList<ExecutionUnit>();
        try {
            exUnits = getSortedExecutionUnits();
        } catch (Exception ex) {
            OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
            result.add(new RootIssue(ex));
        }
        // Units are validated in the reverse of the sorted order. If sorting failed, the list is
        // empty and no unit is validated.
        Collections.reverse(exUnits);
        for (ExecutionUnit exUnit : exUnits) {
            exUnit.validate(result, debug);
        }
        RootIssue.decIndentLevel();
        
        // validate preset staging zone to see if it does not match target location
        try {
            ILocation presetLoc = getPresetStagingLocation();
            if (presetLoc != null) {
                RootIssue.incIndentLevel();
                List<MapPhysicalNode> nodes = getTargetNodes();
                for (MapPhysicalNode node : nodes) {
                    ILocation tgtNodeLoc = node.getLocation();
                    // One warning is added for each target node whose location matches the preset
                    // staging location in the current execution context.
                    if (presetLoc.executableLocationEquals(tgtNodeLoc, getExecutionContext())) {
                        RootIssue info = new RootIssue(RootIssue.Level.WARNING, "PresetStagingLocEqualsTaget");
                        result.add(info);
                    }
                }
                RootIssue.decIndentLevel();
            }
        } catch (Exception ex) {
            result.add(new RootIssue(ex));
        }
        
        try {
            if (checkGeneration) {
                // The generation check runs only when the generator class can be loaded. A
                // ClassNotFoundException skips it, but other exceptions from the validator
                // propagate.
                Class.forName("oracle.odi.domain.mapping.generator.GenerationValidator");
                IGenerationValidator gv = GenerationValidatorRegistry.getGenerationValidator();
                if (gv != null) {
                    gv.validate(result, this);
                }
            }
        }
        catch (ClassNotFoundException e) {
            // class not loaded... nothing to do!
        }
        return foundError;
    }
    
    /**
     * Get the display type.
     * 
     * @return the name of the type.
     */
    @Override
    public String getDisplayableTypeName() {
        return MappingUtils.getTranslatedString("Mapping_Deployment_Spec");
    }

    /**
     * Create a new execution unit group.
     * 
     * @param name the name of the group to create.
     * 
     * @return the new execution unit group.
     * @throws MappingException 
     */
    public ExecutionUnitGroup createExecutionUnitGroup(String name) throws MappingException {
        ExecutionUnitGroup newGroup = new ExecutionUnitGroup(this, name);
        return newGroup;
    }

    /**
     * Add an execution unit group.
     * 
     * @param group the group to add.
     */
    protected void addExecutionUnitGroup(ExecutionUnitGroup group) {
        // Adding a group that is already present has no effect.
        if (! mExecutionUnitGroups.contains(group)) {
            mExecutionUnitGroups.add(group);
        }
    }

    /**
     * Remove an execution unit group.
     * 
     * @param group the execution unit group to remove.
     */
    protected void removeExecutionUnitGroup(ExecutionUnitGroup group) {
        mExecutionUnitGroups.remove(group);
        // Only groups with an internal id have their name reserved. A group that was never
        // persisted frees its name at once.
        if (group.getInternalId() != null) {
            mRemovedGroupNames.add(group.getName());
        }
        // The group is detached from this design after removal.
        group.setPhysicalDesign(null);
    }

    /**
     * Get the list of execution unit groups in this physical design.
     * This returns a shallow copy of the internal list, but keeps the order. 
     * 
     * @return list of execution unit groups.
     */
    public List<ExecutionUnitGroup> getExecutionUnitGroups() {
        List<ExecutionUnitGroup> result = new ArrayList<ExecutionUnitGroup>();
        result.addAll(mExecutionUnitGroups);
        return result;
    }

    /**
     * Find an execution unit group by name.
     * 
     * @param name name.
     * @return found unit group, otherwise null.
     */
    public ExecutionUnitGroup findExecutionUnitGroup(String name) {
        for (ExecutionUnitGroup group : mExecutionUnitGroups) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Generate a unique unit group name.
     * 
     * @param name given name. 
     * 
     * @return new name.
     * @throws MapPhysicalException
     */
    public String generateUniqueExecutionUnitGroupName(String name) throws MapPhysicalException {
        boolean found = false;
        // Unlike node names, group names are not uppercased. The limit is fixed at 128 bytes.
        name = MappingUtils.generateValidName(name, false, true, 128);
        String proposedName = name;
        int uniqueId = 1;

        while (found == false) {
            if (findExecutionUnitGroup(proposedName) == null && !mRemovedGroupNames.contains(proposedName)) {
                break;
            }
            if (SnpsStringTools.getByteLength(name) > 128) {
                name = SnpsStringTools.truncateWhenUTF8(name, 128);
            }
            // The suffix scheme and the 1000 cap match generateUniqueNodeName.
            proposedName = MappingUtils.computeProposedName(name, uniqueId++, true, 128);
            if (uniqueId > 1000) {
                throw new MapPhysicalException("MapPhysicalDesign.UniqueNameNotFoundUnitGroupError", name);
            }
        }
        return proposedName;
    }

    /**
     * Add the given scenario to this container.
     * 
     * @param scen the scenario to add.
     * @throws AdapterException 
     * @throws MapComponentException 
     */
    public void addScenario(IScenario scen) throws MapComponentException, AdapterException {
        mScenarios.add(scen);         
    }

    /**
     * Retrieves the scenarios contained in this scenario container.
     * 
     * @return the scenarios contained in this scenario container. <code>null</code> never
     *         returned.
     * @throws AdapterException 
     */
    public List<IScenario> getScenarios() throws AdapterException {
        // This returns the internal list itself, unlike getExecutionUnitGroups, so changes made by
        // callers alter the persisted collection.
        return mScenarios;
    }

    /**
     * Find a scenario by its qualified name.
     * 
     * @param qualifiedName the qualified name of the scenario to look for.
     * @return the found scenario, null otherwise.
     * @throws AdapterException 
     */
    public IScenario findScenario(String qualifiedName) throws AdapterException {
        for (IScenario scen :  getScenarios()) {
            if (scen.getQualifiedName().equals(qualifiedName)) {
                return scen;
            }
        }
        return null;
    }
    
    /**
     * Find a scenario by its name and version.
     * 
     * @param name the name of the scenario to look for.
     * @param version the version of the scenario to look for.
     * 
     * @return the found scenario, null otherwise.
     * @throws AdapterException 
     */
    public IScenario findScenario(String name, String version) throws AdapterException {
        // A null name or version returns null without searching.
        if (name == null || version == null) {
            return null;
        }
        for (IScenario scen :  getScenarios()) {
            if (scen.getName().equals(name) && scen.getVersion().equals(version)) {
                return scen;
            }
        }
        return null;
    }
    
    /**
     * Remove the given scenario.
     * 
     * @param scen the scenario to remove.
     */
    public void removeScenario(IScenario scen) {
        mScenarios.remove(scen);
    }

    @Override
    public String getDomainInterfaceType() {
        return IMapPhysicalDesign.class.getName();
    }

    @Override
    public String getQualifiedName() {
        // The result has the form class:mapping.design, for example
        // "MapPhysicalDesign:MAP1.Default".
        return getClass().getSimpleName() + ":" + getMapping().getName() + "." + getName();
    }

    @Override
    public String getFullName() {
        return getMapping().getName() + "." + getName();
    }

    @Override
    public IFolder getFolder() {
        return getMapping().getFolder();
    }

    /**
     * The folder always comes from the owning mapping, so it cannot be set here.
     */
    @Override
    public void setFolder(IFolder folder) {
        // cannot set a folder. Nothing to do.
    }

    /**
     * @return Returns the concurrent.
     */
    public boolean isConcurrent() {
        return mConcurrent;
    }

    /**
     * @return Returns the concurrent.
     */
    public String getConcurrentString() {
        if (mConcurrent) {
            return "true";
        }
        else {
            return "false";
        }
    }

    /**
     * @param pConcurrent The concurrent to set.
     */
    public void setConcurrent(boolean pConcurrent) {
        mConcurrent = pConcurrent;
    }

    /**
     * @param pConcurrent The concurrent to set as String.
     */
    public void setConcurrentString(String pConcurrent) {
        // Any value other than "TRUE", ignoring case, sets false. A null value throws
        // NullPointerException.
        if (pConcurrent.equalsIgnoreCase("TRUE")) {
            mConcurrent = true;
        }
        else {
            mConcurrent = false;
        }
    }

    /**
     * @return Returns the cleanupOnError.
     */
    public boolean isCleanupOnError() {
        return mCleanupOnError;
    }

    /**
     * @return Returns the cleanupOnError.
     */
    public String getCleanupOnErrorString() {
        if (mCleanupOnError) {
            return "true";
        }
        else {
            return "false";
        }
    }

    /**
     * @param pCleanupOnError The cleanupOnError to set.
     */
    public void setCleanupOnError(boolean pCleanupOnError) {
        mCleanupOnError = pCleanupOnError;
    }

    /**
     * @param pCleanupOnError The cleanupOnError to set as String.
     */
    public void setCleanupOnErrorString(String pCleanupOnError) {
        // Any value other than "TRUE", ignoring case, sets false. A null value throws
        // NullPointerException.
        if (pCleanupOnError.equalsIgnoreCase("TRUE")) {
            mCleanupOnError = true;
        }
        else {
            mCleanupOnError = false;
        }
    }

    public static char[] mBase36Digits = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * Computes the collection table uniqueness digits used in the collection table name.
     * 
     * @param node The node that corresponds to a collection table.
     * 
     * @return The collection table uniqueness digits: up to 3 base-36 digits, unique among the AP nodes.
     */
    public String getCollTableUniquenessDigits(MapPhysicalNode node) {
    	String result = node.internalGetCollTableUniquenessDigits();
    	
    	// When this node has no digits yet, every unassigned AP node is numbered in one pass, in
    	// getAllAPNodes order, each taking the lowest unused value. If "0" and "2" exist, the next
    	// two nodes get "1" and "3". A node outside the AP list stays unassigned, and null is
    	// returned for it.
    	if (result == null) {
    		List<String> existingValues = new ArrayList<String>();
    		
    		// Get the existing values
    		List<MapPhysicalNode> apNodes = getAllAPNodes();
    		List<MapPhysicalNode> unassignedAPNodes = new ArrayList<MapPhysicalNode>();
    		for (MapPhysicalNode apNode : apNodes) {
    			String digits = apNode.internalGetCollTableUniquenessDigits();
    			if (digits != null) {
    				existingValues.add(digits);
    			}
    			else {
    				unassignedAPNodes.add(apNode);
    			}
    		}
    		
        	for (MapPhysicalNode apNode : unassignedAPNodes) {
    			String digits = getUniquenessDigits(existingValues);
    			apNode.setCollTableUniquenessDigits(digits);
    		}
    	}
    	
    	result = node.internalGetCollTableUniquenessDigits();
    	return result;
    }
        
    private String getUniquenessDigits(List<String> existingValues) {
    	String result = null;
    	
    	// 46656 is 36 cubed, so candidates run from "0" to "ZZZ", at most three base-36 digits.
    	// Integer.toString gives lowercase letters, hence the uppercase call. For example, 35
    	// gives "Z", 36 gives "10" and 46655 gives "ZZZ". If every value is taken, the method
    	// returns null.
    	for (int i=0; i<46656; i++) {
    		String digits = Integer.toString(i, 36).toUpperCase();
    		if (!existingValues.contains(digits)) {
    			result = digits;
    			// The chosen value is added to the list so that the next unassigned node in the
    			// same pass gets a different one.
    			existingValues.add(digits);
    			break;
    		}
    	}
    	
    	return result;
    }
    
    private void validateAPNodes(List<RootIssue> issues) throws MappingException, AdapterException {
        List<MapPhysicalNode> apNodes = getAllAPNodes();
        for (MapPhysicalNode apNode : apNodes) {
            validateAPNode(apNode, issues);
        }       
    }

    // Add a warning if the node is an AP node and has no columns
    private void validateAPNode(MapPhysicalNode apNode, List<RootIssue> issues) throws MappingException, AdapterException {
        // For non AP, just return
        if (!apNode.isAPNode()) {
            // Only AP nodes are checked. Any other node is silently skipped.
            return;
        }
        
        List<MapPhysicalColumn> physicalColumns = apNode.getPhysicalColumns();
        
        if (physicalColumns.size() == 0) {
            RootIssue issue = new RootIssue(RootIssue.Level.WARNING, this, "APcreatedInPhysicalGraphNotHaveAnyColumn", apNode.getName()); 
            // When no issue list is given, the warning goes to the logger instead.
            if (issues != null) {
                issues.add(issue);
            }
            else {
                JAVA_LOGGER.warning(issue.getDescription());
            }
        }       
    }

    @Override
    public Object notifyPropertyChange(MapChangeEvent.EventTime when, String propertyName,
            Property property, Object oldValue, Object newValue) throws MappingException, AdapterException {
        Object convertedValue = super.notifyPropertyChange(when, propertyName, property, oldValue, newValue);
        // In the BEFORE phase the converted value from the superclass is returned. In the AFTER
        // phase this method always returns null.
        if (when == MapChangeEvent.EventTime.BEFORE) {
            return convertedValue;
        }
        boolean doRecalculate = false;
        // Only a STAGING_LOCATION change triggers recalculation. Other properties are handled by
        // the superclass alone.
        if ("STAGING_LOCATION".equals(propertyName)) {
            doRecalculate = true;
        }
        if (doRecalculate) {
            List<RootIssue> issues = new ArrayList<RootIssue>();
            try {
                // Remove fixed by hint state for staging nodes; AP nodes keep it unless the staging location was unset.
                for (ExecutionUnit stagingExUnit : getStagingExUnitList()) {
                    for (MapPhysicalNode node : stagingExUnit.getPhysicalNodes()) {
                        if (node.isFixedByHint()) {
                            // Hint-fixed nodes in staging units are released. AP nodes keep their
                            // hint unless the staging location was cleared, which means newValue
                            // is null.
                            if (!node.isAPNode() || newValue == null) {
                                node.setIsFixedExecutionUnit(false);
                                node.setIsFixedByHint(false);
                            }
                        }
                    }
                }

                // Remove fixed by technology state for all nodes
                for (MapPhysicalNode node : mPhysicalNodes) {
                    if (node.isFixedByTechnology()) {
                        node.setIsFixedExecutionUnit(false);
                        node.setIsFixedByTechnology(false);
                    }               
                }

                // Recalculate, restoring from the previous staging location
                calculateSpec(issues, new MapPhysicalDesignConfig(this, (String) oldValue));

                // post calculateSpec step
                calculateSpecPostProcessing(issues);
                
                // Sync with logical model if needed.
                syncWithLogicalMapping(issues, false);
            } catch (Exception ex) {
                OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
            }
            // Issues are logged only when at least one is an error or fatal.
            if (RootIssue.isErrorOrFatal(issues)) {
                String issueStr = RootIssue.displayIssues(issues, false);
                JAVA_LOGGER.warning(issueStr);
            }
            
            notifyPropertyChangeListeners(true);
            return null;
        }
        return null;
    }

    public void setFrozen(boolean isFrozen) {
        mIsFrozen = isFrozen;
    }
    
    public boolean isFrozen() {
        return mIsFrozen;
    }
    
    public void setFrozenString(String isFrozen) {
        // Any value other than "TRUE", ignoring case, clears the frozen flag. A null value throws
        // NullPointerException.
        if (isFrozen.equalsIgnoreCase("TRUE")) {
            mIsFrozen = true;
        }
        else {
            mIsFrozen = false;
        }
    }

    public String getFrozenString() {
        if (mIsFrozen) {
            return "true";
        }
        return "false";
    }

    /**
     * Clean up the physical design from references to a map component and its connector points.
     * 
     * @param comp the component to search for.
     */
    public void deleteReferencesTo(IMapComponent comp) {
        for (MapPhysicalNode node : mPhysicalNodes) {
            node.deleteReferencesTo(comp);
        }
        // References to the component's connector points are cleared as well as references to the
        // component itself.
        List<MapConnectorPoint> inputPoints = comp.getInputConnectorPoints();
        for (MapConnectorPoint point : inputPoints) {
            deleteReferencesTo(point);
        }
        List<MapConnectorPoint> outputPoints = comp.getOutputConnectorPoints();
        for (MapConnectorPoint point : outputPoints) {
            deleteReferencesTo(point);
        }
    }
    
    public void deleteReferencesTo(MapConnectorPoint point) {
        for (MapPhysicalNode node : mPhysicalNodes) {
            node.deleteReferencesTo(point);
        }
    }

    public void deleteReferencesTo(MapExpression expr) {
        for (MapPhysicalNode node : mPhysicalNodes) {
            node.deleteReferencesTo(expr);
        }
    }

    /**
     * Reset the IKM choice on all nodes that are using IKM.
     */
    public void resetIKMs() throws MappingException, AdapterException {
        for (MapPhysicalNode node : mPhysicalNodes) {
            if (node.isIKMNode()) {
                node.setIKM();
            }
        }
    }  

    /**
     * Return the list of source execution units.
     *
     * @return the list of source execution units or empty list.
     */
    public List<ExecutionUnit> getSourceExUnitList() {
        // The graph is built lazily. If it still cannot be built, a fresh empty list is returned
        // instead of the cached one.
        if (mExecutionUnitMapByLocationType == null) {
            createExecutionUnitGraph();
        }
        if (mExecutionUnitMapByLocationType == null) {
            return new ArrayList<ExecutionUnit>();
        }
        return mExecutionUnitMapByLocationType.get(MapExpression.ExecuteOnLocation.SOURCE);
    }

    /**
     * Resets the physical design.
     * <p>
     * 
     * @throws MappingException
     * @throws AdapterException
     * 
     */
    public void internalRenewPhysicalDesign() throws MappingException, AdapterException {
        
        // Remove all the physical nodes.
        for (MapPhysicalNode node : mPhysicalNodes) {
            node.removeAllPhysicalExpressions();
            node.removeAllProperties();
            node.setOwner(null);
        }
        // Units and groups are iterated over copies, so the loops stay valid even if detaching
        // changes the owning lists.
        List<ExecutionUnit> exUnits = new ArrayList<ExecutionUnit>();
        exUnits.addAll(mExecutionUnits);
        for (ExecutionUnit unit : exUnits) {
            unit.removeAllPhysicalNodes();
            unit.setPhysicalDesign(null);
        }
        List<ExecutionUnitGroup> groups = new ArrayList<ExecutionUnitGroup>();
        groups.addAll(mExecutionUnitGroups);
        for (ExecutionUnitGroup group : groups) {
            group.internalRemoveAllExecutionUnits();
            group.setPhysicalDesign(null);
        }
        mPhysicalNodes.clear();
        mExecutionUnits.clear();
        mExecutionUnitGroups.clear();
        mExecutionUnitGraph = null;
        mExecutionUnitMapByLocationType = null;
        mIsFrozen = false;
        // Reinitialize the Properties with the default values.
        internalReinitializeProperties(getMapping());
        mLogicalDefaultStagingLocationName = getMapping().getDefaultStagingLocationName();
        // A staging location is set only when the mapping's default staging name is non-empty.
        if (mLogicalDefaultStagingLocationName != null && mLogicalDefaultStagingLocationName.length() > 0) {
            internalSetStagingLocationName(mLogicalDefaultStagingLocationName);
        }
        // The transient flags and lookup maps are reset, so everything derived from the old nodes
        // is rebuilt on next use.
        mInitPhysicalNodeMapDone = false;
        mInitSpecInProgress = false;
        mMoveInProgress = false;
        mExecutionContext = null;
        mPhysicalNodeMap.clear();
        mExecutionUnitMap.clear();
    }

    /**
     * Return the list of staging execution units.
     *
     * @return the list of staging execution units or empty list.
     */
    public List<ExecutionUnit> getStagingExUnitList() {
        // The graph is built lazily here as well, and a fresh empty list is returned if it cannot
        // be built.
        if (mExecutionUnitMapByLocationType == null) {
            createExecutionUnitGraph();
        }
        if (mExecutionUnitMapByLocationType == null) {
            return new ArrayList<ExecutionUnit>();
        }
        return mExecutionUnitMapByLocationType.get(MapExpression.ExecuteOnLocation.STAGING);
    }

    /**
     * Return the list of target execution units.
     * 
     * @return the list of target execution units or empty list.
     */
    public List<ExecutionUnit> getTargetExUnitList() {
        // This is built lazily in the same way as the source and staging lists.
        if (mExecutionUnitMapByLocationType == null) {
            createExecutionUnitGraph();
        }
        if (mExecutionUnitMapByLocationType == null) {
            return new ArrayList<ExecutionUnit>();
        }
        return mExecutionUnitMapByLocationType.get(MapExpression.ExecuteOnLocation.TARGET);
    }
}
