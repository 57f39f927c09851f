package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * Pig command for a SET component. It combines several input schemas in order using the configured
 * set operations.
 */
public class PigSetCmd extends PigCommand {
	// Map operation like UNIONALL, INTERSECTALL, MINUSDISTINCT
	private List<String> operations;
	// Target expressions for SET component. The first list in the set
	// stores output expressions for the first input schema.
	private List<List<MapExpression>> tgtAttrExprsList;
	private List<String> tgtAttrNames;

	/**
	 * Constructor of PigSetCommand.
	 * 
	 * @param templateUtils
	 *            template utils object
	 * @param physicalNode
	 *            physical node object
	 */
	public PigSetCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);
	}

	/**
	 * Get the type of this PIG command.
	 * 
	 * @return command type
	 */
	@Override
	public PigCommandType getTypeEnum() {
		return PigCommandType.SET;
	}

	/**
	 * Get the set operations string like INTERSECTALL and MINUSALL.
	 * 
	 * @return operations string
	 */
	public List<String> getOperations() {
		return operations;
	}

	/**
	 * Set the set operations string.
	 * 
	 * @param operations
	 *            operations string
	 */
	public void setOperations(List<String> operations) {
		this.operations = operations;
	}

	/**
	 * Get target expressions for SET component.
	 * 
	 * @return target exprs
	 */
	public List<List<MapExpression>> getTgtAttrExprsList() {
		return tgtAttrExprsList;
	}

	/**
	 * Set target expressions for SET component.
	 * 
	 * @param tgtAttrExprsList
	 *            target exprs
	 */
	public void setTgtAttrExprsList(List<List<MapExpression>> tgtAttrExprsList) {
		this.tgtAttrExprsList = tgtAttrExprsList;
	}

	/**
	 * Get target attribute names.
	 * 
	 * @return target attribute names
	 */
	public List<String> getTgtAttrNames() {
		return tgtAttrNames;
	}

	/**
	 * Set target attribute names.
	 * 
	 * @param tgtAttrNames
	 *            target attribute names
	 */
	public void setTgtAttrNames(List<String> tgtAttrNames) {
		this.tgtAttrNames = tgtAttrNames;
	}

	/**
	 * Get the map with place holders and their values for template engine.
	 * 
	 * @return place holder map
	 */
	@Override
	protected Map<String, Object> getPlaceholderMap()
			throws GenerationException {
		// Placeholders are added on top of the base class map, so a key set here replaces any base
		// value with the same name.
		Map<String, Object> placeholderMap = super.getPlaceholderMap();
		placeholderMap.put("OPERATIONS", getOperations());
		List<PigSchema> inputSchemas = getParentScript().getInputSchemas();
		for(PigSchema schema : inputSchemas) {
			MapPhysicalNode inputNode = schema.getOwnerScript().getPhysicalNode();
			MapConnectorPoint inputCP  = inputNode.getLogicalConnectorPoint();
		}

		// Generate target expression strings for every input schema
		List<List<String>> tgtAttrExprTextsList = new ArrayList<List<String>>();
		int inputSchemaIdx = 0;
		// Produces one list of expression texts per entry of the target expression list. Each list
		// is converted against the connector point of the input schema at inputSchemaIdx.
		for (List<MapExpression> tgtAttrExprs : getTgtAttrExprsList()) {
			tgtAttrExprTextsList
					.add(convertExprs(inputSchemas.get(inputSchemaIdx++).getConnectorPoint(), tgtAttrExprs,
							false));
		}
		placeholderMap.put("TGT_ATTREXPRS_LIST", tgtAttrExprTextsList);

		// Generate target attribute name list for every input schema.
		List<List<String>> tgtAttrNamesList = new ArrayList<List<String>>();
		// The same target name list is added once per input schema, because every input maps onto
		// the same output names.
		for (int i = 0; i < getParentScript().getInputSchemas().size(); i++) {
			tgtAttrNamesList.add(getTgtAttrNames());
		}
		placeholderMap.put("TGT_ATTRNAMES_LIST", tgtAttrNamesList);

		// Flags and sources for plugging set operation into template to
		// generate SET command script
		placeholderMap.put("SOURCE_ZERO", getParentScript().getInputSchemas()
				.get(0).getName());

        // The ops, flag and source lists are parallel. The first input schema is exposed
        // separately as SOURCE_ZERO, and get(0) there needs at least one input schema.
        List<String> ops = new ArrayList<String>();
        List<Boolean> isDistinctFlags = new ArrayList<Boolean>();
        List<Boolean> isStandardFlags = new ArrayList<Boolean>();
        List<String> nextSources = new ArrayList<String>();
        for (String op : getOperations()) {
            // Each operation is reduced to a one-letter code by prefix: UNION becomes U, MINUS
            // becomes M, and any other prefix becomes I. For example, "MINUSDISTINCT" gives "M".
            ops.add(op.startsWith("UNION") ? "U" : (op.startsWith("MINUS") ? "M" : "I"));
            isDistinctFlags.add(op.endsWith("DISTINCT"));
            // The standard flag is true only when the operation has neither suffix. For example,
            // "UNION" gives standard=true and distinct=false, and "UNIONALL" gives false for both.
            isStandardFlags.add(!(op.endsWith("DISTINCT") || op.endsWith("ALL")));
        }
        // Starts at 1 because schema 0 is already SOURCE_ZERO. NEXT_SOURCES therefore holds one
        // name fewer than the number of input schemas.
        for (int i = 1; i < getParentScript().getInputSchemas().size(); i++) {
            nextSources.add(getParentScript().getInputSchemas().get(i).getName());
        }
        placeholderMap.put("OPS", ops);
        placeholderMap.put("IS_DISTINCT_FLAGS", isDistinctFlags);
        placeholderMap.put("IS_STANDARD_FLAGS", isStandardFlags);
        placeholderMap.put("NEXT_SOURCES", nextSources);

        // Generate condition to filter all NULL values
        StringBuilder dollarAttrs = new StringBuilder();
        StringBuilder isNullClauses = new StringBuilder();
        int n = getTgtAttrNames().size();
        // With n = 2 this gives DOLLAR_ATTRS "$0,$1" and IS_NULL_CLAUSES "$2 is null and $3 is
        // null". The null checks index the positions after the first n fields.
        for (int i = 0; i < n; i++) {
            if (dollarAttrs.length() != 0) {
                dollarAttrs.append(",");
                isNullClauses.append(" and ");
            }
            dollarAttrs.append("$" + i);
            isNullClauses.append("$" + (n + i) + " is null");
        }
        placeholderMap.put("DOLLAR_ATTRS", dollarAttrs);
        placeholderMap.put("IS_NULL_CLAUSES", isNullClauses);

		return placeholderMap;
	}

	/**
	 * Create a new Pig SET command with the same ODI template utils and ODI map
	 * physical node.
	 * 
	 * @return new Pig SET command
	 */
	@Override
	protected PigCommand createNewPigCommand() {
		return new PigSetCmd(getTemplateUtils(), getPhysicalNode());
	}

	/**
	 * Copy members from the specified Pig SET command to this Pig SET Command.
	 * 
	 * @param fromCmd
	 *            Pig command from which to copy
	 * @param deep
	 *            whether to use deep copy
	 */
	@Override
	protected void copyFrom(PigCommand fromCmd, boolean deep)
			throws GenerationException {
		// Only another PigSetCmd is copied. For any other command type nothing is copied,
		// including the base class members.
		if (fromCmd instanceof PigSetCmd) {
			// Copy members from base class
			super.copyFrom(fromCmd, deep);

			PigSetCmd fromSetCmd = (PigSetCmd) fromCmd;
			// A shallow copy shares the three lists with the source command, so changes to one are
			// seen by the other.
			if (!deep) {
				setOperations(fromSetCmd.getOperations());
				setTgtAttrExprsList(fromSetCmd.getTgtAttrExprsList());
				setTgtAttrNames(fromSetCmd.getTgtAttrNames());
			} else {
				// Duplicate operation list
				List<String> clonedOperations = null;
				if (fromSetCmd.getOperations() != null) {
					clonedOperations = new ArrayList<String>();
					clonedOperations.addAll(fromSetCmd.getOperations());
				}
				setOperations(clonedOperations);

				// Duplicate target expression list
				List<List<MapExpression>> clonedTgtAttrExprsList = null;
				if (fromSetCmd.getTgtAttrExprsList() != null) {
					clonedTgtAttrExprsList = new ArrayList<List<MapExpression>>();
					// The inner lists are copied one by one so the outer and inner lists are both
					// independent of the source.
					for (List<MapExpression> tgtAttrExprs : fromSetCmd
							.getTgtAttrExprsList()) {
						List<MapExpression> clonedTgtAttrExprs = new ArrayList<MapExpression>();
						clonedTgtAttrExprs.addAll(tgtAttrExprs);
						clonedTgtAttrExprsList.add(clonedTgtAttrExprs);
					}
				}
				setTgtAttrExprsList(clonedTgtAttrExprsList);

				// Duplicate target attribute name list
				List<String> clonedTgtAttrNames = null;
				if (fromSetCmd.getTgtAttrNames() != null) {
					clonedTgtAttrNames = new ArrayList<String>();
					clonedTgtAttrNames.addAll(fromSetCmd.getTgtAttrNames());
				}
				setTgtAttrNames(clonedTgtAttrNames);
			}
		}
	}

	/**
	 * SET command is not a selector.
	 * 
	 * @return false
	 */
	@Override
	protected boolean isSelector() {
		return false;
	}

	/**
	 * SET command is not a decorator.
	 * 
	 * @return false
	 */
	@Override
	protected boolean isDecorator() {
		return false;
	}
}
