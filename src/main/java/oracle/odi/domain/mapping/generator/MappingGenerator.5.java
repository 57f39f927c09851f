package oracle.odi.domain.mapping.generator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.QueryClause;
import oracle.odi.mapping.generation.SourceASTList;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlMultiInsertStatement;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.scripting.GroovyScriptingException;

public class MappingGenerator {
  private static Logger JAVA_LOGGER = GenerationUtils.JAVA_LOGGER;

  /** map of physical nodes to AST's representing the outputs of a physical node. */
  Map<MapPhysicalNode, AbstractSyntaxTree> mOutputASTMap = new LinkedHashMap<MapPhysicalNode, AbstractSyntaxTree>();

  /**
   * Holds one OdiRef per execution unit, in the order units were processed.
   */
  private Map<ExecutionUnit, OdiRef> odiRefs = new LinkedHashMap<ExecutionUnit, OdiRef>();

  private final List<RootIssue> newIssues = new ArrayList<RootIssue>();
  
  /**
   * Keyed by target node name; a later MTI merge for the same name replaces the earlier text.
   */
  private Map<String, String> mTargetCommandMap = new LinkedHashMap<String,String>();
  
  /**
   * Returns {context code, logical schema name} for the first node that has a logical context and
   * both locations. A node whose lookups throw is skipped, and null means no node qualified.
   */
  private String[] getForcedContextData(List<MapPhysicalNode> nodes){
    if (nodes != null){
      for (MapPhysicalNode node: nodes){
        try{
          if (node.getLogicalContext() != null 
              && node.getLogicalLocation() != null
              && node.getLogicalLocation(true) != null){
            return new String[] {node.getLogicalContext().getCode(), node.getLogicalLocation(true).getLogicalSchema().getName()};
          }
        }catch (Exception e){
          // Ignore
        }          
      }
    }
    return null;
  }
  
  /**
   * Matches the physical custom location against location and returns {forced context code,
   * logical schema name}. One MappingException ends the whole search with null.
   */
  private String[] getForcedContextDataForLocation(List<MapPhysicalNode> nodes, ILocation location){
    if (nodes != null){
      try{
        for (MapPhysicalNode node: nodes){
          IMapComponent comp = node.getLogicalComponent();
          if (comp != null){
            IContext forcedContext = comp.getDelegate().getComponentContext();
            if (forcedContext != null){
              ILocation loc = comp.getDelegate().getComponentCustomLocation(forcedContext, node, false);
              ILocation logicalLoc = comp.getDelegate().getComponentCustomLocation(forcedContext, node, true);
              if (loc != null && location.equals(loc) && logicalLoc != null){
                return new String[] {forcedContext.getCode(), logicalLoc.getLogicalSchema().getName()};
              }
            }
          }          
        }
      }
      catch (MappingException e){
        return null;     
      }
    }
    return null;
  }  

