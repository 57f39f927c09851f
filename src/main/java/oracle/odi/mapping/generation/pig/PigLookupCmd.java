/*
 * Fills the placeholder map that the Pig lookup template reads, turning a lookup component's join
 * condition, lookup type and no-match setting into ready-made text fragments. initPlaceholderMap
 * runs its work once per instance, calls the superclass first, then takes the parent script's
 * input schema 0 as the driver and input schema 1 as the lookup. Throughout, output field k is the
 * driver field k for k below the driver count, and output field drvFieldCount + k is lookup field
 * k. Register paths live in the REGISTER_PATHS property and are read and written through
 * getPropertyValue and setPropertyValue.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.LookupCmd;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Pig representation of LookupCmd
 */

public class PigLookupCmd extends LookupCmd implements PigCommand {

    public PigLookupCmd(
        TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super (templateUtils, physicalNode);
    }

    /* (non-Javadoc)
     * @see oracle.odi.mapping.generation.pig.PigCommand#getRegisterPaths()
     */
    public List<String> getRegisterPaths() {
        // The stored value may be null when nothing has been set, which addRegisterPath allows
        // for.
        return (List<String>) getPropertyValue("REGISTER_PATHS");
    }

    /* (non-Javadoc)
     * @see oracle.odi.mapping.generation.pig.PigCommand#setRegisterPaths(java.util.List)
     */
    public void setRegisterPaths(List<String> registerPaths) {
        setPropertyValue("REGISTER_PATHS", registerPaths);
    }

    /* (non-Javadoc)
     * @see oracle.odi.mapping.generation.pig.PigCommand#addRegisterPath(java.lang.String)
     */
    public void addRegisterPath(String registerPath) {
        // The list is read, extended and then stored again, so the first call creates the list and
        // later calls append to it.
        List<String> existingRegisterPaths = getRegisterPaths();
        if (existingRegisterPaths == null) {
            existingRegisterPaths = new ArrayList<String>();
        }
        existingRegisterPaths.add(registerPath);
        setRegisterPaths(existingRegisterPaths);
    }

