/*
 * Generates and regenerates ODI scenarios for callers of the public scenario-generator API by
 * turning domain objects into repository-level DwgObjects and calling their generation routines.
 * Each public path checks GENERATE permission outside the transaction template. It then runs a
 * callback through a TransactionalDwgObjectTemplate that flushes the entity manager, converts the
 * source through a bridge from DwgObjectBridgeRegistry, and calls the generator. Finally it
 * reloads the result as an OdiScenario through the scenario finder. Runtime failures raised inside
 * the callback are unwrapped outside it, and known causes such as security or SQL errors are
 * rethrown as OdiScenarioGeneratorException. Successful creations are audited when the instance
 * has auditing enabled.
 */
package oracle.odi.generation.support;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.SnpsIsReferencedException;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.DwgMapDeploySpec;
import com.torrorix.dwg.dbobj.SnpDeploySpec;
import com.torrorix.dwg.dbobj.SnpFolder;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpProject;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpVarScen;
import com.torrorix.language.translator.SnpsTranslatorLang;
import com.torrorix.res.SnpResGen;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.OperationNotSupportedException;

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
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.physical.MapScenarioSource;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.project.IOdiScenarioSourceContainer;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.generation.GenerationOptions;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.generation.OdiScenarioNotFoundException;
import oracle.odi.internal.util.OdiLogger;
import oracle.security.jps.service.audit.AuditContext;
import oracle.security.jps.service.audit.AuditEvent;

/**
 * This is the scenario generator implementation,
 * which can be instantiated by client api
 */
public final class OdiScenarioGeneratorImpl implements IOdiScenarioGenerator {

    /**
     * The Odi Instance
     */
    protected OdiInstance mOdiInstance; //$codepro.audit.disable androidFinalizer

    /**
     * Registry that maps a domain class to the bridge that loads the matching repository-level
     * DwgObject; every generation path uses it to reach the objects the generators operate on.
     */
    protected DwgObjectBridgeRegistry mBridgeRegistry;
    /**
    * Constructor for OdiScenarioGeneratorImpl instance
    *
    * @param pOdiInstance instance
    */
    public OdiScenarioGeneratorImpl(
        OdiInstance pOdiInstance)
    {
        // The instance supplies the transactional entity manager, security manager, master
        // repository settings and auditor used by every method.
        mOdiInstance = pOdiInstance;

        // The registry is a shared singleton, so all generator instances look up bridges in the
        // same place.
        mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
    }

    /**
     * Generates all scenarios for the given container.
     *
     * @param pScenarioSourceContainer scenario source container
     * @param pScenGenerationDetails   details of to-be-generated scenario
     * @throws OdiScenarioGeneratorException Exception
     * @return generated scenarios
     */
    @Override
    public OdiScenario[] generateAllScenarios(IOdiScenarioSourceContainer pScenarioSourceContainer,
                                              GenerationOptions pScenGenerationDetails)
                                              throws OdiScenarioGeneratorException {
        // Delegates with materialization turned off.
        return generateAllScenarios(pScenarioSourceContainer, pScenGenerationDetails, false);
    }

