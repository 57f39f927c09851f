/*
 * Turns one physical mapping node into an abstract syntax tree (AST) and into KM task lines.
 * generateComponent adds standard bindings and resolves a generator delegate, which may be Groovy
 * script text, a static class, or a script loaded from a file. It prepares the upstream ASTs and
 * calls the delegate; if the KM has no delegate, it falls back to a helper KM run through a nested
 * generator. insertLines then evaluates the KM and per-line variable scripts and filters lines.
 * insertLine records each kept line as a task with its source and target locations. The shared
 * GeneratorContext carries bindings, the list of processed nodes, and the upstream ASTs stored for
 * AP nodes.
 */
package oracle.odi.domain.mapping.generator;

import com.torrorix.tools.core.SnpsStringTools;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;
import groovy.util.Proxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Logger;

import javax.persistence.Transient;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IKnowledgeModule.KMType;
import oracle.odi.domain.adapter.project.IKnowledgeModule.ProcessingType;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiIKMLine;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiProcedureLine.ExecuteOptions;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Column;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.NullTarget;
import oracle.odi.mapping.generation.QueryClause;
import oracle.odi.mapping.generation.SourceASTList;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.SqlUpdateStatement;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;
import oracle.odi.scripting.GroovySource;

/**
 * Bound to a single component KM. The delegate fields below are per-instance caches that each
 * generateComponent call refills.
 */
public class MapComponentGenerator implements IComponentGenerator {
    private static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;
    /**
     * Property key under which generateComponent stores an OdiRef on a result AST; insertLines
     * reads it back and exposes it to line scripts as the "odiRef" binding.
     */
    public static final String ODIREF_AST_PROP_NAME = "ODIREF$$$";
    /**
     * Static, so it is shared by every generator. When true, failures in delegate or
     * variable-definition scripts also call the script source's console method with the failing
     * bindings before the exception is thrown.
     */
    protected static boolean KM_DEBUG_ENABLED = false;
    /**
     * Property set to "true" on any result produced by a helper KM in the fallback path of
     * generateComponent.
     */
    public static final String SYNTHESIZED_11G_AST = "SYNTHESIZED_11G_AST";
    /**
     * GeneratorContext key for the list of nodes already handled by generateComponent;
     * isLastProcessedNodeForKMType reads it to decide ONCE lines.
     */
    public static final String PROCESSED_NODES_KEY = "PROCESSED_NODES";

    public static void setKMDebugEnabled(boolean value) {
        KM_DEBUG_ENABLED = value;
    }

    /**
     * The KM whose delegate, options and lines drive all generation done by this instance.
     */
    AbstractComponentKM mComponentKM = null;
    /**
     * Re-resolved by initGeneratorDelegate on every generateComponent call; null when the KM has
     * no script text, delegate class or script path.
     */
    private IComponentGenerator mGeneratorDelegate = null;
    /**
     * Only read by the debug-console branch of generateComponent; initDelegateScriptSource sets
     * it, and a failed delegate init or resetKM clears it.
     */
    @Transient
    private KMScriptGroovySource mGeneratorDelegateSource = null;
    /**
     * Lazily created by initVariableDefScript and then reused; its text is refreshed whenever the
     * KM's variable-definition text changes.
     */
    @Transient
    private KMScriptGroovySource mVariableDefinitionSource = null;
    @Transient
    private KMScriptGroovySource mCombinedVarDefSource = null;

    /**
     * No delegate is resolved here; that happens on the first generateComponent or
     * getGeneratorDelegate call.
     */
    public MapComponentGenerator(AbstractComponentKM componentKM) {
        this.mComponentKM = componentKM;
    }

    /**
     * Interface entry point; passes skipLineInsertion as false, so KM lines are inserted unless
     * the SOURCE-pass rule further down suppresses them.
     */
    @Override
    public AbstractSyntaxTree generateComponent(ProcessingType procType, IGeneratorContext genCtx, Map<String, Object> variableBindings, List<AbstractSyntaxTree> upstreamASTs, IGeneratorTaskContainer taskContainer, String expectedASTClassName) throws GenerationException {
        return (generateComponent(procType, genCtx, variableBindings, upstreamASTs, taskContainer, expectedASTClassName, false));
    }

