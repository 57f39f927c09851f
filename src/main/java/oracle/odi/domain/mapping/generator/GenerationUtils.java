/*
 * Chooses knowledge modules (KMs) for mapping physical nodes and execution units, and supplies
 * helpers used during code generation. KM selection starts in getAllComponentKMs, which merges the
 * node's project KMs with a static, time-limited cache of global KMs and puts JDBC-channel KMs
 * first. isMatchingComponentKM then grades each KM as an exact, partial exact, generic or no
 * match, and getDefaultComponentKM walks those grades in order and applies tie-break preferences.
 * Lazy getters store the chosen KM on the node or execution unit so later calls reuse it. Other
 * helpers write JDBC-driver metadata and JMS option blocks, build template expansion contexts from
 * template text and local overrides, map KM language and technology to AST and delegate class
 * names, and rebuild or delete stored template references.
 */
package oracle.odi.domain.mapping.generator;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.odi.adapter.GlobalObjectHelper;
import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.AuthenticationRequiredException;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.project.ITemplate;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MappingGenericTechnology;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.km.LKM_SQL_to_SQL_v2;
import oracle.odi.domain.mapping.component.km.OracleDatastoreCompKM;
import oracle.odi.domain.mapping.component.km.OracleToOracleDblinkCompKM;
import oracle.odi.domain.mapping.component.km.SQLDatastoreCompKM;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiKMTemplateJoin;
import oracle.odi.domain.project.OdiKMTemplateTemplateJoin;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.project.finder.IOdiKMTemplateFinder;
import oracle.odi.domain.runtime.common.GenerationInfo;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.OracleInsertStatement;
import oracle.odi.mapping.generation.OracleMergeStatement;
import oracle.odi.mapping.generation.OracleSqlQuery;
import oracle.odi.mapping.generation.PigScript;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlMergeStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.mapping.generation.parser.OdiTemplateDeparser;
import oracle.odi.mapping.generation.parser.OdiTemplateNode;
import oracle.odi.mapping.generation.parser.OdiTemplateTemplateNode;
import oracle.odi.mapping.generation.parser.OdiTemplateTextNode;
import oracle.odi.mapping.generation.parser.TemplateExpansionContext;
import oracle.odi.mapping.generation.parser.TemplateParserBase;
import oracle.odi.mapping.generation.parser.TemplateParserIncludeOnly;
import oracle.odi.mapping.generation.parser.TemplateParserTemplateOnly;
import oracle.odi.mapping.generation.pig.PigCommand;
import oracle.odi.mapping.generation.spark.SparkCommand;
import oracle.odi.mapping.generation.spark.SparkScript;

public class GenerationUtils {
    
    /**
     * Shares the logger object of MappingUtils, so every warning and info message written here
     * goes through that logger and its settings.
     */
    public static java.util.logging.Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

    // Constants
    public static final String PUBLIC_API_BUNDLE_BASE_NAME = "oracle.odi.core.resources.publicAPIMessages";

    public static boolean mTemplatesLoaded = false;    

    /**
     * Debug switch set by enableDebug and cleared by disableDebug; isDebug() can still report true
     * through an environment variable even when this field is false.
     */
    private static boolean isDebug = false;

    /**
     * Expressed in milliseconds: 30*1000 = 30000. getAllComponentKMs requeries the global KMs once
     * more than 30000 ms have passed since globalKMLastCachedTime, even if no KM modification was
     * flagged.
     */
    private static final long GLOBAL_KM_CACHE_STALE_THRESHOLD = 30*1000l; // 30 seconds - length of time that the global KM cache is valid if not for an event that caused by the repository updated
    /**
     * Set at class load and reset after each requery; the first call requeries anyway because the
     * cache starts out null.
     */
    private static java.util.Date globalKMLastCachedTime = new java.util.Date();
    /**
     * Global component KMs fetched through the helper of whichever node's adapter triggered the
     * last requery; because the field is static, later calls for other nodes reuse this list until
     * one of the staleness tests in getAllComponentKMs fires.
     */
    private static List<IKnowledgeModule> globalKMsCache = null;

    public static final String PK_SNP_TABLE = "PK_SNP_TABLE";
    public static final String SNPS_END_KEY = "$$SNPS_END_KEY";
    public static final String SNPS_START_KEY = "$$SNPS_START_KEY";
    public static final String SNPSCRLF = "SNP$CR";

    /**
     * Get a list of all component KMs, IKMs and LKMs of the node's project plus the global ones
     */
    public static List<IKnowledgeModule> getAllComponentKMs(MapPhysicalNode node) throws AdapterException {
        // The casts require the node's adapter to be an OdiAdapter whose global object helper is a
        // GlobalObjectHelper; any other implementation fails here with a ClassCastException.
        OdiAdapter currentAdapter = (OdiAdapter) node.getAdapter();
        GlobalObjectHelper globalObjectHelper = (GlobalObjectHelper) currentAdapter.getGlobalObjectHelper();

        List<IKnowledgeModule> result = new ArrayList();
        List<IKnowledgeModule> allKMs = new ArrayList();

        // Any one condition forces a requery: no cache yet, the SnpTrt flag set by a KM create,
        // change or delete, an age over the threshold, or a failed authentication probe of the
        // cached KMs. Example: cached at time 0 and called 31000 ms later gives 31000 > 30000, so
        // the global list is fetched again.
        boolean kmCacheStale =  globalKMsCache == null ||
                                SnpTrt.isKMsModified() ||  // true anytime a KM has been modified/created/deleted
                                new Date().getTime()-globalKMLastCachedTime.getTime() > GLOBAL_KM_CACHE_STALE_THRESHOLD ||
                                !isCachedKMsAuthenticated();
        
        // The timestamp is taken and the modification flag cleared only after the fetch returns,
        // so a fetch that throws leaves every staleness condition as it was and the next call
        // tries again.
        if (kmCacheStale) {  // KM cache may be stale - requery        
            globalKMsCache = globalObjectHelper.getGlobalComponentKMs();
            globalKMLastCachedTime = new Date();
            SnpTrt.setKMsModified(false);
        }
        // Only global KMs are cached; the project's KMs are looked up afresh through the KM finder
        // on every call, by project code.
        IProject proj = node.getPhysicalDesign().getMapping().getProject();
        Collection projectKMs = ((OdiAdapter) node.getAdapter()).getKMFinder().findByProject(proj.getCode());
        // Project KMs are added before global ones, and the split below keeps this order inside
        // each group, so a project KM precedes a global one of the same channel group. Duplicates
        // are not removed.
        allKMs.addAll(projectKMs);
        allKMs.addAll(globalKMsCache);

        // Now order list so that KMs on JDBC technologies come before the other KMs
        List<IKnowledgeModule> jdbcKMs = new ArrayList();
        List<IKnowledgeModule> otherKMs = new ArrayList();        
        // Only component KMs, IKMs and LKMs are kept; KMs of any other type are dropped from the
        // result entirely.
        for (IKnowledgeModule km : allKMs) {
            IKnowledgeModule.KMType kmType = km.getKMType();
            if (kmType.equals(IKnowledgeModule.KMType.COMPONENT_KM) ||
                kmType.equals(IKnowledgeModule.KMType.IKM) ||
                kmType.equals(IKnowledgeModule.KMType.LKM) ) {
                ComponentKM compKM = (ComponentKM) km;
                // Check the execution channel of the target tech.  
                // If it is a multi connect KM, we check the source tech too.
                if (compKM.getDefaultTargetTechnology() != null &&
                    (!compKM.getDefaultTargetTechnology().getExecutionChannel().equals(OdiTechnology.ExecutionChannel.JDBC) ||
                       compKM.isMultiConnectionSupported() && compKM.getDefaultSourceTechnology() != null &&
                       !compKM.getDefaultSourceTechnology().getExecutionChannel().equals(OdiTechnology.ExecutionChannel.JDBC))) {
                    
                    
                    otherKMs.add(compKM);
                }
                else {
                    jdbcKMs.add(compKM);
                }
            }
        }
        // This order matters downstream: getDefaultComponentKM takes the first KM of the best
        // non-empty match bucket before applying its preferences, so, other preferences being
        // equal, JDBC-channel KMs are chosen first.
        result.addAll(jdbcKMs);
        result.addAll(otherKMs);
        return result;
    }
    
    // Test the connectivity of the KMs in the KM cache (this also insures that any repository authentication issues get caught.
    private static boolean isCachedKMsAuthenticated() {
        // An empty or null cache counts as authenticated. Only the first component, IKM or LKM
        // entry is probed, after which the loop breaks; only AuthenticationRequiredException turns
        // the result false, and any other exception reaches the caller.
        boolean ret = true;
        try {
            if (globalKMsCache != null && globalKMsCache.size() > 0) {
                for (IKnowledgeModule km : globalKMsCache) {
                    IKnowledgeModule.KMType kmType = km.getKMType();
                    if (kmType.equals(IKnowledgeModule.KMType.COMPONENT_KM) ||
                        kmType.equals(IKnowledgeModule.KMType.IKM) ||
                        kmType.equals(IKnowledgeModule.KMType.LKM) ) {
                        ComponentKM compKM = (ComponentKM) km;
                        // Accessing the technology fails if the repository session is no longer authenticated
                        compKM.getDefaultTargetTechnology();
                        break;
                    }
                }
            }
        }
        catch (AuthenticationRequiredException ex) {
            ret = false;
        }
        return ret;
    }

    // Get all matching component KMs divided into 3 categories:  Exact matches, partial exact matches, and generic matches
    protected static Map<KMMatchType,List<ComponentKM>> getMatchingComponentKMs(
                MapPhysicalNode node,
                IKnowledgeModule.ProcessingType direction, boolean debug) throws AdapterException, MappingException, GenerationException {
        // Shorthand that applies neither the 11g nor the 12c filter.
        return getMatchingComponentKMs(node, direction, false, false, debug);
    }

    protected static Map<KMMatchType,List<ComponentKM>> getMatchingComponentKMs(
            MapPhysicalNode node,
            IKnowledgeModule.ProcessingType direction,
            boolean get11gKMsOnly, boolean get12cKMsOnly, boolean debug) throws AdapterException, MappingException, GenerationException {        
        Map<KMMatchType,List<ComponentKM>> result = new HashMap();
        List<ComponentKM> exactMatches = new ArrayList();
        List<ComponentKM> partialExactMatches = new ArrayList();
        List<ComponentKM> genericMatches = new ArrayList();        

        // Checked before getAllComponentKMs, which itself dereferences the node's physical design
        // and mapping to find the project.
        if (node.getPhysicalDesign() == null) {
            throw new MapPhysicalException("INTERNAL ERROR InterfacePhysicalNode.getMatchingComponentKMs: Node has no parent physical design!");
        }
        
        List<IKnowledgeModule> compKMs = getAllComponentKMs(node);
        // Every KM test below needs the node's execution unit, so a missing unit fails once here
        // instead of once per KM.
        if (node.getExecutionUnit() == null) {
            throw new MapPhysicalException("Node has no assigned execution unit!  Node: "+node.getName());
        }
        
        // The cast holds for entries from getAllComponentKMs, which keeps only component KMs, IKMs
        // and LKMs and has already cast each of them to ComponentKM.
        for (IKnowledgeModule iCompKM : compKMs) {
            ComponentKM compKM = (ComponentKM) iCompKM;
            // get11gKMsOnly keeps only 11g KMs and get12cKMsOnly keeps only non-11g KMs; with both
            // false nothing is filtered, and with both true every KM is skipped.
            if ((get11gKMsOnly && !compKM.is11gKM()) ||
                (get12cKMsOnly && compKM.is11gKM())) {
                // We are filtering component KMs and this KM does not match the type we are looking for
                continue;
            }
            
            // validate is false here, so isIKMAllowed skips its final check on non-multi-connect
            // upstream LKMs.
            KMMatchType matchType = isMatchingComponentKM(node, compKM, direction, false, debug);
            if (matchType == KMMatchType.NO_MATCH) {
                continue;
            }
            // Each bucket keeps the input order, so the JDBC-first ordering of getAllComponentKMs
            // carries into every bucket.
            if (matchType == KMMatchType.EXACT_MATCH) {
                exactMatches.add(compKM);
            }
            else if (matchType == KMMatchType.PARTIAL_EXACT_MATCH) {
                partialExactMatches.add(compKM);
            }
            else if (matchType == KMMatchType.GENERIC_MATCH) {
                genericMatches.add(compKM);
            }            
        }
        // All three keys are stored even with empty lists, which lets
        // getMatchingComponentKMs(node, direction) pass each get result straight to addAll.
        result.put(KMMatchType.EXACT_MATCH,exactMatches);
        result.put(KMMatchType.PARTIAL_EXACT_MATCH,partialExactMatches);
        result.put(KMMatchType.GENERIC_MATCH,genericMatches);
        if (result.size() == 0) {
            // No component KMs selected!  Log warning
            String nodeIntegrationType = null;
            if (direction == IKnowledgeModule.ProcessingType.TARGET) {
                nodeIntegrationType = node.getIntegrationType();
            }
            else {
                nodeIntegrationType = node.getExtractType();
            }
            if (direction == IKnowledgeModule.ProcessingType.TARGET && "INTERMEDIATE_COMPONENT".toUpperCase().equals(nodeIntegrationType)) {
                // no warning necessary here...
                return result;
            }

            // re-run in debug mode
            if (!debug) {
                try {
                    getMatchingComponentKMs(node, direction, true);
                }
                catch (Exception ex) {
                    // ignore
                }
            }
            String componentType = node.getComponentType().getName();
            ExecutionUnit nodeExUnit = node.getExecutionUnit();
            ITechnology exUnitTechno = nodeExUnit.getExecutionTechnology();
            
            JAVA_LOGGER.warning("No matching component KM could be found for node: "+node.getName()+" of type "+componentType+", processingType = "+direction.toString()+", integration type: "+nodeIntegrationType+", technology: "+exUnitTechno.getName());
        }
        return result;
    }

