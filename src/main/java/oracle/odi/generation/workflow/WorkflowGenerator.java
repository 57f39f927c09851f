package oracle.odi.generation.workflow;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;
import oracle.odi.domain.runtime.session.blueprint.finder.IOdiSessionBlueprintFinder;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.runtime.oozie.util.IOdiOozieConstants;

import org.eclipse.persistence.jaxb.JAXBContextFactory;

public class WorkflowGenerator implements IOdiOozieConstants {

	private static final String SCRIPT_HEADER_OPEN = "<!-- ";
	private static final String SCRIPT_HEADER_CLOSE = " -->\n";

	private static final String PACKAGE = "I_PACKAGE";
	private static final String MAPPING = "I_MAPPING";
	private static final String TRT = "I_TRT";
	private static final String SCENARIO = "SCEN_NO";
	private static final String ARG_SEP = ",";

	private static final String SOURCE = "Source";
	private static final String TARGET = "Target";

	public enum WF_GEN_DETAIL {
		SESSION, STEP, TASK
	}

	private static final Logger c_Logger = Logger.getLogger(WorkflowGenerator.class.getName());

	private OdiSessionBlueprint mSb = null;
	private OozieWorkflow mWorkflow = null;
	private File mDir = null;
	private boolean hasHivePigActions = false;
	private List<OdiSessionBlueprintTask> processedTasks = new ArrayList<>();
	private HashMap<String, String> hivePigActions = new HashMap<>();
	private List<OozieNode> parallelNodes = new ArrayList<>();

	public OozieWorkflow generateOozieWorkflow(long pSbId, OdiInstance pOdiInstance, String pWorkflowName, File pWfDir, boolean pAutoDetectWfGenDetail,
			WF_GEN_DETAIL pWfGenMaxDetail) throws OozieGenerationException {

		//
		// Lookup the session blueprint
		//
		IOdiSessionBlueprintFinder sbFinder = (IOdiSessionBlueprintFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiSessionBlueprint.class);
		mSb = (OdiSessionBlueprint) sbFinder.findById(pSbId);

		//
		// Ensure the directory doesn't yet exist
		//
		mDir = pWfDir;
		// Refuses to overwrite an existing directory. The mkdirs result is not checked, so a
		// failure shows up later when the files are written.
		if (pWfDir.exists()) {
			throw new OozieGenerationException(null, "Directory already exists.  Workflow not generated");
		}

		//
		// Create the new directory
		//
		pWfDir.mkdirs();

		boolean firstAction = true;
		OozieNode node = null;

		try {

			//
			// Create the workflow
			//
			mWorkflow = createOozieWorkflow(pWorkflowName);
			OozieAction auditAction = createAuditAction();
			mWorkflow.addAction(auditAction);
			mWorkflow.setStartAction(auditAction.getName());

			//
			// Determine max allowed workflow generation detail level
			//
			WF_GEN_DETAIL wfGenDetail = pWfGenMaxDetail != null ? pWfGenMaxDetail : WF_GEN_DETAIL.TASK;
			WF_GEN_DETAIL detectedMaxDetail = null;
			// Auto-detection only ever lowers the requested level and never raises it, and it is
			// skipped when SESSION is already requested.
			if (pAutoDetectWfGenDetail && wfGenDetail.ordinal() > WF_GEN_DETAIL.SESSION.ordinal()) {
				detectedMaxDetail = detectWorkflowGenDetail(mSb);
				if (detectedMaxDetail.ordinal() < wfGenDetail.ordinal()) {
					wfGenDetail = detectedMaxDetail;
				}
			}

			String genInfoMsg = "Workflow generation info: isAutoDetectGenDetail=" + pAutoDetectWfGenDetail + ", maximum allowed generation detail level specified="
					+ pWfGenMaxDetail + ", detected=" + detectedMaxDetail + ", finally used=" + wfGenDetail;

			c_Logger.log(Level.FINE, genInfoMsg);

			//
			// Generate oozie workflow based on the required detail level
			//
			switch (wfGenDetail) {

			case SESSION:

				//
				// Create a Java node ...
				//
				node = createSessionAction(pWorkflowName);

				//
				// Set ok node in audit action
				//
				auditAction.setOkNode(node.getName());

				break;

			case TASK:

				//
				// Process each step
				//
				List<OdiSessionBlueprintStep> bpSteps = mSb.getSessionBlueprintSteps();
				for (OdiSessionBlueprintStep step : bpSteps) {

					//
					// Process all tasks in the step
					//
					List<OdiSessionBlueprintTask> sbTasks = step.getSessionBlueprintTasks();
					for (OdiSessionBlueprintTask task : sbTasks) {

						// Parent tasks handle their children recursively and record them as
						// processed, so the step loop skips them here to avoid creating duplicate
						// nodes.
						if (processedTasks.contains(task)) {
							continue;
						}

						if (task.getType() == TaskType.SERIAL_PARENT) {
							node = processSerialParent(step, task, false);
						} else if (task.getType() == TaskType.PARALLEL_PARENT) {
							node = processParallelParent(step, task, null, false);
						} else {
							//
							// Create a Java node
							//
							node = createTaskAction(step, task, false);

							//
							// Find next ok node and set it in the current action
							//
							String nextOkNodeName = findNextOkNodeName(step, task, null);
							// An empty name means no ok transition was found, and the action keeps
							// whatever default its model object has.
							if (!nextOkNodeName.equals("")) {
								((OozieAction) node).setOkNode(nextOkNodeName);
							}

							//
							// Find next error node and set it in the current action
							//
							String nextKoNodeName = findNextKoNodeName(step, task, null, false);
							if (!nextKoNodeName.equals("")) {
								((OozieAction) node).setErrorNode(nextKoNodeName);
							}

						}

						//
						// Set ok node in audit action
						//
						if (firstAction) {
							auditAction.setOkNode(node.getName());
							firstAction = false;
						}

						//
						// Done with task.  Add it to the list
						//
						processedTasks.add(task);
					}
				}

				//
				// If the workflow contains a Hive or Pig action, need to implement a "Resolve ODI Script" action and
				// it should take the name of the original action.
				//
				if (hasHivePigActions) {
					// Must run after all nodes exist, so that every transition that names a Hive
					// or Pig action is redirected to that action's script-resolution pre-action.
					replaceHivePigActionNames();
				}

				break;

			default:
				throw new UnsupportedOperationException("Unsupported workflow generation detail level: " + wfGenDetail + "\n" + genInfoMsg);

			}

			// Create header to script
			String objId = "";
			String scriptHeader = SCRIPT_HEADER_OPEN;
			// Only the first non-null source id is written to the header, checked in the order
			// package, procedure, scenario, mapping. If all are null the header holds only its
			// delimiters and objId stays empty.
			if (mSb.getSourcePackageId() != null) {
				scriptHeader += concat(ARG_SEP, PACKAGE, mSb.getSourcePackageId());
				objId = mSb.getSourcePackageId().toString();
			} else if (mSb.getSourceProcedureId() != null) {
				scriptHeader += concat(ARG_SEP, TRT, mSb.getSourceProcedureId());
				objId = mSb.getSourceProcedureId().toString();
			} else if (mSb.getSourceScenarioId() != null) {
				scriptHeader += concat(ARG_SEP, SCENARIO, mSb.getSourceScenarioId(), mSb.getSourceScenarioSnapshotNumber());
				objId = concat(ARG_SEP, mSb.getSourceScenarioId(), mSb.getSourceScenarioSnapshotNumber());
			} else if (mSb.getMappingId() != null) {
				scriptHeader += concat(ARG_SEP, MAPPING, mSb.getMappingId(), mSb.getDeploySpecId());
				objId = concat(ARG_SEP, mSb.getMappingId(), mSb.getDeploySpecId());
			}
			scriptHeader += SCRIPT_HEADER_CLOSE;

			//Generate the script
			StringWriter sw = new StringWriter();
			sw.append(scriptHeader);
			JAXBContext jaxbContext = JAXBContextFactory.createContext(new Class[] { OozieWorkflow.class }, null);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// JAXB_FRAGMENT suppresses the XML declaration, so the comment header written above is
			// the first thing in the file.
			jaxbMarshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);

			jaxbMarshaller.marshal(mWorkflow, sw);

			//Output the script
			String script = sw.toString();
			outputScript(mDir, "workflow.xml", script);

			String shortObjName = pWorkflowName;
			// Caps the side file name at 255 characters and replaces anything outside letters,
			// digits, "-" and "_" with "_".
			if (pWorkflowName.length() > 255) {
				shortObjName = pWorkflowName.substring(0, 255);
			}
			shortObjName = shortObjName.replaceAll("[^-_a-zA-Z0-9]", "_");
			File fileDir = mDir.getParentFile();

			// The side file is written next to the workflow directory, not inside it, and records
			// the workflow name and the source object id.
			outputScript(fileDir, shortObjName, concat(ARG_SEP, pWorkflowName, objId));

		} catch (Exception e) {
			// Every failure after the directory is created is wrapped, and the directory and any
			// partial files are left in place.
			throw new OozieGenerationException(e, e.getMessage());
		}