  public List<ExecutionUnitKMUsage> getEKMUsageList(MapPhysicalDesign spec, GeneratorContext generatorCtx)
      throws AdapterException, MappingException, GenerationException, GroovyScriptingException {
    Mapping map = spec.getMapping();
    List<ExecutionUnit> exUnits = spec.getSortedExecutionUnits();
    List<ExecutionUnitKMUsage> exUnitKMUsages = new ArrayList<ExecutionUnitKMUsage>();
          List<RootIssue> issueList = generatorCtx.getIssueList();
          if (issueList != null) {
              for (ExecutionUnit exUnit : exUnits) {
                  for (MapPhysicalNode node : exUnit.getAPNodes()) {
                      // Only units with a node that is transparent target but not transparent
                      // source get validated, and break makes sure each unit is validated once.
                      if (node.isTransparentTargetAPNode() && !node.isTransparentSourceAPNode()) {
                          validateTAPTargets(issueList, exUnit);
                          break;
                      }
                  }
              }
              // Any fatal issue in the list, including ones added before this call, makes the
              // whole method return null rather than an empty list.
              for (RootIssue issue : issueList) {
                  if (issue.isFatal()) {
                      return null;
                  }
              }
          }
    for (ExecutionUnit exUnit : exUnits) {
      // collect the target nodes without transparent target AP children; they are load ordered later
      List<MapPhysicalNode> unsortedTargetNodes =  new ArrayList<MapPhysicalNode>();
      // Targets with a transparent target AP child are left out here; only the remaining targets
      // are loaded by this unit.
      for (MapPhysicalNode node : exUnit.getTargetNodes()) {
          boolean childTAPNodes = false;
          for (MapPhysicalNode child : node.getChildNodes() ) {
              if (child.isTransparentTargetAPNode() && !child.isTransparentSourceAPNode()){
                  childTAPNodes = true;
                  break;
              }
          }
          if(!childTAPNodes){
              unsortedTargetNodes.add(node);
          }
      }
      // skip execution units without target nodes
      if (unsortedTargetNodes.size() == 0){
        continue;
      }
      
      ExecutionUnitKM exUnitKM = GenerationUtils.getExecutionUnitKM(exUnit);
      ExecutionUnitKMUsage ekmUsage = new ExecutionUnitKMUsage(exUnit, exUnitKM);
      exUnitKMUsages.add(ekmUsage);      
      ITechnology techno = exUnit.getExecutionTechnology();
      // sort the target nodes by name before ordering them by load order
      Collections.sort(unsortedTargetNodes, new Comparator<MapPhysicalNode>(){
        @Override
        public int compare(MapPhysicalNode node1, MapPhysicalNode node2){
          return node1.getName().compareTo(node2.getName());
        }
      });   
      // If load ordering throws, this list stays empty, so no target AST is generated for the unit
      // although its usage was already added.
      List<MapPhysicalNode> targetNodes = new ArrayList<MapPhysicalNode>();
      try{
        targetNodes = MappingUtils.getLoadOrderedPhysicalNodes(unsortedTargetNodes, map);
      }
      catch (Exception e){
        // ignore
      }
      List<AbstractSyntaxTree> targetASTList = new ArrayList<AbstractSyntaxTree>();
      List<AbstractSyntaxTree> allTargetASTList = new ArrayList<AbstractSyntaxTree>();
      Map<AbstractSyntaxTree, String> targetNameMap = new LinkedHashMap<AbstractSyntaxTree, String>();

      for (MapPhysicalNode targetNode : targetNodes) {
          generatorCtx.putObject("targetNode", targetNode);
          AbstractSyntaxTree targetAST = generateTarget(generatorCtx, ekmUsage, targetNode);
          if (targetAST == null) {
            continue;
          }
          // generateTarget may replace the "targetNode" entry in the context, so the node read
          // back here wins over the loop node for naming and OdiRef creation.
          MapPhysicalNode newTargetNode = (MapPhysicalNode)generatorCtx.getObject("targetNode");
          if (newTargetNode != null) {
            targetNode = newTargetNode;
          }
          AbstractSyntaxTree mtiAST = null;
          AbstractSyntaxTree mtiOldAST = null;
          // The MTI template utilities use the target component KM's language, or null when the
          // AST has no node or KM.
          if (targetAST instanceof SqlInsertStatement && (((SqlInsertStatement)targetAST).getIsMTICandidate())) {
              ILanguage baseLanguage = null;
              MapPhysicalNode node = targetAST.getMapPhysicalNode();
              if (node != null) {
                  AbstractComponentKM compKM = (AbstractComponentKM)node.getTargetComponentKM();
                  if (compKM != null) {
                      baseLanguage = compKM.getTargetLanguage();
                  }
              }
              TemplateUtils tgtTemplateUtils = new TemplateUtils(exUnit.getAdapter(), baseLanguage, techno);
              AbstractSyntaxTree[] mtiASTs = generateMTI(tgtTemplateUtils, (SqlInsertStatement)targetAST, targetASTList);
              mtiAST = mtiASTs[0];
              mtiOldAST = mtiASTs[1];
              // Template utilities are set here only when generateMTI left them unset.
              if ((mtiAST != null) && (mtiAST.getTemplateUtils() == null)){
                  mtiAST.setTemplateUtils(tgtTemplateUtils);
              }
          }
          // With an MTI merge only the merged AST goes to the optimizer. allTargetASTList always
          // keeps the original, which the OdiRef fallback below relies on.
          if (mtiAST == null ) {
              targetASTList.add(targetAST);
          }
          else {
              targetASTList.add(mtiAST);
              mTargetCommandMap.put(targetNode.getName(), mtiAST.getText());
          }
          allTargetASTList.add(targetAST);
          String targetName = targetNode.getName();
          targetNameMap.put(targetAST, targetName);
          ekmUsage.addTargetName(targetName);
          if (mtiAST != null){
              // A merged AST without a node takes the current target node.
              if (mtiAST.getMapPhysicalNode() == null){
                  mtiAST.setSourcePhysicalNode(targetNode);
              }
             // The merged MTI AST takes over the name entry of the AST it absorbed. Names are
             // joined with "_", e.g. a merge of "T1" into "T2" yields "T1_T2", so only the merged
             // AST remains keyed.
             String targetNames = targetNameMap.remove(mtiOldAST);
             if (targetNames != null) {
                 targetNames += "_";
                 targetNames += targetNode.getName();
             }
             else {
                 targetNames = targetNode.getName();
             }
             targetNameMap.put(mtiAST, targetNames);
          }
          if (targetAST != null && targetAST instanceof QueryClause) {
              // An OdiRef is created once per query AST and stored on it, so the pass over the
              // optimized list reuses it.
              OdiRef targetOdiRef = (OdiRef)targetAST.getPropertyValue("ODIREF$$$");
              if (targetOdiRef == null) {
                  targetOdiRef = createOdiRef(targetNode, (QueryClause)targetAST, targetName, generatorCtx);
                  targetAST.setPropertyValue("ODIREF$$$", targetOdiRef);
              }
          }
      }
      MappingGenerationOptimizer optimizer = GenerationUtils.getGenerationOptimizer(exUnit);
      List<AbstractSyntaxTree> optimizedASTList = optimizer.optimizeASTs(targetASTList);
      if (optimizedASTList.size() == 0){
        continue;
      }
      for (AbstractSyntaxTree ast : optimizedASTList) {
          AbstractSyntaxTree odiRefAST = ast;
          if ( odiRefAST != null && !(odiRefAST instanceof SqlMultiInsertStatement)) {
              OdiRef odiRef = (OdiRef)ast.getPropertyValue("ODIREF$$$");
              if (odiRef == null) {
                  // ASTs still without an OdiRef get one built from the execution unit under a
                  // placeholder target name.
                  odiRef = createOdiRef(exUnit, 
                      odiRefAST instanceof QueryClause ? (QueryClause)odiRefAST: null, 
                          "***Unknown Target Name***", generatorCtx);
                  ast.setPropertyValue("ODIREF$$$", odiRef);
              }
              // The first non multi-insert AST in optimized order supplies the unit's OdiRef;
              // later ones never overwrite it.
              if (!odiRefs.containsKey(exUnit)) {
                  odiRefs.put(exUnit, odiRef);
              }
          }
      }
      // Reached when every optimized AST was a multi-insert, so the first original target AST's
      // OdiRef is used instead.
      if (!odiRefs.containsKey(exUnit)){
        AbstractSyntaxTree a = allTargetASTList.get(0);
        OdiRef o = (OdiRef)a.getPropertyValue("ODIREF$$$");
        odiRefs.put(exUnit, o);
      }
      for (AbstractSyntaxTree ast : optimizedASTList) {
          String targetName = targetNameMap.get(ast);
          ekmUsage.addTargetName(targetName);
          // Synthesized 11g ASTs and SourceASTList entries never get a loading task or KM lines.
          if (!isSynthesized11gAST(ast) && !(ast instanceof SourceASTList)) {
              boolean autoGenerateLoadingTask = true;
              MapPhysicalNode targetNode = ast.getMapPhysicalNode();
              if (targetNode != null) {
                  AbstractComponentKM targetCompKM = (AbstractComponentKM) targetNode.getTargetComponentKM();
                  if (targetCompKM != null) {
                      autoGenerateLoadingTask = targetCompKM.autoGenerateLoadingTask();
                  }
                  // An MTI-generating KM that turns off the automatic loading task inserts its own
                  // TARGET lines, with the target name bound as "targetNameForLoadingTask".
                  if (targetCompKM != null && targetCompKM.getGenerateMTI() && !autoGenerateLoadingTask) {
                      MapComponentGenerator targetGenerator = new MapComponentGenerator(targetCompKM);
                      targetGenerator.initForGeneration();
                      Map<String, Object> variableMap = getNodeVariableMap(targetNode);
                      variableMap.put("targetNameForLoadingTask", targetName);
                      targetGenerator.insertLines(targetNode, IKnowledgeModule.ProcessingType.TARGET, ekmUsage,
                              variableMap, ast, false, IProcedureLine.LineType.EX_UNIT_MAIN);
                  }
              }
              if (autoGenerateLoadingTask) {
                  // add a task for the top target node on the AST
                  String lineName = "Load " + targetName;
                  // Task names are capped at 400 characters, e.g. "Load " plus a 500-character
                  // name keeps only the first 400.
                  if (lineName.length() > 400) {
                      lineName = lineName.substring(0, 400);
                  }
                  IGeneratorTask newTask = ekmUsage.convertASTToTask(ast, targetName, lineName, exUnit);
                  ekmUsage.addTask(newTask);
              }
          }
      }
    }

    return exUnitKMUsages;
  }