    /**
     * Precondition: variableBindings must hold "physicalNode", which is dereferenced at once.
     * upstreamASTs is cleared and refilled in place, so the caller's list holds the prepared ASTs
     * after return. The result may be null when a delegate returns nothing.
     */
    public AbstractSyntaxTree generateComponent(ProcessingType procType, IGeneratorContext iGenCtx, Map<String, Object> variableBindings, List<AbstractSyntaxTree> upstreamASTs, IGeneratorTaskContainer taskContainer, String expectedASTClassName, boolean skipLineInsertion) throws GenerationException {
        AbstractSyntaxTree result = null;
        GeneratorContext genCtx = (GeneratorContext) iGenCtx;
        MapPhysicalNode node = (MapPhysicalNode) variableBindings.get("physicalNode");
        // Optional; read only when a multi-connect IKM picks its merge helper further down.
        MapPhysicalNode baseNode = (MapPhysicalNode) variableBindings.get("baseNode");
        OdiInstance instance = (OdiInstance) iGenCtx.getObject("odiInstance");
        AdapterBase adapter = null;
        try {
            // The adapter is needed later to look up helper KMs by type and name.
            adapter = node.getAdapter();
        } catch (AdapterException ex) {
            throw new GenerationException("Cannot retrieve repository adapter.", ex, new Object[0]);
        }

        JAVA_LOGGER.finest("CALL GenerateComponent: CompKM=" + this.mComponentKM.getName() + ", node=" + node.getFullName() + ", procType=" + procType + ", expectedAST=" + expectedASTClassName);
        try {
            // Bindings must be complete before the delegate is initialised, because the Groovy
            // delegate source is built from this map.
            this.updateNodeVariableMap(variableBindings, node, procType, genCtx);
        } catch (MappingException ex) {
            throw new GenerationException("KMNodeVarBindError", ex, new Object[]{this.mComponentKM.getName(), ex.getMessage()});
        }
        this.initGeneratorDelegate(variableBindings);
        // Every binding is mirrored into the context, so later context lookups such as
        // "physicalNode" see this node.
        this.initGeneratorContext(genCtx, variableBindings);
        if (this.mGeneratorDelegate != null) {
            try {
                // First pass: a SourceASTList whose first child matches the expected upstream
                // class is replaced by its children. For example, [X, SourceASTList(q1,q2)] with
                // q1 a QueryClause and QueryClause expected becomes [q1,q2]; X is dropped because
                // the list is cleared on the first match. If nothing matches, the list is left
                // unchanged.
                List<AbstractSyntaxTree> loopASTs = new ArrayList<AbstractSyntaxTree>();
                loopASTs.addAll(upstreamASTs);
                boolean firstItem = true;
                // The loop walks a copy because upstreamASTs is cleared inside it; iterating the
                // original would throw ConcurrentModificationException.
                for (AbstractSyntaxTree ast : loopASTs) {
                    if (!(ast instanceof SourceASTList))
                        continue;
                    SourceASTList srcASTList = (SourceASTList) ast;
                    List<AbstractSyntaxTree> children = srcASTList.getChildren();
                    if (children.size() <= 0)
                        continue;
                    AbstractSyntaxTree firstChild = children.get(0);
                    // Substitute the child (query clause) for the SourceASTList clause
                    Class expectedASTClass = this.getExpectedUpstreamASTClass();
                    // Only the first child's class is tested, and a null expected class leaves the
                    // list as it is.
                    if (expectedASTClass == null || !expectedASTClass.isAssignableFrom(firstChild.getClass()))
                        continue;
                    // The list is cleared only once, so the children of several matching lists
                    // accumulate in encounter order.
                    if (firstItem) {
                        firstItem = false;
                        upstreamASTs.clear();
                    }
                    upstreamASTs.addAll(children);
                }
                IMapComponent nodeComponent = node.getLogicalComponent();
                nodeComponent.getInputConnectorPoints();
                // Second pass: each AST is kept. When its source connector point has several
                // connectors into this component, the AST gets the end point of the first
                // connector and one clone is added per extra connector. For example, 3 connectors
                // give the original plus 2 clones, with path points from connectors 0, 1 and 2.
                loopASTs = new ArrayList<AbstractSyntaxTree>();
                loopASTs.addAll(upstreamASTs);
                upstreamASTs.clear();
                // Loop through all references connectors. If there are multiple connectors
                // to a downstream memory component, create duplicate upstream references
                // which is required for code generation.
                for (AbstractSyntaxTree ast : loopASTs) {
                    upstreamASTs.add(ast);
                    MapPhysicalNode ASTSourceNode = ast.getMapPhysicalNode();
                    // ASTs with no source node or no logical connector point pass through without
                    // a path point.
                    if (ASTSourceNode == null)
                        continue;
                    MapConnectorPoint upstreamCP = ASTSourceNode.getLogicalConnectorPoint();
                    if (upstreamCP == null)
                        continue;
                    List<MapConnector> connectors = upstreamCP.getAllConnectorsTo(nodeComponent);
                    if (connectors.size() <= 1)
                        continue;
                    MapConnectorPoint pathPoint = connectors.get(0).getEndPoint();
                    ast.addPathPoint(pathPoint);
                    int connectorCount = connectors.size();
                    for (int i = 1; i < connectorCount; ++i) {
                        AbstractSyntaxTree dupAST = ast.cloneAST();
                        upstreamASTs.add(dupAST);
                        pathPoint = connectors.get(i).getEndPoint();
                        dupAST.addPathPoint(pathPoint);
                    }
                }
                // If a component is using multiple ASTs, we get them in the order defined at the currently 
                // connected input connector points. In the case of custom marker posn settings, we need
                // to order them based on the order the input Attributes appear in the current executing
                // component node.
                if (upstreamASTs != null && upstreamASTs.size() > 0) {
                    // The delegate receives cloneAST() results rather than the AST instances
                    // handed in by the caller.
                    List<AbstractSyntaxTree> copyUpstreamASTs = new ArrayList<AbstractSyntaxTree>(upstreamASTs);
                    upstreamASTs.clear();
                    for (AbstractSyntaxTree upstreamAST : copyUpstreamASTs) {
                        upstreamAST = upstreamAST.cloneAST();
                        upstreamASTs.add(upstreamAST);
                    }
                    // The order may stay unchanged; reorderASTList returns early whenever it
                    // cannot map every AST to a connected input.
                    reorderASTList(upstreamASTs, node);
                }


                // The delegate is called through the six-argument interface method, so a
                // MapComponentGenerator delegate inserts its own lines.
                result = this.mGeneratorDelegate.generateComponent(procType, genCtx, variableBindings, upstreamASTs, taskContainer, expectedASTClassName);
                if (result != null) {
                    result.setSourcePhysicalNode(node);
                }
                // The OdiRef comes from the result when it is a QueryClause, or from a
                // NullTarget's upstream QueryClause. In the NullTarget case the ref built from the
                // upstream query is stored on the NullTarget itself.
                QueryClause resultQuery = null;
                if (result instanceof QueryClause) {
                    resultQuery = (QueryClause) result;
                } else if (result instanceof NullTarget) {
                    NullTarget nullTarget = (NullTarget) result;
                    AbstractSyntaxTree upstreamAST = nullTarget.getUpstreamAST();
                    if (upstreamAST != null && upstreamAST instanceof QueryClause) {
                        resultQuery = (QueryClause) upstreamAST;
                    }
                }
                if (resultQuery        != null) {
                    OdiRef resultOdiRef = MappingGenerator.createOdiRef(node, resultQuery, node.getName(), (GeneratorContext) iGenCtx);
                    result.setPropertyValue(ODIREF_AST_PROP_NAME, resultOdiRef);
                }
            } catch (GenerationException ge) {
                // GenerationException and RuntimeException propagate unchanged; other checked
                // exceptions are wrapped as KMDelegateError with the KM name and message.
                throw ge;
            } catch (Exception ex) {
                ex.printStackTrace();
                GroovySource.isEventDispatchThread();
                if (this.mGeneratorDelegateSource != null && KM_DEBUG_ENABLED) {
                    ComponentKM compKM = (ComponentKM) variableBindings.get("componentKM");
                    this.mGeneratorDelegateSource.runConsoleForASTProcessor(node, compKM, new Binding(variableBindings), "generateComponent", new Object[]{procType, genCtx, variableBindings, upstreamASTs, taskContainer, expectedASTClassName});
                }
                if (ex instanceof RuntimeException) {
                    throw (RuntimeException) ex;
                }
                throw new GenerationException("KMDelegateError", ex, new Object[]{this.mComponentKM.getName(), ex.getMessage()});
            }
        }
        // The fallback runs only when the KM declares no delegate. A KM with a delegate that
        // returned null keeps a null result here.
        if (result == null && this.mComponentKM.hasGeneratorDelegate() == false) {
            // For AP nodes, the TARGET pass stores its upstream ASTs under "nodeName:kmName" (for
            // example "AP1:LKM X"), and other passes read that list back. The TARGET pass must
            // therefore run first for the same node and KM.
            if (node.isAPNode()) {
                String key = node.getName() + ":" + this.mComponentKM.getName();
                if (procType == ProcessingType.TARGET) {
                    genCtx.putObject(key, upstreamASTs);
                } else {
                    upstreamASTs = (List<AbstractSyntaxTree>) genCtx.getObject(key);
                }
            }


            // If the delegate script does not generate an AST, and the KM in question has a fallback 
            // LKM/IKM, then we perform that fallback here - the code generation is as if an
            // auxiliary IKM and LKM node has been defined, with the upstream AST being the 
            // supplied source ast from this node.


            result = new SourceASTList(upstreamASTs);
            // If no helper KM is chosen below, this SourceASTList (or, in TARGET, its first child)
            // becomes the result.
            SourceASTList sourceList = (SourceASTList) result;
            List<AbstractSyntaxTree> sourceASTList = sourceList.getChildren();
            ComponentKM helperCompKM = null;
            MapPhysicalNode helperNode = node;
            // The helper skips its own line insertion except in the multi-connect LKM case; this
            // method's own insertion step below still runs.
            boolean skipLineInsertionForHelper = true;
            String helperExpectedASTType = null;
            String helperKMName = null;
            try {
                // The first matching branch wins: multi-connect LKM, then multi-connect IKM with a
                // base node, then multi-connect IKM without one, then IKM node, then AP node.
                // Named helpers are looked up by KM type and name through the adapter.
                if (procType == ProcessingType.TARGET) {
                    if (sourceASTList.size() > 0) {
                        // This is the default result when none of the branches finds a helper.
                        result = sourceASTList.get(0);
                    }
                    if (this.mComponentKM.isMultiConnectLKM()) {
                        MapPhysicalNode targetNode = getTargetNodeForMultiConnectLKM(node);
                        helperCompKM = getMultiConnectIKM(targetNode);
                        helperNode = targetNode;
                        // These overwrite entries in the shared context, so later readers of
                        // "physicalNode" see the downstream target rather than this node.
                        genCtx.putObject("physicalNode", targetNode);
                        genCtx.putObject("targetNode", targetNode);
                        skipLineInsertionForHelper = false;
                    } else if (this.mComponentKM.isMultiConnectIKM() && baseNode != null) {
                        helperKMName = "IKM SQL Multi-Connect Merge";
                        helperCompKM = (ComponentKM) adapter.getGlobalObjectHelper().findKM(KMType.IKM, helperKMName);
                        genCtx.putObject("baseNode", baseNode);
                        helperExpectedASTType = SqlUpdateStatement.class.getName();
                    } else if (this.mComponentKM.isMultiConnectIKM()) {
                        result = new NullTarget();
                        // This early return skips line insertion, the custom template and
                        // processed-node recording.
                        return result;
                    } else if (node.isIKMNode()) {
                        helperKMName = "IKM SQL Merge";
                        helperCompKM = (ComponentKM) adapter.getGlobalObjectHelper().findKM(KMType.IKM, helperKMName);
                        helperExpectedASTType = SqlUpdateStatement.class.getName();
                    } else if (node.isAPNode()) {
                        helperKMName = "LKM SQL to SQL (Built-In)";
                        helperCompKM = (ComponentKM) adapter.getGlobalObjectHelper().findKM(KMType.LKM, helperKMName);
                        helperExpectedASTType = SqlUpdateStatement.class.getName();
                    }
                } else if (procType == ProcessingType.SOURCE) {
                    // On the SOURCE side, an IKM is accepted only on a derived sub-select node. It
                    // uses the default source KM for that node and publishes the IKM's sub-select
                    // template in the context; any other node raises ExtractIKMNotSubselect.
                    if (this.mComponentKM.getKMType() == KMType.IKM) {
                        if (node.isDerivedSubSelectNode()) {
                            helperCompKM = (ComponentKM) adapter.getGlobalObjectHelper().findDefaultKM(node, null, ProcessingType.SOURCE);
                            if (helperCompKM != null) {
                                String subSelTemplate = this.mComponentKM.getDerivedSubSelectTemplate();
                                if (subSelTemplate != null) {
                                    genCtx.putObject("SubSelectTemplate", subSelTemplate);
                                }
                            }
                        } else {
                            throw new GenerationException("ExtractIKMNotSubselect", this.mComponentKM.getQualifiedName(), node.getFullName(), node.getLogicalComponent().getFullName(),
                                    node.getLogicalComponent().getRootComponentOwner().getQualifiedName());
                        }
                    } else if (node.isAPNode()) {
                        helperKMName = "LKM SQL to SQL (Built-In)";
                        helperCompKM = (ComponentKM) adapter.getGlobalObjectHelper().findKM(KMType.LKM, helperKMName);
                    } else if (this.mComponentKM.isMultiConnectLKM()) {
                        result = new NullTarget();
                        // A multi-connect LKM produces nothing on the SOURCE pass; the early
                        // return skips the same steps as the TARGET case.
                        return result;
                    }
                }
            } catch (GenerationException ex) {
                throw ex;
            } catch (Exception ex) {
                // helperKMName is null in this message when the helper was chosen without a fixed
                // name.
                throw new GenerationException("HelperKMError", ex, new Object[]{node.getFullName(), helperKMName, ex.getMessage()});
            }
            // The helper runs on helperNode's own binding map. When that node differs from this
            // node (the multi-connect LKM case), "baseNode" points back here so the helper can
            // reach the original node.
            if (helperCompKM != null) {
                Map varBindings = null;
                try {
                    varBindings = MappingGenerator.getNodeVariableMap(helperNode);
                    if (!node.equals(helperNode)) {
                        varBindings.put("baseNode", node);
                    }
                    varBindings.put("generatorContext", genCtx);
                } catch (Exception ex) {
                    // A failure while building the helper bindings is only logged as a warning,
                    // and generation continues with whatever map was obtained.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    PrintStream printStream = new PrintStream(stream);
                    ex.printStackTrace(printStream);
                    JAVA_LOGGER.warning(stream.toString());
                }
                new MappingGenerator.DummyGeneratorTaskContainer();
                // A separate generator keeps the helper's delegate fields apart from this
                // instance's.
                MapComponentGenerator helperGenerator = new MapComponentGenerator(helperCompKM);
                // Recursive call; sourceASTList serves as the helper's upstream list and is
                // modified in place by it.
                result = helperGenerator.generateComponent(procType, genCtx, varBindings, sourceASTList, taskContainer, helperExpectedASTType, skipLineInsertionForHelper);
                if (result != null) {
                    result.setPropertyValue(SYNTHESIZED_11G_AST, "true");
                }
            }
        }

        // Only generate the KM lines when the KM wraps up the processed AST.
        //
        // Let's consider the case where the mapping state is: Source --> Filter --> Target. In
        // the PUSH model, we want Source to push the filtered data into the target - but we
        // don't apply any KM logic during the processing on the Filter node - we just pass the
        // state along. 
        // Thus, we only bother to generate the KM contents during the processing of the Target.
        boolean isSubtypeUsedForInheritance = mComponentKM.isSubtypeUsedForInheritance();
        KMType kmType = this.mComponentKM.getKMType();
        // Lines are skipped when the caller asked for it, or on a SOURCE pass of an IKM, LKM or
        // CKM that does not use subtype inheritance. For example, an LKM's SOURCE pass inserts
        // nothing, while its TARGET pass does.
        skipLineInsertion = skipLineInsertion || (procType == ProcessingType.SOURCE && (!isSubtypeUsedForInheritance && (kmType == KMType.IKM || kmType == KMType.LKM || kmType == KMType.CKM)));
        if (skipLineInsertion == false) {
            boolean skipExUnitMainLines = false;
            if (upstreamASTs != null && upstreamASTs.size() == 1 && upstreamASTs.get(0).isPushFromSource()) {
                if (this.mComponentKM.autoGenerateLoadingTask()) {
                    skipExUnitMainLines = true;
                }
            }
            if (mComponentKM.getGenerateMTI()) {
                skipExUnitMainLines = true;
            }

            // updateNodeVariableMap set this to node, so it differs only if the delegate replaced
            // the binding.
            MapPhysicalNode physicalNode = (MapPhysicalNode) variableBindings.get("physicalNode");

            try {
                if (result != null) {
                    // The result's template substitution values are merged in, overriding bindings
                    // of the same name before lines are evaluated.
                    Map<String, Object> astVariableMap = result.getTemplateSubstitutionMap();
                    variableBindings.putAll(astVariableMap);
                }
                this.insertLines(physicalNode, procType, taskContainer, variableBindings, result, skipExUnitMainLines);
            } catch (Exception ex) {
                // The cause's simple class name and message are appended so the wrapped
                // KMTaskLinesAddError keeps the root detail.
                String msg = ex.getMessage();
                if (ex.getCause() != null) {
                    msg = msg + "\nCaused by: " + ex.getCause().getClass().getSimpleName() + ": " + ex.getCause().getMessage();
                }
                throw new GenerationException("KMTaskLinesAddError", ex, new Object[]{this.mComponentKM.getName(), msg});
            }
        }
        // The custom template is applied only when the KM declares a CUSTOM_TEMPLATE option; a
        // missing node value is logged and ignored.
        ProcedureOption customTemplateOpt = this.mComponentKM.getOption("CUSTOM_TEMPLATE");
        if (customTemplateOpt != null) {
            String customTemplateValue = null;
            try {
                IOptionValue customTemplateOptValue = node.getOptionValue(procType, "CUSTOM_TEMPLATE");
                customTemplateValue = customTemplateOptValue.getOptionValueString();
            } catch (Exception ex) {
                JAVA_LOGGER.warning("Cannot find CUSTOM_TEMPLATE option for KM: " + this.mComponentKM.getName());
            }
            if (customTemplateValue != null && customTemplateValue.length() > 0 && SnpsStringTools.hasText(customTemplateValue)) {
                AbstractSyntaxTree astResult = result;
                // A value not starting with "(" is wrapped in parentheses on separate lines, so
                // "SELECT 1" becomes "(\nSELECT 1\n)".
                if (!customTemplateValue.startsWith("(")) {
                    customTemplateValue = "(\n" + customTemplateValue + "\n)";
                }
                // The template is applied only when there is a result AST.
                if (astResult != null) {
                    astResult.setCustomTemplate(customTemplateValue);
                }
            }
        }
        JAVA_LOGGER.finest("CALL GenerateComponent END: CompKM=" + this.mComponentKM.getName() + ", node=" + node.getFullName() + ", procType=" + procType + ", expectedAST=" + expectedASTClassName);
        if (result != null) {
            // The node is set again because a helper's result may carry the helper's node.
            result.setSourcePhysicalNode(node);
            try {
                // On a SOURCE pass of a projector component, the node's output connector point is
                // added to the result's path.
                if (procType == ProcessingType.SOURCE && node.getLogicalComponent() != null && node.getLogicalComponent().isProjector()) {
                    MapConnectorPoint logicalCP = node.getLogicalConnectorPoint();
                    if (logicalCP != null && logicalCP.isOutputPoint()) {
                        result.addPathPoint(logicalCP);
                    }
                }
            } catch (MapComponentException ex) {
            }
        }

        // The processed-node list is created on first use and appended on every call, so a node
        // handled twice appears twice; the contains checks that read it are unaffected.
        if (genCtx.getObject(PROCESSED_NODES_KEY) == null) {
            List<MapPhysicalNode> processedNodes = new ArrayList<MapPhysicalNode>();
            processedNodes.add(node);
            genCtx.putObject(PROCESSED_NODES_KEY, processedNodes);
        } else {
            List<MapPhysicalNode> processedNodes = (List<MapPhysicalNode>) genCtx.getObject(PROCESSED_NODES_KEY);
            processedNodes.add(node);
        }

        return result;

    }

