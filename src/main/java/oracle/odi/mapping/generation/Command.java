package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.expression.parser.SQLExpressionParserManager;
import oracle.odi.domain.mapping.expression.parser.sql_tree.SQLExpressionNode;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.mapping.generation.parser.TemplateParser;

/**
 * Represents a processing step in a ETL Script in the AST.
 */
@AbstractSyntaxTree.ASTClass(descriptionKey="ASTClass.Command")
@AbstractSyntaxTree.SubstitutionVariable(name="CMD", type = Command.class)
public abstract class Command extends AbstractSyntaxTree {
	/**
	 * The optional physical node this command was created from.
	 */
	private MapPhysicalNode physicalNode;
	
	/**
	 * The script that owns this command.
	 */
	private Script parentScript;
	
	/**
	 * The source aliases.
	 */
	protected List<String> sourceAliases = null;
	/**
	 * The target alias.
	 */
	protected String targetAlias = null;
	
	/**
	 * The placeholder keys.
	 */
	protected List<String> placeholderKeys = null;
	/**
	 * The placeholder map.
	 */
	protected Map<String, Object> placeholderMap = null;
	
	/**
	 * Constructor.
	 * 
	 * @param templateUtils 
	 * 			  The code generation template utilities.
	 * @param physicalNode 
	 * 		      The optional physical node. If the command was created from a mapping component, this would be set to that component.
	 */
	public Command(TemplateUtils templateUtils,MapPhysicalNode physicalNode) {
		super();
		
		this.setTemplateUtils(templateUtils);
		this.physicalNode = physicalNode;
	}
	
	/**
	 * Gets the optional physical node. If this syntax tree was created from a mapping component, this would return that component.
	 * 
	 * @return The optional physical node or null otherwise.
	 */
	public MapPhysicalNode getPhysicalNode() {
		return physicalNode;
	}
	/**
	 * Sets the physical node back-reference.
	 */
	void setPhysicalNode(MapPhysicalNode physicalNode) {
		this.physicalNode = physicalNode;
	}
	
	/**
	 * Gets the parent script.
	 */
	public Script getParentScript() {
		return this.parentScript;
	}
	/**
	 * Sets the parent script.
	 */
	public void setParentScript(Script parentScript) {
		this.parentScript = parentScript;
		// The AST parent link is kept in step with the script field, so the two must always be set
		// together.
		this.setParentAST(parentScript);

	}
	
	/**
	 * Get the source aliases (set via setter).
	 * 
	 * @return The source aliases (set via setter, perhaps replacing the parent script's input schema names).
	 * 		   Can be null. Can differ in cardinality from the input names of the parent script (e.g. for binary commands). 
	 * 		   If null, this command makes use of its parent script's input names.
	 */
	public List<String> getSourceAliases() {
		return sourceAliases;
	}
	
	/**
	 * Sets the source aliases. 
	 * If this command does not need to contain the source aliases of its parent script, this should be set to null.
	 * 
	 * @param sourceAliases The source aliases.
	 */
	public void setSourceAliases(List<String> sourceAliases) {
		this.sourceAliases = sourceAliases;
	}
	
	/**
	 * Clears the source aliases so that this command defaults to using the aliases of its parent script.
	 */
	public void clearSourceAliases() {
		this.sourceAliases = null;
	}
	
	/**
	 * Gets the source alias for commands that have one source (unary).
	 * 
	 * @return The first source alias of this command, or null if there is none.
	 */
	public String getSourceAlias() {
		String result = null;
		
		// Both a null list and an empty list yield null.
		if((this.sourceAliases != null) && (this.sourceAliases.size() != 0))
			result = this.sourceAliases.get(0);
		
		return result;
	}
	
