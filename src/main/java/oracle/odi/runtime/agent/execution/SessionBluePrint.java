/*
 * Builds an in-memory execution plan for one session by turning each blueprint step into a
 * StepNode and each of its tasks into a TaskNode, then links the tasks into parent/child trees
 * indexed per step. buildSB loads the blueprint through SessionBlueprintManager and reads steps
 * and tasks from its links. buildSBForOozie takes an already-loaded blueprint plus a step-to-tasks
 * map and caches that blueprint. The navigation methods (first children, next sibling, parent,
 * successors) resolve the step by id through getStepWithValidation, which throws OdiAgentException
 * when it is absent. On restart, edits already stored for the session are copied onto the freshly
 * built step and task objects.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.dwg.dbobj.SnpSbStep;
import com.torrorix.dwg.dbobj.SnpSbTask;
import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;

import org.springframework.util.Assert;

/**
 * Holds the steps sorted by id and, per step, its tasks by id; both maps are filled only by the
 * static build methods.
 */
public class SessionBluePrint {
	// TODO: Is there a better way to capture the sort criteria rather than
	// “anonymous class”
	private SortedMap<Long, IStepNode> stepMap = Collections.synchronizedSortedMap(new TreeMap<Long, IStepNode>(
			new Comparator<Long>() {

				// Orders step ids in ascending numeric order, so getFirstStep yields the lowest
				// id; a null key would throw NullPointerException on unboxing.
				@Override
				public int compare(final Long o1, final Long o2) {
					if (o1 < o2) {
						return -1;
					} else if (o1 > o2) {
						return 1;
					}
					return 0;
				}
			}));

	// Mapping between the StepNode and the Tasks associated with it.
	private Map<IStepNode, Map<Long, TaskNode>> stepTaskMap = new ConcurrentHashMap<IStepNode, Map<Long, TaskNode>>();

	/**
	 * Filled only by the constructor used by buildSBForOozie; buildTaskTreeForOozie reads each
	 * step's tasks from here instead of from the blueprint links.
	 */
	private Map<SnpSbStep, Map<Long, SnpSbTask>> mSbStepWithAllTasksMap = new HashMap<SnpSbStep, Map<Long, SnpSbTask>>();

	private SnpSb snpSb;

	private SnpSession snpSession;

