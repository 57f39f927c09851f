/*
 * Holds the grouping and aggregation settings of a Spark group command and turns them into the
 * placeholder map that a template renders. Callers fill the expression lists and their alias lists
 * through the setters, and each expression list is paired with its alias list by index.
 * getPlaceholderMap renders those expressions to text and splits each complex aggregate into one
 * simple aggregate per aggregate call. It also builds a Python lambda that keys rows for grouping,
 * and renders the having condition against a temporarily rearranged input schema that it then puts
 * back. The function names set through setAllAggFunctions decide which calls count as aggregates,
 * both in that split and in the having rewrite. copyFrom takes state from another group command,
 * either sharing its lists or copying them into new lists.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParserManager.FunctionCallInfo;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.mapping.generation.AbstractSyntaxTree.ASTClass;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionAPIMethod;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionVariable;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.mapping.generation.spark.SparkField.FieldKind;

/**
 * Instances start with null expression and alias lists, an empty aggregate-function list, stateful
 * and updates-only off, and a retention of zero. getTypeEnum reports GROUP, isDecorator returns
 * true and isSelector returns false.
 */
@ASTClass(descriptionKey = "ASTClass.SparkGroupCmd")
@SubstitutionVariable(name ="CMD", type=SparkGroupCmd.class)
public class SparkGroupCmd extends SparkCommand {

    /**
     * Group-by expressions, paired by index with groupByAliases. When this list is non-null,
     * getPlaceholderMap reads getGroupByAliases without a null check to build GROUP_BY_CLAUSE. A
     * having condition also needs each expression here to have at least one cross-reference, or
     * rendering fails with a GenerationException.
     */
    private List<MapExpression> groupByExprs;
    private List<String> groupByAliases;
    
    /**
     * Simple aggregate expressions and their aliases are appended side by side into
     * OUTPUT_ATTR_EXPRS and OUTPUT_FIELD_NAMES, so the two lists need equal length for names to
     * line up with texts. The function names are passed to the template as they are.
     */
    private List<MapExpression> simpleAggrExprs;
    private List<String> simpleAggrFuncs;
    private List<String> simpleAggrAliases;
    
    /**
     * Complex aggregates, with one alias per expression, which getPlaceholderMap asserts. Each one
     * is split there into one simple aggregate per aggregate call it contains.
     */
    private List<MapExpression> complexAggrExprs;
    private List<String> complexAggrAliases;
    
    /**
     * In getPlaceholderMap only the DataFrame placeholders ATTREXPRS_DF and ATTRNAMES_DF read
     * these two lists; the split lists above are not used for them.
     */
    private List<MapExpression> allAggrExprs;
    private List<String> allAggrAliases;

    /**
     * Pass-through expressions that are not aggregated; they come last in the output attribute and
     * field name lists.
     */
    private List<MapExpression> directMapExprs;
    private List<String> directMapAliases;
    
    /**
     * Optional; null leaves both HAVING_COND and HAVING_COND_DF null.
     */
    private MapExpression havingCond = null;

    /**
     * Optional grouping expression that only feeds MANUAL_GROUP_BY_DF.
     */
    private MapExpression manualGroupBy = null;

    /**
     * Names of the functions treated as aggregates when complex expressions are split and when the
     * having condition is rewritten. The list starts empty and setAllAggFunctions ignores null, so
     * it is never null. While it is empty, no call is treated as an aggregate and no rewrite
     * happens.
     */
    private List<String> allAggFunctions = new ArrayList<String>();

    /**
     * This flag, stateRetention and updatesOnly reach the template unchanged as STATEFUL,
     * RETENTION_PERIOD and UPDATES_ONLY.
     */
    private boolean enableStateful;
    
    private int stateRetention;
    
    private boolean updatesOnly;