	/**
	 * Sets the source alias for unary command.
	 * 
	 * @param sourceAlias The source alias.
	 */
	public void setSourceAlias(String sourceAlias) {
		// This replaces any existing aliases, binary ones included, with a single entry.
		if(sourceAliases == null)
			sourceAliases = new ArrayList<String>();
		else
			sourceAliases.clear();
		
		sourceAliases.add(sourceAlias);
	}
	
	/**
	 * Adds a source alias for binary commands.
	 * 
	 * @param sourceAlias The source alias.
	 */
	public void addSourceAlias(String sourceAlias) {
		if(sourceAliases == null)
			sourceAliases = new ArrayList<String>();		
		
		sourceAliases.add(sourceAlias);		
	}
	
	/**
	 * Gets the target alias for commands that redefine the target.
	 */
	public String getTargetAlias() {
		return targetAlias;
	}
	
	/**
	 * Sets the target alias for commands that redefine the target.
	 * 
	 * @param targetAlias The target alias.
	 */
	public void setTargetAlias(String targetAlias) {
		this.targetAlias = targetAlias;
	}
	
	
	/**
	 * Gets the command type.
	 * 
	 * @return The command type.
	 */
	public abstract CommandType getTypeEnum();
	
	@Override
	public String getType() {
		return getTypeEnum().getValue();
	}
	
	@Override
	public List<AbstractSyntaxTree> getChildren() {
		// A command has no children of its own.
		return null;
	}
	
	@Override
	public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException {
		return this;
	}
	
	
	@Override
	public AbstractSyntaxTree cloneAST() throws GenerationException {
		// The factory may return null for Spark, in which case the copy step below fails.
		Command result = CommandFactory.createCommand(this.getTypeEnum(), this.getTemplateUtils(), this.getPhysicalNode());
		// ...then copy from this AST into the one created above
		result.copyFrom(this, true);

		return result;		
	}
	
	
	/**
	 * Copies from the specified input AST into this instance. 
	 * 
	 * @param fromCmd The source AST.
	 * @param deep    Whether to do a deep copy.
	 */
	protected void copyFrom(Command fromCmd, boolean deep)
		throws GenerationException {		
		 
		/*
		 * Copy the custom code template associated with this command.
		 */
		this.setCustomTemplate(fromCmd.getCustomTemplate());
			
		/*
		 * Copy the reference to the owning physical component.
		 */
		this.setPhysicalNode(fromCmd.getPhysicalNode());
		
		/*
		 * Copy the reference to the parent script instance.
		 */
		this.setParentScript(fromCmd.getParentScript());	
		
		// A shallow copy shares the alias list, keys and map with the source command, so changes
		// made through either command are seen by both.
		if(deep == false) {
			/*				
			 * We're doing a shallow copy here.
			 */
			
			/*
			 * We can simply reference the input aliases.
			 */
			this.setSourceAliases(fromCmd.getSourceAliases());	
		
			/*
			 * We can simply reference the output aliases.
			 */			
			this.setTargetAlias(fromCmd.getTargetAlias());	
			
			/*
			 * We can simply reference the placeholder keys. 
			 */
			this.placeholderKeys = fromCmd.placeholderKeys;
					
			/*
			 * We can simply reference the placeholder map. 
			 */
			this.placeholderMap = fromCmd.placeholderMap;
		}
		else {
			/*				
			 * We're doing a deep copy here.
			 */
			
			/*
			 * We need to copy the input aliases.
			 */
			
			if(fromCmd.getSourceAliases() == null) { 
				this.setSourceAliases(null);
			}
			else { 		
				List<String> clonedSourceAliases = new ArrayList<String>();
				clonedSourceAliases.addAll(fromCmd.getSourceAliases());
				this.setSourceAliases(clonedSourceAliases);	
			}
		
			/*
			 * We need to copy the output aliases.
			 */			
			this.setTargetAlias(fromCmd.getTargetAlias());	
			
			/*
			 * We need to copy the placeholder keys. 
			 */
			if(fromCmd.placeholderKeys == null) {
				this.placeholderKeys = null;
			}
			else {
				this.placeholderKeys = new ArrayList<String>();
				this.placeholderKeys.addAll(fromCmd.placeholderKeys);
			}
					
			/*
			 * We need to copy the placeholder map. 
			 */
			if(fromCmd.placeholderMap == null) {
				this.placeholderMap = null;
			}
			else {
				// Only the map itself is new; its values are shared with the source command.
				this.placeholderMap = new LinkedHashMap<String, Object>();
				
				for(String key: fromCmd.placeholderMap.keySet()) {
					this.placeholderMap.put(key, fromCmd.placeholderMap.get(key));
				}
			}				
		}
	}
	
