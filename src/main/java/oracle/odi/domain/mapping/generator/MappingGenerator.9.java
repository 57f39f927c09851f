package oracle.odi.domain.mapping.generator;
import java.util.ArrayList;
import java.util.List;
import oracle.odi.core.OdiInstance;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.odireference.OdiTemplateParser;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.runtime.scenario.OdiScenarioStep;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.scripting.GroovyScriptingException;

/**
 * The mapping generator is responsible for generating Steps of a Mapping
 * Design.<br/>
 * Generated steps can be added to runtime objects such as Scenarios or Session
 * Blueprints. <br/>
 */
public class MappingGenerator {

	/**
	 * Issues accumulate here across generation calls. The list is never cleared in this class.
	 */
	private final List<RootIssue> newIssues = new ArrayList<RootIssue>();

	private OdiTemplateParser mTemplateParser = new OdiTemplateParser();

	/**
	 * Returns null when the CKM line is not always generated and no generation condition option of
	 * the node's check KM is true. Callers must treat null as "no line usage".
	 */
	private ExecutionUnitKMUsage.ComponentKMLineUsage insertCKMLine(MapPhysicalNode node,
			ComponentKMLine line, AbstractSyntaxTree lineAST,
			ExecutionUnitKMUsage ekmUsage) throws GenerationException,
			AdapterException, MappingException {

		// We generate CKM code only if the line is always generated or if we
		// have a generation condition met by a check knowledge module
		if (!line.isAlwaysGenerated()) {
			// Any single option that is true is enough: the conditions are OR-ed. An empty
			// condition list leaves this false, so the line is skipped.
			boolean generationConditionRespected = false;
			for (ProcedureOption geneCond : line.getGenerationConditions()) {
				IOptionValue optionValue = node.getCheckKMOptionValue(geneCond
						.getName());
				// new Boolean(String) is true only for the text "true", in any letter case. Any
				// other option value counts as false.
				generationConditionRespected = generationConditionRespected
						|| new Boolean(optionValue.getOptionValue().toString())
								.booleanValue();
			}
			if (!generationConditionRespected)
				return null;
		}

		ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = new ExecutionUnitKMUsage.ComponentKMLineUsage(
				ekmUsage, node.getName(), node, line, getNodeVariableMap(node));

		lineUsage.setASTObject(lineAST);

		// The node's own location serves as both source and target. When it is null, neither
		// location is set on the usage.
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

		List<MapPhysicalNode> nodes = exUnit.getPhysicalNodes();
		// One task per journalized datastore node in this unit. The index advances by 10 per task,
		// and the advanced value is returned for the next caller.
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

		boolean hasJournalizedTable = false;

			// Each journalized datastore node of the unit gets its own usage and task. The usage
			// is named after that node but keeps the line's node and KM usage.
			List<MapPhysicalNode> nodes = exUnit.getPhysicalNodes();

			for (MapPhysicalNode physicalNode : nodes) {
				if (DatastoreComponent.isJournalizedDatastoreNode(physicalNode)) {

					ExecutionUnitKMUsage.ComponentKMLineUsage usage = new ExecutionUnitKMUsage.ComponentKMLineUsage(
							lineUsage.getKMUsage(), physicalNode.getName(),
							lineUsage.getNode(), lineUsage.getLine(), getNodeVariableMap(physicalNode));
					// Locations are copied from the incoming usage, so every per-node task runs
					// against the same source and target.
					usage.setSourceLocation(lineUsage.getSourceLocation());
					usage.setTargetLocation(lineUsage.getTargetLocation());

					createStepTask(usage, lineType, parentTask, taskIndex,
							step, exChannel, exUnitDataServerName,
							exUnitLogSchemaName, exUnitContextCode,
							pOdiInstance, exUnit,
							physicalNode.getPhysicalDesign(), mTemplateParser,
							exUnit.getAdapter());

					// Task indexes step by 10. For example, a start of 100 with two journalized
					// nodes gives tasks 100 and 110 and returns 120.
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

		// At most one task is created, for the first journalized node found. The incoming usage is
		// reused as is.
		MapPhysicalNode journalizedPhysicalNode = null;
		// This searches the nodes of the whole physical design, not only the nodes of this
		// execution unit.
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

		// When no journalized node exists, nothing is generated and the index comes back
		// unchanged.
		return taskIndex;

	}

	/**
	 * Collects the mapping's references plus those of every reusable mapping nested at any depth.
	 * Nothing removes duplicates, so a reusable mapping used twice contributes its references
	 * twice.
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
		// The signature owner's real object is cast to ReusableMapping, so components of type
		// REUSABLEMAPPING must be bound to one.
		ReusableMapping rm = (ReusableMapping) rmc.getSignatureOwner()
				.getRealObject();
		refs.addAll(rm.getAllReferences());
		List<IMapComponent> rmComps = rm.getAllComponents();
		for (IMapComponent rmComp : rmComps) {
			if (rmComp.isOfType("REUSABLEMAPPING")) {
				// Recursion follows the nesting of reusable mappings, and the results are added to
				// the same list.
				getMapReferences(refs, (ReusableMappingComponent) rmComp);
			}
		}
	}

	/**
	 * Only 0 to 9 map to a channel. Any other value returns null, which callers have to handle.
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
		// Returns the live list, not a copy. Callers see issues added later, and their changes
		// affect this generator.
		return newIssues;
	}

	/**
	 * The first source datastore whose model has a GoldenGate JKM with an extract process sets the
	 * step's agent logical schema. Later sources are ignored. If none qualifies, the step is left
	 * unchanged.
	 */
	private void setGoldenGateJAgent(IExecutableStep step, MapPhysicalDesign mpd)
			throws MapComponentException {
		Mapping m = mpd.getMapping();
		OdiLogicalSchema goldenGateCaptureLS = null;
		List<IMapComponent> sources = m.getSources();
		for (IMapComponent source : sources) {
			IModelObject sourceObject = source.getBoundObject();
			// The instanceof test alone already excludes null.
			if ((sourceObject != null)
					&& (sourceObject instanceof OdiDataStore)) {
				OdiModel model = ((OdiDataStore) sourceObject).getModel();
				OdiJKM jkm = model.getJKM();
				if (jkm != null) {
					if (jkm.isOggJKM()) {
						goldenGateCaptureLS = model.getExtractProcess();
						if (goldenGateCaptureLS != null) {
							// Any step that is not a session blueprint step is cast to
							// OdiScenarioStep. The step must therefore be one of these two types,
							// or the cast throws ClassCastException.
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

}
