package oracle.odi.domain.mapping.generator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.odi.core.OdiInstance;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.project.IProcedureLine.LineType;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.ExecutionUnitKMUsage.ComponentKMLineUsage;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.ExecutionUnitGroup;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.odireference.OdiTemplateParser;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiPackageFinder;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.common.ExecutableHelper;
import oracle.odi.domain.runtime.common.GenerationInfo;
import oracle.odi.domain.runtime.common.GenerationInfo.GenerationInfoNode;
import oracle.odi.domain.runtime.common.IExecutable;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.OdiTechnology.ExecutionChannel;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.scripting.GroovyScriptingException;

public class MappingGenerator {

    private static Logger JAVA_LOGGER = GenerationUtils.JAVA_LOGGER;

    /**
     * When true, all tasks go into one step. When false, a new step is created for each line-type
     * pass of each execution unit.
     */
    public boolean ONE_STEP_PER_INTERFACE = true;

    /**
     * Per-run state, cleared at the start of every generation.
     */
    Map<MapPhysicalNode, AbstractSyntaxTree> mOutputASTMap = new LinkedHashMap<MapPhysicalNode,AbstractSyntaxTree>();

    private Map<ExecutionUnit, OdiRef> odiRefs = new LinkedHashMap<ExecutionUnit, OdiRef>();
    private OdiTemplateParser mTemplateParser = new OdiTemplateParser();
    private final List<RootIssue> newIssues = new ArrayList<RootIssue>();

    /**
     * When true, units are grouped by execution unit group and tasks are nested under serial and
     * parallel composites. When false, each unit is grouped alone and no composites are created.
     */
    private static boolean enableParallelGeneration = true;

    private Map<String,String> mTargetCommandMap = new LinkedHashMap<String,String>();