	@Override
	public List<Expression> getExpressions() {
		return null;
	}
	
	@Override
	public void addPathPoint(MapConnectorPoint point) {
		// Nothing to do by default.
	}
	
	
	/**
	 * Checks whether this command is a selector command (e.g. filter). 
	 */
	public abstract boolean isSelector();
	/**
	 * Checks whether this command is a decorator command (e.g. cull that passes through attributes). 
	 */
	public abstract boolean isDecorator();
	
	/**
	 * Calculates the output schema for this command.
	 * 
	 * @return The output schema.
	 */
	public Schema calculateOutputSchema() throws GenerationException {
		ITechnology techno = getTemplateUtils().getTechno();
	    Script ownerScript = this.getParentScript();
		// This requires a physical node; commands built without one will fail here.
		String baseName = getPhysicalNode().getName();
		
		Schema selectorSchema = null;
    	// A decorator selector builds both schemas, and the selector schema is passed into the
    	// projector. A plain selector returns only the selector schema, and every other command
    	// gets only the projector schema.
    	if(isSelector()) {
    		// Schema for the selecting component copying incoming data types.
    		selectorSchema = CommandHelper.getInstance(techno).createSelectorSchema(ownerScript, baseName, isDecorator());
    	}
        if(!isSelector() || isDecorator()) {
        	// Projector schema only if this is not a selector command, or if it is a decorator.
            return CommandHelper.getInstance(techno).createProjectorSchema(ownerScript, baseName, selectorSchema, getPhysicalNode().getLogicalConnectorPoint());
        }
        else {
        	// Selector schema only.
        	return selectorSchema;
        }		
	}
	
	/**************************************************
	 * Functional Utilities - table factory and methods for getting attributes
	 **************************************************/

	/**
	 * Gets the sorted list of output attributes.
	 * 
	 * @return The sorted list of output attributes.
	 */
	public List<MapAttribute> getSortedOutputAttributes(MapConnectorPoint outputConnectorPoint) throws AdapterException, MappingException {
		List<MapAttribute> result = new ArrayList<MapAttribute>();
		
		if(outputConnectorPoint != null)
			result.addAll(outputConnectorPoint.getAttributes());	// Note: This method returns the attributes sorted in order.
		
		return result;
	}
	

	@Override
	public String getText() throws GenerationException {
		// The template is chosen from the placeholder map as it was before it is rebuilt on the
		// next line, so on first use it may be null.
		String template = getSelectedTemplate(getTemplateUtils(), placeholderMap);
		
		// Init placeholder map & lists. 
		initPlaceholderMap();

		try {
			// The cast requires the map to be a HashMap. initPlaceholderMap always assigns a
			// LinkedHashMap, which is a subclass of HashMap.
			String result = TemplateParser.mainCodeParser(getTemplateUtils(), (HashMap)placeholderMap, template);
			return(result);
		}
		catch(Exception e) {
			// Any failure, including a runtime one, is wrapped, so callers see only
			// GenerationException.
			throw new GenerationException("Error generating code for " + this.getClass(), e);
		}
	}
	
	@Override
	public Map<String, Object> getTemplateSubstitutionMap() {
		try {
			initPlaceholderMap();
		}
		catch(Exception ex) {
			// The map interface cannot declare the checked GenerationException, so it is rethrown
			// unchecked.
			throw new RuntimeException(ex);
		}
		
		return this.placeholderMap;
	}
	