    //get list of nodes that are LKM/IKM of this kind to compute the position of loading
    private boolean isLastProcessedNodeForKMType(MapPhysicalNode currNode,
                                                 GeneratorContext genCtx) {
        // Returns true when no other node in the same execution unit uses this KM on the TARGET
        // side and is still unprocessed. With nodes A, B and C sharing the KM, processing A while
        // B is pending gives false; processing C after A and B gives true.
        ExecutionUnit exeUnit = currNode.getExecutionUnit();
        List<MapPhysicalNode> processedNodes = (List<MapPhysicalNode>) genCtx.getObject(PROCESSED_NODES_KEY);
        List<MapPhysicalNode> checkNodes = exeUnit.getPhysicalNodes();
        // The current node is excluded, because it is not yet in the processed list when lines are
        // inserted.
        checkNodes.remove(currNode);
        for (MapPhysicalNode pNode : checkNodes) {
            if (pNode.getComponentKM(ProcessingType.TARGET) != null) {
                if ((pNode.getComponentKM(ProcessingType.TARGET).equals(mComponentKM) && !processedNodes.contains(pNode))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Update the in-memory binding map with the standard generator properties.
     * Subclasses may override this.
     */
    protected void updateNodeVariableMap(Map<String, Object> nodeVariableMap, MapPhysicalNode node, ProcessingType procType, GeneratorContext genCtx) throws MapComponentException {
        // Existing values under these keys are overwritten. "subtype" is written only when the KM
        // defines one for procType, so an earlier subtype value otherwise stays in the map.
        nodeVariableMap.put("component", node.getLogicalComponent());
        nodeVariableMap.put("physicalNode", node);
        nodeVariableMap.put("componentKM", this.mComponentKM);
        nodeVariableMap.put("componentGenerator", this);
        if (this.mComponentKM.getSubtype(procType) != null) {
            nodeVariableMap.put("subtype", this.mComponentKM.getSubtype(procType));
        }
        nodeVariableMap.put("generatorContext", genCtx);
    }

    /**
     * Initialize the generator delegate associated with this component KM from
     * the provided node variable bindings map. In the case where the delegate
     * is implemented as groovy source, the delegate gets executed as part of
     * this method.
     *
     **/
    public void initGeneratorDelegate(Map<String, Object> nodeVariableBindings) throws GenerationException {
        try {
            // If resolution throws, this field keeps its previous value. A GenerationException
            // from getGeneratorDelegate propagates unwrapped, while MappingException is wrapped.
            this.mGeneratorDelegate = getGeneratorDelegate(this.mComponentKM, nodeVariableBindings);
        } catch (MappingException ex) {
            this.mGeneratorDelegateSource = null;
            throw new GenerationException("Cannot initialize delegate script source for component KM: " + this.mComponentKM.getName(), ex, new Object[0]);
        }
    }

    /**
     * Retrieves the designated generator delegate instance. If the instance has
     * not yet been created, then get the corresponding source from the
     * component KM and execute the contents with the provided bindings.
     *
     * @throws MappingException
     */
    public static IComponentGenerator getGeneratorDelegate(AbstractComponentKM compKM, Map<String, Object> nodeVariableBindings) throws MappingException, GenerationException {
        // Resolution order: delegate script text, then a static delegate class, then a script file
        // path. The file's text is loaded into the KM and resolved recursively through the script
        // branch. Returns null when none of these apply or the loaded text yields no script.
        IComponentGenerator result = null;

        if (compKM.hasDelegateScriptText(true)) {
            KMScriptGroovySource groovySource = null;


            /*
             * We need to get the delegate class definitions from the extended
             * knowledge module (if one exists). In the delegate scenario, we
             * only use the delegate text on a given unique type (ODI,XKM) in
             * the extension hierarchy. For this reason, we don't bother with
             * the namespacing of the children. We assume that the top most
             * child KM will be the one to contain the extension definition.
             */

            while (!compKM.hasDelegateScriptText(false)) {
                compKM = compKM.getBaseComponentKM();
            }
            groovySource = MapComponentGenerator.getDelegateScriptSource(compKM, nodeVariableBindings);
            if (groovySource == null) {
                groovySource = MapComponentGenerator.getDelegateScriptSource(compKM, nodeVariableBindings);
                throw new GenerationException("Failure to initialize delegate script for component KM: " + compKM.getName());
            }
            // The object built from the Groovy class must implement IComponentGenerator; otherwise
            // a GenerationException names the KM.
            Object groovyClassObj = groovySource.getGroovyClassObject(nodeVariableBindings);
            if (!IComponentGenerator.class.isAssignableFrom(groovyClassObj.getClass())) {
                throw new GenerationException("The groovy AST processing class definition for KM: " + compKM.getName() + " does not implement the IComponentGenerator interface.");
            }
            result = (IComponentGenerator) groovyClassObj;
        } else if (compKM.getDelegateClassName(true) != null) {
            result = compKM.getStaticGeneratorDelegate();
        } else if (compKM.getGroovyDelegateScriptPath() != null) {
            try {
                // The file's text is stored on the KM, so later resolutions take the script branch
                // without reading the file again.
                MapComponentGenerator.setDelegateScriptFromPath(compKM, compKM.getGroovyDelegateScriptPath());
            } catch (Exception ex) {
                throw new GenerationException("Cannot initialize delegate script from groovy path for component KM: " + compKM.getName() + ", path=" + compKM.getGroovyDelegateScriptPath(), ex, new Object[0]);
            }
            if (compKM.hasDelegateScriptText(true)) {
                result = MapComponentGenerator.getGeneratorDelegate(compKM, nodeVariableBindings);
            }
        }
        return result;
    }

    private void initGeneratorContext(GeneratorContext genCtx, Map<String, Object> nodeVariableBindings)

            throws GenerationException {
        // Every binding is copied into the context, replacing context entries that share a key.
        for (String key : nodeVariableBindings.keySet()) {
            Object value = nodeVariableBindings.get(key);
            genCtx.putObject(key, value);
        }
    }


    /**
     * Load the groovy script text from the given absolute path, and set the
     * delegate script text for this MapComponentKM.
     */
    public static void setDelegateScriptFromPath(AbstractComponentKM compKM, String filePath) throws IOException {
        compKM.setDelegateScriptText(MapComponentGenerator.getDelegateScriptFromPath(filePath));
    }

    /**
     * Load the groovy script text from the given absolute path and return as a
     * String.
     */
    public static String getDelegateScriptFromPath(String filePath) throws IOException {
        // Content is read in full from an absolute path; an I/O failure surfaces as IOException.
        String result = MapComponentGenerator.readFileAsString(filePath);
        return (result);
    }

    private static String readFileAsString(String filePath) throws java.io.IOException {
        // The buffer is sized from File.length(), and the bytes are decoded with the platform
        // default charset. A missing file makes FileInputStream throw FileNotFoundException.
        byte[] buffer = new byte[(int) new File(filePath).length()];
        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(filePath));
            input.read(buffer);
        } finally {
            // Close failures are ignored, so the bytes already read are still returned.
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                }
        }
        return new String(buffer);
    }


    public KMScriptGroovySource getDelegateScriptSource(Map<String, Object> nodeVariables) throws GenerationException, MapComponentException {
        KMScriptGroovySource result = null;
        result = MapComponentGenerator.getDelegateScriptSource(mComponentKM, nodeVariables);
        return (result);
    }

    protected void initDelegateScriptSource(ComponentKM compKM, Map<String, Object> nodeVariables) throws GenerationException, MapComponentException {
        // Stores the source used by the debug-console branch of generateComponent.
        this.mGeneratorDelegateSource = MapComponentGenerator.getDelegateScriptSource(mComponentKM, nodeVariables);
    }

    protected static KMScriptGroovySource getDelegateScriptSource(AbstractComponentKM compKM, Map<String, Object> nodeVariables) throws GenerationException, MapComponentException {
        KMScriptGroovySource result;
        // Returns null when the KM has no script text, which getGeneratorDelegate reports as an
        // initialisation failure.
        if ((compKM.hasDelegateScriptText(true) == false)) {
            return null;
        }
        // The base KM's source becomes this script's base class source; getBaseClassGroovySource
        // recurses through the KM hierarchy.
        KMScriptGroovySource baseClassSource = MapComponentGenerator.getBaseClassGroovySource(compKM, nodeVariables);
        GeneratorContext genCtx = (GeneratorContext) nodeVariables.get("generatorContext");
        OdiInstance odiInstance = null;
        if (genCtx != null) {
            odiInstance = (OdiInstance) genCtx.getObject("odiInstance");
        }
        result = new KMScriptGroovySource(GenerationUtils.getGroovyScriptDelegateClassName(compKM),
                                          baseClassSource, nodeVariables,
                                          compKM.getDelegateScriptText(false), true, odiInstance);
        return (result);
    }

    /**
     * Builds the delegate source of the KM's base by means of a new generator. That generator
     * fetches its own base in turn, so the chain ends at a KM with no base or with no script text.
     */
    public static KMScriptGroovySource getBaseClassGroovySource(AbstractComponentKM compKM, Map<String, Object> nodeVariables) throws GenerationException, MapComponentException {
        AbstractComponentKM baseCompKM = compKM.getBaseComponentKM();
        if (baseCompKM == null) {
            return null;
        }
        MapComponentGenerator baseCompKMGenerator = new MapComponentGenerator(baseCompKM);
        return (baseCompKMGenerator.getDelegateScriptSource(nodeVariables));
    }


    @Override
    public String getExpectedUpstreamASTClassName() throws GenerationException {
        // A non-null answer from the delegate wins. Otherwise the KM's declared name is used, and
        // a non-11g KM with none falls back to the GenerationUtils default; an 11g KM with none
        // yields null.
        if (this.mGeneratorDelegate != null) {
            if (this.mGeneratorDelegate.getExpectedUpstreamASTClassName() != null) {
                return (this.mGeneratorDelegate.getExpectedUpstreamASTClassName());
            }
        }
        if (this.mComponentKM.getExpectedUpstreamASTClassName() == null) {
            if (this.mComponentKM.is11gKM() == false) {
                return (GenerationUtils.getDefaultExpectedASTClassName(this.mComponentKM));
            }
        }
        return (this.mComponentKM.getExpectedUpstreamASTClassName());
    }

    @Override
    public String getProducedASTClassName() throws GenerationException {
        // Same precedence as the expected-class lookup: delegate first, then the KM's declared
        // name, then the default for non-11g KMs.
        if (this.mGeneratorDelegate != null) {
            if (this.mGeneratorDelegate.getProducedASTClassName() != null) {
                return (this.mGeneratorDelegate.getProducedASTClassName());
            }
        }
        if (this.mComponentKM.getProducedASTClassName() == null) {
            if (this.mComponentKM.is11gKM() == false) {
                return (GenerationUtils.getDefaultProducedASTClassName(this.mComponentKM));
            }
        }
        return (this.mComponentKM.getProducedASTClassName());
    }

    public Class<? extends AbstractSyntaxTree> getExpectedUpstreamASTClass() throws GenerationException {
        // A null name is resolved by a fresh generator on the base KM, which has no delegate, so
        // only KM metadata and defaults apply. Returns null at the root of the hierarchy.
        String expectedASTClassName = this.getExpectedUpstreamASTClassName();
        if (expectedASTClassName == null) {
            AbstractComponentKM baseKM = this.mComponentKM.getBaseComponentKM();
            if (baseKM != null) {
                MapComponentGenerator baseKMGenerator = new MapComponentGenerator(baseKM);
                return (baseKMGenerator.getExpectedUpstreamASTClass());
            }
            return (null);
        }
        try {


            // The class is loaded by name; an unknown name becomes a GenerationException.
            return ((Class< ? extends AbstractSyntaxTree>) Class.forName(expectedASTClassName));
        } catch (java.lang.ClassNotFoundException e) {
            throw new GenerationException("Cannot retrieve expected upstream AST class type for component KM: " + this.mComponentKM.getName());
        }
    }

    /**
     * Get the variable default definition bindings for this component. The
     * r-value described in the variable declaration statements in the lines of
     * this KM are evaluated within the context defined by the provided
     * nodeVariables map.
     *
     * @throws GenerationException
     * @throws MapComponentException
     */
    protected Map<String, Object> getVariableDefBindings(Map<String, Object> nodeVariables) throws GenerationException, MapComponentException {
        // Runs the KM's variable-definition script over a copy of nodeVariables used as the Groovy
        // Binding. Top-level assignments in the script land in varMap, which is returned; a
        // missing or blank script returns the plain copy.
        KMScriptGroovySource src = null;
        try {
            src = getVariableDefScriptSource(nodeVariables);
        } catch (Exception ex) {
            throw new GenerationException("Cannot get variable definition script source for component KM: " + this.mComponentKM.getName());
        }
        Map<String, Object> varMap = new LinkedHashMap<String, Object>();
        Binding varBinding = null;
        try {
            varMap.putAll(nodeVariables);
            if (src == null || src.isBlank()) {
                return varMap;
            }
            varBinding = new Binding(varMap);
            GroovyShell shell = src.getGroovyShell(varBinding);
            String srcFilePath = src.getSourceFilePath();
            Script groovyScript;
            // Passing the file path to parse makes script errors name that file.
            if (srcFilePath != null && srcFilePath.isEmpty() == false) {
                groovyScript = shell.parse(src.getSourceText(), srcFilePath);
            } else {
                groovyScript = shell.parse(src.getSourceText());
            }
            groovyScript.run();
        } catch (Exception ex) {
            GroovySource.isEventDispatchThread();
            if (KM_DEBUG_ENABLED) {
                GeneratorContext genCtx = (GeneratorContext) nodeVariables.get("generatorContext");
                OdiInstance odiInstance = null;
                if (genCtx != null) {
                    odiInstance = (OdiInstance) genCtx.getObject("odiInstance");
                }
                // Only reached in debug mode; it opens the console with the failing binding and a
                // heading naming the KM type and name.
                src.runConsole(varBinding, "// Variable definition for " + this.mComponentKM.getKMType() + " " + this.mComponentKM.getName(), odiInstance);
            }
            throw new GenerationException("Cannot create groovy script object for variable defs.", ex, new Object[0]);
        }
        return varMap;
    }


    /**
     * Get the definition source for the current generator component
     *
     * @return source object
     */
    public KMScriptGroovySource getVariableDefScriptSource(Map<String, Object> nodeVariables) {
        // Always refreshes the source text before returning the cached object.
        this.initVariableDefScript(nodeVariables);
        return (this.mVariableDefinitionSource);
    }

    /**
     * Initialize the definition variable source object with the provided
     * bindings. This method should be called before accessing the source object
     * itself.
     *
     * @param nodeVariables - component generation variables
     */
    protected void initVariableDefScript(Map<String, Object> nodeVariables) {
        // Created once per generator under the name "KMName|VarDef"; later calls only update its
        // text.
        if (this.mVariableDefinitionSource == null) {
            GeneratorContext genCtx = (GeneratorContext) nodeVariables.get("generatorContext");
            OdiInstance odiInstance = null;
            if (genCtx != null) {
                odiInstance = (OdiInstance) genCtx.getObject("odiInstance");
            }
            this.mVariableDefinitionSource = new KMScriptGroovySource(this.mComponentKM.getName() + "|VarDef", null, nodeVariables, odiInstance);
        }
        String kmLocalScriptText = this.mComponentKM.getVariableDefScriptText(true);
        // The text is replaced when the KM's text is null or differs from the cached raw text, so
        // edits to the KM are picked up on the next call.
        if (kmLocalScriptText == null || kmLocalScriptText.equals(this.mVariableDefinitionSource.getRawSourceText()) == false) {
            String varDefText = "";
            varDefText =

                    (varDefText = varDefText + kmLocalScriptText);
            this.mVariableDefinitionSource.setSourceText(varDefText);
        }
    }

    protected Map<String, Object> createNodeVariableMap(MapPhysicalNode node, ProcessingType procType, GeneratorContext genCtx) throws MapComponentException {
        // A LinkedHashMap keeps the binding insertion order of updateNodeVariableMap.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        this.updateNodeVariableMap(result, node, procType, genCtx);
        return (result);
    }

    @Override
    public void insertLines(MapPhysicalNode node, ProcessingType direction, IGeneratorTaskContainer taskContainer, Map<String, Object> compKMVarBindings, AbstractSyntaxTree ast, boolean skipExUnitMainLines) throws GenerationException, MappingException, AdapterException {
        // A null line type means every line of the KM for the given direction.
        this.insertLines(node, direction, taskContainer, compKMVarBindings, ast, skipExUnitMainLines, null);
    }

    public void insertLines(MapPhysicalNode node, ProcessingType direction, IGeneratorTaskContainer taskContainer, Map<String, Object> compKMVarBindings, AbstractSyntaxTree ast, boolean skipExUnitMainLines, IProcedureLine.LineType lineType) throws GenerationException, MappingException, AdapterException {
        List<ComponentKMLine> insertLines = Collections.EMPTY_LIST;
        if (lineType == null) {
            // Without a line type, all lines for the direction are taken; otherwise only lines of
            // that type are taken.
            insertLines = this.mComponentKM.getAllLines(true, null, direction);
        } else {
            insertLines = this.mComponentKM.getLines(lineType, true);
        }


        // If the AST object exists and has an embedded odi-ref objectwe add this odiRef
        // into the compKM variable bindings. This will make the odiRef available as a 
        // property in the task at the time of ODIREF resolution.
        if (ast != null) {
            OdiRef odiRefObj = (OdiRef) ast.getPropertyValue(ODIREF_AST_PROP_NAME);
            if (odiRefObj != null) {
                compKMVarBindings.put("odiRef", odiRefObj);
            }
        }

        // evaluate the KM variable definitions on top of the node bindings
        compKMVarBindings = this.getVariableDefBindings(compKMVarBindings);

        // Fork a new generatorContext for the line generation
        GeneratorContext genCtx = (GeneratorContext) compKMVarBindings.get("generatorContext");
        if (genCtx != null) {
            genCtx = new GeneratorContext(genCtx);
            compKMVarBindings.put("generatorContext", genCtx);
        }

        // An IKM on a non-AP output-signature component emits no lines, though the variable
        // definitions above were already evaluated.
        if (node.getLogicalComponent().isOfType("OUTPUTSIGNATURE") && this.mComponentKM.getKMType() == KMType.IKM && node.isAPNode() == false) {
            return;
        }
        for (ComponentKMLine line : insertLines) {

            // Main execution-unit lines are dropped when generateComponent decided the loading
            // task or MTI covers them.
            if (skipExUnitMainLines && line.getLineType() == IProcedureLine.LineType.EX_UNIT_MAIN) {
                continue;
            }
            if (line instanceof OdiIKMLine) {
                OdiIKMLine ikmLine = (OdiIKMLine) line;
                // Derived select lines of an IKM are never emitted as tasks.
                if (ikmLine.isDerivedSelectStatement()) {
                    continue;
                }
            }
            // Always-generated lines bypass both checks. A ONCE line is emitted only by the last
            // unprocessed node of the execution unit that uses this KM, and never for a NullTarget
            // AST; other lines must pass their generation conditions.
            if (line.isAlwaysGenerated() == false) {
                if (line.getExecuteOption().equals(ExecuteOptions.ONCE) && (isLastProcessedNodeForKMType(node, genCtx) == false || ast instanceof NullTarget)) {
                    continue;
                }

                //TASK GENERATION CONDITION CHECK
                if (!line.getExecuteOption().equals(ExecuteOptions.ONCE)) {
                    // The generation conditions are OR-ed together, and a line with no conditions
                    // is skipped. A checkbox counts when it is true. A SHORT_TEXT or LONG_TEXT
                    // option counts when it is not blank.
                    boolean generationConditionRespected = false;
                    for (ProcedureOption geneCond : line.getGenerationConditions()) {
                        IOptionValue optionValue = node.getOptionValue(direction, geneCond.getName());
                        boolean conditionResult = false;
                        if (geneCond.getOptionType() == ProcedureOption.OptionType.CHECKBOX) {
                            // The checkbox value is read through toString and Boolean, so only a
                            // case-insensitive "true" counts.
                            conditionResult = (new Boolean(optionValue.getOptionValue().toString())).booleanValue();
                        } else if (geneCond.getOptionType() == ProcedureOption.OptionType.SHORT_TEXT) {
                            String optionValueStr = optionValue.getOptionValueString();
                            // A value of only spaces, such as "  ", counts as not set.
                            conditionResult = (optionValueStr.trim().length() != 0);
                        } else if (geneCond.getOptionType() == ProcedureOption.OptionType.LONG_TEXT) {
                            String optionValueStr = optionValue.getOptionValueString();
                            conditionResult = (optionValueStr.trim().length() != 0);
                        }
                        // One true option is enough. Option types other than the three handled
                        // contribute false.
                        generationConditionRespected = generationConditionRespected || conditionResult;
                    }
                    if (!generationConditionRespected) {
                        continue;
                    }
                }
                //TASK GENERATION CONDITION CHECK END
            }



            // Each line gets its own generator to evaluate the line's variable-definition script.
            KMLineGenerator lineGen = new KMLineGenerator(line);
            // The flag is reset for each line because the map is shared across the loop; otherwise
            // a previous line's script setting it would suppress later lines.
            compKMVarBindings.put("skipTaskGeneration", false);

            // NOTE: the TaskControl object will report its source and target 
            // locations. But, they will only be those set by this object.
            // This object will also set them in the apropriate scenarios (for 
            // example, if the line is part of the ex_unit, and will ignore
            // them in 11g interfaces)
            TaskControl taskControl = new TaskControl(this, taskContainer, line, node, compKMVarBindings, ast);
            // Line scripts can reach the TaskControl through this binding, for example to set
            // schemas or request a skip.
            compKMVarBindings.put("taskControl", taskControl);


            // The line's binding is built on top of the KM-level bindings; its variables map is
            // what insertLine receives.
            Binding componentKMLineVarDefBinding = lineGen.getVariableBinding(compKMVarBindings);
            Map<String, Object> combinedVarMap = componentKMLineVarDefBinding.getVariables();
            taskControl.addVariableBindings(componentKMLineVarDefBinding.getVariables());

            // A line is skipped when its script set skipTaskGeneration (unwrapped from a Groovy
            // Proxy first) or when the TaskControl requested a skip.
            if (!(Boolean) getRawVariableValue(combinedVarMap, "skipTaskGeneration") && !taskControl.isSkipTaskGeneration()) {
                // Logical schemas set on the TaskControl override the line command's own schemas
                // inside insertLine.
                this.insertLine(null, taskContainer, line, node, combinedVarMap, ast, taskControl.getSourceLogicalSchema(), taskControl.getTargetLogicalSchema());

            }
        }
    }

    protected void insertLine(String taskName, IGeneratorTaskContainer taskContainer, ComponentKMLine line, MapPhysicalNode node, Map<String, Object> combinedVarMap, AbstractSyntaxTree ast) throws MappingException, GenerationException {
        // Without logical schema overrides, locations come only from the node, the AST and the
        // line commands.
        insertLine(taskName, taskContainer, line, node, combinedVarMap, ast, null, null);
    }

    protected void insertLine(String taskName, IGeneratorTaskContainer taskContainer, ComponentKMLine line, MapPhysicalNode node, Map<String, Object> combinedVarMap, AbstractSyntaxTree ast, ILogicalSchema sourceLogicalSchema, ILogicalSchema targetLogicalSchema) throws MappingException, GenerationException {
        // A script-supplied "targetNameForLoadingTask" wins. Otherwise target and AP nodes use
        // their own name and other nodes use an empty string; the single "|" evaluates both tests.
        String targetName = (String) combinedVarMap.get("targetNameForLoadingTask");
        if (targetName == null) {
            targetName = node.isTargetNode() | node.isAPNode() ? node.getName() : "";
        }
        if (this.mGeneratorDelegate != null) {
            combinedVarMap.put("generatorDelegate", this.mGeneratorDelegate);
        }



        // taskContainer must be an ExecutionUnitKMUsage, or this cast throws ClassCastException.
        ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = new ExecutionUnitKMUsage.ComponentKMLineUsage((ExecutionUnitKMUsage) taskContainer, targetName, node, line, combinedVarMap);

        if (taskName != null) {
            lineUsage.setTaskName(taskName);
        }
        lineUsage.setASTObject(ast);
        // The node's target KM is preferred over its XKM when naming the generating KM.
        if (node.getTargetComponentKM() != null) {
            lineUsage.setGeneratingKM(node.getTargetComponentKM());
            lineUsage.setKMName(node.getTargetComponentKM().getName());
        } else if (node.getXKM() != null) {
            lineUsage.setGeneratingKM(node.getXKM());
            lineUsage.setKMName(node.getXKM().getName());
        }
        taskContainer.addTask(lineUsage);
        // Locations are set in increasing priority, each later setter replacing the earlier value.
        // The order is: AP and multi-connect defaults, then the push-from-source AST location,
        // then the line command schemas, then the explicit schema parameters.
        if (node.isAPNode() || this.mComponentKM.isMultiConnectIKM()) {
            ILocation targetLocation = node.getLocation();
            if (targetLocation != null) {
                lineUsage.setTargetLocation(targetLocation);
            }
            ILocation sourceLocation = null;
            if (node.isAPNode() == false) {
                // For a non-AP multi-connect IKM node, the source is the execution unit feeding
                // the first AP source node.
                List<MapPhysicalNode> apList = node.getAPSourceNodes();
                if (apList != null && apList.size() > 0) {
                    sourceLocation = apList.get(0).getAPNodeSourceExUnit().getLocation();
                }
            } else {
                sourceLocation = node.getAPNodeSourceExUnit().getLocation();
            }
            if (sourceLocation != null) {
                lineUsage.setSourceLocation(sourceLocation);
            }
        }
        if (this.mComponentKM.is11gKM() == false) {
            // For non-11g KMs, a main execution-unit line of a push-from-source AST runs against
            // the AST's source location.
            if (ast != null && ast.isPushFromSource() && line.getLineType() == IProcedureLine.LineType.EX_UNIT_MAIN) {
                ILocation sourceLocation = ast.getSourceLocation();
                if (sourceLocation != null) {
                    lineUsage.setSourceLocation(sourceLocation);
                }
            }
        }

        // The execution context resolves each logical schema to a physical location.
        IContext executionContext = node.getPhysicalDesign().getExecutionContext();
        OdiProcedureLineCmd targetCmd = line.getOnTargetCommand();
        if (targetCmd != null && targetCmd.getLogicalSchema() != null) {
            lineUsage.setTargetLocation(node.getAdapter().getLocationAdapter(targetCmd.getLogicalSchema(), executionContext));
        }
        OdiProcedureLineCmd sourceCmd = line.getOnSourceCommand();
        if (sourceCmd != null && sourceCmd.getLogicalSchema() != null) {
            lineUsage.setSourceLocation(node.getAdapter().getLocationAdapter(sourceCmd.getLogicalSchema(), executionContext));
        }

        //Set the logical schema to override the command settings
        if (targetLogicalSchema != null) {
            lineUsage.setTargetLocation(node.getAdapter().getLocationAdapter(targetLogicalSchema, executionContext));
        }
        if (sourceLogicalSchema != null) {
            lineUsage.setSourceLocation(node.getAdapter().getLocationAdapter(sourceLogicalSchema, executionContext));
        }
    }

    public static Object getRawVariableValue(Map<String, Object> variableBindings, String key) {
        // Returns null for a missing key, and the adaptee when a script stored a Groovy Proxy, so
        // callers can cast to the real type.
        Object value = variableBindings.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Proxy) {
            return ((Proxy) value).getAdaptee();
        }
        return value;
    }

