/*
 * Builds a Pig script as a tree: each node holds ordered input scripts, an optional final command
 * and an optional shared input script. getText first resets the shared-input flags over the whole
 * tree, then getCommands flattens the tree depth-first. Input subtrees are grouped by the
 * mapping's target load order, and each node's own command follows its inputs. Schemas,
 * attribute-to-field maps and emulated SQL queries are computed lazily and cached per node, and
 * getExprText uses them to rewrite mapping expressions into Pig field references. Relation aliases
 * are gathered on the root node so that names stay unique across the whole script.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionStringVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * A node with no input list and no command only carries schemas and a physical node;
 * createSchemaOnlyScript builds nodes of this kind.
 */
@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.PigScript")
public class PigScript extends AbstractSyntaxTree
{
	/**
	 * Set by the constructor and addChild; nextUniqueRelationAlias follows these links up to the
	 * root.
	 */
	private PigScript parentScript;
	/**
	 * Only the root's set is used for alias lookups; the constructor moves each child's set into
	 * the new parent and clears it on the child.
	 */
	private Set<String>  relationAliases;
	private List<PigScript> inputScripts;
	/**
	 * Kept parallel to inputScripts. A false entry leaves that input out of the destination-target
	 * intersection, but its commands are still emitted.
	 */
	private List<Boolean> inputScriptMasks = new ArrayList<Boolean>();
	private List<PigSchema> inputSchemas;
	/**
	 * Emitted after every command of the inputs. When it is set, it also supplies the physical
	 * node and the selector flag.
	 */
	private PigCommand lastCommand;
	private PigSchema outputSchema;
	private MapPhysicalNode physicalNode;
	/**
	 * Fallback returned by isSelector() only while lastCommand is null.
	 */
	boolean isSelector = true;
	
	// Some caches used for performance reasons.
	private Map<PigSourceAttribute, PigField> inputAttrToFieldMap = null;
	/**
	 * addChild resets this map and the input field map, so they are rebuilt from the new children
	 * on next use.
	 */
	private Map<PigSourceAttribute, PigField> outputAttrToFieldMap = null;
	/**
	 * Groups the keys of inputAttrToFieldMap by attribute, in insertion order; it is always
	 * rebuilt together with that map.
	 */
	private Map<MapAttribute, List<PigSourceAttribute>> inputAttrToSpecMap = null;
	private Map<MapAttribute, List<PigSourceAttribute>> outputAttrToSpecMap = null;
	/**
	 * Built once with one query per input schema, in the same order as getInputSchemas().
	 */
	private List<SqlQuery> inputSqlQueries = null;
	private SqlQuery outputSqlQuery = null;
	
	// For handling shared input scripts that feed several Pig scripts
	private Set<String> destinationTargets = null;
	/**
	 * This input is emitted only by the first script that reaches it during a getText pass.
	 */
	private PigScript sharedInputScript = null;
	/**
	 * The flag is read and written on the shared script object, not on the scripts that point to
	 * it, so every referrer sees the same value.
	 */
	private boolean sharedInputScriptProcessed = false;

	public PigScript(
		TemplateUtils templateUtils,
		List<PigScript> inputScripts,
		PigCommand lastCommand,
		List<Boolean> inputScriptMasks)
	{
		// inputScripts stays null when null is passed, and then the mask list stays empty.
		setTemplateUtils(templateUtils);
		if (inputScripts != null)
		{
			this.inputScripts = inputScripts;

			this.relationAliases = new HashSet<String>();
			
			for (PigScript inputScript : inputScripts)
			{
				inputScript.setParentScript(this);
				if (inputScript.getRelationAliases() != null)
					relationAliases.addAll(inputScript.getRelationAliases());
				// Children lose their alias sets, so only the topmost script built so far holds
				// the registered aliases.
				inputScript.setRelationAliases(null);
			}
			// An empty set is collapsed to null; nextUniqueRelationAlias creates a set on the root
			// when it needs one.
			if (relationAliases.size() == 0)
			{
				relationAliases = null;
			}

			// Masks that are missing or of the wrong length are replaced by all-true values. For
			// example, three inputs with two masks give three true entries, and the given list is
			// dropped.
			if (inputScriptMasks == null
				|| inputScriptMasks.size() != inputScripts.size())
				for (int i = 0; i < inputScripts.size(); i++)
				{
					this.inputScriptMasks.add(new Boolean(true));
				}
			else {
				this.inputScriptMasks = inputScriptMasks;
			}
		}

		this.lastCommand = lastCommand;
		if (lastCommand != null)
		{
			// The command is re-parented, so its parent points to this script from now on.
			lastCommand.setParentScript(this);
		}
	}

	public PigScript(TemplateUtils templateUtils, List<PigScript> inputScripts, PigCommand lastCommand)
	{
		this(templateUtils, inputScripts, lastCommand, null);
	}