	/**
	 * Loads the blueprint for the session's SB number using the session's repository connection,
	 * security connection and token.
	 */
	private SessionBluePrint(SnpSession pSnpSession) throws Exception {
		try {
			// The assertion runs only when the JVM has assertions enabled, so a null session
			// otherwise fails at the next dereference.
			assert pSnpSession != null;
			snpSession = pSnpSession;
			// Any failure is rethrown, so the blueprint is never built without snpSb.
			snpSb = SessionBlueprintManager.getInstance().getSB(snpSession.getSbNo(),
					snpSession.getRepositoryConnection(), snpSession.getSecurityConnection(),
					snpSession.getSecurityToken());
		} catch (SnpsInexistantObjectException e) {
			throw e;
		} catch (SecurityAccessException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Gives the supplied blueprint the session's connections and token before caching it, so later
	 * lookups on it use this session's access.
	 */
	private SessionBluePrint(SnpSession pSnpSession, SnpSb pSnpSb, Map pStepWithAllTasksMap) {
		try {
			assert pSnpSession != null;
			assert pStepWithAllTasksMap != null;
			snpSession = pSnpSession;
			pSnpSb.setRepositoryConnection(pSnpSession.getRepositoryConnection());
			pSnpSb.setSecurityConnection(pSnpSession.getSecurityConnection());
			pSnpSb.setSecurityToken(pSnpSession.getSecurityToken());
			snpSb = pSnpSb;

			// The cache may hand back a different instance than the one passed in, and that
			// returned instance becomes snpSb.
			snpSb = SessionBlueprintManager.getInstance().addSBtoCache(pSnpSb);
			mSbStepWithAllTasksMap = pStepWithAllTasksMap;

		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so the object is still returned, with snpSb
			// holding whatever was set before the failure.
			e.printStackTrace();
		}
	}

	public SnpSb getSnpSb() {
		return snpSb;
	}

	/**
	 * Steps are keyed by id, so adding a step with an id already present replaces the earlier
	 * node.
	 */
	public void addStep(final IStepNode stepNode) {
		stepMap.put(stepNode.getId(), stepNode);
	}

	public IStepNode getStep(final Long stepId) {
		IStepNode stepNode = stepMap.get(stepId);
		return stepNode;
	}

	/**
	 * Unlike the IStepNode overload, returns null when the task is missing; a missing step still
	 * throws.
	 */
	public ITaskNode getTask(final Long stepId, final Long taskId) {
		TaskNode taskNode = null;
		IStepNode step = getStepWithValidation(stepId);
		Map<Long, TaskNode> taskMap = stepTaskMap.get(step);
		if (taskMap != null) {
			taskNode = taskMap.get(taskId);
		}
		return taskNode;
	}

	/**
	 * Returns the step with the lowest id because of the comparator, or null when no step was
	 * added.
	 */
	public IStepNode getFirstStep() {
		if (stepMap.values().size() > 0) {
			Iterator<IStepNode> iter = stepMap.values().iterator();
			return iter.next();
		}
		return null;
	}

	public DbInt getSbNo() {
		return snpSb.getSbNo();
	}

	/**
	 * Returns null, not an empty list, when the task has no children. For children [A, B, C], a
	 * parallel task yields [A, B, C] and a sequential one yields [A]; the remainder are reached
	 * through getNextSibling.
	 */
	public List<ITaskNode> getFirstChildren(final Long stepId, final Long taskId) {
		List<ITaskNode> firstChildren = null;
		IStepNode step = getStepWithValidation(stepId);
		TaskNode taskNode = getTask(step, taskId.longValue());

		List<IExecNode> children = taskNode.getChildren();
		if (children != null && children.size() > 0) {
			firstChildren = new ArrayList<ITaskNode>();
			if (taskNode.isParallel()) {
				// All the children are eligible for running
				// in parallel.
				for (IExecNode child : children) {
					firstChildren.add((TaskNode) child);
				}

			} else {
				// Only add the first-child as the next task that can run.
				firstChildren.add((TaskNode) children.get(0));
			}
		}
		return firstChildren;
	}

	/**
	 * Returns null when the task's parent is the step itself, so only nested tasks report a parent
	 * task.
	 */
	public ITaskNode getParentTask(final Long stepId, final Long taskId) throws OdiAgentException {
		Assert.notNull(stepId, "The Step Id is expected to be non-null");
		Assert.notNull(taskId, "The Task Id is expected to be non-null");

		IStepNode step = getStepWithValidation(stepId);
		TaskNode taskNode = getTask(step, taskId.longValue());
		ITaskNode parentTask = null;
		if (taskNode != null) {
			IExecNode parent = taskNode.getParent();
			if (!parent.isStep()) {
				parentTask = (ITaskNode) parent;
			}
		}
		return parentTask;
	}

	/**
	 * The step's parallel flag is not consulted here, so at most one task, the first sorted child,
	 * is returned; null when the step has no tasks.
	 */
	public List<ITaskNode> getFirstChildren(final Long stepId) {
		List<ITaskNode> firstChildren = null;
		IStepNode step = getStepWithValidation(stepId);
		List<IExecNode> children = step.getChildren();
		if (children != null && children.size() > 0) {
			firstChildren = new ArrayList<ITaskNode>();
			// Only add the first-child as the next task that can run.
			firstChildren.add((TaskNode) children.get(0));
		}
		return firstChildren;
	}

	/**
	 * Returns null when the parent runs its children in parallel, since getFirstChildren has
	 * already returned all of them, or when the task is the last child. For children [A, B, C], B
	 * yields C and C yields null.
	 */
	public ITaskNode getNextSibling(final Long stepId, final Long taskId) {
		ITaskNode nextSibling = null;
		IStepNode step = getStepWithValidation(stepId);
		TaskNode taskNode = getTask(step, taskId.longValue());
		IExecNode parent = taskNode.getParent();
		if (parent != null && !parent.isParallel()) {
			List<IExecNode> children = parent.getChildren();
			for (int i = 0; i < children.size(); i++) {
				IExecNode child = children.get(i);
				if (taskNode == child && i < (children.size() - 1)) {
					i++;
					nextSibling = (TaskNode) children.get(i);
				}
			}
		}
		return nextSibling;
	}

	/**
	 * Collects the step reached on success (Status.D) and then the one reached on error
	 * (Status.E); the list is empty when neither exists and holds the same node twice if both
	 * statuses lead to it.
	 */
	public List<IStepNode> getSuccessors(final Long stepId) {
		List<IStepNode> successorSteps = new ArrayList<IStepNode>();
		IStepNode step = getStepWithValidation(stepId);
		IStepNode okSuccessor = step.successor(Status.D);
		if (okSuccessor != null) {
			successorSteps.add(okSuccessor);
		}
		IStepNode koSuccessor = step.successor(Status.E);
		if (koSuccessor != null) {
			successorSteps.add(koSuccessor);
		}
		return successorSteps;
	}

	/**
	 * For each blueprint step it creates the session step, applies overrides, wraps it in a
	 * StepNode, registers it and then builds that step's task tree.
	 */
	public static SessionBluePrint buildSB(final SnpSession snpSession, final boolean restart) throws Exception {
		SessionBluePrint sb = new SessionBluePrint(snpSession);
		List<SnpSbStep> steps = null;
		try {
			steps = sb.snpSb.getLinkSbSbStep().getInstanceLst();
		} catch (SecurityAccessException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		for (SnpSbStep sbStep : steps) {
			SnpSessStep sessStep = sb.snpSb.createSnpSessStep(snpSession, sbStep);
			String indLogMethod = snpSession.getLpParamStepIndLogMethod();
			// A session-level log method, when set, replaces the one the step would otherwise use.
			if (indLogMethod != null) {
				sessStep.setIndLogMethod(indLogMethod);
			}
			if (restart) {
				overwriteSnpSessStepEdits(sessStep);
			}
			StepNode stepNode = new StepNode(sb, sessStep);

			sb.addStep(stepNode);
			sb.buildTaskTree(sb, stepNode, sbStep, restart);
		}
		return sb;
	}

	/**
	 * Steps come from the supplied map's key set. Unlike buildSB, no log method override or step
	 * edits are applied, even on restart; only task edits are.
	 */
	public static SessionBluePrint buildSBForOozie(final SnpSession snpSession, final SnpSb pSnpSb,
			final Map pSnpSbStepAllTasksMap, final boolean restart) throws Exception {
		SessionBluePrint sb = new SessionBluePrint(snpSession, pSnpSb, pSnpSbStepAllTasksMap);
		try {
			List<SnpSbStep> stepList = new ArrayList<SnpSbStep>(pSnpSbStepAllTasksMap.keySet());
			if (stepList.size() > 0) {
				for (SnpSbStep step : stepList) {
					SnpSessStep sessStep = sb.snpSb.createSnpSessStep(snpSession, step);
					StepNode stepNode = new StepNode(sb, sessStep);
					sb.addStep(stepNode);
					sb.buildTaskTreeForOozie(sb, stepNode, step, restart);
				}
			}
		} catch (SecurityAccessException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return sb;
	}

	private Map<SnpSbStep, Map<Long, SnpSbTask>> getSnpSbStepWithAllTasksMap() {
		return mSbStepWithAllTasksMap;
	}

	/**
	 * Throws OdiAgentException naming the step id and the session number when the id is not in
	 * stepMap.
	 */
	public IStepNode getStepWithValidation(final Long stepId) {
		IStepNode stepNode = getStep(stepId);
		if (stepNode == null) {
			throw new OdiAgentException(AgentExceptionKey.SESS_STEP_NOT_FOUND, String.valueOf(stepId),
					String.valueOf(snpSession.getSessNo().getLongValue()));
		}
		return stepNode;
	}

	/**
	 * Throws OdiAgentException naming the task id, step id and session number when the step has no
	 * task map or the task is not in it.
	 */
	public TaskNode getTask(final IStepNode stepNode, final long taskId) {
		TaskNode taskNode = null;
		Map<Long, TaskNode> taskMap = stepTaskMap.get(stepNode);
		if (taskMap != null) {
			taskNode = taskMap.get(taskId);
		}
		if (taskNode == null) {
			throw new OdiAgentException(AgentExceptionKey.SESS_TASK_NOT_FOUND, String.valueOf(taskId),
					String.valueOf(stepNode.getId()), String.valueOf(snpSession.getSessNo().getLongValue()));
		}
		return taskNode;
	}

	/**
	 * Works in two passes: first every task node is created and root tasks are attached to the
	 * step; then nested tasks are linked to their parent. This lets a task listed before its
	 * parent still find it, for example task 5 whose parent task 2 appears later in the list.
	 */
	private void buildTaskTree(SessionBluePrint sb, StepNode stepNode, SnpSbStep snpSbStep, boolean restart)
			throws Exception {
		List<SnpSbTask> sbTaskList = null;
		sbTaskList = snpSbStep.getLinkSbStepSbTask().getInstanceLst();

		ConcurrentHashMap<Long, TaskNode> mapTasks = new ConcurrentHashMap<Long, TaskNode>();

		for (SnpSbTask sbTask : sbTaskList) {

			SnpSessTask sessTask = snpSbStep.createSnpSessTask(stepNode.getSnpSessStep(), sbTask);

			TaskNode sessTaskNode = new TaskNode(sb, stepNode, sessTask);

			// Tasks without a parent task belong directly to the step
			DbInt parTaskId = sbTask.getParScenTaskNo();
			// A missing DbInt and a DbInt holding SQL null both mark a root task.
			if ((parTaskId == null) || parTaskId.isIsNull()) {
				stepNode.addChild(sessTaskNode);
			}
			mapTasks.put(sessTaskNode.getId(), sessTaskNode);
		}

		// Stored edits are applied once all nodes exist and before linking, so each node is
		// matched by its id.
		if (restart) {
			overwriteSnpSessTaskEdits(mapTasks, stepNode.getSnpSessStep());
		}

		// Set parent-child relationship once all the nodes are created.
		for (TaskNode task : mapTasks.values()) {
			IExecNode parentTask = task.getParent();
			if (parentTask != null && parentTask.isStep()) {
				// If the parent is step, then the task was already added
				// to the step as a child above. So continue with
				// next iteration of the loop.
				continue;
			}
			long parentId = task.getParentTaskNo();
			// Only a positive parent number marks a nested task; a task with neither a step parent
			// nor a positive number stays unlinked.
			if (parentId > 0) {
				TaskNode parent = mapTasks.get(parentId);
				// With assertions disabled, a parent number absent from this step's tasks fails at
				// parent.addChild with NullPointerException.
				assert parent != null;

				task.setParent(parent);
				parent.addChild(task);
			}
		}

		// Sort the children of the step and of every container task.

		stepNode.sortChildren();

		for (TaskNode task : mapTasks.values()) {
			if (task.isContainer()) {
				task.sortChildren();
			}
		}

		// Registering the map last makes the step's tasks visible to getTask only after the tree
		// is complete.
		stepTaskMap.put(stepNode, mapTasks);
	}

	private void buildTaskTreeForOozie(SessionBluePrint sb, StepNode stepNode, SnpSbStep snpSbStep, boolean restart)
			throws Exception {
		// The step always comes from this map's key set in buildSBForOozie, so the lookup finds
		// its task map.
		Map<Long, SnpSbTask> sbtasklistMap = getSnpSbStepWithAllTasksMap().get(snpSbStep);

		ConcurrentHashMap<Long, TaskNode> mapTasks = new ConcurrentHashMap<Long, TaskNode>();

		for (SnpSbTask sbTask : sbtasklistMap.values()) {

			SnpSessTask sessTask = snpSbStep.createSnpSessTask(stepNode.getSnpSessStep(), sbTask);

			TaskNode sessTaskNode = new TaskNode(sb, stepNode, sessTask);

			// Tasks without a parent task belong directly to the step
			DbInt parTaskId = sbTask.getParScenTaskNo();
			if ((parTaskId == null) || parTaskId.isIsNull()) {
				stepNode.addChild(sessTaskNode);
			}
			mapTasks.put(sessTaskNode.getId(), sessTaskNode);
		}

		if (restart) {
			overwriteSnpSessTaskEdits(mapTasks, stepNode.getSnpSessStep());
		}

		// Set parent-child relationship once all the nodes are created.
		for (TaskNode task : mapTasks.values()) {
			IExecNode parentTask = task.getParent();
			if (parentTask != null && parentTask.isStep()) {
				// If the parent is step, then the task was already added
				// to the step as a child above. So continue with
				// next iteration of the loop.
				continue;
			}
			long parentId = task.getParentTaskNo();
			if (parentId > 0) {
				TaskNode parent = mapTasks.get(parentId);
				assert parent != null;

				task.setParent(parent);
				parent.addChild(task);
			}
		}

		// Sort the children of the step and of every container task.

		stepNode.sortChildren();

		for (TaskNode task : mapTasks.values()) {
			if (task.isContainer()) {
				task.sortChildren();
			}
		}

		stepTaskMap.put(stepNode, mapTasks);
	}

	/**
	 * Reads the stored session step with the same session number and NNO; when several match, only
	 * the first is used, and when none match the step keeps the blueprint values.
	 */
	private static void overwriteSnpSessStepEdits(final SnpSessStep pSbSessStep) throws Exception {

		// Only the Max Error and Max Error percent fields are taken over
		// from the existing session step.
		Vector<SnpSessStep> sessStepList = SnpSessStep
				.getObjectLst(new SnpsParam[] { new SnpsParam(pSbSessStep.getSessNo(), Types.NUMERIC, "SESS_NO"),
						new SnpsParam(pSbSessStep.getNno(), Types.NUMERIC, "NNO") },
						pSbSessStep.getRepositoryConnection(), pSbSessStep.getSecurityConnection(),
						pSbSessStep.getSecurityToken(), "SESS_NO=:SESS_NO and NNO=:NNO");

		if (sessStepList != null && sessStepList.size() > 0) {
			SnpSessStep sessStep = sessStepList.elementAt(0);
			pSbSessStep.setMaxErr(sessStep.getMaxErr());
			pSbSessStep.setMaxErrPrct(sessStep.getMaxErrPrct());
		}
	}

	/**
	 * Overwrites column text, default text and error indicator with edits in
	 * SnpSessTask.
	 */
	private static void overwriteSnpSessTaskEdits(final Map<Long, TaskNode> pSbTaskNodeMap,
			final SnpSessStep pSessStep) throws Exception {

		Vector<SnpSessTask> sessTaskList = SnpSessTask.getObjectLst(
				new SnpsParam[] { new SnpsParam(pSessStep.getSessNo(), Types.NUMERIC, "SESS_NO"),
						new SnpsParam(pSessStep.getNno(), Types.NUMERIC, "NNO") },
				pSessStep.getRepositoryConnection(), pSessStep.getSecurityConnection(), pSessStep.getSecurityToken(),
				"SESS_NO=:SESS_NO and NNO=:NNO");

		// Each stored task is matched to a node by its scenario task number; stored tasks without
		// a node are ignored, and nodes without a stored task keep the blueprint values.
		for (SnpSessTask sessSnpSessTask : sessTaskList) {
			TaskNode sbTaskNode = pSbTaskNodeMap.get(sessSnpSessTask.getScenTaskNo().getLongValue());
			if (sbTaskNode != null) {
				sbTaskNode.setColTxt(sessSnpSessTask.getColTxt());
				sbTaskNode.setDefTxt(sessSnpSessTask.getDefTxt());
				sbTaskNode.setIndErr(sessSnpSessTask.getIndErr());
			}
		}
	}
}