    /**
     * Ranking is not taken from the declaration order; getDefaultComponentKM and
     * getMatchingComponentKMs(node, direction) visit EXACT_MATCH, then PARTIAL_EXACT_MATCH, then
     * GENERIC_MATCH explicitly. NO_MATCH is never stored in a bucket map.
     */
    public static enum KMMatchType {
        GENERIC_MATCH, PARTIAL_EXACT_MATCH, EXACT_MATCH, NO_MATCH
    };


    // Determine how well a component KM matches a node
    public static KMMatchType isMatchingComponentKM(MapPhysicalNode node,
                ComponentKM compKM, IKnowledgeModule.ProcessingType direction, boolean validate, boolean debug) throws AdapterException, MappingException, GenerationException {
        // Returns NO_MATCH instead of failing, so callers can pass a null default KM.
        if (compKM == null) {
            return KMMatchType.NO_MATCH; // compKM could be a point to a NULL object (DefaultCompKM)
        }
        
        // Base-only KMs are never offered for a node, whatever the node or direction.
        if (compKM.isBaseOnlyKM()) {
            // this is a component KM for the base component (not normal customer facing kms)
            return KMMatchType.NO_MATCH;
        }
        
        // Non-11g KMs whose processing type is NONE are never offered, in either direction.
        if (!compKM.is11gKM() && compKM.getProcessingType() == IKnowledgeModule.ProcessingType.NONE) {
            // 10g target direction is none - this is for some of the form kms (always target only)
            // skip these.
            return KMMatchType.NO_MATCH;
        }
        
        // Unlike the KM-level tests above, missing structure on the node is an error rather than
        // NO_MATCH.
        if (node.getPhysicalDesign() == null) {
            throw new MapPhysicalException("INTERNAL ERROR InterfacePhysicalNode.isMatchingComponentKMs: Node has no parent physical design!");
        }
        if (node.getExecutionUnit() == null) {
            throw new MapPhysicalException("Node has no assigned execution unit!  Node: "+node.getName());
        }

        String componentType = node.getComponentType().getName();
        ExecutionUnit nodeExUnit = node.getExecutionUnit();
        ITechnology exUnitTechno = nodeExUnit.getExecutionTechnology();
        // With no execution technology the node is treated as generic so matching can go on; the
        // warning is logged once for each KM tested.
        if (exUnitTechno == null) {
            JAVA_LOGGER.warning("The technology of execution unit '"+node.getExecutionUnit().getName()+"' in physical design '"+ node.getPhysicalDesign().getName()+"' cannot be determined.  The technology must be defined in order to correctly pick component KMs");
            // assume generic
            exUnitTechno = MappingGenericTechnology.getInstance(null);
        }
                                                
        boolean isAPNode = node.isAPNode();
        ITechnology sourceExUnitTechno = null;
        if (isAPNode && direction == IKnowledgeModule.ProcessingType.TARGET) {
            // Assume there is only one parent node                
            MapPhysicalNode apSourceNode = node.getChildNodes().get(0);
            sourceExUnitTechno = apSourceNode.getExecutionUnit().getExecutionTechnology();
        }

        String kmComponentType = compKM.getComponentType();
        boolean is11gKM = compKM.is11gKM();
        // Recognised by exact name only; a KM under any other name does not get the multi-connect
        // handling below.
        boolean isSQLMultiConnect = compKM.getName().equals("LKM SQL Multi-Connect"); // Standard extract for 11g mappings
        boolean is11gMapping = node.getPhysicalDesign().getMapping().is11gMapping();
        
        // Checked before the processing-type and component-type tests: a source-direction request
        // on an OUTPUTSIGNATURE node that is a derived sub-select accepts any IKM that has a
        // derived select statement line, graded as a generic match.
        if (componentType.equals("OUTPUTSIGNATURE") && compKM.getKMType() == IKnowledgeModule.KMType.IKM && ((OdiIKM) compKM).getDerivedSelectStatementLine() != null
                && node.isDerivedSubSelectNode() && direction == IKnowledgeModule.ProcessingType.SOURCE) {
            return KMMatchType.GENERIC_MATCH;
        }
        
        
        // In 11g mappings the multi-connect LKM is rejected on an AP node only when the node has
        // exactly one downstream node whose target KM is already set, is not a multi-connect IKM
        // and is not being chosen right now. With several downstream nodes, or no target KM yet,
        // the KM goes on to the normal tests.
        if (isAPNode && is11gMapping && isSQLMultiConnect) {
            List<MapPhysicalNode> dsNodes = node.getAllDownstreamNodes();
            if (dsNodes.size() == 1) {
                MapPhysicalNode targetNode = dsNodes.get(0);
                ComponentKM targetKM = (ComponentKM) targetNode.getTargetComponentKM();
                if (targetKM != null && !targetKM.isMultiConnectIKM() && !targetNode.isSetMultiConnectIKMInProgress()) {
                    // If the downstream node is a single connect IKM, we don't generate the LKM Multi-Connect.  (it is used only when the IKM is a multi-connect IKM)
                    // if we are setting the multi connect IKM, we allow LKM multi-connect (this call is coming from the part where we are trying to determine downstream IKM - it needs to know if there are any matching IKMs)
                    return KMMatchType.NO_MATCH;
                }
                
            }            
        }
        
        // Non-11g KMs must declare BOTH or the requested direction. Example: a KM with processing
        // type SOURCE asked for TARGET gives NO_MATCH.
        if (!is11gKM) {
            if (compKM.getProcessingType() != IKnowledgeModule.ProcessingType.BOTH && compKM.getProcessingType() != direction) {
                return KMMatchType.NO_MATCH;
            }
        }
        else { // 11g                    
            // 11g KMs are not filtered on their declared direction; the rule is structural
            // instead: source KMs only on AP nodes.
            if (!isAPNode && direction == IKnowledgeModule.ProcessingType.SOURCE) {
                // No source KMs from a non-APNode
                return KMMatchType.NO_MATCH;
            }
        }

        // 11g KMs skip the component-type comparison; other KMs need the same component type as
        // the node, except that a FILE node in an 11g mapping also accepts DATASTORE KMs.
        if (is11gKM || componentType.equals(kmComponentType)
                ||
                (is11gMapping && componentType.equals("FILE") && kmComponentType.equals("DATASTORE"))
           ) {
            // We need to check the node is IKM type and the KM is of the correct type as well
            if (direction == IKnowledgeModule.ProcessingType.TARGET && node.isIKMNode() && compKM.getKMType() != IKnowledgeModule.KMType.IKM) {
                return KMMatchType.NO_MATCH;                
            }
            if (node.isLKMNode() && compKM.getKMType() != IKnowledgeModule.KMType.LKM) {
                return KMMatchType.NO_MATCH;
            }

            // IKM nodes are further filtered by the upstream-LKM rules of isIKMAllowed, in both
            // directions.
            if (node.isIKMNode()) {
                if (!isIKMAllowed(node, compKM, direction, validate)) {
                    return KMMatchType.NO_MATCH;
                }
            }

            boolean isIKMNode = node.isIKMNode();
            // The multi-connect LKM on an AP node becomes a generic match without any
            // integration-type or technology test.
            if (isAPNode && isSQLMultiConnect) {
                return KMMatchType.GENERIC_MATCH;
            }
            else if (integrationTypeMatching(node, compKM, direction)) {
                boolean matchFound = false;
                if (matchTechnology(compKM, node, true, true)) {
                    if (!isAPNode) {
                        return KMMatchType.EXACT_MATCH;
                    }
                    else {                        
                        // Example: an AP node with a single-connect KM whose target technology
                        // matches exactly. The KM has no source technology, so the generic source
                        // test returns true and the exact source test false, giving
                        // PARTIAL_EXACT_MATCH.
                        if (matchTechnology(compKM, node, false,false)) { // Generic-allowed match to source tech   
                            // Now do exact source technology matching
                            if (matchTechnology(compKM, node, false,true)) { // Exact match to source tech
                                return KMMatchType.EXACT_MATCH;
                            }
                            else { // (matches target tech, but not source tech)
                                return KMMatchType.PARTIAL_EXACT_MATCH;
                            }
                        }                                   
                    }
                }
                else if (matchTechnology(compKM, node, true, false)) {
                    // Generic match on the target tech
                    if (!isAPNode) {
                        return KMMatchType.GENERIC_MATCH;
                    }
                    else {                                
                        if (matchTechnology(compKM, node, false,false)) { // Generic-allowed match to source tech                                    
                            // Now do exact source technology matching
                            if (matchTechnology(compKM, node, false,true)) { // Exact match to source tech
                                return KMMatchType.PARTIAL_EXACT_MATCH;
                            }
                            else { // (matches target tech, but not source tech)
                                return KMMatchType.GENERIC_MATCH;
                            }
                        }                                   

                    }
                }
            }
        }                    
        // Reached when a gate above fails, when integration types differ, or when the technologies
        // do not match.
        return KMMatchType.NO_MATCH;
    }
    
    public static boolean isIKMAllowed(MapPhysicalNode node, ComponentKM km, IKnowledgeModule.ProcessingType direction, boolean validate) throws AdapterException, MapComponentException {
        // A multi-connect IKM needs at least one upstream AP node, and none of their assigned LKMs
        // may be 11g, TRANSPARENT_SOURCE or PERSISTENT; AP nodes without an LKM are ignored here
        // and in every loop below.
        if (km.isMultiConnectIKM()) {
            List<MapPhysicalNode> upstreamAPNodes = node.getUpstreamAPNodes();
            if (upstreamAPNodes.size() == 0) {
                return false;
            }
            boolean isAllowed = true;
            for (MapPhysicalNode apNode : upstreamAPNodes) {
                ComponentKM lkm = (ComponentKM) apNode.getLKM();
                if (lkm != null) {
                    if (lkm.is11gKM() || lkm.getLKMType() == IKnowledgeModule.LKMType.TRANSPARENT_SOURCE || lkm.getLKMType() == IKnowledgeModule.LKMType.PERSISTENT) {
                        // These source LKMs can not be used with multi connect IKMs
                        return false;
                    }
                }
            }
        }
        List<MapPhysicalNode> upstreamAPNodes = node.getUpstreamAPNodes();

        // if LKM multi-connect is selected, we need to use a multi-connect IKM
        for (MapPhysicalNode apNode : upstreamAPNodes) {
            ComponentKM lkm = (ComponentKM) apNode.getLKM();
            if (lkm != null) {
                if (lkm.isMultiConnectLKM()) {
                    // Assume that only multi connect IKMs are allowed
                    return km.isMultiConnectIKM();
                }
            }
        }
        // if any of the LKMs are transparent targets then the IKM is not allowed
        for (MapPhysicalNode apNode : upstreamAPNodes) {
            ComponentKM lkm = (ComponentKM) apNode.getLKM();
            if (lkm != null) {
                if (lkm.getLKMType() == IKnowledgeModule.LKMType.TRANSPARENT_TARGET) {
                    return false;
                }
            }
        }
        
                            
        // Every assigned upstream LKM here is single-connect, since the earlier loop would have
        // returned otherwise, so with validate set the first assigned LKM makes the answer false
        // for a multi-connect IKM and true for any other.
        if (validate) {
            for (MapPhysicalNode apNode : upstreamAPNodes) {
                ComponentKM lkm = (ComponentKM) apNode.getLKM();
                if (lkm != null) {
                    if (!lkm.isMultiConnectLKM()) {
                        // If any of the source LKMs are not multi connect, we can not generated multi connect IKMs
                        return !km.isMultiConnectIKM();
                    }
                }
            }
        }
        // Also reached when no upstream AP node has an LKM assigned.
        return true;
    }