    /**
     * Builds structures to match the template placeholders.
     * @throws GenerationException
     */
    protected void initPlaceholderMap() throws GenerationException {
        // Once the map exists the method returns at once, so a repeated call adds no placeholder
        // keys twice.
        if (placeholderMap != null) return;
        // The superclass call has to come first, because placeholderMap is null before it and is
        // filled with put right after.
        super.initPlaceholderMap();

        placeholderMap.put("REGISTER_PATHS", getRegisterPaths());
        placeholderMap.put("DRIVER_ALIAS", getDriverAlias());
        placeholderMap.put("LOOKUP_ALIAS", getLookupAlias());

        try {
            LookupComponent lookup = (LookupComponent) getPhysicalNode().getLogicalComponent().getDelegate();
            MapExpression joinCond = lookup.getJoinCondition();
            String joinType = lookup.getJoinType();
            // Input schema 0 is taken as the driver and input schema 1 as the lookup; a script
            // with fewer than two inputs throws here, and the catch below wraps that failure.
            Schema drvSchema = getParentScript().getInputSchemas().get(0);
            Schema lkpSchema = getParentScript().getInputSchemas().get(1);
            int drvFieldCount = drvSchema.getFields().size();
            int lkpFieldCount = lkpSchema.getFields().size();
            Schema outputSchema = getParentScript().getOutputSchema();
            List<Field> outputFields = outputSchema.getFields();

            // Rename the driver and lookup tuples in the output schema
            outputSchema.replaceFieldPrefix(drvSchema.getName(), "L_T::L_TPL");
            // Both renames have to happen before the join condition and the order-by names are
            // rendered, so that those texts use the template's L_T::L_TPL and R_B::R_BAG aliases.
            outputSchema.replaceFieldPrefix(lkpSchema.getName(), "R_B::R_BAG");

            // Get the text for the left join condition
            String leftJoinCondText = getExprText(null, joinCond, true);
            // The condition is rendered while the aliases are in place.
            placeholderMap.put("LEFT_JOIN_COND", leftJoinCondText);

            // If the lookup is NTH, FIRST or LAST, then the lookup fields (in the lookup bag) need
            // to be sorted prior to processing in the tuple transformation
            StringBuilder orderByStr = null;
            // Only the ranking types NTH_ROW, FIRST_ROW and LAST_ROW build a sort order; for the
            // other types ORDERBY_STR stays null.
            if (LookupComponent.LookupType.NTH_ROW.name().equals(joinType) ||
                LookupComponent.LookupType.FIRST_ROW.name().equals(joinType) ||
                LookupComponent.LookupType.LAST_ROW.name().equals(joinType)) {
                // Lookup field k is named through output field drvFieldCount + k; with 3 driver
                // fields, lookup field 1 uses output field 4.
                for (int lkpFieldIdx = 0; lkpFieldIdx < lkpSchema.getFields().size(); ++lkpFieldIdx) {
                    Field lkpInputField = lkpSchema.getFields().get(lkpFieldIdx);
                    Field lkpOutputField = outputFields.get(drvFieldCount + lkpFieldIdx);
                    // The sort direction is looked up by the lookup input field's raw name, and a
                    // null or blank value leaves that field out of the ordering.
                    String orderByFieldType = lookup.getLookupAttributeOrderBy(lkpInputField.getRawName());
                    if (orderByFieldType != null && orderByFieldType.trim().length() != 0) {
                        if (orderByStr == null)
                            orderByStr = new StringBuilder();
                        else
                            orderByStr.append(", ");
                        // Produces a comma-separated list such as "A ASC, B DESC", with no
                        // separator before the first entry.
                        orderByStr.append(lkpOutputField.getName()).append(" ").append(orderByFieldType);
                    }
                }
            }

            // A null string tells the template that no ordering applies.
            if (orderByStr == null)
                placeholderMap.put("ORDERBY_STR", null);
            else
                placeholderMap.put("ORDERBY_STR", orderByStr.toString());

            // Restore the driver and lookup bag names
            outputSchema.replaceFieldPrefix("L_T::L_TPL", drvSchema.getName());
            // The original schema names are put back, so that later users of the output schema see
            // the unchanged field prefixes.
            outputSchema.replaceFieldPrefix("R_B::R_BAG", lkpSchema.getName());

            // If more than one lookup data row can match the driver row, then we need to generate
            // a special processing system
            Integer rnIdx = null;
            // EXPRESSION_IN_SELECT is folded into ERROR_WHEN_MULTIPLE_ROW, and the ranking types
            // pass their own name through; any type not listed falls to the exception.
            if (LookupComponent.LookupType.ALL_ROWS.name().equals(joinType) ||
                LookupComponent.LookupType.LEFT_OUTER.name().equals(joinType)) {
                // Every match is a valid result
                placeholderMap.put("MULTIPLE_MATCH_ROWS", "ALL_ROWS");
            } else if (LookupComponent.LookupType.EXPRESSION_IN_SELECT.name().equals(joinType) ||
                LookupComponent.LookupType.ERROR_WHEN_MULTIPLE_ROW.name().equals(joinType)) {
                // Since only one match is valid and errors are set to reject everything unless there
                // is only one match, we only need to check to see if the lookup returns only one row.
                placeholderMap.put("MULTIPLE_MATCH_ROWS", LookupComponent.LookupType.ERROR_WHEN_MULTIPLE_ROW.name());
            } else if (LookupComponent.LookupType.ANY_ROW.name().equals(joinType) ||
                LookupComponent.LookupType.NTH_ROW.name().equals(joinType) ||
                LookupComponent.LookupType.FIRST_ROW.name().equals(joinType) ||
                LookupComponent.LookupType.LAST_ROW.name().equals(joinType)) {
                // We need to generate a ranking / sorting system (nearly an order by)
                placeholderMap.put("MULTIPLE_MATCH_ROWS", joinType);

                // Get a unique ranking name
                String rn  = "RN";
                // The suffix is added to the name built so far, not to the stem: "RN" becomes
                // "RN0", then "RN01", then "RN012", until no driver or lookup field has that name.
                int i = 0;
                boolean isUnique = false;
                while (! isUnique) {
                    isUnique = true;

                    // Check against input names
                    for (Field drvField : drvSchema.getFields()) {
                        if (rn.equals(drvField.getName())) {
                            isUnique = false;
                            break;
                        }
                    }

                    if (isUnique) {
                        // Check against lookup names
                        for (Field lkpField : lkpSchema.getFields())
                            if (rn.equals(lkpField.getName())) {
                                isUnique = false;
                                break;
                            }
                    }
                    if (! isUnique)
                        rn += i++;
                }

                // The ranking column name is free of clashes with every input field name.
                placeholderMap.put("RN", rn);

                // For LAST_ROW the index is the position just after all input fields, for example
                // 3 driver + 2 lookup fields gives 5; in this branch NTHROW_NUMBER is not set.
                if (LookupComponent.LookupType.LAST_ROW.name().equals(joinType))
                    rnIdx = drvFieldCount + lkpFieldCount;
                else {
                    // ANY_ROW and FIRST_ROW both pick rank 1, and NTH_ROW uses the component's
                    // configured row number.
                    int nthRowNumber = 0;
                    if (LookupComponent.LookupType.ANY_ROW.name().equals(joinType) ||
                        LookupComponent.LookupType.FIRST_ROW.name().equals(joinType))
                        nthRowNumber = 1;
                    else
                        nthRowNumber = lookup.getNthRowNumber();
                    placeholderMap.put("NTHROW_NUMBER", nthRowNumber);
                }
            } else
                throw new GenerationException("Unrecognizable lookup type: " + joinType);

            // RN_IDX stays null for every type except LAST_ROW.
            placeholderMap.put("RN_IDX", rnIdx);

            // Specify the no result actions
            LookupComponent.NO_MATCH_ROWS noMatchRows = lookup.getNoMatchRows();
            placeholderMap.put("NO_MATCH_ROWS", noMatchRows.name());
            // NOT_MATCHED_TUPLE is built only for DEFAULT_VALUES; for other settings the key is
            // registered but has no entry in the map.
            if (noMatchRows == LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES) {
                StringBuilder notMatchedTuple = new StringBuilder();
                // Driver fields pass through by position, for example "$0 as A, $1 as B".
                for (int drvAttrIdx = 0; drvAttrIdx < drvFieldCount; ++drvAttrIdx) {
                    if (drvAttrIdx > 0)
                        notMatchedTuple.append(", ");
                    notMatchedTuple.append("$").append(drvAttrIdx).append(" as ");
                    Field outputField = outputFields.get(drvAttrIdx);
                    notMatchedTuple.append(outputField.getName());
                }
                // Each lookup field is appended as "default as name:type", or "null as C:T" when
                // no default is set; there are no positional references, because no lookup row
                // exists.
                for (int lkpAttrIdx = 0; lkpAttrIdx < lkpFieldCount; ++lkpAttrIdx) {
                    notMatchedTuple.append(", ");
                    Field outputField = outputFields.get(drvFieldCount + lkpAttrIdx);
                    // Here the default value is looked up by the output field's raw name, whereas
                    // the order-by step used the lookup input field's raw name.
                    String defaultValue = lookup.getLookupAttributeDefaultValue(outputField.getRawName());
                    if (defaultValue == null || defaultValue.trim().length() == 0)
                        defaultValue = "null";
                    else {
						// The default text is parsed as an expression owned by the join
						// condition's property, then rendered by the parent script.
						MapExpression defaultValueExpr = new MapExpression(joinCond.getOwningProperty(), defaultValue);
                        defaultValue = getParentScript().getExprText(null, defaultValueExpr, true);
                    }
                    notMatchedTuple.append(defaultValue).append(" as ");
                    notMatchedTuple.append(outputField.getName()).append(":").append(outputField.getType());
                }
                placeholderMap.put("NOT_MATCHED_TUPLE", notMatchedTuple.toString());
            }

            // Create the matched tuple and schema definition
            StringBuilder matchedTuple = new StringBuilder();
            StringBuilder outputSchemaDef = new StringBuilder();
            // For 2 driver fields and 1 lookup field this gives "$0 as A, $1 as B, $2 as C" and
            // the schema "A:T1, B:T2, C:T3".
            for (int drvAttrIdx = 0; drvAttrIdx < drvFieldCount; ++drvAttrIdx) {
                if (drvAttrIdx > 0) {
                    matchedTuple.append(", ");
                    outputSchemaDef.append(", ");
                }
                matchedTuple.append("$").append(drvAttrIdx).append(" as ");
                Field outputField = outputFields.get(drvAttrIdx);
                matchedTuple.append(outputField.getName());
                outputSchemaDef.append(outputField.getName()).append(":").append(outputField.getType());
            }
            // Lookup positions continue after the driver fields, so the first lookup field is
            // $drvFieldCount.
            for (int lkpAttrIdx = 0; lkpAttrIdx < lkpFieldCount; ++lkpAttrIdx) {
                matchedTuple.append(", $").append(drvFieldCount + lkpAttrIdx).append(" as ");
                outputSchemaDef.append(", ");
                Field outputField = outputFields.get(drvFieldCount + lkpAttrIdx);
                matchedTuple.append(outputField.getName());
                outputSchemaDef.append(outputField.getName()).append(":").append(outputField.getType());
            }
            placeholderMap.put("MATCHED_TUPLE", matchedTuple.toString());
            placeholderMap.put("OUTPUT_SCHEMA_DEF", outputSchemaDef.toString());
        } catch (Exception e) {
            // Every failure in the block, including the unknown-type exception above, is wrapped
            // with this message, and then the keys below are not registered.
            throw new GenerationException(
            	"Failed preprocessing for lookup template.",
                e
           );
        }
        // The keys are added only after every value has been computed successfully.
        placeholderKeys.add("REGISTER_PATHS");
        placeholderKeys.add("DRIVER_ALIAS");
        placeholderKeys.add("LOOKUP_ALIAS");
        placeholderKeys.add("LEFT_JOIN_COND");
        placeholderKeys.add("ORDERBY_STR");
        placeholderKeys.add("MULTIPLE_MATCH_ROWS");
        placeholderKeys.add("RN");
        placeholderKeys.add("NTHROW_NUMBER");
        placeholderKeys.add("RN_IDX");
        placeholderKeys.add("NO_MATCH_ROWS");
        placeholderKeys.add("NOT_MATCHED_TUPLE");
        placeholderKeys.add("MATCHED_TUPLE");
        placeholderKeys.add("OUTPUT_SCHEMA_DEF");

    }
}
