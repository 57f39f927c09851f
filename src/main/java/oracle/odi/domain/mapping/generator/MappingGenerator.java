package oracle.odi.domain.mapping.generator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.PermissionType;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.DatastoreConstraint;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.odireference.OdiTemplateParser;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioStep;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.runtime.session.ExecutionMode;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.km.exception.OdiKMException;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.scripting.GroovyScriptingException;

public class MappingGenerator {
  /** Task container that ignores every task it is given. */
  public static class DummyGeneratorTaskContainer implements IGeneratorTaskContainer {

    @Override
    public void addTask(IGeneratorTask task) {
    }

    @Override
    public List<IGeneratorTask> getTasks() {
      // Returns null rather than an empty list; code using this container must allow for that.
      return null;
    }

    @Override
    public IGeneratorTask convertASTToTask(AbstractSyntaxTree ast, String targetName, String lineName, ExecutionUnit exUnit)
        throws GenerationException {
      return null;
    }

    @Override
    public void addTask(IGeneratorTask task, int position) {
    }

  }

  /**
   * Insertion-ordered maps keep iteration in the order entries were added.
   */
  private Map<String, String> mTargetCommandMap = new LinkedHashMap<String, String>();
  private static Logger JAVA_LOGGER = GenerationUtils.JAVA_LOGGER;

  public static MappingGenerator getInstance() {
    // A new instance on every call, so the maps and issue list are never shared between callers;
    // only the static most recent context is.
    MappingGenerator generator = new MappingGenerator();
    return generator;
  }

  public boolean ONE_STEP_PER_INTERFACE = true; 

  Map<MapPhysicalNode, AbstractSyntaxTree> mOutputASTMap = new LinkedHashMap<MapPhysicalNode, AbstractSyntaxTree>();

  private Map<MapPhysicalNode, String> mCKMInitErrTypes = new LinkedHashMap<MapPhysicalNode, String>();

  private Map<ExecutionUnit, OdiRef> odiRefs = new LinkedHashMap<ExecutionUnit, OdiRef>();

  private Map<MapPhysicalNode, Boolean> mCKMDeleteErrors = new LinkedHashMap<MapPhysicalNode, Boolean>();

  private Map<MapPhysicalNode, DatastoreConstraint[]> mCKMConstraints =
    new LinkedHashMap<MapPhysicalNode, DatastoreConstraint[]>();

  private OdiTemplateParser mTemplateParser = new OdiTemplateParser();

  private ExecutionMode executionMode = ExecutionMode.TRACKING_MODE;

