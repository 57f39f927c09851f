package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * Pig command for a STORE component. It can flatten nested input and writes the target expressions
 * in the order of the logical attributes.
 */
public class PigStoreCmd extends PigCommand {
	// Store path
	private String directory = null;

	// Store function
	private String storeFunction = null;

	// Store function parameters
	private String storeFuncArgs = null;

	// Target expressions
	private List<MapExpression> tgtAttrExprs = null;

	// Target attribute names
	private List<String> tgtAttrNames = null;

	// Whether flatten the schemas
	private boolean flattenInput = false;

	// Flatten field list
	private List<String> flattenFieldLists = null;

	private boolean deleteResultDir = false;

	/**
	 * Constructor of PigStoreCommand.
	 * 
	 * @param templateUtils
	 *            template utils object
	 * @param physicalNode
	 *            ODI map physical node
	 */
	public PigStoreCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);
	}

	/**
	 * Get the type of this PIG command.
	 * 
	 * @return command type
	 */
	@Override
	public PigCommandType getTypeEnum() {
		return PigCommandType.STORE;
	}

	/**
	 * Get the store path.
	 * 
	 * @return directory path
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * Set the store path.
	 * 
	 * @param directory
	 *            store path
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Get the store function.
	 * 
	 * @return store function
	 */
	public String getStoreFunction() {
		return storeFunction;
	}

	/**
	 * Set the store function.
	 * 
	 * @param storeFunction
	 *            store function
	 */
	public void setStoreFunction(String storeFunction) {
		this.storeFunction = storeFunction;
	}

	/**
	 * Get store function parameters.
	 * 
	 * @return store function parameters
	 */
	public String getStoreFuncArgs() {
		return storeFuncArgs;
	}

	/**
	 * Set store function parameters.
	 * 
	 * @param storeFuncArgs
	 *            store function parameters
	 */
	public void setStoreFuncArgs(String storeFuncArgs) {
		this.storeFuncArgs = storeFuncArgs;
	}

	/**
	 * Get target expressions.
	 * 
	 * @return target expressions
	 */
	public List<MapExpression> getTgtAttrExprs() {
		return tgtAttrExprs;
	}

	/**
	 * Set target expressions.
	 * 
	 * @param tgtAttrExprs
	 *            target expressions
	 */
	public void setTgtAttrExprs(List<MapExpression> tgtAttrExprs) {
		this.tgtAttrExprs = tgtAttrExprs;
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
	 *            attribute names
	 */
	public void setTgtAttrNames(List<String> tgtAttrNames) {
		this.tgtAttrNames = tgtAttrNames;
	}

	/**
	 * Get whether flatten the schemas.
	 * 
	 * @return the flattenInput
	 */
	public boolean isFlattenInput() {
		return flattenInput;
	}

	/**
	 * Set whether flatten the schemas.
	 * 
	 * @param flattenInput
	 */
	public void setFlattenInput(boolean flattenInput) {
		this.flattenInput = flattenInput;
		// Changing the flatten mode clears the parent script's input and output schemas, because
		// nested fields and their flattened form differ. The schemas then have to be built again.
		if (getParentScript() != null) {
			getParentScript().setInputSchemas(null);
			getParentScript().setOutputSchema(null);
		}
	}

	/**
	 * Get whether delete store result directory.
	 * 
	 * @return whether delete store result directory
	 */
	public boolean isDeleteResultDir() {
		return deleteResultDir;
	}

	/**
	 * Set whether delete store result directory.
	 * 
	 * @param deleteResultDir
	 */
	public void setDeleteResultDir(boolean deleteResultDir) {
		this.deleteResultDir = deleteResultDir;
	}

	/**
	 * Get flatten field list.
	 * 
	 * @return flatten field list
	 */
	public List<String> getFlattenFieldLists() {
		return flattenFieldLists;
	}

	/**
	 * Set flatten field list.
	 * 
	 * @param flattenFieldList
	 *            flatten field list
	 */
	public void setFlattenFieldList(List<String> flattenFieldList) {
		this.flattenFieldLists = flattenFieldList;
	}

	/**
	 * Get the map with place holders and their values for template engine.
	 * 
	 * @return place holder map
	 */
	@Override
	protected Map<String, Object> getPlaceholderMap()
			throws GenerationException {
		Map<String, Object> placeholderMap = super.getPlaceholderMap();

		placeholderMap.put("DELETE_RESULT_DIR", isDeleteResultDir());
		placeholderMap.put("DIRECTORY", getDirectory());
		placeholderMap.put("STORE_FUNCTION", getStoreFunction());
		placeholderMap.put("STORE_FUNC_ARGS", getStoreFuncArgs());

		// Generate flatten field list for every flatten expression
		// statement.
		if (isFlattenInput() && this.flattenFieldLists == null) {
			this.flattenFieldLists = new ArrayList<String>();
			PigSchema inputSchema = getParentScript().getInputSchemas().get(0);
			// Each pass rewrites the input schema's fields, so the loop ends when no tuple or bag
			// field is left. The input schema itself is changed by this.
			while (inputSchema.containsTupleOrBag()) {
				StringBuilder flattenFieldList = new StringBuilder();
				List<PigField> newChildFields = new ArrayList<PigField>();
				for (PigField field : inputSchema.getFields()) {
					if (flattenFieldList.length() > 0) {
						flattenFieldList.append(", ");
					}
					// Plain fields are kept by position. For example, scalar $0 and bag $1 give
					// "$0, flatten($1)".
					if (!field.isTupleOrBag()) {
						flattenFieldList.append("$");
						flattenFieldList.append(field.getIndex());
						newChildFields.add(field);
						continue;
					}

					flattenFieldList.append("flatten($");
					flattenFieldList.append(field.getIndex());
					flattenFieldList.append(")");
					// Child fields move up one level. Each takes the parent's name as its prefix
					// and loses its parent link.
					for (PigField childField : field.getChildFields()) {
						newChildFields.add(childField);
						childField.setPrefix(field.getName());
						childField.setParentField(null);
					}
				}
				inputSchema.setFields(newChildFields);
				this.flattenFieldLists.add(flattenFieldList.toString());
			}
			// If there was no nesting, the value becomes null instead of an empty list, so the
			// template sees no flatten step.
			if (this.flattenFieldLists.size() == 0) {
				this.flattenFieldLists = null;
			}
		}
		placeholderMap.put("FLATTEN_FIELD_LISTS", this.flattenFieldLists);

		List<String> orderedTgtAttrExprTexts = null;
		List<String> orderedTgtAttrNames = null;
		List<MapExpression> tgtAttrExprs = getTgtAttrExprs();
		// With no target expressions, both TGT_ATTREXPRS and TGT_ATTRNAMES are put into the map as
		// null.
		if (tgtAttrExprs != null && tgtAttrExprs.size() > 0) {
			orderedTgtAttrExprTexts = new ArrayList<String>();
			orderedTgtAttrNames = new ArrayList<String>();

			// The expressions are put in a set so that membership can be checked against each
			// logical attribute's expression.
			Set<MapExpression> inputTgtExprsSet = new HashSet<MapExpression>();
			for (MapExpression inputTgtExpr : tgtAttrExprs) {
				inputTgtExprsSet.add(inputTgtExpr);
			}

			try {
				// Order output expressions based on the original sequence of
				// output attributes in the logical component
				List<MapAttribute> tgtAttrs = getPhysicalNode()
						.getLogicalComponent().getAttributes();
				// Every logical attribute gets one output slot, in the component's attribute
				// order. An attribute without a matching target expression is written as "null",
				// which keeps expressions and names aligned by position.
				for (MapAttribute tgtAttr : tgtAttrs) {
					MapExpression outputTgtAttrExpr = tgtAttr.getExpression();
					if (inputTgtExprsSet.contains(outputTgtAttrExpr)) {
						orderedTgtAttrExprTexts.add(getExprText(null,
								outputTgtAttrExpr));
					} else {
						orderedTgtAttrExprTexts.add("null");
					}

					// Escape ':' symbol
					orderedTgtAttrNames.add(tgtAttr.getName().replaceAll(":",
							"_"));
				}
			} catch (Exception e) {
				throw new GenerationException(
						"Failed ordering target expression in store command.",
						e);
			}
		}

		placeholderMap.put("TGT_ATTREXPRS", orderedTgtAttrExprTexts);
		placeholderMap.put("TGT_ATTRNAMES", orderedTgtAttrNames);

		return placeholderMap;
	}

	/**
	 * Create a new Pig STORE command with the same ODI template utils and ODI
	 * map physical node.
	 * 
	 * @return new Pig STORE command
	 */
	@Override
	protected PigCommand createNewPigCommand() {
		return new PigStoreCmd(getTemplateUtils(), getPhysicalNode());
	}

	/**
	 * Copy members from the specified Pig STORE command to this Pig STORE
	 * Command.
	 * 
	 * @param fromCmd
	 *            Pig command from which to copy
	 * @param deep
	 *            whether to use deep copy
	 */
	@Override
	protected void copyFrom(PigCommand fromCmd, boolean deep)
			throws GenerationException {
		// Only another PigStoreCmd is copied. For any other command type nothing is copied.
		if (fromCmd instanceof PigStoreCmd) {
			// Copy members from base class
			super.copyFrom(fromCmd, deep);

			PigStoreCmd fromStoreCmd = (PigStoreCmd) fromCmd;
			setDirectory(fromStoreCmd.getDirectory());
			setStoreFunction(fromStoreCmd.getStoreFunction());
			setStoreFuncArgs(fromStoreCmd.getStoreFuncArgs());
			setDeleteResultDir(fromStoreCmd.isDeleteResultDir());
			// Going through the setter also clears this command's parent schemas when a parent
			// script is set.
			setFlattenInput(fromStoreCmd.isFlattenInput());
			// A shallow copy shares the expression, name and flatten lists with the source
			// command.
			if (!deep) {
				setTgtAttrExprs(fromStoreCmd.getTgtAttrExprs());
				setTgtAttrNames(fromStoreCmd.getTgtAttrNames());
				setFlattenFieldList(fromStoreCmd.getFlattenFieldLists());
			} else {
				// A deep copy copies the lists but shares the MapExpression elements. A null list
				// stays null.
				List<MapExpression> clonedTgtAttrExprs = null;
				if (fromStoreCmd.getTgtAttrExprs() != null) {
					clonedTgtAttrExprs = new ArrayList<MapExpression>();
					clonedTgtAttrExprs.addAll(fromStoreCmd.getTgtAttrExprs());
				}
				setTgtAttrExprs(clonedTgtAttrExprs);

				List<String> clonedTgtAttrNames = null;
				if (fromStoreCmd.getTgtAttrNames() != null) {
					clonedTgtAttrNames = new ArrayList<String>();
					clonedTgtAttrNames.addAll(fromStoreCmd.getTgtAttrNames());
				}
				setTgtAttrNames(clonedTgtAttrNames);
			}
		}
	}

	/**
	 * STORE command is not a selector.
	 * 
	 * @return false
	 */
	@Override
	protected boolean isSelector() {
		return false;
	}

	/**
	 * STORE command is not a decorator.
	 * 
	 * @return false
	 */
	@Override
	protected boolean isDecorator() {
		return false;
	}

}
