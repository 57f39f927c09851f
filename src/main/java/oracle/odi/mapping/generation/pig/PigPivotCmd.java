/*
 * Fills the placeholder map for the Pig pivot template. It passes through the group-by expressions
 * and aliases and the subgroup values, aliases, match expression and aggregate function. It also
 * derives lists that merge repeated subgroup values into one named subgroup each. For every
 * subgroup entry i, the pair "expression as alias" is appended to the output text of the subgroup
 * that entry's value maps to. The lists indexed by i (subgroup values, expressions and aliases)
 * are assumed to have the same length. Register paths are kept in the REGISTER_PATHS property.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.PivotCmd;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Pig representation of PivotCmd
 */
public class PigPivotCmd extends PivotCmd implements PigCommand {

    public PigPivotCmd(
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
        // Read, extend and store again, so the first call creates the list.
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
        // Once the map exists the method returns at once, so no key is registered twice.
        if (placeholderMap != null) return;
        // This call must come first, because it creates placeholderMap.
        super.initPlaceholderMap();

        placeholderMap.put("GROUPBY_EXPRS", convertExprs(null, getGroupByExprs(), false));
        placeholderMap.put("GROUPBY_ALIASES", getGroupByAliases());
        placeholderMap.put("SUBGRP_VALUES", getSubGrpValues());
        placeholderMap.put("SUBGRP_ALIASES", getSubGrpAliases());
        placeholderMap.put("SUBGRP_EXPR", getExprText(null, getSubGrpMatchExpr()));
        placeholderMap.put("SUBGRP_AGGR_FUNC", getSubGrpAggrFunc());

        // Create more readable output names for the subgroups
        List<String> uniqueSubGrpNames = new ArrayList<String>();
        List<String> uniqueSubGrpValues = new ArrayList<String>();
        // The names are keyed by subgroup value; with a HashMap a null value is also a valid key.
        Map<String, String> subGrpValueToUniqueSubGrpNameMap = new HashMap<String, String>();
        Map<String, StringBuilder> uniqueSubGrpNameToOutputExprTextMap = new HashMap<String, StringBuilder>();
        List<String> subGrpNames = new ArrayList<String>();
        int idx = 0;
        // Trace: the values [X, Y, X] give SUBGRP_NAMES [SUBGRP_0, SUBGRP_1, SUBGRP_0],
        // UNIQUE_SUBGRP_NAMES [SUBGRP_0, SUBGRP_1] and UNIQUE_SUBGRP_VALUES [X, Y].
        for (int i = 0; i < getSubGrpValues().size(); ++i) {
            String subGrpValue = getSubGrpValues().get(i);
            String subGrpName = subGrpValueToUniqueSubGrpNameMap.get(subGrpValue);
            if (subGrpName == null) {
                // The counter grows only when a new value is seen, so the numbers stay dense in
                // the order values first appear.
                subGrpName = "SUBGRP_" + idx++;
                uniqueSubGrpNames.add(subGrpName);
                uniqueSubGrpValues.add(subGrpValue);
                subGrpValueToUniqueSubGrpNameMap.put(subGrpValue, subGrpName);
            }
            subGrpNames.add(subGrpName);

            // Aggregate the output expression for the new subgroup
            StringBuilder outputExprText = uniqueSubGrpNameToOutputExprTextMap.get(subGrpName);
            if (outputExprText == null) {
                outputExprText = new StringBuilder();
                uniqueSubGrpNameToOutputExprTextMap.put(subGrpName, outputExprText);
            }
            // The expression and the alias are indexed by the same i as the value, so those lists
            // have to be at least as long as the value list.
            String subGrpExprText = getExprText(null, getSubGrpExprs().get(i));
            // In the trace above, SUBGRP_0 collects "e0 as a0, e2 as a2" and SUBGRP_1 collects "e1
            // as a1".
            if (outputExprText.length() > 0) {
                outputExprText.append(", ");
            }
            outputExprText.append(subGrpExprText);
            outputExprText.append(" as ");
            outputExprText.append(getSubGrpAliases().get(i));
        }

        placeholderMap.put("UNIQUE_SUBGRP_NAMES", uniqueSubGrpNames);
        placeholderMap.put("UNIQUE_SUBGRP_VALUES", uniqueSubGrpValues);
        placeholderMap.put("SUBGRP_NAMES", subGrpNames);

        // Build the output expressions for the new subgroups
        List<String> subGrpOutputExprTexts = new ArrayList<String>();
        // The output texts follow the order of UNIQUE_SUBGRP_NAMES, so the two lists line up by
        // index.
        for (String uniqueSubGrpName : uniqueSubGrpNames) {
            subGrpOutputExprTexts.add(uniqueSubGrpNameToOutputExprTextMap.get(uniqueSubGrpName).toString());
        }
        placeholderMap.put("SUBGRP_OUTPUT_EXPRS", subGrpOutputExprTexts);

        // Collect a group index reference for each group by expression
        List<String> groupIdxs = new ArrayList<String>();
        // Each group-by expression becomes a positional reference into Pig's group key; two
        // expressions give [group.$0, group.$1].
        for (int i = 0; i < getGroupByExprs().size(); ++i)
            groupIdxs.add("group.$" + i);
        placeholderMap.put("GROUP_IDXS", groupIdxs);

        placeholderKeys.add("GROUPBY_EXPRS");
        placeholderKeys.add("GROUPBY_ALIASES");
        placeholderKeys.add("SUBGRP_VALUES");
        placeholderKeys.add("SUBGRP_ALIASES");
        placeholderKeys.add("SUBGRP_EXPR");
        placeholderKeys.add("SUBGRP_AGGR_FUNC");
        placeholderKeys.add("UNIQUE_SUBGRP_NAMES");
        placeholderKeys.add("UNIQUE_SUBGRP_VALUES");
        placeholderKeys.add("SUBGRP_NAMES");
        placeholderKeys.add("SUBGRP_OUTPUT_EXPRS");
        placeholderKeys.add("GROUP_IDXS");
    }
}