	/**
	 * Initializes the placeholder map.
	 */
	protected void initPlaceholderMap() throws GenerationException {
		// The map is rebuilt from scratch on each call, so placeholders added elsewhere since the
		// last call are discarded.
		placeholderMap = new LinkedHashMap<String, Object>();

		placeholderMap.put("CMD", this);

		// Explicit aliases, even an empty list, take precedence over the parent script's input
		// schema names. With no aliases, a parent script is required.
		if(getSourceAliases() != null) {
			
			placeholderMap.put("SRC_ALIASES", getSourceAliases());	// Input aliases specific to this command.
			placeholderMap.put("SRC_ALIAS", getSourceAlias());	// Can be null. Not always used.
		}
		else {
			List<String> inputSchemaNames = new ArrayList<String>();
			
			for(Schema inputSchema : getParentScript().getInputSchemas())
				inputSchemaNames.add(inputSchema.getName());
			
			placeholderMap.put("SRC_ALIASES", inputSchemaNames); // Input aliases from the script.
			placeholderMap.put("SRC_ALIAS", (inputSchemaNames.size() == 0 ? null : inputSchemaNames.get(0)));	// Can be null. Not always used.
		}
				
		if(getTargetAlias() != null)
			placeholderMap.put("TGT_ALIAS", getTargetAlias());
		else
			placeholderMap.put("TGT_ALIAS", getParentScript().getOutputSchema().getName());
		

		
		// In case a command placeholder is removed, remove the corresponding pair from this list.
		placeholderKeys = new ArrayList<String>();
		placeholderKeys.add("CMD");
		placeholderKeys.add("SRC_ALIASES");
		placeholderKeys.add("SRC_ALIAS");
		placeholderKeys.add("TGT_ALIAS");
	}
	
	/**
	 * Gets the placeholder keys.
	 * 
	 * @return A copy of the placeholder keys.
	 */
	public List<String> getPlaceholderKeys() throws GenerationException {
		// Init placeholder map & lists. 
		initPlaceholderMap();
		
		// initPlaceholderMap always sets the keys just before this, so this fallback only matters
		// for overrides that leave them null.
		if(placeholderKeys == null) {
			placeholderKeys = new ArrayList<String>();
			
			for(String key : placeholderMap.keySet()) {
				placeholderKeys.add(key);
			}
		}
		
		// Copy of the list.
		List<String> result = new ArrayList<String>();
		result.addAll(placeholderKeys);
		return(result);
	}
	
	/**
	 * Gets the placeholder map.
	 * 
	 * @return A copy of the placeholder map.
	 */
	public Map<String, Object> getPlaceholderMap() throws GenerationException {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		
		// Unlike getPlaceholderKeys, this rebuilds only when no map exists yet, so it may return
		// values that are out of date.
		if(placeholderMap == null)
			initPlaceholderMap();
		
		// Copy of the map.
		for(String key : placeholderMap.keySet()) {
			result.put(key, placeholderMap.get(key));
		}		
		
		return(result);
	}	

	
	/**************************************************
	 * Shared Utilities - for use by specialized classes
	 **************************************************/
	
	/**
	 * Calls the parent script's corresponding method.
	 */
	public String getExprText(MapConnectorPoint scopingInputPoint, MapExpression expr, boolean referenceOutputFields) throws GenerationException {
		if(expr == null)
			return null;
		
		// Without a parent script, the raw expression text is used with no scoping or renaming.
		if(getParentScript() == null)
			return expr.getText();
		else
			return getParentScript().getExprText(scopingInputPoint, expr, referenceOutputFields);
	}
	
	/**
	 * Calls the parent script's corresponding method.
	 */
	public String getExprText(MapConnectorPoint scopingInputPoint, MapExpression expr) throws GenerationException {
		return getExprText(scopingInputPoint, expr, false);
	}
	