    protected IComponentGenerator getGeneratorDelegate(Map<String, Object> variableBindings) throws GenerationException {
        // Re-resolves the delegate on every call rather than returning a cached one.
        this.initGeneratorDelegate(variableBindings);
        return this.mGeneratorDelegate;
    }

    protected IComponentGenerator getCurrentGeneratorDelegate() {
        // Returns whatever the last initialisation set, which may be null.
        return this.mGeneratorDelegate;
    }

    @Override
    public void initForGeneration() {
    }

    @Override
    public String getCustomTemplate(ProcessingType direction, MapPhysicalNode node) throws GenerationException {
        // Returns "" when the option is absent or the lookup fails, and null when a non-default
        // value is null. A single space is normalised to "", so " " gives "".
        String result = "";
        try {
            IOptionValue customTemplateOptValue = node.getOptionValue(direction, "CUSTOM_TEMPLATE");
            if (customTemplateOptValue == null) {
                return result;
            }
            result = customTemplateOptValue.getOptionValueString();
            if (!customTemplateOptValue.isDefaultValue() && result == null) {
                return null;
            }
            if (" ".equals(result)) {
                result = "";
            }
        } catch (Exception ex) {
            JAVA_LOGGER.warning("CUSTOM_TEMPLATE option not found.");
        }
        return result;
    }

