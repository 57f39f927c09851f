/*
 * Supplies the Pig Latin specific parts of command generation: the placeholder values every Pig
 * command shares, the schemas that selector and projector steps produce, and expression parsing.
 * Commands call createPlaceholderMap and getCommonPlaceholderKeys while building their template
 * data, and the schema methods build fields through PigCommandFactory. Projector fields take their
 * names and converted types from the last command's output attributes. They may then copy kind and
 * type from a matching input field when the attribute's expression is a single column reference.
 * Raw names containing colons are rewritten so they stay unique.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionRefVisitor;
import oracle.odi.domain.mapping.expression.parser.ExpressionStringVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.Command;
import oracle.odi.mapping.generation.CommandHelper;
import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.Script;
import oracle.odi.mapping.generation.SourceAttribute;

public class PigCommandHelper extends CommandHelper
{
    /**
     * Keys that createPlaceholderMap fills; the order here is the order callers receive from
     * getCommonPlaceholderKeys.
     */
    private static final List<String> defaultPigLatinPlaceholderKeys = new ArrayList<String>();
    /**
     * Initializes the default Pig Latin specific placeholder keys.
     */
    static {
        defaultPigLatinPlaceholderKeys.add("SRC_ALIASES");
        defaultPigLatinPlaceholderKeys.add("SRC_ALIAS");
        defaultPigLatinPlaceholderKeys.add("TGT_ALIAS");
        defaultPigLatinPlaceholderKeys.add("REGISTER_PATHS");
    }
        
    private static PigCommandHelper instance = null;
    
    /**
     * Created on the first call and the same object returned on every later call.
     */
    public static PigCommandHelper getInstance() {
        if (instance == null) {
            instance = new PigCommandHelper();
        }
        
        return instance;
    }
        
    static Map<String, Object> createPlaceholderMap(PigCommand cmd) throws GenerationException
    {
        // A LinkedHashMap keeps entries in insertion order, which matches the order of the default
        // keys.
        Map<String, Object> placeholderMap = new LinkedHashMap<String, Object>();
                
        // Explicit aliases from the command take precedence; SRC_ALIAS then comes from
        // getSourceAlias rather than from the list, so the two are not forced to agree.
        if (cmd.getSourceAliases() != null) {
            placeholderMap.put("SRC_ALIASES", cmd.getSourceAliases());
            placeholderMap.put("SRC_ALIAS", cmd.getSourceAlias());
        } else {            
            // Fallback: each input schema's name serves as its alias, in input order; inputs A and
            // B give SRC_ALIASES [A, B] and SRC_ALIAS A, while no inputs give an empty list and a
            // null SRC_ALIAS.
            List<String> inputSchemaNames = new ArrayList<String>();
            for (Schema inputSchema : cmd.getParentScript().getInputSchemas()) {
                inputSchemaNames.add(inputSchema.getName());
            }
            
            placeholderMap.put("SRC_ALIASES", inputSchemaNames);
            placeholderMap.put("SRC_ALIAS", inputSchemaNames.size() == 0 ? null : inputSchemaNames.get(0));
        }

        if (cmd.getTargetAlias() != null) {
            placeholderMap.put("TGT_ALIAS", cmd.getTargetAlias());
        } else {
            // Without an explicit target alias, the output schema's name is used.
            placeholderMap.put("TGT_ALIAS", cmd.getParentScript().getOutputSchema().getName());
        }
        
        // Stored even when null, so templates always find the key.
        placeholderMap.put("REGISTER_PATHS", cmd.getRegisterPaths());
        
        return placeholderMap;
    }
    
    /**
     * Returns a new list on each call, so commands can append their own keys without altering the
     * shared defaults.
     */
    static List<String> getCommonPlaceholderKeys() {
        List<String> placeholderKeys = new ArrayList<String>();
        
        placeholderKeys.addAll(defaultPigLatinPlaceholderKeys);
                    
        return placeholderKeys;
    }
    
    /**
     * Builds one schema holding every field of every input, in input order, with indexes counted
     * from 0 across all inputs; for input A with two fields and input B with one, B's field gets
     * index 2.
     */
    @Override
    public Schema createSelectorSchema(Script ownerScript, String baseName, boolean isDecorator) throws GenerationException 
    {
        Schema schema = PigCommandFactory.createSchema(ownerScript, baseName);
    
        List<Field> fields = new ArrayList<Field>();
        
        List<Schema> inputSchemas = ownerScript.getInputSchemas();
        int index = 0;
        for (Schema inputSchema : inputSchemas) {
            for (Field inputField : inputSchema.getFields()) {
                // Each copy is moved into the new schema and renamed: with one input and no
                // decorator the bare name stays, e.g. x, but with inputs A and B, or when
                // decorating, the names become A::x and B::x.
                Field field = inputField.clone();

                field.setSchema(schema);
                // prefix field name with input schema alias
                field.setName((inputSchemas.size() <= 1 && !isDecorator ? "" : inputSchema.getName() + "::") + inputField.getName());
                field.setIndex(index++);
                
                fields.add(field);
            }
        }
 
        schema.setFields(fields);        
            
        return schema;
    }
   
    
    @Override
    public Schema createProjectorSchema(Script ownerScript, String baseName, Schema existingSchema, MapConnectorPoint outputCP) throws GenerationException {
        // A non-null existing schema makes this a decorator: that schema is reused, its fields are
        // kept and renamed, and the new output fields are appended after them.
        boolean isDecorator = (existingSchema != null);
        Schema schema = null;
        
        if (isDecorator) {
            schema = existingSchema;
        } else {
            schema = PigCommandFactory.createSchema(ownerScript, baseName);
        }
        
        // Output attributes are read from the script's last command, so that command must already
        // be in the script when this runs.
        Command cmd = ownerScript.getLastCommand();
                    
        List<Field> fields = new ArrayList<Field>();
        
        if (isDecorator) {
            List<Field> existingFields = schema.getFields();
            
            for (Field existingField : existingFields) {
                // Kept raw names get S_ here and new ones get P_ below, so a kept field and a
                // projected field with the same name do not collide; for example, ID becomes S_ID
                // and P_ID.
                existingField.setRawName("S_" + existingField.getRawName());
            }
            
            fields.addAll(schema.getFields());
        }
        
        try {
            int index = 0;
            
            // Indexes count from 0 over the projected fields only, so the kept fields in the
            // decorator case do not shift them.
            for (MapAttribute outputAttr : cmd.getSortedOutputAttributes(outputCP)) {
                Field field = null;
                // Pivot commands may need their field wrapped in a bag, so they take a separate
                // path.
                if (cmd != null && cmd instanceof PigPivotCmd) {
                    field = createPigPivotCmdProjectorFieldForOutputAttribute((PigPivotCmd)cmd, schema, outputAttr);
                } else {
                    field = createProjectorFieldForOutputAttribute(schema, outputAttr);
                }
                if (isDecorator) {
                    field.setRawName("P_" + field.getRawName());
                }
                
                field.setIndex(index++);
                
                fields.add(field);
            }
        } catch (Exception e) {
            // Any failure while building fields is reported against the output connector point,
            // with the original message.
            throw new GenerationException(outputCP, e.getMessage(), e);
        }
        
        //field name uniqueness checking
        Set<String> usedFieldNames = new HashSet<String>();
        // Seeds the used-name set with every current field name before any renaming.
        for (Field field : fields) {
            usedFieldNames.add(field.getName());
        }
        for (Field field : fields) {
            String prefix = field.getPrefix();
            if (prefix == null || prefix.trim().length() == 0) {
                prefix = "";
            } else {
                prefix += "::";
            }
            String fieldRawName = field.getRawName();
            boolean rawNameChanged = false;
            // Only raw names containing a colon are rewritten, with every colon becoming an
            // underscore, e.g. a:b becomes a_b; fields without a colon are left unchanged and are
            // not checked.
            if (fieldRawName.contains(":")) {
                fieldRawName = fieldRawName.replaceAll(":", "_");
                rawNameChanged = true;
            }
            if (rawNameChanged) {
                // On a clash the smallest free numeric suffix from 0 is appended: if a_b is taken,
                // a_b0 is tried, then a_b1, and the chosen name is recorded so later fields avoid
                // it too.
                if (usedFieldNames.contains(prefix + fieldRawName)) {
                    int i = 0;
                    while (usedFieldNames.contains(prefix + fieldRawName + i)) i++;
                    fieldRawName += i;
                }
                field.setRawName(fieldRawName);
                usedFieldNames.add(prefix + fieldRawName);
            }
        }
        
        schema.setFields(fields);        
            
        return schema;
    }
    
    
    /**
     * Builds a scalar field named after the output attribute, records that attribute as its
     * source, and gives it a type for the script's technology.
     */
    private Field createProjectorFieldForOutputAttribute(Schema schema, MapAttribute outputAttr) throws GenerationException 
    {
         Field field = PigCommandFactory.createScalarField(schema);
                 
         field.setName(outputAttr.getName());        
         field.setSourceAttrSpec(new SourceAttribute(outputAttr, new MapPathSpecifier(outputAttr)));
         
         try {
             IDataType logicalDataType = outputAttr.getDataType();
             Integer size = outputAttr.getSize();
             Integer scale = outputAttr.getScale();
             
             // The logical type is converted for the technology of the owning script's template
             // utilities, using the attribute's size and scale.
             IDataType.ConvertedDataType convertedDataType = logicalDataType.getConvertedDataType(
                         schema.getOwnerScript().getTemplateUtils().getTechno(), size, scale);
    
             if (convertedDataType != null && convertedDataType.dataType != null) {
                 field.setRawType(convertedDataType.dataType.getName());
             } else {
                 // When no converted type is found, the logical type's own name is used.
                 field.setRawType(logicalDataType.getName());
             }
         } catch (Exception e) {
             throw new GenerationException("Error: failed to convert data type.", e);
         }
         // Runs last so that a matching input field's kind and type can replace the ones set
         // above.
         adjustOutputFieldByExpr(field, outputAttr.getExpression());
         return field; 
    }
    
    /**
     * Starts from the plain projector field and wraps it only in the pivot case below; any failure
     * is rethrown with a pivot-specific message.
     */
    private Field createPigPivotCmdProjectorFieldForOutputAttribute(PigPivotCmd pivotCmd, Schema schema, MapAttribute outputAttr) throws GenerationException {
        try {
            Field result = createProjectorFieldForOutputAttribute(schema, outputAttr);    
            
            /* 
             * An attribute with a pivot matching row and no sub-group
             * aggregate function is wrapped in a bag field.
             */   
            if (outputAttr.getPivotMatchingRow() != null 
                            && (pivotCmd.getSubGrpAggrFunc() == null || pivotCmd.getSubGrpAggrFunc().trim().length() == 0)) {
                Field bagField = new PigField(schema, PigField.PigFieldKind.BAG);
                bagField.setName(result.getName());
                // The prefix moves from the scalar child to the bag, so only the outer field
                // carries it.
                bagField.setPrefix(result.getPrefix());
                result.setPrefix(null);
                bagField.addChildField(result);
                result.setPrefix(null);
                result = bagField;
            }
            return result;
        } catch (Exception e) {
            throw new GenerationException("Failed creating projector field for Pig Latin pivot command.", e);
        }
    }
    
    /**
     * Changes the field only when the expression is exactly one column reference, e.g. SRC.ID but
     * not SRC.ID + 1, because there the single column's text differs from the whole text. The
     * referenced attribute and its path specifier are compared with the script's input source
     * attributes, and the first equal one supplies its field's kind and type. A null expression, a
     * blank cross-reference key or no match leaves the field as it was.
     */
    @SuppressWarnings("unchecked")
    private void adjustOutputFieldByExpr(Field outputField, MapExpression expr) throws GenerationException {
        if (expr == null) {
            return;
        }
        
        try {
            ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
            refVisitor.visit(expr.getParseTree());
            List<ColumnNode> columns = refVisitor.getColumnList();
            if (columns.size() == 1 && columns.get(0).getText().equals(expr.getText())) {
                ColumnNode column = columns.get(0);
                String xrefKey = column.getXRefKey();
                if (xrefKey == null || xrefKey.trim().length() <= 0) {
                    return;
                }
                
                MapAttribute attr = expr.getCrossReference(xrefKey).getReferencedAttribute();
                
                SourceAttribute sourceAttrSpec = null;
                List<String> pathSpecStringList = column.getPathSpec();
            
                if (pathSpecStringList == null || pathSpecStringList.size() == 0) {
                    // A column without a path is matched as a source attribute that needs no path
                    // specifier resolution.
                    sourceAttrSpec = new SourceAttribute(attr, null);
                    // make it never require path specifier resolution
                    sourceAttrSpec.setIgnorePathSpec(true);
                } else {
                    List<RootIssue> issues = new ArrayList<RootIssue>();
                    // With a path, the specifier is resolved from the expression, so equality with
                    // the input entries takes the path into account.
                    MapPathSpecifier pathSpec = expr.getPathSpecifier(issues, attr, pathSpecStringList);
                    sourceAttrSpec = new SourceAttribute(attr, pathSpec);
                    sourceAttrSpec.setIgnorePathSpec(false);
                }
                
                Script script = outputField.getSchema().getOwnerScript();
                
                Map<SourceAttribute, Field> inputAttrToFieldMap = script.getInputAttrToFieldMap();
                Map<MapAttribute, List<SourceAttribute>> inputAttrToSpecsMap = script.getInputAttrToSpecMap();
                
                // Only attributes the script has registered as inputs are considered, and the loop
                // stops at the first equal entry.
                if (inputAttrToSpecsMap.containsKey(attr)) {
                    List<SourceAttribute> inputSourceAttrSpecs = inputAttrToSpecsMap.get(attr);
                    for (SourceAttribute inputSourceAttrSpec : inputSourceAttrSpecs) {
                        if (inputSourceAttrSpec.equals(sourceAttrSpec)) {
                            Field inputField = inputAttrToFieldMap.get(inputSourceAttrSpec);
                            outputField.setFieldKind(inputField.getFieldKind());
                            outputField.setRawType(inputField.getType());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in parsing, lookup or copying is rethrown as a generation error with the
            // cause attached.
            throw new GenerationException("Error adjusting output field using expression.", e);
        }
    }
    
    /**
     * Converts the '=' operator to the '==' operator in the parsed expression.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean parseExpression(MapExpression expr) throws GenerationException {
    	// Returns false only when parsing leaves no parse tree. Otherwise each string node whose
    	// text is exactly = is rewritten, since Pig Latin tests equality with ==, and true is
    	// returned.
    	try {
            // If not parsed yet, try to parse now.
            if (expr.getParseTree() == null) {
                expr.parseExpression();
                // If still null after second parsing, return false
                if (expr.getParseTree() == null) return false;
            }
            ExpressionStringVisitor stringVisitor = new ExpressionStringVisitor();
            stringVisitor.visit(expr.getParseTree());
            for (StringNode sn : stringVisitor.getStringNodes()) {
                String value = sn.getText();
                if (value != null && value.equals("=")) {
                    sn.setValue("==");
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception from parsing or rewriting becomes a generation error that names the
            // expression text.
            throw new GenerationException("Error: unparsable expression:  " + expr.getText());
        }
        
    }
}