		return mWorkflow;
	}

	private WF_GEN_DETAIL detectWorkflowGenDetail(OdiSessionBlueprint sb) {
		c_Logger.log(Level.FINE, "Auto detecting max allowed workflow generation detail level.");
		// Loops between steps, non-autocommit transactions and non-Pig scripting tasks all force
		// session-level generation. These searches run on every auto-detect.
		if (getLoopingStepTrail(sb) == null && getTransactionTask(sb) == null && getScriptTask(sb) == null) {
			// no loops and no transactions and no scriptings found
			return WF_GEN_DETAIL.TASK;
		}
		return WF_GEN_DETAIL.SESSION;
	}

	// Checks the session blueprint to see whether it contains loop of steps:
	//
	// StepA -> StepB -> ... -> StepA
	//
	// There are two recursive routines to find looping step trail:
	// 1. getLoopingStepTrail
	// - goes throug all steps in the sb and call getLoopingStep recursively
	// 2. getLoopingStep
	// - goes recursively through children of the step.
	//
	private List<OdiSessionBlueprintStep> getLoopingStepTrail(OdiSessionBlueprint sb) {
		// implemented fast algorithm, worst case complexity is L(N) = 2N
		Set<OdiSessionBlueprintStep> visitedSteps = new HashSet<OdiSessionBlueprintStep>(); // list of visited steps
		LinkedHashSet<OdiSessionBlueprintStep> traversalTrail = new LinkedHashSet<OdiSessionBlueprintStep>(); // current traversal trail
		for (OdiSessionBlueprintStep step : sb.getSessionBlueprintSteps()) {
			OdiSessionBlueprintStep cycleStep = getLoopingStep(visitedSteps, traversalTrail, step);
			if (cycleStep != null) {
				// assuming cycleStep is in SB steps
				ArrayList<OdiSessionBlueprintStep> list = new ArrayList<OdiSessionBlueprintStep>(traversalTrail);
				list.add(cycleStep);
				c_Logger.log(Level.FINE, "Found a loop in SB at step: " + cycleStep.getName() + " (" + cycleStep.getStepNumber() + ")");
				return list;
			}
		}
		c_Logger.log(Level.FINE, "No loops of steps found in SB.");
		return null;
	}

	// recursively find step that is already in traversal trail
	private OdiSessionBlueprintStep getLoopingStep(Set<OdiSessionBlueprintStep> visitedSteps, LinkedHashSet<OdiSessionBlueprintStep> traversalTrail,
			OdiSessionBlueprintStep step) {

		if (step == null) {
			return null;
		}

		// We have a step already visited in the current traversal trail.
		// We found a loop.
		if (traversalTrail.contains(step)) {
			return step;
		}

		// step already visited, loops are not expected here, let's check siblings
		if (visitedSteps.contains(step)) {
			return null;
		}

		// mark this step as visited and include it into traversal trail
		visitedSteps.add(step);
		traversalTrail.add(step);

		// visiting all children
		OdiSessionBlueprintStep[] childSteps = new OdiSessionBlueprintStep[] { step.getNextStepAfterSuccess(), step.getNextStepAfterFailure() };

		for (OdiSessionBlueprintStep childStep : childSteps) {
			OdiSessionBlueprintStep cycleStep = getLoopingStep(visitedSteps, traversalTrail, childStep);
			if (cycleStep != null) {
				// on unwinding the call stack return only from the routine who detected loop
				return cycleStep;
			}
		}

		// we passed all children and not found any loop
		// excluding this step from traversal trail and exiting
		traversalTrail.remove(step);
		return null;
	}

	// finds transaction task in SB
	private OdiSessionBlueprintTask getTransactionTask(OdiSessionBlueprint sb) {

		// find all txn tasks with transaction channel set for oozie workflow generation
		// task must have a non-auto commit transaction channel and must not be auto-commit in if CommitMode is present.
		for (OdiSessionBlueprintStep step : sb.getSessionBlueprintSteps()) {
			List<OdiSessionBlueprintTask> sbTasks = step.getSessionBlueprintTasks();
			for (OdiSessionBlueprintTask task : sbTasks) {
				// Only a source or target command with a non-autocommit channel and either no
				// commit mode or NO_COMMIT counts. The source side is checked first and wins.
				if (SnpsStringTools.hasText(task.getSourceCommand()) && (task.getSourceTransactionChannel() != null)
						&& (task.getSourceTransactionChannel() != TransactionChannel.CHANNEL_AUTOCOMMIT)
						&& (task.getSourceCommitMode() == null || OdiSessionTaskLog.CommitMode.NO_COMMIT.equals(task.getSourceCommitMode()))) {
					c_Logger.log(Level.FINE, "Found source transaction in SB at task: " + task.getName() + " (" + task.getOrder() + ")");
					return task;
				} else if (SnpsStringTools.hasText(task.getTargetCommand()) && (task.getTargetTransactionChannel() != null)
						&& (task.getTargetTransactionChannel() != TransactionChannel.CHANNEL_AUTOCOMMIT)
						&& (task.getTargetCommitMode() == null || OdiSessionTaskLog.CommitMode.NO_COMMIT.equals(task.getTargetCommitMode()))) {
					c_Logger.log(Level.FINE, "Found target transaction in SB at task: " + task.getName() + " (" + task.getOrder() + ")");
					return task;
				}
			}
		}
		c_Logger.log(Level.FINE, "No transactions found in tasks of SB.");
		return null;
	}

	// checks the session blueprint if there is a BSF task with scripting technology
	private OdiSessionBlueprintTask getScriptTask(OdiSessionBlueprint sb) {

		// find all BSF tasks and check scripting technologies to exclude Pig
		for (OdiSessionBlueprintStep step : sb.getSessionBlueprintSteps()) {
			List<OdiSessionBlueprintTask> sbTasks = step.getSessionBlueprintTasks();
			for (OdiSessionBlueprintTask task : sbTasks) {
				if (OdiTechnology.ExecutionChannel.BSF.equals(task.getExecutionChannel())) {
					boolean hasSrcCmd = SnpsStringTools.hasText(task.getSourceCommand());
					boolean hasTgtCmd = SnpsStringTools.hasText(task.getTargetCommand());
					// a Pig command is not treated as scripting
					// we have to check for source/target actions to exclude LKM read/write from being treated as scripting for Pig
					if ((hasSrcCmd || hasTgtCmd) && !isTechnoCommandTask(task, "PIG", hasSrcCmd, hasTgtCmd)) {
						c_Logger.log(Level.FINE, "Found scripting in SB at task: " + task.getName() + " (" + task.getOrder() + ")");
						return task;
					}
				}
			}
		}

		c_Logger.log(Level.FINE, "No scriptings found in tasks of SB.");
		return null;
	}

	private boolean isTechnoCommandTask(OdiSessionBlueprintTask pSbTask, String pTechnoCode, boolean pHasSrcCmd, boolean pHasTgtCmd) {
		boolean isSrcTechCmd = pTechnoCode.equals(pSbTask.getSourceTechnoCode()) && pHasSrcCmd;
		boolean isTgtTechCmd = pTechnoCode.equals(pSbTask.getTargetTechnoCode()) && pHasTgtCmd;
		// True only when the technology matches on the side that has a command and the other side
		// has none. For example, a HIVE source command with no target command gives true, while
		// HIVE on both sides gives false.
		return (isSrcTechCmd && !pHasTgtCmd) || (isTgtTechCmd && !pHasSrcCmd);
	}

	private OozieWorkflow createOozieWorkflow(String workflowName) {
		return new OozieWorkflow(workflowName);
	}

	public static String concat(String separator, Object... objs) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : objs) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			// Null, empty or blank values become a single space, so every value still takes its
			// slot between separators. For example, concat(",", "a", null, "b") gives "a, ,b".
			String str = obj == null ? null : String.valueOf(obj);
			if (SnpsStringTools.isEmptyOrBlank(str)) {
				str = " ";
			}
			sb.append(str);
		}
		return sb.toString();
	}

	//
	// Generate a java action at the session level
	//
	private OozieNode createSessionAction(String workflowName) {

		//
		// Construct the node (action) name
		//
		String actionName = constructActionName(workflowName, "");

		//
		// Construct the java action with name truncated to remove the extra hyphen
		//
		return createJavaAction(null, null, actionName.substring(0, actionName.length() - 1));

	}

	//
	// Generate the java action
	//
	private OozieNode createTaskAction(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task, boolean inParallel) throws OozieGenerationException {

		//
		// Construct the node (action) name
		//
		String actionName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + task.getOrder()));

		//
		// Check for unsupported transaction settings
		//
		boolean hasSrcCmd = SnpsStringTools.hasText(task.getSourceCommand());
		boolean hasTgtCmd = SnpsStringTools.hasText(task.getTargetCommand());
		// A non-autocommit channel with no commit mode is rejected here, which is stricter than
		// auto-detection, where a null commit mode still counts as a transaction.
		if (hasSrcCmd && (task.getSourceTransactionChannel() != null) && (task.getSourceTransactionChannel() != TransactionChannel.CHANNEL_AUTOCOMMIT)
				&& (task.getSourceCommitMode() == null)) {
			throw new OozieGenerationException(null, Messages.ERR_GENERATION_OOZIE_WORKFLOW_TRANS_NOT_SUPPORTED, new String[] { task.getName(), SOURCE, task
					.getSourceTransactionChannel().toString() });
		}
		if (hasTgtCmd && (task.getTargetTransactionChannel() != null) && (task.getTargetTransactionChannel() != TransactionChannel.CHANNEL_AUTOCOMMIT)
				&& (task.getTargetCommitMode() == null)) {
			throw new OozieGenerationException(null, Messages.ERR_GENERATION_OOZIE_WORKFLOW_TRANS_NOT_SUPPORTED, new String[] { task.getName(), TARGET, task
					.getTargetTransactionChannel().toString() });
		}

		//
		// Depending on whether the task contains Hive or a Pig script , generate either a Hive or Pig action
		//
		if (isTechnoCommandTask(task, "HIVE", hasSrcCmd, hasTgtCmd)) {
			// The pre-action is created and registered before the Hive action. It is recorded
			// under the Hive or Pig action's name so that later transitions can be redirected to
			// it.
			OozieNode preHiveAction = createPreAction(step, task, actionName, inParallel);
			// Maps the Hive or Pig action name to its pre-action name, which
			// replaceHivePigActionNames uses to redirect transitions.
			hivePigActions.put(actionName, preHiveAction.getName());
			hasHivePigActions = true;
			return createHiveAction(step, task, actionName);
		} else if (isTechnoCommandTask(task, "PIG", hasSrcCmd, hasTgtCmd)) {
			OozieNode prePigAction = createPreAction(step, task, actionName, inParallel);
			hivePigActions.put(actionName, prePigAction.getName());
			hasHivePigActions = true;
			return createPigAction(step, task, actionName);
		}

		return createJavaAction(step, task, actionName);
	}

	//
	// Create a script resolution action for the given Hive or Pig script node
	//
	private OozieNode createPreAction(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task, String actionName, boolean inParallel) {

		//
		// Create the name of the pre-action (the "pre-" prefix avoids conflict with the original action name).
		//
		String preActionName = constructActionName("pre-" + step.getName(), concat("-", "s" + step.getStepNumber(), "t" + task.getOrder()));

		//
		// Create the java action object
		//
		long sbId = mSb.getSessionBlueprintId().longValue();
		OozieJavaAction action = new OozieJavaAction(preActionName, sbId);

		//
		// Create the args list
		//
		List<String> argList = new ArrayList<String>();
		argList.add("ResolveOdiScript");

		//
		// Instantiate the action id arg and add it to the end of the list.
		//
		WorkflowActionIdArg arg = new WorkflowActionIdArg(mSb, step, task);
		argList.add(arg.getValue());

		//
		// Add args and set ok transition to the name of the hive/pig action
		//
		action.addArguments(argList, 0);
		// The pre-action always continues to the Hive or Pig action whose script it resolves.
		action.setOkNode(actionName);

		mWorkflow.addAction(action);

		if (inParallel) {
			// In a parallel branch, the pre-action is also checked by the decision node for error
			// codes.
			parallelNodes.add(action);
		}

		return action;
	}

	private OozieNode createHiveAction(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task, String actionName) {

		//
		// Create the xml file name and the path ...
		//
		String jobXmlName = new StringBuilder().append(actionName).append("-").append("${wf:run()}").append("-").append("job.xml").toString();
		String scriptName = new StringBuilder().append(actionName).append("-").append("${wf:run()}").append("-").append("odi_hive.q").toString();

		long sbId = mSb.getSessionBlueprintId().longValue();
		String jobXmlPath = new StringBuilder().append("../sb_").append(String.valueOf(sbId)).append("/").append("scripts")
				.append("/").append("${wf:id()}").append("/").append(jobXmlName).toString();

		//
		// Create the script name and path
		//
		String scriptPath = new StringBuilder().append("../sb_").append(String.valueOf(sbId)).append("/").append("scripts")
				.append("/").append("${wf:id()}").append("/").append(scriptName).toString();

		//
		// Create the Hive action
		//
		OozieHiveAction action = new OozieHiveAction(actionName, jobXmlPath, scriptPath);
		mWorkflow.addAction(action);

		return action;
	}

	private OozieNode createPigAction(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task, String actionName) {

		//
		// Create the xml file name and the path ...
		//
		String jobXmlName = new StringBuilder().append(actionName).append("-").append("${wf:run()}").append("-").append("job.xml").toString();
		String scriptName = new StringBuilder().append(actionName).append("-").append("${wf:run()}").append("-").append("odi_pig.pig").toString();

		long sbId = mSb.getSessionBlueprintId().longValue();
		String jobXmlPath = new StringBuilder().append("../sb_").append(String.valueOf(sbId)).append("/").append("scripts")
				.append("/").append("${wf:id()}").append("/").append(jobXmlName).toString();

		//
		// Create the script name and path
		//
		String scriptPath = new StringBuilder().append("../sb_").append(String.valueOf(sbId)).append("/").append("scripts")
				.append("/").append("${wf:id()}").append("/").append(scriptName).toString();

		//
		// Create the Pig action
		//
		OoziePigAction action = new OoziePigAction(actionName, jobXmlPath, scriptPath);

		mWorkflow.addAction(action);

		return action;
	}

	private void outputScript(File dir, String fileName, String script) throws OozieGenerationException {
		File file = new File(dir, fileName);
		try {
			// FileWriter truncates the file anyway, so an existing file is replaced. The writer is
			// not closed if write throws.
			if (!file.exists()) {
				file.createNewFile();
			}

			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);

			bw.write(script);
			bw.close();
		} catch (Exception e) {
			throw new OozieGenerationException(e, e.getMessage());
		}
	}

	private OozieNode createJavaAction(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task, String actionName) {

		//
		// Create the java model object
		//
		long sbId = mSb.getSessionBlueprintId().longValue();
		OozieJavaAction action = new OozieJavaAction(actionName, sbId);

		//
		// Create the args list
		//
		List<String> argList = new ArrayList<String>();
		argList.add("SbWorkflowExec");

		//
		// Instantiate the action id arg and add it to the end of the list.
		//
		WorkflowActionIdArg arg = new WorkflowActionIdArg(mSb, step, task);
		argList.add(arg.getValue());

		//
		// Add args
		//
		action.addArguments(argList, 0);

		mWorkflow.addAction(action);

		return action;
	}

	private String findNextOkNodeName(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task, OdiSessionBlueprintTask parentTask) {
		List<OdiSessionBlueprintStep> sbSteps = mSb.getSessionBlueprintSteps();
		List<OdiSessionBlueprintTask> sbTasks = step.getSessionBlueprintTasks();
		String nextNodeName = "";

		//
		// Try to find next task on the same step after the current
		//
		if (parentTask != null) {
			if (parentTask.getType() == TaskType.PARALLEL_PARENT) {
				// Inside a parallel parent, every child's ok transition goes to that parent's join
				// node, never to a sibling.
				nextNodeName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + parentTask.getOrder(), "join"));
				return nextNodeName;
			} else if (parentTask.getType() == TaskType.SERIAL_PARENT) {
				List<OdiSessionBlueprintTask> childTasks = parentTask.getChildTasks();
				// indexOf returns -1 for a task not in the list, which makes the next index 0 and
				// points at the first child.
				int nextTaskInd = childTasks.indexOf(task) + 1;
				if (nextTaskInd < childTasks.size()) {
					OdiSessionBlueprintTask nextTask = childTasks.get(nextTaskInd);
					// Descends through nested serial parents to their first leaf or parallel
					// parent, because a serial parent has no node of its own. An empty serial
					// parent ends the descent with null and falls back to the outer search.
					while (nextTask != null && nextTask.getType() == TaskType.SERIAL_PARENT) {
						if (nextTask.getChildTasks() != null && nextTask.getChildTasks().size() > 0) {
							nextTask = nextTask.getChildTasks().get(0);
						} else {
							nextTask = null;
						}
					}
					if (nextTask != null) {
						if (nextTask.getType() == TaskType.PARALLEL_PARENT) {
							// A parallel parent is entered through its fork node, so the name gets
							// the "fork" suffix.
							nextNodeName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + nextTask.getOrder(), "fork"));
						} else {
							nextNodeName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + nextTask.getOrder()));
						}
						return nextNodeName;
					}
				}
			}
			// With no later sibling in this parent, the search continues one level up, looking for
			// what follows the parent itself.
			nextNodeName = findNextOkNodeName(step, parentTask, parentTask.getParentTask());
		} else {
			int nextTaskInd = sbTasks.indexOf(task) + 1;
			if (nextTaskInd < sbTasks.size()) {
				OdiSessionBlueprintTask nextTask = sbTasks.get(nextTaskInd++);
				// Skips tasks that belong to a parent, since only top-level tasks of the step
				// follow one another directly.
				while (nextTask.getParentTask() != null && nextTaskInd < sbTasks.size()) {
					nextTask = sbTasks.get(nextTaskInd++);
				}
				// Checked again because the skipping loop can stop at the end of the list while
				// still on a child task.
				if (nextTask.getParentTask() == null) {
					while (nextTask != null && nextTask.getType() == TaskType.SERIAL_PARENT) {
						if (nextTask.getChildTasks() != null && nextTask.getChildTasks().size() > 0) {
							nextTask = nextTask.getChildTasks().get(0);
						} else {
							nextTask = null;
						}
					}
					if (nextTask != null) {
						if (nextTask.getType() == TaskType.PARALLEL_PARENT) {
							nextNodeName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + nextTask.getOrder(), "fork"));
						} else {
							nextNodeName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + nextTask.getOrder()));
						}
						return nextNodeName;
					}
				}
			}
		}

		// A name found within the step wins, and step-level transitions are considered only when
		// the step has no further task.
		if (!nextNodeName.equals("")) {
			return nextNodeName;
		}

		int currStepInd = sbSteps.indexOf(step);

		// An ok-exit step gets no ok transition, so the name stays empty and the caller leaves the
		// action's ok node unset.
		if (!step.isOkExit()) {
			//
			// Find next exit step - after success or one and after the current
			//
			if (step.getNextStepAfterSuccess() != null) {
				OdiSessionBlueprintStep okStep = step.getNextStepAfterSuccess();
				// Assumes the success step has at least one task, since get(0) on an empty list
				// throws.
				OdiSessionBlueprintTask okTask = okStep.getSessionBlueprintTasks().get(0);
				while (okTask != null && okTask.getType() == TaskType.SERIAL_PARENT) {
					if (okTask.getChildTasks() != null && okTask.getChildTasks().size() > 0) {
						okTask = okTask.getChildTasks().get(0);
					} else {
						okTask = null;
					}
				}
				if (okTask != null) {
					if (okTask.getType() == TaskType.PARALLEL_PARENT) {
						nextNodeName = constructActionName(okStep.getName(), concat("-", "s" + okStep.getStepNumber(), "t" + okTask.getOrder(), "fork"));
					} else {
						nextNodeName = constructActionName(okStep.getName(), concat("-", "s" + okStep.getStepNumber(), "t" + okTask.getOrder()));
					}
				}
			} else if ((currStepInd + 1) < sbSteps.size()) {
				OdiSessionBlueprintStep nextStep = sbSteps.get(currStepInd + 1);
				OdiSessionBlueprintTask nextTask = nextStep.getSessionBlueprintTasks().get(0);
				while (nextTask != null && nextTask.getType() == TaskType.SERIAL_PARENT) {
					if (nextTask.getChildTasks() != null && nextTask.getChildTasks().size() > 0) {
						nextTask = nextTask.getChildTasks().get(0);
					} else {
						nextTask = null;
					}
				}
				if (nextTask != null) {
					if (nextTask.getType() == TaskType.PARALLEL_PARENT) {
						nextNodeName = constructActionName(nextStep.getName(), concat("-", "s" + nextStep.getStepNumber(), "t" + nextTask.getOrder(), "fork"));
					} else {
						nextNodeName = constructActionName(nextStep.getName(), concat("-", "s" + nextStep.getStepNumber(), "t" + nextTask.getOrder()));
					}
				}
			}
		}

		return nextNodeName;
	}

	private String findNextKoNodeName(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task, OdiSessionBlueprintTask parentTask, boolean inParallel) {
		List<OdiSessionBlueprintStep> sbSteps = mSb.getSessionBlueprintSteps();
		String nextNodeName = "";

		int currStepInd = sbSteps.indexOf(step);

		// A ko-exit step gets no error transition, so the name stays empty.
		if (!step.isKoExit()) {
			//
			// Find next exit step - after failure (or null) and after the current
			//
			if (step.getNextStepAfterFailure() != null) {
				// Inside a parallel branch, a failure cannot jump straight to the failure step, so
				// it goes to the enclosing parallel parent's join. The decision node after that
				// join does the routing.
				if ((parentTask != null) && inParallel) {
					if (parentTask.getType() == TaskType.PARALLEL_PARENT) {
						nextNodeName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + parentTask.getOrder(), "join"));
					} else {
						// A serial parent inside a parallel branch is walked up until a parallel
						// parent is found.
						nextNodeName = findNextKoNodeName(step, parentTask, parentTask.getParentTask(), inParallel);
					}
				} else {
					OdiSessionBlueprintStep koStep = step.getNextStepAfterFailure();
					OdiSessionBlueprintTask koTask = koStep.getSessionBlueprintTasks().get(0);
					while (koTask != null && koTask.getType() == TaskType.SERIAL_PARENT) {
						if (koTask.getChildTasks() != null && koTask.getChildTasks().size() > 0) {
							koTask = koTask.getChildTasks().get(0);
						} else {
							koTask = null;
						}
					}
					if (koTask != null) {
						if (koTask.getType() == TaskType.PARALLEL_PARENT) {
							nextNodeName = constructActionName(koStep.getName(), concat("-", "s" + koStep.getStepNumber(), "t" + koTask.getOrder(), "fork"));
						} else {
							nextNodeName = constructActionName(koStep.getName(), concat("-", "s" + koStep.getStepNumber(), "t" + koTask.getOrder()));
						}
					}
				}
			} else if ((currStepInd + 1) < sbSteps.size()) {
				OdiSessionBlueprintStep nextStep = sbSteps.get(currStepInd + 1);
				OdiSessionBlueprintTask nextTask = nextStep.getSessionBlueprintTasks().get(0);
				while (nextTask != null && nextTask.getType() == TaskType.SERIAL_PARENT) {
					if (nextTask.getChildTasks() != null && nextTask.getChildTasks().size() > 0) {
						nextTask = nextTask.getChildTasks().get(0);
					} else {
						nextTask = null;
					}
				}
				if (nextTask != null) {
					if (nextTask.getType() == TaskType.PARALLEL_PARENT) {
						nextNodeName = constructActionName(nextStep.getName(), concat("-", "s" + nextStep.getStepNumber(), "t" + nextTask.getOrder(), "fork"));
					} else {
						nextNodeName = constructActionName(nextStep.getName(), concat("-", "s" + nextStep.getStepNumber(), "t" + nextTask.getOrder()));
					}
				}
			}
		}

		return nextNodeName;
	}

	private OozieAction createAuditAction() {

		//
		// Hard code action name
		//
		String actionName = "SessionInit";

		//
		// Create the java model object
		//
		long sbId = mSb.getSessionBlueprintId().longValue();
		// The audit action passes the blueprint id itself instead of a per-task id argument,
		// because it acts on the whole session.
		OozieJavaAction action = new OozieJavaAction(actionName, sbId);

		//
		// Create the args list
		//
		List<String> argList = new ArrayList<String>();
		argList.add("SessionInit");
		argList.add(String.valueOf(sbId));

		//
		// Add args
		//
		action.addArguments(argList, 0);

		return action;
	}

	private OozieForkControl createForkControl(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task) {

		//
		// Create the name of the fork
		//
		String controlName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + task.getOrder(), "fork"));

		OozieForkControl forkControl = new OozieForkControl(controlName);

		mWorkflow.addControl(forkControl);

		return forkControl;
	}

	private OozieJoinControl createJoinControl(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task) {

		//
		// Create the name of the join
		//
		String controlName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + task.getOrder(), "join"));

		OozieJoinControl joinControl = new OozieJoinControl(controlName);

		mWorkflow.addControl(joinControl);

		return joinControl;
	}

	private OozieDecisionControl createDecisionControl(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task) {

		//
		// Create the name of the decision
		//
		String controlName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + task.getOrder(), "decision"));

		OozieDecisionControl decisionControl = new OozieDecisionControl(controlName);

		mWorkflow.addControl(decisionControl);

		return decisionControl;
	}

	private OozieNode processParallelParent(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task, OdiSessionBlueprintTask parentTask, boolean inParallel)
			throws OozieGenerationException {
		//
		// Create fork control for the parallel parent
		//
		OozieForkControl forkControl = createForkControl(step, task);

		OozieNode node = null;

		// Only a top-level parallel parent resets the shared list. Nested parents add to the outer
		// list, so the outermost decision checks every branch node.
		if (!inParallel) {
			parallelNodes = new ArrayList<OozieNode>();
		}
		//
		// Process all children tasks
		//
		List<OdiSessionBlueprintTask> childTasks = task.getChildTasks();
		for (OdiSessionBlueprintTask childTask : childTasks) {

			if (processedTasks.contains(childTask)) {
				continue;
			}

			if (childTask.getType() == TaskType.SERIAL_PARENT) {
				node = processSerialParent(step, childTask, true);
			} else if (childTask.getType() == TaskType.PARALLEL_PARENT) {
				node = processParallelParent(step, childTask, task, true);
			} else {
				//
				// Create a Java node
				//
				node = createTaskAction(step, childTask, true);

				//
				// Find next ok node and set it in the current action
				//
				String nextOkNodeName = findNextOkNodeName(step, childTask, task);
				if (!nextOkNodeName.equals("")) {
					((OozieAction) node).setOkNode(nextOkNodeName);
				}

				//
				// Find next error node and set it in the current action
				//
				String nextKoNodeName = findNextKoNodeName(step, childTask, task, true);
				if (!nextKoNodeName.equals("")) {
					((OozieAction) node).setErrorNode(nextKoNodeName);
				}

				parallelNodes.add(node);
			}

			processedTasks.add(childTask);

			if (node != null) {
				// Serial children add their first node as a fork path. An empty serial parent
				// returns null and adds no path.
				forkControl.addParallelAction(node.getName());
			}
		}

		//
		// Create join control for the parallel parent
		//
		OozieJoinControl joinControl = createJoinControl(step, task);
		String nextNodeName = "";

		String nextOkNodeName = findNextOkNodeName(step, task, parentTask);
		String nextKoNodeName = findNextKoNodeName(step, task, parentTask, inParallel);
		// A decision node is added only when failure routes somewhere other than success. Any
		// branch node with an error code sends control to the ko target, and otherwise control
		// goes to the ok target.
		if (!step.isKoExit() && (step.getNextStepAfterFailure() != null) && !nextOkNodeName.equals(nextKoNodeName)) {
			OozieDecisionControl decisionControl = createDecisionControl(step, task);
			for (OozieNode parallelNode : parallelNodes) {
				String nodeName = parallelNode.getName();
				String condition = "${ wf:errorCode('" + nodeName + "') != null }";
				OozieDecisionControl.OozieCaseStatement caseStmt = new OozieDecisionControl.OozieCaseStatement(nextKoNodeName, condition);
				decisionControl.addCase(caseStmt);
			}
			decisionControl.setDefaultTo(nextOkNodeName);
			nextNodeName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + task.getOrder(), "decision"));
			joinControl.setToNode(nextNodeName);
		}

		// A nested parallel parent's join continues into its enclosing join, or into the next node
		// of its serial parent. A top-level join without a decision node continues into the next ok node.
		if (nextNodeName.equals("") && (parentTask != null)) {
			if (parentTask.getType() == TaskType.PARALLEL_PARENT) {
				nextNodeName = constructActionName(step.getName(), concat("-", "s" + step.getStepNumber(), "t" + parentTask.getOrder(), "join"));
				joinControl.setToNode(nextNodeName);
			} else if (parentTask.getType() == TaskType.SERIAL_PARENT) {
				nextNodeName = findNextOkNodeName(step, task, parentTask);
			}
			if (!nextNodeName.equals("")) {
				joinControl.setToNode(nextNodeName);
			}
		} else if (nextNodeName.equals("") && !nextOkNodeName.equals("")) {
			joinControl.setToNode(nextOkNodeName);
		}

		return forkControl;
	}

	private OozieNode processSerialParent(OdiSessionBlueprintStep step, OdiSessionBlueprintTask task, boolean inParallel) throws OozieGenerationException {
		//
		// Process all children tasks
		//
		List<OdiSessionBlueprintTask> childTasks = task.getChildTasks();
		OozieNode firstNode = null;
		OozieNode node = null;
		for (OdiSessionBlueprintTask childTask : childTasks) {

			if (processedTasks.contains(childTask)) {
				continue;
			}

			if (childTask.getType() == TaskType.SERIAL_PARENT) {
				node = processSerialParent(step, childTask, inParallel);
			} else if (childTask.getType() == TaskType.PARALLEL_PARENT) {
				node = processParallelParent(step, childTask, task, inParallel);
			} else {
				//
				// Create a Java node
				//
				node = createTaskAction(step, childTask, inParallel);

				//
				// Find next ok node and set it in the current action
				//
				String nextOkNodeName = findNextOkNodeName(step, childTask, task);
				if (!nextOkNodeName.equals("")) {
					((OozieAction) node).setOkNode(nextOkNodeName);
				}

				//
				// Find next error node and set it in the current action
				//
				String nextKoNodeName = findNextKoNodeName(step, childTask, task, inParallel);
				if (!nextKoNodeName.equals("")) {
					((OozieAction) node).setErrorNode(nextKoNodeName);
				}

				if (inParallel) {
					parallelNodes.add(node);
				}
			}

			processedTasks.add(childTask);

			if (firstNode == null) {
				firstNode = node;
			}
		}

		return firstNode;
	}

	private void replaceHivePigActionNames() {

		List<OozieNode> nodes = mWorkflow.getNodes();
		for (OozieNode node : nodes) {
			if (node instanceof OozieAction) {
				String okNode = ((OozieAction) node).getOkNode();
				String errorNode = ((OozieAction) node).getErrorNode();
				// Does not redirect the pre-action's own ok transition, which must keep pointing
				// at the real Hive or Pig action.
				if (hivePigActions.containsKey(okNode) && !((OozieAction) node).getName().equals(hivePigActions.get(okNode))) {
					((OozieAction) node).setOkNode(hivePigActions.get(okNode));
				}
				// Error transitions that name a Hive or Pig action are always redirected to its
				// pre-action.
				if (hivePigActions.containsKey(errorNode)) {
					((OozieAction) node).setErrorNode(hivePigActions.get(errorNode));
				}
			} else if (node instanceof OozieForkControl) {
				// Fork paths are rebuilt so that each branch starts with the pre-action before the
				// Hive or Pig action.
				List<String> paths = ((OozieForkControl) node).getParallelActions();
				List<String> newPaths = new ArrayList<String>();
				for (String path : paths) {
					if (hivePigActions.containsKey(path)) {
						newPaths.add(hivePigActions.get(path));
					} else {
						newPaths.add(path);
					}
				}
				((OozieForkControl) node).setParallelActions(newPaths);
			} else if (node instanceof OozieJoinControl) {
				String toNode = ((OozieJoinControl) node).getToNode();
				if (hivePigActions.containsKey(toNode)) {
					((OozieJoinControl) node).setToNode(hivePigActions.get(toNode));
				}
			}
		}
	}

	/**
	 * Builds an action name of at most 40 characters from the step name plus "-" and the suffix,
	 * truncating only the step name so the suffix stays whole. For example, a 45-character step
	 * name with suffix "s3-t2" (6 characters with the hyphen) keeps its first 34 characters. A
	 * suffix longer than 39 characters makes the substring end negative and throws.
	 */
	public static String constructActionName(String stepName, String stepTaskName) {
		String nameSuffix = "-" + stepTaskName;

		// Construct action name <= 40 characters and make sure it's valid
		String actionName = (stepName.length() + nameSuffix.length()) <= 40 ? stepName + nameSuffix : stepName.substring(0,
				(40 - nameSuffix.length()))
				+ nameSuffix;

		// action name must start with a letter or underscore and must have valid alphanumeric characters
		String beginPatternString = "[^_a-zA-Z]";
		String patternString = "[^-_a-zA-Z0-9]";

		//
		//If the first character is not a letter or underscore, change it to an underscore
		//
		Pattern beginPattern = Pattern.compile(beginPatternString);
		Matcher beginMatcher = beginPattern.matcher(actionName);
		// Restricting the region to the first character makes matches() test just that character,
		// so replaceFirst changes at most the leading character.
		beginMatcher.region(0, 1);
		String newActionName = actionName;
		if (beginMatcher.matches()) {
			newActionName = beginMatcher.replaceFirst("_");
		}

		//
		//Replace each invalid character with an underscore
		//
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(newActionName);
		// Runs after the leading-character fix, so a leading digit becomes "_" and every other
		// character outside letters, digits, "-" and "_" also becomes "_".
		newActionName = matcher.replaceAll("_");

		//
		//Escape any reserved characters in the string
		//
		newActionName = SnpsStringTools.escapeXMLChars(newActionName);

		return newActionName;
	}

}