    public OdiRef getOdiRef(MapPhysicalNode physicalNode, SqlQuery inputQuery, GeneratorContext genCtx) throws MappingException, AdapterException, GenerationException {
        // Wraps the input query in an INSERT for this node and builds an OdiRef named after the
        // node.
        SqlInsertStatement insertStatement = getInsertStatement(physicalNode, inputQuery);
        OdiRef ssOdiRef = MappingGenerator.createOdiRef(physicalNode, insertStatement, physicalNode.getName(), genCtx);
        return ssOdiRef;
    }

    public MapPhysicalNode getTargetNodeForMultiConnectLKM(MapPhysicalNode node) throws GenerationException, MappingException, AdapterException {
        // Exactly one downstream node is required: none raises GenerationException, several raise
        // MappingException.
        List<MapPhysicalNode> dsNodes = node.getDownstreamConnectedNodes();
        if (dsNodes.size() == 0) {
            throw new GenerationException("NoTargetConnectedToMultiConnectLKMNode", node.getFullName());
        }
        if (dsNodes.size() > 1) {
            throw new MappingException("MultipleTargetsAssignedToMultiConnectLKMNode", node.getFullName());
        }
        MapPhysicalNode targetNode = dsNodes.get(0);
        // In an 11g mapping, a non-storage EXPRESSION component whose parent is a storage node is
        // accepted, and the parent is returned as the target.
        if (targetNode.isDataStorageNode() == false) {
            boolean allowComponent = false;
            if (node.getPhysicalDesign().getMapping().is11gMapping() && targetNode.getLogicalComponent() != null) {
                if (targetNode.getLogicalComponent().isOfType("EXPRESSION") && targetNode.getParentNode() != null && targetNode.getParentNode().isDataStorageNode()) {
                    allowComponent = true;
                    targetNode = targetNode.getParentNode();
                }
            }
            if (allowComponent == false) {
                throw new MappingException("ExtraComponentsDownstreamOfMultiConnectLKMNode", node.getFullName());
            }
        }
        return targetNode;
    }