  /**
   * Check if the AST was synthesized via 11g MAP Expression
   * @param ast
   * @return
   *   return true if it was synthesized via 11g MAP Expression
   */
  private boolean isSynthesized11gAST(AbstractSyntaxTree ast) {
    if (ast == null) {
      return false;
    }
    String synthesized11gASTStr = (String)ast.getPropertyValue("SYNTHESIZED_11G_AST");
    // The property value is matched ignoring case, so "true" also counts.
    return synthesized11gASTStr != null && "TRUE".equalsIgnoreCase(synthesized11gASTStr);
  }
  
  /**
   * Validates the target nodes of an execution unit that has transparent target AP nodes.
   * @param issueList
   * @param tapUnit - an execution unit with one or more TAP target nodes
   * @throws MappingException
   * @throws AdapterException
   */
  private void validateTAPTargets(List<RootIssue> issueList, ExecutionUnit tapUnit) throws MappingException, AdapterException{
    List<MapPhysicalNode> tapTargetNodes = tapUnit.getTargetNodes();
    for (MapPhysicalNode targetNode : tapTargetNodes){
      List<MapPhysicalNode> upstreamAPNodes = targetNode.getUpstreamAPNodes();
      boolean isMultiConnectLKM = false;
      for (MapPhysicalNode apNode : upstreamAPNodes){
        // An AP node must sit directly under the target. The only exception is an 11g mapping
        // whose AP parent is an EXPRESSION component that itself sits directly under the target.
        if (!apNode.getParentNode().equals(targetNode)){ 
          MapPhysicalNode apParentNode = apNode.getParentNode();
          IMapComponent apParentComp = apParentNode.getLogicalComponent();
          boolean allowExtraComponent = false;
          if (tapUnit.getPhysicalDesign().getMapping().is11gMapping() && apParentComp != null && apParentComp.isOfType("EXPRESSION")
                  && apParentNode.getParentNode() != null && apParentNode.getParentNode().equals(targetNode)) 
          {            
            allowExtraComponent = true;
          }
          if (!allowExtraComponent) {
                  RootIssue newIssue = new RootIssue(RootIssue.Level.FATAL, null,
                          "TransparentTargetLKMNotConnectedDirectlyToTarget",
                          apNode.getFullName()); // NON-NLS
                  issueList.add(newIssue);
                  newIssues.add(newIssue);
          }
        }
        // Only the first upstream AP node carrying an LKM decides whether the LKM is
        // multi-connect.
        ComponentKM lkm = (ComponentKM) apNode.getLKM();
        if (lkm != null){
          isMultiConnectLKM = lkm.isMultiConnectLKM();
          break;
        }
      }
      ComponentKM ikm = (ComponentKM) targetNode.getIKM();
      // A target with an IKM gets a warning unless the LKM is multi-connect. Each issue goes to
      // both the caller's list and newIssues.
      if (!isMultiConnectLKM && ikm != null){
              RootIssue newIssue = new RootIssue(RootIssue.Level.WARNING, targetNode, "TransparentTargetHasAssignedIKM", // NON-NLS
                      targetNode.getFullName(), ikm);
              issueList.add(newIssue);
              newIssues.add(newIssue);
      }
    }
  }