	public PigScript(TemplateUtils templateUtils, List<PigScript> inputScripts)
	{
		this(templateUtils, inputScripts, null, null);
	}

	public PigScript getParentScript()
	{
		return parentScript;
	}
	
	public void setParentScript(PigScript parentScript)
	{
		this.parentScript = parentScript;
	}

	public Set<String> getRelationAliases()
	{
		return relationAliases;
	}
	
	public void setRelationAliases(Set<String> relationAliases)
	{
		this.relationAliases = relationAliases;
	}
	
	public List<PigScript> getInputScripts()
	{
		return inputScripts;
	}

	public void setInputScripts(List<PigScript> inputScripts)
	{
		this.inputScripts = inputScripts;
	}

	public PigCommand getLastCommand()
	{
		return lastCommand;
	}

	public void setLastCommand(PigCommand lastCommand)
	{
		this.lastCommand = lastCommand;
	}

	/**
	 * The command's physical node wins over the stored field, which is only used for scripts
	 * without a command.
	 */
	public MapPhysicalNode getPhysicalNode()
	{
		if (lastCommand != null)
			return lastCommand.getPhysicalNode();
		else 
			return physicalNode;
	}

	public void setPhysicalNode(MapPhysicalNode physicalNode)
	{
		this.physicalNode = physicalNode;
	}


	public boolean isSelector()
	{
		if (lastCommand != null)
			return lastCommand.isSelector();
		else
			return isSelector;
	}
	
	public void setIsSelector(boolean isSelector)
	{
		this.isSelector = isSelector;
	}

	public List<Boolean> getInputScriptMasks()
	{
		return inputScriptMasks;
	}

	/**
	 * A list whose size differs from the input list is silently ignored, which keeps the masks
	 * parallel to the inputs.
	 */
	public void setInputScriptMasks(List<Boolean> inputScriptMasks)
	{
		if (inputScripts != null 
				&& inputScriptMasks != null 
				&& inputScriptMasks.size() == inputScripts.size())
		{
			this.inputScriptMasks = inputScriptMasks;
		}
	}
	
	/**
	 * The lookup uses indexOf, so only the first equal entry changes, and a script that is not an
	 * input is ignored.
	 */
	public void setInputScriptMask(PigScript inputScript, boolean maskValue)
	{
		if (inputScripts != null)
		{
			int idx = inputScripts.indexOf(inputScript);
			if (idx != -1)
			{
				inputScriptMasks.set(idx, maskValue);
			}
		}		
	}
	
	@Override
	public String getType()
	{
		return null;
	}