    // Check integration type matches
    public static boolean integrationTypeMatching(MapPhysicalNode node, ComponentKM km, IKnowledgeModule.ProcessingType direction) throws MappingException, AdapterException {
        // A KM without an integration type fits every node.
        if (km.getIntegrationType() == null || km.getIntegrationType().length() == 0) {
            // km has no integration type - so everything matches
            return true;
        }
        
        if (node.isAPNode()) {
            // AP nodes - no integration type matching
            return true;
        }
        
        // integration type matching is needed
        String nodeIntegrationType = null;
        // Target requests compare against the node's integration type, source requests against its
        // extract type.
        if (direction == IKnowledgeModule.ProcessingType.TARGET) {
            nodeIntegrationType = node.getIntegrationType();
        }
        else {
            nodeIntegrationType = node.getExtractType();
        }
        // Null and the exact string NONE both mean no requirement and become empty; any other
        // value is uppercased before comparison.
        if (nodeIntegrationType != null && !nodeIntegrationType.equals("NONE")) { // "none" = none selected
            nodeIntegrationType = nodeIntegrationType.toUpperCase();
        }
        else {
            nodeIntegrationType = "";
        }
        
        // Note that for IKMs, ODI 10g integration type is equal to the integration "type"
        // For 11g ODI the integration type is the type (for extract is none)
        //  Therefore, we check to see that the IKM name contains the extract type.
        String kmIntegrationType = km.getIntegrationType();
        if (kmIntegrationType != null) {
            kmIntegrationType = kmIntegrationType.toUpperCase();
        }
        if ((kmIntegrationType == null || kmIntegrationType.isEmpty()) && node.isIKMNode()) {
            kmIntegrationType = km.getName(); // 11g IKMs allow flexible integration types based on name inclusion of the integration type 
        }
        // The test is containment, not equality, and a KM type of NONE fits everything. Example:
        // node INCREMENTAL_UPDATE against KM INCREMENTAL_UPDATE matches; node APPEND against KM
        // INCREMENTAL_UPDATE gives indexOf -1 and no match; a node type UPDATE would also match KM
        // INCREMENTAL_UPDATE.
        if (!nodeIntegrationType.isEmpty() && !"NONE".equals(kmIntegrationType) && kmIntegrationType.indexOf(nodeIntegrationType) < 0) {
            // No match
            return false;
        }
        return true;


    }


    // For a node, get all 'matching' component KMs
    public static List<ComponentKM> getMatchingComponentKMs(MapPhysicalNode node, IKnowledgeModule.ProcessingType direction) throws AdapterException, MappingException, GenerationException {
        // Target KMs are only looked for on target or AP nodes; other nodes get an empty list
        // without any repository query.
        if (direction == IKnowledgeModule.ProcessingType.TARGET && !node.isTargetNode() && !node.isAPNode()) {
            return new ArrayList();
        }
        List<ComponentKM> result = new ArrayList();
        // Flattened best grade first; order within each grade follows getAllComponentKMs.
        Map<KMMatchType,List<ComponentKM>> matchMap = getMatchingComponentKMs(node, direction,false);
        result.addAll(matchMap.get(KMMatchType.EXACT_MATCH));
        result.addAll(matchMap.get(KMMatchType.PARTIAL_EXACT_MATCH));
        result.addAll(matchMap.get(KMMatchType.GENERIC_MATCH));                
        return result;
    }


    // if 'target' is true then check the target, otherwise check the source (for multi connect kms only)...if 'exact' is true, then check for exact match
    public static boolean matchTechnology(ComponentKM compKM, MapPhysicalNode node,
                                           boolean target, boolean exact) throws AdapterException, MappingException {
        ITechnology kmTechno = null;
        ITechnology exUnitTechno = null;
        ExecutionUnit nodeExUnit = node.getExecutionUnit();
        // Without an execution unit there is nothing to compare, so every mode reports a match.
        if (nodeExUnit == null) {
            return true;
        }
            
        // Target mode compares the KM's target technology with the node's execution technology.
        if (target) {
            kmTechno = compKM.getTargetTechnology();
            exUnitTechno = nodeExUnit.getExecutionTechnology();
        }
        else {
            // only allow source technology checking for multi connect kms
            if (node.isAPNode()) {
                // Assume there is only one parent node                
                MapPhysicalNode apSourceNode = node.getChildNodes().get(0);
                exUnitTechno = apSourceNode.getExecutionUnit().getExecutionTechnology();
            }
            if (compKM.isMultiConnectionSupported()) {
                kmTechno = compKM.getSourceTechnology();               
            }                
        }
        // Example: a single-connect KM checked on the source side has kmTechno null, so the
        // generic test gives true and the exact test gives false.
        if (kmTechno == null) {            
            // A KM without technology only matches when no exact match is required
            return !exact;  
        }
        return matchTechnology(kmTechno, exUnitTechno, exact);
    }


    public static boolean matchTechnology(ITechnology kmTechno, ITechnology exUnitTechno, boolean exact) {
        // A null on either side matches even when an exact match is requested.
        if (kmTechno == null || exUnitTechno == null) {
            // a null techno always matches
            return true;
        }
        // A generic KM technology never counts as exact, even when its name equals the execution
        // technology's name.
        if (!kmTechno.isGeneric() && kmTechno.getName().equals(exUnitTechno.getName())) {
            // exact technology match
            return true;
        }
        
        if (!exact) {
            // exact is false so we can match via generic if the KM technology is generic and the exUnitTechno allows it
            if (!kmTechno.isGeneric() && exUnitTechno.isGeneric()) {
                int i = 0;
            }
            // Non-exact mode also accepts a generic KM technology whose procedures are all usable
            // for the execution technology.
            if (kmTechno.isGeneric() && kmTechno.isAllProceduresUsableFor(exUnitTechno)) {
                return true;
            }
        }
        return false;        
    }

    public static ComponentKM getSourceComponentKM(MapPhysicalNode node, String expectedASTClassName) throws AdapterException, MappingException, GenerationException {      
        ComponentKM result = null;
        // When the node has no XKM, the default source KM is computed and stored on the node, so
        // later calls reuse it.
        if (node.getXKM() == null) {
            node.setXKM(getDefaultComponentKM(node, IKnowledgeModule.ProcessingType.SOURCE));            
        }        
        
        // This also checks if the AST class matches whatever the current node's AST class is
        result = (ComponentKM) node.getXKM();
        // AP nodes get their XKM as is, possibly null, with no AST-class check and no error.
        if (node.getNodeType() != MapPhysicalNode.PhysicalNodeType.AP) {

            // A null XKM yields an empty name, which differs from any non-empty expected name and
            // so triggers the search below.
            String producedASTClassName = result == null ? "" : result.getProducedASTClassName();

            // TODO:  Move this to logical boundary
            if (expectedASTClassName != null && producedASTClassName != null && !producedASTClassName.equals(expectedASTClassName)) {
                List<ComponentKM> matchingKMs = getMatchingComponentKMs(node,IKnowledgeModule.ProcessingType.SOURCE);
                for (Iterator i = matchingKMs.iterator(); i.hasNext();) {
                    ComponentKM compKM = (ComponentKM) i.next();
                    producedASTClassName = compKM.getProducedASTClassName();
                    if (producedASTClassName != null && producedASTClassName.equals(expectedASTClassName)) {                
                        node.setXKM(compKM);
                        break;
                    }
                }
            }                    
            result = (ComponentKM) node.getXKM();
            // Fallback when the node still has no XKM: any COMPONENT_KM of the node's component
            // type with processing type SOURCE, whose target technology is generic or is a file
            // technology on a file-technology node, and whose produced AST class equals the
            // expected one (any, when none is expected). The KM found is returned but not stored
            // on the node.
            if (result == null) {
                // find any KM with processing type = SOURCE and which generates the same expectedASTClassName
                List<IKnowledgeModule> kmList = getAllComponentKMs(node);
                for (Iterator i = kmList.iterator(); i.hasNext();) {
                    IKnowledgeModule km = (IKnowledgeModule) i.next();
                    ComponentKM compKM = (ComponentKM) km;
                    if (compKM.getKMType() == IKnowledgeModule.KMType.COMPONENT_KM && 
                        node.getComponentType().getName().equals(compKM.getComponentType()) &&
                        (compKM.getProcessingType() == IKnowledgeModule.ProcessingType.SOURCE && 
                        (compKM.getTargetTechnology().isGeneric() ||
                          (compKM.getTargetTechnology().isFileTechnology() && node.getExecutionTechnology().isFileTechnology()))) &&
                        compKM.getProducedASTClassName() != null && 
                        (expectedASTClassName == null || compKM.getProducedASTClassName().equals(expectedASTClassName)) 
                        ) {
                        // We'll take any source km that generates the correct AST
                        result = compKM;
                        break;
                    }        
                }
            }

            if (result != null) {
                producedASTClassName = result.getProducedASTClassName();
                
                // The AST class is enforced only for KMs with a generator delegate; a mismatch or
                // a missing produced class throws NotValidDownstreamKM.
                if (expectedASTClassName != null && result.hasGeneratorDelegate()) {
                    // A KM generator delegate has been selected which produces the wrong AST type for the calling node
                    // note that we don't care about this is the KM does not have a delegate - i.e. if it is a generic generation KM (but it uses a template that
                    // that generates the wrong AST, then we'll see a 'generated script' script problem later).
                    if (producedASTClassName == null || !producedASTClassName.equals(expectedASTClassName)) {                
                        throw new GenerationException(node, "GenerationUtils.NotValidDownstreamKM", null, node.getFullName());
                        
                    }
                }
            }            

            // Neither an XKM nor a fallback KM was found; the error names the node and the
            // expected AST class.
            if (result == null) {
                throw new GenerationException(node, "GenerationUtils.CannotFindSourceKM", null, node.getFullName(), expectedASTClassName);
            }
        }
        return result;
    }