    public SparkGroupCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }

    @Override
    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getTypeEnum")
    public SparkCommandType getTypeEnum() {
        return SparkCommandType.GROUP;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getGroupByExprs")
    public List<MapExpression> getGroupByExprs() {
        return groupByExprs;
    }

    /**
     * Like the other list setters, stores the given list itself rather than a copy, so later
     * changes the caller makes to that list show up here.
     */
    public void setGroupByExprs(List<MapExpression> groupByExprs) {
        this.groupByExprs = groupByExprs;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getGroupByAliases")
    public List<String> getGroupByAliases() {
        return groupByAliases;
    }

    public void setGroupByAliases(List<String> groupByAliases) {
        this.groupByAliases = groupByAliases;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getSimpleAggrEpxrs")
    public List<MapExpression> getSimpleAggrEpxrs() {
        return simpleAggrExprs;
    }

    public void setSimpleAggrExprs(List<MapExpression> simpleAggrExprs) {
        this.simpleAggrExprs = simpleAggrExprs;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getSimpleAggrFuncs")
    public List<String> getSimpleAggrFuncs() {
        return simpleAggrFuncs;
    }

    public void setSimpleAggrFuncs(List<String> simpleAggrFuncs) {
        this.simpleAggrFuncs = simpleAggrFuncs;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getSimpleAggrAliases")
    public List<String> getSimpleAggrAliases() {
        return simpleAggrAliases;
    }

    public void setSimpleAggrAliases(List<String> simpleAggrAliases) {
        this.simpleAggrAliases = simpleAggrAliases;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getComplexAggrExprs")
    public List<MapExpression> getComplexAggrExprs() {
        return complexAggrExprs;
    }

    public void setComplexAggrExprs(List<MapExpression> complexAggrExprs) {
        this.complexAggrExprs = complexAggrExprs;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getComplexAggrAliases")
    public List<String> getComplexAggrAliases() {
        return complexAggrAliases;
    }

    public void setComplexAggrAliases(List<String> complexAggrAliases) {
        this.complexAggrAliases = complexAggrAliases;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getAllAggrExprs")
    public List<MapExpression> getAllAggrExprs() {
        return allAggrExprs;
    }

    public void setAllAggrExprs(List<MapExpression> p_allAggrExprs) {
        allAggrExprs = p_allAggrExprs;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getAllAggrAliases")
    public List<String> getAllAggrAliases() {
        return allAggrAliases;
    }

    public void setAllAggrAliases(List<String> p_allAggrAliases) {
        allAggrAliases = p_allAggrAliases;
    }
    
    /**
     * Prefixes each name with the output schema name and an underscore, keeping the order: with
     * output schema OUT, [AMT, CNT] gives [OUT_AMT, OUT_CNT]. Any exception inside, including one
     * from a null list or a null output schema, is rethrown as a GenerationException with key
     * SparkExpressionCmd.InvalidOutputSchema.
     */
    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkExpressionCmd.getPrefixedTgtAttrNamesDF")
    public List<String> getPrefixedTgtAttrNamesDF(List<String> p_attributeNames) throws GenerationException {
        List<String> prefixedAttrNames = new ArrayList<String>();
        try {
            for (String attrName: p_attributeNames) {
                String prefixedName = getParentScript().getOutputSchema().getName() + "_" +
                    attrName;
                prefixedAttrNames.add(prefixedName);
            }            
            return prefixedAttrNames;
        } catch (Exception e) {
            throw new GenerationException("SparkExpressionCmd.InvalidOutputSchema", e);
        }        
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getDirectMapExprs")
    public List<MapExpression> getDirectMapExprs() {
        return directMapExprs;
    }

    public void setDirectMapExprs(List<MapExpression> directMapExprs) {
        this.directMapExprs = directMapExprs;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getDirectMapAliases")
    public List<String> getDirectMapAliases() {
        return directMapAliases;
    }

    public void setDirectMapAliases(List<String> directMapAliases) {
        this.directMapAliases = directMapAliases;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getHavingCond")
    public MapExpression getHavingCond() {
        return havingCond;
    }

    public void setHavingCond(MapExpression havingCond) {
        this.havingCond = havingCond;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getManualGroupBy")
    public MapExpression getManualGroupBy() {
        return manualGroupBy;
    }

    public void setManualGroupBy(MapExpression p_manualGroupBy) {
        this.manualGroupBy = p_manualGroupBy;
    }

    /**
     * A null argument is ignored and the current list is kept, which keeps allAggFunctions
     * non-null.
     */
    public void setAllAggFunctions(List<String> funcs) {
        if (funcs != null)
            allAggFunctions = funcs;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getAllAggFunctions")
    public List<String> getAllAggFunctions() {
        return allAggFunctions;
    }

    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.isStatefulEnabled")
    public boolean isStatefulEnabled() {
        return enableStateful;
    }

    public void enableStateful(boolean enableStateful) {
        this.enableStateful = enableStateful;
    }
    
    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.isStatefulEnabled")
    public boolean isUpdatesOnlyEnabled() {
        return updatesOnly;
    }
    
    public void enableUpdatesOnly(boolean updatesOnly) {
        this.updatesOnly = updatesOnly;
    }
    
    @SubstitutionAPIMethod (
            descKey="SubstitutionAPIMethod.SparkGroupCmd.getStateRetention")
    public int getStateRetention() {
        return stateRetention;
    }
    
    public void setStateRetention(int stateRetention) {
        this.stateRetention = stateRetention;
    }

    /**
     * Extends the inherited placeholder map with this command's entries. Missing and empty lists
     * both come out as null, so templates need only one test. The having section briefly replaces
     * the input schema's fields and the parent script's two attribute maps, then restores them
     * before the DataFrame entries are built.
     */
    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();        

        // Only the first input schema of the parent script is used.
        SparkSchema inputSchema = getParentScript().getInputSchemas().get(0);
        getParentScript().getOutputSchema();

        // INPUT_FIELD_NAMES        
        List<String> inputFieldNames = null;
        List<String> inputAttrExprs= null;
        // With no input fields, both lists stay null. The having section below then leaves its G
        // bag without child fields.
        if (inputSchema.getFields().size() > 0) {
            inputFieldNames = new ArrayList<String>();
            inputAttrExprs = new ArrayList<String>();
            for (SparkField inputField : inputSchema.getFields()) {
                inputFieldNames.add(inputField.getName());
                // Joins the schema name, an optional prefix and the raw name with underscores.
                // Schema IN with prefix P and raw name X gives IN_P_X; with a null or empty prefix
                // it gives IN_X. The having section renames its cloned fields the same way.
                String inputFieldPrefixedName = (inputField.getPrefix() != null && inputField.getPrefix().length() > 0) ? 
                    (inputSchema.getName() + "_" + inputField.getPrefix() + "_" + inputField.getRawName()) : 
                    (inputSchema.getName() + "_" + inputField.getRawName());
                inputAttrExprs.add(inputFieldPrefixedName);
            }
        }
        placeholderMap.put("INPUT_FIELD_NAMES", inputFieldNames);
        placeholderMap.put("INPUT_ATTR_EXPRS", inputAttrExprs);
        
        // GROUP_BY_EXPRS
        List<MapExpression> groupByExprs = getGroupByExprs();
        List<String> groupByExprTexts = null;
        // A null or empty group-by list gives a null GROUP_BY_EXPRS, not an empty list.
        if (groupByExprs != null && groupByExprs.size() > 0) {
            groupByExprTexts = new ArrayList<String>();
            for (MapExpression groupByExpr: groupByExprs) {
                groupByExprTexts.add(getExprText(null, groupByExpr));
            }
        }
        placeholderMap.put("GROUP_BY_EXPRS", groupByExprTexts);
        
        // GROUP_BY_ALIASES
        List<String> groupByAliases = getGroupByAliases();
        // Empty alias lists are turned into null here and for the other alias lists below, so
        // templates and the COMMA flags treat an empty list the same as an absent one.
        if (groupByAliases != null && groupByAliases.size() == 0)
            groupByAliases = null;
        placeholderMap.put("GROUP_BY_ALIASES", groupByAliases);

        // GROUP_BY_INDICES
        List<Integer> groupByIndices = null;
        // GROUP_BY_INDICES runs from 0 to the alias count minus one, for example [0, 1, 2] for
        // three aliases. COMMA_1, set next, is true exactly when group-by aliases remain after the
        // empty-to-null step.
        if (groupByAliases != null && groupByAliases.size() > 0) {
            groupByIndices = new ArrayList<Integer>();
            for (int i=0; i<groupByAliases.size(); i++)
                groupByIndices.add(i);
        }
        placeholderMap.put("GROUP_BY_INDICES", groupByIndices);

        // COMMA_1
        placeholderMap.put("COMMA_1",  groupByAliases != null);

        // SIMPLE_AGGR_EXPRS
        List<MapExpression> simpleAggrExprs = getSimpleAggrEpxrs();
        List<String> simpleAggrExprTexts = null;
        if (simpleAggrExprs != null && simpleAggrExprs.size() > 0) {
            simpleAggrExprTexts = new ArrayList<String>();
            for (MapExpression simpleAggrExpr: simpleAggrExprs) {
                simpleAggrExprTexts.add(getExprText(null, simpleAggrExpr));
            }
        }
        placeholderMap.put("SIMPLE_AGGR_EXPRS", simpleAggrExprTexts);

        // SIMPLE_AGGR_FUNCS
        List<String> simpleAggrFuncs = getSimpleAggrFuncs();
        if (simpleAggrFuncs != null && simpleAggrFuncs.size() == 0)
            simpleAggrFuncs = null;
        placeholderMap.put("SIMPLE_AGGR_FUNCS", simpleAggrFuncs);

        // SIMPLE_AGGR_ALIASES
        List<String> simpleAggrAliases = getSimpleAggrAliases();
        if (simpleAggrAliases != null && simpleAggrAliases.size() == 0)
            simpleAggrAliases = null;
        // COMMA_2, set next, is true when group-by aliases or simple aggregate aliases remain
        // after the empty-to-null step.
        placeholderMap.put("SIMPLE_AGGR_ALIASES", simpleAggrAliases);

        // COMMA_2
        placeholderMap.put("COMMA_2",  groupByAliases != null || simpleAggrAliases != null);

        // COMPLEX_AGGR_EXPRS
        List<MapExpression> complexAggrExprs = getComplexAggrExprs();
        // Read before the split, because each alias seeds the per-call aliases of its expression.
        List<String> complexAggrAliases = getComplexAggrAliases();
        
        List<String> complexAggrExprTexts = null;
        List<String> complexAggrExprAliases = null;
        List<String> complexAggrFuncs = null;
        // All three result lists stay null when there are no complex aggregates. Otherwise
        // COMPLEX_AGGR_EXPRS and COMPLEX_AGGR_EXPR_ALIASES get one entry per aggregate call found,
        // and COMPLEX_AGGR_FUNCS gets one rewritten text per complex expression.
        if (complexAggrExprs != null && complexAggrExprs.size() > 0) {
            complexAggrExprTexts = new ArrayList<String>();
            complexAggrExprAliases = new ArrayList<String>();
            complexAggrFuncs = new ArrayList<String>();
            // Checked only when assertions are enabled. Without them, fewer aliases than
            // expressions makes get(i) throw, and extra aliases are ignored.
            assert complexAggrAliases.size() == complexAggrExprs.size();
            for (int i=0; i<complexAggrExprs.size(); ++i) {

                // Group the aggregate functions
                AggFuncAndAliasInfos infos = populateAggregateFunctions(complexAggrAliases.get(i), complexAggrExprs.get(i));
                // These three lists run in parallel: index j describes the j-th aggregate call of
                // this expression.
                List<String> funcs = infos.getFuncs();
                List<String> aliases = infos.getAliases();
                List<MapExpression> expressions = infos.getExpressions();
                // The whole expression is rendered once, and its aggregate calls are then
                // rewritten inside this text.
                String wholeExpressionText = getExprText(null, complexAggrExprs.get(i));

                // Map the original expression (i.e. with a set of simple & complex aggregate functions) 
                //   into multiple ones (with only simple aggregat functions) and to rewrite the complex functions
                //   (e.g. func1(1+avg(a),sum(b)) --> (func2(map(lambda row: row.AVG_1, G)), func3(map(lambda row: row.SUM_2, G)))
                Map<String, List<String>> funcToParams= new HashMap<String, List<String>>();
                // For each call, its argument becomes a separate simple aggregate output under the
                // per-call alias. The call's replacement text is queued under a pattern for its
                // function name, so repeated calls of one function share one queue, in call order.
                for (int j=0; j<aliases.size(); ++j) {
                    complexAggrExprTexts.add(getExprText(null, expressions.get(j)));
                    complexAggrExprAliases.add(aliases.get(j));
                    // Matches the function name, an opening parenthesis and everything up to the
                    // first closing parenthesis, capturing the argument. The function name is used
                    // as regex text exactly as given.
                    String funcPattern = String.format("%s\\(([^)]*)\\)", funcs.get(j));
                    if (!funcToParams.containsKey(funcPattern))
                        funcToParams.put(funcPattern, new ArrayList<String>());
                    // Example: complex alias TOTAL with rendered text 1+avg(a)+sum(b), where avg
                    // and sum are aggregate functions, queues avg(map(lambda row: row.TOTAL_0, G))
                    // and sum(map(lambda row: row.TOTAL_1, G)). The loops below then turn the text
                    // into 1+avg(map(lambda row: row.TOTAL_0, G))+sum(map(lambda row: row.TOTAL_1,
                    // G)).
                    String replacement = String.format("%s(map(lambda row: row.%s, G))", funcs.get(j),
                                                       aliases.get(j));
                    funcToParams.get(funcPattern).add(replacement);
                }
                for (String key : funcToParams.keySet()) {
                    Pattern p = Pattern.compile(key);
                    Matcher m = p.matcher(wholeExpressionText);
                    StringBuffer sb = new StringBuffer();
                    int paramIndx = 0;
                    // The n-th match of a function takes the n-th queued replacement. The pairing
                    // is only right if getFunctionCallList lists the calls in the order they
                    // appear in the rendered text.
                    while(m.find()){
                        m.appendReplacement(sb, funcToParams.get(key).get(paramIndx++));
                    }
                    // appendTail copies the text after the last match. The result then feeds the
                    // next function's pattern, so each later rewrite works on the output of the
                    // earlier ones.
                    m.appendTail(sb);
                    wholeExpressionText = sb.toString();
                }

                // One rewritten text per complex expression, in the order of complexAggrExprs.
                complexAggrFuncs.add(wholeExpressionText);
            }
        }
        
        placeholderMap.put("COMPLEX_AGGR_EXPRS", complexAggrExprTexts);
        placeholderMap.put("COMPLEX_AGGR_EXPR_ALIASES", complexAggrExprAliases);
        placeholderMap.put("COMPLEX_AGGR_FUNCS", complexAggrFuncs);

        // COMPLEX_AGGR_ALIASES
        if (complexAggrAliases != null && complexAggrAliases.size() == 0)
            complexAggrAliases = null;
        // COMMA_3, set next, is true when any of the group-by, simple or complex alias lists is
        // still non-null after the empty-to-null step.
        placeholderMap.put("COMPLEX_AGGR_ALIASES", complexAggrAliases);

        // COMMA_3
        placeholderMap.put("COMMA_3",  groupByAliases != null || simpleAggrAliases != null || complexAggrAliases != null);

        // DIRECT_MAP_EXPRS
        List<MapExpression> directMapExprs = getDirectMapExprs();
        List<String> directMapExprTexts = null;
        if (directMapExprs != null && directMapExprs.size() > 0) {
            directMapExprTexts = new ArrayList<String>();
            for (MapExpression directMapExpr: directMapExprs) {
                directMapExprTexts.add(getExprText(null, directMapExpr));
            }
        }
        placeholderMap.put("DIRECT_MAP_EXPRS", directMapExprTexts);

        // DIRECT_MAP_ALIASES
        List<String> directMapAliases = getDirectMapAliases();
        if (directMapAliases != null && directMapAliases.size() == 0)
            directMapAliases = null;
        placeholderMap.put("DIRECT_MAP_ALIASES", directMapAliases);

        // Texts and names are joined in a fixed order: group-by, simple aggregates, split complex
        // aggregates, then direct mappings. A section whose texts are present needs a non-null
        // alias list of the same length, or the names stop lining up with the texts.
        List<String> outputAttrExprTexts = new ArrayList<String>();
        List<String> outputFieldNames = new ArrayList<String>();
        if (groupByExprTexts != null) {
            outputAttrExprTexts.addAll(groupByExprTexts);
            outputFieldNames.addAll(groupByAliases);
        }
        if (simpleAggrExprTexts != null) {
            outputAttrExprTexts.addAll(simpleAggrExprTexts);
            outputFieldNames.addAll(simpleAggrAliases);
        }
        if (complexAggrExprTexts != null) {
            outputAttrExprTexts.addAll(complexAggrExprTexts);
            // Complex aggregates add their per-call aliases, such as TOTAL_0, not the complex
            // alias itself.
            outputFieldNames.addAll(complexAggrExprAliases);
        }
        if (directMapExprTexts != null) {
            outputAttrExprTexts.addAll(directMapExprTexts);
            outputFieldNames.addAll(directMapAliases);
        }
        placeholderMap.put("OUTPUT_ATTR_EXPRS", outputAttrExprTexts);
        placeholderMap.put("OUTPUT_FIELD_NAMES", outputFieldNames);
        
        // GROUP_BY_CLAUSE
        StringBuilder groupByClause = new StringBuilder();
        // Without group-by expressions, the key is the tuple of all of data's values, paired with
        // the row itself.
        if (groupByExprs == null) {
            groupByClause.append("lambda data: (tuple(data.values()), data)");
        } else {
            // With group-by, the key is a tuple of data's attributes named by the group-by
            // aliases. For example, aliases DEPT and REGION give lambda data: ((data.DEPT,
            // data.REGION), data).
            groupByClause.append("lambda data: (");
    
            //FIRST PART: KEY of the returned tuple
            groupByClause.append("(");
    
            boolean isFirst = true;
            // This is reached whenever groupByExprs is non-null, so getGroupByAliases() must then
            // be non-null too.
            for (String groupByAlias: getGroupByAliases()) {
    
                if (isFirst) {
                    isFirst = false;
                } else {
                    groupByClause.append(", ");
                }
    
                groupByClause.append("data.").append(groupByAlias);
            }
    
            groupByClause.append("), data)");
        }
        placeholderMap.put("GROUP_BY_CLAUSE", groupByClause);

        // HAVING_COND
        MapExpression havingCond = getHavingCond();
        String havingCondText = null;
        // The input schema gets two temporary bag fields: first one that holds the group key
        // parts, then one that holds every other input field under prefix G. The original fields
        // and both attribute maps are saved first and set back after rendering. groupByExprs must
        // be non-null here, because its size is read below.
        if (havingCond != null) {
            
           // Store the original input schema structure and input attribute to schema field map
            List<SparkField> originalInputFields = inputSchema.getFields();
            Map<SparkSourceAttribute, SparkField> originalInputAttrToFieldMap = getParentScript().getInputAttrToFieldMap();
            Map<MapAttribute, List<SparkSourceAttribute>> originalInputAttrToSpecMap = getParentScript().getInputAttrToSpecMap();
            
            // Create a new input schema structure and input attribute to schema field map
            // => This is temporary to specificall generate the expression to refer to K and G
            List<SparkField> newFieldsForHavingCond = new ArrayList<SparkField>();            
            // => Create a new "outer" BAG field G
            SparkField newBagGroupField = new SparkField(inputSchema, FieldKind.BAG);
            // Both bags get a null name; only their child fields carry names.
            newBagGroupField.setName(null);
            // => Create a set of new field K[0]
            List<String> groupAttrNames = new ArrayList<String>();
            // A single group-by expression gives a key part named K; several give K[0], K[1] and
            // so on. Each part is tied to the source attribute of its expression's first
            // cross-reference.
            for (int i=0; i<groupByExprs.size(); ++i) {
                SparkField newScalarGroupField = new SparkField(newBagGroupField, FieldKind.SCALAR);
                if (groupByExprs.size() == 1)
                    newScalarGroupField.setRawName("K");
                else                    
                    newScalarGroupField.setRawName("K[" + i + "]");
                
                // Set the attribute mapping
                MapAttribute sourceAttr = null;
                try {
                    sourceAttr = groupByExprs.get(i).getCrossReferences().get(0).getReferencedAttribute();
                } catch (Exception e) {
                    throw new GenerationException("SparkGroupCmd.FailedProcessForTemplate", e);
                }
                // These source attribute names decide which input fields are kept out of the G
                // bag; each name is matched against a field's raw name.
                groupAttrNames.add(sourceAttr.getName());
                newScalarGroupField.setSourceAttrSpec(new SparkSourceAttribute(sourceAttr, null));
                newBagGroupField.addChildField(newScalarGroupField);
            }
            newFieldsForHavingCond.add(newBagGroupField);
            // => Create a new "outer" BAG G[]
            SparkField newBagAllOtherFields = new SparkField(inputSchema, FieldKind.BAG);
            newBagAllOtherFields.setName(null);
            // => Populate fields expect a field(s) belonging to K 
            if (inputFieldNames != null) {
                // The renames and prefix changes are made on fields taken from the clone, not on
                // the fields saved in originalInputFields.
                SparkSchema clonedInputSchema = inputSchema.clone(getParentScript());
                for (SparkField clonedInputField : clonedInputSchema.getFields()) {
                    // => Skip group by attributes
                    if (groupAttrNames.contains(clonedInputField.getRawName()))
                        continue;
                    // => Reset the (prefix+)field name with G and reset the prefix
                    clonedInputField.setName(clonedInputField.getPrefix() != null && clonedInputField.getPrefix().length() > 0 ?
                                             inputSchema.getName() + 
                                             "_" + clonedInputField.getPrefix() + 
                                             "_" + clonedInputField.getRawName() : 
                                             inputSchema.getName() +
                                             "_" + clonedInputField.getRawName());
                    // After the field is renamed to the full underscore-joined name, its prefix is
                    // replaced by G.
                    clonedInputField.setPrefix("G");
                    newBagAllOtherFields.addChildField(clonedInputField);
                }
            }
            newFieldsForHavingCond.add(newBagAllOtherFields);
            // => Temporarily switch the input schema with one with the structure to convert having conditions to
            inputSchema.setFields(newFieldsForHavingCond);
            // => Reset the input attribute to schema field map
            getParentScript().setInputAttrToFieldMap(null);
            // Both attribute maps stay null while the temporary fields are in place; the saved
            // maps are put back afterwards.
            getParentScript().setInputAttrToSpecMap(null);

            // Generate the expression
            havingCondText = getExprText(null, havingCond);
            // Each aggregate call in the rendered text becomes func(map(lambda G: <arg>, G)),
            // applying the function to the argument over every row of the group. For example,
            // sum(x) becomes sum(map(lambda G: x, G)). Each distinct function name is replaced
            // once, since the pattern would match the rewritten call again.
            for (String func : new LinkedHashSet<String>(getAggFuncs(havingCond))) {
                String funcToken = String.format("%s\\(([^)]*)\\)", func);
                String replace = String.format("%s(map(lambda G: $1, G))", func);
                // replaceAll rewrites every occurrence. $1 carries the captured argument, which
                // ends at the first closing parenthesis.
                havingCondText = havingCondText.replaceAll(funcToken, replace);
            }
            
            // Revert the change
            inputSchema.setFields(originalInputFields);
            getParentScript().setInputAttrToFieldMap(originalInputAttrToFieldMap);
            getParentScript().setInputAttrToSpecMap(originalInputAttrToSpecMap);
        }
        // HAVING_COND is null when no having condition is set.
        placeholderMap.put("HAVING_COND", havingCondText);
                
        
        // Windowing
        placeholderMap.put("WINDOWING", getStreamEnableWindowing());

        // Stateful 
        placeholderMap.put("STATEFUL", isStatefulEnabled());
        placeholderMap.put("RETENTION_PERIOD", getStateRetention());
        placeholderMap.put("UPDATES_ONLY", isUpdatesOnlyEnabled());

        // Unqualified expressions are used when SQL expressions are enabled
        boolean qualified = true;
        if(useSQLExpressions()) qualified = false;
        // The DataFrame entries use getAllAggrExprs and getAllAggrAliases rather than the split
        // lists. ATTRNAMES_DF gets each alias prefixed with the output schema name and an
        // underscore.
        placeholderMap.put("ATTREXPRS_DF", convertExprsDF(null, getAllAggrExprs(), false, qualified));
        placeholderMap.put("ATTRNAMES_DF", getPrefixedTgtAttrNamesDF(getAllAggrAliases()));



        // GROUP_BY_EXPRS
        List<MapExpression> groupByExprsDF = getGroupByExprs();
        List<String> groupByExprTextsDF  = null;
        // A null or empty group-by list leaves GROUP_BY_EXPRS_DF null. Unlike HAVING_COND above,
        // HAVING_COND_DF is rendered against the unchanged input schema.
        if (groupByExprsDF != null && groupByExprsDF.size() > 0) {
            groupByExprTextsDF = convertExprsDF(null, groupByExprsDF, false, qualified);
        }
        placeholderMap.put("GROUP_BY_EXPRS_DF", groupByExprTextsDF);   
        // HAVING_COND
        MapExpression havingCondDF = getHavingCond();
        String havingCondTextsDF = null;
        if (havingCondDF != null) {
            // Generate the expression
            havingCondTextsDF = getExprTextDF(null, havingCondDF, false, qualified);
        }       
        placeholderMap.put("HAVING_COND_DF", havingCondTextsDF);

        // MANUAL_GROUP_BY_DF is null unless a manual group-by expression was set.
        MapExpression manualGrouByDF = getManualGroupBy();
        String manualGrouByTextsDF = null;
        if (manualGrouByDF != null) {
            // Generate the expression
            manualGrouByTextsDF = getExprTextDF(null, manualGrouByDF, false, qualified);
        }       
        placeholderMap.put("MANUAL_GROUP_BY_DF", manualGrouByTextsDF);


        return placeholderMap;
    }
    
    @Override
    protected SparkCommand createNewCommand() {
        // Returns a command with default state, bound to the same template utilities and physical
        // node, which copyFrom can then fill.
        return new SparkGroupCmd(getTemplateUtils(), getPhysicalNode());
    }

    @Override
    protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException {
        // When the source is not a SparkGroupCmd nothing is copied, not even the inherited state.
        if (fromCmd instanceof SparkGroupCmd) {
            super.copyFrom(fromCmd, deep);

            SparkGroupCmd fromSparkGroupCmd = (SparkGroupCmd)fromCmd;
            // Shallow copy: each list field references the source's own list, so changes to a list
            // in one command show up in the other.
            if (!deep) {
                this.setGroupByExprs(fromSparkGroupCmd.getGroupByExprs());
                this.setGroupByAliases(fromSparkGroupCmd.getGroupByAliases());
                this.setSimpleAggrExprs(fromSparkGroupCmd.getSimpleAggrEpxrs());
                this.setSimpleAggrFuncs(fromSparkGroupCmd.getSimpleAggrFuncs());
                this.setSimpleAggrAliases(fromSparkGroupCmd.getSimpleAggrAliases());
                this.setComplexAggrExprs(fromSparkGroupCmd.getComplexAggrExprs());
                this.setComplexAggrAliases(fromSparkGroupCmd.getComplexAggrAliases());
                this.setAllAggrExprs(fromSparkGroupCmd.getAllAggrExprs());
                this.setAllAggrAliases(fromSparkGroupCmd.getAllAggrAliases());
                this.setDirectMapExprs(fromSparkGroupCmd.getDirectMapExprs());
                this.setDirectMapAliases(fromSparkGroupCmd.getDirectMapAliases());
                this.setHavingCond(fromSparkGroupCmd.getHavingCond());
                this.setManualGroupBy(fromSparkGroupCmd.getManualGroupBy());
                this.enableStateful(fromSparkGroupCmd.isStatefulEnabled());
                this.enableUpdatesOnly(fromSparkGroupCmd.isUpdatesOnlyEnabled());
                this.setStateRetention(fromSparkGroupCmd.getStateRetention());
                this.setAllAggFunctions(fromSparkGroupCmd.getAllAggFunctions());
            } else { 
                // Clone the collections
                List<MapExpression> clonedGroupByExprs = null;
                // Deep copy: each non-null list is copied into a new ArrayList and null stays
                // null. The MapExpression elements and the having and manual group-by expressions
                // are still shared with the source.
                if (fromSparkGroupCmd.getGroupByExprs() != null) {
                    clonedGroupByExprs = new ArrayList<MapExpression>();
                    clonedGroupByExprs.addAll(fromSparkGroupCmd.getGroupByExprs());
                }
                this.setGroupByExprs(clonedGroupByExprs);
                List<String> clonedGroupByAliases = null;
                if (fromSparkGroupCmd.getGroupByAliases() != null) {
                    clonedGroupByAliases = new ArrayList<String>();
                    clonedGroupByAliases.addAll(fromSparkGroupCmd.getGroupByAliases());
                }
                this.setGroupByAliases(clonedGroupByAliases);
                List<MapExpression> clonedSimpleAggrEXprs = null;
                if (fromSparkGroupCmd.getSimpleAggrEpxrs() != null) {
                    clonedSimpleAggrEXprs = new ArrayList<MapExpression>();
                    clonedSimpleAggrEXprs.addAll(fromSparkGroupCmd.getSimpleAggrEpxrs());
                }
                this.setSimpleAggrExprs(clonedSimpleAggrEXprs);
                List<String> clonedSimpleAggrFuncs = null;
                if (fromSparkGroupCmd.getSimpleAggrFuncs() != null) {
                    clonedSimpleAggrFuncs = new ArrayList<String>();
                    clonedSimpleAggrFuncs.addAll(fromSparkGroupCmd.getSimpleAggrFuncs());
                }
                this.setSimpleAggrFuncs(clonedSimpleAggrFuncs);
                List<String> clonedSimpleAggrAliases = null;
                if (fromSparkGroupCmd.getSimpleAggrAliases() != null) {
                    clonedSimpleAggrAliases = new ArrayList<String>();
                    clonedSimpleAggrAliases.addAll(fromSparkGroupCmd.getSimpleAggrAliases());
                }
                this.setSimpleAggrAliases(clonedSimpleAggrAliases);
                List<MapExpression> clonedComplexAggrExprs = null;
                if (fromSparkGroupCmd.getComplexAggrExprs() != null) {
                    clonedComplexAggrExprs = new ArrayList<MapExpression>();
                    clonedComplexAggrExprs.addAll(fromSparkGroupCmd.getComplexAggrExprs());
                }
                this.setComplexAggrExprs(clonedComplexAggrExprs);
                List<String> clonedComplexAggrAliases = null;
                if (fromSparkGroupCmd.getComplexAggrAliases() != null) {
                    clonedComplexAggrAliases = new ArrayList<String>();
                    clonedComplexAggrAliases.addAll(fromSparkGroupCmd.getComplexAggrAliases());
                }
                this.setComplexAggrAliases(clonedComplexAggrAliases);
                List<MapExpression> clonedAllAggrExprs = null;
                if (fromSparkGroupCmd.getAllAggrExprs() != null) {
                    clonedAllAggrExprs = new ArrayList<MapExpression>();
                    clonedAllAggrExprs.addAll(fromSparkGroupCmd.getAllAggrExprs());
                }
                this.setAllAggrExprs(clonedAllAggrExprs);
                List<String> clonedAllAggrAliases = null;
                if (fromSparkGroupCmd.getAllAggrAliases() != null) {
                    clonedAllAggrAliases = new ArrayList<String>();
                    clonedAllAggrAliases.addAll(fromSparkGroupCmd.getAllAggrAliases());
                }
                this.setAllAggrAliases(clonedAllAggrAliases);
                List<MapExpression> clonedDirectMapExprs = null;
                if (fromSparkGroupCmd.getDirectMapExprs() != null) {
                    clonedDirectMapExprs = new ArrayList<MapExpression>();
                    clonedDirectMapExprs.addAll(fromSparkGroupCmd.getDirectMapExprs());
                }
                this.setDirectMapExprs(clonedDirectMapExprs);
                List<String> clonedDirectMapAliases = null;
                if (fromSparkGroupCmd.getDirectMapAliases() != null) {
                    clonedDirectMapAliases = new ArrayList<String>();
                    clonedDirectMapAliases.addAll(fromSparkGroupCmd.getDirectMapAliases());
                }
                this.setDirectMapAliases(clonedDirectMapAliases);
                // The source's function list is never null, so this branch always copies it. A
                // null would be ignored by setAllAggFunctions, and the target would keep its own
                // list.
                List<String> clonedAllFuns = null;
                if (fromSparkGroupCmd.getAllAggFunctions() != null) {
                    clonedAllFuns = new ArrayList<String>();
                    clonedAllFuns.addAll(fromSparkGroupCmd.getAllAggFunctions());
                }
                this.setAllAggFunctions(clonedAllFuns);
                // Set the scalar properties
                this.setHavingCond(fromSparkGroupCmd.getHavingCond());
                this.setManualGroupBy(fromSparkGroupCmd.getManualGroupBy());
                this.enableStateful(fromSparkGroupCmd.isStatefulEnabled());
                this.enableUpdatesOnly(fromSparkGroupCmd.isUpdatesOnlyEnabled());
                this.setStateRetention(fromSparkGroupCmd.getStateRetention());
            }
        }
    }

    @Override
    protected boolean isSelector() {
        return false;
    }    
    
    @Override
    protected boolean isDecorator() {
        return true;
    }

    /**
     * Returns the name of each call in the expression whose function is in allAggFunctions, in
     * getFunctionCallList order. Repeats are kept, so a function called twice appears twice. Any
     * exception while reading the calls is rethrown as a GenerationException.
     */
    private List<String> getAggFuncs(MapExpression expression) throws GenerationException {
        List<String> aggFuncs = new ArrayList<String>();
        try {
            List<FunctionCallInfo> funcs = expression.getFunctionCallList();
            for (FunctionCallInfo func : funcs)
                if (allAggFunctions.contains(func.getFunctionName()))
                    aggFuncs.add(func.getFunctionName());
        } catch (Exception e) {
            throw new GenerationException("SparkGroupCmd.FailedProcessForTemplate", e);
        } 
        return aggFuncs;
    }

   /**
    * Records one entry per aggregate call: its function name, an alias made of the given alias, an
    * underscore and a counter, and a new expression owned by the same attribute whose text is the
    * call's first argument. The counter only advances on aggregate calls, so for alias TOTAL and
    * 1+avg(a)+sum(b) this gives (avg, TOTAL_0, a) and (sum, TOTAL_1, b). Calls to other functions
    * are skipped, and any exception is rethrown as a GenerationException.
    */
   private AggFuncAndAliasInfos populateAggregateFunctions(String alias, MapExpression expression) throws GenerationException {
        int index = 0;
        AggFuncAndAliasInfos infos = new AggFuncAndAliasInfos();
        try {
            MapAttribute attr =  expression.getOwningAttribute();
            List<FunctionCallInfo> funcs = expression.getFunctionCallList();
            for (FunctionCallInfo func : funcs)
                if (allAggFunctions.contains(func.getFunctionName())) {
                    // Aggregate calls are expected to take exactly one argument. Only the first
                    // parameter is used, and the check runs only when assertions are enabled.
                    assert func.getParameterCount() == 1;
                    infos.addInfo(func.getFunctionName(), alias + "_" + index++, new MapExpression(attr, 
                        func.getParameterNodes().get(0).getText()));
                }            
        } catch (Exception e) {
            throw new GenerationException("SparkGroupCmd.FailedProcessForTemplate", e);
        }
        return infos;
    }
   
    /**
     * Three parallel lists that addInfo keeps in step, so one index identifies one aggregate call.
     * The getters return the live lists.
     */
    private static class AggFuncAndAliasInfos {
        private List<String> funcs = new ArrayList<String>();
        private List<String> aliases = new ArrayList<String>();
        private List<MapExpression> expressions = new ArrayList<MapExpression>();

        public void addInfo(String function, String alias, MapExpression expression) {
            funcs.add(function);
            aliases.add(alias);
            expressions.add(expression);
        }
        
        public List<String> getFuncs() {
            return funcs;
        }
        
        public List<String> getAliases() {
            return aliases;
        }
        
        public List<MapExpression> getExpressions() {
            return expressions;
        }
    }
}