    protected ComponentKM getMultiConnectIKM(MapPhysicalNode targetNode) throws GenerationException, MappingException, AdapterException {
        // The target node's own KM is used when set. Otherwise the first KM found by the fixed
        // name is taken, and null is returned when nothing is found.
        ComponentKM multiConnectIKM = (ComponentKM) targetNode.getTargetComponentKM();
        if (multiConnectIKM == null) {
            OdiAdapter adapter = (OdiAdapter) targetNode.getAdapter();
            IOdiKMFinder<OdiKM> finder = (IOdiKMFinder<OdiKM>) adapter.getEntityManager().getFinder(OdiKM.class);
            Collection<OdiKM> foundKMs = finder.findByName("IKM SQL to SQL Control Append");
            if (foundKMs != null && foundKMs.size() != 0) {
                multiConnectIKM = (ComponentKM) foundKMs.iterator().next();
            } else {
                return null;
            }
            if (multiConnectIKM == null) {
                throw new GenerationException("NoTargetMultiConnectIKMFound");
            }
        }
        // Whichever KM is chosen must support multiple connections, or generation fails with
        // TargetKMNotMultiConnect.
        if (multiConnectIKM.isMultiConnectionSupported() == false) {
            throw new GenerationException("TargetKMNotMultiConnect");
        }
        ComponentKM helperCompKM = multiConnectIKM;
        return helperCompKM;
    }