    /**
     * Generates all scenarios for the given container.
     *
     * @param pScenarioSourceContainer scenario source container
     * @param pScenGenerationDetails   details of to-be-generated scenario
     * @param pMaterialized generate materialized scenario
     * @throws OdiScenarioGeneratorException Exception
     * @return generated scenarios
     */
    @Override
    public OdiScenario[] generateAllScenarios(final IOdiScenarioSourceContainer pScenarioSourceContainer,
                                              final GenerationOptions pScenGenerationDetails,
                                              final boolean pMaterialized)
                                              throws OdiScenarioGeneratorException
    {
        // Uses mandatory propagation, so the template callback runs inside the transaction the
        // caller has already opened rather than starting its own.
        ITransactionDefinition lDefaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
        TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(mOdiInstance, lDefaultTransactionDefinition); //$codepro.audit.disable questionableAssignment

        try
        {
            // Permission is checked only when the container is a repository entity, and the check
            // runs before any repository work starts.
            if (pScenarioSourceContainer instanceof IRepositoryEntity) {
                checkPermission((IRepositoryEntity)pScenarioSourceContainer);
            }


        // The callback cannot throw checked exceptions, so every failure inside it surfaces here
        // as a RuntimeException whose cause is sorted out by the catch block below.
        return (OdiScenario[]) template.execute(new IWorkRepositoryDwgObjectCallback() {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken,
                                   DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository)
            {
                //flush out the entity manager before generating scenario. This is required because pltform/project
                //may have been updated but the db is not updated yet. The generate actions are invoked against the
                //original db and as such would only consider the update in db not in memory.
                mOdiInstance.getTransactionalEntityManager().flush();
                // The bridge is looked up by the runtime class of the container, and the container
                // is cast to IRepositoryEntity, so a container that is not a repository entity
                // fails here with a ClassCastException.
                IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(pScenarioSourceContainer.getClass());
                DwgObject container
                    = bridge.getDwgObject((IRepositoryEntity) pScenarioSourceContainer,
                                          pMasterRepository, pWorkRepository,
                                          pSecurityToken); //$codepro.audit.disable questionableAssignment

                try {
                    SnpScen[] scens;
                    // call method on active repository to
                    // generate scenarios
                    if (container instanceof SnpProject) {
                        // A project passes every source-type flag from the options, including
                        // variables, to its own generateAllScen, with the fail-safe interactor
                        // first.
                        scens = ((SnpProject) container).generateAllScen(SnpsTranslatorLang.getFailSafeInteractor(),
                                                                  pScenGenerationDetails.getMode(), null,
                                                                  pScenGenerationDetails.isGenerateFromPackage(),
                                                                  pScenGenerationDetails.isGenerateFromInterface(),
                                                                  pScenGenerationDetails.isGenerateFromProcedure(),
                                                                  pScenGenerationDetails.isGenerateFromVariable(),
                                                                  pScenGenerationDetails.isGenerateFromMapping(),
                                                                  pMaterialized);
                    } else if (container instanceof SnpFolder) {
                        // A folder's generateAllScen takes the mode first and has no variable
                        // flag, so isGenerateFromVariable is ignored for folders.
                        scens = ((SnpFolder) container).generateAllScen(pScenGenerationDetails.getMode(), null,
                                                                 SnpsTranslatorLang.getFailSafeInteractor(),
                                                                 pScenGenerationDetails.isGenerateFromPackage(),
                                                                 pScenGenerationDetails.isGenerateFromInterface(),
                                                                 pScenGenerationDetails.isGenerateFromProcedure(),
                                                                 pScenGenerationDetails.isGenerateFromMapping(),
                                                                 pMaterialized);
                    } else {
                        // Any other container type ends up here; the catch below wraps this
                        // exception in a RuntimeException, and the outer handler does not
                        // recognise it, so it reaches the caller as a RuntimeException.
                        throw new OperationNotSupportedException(
                                SnpResGen.getString("scenarioGenerationNotSupported"));
                    }

                    IOdiScenarioFinder finder =
                        (IOdiScenarioFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiScenario.class);
                    // The result array has the same length and order as the generated scenarios,
                    // so index i of res always corresponds to scens[i].
                    OdiScenario[] res = new OdiScenario[scens.length];
                    for (int i = 0; i < scens.length; i++) {
                        //persist varScens to DB
                        SnpScen currentScen = scens[i];
                        if (currentScen != null) {
                            // Initializes the variable rows attached to each newly generated
                            // scenario before the scenario is read back through the domain layer.
                            Vector<SnpVarScen> scenVars = ScenarioUtils.getVarScenList(currentScen);
                            ScenarioUtils.initVarScen(scenVars);
                        }

                        // A null entry in scens leaves the matching entry of res null.
                        if (currentScen == null) {
                            continue;
                        }
                        // Scenarios were written through the DwgObject layer, so each one is
                        // looked up by its scenario number and refreshed so the entity manager
                        // sees the database state rather than a stale copy.
                        res[i] = (OdiScenario) finder.findById(currentScen.getScenNo().getLongValue());
                        mOdiInstance.getTransactionalEntityManager().refresh(res[i]);
                        // Auditing runs once per non-null scenario, after the refresh, so the
                        // audit message uses the reloaded name and id.
                        auditScenarioCreation(res[i]);
                    }

                    return res;

                } catch (Exception e) {
                    // Wrapping keeps the original exception as the cause, which the outer handler
                    // inspects.
                    throw new RuntimeException(e);
                }

            }
        });

        } catch (RuntimeException e) {
            if (e.getCause() instanceof SnpsInexistantObjectException) {
            }

            // Only security, SQL and is-referenced causes are converted to the checked generator
            // exception; any other runtime failure, including the wrapped unsupported-container
            // case, is rethrown unchanged.
            if (e.getCause() instanceof SecurityAccessException
                || e.getCause() instanceof SQLException
                || e.getCause() instanceof SnpsIsReferencedException) {
                throw new OdiScenarioGeneratorException(e.getCause());
            }

            throw e; //$codepro.audit.disable exceptionUsage
        }
    }

    /**
     * Generates a scenario from the provided scenario source.
     *
     * @param pSourceObject    source object
     * @param pScenarioName    name of scenario
     * @param pScenarioVersion version of scenario
     * @throws OdiScenarioGeneratorException Exception
     * @return generated scenario
     */
    @Override
    public OdiScenario generateScenario(IOdiScenarioSource pSourceObject,
                                        String pScenarioName,
                                        String pScenarioVersion)
                                        throws OdiScenarioGeneratorException {
        // Delegates without materialization and without collecting issues.
        return generateScenario(pSourceObject, pScenarioName, pScenarioVersion, false, null);
    }

    /**
     * Generates a scenario from the provided scenario source.
     *
     * @param pSourceObject    source object
     * @param pScenarioName    name of scenario
     * @param pScenarioVersion version of scenario
     * @param pIssues    issue list
     * @throws OdiScenarioGeneratorException Exception
     * @return generated scenario
     */
    @Override public OdiScenario generateScenario(IOdiScenarioSource pSourceObject,
                                    String pScenarioName,
                                    String pScenarioVersion,
                                    List<RootIssue> pIssues)
                                    throws OdiScenarioGeneratorException {
      // Delegates without materialization, but forwards the issue list so generation problems can
      // be gathered by the caller.
      return generateScenario(pSourceObject, pScenarioName, pScenarioVersion, false, pIssues);
    }

    /**
     * Generates a scenario from the provided scenario source.
     *
     * @param pSourceObject    source object
     * @param pScenarioName    name of scenario
     * @param pScenarioVersion version of scenario
     * @param pMaterialized    materialize scenario
     * @throws OdiScenarioGeneratorException Exception
     * @return generated scenario
     */
    @Override
    public OdiScenario generateScenario(IOdiScenarioSource pSourceObject,
                                        String pScenarioName,
                                        String pScenarioVersion,
                                        boolean pMaterialized )
        throws OdiScenarioGeneratorException
    {
        // Delegates with no issue list.
        return generateScenario(pSourceObject, pScenarioName, pScenarioVersion, pMaterialized, null);
    }

    /**
     * Generates a scenario from the provided scenario source.
     *
     * @param pSourceObject    source object
     * @param pScenarioName    name of scenario
     * @param pScenarioVersion version of scenario
     * @param pMaterialized    materialize scenario
     * @param pIssues    issue list
     * @throws OdiScenarioGeneratorException Exception
     * @return generated scenario
     */
    @Override
    public OdiScenario generateScenario(IOdiScenarioSource pSourceObject,
                                        String pScenarioName,
                                        String pScenarioVersion,
                                        boolean pMaterialized,
                                        List<RootIssue> pIssues)
        throws OdiScenarioGeneratorException
       {

        // An interface that has a 12c mapping is swapped for a MapScenarioSource before validation
        // and permission checks, so every later step sees the mapping-based source.
        IOdiScenarioSource realSourceObj = getRealScenarioSource(pSourceObject);

        // Marks the related 11g-compatible mappings editable before any flush happens inside the
        // transaction.
        setCompatibleScenarioSourceEditable(realSourceObj);

        // A null or empty name is allowed here because the callback derives a default name from
        // the source when none is given.
        if ( ( pScenarioName != null ) && ( pScenarioName.length() > 0 ) )  {
            // Names longer than 400 characters are rejected before any repository access, so a
            // 401-character name fails without opening the template.
            if ( pScenarioName.length() > 400 ) {
                throw new OdiScenarioGeneratorException("Scenario name must be 400 characters long max.");
            }
            // The name must already be in the form toJavaIdentifier produces; any name the
            // conversion would change is rejected, and the converted form is offered in the
            // message.
            final String scenName = SnpsStringTools.toJavaIdentifier(pScenarioName);
            if ( !pScenarioName.equals(scenName) ) {
                throw new OdiScenarioGeneratorException("Scenario name contains invalid characters. Try "+scenName);
            }
        }

        // Unlike the name, the version is mandatory and gets no default.
        if ( ( pScenarioVersion == null ) || ( pScenarioVersion.length() == 0 ) ) {
            throw new OdiScenarioGeneratorException("Scenario version is not set.");
        }
        // The version follows the same identifier rule as the name, with the converted form
        // suggested in the error.
        final String scenarioVersion = SnpsStringTools.toJavaIdentifier(pScenarioVersion);
        if ( !pScenarioVersion.equals(scenarioVersion) ) {
            throw new OdiScenarioGeneratorException("Scenario version contains invalid characters. Try "+ scenarioVersion);
        }

       ITransactionDefinition lDefaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
        TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(mOdiInstance, lDefaultTransactionDefinition); //$codepro.audit.disable questionableAssignment

        // Failures from getRealScenarioSource and the checks above happen outside this try, so
        // they reach the caller without the cause translation below.
        try {

            // Check GENERATE permission on the mapping or on the source object
            if ( realSourceObj instanceof MapScenarioSource) {
                // For mapping-based sources the GENERATE permission is checked on the owning
                // mapping rather than on the source wrapper; other repository entities are checked
                // directly, and anything else is not checked.
                checkPermission(((MapScenarioSource)realSourceObj).mMapping);
            }else if ( realSourceObj instanceof MapPhysicalDesign){
                checkPermission(((MapPhysicalDesign)realSourceObj).getMapping());
            }else if ( realSourceObj instanceof IRepositoryEntity) {
                checkPermission((IRepositoryEntity)realSourceObj);
            }

            return (OdiScenario) template.execute(new IWorkRepositoryDwgObjectCallback() {

                @Override
                public Object doAction(DwgSecurityManager pSecurityToken,
                                       DwgConnectConnection pMasterRepository,
                                       DwgConnectConnection pWorkRepository)
                {
                    try {
                        Mapping map = null;
                        // Both mapping-based source kinds resolve to their mapping so the 11g
                        // compatibility flags can be set inside the transaction.
                        if (realSourceObj instanceof MapScenarioSource) {
                            map = ((MapScenarioSource)realSourceObj).mMapping;
                        }
                        if (realSourceObj instanceof MapPhysicalDesign) {
                            map = ((MapPhysicalDesign)realSourceObj).getMapping();
                        }
                        // Only 11g mappings are made editable, and for a shortcut the real mapping
                        // behind it is made editable as well, since the flush may write either.
                        if (map!=null && map.getRealObject().is11gMapping()) {
                            MappingCompatibilityHelper.setCompatibleMappingEditable(map, true);
                            if (map.isShortcut()) {
                                MappingCompatibilityHelper.setCompatibleMappingEditable(map.getRealObject(), true);
                            }
                        }


                        //flush out the entity manager before generating scenario. This is required because pltform/project
                        //may have been updated but the db is not updated yet. The generate actions are invoked against the
                        //original db and as such would only consider the update in db not in memory.
                        mOdiInstance.getTransactionalEntityManager().flush();

                        //generate scenario
                        DwgScenSource scenSource = null;

                        // A MapScenarioSource is resolved piece by piece, because its mapping and
                        // its physical design each need their own bridge.
                        if (realSourceObj instanceof MapScenarioSource) {
                            MapScenarioSource mapDeploySpec = (MapScenarioSource)realSourceObj;

                            IDwgObjectBridge bridge = null;
                            DwgObject dwgMappingObject = null;
                            DwgObject dwgDeploySpecObject = null;
                            Mapping mapping = mapDeploySpec.mMapping;
                            if (mapping != null) {
                                bridge = mBridgeRegistry.getDwgObjectBridge(mapping.getClass());
                                dwgMappingObject =
                                        bridge.getDwgObject((IRepositoryEntity) mapping, pMasterRepository, pWorkRepository,
                                                            pSecurityToken); //$codepro.audit.disable questionableAssignment
                            }
                            MapPhysicalDesign deploySpec = mapDeploySpec.mDeploySpec;
                            if (deploySpec != null) {
                                bridge = mBridgeRegistry.getDwgObjectBridge(deploySpec.getClass());
                                dwgDeploySpecObject =
                                        bridge.getDwgObject((IRepositoryEntity) deploySpec, pMasterRepository, pWorkRepository,
                                                            pSecurityToken); //$codepro.audit.disable questionableAssignment
                            }

                            // The scenario source depends on which pieces loaded: both give a
                            // combined DwgMapDeploySpec, one alone is used directly, and if
                            // neither loaded scenSource stays null for the generic path below.
                            if (dwgMappingObject != null && dwgDeploySpecObject != null) {
                                scenSource =
                                        new DwgMapDeploySpec<SnpMapping>((SnpMapping) dwgMappingObject, (SnpDeploySpec) dwgDeploySpecObject);
                            } else if (dwgMappingObject != null) {
                                scenSource = (SnpMapping) dwgMappingObject;
                            } else if (dwgDeploySpecObject != null) {
                                scenSource = (SnpDeploySpec) dwgDeploySpecObject;
                            }
                        }
                        // Sources that are not MapScenarioSource, or MapScenarioSources whose
                        // pieces were both null, are converted as a whole through the bridge for
                        // their own class.
                        if (scenSource == null) {
                            IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(realSourceObj.getClass());
                            DwgObject dwgSourceObject =
                                    bridge.getDwgObject((IRepositoryEntity) realSourceObj,
                                                        pMasterRepository, pWorkRepository,
                                                        pSecurityToken); //$codepro.audit.disable questionableAssignment
                            scenSource = (DwgScenSource) dwgSourceObject;
                        }

                        // A bare physical design is always paired with the mapping it is linked
                        // to, so generation always gets a mapping together with its design.
                        if (scenSource instanceof SnpDeploySpec) {
                            scenSource = new DwgMapDeploySpec<SnpMapping>((SnpMapping) ((SnpDeploySpec) scenSource).getLinkDeploySpecMapping().getInstance(),
                                                                        (SnpDeploySpec) scenSource);
                        }

                        //instantiated only for the side effects of its constructor
                        new SnpGeneratorSQLCIT(SnpsTranslatorLang.getFailSafeInteractor(), pSecurityToken, pWorkRepository
                                                     , pMasterRepository
                                                     , mOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());

                        // A blank name, including one made only of spaces, is replaced by a name
                        // formatted from the scenario source.
                        String scenName = pScenarioName;
                        if (scenName == null || scenName.trim().length() == 0) {
                            scenName = SnpGeneratorSQLCIT.formatScenarioName(scenSource, null);
                        }
                        // Generation writes the scenario through the DwgObject layer using the
                        // name and version chosen above, forwarding the materialization flag and
                        // issue list.
                        SnpScen scen =
                                (SnpScen)ScenarioUtils.generateNewScen(mOdiInstance, scenSource, scenName, pScenarioVersion,
                                                           null, pMaterialized, pIssues, pSecurityToken, pMasterRepository, pWorkRepository);
                        IOdiScenarioFinder finder =
                                (IOdiScenarioFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiScenario.class);
                        // The new scenario is read back by its name and version tag; if the lookup
                        // fails, the checked exception is wrapped by the catch below and unwrapped
                        // again by the outer handler.
                        OdiScenario scenario =
                                finder.findByTag(new Tag(scenName, pScenarioVersion));

                        if (scenario == null) {
                            throw new OdiScenarioGeneratorException("Failed to generate scenario.");
                        }

                        auditScenarioCreation(scenario);

                        return scenario;
                    } catch (RuntimeException e) {
                        // Runtime exceptions pass through without logging or extra wrapping, so
                        // their own cause is what the outer handler inspects.
                        throw e;
                    } catch (Exception e) {
                       // Checked exceptions are logged with their stack trace at warning level
                       // before being wrapped.
                       OdiLogger.logStackTrace(MappingUtils.JAVA_LOGGER, Level.WARNING, e);
                       throw new RuntimeException(e);
                    }
                }
            });

        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            // Security and SQL causes become a new generator exception, a generator exception that
            // was tunnelled through the callback is rethrown as itself, and any other runtime
            // exception is rethrown unchanged.
            if (cause != null && cause instanceof SecurityAccessException
                || cause instanceof SQLException) {

                throw new OdiScenarioGeneratorException(cause);
            } else if (cause instanceof OdiScenarioGeneratorException) {
                throw (OdiScenarioGeneratorException) cause;
            } else {
                throw e;
            }
        }
    }