	/**
	 * Produces the flat command sequence. Inputs come first, grouped by load order, and this
	 * script's command comes last, so every relation is defined before it is used.
	 */
	public List<PigCommand> getCommands() throws GenerationException
	{
		List<PigCommand> result = new ArrayList<PigCommand>();
		// When the shared input has already been emitted, a script ending in a split command
		// yields nothing, so its commands are not written twice.
		if (lastCommand instanceof PigSplitCmd 
			&& sharedInputScript != null 
			&& sharedInputScript.sharedInputScriptProcessed)
		{
			return result;
		}
		
		List<PigScript> candidateInputScripts = new ArrayList<PigScript>();
		if (inputScripts != null)
		{
			candidateInputScripts.addAll(inputScripts);
		}
		// The shared input joins the candidates only for the first script that reaches it during
		// this pass.
		if (sharedInputScript != null && !sharedInputScript.sharedInputScriptProcessed)
		{
			candidateInputScripts.add(sharedInputScript);
			sharedInputScript.sharedInputScriptProcessed = true;
		}
		
		if (!candidateInputScripts.isEmpty())
		{	
			List<PigScript> orderedInputScripts = candidateInputScripts;
			/*
			 * Plan of attack:
			 * Go through the input scripts and check their destination targets.
			 * Group scripts by max target number in their destination targets list.
			 * If a script has no target in its destination targets list, place it 
			 * in a 'special' bucket that is entered first.
			 * Produce the final command list by writing out this 'special' bucket
			 * first, and then all the other buckets by increasing target number.
			 */
			
			// First, compute the mapping between targets and orders in which they are to be loaded.
			// This is simply the order of appearance of target names in the mapping's 'Target Load Order'
			// parameter.
			Map<String, Integer> tgtNameToOrderMap = null;
			Mapping mapping = getMapping();
			// Any failure while reading the load-order text is wrapped in a GenerationException.
			try {
				
				if (mapping != null && mapping.getTargetLoadOrderText() != null)
				{
					// Names are split on commas and trimmed, so "A, B" maps "B".
					String[] tgtNamesArray = mapping.getTargetLoadOrderText().split(",");
					if (tgtNamesArray.length > 0)
					{
						tgtNameToOrderMap = new LinkedHashMap<String, Integer>();
						for (int i = 0; i < tgtNamesArray.length; i++)
						{
							// A repeated name keeps its last position, since put overwrites:
							// "A,B,A" maps A to 2 and B to 1.
							tgtNameToOrderMap.put(tgtNamesArray[i].trim(), i);
						}
					}
				}
			} catch (Exception e)
			{
				throw new GenerationException("", e);
			}
			if (tgtNameToOrderMap != null)
			{
				// Separate the input scripts into buckets based on the highest numbered 
				// target in their destination targets list.
				orderedInputScripts = new ArrayList<PigScript>(); 
				Map<Integer, List<PigScript>> orderToScriptsMap = new LinkedHashMap<Integer, List<PigScript>>();
				
				for (PigScript inputScript : candidateInputScripts)
				{
					// -1 marks a script with no known destination target; its bucket is written
					// first.
					Integer maxOrder = -1;
					Set<String> destinationTargets = inputScript.getDestinationTargets();
					if (destinationTargets != null && !destinationTargets.isEmpty())
					{
						for (String tgtName : destinationTargets)
						{
							// A target name that is missing from the load order text is skipped.
							Integer tgtOrder = tgtNameToOrderMap.get(tgtName);
							// With load order "T1, T2, T3" and destination targets {T1, T3},
							// maxOrder ends as 2, so the script goes into bucket 2.
							if (tgtOrder != null && maxOrder < tgtOrder)
								maxOrder = tgtOrder;
						}
					}
					List<PigScript> scriptsOfThisOrder = null;
					if (orderToScriptsMap.containsKey(maxOrder))
						scriptsOfThisOrder = orderToScriptsMap.get(maxOrder);
					else {
						scriptsOfThisOrder = new ArrayList<PigScript>();
						orderToScriptsMap.put(maxOrder, scriptsOfThisOrder);
					}
					scriptsOfThisOrder.add(inputScript);
				}
				// Buckets are visited from -1 up to the number of distinct names minus one.
				// Scripts in one bucket keep their original relative order.
				for (int i = -1; i < tgtNameToOrderMap.keySet().size(); i++ )
				{
					if (orderToScriptsMap.containsKey(i))
						orderedInputScripts.addAll(orderToScriptsMap.get(i));
				}
			}			
			
			for (PigScript inputScript : orderedInputScripts)
			{
				// Recursing here expands each input subtree, and its shared inputs, in place.
				List<PigCommand> inputCommands = inputScript.getCommands();
				if (inputCommands != null)
					result.addAll(inputCommands);
			}
		}
		
		if (lastCommand != null)
			result.add(lastCommand);
		return result;
	}

	@Override
	public List<AbstractSyntaxTree> getChildren()
	{
		// The shared input script is not included among the children.
		List<AbstractSyntaxTree> result = new ArrayList<AbstractSyntaxTree>();
		if (inputScripts != null)
			result.addAll(inputScripts);
		if (lastCommand != null)
			result.add(lastCommand);
		return result;
	}

	@Override
	public void addChild(AbstractSyntaxTree node)
	{
		// A script is appended as a new input with a true mask. A command replaces lastCommand.
		// Any other node type is ignored.
		if (node instanceof PigScript) {
			// Both lists are created together so they stay parallel.
			if (inputScripts == null) {
				inputScripts = new ArrayList<PigScript>();
				inputScriptMasks = new ArrayList<Boolean>();
			}
			inputScripts.add((PigScript)node);
			inputScriptMasks.add(new Boolean(true));
			((PigScript)node).setParentScript(this);
			inputAttrToFieldMap = null;
			outputAttrToFieldMap = null;
		} else if (node instanceof PigCommand) {
			lastCommand = (PigCommand) node;
			((PigCommand)node).setParentScript(this);
			inputAttrToFieldMap = null;
			outputAttrToFieldMap = null;
		}
	}

	@Override
	public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException
	{
		// Returns a new script whose two inputs are this script and the given one. Any other tree
		// type returns this unchanged.
		if (tree instanceof PigScript) {
			PigScript result = new PigScript(getTemplateUtils(), new ArrayList<PigScript>());
			PigScript scriptToAdd = this;
			// A script that has its own command is wrapped in an extra script, so its commands
			// stay together as one input group.
			if (scriptToAdd.getLastCommand() != null)
			{
				// make sure the script will be inserted as a whole by wrapping it in
				// one more script (which will be flattened)
				PigScript scriptWrapper = new PigScript(scriptToAdd.getTemplateUtils(), new ArrayList<PigScript>());
				scriptWrapper.getInputScripts().add(scriptToAdd);
				scriptWrapper.getInputScriptMasks().add(new Boolean(true));
				scriptToAdd = scriptWrapper;
			}
			result.getInputScripts().add(scriptToAdd);
			result.getInputScriptMasks().add(new Boolean(true));
			scriptToAdd = (PigScript)tree;
			if (scriptToAdd.getLastCommand() != null)
			{
				PigScript scriptWrapper = new PigScript(scriptToAdd.getTemplateUtils(), new ArrayList<PigScript>());
				scriptWrapper.getInputScripts().add(scriptToAdd);
				scriptWrapper.getInputScriptMasks().add(new Boolean(true));
				scriptToAdd = scriptWrapper;
			}
			result.getInputScripts().add(scriptToAdd);
			result.getInputScriptMasks().add(new Boolean(true));
			return result;
		} else {
			return this;
		}
	}

