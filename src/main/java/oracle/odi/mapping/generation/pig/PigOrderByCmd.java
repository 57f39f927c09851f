package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.OrderByCmd;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.SourceAttribute;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Pig representation of OrderByCmd
 */
public class PigOrderByCmd extends OrderByCmd implements PigCommand {

    public PigOrderByCmd(
        TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super (templateUtils, physicalNode);
    }

    /* (non-Javadoc)
     * @see oracle.odi.mapping.generation.pig.PigCommand#getRegisterPaths()
     */
    public List<String> getRegisterPaths() {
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
        // The map is built once; later calls return early so keys are not added twice.
        if (placeholderMap != null) return;
        super.initPlaceholderMap();

        try {
            List<String> orderByFieldNames = new ArrayList<String>();

            // Make a first attempt to see if all the order by expressions come from the top-level
            // driver schema.  If that is the case, we will generate a simple order by referencing
            // the fields contained therein.
            boolean allSingleFields = true;
            // The simple form is used only when every order by expression is exactly one bare
            // attribute reference, such as @{key}, resolving to an input field.
            for (MapExpression orderByExpr : getOrderByExprs()) {
                if (orderByExpr.getCrossReferences().size() != 1) {
                    allSingleFields = false;
                    break;
                }
                MapExpressionXRef xref = orderByExpr.getCrossReferences().get(0);
                String refKey = xref.getRefKey();
                if (!orderByExpr.getParsedText().equals("@{" + refKey + "}")) {
                    allSingleFields = false;
                    break;
                }
                MapAttribute attr = xref.getReferencedAttribute();
                if (attr == null) {
                    allSingleFields = false;
                    break;
                }

                // Basic field checks succeed. If all the sort by fields are bound to a single field in
                // the input schema, then we can get away with generating the simple
                // ORDER BY schemaname BY fieldname ASC | DESC
                List<SourceAttribute> fieldKeys = getParentScript().getInputAttrToSpecMap().get(attr);

                // An attribute that maps to no input field forces the pseudo-schema path.
                if (fieldKeys == null || fieldKeys.size() == 0) {
                    allSingleFields = false;
                    break;
                }

                // We have one or more field matches.  If the MapPathSpecifier from the cross reference
                // is non-null, it must be checked to ensure that the attribute came from the top
                // level schema.  If it is null then the first field match is taken.
                MapPathSpecifier originalPathSpec = xref.getPathSpecifier();
                SourceAttribute theFieldKey = null;
                for (SourceAttribute fieldKey : fieldKeys) {
                    MapPathSpecifier pathSpec = fieldKey.getPathSpec();
                    // With no path specifier on the reference the first candidate field wins;
                    // otherwise the path specifiers must be equal.
                    if (originalPathSpec == null || originalPathSpec.equals(pathSpec)) {
                        // No path specifier to check, or the path specifiers agree
                        theFieldKey = fieldKey;
                        break;
                    }
                }

                if (theFieldKey == null) {
                    allSingleFields = false;
                    break;
                }

                // Names gathered here are discarded below if any later expression fails the
                // checks.
                Field theField = getParentScript().getInputAttrToFieldMap().get(theFieldKey);
                orderByFieldNames.add(theField.getName());
            }

            // If not all the order by fields could be mapped back to a single input field, we need
            // to create a pseudo schema that holds the order by expressions.
            if (! allSingleFields) {
                // Determine the field names to use.  Make sure that none of the
                // names selected collide with any names from the input schema.
                Set<String> fieldNames = new HashSet<String>();
                // Only the first input schema's names are reserved, since the generated fields are
                // appended to that schema.
                for (Field inputField : getParentScript().getInputSchemas().get(0).getFields())
                    fieldNames.add(inputField.getName());

                orderByFieldNames.clear();

                // The counter is shared across expressions, so names increase monotonically: with
                // an input field ORDRBY1, two expressions get ORDRBY0 and ORDRBY2.
                int i = 0;
                String stem = "ORDRBY";
                for (MapExpression orderByExpr : getOrderByExprs()) {
                    String orderByFieldName = stem + i;
                    while (fieldNames.contains(orderByFieldName))
                        orderByFieldName = stem + (++i);
                    orderByFieldNames.add(orderByFieldName);
                    fieldNames.add(orderByFieldName);
                }
            }

            // ORDERBY_EXPRS and LAST_INPUT_FIELD_IDX are null in the simple case, which tells the
            // template to sort directly on existing fields.
            placeholderMap.put("ORDERBY_EXPRS", (allSingleFields ? null : convertExprs(null, getOrderByExprs(), false)));
            placeholderMap.put("ORDERBY_FIELDS", orderByFieldNames);
            placeholderMap.put("ORDERBY_TYPES", getOrderByTypes());
            // The index of the last input field, e.g. "4" for five fields, marks where the
            // generated order-by fields begin; an empty input schema gives "-1".
            placeholderMap.put("LAST_INPUT_FIELD_IDX", (allSingleFields ? null : "" + (getParentScript().getInputSchemas().get(0).getFields().size() - 1)));
        } catch (Exception e) {
            throw new GenerationException(
            	"Failed preprocessing for order by template.",
                e
            );
        }
        placeholderKeys.add("ORDERBY_EXPRS");
        placeholderKeys.add("ORDERBY_FIELDS");
        placeholderKeys.add("ORDERBY_TYPES");
        placeholderKeys.add("LAST_INPUT_FIELD_IDX");
    }
}
