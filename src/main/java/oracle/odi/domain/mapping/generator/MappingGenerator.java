/*
 * Turns a mapping's physical design into the steps and tasks of a session blueprint, a session or
 * a scenario, and can also run only the first phase to collect validation issues. Each public
 * entry point creates a GeneratorContext, runs generateExecutableDetails and copies the issues
 * gathered in newIssues to the caller's list. Generation has two phases. First, getEKMUsageList
 * builds target syntax trees per execution unit through generateTarget and the recursive
 * getUpstreamSourceASTList, merging matching inserts with generateMTI. Then
 * generateExecutableDetails walks the resulting usages by line type and turns KM lines into tasks
 * through createStepTask and the CKM, journalizing and temporary index helpers. mOutputASTMap,
 * odiRefs and mTargetCommandMap are emptied when a generation starts, while the CKM maps are
 * updated per node as CKM include lines are met, so two generations running at once on one
 * instance would share all of them.
 */
package oracle.odi.domain.mapping.generator;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.codeinterpretor.OdiGenerationSimulation;
import com.torrorix.dwg.codeinterpretor.OdiSessionXMLOutputter;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.odi.adapter.OdiAdapter;
import oracle.odi.adapter.OdiLocationAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.security.InvalidAuthenticationAPIUsageException;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.PermissionType;
import oracle.odi.core.security.cryptography.SnpsCryptoFacade;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.project.IProcedureLine.LineType;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IColumnRelationship;
import oracle.odi.domain.adapter.relational.ICondition;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.DatastoreConstraint;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.ExecutionUnitKMUsage.ComponentKMLineUsage;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.ExecutionUnitGroup;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.odireference.OdiTemplateParser;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.OdiCKMLine;
import oracle.odi.domain.project.OdiIKMLine;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiLKMLine;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.finder.IOdiPackageFinder;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.common.ExecutableHelper;
import oracle.odi.domain.runtime.common.GenerationInfo;
import oracle.odi.domain.runtime.common.GenerationInfo.GenerationInfoNode;
import oracle.odi.domain.runtime.common.IExecutable;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioStep;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.runtime.session.ExecutionMode;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.OdiTechnology.ExecutionChannel;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.km.exception.OdiKMException;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.CorrelatedQuery;
import oracle.odi.mapping.generation.FilterSubQuery;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.IConditionItem;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.QueryClause;
import oracle.odi.mapping.generation.SourceASTList;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlMultiInsertStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.mapping.generation.TemporaryIndex;
import oracle.odi.mapping.generation.parser.TemplateParser;
import oracle.odi.mapping.generation.parser.TemplateParserBase;
import oracle.odi.scripting.BSFUtils;
import oracle.odi.scripting.GroovyScriptingException;

/**
 * Builds the begin and end mapping command tasks, adds variables referenced by expressions to an
 * executable, and numbers step tasks.
 *
 * Generates each physical target node's code through its target KM, and can merge inserts that
 * share sources into one multi-table insert.
 *
 * The mapping generator is responsible for generating Steps of a Mapping
 * Design.<br/>
 * Generated steps can be added to runtime objects such as Scenarios or Session
 * Blueprints. <br/>
 */
public class MappingGenerator {
  /** Task container that ignores every task it is given. */
  public static class DummyGeneratorTaskContainer implements IGeneratorTaskContainer {

    /**
     * Drops the task it is given, so nothing added through this container can be read back.
     */
    @Override
    public void addTask(IGeneratorTask task) {
    }

    @Override
    public List<IGeneratorTask> getTasks() {
      // Returns null rather than an empty list, so a caller that loops over the result must test
      // for null first.
      return null;
    }

    @Override
    public IGeneratorTask convertASTToTask(AbstractSyntaxTree ast, String targetName, String lineName, ExecutionUnit exUnit)
        throws GenerationException {
      // Returns null whatever tree, target name, line name or execution unit it is given, so no
      // task is built.
      return null;
    }

    /**
     * Drops the task whatever position is given, matching the single-argument addTask.
     */
    @Override
    public void addTask(IGeneratorTask task, int position) {
    }

  }

   /*
    *   Generated target code text. Key: node name; Value: command.
    */
  /**
   * Insertion-ordered maps keep iteration in the order entries were added.
   *
   * Keyed by target node name; a later MTI merge for the same name replaces the earlier text.
   */
  private Map<String, String> mTargetCommandMap = new LinkedHashMap<String, String>();
  /**
   * The same logger object as GenerationUtils, so log levels set for generation utilities also
   * govern the messages written here.
   */
  private static Logger JAVA_LOGGER = GenerationUtils.JAVA_LOGGER;

  /**
   * Builds a new generator on every call rather than handing out a shared one, so each caller gets
   * its own per-run maps, OdiRef table and issue list.
   */
  public static MappingGenerator getInstance() {
    MappingGenerator generator = new MappingGenerator();
    return generator;
  }

  /**
   * When true, generateExecutableDetails places all tasks under the one step named after the
   * physical design. When false, it creates a further step for every target-name and line-type
   * pass that has lines, named after the design and the execution unit, and restarts that line
   * type's task numbering at 10 for each such step.
   */
  public boolean ONE_STEP_PER_INTERFACE = true; 

   /*
    *   Output AST generated for each target node.
    */
  /**
   * Per-run state, cleared at the start of every generation.
   *
   * map of physical nodes to AST's representing the outputs of a physical node.
   */
  Map<MapPhysicalNode, AbstractSyntaxTree> mOutputASTMap = new LinkedHashMap<MapPhysicalNode, AbstractSyntaxTree>();

  /*****************************************************************************
   * SOME PRIVATE DATA STRUCTURES
   *****************************************************************************/
  private Map<MapPhysicalNode, String> mCKMInitErrTypes = new LinkedHashMap<MapPhysicalNode, String>();

  /**
   * This holds one OdiRef per execution unit, kept in insertion order. A unit with no entry gives
   * a null OdiRef in createStepTask unless its AST supplies one.
   *
   * Holds one OdiRef per execution unit, in the order units were processed.
   *
    * The fallback OdiRef per execution unit, for lines whose syntax tree carries none.
   */
  private Map<ExecutionUnit, OdiRef> odiRefs = new LinkedHashMap<ExecutionUnit, OdiRef>();

  /**
   * Per target node, whether the CKM include text named DELETE_ERRORS. isFlowStaticCall writes the
   * entry, and createStepTasksForCKM and generateCKMErrDel unbox it, so those two need an entry
   * for the node before they run.
   */
  private Map<MapPhysicalNode, Boolean> mCKMDeleteErrors = new LinkedHashMap<MapPhysicalNode, Boolean>();

  /**
   * Flow constraints of each target node's logical component. They are stored just before the
   * node's CKM lines are expanded and are searched by toCheckCKMConstraints by constraint type and
   * name.
   */
  private Map<MapPhysicalNode, DatastoreConstraint[]> mCKMConstraints =
    new LinkedHashMap<MapPhysicalNode, DatastoreConstraint[]>();

  /**
   * Parser shared by ordinary tasks, temporary index tasks, journalizing tasks and the begin and
   * end command tasks; generateCKMLines builds a fresh OdiTemplateParser for each call instead.
   */
  private OdiTemplateParser mTemplateParser = new OdiTemplateParser();

  /**
   * Starts as tracking mode. setSessionLogLevel changes it, and generateSession copies it onto
   * every session it creates, replacing the mode given to the session constructor.
   */
  private ExecutionMode executionMode = ExecutionMode.TRACKING_MODE;

  /**
   * Maps 0 to 5 onto STANDARD_MODE_0 to STANDARD_MODE_5; any other value, such as -1 or 6, falls
   * back to TRACKING_MODE.
   */
  public void setSessionLogLevel(int execMode) {
    switch (execMode) {
    case 0:
      executionMode = ExecutionMode.STANDARD_MODE_0;
      break;
    case 1:
      executionMode = ExecutionMode.STANDARD_MODE_1;
      break;
    case 2:
      executionMode = ExecutionMode.STANDARD_MODE_2;
      break;
    case 3:
      executionMode = ExecutionMode.STANDARD_MODE_3;
      break;
    case 4:
      executionMode = ExecutionMode.STANDARD_MODE_4;
      break;
    case 5:
      executionMode = ExecutionMode.STANDARD_MODE_5;
      break;
    default:
      executionMode = ExecutionMode.TRACKING_MODE;
      break;
    }
  }

  /**
   * Issues this generator added to callers' lists.
   *
   * Issues accumulate here across generation calls. The list is never cleared in this class.
   */
  private final List<RootIssue> newIssues = new ArrayList<RootIssue>();

  /**
   * Uses the design's own mapping and no explicit execution context, so the session's context code
   * comes from the optimization context or, when that is unset, from the mapping's default
   * context.
   */
  public OdiSession generateSession(OdiInstance pOdiInstance, MapPhysicalDesign spec) throws AdapterException,
                                                                                                 MappingException,
                                                                                                 GenerationException,
                                                                                                 GroovyScriptingException {
    return generateSession(pOdiInstance, spec.getMapping(), spec, (IContext)null);
  }

  /**
   * Lets the caller name the mapping while still passing no execution context; exceptions reach
   * the caller instead of becoming issues.
   */
  public OdiSession generateSession(OdiInstance pOdiInstance, Mapping map, MapPhysicalDesign spec) throws
                                                                                                                AdapterException,
                                                                                                                MappingException,
                                                                                                                GenerationException,
                                                                                                                GroovyScriptingException {
    return generateSession(pOdiInstance, map, spec, (IContext)null);
  }

  /**
   * Issue-collecting form: it does not throw for generation failures and returns null when
   * generation failed or produced error issues.
   */
  public OdiSession generateSession(OdiInstance pOdiInstance, MapPhysicalDesign spec,
                                        List<RootIssue> issues) {
    return generateSession(pOdiInstance, spec.getMapping(), spec, null, issues);
  }

  public OdiSession generateSession(OdiInstance pOdiInstance, Mapping map, MapPhysicalDesign spec,
                                        List<RootIssue> issues) {
    return generateSession(pOdiInstance, map, spec, null, issues);
  }

  public OdiSession generateSession(OdiInstance pOdiInstance, MapPhysicalDesign spec,
                                        IContext executionContext, List<RootIssue> issues) {
    return generateSession(pOdiInstance, spec.getMapping(), spec, executionContext, issues);

  }

  /**
   * Catches every Exception, turns it into a RootIssue through handleException and returns the
   * null result. The finally block copies newIssues into the caller's list even when generation
   * failed, so validation issues and the converted exception both reach the caller.
   */
  public OdiSession generateSession(OdiInstance pOdiInstance, Mapping map, MapPhysicalDesign spec,
                                        IContext executionContext, List<RootIssue> issues) {
    OdiSession result = null;
    GeneratorContext generatorCtx = this.createGeneratorContext();
    try {
      result = this.generateSession(pOdiInstance, map, spec, executionContext, generatorCtx);
    }
    catch (Exception ex) {
      // The exception is recorded in newIssues rather than rethrown, so issues is the only way the
      // caller learns why the result is null.
      this.handleException(ex);
    }
    finally {
      // A null issues list is allowed; the gathered issues then stay reachable through
      // getNewIssues until the next generation clears them.
      if (issues != null) {
        issues.addAll(this.newIssues);
      }
    }
    return result;

  }


  public OdiSession generateSession(OdiInstance pOdiInstance, MapPhysicalDesign spec,
                                        IContext execContext) throws AdapterException, MappingException,
                                                                              GenerationException,
                                                                              GroovyScriptingException {
    return generateSession(pOdiInstance, spec.getMapping(), spec, execContext);
  }

  /**
   * Throwing form: a fresh generator context is created and any exception propagates to the caller
   * instead of becoming an issue.
   */
  public OdiSession generateSession(OdiInstance pOdiInstance, Mapping map, MapPhysicalDesign spec,
                                        IContext execContext) throws AdapterException, MappingException,
                                                                              GenerationException,
                                                                              GroovyScriptingException {
    GeneratorContext generatorCtx = this.createGeneratorContext();
    return generateSession(pOdiInstance, map, spec, execContext, generatorCtx);
  }

  public OdiSession generateSession(OdiInstance pOdiInstance, MapPhysicalDesign spec,
                                        IContext execContext, GeneratorContext generatorCtx) throws AdapterException,
                                                                                                           MappingException,
                                                                                                           GenerationException,
                                                                                                           GroovyScriptingException {
    return generateSession(pOdiInstance, spec.getMapping(), spec, execContext, generatorCtx);
  }

  /**
   * Generates into a new session blueprint, then wraps the blueprint in a persisted OdiSession.
   * Returns null without persisting anything when the generation context's issue list holds an
   * error or fatal issue.
   */
  public OdiSession generateSession(OdiInstance pOdiInstance, Mapping map, MapPhysicalDesign spec,
                                        IContext execContext, GeneratorContext generatorCtx) throws AdapterException,
                                                                                                           MappingException,
                                                                                                           GenerationException,
                                                                                                           GroovyScriptingException {
    OdiSession session = null;
    try {
      OdiSessionBlueprint sessionBlueprint = new OdiSessionBlueprint();
      // The blueprint records which mapping and which physical design it came from, so the session
      // can be traced back to its source objects.
      sessionBlueprint.setMappingId(map.getInternalId());
      sessionBlueprint.setDeploySpecId(spec.getInternalId());
      // The execution context is placed on the design only for the duration of generation; the
      // finally block resets it to null even when generation throws.
      spec.setExecutionContext(execContext);
      this.generateExecutableDetails(pOdiInstance, sessionBlueprint, spec, generatorCtx, null);
      // Stops before any session is built or persisted, so a design with error or fatal issues
      // leaves no session behind.
      if (RootIssue.isErrorOrFatal(generatorCtx.getIssueList())) {
        return null;
      }
      // The name joins mapping name, design name and a suffix, e.g. mapping LOAD_A with design
      // Default gives LOAD_A_Default_SESS.
      String sessionName = spec.getMapping().getName() + "_" + spec.getName() + "_SESS";
      ExecutionMode executionMode = ExecutionMode.STANDARD_MODE_0;
      Status sessionStatus = Status.QUEUED;
      // Context code falls back from the design's optimization context to the mapping's default
      // context; an explicit execution context given by the caller overrides both below.
      String execContextCode =
        spec.getOptimizationContext() == null ? spec.getMapping().getDefaultContext().getQualifiedName() :
        spec.getOptimizationContext().getQualifiedName();
      if (execContext != null) {
        execContextCode = execContext.getQualifiedName();
      }
      // The constructor receives STANDARD_MODE_0 and QUEUED, and the next lines replace them with
      // the generator's configured mode and WAITING.
      session = new OdiSession(sessionBlueprint, sessionName, executionMode, sessionStatus, execContextCode);
      session.setExecutionMode(this.executionMode);
      session.setStatus(Status.WAITING);
      // The submitter is the user of the current authentication held by the instance's security
      // manager.
      session.setSubmitterName(pOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName());
      // Persisted through the transactional entity manager, so the session becomes part of the
      // caller's current transaction.
      pOdiInstance.getTransactionalEntityManager().persist(session);
    } catch(MappingException ex) {
      throw ex ;
    } catch (GenerationException ex) {
      throw ex;   
    } catch (AdapterException ex) {
      throw ex;
    }
    finally {
      spec.setExecutionContext(null);
    }
    return session;
  }
  

  /**
   * Shortcut that uses the design's own id as the deploy-spec id and its mapping, with no issue
   * list; non-generation failures are rethrown.
   */
  public OdiScenario generateScenario(OdiInstance pOdiInstance, String scenName, String scenVersion, Number oldScenNo,
                                       MapPhysicalDesign spec) throws Exception {
    return generateScenario(pOdiInstance, scenName, scenVersion, oldScenNo, spec, spec.getInternalId(), spec.getMapping(), (List)null, null);    
  }


  /**
   * A GenerationException is recorded as an issue and swallowed, leaving the result null. Any
   * other exception is also recorded, then rethrown after the finally block has copied the issues
   * into pIssues.
   */
  public OdiScenario generateScenario(OdiInstance pOdiInstance, String scenName, String scenVersion,
                                       Number oldScenNo, MapPhysicalDesign spec, Number deploySpecId, Mapping mapping,
                                       List<RootIssue> pIssues, String isMaterialized) throws Exception {
    GeneratorContext generatorCtx = this.createGeneratorContext();
    OdiScenario result = null;
    Exception ex = null;
    try {
      if (spec == null) {
        // With no design given, the mapping's physical design at index 0 is used.
        spec = mapping.getPhysicalDesign(0);
      }
      result =
          this.generateScenario(pOdiInstance, scenName, scenVersion, oldScenNo, spec, deploySpecId, mapping,
                                generatorCtx, isMaterialized);

    }
    catch (Exception e) {
      this.handleException(e);
      if (!(e instanceof GenerationException)) {
        ex = e;
      }
    }
    finally {
      if (pIssues != null) {
        pIssues.addAll(this.newIssues);
      }
    }
    if (ex != null) {
      throw ex;
    }
    return result;
  }

  /**
   * Hands newIssues to the new context as its issue list and then empties it, so issues from an
   * earlier call on this generator are dropped. The new context is also published in the static
   * mMostRecentGeneratorContext.
   */
  private GeneratorContext createGeneratorContext() {
    GeneratorContext result = new GeneratorContext();
    result.setIssueList(this.newIssues);
    this.newIssues.clear();
    mMostRecentGeneratorContext = result;
    return result;
  }


  /**
   * Static, so it is shared by all generator instances and holds whichever context any generator
   * created last.
   */
  public static GeneratorContext mMostRecentGeneratorContext = null;
  /**
   * Looks up an existing scenario by name and version, checks the GENERATE permission, then either
   * replaces that scenario by a new one or clears and refills it, depending on oldScenNo. Returns
   * null when permission is missing or generation reports errors.
   */
  private OdiScenario generateScenario(OdiInstance pOdiInstance, String scenName, String scenVersion,
                                        Number oldScenNo, MapPhysicalDesign spec, Number deploySpecId,
                                        Mapping mapping, GeneratorContext generatorCtx, String isMaterialized) throws Exception {

    IOdiEntityManager em = pOdiInstance.getTransactionalEntityManager();

    IOdiScenarioFinder scenarioFinder = (IOdiScenarioFinder)em.getFinder(OdiScenario.class);
    // The lookup result decides below whether an old scenario with the same tag has to be removed
    // or reused.
    OdiScenario scenario = scenarioFinder.findByTag(new Tag(scenName, scenVersion));

    try {
      try {
        oracle.odi.core.security.SecurityManager sm =
          pOdiInstance.getSecurityManager();

        try {
          // Missing GENERATE permission is logged at INFO and the method returns null, so the
          // caller gets neither a scenario nor an issue for it.
          sm.checkPermission(spec, PermissionType.GENERATE);
        } catch (PermissionDeniedException pde) {
          JAVA_LOGGER.info("Mapping Object " + spec.getName() +
              " doesn't have the generate scenario previlege. So this object cannot be generate scenario.");
          return null;
        }
        // No old scenario number means a brand new scenario: an existing one with the same tag is
        // detached from the design, has its session blueprints cleaned up and is removed before
        // the new one is built.
        if (oldScenNo == null) {
          if (scenario != null) {
            //clean up session blue prints
            OdiSessionBlueprint.cleanup(pOdiInstance.getTransactionalEntityManager(), scenario.getScenarioId(),
                                     scenario.getSnapshotNumber() + 1, generatorCtx.getIssueList());
  
            spec.removeScenario(scenario);
            scenario.setScenarioDeploySpecId(null);
            em.remove(scenario);
            // The removal is flushed before a new scenario with the same name and version is
            // created in the same persistence session.
            em.flush();
          }
  
          // A new scenario starts at snapshot 1 and is tied to the deploy spec and, below, to the
          // design.
          scenario = new OdiScenario(new Tag(scenName, scenVersion));
          scenario.setSnapshotNumber(1);
          scenario.setScenarioDeploySpecId(deploySpecId);
          
          if (mapping != null) {
            scenario.setDescription(mapping.getDescription());
          }
  
          spec.addScenario(scenario);
        } else {
          // Regenerates into the existing scenario; this branch needs the tag lookup to have found
          // it, and the old scenario number is handed to the blueprint cleanup.
          scenario.clearContent();
  
          // remove the old snapshot's blue prints
          OdiSessionBlueprint.cleanup(pOdiInstance.getTransactionalEntityManager(), oldScenNo, scenario.getSnapshotNumber(),
                                    generatorCtx.getIssueList());
          scenario.setScenarioDeploySpecId(deploySpecId);
          em.flush();
        }
  
  
        // Fills the scenario's steps; issues found during generation go to the context's issue
        // list checked next.
        this.generateExecutableDetails(pOdiInstance, scenario, spec, generatorCtx, null);
  
        //Do not persist the generated scenario if the error level as FATAL or ERROR
        if (RootIssue.isErrorOrFatal(generatorCtx.getIssueList())) {
          return null;
        }
  
        // The source mapping id comes from the explicit mapping when given, otherwise from the
        // design's own mapping.
        Number mappingId = null;
        if (mapping != null) {
          mappingId = mapping.getInternalId();
        } else {
          mappingId = spec.getMapping().getInternalId();
        }
  
        if (mappingId != null) {
          scenario.setSourceMappingId(mappingId);
        }
  
        scenario.setIsMaterialized(isMaterialized);
        // Only a newly built scenario is persisted; a regenerated one is just flushed.
        if (oldScenNo == null) {
          em.persist(scenario);
        }
        em.flush();
        return scenario;
      }
      catch (Exception excp) {
        throw excp;
      }
    }
    catch (Throwable e) {
      throw e;
    }
  }


  /**
   * Regenerates a single step of an existing blueprint: the step is passed to
   * generateExecutableDetails, which re-adds it instead of creating a new one. The mapping and
   * design ids are refreshed after generation.
   */
  public void regenerateSBStep(OdiInstance pOdiInstance, OdiSessionBlueprint sb,
                                OdiSessionBlueprintStep step, MapPhysicalDesign spec,
                                List<RootIssue> issues) throws Exception {
    this.generateExecutableDetails(pOdiInstance, sb, spec, this.createGeneratorContext(), step);
    sb.setMappingId(spec.getMapping().getInternalId());
    sb.setDeploySpecId(spec.getInternalId());
    // Issues are copied only when generation returns normally; when it throws, they stay in
    // newIssues and the exception reaches the caller.
    if (issues != null) {
      issues.addAll(this.newIssues);
    }
  }