	@Override
	public AbstractSyntaxTree cloneAST() throws GenerationException
	{
		// The clone receives the same input list and command objects, and the constructor
		// re-parents them to the clone.
		PigScript clonedScript = new PigScript(getTemplateUtils(),
											   getInputScripts(),
											   getLastCommand(),
											   getInputScriptMasks());
		clonedScript.setPhysicalNode(getPhysicalNode());
		
		// Schemas are copied only for scripts without an input list, whose schemas cannot be
		// derived from inputs.
		if (inputScripts == null
			&& (inputSchemas != null 
				|| outputSchema != null))
		{
			clonedScript.setInputSchemas(getInputSchemas());
			clonedScript.setOutputSchema(getOutputSchema());
		}
		clonedScript.setSharedInputScript(getSharedInputScript());
		// A load command's output schema is cloned so the clone owns its own copy.
		if (lastCommand instanceof PigLoadCmd 
			&& outputSchema != null) 
		{
			PigSchema clonedOutputSchema = outputSchema.clone(clonedScript);
			clonedScript.setOutputSchema(clonedOutputSchema);
		}
		return clonedScript;
	}

	@Override
	public List<Expression> getExpressions()
	{
		return null;
	}

	@Override
	public void addPathPoint(MapConnectorPoint point)
	{
		// Do nothing

	}

	@Override
	public Map<String, Object> getTemplateSubstitutionMap()
	{
		return new LinkedHashMap<String, Object>();
	}

	@Override
	public String getText() throws GenerationException
	{
		StringBuilder result = new StringBuilder();

		// Flags are reset first so that each call emits every shared input exactly once.
		initSharedInputScriptProcessedFlags();
		List<PigCommand> commands = getCommands();
		for (PigCommand cmd : commands)
		{
			// A newline is written before each command, even when its text is blank and is not
			// appended.
			result.append("\n");
			String cmdText = cmd.getText();
			if (cmdText != null && cmdText.trim().length() > 0)
				result.append(cmdText);
		}

		return result.toString();
	}

	@Override
	public String getText(TemplateUtils templateUtils)
			throws GenerationException
	{
		return getText();
	}

	public PigSchema getOutputSchema() throws GenerationException
	{
		// Computed once from the command and then cached; a value set with setOutputSchema takes
		// precedence.
		if (outputSchema == null
			&& lastCommand != null)
		{
			outputSchema = lastCommand.calculateOutputSchema();
		}
		return outputSchema;
	}

	public void setOutputSchema(PigSchema outputSchema)
	{
		this.outputSchema = outputSchema;
	}

	public List<PigSchema> getInputSchemas() throws GenerationException
	{
		// Built once. Inputs whose output schema is null are skipped, so an index here need not
		// match an index into inputScripts.
		if (inputSchemas == null)
		{
			inputSchemas = new ArrayList<PigSchema>();
			List<PigScript> effectiveInputScripts = new ArrayList<PigScript>();
			if (inputScripts != null)
				effectiveInputScripts.addAll(inputScripts);
			if (sharedInputScript != null)
				effectiveInputScripts.add(sharedInputScript);
			
			for (PigScript inputScript : effectiveInputScripts)
			{
				PigSchema inputSchema = inputScript.getOutputSchema();
				if (inputSchema != null) 
				{
					// The clone keeps the input's owner script. The added path point records which
					// input connector of this component the data enters by.
					PigSchema clonedInputSchema = inputSchema.clone(inputSchema.getOwnerScript());
					MapConnectorPoint inputCP = getInputConnectorPoint(inputSchema);
					
					if (inputCP != null)
						clonedInputSchema.addPathPoint(inputCP);
					inputSchemas.add(clonedInputSchema);
				}
			}
		}

		return inputSchemas;	
	}
	
	public MapConnectorPoint getInputConnectorPoint(PigSchema inputSchema)
	{
		MapConnectorPoint inputCP = null;
		// Add a path point corresponding to the input connector point of the leaf component
		MapConnectorPoint inputSchemaOutputCP = inputSchema.getConnectorPoint();
		try {
			// Follows the connector from the input schema's point to this script's logical
			// component and takes its end point.
			inputCP = inputSchemaOutputCP.getConnectorToLeaf(getPhysicalNode().getLogicalComponent()).getEndPoint();
		} catch (MapComponentException e)
		{
			// An input that cannot be linked to this component just gets no path point.
			inputCP = null;
		}
		return inputCP;
		
	}