    // Builds the steps and tasks of the executable for each execution unit and its KM lines,
    // then adds the referenced sequences and variables.
    private void generateExecutableDetails(OdiInstance pOdiInstance,
            IExecutable executable, MapPhysicalDesign spec,
            GeneratorContext generatorCtx,
            IExecutableStep existingStep) throws MappingException, GenerationException, AdapterException, GroovyScriptingException {
        
        JAVA_LOGGER.info("Start generation of map physical design: " + spec);
        
        // The generator keeps per-run state in fields, so it must be cleared before each
        // generation to keep results of a previous design from leaking in.
        mOutputASTMap.clear();
        odiRefs.clear();
        mTargetCommandMap.clear();
        newIssues.clear();
        
        List<RootIssue> issues = generatorCtx.getIssueList();        
        // Shared state for the task-creation helpers. The index lists start empty and the index
        // counter starts at 0 for each design.
        generatorCtx.putObject("indexOnSourceList", new ArrayList<String>());
        generatorCtx.putObject("indexOnTargetList", new ArrayList<String>());
        generatorCtx.putObject("indexCount", 0);
        generatorCtx.putObject("odiInstance", pOdiInstance);
        
        // For package-generated executables, the source package is looked up by id and exposed to
        // the helpers. It is stored only if the finder returns one.
        if(executable.wasGeneratedFromPackage()) {
            IOdiPackageFinder packageFinder = (IOdiPackageFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiPackage.class);
            OdiPackage currentPackage = null;
            if(executable instanceof OdiScenario) {
                //Retrieve the package source from the scenario.
                currentPackage =(OdiPackage) packageFinder.findById(((OdiScenario)executable).getSourceComponentId());
            } else if(executable instanceof OdiSessionBlueprint) {
                currentPackage =(OdiPackage) packageFinder.findById(((OdiSessionBlueprint)executable).getSourcePackageId());
            }
            if(currentPackage != null) {
                generatorCtx.putObject("currentPackage", currentPackage);
            }
        }
            
        // Validation issues are collected in the generator context's list rather than thrown, so
        // generation does not stop here.
        spec.validate(issues, false, false);

        try {
            spec.setSyncRequired(true);
            spec.initForGeneration();

            //Gather all KMs and corresponding commands/options used in the mapping.
            List<ExecutionUnitKMUsage> exUnitKMUsages = getEKMUsageList(spec, generatorCtx);
            // Validation at line 115 and KM gathering both add to the same issue list. On any
            // error or fatal issue, generation stops with no steps created, and the editability
            // reset and finish log at the end are skipped too.
            if (RootIssue.isErrorOrFatal(issues)) {
                return;
            }

            Map<String, List<ExecutionUnitKMUsage>> exUnitKMUsageGroupMap = new LinkedHashMap<String, List<ExecutionUnitKMUsage>>();
            
            //Map the KM usages to their respective execution to create all the execution unit groups.
            for (ExecutionUnitKMUsage usage : exUnitKMUsages) {
                ExecutionUnitGroup currentGroup = usage.getExecutionUnit().getExecutionUnitGroup();
                String exUnitGroupId = null;
                if(enableParallelGeneration) {
                    exUnitGroupId = currentGroup.getGlobalId();
                } else{
                    exUnitGroupId = usage.getExecutionUnit().getGlobalId(); //No parallel generation....so map each exec unit singly      
                }
                List<ExecutionUnitKMUsage> currentGroupUsageList = exUnitKMUsageGroupMap.get(exUnitGroupId);
                ExecutionUnit currentExUnit = usage.getExecutionUnit();
                if (currentGroupUsageList == null) {
                    currentGroupUsageList = new ArrayList<ExecutionUnitKMUsage>();
                    exUnitKMUsageGroupMap.put(exUnitGroupId, currentGroupUsageList);
                } else {
                    //Execution units within the same execution unit group must not depend on each other.
                    //If such a dependency is seen, throw an error.
                    for (ExecutionUnitKMUsage groupUsage : currentGroupUsageList) {
                        ExecutionUnit groupExUnit = groupUsage.getExecutionUnit();
                        if (groupExUnit.isDependentOn(currentExUnit)) {
                            throw new GenerationException("MapGenerator.ExecutionUnitDependencyError", currentGroup.getName(), groupExUnit.getName(), currentExUnit.getName());
                        } else if (currentExUnit.isDependentOn(groupExUnit)) {
                            throw new GenerationException("MapGenerator.ExecutionUnitDependencyError", currentGroup.getName(), currentExUnit.getName(), groupExUnit.getName());
                        }
                    }
                }
                currentGroupUsageList.add(usage);
            }

            IExecutableStep step = existingStep;
            int stepIndex = 10;
            int ekmUsageCount = exUnitKMUsages.size();
            
            Map<String, IStepTask> parallelCompositeTaskMap = new LinkedHashMap<String,IStepTask>();
            
            //Step creation block.
            if(existingStep != null){
                step = executable.addStep(existingStep);
                step.getType();
                step.getName();
            } else if(ONE_STEP_PER_INTERFACE) {
                StepType stepType = StepType.MAPPING;
                String stepName = spec.getName() + "_STEP";
                step = executable.createStep(stepIndex, stepName, stepType);
            }
            step.setCleanupOnError(spec.isCleanupOnError());
            setGoldenGateJAgent(step, spec);
            
            GenerationInfo genInfo = new GenerationInfo();
            // Records the KMs used per node. On target KM nodes the IKM takes precedence over the
            // LKM, and a check KM with a non-empty name is recorded in addition. Other nodes
            // record their XKM.
            for (MapPhysicalNode node : spec.getPhysicalNodes()) {
                if (node.isTargetKMNode()) {
                    
                    String nodeName = node.getName();
                    String kmName = "";
                    String optionValue = "";
                    if (node.getIKMName() != null) {
                        ComponentKM km = (ComponentKM) node.getIKM();
                        if (km != null) {
                            String kmSuffix = "";
                            kmSuffix = km.isGlobal()? 
                                               "GLOBAL" : km.getOdiProject().getName();
                            // The KM is recorded as "<KM name>.<project name>", or "<KM
                            // name>.GLOBAL" for a global KM.
                            kmName = node.getIKMName() + "." + kmSuffix;
                            
                            GenerationInfoNode genInfoNode = genInfo.addGenerationInfoNode(nodeName, "IKM", kmName);
                                for (IOptionValue opValue: node.getIKMOptionValues()) {
                                    // A null option value is recorded as an empty string.
                                    optionValue = opValue.getOptionValue() == null? "" : opValue.getOptionValueString();
                                    genInfoNode.addOptionValue(opValue.getName(), optionValue, opValue.isDefaultValue());
                                }
                        }
                    } else if (node.getLKMName() != null) {
                        ComponentKM km = (ComponentKM) node.getLKM();
                        if (km != null) {
                            String kmSuffix = "";
                            kmSuffix = km.isGlobal()? 
                                               "GLOBAL" : km.getOdiProject().getName();
                            kmName = node.getLKMName() + "." + kmSuffix;
                            
                            GenerationInfoNode genInfoNode = genInfo.addGenerationInfoNode(nodeName, "LKM", kmName);
                            for (IOptionValue opValue: node.getLKMOptionValues()) {
                                optionValue = opValue.getOptionValue() == null? "" : opValue.getOptionValueString();
                                genInfoNode.addOptionValue(opValue.getName(), optionValue, opValue.isDefaultValue());
                            }
                        }
                    }

                    if (node.getCheckKMName() != null && !node.getCheckKMName().equals("")) {
                        ComponentKM km = (ComponentKM) node.getCheckKM();
                        if (km != null) {
                            String kmSuffix = "";
                            kmSuffix = km.isGlobal()? 
                                               "GLOBAL" : km.getOdiProject().getName();
                            kmName = node.getCheckKMName() + "." + kmSuffix;
                            
                            GenerationInfoNode genInfoNode = genInfo.addGenerationInfoNode(nodeName, "CKM", kmName);
                            for (IOptionValue opValue: node.getCheckKMOptionValues()) {
                                optionValue = opValue.getOptionValue() == null? "" : opValue.getOptionValueString();
                                genInfoNode.addOptionValue(opValue.getName(), optionValue, opValue.isDefaultValue());
                            }
                        }
                    }
                } else if (node.getXKMName() != null) {
                    String nodeName = node.getName();
                    String kmName = "";
                    String optionValue = "";
                    ComponentKM km = (ComponentKM) node.getXKM();
                    if (km != null) {
                        String kmSuffix = "";
                        kmSuffix = km.isGlobal()? 
                                           "GLOBAL" : km.getOdiProject().getName();
                        kmName = node.getXKMName() + "." + kmSuffix;
                        
                        GenerationInfoNode genInfoNode = genInfo.addGenerationInfoNode(nodeName, "XKM", kmName);
                            for (IOptionValue opValue: node.getXKMOptionValues()) {
                                optionValue = opValue.getOptionValue() == null? "" : opValue.getOptionValueString();
                                genInfoNode.addOptionValue(opValue.getName(), optionValue, opValue.isDefaultValue());
                            }
                    }
                }
                
                //Add target information
                if (node.isTargetNode()) {
                    String resourceName = "";
                    String logicalSchema = node.getLogicalSchemaName();
                    IContext context = node.getLogicalContext();
                    String contextCode = "";
                    String targetName = "";
                    String model = "";
                    if (node.getLogicalComponent().getComponentType().isDataStorageComponent()) {
                        DataStorageDelegate comp = (DataStorageDelegate) node.getLogicalComponent().getDelegate();
                        resourceName = comp == null? "" : comp.getResourceName();
                        Object boundObj = node.getLogicalComponent().getBoundObject();
                        if (boundObj != null && boundObj instanceof IDataStore) {
                            targetName = ((IDataStore)boundObj).getName();
                            model = ((OdiModel)((IDataStore)boundObj).getModel()).getCode();
                        }
                    }
                    contextCode = context == null? "" :	context.getCode();
                    genInfo.addGenerationInfoTarget(targetName, resourceName, model, logicalSchema, contextCode);
                }
            }
            step.setGenerationInfo(genInfo);

            

            // The structure dump is built only when FINEST is enabled, since it serializes the
            // whole executable.
            if (JAVA_LOGGER.isLoggable(Level.FINEST)) {
                JAVA_LOGGER.finest("Generated session/scenario structure:");
                ByteArrayOutputStream strm = new ByteArrayOutputStream();
                ExecutableHelper.dumpStructure(executable, strm);
                JAVA_LOGGER.finest(strm.toString());
            }
            
            // Each of the four line types gets its own band of task indices, a quarter of the int
            // range wide, so indices from different line types never collide while tasks are being
            // added. With Integer.MAX_VALUE / 4 = 536870911 the bands start at 10, 536870921,
            // 1073741832 and 1610612743. The final renumbering below packs them back into one
            // sequence.
            int lineTypeIncrement = Integer.MAX_VALUE / 4;
            int[] taskIndices = { 10, lineTypeIncrement + 10,
                    (lineTypeIncrement * 2) + 10, (lineTypeIncrement * 3) + 10 };
            
            IStepTask[] lineTypeSerialParents = new IStepTask[4];

            //Create the main tasks in the parallel group
            if(enableParallelGeneration) {
                // One SERIAL composite per line type. EX_UNIT_BEGIN is shown as "MAP_MAIN". Each
                // parent takes the first index of its band, so the band counter moves on by 10.
                for(int typeIndex = 0; typeIndex <= 3; typeIndex++) {
                    LineType currentLineType = null;
                    if(typeIndex == 0) {
                        currentLineType = LineType.MAP_BEGIN;
                    } else if(typeIndex == 1) {
                        currentLineType = LineType.EX_UNIT_BEGIN;
                    } else if(typeIndex == 2) {
                        currentLineType = LineType.MAP_END;
                    } else if(typeIndex == 3) {
                        currentLineType = LineType.MAP_CLEANUP;
                    }

                    String currentLineTypeName = currentLineType.toString();
                    if (currentLineType == LineType.EX_UNIT_BEGIN) {
                        currentLineTypeName = "MAP_MAIN";
                    }
                    
                    TaskType parallelCompositeTaskType = TaskType.SERIAL_PARENT;
                   
                    lineTypeSerialParents[typeIndex] = step.createCompositeTask(taskIndices[typeIndex],
                            parallelCompositeTaskType,
                            null, "SERIAL",
                            currentLineTypeName, null,
                            currentLineType);
                    lineTypeSerialParents[typeIndex].setLogLevel(LogLevel.LEVEL_5);
                    taskIndices[typeIndex] += 10;
                }
            }


            // Begin commands take the first slots of the MAP_BEGIN band, after its serial parent.
            // The index moves 10 for each task created; with 3 tasks it moves from 20 to 50.
            int numBeginCmdTasks =
                    createStepTasksForBeginCmd(pOdiInstance, spec, taskIndices[0], step, lineTypeSerialParents[0]);
            taskIndices[0] += (numBeginCmdTasks*10);


            int il = (int)ekmUsageCount;
            for( int i = 0; i < il ; i++){
                //The KMs/commands/options are executed in this order
                //1. OdiBeginMapping command.
                //2. Execution unit begin commands, KMs, check KMS, etc.
                //3. OdiEndMapping command.
                //4. Cleanup commands.
                ExecutionUnitKMUsage ekmUsage = exUnitKMUsages.get(i);
            
                ExecutionUnit exUnit = ekmUsage.getExecutionUnit();
                
                // This is reset for every execution unit, so each unit gets its own serial
                // composite per line type. It is created on the first line usage that is not
                // skipped and reused for the unit's later target names.
                IStepTask[] lineTypeEKMSerialParents = new IStepTask[] { null, null, null, null }; //Refers to the lineType composite of the Execution Unit
                List<String> targetNames = new ArrayList<String>();
                //Generate the START section KMs
                String targetName = "_BEGIN";
                targetNames.add(targetName);
                targetNames.addAll(ekmUsage.getTargetNames());
                //Generate target names END section for all target connected to the execution unit
                targetName = "_END";
                targetNames.add(targetName);
                // Each execution unit is walked as "_BEGIN", then each of its targets, then
                // "_END". For "_END" only the EX_UNIT_BEGIN lookup runs; the other line types keep
                // an empty list and are skipped.
                for(String currentTargetName : targetNames){
                //lineType index can be anywhere from 0 to 3 
                // --- 0 represents begin commands 
                // --- 1 represents execution unit begin commands ( but under the execution unit not the execution unit group)
                // --- 2 represents end commands
                // --- 3 represents cleanup operations
                //This for loop is adding the task AND any lower level stuff that is required to the step
                for(int typeIndex = 0; typeIndex <= 3; typeIndex++) {
                    LineType currentLineType = null;
                    if(typeIndex == 0) {
                        currentLineType = LineType.MAP_BEGIN;
                    } else if(typeIndex == 1) {
                        currentLineType = LineType.EX_UNIT_BEGIN;
                    } else if(typeIndex == 2) {
                        currentLineType = LineType.MAP_END;
                    } else if(typeIndex == 3) {
                        currentLineType = LineType.MAP_CLEANUP;
                    }


                    List<ComponentKMLineUsage> lineUsages = new ArrayList<ComponentKMLineUsage>();
                    if(currentLineType == LineType.EX_UNIT_BEGIN ) {
                        lineUsages = ekmUsage.getExUnitLineUsages(currentTargetName);
                    } else {
                        String modifiedTargetName = currentTargetName;
                        //The _BEGIN target name is looked up as ""
                        if(currentTargetName.equals("_BEGIN")){
                            modifiedTargetName = "";
                        }
                        if(!currentTargetName.equals("_END")){
                            lineUsages = 
                            ekmUsage.getComponentKMLineUsages(currentLineType, 
                                                              modifiedTargetName);
                        }
                    }
                    if(lineUsages.size() == 0){
                        continue;    
                    }
                    
                    //Skip the line usages when they hold only temporary index calls and the execution unit
                    //has no temporary indexes for them.
                    boolean shouldSkip = true;
                    for (ComponentKMLineUsage lu : lineUsages) {
                        if (!isTemporaryIndexCall(lu)) {
                            shouldSkip = false;
                            break;
                        } 
                        if (getTemporaryIndexes(lu, exUnit, generatorCtx).size() > 0) {
                            shouldSkip = false;
                            break;
                        } 
                    }                
                    if (shouldSkip){
                        continue;
                    }
                    
                    
                    //Since an execution unit can run on different technologies, each exe-unit may need to be added to a different task
                    ExecutionUnitGroup exUnitGroup = exUnit.getExecutionUnitGroup();
                    OdiTechnology techno = getOdiTechnology(exUnit.getExecutionTechnology());
                    ExecutionChannel exChannel = techno.getExecutionChannel();

                    // With parallel generation off, lineTypeSerialParents is never filled, so this
                    // stays null and the tasks are created without a composite parent.
                    IStepTask currentCompositeTask = lineTypeSerialParents[typeIndex];
                    if(enableParallelGeneration){
                        currentCompositeTask = lineTypeEKMSerialParents[typeIndex];
                    }
                    
                    // Only with parallel generation is a per-unit composite built. If the unit's
                    // group holds more than one KM usage, the unit's serial composite hangs under
                    // one PARALLEL composite per line type and group, created once and cached by
                    // "<lineType>_<groupId>". Otherwise it hangs directly under the line type's
                    // serial parent.
                    if(enableParallelGeneration && (currentCompositeTask == null)){
                        String exUnitGroupId = exUnitGroup.getGlobalId();
                        List<ExecutionUnitKMUsage> usageGroupList = exUnitKMUsageGroupMap.get(exUnitGroupId);
                        //Add a parallel node in the lineType serial parent if there are more than one execution units in the same execution unit group.
                        if(usageGroupList.size() > 1) {
                            String parallelCompositeTaskMapKey = currentLineType+"_"+exUnitGroupId;
                            IStepTask parallelCompositeTask = parallelCompositeTaskMap.get(parallelCompositeTaskMapKey);
                            if(parallelCompositeTask ==null) {
                                parallelCompositeTask = step.createCompositeTask(taskIndices[typeIndex],
                                        TaskType.PARALLEL_PARENT,
                                        lineTypeSerialParents[typeIndex],
                                        "PARALLEL",
                                        "EU Group", exUnitGroup.getName(),
                                        currentLineType);
                                parallelCompositeTask.setLogLevel(LogLevel.LEVEL_5);
                                taskIndices[typeIndex] += 10;
                                parallelCompositeTaskMap.put(parallelCompositeTaskMapKey, parallelCompositeTask);
                                }
                            currentCompositeTask = step.createCompositeTask(taskIndices[typeIndex],
                                    TaskType.SERIAL_PARENT,
                                    parallelCompositeTask,
                                    "SERIAL",
                                    "EU", exUnit.getName(),
                                    currentLineType);
                        } else{
                            currentCompositeTask = step.createCompositeTask(taskIndices[typeIndex],
                                    TaskType.SERIAL_PARENT,
                                    lineTypeSerialParents[typeIndex],
                                    "SERIAL",
                                    "EU", exUnit.getName(),
                            currentLineType);
                        }
                        lineTypeEKMSerialParents[typeIndex] = currentCompositeTask;
                        currentCompositeTask.setLogLevel(LogLevel.LEVEL_5);
                        taskIndices[typeIndex] += 10;
                    } 
                    
                    //Multiple steps are created if property is set
                    if(!ONE_STEP_PER_INTERFACE){
                        StepType stepType = StepType.MAPPING;
                        String stepName = exUnit.getPhysicalDesign().getName() + "_" + ekmUsage.getExecutionUnit().getName();
                        step = executable.createStep(stepIndex, stepName, stepType);      
                    }
                    
                    // The target table, model, resource and forced context are written for each
                    // pass that has a bound target datastore. With a single step, the values from
                    // the last such pass remain.
                    MapPhysicalNode exUnitTargetNode = exUnit.getTargetNode();
                    IDataStore exUnitTargetDataStore = exUnit.getTargetDataStore();
                    if (exUnitTargetNode != null && exUnitTargetNode.isTargetNode() && exUnitTargetDataStore != null) {
                        step.setTargetTableName(exUnitTargetDataStore.getName());
                        step.setTargetModelCode((((OdiModel)exUnitTargetDataStore.getModel()).getCode()));
                        DatastoreComponent targetComp = 
                            (DatastoreComponent)exUnitTargetNode.getLogicalComponent().getDelegate();
                        if (targetComp != null) {
                            step.setTargetResourceName(targetComp.getResourceName());
                            IContext forcedContext = targetComp.getComponentContext();
                            if (forcedContext != null) {
                                step.setForcedContextCode(forcedContext.getCode());
                            }
                        }
                    }
        
                    //Since the location can be different for different execution units, multiple locations are added
                    ILocation exUnitLoc = exUnit.getExecutionLocation();
                    String exUnitLogSchemaName = null;
                    String exUnitDataServerName = null;
                    String exUnitContextCode = null;
                    if (exUnitLoc != null) {
                        MapPhysicalNode forcedContextNode = exUnit.getForcedContextNode();
                        ILogicalSchema exUnitLogSchema = 
                        exUnitLoc.getLogicalSchema();
                        // If the location has no logical schema, fall back to the logical schema
                        // of the forced-context node's logical location.
                        if (exUnitLogSchema != null) {
                            exUnitLogSchemaName = exUnitLogSchema.getName();
                        } else {
                            ILogicalSchema modelLogSchema = forcedContextNode.getLogicalLocation(true).getLogicalSchema();
                            if(modelLogSchema != null){
                                exUnitLogSchemaName = modelLogSchema.getName();
                            }
                        }
                        step.setTargetLogicalSchemaName(exUnitLogSchemaName);
                        IDataServer exUnitServer = exUnitLoc.getDataServer();
                        if (exUnitServer != null) {
                            exUnitDataServerName = exUnitServer.getName();
                        }
                        // A forced-context node's context takes precedence over the execution
                        // location's own context.
                        if (forcedContextNode != null) {
                            IContext forcedContext = forcedContextNode.getLogicalContext();
                            exUnitContextCode = ((OdiContext)forcedContext).getCode();
                        } else {
                            IContext exUnitContext = exUnitLoc.getContext();
                            if (exUnitContext != null) {
                                exUnitContextCode = ((OdiContext)exUnitContext).getCode();
                            }                       
                        }
                    }
                    //The indexes need to be modified for each step.
                    if (!ONE_STEP_PER_INTERFACE){
                        taskIndices[typeIndex] = 10;
                    }
                    
                    boolean isSourceEU = exUnit.containsSource();
                    for (ComponentKMLineUsage lineUsage : lineUsages) {
                        // The task's line type comes from the line usage if it sets one, else from
                        // the enclosing composite task, else from the line type being processed.
                        IProcedureLine.LineType taskLineType = currentLineType;
                        if(currentCompositeTask !=null) {
                            taskLineType = currentCompositeTask.getTaskType();
                        }
                        if (lineUsage.getLineType() != null) {
                            taskLineType =
                                    lineUsage.getLineType();
                        }


                        
                        // The execution channel comes from the KM line's own channel if it has
                        // one, else from the line's target technology, else from the execution
                        // unit's technology.
                        ExecutionChannel lineExeChannel = exChannel;
                        //If the target technology is different for a KM line, then the tasks generated for the KM line
                        //have to run on the target technology.
                        if(lineUsage.getLine()!=null) {
                            if(lineUsage.getLine()!=null && lineUsage.getLine().getLineExeChannel()!=null){
                                lineExeChannel = lineUsage.getLine().getLineExeChannel();
                            } else if (lineUsage.getLine().getTargetTechnology() != null) {
                                lineExeChannel = lineUsage.getLine().getTargetTechnology().getExecutionChannel();
                            }
                        }
                        
                        
                        // The checks run in this order and the first match wins. A line that is
                        // both a flow/static check call and a journalization call is generated as
                        // a check call. The helpers return the next free index themselves; the
                        // plain task path below advances by 10.
                        if(isFlowStaticCall(lineUsage, exUnit)) {
                            taskIndices[typeIndex] = createStepTasksForCKM(lineUsage, 
                                                                           taskLineType, 
                                                                           currentCompositeTask,
                                                                           taskIndices[typeIndex], 
                                                                           step, 
                                                                           lineExeChannel, 
                                                                           exUnitDataServerName, 
                                                                           exUnitLogSchemaName, 
                                                                           exUnitContextCode, 
                                                                           pOdiInstance, exUnit);
                        } else if(isJournalizationIKMCallGlobal(lineUsage, exUnit)) {
                            taskIndices[typeIndex] = createStepTasksForIKMJrnGlobal(lineUsage, 
                                                                           taskLineType, 
                                                                           currentCompositeTask,
                                                                           taskIndices[typeIndex], 
                                                                           step, 
                                                                           lineExeChannel, 
                                                                           exUnitDataServerName, 
                                                                           exUnitLogSchemaName, 
                                                                           exUnitContextCode, 
                                                                           pOdiInstance, exUnit);
                        } else if(isJournalizationIKMCallDataSets(lineUsage, exUnit)) {
                            taskIndices[typeIndex] = createStepTasksForIKMJrnDataSets(lineUsage, 
                                                                           taskLineType, 
                                                                           currentCompositeTask,
                                                                           taskIndices[typeIndex], 
                                                                           step, 
                                                                           lineExeChannel, 
                                                                           exUnitDataServerName, 
                                                                           exUnitLogSchemaName, 
                                                                           exUnitContextCode, 
                                                                           pOdiInstance, exUnit, generatorCtx);
                        } else if (isJournalizationLKMCall(lineUsage, exUnit)) {
                            // Journalization LKM lines produce tasks only in execution units that
                            // contain a source. In other units the line is dropped and the index
                            // does not move.
                            if(isSourceEU) {
                                taskIndices[typeIndex] = createStepTasksForJrnLKM(lineUsage, 
                                                                                      taskLineType, 
                                                                                      currentCompositeTask,
                                                                                      taskIndices[typeIndex], 
                                                                                      step, 
                                                                                      lineExeChannel, 
                                                                                      exUnitDataServerName, 
                                                                                      exUnitLogSchemaName, 
                                                                                      exUnitContextCode, 
                                                                                      pOdiInstance, exUnit);
                            }
                        } else {
                                if (isTemporaryIndexCall(lineUsage)) {
                                    taskIndices[typeIndex] = createStepTaskForTemporaryIndex(lineUsage, 
                                                                                      taskLineType, 
                                                                                      currentCompositeTask,
                                                                                      taskIndices[typeIndex], 
                                                                                      step, 
                                                                                      lineExeChannel, 
                                                                                      exUnitDataServerName, 
                                                                                      exUnitLogSchemaName, 
                                                                                      exUnitContextCode, 
                                                                                      pOdiInstance, exUnit, spec, generatorCtx);
                                } else {
                                    createStepTask(lineUsage, taskLineType, 
                                                                        currentCompositeTask,
                                                                        taskIndices[typeIndex],
                                                                        step, lineExeChannel, 
                                                                        exUnitDataServerName,
                                                                        exUnitLogSchemaName, 
                                                                        exUnitContextCode, 
                                                                        pOdiInstance, exUnit, spec, 
                                                                        mTemplateParser, exUnit.getAdapter());
                                    taskIndices[typeIndex] += 10;
                                }
                        }
                    } //line retrieval block in a target within an execution unit group ends
                    // Advances for every non-skipped line-type pass, even when everything goes
                    // into one step. Only the per-pass steps use the advanced value.
                    stepIndex += 10; //The first stepIndex is 10 and rest are set with an increment of 10
                }// Step creation block with src and trg parts of EU ends
                } //TargetName within EKMUsage ends
                //Remove any empty composite node
                for(int typeIndex = 0; typeIndex <= 3; typeIndex++) {
                    IStepTask currentCompositeTask = lineTypeSerialParents[typeIndex];
                    if(enableParallelGeneration){
                     currentCompositeTask = lineTypeEKMSerialParents[typeIndex];   
                    }
                    if((currentCompositeTask!=null) && (currentCompositeTask.totalNonContainerTasks()==0)){
                        step.removeTask(currentCompositeTask);
                        taskIndices[typeIndex]-=10;
                    }
                }
            } //Execution unit block
            
            //Add the END commands
            int numEndCmdTasks =
                        createStepTasksForEndCmd(pOdiInstance, spec, taskIndices[2], step, lineTypeSerialParents[2]);
            taskIndices[2] += (numEndCmdTasks*10);
            
            
            // Drop top-level line-type parents that hold no leaf tasks. Setting them to null stops
            // the renumbering from walking them.
            if(enableParallelGeneration) {
                for(int typeIndex = 0; typeIndex <= 3; typeIndex++) {
                    if(lineTypeSerialParents[typeIndex].totalNonContainerTasks()==0){
                        step.removeTask(lineTypeSerialParents[typeIndex]);
                        lineTypeSerialParents[typeIndex] = null;
                        taskIndices[typeIndex]-=10;
                    }
                }
            }
            
            // Renumber the tasks across the bands in line-type order, starting at 10. Each call
            // continues from the index the previous call returned, so begin, main, end and cleanup
            // tasks end up numbered in that order.
            int taskIndex = 10;
            for(int typeIndex = 0; typeIndex <= 3; typeIndex++) {
                //Renumber the tasks so that the indices are numerically sequential.
                taskIndex = setTaskNumber(lineTypeSerialParents[typeIndex], taskIndex);
            }

            //add sequences and variables referenced by the mapping to the session
            if (!executable.wasGeneratedFromPackage()) {
                spec.getMapping(); 
                List<MapReference> mapRefs = getMapReferences(spec);
                
                // Use a set to obtain the unique number of objects seen
                Set<IModelObject> refObjs = new LinkedHashSet<IModelObject>();
                for (MapReference mapRef : mapRefs) {
                    try {
                        IModelObject refObject = mapRef.getReferencedObject(); 
                        if (refObject != null) {
                            refObjs.add(refObject);
                        }
                    } catch (AdapterException ex) {
                    }
                }
            
                for (IModelObject refObject : refObjs) {
                    if (refObject instanceof OdiSequence) {
                        OdiSequence seq = (OdiSequence)refObject;
                                    // The sequence and variable type enums are converted by name.
                                    // Enum.valueOf throws IllegalArgumentException if the project
                                    // enum has a constant with no match here.
                                    executable.createSequence(seq.getQualifiedName(), 
                                                              seq.getIncrementValue(),
                                                              seq.getColumnName(), 
                                                              seq.getLogicalSchemaName(),
                                                              Integer.MAX_VALUE,
                                                              seq.getNativeName(), 
                                                              seq.getRowFilter(), 
                                                              seq.getTableName(), 
                                                              SequenceType.valueOf(seq.getType().toString()));
                    } else if (refObject instanceof OdiVariable) {
                        OdiVariable var = (OdiVariable)refObject;
                                    executable.createVariable(var.getQualifiedName(),
                                                              VariableType.valueOf(var.getDataType().toString()),
                                                              var.getDefaultValue(), 
                                                              var.getDescription(), 
                                                              false, 
                                                              ValuePersistence.valueOf(var.getValuePersistence().toString()), 
                                                              var.getVariableId());
                        //Add any variables referenced by the refresh expression
                        addXRefVarsToExecutable(executable, var.getRefreshQuery());
                    }
                }
                
            }
        } catch (MappingException ex) {
            throw ex;
        } catch (GenerationException ex) {
            throw ex;
        } catch(AdapterException ex) {
            throw ex;
        }
        
        
        // Runs only after generation completes. An early return or an exception leaves the mapping
        // and its referenced mappings untouched.
        Mapping map = spec.getMapping();
        if (map != null){
            MappingCompatibilityHelper.setCompatibleMappingEditable(map, true);
        }
        for (MapPhysicalNode node : spec.getPhysicalNodes()){
            MappingCompatibilityHelper.setReferencedMappingEditable(node, true);
        }
        JAVA_LOGGER.info("Finished generation of map physical design: " + spec); 
    }


}