    public SqlInsertStatement getInsertStatement(MapPhysicalNode physicalNode, SqlQuery inputQuery) throws MappingException, GenerationException, AdapterException {
        // Builds an INSERT into a table named after the node. Its columns are the RMC output
        // attributes that still have forward references below the top of the holder stack.
        SqlInsertStatement result = new SqlInsertStatement();
        String tableName = physicalNode.getName();
        Table tgtTable = new Table(tableName, "");
        List<Column> tgtColList = new ArrayList<Column>();
        List<StringExpression> aliasList = new ArrayList<StringExpression>();

        MapConnectorPoint rmcOutputCP = physicalNode.getSignatureOwnerHolder().findRMCCPForSignature(physicalNode.getLogicalComponent());

        List<MapAttribute> signatureAttrs = new ArrayList<MapAttribute>();

        Stack<IMapSignatureOwnerHolder> parentRMCStack = new Stack<IMapSignatureOwnerHolder>();
        parentRMCStack.addAll(physicalNode.getSignatureOwnerHolderStack());
        // The topmost holder is removed, so only references from enclosing layers count.
        if (parentRMCStack.size() > 0) {
            parentRMCStack.pop();
        }
        for (MapAttribute rmcOutputAttr : rmcOutputCP.getAttributes()) {
            // Forward references = downstream components using this 
            // synthesized output.
            if (rmcOutputAttr.getForwardReferences(parentRMCStack).size() > 0) {
                MapAttribute signatureAttr = physicalNode.getSignatureOwnerHolder().findSignatureAttributeForRMCAttribute(rmcOutputAttr);
                signatureAttrs.add(signatureAttr);
                tgtColList.add(Column.getColumn(tgtTable, rmcOutputAttr));
                // ====================================================================
                // TO_DO: since this attribute is used downstream, it is not 
                // deprecated - should it be deprecated in the upstream layers?
                // --------------------------------------------------------------------
                aliasList.add(new StringExpression(rmcOutputAttr.getName(), rmcOutputAttr));
            }
        }
        // Index i lines up signatureAttrs, tgtColList, aliasList and the select list, so every
        // column gets exactly one select item.
        ISelectItem[] newSelectList = new ISelectItem[signatureAttrs.size()];
        List<MapPhysicalExpression> physExprs = physicalNode.getTargetPhysicalExpressions();
        for (int i = 0; i < signatureAttrs.size(); i++) {
            MapPhysicalExpression foundExpr = null;
            for (MapPhysicalExpression physExpr : physExprs) {
                // Pairs without an attribute or without a referenced logical expression are
                // skipped.
                if (signatureAttrs.get(i) == null || physExpr.getRefLogicalExpression() == null || !signatureAttrs.get(i).equals(physExpr.getRefLogicalExpression().getOwningAttribute()))
                    continue;
                foundExpr = physExpr;
                break;
            }
            if (foundExpr == null) {
                // An attribute with no matching target expression selects a NULL literal.
                newSelectList[i] = new ArrayExpression(physicalNode, new MapExpression(signatureAttrs.get(i), "NULL"), inputQuery);
                continue;
            }
            newSelectList[i] = new ArrayExpression(physicalNode, foundExpr, inputQuery);
        }
        // The clone receives the new select and alias lists, leaving the caller's query as it was.
        SqlQuery newQuery = inputQuery.clone();
        newQuery.setSelectList(Arrays.asList(newSelectList));
        newQuery.setAliasList(aliasList);
        result.init(tgtTable, tgtColList, newQuery);
        return result;
    }