    public static ComponentKM getTargetComponentKM(MapPhysicalNode node) throws AdapterException, MappingException, GenerationException {      
        // Delegates the choice to the node; the result can still be null when the node finds no
        // KM.
        if (node.getTargetComponentKM() == null) {
            node.setTargetComponentKM();
        }
        
        return (ComponentKM) node.getTargetComponentKM();
    }
    
   
    // NOTE: Things in the loops here are order dependent!  Only change when you understand the relative order logic
    public static ComponentKM getDefaultComponentKM(MapPhysicalNode node, IKnowledgeModule.ProcessingType direction) throws AdapterException, MappingException, GenerationException {
        ComponentKM result = null;
        // Special case: an AP node with exactly one downstream node whose target KM is a
        // multi-connect IKM gets the global LKM named LKM SQL Multi-Connect. If that LKM is not
        // found, normal selection runs.
        if (node.isAPNode()) {
            List<MapPhysicalNode> dsNodes = node.getAllDownstreamNodes();
            if (dsNodes.size() == 1) {
                MapPhysicalNode targetNode = dsNodes.get(0);
                ComponentKM targetKM = (ComponentKM) targetNode.getTargetComponentKM();
                if (targetKM != null && targetKM.isMultiConnectIKM()) {
                    // If the downstream node is a multi connect IKM, we generate the LKM Multi-Connect.  (it is used only when the IKM is a multi-connect IKM)
                    IGlobalObjectHelper globalObjectHelper = node.getAdapter().getGlobalObjectHelper();
                    result = (ComponentKM) globalObjectHelper.findKM(IKnowledgeModule.KMType.LKM, "LKM SQL Multi-Connect");
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        
        Map<KMMatchType,List<ComponentKM>> matchMap;
        boolean is11gMapping = node.getPhysicalDesign().getMapping().is11gMapping();
        KMMatchType currentMatchType = null;
        KMMatchType resultMatchType = null;
        List<ComponentKM> compKMs = null;
        boolean get12cKMsOnly = false;
        boolean get11gKMsOnly = false;
                
        // for 11g mappings (except XKM nodes) first check 11g KMs - if none is found then check 12c KMs
        for (int j = 0; j <2; j++) {
            if (is11gMapping && !node.isXKMNode()) {
                if (j == 0) {
                    get11gKMsOnly = true;
                    get12cKMsOnly = false;
                }
                else {
                    if (result != null) {
                        return result;
                    }
                    get11gKMsOnly = false;
                    get12cKMsOnly = true;
                }
            }                        
            else {       
                if (j == 1) {
                    return result;
                }
            }
            matchMap = getMatchingComponentKMs(node,direction, get11gKMsOnly, get12cKMsOnly, false);         
            
            // result is kept across buckets: the first KM of the best non-empty bucket becomes the
            // candidate, and a KM from a lower bucket can replace it only through the
            // transparent-LKM rule, since every other rule requires the same bucket.
            for (int i = 0; i < 3; i++) { // preserve the order (exact before partial exact (order within the list is not important, order of the list is important) 
                if (i == 0) {
                    currentMatchType = KMMatchType.EXACT_MATCH;
                }
                else if (i == 1) {
                    currentMatchType = KMMatchType.PARTIAL_EXACT_MATCH;
                }
                else if (i == 2) {
                    currentMatchType = KMMatchType.GENERIC_MATCH;
                    // Once a non-11g default KM is held after the exact and partial buckets,
                    // generic KMs are not looked at.
                    if (result != null && result.isDefaultKM() && !result.is11gKM()) {
                        // the result is already flagged as default (and we are post exact and partial exact match, and this is not 11g so we skip checking for generic KMs
                        break;
                    }
                    
                }
                
                compKMs = matchMap.get(currentMatchType);
                if (compKMs != null && compKMs.size() > 0) {    
                    for (ComponentKM compKM : compKMs) {
                        if (result == null) {
                            // just take the first one we find
                            result = compKM;
                            resultMatchType = currentMatchType;
                        }
                        else if (result.isTransparentLKM() != compKM.isTransparentLKM() &&
                                   !compKM.isTransparentLKM() && compKM.is11gKM() == result.is11gKM() &&                                   
                             (!result.isDefaultKM() ||
                              resultMatchType != KMMatchType.EXACT_MATCH ||
                              (compKM.isDefaultKM() && currentMatchType == KMMatchType.EXACT_MATCH)
                             ))  // For LKMs, we prefer non-transparent over transparent (this may produce a warning message later which we'll accept for now)  
                                  // this will still consider a transparent LKM if its flagged as default and the current result is transparent and only exact match
                                  // we don't care that multiple non-default kms are transparent
                        {
                            result = compKM;                                
                            resultMatchType = currentMatchType;
                        }                        
                        else if (currentMatchType.equals(resultMatchType) && result.isMultiConnectIKM() != compKM.isMultiConnectIKM()) {
                            if (!compKM.isMultiConnectIKM()) {
                                // use non-multiconnect IKM
                                result = compKM;                                
                                resultMatchType = currentMatchType;
                            }                       
                        }
                        else if (currentMatchType.equals(resultMatchType) && result.is11gKM() != compKM.is11gKM()) {
                            if (!is11gMapping) {
                                // use 11g KM if mapping is an 11g mapping, otherwise use 10
                                if (!compKM.is11gKM()) {
                                    result = compKM; 
                                    resultMatchType = currentMatchType;
                                }
                            } // otherwise the current choice (11g) stays
                        }
                        else if (currentMatchType.equals(resultMatchType) && !result.isDefaultKM() && compKM.isDefaultKM()) {
                            // use isdefaultkm here (currently the result might not be flagged as default even if there is one that is and it might have come a list that sorted ahead of it)
                            result = compKM;        
                            resultMatchType = currentMatchType;
                        }
                        else if (currentMatchType.equals(resultMatchType) && "NOOP".equalsIgnoreCase(result.getSubtype())  // prefer a non-NOOP subtype over NOOP
                                  && !"NOOP".equalsIgnoreCase(compKM.getSubtype())) {
                            result = compKM;                            
                        }
                    }
                }
            }
        }
        return result;        
    }

    public static ExecutionUnitKM findDefaultEKM(ExecutionUnit exUnit) throws AdapterException, MappingException {
        List<ExecutionUnitKM> matchingKMList = getMatchingEKMs(exUnit);                
        // A default EKM is preferred; otherwise the first match in the order of the global EKM
        // list wins.
        if (matchingKMList.size() >= 1) {
            for (ExecutionUnitKM matchingKM : matchingKMList) {
                if (matchingKM.isDefaultKM()) {
                    return matchingKM;
                }
            }
            return matchingKMList.get(0);  // no default KM found - return the first one
        }
        return null;
    }    
    
    /**
     * Order of preference: the first default project (non-global) CKM is returned at once;
     * otherwise the first default global one, then the first non-default project one, then the
     * first non-default global one. Returns null for a null or empty list. Example: a non-default
     * project CKM A followed by a default global CKM B gives B.
     */
    public static IKnowledgeModule findDefaultCKM(MapPhysicalNode node) throws MapComponentException, MapPhysicalException, AdapterException {
        List<IKnowledgeModule> cKMList = getMatchingCheckKMs(node);
        ArrayList<IKnowledgeModule> validCkms = new ArrayList<IKnowledgeModule>();
        ArrayList<IKnowledgeModule> projectCkms = new ArrayList<IKnowledgeModule>();
        ArrayList<IKnowledgeModule> globalCkms = new ArrayList<IKnowledgeModule>();
        if (cKMList != null && cKMList.size() > 0) {
            for(IKnowledgeModule ckm : cKMList) {
                ComponentKM km = (ComponentKM)ckm;
                if(km.isDefaultKM() && km.isGlobal()==false) return ckm;
                if(km.isDefaultKM())
                	validCkms.add(ckm);
                else if(km.isGlobal()==false)
                	projectCkms.add(ckm);
                else
                	globalCkms.add(ckm);
            }        
            if (validCkms.size() > 0) return validCkms.get(0);
            if (projectCkms.size() > 0) return projectCkms.get(0);
            if (globalCkms.size() > 0) return globalCkms.get(0);
            return cKMList.get(0);
        }
        return null;
    }
    public static List<IKnowledgeModule> getMatchingCheckKMs(MapPhysicalNode node)throws AdapterException, MapComponentException, MapPhysicalException{
        // The node must implement IProcedureUser; the cast throws otherwise.
        IProcedureUser user = (IProcedureUser)node;
        return node.getAdapter().getGlobalObjectHelper().findMatchingCheckKMs(user);
    }
    public static List<ExecutionUnitKM> getMatchingEKMs(ExecutionUnit exUnit) throws AdapterException, MappingException {
        List<ExecutionUnitKM> result = new ArrayList();
        // Only global EKMs are considered; KMs that fail isMatchingEKM are skipped and the rest
        // keep the helper's order.
        List<IKnowledgeModule> kms = exUnit.getAdapter().getGlobalObjectHelper().getGlobalKMs(IKnowledgeModule.KMType.EKM);
        for (IKnowledgeModule km : kms) {
            if (isMatchingEKM(exUnit, km)) {
                result.add((ExecutionUnitKM) km);
            }
        }
        return result;
    }

    public static boolean isMatchingEKM(ExecutionUnit exUnit, IKnowledgeModule km) throws AdapterException, MappingException {
        if (km == null) {
            return false;  // km is null pointer to a 'default' kms
        }
        ExecutionUnitKM ekm = (ExecutionUnitKM) km;
        
        ITechnology techno = exUnit.getExecutionTechnology();

        // The multi-connect flags must agree exactly: a multi-connect unit takes only
        // multi-connect EKMs and a single-connect unit only single-connect ones.
        boolean isMultiConnect = exUnit.isMultiConnect();
        if (isMultiConnect != ekm.isMultiConnectionSupported()) {
            return false;
        }        
        
        // Non-exact technology test, so a generic EKM technology usable for the unit's technology
        // matches, and a null technology on either side matches.
        if (matchTechnology(ekm.getDefaultTargetTechnology(), techno, false)) {
            return true;
        }
        return false;
    }
    
    public static ExecutionUnitKM getExecutionUnitKM(ExecutionUnit exUnit) throws AdapterException, MappingException {        
        // Assigned lazily; if no EKM matches, the unit stays unassigned and the search repeats on
        // the next call.
        if (exUnit.getAssignedKM() == null) {
            exUnit.setAssignedKM(findDefaultEKM(exUnit));
        }
        return (ExecutionUnitKM) exUnit.getAssignedKM();
    }


    public static MappingGenerationOptimizer getGenerationOptimizer(ExecutionUnit exUnit) throws GenerationException, AdapterException, MappingException { 
        // The class name stored on the unit decides later calls; the first call picks the default
        // SQL optimizer for the unit's execution technology and records its class name.
        if (exUnit.getGenerationOptimizerClassName() != null) {
            return GenerationOptimizerManager.getOptimizerInstance(exUnit.getGenerationOptimizerClassName());
        }
        else {
            String genType = "SQL";
            MappingGenerationOptimizer result = GenerationOptimizerManager.getDefaultOptimizer(genType, exUnit.getExecutionTechnology());
            exUnit.setGenerationOptimizerClassName(result.getClass().getName());
            return result;
        }
    }

    /**
     * Generates the DescTxt for an SnpTable - used for JDBC generation of code template and columns metadata description.
     * @param OdiDataStore datastore
     * @return String DescTxt
     */
    public static String getMetadataForSnpsJDBCDrivers(OdiDataStore datastore)
        throws SecurityAccessException, Exception {

        // replaceNVL() is used when dealing with the text fields, as it replaces nulls by an empty string
        // This prevents the warning messages displayed by the interpreter

        StringBuffer DescTxt = new StringBuffer("/*").append(SNPS_START_KEY).append(SNPSCRLF);

        // Load-related info, stored in the table level
        DescTxt.append("DWG_TABLE")       .append(SNPSCRLF).
                                                append("TABLE_NAME=")                   .append(SnpsStringTools.replaceNVL(datastore.getName())).                                                                                        append(SNPSCRLF).

                                                // The parameters of getObjectName and the ResourceName are passed through SnpsStringTools.getQuotedString()
                                                append("LOAD_FILE=")                    .append(SnpsStringTools.replaceNVL("<?=snpRef.getObjectName("+SnpsStringTools.getQuotedString("L")+", "+SnpsStringTools.getQuotedString(datastore.getRealObject().getResourceName())+", "+SnpsStringTools.getQuotedString("D")+") "+"?>")).append(SNPSCRLF).

                                                //Telling if file is fixed width or delimited.
                                                //Ex: FILE_FORMAT -> "D" -> delimited, "F" -> fixed
                                                append("FILE_FORMAT=")                  .append(SnpsStringTools.replaceNVL(datastore.getFileDescriptor() == null ? null : (datastore.getFileDescriptor().getFormat().equals(OdiDataStore.FileDescriptor.Format.DELIMITED)) ? "D" : "F")).append(SNPSCRLF);

        // When the datastore has no file descriptor, every file-level value below is null and so
        // written empty. In both separator values each occurrence of the two characters backslash
        // and u is replaced with 0x.
        OdiDataStore.FileDescriptor fileDescriptor = datastore.getFileDescriptor();
        DescTxt.append("FILE_SEP_FIELD=").append(SnpsStringTools.replaceAll(SnpsStringTools.replaceNVL
                                                 (fileDescriptor == null ? null :fileDescriptor.getFieldSeparator()), "\\u","0x")).
                                                 append(SNPSCRLF).                                                                                        
                                                append("FILE_SEP_LINE=")                .append(SnpsStringTools.replaceAll(SnpsStringTools.replaceNVL(fileDescriptor == null ? null :fileDescriptor.getRowSeparator()), "\\u", "0x")).append(SNPSCRLF).
                                                append("FILE_FIRST_ROW=")               .append(SnpsStringTools.replaceNVL(fileDescriptor == null ? null :Integer.toString(fileDescriptor.getSkipHeadingLines()))).append(SNPSCRLF).
                                                append("FILE_ENC_FIELD=")               .append(SnpsStringTools.replaceNVL(fileDescriptor == null ? null :fileDescriptor.getTextDelimiter())).append(SNPSCRLF).
                                                append("FILE_DEC_SEP=")                 .append(SnpsStringTools.replaceNVL(fileDescriptor == null ? null :fileDescriptor.getDecimalSeparator())).append(SNPSCRLF);


        // Iterating on each table columns
        for (OdiColumn col : datastore.getColumns())
        {

            // Each column adds its own DWG_COL block; optional entries are left out rather than
            // written empty.
            OdiColumn.FileDescriptor ColFileDescriptor = col.getFileDescriptor();

            // On-error option codes: REJECT gives 0, SET_NULL_TRACE 1, SET_NULL_NO_TRACE 2, and
            // FAIL the text NULL. The code stays null when the column has no file descriptor, and
            // ACTION_ON_ERROR is only written when the descriptor has an option.
            String onError = null;
            if(ColFileDescriptor != null)
            {
            if (ColFileDescriptor.getOnErrorOption().equals(OdiColumn.FileDescriptor.OnErrorOption.REJECT))
            {
            //*** Popup error window and does add the data set in the reject table
            onError= "0";
            } else if(ColFileDescriptor.getOnErrorOption().equals(OdiColumn.FileDescriptor.OnErrorOption.SET_NULL_TRACE))  
           //*** Replace by a NULL. Write the error in the trace table
           {
           onError= "1";
           } else if(ColFileDescriptor.getOnErrorOption().equals(OdiColumn.FileDescriptor.OnErrorOption.SET_NULL_NO_TRACE))
          //*** Replace by a NULL. Doesn't write the error in the trace table
           {
           onError= "2";
           } else if(ColFileDescriptor.getOnErrorOption().equals(OdiColumn.FileDescriptor.OnErrorOption.FAIL))
          {     //*** Stop Integration
              onError = "NULL";
          }
         } // end col file info != null

            // The literal SNP$CR is the same text as SNPSCRLF, so column entries are separated
            // exactly like the table entries.
            DescTxt.append("SNP$CR");
            DescTxt.append("DWG_COL");
            DescTxt.append("SNP$CR");
            DescTxt.append("COL_NAME=");
            DescTxt.append(SnpsStringTools.replaceNVL(col.getName()));
            DescTxt.append("SNP$CR");

            // TYPE_NAME, LENGTH, SCALE and PRECISION are written only when the data type is
            // non-null and its text is not blank.
            boolean hasDataType = col.getDataType() != null && col.getDataType().toString().trim().length() > 0;

            if (hasDataType)
            {
                DescTxt.append("TYPE_NAME=");
                DescTxt.append(SnpsStringTools.replaceNVL(col.getDataType().getCode()));
                DescTxt.append("SNP$CR");
            }
            
            // A negative position leaves ORDER out; position 0 is still written.
            if (col.getPosition() >= 0)
            {
                DescTxt.append("ORDER=");
                DescTxt.append(SnpsStringTools.replaceNVL(Integer.toString(col.getPosition())));
                DescTxt.append("SNP$CR");
            }

            if (ColFileDescriptor != null && ColFileDescriptor.getStartPosition() != null)
            {
                DescTxt.append("LINE_OFFSET=")
                       .append(SnpsStringTools.replaceNVL(ColFileDescriptor.getStartPosition().toString())).append(SNPSCRLF);
            }

            // LENGTH comes from the file descriptor's byte count, while PRECISION below comes from
            // the column length.
            if (hasDataType && ColFileDescriptor != null && ColFileDescriptor.getBytes() >= 0)
            {
                DescTxt.append("LENGTH=");
                DescTxt.append(SnpsStringTools.replaceNVL(Integer.toString(ColFileDescriptor.getBytes())));
                DescTxt.append("SNP$CR");
            } 
 
            if (hasDataType && col.getScale() != null && col.getScale() >= 0)
            {
                DescTxt.append("SCALE=");
                DescTxt.append(SnpsStringTools.replaceNVL(col.getScale().toString()));
                DescTxt.append("SNP$CR");
            }

            if (hasDataType && col.getLength() != null && col.getLength() >= 0)
            {
                DescTxt.append("PRECISION=");
                DescTxt.append(SnpsStringTools.replaceNVL(col.getLength().toString()));
                DescTxt.append("SNP$CR");
            }

            if (ColFileDescriptor != null && ColFileDescriptor.getRecordCodeList() != null &&
              ColFileDescriptor.getRecordCodeList().length > 0) 
            {
                // Record codes are joined with commas; for example codes A and B give
                // REC_CODE_LIST=A,B.
                String recCodeList = "";
                for (String recCode : ColFileDescriptor.getRecordCodeList()) {

                    if(recCodeList.length() > 0) {
                        recCodeList += ",";
                    }
                    recCodeList += recCode;
                } // end for

                DescTxt.append("REC_CODE_LIST=");
                DescTxt.append(SnpsStringTools.replaceNVL(recCodeList));
                DescTxt.append("SNP$CR");
            } // end if

            if (ColFileDescriptor != null && ColFileDescriptor.getLogicalFormat() != null &&
                ColFileDescriptor.getLogicalFormat().trim().length() > 0)
            {
                DescTxt.append("LOGICAL_FORMAT".toUpperCase());
                DescTxt.append("=");
                DescTxt.append(SnpsStringTools.replaceNVL(ColFileDescriptor.getLogicalFormat()));
                DescTxt.append("SNP$CR");
            }

            if (ColFileDescriptor != null && ColFileDescriptor.getDecimalSeparator() != null &&
                ColFileDescriptor.getDecimalSeparator().trim().length() > 0)
            {
                DescTxt.append("DEC_SEP".toUpperCase());
                DescTxt.append("=");
                DescTxt.append(SnpsStringTools.replaceNVL(ColFileDescriptor.getDecimalSeparator()));
                DescTxt.append("SNP$CR");
            }

            if(ColFileDescriptor != null && ColFileDescriptor.getOnErrorOption() != null &&
                ColFileDescriptor.getOnErrorOption().toString().trim().length() > 0)
            {
                DescTxt.append("ACTION_ON_ERROR".toUpperCase());
                DescTxt.append("=");
                DescTxt.append(SnpsStringTools.replaceNVL(onError));
                DescTxt.append("SNP$CR");
            }

        } // end for iterating on each table columns

        // The block ends with the end key, the comment close and a real newline.
        DescTxt.append(SNPS_END_KEY).append("*/\n");
        return DescTxt.toString();


    }

    // Get the JMS parameters from the GenerationInfo.Node and their corresponding values.
    // JMS Parameters are Options in the resource.
    // These values are set in the KM call.

    public static String getJMSParamForSnpsJDBCDrivers( oracle.odi.domain.runtime.common.GenerationInfo geninfo, ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage)
           throws oracle.odi.domain.adapter.AdapterException,
           oracle.odi.mapping.generation.GenerationException,
          oracle.odi.domain.mapping.exception.MappingException{

           // The buffer starts with a newline, so the JMS block begins on its own line.
           StringBuffer DescTxt = new StringBuffer("\n");

           String JMSDeliveryMode = "JMSDELIVERYMODE";
           String JMSType = "JMSTYPE";
           String JMSExpiration = "JMSEXPIRATION";
           String JMSPriority = "JMSPRIORITY";
           String SendMessageType = "SENDMESSAGETYPE";
           String MessageTimeout = "MESSAGETIMEOUT";
           String NextMessageTimeout = "NEXTMESSAGETIMEOUT";
           String MessageMaxNumber = "MESSAGEMAXNUMBER";
           String Durable = "DURABLE";
           String ClientID = "CLIENTID";
           String MessageSelector =  "MESSAGESELECTOR";
           // The target name selects which generation-info node supplies the option values.
           String TargetName = lineUsage.getTargetName();

           java.util.List<GenerationInfo.GenerationInfoOptionValue> optionValues = null;
           Map<String, String> optionValueMap = new HashMap<String, String>();
           java.util.List<GenerationInfo.GenerationInfoNode> nodes = geninfo.getGenerationInfoNodes();
           // Only the first node with that name is read; a repeated option name inside it keeps
           // its last value because HashMap.put overwrites.
           for (GenerationInfo.GenerationInfoNode node : nodes) {
               if (node.getName().equals(TargetName)) {
                   optionValues = node.getOptionValues();
                   for (GenerationInfo.GenerationInfoOptionValue optionValue : optionValues) {
                       optionValueMap.put(optionValue.getOptionName(), optionValue.getOptionValue());
                   }
                   break;
               }
           }

          // All eleven keys are always written as KEY=value followed by a comma and a newline; a
          // missing option prints as null, for example JMSPRIORITY=null. If no node matched, every
          // value is null.
          DescTxt.append("/*$$JMS_START_KEY"+"\n").append(JMSDeliveryMode+"="+optionValueMap.get(JMSDeliveryMode)+",\n").   
          append(JMSType+"="+optionValueMap.get(JMSType)+",\n").   
          append(JMSExpiration+"="+optionValueMap.get(JMSExpiration)+",\n").   
          append(JMSPriority+"="+optionValueMap.get(JMSPriority)+",\n").   
          append(SendMessageType+"="+optionValueMap.get(SendMessageType)+",\n").   
          append(MessageTimeout+"="+optionValueMap.get(MessageTimeout)+",\n").   
          append(NextMessageTimeout+"="+optionValueMap.get(NextMessageTimeout)+",\n").   
          append(MessageMaxNumber+"="+optionValueMap.get(MessageMaxNumber)+",\n").   
          append(Durable+"="+optionValueMap.get(Durable)+",\n").   
          append(ClientID+"="+optionValueMap.get(ClientID)+",\n").   
          append(MessageSelector+"="+optionValueMap.get(MessageSelector)+",\n").   
          append("$$JMS_END_KEY*/").append("\n");

          return  DescTxt.toString();
    }

    /**
     * Fully qualified names read by getComponentGeneratorDelegateClasses; a name here only counts
     * if its class loads and implements IComponentGenerator.
     */
    private static String[] mGeneratorDelegateClassNames = {
        "oracle.odi.domain.mapping.component.km.LKM_SQL_to_Oracle_v2",
        "oracle.odi.domain.mapping.component.km.LKM_SQL_to_SQL_v2",
        "oracle.odi.domain.mapping.component.km.OracleDatastoreCompKM",
        "oracle.odi.domain.mapping.component.km.OracleLookupCompKM",
        "oracle.odi.domain.mapping.component.km.OracleOutputSignatureCompKM",
        "oracle.odi.domain.mapping.component.km.OraclePivotCompKM",
        "oracle.odi.domain.mapping.component.km.OracleTableFunctionCompKM",
        "oracle.odi.domain.mapping.component.km.OracleToOracleDblinkCompKM",
        "oracle.odi.domain.mapping.component.km.OracleUnpivotCompKM",
        "oracle.odi.domain.mapping.component.km.SQLAggregate11gCompKM",
        "oracle.odi.domain.mapping.component.km.SQLAggregateCompKM",
        "oracle.odi.domain.mapping.component.km.SQLDatastoreCompKM",
        "oracle.odi.domain.mapping.component.km.SQLDistinctCompKM",
        "oracle.odi.domain.mapping.component.km.SQLExpressionCompKM",
        "oracle.odi.domain.mapping.component.km.SQLFileCompKM",
        "oracle.odi.domain.mapping.component.km.SQLFilterCompKM",
        "oracle.odi.domain.mapping.component.km.SQLInputSignatureCompKM",
        "oracle.odi.domain.mapping.component.km.SQLJoinCompKM",
        "oracle.odi.domain.mapping.component.km.SQLLookupCompKM",
        "oracle.odi.domain.mapping.component.km.SQLOutputSignatureCompKM",
        "oracle.odi.domain.mapping.component.km.SQLPivotCompKM",
        "oracle.odi.domain.mapping.component.km.SQLSetCompKM",
        "oracle.odi.domain.mapping.component.km.SQLSorterCompKM",
        "oracle.odi.domain.mapping.component.km.SQLSplitterCompKM",
        "oracle.odi.domain.mapping.component.km.SQLSubqueryFilterCompKM",
        "oracle.odi.domain.mapping.component.km.SQLToFileCompKM",
        "oracle.odi.domain.mapping.component.km.SQLUnpivotCompKM",
    };

    /**
     * Names whose class fails to load or does not implement IComponentGenerator are dropped
     * without notice; the rest keep the array order.
     */
    public static List<Class> getComponentGeneratorDelegateClasses() {
        List<Class> result = new ArrayList();
        for (String className : mGeneratorDelegateClassNames) {
            try {
                Class delegateClass = Class.forName(className);
                if (IComponentGenerator.class.isAssignableFrom(delegateClass)) {
                    result.add(delegateClass);
                }
            }
            catch (Exception ex) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Get the TemplateExpansionContext of an OdiKMTemplate.
     */
    public static TemplateExpansionContext getTemplateExpansionContext(OdiKMTemplate template, OdiAdapter adapter) throws MappingException {
        // The technology and base language are resolved by name through the adapter before
        // delegating.
        Class<?> astClass = AbstractSyntaxTree.getASTClassForTemplate(template, adapter);
        String templateText = template.getTemplateText();
        ITechnology techno = adapter.getTechnology(template.getTechnologyName());
        ILanguage language = adapter.getLanguage(template.getBaseLanguageName());
        return GenerationUtils.getTemplateExpansionContext(astClass, templateText, language, techno, adapter);
    }

    /**
     * Get the TemplateExpansionContext of a ComponentKMLine.
     */
    public static TemplateExpansionContext getTemplateExpansionContext(ComponentKMLine task, String astClassName, String templateText, ITechnology techno, OdiAdapter adapter) throws MappingException {
        // A null or unloadable class name leaves astClass null, logged at INFO, which turns off
        // the adding of AST-dependent templates; the language always comes from the line's KM
        // target language.
        Class<?> astClass = null;
        if (astClassName != null) {
            try {
                astClass = Class.forName(astClassName);
            }
            catch (Exception ex) {
                JAVA_LOGGER.log(Level.INFO,"Failed to get class for name: " + astClassName);
            }
        }
        return GenerationUtils.getTemplateExpansionContext(astClass, templateText, task.getComponentKM().getTargetLanguage(), techno, adapter);
    }

    /**
     * Get the template expansion context to use for this ODI template.
     */
    public static TemplateExpansionContext getTemplateExpansionContext(Class<?> astClass, String templateText, ILanguage language, ITechnology techno, OdiAdapter adapter) throws MappingException {
        // need context variable for error messaging
        HashMap inMap = new java.util.LinkedHashMap();
        // templateUtils collects the local overrides found in the first parse so that the include
        // parse can resolve them, and inMap is shared by every parser in this call.
        TemplateUtils templateUtils = new TemplateUtils(adapter, language, techno);
        String expandedText = "";
        TemplateExpansionContext context = null;

        // Steps: find template nodes, register local overrides, strip the overrides and trailing
        // newline-only text from the root, deparse, expand includes with a second parser, build
        // the context, then append AST-dependent templates not yet included.
        try {
            List<String> includedTemplateNames = new ArrayList();
    
            // Create a new parser for the text
            TemplateParserTemplateOnly templateParser = TemplateParserBase.mainCodeParserTemplateOnly(templateUtils, inMap, templateText);
            
            // Find any child 'template nodes' that are local overrides (these are templates that do not exist as real ODI components)
            // (12 = template node type)
            List<OdiTemplateTemplateNode> templateNodes = TemplateParserBase.getAllNodesOfType(templateParser.getRootNode(), 12);
            List<ITemplate> existingOverriddenTemplateList = new ArrayList();
            // Local override nodes become LocalTemplate entries on templateUtils; other template
            // nodes count as already included, so they are not appended again later.
            for (OdiTemplateTemplateNode templateNode : templateNodes) {
                if (templateNode.isLocalOverride()) {
                    OdiTemplateDeparser deparser = new OdiTemplateDeparser();
                    String subtemplateText = deparser.deparseTemplateText(templateNode);
                    ITemplate existingOverride = new TemplateUtils.LocalTemplate(templateNode.getTemplateName(), templateNode.getBaseLanguageName(), templateNode.getTechnologyName(), subtemplateText, false);
                    existingOverriddenTemplateList.add(existingOverride);
                    templateUtils.addLocalTemplateOverride(existingOverride);
                }
                else {
                    includedTemplateNames.add(templateNode.getTemplateName());
                }
            }
            
            // Remove any local override template nodes
            List<OdiTemplateNode> rootChildren = templateParser.getRootNode().getChildren();
            // Walks root children from the end and removes only a trailing run of local overrides
            // and newline-only text nodes. Example: children text select, override T, text of two
            // newlines lose the last two and keep select; an override placed before select would
            // stay. The regex needs text made only of newline characters, so newline-space-newline
            // stays.
            List<OdiTemplateNode> reverseChildNodes = new ArrayList();
            reverseChildNodes.addAll(rootChildren);
            Collections.reverse(reverseChildNodes);
            
            
            boolean nodeRemoved = false;
            for (OdiTemplateNode rootChild : reverseChildNodes) {
                nodeRemoved = false;                
                // remove override templates and white space children at the root level at the end of a template) 
                if (rootChild.getNodeType() == OdiTemplateNode.TEMPLATE && (((OdiTemplateTemplateNode) rootChild).isLocalOverride())) {                
                    templateParser.getRootNode().removeChild(rootChild);
                    nodeRemoved = true;
                }
                else
                if (rootChild.getNodeType() == OdiTemplateNode.TEXT) { // text node
                    String text = ((OdiTemplateTextNode) rootChild).getText();
                    if (text.matches("[\n]+")) {
                        templateParser.getRootNode().removeChild(rootChild);
                        nodeRemoved = true;
                    }
                }
                if (!nodeRemoved) {
                    break;
                }
            }
            
            // Deparsing the pruned tree gives the text that the include parser works on.
            String newTemplateText = new OdiTemplateDeparser().deparse(templateParser.getRootNode());
            
    
            // Create a new parser for the text in which to process all dependent templates
            TemplateExpansionContext.TemplateTextInfo rootTextNode = new TemplateExpansionContext.TemplateTextInfo(0, "");
            TemplateParserIncludeOnly parser = TemplateParserBase.mainCodeParserIncludeOnly(templateUtils, inMap, newTemplateText, rootTextNode, true);        
    
            // Get only the expanded text.
            expandedText = parser.getGeneratedText();
            // Names pulled in through includes join the included list, so templates already
            // expanded are not appended again.
            includedTemplateNames.addAll(parser.getIncludedTemplateNames());
                    
            
            List<TemplateExpansionContext.TemplateTextInfo> textInfoList = parser.getTemplateTextInfoList();
            int lastIndex = textInfoList.size()-1;
            context = new TemplateExpansionContext(templateUtils, textInfoList);
    
            // Collapses the text info tree from position 0; it is collapsed again at the end,
            // after dependent blocks are added.
            context.collapseText(0, true);
            
            // Add the dependent templates of the AST class that are not yet included
            if (astClass != null && templateText != null && templateText.length() > 0 && includedTemplateNames.size() > 0) {
                List<String> templateNames = AbstractSyntaxTree.getDependentTemplateNames(astClass);
                for (String templateName : templateNames) {
                    expandedText = "";
                    if (!includedTemplateNames.contains(templateName)) {                
                        ITemplate subtemplate = templateUtils.getTemplate(templateName);
                        if (subtemplate != null) {
                            // include the template
                            String subtemplateText = templateUtils.getExpandedTemplateText(templateName, includedTemplateNames, true);
                            // (add a blank content block before each included template)
                            TemplateExpansionContext.TemplateTextInfo separatorTextInfo = new TemplateExpansionContext.TemplateTextInfo(0, "\n\n");
                            separatorTextInfo.setIsPersistentBlock(false);
                            context.getRootTemplateTextInfo().addChildTextInfo(separatorTextInfo);
                            
                            // add template declaration text to the collapsed text                         
                            String collapsedText = TemplateUtils.getTemplateDeclaration(subtemplate.getName(), subtemplate.getBaseLanguageName(), subtemplate.getTechnologyName(), false);
                            
                            // add an "expansion" for the template
                            TemplateExpansionContext.TemplateTextInfo expandableTextInfo = new TemplateExpansionContext.TemplateExpandInfo(templateName, subtemplate.getBaseLanguageName(), subtemplate.getTechnologyName(), 0, collapsedText, subtemplateText, false, subtemplate);
                            expandableTextInfo.setIsTemplateDeclaration(true);
                            
                            // parse the subtemplate text - this will create all the children
                            if (subtemplateText.startsWith("\n")) {
                                // we strip out leading carriage returns (they don't have any meaning at the beginning of a template - well, not for our purposes)
                                subtemplateText = subtemplateText.substring(1);
                            }
                            TemplateParserIncludeOnly expandedParser = TemplateParserBase.mainCodeParserIncludeOnly(templateUtils, inMap, subtemplateText, expandableTextInfo, true);
                            
                            context.getRootTemplateTextInfo().addChildTextInfo(expandableTextInfo);
                            // Recording the name stops a template listed twice among the
                            // dependents from being appended twice.
                            includedTemplateNames.add(templateName);
                        }                
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any parse or lookup failure surfaces as a MappingException wrapping the cause.
            throw new MappingException(ex);
        }

        // The final collapse and position recalculation cover the blocks appended above.
        context.collapseText(0, true);
        context.recalculateTextPositions();

        return context;
    }
    
    /**
     * Example: "\n  \nabc\n" splits into "", "  ", "abc" because split drops trailing empty
     * strings; startCount is 1 + 3 = 4 and endCount 0, so the result is substring(4, 8) = "abc\n",
     * keeping the trailing newline.
     */
    public static String trimLines(String text) {
        String[] lines = text.split("\n");
        String result = "";
        int index = 0;
        String line = null;
        int lineCount = lines.length;
        int startCount = 0;
        int endCount = 0;

        while (index < lineCount) {
            line = lines[index];
            if (SnpsStringTools.hasText(line)) {
                break;
            } else {
                startCount += line.length()+1;
            }
            index++;
        }

        index = lineCount - 1;
        while (index >= 0) {
            line = lines[index];
            if (SnpsStringTools.hasText(line)) {
                break;
            } else {
                endCount += line.length()+1;
                index--;
            }
        }

        int textLength = text.length();
        // When no line has text the counts overlap and the input comes back unchanged; for example
        // "  \n " gives startCount 5 and endCount 5 against length 4. An empty string likewise
        // returns itself.
        if (startCount >= 0 && endCount <= textLength && startCount <= textLength - endCount && (startCount > 0 || endCount > 0)) {
            result = text.substring(startCount, textLength - endCount);
        } else {
            result = text;
        }

        return result;
    }


    /**
     * Unlike getTemplateExpansionContext, every template node is registered as a local override,
     * not only those flagged as local overrides; a null text adds nothing.
     */
    public static void addLocalTemplateOverrides(TemplateUtils templateUtils, String templateText) throws MappingException {
        try {
            HashMap inMap = new java.util.LinkedHashMap();
        if (templateText == null) {
            return;
        }
        // Create a new parser for the text
        TemplateParserTemplateOnly templateParser = TemplateParserBase.mainCodeParserTemplateOnly(templateUtils, inMap, templateText);
        
        // Register every child 'template node' as a local template override (12 = template node type)
        List<OdiTemplateTemplateNode> templateNodes = TemplateParserBase.getAllNodesOfType(templateParser.getRootNode(), 12);
        List<ITemplate> existingOverriddenTemplateList = new ArrayList();
        for (OdiTemplateTemplateNode templateNode : templateNodes) {
                OdiTemplateDeparser deparser = new OdiTemplateDeparser();
                String subtemplateText = deparser.deparseTemplateText(templateNode);
                ITemplate existingOverride = new TemplateUtils.LocalTemplate(templateNode.getTemplateName(), templateNode.getBaseLanguageName(), templateNode.getTechnologyName(), subtemplateText, false);
                existingOverriddenTemplateList.add(existingOverride);
                templateUtils.addLocalTemplateOverride(existingOverride);
        }
        } catch (Exception ex) {
            throw new MappingException(ex);
        }
    }

    /**
     * IKMs use their target language and technology; LKMs use the source ones when multi-connect
     * and the target ones otherwise; every other KM type gives null.
     */
    public static String getDefaultExpectedASTClassName(AbstractComponentKM km) {
        ILanguage language = null;
        ITechnology techno = null;
        if (km instanceof OdiIKM) {
            // For IKMs, the target language/technology -> produced output from the IKM
            language = km.getTargetLanguage();                
            techno = (OdiTechnology) km.getTargetTechnology();
        }
        else if (km instanceof OdiLKM) {
            if (km.isMultiConnectionSupported()) {
                // For multi-connect LKMs, the source language/technology is used
                language = km.getSourceLanguage();
                techno = (OdiTechnology) km.getSourceTechnology();                                                
            }
            else {
                language = km.getTargetLanguage();
                techno = (OdiTechnology) km.getTargetTechnology();                
            }
        }
        else {
            return null;
        }
        
        // An unset language counts as SQL and an unset technology as ORACLE.
        String languageName = null;
        if (language != null) {
            languageName = language.getName();
        }
        else {
            languageName = "SQL";
        }
        
        String technoName = null;
        if (techno != null) {
            technoName = techno.getInternalName();
        }
        else {
            technoName = "ORACLE";
        }

        
        // SQL on ORACLE gives OracleSqlQuery, SQL on any other technology SqlQuery, PIGLATIN gives
        // PigCommand, PYTHON on SPARK gives SparkCommand, and anything else null. The names are
        // compared case-sensitively.
        if ("SQL".equals(languageName)) {
            if ("ORACLE".equals(technoName)) {
                return OracleSqlQuery.class.getName();
            }
            else { // TODO:  Check for "ANSI" ?
                return SqlQuery.class.getName();
            }
        }
        else if ("PIGLATIN".equals(languageName)) {
            return PigCommand.class.getName();
        }
        else if ("PYTHON".equals(languageName) && "SPARK".equals(technoName)) {
            return SparkCommand.class.getName();
        }
        return null;
    }

    /**
     * Reads only the target language and technology, with the same SQL and ORACLE defaults, and
     * also uses the processing type and integration type.
     */
    public static String getDefaultProducedASTClassName(AbstractComponentKM km) {
        ILanguage language = km.getTargetLanguage();
        ITechnology techno = km.getTargetTechnology();
        IKnowledgeModule.ProcessingType procType = km.getProcessingType();
        String integrationType = km.getIntegrationType();
        
        String languageName = null;
        if (language != null) {
            languageName = language.getName();
        }
        else {
            languageName = "SQL";
        }
        
        String technoName = null;
        if (techno != null) {
            technoName = techno.getInternalName();
        }
        else {
            technoName = "ORACLE";
        }

        
        // For SQL, SOURCE and BOTH produce query classes; other processing types produce a merge
        // for INCREMENTAL_UPDATE and an insert otherwise. Example: an IKM on ORACLE with
        // integration type INCREMENTAL_UPDATE gives OracleMergeStatement, and with any other type
        // OracleInsertStatement.
        if ("SQL".equals(languageName)) {
            if (procType == IKnowledgeModule.ProcessingType.SOURCE) {
                if ("ORACLE".equals(technoName)) {
                    return OracleSqlQuery.class.getName();                        
                }
                else { // TODO:  Check for "ANSI" ?
                    return SqlQuery.class.getName();
                }
            }
            else if (procType == IKnowledgeModule.ProcessingType.BOTH) {   
                if ("ORACLE".equals(technoName)) {
                    return OracleSqlQuery.class.getName();                        
                }
                else { // TODO:  Check for "ANSI" ?
                    return SqlQuery.class.getName();
                }
            }
            else if ("INCREMENTAL_UPDATE".equals(integrationType)) {
                if ("ORACLE".equals(technoName)) {
                    return OracleMergeStatement.class.getName();
                }
                else { // TODO:  Check for "ANSI" ?
                    return SqlMergeStatement.class.getName();
                }
            }
            else {
                if ("ORACLE".equals(technoName)) {
                    return OracleInsertStatement.class.getName();
                }
                else { // TODO:  Check for "ANSI" ?
                    return SqlInsertStatement.class.getName();
                }
            }
        }
        else if ("PIGLATIN".equals(languageName)) {
            // Pig and Spark also split on processing type: SOURCE gives the command class, any
            // other type the script class.
            if (procType == IKnowledgeModule.ProcessingType.SOURCE) {
                return PigCommand.class.getName();
            }
            else {
                return PigScript.class.getName();
            }
        }
        else if ("PYTHON".equals(languageName) && "SPARK".equals(technoName)) {
            if (procType == IKnowledgeModule.ProcessingType.SOURCE) {
                return SparkCommand.class.getName();
            }
            else {
                return SparkScript.class.getName();
            }
        }
        return null;
    }

    public static String getDefaultIKMDelegateClassName(ITechnology techno, ILanguage language, String integrationType)
    {
        String languageName = null;
        if (language != null)
        {
            languageName = language.getName();
        }
        else
        {
            languageName = "SQL";
        }

        String technoName = null;
        if (techno != null)
        {
            technoName = techno.getInternalName();
        }
        else
        {
            technoName = "ORACLE";
        }

        // With the same SQL and ORACLE defaults, only INCREMENTAL_UPDATE on ORACLE gets
        // OracleDatastoreCompKM; every other SQL case gets SQLDatastoreCompKM.
        if ("SQL".equals(languageName))
        {
            if ("INCREMENTAL_UPDATE".equals(integrationType))
            {
                if ("ORACLE".equals(technoName))
                {
                    return OracleDatastoreCompKM.class.getName();
                }
                else
                { // TODO:  Check for "ANSI" ?
                    return SQLDatastoreCompKM.class.getName();
                }
            }
            else
            {
                return SQLDatastoreCompKM.class.getName();
            }
        }
        else if ("PIGLATIN".equals(language))
        {
            return "PigKM";
        }
        else if ("PYTHON".equals(language) && "SPARK".equals(technoName))
        {
            return "SparkKM";
        }

        // Fallback for languages not handled above.
        return SQLDatastoreCompKM.class.getName();
    }

    public static String getDefaultLKMDelegateClassName(IKnowledgeModule.LKMType lkmType, ITechnology srcTechno, ITechnology tgtTechno, ILanguage srcLanguage, ILanguage tgtLanguage)
     {
        String tgtLanguageName = null;
        if (tgtLanguage != null)
        {
            tgtLanguageName = tgtLanguage.getName();
        }
        else
        {
            tgtLanguageName = "SQL";
        }

        String tgtTechnoName = null;
        if (tgtTechno != null)
        {
            tgtTechnoName = tgtTechno.getInternalName();
        }
        else
        {
            tgtTechnoName = "ORACLE";
        }

        // Source language and technology use the same SQL and ORACLE defaults as the target side,
        // set as initial values.
        String srcLanguageName = "SQL";
        if (srcLanguage != null)
        {
            srcLanguageName = srcLanguage.getName();
        }

        String srcTechnoName = "ORACLE";
        if (srcTechno != null)
        {
            srcTechnoName = srcTechno.getInternalName();
        }

        // PERSISTENT with SQL on both sides gives LKM_SQL_to_SQL_v2; each transparent type with
        // ORACLE on both sides gives OracleToOracleDblinkCompKM; every other combination falls
        // back to LKM_SQL_to_SQL_v2. Example: TRANSPARENT_SOURCE from ORACLE to a non-ORACLE
        // target gives LKM_SQL_to_SQL_v2.
        if (lkmType == IKnowledgeModule.LKMType.PERSISTENT)
        {
            if ("SQL".equals(srcLanguageName) && "SQL".equals(tgtLanguageName))
            {
                return LKM_SQL_to_SQL_v2.class.getName();
            }
        }
        else if (lkmType == IKnowledgeModule.LKMType.TRANSPARENT_SOURCE)
        {
            if ("ORACLE".equals(srcTechnoName) && "ORACLE".equals(tgtTechnoName))
            {
                return OracleToOracleDblinkCompKM.class.getName();
            }
        }
        else if (lkmType == IKnowledgeModule.LKMType.TRANSPARENT_TARGET)
        {
            if ("ORACLE".equals(srcTechnoName) && "ORACLE".equals(tgtTechnoName))
            {
                return OracleToOracleDblinkCompKM.class.getName();
            }
        }
        else if (lkmType == IKnowledgeModule.LKMType.TRANSPARENT_BOTH)
        {
            if ("ORACLE".equals(srcTechnoName) && "ORACLE".equals(tgtTechnoName))
            {
                return OracleToOracleDblinkCompKM.class.getName();
            }
        }


        return LKM_SQL_to_SQL_v2.class.getName();  // LKM_SQL_to_SQL_v2 BY DEFAULT
     }


    /**
     * Get the name of the default delegate used to generate mapping code for a
     * given component KM.
     * For LKMs only multi-connect LKMs get a delegate (non-multi connect LKMs
     * have their code incorporated into the IKM).
     */
    public static String getDefaultDelegateClassForKM(ComponentKM km) {
        // IKMs always get an IKM delegate name; LKMs get one only when multi-connect; every other
        // KM, including a plain ComponentKM, gets null.
        String defaultDelegateClassName = null;
        if (km instanceof OdiIKM) {
            defaultDelegateClassName = getDefaultIKMDelegateClassName(km.getTargetTechnology(), km.getTargetLanguage(), km.getIntegrationType());
        }
        else if (km instanceof OdiLKM) {            
            if (km.isMultiConnectionSupported()) {
                defaultDelegateClassName = getDefaultLKMDelegateClassName(km.getLKMType(), km.getSourceTechnology(), km.getTargetTechnology(), km.getSourceLanguage(), km.getTargetLanguage());
            }
        }
        else if (km.getClass().equals(ComponentKM.class)) {  // TODO:  Refactor so we can have static delegate for ComponentKM too
        }
        return defaultDelegateClassName;
    }

    public static IComponentGenerator getGeneratorDelegateClass(String delegateClassName) throws GenerationException {
        IComponentGenerator result = null;
        // A null name returns null with no error; otherwise the class is loaded and built through
        // its no-argument constructor, and any failure, including a class that is not an
        // IComponentGenerator, is wrapped in GenerationException.
        if (delegateClassName != null) {        
            try {
                Class delegateClazz = Class.forName(delegateClassName);
                result = (IComponentGenerator) delegateClazz.newInstance();
            }
            catch (Exception ex) {
                throw new GenerationException("Cannot instantiate static generator delegate class: "+delegateClassName, ex);
            }
        }
        return result;
    }

    

    public static boolean isDebug() {
        // A non-empty ODI_CODEGEN_TMPDIR environment variable forces debug on, even after
        // disableDebug.
        String debugFolderPath = System.getenv("ODI_CODEGEN_TMPDIR");
        if (debugFolderPath != null  && !debugFolderPath.isEmpty())
            return true;

        return isDebug;
    }


    public static void enableDebug() {
        isDebug = true;
    }


    public static void disableDebug() {
        isDebug = false;
    }


    public static Class<?> getProducedASTType(AbstractComponentKM compKM, IKnowledgeModule.ProcessingType processingType, String subtype) {
        // Thin pass-through to KMGeneratorDelegateRegistry.
        return KMGeneratorDelegateRegistry.getProducedASTType(compKM, processingType, subtype);
    }
    
    
    
    public static void refreshTemplateDependencies(oracle.odi.core.OdiInstance pOdiInstance, AbstractComponentKM compKM) throws MappingException {        
        OdiAdapter adapter = OdiAdapter.getInstance(pOdiInstance);
        // The old joins are removed first and their global IDs kept, keyed by template global ID,
        // so a template joined again below gets its old join ID back.
        List<OdiKMTemplate> originalTemplateList = compKM.getOdiKMTemplateList();
        List<ComponentKMLine> tasks = compKM.getAllLines(true);
        Map<String,String> kmTemplateAndJoinGlobalIdMap = new HashMap();
        for (OdiKMTemplate originalTemplate : originalTemplateList) {
            OdiKMTemplateJoin kmTemplateJoin = compKM.removeOdiKMTemplate(originalTemplate);
            kmTemplateAndJoinGlobalIdMap.put(originalTemplate.getGlobalId(), kmTemplateJoin.getGlobalId());
        }
 
        List<ITemplate> dependentTemplates = new ArrayList();
        // Dependent templates come from each line's target expression and, for multi-connect KMs,
        // also its source expression; lines with empty text add nothing, and duplicates are
        // filtered with contains.
        for (ComponentKMLine task : tasks) {
            if (task.getComponentKM().isMultiConnectionSupported()) {
                TemplateExpansionContext sourceContext = getTemplateExpansionContext(task, true, adapter);
                if (sourceContext != null) {
                    List<ITemplate> sourceTemplates = sourceContext.getDependentTemplates();
                    for (ITemplate sourceTemplate : sourceTemplates) {
                        if (!dependentTemplates.contains(sourceTemplate)) {
                            dependentTemplates.add(sourceTemplate);
                        }
                    }
                }
            }
            TemplateExpansionContext targetContext = getTemplateExpansionContext(task, false, adapter);
            if (targetContext != null) {
                List<ITemplate> targetTemplates = targetContext.getDependentTemplates();
                for (ITemplate targetTemplate : targetTemplates) {
                    if (!dependentTemplates.contains(targetTemplate)) {
                        dependentTemplates.add(targetTemplate);
                    }
                }
            }
        }
        for (ITemplate dependentTemplate : dependentTemplates) {
            String technologyCode = dependentTemplate.getTechnologyName();
            String languageName = dependentTemplate.getBaseLanguageName();
            
            // Templates not found in the repository are skipped and stay unjoined; templates no
            // longer referenced stay removed.
            OdiKMTemplate odiTemplate = GenerationUtils.findTemplate(pOdiInstance, dependentTemplate.getName(), technologyCode,languageName);
            if (odiTemplate != null) {
                OdiKMTemplateJoin kmTemplateJoin = compKM.addOdiKMTemplate(odiTemplate);
                // fix globalId using hashmap
               if(kmTemplateJoin != null && kmTemplateAndJoinGlobalIdMap.get(odiTemplate.getGlobalId()) !=null)
               {
                   kmTemplateJoin.setGlobalId(kmTemplateAndJoinGlobalIdMap.get(odiTemplate.getGlobalId()));
               }
            }
        }
        // The KM is saved once, after every join has been rebuilt.
        pOdiInstance.saveEntity(compKM);
    }
    
    // return true if there was an error (updates template list and text)
    public static boolean refreshTemplateDependencies2(oracle.odi.core.OdiInstance pOdiInstance, OdiKMTemplate template) throws MappingException {
        try
        {
            OdiAdapter adapter = OdiAdapter.getInstance(pOdiInstance);
            IOdiKMFinder kmFinder = (IOdiKMFinder)pOdiInstance.getFinder(AbstractComponentKM.class);
            List<OdiKMTemplate> originalTemplateList = template.getOdiKMTemplateReferenceList();
            List<OdiKMTemplate> dependentTemplateList = new ArrayList(); 
            Map<String,String> kmTemplateAndJoinGlobalIdMap = new HashMap();
            // Existing references are removed first; when a join comes back, its global ID is kept
            // by template global ID for reuse below.
            for (OdiKMTemplate originalTemplate : originalTemplateList) {
                OdiKMTemplateTemplateJoin kmTemplateJoin = template.removeOdiKMTemplateReference(originalTemplate);
                if(kmTemplateJoin !=null)
                kmTemplateAndJoinGlobalIdMap.put(originalTemplate.getGlobalId(), kmTemplateJoin.getGlobalId());
            }
            
            
            String templateText = template.getTemplateText();
            ILanguage templateLang = template.getBaseLanguage();;
            ITechnology templateTechno = template.getTechnology();
    
            // A template without text returns false, meaning no error, and nothing is saved.
            if (templateText == null) {
                return false;
            }
    
            TemplateUtils templateUtils = new TemplateUtils(adapter, templateLang, templateTechno);
            HashMap inMap = new java.util.LinkedHashMap();
            // Create a new parser for the text
            TemplateParserIncludeOnly parser = TemplateParserBase.mainCodeParserIncludeOnly(templateUtils,inMap,templateText, null, false);
            // Only included template names are collected here; the error flag of this parse
            // becomes the method's result.
            parser.parse();
            List<String> dependentTemplateNames = parser.getIncludedTemplateNames();
            IOdiKMTemplateFinder finder = (IOdiKMTemplateFinder)pOdiInstance.getFinder(OdiKMTemplate.class);
            OdiKMTemplate dependentTemplate = null;
            String technoName = templateTechno != null ? templateTechno.getInternalName() : null;
            String langName = templateLang != null ? templateLang.getName() : null;        

            for (String TemplateName : dependentTemplateNames) {
                // With both technology and language known, a dependent template is looked up by
                // name, technology and language.
                if (technoName != null && langName != null) {
                    dependentTemplate = finder.findKMTemplate(TemplateName, technoName, langName);
                    if (dependentTemplate != null) {    
                        dependentTemplateList.add(dependentTemplate);
                        OdiKMTemplateTemplateJoin kmTemplateTemplateJoin = template.addOdiKMTemplateReference(dependentTemplate);
                        if(kmTemplateTemplateJoin !=null && kmTemplateAndJoinGlobalIdMap.get(dependentTemplate.getGlobalId()) !=null)
                        {
                            kmTemplateTemplateJoin.setGlobalId(kmTemplateAndJoinGlobalIdMap.get(dependentTemplate.getGlobalId()));
                        }
                        
                    }
                }
                else if (technoName == null || langName == null) {            
                        // Otherwise every template of that name is examined, keeping those whose
                        // technology and language are each unset or equal to this template's.
                        // Since equals against a null value is false, a side that is null on this
                        // template only accepts referred templates also unset on that side.
                        // Example: this template has technology ORACLE and no language; a referred
                        // ORACLE template with no language is taken, one with language SQL is not.
                        Collection<OdiKMTemplate> referredTemplatesLst = finder.findByName(TemplateName);
                        for (OdiKMTemplate referredTemplate : referredTemplatesLst) {            
                            String sReferredTechnoName = referredTemplate.getTechnology() != null ? referredTemplate.getTechnology().getInternalName() : null;
                            String sReferredLangName = referredTemplate.getBaseLanguage() != null ? referredTemplate.getBaseLanguage().getName() : null;
                            if ((sReferredTechnoName == null || sReferredTechnoName.equals(technoName)) &&
                                 (sReferredLangName == null || sReferredLangName.equals(langName))) {
                                // Take the referred templates whose techno/language are either unset or
                                // equal to the ones of the template.
                                dependentTemplate = finder.findKMTemplate(TemplateName, sReferredTechnoName, sReferredLangName);
                                if (dependentTemplate != null) {
                                    dependentTemplateList.add(dependentTemplate);
                                    OdiKMTemplateTemplateJoin kmTemplateTemplateJoin = template.addOdiKMTemplateReference(dependentTemplate);
                                    if(kmTemplateTemplateJoin !=null && kmTemplateAndJoinGlobalIdMap.get(dependentTemplate.getGlobalId()) !=null)
                                    {
                                        kmTemplateTemplateJoin.setGlobalId(kmTemplateAndJoinGlobalIdMap.get(dependentTemplate.getGlobalId()));
                                    }
                                    
                                }
                            }
                        }
                }
            }
            
            // save the template so the new referredTemplates can be set up
            pOdiInstance.saveEntity(template);

            // find KMs that contain this template and reimport the template
            List<AbstractComponentKM> kmlist = template.getKms();           
            // For every KM that uses this template, the KM is reloaded by global ID, each previous
            // reference is re-found by name, technology and language and removed from it, the new
            // dependent list is added, and the KM is saved.
            for (AbstractComponentKM km : kmlist) {                
                km = (AbstractComponentKM)kmFinder.findByGlobalId(km.getGlobalId());
                
                for (OdiKMTemplate originalTemplate : originalTemplateList) {
                    
                    String sReferredTechnoName = originalTemplate.getTechnology() != null ? originalTemplate.getTechnology().getInternalName() : null;
                    String sReferredLangName = originalTemplate.getBaseLanguage() != null ? originalTemplate.getBaseLanguage().getName() : null;
                    originalTemplate = finder.findKMTemplate(originalTemplate.getName(), sReferredTechnoName, sReferredLangName);               
                    // remove the existing template so its closure can be built up
                    km.removeOdiKMTemplate(originalTemplate);                                
                }
                
                // now add back the updated templates
                for (OdiKMTemplate dependentKmTemplate : dependentTemplateList) {
                    km.addOdiKMTemplate(dependentKmTemplate);
                }
                pOdiInstance.saveEntity(km);
                
            }
            // true means the template text had a parse error.
            return parser.getIsTemplateTextError();
        }
        catch (Exception ex) {
            // Every failure, including repository ones, is wrapped in MappingException.
            throw new MappingException(ex);
        }
    }

    public static OdiKMTemplate findTemplate(OdiInstance odiInstance, String templateName, String technologyCode, String languageName) {
        IOdiKMTemplateFinder templateFinder = (IOdiKMTemplateFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiKMTemplate.class);
        // An empty or GENERIC technology and an empty or NONE language become null before the
        // lookup. Example: findTemplate(instance, "T", "GENERIC", "SQL") searches with technology
        // null.
        technologyCode = (technologyCode == null || technologyCode.length() == 0 || "GENERIC".equals(technologyCode)) ? null : technologyCode;
        languageName = (languageName == null || languageName.length() == 0 || "NONE".equals(languageName)) ? null : languageName;
        return templateFinder.findKMTemplate(templateName, technologyCode, languageName);
    }
    
    private static TemplateExpansionContext getTemplateExpansionContext(ComponentKMLine task, boolean getSourceContext, OdiAdapter adapter)
            throws MappingException {
        String templateText = null;
        OdiTechnology techno = null;
        if (getSourceContext) {
            // Source or target expression text and technology come from the line; the AST class
            // name always comes from the line's KM.
            templateText = task.getSourceExpressionText();
            techno = task.getSourceTechnology();
        } else {
            templateText = task.getTargetExpressionText();
            techno = task.getTargetTechnology();
        }
        // Empty text gives null, which the callers skip.
        if (templateText == null || templateText.length() == 0) {
            return null;
        }
        String astClassName = null;

        astClassName = task.getComponentKM().getProducedASTClassName();        

        return getTemplateExpansionContext(task, astClassName, templateText, techno, adapter);
    }
 
    public static String getDataStoreFlexFieldValue( MapPhysicalNode node, String flexFieldName ) throws MapComponentException {
        IMapComponent comp = node.getLogicalComponent();
        // Only DATASTORE logical components are read; any other component gives null.
        if( comp.isOfType( "DATASTORE" ) ) {
            DatastoreComponent datastoreComp = (DatastoreComponent)comp.getDelegate();
            OdiDataStore datastore = (OdiDataStore) datastoreComp.getBoundDataStore();
            return getDataStoreFlexFieldValue( datastore, flexFieldName );
        } else {
            return null;
        }      
    }    
    

    public static String getDataStoreFlexFieldValue( OdiDataStore datastore, String flexFieldName ) throws MapComponentException {
        Collection<IFlexFieldValue> ffValues = datastore.getFlexFieldsValues();
        // The first flex field with an equal name wins and its value's toString is returned; null
        // when none has that name.
        for( IFlexFieldValue value : ffValues ) {
            if( value.getName().equals( flexFieldName ) ) {
                return value.getValue().toString();
            }
        }
        return null;
    }
    
    
    public static String getGroovyScriptDelegateClassName(AbstractComponentKM compKM) {
        // Use the KM's delegate class name if it is not a registered static delegate (or is loaded by a Groovy class loader)
        String result = compKM.getDelegateClassName(false);
        // The KM's own delegate name is kept when non-empty and either not registered as a static
        // delegate or registered with a class whose loader's class name contains
        // GroovyClassLoader.
        if (result != null && result.length() > 0) {
            KMGeneratorDelegateRegistry.GeneratorDelegateInfo staticDelegateInfo = KMGeneratorDelegateRegistry.findGeneratorDelegateClassByName(result);
            if (staticDelegateInfo == null || staticDelegateInfo.getDelegateClass().getClassLoader().getClass().getName().indexOf("GroovyClassLoader") >= 0) {                
                return result;
            }
        }
        
        // Otherwise derive the class name from the KM name
        result = compKM.getName();
            // Example: "LKM SQL Multi-Connect" becomes "LKM_SQL_Multi-Connect", and
            // getValidClassName then drops the hyphen, giving "LKM_SQL_MultiConnect".
            result = result.replaceAll(" ", "_");
        return getValidClassName(result);
    }    

    public static String getValidClassName(String name) {
        // This method removes invalid class name chars - it does not replace anything with valid chars.
        StringBuffer validName1 = new StringBuffer(name);
        char c;
        // Walking backwards keeps the indexes of unvisited characters stable while deleting.
        // Position 0 must be a valid identifier start, every other position a valid identifier
        // part. Example: "9a-b c" gives "abc"; an empty name gives an empty result.
        for (int i = validName1.length()-1; i >= 0; i--) {
            c = validName1.charAt(i);
            if ((i == 0 && !Character.isJavaIdentifierStart(c)) || !Character.isJavaIdentifierPart(c)) {
                validName1.deleteCharAt(i);
            }
        }
        return validName1.toString();
    }


    /**
     * A line whose command has its own technology counts as an override when it differs from the
     * KM's technology. A line with no KM and a technology always counts as an override. A line
     * with no KM and no technology has nothing to override with and does not count.
     */
    public static boolean isKMLineTargetTechnoOverride(ComponentKMLine line) {
        ITechnology kmLineTechno = line.getOnTargetCommand().getTechnology();
        if (line.getComponentKM() == null) {
            // this is a user defined node/LKM so the technology is overridden when the line has one
            return kmLineTechno != null;
        }
       
        ITechnology kmTechno = line.getComponentKM().getTargetTechnology();
        // A line without its own technology never overrides; for example a KM target technology
        // set with a null line technology gives false. The comparison uses equals.
        boolean kmLineOverridesTechno = (kmLineTechno != null && !kmLineTechno.equals(kmTechno));
        
        return kmLineOverridesTechno;
    }

    public static boolean isKMLineSourceTechnoOverride(ComponentKMLine line) {
        // Same test on the source command and the KM's source technology.
        ITechnology kmLineTechno = line.getOnSourceCommand().getTechnology();
        if (line.getComponentKM() == null) {
            // this is a user defined node/LKM so the technology is overridden when the line has one
            return kmLineTechno != null;
        }
        ITechnology kmTechno = line.getComponentKM().getSourceTechnology();
        boolean kmLineOverridesTechno = (kmLineTechno != null && !kmLineTechno.equals(kmTechno));
        
        return kmLineOverridesTechno;
    }

    /**
     * A line without a KM counts as a language override whenever it has a language.
     */
    public static boolean isKMLineTargetLangOverride(ComponentKMLine line) {
        ILanguage kmLineLang = line.getTargetLanguage();
        if (line.getComponentKM() == null) {
            // this is a user defined node/LKM so the language is overridden when the line has one
            return kmLineLang != null;
        }
        ILanguage kmLang = line.getComponentKM().getTargetLanguage();
        // Same rule for language: no line language means no override, otherwise any language not
        // equal to the KM's is one.
        boolean kmLineOverridesLanguage = (kmLineLang != null && !kmLineLang.equals(kmLang));
        
        return kmLineOverridesLanguage;
    }

    public static boolean isKMLineSourceLangOverride(ComponentKMLine line) {
       ILanguage kmLineLang = line.getSourceLanguage();
       if (line.getComponentKM() == null) {
           // this is a user defined node/LKM so the language is overridden when the line has one
           return kmLineLang != null;
       }
       ILanguage kmLang = line.getComponentKM().getSourceLanguage();
       // Same test with the source languages.
       boolean kmLineOverridesLanguage = (kmLineLang != null && !kmLineLang.equals(kmLang));
       
       return kmLineOverridesLanguage;
    }

    public static Class<?> getSourceProducedASTClass(AbstractComponentKM compKM) {
        // for LKMs and AP KMs, use the AST type produced by the delegate for the target processing type
        if (compKM.getKMType() == IKnowledgeModule.KMType.LKM || "AP".equals(compKM.getComponentType())) {
            KMGeneratorDelegateRegistry.GeneratorDelegateMetadata delegateMetadata  = KMGeneratorDelegateRegistry.getGeneratorDelegateMetadata(compKM);
            if (delegateMetadata != null) {
                return delegateMetadata.getProducedASTType(IKnowledgeModule.ProcessingType.TARGET, compKM.getSubtype(IKnowledgeModule.ProcessingType.TARGET));
            }
        }
        return null;
    }
    
    
    /**
     * Clean the dependencies of all KM templates.
     */
    public static void cleanAllTemplatesDependencies(oracle.odi.core.OdiInstance odiInstance)
    {
        try {
            // Exceptions from loading the template list are printed and swallowed;
            // cleanTemplateDependencies catches its own failures, so the loop goes on past a
            // template that fails.
            Collection<OdiKMTemplate> templates = (Collection<OdiKMTemplate>)odiInstance.getFinder(OdiKMTemplate.class).findAll();
            for (OdiKMTemplate template : templates) {
                GenerationUtils.cleanTemplateDependencies(template, odiInstance);
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void cleanTemplateDependencies(OdiKMTemplate template, oracle.odi.core.OdiInstance odiInstance)
    {
    try {
        // Recursive delete: a template found in the repository first has every template it refers
        // to handled the same way, then its persisted entity is removed; a template with no
        // references is removed directly. So referred templates are removed before the template
        // that refers to them.
        OdiKMTemplate persistedTemplate = GenerationUtils.findTemplate(odiInstance, template.getName(), template.getTechnologyName(), template.getBaseLanguageName());
        if (persistedTemplate != null) {
            Collection<OdiKMTemplate> referredTemplates = template.getOdiKMTemplateReferredList();
            if(!referredTemplates.isEmpty())
            {
           for(OdiKMTemplate templateRef: referredTemplates)
           {
              cleanTemplateDependencies(templateRef, odiInstance);
           }
                // If the re-lookup returns null, for example because a recursive call already
                // removed it, the persisted entity is left alone.
                template = GenerationUtils.findTemplate(odiInstance, template.getName(), template.getTechnologyName(), template.getBaseLanguageName());
                if(template !=null)
                odiInstance.removeEntity(persistedTemplate);
            }
            else
            {
            persistedTemplate = GenerationUtils.findTemplate(odiInstance, template.getName(), template.getTechnologyName(), template.getBaseLanguageName());
            if (persistedTemplate != null) {
                odiInstance.removeEntity(persistedTemplate);
                }
            }
    
        }
    }
        catch (Exception e) {
            // Failures are printed and swallowed here, so a caller such as
            // cleanAllTemplatesDependencies continues with the next template.
            e.printStackTrace();
        }
    }
}