	/**
	 * Calls the parent script's corresponding method.
	 */
	public List<String> convertExprs(MapConnectorPoint scopingInputPoint, List<MapExpression> exprs, boolean referenceOutputFields) throws GenerationException {
		List<String> result = null;

		// A null or empty input list yields null, not an empty list.
		if((exprs != null) && (exprs.size() > 0)) {
			result = new ArrayList<String>();
			
			for(MapExpression expr: exprs) {
				result.add(getExprText(scopingInputPoint, expr, referenceOutputFields));
			}
		}
		
		return result;
	}
	
	/**
	 * Convert to list of join-by expressions list aligned with input Connect Points
	 * @param inputCPs The input connector points, in join order.
	 * @param expr The join condition expression.
	 * @return The lists of equal join-by expressions, or null if the condition is not a positional match condition.
	 */
	public List<List<MapExpression>> convertToJoinByExprs(List<MapConnectorPoint> inputCPs, MapExpression expr) {
		// A null result means the condition is not a pure conjunction of equalities between
		// refKeys of two different input points. Parse failures, unknown connector points, two
		// refKeys from the same input, and cross-reference lookup failures all map to null rather
		// than an exception.
		List<List<MapExpression>> result = null;
		
		// Map each refKey to the MapExpression's equal set of refKeys ("equal" because all of these refKeys must be equal to each other)
		// The same equal set is shared by all refKeys that are all equal to each other
		Map<String, Set<String>> refkeyToEqualSetMap = new LinkedHashMap<String, Set<String>>();
		
		// Map each refKey to the input connector point
		Map<String, MapConnectorPoint> refkeyToInputCPMap = new LinkedHashMap<String, MapConnectorPoint>();		
		
		try {			
			convertToJoinByExprsForParsedText(expr.getParsedText(), expr, refkeyToEqualSetMap, refkeyToInputCPMap);
		}
		catch(Exception ex) {
			// Any parse or shape failure marks the whole condition as non-positional, so the
			// method falls through and returns null.
			refkeyToEqualSetMap = null;
		}
		
		if(refkeyToEqualSetMap != null) {
			/**
			 * Populate a map of input connection point to index
			 * */
			Map<MapConnectorPoint, Integer> inputCPToIdxMap = new LinkedHashMap<MapConnectorPoint, Integer>();
			
			// Connector point positions fix the join order. For example, with inputs A, B, C, a
			// refKey scoped to C gets index 2.
			for(int i = 0; i < inputCPs.size(); ++i)
				inputCPToIdxMap.put(inputCPs.get(i), i);
			
			/**
			 * Populate the map of refKey to index sequence for input CPs
			 * */
			Map<String, Integer> refkeyToInputCPIdxMap = new LinkedHashMap<String, Integer>();
			
			for(String refkey : refkeyToInputCPMap.keySet()) {
				MapConnectorPoint inputCP = refkeyToInputCPMap.get(refkey);
				
				// If the condition references a point that is not among the given inputs, it
				// cannot be placed in join order.
				if(!inputCPToIdxMap.containsKey(inputCP))
					return null;
				
				refkeyToInputCPIdxMap.put(refkey, inputCPToIdxMap.get(inputCP));
			}
			
			/**
			 * Create the list of sorted equal refKeys list for input CPs
			 * At this stage, entries are sorted in join by order
			 * Entries from same input Connect Point are not allowed
			 * */
			List<List<String>> intermediateResult = new ArrayList<List<String>>();
			// Several refKeys share one set instance, so identical sets are skipped to emit each
			// equality group only once. Example: a=b and b=c give one group {a,b,c}, not three.
			Set<Set<String>> processedEqualSets = new HashSet<Set<String>>();
			
			for(Set<String> equalSet : refkeyToEqualSetMap.values()) {
				if(processedEqualSets.contains(equalSet))
					continue;
				
				// Register equal sets to processed, then number of entries the same as number of equal sets
				processedEqualSets.add(equalSet);
				
				// Order the equal refKeys by the index of their input connector point
				List<String> orderedRefkeys = new ArrayList<String>();
				
				// This is an insertion sort by input index, so each group lists its refKeys in
				// join order. Example: indexes 2, 0, 1 end up as 0, 1, 2.
				for(String refkey : equalSet) {					
					int idx = 0;
					
					for(idx = 0; idx < orderedRefkeys.size(); ++idx) {
						int refkeyInputIdxSeen = refkeyToInputCPIdxMap.get(orderedRefkeys.get(idx));
						int refkeyInputIdxNext = refkeyToInputCPIdxMap.get(refkey);
						
						/*
						 * Entries from same input Connect Point are not allowed
						 */
						if(refkeyInputIdxSeen == refkeyInputIdxNext)
							return null;
						
						// The insertion point is the first slot whose input index is greater,
						// keeping the list ascending.
						if(refkeyInputIdxSeen >= refkeyInputIdxNext)
							break;
					}
					
					// When the loop runs to the end, idx equals the list size and the refKey is
					// appended.
					orderedRefkeys.add(idx, refkey);
				}
				
				intermediateResult.add(orderedRefkeys);
			}
			
			/**
			 * Create the join by expressions list
			 * */
			result = new ArrayList<List<MapExpression>>();
			
			for(List<String> equalRefkeyList : intermediateResult) {
				/**
				 * Convert from refKey to positional field expression
				 * */
				List<MapExpression> equalExprList = new ArrayList<MapExpression>();
				
				for(String refkey : equalRefkeyList) {
					try {
						MapExpressionXRef xref = expr.getCrossReference(refkey);
						// The refKey placeholder is replaced by the referenced text, giving a
						// standalone expression per input position.
						MapExpression convertedExpr = new MapExpression(expr.getOwningProperty(), xref.getRefText());
						equalExprList.add(convertedExpr);
					}
					catch(Exception ex) {
						return null;
					}
				}
				
				result.add(equalExprList);
			}
		}
		
		return result;
	}
	