  /**
   * Regenerates one scenario step. A design without an optimization context gets the mapping's
   * default context, and that change stays on the design after the call.
   */
  public void regenerateScenarioStep(OdiInstance pOdiInstance, OdiScenario scenario,
                                OdiScenarioStep step, MapPhysicalDesign spec, List<RootIssue> issues) throws Exception {
    if (spec.getOptimizationContext() == null) {
      spec.setOptimizationContext(spec.getMapping().getDefaultContext());
    }
    this.generateExecutableDetails(pOdiInstance, scenario, spec, this.createGeneratorContext(), step);
    if (issues != null) {
      issues.addAll(this.newIssues);
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  // exceptions
  // ////////////////////////////////////////////////////////////////////////////

  private void handleException(Exception ex) {
    // The stack trace is rendered to text so it can be written into the log at the level chosen
    // below.
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    PrintStream p = new PrintStream(b);
    ex.printStackTrace(p);
    // A GenerationException without a cause becomes a FATAL issue built from its message key and
    // arguments and is logged only at FINE. One with a cause becomes an issue built from the
    // exception and is logged as a warning.
    if (ex instanceof GenerationException) {
      if (ex.getCause() == null) {
        this.newIssues.add(new RootIssue(RootIssue.Level.FATAL, ((GenerationException)ex)
          .getErrorObject(),  ((GenerationException)ex).getMessageKey(), ((GenerationException)ex).getMessageArguments()));
        MappingGenerator.JAVA_LOGGER.fine(b.toString());
      } else {
        this.newIssues.add(new RootIssue(ex));
        MappingGenerator.JAVA_LOGGER.warning(b.toString());
      }
    } else if (ex instanceof OdiKMException) {
      // KM errors carry their source object into the issue, so the issue points at the object
      // whose template failed; they are logged at FINE.
      this.newIssues.add(new RootIssue(ex, ((OdiKMException)ex).getSourceObject()));
      MappingGenerator.JAVA_LOGGER.fine(b.toString());
    } else {
      // Any other exception becomes an issue built from the exception and is logged as a warning.
      this.newIssues.add(new RootIssue(ex));
      MappingGenerator.JAVA_LOGGER.warning(b.toString());
    }
  }

  /**
   * Static and not changed by any shown code. When true, execution units are grouped by their
   * execution unit group and tasks are wrapped in serial and parallel composite tasks; when false,
   * each unit forms a group of its own.
   */
  private static boolean enableParallelGeneration = true;


  /**
   * Adapter wrappers are unwrapped to their native technology object; anything else is cast
   * directly, and null comes back as null because it fails the instanceof test.
   */
  private OdiTechnology getOdiTechnology(ITechnology iTechno) {
    if (iTechno instanceof ObjectAdapterBase) {
      return (OdiTechnology)((ObjectAdapterBase)iTechno).getNativeModelObject();
    }
    else {
      return (OdiTechnology)iTechno;
    }
  }


  /**
   * Runs only the usage-building phase, so issues are collected and target code is produced
   * without creating steps or tasks. The design is initialised with synchronisation turned off,
   * unlike full generation.
   */
  public void generateExecutableDetailsForValidation(List issues, IMapPhysicalDesign pSpec) throws MappingException,
                                                                                                      GenerationException,
                                                                                                      AdapterException,
                                                                                                      GroovyScriptingException  {

    MapPhysicalDesign physicalDesign = (MapPhysicalDesign)pSpec;
    // Per-run maps and the issue list are emptied first so results of an earlier generation on
    // this instance cannot mix into this validation.
    this.mOutputASTMap.clear();
    this.odiRefs.clear();
    this.mTargetCommandMap.clear();
    this.newIssues.clear();
    GeneratorContext generatorCtx = this.createGeneratorContext();
    // The temporary index lists and counter are seeded because getTemporaryIndexes later reads the
    // two lists from the context.
    generatorCtx.putObject("indexOnSourceList", new ArrayList());
    generatorCtx.putObject("indexOnTargetList", new ArrayList());
    generatorCtx.putObject("indexCount", 0);
    physicalDesign.setSyncRequired(false);
    physicalDesign.initForGeneration();
    this.getEKMUsageList(physicalDesign, generatorCtx);
    // issues receives everything collected, including issues added by validateTAPTargets during
    // usage building.
    issues.addAll(this.newIssues);
  }

    // Builds the steps and tasks of the executable for each execution unit and its KM lines,
    // then adds the referenced sequences and variables.
    private void generateExecutableDetails(OdiInstance pOdiInstance,
            IExecutable executable, MapPhysicalDesign spec,
            GeneratorContext generatorCtx,
            IExecutableStep existingStep) throws MappingException, GenerationException, AdapterException, GroovyScriptingException {
        
        JAVA_LOGGER.info("Start generation of map physical design: " + spec);
        
        // Per-run maps and newIssues are emptied here so syntax trees, OdiRefs and command texts
        // from a previous generation on this instance cannot leak into this one.
        mOutputASTMap.clear();
        odiRefs.clear();
        mTargetCommandMap.clear();
        newIssues.clear();
        
        List<RootIssue> issues = generatorCtx.getIssueList();        
        // The index lists start empty for every run; getTemporaryIndexes filters them by node GUID
        // when temporary index lines are met.
        generatorCtx.putObject("indexOnSourceList", new ArrayList<String>());
        generatorCtx.putObject("indexOnTargetList", new ArrayList<String>());
        generatorCtx.putObject("indexCount", 0);
        // The instance is put in the context so code that only receives the context can reach the
        // repository.
        generatorCtx.putObject("odiInstance", pOdiInstance);
        
        // For executables generated from a package, the source package is looked up by id and
        // stored as currentPackage, but only when it is found.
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
            
        // Validation issues go into the same list that the error check after usage building
        // inspects, so a failing validation stops generation there.
        spec.validate(issues, false, false);

        try {
            // The design is synchronised and prepared for generation before any KM usage is built
            // from it.
            spec.setSyncRequired(true);
            spec.initForGeneration();

            //Gather all KMs and corresponding commands/options used in the mapping.
            List<ExecutionUnitKMUsage> exUnitKMUsages = getEKMUsageList(spec, generatorCtx);
            // Stops before any step is created when validation or usage building produced an error
            // or fatal issue.
            if (RootIssue.isErrorOrFatal(issues)) {
                return;
            }

            // Keyed by execution unit group id when parallel generation is on, otherwise by the
            // unit's own id, so each unit is then alone; insertion order keeps the sorted unit
            // order.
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
                // A unit joining a non-empty group is checked against every member in both
                // directions. Any dependency between units of one group raises
                // ExecutionUnitDependencyError, because members of a group are later placed under
                // one shared parallel composite task.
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
            // Step numbering starts at 10 and advances by 10 per step.
            int stepIndex = 10;
            int ekmUsageCount = exUnitKMUsages.size();
            
            // Keyed by line type and group id, so each line type of a group gets one parallel
            // composite that all units of that group share.
            Map<String, IStepTask> parallelCompositeTaskMap = new LinkedHashMap<String,IStepTask>();
            
            //Step creation block.
            if(existingStep != null){
                // An existing step is re-added to the executable instead of creating a new one, as
                // used by step regeneration.
                step = executable.addStep(existingStep);
                step.getType();
                step.getName();
            } else {
                StepType stepType = StepType.MAPPING;
                String stepName = spec.getName() + "_STEP";
                step = executable.createStep(stepIndex, stepName, stepType);
                // With one step per interface the index stays at 10; otherwise it moves on for the
                // per-unit steps created later.
                if (!ONE_STEP_PER_INTERFACE) {
                    stepIndex += 10;
                }
            }
            // The step's cleanup-on-error flag follows the physical design's setting.
            step.setCleanupOnError(spec.isCleanupOnError());
            // Sets the step's agent logical schema from a journalized source model when one
            // qualifies.
            setGoldenGateJAgent(step, spec);
            
            // Collects, per node, the KM names with their option values and the target details,
            // and is attached to the step once all nodes have been visited.
            GenerationInfo genInfo = new GenerationInfo();
            for (MapPhysicalNode node : spec.getPhysicalNodes()) {
                // A target KM node records its IKM if it has an IKM name, else its LKM, and in
                // addition its CKM when the check KM name is non-empty; a non-target node records
                // only its XKM.
                if (node.isTargetKMNode()) {
                    
                    String nodeName = node.getName();
                    String kmName = "";
                    String optionValue = "";
                    if (node.getIKMName() != null) {
                        ComponentKM km = (ComponentKM) node.getIKM();
                        if (km != null) {
                            String kmSuffix = "";
                            // The KM name is suffixed with GLOBAL for global KMs or with the
                            // owning project's name, e.g. an IKM named IKM_A in project DEMO is
                            // recorded as IKM_A.DEMO.
                            kmSuffix = km.isGlobal()? 
                                               "GLOBAL" : km.getOdiProject().getName();
                            kmName = node.getIKMName() + "." + kmSuffix;
                            
                            GenerationInfoNode genInfoNode = genInfo.addGenerationInfoNode(nodeName, "IKM", kmName);
                                for (IOptionValue opValue: node.getIKMOptionValues()) {
                                    // A null option value is recorded as an empty string;
                                    // otherwise the option's string form is used.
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

                    // A check KM name that is null or empty records no CKM entry.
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
                    // Target name and model stay empty unless the node is a data storage component
                    // bound to a datastore; the resource name comes from the component delegate
                    // when there is one.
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
                    // A node without a logical context is recorded with an empty context code.
                    contextCode = context == null? "" :	context.getCode();
                    genInfo.addGenerationInfoTarget(targetName, resourceName, model, logicalSchema, contextCode);
                }
            }
            step.setGenerationInfo(genInfo);

            

            // At FINEST the whole structure of the executable is dumped to the log.
            if (JAVA_LOGGER.isLoggable(Level.FINEST)) {
                JAVA_LOGGER.finest("Generated session/scenario structure:");
                ByteArrayOutputStream strm = new ByteArrayOutputStream();
                ExecutableHelper.dumpStructure(executable, strm);
                JAVA_LOGGER.finest(strm.toString());
            }
            
            // Splits the int range into four bands so each line type can number its tasks without
            // colliding with another: Integer.MAX_VALUE / 4 is 536870911.
            int lineTypeIncrement = Integer.MAX_VALUE / 4;
            // The first task numbers of the four bands are 10, 536870921, 1073741832 and
            // 1610612743, for map begin, main, map end and cleanup lines.
            int[] taskIndices = { 10, lineTypeIncrement + 10,
                    (lineTypeIncrement * 2) + 10, (lineTypeIncrement * 3) + 10 };
            
            // Top-level composite task per line type; the entries stay null when parallel
            // generation is off.
            IStepTask[] lineTypeSerialParents = new IStepTask[4];

            //Create the main tasks in the parallel group
            if(enableParallelGeneration) {
                // Creates one SERIAL_PARENT composite per line type; the EX_UNIT_BEGIN composite
                // is named MAP_MAIN because it holds the main execution unit work.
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
                    // Each composite takes the first number of its band, so that band's next task
                    // starts 10 higher.
                    taskIndices[typeIndex] += 10;
                }
            }


            // The begin command task goes under the MAP_BEGIN composite; the function returns 0 or
            // 1, so the band advances by 0 or 10.
            int numBeginCmdTasks =
                    createStepTasksForBeginCmd(pOdiInstance, spec, taskIndices[0], step, lineTypeSerialParents[0]);
            taskIndices[0] += (numBeginCmdTasks*10);


            // Usages are visited in the sorted execution unit order from getEKMUsageList, which
            // fixes the order of the generated tasks.
            int il = ekmUsageCount;
            for( int i = 0; i < il ; i++){
                //The KMs/commands/options are executed in this order
                //1. OdiBeginMapping command.
                //2. Execution unit begin commands, KMs, check KMS, etc.
                //3. OdiEndMapping command.
                //4. Cleanup commands.
                ExecutionUnitKMUsage ekmUsage = exUnitKMUsages.get(i);
            
                ExecutionUnit exUnit = ekmUsage.getExecutionUnit();
                
                // Per-unit composite for each line type, created lazily the first time that line
                // type has lines for this unit.
                IStepTask[] lineTypeEKMSerialParents = new IStepTask[] { null, null, null, null }; //Refers to the lineType composite of the Execution Unit
                // The target list wraps the unit's target names between two pseudo names, e.g.
                // targets T1 and T2 give _BEGIN, T1, T2, _END.
                List<String> targetNames = new ArrayList<String>();
                //Generate the START section KMs
                String targetName = "_BEGIN";
                targetNames.add(targetName);
                targetNames.addAll(ekmUsage.getTargetNames());
                //Generate target names END section for all target connected to the execution unit
                targetName = "_END";
                targetNames.add(targetName);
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
                    // The main pass takes the unit's execution unit lines for the target name,
                    // pseudo names included. The other passes take component KM lines of that line
                    // type, with _BEGIN looked up as the empty name and _END yielding nothing.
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
                    // A pass with no lines creates no composite and no step.
                    if(lineUsages.size() == 0){
                        continue;    
                    }
                    
                    //Skip the line usages when they hold only temporary index calls and the execution unit
                    //has no temporary indexes for them.
                    boolean shouldSkip = true;
                    // The pass is skipped only when every line is a temporary index call with no
                    // matching index; one ordinary line, or one index line with a match, keeps all
                    // of them.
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
                    // The unit's execution technology supplies the default channel for its tasks;
                    // lines may override it below.
                    OdiTechnology techno = getOdiTechnology(exUnit.getExecutionTechnology());
                    ExecutionChannel exChannel = techno.getExecutionChannel();

                    // With parallel generation on, tasks go under the unit's own composite for
                    // this line type; otherwise under the top-level composite, which is then null.
                    IStepTask currentCompositeTask = lineTypeSerialParents[typeIndex];
                    if(enableParallelGeneration){
                        currentCompositeTask = lineTypeEKMSerialParents[typeIndex];
                    }
                    
                    // Groups with more than one unit get one PARALLEL_PARENT per line type and
                    // group, created once and reused, with a SERIAL_PARENT per unit beneath it. A
                    // unit alone in its group gets its SERIAL_PARENT directly under the line-type
                    // composite.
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
                    
                    // Target table, model and resource are recorded on the step only when the
                    // unit's target node is a target node bound to a datastore.
                    MapPhysicalNode exUnitTargetNode = exUnit.getTargetNode();
                    IDataStore exUnitTargetDataStore = exUnit.getTargetDataStore();
                    if (exUnitTargetNode != null && exUnitTargetNode.isTargetNode() && exUnitTargetDataStore != null) {
                        step.setTargetTableName(exUnitTargetDataStore.getName());
                        step.setTargetModelCode((((OdiModel)exUnitTargetDataStore.getModel()).getCode()));
                        DatastoreComponent targetComp = 
                            (DatastoreComponent)exUnitTargetNode.getLogicalComponent().getDelegate();
                        if (targetComp != null) {
                            step.setTargetResourceName(targetComp.getResourceName());
                            // A context forced on the target component overrides the step's
                            // context code.
                            IContext forcedContext = targetComp.getComponentContext();
                            if (forcedContext != null) {
                                step.setForcedContextCode(forcedContext.getCode());
                            }
                        }
                    }
        
                    //Since the location can be different for different execution units, multiple locations are added
                    ILocation exUnitLoc = exUnit.getExecutionLocation();
                    // The logical schema comes from the unit's location, or from the forced
                    // context node's logical location when the location has none. The context code
                    // comes from the forced context node when there is one, otherwise from the
                    // location's context.
                    String exUnitLogSchemaName = null;
                    String exUnitDataServerName = null;
                    String exUnitContextCode = null;
                    if (exUnitLoc != null) {
                        MapPhysicalNode forcedContextNode = exUnit.getForcedContextNode();
                        ILogicalSchema exUnitLogSchema = 
                        exUnitLoc.getLogicalSchema();
                        if (exUnitLogSchema != null) {
                            exUnitLogSchemaName = exUnitLogSchema.getName();
                        } else if (forcedContextNode != null) {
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
                        // With a step per pass, numbering in this band restarts at 10 for every
                        // new step.
                        taskIndices[typeIndex] = 10;
                    }
                    
                    // Journalizing LKM lines produce tasks only in units that contain a source.
                    boolean isSourceEU = exUnit.containsSource();
                    for (ComponentKMLineUsage lineUsage : lineUsages) {
                        // The task line type starts as the pass's type, is replaced by the
                        // composite's task type when a composite exists, and finally by the line
                        // usage's own type when that is set.
                        IProcedureLine.LineType taskLineType = currentLineType;
                        if(currentCompositeTask !=null) {
                            taskLineType = currentCompositeTask.getTaskType();
                        }
                        if (lineUsage.getLineType() != null) {
                            taskLineType =
                                    lineUsage.getLineType();
                        }


                        
                        // A KM line can run on another technology than the unit: its own execution
                        // channel wins, then the channel of its target technology, then the unit's
                        // channel.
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
                        
                        
                        // The first matching kind decides how the line is expanded: CKM include
                        // lines, IKM lines generated for journalized tables in the interface, IKM
                        // lines for journalized tables in the staging area, journalizing LKM
                        // lines, temporary index lines, then ordinary lines as one task.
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
                            // Outside a source unit the journalizing LKM line creates no task and
                            // the index does not move.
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
                                    // One task is created per matching temporary index, so this
                                    // can add zero or several tasks.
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
                                    // Ordinary lines advance the index here because createStepTask
                                    // returns nothing, whereas the other helpers return the next
                                    // free index.
                                    taskIndices[typeIndex] += 10;
                                }
                        }
                    } //line retrieval block in a target within an execution unit group ends
                    // Step numbering advances for every pass that reaches this point, whether or
                    // not a new step was created.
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
            
            
            // Top-level composites left without real tasks are removed and nulled so the
            // renumbering below skips them.
            if(enableParallelGeneration) {
                for(int typeIndex = 0; typeIndex <= 3; typeIndex++) {
                    if(lineTypeSerialParents[typeIndex].totalNonContainerTasks()==0){
                        step.removeTask(lineTypeSerialParents[typeIndex]);
                        lineTypeSerialParents[typeIndex] = null;
                        taskIndices[typeIndex]-=10;
                    }
                }
            }
            
            // The four trees are numbered depth first from 10, replacing the wide bands with a
            // compact sequence, e.g. a MAP_BEGIN composite with two children gets 10, 20 and 30,
            // and MAP_MAIN then starts at 40.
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
                                    // The sequence type is converted between enums by name, so a
                                    // name missing from the runtime SequenceType makes valueOf
                                    // throw IllegalArgumentException.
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
                                    // Data type and value persistence are converted by enum name,
                                    // so a name missing from the runtime enum makes valueOf throw
                                    // IllegalArgumentException.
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
        
        
        // Reached only after a generation without an exception and without the early return on
        // errors; those paths leave the editable flags as they were.
        Mapping map = spec.getMapping();
        if (map != null){
            MappingCompatibilityHelper.setCompatibleMappingEditable(map, true);
        }
        for (MapPhysicalNode node : spec.getPhysicalNodes()){
            MappingCompatibilityHelper.setReferencedMappingEditable(node, true);
        }
        JAVA_LOGGER.info("Finished generation of map physical design: " + spec); 
    }

    /**
     * <p>Traverse the expression parts and add variables of the expression to the executable.</p>
     *
     * @param executable              executable the var is added to
     * @param refreshExpr       expr to traverse
     */
    private void addXRefVarsToExecutable(IExecutable executable, Expression refreshExpr) {
        // Each variable found in the cross references is declared and then its own refresh query
        // is searched, e.g. if A's query uses B and B's uses C, B and C are added here. References
        // to other object kinds are ignored.
        if (null != refreshExpr) {
            CrossRef<?>[] xRefs = refreshExpr.getCrossRefs();
            if (null != xRefs) {
                for (CrossRef<?> xRef : xRefs) {
                    Object refObj = xRef.getReferencedObject();
                    if (refObj instanceof OdiVariable) {
                        OdiVariable var = (OdiVariable) refObj;
                        executable.createVariable(var.getQualifiedName(),
                                VariableType.valueOf(var.getDataType().toString()), var.getDefaultValue(), var.getDescription(),
                                false, ValuePersistence.valueOf(var.getValuePersistence().toString()), var.getVariableId());
                        addXRefVarsToExecutable(executable, var.getRefreshQuery());
                    }
                }
            }
        }
    }

    /**
     * This method traverses the tree of StepTasks and assigns a number to each
     * task, increasing by ten from task to task. We traverse the tree
     * in a depth first way.
     *
     * @param rootTask      Top of the StepTasks tree.
     * @param taskIndex     Current number of the tasks.
     * @return              Next free task number.
     */
    private int setTaskNumber(IStepTask rootTask, int taskIndex) {
        // A null root leaves the index unchanged, which is how removed line-type composites are
        // skipped.
        if(null != rootTask) {
            rootTask.setOrder(taskIndex);
            taskIndex += 10;
            // Children are numbered after their parent and before the parent's next sibling, so
            // tasks are ordered depth first.
            for(IStepTask childTask : rootTask.getChildStepTasks()) {
                taskIndex = setTaskNumber(childTask, taskIndex);
            }
        }
        return taskIndex;
    }

    /**
     * Returns 1 when a begin command task was created and 0 otherwise, so the caller can advance
     * its index by 10 per task.
     */
    private int createStepTasksForBeginCmd(OdiInstance odiInstance, MapPhysicalDesign spec, int taskIndex, IExecutableStep step, IStepTask parentTask) throws PropertyException, AdapterException, GenerationException, MapComponentException, MapPhysicalException {
        int numTasksCreated = 0;

        MapExpression beginCmd = spec.getBeginCmd();
        String beginCmdText = null;
        if (beginCmd != null) {
            beginCmdText = beginCmd.getText();
            // Blank or whitespace-only text counts as no command.
            if (beginCmdText == null || beginCmdText.trim().length() == 0) {
                beginCmdText = null;
            }
        }
        OdiTechnology beginCmdTechno = null;
        ILogicalSchema beginCmdLogicalSchema = null;
        if (beginCmdText != null) {
            beginCmdTechno = (OdiTechnology) spec.getBeginCmdTechnology();
            beginCmdLogicalSchema = spec.getBeginCmdLogicalSchema();
            // With no technology set, the technology of the begin command's logical schema is
            // used.
            if (beginCmdTechno == null && beginCmdLogicalSchema != null) {
                beginCmdTechno = (OdiTechnology) beginCmdLogicalSchema.getTechnology();
            }
        }
        // No task is built unless a technology was found, which in turn needs non-blank command
        // text.
        if (beginCmdTechno != null) {
            // A synthetic KM line carries the command so it can go through the same task creation
            // as KM lines.
            ComponentKMLine beginCmdLine = new ComponentKMLine(IProcedureLine.LineType.MAP_BEGIN, "Begin Mapping Command");
            beginCmdLine.setComponentKMName("DummyComponentKM");
            beginCmdLine.setOnTargetCommand(
                new OdiProcedureLineCmd(OdiProcedureLineCmd.CommitMode.COMMIT, null,
                    true, OdiProcedureLineCmd.IsolationLevel.DEFAULT, null,
                    beginCmdTechno, (OdiLogicalSchema) beginCmdLogicalSchema,
                    new Expression(beginCmdText, null, Expression.SqlGroupType.NONE)));

            // The usage has no KM usage, target name or node, so createStepTask relies on the
            // location and execution unit given here.
            ExecutionUnitKMUsage.ComponentKMLineUsage beginCmdLineUsage = new ExecutionUnitKMUsage.ComponentKMLineUsage(null, null, null, beginCmdLine, new HashMap<>());
            // The target location combines the command's logical schema with the design's
            // optimization context.
            beginCmdLineUsage.setTargetLocation(new OdiLocationAdapter(beginCmdLogicalSchema, spec.getOptimizationContext()));

            // The execution unit is the first one at a location with the command's logical schema
            // name, else the first unit of the design, and stays null when the design has none.
            ExecutionUnit exUnit = null;
            if (null != beginCmdLogicalSchema) {
                Iterator<ExecutionUnit> iterator = spec.getExecutionUnitsForLocName(beginCmdLogicalSchema.getName()).iterator();
                if (iterator.hasNext()) {
                    exUnit = iterator.next();
                }
            }

            if(exUnit == null && spec.getExecutionUnits().size()>0){
                exUnit = spec.getExecutionUnits().get(0);
            }

            // Data server and context code are passed as null, so the task's context comes from
            // the command and the forced-context lookups.
            createStepTask(beginCmdLineUsage, IProcedureLine.LineType.MAP_BEGIN, parentTask, taskIndex, step,
                beginCmdTechno.getExecutionChannel(), null,
                 ((beginCmdLogicalSchema != null) ? beginCmdLogicalSchema.getName() : null),
                null, odiInstance, exUnit, spec,
                mTemplateParser, spec.getAdapter());
            ++numTasksCreated;
        }
        return numTasksCreated;
    }


    /**
     * Mirrors createStepTasksForBeginCmd for the end command, using MAP_END and the end command's
     * technology, schema and text.
     */
    private int createStepTasksForEndCmd(OdiInstance odiInstance, MapPhysicalDesign spec, int taskIndex, IExecutableStep step, IStepTask parentTask) throws PropertyException, AdapterException, GenerationException, MapComponentException, MapPhysicalException {
        int numTasksCreated = 0;

        MapExpression endCmd = spec.getEndCmd();
        String endCmdText = null;
        if (endCmd != null) {
            endCmdText = endCmd.getText();
            // Blank or whitespace-only text counts as no end command.
            if (endCmdText == null || endCmdText.trim().length() == 0) {
                endCmdText = null;
            }
        }
        OdiTechnology endCmdTechno = null;
        ILogicalSchema endCmdLogicalSchema = null;
        if (endCmdText != null) {
            endCmdTechno = (OdiTechnology) spec.getEndCmdTechnology();
            endCmdLogicalSchema = spec.getEndCmdLogicalSchema();
            if (endCmdTechno == null && endCmdLogicalSchema != null) {
                endCmdTechno = (OdiTechnology) endCmdLogicalSchema.getTechnology();
            }
        }
        // No task is built without a technology, either set directly or taken from the end
        // command's logical schema.
        if (endCmdTechno != null) {
            ComponentKMLine endCmdLine = new ComponentKMLine(IProcedureLine.LineType.MAP_END, "End Mapping Command");
            endCmdLine.setComponentKMName("DummyComponentKM");
            endCmdLine.setOnTargetCommand(
                new OdiProcedureLineCmd(OdiProcedureLineCmd.CommitMode.COMMIT, null,
                    true, OdiProcedureLineCmd.IsolationLevel.DEFAULT, null,
                    endCmdTechno, (OdiLogicalSchema)endCmdLogicalSchema, new Expression(endCmdText, null, Expression.SqlGroupType.NONE)));
            ExecutionUnitKMUsage.ComponentKMLineUsage endCmdLineUsage = new ExecutionUnitKMUsage.ComponentKMLineUsage(null, null, null, endCmdLine, new HashMap<>());
            endCmdLineUsage.setTargetLocation(new OdiLocationAdapter(endCmdLogicalSchema, spec.getOptimizationContext()));

            // Chooses the execution unit the same way as for the begin command: first by location
            // name, then the first unit of the design.
            ExecutionUnit exUnit = null;
            if (null != endCmdLogicalSchema) {
                Iterator<ExecutionUnit> iterator = spec.getExecutionUnitsForLocName(endCmdLogicalSchema.getName()).iterator();
                if (iterator.hasNext()) {
                    exUnit = iterator.next();
                }
            }

            if(exUnit == null && spec.getExecutionUnits().size()>0){
                exUnit = spec.getExecutionUnits().get(0);
            }

            createStepTask(endCmdLineUsage, IProcedureLine.LineType.MAP_END, parentTask, taskIndex, step,
                endCmdTechno.getExecutionChannel(), null,
                    ((endCmdLogicalSchema != null) ? endCmdLogicalSchema.getName() : null),
                null, odiInstance, exUnit, spec,
                mTemplateParser, spec.getAdapter());
            ++numTasksCreated;
        }
        return numTasksCreated;
    }

   /**
    * Creates a step task for a KM line usage.
    */
   private void createStepTask(ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
                               IProcedureLine.LineType lineType,
                               IStepTask parentTask,
                               int taskIndex,
                               IExecutableStep step,
                               OdiTechnology.ExecutionChannel exChannel,
                               String exUnitDataServerName,
                               String exUnitLogSchemaName,
                               String exUnitContextCode,
                               OdiInstance pOdiInstance,
                               ExecutionUnit exUnit,
                               MapPhysicalDesign spec,
                               OdiTemplateParser templateParser,
                               AdapterBase adapter) throws GenerationException,
                                                           AdapterException {
     IStepTask task = null;
     String newTargetExprText = null;
     String newSourceExprText = null;
     String tgtCmdEncryptionKey = null;
     String tgtCmdEncryptionKeyVector = null;
     String srcCmdEncryptionKey = null;
     String srcCmdEncryptionKeyVector = null;
     boolean ignoreErrors = false;
     boolean alwaysGenerated = false;
     int origOrder = 0;

     // The task name comes from the usage; the KM name from the usage when set, else from the
     // line.
     String taskName = lineUsage.getTaskName();
     String kmName = lineUsage.getKMName() != null  ?
                                                lineUsage.getKMName() : lineUsage.getLine().getKMName();
     IKnowledgeModule.KMType kmType = lineUsage.getLine().getKMType();
         
     // Main lines of non-11g IKM/LKM/CKM usages get a "Load <target name>" task name
     String loadTaskName;
     if ((lineUsage.getLine().getComponentKM() != null) &&
       (!lineUsage.getLine().getComponentKM().is11gKM()) &&
       ((kmType == IKnowledgeModule.KMType.IKM) || (kmType == IKnowledgeModule.KMType.LKM) || (kmType==IKnowledgeModule.KMType.CKM)) &&
         (lineUsage.getLineType() == IProcedureLine.LineType.EX_UNIT_MAIN) && !lineUsage.isAutoGeneratedTask()) {
       loadTaskName = "Load " + lineUsage.getTargetName();
     } else {
       loadTaskName = null;
     }

     // LKM lines become LOADING tasks; IKM lines and every other KM type become INTEGRATION tasks.
     TaskType taskType;
     if (kmType == IKnowledgeModule.KMType.IKM) {
       taskType = TaskType.INTEGRATION;
     } else if (kmType == IKnowledgeModule.KMType.LKM) {
       taskType = TaskType.LOADING;
     } else {
       taskType = TaskType.INTEGRATION;
     }

     // Error handling, generation flag and original order are copied from the KM line onto the
     // task at the end.
     ignoreErrors = lineUsage.getLine().isIgnoreError();
     alwaysGenerated = lineUsage.getLine().isAlwaysGenerated();
     origOrder = lineUsage.getLine().getOrder();

     OdiProcedureLineCmd targetCmd = lineUsage.getLine().getOnTargetCommand();
     OdiProcedureLineCmd sourceCmd = lineUsage.getLine().getOnSourceCommand();
     
     // Access the ODIREF
     OdiRef theOdiRef = odiRefs.get(exUnit);
     
     // An OdiRef attached to the line's syntax tree overrides the one stored for the execution
     // unit.
     AbstractSyntaxTree lineAST = lineUsage.getASTObject();
     if (lineAST != null) {
       // Check if there is a custom OdiRef object available for this mapping
       OdiRef astOdiRef = (OdiRef)lineAST.getPropertyValue("ODIREF$$$");
       if (astOdiRef != null) {
         theOdiRef = astOdiRef;
       }
       // For push from source optimization, move the target expression to source
       if ((!isSynthesized11gAST(lineAST)) && (lineAST.isPushFromSource()) &&
           (lineUsage.getLine().getLineType() == IProcedureLine.LineType.EX_UNIT_MAIN) &&
           (sourceCmd != null) && (targetCmd != null) &&
           (sourceCmd.getExpression() == null) &&
           (targetCmd.getExpression() != null)) {
         // For push-from-source trees whose main line has only a target expression, the expression
         // moves to the source command and the target command is emptied, so only source code is
         // generated below.
         sourceCmd.setExpression(targetCmd.getExpression());
         targetCmd.setExpression(null);
       }    
     }
     
     IKnowledgeModule km = null;

     // The KM becomes the OdiRef's current task KM when it is a ComponentKM; any failure while
     // doing this is ignored.
     try {
       km = (IKnowledgeModule) lineUsage.getLine().getProcedure();
       if (km != null) {
         if (km instanceof ComponentKM) {
           theOdiRef.setCurrentTaskKM(km);
         }
       }
     } catch (Exception e) {
     }
         
     OdiProcedureLineCmd newTargetCmd = null;
     
     // The target branch runs only when the line has a target command with an expression;
     // otherwise the task gets no target command.
     if (targetCmd != null && targetCmd.getExpression() != null) {
       Expression targetExpr = targetCmd.getExpression();
       String targetExprText = targetExpr.getAsString();
       // Encrypted lines are decrypted to plain text for parsing and encrypted again afterwards. A
       // key stored without a vector is decrypted and encrypted again to give the key that is
       // later used for encryption.
       if (lineUsage.getLine().getIsTargetExpressionTextEncrypted()) {
         tgtCmdEncryptionKey =
             lineUsage.getLine().getTargetExpressionTextEncryptionKey();
         tgtCmdEncryptionKeyVector =
             lineUsage.getLine().getTargetExpressionTextEncryptionKeyVector();
         try {
           newTargetExprText =
               SnpsCryptoFacade.decryptData(tgtCmdEncryptionKey,
                                            tgtCmdEncryptionKeyVector,
                                            targetExprText, pOdiInstance);
           if (tgtCmdEncryptionKeyVector == null) {
             // fixup the encryption key itself with vector
             String decrypted11gKey =
               SnpsCryptoFacade.decryptKey(tgtCmdEncryptionKey, true, pOdiInstance);
             tgtCmdEncryptionKey =
                 SnpsCryptoFacade.encryptKey(decrypted11gKey, pOdiInstance);
           }
         } catch (GeneralSecurityException ex) {
           // Security and I/O failures during decryption both map to the same target decryption
           // error, naming the line.
           throw new GenerationException("MapGenerator.ODIProcedureLineTargetExpressionDecryptError",
                                         ex,
                                         new Object[] { lineUsage.getLine().getName() });
         } catch (java.io.IOException ex) {
           throw new GenerationException("MapGenerator.ODIProcedureLineTargetExpressionDecryptError",
                                         ex,
                                         new Object[] { lineUsage.getLine().getName() });
         }
       }

       // Load the target technology
       OdiTechnology targetTechno = null;
       // The target technology comes from the usage's target location, else from the unit's
       // execution location; a technology set on the command overrides both.
       if (lineUsage.getTargetLocation() != null) {
         targetTechno =
             getOdiTechnology(lineUsage.getTargetLocation().getTechnology());
       }
       if (targetTechno == null && exUnit != null &&
           exUnit.getExecutionLocation() != null) {
         targetTechno =
             getOdiTechnology(exUnit.getExecutionLocation().getTechnology());
       }
       
       if (targetCmd != null && targetCmd.getTechnology() != null) {
         targetTechno = targetCmd.getTechnology();
       }

       // Only for lines without a syntax tree or with a synthesized 11g tree: file technologies
       // get a METADATA_DESC call appended unless METADATA already appears.
       if (lineUsage.getASTObject() == null || isSynthesized11gAST(lineUsage.getASTObject())){
         if (targetTechno != null && targetTechno.isFileTechnology()) {
           // The decrypted text, when there is one, is what gets parsed, so the call is appended
           // there; otherwise to the stored text.
           if ((newTargetExprText != null) &&
               (newTargetExprText.indexOf("METADATA") == -1)) {
             newTargetExprText =
                 newTargetExprText + "\n" + "<%=odiRef.getTargetTable(\"METADATA_DESC\")%>";
           } else if (targetExprText.indexOf("METADATA") == -1) {
             targetExprText =
                 targetExprText + "\n" + "<%=odiRef.getTargetTable(\"METADATA_DESC\")%>";
           }
         }
         // Queue and topic channels also get the METADATA_DESC call and the JMS parameters, each
         // only when its marker word is not already present.
         if (targetTechno != null && km != null  && (targetTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.JMS_QUEUE || 
                  targetTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.JMS_TOPIC ||
                  targetTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.XML_QUEUE ||
                  targetTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.XML_TOPIC)) {
             try{
               // Metadata option
                 if ((newTargetExprText != null) &&
                   (newTargetExprText.indexOf("METADATA") == -1)) {
                   newTargetExprText =
                       newTargetExprText + "\n" + "<%=odiRef.getTargetTable(\"METADATA_DESC\")%>";
                 } else if (targetExprText.indexOf("METADATA") == -1) {
                   targetExprText =
                       targetExprText + "\n\n" + "<%=odiRef.getTargetTable(\"METADATA_DESC\")%>";
                 }
                 if ((newTargetExprText != null) &&
                   (newTargetExprText.indexOf("JMS_START_KEY") == -1)) {
                   newTargetExprText =
                       newTargetExprText + "\n" + GenerationUtils.getJMSParamForSnpsJDBCDrivers(step.getGenerationInfo(), lineUsage);
                 } else if (targetExprText.indexOf("JMS_START_KEY") == -1) {
                   targetExprText =
                       targetExprText + "\n\n" + GenerationUtils.getJMSParamForSnpsJDBCDrivers(step.getGenerationInfo(), lineUsage);
                 }
             }
             catch(MappingException me){
                // A failure to build the JMS parameters is rethrown as a GenerationException with
                // the same message.
                throw new GenerationException(me.getMessage());
             }
         }
       }

       // Template substitutions from the syntax tree are added to the usage's own variable map
       // before parsing.
       Map<String, Object> lineVars = lineUsage.getVariableMap();
       AbstractSyntaxTree producedAST = lineUsage.getASTObject();
       if (producedAST != null){
         lineVars.putAll(producedAST.getTemplateSubstitutionMap());
       }
       String currTargetExprText;
       int targetTextCount;

       try {
         TemplateUtils tgtTemplateUtils = null;
         ComponentKMLine line = lineUsage.getLine();
         String baselang = null;
         ITechnology techno = null; 
         // Technology precedence for the template: the line's target override, then the tree's
         // template utils, then the target location, then the execution unit, and last the unit of
         // the line's KM usage.
         if (GenerationUtils.isKMLineTargetTechnoOverride(line)) {
           techno = line.getTargetTechnology();
         } else if (lineUsage.getASTObject() != null
           && lineUsage.getASTObject().getTemplateUtils() != null) {
           techno = lineUsage.getASTObject().getTemplateUtils().getTechno();
         } else if(lineUsage.getTargetLocation() != null && lineUsage.getTargetLocation().getTechnology() != null){
           techno = lineUsage.getTargetLocation().getTechnology();
         } else if(exUnit != null){
           techno = exUnit.getExecutionTechnology();
         }
         if(techno == null ){
           techno = lineUsage.getKMUsage().getExecutionUnit().getExecutionTechnology();
         }
         // Language precedence: the line's target language override, then the tree's template
         // utils, then the line's target language; otherwise it stays null.
         if (GenerationUtils.isKMLineTargetLangOverride(line)) {
           baselang = line.getTargetLanguage().getName();
         } else if (lineUsage.getASTObject() != null
           && lineUsage.getASTObject().getTemplateUtils() != null) {
           baselang = lineUsage.getASTObject().getTemplateUtils().getLanguage();
         } else if(lineUsage.getLine().getTargetLanguage() != null){
           baselang = line.getTargetLanguage().getName();
         } 
         tgtTemplateUtils =
             new TemplateUtils(adapter, baselang, techno);
         // Local template overrides found in the text are registered before parsing, so they apply
         // to this line only.
         GenerationUtils.addLocalTemplateOverrides(tgtTemplateUtils, 
                                                   newTargetExprText != null ?
                                                       newTargetExprText : 
                                                       targetExprText);
         // The line variables become the innermost variable frame, so template code can read them.
         tgtTemplateUtils.pushVariableStackFrame(lineVars);
         newTargetExprText =
             TemplateParser.mainCodeParser(tgtTemplateUtils, (HashMap)lineVars,
                                           (newTargetExprText != null ? 
                                            newTargetExprText :
                                            targetExprText));
     
         // The null start value forces at least one round of the expansion loop; 30 is the round
         // limit.
         currTargetExprText = null; // Force to do first round always
         targetTextCount = 30;
       } catch (Exception ex) {
         // Wrap template parsing errors
         throw new GenerationException("MapGenerator.TemplateParsingTargetError", ex,
                                       new String[] { lineUsage.getLine().getName(),
                                                     spec.getFullName(),
                                                     spec.getMapping().getName(),
                                                     km.getName(),
                                                       ex.getMessage() });
       }
     
       // Repeats user-function expansion and OdiRef transformation until the trimmed text stops
       // changing, for at most 30 rounds. If expansion inserts text that itself calls user
       // functions, the second round expands those, and an unchanged third result ends the loop.
       while (newTargetExprText != null &&
              !newTargetExprText.trim().equals(currTargetExprText) &&
              targetTextCount-- > 0) {
         currTargetExprText = newTargetExprText.trim();
         if (newTargetExprText != null &&
             newTargetExprText.trim().length() > 0) {
           try {
             MapRootContainer root = spec.getMapping();
             // The text is wrapped as an expression of the mapping so user functions resolve in
             // the mapping's scope.
             MapExpression mapExpr =
               new MapExpression(newTargetExprText, adapter, root);
             newTargetExprText =
                     MappingGenerationUtils.expandUserFunctions(mapExpr,
                                                            targetTechno, null);
           } catch (MappingException e) {
             // Mapping exception caught during user function expansions
             throw new GenerationException(e.getMessageKey(),
                                           e.getMessageArguments());
           }
          }
          // Transform the expression with ODIREF calls
          try {
            // Without an OdiRef the text is left without odiRef substitution.
            if (theOdiRef != null) {
              newTargetExprText =
                  templateParser.transform(theOdiRef, newTargetExprText);
            }
          } catch (OdiKMException ex) {
            Mapping map = spec.getMapping();
            // The physical node of the line becomes the error's source object so the resulting
            // issue points at it.
            ex.setSourceObject(lineUsage.getVariableMap().get("physicalNode"));
            throw new GenerationException("MapGenerator.KMTargetError", ex,
                                          new Object[] {
                                            map.getName(),
                                              lineUsage.getLine().getName(), 
                                              ex.getLocalizedMessage()
                                          });
          }
       }

       Expression newTargetExpr = null;
       try {
         // The new expression keeps the original cross references and SQL group type; only the
         // text changes.
         newTargetExpr =
             new Expression(newTargetExprText, targetExpr.getCrossRefs(),
                            targetExpr.getSqlGroupType());
       } catch (Exception ex) {
         throw new GenerationException("MapGenerator.ODIProcedureLineTargetCreationError",
                                       ex,
                                       new Object[] { lineUsage.getLine().getName() });
       }
       // The task's target command is built from the line's command, with the generated expression
       // in place of the template.
       newTargetCmd = new OdiProcedureLineCmd(targetCmd);
       newTargetCmd.setExpression(newTargetExpr);

     }

     OdiProcedureLineCmd newSourceCmd = null;
     // Mirrors the target branch for the source command. Unlike the target side, the METADATA and
     // JMS additions apply only to synthesized 11g trees, and the file marker uses
     // getSrcTablesList.
     if (sourceCmd != null && sourceCmd.getExpression() != null) {
       Expression sourceExpr = sourceCmd.getExpression();
       String sourceExprText = sourceExpr.getAsString();
       if (lineUsage.getLine().getIsSourceExpressionTextEncrypted()) {
         srcCmdEncryptionKey =
             lineUsage.getLine().getSourceExpressionTextEncryptionKey();
         srcCmdEncryptionKeyVector =
             lineUsage.getLine().getSourceExpressionTextEncryptionKeyVector();
         try {
           newSourceExprText =
               SnpsCryptoFacade.decryptData(srcCmdEncryptionKey,
                                            srcCmdEncryptionKeyVector,
                                            sourceExprText, pOdiInstance);
           if (srcCmdEncryptionKeyVector == null) {
             // fixup the encryption key itself with vector
             String decrypted11gKey =
               SnpsCryptoFacade.decryptKey(srcCmdEncryptionKey, true, pOdiInstance);
             srcCmdEncryptionKey =
                 SnpsCryptoFacade.encryptKey(decrypted11gKey, pOdiInstance);
           }
         } catch (GeneralSecurityException ex) {
           throw new GenerationException("MapGenerator.ODIProcedureLineSourceExpressionDecryptError", ex,
                                         new Object[] { lineUsage.getLine().getName() });
         } catch (java.io.IOException ex) {
           throw new GenerationException("MapGenerator.ODIProcedureLineSourceExpressionDecryptError", ex,
                                         new Object[] { lineUsage.getLine().getName() });
         }
       }
       
         // Load the source technology
         OdiTechnology sourceTechno = null;
         // The source technology comes from the usage's source location, else from the unit's
         // execution location; a technology set on the source command overrides both.
         if (lineUsage.getSourceLocation() != null) {
           sourceTechno =
               getOdiTechnology(lineUsage.getSourceLocation().getTechnology());
         }
         if (sourceTechno == null && exUnit != null &&
             exUnit.getExecutionLocation() != null) {
           sourceTechno =
               getOdiTechnology(exUnit.getExecutionLocation().getTechnology());
         }
         
         if (sourceCmd != null && sourceCmd.getTechnology() != null) {
           sourceTechno = sourceCmd.getTechnology();
         }
         

       if (isSynthesized11gAST(lineUsage.getASTObject())) {
         if (sourceTechno != null && sourceTechno.isFileTechnology()) {
           if ((newSourceExprText != null) &&
               (newSourceExprText.indexOf("METADATA") == -1)) {
             // The decrypted text, when there is one, is what gets parsed, so the metadata call is
             // appended there; otherwise to the stored text.
             newSourceExprText =
                 newSourceExprText + "\n" + "<%=odiRef.getSrcTablesList(\"\", \"[METADATA]\", \"\", \"\")%>";
           } else if (sourceExprText.indexOf("METADATA") == -1) {
             sourceExprText =
                 sourceExprText + "\n" + "<%=odiRef.getSrcTablesList(\"\", \"[METADATA]\", \"\", \"\")%>";
           }
         }
         if (sourceTechno != null && km != null &&  (sourceTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.JMS_QUEUE || 
                  sourceTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.JMS_TOPIC ||
                  sourceTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.XML_QUEUE ||
                  sourceTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.XML_TOPIC) ) {
             try{
               // Metadata option
                 if ((newSourceExprText != null) &&
                   (newSourceExprText.indexOf("METADATA") == -1)) {
                   newSourceExprText =
                       newSourceExprText + "\n" + "<%=odiRef.getSrcTablesList(\"\", \"[METADATA]\", \"\", \"\")%>";
                 } else if (sourceExprText.indexOf("METADATA") == -1) {
                   sourceExprText =
                       sourceExprText + "\n" + "<%=odiRef.getSrcTablesList(\"\", \"[METADATA]\", \"\", \"\")%>";
                 }
                 if ((newSourceExprText != null) &&
                   (newSourceExprText.indexOf("JMS_START_KEY") == -1)) {
                   newSourceExprText =
                       newSourceExprText + "\n\n" + GenerationUtils.getJMSParamForSnpsJDBCDrivers(step.getGenerationInfo(), lineUsage);
                 } else if (sourceExprText.indexOf("JMS_START_KEY") == -1) {
                   sourceExprText =
                       sourceExprText + "\n\n" + GenerationUtils.getJMSParamForSnpsJDBCDrivers(step.getGenerationInfo(), lineUsage);
                 }
             }
             catch(MappingException me){
                throw new GenerationException(me.getMessage());
             }
         }
       }

         ExecutionUnit srcExUnit = exUnit;
         if (lineUsage.getNode() != null && lineUsage.getNode().isAPNode()) {
           MapPhysicalNode apNode = lineUsage.getNode();
           srcExUnit = apNode.getAPNodeSourceExUnit();
         }
         Map<String, Object> lineVars = lineUsage.getVariableMap();

         String currSourceExprText;
         int sourceTextCount;
         try {
             TemplateUtils srcTemplateUtils = null;
             ComponentKMLine line = lineUsage.getLine();
             String lang = null;
             ITechnology techno = null;
             // Technology precedence for the source template: the line's source override, then the
             // tree's source template utils, then the source location, then the execution unit,
             // and last the unit of the line's KM usage.
             if (GenerationUtils.isKMLineSourceTechnoOverride(line)) {
               techno = line.getSourceTechnology();
             } else if (lineUsage.getASTObject() != null
               && lineUsage.getASTObject().getSourceTemplateUtils() != null) {
               techno = lineUsage.getASTObject().getSourceTemplateUtils().getTechno();
             } else if(lineUsage.getSourceLocation() != null && lineUsage.getSourceLocation().getTechnology() != null){
               techno = lineUsage.getSourceLocation().getTechnology();
             } else if (exUnit != null){
               techno = exUnit.getExecutionTechnology();
             }
             if(techno == null){
               techno = lineUsage.getKMUsage().getExecutionUnit().getExecutionTechnology();
             }
             
             // Language precedence: the line's source language override, then the tree's source
             // template utils, then the line's source language.
             if (GenerationUtils.isKMLineSourceLangOverride(line)) {
               lang = line.getSourceLanguage().getName();
             } else if (lineUsage.getASTObject() != null
               && lineUsage.getASTObject().getSourceTemplateUtils() != null) {
               lang = lineUsage.getASTObject().getSourceTemplateUtils().getLanguage();
             } else if(lineUsage.getLine().getSourceLanguage() != null){
               lang = line.getSourceLanguage().getName();
             } 
             srcTemplateUtils =
                 new TemplateUtils(adapter, lang, techno);
           GenerationUtils.addLocalTemplateOverrides(srcTemplateUtils, 
                                                     newSourceExprText != null ?
                                                         newSourceExprText : 
                                                         sourceExprText);
           srcTemplateUtils.pushVariableStackFrame(lineVars);
           newSourceExprText =
               TemplateParser.mainCodeParser(srcTemplateUtils, (HashMap)lineVars,
                                             (newSourceExprText != null ? 
                                              newSourceExprText :
                                              sourceExprText));
       
           currSourceExprText = null; // Force to do first round always
           sourceTextCount = 30;
         } catch (Exception ex) {
           // The failure is logged as a warning with its stack before being wrapped, unlike the
           // target branch.
           JAVA_LOGGER.log(Level.WARNING, "Step task creation failed.", ex);
           // Wrap template parsing errors
           throw new GenerationException("MapGenerator.TemplateParsingSourceError", ex,
                                         new String[] { lineUsage.getLine().getName(),
                                                       spec.getFullName(),
                                                       spec.getMapping().getName(),
                                                       km.getName(), 
                                                       ex.getMessage() });
         }
       
         // Same fixed-point loop as on the target side, capped at 30 rounds and stopping once the
         // trimmed text repeats.
         while (newSourceExprText != null &&
                !newSourceExprText.trim().equals(currSourceExprText) &&
                sourceTextCount-- > 0) {
           currSourceExprText = newSourceExprText.trim();
           if (newSourceExprText != null &&
               newSourceExprText.trim().length() > 0) {
               try {
               MapRootContainer root = spec.getMapping();
               MapExpression mapExpr =
                 new MapExpression(newSourceExprText, adapter, root);
               newSourceExprText =
                       MappingGenerationUtils.expandUserFunctions(mapExpr,
                                                              sourceTechno, null);
             } catch (MappingException e) {
               // Mapping exception caught during user function expansions
               throw new GenerationException(e.getMessageKey(),
                                             e.getMessageArguments());
             }
           }
           // Transform the expression with ODIREF calls
           try {
             if (theOdiRef != null) {
               newSourceExprText =
                   templateParser.transform(theOdiRef, newSourceExprText);
             }
           } catch (OdiKMException ex) {
             Mapping map = spec.getMapping();
             ex.setSourceObject(lineUsage.getVariableMap().get("physicalNode"));
             throw new GenerationException("MapGenerator.KMSourceError", ex,
                                           new Object[] {
                                             map.getName(),
                                               lineUsage.getLine().getName(), 
                                               ex.getLocalizedMessage()
                                           });
           }
         }
         Expression newSourceExpr = null;
         try {
           newSourceExpr =
               new Expression(newSourceExprText, sourceExpr.getCrossRefs(),
                              sourceExpr.getSqlGroupType());
         } catch (Exception ex) {
           throw new GenerationException("MapGenerator.ODIProcedureLineSourceCreationError",
                                         ex,
                                         new Object[] { lineUsage.getLine().getName() });
         }
         // The task's source command is built from the line's command, with the generated
         // expression in place of the template.
         newSourceCmd = new OdiProcedureLineCmd(sourceCmd);
         newSourceCmd.setExpression(newSourceExpr);
       }

     // The command texts are null when a side has no generated command.
     String srcCommand =
       newSourceCmd == null ? null : newSourceCmd.getExpression().getAsString();
     String tgtCommand =
       newTargetCmd == null ? null : newTargetCmd.getExpression().getAsString();
     
     // check if the source expression text needs to be encrypted back
     if (lineUsage.getLine().getIsSourceExpressionTextEncrypted() &&
         newSourceCmd != null) {
       try {
         String[] cryptDataIV =
             SnpsCryptoFacade.encryptData(srcCmdEncryptionKey,
                                          newSourceCmd.getExpression().getAsString(),
                                          pOdiInstance);
         srcCommand = cryptDataIV[0];
         srcCmdEncryptionKeyVector = cryptDataIV[1];
       } catch (GeneralSecurityException ex) {
         throw new GenerationException("MapGenerator.ODIProcedureLineSourceExpressionEncryptError",
                                       ex,
                                       new Object[] { lineUsage.getLine().getName() });
       } catch (java.io.IOException ex) {
         throw new GenerationException("MapGenerator.ODIProcedureLineSourceExpressionEncryptError",
                                       ex,
                                       new Object[] { lineUsage.getLine().getName() });
       }
     }

     // check if the target expression text needs to be encrypted back
     if (lineUsage.getLine().getIsTargetExpressionTextEncrypted() &&
         newTargetCmd != null) {
       try {
         String[] cryptDataIV =
             SnpsCryptoFacade.encryptData(tgtCmdEncryptionKey,
                                          newTargetCmd.getExpression().getAsString(),
                                          pOdiInstance);
         tgtCommand = cryptDataIV[0];
         tgtCmdEncryptionKeyVector = cryptDataIV[1];
       } catch (GeneralSecurityException ex) {
         throw new GenerationException("MapGenerator.ODIProcedureLineTargetExpressionEncryptError",
                                       ex,
                                       new Object[] { lineUsage.getLine().getName() });
       } catch (java.io.IOException ex) {
         throw new GenerationException("MapGenerator.ODIProcedureLineTargetExpressionEncryptError",
                                       ex,
                                       new Object[] { lineUsage.getLine().getName() });
       }
     }
     
     // A missing command gives DEFAULT isolation; a command without an isolation level gives null.
     OdiSessionTaskLog.IsolationLevel sourceIsolationLevel =
       newSourceCmd == null ? OdiSessionTaskLog.IsolationLevel.DEFAULT : 
         ((newSourceCmd.getIsolationLevel() == null) ? null : 
          newSourceCmd.getIsolationLevel().convertToRuntimeIsolationLevel());
     OdiSessionTaskLog.IsolationLevel targetIsolationLevel =
       newTargetCmd == null ? OdiSessionTaskLog.IsolationLevel.DEFAULT :
         ((newTargetCmd.getIsolationLevel() == null) ? null : 
          newTargetCmd.getIsolationLevel().convertToRuntimeIsolationLevel());
     
     // Numbering, parent, log level and execution details are set on the task after it is created.
     task =
         step.createTask(taskIndex, taskType, taskName, kmName, loadTaskName, srcCommand,
                         lineUsage.getLine().getIsSourceExpressionTextEncrypted(),
                         // flag that indicates the source command is encrypted
                         srcCmdEncryptionKey, srcCmdEncryptionKeyVector,
                         tgtCommand,
                         lineUsage.getLine().getIsTargetExpressionTextEncrypted(),
                         // flag that indicates the target command is encrypted
                         tgtCmdEncryptionKey, tgtCmdEncryptionKeyVector,
                         sourceIsolationLevel, targetIsolationLevel);
     
     if (parentTask != null) {
         task.setParentTask(parentTask);
     }
     
     // generate logging code at all levels
     task.setLogLevel(LogLevel.LEVEL_5);

     // The target language name is kept for the BSF fallback below and stays empty when the line
     // has no target language.
     String targetLanguageName = "";
     if(lineUsage.getLine().getTargetLanguage() != null){
       targetLanguageName = lineUsage.getLine().getTargetLanguage().getName();
     }
     
     // Both sides start with the execution unit's logical schema; location and forced-context
     // lookups below may replace them.
     task.setSourceLogicalSchemaName(exUnitLogSchemaName);
     task.setTargetLogicalSchemaName(exUnitLogSchemaName);

     // Execution contexts set on the commands give the first context codes; forced contexts below
     // may replace them.
     if (sourceCmd != null && sourceCmd.getExecutionContext() != null) {
         task.setSourceContextCode(sourceCmd.getExecutionContext().getCode());
     }
     if (targetCmd != null && targetCmd.getExecutionContext() != null) {
         task.setTargetContextCode(targetCmd.getExecutionContext().getCode());
     }

     // Set the execution side techno code and channel from the KM line so that the
     // handlers can be located regardless of the source/target location
     if (sourceCmd != null && srcCommand != null && !"".equals(srcCommand.trim())) { // Don't set up the source techno code unless there is an actual SRC expression to run
       // The source technology is the command's, replaced by the line's source technology and
       // language when the component KM supports a source side.
       ITechnology srcTechno = sourceCmd.getTechnology();
       ILanguage srcLanguage = lineUsage.getLine().getSourceLanguageOverride();
       if (lineUsage.getLine().getComponentKM() != null
               && lineUsage.getLine().getComponentKM().isSourceSupported()) {
         srcTechno = lineUsage.getLine().getSourceTechnology();
         srcLanguage = lineUsage.getLine().getSourceLanguage();
       }

       if(srcTechno != null){
         // STL emitters need the language name only and not the technology combination like
         // {Java.Beanshell} instead {Beanshell}
         String sourceLanguageName = "";
         if(srcLanguage != null){
           sourceLanguageName = srcLanguage.getName();
         }
         OdiTechnology.ExecutionChannel exeChannel = (OdiTechnology.ExecutionChannel) srcTechno.getExecutionChannel();
         
         String sourceTechnoCode = srcTechno.getInternalName();
         // On the BSF channel the technology code must be a BSF language; if not, the language
         // name is used instead, and if that is not one either, generation fails naming the KM,
         // line, technology and language.
         if(exeChannel  == OdiTechnology.ExecutionChannel.BSF){
           if(!BSFUtils.BSF_SUPPORTED_LANGUAGES.contains(sourceTechnoCode)){
             if(BSFUtils.BSF_SUPPORTED_LANGUAGES.contains(sourceLanguageName)){
               sourceTechnoCode = sourceLanguageName;
             } else{
               throw new GenerationException("MappingGenerator.UnsupportedSourceLanguageForBSF", lineUsage.getKMName(), lineUsage.getLine().getName(), sourceTechnoCode, sourceLanguageName);
             }
           }
         }
         // The channel set here is replaced by the target side's channel when the target also has
         // code to run.
         task.setSourceTechnoCode(sourceTechnoCode);
         task.setExecutionChannel(exeChannel);
       }
     }

     // The target technology comes from the line only and is required, together with non-blank
     // target text, before a technology code is set.
     ITechnology tgtTechno = lineUsage.getLine().getTargetTechnology();
     if (targetCmd != null && tgtCommand!=null && !"".equals(tgtCommand.trim()) && tgtTechno != null) { // Don't set up the target techno code unless there is an actual TGT expression to run
       OdiTechnology.ExecutionChannel exeChannel = (OdiTechnology.ExecutionChannel) tgtTechno.getExecutionChannel();
       String  targetTechnoCode = tgtTechno.getInternalName();
       // Same BSF rule as the source side, using the line's target language name as the fallback.
       if(exeChannel  == OdiTechnology.ExecutionChannel.BSF){
         if(!BSFUtils.BSF_SUPPORTED_LANGUAGES.contains(targetTechnoCode)){
           if(BSFUtils.BSF_SUPPORTED_LANGUAGES.contains(targetLanguageName)){
             targetTechnoCode = targetLanguageName;
           } else{
             throw new GenerationException("MappingGenerator.UnsupportedTargetLanguageForBSF", lineUsage.getKMName(), lineUsage.getLine().getName(), targetTechnoCode, targetLanguageName);
           }
         }
       }
       task.setTargetTechnoCode(targetTechnoCode);
       // Set after the source channel, so when both sides have code the target channel is the one
       // the task keeps.
       task.setExecutionChannel(exeChannel);

     }

     // A logical schema on the usage's location overrides the execution unit's schema for that
     // side.
     ILocation targetLoc = lineUsage.getTargetLocation();
     if (targetLoc != null) {
       ILogicalSchema logSchema = targetLoc.getLogicalSchema();
       if (logSchema != null)
         task.setTargetLogicalSchemaName(logSchema.getName());
     }

     ILocation sourceLoc = lineUsage.getSourceLocation();
     if (sourceLoc != null) {
       ILogicalSchema logSchema = sourceLoc.getLogicalSchema();
       if (logSchema != null)
         task.setSourceLogicalSchemaName(logSchema.getName());
     }

     // For a physical schema location, only a node whose forced context resolves to that same
     // location counts; otherwise the first node with a context and logical location supplies
     // context and schema. A MappingException leaves the values set earlier.
     try {
         String[] srcForcedCtx = null;
         if (sourceLoc != null && sourceLoc instanceof OdiPhysicalSchema) {
           srcForcedCtx = getForcedContextDataForLocation(exUnit.getSourceNodes(), sourceLoc);
         }
         else {
           srcForcedCtx = getForcedContextData(exUnit.getSourceNodes());
         }
         String[] trgForcedCtx = null;
         if (targetLoc != null && targetLoc instanceof OdiPhysicalSchema) {
           trgForcedCtx = getForcedContextDataForLocation(exUnit.getTargetNodes(), targetLoc);
         }
         else {
           trgForcedCtx = getForcedContextData(exUnit.getTargetNodes());
         }
         if (srcForcedCtx != null) {
             task.setSourceContextCode(srcForcedCtx[0]);
             task.setSourceLogicalSchemaName(srcForcedCtx[1]);
         }
         if (trgForcedCtx != null) {
             task.setTargetContextCode(trgForcedCtx[0]);
             task.setTargetLogicalSchemaName(trgForcedCtx[1]);
         }
     }
     catch (MappingException e) {
         // just ignore this one
     }
     
     // Error handling, original order, line type and log counter are copied onto the task from the
     // KM line.
     task.setIgnoreError(ignoreErrors);
     task.setOrigOrder(Integer.valueOf(origOrder));
     task.setTaskType(lineType);
     task.setLogCounter(lineUsage.getLine().getLogCounter());

     // Commit modes are null when the command or its commit mode is missing.
     OdiSessionTaskLog.CommitMode sourceCommitMode =
         sourceCmd == null ? null : (sourceCmd.getCommitMode() == null ? null :
                                     sourceCmd.getCommitMode().convertToRuntimeCommitMode());
     task.setSourceCommitMode(sourceCommitMode);

     OdiSessionTaskLog.CommitMode targetCommitMode =
       targetCmd == null ? null : (targetCmd.getCommitMode() == null ? null : 
                                   targetCmd.getCommitMode().convertToRuntimeCommitMode());
     task.setTargetCommitMode(targetCommitMode);

     // Transaction channels 0 to 9 map to runtime channels; other numbers, a missing channel or a
     // missing command give null.
     TransactionChannel sourceTransactionChannel =
       sourceCmd == null ? null : (sourceCmd.getTransactionChannel() == null ?
                                   null : convertTransactionChannel(sourceCmd.getTransactionChannel().intValue()));
     task.setSourceTransactionChannel(sourceTransactionChannel);

     TransactionChannel targetTransactionChannel =
       targetCmd == null ? null : (targetCmd.getTransactionChannel() == null ?
                                   null : convertTransactionChannel(targetCmd.getTransactionChannel().intValue()));
     task.setTargetTransactionChannel(targetTransactionChannel);

     // Update the task Log final flag in case it was changed
     task.setLogFinalCommand(lineUsage.getLine().getLogFinalCommand());
         
     }
  
  /**
   * Returns context code and logical schema name from the first node that has a logical context
   * and a logical location in both forms. Nodes that throw are skipped, and null comes back when
   * none qualifies or the list is null.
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
   * A node matches only when its component has a forced context and the component's custom
   * physical location for that context equals the given location; the logical form of that
   * location supplies the schema name. A MappingException from any node ends the search with null.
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

  /**
   * Builds one ExecutionUnitKMUsage per execution unit that has eligible target nodes, generating
   * and possibly merging each target's tree and registering its loading task. Returns null when a
   * fatal issue is present after transparent target validation.
   */
  public List<ExecutionUnitKMUsage> getEKMUsageList(MapPhysicalDesign spec, GeneratorContext generatorCtx)
      throws AdapterException, MappingException, GenerationException, GroovyScriptingException {
    Mapping map = spec.getMapping();
    // The sorted order of execution units is kept in the returned list and later fixes the order
    // of the generated tasks.
    List<ExecutionUnit> exUnits = spec.getSortedExecutionUnits();
    List<ExecutionUnitKMUsage> exUnitKMUsages = new ArrayList<ExecutionUnitKMUsage>();
          List<RootIssue> issueList = generatorCtx.getIssueList();
          // Units with a transparent target AP node that is not also a transparent source AP node
          // are validated first; any fatal issue in the list then makes the method return null
          // before a usage is built.
          if (issueList != null) {
              for (ExecutionUnit exUnit : exUnits) {
                  for (MapPhysicalNode node : exUnit.getAPNodes()) {
                      if (node.isTransparentTargetAPNode() && !node.isTransparentSourceAPNode()) {
                          validateTAPTargets(issueList, exUnit);
                          break;
                      }
                  }
              }
              for (RootIssue issue : issueList) {
                  if (issue.isFatal()) {
                      return null;
                  }
              }
          }
    for (ExecutionUnit exUnit : exUnits) {
      // collect the target nodes without transparent target AP children; they are load ordered later
      List<MapPhysicalNode> unsortedTargetNodes =  new ArrayList<MapPhysicalNode>();
      // Target nodes that have a transparent target AP child are left out of the unit's targets.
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
      
      // The unit's KM is looked up once per unit and held by the usage, which is added to the
      // result before its targets are generated.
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
      // If load ordering throws, the error is passed on rather than leaving the usage, already
      // added, without target code.
      List<MapPhysicalNode> targetNodes = new ArrayList<MapPhysicalNode>();
      try{
        targetNodes = MappingUtils.getLoadOrderedPhysicalNodes(unsortedTargetNodes, map);
      }
      catch (Exception e){
        throw e;
      }
      List<AbstractSyntaxTree> targetASTList = new ArrayList<AbstractSyntaxTree>();
      List<AbstractSyntaxTree> allTargetASTList = new ArrayList<AbstractSyntaxTree>();
      Map<AbstractSyntaxTree, String> targetNameMap = new LinkedHashMap<AbstractSyntaxTree, String>();

      for (MapPhysicalNode targetNode : targetNodes) {
          // The target node is placed in the context before generation and read back afterwards,
          // because generation may replace it; the replacement's name is then used.
          generatorCtx.putObject("targetNode", targetNode);
          AbstractSyntaxTree targetAST = generateTarget(generatorCtx, ekmUsage, targetNode);
          if (targetAST == null) {
            continue;
          }
          MapPhysicalNode newTargetNode = (MapPhysicalNode)generatorCtx.getObject("targetNode");
          if (newTargetNode != null) {
            targetNode = newTargetNode;
          }
          AbstractSyntaxTree mtiAST = null;
          AbstractSyntaxTree mtiOldAST = null;
          // Inserts marked as multi-table insert candidates are offered to generateMTI against the
          // trees collected so far for this unit.
          if (targetAST instanceof SqlInsertStatement && (((SqlInsertStatement)targetAST).getIsMTICandidate())) {
              ILanguage baseLanguage = null;
              MapPhysicalNode node = targetAST.getMapPhysicalNode();
              if (node != null) {
                  AbstractComponentKM compKM = (AbstractComponentKM)node.getTargetComponentKM();
                  if (compKM != null) {
                      baseLanguage = compKM.getTargetLanguage();
                  }
              }
              // Template utils use the target KM's target language and the unit's execution
              // technology, so texts compared for the merge render as they would for this unit.
              TemplateUtils tgtTemplateUtils = new TemplateUtils(exUnit.getAdapter(), baseLanguage, techno);
              // generateMTI returns the merged statement and the tree it replaced, or two nulls,
              // and removes the replaced tree from the list itself.
              AbstractSyntaxTree[] mtiASTs = generateMTI(tgtTemplateUtils, (SqlInsertStatement)targetAST, targetASTList);
              mtiAST = mtiASTs[0];
              mtiOldAST = mtiASTs[1];
              if ((mtiAST != null) && (mtiAST.getTemplateUtils() == null)){
                  mtiAST.setTemplateUtils(tgtTemplateUtils);
              }
          }
          // The merged statement goes into the list in place of the insert when a merge happened.
          if (mtiAST == null ) {
              targetASTList.add(targetAST);
          }
          else {
              targetASTList.add(mtiAST);
              // The node's command text becomes the merged statement's text.
              mTargetCommandMap.put(targetNode.getName(), mtiAST.getText());
          }
          // Every original target tree is kept, merged or not, for the OdiRef fallback below.
          allTargetASTList.add(targetAST);
          String targetName = targetNode.getName();
          targetNameMap.put(targetAST, targetName);
          ekmUsage.addTargetName(targetName);
          if (mtiAST != null){
              if (mtiAST.getMapPhysicalNode() == null){
                  mtiAST.setSourcePhysicalNode(targetNode);
              }
             // The merged statement's name joins the replaced statement's name and this target's
             // name with underscores, e.g. merging T2 into T1's insert gives T1_T2, and a later T3
             // gives T1_T2_T3.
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
          // Query trees without an OdiRef get one built for their node and target name.
          if (targetAST != null && targetAST instanceof QueryClause) {
              OdiRef targetOdiRef = (OdiRef)targetAST.getPropertyValue("ODIREF$$$");
              if (targetOdiRef == null) {
                  targetOdiRef = createOdiRef(targetNode, (QueryClause)targetAST, targetName, generatorCtx);
                  targetAST.setPropertyValue("ODIREF$$$", targetOdiRef);
              }
          }
      }
      // The unit's optimizer may combine or drop trees; an empty result leaves the usage without a
      // loading task and without an OdiRef entry.
      MappingGenerationOptimizer optimizer = GenerationUtils.getGenerationOptimizer(exUnit);
      List<AbstractSyntaxTree> optimizedASTList = optimizer.optimizeASTs(targetASTList);
      if (optimizedASTList.size() == 0){
        continue;
      }
      // Trees other than multi-inserts get an OdiRef built for the unit when missing, with a
      // placeholder target name. The first such tree fixes the unit's entry in odiRefs and later
      // ones do not replace it.
      for (AbstractSyntaxTree ast : optimizedASTList) {
          AbstractSyntaxTree odiRefAST = ast;
          if ( odiRefAST != null && !(odiRefAST instanceof SqlMultiInsertStatement)) {
              OdiRef odiRef = (OdiRef)ast.getPropertyValue("ODIREF$$$");
              if (odiRef == null) {
                  odiRef = createOdiRef(exUnit, 
                      odiRefAST instanceof QueryClause ? (QueryClause)odiRefAST: null, 
                          "***Unknown Target Name***", generatorCtx);
                  ast.setPropertyValue("ODIREF$$$", odiRef);
              }
              if (!odiRefs.containsKey(exUnit)) {
                  odiRefs.put(exUnit, odiRef);
              }
          }
      }
      // When no such tree set an entry, the unit falls back to the OdiRef on its first original
      // target tree, which stays null if that tree never got one.
      if (!odiRefs.containsKey(exUnit)){
        AbstractSyntaxTree a = allTargetASTList.get(0);
        OdiRef o = (OdiRef)a.getPropertyValue("ODIREF$$$");
        odiRefs.put(exUnit, o);
      }
      // Target names are registered again from the optimized trees, so a merged statement
      // contributes its joined name.
      for (AbstractSyntaxTree ast : optimizedASTList) {
          String targetName = targetNameMap.get(ast);
          ekmUsage.addTargetName(targetName);
          // Synthesized 11g trees and plain source lists get no loading task here.
          if (!isSynthesized11gAST(ast) && !(ast instanceof SourceASTList)) {
              boolean autoGenerateLoadingTask = true;
              MapPhysicalNode targetNode = ast.getMapPhysicalNode();
              if (targetNode != null) {
                  AbstractComponentKM targetCompKM = (AbstractComponentKM) targetNode.getTargetComponentKM();
                  if (targetCompKM != null) {
                      autoGenerateLoadingTask = targetCompKM.autoGenerateLoadingTask();
                  }
                  // KMs that generate multi-table inserts but do not auto-generate the loading
                  // task insert their own main lines for the target instead.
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
                  // The line name is cut to 400 characters, e.g. Load followed by a long joined
                  // merge name.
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
    // A null tree is treated as not synthesized.
    if (ast == null) {
      return false;
    }
    String synthesized11gASTStr = (String)ast.getPropertyValue("SYNTHESIZED_11G_AST");
    // The property is compared case-insensitively, so true and TRUE both mark the tree.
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
    // Each target's upstream AP nodes must sit directly under the target; in an 11g mapping, an
    // EXPRESSION component whose parent is the target may sit between them. Otherwise a FATAL
    // issue is added to both lists.
    List<MapPhysicalNode> tapTargetNodes = tapUnit.getTargetNodes();
    for (MapPhysicalNode targetNode : tapTargetNodes){
      List<MapPhysicalNode> upstreamAPNodes = targetNode.getUpstreamAPNodes();
      boolean isMultiConnectLKM = false;
      for (MapPhysicalNode apNode : upstreamAPNodes){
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
        // The first upstream AP node with an LKM decides whether the LKM is multi-connect; later
        // AP nodes are not examined.
        ComponentKM lkm = (ComponentKM) apNode.getLKM();
        if (lkm != null){
          isMultiConnectLKM = lkm.isMultiConnectLKM();
          break;
        }
      }
      ComponentKM ikm = (ComponentKM) targetNode.getIKM();
      // A target with an assigned IKM but no multi-connect LKM upstream gets a WARNING, added to
      // both lists.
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
      
    // The node is marked before its upstream nodes are visited, so an upstream node already marked
    // is logged as a circular graph and skipped.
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
      // Upstream nodes of other execution units are skipped; their output trees are expected to be
      // cached already.
      if (upstreamNode.getExecutionUnit() != null
          && !upstreamNode.getExecutionUnit().equals(ekmUsage.getExecutionUnit())) {
        // some upstream nodes may have come from and earlier execution unit, so we do not want to
        // generate a definition for them.
        // their AST should already be cached
        continue;
      }

      // If an upstream node is a target node or transparent AP node, we will not look up its source component KM. 
      if (!upstreamNode.isTAPNode() && !upstreamNode.isTargetNode()) { 
      // Ordinary upstream nodes have their own inputs generated first, recursively, with the tree
      // class their source KM expects.
      ComponentKM upstreamCompKM = GenerationUtils.getSourceComponentKM(upstreamNode, expectedASTClassName);
      String upstreamExpectedASTClassName = upstreamCompKM.getExpectedUpstreamASTClassName();
      upstreamASTList = getUpstreamSourceASTList(generatorCtx, ekmUsage, upstreamNode, upstreamExpectedASTClassName, processedNodes);
      } else {
          // Target and transparent AP nodes are not regenerated; their inputs come from the cache.
          upstreamASTList = getCachedUpstreamSourceASTList(upstreamNode);
      }
      // The upstream node's output is generated from its inputs and cached for reuse by later
      // nodes.
      sourceAST = generateOutputAST(ekmUsage, upstreamNode, upstreamASTList, generatorCtx, expectedASTClassName);
      if (sourceAST != null){
          mOutputASTMap.put(upstreamNode, sourceAST);
      }
    }
    
    List<AbstractSyntaxTree> sourceASTList = new ArrayList<AbstractSyntaxTree>();
    AbstractSyntaxTree combinedAST = null;
    // For each upstream node group, the first cached tree becomes the base and each later tree is
    // passed to base.combineTree; the group contributes the result of the last call, e.g. [A, B]
    // gives A.combineTree(B). Groups whose result is null are left out.
    for (List<MapPhysicalNode> upstreamNodeGroup : upstreamNodeGroups){
      AbstractSyntaxTree previousSourceAST = null;
      combinedAST = null;
      for (MapPhysicalNode upstreamNode : upstreamNodeGroup){
        if (upstreamNode.getExecutionUnit() != null
          && !upstreamNode.getExecutionUnit().equals(ekmUsage.getExecutionUnit())) {
          continue;
        }
        
        // get the output AST from the cache
        sourceAST = mOutputASTMap.get(upstreamNode);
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
      // A node that is neither AP nor target and has upstream connections but received no source
      // trees produces no output; a node without upstream connections is generated without inputs.
      if (!node.isAPNode() && !node.isTargetNode() &&  node.getUpstreamConnectedNodes().size() > 0 && (sourceASTList == null || sourceASTList.size() == 0)) {
      // this node is not at the top of the execution unit and has no source AST's so no output can be
      // generated
      return null;
    }
    ComponentKM compKM = GenerationUtils.getSourceComponentKM(node, expectedASTClassName);
    AbstractSyntaxTree outputAST = null;
    // Every call gets a fresh binding map, so adding the source trees and context here does not
    // affect other nodes.
    Map<String, Object> nodeVariableBindings = getNodeVariableMap(node);
    // bind the source AST's
    nodeVariableBindings.put("upstreamASTList", sourceASTList);    
    nodeVariableBindings.put("generatorContext", genCtx);

    // A new component generator is built per node for its source KM and initialised before
    // generating.
    MapComponentGenerator compGenerator = new MapComponentGenerator(compKM);
    compGenerator.initForGeneration();
    
    outputAST = compGenerator.generateComponent(IKnowledgeModule.ProcessingType.SOURCE, genCtx,
         nodeVariableBindings, sourceASTList, ekmUsage, expectedASTClassName);
    return outputAST;
  }

  public static MapPhysicalNode getProcessingTargetNode(GeneratorContext genCtx) {
    // The node is kept under a fixed context key so generation steps that only hold the context
    // can find the target being processed.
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
    // Upstream nodes without a cached tree are skipped, so the result can be shorter than the
    // node's upstream list.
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
    // Returns a new map on every call, so callers may add entries such as upstreamASTList without
    // affecting other nodes.
    Map<String, Object> localVariables = new LinkedHashMap<String, Object>();
    localVariables.put("component", node.getLogicalComponent());
    localVariables.put("connector", node.getLogicalConnectorPoint());
    localVariables.put("physicalNode", node);
    return localVariables;
  }

	/**
	 * Generates one target node's tree with its target KM. Throws NoAssignedTargetIKM when the
	 * node has no target KM. Returns null when no upstream trees are found; otherwise the
	 * generated tree, or a SourceASTList of the upstream trees when the KM produced none.
	 */
	public AbstractSyntaxTree generateTarget(GeneratorContext generatorCtx,
			ExecutionUnitKMUsage ekmUsage, MapPhysicalNode node)
			throws AdapterException, MappingException, GenerationException,
			GroovyScriptingException {

		ComponentKM compKM = GenerationUtils.getTargetComponentKM(node); // target KM for component
		if (compKM == null) {
			throw new GenerationException("MapGenerator.NoAssignedTargetIKM",
					node.getFullName());
		}
		List<RootIssue> issues = generatorCtx.getIssueList();

		// Validate KnowledgeModule
		doKMValidation(issues, node, compKM);

		// The processing target node is recorded before upstream generation runs.
		setProcessingTargetNode(generatorCtx, node);

		// A fresh visited list starts the upstream walk for this target.
		List<AbstractSyntaxTree> upstreamASTList = getUpstreamSourceASTList(generatorCtx, ekmUsage, node,
						compKM.getExpectedUpstreamASTClassName(),
						new ArrayList<MapPhysicalNode>());
		Map<String, Object> nodeVariableBindings = getNodeVariableMap(node); // all node variables
		// For AP nodes, the stage table name is bound as collTableName.
		if (node.isAPNode()) {
			nodeVariableBindings.put("collTableName",
					node.getStageTableName());
		}

		if ((upstreamASTList != null) && (upstreamASTList.size() != 0)) {

			nodeVariableBindings.put("upstreamASTList", upstreamASTList);
			nodeVariableBindings.put("generatorContext", generatorCtx);

			AbstractSyntaxTree targetAST = null;
			// The expected tree class is null for target generation.
			String expectedASTClassName = null;

			// Call generation Engine to create component's target code
			MapComponentGenerator targetGenerator = new MapComponentGenerator(
					compKM);
			targetGenerator.initForGeneration();

			targetAST = targetGenerator.generateComponent(
					IKnowledgeModule.ProcessingType.TARGET, generatorCtx,
					nodeVariableBindings, upstreamASTList, ekmUsage,
					expectedASTClassName);
			if (targetAST != null) {
				// The KM name is stored on the tree and the tree is cached as this node's output.
				targetAST.setKMName(compKM.getName()); // Store IKM Name on generated AST
				mOutputASTMap.put(node, targetAST);
			}

			/*
			 * ======== Update text/command properties for each node in
			 * mOutputASTMap ========
			 */
			String targetQueryText = "";
			if (targetAST != null) {

				// Make sure we always have one TemplateUtils for target
				// generation
				TemplateUtils tgtTemplateUtils = targetAST.getTemplateUtils();
				// A tree without template utils gets ones built from the KM's target language and
				// the node's execution technology, so later text rendering has one.
				if (tgtTemplateUtils == null) {
					tgtTemplateUtils = new TemplateUtils(node.getAdapter(),
							compKM.getTargetLanguage(),
							node.getExecutionTechnology());
					targetAST.setTemplateUtils(tgtTemplateUtils);
				}

				// The command text is rendered only in debug mode and for trees that are not
				// synthesized 11g; otherwise it stays empty.
				if (!isSynthesized11gAST(targetAST) && GenerationUtils.isDebug()) {
					if (targetAST.hasSourceAndTargetText()) {
						TemplateUtils srcTemplateUtils = targetAST
								.getSourceTemplateUtils();
						targetQueryText = targetAST
								.getSourceText(srcTemplateUtils); // select
																	// query
						targetQueryText += "\n"; //$NON-NLS-1$
						targetQueryText += targetAST
								.getTargetText(tgtTemplateUtils); // target
																	// code
					} else {
						targetQueryText = targetAST
								.getText(tgtTemplateUtils); // target
															// code
															// (only)
					}
				}

				// The insert's multi-table candidacy follows the KM's setting. A filter with
				// aggregation is accepted only when the technology can aggregate the insert or the
				// query has no source reference, i.e. constants only; otherwise generation fails.
				if (targetAST instanceof SqlInsertStatement) {
					SqlInsertStatement insertAST = (SqlInsertStatement) targetAST;
					insertAST.setIsMTICandidate(compKM.getGenerateMTI());
					// Only aggregate when the technology is capable of doing it
					// or there are no source tables (constants only)
					ITechnology techno = ekmUsage.getExecutionUnit()
							.getExecutionTechnology();
					if ((insertAST.getSelectQuery() != null)
							&& insertAST.getSelectQuery()
									.hasFilterWithAggregation()) {
						if (!(insertAST.hasAggregation(techno) || !insertAST
								.getSelectQuery().hasSourceReference())) {
							throw new GenerationException(
									"MapGenerator.TargetGenerationFilterAggregationError", //$NON-NLS-1$
									node.getName());
						}
					}
				}
			}
			// The node's command text is recorded, empty unless rendered in debug mode.
			mTargetCommandMap.put(node.getName(), targetQueryText);

			// When the KM produced no tree, the upstream trees are passed on wrapped in a
			// SourceASTList.
			if (targetAST == null) {
				targetAST = new SourceASTList(upstreamASTList);
			}
			return targetAST;
		}
		int x = 0;
		return null;
	}

	private void doKMValidation(List<RootIssue> issues,
			MapPhysicalNode node, ComponentKM km) {
	}

	/**
	 * Returns a new ArrayExpression built from whereExp in which each child whose text equals a
	 * select item's text is replaced by the alias at that item's index, e.g. a child matching
	 * select item 2 becomes alias 2. Children with no match are kept.
	 */
	private ArrayExpression updateExpression(final TemplateUtils templateUtils,
			final ArrayExpression whereExp, final List<ISelectItem> selectList,
			final List<StringExpression> aliasList)
			throws GenerationException {

		ArrayExpression arrayExp = new ArrayExpression(whereExp);
		Map<String, Object> newhm = new HashMap();
		Map<String, Object> hm = arrayExp.getChildMap();
		for (String key : hm.keySet()) {
			int selIndex = 0;
			Object o = hm.get(key);
			String wexp = null;
			if (o instanceof ArrayExpression) {
				wexp = ((ArrayExpression) o).getText(templateUtils);
			} else if (o instanceof StringExpression) {
				wexp = ((StringExpression) o).getText(templateUtils);
			} else if (o instanceof CorrelatedQuery) {
				wexp = ((CorrelatedQuery) o).getText(templateUtils);
			}
			// Replace a child matching a select item by that item's alias
			for (ISelectItem selectItem : selectList) {
				// The first equal select item wins; selIndex counts the items passed so far.
				if (selectItem.getText(templateUtils).equals(wexp)) {
					StringExpression news = new StringExpression(
							aliasList.get(selIndex));
					newhm.put(key, news);
					break;
				}
				selIndex++;
			}
		}
		hm.putAll(newhm);
		return arrayExp;
	}

	/**
	 * Looks for an earlier insert candidate or multi-insert in targetASTList whose FROM and GROUP
	 * BY texts match the current insert's, regardless of order. On a match both are merged into
	 * one SqlMultiInsertStatement and the method returns it with the matched tree; otherwise it
	 * returns two nulls.
	 */
	private AbstractSyntaxTree[] generateMTI(final TemplateUtils templateUtils,
			final SqlInsertStatement targetAST,
			final List<AbstractSyntaxTree> targetASTList)
			throws GenerationException {

		SqlMultiInsertStatement finalTargetAST = null;
		boolean isInsert = false;
		boolean foundMatch = false;
		SqlQuery currentQuery = null;
		SqlQuery compareQuery = null;
		AbstractSyntaxTree tgtAST = null;

		if (targetAST != null) {

			currentQuery = targetAST.getQuery();
			isInsert = true;

			// Find a target with the exact same from and group by clauses
			boolean setupCurrentList = false;
			List<String> currentFromTextList = new ArrayList<String>();
			List<String> currentGroupByTextList = new ArrayList<String>();

			// The first matching tree ends the search; tgtAST then holds that tree.
			for (AbstractSyntaxTree ast : targetASTList) {
				tgtAST = ast;
				List<String> compareFromTextList = new ArrayList<String>();
				List<String> compareGroupByTextList = new ArrayList<String>();

				// Trees that are neither insert candidates nor multi-inserts are never compared.
				if (tgtAST == null || !((tgtAST instanceof SqlInsertStatement && ((SqlInsertStatement) tgtAST)
						.getIsMTICandidate()) || (tgtAST instanceof SqlMultiInsertStatement))) {
					continue;
				}

				// compare from clauses.
				compareQuery = ((SqlInsertStatement) tgtAST).getQuery();

				for (FromClause fc : compareQuery.getFromList()) {
					compareFromTextList.add(fc.getText(templateUtils));
				}

				for (ArrayExpression gb : compareQuery.getGroupByList()) {
					compareGroupByTextList.add(gb.getText());
				}

				// The current lists are rebuilt for every comparison because the matching below
				// removes entries from them.
				currentFromTextList.clear();
				currentGroupByTextList.clear();
				setupCurrentList = false;
				if (!setupCurrentList) {
					for (FromClause fc : currentQuery.getFromList()) {
						currentFromTextList.add(fc.getText(templateUtils));
					}

					// check group by conditions.
					for (ArrayExpression gb : currentQuery.getGroupByList()) {
						currentGroupByTextList.add(gb.getText());
					}

					setupCurrentList = true;
				}

				List<String> fl1 = new ArrayList<String>();
				List<String> fl2 = new ArrayList<String>();

				fl1.addAll(currentFromTextList);
				fl2.addAll(compareFromTextList);
				// Each equal pair is removed once from both lists; both lists ending empty means
				// the same clauses in any order, e.g. [A, B] against [B, A] matches, while [A, A]
				// against [A, B] leaves A and B over.
				for (String ct : fl1) {
					String currentText = ct;
					fl2.clear();
					fl2.addAll(compareFromTextList);

					for (String pt : fl2) {
						String compareText = pt;
						if (compareText.equals(currentText)) {
							compareFromTextList.remove(pt);
							currentFromTextList.remove(ct);
							break;
						}
					}
				}

				if (currentFromTextList.size() == 0
						&& compareFromTextList.size() == 0) {

					// Without GROUP BY on either side a FROM match suffices; otherwise the GROUP
					// BY texts are matched the same way.
					if (currentGroupByTextList.size() <= 0
							&& compareGroupByTextList.size() <= 0) {
						foundMatch = true;
						break;
					}

					List<String> gl1 = new ArrayList<String>();
					List<String> gl2 = new ArrayList<String>();

					gl1.addAll(currentGroupByTextList);
					gl2.addAll(compareGroupByTextList);

					for (String ct : gl1) {
						String currentText = ct;
						gl2.clear();
						gl2.addAll(compareGroupByTextList);

						for (String pt : gl2) {
							String compareText = pt;

							if (compareText.equals(currentText)) {
								compareGroupByTextList.remove(pt);
								currentGroupByTextList.remove(ct);
								break;
							}
						}
					}

					if (currentGroupByTextList.size() == 0
							&& compareGroupByTextList.size() == 0) {
						foundMatch = true;
						break;
					}
				}
			}
		}

		boolean MTIExist = false;
		List<IConditionItem> compareWhereList = new ArrayList<IConditionItem>();
		List<IConditionItem> currentWhereList = new ArrayList<IConditionItem>();

		// If found target with same sources then add the current target columns and conditions
		if (foundMatch) {

			SqlQuery newQuery;

			// When the match is already a multi-insert, its statement and query are reused;
			// lookup-row and non-ordered join conditions equal to one of the matched query's are
			// dropped from the current conditions.
			if (tgtAST instanceof SqlMultiInsertStatement) {
				MTIExist = true;
				finalTargetAST = (SqlMultiInsertStatement) tgtAST;
				newQuery = ((SqlMultiInsertStatement) tgtAST)
						.getQuery();
				compareWhereList.addAll(compareQuery.getWhereList());
				currentWhereList.addAll(currentQuery.getWhereList());
				for (IConditionItem pwe : compareQuery.getWhereList()) {
					if (pwe instanceof ArrayExpression) {
						if (((ArrayExpression) pwe).isLookupRowMatchCond() || ((ArrayExpression) pwe).isNonOrderedJoinCondition() ) {
							String compareWhereText = pwe.getText(templateUtils);
							for (IConditionItem cwe : currentQuery.getWhereList()) {
								String currentWhereText = cwe.getText(templateUtils);
								if (compareWhereText.equals(currentWhereText)) {
									currentWhereList.remove(cwe);
									break;
								}

							}
						}
					}

				}
				// The matched side's conditions are cleared so they are not added again as columns
				// or as a second insert item.
				compareWhereList.clear();
			} else {
				// Otherwise a new multi-insert is built on a clone of the matched query with its
				// select and where lists emptied.
				finalTargetAST = new SqlMultiInsertStatement();
				newQuery = compareQuery.clone();
				// Clears the select and where expressions
				newQuery.getWhereList().clear();
				newQuery.getSelectList().clear();

				// need to copy the sequence.nextval column and return it
				List<ISelectItem> compareSelectList = compareQuery.getSelectList();

				// Select items holding a non-select child, such as a sequence call, are replaced
				// by their select-item children, each added once.
				for (ISelectItem selectItem : compareSelectList) {
					boolean addItem = true;

					// Check for seq.nextval in the expression
					if (selectItem instanceof ArrayExpression) {
						List<ISelectItem> childSelectList = new ArrayList<ISelectItem>();
						boolean foundSeq = false;
						foundSeq = hasSeq((ArrayExpression) selectItem, childSelectList);

						if (foundSeq) {

							for (ISelectItem childItem : childSelectList) {

								if (!newQuery.getSelectList().contains(childItem)) {
									newQuery.getSelectList().add(childItem);
								}
							}

							addItem = false;
						}
					}

					// Add regular column
					if (addItem) {
						newQuery.getSelectList().add(selectItem);
					}
				} // for

				compareWhereList.addAll(compareQuery.getWhereList());
				currentWhereList.addAll(currentQuery.getWhereList());

				ArrayList<IConditionItem> newWhereList = new ArrayList<IConditionItem>();
				// Lookup-row and non-ordered join conditions equal on both sides stay in the
				// shared query; the rest remain in the two lists to become per-insert WHEN
				// clauses.
				for (IConditionItem pwe : compareQuery.getWhereList()) {
					if (pwe instanceof ArrayExpression) {
						if (((ArrayExpression) pwe).isLookupRowMatchCond() || ((ArrayExpression) pwe).isNonOrderedJoinCondition() ) {
							String compareWhereText = pwe.getText(templateUtils);
							for (IConditionItem cwe : currentQuery.getWhereList()) {
								String currentWhereText = cwe.getText(templateUtils);
								if (compareWhereText.equals(currentWhereText)) {
									compareWhereList.remove(pwe);
									currentWhereList.remove(cwe);
									newWhereList.add(pwe);
									break;
								}

							}
						}
					}

				}
				// Conditions shared by both queries stay in the select query
				newQuery.setWhereList(newWhereList);

				finalTargetAST.setSelectQuery(newQuery);
			}

			List<ISelectItem> currentSelectList = currentQuery
					.getSelectList();
			List<ISelectItem> checkSelectList = new ArrayList(currentSelectList);

			// Current select items are added unless already present, with the same treatment of
			// items holding non-select children.
			for (ISelectItem selectItem : currentSelectList) {
				if (newQuery.getSelectList().contains(selectItem)) {
					continue;
				}

				boolean addItem = true;

				// Check for seq.nextval returned in the expression
				if (selectItem instanceof ArrayExpression) {
					List<ISelectItem> childSelectList = new ArrayList<ISelectItem>();
					boolean foundSeq = false;
					foundSeq = hasSeq(
							(ArrayExpression) selectItem, childSelectList);

					if (foundSeq) {

						for (ISelectItem childItem : childSelectList) {
							if (!newQuery.getSelectList().contains(childItem)) {
								newQuery.getSelectList().add(childItem);
							}
						}

						addItem = false;
					}
				}

				// Add regular column
				if (addItem) {
					newQuery.getSelectList().add(selectItem);
				}
			}

			// Columns referenced by remaining conditions are added to the select list, so the WHEN
			// clauses can refer to them by alias.
			for (IConditionItem whereCondition : compareWhereList) {
				List<ArrayExpression> whereExprList = new ArrayList<ArrayExpression>();
				if (whereCondition instanceof ArrayExpression) {
					whereExprList.add((ArrayExpression) whereCondition);
				} else if (whereCondition instanceof FilterSubQuery) {
					FilterSubQuery query = (FilterSubQuery) whereCondition;
					whereExprList.addAll(query.getRefObjectExpressionList());
					whereExprList.addAll(query.getSubqueryInExpressionList());
				}
				for (ArrayExpression whereExp : whereExprList) {
					Map<String, Object> hm = whereExp.getChildMap();
					for (String key : hm.keySet()) {
						Object o = hm.get(key);
						String wexp = null;
						boolean foundItem = false;
						if (o instanceof ArrayExpression) {
							wexp = ((ArrayExpression) o)
									.getText(templateUtils);
						} else if (o instanceof StringExpression) {
							wexp = ((StringExpression) o)
									.getText(templateUtils);
						} else if (o instanceof CorrelatedQuery) {
							wexp = ((CorrelatedQuery) o).getText(templateUtils);
						}
						for (ISelectItem si : newQuery.getSelectList()) {
							if (si.getText(templateUtils).equals(wexp)) {
								foundItem = true;
								break;
							}
						}
						if (!foundItem && (o instanceof ISelectItem)) {
							newQuery.getSelectList().add((ISelectItem) o);
						}
					}
				}
			}

			for (IConditionItem whereCondition : currentWhereList) {
				List<ArrayExpression> whereExprList = new ArrayList<ArrayExpression>();
				if (whereCondition instanceof ArrayExpression) {
					whereExprList.add((ArrayExpression) whereCondition);
				} else if (whereCondition instanceof FilterSubQuery) {
					FilterSubQuery query = (FilterSubQuery) whereCondition;
					whereExprList.addAll(query.getRefObjectExpressionList());
					whereExprList.addAll(query.getSubqueryInExpressionList());
				}
				for (ArrayExpression whereExp : whereExprList) {
					Map<String, Object> hm = whereExp.getChildMap();
					for (String key : hm.keySet()) {
						Object o = hm.get(key);
						boolean foundItem = false;
						String wexp = null;
						if (o instanceof ArrayExpression) {
							wexp = ((ArrayExpression) o)
									.getText(templateUtils);
						} else if (o instanceof StringExpression) {
							wexp = ((StringExpression) o)
									.getText(templateUtils);
						} else if (o instanceof CorrelatedQuery) {
							wexp = ((CorrelatedQuery) o).getText(templateUtils);
						}
						for (ISelectItem si : newQuery.getSelectList()) {
							if (si.getText(templateUtils).equals(wexp)) {
								foundItem = true;
								break;
							}
						}
						if (!foundItem && (o instanceof ISelectItem)) {
							newQuery.getSelectList().add((ISelectItem) o);
						}
					}
				}
			}

			// Aliases are made unique and the redirection map rebuilt after all columns are in
			// place, before WHEN clauses are rewritten.
			newQuery.generateUniqueAliases();

			// Update the refRedirectionMap so the conditions in the MTI statements can be updated
			newQuery.getRefRedirectionMap(true);

			// Take the SELECT hints of the current query
			if (currentQuery.getSelectHints() != null) {
				// The current query's SELECT hints are added to the merged query.
				newQuery.addSelectHints(currentQuery.getSelectHints());
			}

			List<ISelectItem> newSelectList = newQuery.getSelectList();
			List<StringExpression> newAliasList = newQuery.getAliasList();

			// add an insert item for the matched target
			if (!MTIExist) {
				SqlMultiInsertStatement.InsertItem item1 = finalTargetAST.createInsertItem();
				finalTargetAST.addTargetTable(((SqlInsertStatement) tgtAST).getTargetTable());

				item1.setTargetTable(((SqlInsertStatement) tgtAST).getTargetTable());
				item1.setTargetTableColumns(((SqlInsertStatement) tgtAST).getTargetColumns());

				// Target Columns and aliases list
				List<StringExpression> newExpList = new ArrayList<StringExpression>();
				// Each of the matched query's select items is rewritten in terms of the merged
				// query's aliases, giving the item's column expressions in order.
				for (ISelectItem selectItem : compareQuery.getSelectList()) {

					// now get the new column expression
					StringExpression newExp = getNewExpressionForMTI(selectItem, newSelectList,
							newAliasList, templateUtils);
					newExpList.add(newExp);
				}
				item1.setTargetColumnExpressions(newExpList);

				// Array conditions are rewritten with aliases. For filter subqueries, the IN
				// expressions and the inner array conditions are rewritten and set back on the
				// subquery object.
				List<IConditionItem> newWhenList = new ArrayList<IConditionItem>();
				for (IConditionItem whereExp : compareWhereList) {

					if (whereExp instanceof ArrayExpression) {
						ArrayExpression newWhereExpr = updateExpression(
								templateUtils, (ArrayExpression) whereExp,
								newSelectList, newAliasList);
						newWhenList.add(newWhereExpr);
						continue;
					} else if (whereExp instanceof FilterSubQuery) {
						FilterSubQuery subQuery = (FilterSubQuery) whereExp;

						List<ArrayExpression> newInExpressionList = new ArrayList(subQuery.getSubqueryInExpressionList().size());

						for (ArrayExpression inExpr : subQuery.getSubqueryInExpressionList()) {

							ArrayExpression newExpr = updateExpression(templateUtils, inExpr, newSelectList, newAliasList);
							newInExpressionList.add(newExpr);

						}

						subQuery.setSubqueryInExpressionList(newInExpressionList);

						ArrayList<IConditionItem> newWhereList = new ArrayList(subQuery.getSelectQuery().getWhereList().size());
						for (IConditionItem whereExpr : subQuery.getSelectQuery().getWhereList()) {

							if (whereExpr instanceof ArrayExpression) {
								ArrayExpression newExpr = updateExpression(templateUtils, (ArrayExpression) whereExpr, newSelectList, newAliasList);
								newWhereList.add(newExpr);
							}
						}
						subQuery.getSelectQuery().setWhereList(newWhereList);
						newWhenList.add(subQuery);
					}
				}
				item1.setTargetWhenClauses(newWhenList);

			}

			// An insert item for the current target is added in every merge, with its columns and
			// WHEN clauses rewritten the same way.
			SqlMultiInsertStatement.InsertItem item2 = finalTargetAST.createInsertItem();
			finalTargetAST.addTargetTable(targetAST.getTargetTable());

			item2.setTargetTable(targetAST.getTargetTable());
			item2.setTargetTableColumns(targetAST.getTargetColumns());

			// Target Columns and aliases list
			List<StringExpression> newExpList1 = new ArrayList<StringExpression>();
			for (ISelectItem selectItem : currentSelectList) {

				// now get the new column expression
				StringExpression newExp = getNewExpressionForMTI(selectItem, newSelectList,
						newAliasList, templateUtils);
				newExpList1.add(newExp);

			}
			item2.setTargetColumnExpressions(newExpList1);

			List<IConditionItem> newWhenList1 = new ArrayList<IConditionItem>();
			for (IConditionItem whereExp : currentWhereList) {

				if (whereExp instanceof ArrayExpression) {
					ArrayExpression newWhereExpr = updateExpression(
							templateUtils, (ArrayExpression) whereExp,
							newSelectList, newAliasList);
					newWhenList1.add(newWhereExpr);
					continue;
				} else if (whereExp instanceof FilterSubQuery) {

					FilterSubQuery subQuery = (FilterSubQuery) whereExp;

					List<ArrayExpression> newInExpressionList = new ArrayList(subQuery.getSubqueryInExpressionList().size());

					for (ArrayExpression inExpr : subQuery.getSubqueryInExpressionList()) {

						ArrayExpression newExpr = updateExpression(templateUtils, inExpr, newSelectList, newAliasList);
						newInExpressionList.add(newExpr);

					}

					subQuery.setSubqueryInExpressionList(newInExpressionList);

					ArrayList<IConditionItem> newWhereList = new ArrayList(subQuery.getSelectQuery().getWhereList().size());
					for (IConditionItem whereExpr : subQuery.getSelectQuery().getWhereList()) {

						if (whereExpr instanceof ArrayExpression) {
							ArrayExpression newExpr = updateExpression(templateUtils, (ArrayExpression) whereExpr, newSelectList, newAliasList);
							newWhereList.add(newExpr);
						}
					}
					subQuery.getSelectQuery().setWhereList(newWhereList);
					newWhenList1.add(subQuery);

				}
			}
			item2.setTargetWhenClauses(newWhenList1);

			JAVA_LOGGER.fine("            MTI: " + finalTargetAST.getText(templateUtils)); //$NON-NLS-1$

			// The matched tree is removed here; the caller adds the merged statement in its place.
			targetASTList.remove(tgtAST);

			return new AbstractSyntaxTree[] { finalTargetAST, tgtAST };
		}

		return new AbstractSyntaxTree[] { finalTargetAST, null };
	}

	/**
	 * A child that is not a select item sets the flag. An ArrayExpression child is examined
	 * recursively and its result assigned to the flag, adding either the child itself or its
	 * collected children to items; other select-item children are added directly.
	 */
	private boolean hasSeq(ArrayExpression exp, List<ISelectItem> items) {
		boolean foundSeq = false;
		Map<String, Object> hm = exp.getChildMap();
		for(String key: hm.keySet()) {
			Object o = hm.get(key);
			if(!(o instanceof ISelectItem)) {
				foundSeq = true;
			}
			else if (o instanceof ArrayExpression) {
				List<ISelectItem> childList = new ArrayList<ISelectItem>();
				foundSeq = hasSeq((ArrayExpression)o, childList);
				if(!foundSeq) {
					items.add((ISelectItem) o);
				}
				else {
					items.addAll(childList);
				}
			}
			else {
				items.add((ISelectItem) o);
			}
		}
		return foundSeq;
	}

	/**
	 * An item present in the merged select list becomes its alias. An array expression is copied
	 * with each select-item child rewritten recursively, then rendered to text. Anything else is
	 * rendered as it is, e.g. UPPER of merged column 3 becomes UPPER of alias 3.
	 */
	private StringExpression getNewExpressionForMTI(ISelectItem exp, List<ISelectItem> newSelectList,
			List<StringExpression> newAliasList, TemplateUtils templateUtils) throws GenerationException {
		int selIndex = newSelectList.indexOf(exp);

		if (selIndex > -1) {
			StringExpression newExp = newAliasList.get(selIndex);
			return newExp;
		}

		if (exp instanceof ArrayExpression) {

			HashMap<String, Object> newhm = new HashMap<String, Object>();

			ArrayExpression exp1 = new ArrayExpression((ArrayExpression) exp);

			Map<String, Object> hm = exp1.getChildMap();
			for(String key: hm.keySet()) {
				Object o = hm.get(key);
				if(o instanceof ISelectItem) {
					StringExpression newExp = getNewExpressionForMTI((ISelectItem)o, newSelectList, newAliasList,
							templateUtils);
					newhm.put(key, newExp);
				}
				else {
					newhm.put(key, o);
				}
			}

			if (newhm.size() > 0) {
				exp1.setChildMap(newhm);
			}

			StringExpression newExp = new StringExpression(exp1.getText(templateUtils), exp.getMappingObject());

			return newExp;

		}

		return new StringExpression(exp.getText(templateUtils), exp.getMappingObject());
	}

    public String getTargetCommandText(String targetName) {
        // Returns the text recorded for the node name during the last generation, which is debug
        // text or merged text; null for a name never recorded.
        return mTargetCommandMap.get(targetName);
    }

    static OdiRef createOdiRef(ExecutionUnit exUnit, QueryClause theQuery, String targetName,
        GeneratorContext generatorContext) throws GenerationException {
        // Builds an OdiRef for a whole execution unit, used when a tree has no node-level OdiRef.
        return new OdiRef(exUnit, theQuery, targetName, generatorContext);
    }

    public static OdiRef createOdiRef(MapPhysicalNode node, QueryClause theQuery,
        String targetName, GeneratorContext generatorContext) throws GenerationException {
        // Builds an OdiRef for one physical node and its query.
        return new OdiRef(node, theQuery, targetName, generatorContext);
    }

    /**
     * Registry used to turn the generated session into its repository object form for simulation.
     */
    private DwgObjectBridgeRegistry mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();

    public String generateSessionXML(OdiInstance pOdiInstance, MapPhysicalDesign pSpec,
        IContext executionContext, List<RootIssue> pIssues)
        throws AdapterException, MappingException, GenerationException,
        GroovyScriptingException {
        // Same as the five-argument form with debug off, so no session GUID issue is added.
        return generateSessionXML(pOdiInstance, pSpec, executionContext, pIssues, false);
    }

    /**
     * Generates and persists a session, converts it inside a transaction to its repository object,
     * simulates the agent phase and returns the XML output; the session is removed again in the
     * finally block.
     */
    public String generateSessionXML(OdiInstance pOdiInstance, MapPhysicalDesign pSpec,
        IContext executionContext, List<RootIssue> pIssues, boolean debug)
        throws AdapterException, MappingException, GenerationException,
        GroovyScriptingException {
        // An explicit context wins; otherwise the design's own execution context is used.
        final OdiSession session =
            generateSession(pOdiInstance, pSpec,
                (executionContext != null) ? executionContext : pSpec.getExecutionContext(),
                pIssues);

        // Adds the generated session
        // guid
        if (debug && pIssues != null && session != null) {
            RootIssue newIssue = new RootIssue(RootIssue.Level.INFO, session.getGlobalId(), "SESSION_GUID");
            pIssues.add(newIssue);
            newIssues.add(newIssue);
        }

        // Stays empty when the callback fails and its failure is recorded as an issue.
        String result = "";

        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();
        TransactionalDwgObjectTemplate template =
            new TransactionalDwgObjectTemplate(pOdiInstance, defaultTransactionDefinition);
        try {
            result =
                    (String) template.execute(new IWorkRepositoryDwgObjectCallback() {
                        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                            DwgConnectConnection pWorkRepository) {
                            try {
                                // The entity manager is flushed before the session is converted.
                                pOdiInstance.getTransactionalEntityManager().flush();
                                // A failed generation yields an empty string instead of XML.
                                if (session == null) {
                                    return "";
                                }
                                // Convert to dwg object, run agent step to get
                                // xml.
                                IDwgObjectBridge bridge =
                                    mBridgeRegistry.getDwgObjectBridge(session.getClass());
                                DwgObject dwgSourceObject =
                                    bridge.getDwgObject((IRepositoryEntity) session,
                                        pMasterRepository, pWorkRepository, pSecurityToken);
                                SnpSession snpSession = (SnpSession) dwgSourceObject;
                                OdiGenerationSimulation gs =
                                    new OdiGenerationSimulation(snpSession.getRepositoryConnection(),
                                        snpSession.getSecurityConnection(),
                                        snpSession.getSecurityToken());
                                gs.doPhaseAgent(snpSession);
                                OdiSessionXMLOutputter sxo =
                                    new OdiSessionXMLOutputter(session);
                                return sxo.getOutputResult();
                            } catch (RuntimeException ex) {
                                if (pIssues == null) {
                                    throw ex;
                                }
                                RootIssue newIssue = new RootIssue(ex);
                                pIssues.add(newIssue);
                                newIssues.add(newIssue);
                            } catch (Exception e) {
                                ByteArrayOutputStream b = new ByteArrayOutputStream();
                                PrintStream p = new PrintStream(b);
                                e.printStackTrace(p);
                                JAVA_LOGGER.warning(b.toString());

                                if (pIssues == null) {
                                    throw new RuntimeException(e);
                                }
                                RootIssue newIssue = new RootIssue(e);
                                pIssues.add(newIssue);
                                newIssues.add(newIssue);
                            }
                            return "";
                        }
                    });
        } finally {
            // The session exists only to produce the XML, so it is removed even when simulation
            // failed.
            if (session != null) {
                OdiAdapter adapter = OdiAdapter.getInstance(pOdiInstance.getTransactionalEntityManager());
                adapter.remove(session);
            }
        }

        return result;
    }

    /**
     * Checks if the user has the permission to generate the entity.
     * 
     * @param pOdiInstance
     * @param entity
     * @throws PermissionDeniedException
     * @throws InvalidAuthenticationAPIUsageException
     * @throws AdapterException
     */
    void checkPermission(OdiInstance pOdiInstance, IRepositoryEntity entity)
        throws PermissionDeniedException, InvalidAuthenticationAPIUsageException,
        AdapterException {
        // A null entity passes without any check.
        if (entity == null) {
            return;
        }
        // Get security manager reference.
        oracle.odi.core.security.SecurityManager sm = pOdiInstance.getSecurityManager();
        sm.checkPermission(entity, PermissionType.GENERATE);
    }

    private boolean isJournalizationIKMCallGlobal(ExecutionUnitKMUsage.ComponentKMLineUsage pLineUsage,
        ExecutionUnit pExUnit) {
        // Only IKM lines can qualify; the execution unit is not consulted.
        if (pLineUsage.getLine() instanceof OdiIKMLine) {
            return ((OdiIKMLine) pLineUsage.getLine()).isGeneratedIfJrnTableInInterface();
        }
        return false;
    }

    private boolean isJournalizationIKMCallDataSets(ExecutionUnitKMUsage.ComponentKMLineUsage pLineUsage,
        ExecutionUnit pExUnit) {
        // Only IKM lines can qualify, through their staging-area journalizing flag.
        if (pLineUsage.getLine() instanceof OdiIKMLine) {
            return ((OdiIKMLine) pLineUsage.getLine()).isGeneratedIfJrnTableInStagingArea();
        }
        return false;
    }

    private boolean isJournalizationLKMCall(ExecutionUnitKMUsage.ComponentKMLineUsage pLineUsage,
        ExecutionUnit pExUnit) {
        // Only LKM lines can qualify, through their source-set journalizing flag.
        if (pLineUsage.getLine() instanceof OdiLKMLine) {
            return ((OdiLKMLine) pLineUsage.getLine()).isGeneratedIfJrnTableInSourceSet();
        }
        return false;
    }

    private boolean isTemporaryIndexCall(ExecutionUnitKMUsage.ComponentKMLineUsage pLineUsage) {
        boolean result = false;
        // A line qualifies when its temporary index location is anything other than NONE.
        if (pLineUsage.getLine() instanceof ComponentKMLine) {
            result =
                    pLineUsage.getLine().getTemporaryIndexLoc() != ComponentKMLine.TemporaryIndexLocation.NONE;
        }

        return result;
    }

    /**
     * Decides whether a line is a CKM include. It qualifies when its KM is a multi-connect IKM or
     * the unit contains a target, and its trimmed text starts with the include directive opener
     * and contains INCLUDE. The node's check type and delete flag are recorded as a side effect.
     */
    private boolean isFlowStaticCall(ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
        ExecutionUnit exUnit) throws MappingException {
        boolean shouldCheckExpression = false;
        ComponentKMLine line = lineUsage.getLine();
        if(line instanceof ComponentKMLine) {
	         ComponentKM<?> km = line.getComponentKM();
	         if(km != null) shouldCheckExpression = km.isMultiConnectIKM();
        }

        if (!shouldCheckExpression) {
           shouldCheckExpression = exUnit.containsTarget();
        }

          
        if (shouldCheckExpression) {
            String txt = line.getTargetExpressionText();
            if (txt == null)
                return false;
            // Matching is case-insensitive through upper-casing, e.g. text starting with the
            // include directive and naming CKM_FLOW and DELETE_ERRORS records F and true.
            if (txt.toUpperCase().trim().startsWith("<%@")) {
                if (txt.toUpperCase().trim().indexOf("INCLUDE") > 0) {
                    Map<String, Object> lineVars = lineUsage.getVariableMap();
                    MapPhysicalNode node = (MapPhysicalNode) lineVars.get("physicalNode");
                    // Earlier entries are removed, so a node whose text names neither STATIC nor
                    // FLOW ends with no check type.
                    mCKMInitErrTypes.remove(node);
                    mCKMDeleteErrors.remove(node);
                    // STATIC is tested before FLOW, so text naming both records S.
                    if (txt.toUpperCase().trim().indexOf("KCM_STATIC") > 0
                        || txt.toUpperCase().trim().indexOf("CKM_STATIC") > 0)
                        mCKMInitErrTypes.put(node, "S");
                    else if (txt.toUpperCase().trim().indexOf("KCM_FLOW") > 0
                        || txt.toUpperCase().trim().indexOf("CKM_FLOW") > 0)
                        mCKMInitErrTypes.put(node, "F");

                    if (txt.toUpperCase().trim().indexOf("DELETE_ERRORS") > 0)
                        mCKMDeleteErrors.put(node, true);
                    else
                        mCKMDeleteErrors.put(node, false);
                    // Text with the directive opener but no INCLUDE returns false and leaves the
                    // node's entries untouched.
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Expands CKM lines for a blueprint step without a parent task, executable step or KM usage,
     * using the node's CKM and current flow constraints.
     */
    private int createSessionBlueprintTasksForCKM(ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
        IProcedureLine.LineType lineType, int taskIndex, OdiSessionBlueprintStep blueprintStep,
        OdiTechnology.ExecutionChannel exChannel, String exUnitDataServerName, String exUnitLogSchemaName,
        String exUnitContextCode, OdiInstance pOdiInstance, ExecutionUnit exUnit)
        throws GenerationException, AdapterException, MappingException {
        AbstractSyntaxTree lineAST = lineUsage.getASTObject();
        Map<String, Object> lineVars = lineUsage.getVariableMap();
        MapPhysicalNode targetNode = (MapPhysicalNode) lineVars.get("physicalNode");
        // A target node without a check KM cannot be expanded and raises NoAssignedCKM.
        ComponentKM ckm = (ComponentKM) targetNode.getCheckKM();
        if (ckm == null)
            throw new GenerationException("MapGenerator.NoAssignedCKM",
                targetNode.getFullName());

        mCKMConstraints.remove(targetNode);
        DatastoreConstraint[] dc =
            targetNode.getLogicalComponent().getFlowConstraints();
        mCKMConstraints.put(targetNode, dc);

        List<ComponentKMLine> ckmlines = ckm.getAllLines(true);

        taskIndex =
                generateCKMLines(lineType, null, taskIndex, null, exChannel, exUnitDataServerName,
                    exUnitLogSchemaName, exUnitContextCode, pOdiInstance, ckmlines, targetNode,
                    lineAST, null);

        return taskIndex;
    }

    /**
     * Expands a CKM include into tasks for the target node. For flow checks that delete errors,
     * the target must have a key, either a PK or AK with columns or a key-indicator attribute;
     * otherwise NoPKDefinedOnTarget is raised.
     */
    private int createStepTasksForCKM(ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
        IProcedureLine.LineType lineType, IStepTask parentStepTask, int taskIndex,
        IExecutableStep step, OdiTechnology.ExecutionChannel exChannel, String exUnitDataServerName,
        String exUnitLogSchemaName, String exUnitContextCode, OdiInstance pOdiInstance,
        ExecutionUnit exUnit) throws GenerationException, AdapterException,
        MappingException {
        AbstractSyntaxTree lineAST = lineUsage.getASTObject();
        Map<String, Object> lineVars = lineUsage.getVariableMap();
        ExecutionUnitKMUsage ekmUsage = lineUsage.getKMUsage();
        MapPhysicalNode targetNode = (MapPhysicalNode) lineVars.get("physicalNode");
        boolean pkColFound = false;
        // The key check runs only for flow checks; static checks skip it.
        if ("F".equals(mCKMInitErrTypes.get(targetNode))) {
            boolean deleteErrors = mCKMDeleteErrors.get(targetNode).booleanValue();
            IDataStore dataStore = (IDataStore) targetNode.getLogicalComponent().getBoundObject();
            for (IKey key : dataStore.getKeys()) {
                if (!key.isPK() && !key.isAK()) {
                    continue;
                }
                List<? extends IColumn> keyCols = key.getColumns();
                if (keyCols != null && keyCols.size() != 0) {
                    pkColFound = true;
                    break;
                }
            }
            DataStorageDelegate dsComp = (DataStorageDelegate) targetNode.getLogicalComponent().getDelegate();

            for (MapAttribute att : dsComp.getAttributes()) {
                if (att.isKeyIndicator()) {
                    pkColFound = true;
                    break;
                }
            }

            if (deleteErrors && !pkColFound) {
                throw new GenerationException("MapGenerator.NoPKDefinedOnTarget");
            }
        }
        ComponentKM ckm = (ComponentKM) targetNode.getCheckKM();
        if (ckm == null)
            throw new GenerationException("MapGenerator.NoAssignedCKM",
                targetNode.getFullName());

        // The OdiRef comes from the line's tree, else from the unit entry, and receives the node's
        // check type and CKM before the lines are expanded.
        OdiRef odiRef = (lineAST == null) ? null : (OdiRef) lineAST.getPropertyValue("ODIREF$$$");

        if (odiRef == null) {
            odiRef = odiRefs.get(exUnit);
        }
        odiRef.setCtType(mCKMInitErrTypes.get(targetNode));
        odiRef.setCurrentTaskKM(ckm);

        // The constraints are stored before expansion because toCheckCKMConstraints reads them for
        // each key, reference and condition.
        DatastoreConstraint[] dc =
            targetNode.getLogicalComponent().getFlowConstraints();
        mCKMConstraints.put(targetNode, dc);

        List<ComponentKMLine> ckmlines = ckm.getAllLines(true);

        taskIndex =
                generateCKMLines(lineType, parentStepTask, taskIndex, step, exChannel,
                    exUnitDataServerName, exUnitLogSchemaName, exUnitContextCode, pOdiInstance,
                    ckmlines, targetNode, lineAST, ekmUsage);

        return taskIndex;
    }

    /**
     * Selects indexes whose target GUID list holds the line's physical node or its base node.
     * ON_TARGET lines search the target list, all other lines the source list.
     */
    private List<TemporaryIndex> getTemporaryIndexes(
        ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage, ExecutionUnit exUnit,
        GeneratorContext generatorCtx) {
        List<TemporaryIndex> result = new ArrayList<TemporaryIndex>();
        MapPhysicalNode node = (MapPhysicalNode) lineUsage.getRawVariableValue("physicalNode");
        String guid = node.getGUID();
        String base_guid = null;
        MapPhysicalNode baseNode =
            (MapPhysicalNode) lineUsage.getRawVariableValue("baseNode");

        if (baseNode != null) {
            base_guid = baseNode.getGUID();
        }

        List<TemporaryIndex> indexList =
            (List<TemporaryIndex>) generatorCtx.getObject("indexOnSourceList");

        if ((lineUsage.getLine() instanceof ComponentKMLine) &&
            (lineUsage.getLine().getTemporaryIndexLoc() == ComponentKMLine.TemporaryIndexLocation.ON_TARGET)) {
            indexList = (List<TemporaryIndex>) generatorCtx.getObject("indexOnTargetList");
        }

        for (TemporaryIndex index : indexList) {
            if ((index.getTargetGuidList().contains(guid)) ||
                ((base_guid != null) && (index.getTargetGuidList().contains(base_guid)))) {
                result.add(index);
            }
        }

        return result;
    }

    /**
     * Generate the step task of the temporary index create/drop task.
     * 
     * @param lineUsage
     *            the temporary index line.
     * @param lineType
     *            the line type of step task
     * @param parentStepTask
     *            the parent step task
     * @param taskIndex
     *            the step task index
     * @param step
     *            the executable step
     * @param exChannel
     *            execution channel
     * @param exUnitDataServerName
     *            staging data server
     * @param exUnitLogSchemaName
     *            the logical schema as which execution
     * @param exUnitContextCode
     *            execution context
     * @param pOdiInstance
     *            current odi instance
     * @param exUnit
     *            the current execution unit.
     * @param spec
     *            mapping design.
     * @param generatorCtx
     *            generator context
     * @return the next task index.
     * @throws GenerationException
     * @throws AdapterException
     */
    private int createStepTaskForTemporaryIndex(ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
        IProcedureLine.LineType lineType, IStepTask parentStepTask, int taskIndex,
        IExecutableStep step, OdiTechnology.ExecutionChannel exChannel, String exUnitDataServerName,
        String exUnitLogSchemaName, String exUnitContextCode, OdiInstance pOdiInstance,
        ExecutionUnit exUnit, MapPhysicalDesign spec, GeneratorContext generatorCtx)
        throws GenerationException, AdapterException {
        AbstractSyntaxTree lineAST = lineUsage.getASTObject();
        // The OdiRef comes from the line's tree, else from the unit entry.
        OdiRef odiRef = (lineAST == null) ? null : (OdiRef) lineAST.getPropertyValue("ODIREF$$$");

        if (odiRef == null) {
            odiRef = odiRefs.get(exUnit);
        }

        List<TemporaryIndex> indexes = getTemporaryIndexes(lineUsage, exUnit, generatorCtx);

        // One task per index: the OdiRef is pointed at the index and RECALCULATE_VARS is set on
        // the line variables before the task is built; the index is cleared afterwards. An empty
        // list returns the index unchanged.
        for (TemporaryIndex index : indexes) {

            odiRef.setTemporaryIndex(index);
            Map<String, Object> variableMap = lineUsage.getVariableMap();
            TemplateParserBase.addTemplateParserOptionToVars(variableMap,
                "RECALCULATE_VARS", Boolean.TRUE);
            createStepTask(lineUsage, lineType, parentStepTask, taskIndex, step, exChannel,
                exUnitDataServerName, exUnitLogSchemaName, exUnitContextCode, pOdiInstance,
                exUnit, spec, mTemplateParser, exUnit.getAdapter());
            taskIndex = taskIndex + 10;
            odiRef.setTemporaryIndex(null);
        }
        return taskIndex;
    }

    /**
     * Helper method for CKM to generate a substitution task for the specified lines
     * 
     * @param lines CKM lines to group into blocks and generate
     * @return the task index following the generated tasks
     */
    private int generateCKMLines(IProcedureLine.LineType lineType, 
                                 IStepTask taskParent, 
                                 int taskStart, 
                                 IExecutableStep exStep, 
                                 OdiTechnology.ExecutionChannel exStepType, 
                                 String executionTarget, 
                                 String physicalSchema, 
                                 String logicalSchema, 
                                 String context, 
                                 OdiInstance odiInstance, 
                                 List<ComponentKMLine> lines, 
                                 MapPhysicalNode targetNode, 
                                 AbstractSyntaxTree genLineAST, 
                                 ExecutionUnitKMUsage executionUnitKMUsage) throws AdapterException, 
                                                                                          GenerationException, 
                                                                                          MappingException {
        // Splits the lines into runs of the same check kind and dispatches each run by the kind of
        // its first line. When tasks were created, the step's maximum error count is taken from
        // the target component's properties.
        Iterator itBlockList = null;
        Iterator itLineTrtBlock = null;

        Collection theBlockList = buildCKMBlockList(lines);
        Collection lineBlock = null;
        OdiCKMLine line = null;

        OdiTemplateParser templateParser = new OdiTemplateParser();

        int oldTaskIndex = taskStart;
        
        itBlockList = theBlockList.iterator();
        while (itBlockList.hasNext()) {
            lineBlock = (Collection)itBlockList.next();
            itLineTrtBlock = lineBlock.iterator();
            if (itLineTrtBlock.hasNext()) {
                line = (OdiCKMLine)itLineTrtBlock.next();
                if (line.isPrimaryKeyCheck()) {
                    taskStart = generateCKMPK(lineType, taskParent, taskStart, exStep,
                                              exStepType, executionTarget, physicalSchema,
                                              logicalSchema, context, odiInstance,
                                              lineBlock, targetNode, genLineAST,
                                              executionUnitKMUsage, templateParser);
                } else if (line.isAlternativeKeyCheck()) {
                    taskStart = generateCKMAK(lineType, taskParent, taskStart, exStep,
                                              exStepType, executionTarget, physicalSchema,
                                              logicalSchema, context, odiInstance,
                                              lineBlock, targetNode, genLineAST,
                                              executionUnitKMUsage, templateParser);
                } else if (line.isConditionCheck()) {
                    taskStart = generateCKMCond(lineType, taskParent, taskStart, exStep,
                                                exStepType, executionTarget, physicalSchema,
                                                logicalSchema, context, odiInstance,
                                                lineBlock, targetNode, genLineAST,
                                                executionUnitKMUsage, templateParser);
                } else if (line.isReferenceCheck()) {
                    taskStart = generateCKMFK(lineType, taskParent, taskStart, exStep,
                                              exStepType, executionTarget, physicalSchema,
                                              logicalSchema, context, odiInstance,
                                              lineBlock, targetNode, genLineAST,
                                              executionUnitKMUsage, templateParser);
                } else if (line.isMandatoryCheck()) {
                    taskStart = generateCKMNotNull(lineType, taskParent, taskStart, exStep,
                                                   exStepType, executionTarget,
                                                   physicalSchema, logicalSchema, context,
                                                   odiInstance, lineBlock, targetNode,
                                                   genLineAST, executionUnitKMUsage, templateParser);
                } else if (line.isDeleteErrors()) {
                    taskStart = generateCKMErrDel(lineType, taskParent, taskStart, exStep,
                                                  exStepType, executionTarget, physicalSchema,
                                                  logicalSchema, context, odiInstance,
                                                  lineBlock, targetNode, genLineAST,
                                                  executionUnitKMUsage, templateParser);
                } else {
                    taskStart = generateCKMGlobal(lineType, taskParent, taskStart, exStep,
                                                  exStepType, executionTarget, physicalSchema,
                                                  logicalSchema, context, odiInstance,
                                                  lineBlock, targetNode, genLineAST,
                                                  executionUnitKMUsage, templateParser);
                }
            }
        }

        // A missing or negative count, or a property read that throws, leaves the step's limit
        // unchanged.
        if (oldTaskIndex != taskStart) {
            Integer pMaxErrorCount = null;
            boolean asPrecentage = false;

            try {
                pMaxErrorCount = targetNode.getLogicalComponent().getIntPropertyValue("MAXIMUM_NUMBER_OF_ERRORS_ALLOWED");
                asPrecentage = targetNode.getLogicalComponent().getBooleanPropertyValue("INTEGRATION_ERRORS_AS_PERCENTAGE_%");
            } catch (Exception e) {
                // Nothing to do
            }

            if (pMaxErrorCount != null && pMaxErrorCount >= 0) {
                exStep.setMaxErrorCount(pMaxErrorCount);
                exStep.setMaxErrorCountAsPercentage(asPrecentage);
            }
        }
        return taskStart;
    }

    /**
     * Helper method to build a composite list to group lines
     * that need to run togehter as part of a substitution task
     * 
     * @param lineCollection
     * @return list of collection of lines
     */
    private Collection buildCKMBlockList(Collection lineCollection) {
        // Groups consecutive lines of the same kind, keeping their order, e.g. PK, PK, CK, PK
        // gives blocks [PK, PK], [CK] and [PK], so one kind can appear in separate blocks.
        Collection internBlockCollection = new Vector();
        Iterator it = null;
        OdiCKMLine line = null;
        Collection LineBlock = new Vector();
        String KCMflag = "";
        String KCMflagTmp = "";

        it = lineCollection.iterator();
        while (it.hasNext()) {
            line = (OdiCKMLine)it.next();
            KCMflagTmp = "";

            if (line.isPrimaryKeyCheck()) {
                KCMflagTmp = "PK";
            } else if (line.isAlternativeKeyCheck()) {
                KCMflagTmp = "AK";
            } else if (line.isConditionCheck()) {
                KCMflagTmp = "CK";
            } else if (line.isReferenceCheck()) {
                KCMflagTmp = "FK";
            } else if (line.isMandatoryCheck()) {
                KCMflagTmp = "NN";
            } else if (line.isPrimaryKeyCheck()) {
                KCMflagTmp = "PK";
            } else if (line.isDeleteErrors()) {
                KCMflagTmp = "ED";
            } else {
                KCMflagTmp = "GL";
            }

            // A line of the same kind as the previous one extends the current block; a new kind
            // closes it and starts another.
            if (KCMflag.equals(KCMflagTmp)) {
                LineBlock.add(line);
            } else {
                if (LineBlock.size() > 0) {
                    internBlockCollection.add(LineBlock);
                }
                LineBlock = new Vector();
                LineBlock.add(line);
                KCMflag = KCMflagTmp;
            }
        }
        // The last open block is added after the loop, since no later kind change closes it.
        if (LineBlock.size() > 0) {
            internBlockCollection.add(LineBlock);
        } //add the last block

        return internBlockCollection;
    }

    // BEGINPK
    /**
     * Helper method used to generate a task for PK in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMPK(IProcedureLine.LineType lineType, 
                              IStepTask taskParent, 
                              int taskStart, 
                              IExecutableStep exStep, 
                              OdiTechnology.ExecutionChannel exStepType, 
                              String executionTarget, 
                              String physicalSchema, 
                              String logicalSchema, 
                              String context, 
                              OdiInstance odiInstance, 
                              Collection lineBlock, 
                              MapPhysicalNode targetNode, 
                              AbstractSyntaxTree genLineAST, 
                              ExecutionUnitKMUsage executionUnitKMUsage, 
                              OdiTemplateParser templateParser) throws AdapterException, 
                                                                                GenerationException, 
                                                                                MappingException {
        // For each PK whose constraint check is enabled and whose flow or static flag matches the
        // node's check type, the OdiRef's current PK is set. Every block line that passes its
        // generation conditions then becomes a task, numbered 10 apart.
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();
        IKey key;

        OdiRef odiRef =
            genLineAST == null ? null : (OdiRef)genLineAST.getPropertyValue("ODIREF$$$");
        if (odiRef == null) {
            odiRef = odiRefs.get(executionUnit);
        }

        IDataStore dataStore =
            (IDataStore)targetNode.getLogicalComponent().getBoundObject();

        for (Iterator i = dataStore.getKeys().iterator(); i.hasNext(); ) {
            key = (IKey)i.next();
            if (key.isPK()) {
                if (toCheckCKMConstraints(targetNode, key.getName(), "PK")) {
                    if ((key.isFlowCheckEnabled() &&
                         "F".equals(mCKMInitErrTypes.get(targetNode))) ||
                        (key.isStaticCheckEnabled() &&
                         "S".equals(mCKMInitErrTypes.get(targetNode)))) {
                        odiRef.setCurrentPK(key);
                        for (Iterator itLineBlock = lineBlock.iterator();
                             itLineBlock.hasNext(); ) {
                            OdiCKMLine ckmLine =
                                (OdiCKMLine)itLineBlock.next();
                            ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                            if (lineUsage != null) {
                                createStepTask(lineUsage, lineType,
                                               taskParent, taskStart, exStep,
                                               exStepType, executionTarget,
                                               physicalSchema, logicalSchema,
                                               context, odiInstance,
                                               executionUnit,
                                               targetNode.getPhysicalDesign(),
                                               templateParser,
                                               executionUnit.getAdapter());
                                taskStart += 10;
                            }
                        }
                    }
                }
            }
        }
        return taskStart;
    }
    // ENDPK

    // BEGINAK
    /**
     * Helper method used to generate a task for AK in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMAK(IProcedureLine.LineType lineType, 
                              IStepTask taskParent, 
                              int taskStart, 
                              IExecutableStep exStep, 
                              OdiTechnology.ExecutionChannel exStepType, 
                              String executionTarget, 
                              String physicalSchema, 
                              String logicalSchema, 
                              String context, 
                              OdiInstance odiInstance, 
                              Collection lineBlock, 
                              MapPhysicalNode targetNode, 
                              AbstractSyntaxTree genLineAST, 
                              ExecutionUnitKMUsage executionUnitKMUsage, 
                              OdiTemplateParser templateParser) throws AdapterException, 
                                                                                GenerationException, 
                                                                                MappingException {
        // Same as the PK case for alternate keys, with the key's columns also handed to the
        // OdiRef.
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();
        IKey key;

        OdiRef odiRef =
            genLineAST == null ? null : (OdiRef)genLineAST.getPropertyValue("ODIREF$$$");
        if (odiRef == null) {
            odiRef = odiRefs.get(executionUnit);
        }

        IDataStore dataStore =
            (IDataStore)targetNode.getLogicalComponent().getBoundObject();

        for (Iterator i = dataStore.getKeys().iterator(); i.hasNext(); ) {
            key = (IKey)i.next();
            if (key.isAK()) {
                if (toCheckCKMConstraints(targetNode, key.getName(), "AK")) {
                    if ((key.isFlowCheckEnabled() &&
                         "F".equals(mCKMInitErrTypes.get(targetNode))) ||
                        (key.isStaticCheckEnabled() &&
                         "S".equals(mCKMInitErrTypes.get(targetNode)))) {
                        odiRef.setCurrentAK(key);
                        List<? extends IColumn> columns = key.getColumns();
                        odiRef.setAKColList(columns);
                        for (Iterator itLineBlock = lineBlock.iterator();
                             itLineBlock.hasNext(); ) {
                            OdiCKMLine ckmLine =
                                (OdiCKMLine)itLineBlock.next();
                            ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                            if (lineUsage != null) {
                                createStepTask(lineUsage, lineType,
                                               taskParent, taskStart, exStep,
                                               exStepType, executionTarget,
                                               physicalSchema, logicalSchema,
                                               context, odiInstance,
                                               executionUnit,
                                               targetNode.getPhysicalDesign(),
                                               templateParser,
                                               executionUnit.getAdapter());
                                taskStart += 10;
                            }
                        }
                    }
                }
            }
        }
        return taskStart;
    }
    // ENDAK

    // BEGINFK
    /**
     * Helper method used to generate a task for FK in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMFK(IProcedureLine.LineType lineType, 
                              IStepTask taskParent, 
                              int taskStart, 
                              IExecutableStep exStep, 
                              OdiTechnology.ExecutionChannel exStepType, 
                              String executionTarget, 
                              String physicalSchema, 
                              String logicalSchema, 
                              String context, 
                              OdiInstance odiInstance, 
                              Collection lineBlock, 
                              MapPhysicalNode targetNode, 
                              AbstractSyntaxTree genLineAST, 
                              ExecutionUnitKMUsage executionUnitKMUsage, 
                              OdiTemplateParser templateParser) throws AdapterException, 
                                                                                GenerationException, 
                                                                                MappingException {
        // Walks the datastore's outbound relationships with constraint type R, handing the current
        // reference and its column pairs to the OdiRef before each block is expanded.
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();
        IDataStoreRelationship reference;

        OdiRef odiRef =
            genLineAST == null ? null : (OdiRef)genLineAST.getPropertyValue("ODIREF$$$");
        if (odiRef == null) {
            odiRef = odiRefs.get(executionUnit);
        }

        IDataStore dataStore =
            (IDataStore)targetNode.getLogicalComponent().getBoundObject();

        for (Iterator i = dataStore.getOutboundRelationships().iterator();
             i.hasNext(); ) {
            reference = (IDataStoreRelationship)i.next();
            if (toCheckCKMConstraints(targetNode, reference.getName(), "R")) {
                if ((reference.isFlowCheckEnabled() &&
                     "F".equals(mCKMInitErrTypes.get(targetNode))) ||
                    (reference.isStaticCheckEnabled() &&
                     "S".equals(mCKMInitErrTypes.get(targetNode)))) {
                    odiRef.setCurrentFK(reference);

                    List<IColumnRelationship> fkColList = (List)reference.getColumnRelationships();

                    odiRef.setFKColList(fkColList);
                    for (Iterator itLineBlock = lineBlock.iterator();
                         itLineBlock.hasNext(); ) {
                        OdiCKMLine ckmLine = (OdiCKMLine)itLineBlock.next();
                        ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                        if (lineUsage != null) {
                            createStepTask(lineUsage, lineType, taskParent,
                                           taskStart, exStep, exStepType,
                                           executionTarget, physicalSchema,
                                           logicalSchema, context, odiInstance,
                                           executionUnit,
                                           targetNode.getPhysicalDesign(),
                                           templateParser,
                                           executionUnit.getAdapter());
                            taskStart += 10;
                        }
                    }
                }
            }
        }
        return taskStart;
    }
    // ENDFK

    // BEGINCOND
    /**
     * Helper method used to generate a task for CK in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMCond(IProcedureLine.LineType lineType, 
                                IStepTask taskParent, 
                                int taskStart, 
                                IExecutableStep exStep, 
                                OdiTechnology.ExecutionChannel exStepType, 
                                String executionTarget, 
                                String physicalSchema, 
                                String logicalSchema, 
                                String context, 
                                OdiInstance odiInstance, 
                                Collection lineBlock, 
                                MapPhysicalNode targetNode, 
                                AbstractSyntaxTree genLineAST, 
                                ExecutionUnitKMUsage executionUnitKMUsage, 
                                OdiTemplateParser templateParser) throws AdapterException, 
                                                                                     GenerationException, 
                                                                                     MappingException {
        // Flow checks take every datastore condition; static checks take only conditions marked as
        // ODI conditions. Conditions are read from the datastore's real object.
        String initErrType =
            mCKMInitErrTypes.get(targetNode);
        ICondition cond;

        ArrayList condList = new ArrayList();

        ExecutionUnit executionUnit = targetNode.getExecutionUnit();


        OdiRef odiRef =
            genLineAST == null ? null : (OdiRef)genLineAST.getPropertyValue("ODIREF$$$");
        if (odiRef == null) {
            odiRef = odiRefs.get(executionUnit);
        }

        IDataStore dataStore =
            (IDataStore)targetNode.getLogicalComponent().getBoundObject();

        dataStore = dataStore.getRealObject();

        Collection<? extends ICondition> conds;

        conds = dataStore.getConditions();

        if (initErrType.equals("F"))
            condList.addAll(conds);
        else
            for (Iterator i = ((Collection)conds).iterator();
                 i.hasNext(); ) {
                cond = (ICondition)i.next();
                if (cond.isODICondition())
                    condList.add(cond);
            }

        for (int i = 0; i < condList.size(); i++) {
            cond = (ICondition)condList.get(i);
            if (toCheckCKMConstraints(targetNode, cond.getName(), "C")) {
                if ((cond.isFlowCheckEnabled() && "F".equals(initErrType)) ||
                    (cond.isStaticCheckEnabled() &&
                     "S".equals(initErrType))) {
                    odiRef.setCurrentCK(cond);
                    for (Iterator itLineBlock = lineBlock.iterator();
                         itLineBlock.hasNext(); ) {
                        OdiCKMLine ckmLine = (OdiCKMLine)itLineBlock.next();
                        ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                        if (lineUsage != null) {
                            createStepTask(lineUsage, lineType, taskParent,
                                           taskStart, exStep, exStepType,
                                           executionTarget, physicalSchema,
                                           logicalSchema, context, odiInstance,
                                           executionUnit,
                                           targetNode.getPhysicalDesign(),
                                           templateParser,
                                           executionUnit.getAdapter());
                            taskStart += 10;
                        }
                    }
                }
            }
        }
        return taskStart;

    }
    // ENDCOND

    // BEGINNOTNULL
    /**
     * Helper method used to generate a task for NN in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMNotNull(IProcedureLine.LineType lineType, 
                                   IStepTask taskParent, 
                                   int taskStart, 
                                   IExecutableStep exStep, 
                                   OdiTechnology.ExecutionChannel exStepType, 
                                   String executionTarget, 
                                   String physicalSchema, 
                                   String logicalSchema, 
                                   String context, 
                                   OdiInstance odiInstance, 
                                   Collection lineBlock, 
                                   MapPhysicalNode targetNode, 
                                   AbstractSyntaxTree genLineAST, 
                                   ExecutionUnitKMUsage executionUnitKMUsage, 
                                   OdiTemplateParser templateParser) throws AdapterException, 
                                                                                       GenerationException, 
                                                                                       MappingException {
        // Flow checks take attributes with the not-null indicator; static checks take bound
        // columns that are mandatory with static checks enabled. The current not-null column is
        // the bound column, which can be null for flow attributes without one.
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();

        OdiRef odiRef =
            genLineAST == null ? null : (OdiRef)genLineAST.getPropertyValue("ODIREF$$$");
        if (odiRef == null) {
            odiRef = odiRefs.get(executionUnit);
        }

        List<MapAttribute> attributes =
            targetNode.getLogicalComponent().getAttributes();

        for (Iterator i2 = attributes.iterator(); i2.hasNext(); ) {
            MapAttribute tDRC = (MapAttribute)i2.next();
            IColumn col = tDRC.getBoundColumn();

            if (tDRC.isCheckNotNullIndicator() &&
                "F".equals(mCKMInitErrTypes.get(targetNode)) ||
                (col != null && col.isMandatory() &&
                 col.isStaticCheckEnabled() &&
                 "S".equals(mCKMInitErrTypes.get(targetNode)))) {
                odiRef.setCurrentNotNullCol(col);
                for (Iterator itLineBlock = lineBlock.iterator();
                     itLineBlock.hasNext(); ) {
                    OdiCKMLine ckmLine = (OdiCKMLine)itLineBlock.next();
                    ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                    if (lineUsage != null) {
                        createStepTask(lineUsage, lineType, taskParent,
                                       taskStart, exStep, exStepType,
                                       executionTarget, physicalSchema,
                                       logicalSchema, context, odiInstance,
                                       executionUnit,
                                       targetNode.getPhysicalDesign(),
                                       templateParser,
                                       executionUnit.getAdapter());
                        taskStart += 10;
                    }
                }
            }
        }
        return taskStart;
    }
    // ENDNOTNULL

    // BEGINGLOBAL
    /**
     * Helper method used to generate a task for other than 
     * PK/AK/FK/CK/NN/DEL in a CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMGlobal(IProcedureLine.LineType lineType, 
                                  IStepTask taskParent, 
                                  int taskStart, 
                                  IExecutableStep exStep, 
                                  OdiTechnology.ExecutionChannel exStepType, 
                                  String executionTarget, 
                                  String physicalSchema, 
                                  String logicalSchema, 
                                  String context, 
                                  OdiInstance odiInstance, 
                                  Collection lineBlock, 
                                  MapPhysicalNode targetNode, 
                                  AbstractSyntaxTree genLineAST, 
                                  ExecutionUnitKMUsage executionUnitKMUsage, 
                                  OdiTemplateParser templateParser) throws AdapterException, 
                                                                                      GenerationException, 
                                                                                      MappingException {
        // Every line of the block that passes its generation conditions becomes a task, with no
        // per-constraint loop.
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();

        for (Iterator itLineBlock = lineBlock.iterator();
             itLineBlock.hasNext(); ) {
            OdiCKMLine ckmLine = (OdiCKMLine)itLineBlock.next();
            ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
            if (lineUsage != null) {
                createStepTask(lineUsage, lineType, taskParent, taskStart,
                               exStep, exStepType, executionTarget,
                               physicalSchema, logicalSchema, context,
                               odiInstance, executionUnit,
                               targetNode.getPhysicalDesign(), templateParser,
                               executionUnit.getAdapter());
                taskStart += 10;
            }
        }
        return taskStart;
    }
    // ENDGLOBAL

    // BEGINERRDEL
    /**
     * Helper method used to generate a task for error deletion in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMErrDel(IProcedureLine.LineType lineType, 
                                  IStepTask taskParent, 
                                  int taskStart, 
                                  IExecutableStep exStep, 
                                  OdiTechnology.ExecutionChannel exStepType, 
                                  String executionTarget, 
                                  String physicalSchema, 
                                  String logicalSchema, 
                                  String context, 
                                  OdiInstance odiInstance, 
                                  Collection lineBlock, 
                                  MapPhysicalNode targetNode, 
                                  AbstractSyntaxTree genLineAST, 
                                  ExecutionUnitKMUsage executionUnitKMUsage, 
                                  OdiTemplateParser templateParser) throws AdapterException, 
                                                                                      GenerationException, 
                                                                                      MappingException {
        // Error deletion lines produce tasks only when the include text named DELETE_ERRORS for
        // this node.
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();
        if (mCKMDeleteErrors.get(targetNode).booleanValue()) {
            for (Iterator itLineBlock = lineBlock.iterator();
                 itLineBlock.hasNext(); ) {
                OdiCKMLine ckmLine = (OdiCKMLine)itLineBlock.next();
                ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                if (lineUsage != null) {
                    createStepTask(lineUsage, lineType, taskParent, taskStart,
                                   exStep, exStepType, executionTarget,
                                   physicalSchema, logicalSchema, context,
                                   odiInstance, executionUnit,
                                   targetNode.getPhysicalDesign(),
                                   templateParser, executionUnit.getAdapter());
                    taskStart += 10;
                }
            }
        }
        return taskStart;
    }
    // ENDERRDEL

    /**
     * Checks whether a Condition, PK, AK, or FK is listed in the node's
     * constraints collection with its check enabled
     * 
     * @return true if the first matching constraint has its check enabled,
     *         false otherwise or on any error
     */
    private boolean toCheckCKMConstraints(MapPhysicalNode targetNode, 
                                          String constName, 
                                          String constType) {
        // Finds the first constraint with the given type and name and returns true only when that
        // one has checks enabled. A null constraint array throws inside the try and so gives
        // false.
        boolean checkFlow = false;
        DatastoreConstraint[] constraints =
            mCKMConstraints.get(targetNode);
        try {
            for (DatastoreConstraint c : constraints) {
                if (c.getConstType().equals(constType) &&
                    c.getConstName().equals(constName)) {
                    if (c.isCheckEnabled()) {
                        checkFlow = true;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            checkFlow = false;
        }
        return checkFlow;
    }

	private ExecutionUnitKMUsage.ComponentKMLineUsage insertCKMLine(MapPhysicalNode node,
			ComponentKMLine line, AbstractSyntaxTree lineAST,
			ExecutionUnitKMUsage ekmUsage) throws GenerationException,
			AdapterException, MappingException {

		// We generate CKM code only if the line is always generated or if we
		// have a generation condition met by a check knowledge module
		if (!line.isAlwaysGenerated()) {
			// Lines that are not always generated need at least one generation condition whose CKM
			// option on the node reads as true; e.g. options false and true pass, two false
			// options return null.
			boolean generationConditionRespected = false;
			for (ProcedureOption geneCond : line.getGenerationConditions()) {
				IOptionValue optionValue = node.getCheckKMOptionValue(geneCond
						.getName());
				generationConditionRespected = generationConditionRespected
						|| new Boolean(optionValue.getOptionValue().toString())
								.booleanValue();
			}
			if (!generationConditionRespected)
				return null;
		}

		// The usage is named after the node and gets the node's own variables.
		ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = new ExecutionUnitKMUsage.ComponentKMLineUsage(
				ekmUsage, node.getName(), node, line, getNodeVariableMap(node));

		lineUsage.setASTObject(lineAST);

		// The node's location is used for both sides, so CKM tasks run against the target's
		// location.
		ILocation targetLocation = node.getLocation();
		if (targetLocation != null) {
			lineUsage.setSourceLocation(targetLocation);
			lineUsage.setTargetLocation(targetLocation);
		}

		return lineUsage;
	}

	/**
	 * Create step task for IKM journalized datasets.
	 * 
	 * @param lineUsage
	 *            represents the current component KM line usage in an execution
	 *            unit.
	 * @param lineType
	 *            represents the procedure line type.
	 * @param parentTask
	 *            is the parent task.
	 * @param taskIndex
	 *            represents the task INDEX.
	 * @param step
	 *            is the executable step.
	 * @param exChannel
	 *            represents the execution channel.
	 * @param exUnitDataServerName
	 *            represents the execution unit data server name.
	 * @param exUnitLogSchemaName
	 *            represents the execution unit logical schema name.
	 * @param exUnitContextCode
	 *            represents the context to be used for schemas resolutions.
	 * @param pOdiInstance
	 *            represents the Odi instance.
	 * @param exUnit
	 *            represents the execution unit.
	 * @param pGeneratorCtx
	 *            represents the generator context.
	 * @return int.
	 * @throws GenerationException
	 *             when a generation exception occurs.
	 * @throws AdapterException
	 *             when an adapter exception occurs.
	 * @throws MappingException
	 *             when a mapping exception occurs.
	 * @throws GroovyScriptingException
	 *             when a Groovy scripting exception occurs.
	 */
	private int createStepTasksForIKMJrnDataSets(
			ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
			IProcedureLine.LineType lineType, IStepTask parentTask, int taskIndex,
			IExecutableStep step, OdiTechnology.ExecutionChannel exChannel,
			String exUnitDataServerName, String exUnitLogSchemaName,
			String exUnitContextCode, OdiInstance pOdiInstance,
			ExecutionUnit exUnit, GeneratorContext pGeneratorCtx) throws GenerationException, AdapterException,
			MappingException, GroovyScriptingException {

		// Creates one task per journalized datastore node of the execution unit, each with a usage
		// carrying that node's name and variables; the index advances by 10 per task.
		List<MapPhysicalNode> nodes = exUnit.getPhysicalNodes();
		for (MapPhysicalNode physicalNode : nodes) {
			if (DatastoreComponent.isJournalizedDatastoreNode(physicalNode)) {
				ExecutionUnitKMUsage.ComponentKMLineUsage usage = new ExecutionUnitKMUsage.ComponentKMLineUsage(
						lineUsage.getKMUsage(), physicalNode.getName(),
						lineUsage.getNode(), lineUsage.getLine(), getNodeVariableMap(physicalNode));

				createStepTask(usage, lineType, parentTask, taskIndex, step,
						exChannel, exUnitDataServerName, exUnitLogSchemaName,
						exUnitContextCode, pOdiInstance, exUnit,
						physicalNode.getPhysicalDesign(), mTemplateParser,
						exUnit.getAdapter());

				taskIndex += 10;
			}
		}

		return taskIndex;
	}

	/**
	 * Create step tasks for journalized LKM.
	 * 
	 * @param lineUsage
	 *            represents the current component KM line usage in an execution
	 *            unit.
	 * @param lineType
	 *            represents the procedure line type.
	 * @param parentTask
	 *            is the parent task.
	 * @param taskIndex
	 *            represents the task INDEX.
	 * @param step
	 *            is the executable step.
	 * @param exChannel
	 *            represents the execution channel.
	 * @param exUnitDataServerName
	 *            represents the execution unit data server name.
	 * @param exUnitLogSchemaName
	 *            represents the execution unit logical schema name.
	 * @param exUnitContextCode
	 *            represents the context to be used for schemas resolutions.
	 * @param pOdiInstance
	 *            represents the Odi instance.
	 * @param exUnit
	 *            represents the execution unit.
	 * @return int.
	 * @throws GenerationException
	 *             when a generation exception occurs.
	 * @throws AdapterException
	 *             when an adapter exception occurs.
	 * @throws MappingException
	 *             when a mapping exception occurs.
	 */
	private int createStepTasksForJrnLKM(
			ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
			IProcedureLine.LineType lineType, IStepTask parentTask, int taskIndex,
			IExecutableStep step, OdiTechnology.ExecutionChannel exChannel,
			String exUnitDataServerName, String exUnitLogSchemaName,
			String exUnitContextCode, OdiInstance pOdiInstance,
			ExecutionUnit exUnit) throws GenerationException, AdapterException,
			MappingException {

		// Like the dataset variant, but each per-node usage also copies the original usage's
		// source and target locations.
		boolean hasJournalizedTable = false;

			List<MapPhysicalNode> nodes = exUnit.getPhysicalNodes();

			for (MapPhysicalNode physicalNode : nodes) {
				if (DatastoreComponent.isJournalizedDatastoreNode(physicalNode)) {

					ExecutionUnitKMUsage.ComponentKMLineUsage usage = new ExecutionUnitKMUsage.ComponentKMLineUsage(
							lineUsage.getKMUsage(), physicalNode.getName(),
							lineUsage.getNode(), lineUsage.getLine(), getNodeVariableMap(physicalNode));
					usage.setSourceLocation(lineUsage.getSourceLocation());
					usage.setTargetLocation(lineUsage.getTargetLocation());

					createStepTask(usage, lineType, parentTask, taskIndex,
							step, exChannel, exUnitDataServerName,
							exUnitLogSchemaName, exUnitContextCode,
							pOdiInstance, exUnit,
							physicalNode.getPhysicalDesign(), mTemplateParser,
							exUnit.getAdapter());

					taskIndex += 10;
				}
			}

		return taskIndex;
	}

	/**
	 * Create step tasks for journalized IKM.
	 * 
	 * @param lineUsage
	 *            represents the current component KM line usage in an execution
	 *            unit.
	 * @param lineType
	 *            represents the procedure line type.
	 * @param parentTask
	 *            is the parent task.
	 * @param taskIndex
	 *            represents the task INDEX.
	 * @param step
	 *            is the executable step.
	 * @param exChannel
	 *            represents the execution channel.
	 * @param exUnitDataServerName
	 *            represents the execution unit data server name.
	 * @param exUnitLogSchemaName
	 *            represents the execution unit logical schema name.
	 * @param exUnitContextCode
	 *            represents the context to be used for schemas resolutions.
	 * @param pOdiInstance
	 *            represents the Odi instance.
	 * @param exUnit
	 *            represents the execution unit.
	 * @return int.
	 * @throws GenerationException
	 *             when a generation exception occurs.
	 * @throws AdapterException
	 *             when an adapter exception occurs.
	 * @throws MappingException
	 *             when a mapping exception occurs.
	 */
	private int createStepTasksForIKMJrnGlobal(
			ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
			IProcedureLine.LineType lineType, IStepTask parentTask, int taskIndex,
			IExecutableStep step, OdiTechnology.ExecutionChannel exChannel,
			String exUnitDataServerName, String exUnitLogSchemaName,
			String exUnitContextCode, OdiInstance pOdiInstance,
			ExecutionUnit exUnit) throws GenerationException, AdapterException,
			MappingException {

		// Creates one task for the first journalized datastore node of the whole physical design,
		// reusing the original usage; none when the design has no such node.
		MapPhysicalNode journalizedPhysicalNode = null;
		List<MapPhysicalNode> physicalNodes = exUnit.getPhysicalDesign()
				.getPhysicalNodes();
		for (MapPhysicalNode physicalNode : physicalNodes) {
			if (DatastoreComponent.isJournalizedDatastoreNode(physicalNode)) {
				journalizedPhysicalNode = physicalNode;
				break;
			}
		}

		if (journalizedPhysicalNode != null) {
			createStepTask(lineUsage, lineType, parentTask, taskIndex, step,
					exChannel, exUnitDataServerName, exUnitLogSchemaName,
					exUnitContextCode, pOdiInstance, exUnit,
					journalizedPhysicalNode.getPhysicalDesign(),
					mTemplateParser, exUnit.getAdapter());

			taskIndex += 10;

		}

		return taskIndex;

	}

	/**
	 * Collects the mapping's references plus those of every reusable mapping used, directly or
	 * nested.
	 */
	private List<MapReference> getMapReferences(MapPhysicalDesign spec)
			throws MapComponentException, AdapterException {
		Mapping map = spec.getMapping();
		List<MapReference> mapRefs = map.getAllReferences();
		List<IMapComponent> comps = map.getAllComponents();
		for (IMapComponent comp : comps) {
			if (comp.isOfType("REUSABLEMAPPING")) {
				getMapReferences(mapRefs, (ReusableMappingComponent) comp);
			}
		}
		return mapRefs;
	}

	private void getMapReferences(List<MapReference> refs,
			ReusableMappingComponent rmc) throws MapComponentException,
			AdapterException {
		// The reusable mapping is reached through the component's signature owner's real object,
		// and its own reusable components are searched in turn.
		ReusableMapping rm = (ReusableMapping) rmc.getSignatureOwner()
				.getRealObject();
		refs.addAll(rm.getAllReferences());
		List<IMapComponent> rmComps = rm.getAllComponents();
		for (IMapComponent rmComp : rmComps) {
			if (rmComp.isOfType("REUSABLEMAPPING")) {
				getMapReferences(refs, (ReusableMappingComponent) rmComp);
			}
		}
	}

	/**
	 * Values 0 to 9 map to CHANNEL_0 to CHANNEL_9; anything else gives null.
	 */
	private TransactionChannel convertTransactionChannel(int transactionChannel) {
		switch (transactionChannel) {
		case 0:
			return TransactionChannel.CHANNEL_0;
		case 1:
			return TransactionChannel.CHANNEL_1;
		case 2:
			return TransactionChannel.CHANNEL_2;
		case 3:
			return TransactionChannel.CHANNEL_3;
		case 4:
			return TransactionChannel.CHANNEL_4;
		case 5:
			return TransactionChannel.CHANNEL_5;
		case 6:
			return TransactionChannel.CHANNEL_6;
		case 7:
			return TransactionChannel.CHANNEL_7;
		case 8:
			return TransactionChannel.CHANNEL_8;
		case 9:
			return TransactionChannel.CHANNEL_9;
		default:
			return null;
		}
	}

	/**
	 * Gets the new issues detected while generating.
	 * 
	 * @return List<RootIssue>
	 */
	public List<RootIssue> getNewIssues() {
		// Returns the generator's own list, not a copy, and the next generation on this instance
		// empties it.
		return newIssues;
	}

	/**
	 * Takes the first source datastore whose model has a JKM passing isOggJKM and an extract
	 * logical schema, and stores that schema's name as the step's agent logical schema. Steps that
	 * are not blueprint steps are cast to scenario steps.
	 */
	private void setGoldenGateJAgent(IExecutableStep step, MapPhysicalDesign mpd)
			throws MapComponentException {
		Mapping m = mpd.getMapping();
		OdiLogicalSchema goldenGateCaptureLS = null;
		List<IMapComponent> sources = m.getSources();
		for (IMapComponent source : sources) {
			IModelObject sourceObject = source.getBoundObject();
			if ((sourceObject != null)
					&& (sourceObject instanceof OdiDataStore)) {
				OdiModel model = ((OdiDataStore) sourceObject).getModel();
				OdiJKM jkm = model.getJKM();
				if (jkm != null) {
					if (jkm.isOggJKM()) {
						goldenGateCaptureLS = model.getExtractProcess();
						if (goldenGateCaptureLS != null) {
							if (step instanceof OdiSessionBlueprintStep) {
								((OdiSessionBlueprintStep) step)
										.setJagentLogicalSchemaName(goldenGateCaptureLS
												.getName());
							} else {
								((OdiScenarioStep) step)
										.setJagentLogicalSchemaName(goldenGateCaptureLS
												.getName());
							}
							return;
						}
					}
				}
			}

		}

	}

    /**
     * Creates a step task for a KM line usage given by execution target, physical schema, logical
     * schema and context. The task is located by data server, logical schema and context; the
     * physical schema plays no part.
     */
    private void createStepTask(ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
        IProcedureLine.LineType lineType, IStepTask parentTask, int taskIndex,
        IExecutableStep step, OdiTechnology.ExecutionChannel exChannel, String executionTarget,
        String physicalSchema, String logicalSchema, String context, OdiInstance pOdiInstance,
        ExecutionUnit exUnit, MapPhysicalDesign spec, OdiTemplateParser templateParser,
        AdapterBase adapter) throws GenerationException, AdapterException {
        // The physical schema argument is dropped; the task is located by data server, logical
        // schema and context only.
        createStepTask(lineUsage, lineType, parentTask, taskIndex, step, exChannel,
            executionTarget, logicalSchema, context, pOdiInstance, exUnit, spec,
            templateParser, adapter);
    }

    /**
     * Generates the tasks of the CKM lines for an execution unit given by data server, logical
     * schema and context.
     *
     * @return the task index following the generated tasks
     */
    private int generateCKMLines(IProcedureLine.LineType lineType, IStepTask taskParent,
        int taskStart, IExecutableStep exStep, OdiTechnology.ExecutionChannel exStepType,
        String exUnitDataServerName, String exUnitLogSchemaName, String exUnitContextCode,
        OdiInstance odiInstance, List<ComponentKMLine> lines, MapPhysicalNode targetNode,
        AbstractSyntaxTree genLineAST, ExecutionUnitKMUsage executionUnitKMUsage)
        throws AdapterException, GenerationException, MappingException {
        // Passes null as the physical schema, so the CKM tasks are located by data server, logical
        // schema and context.
        return generateCKMLines(lineType, taskParent, taskStart, exStep, exStepType,
            exUnitDataServerName, null, exUnitLogSchemaName, exUnitContextCode, odiInstance,
            lines, targetNode, genLineAST, executionUnitKMUsage);
    }

}