  /**
   * Generates source AST's for a target or AP node of an execution unit for which we have
   * already generated an AST. This will involve recursively generating an ASTs for upstream
   * nodes until we get to source nodes in case we have not already generated an AST for the
   * upstream node.
   * 
   * @param node -
   *          the node whose upstream nodes are processed
   * @param processedNodes -
   *          nodes already visited, used to detect circular graphs
   * @return list of combined AST's, one per upstream node group
   */
  public List<AbstractSyntaxTree> getUpstreamSourceASTList(GeneratorContext generatorCtx,
      ExecutionUnitKMUsage ekmUsage, MapPhysicalNode node, String expectedASTClassName, List<MapPhysicalNode> processedNodes)
      throws AdapterException, MappingException, GenerationException, GroovyScriptingException {
      
    // The node is recorded before recursing and never removed, so a node reached again by a second
    // path is skipped with a warning too. Its AST stays in mOutputASTMap, so the group pass below
    // still finds it.
    processedNodes.add(node);
    List<MapPhysicalNode> upstreamNodes = node.getUpstreamConnectedNodes();

    List<List<MapPhysicalNode>> upstreamNodeGroups = node.getUpstreamNodeGroups();

    AbstractSyntaxTree sourceAST = null;
    List<AbstractSyntaxTree> upstreamASTList = null;
    for (MapPhysicalNode upstreamNode : upstreamNodes) {
      if (processedNodes.contains(upstreamNode)){
        JAVA_LOGGER.warning("Circular graph found during code generation for: " + node.getFullName());
        continue;
      }
      if (upstreamNode.getExecutionUnit() != null
          && !upstreamNode.getExecutionUnit().equals(ekmUsage.getExecutionUnit())) {
        // some upstream nodes may have come from and earlier execution unit, so we do not want to
        // generate a definition for them.
        // their AST should already be cached
        continue;
      }

      // If an upstream node is a target node or transparent AP node, we will not look up its source component KM. 
      if (!upstreamNode.isTAPNode() && !upstreamNode.isTargetNode()) { 
      ComponentKM upstreamCompKM = GenerationUtils.getSourceComponentKM(upstreamNode, expectedASTClassName);
      String upstreamExpectedASTClassName = upstreamCompKM.getExpectedUpstreamASTClassName();
      upstreamASTList = getUpstreamSourceASTList(generatorCtx, ekmUsage, upstreamNode, upstreamExpectedASTClassName, processedNodes);
      } else {
          upstreamASTList = getCachedUpstreamSourceASTList(upstreamNode);
      }
      sourceAST = generateOutputAST(ekmUsage, upstreamNode, upstreamASTList, generatorCtx, expectedASTClassName);
      // A null output is not cached, so a later lookup for that node finds nothing.
      if (sourceAST != null){
          mOutputASTMap.put(upstreamNode, sourceAST);
      }
    }
    
    List<AbstractSyntaxTree> sourceASTList = new ArrayList<AbstractSyntaxTree>();
    AbstractSyntaxTree combinedAST = null;
    for (List<MapPhysicalNode> upstreamNodeGroup : upstreamNodeGroups){
      AbstractSyntaxTree previousSourceAST = null;
      for (MapPhysicalNode upstreamNode : upstreamNodeGroup){
        if (upstreamNode.getExecutionUnit() != null
          && !upstreamNode.getExecutionUnit().equals(ekmUsage.getExecutionUnit())) {
          continue;
        }
        
        // get the output AST from the cache
        sourceAST = mOutputASTMap.get(upstreamNode);
        // combineTree is always called on the group's first AST. The result of the last call is
        // what the group contributes.
        if (previousSourceAST == null){
          combinedAST = sourceAST;
          previousSourceAST = combinedAST;
        }
        else{
          combinedAST = previousSourceAST.combineTree(sourceAST);
        }
      }      
      
      if (combinedAST != null){
        sourceASTList.add(combinedAST);
      }
    }
    
    return sourceASTList;
  }