	public MapConnectorPoint getInputConnectorPoint(int inputSchemaIdx)  throws GenerationException
	{
		List<PigSchema> inputSchemas = getInputSchemas();
		// An out-of-range index, negative or too large, returns null rather than throwing.
		if (inputSchemas != null
				&& inputSchemas.size() > inputSchemaIdx 
				&& inputSchemaIdx >= 0)
		{
			return getInputConnectorPoint(inputSchemas.get(inputSchemaIdx)); 
		}
		else 
		{
			return null;
		}
	}

	public void setInputSchemas(List<PigSchema> inputSchemas)
	{
		this.inputSchemas = inputSchemas;
	}

	public PigScript createSchemaOnlyScript(String newOutputSchemaName) throws GenerationException
	{
		// The new script has no inputs and no command, so getPhysicalNode and isSelector fall back
		// to the fields set below.
		PigScript newScript = new PigScript(getTemplateUtils(), null);
		if (getInputSchemas() != null) 
		{
			List<PigSchema> newInputSchemas = new ArrayList<PigSchema>();
			for (PigSchema inputSchema : getInputSchemas())
			{
				newInputSchemas.add(inputSchema.clone(inputSchema.getOwnerScript()));
			}
			newScript.setInputSchemas(newInputSchemas);
		}
		
		if (getOutputSchema() != null)
		{
			// The output clone is owned by the new script; the input clones keep their original
			// owners.
			PigSchema newOutputSchema = getOutputSchema().clone(newScript);
			if (newOutputSchemaName != null)
			{
				newOutputSchema.setName(newOutputSchemaName);
			}
			newScript.setOutputSchema(newOutputSchema);
		}
		
		newScript.setPhysicalNode(getPhysicalNode());
		newScript.setIsSelector(this.isSelector());
		return newScript;
	}
	
	public Map<PigSourceAttribute, PigField> getInputAttrToFieldMap() throws GenerationException
	{
		if (inputAttrToFieldMap == null)
		{
			// Fields without a source attribute spec are skipped. A later field with an equal spec
			// replaces the earlier one.
			inputAttrToFieldMap = new LinkedHashMap<PigSourceAttribute, PigField>();
			for (PigSchema inputSchema : getInputSchemas())
			{				
				for (PigField inputField : inputSchema.getFieldsWithXRef())
				{
					if (inputField.getSourceAttrSpec() != null)
						inputAttrToFieldMap.put(inputField.getSourceAttrSpec(), inputField);
				}
			}
			
			// Because the spec lists follow the field map's insertion order, the first spec in
			// each list belongs to the earliest field for that attribute.
			inputAttrToSpecMap = new LinkedHashMap<MapAttribute, List<PigSourceAttribute>>();
			for (PigSourceAttribute sourceAttrSpec : inputAttrToFieldMap.keySet())
			{
				MapAttribute attr = sourceAttrSpec.getAttr();
				List<PigSourceAttribute> specsForAttr = inputAttrToSpecMap.get(attr);
				if (specsForAttr == null)
				{
					specsForAttr = new ArrayList<PigSourceAttribute>();
					inputAttrToSpecMap.put(attr, specsForAttr);
				}
				specsForAttr.add(sourceAttrSpec);
			}			
		}
		return inputAttrToFieldMap;
	}
	
	public void setInputAttrToFieldMap(Map<PigSourceAttribute, PigField> inputAttrToFieldMap)
	{
		this.inputAttrToFieldMap = inputAttrToFieldMap;
	}
	
	public Map<MapAttribute, List<PigSourceAttribute>> getInputAttrToSpecMap() throws GenerationException
	{
		// Ensure map is initialized
		getInputAttrToFieldMap();
		return inputAttrToSpecMap;
	}

	public void setInputAttrToSpecMap(Map<MapAttribute, List<PigSourceAttribute>> inputAttrToSpecMap)
	{
		this.inputAttrToSpecMap = inputAttrToSpecMap;
	}
	