	/**
	 * Parses the text and collects the equal sets of refKeys from its match conditions.
	 * 
	 * @param parsedText The parsed expression text.
	 * @param expr The owning expression.
	 * @param refkeyToEqualSetMap Map of refKey to its equal set.
	 * @param refkeyToInputCPMap Map of refKey to its input connector point.
	 * @throws AdapterException
	 * @throws MappingException
	 */
	private void convertToJoinByExprsForParsedText(String parsedText, MapExpression expr, Map<String, Set<String>> refkeyToEqualSetMap, Map<String, MapConnectorPoint> refkeyToInputCPMap) throws AdapterException, MappingException {
		SQLExpressionNode topNode = SQLExpressionParserManager.parsePlus(parsedText);
		convertToJoinByExprsForTopNode(topNode, expr, refkeyToEqualSetMap, refkeyToInputCPMap);
	}

	/**
	 * Collects the equal sets of refKeys from the match conditions in the node's leaves.
	 * 
	 * @param topNode The node to process.
	 * @param expr The owning expression.
	 * @param refkeyToEqualSetMap Map of refKey to its equal set.
	 * @param refkeyToInputCPMap Map of refKey to its input connector point.
	 * @throws AdapterException
	 * @throws MappingException
	 */
	private void convertToJoinByExprsForTopNode(SQLExpressionNode topNode, MapExpression expr, Map<String, Set<String>> refkeyToEqualSetMap, Map<String, MapConnectorPoint> refkeyToInputCPMap) throws AdapterException, MappingException {
		// Found all the leaves of SQL expression tree
		if((topNode.getChildNodes() == null) || (topNode.getChildNodes().size() == 0)) {
			// A leaf must be either a parenthesized subexpression or a single "ref = ref"
			// equality; anything else throws.
			String parsedText = topNode.getText().trim();
			
			// Parenthesized: strip the parentheses and parse the inner text
			if(parsedText.startsWith("(") && parsedText.endsWith(")")) {
				// This strips only one outer pair. Text such as "(a) = (b)" also starts and ends
				// with parentheses and is reparsed as "a) = (b".
				convertToJoinByExprsForParsedText(parsedText.substring(1, parsedText.length() - 1), expr, refkeyToEqualSetMap, refkeyToInputCPMap);
				return;
			}

			// "=" or "==" only
			if(topNode.getRelationalOps().size() == 1) {
				String relationalOp = topNode.getRelationalOps().get(0);
				String relationalOpTrimmed = relationalOp.trim();
				
				if(!relationalOpTrimmed.equals("=") && !relationalOpTrimmed.equals("=="))
					throw new ExpressionParseException("Not positional match condition.");
				
				if(topNode.getXRefKeys().size() == 2) {
					String r0 = topNode.getXRefKeys().get(0);
					String r1 = topNode.getXRefKeys().get(1);

					// Parse completely matched, in either order
					if(parsedText.equals("@" + "{" + r0 + "}" + relationalOp + "@" + "{" + r1 + "}")
							|| parsedText.equals("@" + "{" + r1 + "}" + relationalOp + "@" + "{" + r0 + "}")) {
						MapExpressionXRef xref0 = expr.getCrossReference(r0);
						MapExpressionXRef xref1 = expr.getCrossReference(r1);
						
						MapConnectorPoint inputCP0 = xref0.getScopingInputPoint();
						MapConnectorPoint inputCP1 = xref1.getScopingInputPoint();

						// An equality between two refKeys of the same input is a filter, not a
						// join key, so it falls through to the throw.
						if(inputCP0 != inputCP1) {
							Set<String> equalSet0 = refkeyToEqualSetMap.get(r0);
							Set<String> equalSet1 = refkeyToEqualSetMap.get(r1);

							if((equalSet0 == null) && (equalSet1 == null)) {
								equalSet0 = new HashSet<String>();
								equalSet0.add(r0);
								equalSet0.add(r1);
								refkeyToEqualSetMap.put(r0, equalSet0);
								refkeyToEqualSetMap.put(r1, equalSet0);
							}
							else if((equalSet0 == null) && (equalSet1 != null)) {
								equalSet1.add(r0);
								refkeyToEqualSetMap.put(r0, equalSet1);
							}
							else if((equalSet0 != null) && (equalSet1 == null)) {
								equalSet0.add(r1);
								refkeyToEqualSetMap.put(r1, equalSet0);
							}
							else {
								equalSet0.addAll(equalSet1);
								
								for(String rk : equalSet1) {
									refkeyToEqualSetMap.put(rk, equalSet0);
								}
							}
							
							refkeyToInputCPMap.put(r0, inputCP0);
							refkeyToInputCPMap.put(r1, inputCP1);
							return;
						}
					}
				}
			}
			
			// This is reached for any leaf that did not return above, for example "<", OR operands
			// parsed as leaves, or a single reference.
			throw new ExpressionParseException("Not positional match condition.");
		}
		
		// Recurse into each child
		for(SQLExpressionNode childNode : topNode.getChildNodes())
			convertToJoinByExprsForTopNode(childNode, expr, refkeyToEqualSetMap, refkeyToInputCPMap);
	}
	
	/*****************************************
	 * Overwriting Object methods
	 *****************************************/

	/**
	 * Gets a string representation of this command.
	 * 
	 * @return The command's representation.
	 */
	@Override
	public String toString() {
		try {
			// This throws a NullPointerException rather than falling back when there is no
			// physical node.
			return getType() + " for " + getPhysicalNode().getLogicalComponentName();
		}
		catch(MapComponentException e) {
			return getClass().getCanonicalName();
		}
	}

}
