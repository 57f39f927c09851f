package oracle.odi.domain.mapping.generator;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.codeinterpretor.OdiGenerationSimulation;
import com.torrorix.dwg.codeinterpretor.OdiSessionXMLOutputter;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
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
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.mapping.DatastoreConstraint;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.odireference.OdiTemplateParser;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiIKMLine;
import oracle.odi.domain.project.OdiLKMLine;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.QueryClause;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.mapping.generation.TemporaryIndex;
import oracle.odi.mapping.generation.parser.TemplateParserBase;
import oracle.odi.scripting.GroovyScriptingException;

public class MappingGenerator {
    private static Logger JAVA_LOGGER = GenerationUtils.JAVA_LOGGER;

    /*****************************************************************************
     * SOME PRIVATE DATA STRUCTURES
     *****************************************************************************/
    private Map<MapPhysicalNode, String> mCKMInitErrTypes =
        new LinkedHashMap<MapPhysicalNode, String>();

    /**
     * The fallback OdiRef per execution unit, for lines whose syntax tree carries none.
     */
    private Map<ExecutionUnit, OdiRef> odiRefs = new LinkedHashMap<ExecutionUnit, OdiRef>();

    private Map<MapPhysicalNode, Boolean> mCKMDeleteErrors =
        new LinkedHashMap<MapPhysicalNode, Boolean>();
    private Map<MapPhysicalNode, DatastoreConstraint[]> mCKMConstraints =
        new LinkedHashMap<MapPhysicalNode, DatastoreConstraint[]>();

    private OdiTemplateParser mTemplateParser = new OdiTemplateParser();
    
    /**
     * Issues this generator added to callers' lists.
     */
    private final List<RootIssue> newIssues = new ArrayList<RootIssue>();