	/**
	 * Requires getOutputSchema() to return a schema, since it is dereferenced without a check.
	 */
	public Map<PigSourceAttribute, PigField> getOutputAttrToFieldMap() throws GenerationException
	{
		if (outputAttrToFieldMap == null)
		{
			outputAttrToFieldMap = new LinkedHashMap<PigSourceAttribute, PigField>();
			for (PigField outputField : getOutputSchema().getFieldsWithXRef())
			{
				if (outputField.getSourceAttrSpec() != null)
					outputAttrToFieldMap.put(outputField.getSourceAttrSpec(), outputField);
			}
			
			outputAttrToSpecMap = new LinkedHashMap<MapAttribute, List<PigSourceAttribute>>();
			for (PigSourceAttribute sourceAttrSpec : outputAttrToFieldMap.keySet())
			{
				MapAttribute attr = sourceAttrSpec.getAttr();
				List<PigSourceAttribute> specsForAttr = outputAttrToSpecMap.get(attr);
				if (specsForAttr == null)
				{
					specsForAttr = new ArrayList<PigSourceAttribute>();
					outputAttrToSpecMap.put(attr, specsForAttr);
				}
				specsForAttr.add(sourceAttrSpec);
			}			
		}
		return outputAttrToFieldMap;
	}
	
	public Map<MapAttribute, List<PigSourceAttribute>> getOutputAttrToSpecMap() throws GenerationException
	{
		// Ensure map is initialized
		getOutputAttrToFieldMap();
		return outputAttrToSpecMap;
	}

	
	/**
	 * Finds a name unused anywhere in the tree: it tries the stem, then the stem followed by 0, 1,
	 * and so on, skipping registered aliases and Pig keywords. This script's lastCommand must be
	 * set.
	 */
	public String nextUniqueRelationAlias(String stem) throws MappingException
	{
		// Traverse to root script
		PigScript topLevelScript = this;
		while (topLevelScript.getParentScript() != null)
		{
			topLevelScript = topLevelScript.getParentScript();
		}
		

		// Retrieve set of aliases that have been used so far
		Set<String> registeredRelAliases = topLevelScript.getRelationAliases();
		
		// Retrieve list of Pig reserved words
		ITechnology pigTechno = (ITechnology) lastCommand.getPhysicalNode().getAdapter().findModelObject(
				ITechnology.class.getName(), null, "Pig");
		
		List<String> keywordsList = pigTechno.getKeywordsList();		
		int i = 0;
		String result = stem;
		while ((registeredRelAliases != null 
				&& registeredRelAliases.contains(result))
			   || (keywordsList != null 
				   && keywordsList.contains(result.toUpperCase())))
		{
			// With stem "join" and registered aliases {join, join0}, the loop tries join, then
			// join0, and returns join1.
			result = stem + i++;
		}
		
		if (registeredRelAliases == null)
		{
			registeredRelAliases = new HashSet<String>();
			topLevelScript.setRelationAliases(registeredRelAliases);
		}
		// Registering on the root means any later call from anywhere in the tree sees this name.
		registeredRelAliases.add(result);
		return result;
	}
	
	public PigField getInputField(MapAttributeWithPath attrSpec) throws GenerationException 
	{
		Map<MapAttribute, List<PigSourceAttribute>> inputAttrToSpecMap = getInputAttrToSpecMap();
		Map<PigSourceAttribute, PigField> inputAttrToFieldMap = getInputAttrToFieldMap();
		
		MapAttribute attr = attrSpec.getAttribute();
		
		List<PigSourceAttribute> sourceAttrSpecs = inputAttrToSpecMap.get(attr);
		if (sourceAttrSpecs == null)
			return null;
		
		MapPathSpecifier pathSpec = attrSpec.getPathSpecifier();
		// With no path, the field for the first recorded spec of the attribute is returned; with a
		// path, only an exact path match counts.
		if (pathSpec == null)
		{
			return inputAttrToFieldMap.get(sourceAttrSpecs.get(0));
		} else {
			for (PigSourceAttribute sourceAttrSpec: sourceAttrSpecs)
			{
				if (sourceAttrSpec.getPathSpec().equals(pathSpec))
					return inputAttrToFieldMap.get(sourceAttrSpec);
			}
		}
		
		return null;
	}