    public String getDefaultDelegateClassName() {
        return GenerationUtils.getGroovyScriptDelegateClassName(this.mComponentKM);
    }

    public void resetKM() {
        // Clears both cached delegate fields; the next generateComponent resolves the delegate
        // again.
        this.mGeneratorDelegate = null;
        this.mGeneratorDelegateSource = null;
    }

    /**
     * Evaluates the variable-definition script attached to a single KM line.
     */
    public static class KMLineGenerator {
        ComponentKMLine mLine;

        public KMLineGenerator(ComponentKMLine line) {
            this.mLine = line;
        }

        protected Binding getVariableBinding(Map<String, Object> globalVariables) throws GenerationException {
            // The script class name combines the KM name, line name and order, for example "LKM
            // X|Load|3".
            String className = this.mLine.getKMName() + "|" + this.mLine.getName() + "|" + String.valueOf(this.mLine.getOrder(true));
            return KMScriptGroovySource.getKMLineVariableDefBinding(className, this.mLine.getVariableDefScriptText(), globalVariables);
        }
    }

    @Override
    public String getASTProcessorMethodName(ProcessingType type, MapPhysicalNode node, IKnowledgeModule compKM) {
        // Null when no delegate has been resolved.
        if (mGeneratorDelegate == null) {
            return null;
        }
        return mGeneratorDelegate.getASTProcessorMethodName(type, node, compKM);
    }

    /**
     * Reorder the upstream AST's in the list, so that the connector point
     * ordering matches that of the input attributes of the designated node.
     *
     * @throws MapComponentException
     */
    private void reorderASTList(List<AbstractSyntaxTree> astList, MapPhysicalNode node) throws MapComponentException {
        // No-op for fewer than two ASTs or for AP nodes. If any AST cannot be mapped to a
        // connected output point, or the counts differ, the method returns before the list is
        // cleared, so the order is unchanged.
        if (astList.size() < 2 || node.isAPNode()) {
            return;
        }
        IMapComponent comp = node.getLogicalComponent();
        if (comp == null) {
            return;
        }
        ArrayList<MapConnectorPoint> connectedInputCpList = new ArrayList<MapConnectorPoint>();
        for (MapConnectorPoint inputCp : comp.getInputConnectorPoints()) {
            if (inputCp.isConnected()) {
                connectedInputCpList.add(inputCp);
            }
        }
        ArrayList<MapConnectorPoint> upstreamCpList = new ArrayList<MapConnectorPoint>();
        for (AbstractSyntaxTree ast : astList) {
            MapPhysicalNode upstreamNode = ast.getMapPhysicalNode();
            if (upstreamNode == null)
                return;
            MapConnectorPoint upstreamCp = upstreamNode.getLogicalConnectorPoint();
            if (upstreamCp == null || upstreamCp.isConnected() == false)
                return;
            upstreamCpList.add(upstreamCp);
        }



        if (upstreamCpList.size() != connectedInputCpList.size()) {
            return;
        }


        List<AbstractSyntaxTree> astList2 = new ArrayList<AbstractSyntaxTree>();
        astList2.addAll(astList);
        astList.clear();
        // Each connected input fills one slot, matched first by the input point itself and then by
        // the start point of its first incoming connector. For example, inputs I1←U2 and I2←U1
        // with ASTs [a(U1), b(U2)] give [b, a].
        for (int i = 0; i != connectedInputCpList.size(); ++i) {
            MapConnectorPoint connectedInputCp = connectedInputCpList.get(i);
            MapConnectorPoint upstreamConnectedCp = connectedInputCp.getFromConnectors().get(0).getStartPoint();
            int j = upstreamCpList.indexOf(connectedInputCp);
            if (j < 0) {


                j = upstreamCpList.indexOf(upstreamConnectedCp);
            }
            if (j >= 0) {
                astList.add(astList2.get(j));
                // Taken entries are nulled so the same AST cannot fill two slots.
                astList2.set(j, null);
            } else {
                astList.add(null);
            }
        }
        // Unmatched ASTs, in their original order, fill the empty slots left by unmatched inputs.
        astList2.removeAll(Collections.singleton(null));
        for (int i = 0; i != astList.size(); ++i) {
            AbstractSyntaxTree ast = astList.get(i);
            if (ast != null || astList2.size() <= 0)
                continue;
            astList.set(i, astList2.get(0));
            astList2.remove(0);
        }
    }
}