  /**
   * generate the output AST for a physical component
   * 
   * @param ekmUsage -
   *          usage of the execution unit KM
   * @param node -
   *          physical node to generate SQL for
   * @param sourceASTList -
   *          list of upstream source AST's
   * @param genCtx -
   *          generator context for this physical design
   * @return
   *   AST that is the output of the physical node
   * @throws AdapterException
   * @throws MappingException
   * @throws GroovyScriptingException 
   */
  public AbstractSyntaxTree generateOutputAST(ExecutionUnitKMUsage ekmUsage, MapPhysicalNode node,
      List<AbstractSyntaxTree> sourceASTList, GeneratorContext genCtx, String expectedASTClassName)
      throws AdapterException, MappingException, GenerationException, GroovyScriptingException {
      // A non-AP, non-target node with upstream connections but no source ASTs yields null. Nodes
      // with no upstream connections still generate.
      if (!node.isAPNode() && !node.isTargetNode() &&  node.getUpstreamConnectedNodes().size() > 0 && (sourceASTList == null || sourceASTList.size() == 0)) {
      // this node is not at the top of the execution unit and has no source AST's so no output can be
      // generated
      return null;
    }
    ComponentKM compKM = GenerationUtils.getSourceComponentKM(node, expectedASTClassName);
    AbstractSyntaxTree outputAST = null;
    Map<String, Object> nodeVariableBindings = getNodeVariableMap(node);
    // bind the source AST's
    nodeVariableBindings.put("upstreamASTList", sourceASTList);    
    nodeVariableBindings.put("generatorContext", genCtx);

    MapComponentGenerator compGenerator = new MapComponentGenerator(compKM);
    compGenerator.initForGeneration();
    
    outputAST = compGenerator.generateComponent(IKnowledgeModule.ProcessingType.SOURCE, genCtx,
         nodeVariableBindings, sourceASTList, ekmUsage, expectedASTClassName);
    return outputAST;
  }