	/**
	 * Rewrites an expression into Pig text. Each attribute reference is resolved to a field name
	 * of this script, either its input fields or, when referenceOutputFields is set, its output
	 * fields.
	 */
	public String getExprText(MapConnectorPoint scopingInputPoint, MapExpression expr, boolean referenceOutputFields) throws GenerationException
	{
		if (expr == null)
			return null;
		
		try {
			//
			// (1) Parse the expression
			//
			if (expr.getParseTree() == null)
			{
				expr.parseExpression();
	
				if (expr.getParseTree() == null)
					return null;
			}
			
			// Now that the expression is parsed, visit all StringNode objects and
			// replace '=' by '==' so that they compare for equality.
			ExpressionStringVisitor stringVisitor = new ExpressionStringVisitor();
			stringVisitor.visit(expr.getParseTree());
			// Each "=" token in the parse tree is rewritten to "==" before any text is produced.
			for (StringNode sn : stringVisitor.getStringNodes())
			{
				String value = sn.getText();
				if (value != null && value.equals("="))
					sn.setValue("==");
			}
	
			// Without a command there are no input queries to resolve against, so the expression
			// text is returned without column mapping.
			if (getLastCommand() == null)
			{
				return expr.getText();
			}
	
			List<SqlQuery> inputSqlQueries = getInputSqlQueries();
	
			//
			// (2) Wrap it in an ArrayExpression
			//
			ArrayExpression arrayExpr = new ArrayExpression(getPhysicalNode(),
					expr,
					inputSqlQueries);
	
			Map<String, MapAttributeWithPath> xrefKeyToAttrMap = arrayExpr.getAttributesWithPath();
			if (xrefKeyToAttrMap != null && !xrefKeyToAttrMap.isEmpty())
			{
				//
				// (3) Set up parameter for the array expression to reference correct column in correct 
				// input alias
				//
				Map<String, String> columnRefKeyToGeneratedTextMap = new LinkedHashMap<String, String>();
				Map<MapAttribute, List<PigSourceAttribute>> attrToSpecMap = null;
				Map<PigSourceAttribute, PigField> attrToFieldMap = null;
				if (referenceOutputFields)
				{
					attrToSpecMap = getOutputAttrToSpecMap();
					attrToFieldMap = getOutputAttrToFieldMap();
				} else {
					attrToSpecMap = getInputAttrToSpecMap();
					attrToFieldMap = getInputAttrToFieldMap();				
				}
				for (String xrefKey : xrefKeyToAttrMap.keySet())
				{
					MapAttributeWithPath srcAttrWithPath = xrefKeyToAttrMap.get(xrefKey);
					MapAttribute srcAttr = srcAttrWithPath.getAttribute();
					MapPathSpecifier pathSpec = srcAttrWithPath.getPathSpecifier();
					
					PigSourceAttribute matchingSrcAttrSpec = null;
					List<PigSourceAttribute> srcAttrSpecs = attrToSpecMap.get(srcAttr);
					// An explicit path must match a spec exactly.
					if (pathSpec != null)
					{					
						for (PigSourceAttribute srcAttrSpec : srcAttrSpecs)
						{
							if (pathSpec.equals(srcAttrSpec.getPathSpec()))
							{
								matchingSrcAttrSpec = srcAttrSpec;
								break;
							}								
						}
					} else {
						// Without a path the first spec is the default. It is replaced by the
						// first spec whose path passes through the scoping input point, if one is
						// given.
						matchingSrcAttrSpec = srcAttrSpecs.get(0);
						if (scopingInputPoint != null)
						{
							for (PigSourceAttribute srcAttrSpec : srcAttrSpecs)
							{
								if (srcAttrSpec.getPathSpec().isPointOnPath(scopingInputPoint))
								{
									matchingSrcAttrSpec = srcAttrSpec;
									break;
								}
							}
						}
					}
					// Unresolved references end generation; the catch below wraps this in another
					// GenerationException carrying the expression text.
					if (matchingSrcAttrSpec == null)
					{
						throw new GenerationException("Fatal error: cannot find source attribute " 
								+ srcAttr.getName() 
								+ " with path " 
								+ (pathSpec == null? "null" : pathSpec.toString()));
					}
					
					// The spec map is built from the keys of the field map, so the matching
					// spec always has a field.
					columnRefKeyToGeneratedTextMap.put(xrefKey, attrToFieldMap.get(matchingSrcAttrSpec).getName());
				}			
				arrayExpr.setColumnRefKeyToGeneratedTextMap(columnRefKeyToGeneratedTextMap);
			}
	
			//
			// (4) Substitute the ArrayExpression with the proper Pig alias / column reference
			//
	
			return arrayExpr.getText();
	
		} catch (Exception e) {
			throw new GenerationException("Error in conversion of expression " + expr.getText(), e);
		}
	}

	public List<SqlQuery> getInputSqlQueries() throws GenerationException
	{
		if (inputSqlQueries == null)
		{
			inputSqlQueries = new ArrayList<SqlQuery>();
			for (PigSchema inputSchema : getInputSchemas())
			{
				// Each input query is a clone of the owning script's emulated output query, plus
				// the path point for this component's input.
				SqlQuery inputSqlQuery = inputSchema.getOwnerScript().getOutputSqlQuery().clone();
				MapConnectorPoint inputCP = getInputConnectorPoint(inputSchema);
				if (inputCP != null)
					inputSqlQuery.addPathPoint(inputCP);
				inputSqlQueries.add(inputSqlQuery);
			}
		}
		return inputSqlQueries;
	}

