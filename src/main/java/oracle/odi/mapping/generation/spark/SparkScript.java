/*
 * Builds and renders a tree of Spark scripts in which each node holds its upstream input scripts
 * and, usually, one last command. getCommands flattens the tree depth first into a numbered
 * command list, ordered by the mapping's target load order. The list and many top-level settings
 * go into a substitution map that a template turns into text. Schemas, attribute-to-field maps and
 * emulated SQL queries are computed lazily and cached per script, and the relation alias registry
 * lives only on the top-level script. Shared input scripts are emitted once per traversal through
 * a one-shot flag, so initSharedInputScriptProcessedFlags must run before each getCommands pass.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.InputConnectorPoint;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.InputSignature;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionStringVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Expression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.MapAttributeWithPath;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;
import oracle.odi.mapping.generation.TableReference;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.mapping.generation.parser.TemplateParser;

import org.apache.commons.lang.StringUtils;

/**
 * The annotations register the class as a syntax tree node bound to the SparkScript template and
 * expose an instance as the SCRIPT substitution variable, the same name getTemplateSubstitutionMap
 * puts this instance under.
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name = "SparkScript")
@AbstractSyntaxTree.SubstitutionVariable(name = "SCRIPT", type = SparkScript.class)
public class SparkScript extends AbstractSyntaxTree {
	/**
	 * Parent script. Applicable when this instance is used as a field value instead of 
	 * top-level standalone script which corresponds to a mapped output component   
	 */
	private SparkScript parentScript;
	/**
	 * Maps each registered relation alias to the physical node that owns it. The constructor moves
	 * its inputs' maps into this one and clears theirs, so in a built tree only the top-level
	 * script holds entries, and nextUniqueRelationAlias reads them from there.
	 */
	private Map<String, MapPhysicalNode> relationAliases;
	/**
	 * List of input scripts, each input script is a script providing the output relation
	 * for an upstream logical component    
	 */
	private List<SparkScript> inputScripts = new ArrayList<SparkScript>();
	/**
	 * Parallel to inputScripts, index for index. In this class the values are read only by
	 * getDestinationTargets, where a false entry leaves that input out of the intersection.
	 */
	private List<Boolean> inputScriptMasks = new ArrayList<Boolean>();
	/**
	 * Null until getInputSchemas builds it. Once built, it is sorted by the index of the input
	 * connector point on this script's component and is returned as is on later calls.
	 */
	private List<SparkSchema> inputSchemas;
	/**
	 * Last command in the script sequence. Could be null for scripts
	 * where the last command is split by multiple selector commands
	 * referencing the inputs of this script
	 */
	private SparkCommand lastCommand;
	/**
	 * Output schema for this script, can represent produced dataframe
	 * or rdd 
	 */
	private SparkSchema outputSchema;

	/**
	 * Consulted only when there is no last command; otherwise getPhysicalNode and
	 * getCurrentPhysicalDesign take the node from the command.
	 */
	private MapPhysicalNode physicalNode;

	/**
	 * Powers value of the $SelectClause substitution variable. 
	 * Default value is TRUE.
	 */
	boolean isSelector = true;
	/* 
	 * Conversion Maps for identifier generation in this script and its inputs
	 */
	private Map<SparkSourceAttribute, SparkField> inputAttrToFieldMap = null;
	/**
	 * Output-side counterpart of inputAttrToFieldMap, keyed by the source attribute specs of the
	 * output schema's atomic fields and built lazily by getOutputAttrToFieldMap.
	 */
	private Map<SparkSourceAttribute, SparkField> outputAttrToFieldMap = null;
	/**
	 * Groups the keys of inputAttrToFieldMap by attribute, so an attribute reaching this script
	 * over several paths has several specs. It is rebuilt only together with the field map, so
	 * setting the field map to null is what forces a rebuild of both.
	 */
	private Map<MapAttribute, List<SparkSourceAttribute>> inputAttrToSpecMap = null;
	private Map<MapAttribute, List<SparkSourceAttribute>> outputAttrToSpecMap = null;

	/**
	 * Emulated SQL queries for the inputs, one per input schema and in the same sorted order. Null
	 * means not yet built.
	 */
	private List<SqlQuery> inputSqlQueries = null;
	/**
	 * Emulated single-relation query describing this script's output, built once by
	 * getOutputSqlQuery and reused by downstream scripts through getInputSqlQueries.
	 */
	private SqlQuery outputSqlQuery = null;

	/**
	 * Names of the targets this script's output reaches. It is computed once as the intersection
	 * over the unmasked inputs unless a caller sets it first.
	 */
	private Set<String> destinationTargets = null;
	/**
	 * If shared input script is supplied for this script it is executed the 
	 * last in the list of parents 
	 */
	private SparkScript sharedInputScript = null;

	/**
	 * One-shot marker read by internalGetCommands, set when this script is emitted as a shared
	 * input and cleared by initSharedInputScriptProcessedFlags.
	 */
	private boolean sharedInputScriptProcessed = false;

	/**
	 * Exported as INCLUDE_JDBC_JARS; setIncludeJdbcJars can only turn it on.
	 */
	private boolean includeJdbcJars = false;
	
	private String spark_debug=null;

	public static final String CONTEXT_SPARK_CONTEXT = "SPARK_CONTEXT";
	public static final String CONTEXT_HIVE_CONTEXT = "HIVE_CONTEXT";
	public static final String CONTEXT_SQL_CONTEXT = "SQL_CONTEXT";
	public static final String CONTEXT_NONE_RDD_SUPPORT = "NONE_RDD_SUPPORT";
	public static final String CONTEXT_DICT_2_TUPLE = "DICT_2_TUPLE";
	public static final String CONTEXT_AGGREGATE_FUNCTIONS = "AGGREGATE_FUNCTIONS";
	public static final String CONTEXT_JSON_SUPPORT = "JSON_SUPPORT";
	
	/**
	 * Without masks, the main constructor gives every input a mask of true.
	 */
	public SparkScript(TemplateUtils templateUtils, List<SparkScript> inputScripts, SparkCommand lastCommand) {
		this(templateUtils, inputScripts, lastCommand, null);
	}

	public SparkScript(TemplateUtils templateUtils, List<SparkScript> inputScripts) {
		this(templateUtils, inputScripts, null, null);
	}

	/**
	 * Adopts the given inputs: each one gets this script as parent and AST parent, and its
	 * relation aliases are merged here and then cleared on the input. The list is stored by
	 * reference, so the caller's later changes show here. A mask list is kept only when its size
	 * equals the input count; otherwise every input is masked true. With null inputs the default
	 * empty lists stay, and the relation alias map stays null.
	 */
	public SparkScript(TemplateUtils templateUtils, List<SparkScript> inputScripts, SparkCommand lastCommand, List<Boolean> inputScriptMasks) {
		setTemplateUtils(templateUtils);
		if (inputScripts != null) {
			this.inputScripts = inputScripts;
			// Merge relation aliases registered at the inputs as it's the same namespace
			relationAliases = new HashMap<String, MapPhysicalNode>();
			for (SparkScript inputScript: inputScripts) {
				inputScript.setParentScript(this);
				if (inputScript.getRelationAliases() != null) {
					relationAliases.putAll(inputScript.getRelationAliases());
				}
				// Clearing the child's map keeps a single registry per tree. Aliases the child
				// registered earlier now live in this merged map.
				inputScript.setRelationAliases(null);
			}
			// An empty merged map is stored as null, so nextUniqueRelationAlias creates the
			// registry lazily on whichever script is at the top.
			if (relationAliases.size() == 0) {
				relationAliases = null;
			}
			if (inputScriptMasks != null && inputScriptMasks.size() == inputScripts.size()) {
				this.inputScriptMasks = inputScriptMasks;
			} else {
				for (int i=0; i<inputScripts.size(); i++) {
					this.inputScriptMasks.add(true);
				}
			}
		}
		this.lastCommand = lastCommand;
		// The command needs the back link to reach this script, for example for schemas and
		// expression text.
		if (lastCommand != null) {
			lastCommand.setParentScript(this);
		}
	}

	public SparkScript getParentScript() {
		return parentScript;
	}

	/**
	 * Also sets the generic AST parent, so both tree views stay in step.
	 */
	public void setParentScript(SparkScript parentScript) {
		this.parentScript = parentScript;
		setParentAST(parentScript);
	}

	public Map<String, MapPhysicalNode> getRelationAliases() {
		return relationAliases;
	}

	public void setRelationAliases(Map<String, MapPhysicalNode> relationAliases) {
		this.relationAliases = relationAliases;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getInputScripts"
		)
	public List<SparkScript> getInputScripts() {
		return inputScripts;
	}

	public void setInputScripts(List<SparkScript> inputScripts) {
		this.inputScripts = inputScripts;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getCommandType"
		)
	public SparkCommandType getCommandType() {
		// Needs a last command; the type is read from it directly.
		return lastCommand.getTypeEnum();
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getCommand"
		)
	public SparkCommand getCommand() {
		return lastCommand;
	}
	
	public void setCommand(SparkCommand lastCommand) {
		this.lastCommand = lastCommand;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getPhysicalNode"
		)
	public MapPhysicalNode getPhysicalNode() {
		// The command's node takes precedence, so setPhysicalNode affects only scripts without a
		// command.
		if (lastCommand != null){
			return lastCommand.getPhysicalNode();
		}else{
			return this.physicalNode;
		}
	}

	public void setPhysicalNode(MapPhysicalNode physicalNode) {
		this.physicalNode = physicalNode;
	}
	
	public void setIncludeJdbcJars()
	{
		this.includeJdbcJars = true;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.isSelector"
		)
	public boolean isSelector() {
		// The isSelector field is only a fallback for command-less scripts; with a command, the
		// command decides.
		if (lastCommand != null) {
			return lastCommand.isSelector();
		} else {
			return isSelector;
		}
	}

	public void setIsSelector(boolean isSelector) {
		this.isSelector = isSelector;
	}


	public List<Boolean> getInputScriptMasks() {
		return inputScriptMasks;
	}

	/**
	 * A list whose size differs from the input count is ignored, which keeps masks aligned index
	 * for index with inputScripts.
	 */
	public void setInputScriptMasks(List<Boolean> inputScriptMasks) {
		if (inputScripts == null || inputScriptMasks == null) {
			return;
		}
		if (inputScriptMasks.size() == inputScripts.size()) {
			this.inputScriptMasks = inputScriptMasks;
		}
	}

	/**
	 * Finds the input with indexOf, which compares with equals and takes the first match. A script
	 * that is not an input of this script leaves the masks unchanged.
	 */
	public void setInputScriptMask(SparkScript inputScript, boolean maskValue) {
		if (inputScripts == null) {
			return;
		}
		int idx = inputScripts.indexOf(inputScript);
		if (idx != -1) {
			inputScriptMasks.set(idx, maskValue);
		}
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getDebugMode"
		)
	public String getDebugMode() {
		return spark_debug;
	}
	
	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getType"
		)
	public String getType() {
		// Returns the runtime class name, so a subclass reports its own name rather than this one.
		return getClass().getName(); 
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getCommands"
		)
	public List<SparkCommand> getCommands() throws GenerationException {
		// Starts with an empty set of processed node names but does not clear the shared-input
		// flags; getText and getTemplateSubstitutionMap reset them before calling this.
		return internalGetCommands(new ArrayList<String>());
	}

	/**
	 * Depth-first post-order walk: each input's commands come before this script's own last
	 * command. processedNodes is shared across the whole recursion and holds physical node names,
	 * so a node reached through several parents is emitted once, at its first visit.
	 */
	private List<SparkCommand> internalGetCommands(List<String> processedNodes) throws GenerationException {
		List<SparkCommand> result = new ArrayList<SparkCommand>();
		// Because && binds tighter than ||, this reads as: the node was already emitted, or this
		// is a split command whose shared input was already emitted. In the second case the whole
		// branch, including the split command itself, contributes nothing.
		if (getPhysicalNode() != null 
			&& processedNodes.contains(getPhysicalNode().getName())
			|| ((lastCommand instanceof SparkSplitCmd) && sharedInputScript != null && sharedInputScript.sharedInputScriptProcessed)) {
			return result;
		}
		
		List<SparkScript> candidateInputScripts = new ArrayList<SparkScript>();
		if (inputScripts != null) {
			candidateInputScripts.addAll(inputScripts);
		}
		// The shared input goes last and is flagged at once, so the first script to reach it emits
		// its commands and any later script sharing it sees the flag set.
		if (sharedInputScript != null && !sharedInputScript.sharedInputScriptProcessed) {
			candidateInputScripts.add(sharedInputScript);
			sharedInputScript.sharedInputScriptProcessed = true;
		}

		if (!candidateInputScripts.isEmpty()) {
			List<SparkScript> orderedInputScripts = candidateInputScripts;
			Map<String, Integer> tgtNameToOrderMap = null; // target name to ordinal mapping
			
			Mapping mapping = getMapping();
			
			try{
				// Missing or blank load order text leaves the map null, and the inputs keep their
				// candidate order.
				if( mapping != null && mapping.getTargetLoadOrderText() != null && !mapping.getTargetLoadOrderText().trim().isEmpty())
				{
					// The target load order text is a comma separated list of target names; each
					// name's position becomes its ordinal, e.g. "T1,T2" gives T1=0 and T2=1. Names
					// are trimmed, so "T1, T2" registers "T2".
					String[] tgtNamesArray = mapping.getTargetLoadOrderText().split(",");
					if (tgtNamesArray.length > 0) {
						tgtNameToOrderMap = new LinkedHashMap<String, Integer>();
						for (int i = 0; i < tgtNamesArray.length; i++) {
							tgtNameToOrderMap.put(tgtNamesArray[i].trim(), i);
						}
					}					
				}
			}
			catch(Exception e)
			{
				// Any failure while reading the load order text is rethrown with an empty message
				// key and the original cause.
				throw new GenerationException("", e);
			}

			// Buckets the inputs by the highest load order among their destination targets.
			// Scripts with no listed target go into bucket -1. Example: with order "T1,T2", script
			// A targets {T2}, B targets {T1} and C targets {}, giving buckets -1:[C], 0:[B], 1:[A]
			// and the output order C, B, A. Within a bucket the candidate order is kept.
			if (tgtNameToOrderMap != null) {
				orderedInputScripts = new ArrayList<SparkScript>();
				Map<Integer, List<SparkScript>> orderToScriptsMap = new LinkedHashMap<Integer, List<SparkScript>>();
				for (SparkScript inputScript: candidateInputScripts) {
					Integer maxOrder = -1;
					Set<String> destinationTargets = inputScript.getDestinationTargets();
					if (destinationTargets != null && !destinationTargets.isEmpty()) {
						for (String tgtName: destinationTargets) {
							// keep the highest load order among the script's destination targets
							Integer tgtOrder = tgtNameToOrderMap.get(tgtName);
							if (tgtOrder != null && maxOrder < tgtOrder) {
								maxOrder = tgtOrder;
							}
						}
					}
					List<SparkScript> scriptsOfThisOrder = null;
					if (orderToScriptsMap.containsKey(maxOrder)) {
						scriptsOfThisOrder = orderToScriptsMap.get(maxOrder);
					} else {
						scriptsOfThisOrder = new ArrayList<SparkScript>();
						orderToScriptsMap.put(maxOrder, scriptsOfThisOrder);
					}
					scriptsOfThisOrder.add(inputScript);
				}
				
				// now sort by maxOrder
				for (int i = -1; i < tgtNameToOrderMap.keySet().size(); i++) {
					if (orderToScriptsMap.containsKey(i)) {
						orderedInputScripts.addAll(orderToScriptsMap.get(i));
					}
				}
			} 

			// Each input receives the same processedNodes list, so nodes already emitted by an
			// earlier sibling are skipped further down.
			for (SparkScript inputScript: orderedInputScripts) {
				List<SparkCommand> inputCommands = inputScript.internalGetCommands(processedNodes);
				if (inputCommands != null) {
					result.addAll(inputCommands);
				}
			}
		}

		if (lastCommand != null) {
			result.add(lastCommand);
			// When a command exists, getPhysicalNode returns the command's node, so this records
			// the name checked at the top on later visits.
			processedNodes.add(getPhysicalNode().getName());
		}
		List<SparkCommand> subCommands = null;
		// number the commands per type and drop the sub-commands of a key based lookup
		// from the flat command list
		Map<SparkCommandType, Integer> cmdCountofTypes = new HashMap<SparkCommandType, Integer>();
		for (SparkCommand cmd: result) {
			Integer idx = cmdCountofTypes.get(cmd.getTypeEnum()) == null ? 1 : cmdCountofTypes.get(cmd.getTypeEnum()) + 1;
			cmd.setCommandIndex(idx);
			cmdCountofTypes.put(cmd.getTypeEnum(), idx);
			if (cmd.getTypeEnum() == SparkCommandType.KEYBASEDLOOKUP) {
				subCommands = ((SparkKeyBasedLookupCmd)cmd).getSubCommands();
			}
		}
		// Sub-commands are matched with contains, which compares with equals.
		if ( subCommands != null && !subCommands.isEmpty() ) {
			Iterator<SparkCommand> it = result.iterator();
			while (it.hasNext()) {
				if (subCommands.contains(it.next())) {
					it.remove();
				}
			}
		}
		return result;
	}
	
	@Override
	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getChildren"
		)
	public List<AbstractSyntaxTree> getChildren() {
		List<AbstractSyntaxTree> result = new ArrayList<AbstractSyntaxTree>();
		if (inputScripts != null) {
			result.addAll(inputScripts);
		}
		if (lastCommand != null) {
			result.add(lastCommand);
		}
		return result;
	}
	
	@Override
	public void addChild(AbstractSyntaxTree node) {
		if (node instanceof SparkScript) {
			if (inputScripts == null) {
				inputScripts = new ArrayList<SparkScript>();
				inputScriptMasks = new ArrayList<Boolean>();
			}
			inputScripts.add((SparkScript)node);
			inputScriptMasks.add(true);
			((SparkScript)node).setParentScript(this);
			inputAttrToFieldMap = null;
			outputAttrToFieldMap = null;
		} else if (node instanceof SparkCommand) {
			lastCommand = (SparkCommand)node;
			((SparkCommand)node).setParentScript(this);
			inputAttrToFieldMap = null;
			outputAttrToFieldMap = null;
		}
	}

	@Override
	public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException {
		if (tree instanceof SparkScript) {
			SparkScript result = new SparkScript(getTemplateUtils(), null);
			 
			SparkScript scriptToAdd = this;
			if (scriptToAdd.getCommand() != null) {
				SparkScript scriptWrapper = new SparkScript(scriptToAdd.getTemplateUtils(), null);
				scriptWrapper.getInputScripts().add(scriptToAdd);
				scriptWrapper.getInputScriptMasks().add(true);
				scriptToAdd = scriptWrapper;
			}
			result.getInputScripts().add(scriptToAdd);
			result.getInputScriptMasks().add(true);
				
			scriptToAdd = (SparkScript)tree;
			if (scriptToAdd.getCommand() != null) {
				SparkScript scriptWrapper = new SparkScript(scriptToAdd.getTemplateUtils(), null);
				scriptWrapper.getInputScripts().add(scriptToAdd);
				scriptWrapper.getInputScriptMasks().add(true);
				scriptToAdd = scriptWrapper;
			}
			result.getInputScripts().add(scriptToAdd);
			result.getInputScriptMasks().add(true);
			
			return result;
		}
		return this;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.cloneAST"
		)
	public AbstractSyntaxTree cloneAST() throws GenerationException {
		// Needs a last command, since only the command is cloned. The clone is handed this
		// script's own input list, and the constructor re-parents every input to the clone. The
		// physical node and shared input script are copied by reference.
		SparkScript clonedScript = new SparkScript(getTemplateUtils(), getInputScripts(), (SparkCommand)getCommand().cloneAST(), getInputScriptMasks());
		clonedScript.setPhysicalNode(getPhysicalNode());
		// A script with inputs can rebuild its schemas lazily, but an input-less one holds them
		// only as set values, so they are copied over.
		if ((inputScripts == null || inputScripts.isEmpty()) && (inputSchemas != null || outputSchema != null)) {
			// a script without inputs keeps its own schemas in the clone
			clonedScript.setInputSchemas(getInputSchemas());
			clonedScript.setOutputSchema(getOutputSchema());
		}
		clonedScript.setSharedInputScript(getSharedInputScript());

		return clonedScript;
	}
	
	@Override
	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getExpressions"
		)
	public List<Expression> getExpressions() {
		// A script has no expressions of its own; they live in its commands.
		return new ArrayList<Expression>();
	}

	@Override
	public void addPathPoint(MapConnectorPoint point) {
	}


	@Override
	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getText"
		)
	public String getText() throws GenerationException {
		StringBuilder result = new StringBuilder();
		// getCommands sets these flags as it goes, so without this reset a second rendering would
		// leave out every shared input's commands.
		initSharedInputScriptProcessedFlags();
		
		List<SparkCommand> commands = getCommands();
		String checkpointingId = null;
		Map<String, Object> commonContextHolder = getTemplateSubstitutionMap();
		if ( isPhysicalDesignInStreamingMode() )
		{
			try 
			{
				SparkStartStreamingCmd streamCmd = SparkStartStreamingCmd.createNewCommand(this);
				streamCmd.setFlexField("CURRENT_CHECKPOINT_ID",  getTemplateSubstitutionMap().get("CURRENT_CHECKPOINT_ID").toString());
				commands.add(streamCmd);
			}
			catch ( Exception e )
			{
				throw new GenerationException("SparkPython.CodeGenerationError", e, new Object[] { getClass().getName() });
			}
		}
	    String template = getSelectedTemplate(getTemplateUtils(),commonContextHolder);
		try 
		{
			// The cast holds because getTemplateSubstitutionMap returns a LinkedHashMap, which
			// extends HashMap.
			result.append(TemplateParser.mainCodeParser(getTemplateUtils(), (HashMap<String,Object>)commonContextHolder ,template));
		}
		catch ( Exception e )
		{
			throw new GenerationException("SparkPython.CodeGenerationError", e, new Object[] { getClass().getName() });
		}

		return result.toString();
	}
	
	@SubstitutionAPIMethod( descKey = "SubstitutionAPIMethod.SparkScript.getMapNameLong"
		)
	public String getMapNameLong() throws GenerationException {

		String tMapNameLong = "";
		try 
		{
			if (( getParentScript() == null) && (getTemplateUtils() != null)
					&& (getTemplateUtils().getTechno().getName().contains("Spark"))) 
	    	{
	    		MapPhysicalDesign phyiscalDesign = getCurrentPhysicalDesign();
	    		tMapNameLong =  MappingUtils.generateValidName(getMapping().getName() + "_" + phyiscalDesign.getName(), false, true, 128);
	    	}
			return tMapNameLong;
		} 
		catch ( Exception e )
		{
			throw new RuntimeException("SparkPython.CodeGenerationError while preparing template substitution vars", e);
		}
	}
	
	@SubstitutionAPIMethod( descKey = "SubstitutionAPIMethod.SparkScript.getMapName"
		)
	public String getMapName() throws GenerationException {

		String tMapName = "";
		try 
		{
			if (( getParentScript() == null) && (getTemplateUtils() != null)
					&& (getTemplateUtils().getTechno().getName().contains("Spark"))) 
	    	{
	    		MapPhysicalDesign phyiscalDesign = getCurrentPhysicalDesign();
	    		tMapName =  MappingUtils.generateValidName(getMapping().getName(), false, true, 128);
	    	}
			return tMapName;
		} 
		catch ( Exception e )
		{
			throw new RuntimeException("SparkPython.CodeGenerationError while preparing template substitution vars", e);
		}
	}

	/**
	 * SCRIPT and commands are always present. Only a top-level script with a "Spark" technology
	 * also gets the mapping, streaming, checkpoint, option and context keys. A nested script does
	 * not reset the shared-input flags here, so its command list depends on the flag state left by
	 * the traversal around it.
	 */
	public Map<String, Object> getTemplateSubstitutionMap(){
		LinkedHashMap<String, Object> templateVar = new LinkedHashMap<String, Object>();
		// pass the script instance under name $SCRIPT when constructing the text
		templateVar.put("SCRIPT", this);

		// pass the resolved commands list when constructing the text
		try
		{
			// Only the top-level call resets the flags, so a nested call made during a traversal
			// does not undo marks set by that traversal.
			if (getParentScript() == null)
			{
				// Called once to initialize flags of internal property, preparing for
				// next getCommands call
				initSharedInputScriptProcessedFlags();
			}
			templateVar.put("commands", getCommands());
		}
		catch (Exception e)
		{
			throw new RuntimeException("SparkPython.CodeGenerationError in SparkScript:getTemplateSubstitutionMap()", e);
		}
		

		try 
		{
	    	// One-time initialization for objects in the top level script
	
	    	MapPhysicalDesign phyiscalDesign = null;
	    	
	    	if (( getParentScript() == null) && (getTemplateUtils() != null)
					&& (getTemplateUtils().getTechno().getName().contains("Spark"))) 
	    	{
	    		phyiscalDesign = getCurrentPhysicalDesign();
	    		
				templateVar.put("MAPPING_NAME", getMapName() );
				templateVar.put("MAPPING_NAME_LONG", getMapNameLong() );
				templateVar.put("CHECKPOINTING", isCheckpointEnabled() );
				// Reads the checkpoint id from the current physical design; getText later reads
				// this same key back from the map.
				templateVar.put("CURRENT_CHECKPOINT_ID", SparkUtils.getCurrentMappingCheckpointId(phyiscalDesign) );

				// The value is a template snippet produced by getSparkDataServerProperty and
				// resolved when the script runs, with "/tmp" as its fallback. It is not a literal
				// path.
				templateVar.put("WORK_DIR", getSparkDataServerProperty("spark-work-dir", "/tmp") );

				templateVar.put("STREAMING_BATCH_DURATION", getEkmOptionValue("spark.batchDuration", "10") );
				templateVar.put("STOP_GRACEFULLY", getEkmOptionValue("spark-stop-gracefully", "") );
				templateVar.put("STREAMING_MODE", isPhysicalDesignInStreamingMode() );
				templateVar.put("SPARK_START_STREAMING_CMD", SparkStartStreamingCmd.createNewCommand(this) );
				templateVar.put("INCLUDE_JDBC_JARS", includeJdbcJars);

				templateVar.put("SPARK_SCHEMA", this.getSparkLSchemaName());
				templateVar.put("SPARK_PROPERTY_PREFIX", "spark.");

				// Streaming mode forces USE_DATAFRAMES to false whatever the design flag says.
				if ( isPhysicalDesignInStreamingMode() )
				{
					templateVar.put("USE_DATAFRAMES", Boolean.valueOf(false) );
				}
				else
				{
					templateVar.put("USE_DATAFRAMES", useDataFrames() );	
				}
	
				templateVar.put("CUSTOM_IMPORTS", customImports() );
				templateVar.put("USE_HIVE_CONTEXT", useHiveContext() );
				templateVar.put("USE_WINDOW_FUNCTIONS", useWindowFunctions() );

				// Collects only the options whose names start with "spark." into two parallel
				// lists, so entry i of the names list matches entry i of the values list. Example:
				// options "spark.x" and "other" yield names ["spark.x"]. A blank option value
				// comes back from getEkmOptionValue as null and is stored as null.
				List<String> ekm_option_names = new ArrayList<String>();
				List<String> ekm_option_values = new ArrayList<String>();
				List<String> ekmOptionNames = getEkmOptionNameList();
				for (String optionName : ekmOptionNames) {
					if (!optionName.startsWith("spark.")) {
						continue;
					}
					ekm_option_names.add(optionName);
					ekm_option_values.add(getEkmOptionValue(optionName));
				}
				templateVar.put("SPARK_PROPS_FROM_EKM_OPTIONS__NAMES", ekm_option_names );
				templateVar.put("SPARK_PROPS_FROM_EKM_OPTIONS__VALUES", ekm_option_values );

			}
	    	
			return templateVar;
	    } catch ( Exception e ) {
	      // Checked and unchecked failures alike surface as an unchecked exception, because this
	      // method declares no checked exceptions.
	      throw new RuntimeException("SparkPython.CodeGenerationError while preparing template substitution vars", e);
	    }
	}

	/**
	 * The argument is ignored; the script's own TemplateUtils is used.
	 */
	public String getText(TemplateUtils templateUtils) throws GenerationException{
		return getText();
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getOutputSchema"
		)
	public SparkSchema getOutputSchema() throws GenerationException {
		// Computed once from the last command and the input schemas. A command-less script returns
		// whatever was set, which may be null.
		if (outputSchema == null && lastCommand != null) {
			outputSchema = lastCommand.calculateOutputSchema(getInputSchemas());
		}
		return outputSchema;
	}

	public void setOutputSchema(SparkSchema outputSchema) {
		this.outputSchema = outputSchema;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getInputSchemas"
		)
	public List<SparkSchema> getInputSchemas() throws GenerationException {
		// Covers the regular inputs plus the shared input. Each available output schema is cloned
		// with its owner kept and gets the input connector point it enters through as a path
		// point, while inputs without an output schema are skipped. The result is then sorted by
		// connector point index, so its order follows the component's inputs, not the list order
		// of the scripts.
		if (inputSchemas == null) {
			inputSchemas = new ArrayList<SparkSchema>();
			List<SparkScript> effectiveInputScripts = new ArrayList<SparkScript>(); 
			if (inputScripts != null) {
				effectiveInputScripts.addAll(inputScripts);
			}
			if (sharedInputScript != null) {
				effectiveInputScripts.add(sharedInputScript);
			}
			if (effectiveInputScripts != null) {
				for (SparkScript inputScript: effectiveInputScripts) {
					SparkSchema inputSchema = inputScript.getOutputSchema();
					// make a defensive copy
					if (inputSchema != null) {
						SparkSchema clonedInputSchema =	inputSchema.clone(inputSchema.getOwnerScript());
						MapConnectorPoint inputCP = getInputConnectorPoint(inputSchema);
						if (inputCP != null) { 
							clonedInputSchema.addPathPoint(inputCP);
						}
						inputSchemas.add(clonedInputSchema);
					}
				}
			}

			// Equivalent to comparing the two connector point indexes numerically; for example, an
			// index of 0 sorts before 2. Collections.sort is stable, so schemas with equal indexes
			// keep their insertion order.
			Collections.sort(inputSchemas, new Comparator<SparkSchema>() {
				public int compare(SparkSchema o1, SparkSchema o2) {
					int o1Order = getInputConnectorPoint(o1).getCPIndex();
					int o2Order = getInputConnectorPoint(o2).getCPIndex();
					if (o1Order == o2Order) {
						return 0;
					}
					if (o1Order < o2Order) {
						return -1;
					} else {
						return 1;
					}
				}
			});
		}
		return inputSchemas;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getInputConnectorPoint"
		)
	public MapConnectorPoint getInputConnectorPoint(SparkSchema inputSchema) {
		MapConnectorPoint inputSchemaOutputCP = inputSchema.getConnectorPoint();
		MapConnectorPoint inputCP = null;
		try
		{
			if (inputSchemaOutputCP instanceof InputConnectorPoint
					&& inputSchemaOutputCP.getOwningComponent().equals(getPhysicalNode().getLogicalComponent())) {
				return inputSchemaOutputCP;
			}
			if (getPhysicalNode().getLogicalComponent() instanceof InputSignature) {
				inputCP = inputSchemaOutputCP.getConnectorTo(getPhysicalNode().getSignatureOwnerHolder()).getEndPoint();
			} else {
				inputCP = inputSchemaOutputCP.getConnectorToLeaf(getPhysicalNode().getLogicalComponent()).getEndPoint();
			}
		}
		catch (AdapterException | MappingException e)
		{
			throw new RuntimeException(e);
		}
		return inputCP;
	}

	/**
	 * A negative or out-of-range index yields null instead of an exception.
	 */
	public MapConnectorPoint getInputConnectorPoint(int inputSchemaIdx) throws GenerationException {
		List<SparkSchema> inputSchemas = getInputSchemas();
		if (inputSchemas != null && inputSchemas.size() > inputSchemaIdx && inputSchemaIdx >= 0) { 
			return getInputConnectorPoint(inputSchemas.get(inputSchemaIdx));
		}
		return null;
	}

	public void setInputSchemas(List<SparkSchema> inputSchemas) {
		this.inputSchemas = inputSchemas;
	}

	/**
	 * Returns a command-less script that carries copies of this script's schemas. Input clones
	 * keep their owners, while the output clone is owned by the new script and renamed when a name
	 * is given. The physical node and selector flag are stored as fields, which is where a
	 * command-less script reads them. With no inputs and schemas already set, the copy never
	 * recomputes them.
	 */
	public SparkScript createSchemaOnlyScript(String newOutputSchemaName) throws GenerationException {
		SparkScript newScript = new SparkScript(getTemplateUtils(), null);
		if (inputSchemas != null) {
			List<SparkSchema> newInputSchemas = new ArrayList<SparkSchema>();
			for (SparkSchema inputSchema: inputSchemas) {
				newInputSchemas.add(inputSchema.clone(inputSchema.getOwnerScript()));
			}
			newScript.setInputSchemas(newInputSchemas);
		}
		if (outputSchema != null) {
			SparkSchema newOutputSchema = outputSchema.clone(newScript);
			if (newOutputSchemaName != null) {
				newOutputSchema.setName(newOutputSchemaName);
			}
			newScript.setOutputSchema(newOutputSchema);
		}
		
		newScript.setPhysicalNode(getPhysicalNode());
		newScript.setIsSelector(isSelector());
		return newScript;
	}

	/**
	 * Keys every atomic input field by its source attribute spec, skipping fields without one. If
	 * two fields carry equal specs, the later one in sorted schema order wins. The per-attribute
	 * spec lists are built in the same pass, so both maps always come from the same field set.
	 */
	public Map<SparkSourceAttribute, SparkField> getInputAttrToFieldMap() throws GenerationException {
		if (inputAttrToFieldMap == null) {
			inputAttrToFieldMap = new HashMap<SparkSourceAttribute, SparkField>();
			for (SparkSchema inputSchema: getInputSchemas()) {
				for (SparkField inputField: inputSchema.getAtomicFields()) {
					if (inputField.getSourceAttrSpec() != null) {
						inputAttrToFieldMap.put(inputField.getSourceAttrSpec(), inputField);
					}
				}
			}
			inputAttrToSpecMap = new HashMap<MapAttribute, List<SparkSourceAttribute>>();
			for (SparkSourceAttribute sourceAttrSpec: inputAttrToFieldMap.keySet()) {
				MapAttribute attr = sourceAttrSpec.getAttr();
				List<SparkSourceAttribute> specsForAttr = inputAttrToSpecMap.get(attr);
				if (specsForAttr == null) {
					specsForAttr = new ArrayList<SparkSourceAttribute>();
					inputAttrToSpecMap.put(attr, specsForAttr);
				}
				specsForAttr.add(sourceAttrSpec);
			}
		}
		return inputAttrToFieldMap;
	}
	
	/**
	 * Called only for its side effect, which builds inputAttrToSpecMap if needed.
	 */
	public Map<MapAttribute, List<SparkSourceAttribute>> getInputAttrToSpecMap() throws GenerationException {
		getInputAttrToFieldMap();
		return inputAttrToSpecMap;
	}

	public void setInputAttrToFieldMap(Map<SparkSourceAttribute, SparkField> inputAttrToFieldMap) {
		this.inputAttrToFieldMap = inputAttrToFieldMap;
	}
	
	public void setInputAttrToSpecMap(Map<MapAttribute, List<SparkSourceAttribute>> inputAttrToSpecMap) {
		this.inputAttrToSpecMap = inputAttrToSpecMap;
	}

	/**
	 * Needs an output schema, because the fields come from getOutputSchema.
	 */
	public Map<SparkSourceAttribute, SparkField> getOutputAttrToFieldMap() throws GenerationException {
		if (outputAttrToFieldMap == null) {
			outputAttrToFieldMap = new HashMap<SparkSourceAttribute, SparkField>();
			for (SparkField outputField: getOutputSchema().getAtomicFields()) {
				if (outputField.getSourceAttrSpec() != null) {
					outputAttrToFieldMap.put(outputField.getSourceAttrSpec(), outputField);
				}
			}
			outputAttrToSpecMap = new HashMap<MapAttribute, List<SparkSourceAttribute>>();
			for (SparkSourceAttribute sourceAttrSpec: outputAttrToFieldMap.keySet()) {
				MapAttribute attr = sourceAttrSpec.getAttr();
				List<SparkSourceAttribute> specsForAttr = outputAttrToSpecMap.get(attr);
				if (specsForAttr == null) {
					specsForAttr = new ArrayList<SparkSourceAttribute>();
					outputAttrToSpecMap.put(attr, specsForAttr);
				}
				specsForAttr.add(sourceAttrSpec);
			}
		}
		return outputAttrToFieldMap;
	}
	
	public Map<MapAttribute, List<SparkSourceAttribute>> getOutputAttrToSpecMap() throws GenerationException {
		getOutputAttrToFieldMap();
		return outputAttrToSpecMap;
	}

	/**
	 * Aliases are checked against the registry on the top-level script, so they are unique across
	 * the whole tree. If the stem belongs to another node, stem0, stem1 and so on are tried in
	 * turn; an alias already held by this node is reused. Example: "emp" held by node X, called
	 * from node Y, gives "emp0" if that is free. The chosen alias is then registered to this node.
	 */
	public String nextUniqueRelationAlias(String stem) {
		// aliases are registered on the top level script so they stay unique
		// across all nested scripts
		SparkScript topLevelScript = this;
		while (topLevelScript.getParentScript() != null) {
			topLevelScript = topLevelScript.getParentScript();
		}
		Map<String, MapPhysicalNode> registeredRelAliases = topLevelScript.getRelationAliases();

		int i = 0;
		String result = stem;
		while (registeredRelAliases != null && registeredRelAliases.keySet().contains(result) && ! registeredRelAliases.get(result).equals(getPhysicalNode())) {
			result = stem + (i++);
		}
		if (registeredRelAliases == null) {
			registeredRelAliases = new HashMap<String, MapPhysicalNode>();
			topLevelScript.setRelationAliases(registeredRelAliases);
		}
		registeredRelAliases.put(result, getPhysicalNode());
		return result;
	}

	/**
	 * Without a path spec, the first spec listed for the attribute is used. That list was filled
	 * while iterating a HashMap's keys, so when several specs exist the pick follows that
	 * iteration order. With a path spec, only an equal path matches, and otherwise null is
	 * returned.
	 */
	public SparkField getInputField(MapAttributeWithPath attrSpec) throws GenerationException {
		Map<MapAttribute, List<SparkSourceAttribute>> inputAttrToSpecMap = getInputAttrToSpecMap();
		Map<SparkSourceAttribute, SparkField> inputAttrToFieldMap = getInputAttrToFieldMap();

		MapAttribute attr = attrSpec.getAttribute();
		List<SparkSourceAttribute> sourceAttrSpecs = inputAttrToSpecMap.get(attr);
		if (sourceAttrSpecs == null) {
			return null;
		}
		MapPathSpecifier pathSpec = attrSpec.getPathSpecifier();
		if (pathSpec == null) {
			return inputAttrToFieldMap.get(sourceAttrSpecs.get(0));
		}
		for (SparkSourceAttribute sourceAttrSpec: sourceAttrSpecs) {
			if (sourceAttrSpec.getPathSpec().equals(pathSpec)) {
				return inputAttrToFieldMap.get(sourceAttrSpec);
			}
		}
		return null;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getInputField"
		)
	public SparkField getInputField(MapAttribute attr) throws GenerationException {
		MapAttributeWithPath attrSpec = new MapAttributeWithPath(attr, null);
		return getInputField(attrSpec);
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getExprText"
		)
	public String getExprText(MapConnectorPoint scopingInputPoint, MapExpression expr, boolean referenceOutputFields) throws GenerationException {
		if (getCommand() == null) {
			return expr.getText();
		}
		try 
		{
			if (expr.getParseTree() == null)
			{
				expr.parseExpression();
				if (expr.getParseTree() == null)
				{
					// invalid expression, no translation
					return null;
				}
			}
			ExpressionStringVisitor stringVisitor = new ExpressionStringVisitor();
			stringVisitor.visit(expr.getParseTree());
			for(StringNode sn : stringVisitor.getStringNodes())
			{
				String value = sn.getText();

				// Outside DataFrame mode, "=" becomes "==" and a quoted literal gains a "u"
				// prefix, for example 'abc' becomes u'abc'. These changes are made on the shared
				// parse tree nodes.
				if (value != null && value.equals("=") && !useDataFrames())
				{
					sn.setValue("==");
				}
				else if (value != null && value.matches("^'.*'$") && !useDataFrames()){
					sn.setValue("u" + value);
				}
			}
			for (ColumnNode cn : stringVisitor.getColumnNodes()) {
				String value = cn.getText();
				// Logical operators parsed as column names are lowercased, for example "And"
				// becomes "and", whatever the DataFrame mode.
				if ((value != null) && (value.equalsIgnoreCase("AND") || value.equalsIgnoreCase("OR") || value.equalsIgnoreCase("NOT"))) {
					cn.setColumnName(value.toLowerCase());
				}
			}
			if (getCommand() == null) {
				return expr.getText();
			}
			List<SqlQuery> inputSqlQueries = getInputSqlQueries();
			ArrayExpression arrayExpr = new ArrayExpression(getPhysicalNode(), expr, inputSqlQueries);
			Map<String, MapAttributeWithPath> xrefKeyToAttrMap = arrayExpr.getAttributesWithPath();
			if (xrefKeyToAttrMap != null && ! xrefKeyToAttrMap.isEmpty()) {
				Map<String, String> columnRefKeyToGeneratedTextMap = new HashMap<String, String>();
				Map<MapAttribute, List<SparkSourceAttribute>> attrToSpecMap = null;
				Map<SparkSourceAttribute, SparkField> attrToFieldMap = null;
				// referenceOutputFields chooses whether references resolve to this script's output
				// fields or to its input fields.
				if (referenceOutputFields) {
					attrToSpecMap = getOutputAttrToSpecMap();
					attrToFieldMap = getOutputAttrToFieldMap();
				} else {
					attrToSpecMap = getInputAttrToSpecMap();
					attrToFieldMap = getInputAttrToFieldMap();
				}
				// An explicit path must match a spec's path exactly. Without a path, the first
				// spec is the default, replaced by the first spec whose path passes through
				// scopingInputPoint. Example: an attribute reachable over two paths, with the
				// scoping point on the second, resolves to the second.
				for (String xrefKey: xrefKeyToAttrMap.keySet()) {
					MapAttributeWithPath srcAttrWithPath = xrefKeyToAttrMap.get(xrefKey);
					MapAttribute srcAttr = srcAttrWithPath.getAttribute();
					MapPathSpecifier pathSpec = srcAttrWithPath.getPathSpecifier();
					SparkSourceAttribute matchingSrcAttrSpec = null;
					List<SparkSourceAttribute> srcAttrSpecs = attrToSpecMap.get(srcAttr);
					if (pathSpec != null) {
						for (SparkSourceAttribute srcAttrSpec: srcAttrSpecs) {
							if (pathSpec.equals(srcAttrSpec.getPathSpec())) {
								matchingSrcAttrSpec = srcAttrSpec;
								break;
							}
						}
					} else {
						matchingSrcAttrSpec = srcAttrSpecs.get(0);
						if (scopingInputPoint != null) {
							for (SparkSourceAttribute srcAttrSpec: srcAttrSpecs) {
								if (srcAttrSpec.getPathSpec().isPointOnPath(scopingInputPoint)) {
									matchingSrcAttrSpec = srcAttrSpec;
									break;
								}
							}
						}
					}
					if (matchingSrcAttrSpec == null) {
						throw new GenerationException("SparkPython.NoSourceAttrWithPath",
								srcAttr.getName(),
								pathSpec == null ? "null" : pathSpec.toString());
					}
					// getName(true) is the field name used for the reference.
					columnRefKeyToGeneratedTextMap.put(xrefKey, attrToFieldMap.get(matchingSrcAttrSpec).getName(true));
				}
				arrayExpr.setColumnRefKeyToGeneratedTextMap(columnRefKeyToGeneratedTextMap);
			}
			return arrayExpr.getText();
		}
		catch (Exception e)
		{
			throw new GenerationException("SparkPython.ExpressionConvertError", e);
		}
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getExprTextDF"
		)
	public String getExprTextDF(MapConnectorPoint scopingInputPoint, MapExpression expr, boolean referenceOutputFields, boolean qualified) throws GenerationException {
		return getExprTextDF(scopingInputPoint, expr, referenceOutputFields, qualified, "");
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getExprTextDF"
		)
	public String getExprTextDF(MapConnectorPoint scopingInputPoint, MapExpression expr, boolean referenceOutputFields, boolean qualified, String qualifier) throws GenerationException {
		if (getCommand() == null) {
			return expr.getText();
		}
		try
		{
			if (expr.getParseTree() == null)
			{
				expr.parseExpression();
				if (expr.getParseTree() == null)
				{
					// invalid expression, no translation
					return null;
				}
			}
			ExpressionStringVisitor stringVisitor = new ExpressionStringVisitor();
			stringVisitor.visit(expr.getParseTree());
			for (StringNode sn : stringVisitor.getStringNodes())
			{
				String value = sn.getText();

				if ((value != null) && value.equals("=") && !useDataFrames())
				{
					sn.setValue("==");
				}
				else if ((value != null) && value.matches("^'.*'$") && !useDataFrames())
				{
					sn.setValue("u" + value);
				}
			}
			for (ColumnNode cn : stringVisitor.getColumnNodes()) {
				String value = cn.getText();
				if ((value != null) && (value.equalsIgnoreCase("AND") || value.equalsIgnoreCase("OR") || value.equalsIgnoreCase("NOT")))
				{
					cn.setColumnName(value.toLowerCase());
				}
			}
			if (getCommand() == null) {
				return expr.getText();
			}
			List<SqlQuery> inputSqlQueries = getInputSqlQueries();
			ArrayExpression arrayExpr = new ArrayExpression(getPhysicalNode(), expr, inputSqlQueries);
			Map<String, MapAttributeWithPath> xrefKeyToAttrMap = arrayExpr.getAttributesWithPath();
			if ((xrefKeyToAttrMap != null) && (! xrefKeyToAttrMap.isEmpty()))
			{
				Map<String, String> columnRefKeyToGeneratedTextMap = new HashMap<String, String>();
				Map<MapAttribute, List<SparkSourceAttribute>> attrToSpecMap = null;
				Map<SparkSourceAttribute, SparkField> attrToFieldMap = null;
				if (referenceOutputFields)
				{
					attrToSpecMap = getOutputAttrToSpecMap();
					attrToFieldMap = getOutputAttrToFieldMap();
				}
				else
				{
					attrToSpecMap = getInputAttrToSpecMap();
					attrToFieldMap = getInputAttrToFieldMap();
				}
				for (String xrefKey: xrefKeyToAttrMap.keySet())
				{
					MapAttributeWithPath srcAttrWithPath = xrefKeyToAttrMap.get(xrefKey);
					MapAttribute srcAttr = srcAttrWithPath.getAttribute();
					MapPathSpecifier pathSpec = srcAttrWithPath.getPathSpecifier();
					SparkSourceAttribute matchingSrcAttrSpec = null;
					List<SparkSourceAttribute> srcAttrSpecs = attrToSpecMap.get(srcAttr);
					if (pathSpec != null)
					{
						for (SparkSourceAttribute srcAttrSpec: srcAttrSpecs)
						{
							if (pathSpec.equals(srcAttrSpec.getPathSpec()))
							{
								matchingSrcAttrSpec = srcAttrSpec;
								break;
							}
						}
					}
					else
					{
						matchingSrcAttrSpec = srcAttrSpecs.get(0);
						if (scopingInputPoint != null) {
							for (SparkSourceAttribute srcAttrSpec : srcAttrSpecs)
							{
								if (srcAttrSpec.getPathSpec().isPointOnPath(scopingInputPoint))
								{
									matchingSrcAttrSpec = srcAttrSpec;
									break;
								}
							}
						}
					}
					if (matchingSrcAttrSpec == null) {
						throw new GenerationException("SparkPython.NoSourceAttrWithPath", srcAttr.getName(), pathSpec == null ? "null" : pathSpec.toString());
					}

					String attrName = attrToFieldMap.get(matchingSrcAttrSpec).getName(true);

					// The default qualifier is the part of the field name before its first dot, or
					// the whole name when there is no dot.
					String default_qualifier = attrName.split("\\.")[0];

					String attrNamePrefixed = attrName.replaceFirst("\\.", "_");
		            // add custom or default prefix to field alias

					if (qualified) {
						if ((qualifier == null) || qualifier.isEmpty()) {
							attrNamePrefixed = default_qualifier + '.' + attrNamePrefixed;
						} else {
							attrNamePrefixed = qualifier + '.' + attrNamePrefixed;
						}
					}

					columnRefKeyToGeneratedTextMap.put(xrefKey, attrNamePrefixed);
				}

				arrayExpr.setColumnRefKeyToGeneratedTextMap(columnRefKeyToGeneratedTextMap);
			}
      return arrayExpr.getText();
		}
		catch (Exception e)
		{
			throw new GenerationException("SparkPython.ExpressionConvertError", e, new Object[0]);
		}
	}


	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getInputSqlQueries"
		)
	public List<SqlQuery> getInputSqlQueries() throws GenerationException {
		if (inputSqlQueries == null ) {
			inputSqlQueries = new ArrayList<SqlQuery>();
			for (SparkSchema inputSchema: getInputSchemas()) {
				SqlQuery inputSqlQuery = inputSchema.getOwnerScript().getOutputSqlQuery().clone();
				MapConnectorPoint inputCP = getInputConnectorPoint(inputSchema);
				if (inputCP != null) { 
					inputSqlQuery.addPathPoint(inputCP);
				}
				inputSqlQueries.add(inputSqlQuery);
			}
		}
		return inputSqlQueries;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getOutputSqlQuery"
		)
	public SqlQuery getOutputSqlQuery() throws GenerationException {
	    if (outputSqlQuery == null) {
	    	try {
				List<SqlQuery> inputSqlQueries = getInputSqlQueries();
			
				List<ISelectItem> selectList = new ArrayList<ISelectItem>();
				List<StringExpression> aliasList = new ArrayList<StringExpression>();
				
				Map<SparkSourceAttribute, SparkField> outputAttrToFieldMap = getOutputAttrToFieldMap();
				
			    for (SparkSourceAttribute sourceAttrSpec: outputAttrToFieldMap.keySet()) {
			    	ISelectItem selectItem = null;
			    	SparkField field = outputAttrToFieldMap.get(sourceAttrSpec); 
			    	if (inputSqlQueries.isEmpty() || ! isSelector()) {
			    		selectItem = new StringExpression(field.getName(), sourceAttrSpec.getAttr(), sourceAttrSpec.getAttr());
			    	} else { 
			    		selectItem = new ArrayExpression(getPhysicalNode(), sourceAttrSpec.getAttr(), sourceAttrSpec.getPathSpec(), inputSqlQueries);
			    	}
			    	selectList.add(selectItem);
			    	aliasList.add(new StringExpression(field.getName(), sourceAttrSpec.getAttr()));
			    }

			    List<FromClause> fromList = new ArrayList<FromClause>();
			    String relationName = getOutputSchema().getName();
			    TableReference tableRef = new TableReference(new Table(relationName));
				FromClause fromClause = new FromClause(tableRef, relationName, " ");
				fromList.add(fromClause);
			    outputSqlQuery = new SqlQuery(getTemplateUtils(), selectList, aliasList, fromList); 
			    
			} catch (Exception e) {
				throw new GenerationException("SparkPython.CreateEmulatedSqlQueryFailed", e);
			}
		}
		return outputSqlQuery;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getOutputConnectorPoint"
		)
	public MapConnectorPoint getOutputConnectorPoint() {
		MapPhysicalNode physicalNode = getPhysicalNode();
		if (physicalNode == null) {
			return null;
		}
		try
		{
			if (physicalNode.getLogicalComponent() instanceof OutputSignature) {
				return physicalNode.getSignatureOwnerHolder().findConnectorPointForSignature((OutputSignature)physicalNode.getLogicalComponent());
			} else {
				return physicalNode.getLogicalConnectorPoint();
			}
		}
		catch (AdapterException | MappingException e)
		{
			throw new RuntimeException(e);
		}
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getDestinationTargets"
		)
	public Set<String> getDestinationTargets() {
		if (destinationTargets == null) {
			destinationTargets = new HashSet<String>();
			if (inputScripts != null) {
				for (int i = 0; i < inputScripts.size(); i++) {
					if (inputScriptMasks.get(i)) {
						Set<String> childDestTargets = inputScripts.get(i).getDestinationTargets();
						if (destinationTargets.isEmpty()) {
							destinationTargets.addAll(childDestTargets);
						} else {
							Set<String> toRemove = new HashSet<String>();
							for (String destinationTarget: destinationTargets) {
							  if (!childDestTargets.contains(destinationTarget)) {
								  toRemove.add(destinationTarget);
							  }
							}
							destinationTargets.removeAll(toRemove);
						}
					}
				}
			}
		}
		return destinationTargets;
	}

	public void setDestinationTargets(Set<String> destinationTargets) {
		this.destinationTargets = destinationTargets;
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getMapping"
		)
	public Mapping getMapping() throws GenerationException {
		try
		{
			if (lastCommand != null && getPhysicalNode().getRootContainer() instanceof Mapping) {
				return (Mapping)getPhysicalNode().getRootContainer();
			} 
			Mapping result = null; 
			if (inputScripts != null) {
				for (SparkScript inputScript: inputScripts) {
					result = inputScript.getMapping();
					if (result != null) {
						return result;
					}
				}
			}
			return result;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getSharedInputScript"
		)
	public SparkScript getSharedInputScript() {
		return sharedInputScript;
	}

	public void setSharedInputScript(SparkScript sharedInputScript) {
		this.sharedInputScript = sharedInputScript;
	}

	public boolean isSharedInputScriptProcessed() {
		return sharedInputScriptProcessed;
	}

	/**
	 * Clears the one-shot flags through the whole tree, shared inputs included, so the next
	 * getCommands pass can emit each shared input once again.
	 */
	public void initSharedInputScriptProcessedFlags() {
		sharedInputScriptProcessed = false;
		if (inputScripts != null) {
			for (SparkScript inputScript: inputScripts) {
				inputScript.initSharedInputScriptProcessedFlags();
			}
		}
		if (getSharedInputScript() != null) {
			getSharedInputScript().initSharedInputScriptProcessedFlags();
		}
	}

	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.toString"
		)
	public String toString() {
		try {
			StringBuilder result = new StringBuilder();
			if (getPhysicalNode() != null) {
				result.append("Comp: ");
				result.append(getPhysicalNode().getLogicalComponent().getName());
				result.append("\nOutCP: ");
				result.append(getPhysicalNode().getLogicalConnectorPointName() + "\n");
			} else if (outputSchema != null) { 
				result.append("Output Schema: ");
				result.append(outputSchema.getName() + "\n");
			} else {
				result.append("Empty.");
			}
			return result.toString();
		} catch (MapComponentException e) {
			return "<-->";
		}
	}
	
	// --- Spark Streaming ---
	 @SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.isPhysicalDesignInStreamingMode"
	 )	
	public boolean isPhysicalDesignInStreamingMode()
	{
		try
		{
			return getCurrentPhysicalDesign().isStreaming();
		}
		catch (PropertyException e)
		{
			return false;
		}
	}
	
	 @SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.isNodeInStreamingMode"
	 )	
	public static boolean isNodeInStreamingMode(MapPhysicalNode node) throws PropertyException
	{
		try
		{
			// Is node included into <<STREAMING>> physical design
			boolean isPDStreamingMode = node.getPhysicalDesign().isStreaming();
			if (!isPDStreamingMode)
			{
				return false;
			}
			// Dealing with special case of downstream lookup, such node
			// supposed to operate in batch mode
			return getDownstreamLookupNode(node) == null;
		}
		catch (MappingException e)
		{
			return false;
		}
	}
	
	/**
	 * Walks up through the parent nodes. At each step it checks whether the parent is a LOOKUP
	 * whose lookup source is the component one level below it, and returns the first parent that
	 * is. At the top of the chain the parent is null, and that null is returned.
	 */
	static public MapPhysicalNode getDownstreamLookupNode(MapPhysicalNode node) throws MappingException
	{
		MapPhysicalNode directDownstreamNode = node.getParentNode();
		IMapComponent currentComp = node.getLogicalComponent();
		if (null != directDownstreamNode)
		{
			IMapComponent comp = directDownstreamNode.getLogicalComponent();
			if ( null != comp
					&& ("LOOKUP".equals(comp.getComponentType().getName()))
			)
			{
				IMapComponent lookupSource = ((LookupComponent)comp).getLookupSource();
				if (currentComp.equals(lookupSource))
				{
					return directDownstreamNode;
				}
				else
				{
					return SparkScript.getDownstreamLookupNode(directDownstreamNode);
				}
			}
			else
			{
				return SparkScript.getDownstreamLookupNode(directDownstreamNode);
			}
		}
		return directDownstreamNode;
	}
	
	
	@SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.getStreamingBatchDuration"
	 )	
	public String getStreamingBatchDuration()
	 {
		 try
		 {
			 return getEkmOptionValue("spark.batchDuration");
		 }
		 catch (Exception e)
		 {
			 return null;
		 }
	 }
	//----------------------	Flags -----------------------------	 
	 @SubstitutionAPIMethod(
		descKey = "SubstitutionAPIMethod.SparkScript.useDataFrames"
	 )	
	 public boolean useDataFrames()
	 {
		 try
		 {
			 return SparkUtils.useDataFrames(getCurrentPhysicalDesign());
		 }
		 catch (Exception e)
		 {
			 return false;
		 }
	 }

	 @SubstitutionAPIMethod(
				descKey = "SubstitutionAPIMethod.SparkScript.customImports"
			 )	
	public String customImports(){
		 try{
			 return SparkUtils.customImports(getCurrentPhysicalDesign());	
		 }catch(Exception e){
			 return "";
		 }
	}
	 
	 @SubstitutionAPIMethod(
				descKey = "SubstitutionAPIMethod.SparkScript.isCheckpointEnabled"
			 )	
	 public boolean isCheckpointEnabled()
	 {
		 try
		 {
			 return Boolean.valueOf(getEkmOptionValue("spark.checkpointing"));
		 }
		 catch (Exception e)
		 {
			 return false;
		 }
	 }


	 @SubstitutionAPIMethod(
				descKey = "SubstitutionAPIMethod.SparkScript.getCurrentPhysicalDesign"
			 )	
	 public MapPhysicalDesign getCurrentPhysicalDesign()
	 {
		 if ( lastCommand != null)
		 {
			return lastCommand.getPhysicalNode().getPhysicalDesign();
		 }
		 else if (physicalNode != null)
		 {
			 return physicalNode.getPhysicalDesign(); 
		 }
		 return  inputScripts.get(0).getCurrentPhysicalDesign();
	 }
	 
	 /**
	  * True if any execution unit of the design uses a logical schema whose technology is named
	  * "Hive".
	  */
	 private boolean useHiveContext(){
		 MapPhysicalDesign phyiscalDesign = getCurrentPhysicalDesign();
		 boolean useHiveContext = false;
		 for(ExecutionUnit eu : phyiscalDesign.getExecutionUnits()){
			 if(eu.getLogicalSchema().getTechnology().getName().equals("Hive")){
				 useHiveContext = true;
			 }
		 }
		 return useHiveContext;
	 }
	 
	 /**
	  * True if an execution unit whose technology is named "Spark Python" holds a non-AP LOOKUP
	  * node whose join type is neither ALL_ROWS nor ERROR_WHEN_MULTIPLE_ROW. A node whose
	  * component cannot be read is passed over.
	  */
	 private boolean useWindowFunctions(){
		 MapPhysicalDesign phyiscalDesign = getCurrentPhysicalDesign();
		 boolean useWindowFunctions = false;
		 for(ExecutionUnit eu : phyiscalDesign.getExecutionUnits()){
			 if(eu.getLogicalSchema().getTechnology().getName().equals("Spark Python")){
				 // look for a lookup whose join type is neither all rows nor error on multiple rows
				 
				 for(MapPhysicalNode node : eu.getPhysicalNodes()){
					 if(!node.isAPNode()){
						 try{
							 IMapComponent component = node.getLogicalComponent();
							 if(component.getComponentType().getName().equals("LOOKUP")){
								 LookupComponent lcp = (LookupComponent)component;
								 if(!(LookupComponent.LookupType.ALL_ROWS.name().equals(lcp.getJoinType())) && !(LookupComponent.LookupType.ERROR_WHEN_MULTIPLE_ROW.name().equals(lcp.getJoinType()))){
									 useWindowFunctions = true;
								 }
							 }
						 }catch(Exception e){
							
						 }
					 }
				 }
			 }
		 }
		 return useWindowFunctions;
	 }

	@SubstitutionAPIMethod(
			descKey = "SubstitutionAPIMethod.SparkScript.getSparkExecutionUnit"
		)
	public ExecutionUnit getSparkExecutionUnit() throws GenerationException
	{
		try
		{
			return SparkUtils.findSparkEU(getCurrentPhysicalDesign());
		}
		catch (Exception e)
		{
			throw new GenerationException("SparkPython.CodeGenerationError while locating Spark EU for physical node " + getPhysicalNode().getName(), e, new Object[] { getClass().getName() });
		}
	}

	@SubstitutionAPIMethod(
			descKey = "SubstitutionAPIMethod.SparkScript.getSparkLSchemaName"
		)
	public String getSparkLSchemaName() throws GenerationException
	{
		String logicalSchemaName  =  getSparkExecutionUnit().getLocation().getLogicalSchema().getName();
	    	
		return logicalSchemaName;
	}
	  
	  /**
	   * Returns the names of the Spark execution unit's option values, in the order that unit
	   * returns them.
	   */
	  public List<String> getEkmOptionNameList() throws MappingException, GenerationException
	  {
	    ExecutionUnit sparkEU = getSparkExecutionUnit();
		
	    List<String> names = new ArrayList<String>();
	    for (IOptionValue optValue : sparkEU.getOptionValues()) {
	    	names.add(optValue.getName());
	    }
	    return names;
	  }
	  
	  @SubstitutionAPIMethod(
				descKey = "SubstitutionAPIMethod.SparkScript.getEkmOptionValue"
			)
	  public String getEkmOptionValue( String key, String defaultValue) throws MappingException, GenerationException
	  {
	    ExecutionUnit sparkEU = getSparkExecutionUnit();
	    Object optionValue = sparkEU.getOptionValue(key);
	    if (optionValue == null)
	    {
	      return defaultValue;
	    }
	    String value = sparkEU.getOptionValue(key).getOptionValueString();
	    if (StringUtils.isNotBlank(value))
	    {
	      if ("<fromEUDataServer>".equalsIgnoreCase(value))
	      {
	        return getSparkDataServerProperty(key, defaultValue);
	      }
	      return value;
	    }
	    return null;   
	  }
	  @SubstitutionAPIMethod(
				descKey = "SubstitutionAPIMethod.SparkScript.getEkmOptionValue"
			)
	  public String getEkmOptionValue(String key) throws MappingException, GenerationException
	  {
	    return getEkmOptionValue(key, "");
	  }

	  @SubstitutionAPIMethod(
				descKey = "SubstitutionAPIMethod.SparkScript.getSparkDataServerProperty"
			)
	  public String getSparkDataServerProperty(String key, String defaultValue) throws GenerationException
	  {
	    String logicalSchemaName = getSparkLSchemaName();
	    return String.format("<? { prop = odiRef.getDataServerPropertyFromLSchema(\"%s\", \"%s\"); \n if (prop==null || prop.length()==0) \n   {prop=\"%s\";}; \n out.print(prop); } ?>", new Object[] { key, logicalSchemaName, defaultValue });
	  }
	  @SubstitutionAPIMethod(
				descKey = "SubstitutionAPIMethod.SparkScript.getSparkDataServerProperty"
			)
	  public String getSparkDataServerProperty(String key) throws GenerationException
	  {
	    // An empty default means an unset property prints nothing.
	    return getSparkDataServerProperty(key, "");
	  }

}