	private boolean hasSeq(ArrayExpression exp, List<ISelectItem> items) {
		boolean foundSeq = false;
		Map<String, Object> hm = exp.getChildMap();
		for(String key: hm.keySet()) {
			Object o = hm.get(key);
			// Any child that is not a select item counts as a sequence marker.
			if(!(o instanceof ISelectItem)) {
				foundSeq = true;
			}
			else if (o instanceof ArrayExpression) {
				List<ISelectItem> childList = new ArrayList<ISelectItem>();
				foundSeq = hasSeq((ArrayExpression)o, childList);
				// Each nested array overwrites foundSeq. If its subtree holds a non-select child,
				// its flattened items are added; otherwise the array is added as a single item.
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

	private StringExpression getNewExpressionForMTI(ISelectItem exp, List<ISelectItem> newSelectList,
			List<StringExpression> newAliasList, TemplateUtils templateUtils) throws GenerationException {
		// newSelectList and newAliasList are parallel, so the alias at the same index replaces an
		// expression that was already selected.
		int selIndex = newSelectList.indexOf(exp);

		if (selIndex > -1) {
			StringExpression newExp = newAliasList.get(selIndex);
			return newExp;
		}

		if (exp instanceof ArrayExpression) {

			HashMap<String, Object> newhm = new HashMap<String, Object>();

			// The rewrite works on a copy, so the child map of the caller's expression stays
			// untouched.
			ArrayExpression exp1 = new ArrayExpression((ArrayExpression) exp);

			Map<String, Object> hm = exp1.getChildMap();
			for(String key: hm.keySet()) {
				Object o = hm.get(key);
				// Select-item children are replaced, recursively, by their alias or re-rendered
				// text. Other children are carried over as they are.
				if(o instanceof ISelectItem) {
					StringExpression newExp = getNewExpressionForMTI((ISelectItem)o, newSelectList, newAliasList,
							templateUtils);
					newhm.put(key, newExp);
				}
				else {
					newhm.put(key, o);
				}
			}

			// An empty child map is not installed, so the copy keeps the map it was built with.
			if (newhm.size() > 0) {
				exp1.setChildMap(newhm);
			}

			// The result is the rendered text of the rewritten copy, still tied to the original
			// expression's mapping object.
			StringExpression newExp = new StringExpression(exp1.getText(templateUtils), exp.getMappingObject());

			return newExp;

		}

		return new StringExpression(exp.getText(templateUtils), exp.getMappingObject());
	}

    private Map<String, String> mTargetCommandMap = new LinkedHashMap<String, String>();

    /**
     * Returns null when no command was recorded for the name.
     */
    public String getTargetCommandText(String targetName) {
        return mTargetCommandMap.get(targetName);
    }

    static OdiRef createOdiRef(ExecutionUnit exUnit, QueryClause theQuery, String targetName,
        GeneratorContext generatorContext) throws GenerationException {
        return new OdiRef(exUnit, theQuery, targetName, generatorContext);
    }

    public static OdiRef createOdiRef(MapPhysicalNode node, QueryClause theQuery,
        String targetName, GeneratorContext generatorContext) throws GenerationException {
        return new OdiRef(node, theQuery, targetName, generatorContext);
    }

    private DwgObjectBridgeRegistry mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();

    public String generateSessionXML(OdiInstance pOdiInstance, MapPhysicalDesign pSpec,
        IContext executionContext, List<RootIssue> pIssues)
        throws AdapterException, MappingException, GenerationException,
        GroovyScriptingException {
        return generateSessionXML(pOdiInstance, pSpec, executionContext, pIssues, false);
    }

    public String generateSessionXML(OdiInstance pOdiInstance, MapPhysicalDesign pSpec,
        IContext executionContext, List<RootIssue> pIssues, boolean debug)
        throws AdapterException, MappingException, GenerationException,
        GroovyScriptingException {
        // The explicit execution context wins; without one, the design's own context is used.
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
                                // Pending entity changes are flushed before the session is
                                // converted and simulated through the repository connections.
                                pOdiInstance.getTransactionalEntityManager().flush();
                                // A session that could not be generated yields an empty string
                                // instead of an error.
                                if (session == null) {
                                    return "";
                                }
                                // Convert to dwg object, run agent step to get
                                // xml.
                                IDwgObjectBridge bridge =
                                    mBridgeRegistry.getDwgObjectBridge(session.getClass());
                                DwgObject dwgSourceObject =
                                    bridge.getDwgObject(session,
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
                                // With no issue list, runtime failures propagate unchanged. With a
                                // list, they become issues and the result is "".
                                if (pIssues == null) {
                                    throw ex;
                                }
                                RootIssue newIssue = new RootIssue(ex);
                                pIssues.add(newIssue);
                                newIssues.add(newIssue);
                            } catch (Exception e) {
                                // Checked failures are logged with their full stack trace before
                                // being recorded. Without an issue list they are rethrown wrapped
                                // in a RuntimeException.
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
            // The generated session exists only to produce the XML. It is removed whether the
            // template succeeded or threw.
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
        // A null entity passes without any permission check.
        if (entity == null) {
            return;
        }
        // Get security manager reference.
        oracle.odi.core.security.SecurityManager sm = pOdiInstance.getSecurityManager();
        sm.checkPermission(entity, PermissionType.GENERATE);
    }

    private boolean isJournalizationIKMCallGlobal(ExecutionUnitKMUsage.ComponentKMLineUsage pLineUsage,
        ExecutionUnit pExUnit) {
        if (pLineUsage.getLine() instanceof OdiIKMLine) {
            boolean result = ((OdiIKMLine) pLineUsage.getLine()).isGeneratedIfJrnTableInInterface();
            return result;
        }
        return false;
    }

    private boolean isJournalizationIKMCallDataSets(ExecutionUnitKMUsage.ComponentKMLineUsage pLineUsage,
        ExecutionUnit pExUnit) {
        if (pLineUsage.getLine() instanceof OdiIKMLine) {
            boolean result = ((OdiIKMLine) pLineUsage.getLine()).isGeneratedIfJrnTableInStagingArea();
            return result;
        }
        return false;
    }

    private boolean isJournalizationLKMCall(ExecutionUnitKMUsage.ComponentKMLineUsage pLineUsage,
        ExecutionUnit pExUnit) {
        if (pLineUsage.getLine() instanceof OdiLKMLine) {
            boolean result = ((OdiLKMLine) pLineUsage.getLine()).isGeneratedIfJrnTableInSourceSet();
            return result;
        }
        return false;
    }

    private boolean isTemporaryIndexCall(ExecutionUnitKMUsage.ComponentKMLineUsage pLineUsage) {
        boolean result = false;
        if (pLineUsage.getLine() instanceof ComponentKMLine) {
            result =
                    ((ComponentKMLine) pLineUsage.getLine()).getTemporaryIndexLoc() != ComponentKMLine.TemporaryIndexLocation.NONE;
        }

        return result;
    }

    private boolean isFlowStaticCall(ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
        ExecutionUnit exUnit) throws MappingException {
        boolean shouldCheckExpression = false;
        ComponentKMLine line = lineUsage.getLine();
        if(line instanceof ComponentKMLine) {
	         ComponentKM<?> km = line.getComponentKM();
	         if(km != null) shouldCheckExpression = km.isMultiConnectIKM();
        }

        // A target expression is inspected for multi-connect IKMs and for execution units that
        // contain the target.
        if (!shouldCheckExpression) {
           shouldCheckExpression = exUnit.containsTarget();
        }

          
        if (shouldCheckExpression) {
            String txt = line.getTargetExpressionText();
            if (txt == null)
                return false;
            if (txt.toUpperCase().trim().startsWith("<%@")) {
                if (txt.toUpperCase().trim().indexOf("INCLUDE") > 0) {
                    Map<String, Object> lineVars = lineUsage.getVariableMap();
                    MapPhysicalNode node = (MapPhysicalNode) lineVars.get("physicalNode");
                    // Old entries for this node are dropped first. That way an include that names
                    // neither the static nor the flow check leaves no error type from an earlier
                    // line.
                    mCKMInitErrTypes.remove(node);
                    mCKMDeleteErrors.remove(node);
                    // The text is already known to start with "<%@", so a keyword can never sit at
                    // index 0, and "> 0" here works as a plain contains test. The test is
                    // case-insensitive because it runs on the upper-cased text.
                    if (txt.toUpperCase().trim().indexOf("KCM_STATIC") > 0
                        || txt.toUpperCase().trim().indexOf("CKM_STATIC") > 0)
                        mCKMInitErrTypes.put(node, "S");
                    else if (txt.toUpperCase().trim().indexOf("KCM_FLOW") > 0
                        || txt.toUpperCase().trim().indexOf("CKM_FLOW") > 0)
                        mCKMInitErrTypes.put(node, "F");

                    // Every include line records a delete-errors flag, so a node with an error
                    // type always has a flag too.
                    if (txt.toUpperCase().trim().indexOf("DELETE_ERRORS") > 0)
                        mCKMDeleteErrors.put(node, true);
                    else
                        mCKMDeleteErrors.put(node, false);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private int createSessionBlueprintTasksForCKM(ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
        IProcedureLine.LineType lineType, int taskIndex, OdiSessionBlueprintStep blueprintStep,
        OdiTechnology.ExecutionChannel exChannel, String exUnitDataServerName, String exUnitLogSchemaName,
        String exUnitContextCode, OdiInstance pOdiInstance, ExecutionUnit exUnit)
        throws GenerationException, AdapterException, MappingException {
        AbstractSyntaxTree lineAST = lineUsage.getASTObject();
        Map<String, Object> lineVars = lineUsage.getVariableMap();
        MapPhysicalNode targetNode = (MapPhysicalNode) lineVars.get("physicalNode");
        ComponentKM ckm = (ComponentKM) targetNode.getCheckKM();
        if (ckm == null)
            throw new GenerationException("MapGenerator.NoAssignedCKM",
                targetNode.getFullName());

        // The node's constraints are replaced with the current flow constraints of its logical
        // component.
        mCKMConstraints.remove(targetNode);
        DatastoreConstraint[] dc =
            targetNode.getLogicalComponent().getFlowConstraints();
        mCKMConstraints.put(targetNode, dc);

        List<ComponentKMLine> ckmlines = ckm.getAllLines(true);

        // Blueprint generation has no parent task, step or KM usage, so nulls are passed for them.
        taskIndex =
                generateCKMLines(lineType, null, taskIndex, null, exChannel, exUnitDataServerName,
                    exUnitLogSchemaName, exUnitContextCode, pOdiInstance, ckmlines, targetNode,
                    lineAST, null);

        return taskIndex;
    }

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
        if ("F".equals(mCKMInitErrTypes.get(targetNode))) {
            // This unboxing relies on isFlowStaticCall, which writes the error type and the
            // delete-errors flag together. A node marked "F" therefore always has a flag entry.
            boolean deleteErrors = mCKMDeleteErrors.get(targetNode).booleanValue();
            IDataStore dataStore = (IDataStore) targetNode.getLogicalComponent().getBoundObject();
            // A key counts only if it is a primary or alternate key with at least one column. An
            // attribute marked as a key indicator also counts, so either source can satisfy the
            // check.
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
            DataStorageDelegate dsComp = (DataStorageDelegate) targetNode.getLogicalComponent();

            for (MapAttribute att : dsComp.getAttributes()) {
                if (att.isKeyIndicator()) {
                    pkColFound = true;
                    break;
                }
            }

            // Only a flow check that also deletes errors needs a key. A static check, or a flow
            // check without deletion, continues without one.
            if (deleteErrors && !pkColFound) {
                throw new GenerationException("MapGenerator.NoPKDefinedOnTarget");
            }
        }
        ComponentKM ckm = (ComponentKM) targetNode.getCheckKM();
        if (ckm == null)
            throw new GenerationException("MapGenerator.NoAssignedCKM",
                targetNode.getFullName());

        // The reference attached to the line's syntax tree takes precedence, with the per-unit
        // reference as the fallback. One of the two has to exist, because it is used without a
        // null check below.
        OdiRef odiRef = (lineAST == null) ? null : (OdiRef) lineAST.getPropertyValue("ODIREF$$$");

        if (odiRef == null) {
            odiRef = odiRefs.get(exUnit);
        }
        // This may set a null type when no include line recorded one for this node.
        odiRef.setCtType(mCKMInitErrTypes.get(targetNode));
        odiRef.setCurrentTaskKM(ckm);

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

        // Lines placed on the target read "indexOnTargetList" and all others read
        // "indexOnSourceList". The chosen list must be present in the context.
        List<TemporaryIndex> indexList =
            (List<TemporaryIndex>) generatorCtx.getObject("indexOnSourceList");

        if ((lineUsage.getLine() instanceof ComponentKMLine) &&
            (((ComponentKMLine) lineUsage.getLine()).getTemporaryIndexLoc() == ComponentKMLine.TemporaryIndexLocation.ON_TARGET)) {
            indexList = (List<TemporaryIndex>) generatorCtx.getObject("indexOnTargetList");
        }

        for (TemporaryIndex index : indexList) {
            // An index applies if its target GUIDs include this node or, when one is set, its base
            // node.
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
        OdiRef odiRef = (lineAST == null) ? null : (OdiRef) lineAST.getPropertyValue("ODIREF$$$");

        if (odiRef == null) {
            odiRef = odiRefs.get(exUnit);
        }

        List<TemporaryIndex> indexes = getTemporaryIndexes(lineUsage, exUnit, generatorCtx);

        // One task is created per matching index, and the index numbers advance by 10. Starting at
        // 20 with two indexes gives tasks 20 and 30 and returns 40. With no indexes the input
        // value is returned unchanged.
        for (TemporaryIndex index : indexes) {

            odiRef.setTemporaryIndex(index);
            Map<String, Object> variableMap = lineUsage.getVariableMap();
            // Template variables are recalculated for each task because the current temporary
            // index changes between iterations.
            TemplateParserBase.addTemplateParserOptionToVars(variableMap,
                "RECALCULATE_VARS", Boolean.TRUE);
            createStepTask(lineUsage, lineType, parentStepTask, taskIndex, step, exChannel,
                exUnitDataServerName, exUnitLogSchemaName, exUnitContextCode, pOdiInstance,
                exUnit, spec, mTemplateParser, exUnit.getAdapter());
            taskIndex = taskIndex + 10;
            // The index is cleared after each task so later tasks on the same reference do not see
            // it.
            odiRef.setTemporaryIndex(null);
        }
        return taskIndex;
    }
}