  /**
   * Shares the "processingTargetNode" context key with setProcessingTargetNode.
   */
  public static MapPhysicalNode getProcessingTargetNode(GeneratorContext genCtx) {
    return (MapPhysicalNode)genCtx.getObject("processingTargetNode");
  }

  public static void setProcessingTargetNode(GeneratorContext genCtx, MapPhysicalNode node) {
    genCtx.putObject("processingTargetNode", node);
  }

  /**
   * 
   * @param node -
   *          the physical node
   * @return -
   *  the list of AST's that were generated previously for the upstream nodes
   */
  protected List<AbstractSyntaxTree> getCachedUpstreamSourceASTList(MapPhysicalNode node) {
    // Upstream nodes without a cached AST are skipped, so the result can be shorter than the
    // upstream list.
    List<MapPhysicalNode> upstreamNodes = node.getUpstreamConnectedNodes();
    List<AbstractSyntaxTree> result = new ArrayList<AbstractSyntaxTree>();
    for (MapPhysicalNode upstreamNode : upstreamNodes) {
      AbstractSyntaxTree outputAST = mOutputASTMap.get(upstreamNode);
      if (outputAST != null) {
        result.add(outputAST);
      }
    }
    return result;
  }

  /**
   * Initialize the variable map for the node. These variables are 'scoped' to the node.
   * 
   * @param node -
   *          the physical node
   * @return -
   *  map of variables without any variables defined for processing
   * @throws MapComponentException
   */
  public static Map<String, Object> getNodeVariableMap(MapPhysicalNode node) throws MapComponentException {
    // A new map on every call lets callers add entries, as at "targetNameForLoadingTask", without
    // touching other nodes' bindings.
    Map<String, Object> localVariables = new LinkedHashMap<String, Object>();
    localVariables.put("component", node.getLogicalComponent());
    localVariables.put("connector", node.getLogicalConnectorPoint());
    localVariables.put("physicalNode", node);
    return localVariables;
  }
}