	/**
	 * Emulates this script's result as SQL: one select item per output field, read from a single
	 * table named after the output schema. Built once and cached.
	 */
	public SqlQuery getOutputSqlQuery() throws GenerationException
	{
		if (outputSqlQuery == null)
		{
			try {
				List<SqlQuery> inputSqlQueries = getInputSqlQueries();
				List<ISelectItem> selectList = new ArrayList<ISelectItem>();
				List<StringExpression> aliasList = new ArrayList<StringExpression>();
				Map<PigSourceAttribute, PigField> outputAttrToFieldMap = getOutputAttrToFieldMap();
				for (PigSourceAttribute sourceAttrSpec : outputAttrToFieldMap.keySet())
				{
					ISelectItem selectItem = null;
					PigField field = outputAttrToFieldMap.get(sourceAttrSpec);
					// With no inputs, or when this script is not a selector, a select item is just
					// the field name. Otherwise an ArrayExpression resolves the attribute through
					// the input queries.
					if (inputSqlQueries.isEmpty() || !isSelector())
					{
						selectItem = new StringExpression(field.getName(), sourceAttrSpec.getAttr(), sourceAttrSpec.getAttr());
					} else {
						selectItem = new ArrayExpression(getPhysicalNode(), 
								sourceAttrSpec.getAttr(), 
								sourceAttrSpec.getPathSpec(), 
								inputSqlQueries);
					}
					selectList.add(selectItem);
					// The alias for each select item is the Pig field name, so downstream queries
					// see the same column names.
					aliasList.add(new StringExpression(field.getName(), sourceAttrSpec.getAttr()));
				}
				
				List<FromClause> fromList = new ArrayList<FromClause>();
				String relationName = getOutputSchema().getName();
				TableReference tableRef = new TableReference(new Table(relationName));
				FromClause fromClause = new FromClause(tableRef, relationName, " ");
				fromList.add(fromClause);
				
				outputSqlQuery = new SqlQuery(getTemplateUtils(), selectList, aliasList, fromList);
			} catch (Exception e)
			{
				throw new GenerationException("Failed creating emulated SqlQuery for Pig script.", e);
			}
		}
		
		return outputSqlQuery;
	}
	
	public MapConnectorPoint getOutputConnectorPoint() throws GenerationException
	{
		MapPhysicalNode physicalNode = getPhysicalNode();
		if (physicalNode == null) {
			return null;
		} else {
			return physicalNode.getLogicalConnectorPoint();
		}
	}
	
	/**
	 * Computes the intersection of the destination targets of the masked-in inputs. For example,
	 * inputs with {T1,T2} and {T2,T3} give {T2}. A script without inputs yields an empty set
	 * unless one was set.
	 */
	public Set<String> getDestinationTargets()
	{
		if (destinationTargets == null)
		{
			destinationTargets = new HashSet<String>();
			if (inputScripts != null)
			{
				for (int i = 0; i < inputScripts.size(); i++)
				{
					// A false mask leaves that input out of the intersection.
					if (inputScriptMasks.get(i))
					{
						Set<String> childDestTargets = inputScripts.get(i).getDestinationTargets();
						if (!destinationTargets.isEmpty())
						{
							// Return the intersection of all destination targets
							Set<String> toRemove = new HashSet<String>();
							for (String destinationTarget : destinationTargets)
							{
								if (!childDestTargets.contains(destinationTarget))
								{
									toRemove.add(destinationTarget);
								}
							}
							destinationTargets.removeAll(toRemove);
						} else {
							destinationTargets.addAll(childDestTargets);
						}
					}
				}
			}
		}
		
		return destinationTargets;
	}

	public void setDestinationTargets(Set<String> destinationTargets)
	{
		this.destinationTargets = destinationTargets;
	}
	
	public Mapping getMapping() throws GenerationException
	{
		try {
			// Scripts with a command ask their physical node for the root container. Others search
			// their inputs depth-first and return the first mapping found.
			if (lastCommand != null
				&& getPhysicalNode().getMapRootContainer() instanceof Mapping)
			{
				return (Mapping)getPhysicalNode().getMapRootContainer();
			} else {
				Mapping result = null;
				if (inputScripts != null)
				{
					for (PigScript inputScript : inputScripts)
					{
						result = inputScript.getMapping();
						if (result != null)
							break;
					}
					return result;
				} else { 
					return null;
				}
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public String toString()
	{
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
		} catch (MapComponentException e)
		{
		    return "<-->";
		}
	}

	public PigScript getSharedInputScript()
	{
		return sharedInputScript;
	}

	public void setSharedInputScript(PigScript inputScript)
	{
		this.sharedInputScript = inputScript;
	}
	
	/**
	 * Clears the processed flag on this script and, recursively, on every input and shared script,
	 * so a new getCommands pass can emit shared inputs again.
	 */
	public void initSharedInputScriptProcessedFlags()
	{
		sharedInputScriptProcessed = false;
		if (inputScripts != null)
		{
			for (PigScript inputScript : inputScripts)
			{
				inputScript.initSharedInputScriptProcessedFlags();
			}
		}
		if (getSharedInputScript() != null)
		{
			getSharedInputScript().initSharedInputScriptProcessedFlags();
		}
	}
}
