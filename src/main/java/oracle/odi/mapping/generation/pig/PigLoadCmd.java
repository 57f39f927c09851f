package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.LoadCmd;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Pig Load Component-Specific Command
 */
public class PigLoadCmd extends LoadCmd implements PigCommand {
	/**
	 * Flatten projections built by adjustOutputSchema, one per pass; stays null when no flattening
	 * happens and is read by initPlaceholderMap, so that method must run first.
	 */
	private List<String> schemaAdjStrs = null;

	/**
	 * Create a LoadCmd.
	 * 
	 * @param templateUtils          Template library
	 * @param physicalNode           Physical node
	 */
	public PigLoadCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);
	}

	/**
	 * Adjust the output schema by flattening bags with mapped grandchild fields.
	 * 
	 * @return               Adjusted output schema
	 * @throws GenerationException 
	 */
	@Override
	public Schema adjustOutputSchema() throws GenerationException {
		Schema outputSchema = getParentScript().getOutputSchema();
		schemaAdjStrs = null;
		boolean done = (outputSchema == null);
		// Flattening repeats until a pass finds no bag to flatten, since lifted children may be
		// bags themselves; each pass appends one projection string.
		while (!done) {
			done = true;
			// Flatten all bags with any flattenable children
			StringBuilder schemaAdjStr = new StringBuilder();
			List<Field> newFields = new ArrayList<Field>();
			for (Field field : outputSchema.getFields()) {
				boolean flattenNeeded = false;
				// A bag is flattened only when some child has a grandchild mapped to a source
				// attribute.
				if (field.getFieldKind() == PigField.PigFieldKind.BAG) {
					boolean hasChildWithMappedGrandChild = false;
					for (Field childField : field.getChildFields()) {
						boolean mappedGrandChildFound = false;
						for (Field grandChildField : childField.getChildFields()) {
							if (grandChildField.getSourceAttrSpec() != null) {
								mappedGrandChildFound = true;
								break;
							}
						}
						if (mappedGrandChildFound) {
							hasChildWithMappedGrandChild = true;
							break;
						}
					}
					if (hasChildWithMappedGrandChild) {
						flattenNeeded = true;
					}
				}
				// Add to field list
				if (schemaAdjStr.length() > 0) {
					schemaAdjStr.append(", ");
				}
				if (flattenNeeded) {
					// Flatten bags
					for (Field childField : field.getChildFields()) {
						// Lifted children are qualified with the bag name, e.g. child "id" of bag
						// "items" becomes "items::id", and detached from the bag.
						childField.setName(field.getName() + "::" + childField.getRawName());
						childField.setParentField(null);
						newFields.add(childField);
					}
					// Positional references use each field's own index, e.g. "$0, flatten($1),
					// $2".
					schemaAdjStr.append("flatten($" + field.getIndex() + ")");
					done = false;
				} else {
					newFields.add(field);
					schemaAdjStr.append("$" + field.getIndex());
				}
			}
			if (!done) {
				outputSchema.setFields(newFields);
				if (schemaAdjStrs == null) {
					schemaAdjStrs = new ArrayList<String>();
				}
				schemaAdjStrs.add(schemaAdjStr.toString());
			}
		}
		return outputSchema;
	}

	/**
	 * Get the file location for this LOAD command.
	 * 
	 * @return              File locations, e.g. HDFS url
	 */
	public String getFileLoc() {
		return (String) getPropertyValue("FILE_LOC");
	}

	/**
	 * Set the file location for this LOAD command.
	 * 
	 * @param fileLoc        File locations, e.g. HDFS url
	 */
	public void setFileLoc(String fileLoc) {
		setPropertyValue("FILE_LOC", fileLoc);
	}

	/**
	 * Get the load function to be used for this LOAD command
	 * 
	 * @return             Load function
	 */
	public String getLoadFunction() {
		return (String) getPropertyValue("LOAD_FUNCTION");
	}

	/**
	 * Set the load function to be used for this LOAD command
	 * 
	 * @param loadFunction     Load function
	 */
	public void setLoadFunction(String loadFunction) {
		setPropertyValue("LOAD_FUNCTION", loadFunction);
	}

	/**
	 * Get the load function arguments for this LOAD command.
	 * 
	 * @return              Load function arguments
	 */
	public String getLoadFuncArgs() {
		return (String) getPropertyValue("LOAD_FUNC_ARGS");
	}

	/**
	 * Set the load function arguments for this LOAD command.
	 * 
	 * @param loadFuncArgs  Load function arguments
	 */
	public void setLoadFuncArgs(String loadFuncArgs) {
		setPropertyValue("LOAD_FUNC_ARGS", loadFuncArgs);
	}

	/**
	 * Get indicator whether to include the PIG LOAD command's input schema
	 * definition in the generated code.  This defaults to true.
	 * 
	 * @return             Whether to include schema definition
	 */
	public boolean getGenerateInputSchemaDefinition() {
		Boolean result = (Boolean) getPropertyValue("GENERATE_INPUT_SCHEMA_DEF");
		return (result == null) ? true : result.booleanValue();
	}

	/**
	 * Set whether to include the PIG LOAD command's input schema definition in
	 * the generated code.
	 * 
	 * @param generateInputSchemaDefinition        Whether to include schema definition
	 */
	public void setGenerateInputSchemaDefinition(boolean generateInputSchemaDefinition) {
		setPropertyValue("GENERATE_INPUT_SCHEMA_DEF", generateInputSchemaDefinition);
	}

	/**
	 * Get the list of expressions to be used to convert the output fields
	 * for this LOAD command
	 * 
	 * @return             List of load field conversion expressions
	 */
	public List<String> getConvertFieldExprs() {
		return (List<String>) getPropertyValue("CONVERT_FIELD_EXPRS");
	}

	/**
	 * Set the list of expressions to be used to convert the output fields
	 * for this LOAD command
	 * 
	 * @param convertFieldExprs       List of load field conversion expressions
	 * @throws GenerationException    If the number of expressions does not match the
	 *                                number of output fields
	 */
	public void setConvertFieldExprs(List<String> convertFieldExprs) throws GenerationException {
		List<Field> fields = getParentScript().getOutputSchema().getFields();
		// A null list is allowed and clears the conversions; otherwise there must be one
		// expression per output field.
		if (convertFieldExprs != null && fields.size() != convertFieldExprs.size()) {
			throw new GenerationException(
					"Error: output field conversion expression list must have same size as output fields.");
		}
		setPropertyValue("CONVERT_FIELD_EXPRS", convertFieldExprs);
	}

	/**
	 * Return the list of paths in HDFS or MapFS/local FS that are to be registered
	 * into the Pig context so that JAR files there can be used for User-Defined
	 * Functions.
	 * 
	 * @return               Paths that will be added via 'register' statement
	 */
	@Override
	public List<String> getRegisterPaths() {
		return (List<String>) getPropertyValue("REGISTER_PATHS");
	}

	/**
	 * Set the list of paths in HDFS or MapFS/local FS that are to be registered
	 * into the Pig context so that JAR files there can be used for User-Defined
	 * Functions.
	 * 
	 * @param registerPaths   Paths to be added via 'register' statement
	 */
	@Override
	public void setRegisterPaths(List<String> registerPaths) {
		setPropertyValue("REGISTER_PATHS", registerPaths);
	}

	/**
	 * Add a path in HDFS or MapFS/local FS that is to be registered into the Pig
	 * context so that JAR files there can be used for User-Defined Functions.
	 * 
	 * @param registerPath      Path to be added via 'register' statement
	 */
	@Override
	public void addRegisterPath(String registerPath) {
		List<String> existingRegisterPaths = getRegisterPaths();
		if (existingRegisterPaths == null) {
			existingRegisterPaths = new ArrayList<String>();
		}
		existingRegisterPaths.add(registerPath);
		setRegisterPaths(existingRegisterPaths);
	}

	/**
	 * Initialize the placeholder map.
	 * 
	 * @throws GenerationException if there is a problem retrieving expression text
	 */
	@Override
	protected void initPlaceholderMap() throws GenerationException {
		if (placeholderMap != null) {
			return;
		}

		super.initPlaceholderMap();

		placeholderMap.put("REGISTER_PATHS", getRegisterPaths());

		placeholderMap.put("FILE_LOC", getFileLoc());

		String loadFunction = getLoadFunction();
		placeholderMap.put("LOAD_FUNCTION", loadFunction);

		String loadFuncArgs = getLoadFuncArgs();
		placeholderMap.put("LOAD_FUNC_ARGS", loadFuncArgs);

		/*
		 * For PigStorage with file/path tagging, prepend a uniquely named tag field
		 * to the input schema definition
		 */
		String inputSchemaDefStr = getInputSchemaDefinition();
		// The tag field is added only for PigStorage with -tagFile or -tagPath, which emits the
		// file name or path as a leading extra column.
		if (loadFunction != null && loadFunction.trim().equals("PigStorage") && (loadFuncArgs != null
				&& (loadFuncArgs.contains("-tagFile") || loadFuncArgs.contains("-tagPath")))) {
			int idx = 0;
			boolean unique = false;
			// Finds the first name TAG0, TAG1, ... not used by an output field, so the tag never
			// clashes with a real column.
			while (!unique) {
				unique = true;
				for (Field field : getParentScript().getOutputSchema().getFields()) {
					if (("TAG" + idx).equals(field.getName())) {
						unique = false;
						idx++;
						break;
					}
				}
			}
			// Assumes the schema definition is wrapped in parentheses: "(a:int)" becomes
			// "(TAG0:chararray, a:int)".
			inputSchemaDefStr = "(TAG" + idx + ":chararray, " + inputSchemaDefStr.substring(1, inputSchemaDefStr.length() - 1) + ")";
			// The schema must be generated here, or the prepended tag column would not line up
			// with the loaded data.
			setGenerateInputSchemaDefinition(true);
		}
		placeholderMap.put("INPUT_SCHEMA_DEF", inputSchemaDefStr);

		placeholderMap.put("GENERATE_INPUT_SCHEMA_DEF", getGenerateInputSchemaDefinition());

		placeholderMap.put("SCHEMA_ADJ_STRS", schemaAdjStrs);

		List<String> convertFieldExprs = getConvertFieldExprs();
		placeholderMap.put("CONVERT_FIELD_EXPRS", convertFieldExprs);
		if (convertFieldExprs != null) {
			// Field names are only provided alongside conversion expressions, in the same order.
			List<String> fieldNames = new ArrayList<String>();
			for (Field field : getParentScript().getOutputSchema().getFields()) {
				fieldNames.add(field.getName());
			}
			placeholderMap.put("FIELD_NAMES", fieldNames);
		}

		placeholderKeys.add("REGISTER_PATHS");
		placeholderKeys.add("FILE_LOC");
		placeholderKeys.add("LOAD_FUNCTION");
		placeholderKeys.add("LOAD_FUNC_ARGS");
		placeholderKeys.add("INPUT_SCHEMA_DEF");
		placeholderKeys.add("GENERATE_INPUT_SCHEMA_DEF");
		placeholderKeys.add("SCHEMA_ADJ_STRS");
		placeholderKeys.add("CONVERT_FIELD_EXPRS");
		if (convertFieldExprs != null) {
			placeholderKeys.add("FIELD_NAMES");
		}
	}

}