  public void setSessionLogLevel(int execMode) {
    // Values 0 to 5 pick the matching standard mode; any other value, negatives included, falls
    // back to TRACKING_MODE, which is also the initial mode.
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

  private final List<RootIssue> newIssues = new ArrayList<RootIssue>();

  public OdiSession generateSession(OdiInstance pOdiInstance, MapPhysicalDesign spec) throws AdapterException,
                                                                                                 MappingException,
                                                                                                 GenerationException,
                                                                                                 GroovyScriptingException {
    return generateSession(pOdiInstance, spec.getMapping(), spec, (IContext)null);
  }

  public OdiSession generateSession(OdiInstance pOdiInstance, Mapping map, MapPhysicalDesign spec) throws
                                                                                                                AdapterException,
                                                                                                                MappingException,
                                                                                                                GenerationException,
                                                                                                                GroovyScriptingException {
    return generateSession(pOdiInstance, map, spec, (IContext)null);
  }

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

  public OdiSession generateSession(OdiInstance pOdiInstance, Mapping map, MapPhysicalDesign spec,
                                        IContext executionContext, List<RootIssue> issues) {
    OdiSession result = null;
    GeneratorContext generatorCtx = this.createGeneratorContext();
    try {
      // Any exception becomes an issue through handleException and null is returned, so callers
      // must read the issues list rather than expect a throw.
      result = this.generateSession(pOdiInstance, map, spec, executionContext, generatorCtx);
    }
    catch (Exception ex) {
      this.handleException(ex);
    }
    finally {
      // Runs after handleException, so the copied issues include the one recorded for a failure.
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

  public OdiSession generateSession(OdiInstance pOdiInstance, Mapping map, MapPhysicalDesign spec,
                                        IContext execContext, GeneratorContext generatorCtx) throws AdapterException,
                                                                                                           MappingException,
                                                                                                           GenerationException,
                                                                                                           GroovyScriptingException {
    OdiSession session = null;
    try {
      OdiSessionBlueprint sessionBlueprint = new OdiSessionBlueprint();
      sessionBlueprint.setMappingId(map.getInternalId());
      sessionBlueprint.setDeploySpecId(spec.getInternalId());
      // The execution context is set only for this generation and cleared in the finally block, so
      // the spec never keeps it after the call.
      spec.setExecutionContext(execContext);
      this.generateExecutableDetails(pOdiInstance, sessionBlueprint, spec, generatorCtx, null);
      // On an ERROR or FATAL issue nothing is persisted and null is returned.
      if (RootIssue.isErrorOrFatal(generatorCtx.getIssueList())) {
        return null;
      }
      // For mapping "M" and physical design "PD" the name is "M_PD_SESS".
      String sessionName = spec.getMapping().getName() + "_" + spec.getName() + "_SESS";
      // This local shadows the field; the constructor gets mode 0 and QUEUED, and both are
      // overwritten just below by the configured mode and WAITING.
      ExecutionMode executionMode = ExecutionMode.STANDARD_MODE_0;
      Status sessionStatus = Status.QUEUED;
      // An explicit execContext wins, then the design's optimization context, then the mapping's
      // default context.
      String execContextCode =
        spec.getOptimizationContext() == null ? spec.getMapping().getDefaultContext().getQualifiedName() :
        spec.getOptimizationContext().getQualifiedName();
      if (execContext != null) {
        execContextCode = execContext.getQualifiedName();
      }
      session = new OdiSession(sessionBlueprint, sessionName, executionMode, sessionStatus, execContextCode);
      session.setExecutionMode(this.executionMode);
      session.setStatus(Status.WAITING);
      session.setSubmitterName(pOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName());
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
  

  public OdiScenario generateScenario(OdiInstance pOdiInstance, String scenName, String scenVersion, Number oldScenNo,
                                       MapPhysicalDesign spec) throws Exception {
    return generateScenario(pOdiInstance, scenName, scenVersion, oldScenNo, spec, spec.getInternalId(), spec.getMapping(), (List)null, null);    
  }


  public OdiScenario generateScenario(OdiInstance pOdiInstance, String scenName, String scenVersion,
                                       Number oldScenNo, MapPhysicalDesign spec, Number deploySpecId, Mapping mapping,
                                       List<RootIssue> pIssues, String isMaterialized) throws Exception {
    GeneratorContext generatorCtx = this.createGeneratorContext();
    OdiScenario result = null;
    Exception ex = null;
    try {
      if (spec == null) {
        // With no physical design given, the mapping's first one (index 0) is used, so mapping
        // must then be non-null.
        spec = mapping.getPhysicalDesign(0);
      }
      result =
          this.generateScenario(pOdiInstance, scenName, scenVersion, oldScenNo, spec, deploySpecId, mapping,
                                generatorCtx, isMaterialized);

    }
    catch (Exception e) {
      this.handleException(e);
      // A GenerationException is only recorded as an issue and the result stays null; any other
      // exception is rethrown after the issues are copied out.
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

  private GeneratorContext createGeneratorContext() {
    GeneratorContext result = new GeneratorContext();
    result.setIssueList(this.newIssues);
    // The context holds this same list object, so clearing it here also empties issues still
    // visible through an earlier context; each generation starts with no issues.
    this.newIssues.clear();
    // Static and overwritten on every call, so it holds the latest context created by any
    // generator instance, not just this one.
    mMostRecentGeneratorContext = result;
    return result;
  }


  public static GeneratorContext mMostRecentGeneratorContext = null;
  private OdiScenario generateScenario(OdiInstance pOdiInstance, String scenName, String scenVersion,
                                        Number oldScenNo, MapPhysicalDesign spec, Number deploySpecId,
                                        Mapping mapping, GeneratorContext generatorCtx, String isMaterialized) throws Exception {

    IOdiEntityManager em = pOdiInstance.getTransactionalEntityManager();

    IOdiScenarioFinder scenarioFinder = (IOdiScenarioFinder)em.getFinder(OdiScenario.class);
    OdiScenario scenario = scenarioFinder.findByTag(new Tag(scenName, scenVersion));

    try {
      try {
        oracle.odi.core.security.SecurityManager sm =
          pOdiInstance.getSecurityManager();

        try {
          sm.checkPermission(spec, PermissionType.GENERATE);
        } catch (PermissionDeniedException pde) {
          JAVA_LOGGER.info("Mapping Object " + spec.getName() +
              " doesn't have the generate scenario previlege. So this object cannot be generate scenario.");
          return null;
        }
        if (oldScenNo == null) {
          if (scenario != null) {
            //clean up session blue prints
            OdiSessionBlueprint.cleanup(pOdiInstance.getTransactionalEntityManager(), scenario.getScenarioId(),
                                     scenario.getSnapshotNumber() + 1, generatorCtx.getIssueList());
  
            // The existing scenario with this tag is removed and flushed before generation, so if
            // errors below make this return null, the old scenario stays removed unless the
            // caller's transaction is rolled back.
            spec.removeScenario(scenario);
            scenario.setScenarioDeploySpecId(null);
            em.remove(scenario);
            // Flushing sends the delete before a new scenario with the same tag is created and
            // later persisted.
            em.flush();
          }
  
          scenario = new OdiScenario(new Tag(scenName, scenVersion));
          // A freshly built scenario always starts at snapshot 1.
          scenario.setSnapshotNumber(1);
          scenario.setScenarioDeploySpecId(deploySpecId);
          
          if (mapping != null) {
            scenario.setDescription(mapping.getDescription());
          }
  
          spec.addScenario(scenario);
        } else {
          // Regenerating an existing snapshot reuses the scenario found by tag; its content and
          // old blueprints are cleared before new details are generated into it.
          scenario.clearContent();
  
          // remove the old snapshot's blue prints
          OdiSessionBlueprint.cleanup(pOdiInstance.getTransactionalEntityManager(), oldScenNo, scenario.getSnapshotNumber(),
                                    generatorCtx.getIssueList());
          scenario.setScenarioDeploySpecId(deploySpecId);
          em.flush();
        }
  
  
        this.generateExecutableDetails(pOdiInstance, scenario, spec, generatorCtx, null);
  
        //Do not persist the generated scenario if the error level as FATAL or ERROR
        if (RootIssue.isErrorOrFatal(generatorCtx.getIssueList())) {
          return null;
        }
  
        Number mappingId = null;
        // The mapping id comes from the explicit mapping when given, otherwise from the design's
        // own mapping.
        if (mapping != null) {
          mappingId = mapping.getInternalId();
        } else {
          mappingId = spec.getMapping().getInternalId();
        }
  
        if (mappingId != null) {
          scenario.setSourceMappingId(mappingId);
        }
  
        scenario.setIsMaterialized(isMaterialized);
        if (oldScenNo == null) {
          // Only a newly built scenario needs persisting; a reused one is already managed and is
          // saved by the flush below.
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


  public void regenerateSBStep(OdiInstance pOdiInstance, OdiSessionBlueprint sb,
                                OdiSessionBlueprintStep step, MapPhysicalDesign spec,
                                List<RootIssue> issues) throws Exception {
    this.generateExecutableDetails(pOdiInstance, sb, spec, this.createGeneratorContext(), step);
    // The blueprint ids are set after regeneration, from the spec's current mapping and design.
    sb.setMappingId(spec.getMapping().getInternalId());
    sb.setDeploySpecId(spec.getInternalId());
    if (issues != null) {
      issues.addAll(this.newIssues);
    }
  }

  public void regenerateScenarioStep(OdiInstance pOdiInstance, OdiScenario scenario,
                                OdiScenarioStep step, MapPhysicalDesign spec, List<RootIssue> issues) throws Exception {
    // Fills in the mapping's default context when none is set; the spec keeps this value after the
    // call.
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
    // The stack trace is captured into a string so it can be passed to the logger.
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    PrintStream p = new PrintStream(b);
    ex.printStackTrace(p);
    if (ex instanceof GenerationException) {
      // Without a cause the exception becomes a FATAL issue built from its message key and
      // arguments and is logged only at fine level; with a cause it is recorded like any other
      // exception and logged as a warning.
      if (ex.getCause() == null) {
        this.newIssues.add(new RootIssue(RootIssue.Level.FATAL, ((GenerationException)ex)
          .getErrorObject(),  ((GenerationException)ex).getMessageKey(), ((GenerationException)ex).getMessageArguments()));
        MappingGenerator.JAVA_LOGGER.fine(b.toString());
      } else {
        this.newIssues.add(new RootIssue(ex));
        MappingGenerator.JAVA_LOGGER.warning(b.toString());
      }
    } else if (ex instanceof OdiKMException) {
      // KM failures are tied to their source object so the issue points at it.
      this.newIssues.add(new RootIssue(ex, ((OdiKMException)ex).getSourceObject()));
      MappingGenerator.JAVA_LOGGER.fine(b.toString());
    } else {
      this.newIssues.add(new RootIssue(ex));
      MappingGenerator.JAVA_LOGGER.warning(b.toString());
    }
  }

  private static boolean enableParallelGeneration = true;


  private OdiTechnology getOdiTechnology(ITechnology iTechno) {
    // Adapters wrap the model object, so it is unwrapped; anything else is cast directly and must
    // already be an OdiTechnology.
    if (iTechno instanceof ObjectAdapterBase) {
      return (OdiTechnology)((ObjectAdapterBase)iTechno).getNativeModelObject();
    }
    else {
      return (OdiTechnology)iTechno;
    }
  }


  public void generateExecutableDetailsForValidation(List issues, IMapPhysicalDesign pSpec) throws MappingException,
                                                                                                      GenerationException,
                                                                                                      AdapterException,
                                                                                                      GroovyScriptingException  {

    MapPhysicalDesign physicalDesign = (MapPhysicalDesign)pSpec;
    // Clears state left on this instance by earlier runs before validating; createGeneratorContext
    // clears the issues again.
    this.mOutputASTMap.clear();
    this.odiRefs.clear();
    this.mTargetCommandMap.clear();
    this.newIssues.clear();
    GeneratorContext generatorCtx = this.createGeneratorContext();
    generatorCtx.putObject("indexOnSourceList", new ArrayList());
    generatorCtx.putObject("indexOnTargetList", new ArrayList());
    generatorCtx.putObject("indexCount", 0);
    physicalDesign.setSyncRequired(false);
    physicalDesign.initForGeneration();
    this.getEKMUsageList(physicalDesign, generatorCtx);
    issues.addAll(this.newIssues);
  }

}
