package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.Script;

/**
 * A Pig schema. For the most part, this is a vanilla Schema implementation
 * that writes its definition in Pig format.
 */
public class PigSchema extends Schema {

    /**
     * @param ownerScript the script that owns this schema
     * @param name the name of the schema
     * @throws GenerationException
     */
    public PigSchema(Script ownerScript, String name)
        throws GenerationException {
        super(ownerScript, name);
    }

   /**
    * Returns the schema definition (the name and type of the fields)
    *
    * A Pig schema definition looks like:
    * <pre>
    * (field1Name:field1Type, field2Name:field2Type)
    * </pre>
    * The type is left out for fields without a type.
    *
    * @param includeParentheses if true then the outer parentheses shown
    *  in the example above are included.  Otherwise, just the fields and
    *  their types are returned
    * @return the definition of the schema in Pig format
    */
    public String getSchemaDefinition(boolean includeParentheses) {
        StringBuilder schemaDef = new StringBuilder();
        if (includeParentheses) {
            schemaDef.append("(");
        }
        boolean isFirst = true;
        for (Field field : fields) {
            if (isFirst) {
                isFirst = false;
            } else {
                schemaDef.append(", ");
            }
            schemaDef.append(field.getName());
            String type = field.getType();
            // A null type omits the colon entirely, giving just the field name.
            if (type != null) {
                schemaDef.append(":" + type);
            }
        }
        if (includeParentheses) {
            schemaDef.append(")");
        }
        return schemaDef.toString();
    }

   /**
    * Returns a clone of this schema.
    *
    * @param ownerScript a new owner script to point to
    *
    * @return a new Schema.  Fields different from this schema's
    *  name and fields are left to the default values
    *
    * @throws GenerationException if a semantic error is detected
    */
    public Schema clone(Script ownerScript) throws GenerationException {
        // Only the name and fields are copied; every other setting of the new schema keeps its
        // defaults.
        Schema result = PigCommandFactory.createSchema(ownerScript, null);
        result.setName(getName());
        List<Field> clonedFields = new ArrayList<Field>();
        for (Field field : getFields()) {
            Field clonedField = field.clone();
            // Cloned fields are pointed at the new result schema.
            clonedField.setSchema(result);
            clonedFields.add(clonedField);
        }
        result.setFields(clonedFields);
        return result;
    }

   /**
    * Predicate indicating that the schema contains a nested field
    */
    public boolean containsTupleOrBag() {
        boolean result = false;
        // Only direct fields are inspected; the search stops at the first tuple or bag.
        for (Field field : getFields())
            if (field.getFieldKind() == PigField.PigFieldKind.TUPLE ||
                field.getFieldKind() == PigField.PigFieldKind.BAG) {
                result = true;
                break;
            }
        return result;
    }
}