/**
 * Marks the 11g-compatible mappings of the scenario source as editable.
 */
    private void  setCompatibleScenarioSourceEditable(IOdiScenarioSource sourceObj) {
        // Null ends the recursion, which is how a MapScenarioSource without a physical design is
        // handled.
        if (sourceObj == null) return;

        // A physical design makes its own mapping editable and then every mapping referenced by
        // its physical nodes.
        if (sourceObj instanceof MapPhysicalDesign){
            MapPhysicalDesign spec = (MapPhysicalDesign) sourceObj;

            Mapping map = spec.getMapping();
            if (map != null) {
                MappingCompatibilityHelper.setCompatibleMappingEditable(map , true);
            }
            for (MapPhysicalNode node:spec.getPhysicalNodes()) {
                MappingCompatibilityHelper.setReferencedMappingEditable(node , true);
            }
        }
        else if (sourceObj instanceof Mapping) {
            // For a shortcut, the real mapping is handled first; then each physical design of the
            // real mapping is processed, which in turn marks its mapping and node references
            // editable.
            Mapping map = (Mapping) sourceObj;
            if (map.isShortcut()) {
                setCompatibleScenarioSourceEditable(map.getRealObject());
            }
            for(MapPhysicalDesign spec: map.getRealObject().internalGetPhysicalDesigns()){
                setCompatibleScenarioSourceEditable(spec);
            }

        }
        else if (sourceObj instanceof MapScenarioSource){
            // A MapScenarioSource recurses on the real mapping when its mapping is a shortcut,
            // otherwise on the mapping itself, and then on its physical design.
            MapScenarioSource mapSpec= (MapScenarioSource) sourceObj;

            if (mapSpec.mMapping.isShortcut()) {
                setCompatibleScenarioSourceEditable(mapSpec.mMapping.getRealObject());
            }
            else {
                setCompatibleScenarioSourceEditable(mapSpec.mMapping);
            }

            setCompatibleScenarioSourceEditable(mapSpec.mDeploySpec);
        }
    }

    /**
     * Converts only an OdiInterface that has a 12c mapping; every other source, including an
     * interface without one, is returned as given.
     */
    private IOdiScenarioSource getRealScenarioSource(IOdiScenarioSource pSourceObject) {
        Mapping mapping = null;
        if (pSourceObject instanceof OdiInterface) {
            mapping = ((OdiInterface) pSourceObject).get12cMappingObject();
        }
        if (mapping != null) {
            try {
                // Always picks the first physical design, taken from the real mapping when the
                // mapping is a shortcut, and pairs it with the original mapping, which may be the
                // shortcut.
                MapPhysicalDesign deploySpec = mapping.isShortcut()?
                                               mapping.getRealObject().getPhysicalDesign(0) :
                                               mapping.getPhysicalDesign(0);
                return new MapScenarioSource(mapping, deploySpec);
            } catch (MapPhysicalException e) {
                // A physical-design lookup failure becomes an unchecked exception, which leaves
                // generateScenario before its try block.
                throw new RuntimeException(e);
            }
        }
        return pSourceObject;
    }

    /**
     * Regenerate scenario with the given scenario tag
     *
     * @param pSourceScenarioTag scenario tag
     * @throws OdiScenarioGeneratorException Exception
     */
    @Override
    public void regenerateScenario(Tag pSourceScenarioTag) throws OdiScenarioGeneratorException {
        // Delegates with materialization turned off.
        regenerateScenario(pSourceScenarioTag, false);
    }

    /**
     * Regenerate scenario with the given scenario tag
     *
     * @param pSourceScenarioTag scenario tag
     * @param pMaterialized materialized
     * @throws OdiScenarioGeneratorException Exception
     */
    @Override
    public void regenerateScenario(final Tag pSourceScenarioTag, boolean pMaterialized) throws OdiScenarioGeneratorException {

        // The tag is resolved to a scenario first, so an unknown tag fails with
        // OdiScenarioNotFoundException before any permission check or transaction.
        IOdiScenarioFinder scenFinder =(IOdiScenarioFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiScenario.class);
        OdiScenario foundScen = scenFinder.findByTag(pSourceScenarioTag);
        if ( foundScen == null ) {
            throw new OdiScenarioNotFoundException(pSourceScenarioTag
            );
        }
        regenerateScenario(foundScen, pMaterialized);
    }

    /**
     * Regenerate the latest scenario with the given name
     *
     * @param pScenarioName scenario name
     * @throws OdiScenarioGeneratorException Exception
     */
    @Override
    public void regenerateLatestScenario(final String pScenarioName) throws OdiScenarioGeneratorException {
        // Delegates with materialization turned off.
        regenerateLatestScenario(pScenarioName, false);
    }

    /**
     * Regenerate the latest scenario with the given name
     *
     * @param pScenarioName scenario name
     * @param pMaterialized materialized
     * @throws OdiScenarioGeneratorException Exception
     */
    @Override
    public void regenerateLatestScenario(final String pScenarioName, boolean pMaterialized) throws OdiScenarioGeneratorException {

        IOdiScenarioFinder scenFinder =(IOdiScenarioFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiScenario.class);
        // Picks the latest scenario stored under the name; the not-found exception needs a Tag, so
        // the name is reported in one built with version "-1".
        OdiScenario foundScen = scenFinder.findLatestByName(pScenarioName);
        if ( foundScen == null ) {
            throw new OdiScenarioNotFoundException(new Tag(pScenarioName, "-1"));
        }
        regenerateScenario(foundScen, pMaterialized);
    }

    /**
     * Regenerate scenario
     *
     * @param pSourceScenario source scenario
     * @throws OdiScenarioGeneratorException Exception
     */
    @Override
    public void regenerateScenario(final OdiScenario pSourceScenario) throws OdiScenarioGeneratorException {
        // Delegates with materialization turned off.
        regenerateScenario(pSourceScenario, false);
    }

    /**
     * Regenerate scenario
     *
     * @param pSourceScenario source scenario
     * @param pMaterialized materialized
     * @throws OdiScenarioGeneratorException Exception
     */
    @Override
    public void regenerateScenario(final OdiScenario pSourceScenario, boolean pMaterialized) throws OdiScenarioGeneratorException {
        // Delegates with no issue list.
        regenerateScenario(pSourceScenario, pMaterialized,null);
    }

    /**
     * Regenerate scenario
     *
     * @param pSourceScenario source scenario
     * @param pMaterialized materialized
     * @param pIssues issue list
     * @throws OdiScenarioGeneratorException Exception
     */
    @Override
    public void regenerateScenario(final OdiScenario pSourceScenario, boolean pMaterialized
    ,final List<RootIssue> pIssues) throws OdiScenarioGeneratorException {
        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
        TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(mOdiInstance, null); //$codepro.audit.disable questionableAssignment

        try {
            // Check permissions on the Scenario Regenerate operation
            checkPermission(pSourceScenario);

            template.execute(new IWorkRepositoryDwgObjectCallback() {
                @Override
                public Object doAction(DwgSecurityManager pSecurityToken,
                                       DwgConnectConnection pMasterRepository,
                                       DwgConnectConnection pWorkRepository)
                {
                    try {

                        //flush out the entity manager before generating scenario. This is required because pltform/project
                        //may have been updated but the db is not updated yet. The generate actions are invoked against the
                        //original db and as such would only consider the update in db not in memory.

                        IOdiEntityManager em = mOdiInstance.getTransactionalEntityManager();
                        Mapping map = null;

                        // The flush has to run with the source mapping editable, so the mapping is
                        // loaded when the scenario records one; without an id, or when the id
                        // finds nothing, a plain flush is used.
                        final Number mapid = pSourceScenario.getSourceMappingId();
                        if (mapid == null) {
                            em.flush();
                        } else {
                            map = (Mapping) em.getFinder(Mapping.class).findById(mapid);

                            if (map == null) {
                                em.flush();
                            }
                            else {
                                // The previous editable flag is saved so it can be restored
                                // afterwards; the finally block restores it even when the flush
                                // throws.
                                boolean oldValue = MappingCompatibilityHelper.isCompatibleMappingEditable(map);

                                MappingCompatibilityHelper.setCompatibleMappingEditable(map, true);

                                try {
                                    em.flush();
                                }
                                finally {
                                    MappingCompatibilityHelper.setCompatibleMappingEditable(map, oldValue);
                                }
                            }
                        }


                        // The bridge is looked up for OdiScenario itself rather than the runtime
                        // class of the argument.
                        IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(OdiScenario.class);
                        SnpScen snpScen =
                                (SnpScen) bridge.getDwgObject((IRepositoryEntity) pSourceScenario, pMasterRepository,
                                                              pWorkRepository,
                                                              pSecurityToken); //$codepro.audit.disable questionableAssignment
                        // Collects the scenario's current variable rows before regeneration, so
                        // regenVarScen can match the regenerated rows against them.
                        Vector<SnpVarScen> previousVarScen = new Vector<SnpVarScen>();

                        for (SnpVarScen varScen: ScenarioUtils.getVarScenList(snpScen)){
                            SnpVarScen nVarScen = new SnpVarScen(varScen.getSecurityToken());
                            nVarScen.setVarName(varScen.getVarName());
                            nVarScen.setVarParam(varScen.getVarParam());
                            nVarScen.setVarParamOrder(varScen.getVarParamOrder());
                            nVarScen.setScenNo(varScen.getScenNo());
                            previousVarScen.add(varScen);
                        }
                        // Regeneration rewrites the scenario, after which its new variable rows
                        // are reconciled with the collected previous ones.
                        SnpScen regeneratedScen = (SnpScen)ScenarioUtils.regenerateScen(mOdiInstance, snpScen, pMaterialized, pIssues, pSecurityToken, pMasterRepository, pWorkRepository);
                        Vector<SnpVarScen> scenVars = ScenarioUtils.getVarScenList(regeneratedScen);
                        regenVarScen(previousVarScen, scenVars);
                        // Refreshes the scenario so the domain object reflects the regenerated
                        // rows; a materialized regeneration skips the refresh.
                        if (!pMaterialized) {
                            mOdiInstance.getTransactionalEntityManager().refresh(pSourceScenario);
                        }

                    } catch (Exception e) {
                        // The stack trace is printed before wrapping, so failures are visible even
                        // when the caller handles the exception.
                        e.printStackTrace(); //$codepro.audit.disable printStackTrace

                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });

        } catch (RuntimeException e) {
            // A missing repository object is reported with a dedicated generation message;
            // security, SQL and simple-message causes are wrapped as they are; anything else is
            // rethrown unchanged.
            if (e.getCause() instanceof SnpsInexistantObjectException) {
                throw new OdiScenarioGeneratorException(e.getCause(),
                                                        Messages.ERR_GENERATION_SCENARIO_GENERATOR_EXCEPTION);
            } else if (e.getCause() instanceof SecurityAccessException
                       || e.getCause() instanceof SQLException
                       || e.getCause() instanceof SnpsSimpleMessageException) {
                throw new OdiScenarioGeneratorException(e.getCause());
            } else {
                throw e; //$codepro.audit.disable exceptionUsage
            }
        }
    }

    /**
     * A null entity passes without any check; otherwise the instance's security manager decides
     * whether GENERATE is allowed and signals refusal by throwing.
     */
    void checkPermission( final IRepositoryEntity entity) throws PermissionDeniedException, InvalidAuthenticationAPIUsageException  {
        if ( entity == null) {
            return;
        }
        oracle.odi.core.security.SecurityManager sm = mOdiInstance.getSecurityManager();
        sm.checkPermission(entity, PermissionType.GENERATE);

    }

    /**
     * Carries parameter values over from previous variable rows to regenerated rows that are equal
     * to them under SnpVarScen.equals, and gives the value "1" to rows that still have no
     * parameter.
     */
    private void regenVarScen(Vector<SnpVarScen> pPreviousVarScen
    , Vector<SnpVarScen> pRegeneratedVarScen) throws Exception{
         // An empty regenerated list means nothing is renumbered or written.
         if(pRegeneratedVarScen.size() ==0){
            return;
        }
        Vector<SnpVarScen> existingVars = new Vector<SnpVarScen>();
        Vector<SnpVarScen> newVars = new Vector<SnpVarScen>();
        for(int i=0; i<pRegeneratedVarScen.size(); i++){
            SnpVarScen currentVarScenRegenerated = pRegeneratedVarScen.get(i);
            for(int j=0; j < pPreviousVarScen.size(); j++){
                // Stops at the first equal previous row, so a later duplicate among the previous
                // rows is never consulted.
                if(pPreviousVarScen.get(j).equals(currentVarScenRegenerated)){
                    currentVarScenRegenerated.setVarParam(pPreviousVarScen.get(j).getVarParam());
                    existingVars.add(currentVarScenRegenerated);
                    break;
                }
            }
            if(currentVarScenRegenerated.getVarParam() == null){
                currentVarScenRegenerated.setVarParam("1");
                newVars.add(currentVarScenRegenerated);
            }
        }

        // Parameter orders are reassigned from 1, carried-over rows first and then defaulted rows;
        // for example, two matched rows and one new row get orders 1, 2 and 3, and each row is
        // written with update().
        int i = 1;
        for(SnpVarScen vars:existingVars){
            vars.setVarParamOrder(new DbInt((long) i));
            vars.update();
            i++;
        }
        for(SnpVarScen vars:newVars){
            vars.setVarParamOrder(new DbInt((long) i));
            vars.setVarParam("1");
            vars.update();
            i++;
        }
    }

    /**
     * Records an "Updated" event, gated on the instance audit flag in the same way as creation.
     */
    private void auditScenarioUpdate(OdiScenario pScenario){
         if(!mOdiInstance.getNeedAudit())
                return;

        String eventType = "Updated";

        auditEvent(eventType, pScenario);
    }

    /**
     * Records a "Created" event only when the instance reports that auditing is needed.
     */
    private void auditScenarioCreation(OdiScenario pScenario){
        if(!mOdiInstance.getNeedAudit())
            return;

        String eventType = "Created";

        auditEvent(eventType, pScenario);
    }

    /**
     * The auditor is asked separately whether this category and event type are enabled; any
     * exception while checking, building or logging the event is printed and never propagates, so
     * auditing cannot make generation fail.
     */
    private void auditEvent(String pEventType, OdiScenario pScenario){
        try {

            boolean enabled =
                mOdiInstance.getAuditor().isEnabled("FirstClassObjectManipulating", pEventType,
                                  true, null);
            if (!enabled) {
                return;
            }
            AuditEvent ev = createFirstClassObjectManiAuditEvent(pEventType, pScenario);
            mOdiInstance.getAuditor().log(ev);
        }
        catch(Exception e) {
            System.out.println("audit got exception:"+e);
        }
    }

    private AuditEvent createFirstClassObjectManiAuditEvent(String pEventType, OdiScenario pScenario){
    String eventCategory = "FirstClassObjectManipulating";
    boolean eventStatus = true;
    String objectType = pScenario.getClass().getSimpleName();
    // The internal id is read as a Number and narrowed to an int, because the audit attribute for
    // it is an int.
    int objectId = ((Number)pScenario.getInternalId()).intValue();
    String objectName = pScenario.getName();
    // The message joins type, name, id and event type with colons, for example
    // "OdiScenario:LOAD_SALES:42:Created"; update events get an extra sentence appended.
    String message = objectType+":"+objectName+":"+objectId+":"+pEventType;
    if( pEventType.equals("Updated"))
        message+="; update detail-> This senario is regenerated.";

    AuditContext ctx = new AuditContext();
    AuditEvent ev = new AuditEvent(ctx, pEventType, eventCategory, eventStatus, message);

    // The initiator and the application user name attribute both come from the same audit-context
    // getter, while the login user comes from the current authentication.
    String initiator = mOdiInstance.getAuditContext().getApplication_UserName();
    String odiLoginuser= mOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName();

    String applicationName = mOdiInstance.getAuditContext().getApplicationName();
    String applicationUsername = mOdiInstance.getAuditContext().getApplication_UserName();
    String applicationuserGUID = mOdiInstance.getAuditContext().getApplication_UserGUID();
    String applicationOperation = mOdiInstance.getAuditContext().getApplication_OperationName();

    ev.setInitiator(initiator);

    ev.setAttributeString("ObjectManipulating:ODILoginUser", odiLoginuser);
    // The event date is the moment the event is built, not the time the scenario was written.
    ev.setAttributeDate("ObjectManipulating:Date", new Date());
    ev.setAttributeString("ObjectManipulating:ObjectType", objectType);
    ev.setAttributeInt("ObjectManipulating:ObjectID", objectId);
    ev.setAttributeString("ObjectManipulating:ObjectName", objectName);
    ev.setAttributeString("ObjectManipulating:OperationType", pEventType);
    ev.setAttributeString("ObjectManipulating:ApplicationName", applicationName);
    ev.setAttributeString("ObjectManipulating:ApplicationUsername", applicationUsername);
    ev.setAttributeString("ObjectManipulating:ApplicationUserGUID", applicationuserGUID);
    ev.setAttributeString("ObjectManipulating:ApplicationOperation", applicationOperation);
    ev.setAttributeString("ObjectManipulating:Description", message);

    return ev;
  }
}
