/*
 * Generates the Pig GROUP step for an aggregate component of a mapping. At construction, every
 * output attribute with a non-blank expression is sorted into one of four groups: group-by, simple
 * aggregate, complex aggregate or direct map. The optional having condition is stored alongside
 * them. getSortedOutputAttributes and calculateOutputSchema lay out output fields in that same
 * group order and fold the direct-mapped fields into one trailing bag field. getPlaceholderMap
 * then renders the pre-group projection, the group clause, the post-group projection and the
 * having filter as template placeholder strings. Within each group the attribute, expression,
 * alias and, for aggregates, function lists are index-aligned, so they must always change
 * together.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.AggregateComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * Holds the classified attributes of one aggregate component and turns them into placeholder
 * values for the GROUP command template.
 */
public class PigGroupCmd extends PigCommand {
    
    /**
     * Group-by attributes; addGroupByAttr appends to this list, groupByExprs and groupByAliases
     * together, so index i in all three describes the same attribute.
     */
    private List<MapAttribute> groupByAttrs = new ArrayList<MapAttribute>();
    private List<MapExpression> groupByExprs = new ArrayList<MapExpression>();
    private List<String> groupByAliases = new ArrayList<String>();
    /**
     * Simple aggregates: the attribute, its function name, its argument expression with the outer
     * function removed, and its alias, all appended together by addSimpleAggrAttr.
     */
    private List<MapAttribute> simpleAggrAttrs = new ArrayList<MapAttribute>();
    private List<String> simpleAggrFuncs =  new ArrayList<String>();
    private List<MapExpression> simpleAggrExprs = new ArrayList<MapExpression>();
    private List<String> simpleAggrAliases = new ArrayList<String> ();
    /**
     * Complex aggregates, kept like the simple ones; they differ only in that the first function
     * argument has more than one child node in the parse tree.
     */
    private List<MapAttribute> complexAggrAttrs = new ArrayList<MapAttribute>();
    private List<String> complexAggrFuncs =  new ArrayList<String>();
    private List<MapExpression> complexAggrExprs = new ArrayList<MapExpression>();
    private List<String> complexAggrAliases = new ArrayList<String> ();
    /**
     * Attributes mapped directly, outside both grouping and aggregation; their values end up in a
     * nested bag of the output.
     */
    private List<MapAttribute> directMapAttrs = new ArrayList<MapAttribute>();
    private List<MapExpression> directMapExprs = new ArrayList<MapExpression>();
    private List<String> directMapAliases = new ArrayList<String> ();
    /**
     * Null both when the component has no having condition and when its text is blank, so later
     * code only needs a null check.
     */
    private MapExpression havingCond = null;
    /**
     * Passed to the template as USE_COLLECTED; init never sets it, only the setter and copyFrom
     * do.
     */
    private boolean useCollected = false;
    private String partitionerClass;
    /**
     * Only values above 1 are passed on as PARALLEL_DEGREE; 1 or less leaves that placeholder
     * null.
     */
    private int parallelDegree = 1;
        
    /**
     * init runs here, so a freshly built instance already holds the full classification of the
     * physical node's attributes.
     */
    public PigGroupCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) throws GenerationException {
        super(templateUtils, physicalNode);
        init();
    }
    
    /**
     * Classifies the logical connector point's attributes and reads the having condition. Checks
     * run in a fixed order: isGroupFunction "YES" wins first, then any aggregate function in the
     * expression, then "AUTO", and anything left is direct-mapped. Because the aggregate test
     * comes before the AUTO test, an AUTO attribute whose expression is MAX(ABC.EMP_ID) becomes an
     * aggregate, not a group-by key.
     */
    private void init() throws GenerationException {
        List<MapAttribute> attributes = null;
        try {
            // Any failure to reach the attributes is rethrown as a GenerationException with the
            // cause kept.
            attributes = getPhysicalNode().getLogicalConnectorPoint().getAttributes();
        } 
        catch (Exception e1) {
            throw new GenerationException("Failed to retrieve attributes of aggregate component.", e1);
        }
        for (MapAttribute attr : attributes) {
            MapExpression expr = attr.getExpression();
            // Attributes with a null or blank expression are skipped entirely, so they land in no
            // list and therefore get no output field.
            if (expr != null && expr.getText() != null && expr.getText().trim().length() != 0) {        
                String isGroupByAttr = attr.isGroupFunction();
                if ("YES".equals(isGroupByAttr)) {
                    //Normal group by
                    addGroupByAttr(attr);
                    continue;
                }
                boolean aggrFuncFound = false;
                try {
                    //An expression containing an aggregate function (like MAX(ABC.EMP_ID)) becomes an aggregate attribute
                    aggrFuncFound = expr.containsAggregationFunction(null);
                } 
                catch (Exception e2) {
                    throw new GenerationException("Failed searching for aggregate function in expression: " + expr.getText(), e2);
                } 
                if (aggrFuncFound) {
                    categorizeAggrAttr(attr, expr);
                    continue;
                }
                if ("AUTO".equals(isGroupByAttr)) {
                    //Example: CHR(\"9\")
                    addGroupByAttr(attr);
                    continue;
                }
                //Direct mapping outside group by and aggregate functions.
                //Example: SUP_EMP.LAST_NAME
                addDirectMapAttr(attr);
            }
        }
        
        // The logical component's delegate is cast to AggregateComponent inside the try, so a
        // failed cast is also reported as a GenerationException.
        try {
            AggregateComponent aggrComp = (AggregateComponent) getPhysicalNode().getLogicalComponent().getDelegate();
            havingCond = aggrComp.getHaving();
            if (havingCond != null && (havingCond.getText() == null || havingCond.getText().trim().length() == 0)) {
                havingCond = null;
            }
        }
        catch (Exception e3) {
            throw new GenerationException("Failed to retrieve having condition for aggregate component", e3);
        }
    }
    
    /**
     * Splits an aggregate expression into its function name and its argument text. After
     * flattening free-form nodes and dropping whitespace-only string nodes, exactly one node must
     * remain and it must be a function call; any other top-level node makes the expression
     * invalid. The result is simple when the call has no parameters or its first parameter has at
     * most one child node; otherwise it is complex.
     */
    private void categorizeAggrAttr(MapAttribute attr, MapExpression expr) throws GenerationException {
        boolean isSimpleAggr = true;
        ExpressionNode topNode = null;
        try {
            topNode = expr.getParseTree();
        } catch (Exception e3) {
            throw new GenerationException("Failed to get parse tree for expression: " + expr.getText());
        }
        // Whitespace-only string nodes are filtered out so that spacing around the call does not
        // count as an extra node in the size check below.
        List<ExpressionNode> childNodes = new ArrayList<ExpressionNode>();
        for (ExpressionNode childNode : flattenChildNodes(topNode)) {
            if ((childNode instanceof StringNode) && (childNode.getText().trim().length() == 0)) {
                continue;
            }
            childNodes.add(childNode);
        }
        if ((childNodes == null) || (childNodes.size() != 1) || (!(childNodes.get(0) instanceof FunctionNode))) {
            throw new GenerationException("Invalid aggregation expression: " + expr.getText());
        }
        FunctionNode func = (FunctionNode) childNodes.get(0);
        List<ExpressionNode> paramNodes = func.getParameters().getExpressions();
        if (paramNodes.size() == 0) {
            isSimpleAggr = true;
        } 
        else {
            // Only the first parameter is inspected, and only by its number of children:
            // MAX(ABC.EMP_ID) counts as simple, while SUM((EMP_ID * 2)) counts as complex.
            List<ExpressionNode> firstParamNodeComponents = (paramNodes.get(0)).getChildren();
            isSimpleAggr = ((firstParamNodeComponents == null) || (firstParamNodeComponents.size() <= 1));
        }
        
        String exprText = expr.getText();
        // Strips the outer call by taking the text between the first "(" and the last ")":
        // "SUM((EMP_ID * 2))" becomes "(EMP_ID * 2)" and "MAX(ABC.EMP_ID)" becomes "ABC.EMP_ID".
        exprText = exprText.substring(exprText.indexOf("(") + 1, exprText.lastIndexOf(")")); 
        MapExpression exprWithoutAggrFunc = null;
        try {
            // The stripped text becomes a new expression bound to the same attribute, which the
            // pre-group projection evaluates under the attribute's alias.
            exprWithoutAggrFunc = new MapExpression(attr, exprText);
        } 
        catch (Exception e4) {
            throw new GenerationException("Fail to create expression for: " + exprText, e4);
        }
        if (isSimpleAggr) {
            addSimpleAggrAttr(attr, func.getName(), exprWithoutAggrFunc);
        } else {
            //SUM((EMP_ID * 2))
            addComplexAggrAttr(attr, func.getName(), exprWithoutAggrFunc);
        }
    }

    /**
     * Returns the node's children in order, recursively replacing any FreeFormExpression child
     * with its own flattened children. The node passed in is never itself replaced, only its
     * descendants.
     */
    private List<ExpressionNode> flattenChildNodes(ExpressionNode node) {
        List<ExpressionNode> result = new ArrayList<>();
        for (ExpressionNode child : node.getChildren()) {
            if (child instanceof FreeFormExpression) {
                result.addAll(flattenChildNodes(child));
            }
            else {
                result.add(child);
            }
        }
        return result;
    }
    
    /**
     * The alias is the attribute name; the same pattern holds for the other add methods, so output
     * field names match attribute names.
     */
    private void addGroupByAttr(MapAttribute attr) {
        groupByAttrs.add(attr);
        groupByExprs.add(attr.getExpression());
        groupByAliases.add(attr.getName());
    }
    
    private void addDirectMapAttr(MapAttribute attr) {
        directMapAttrs.add(attr);
        directMapExprs.add(attr.getExpression());
        directMapAliases.add(attr.getName());
    }
    
    private void addSimpleAggrAttr(MapAttribute attr, String aggrFunc, MapExpression exprWithoutAggrFunc) {
        simpleAggrAttrs.add(attr);
        simpleAggrFuncs.add(aggrFunc);
        simpleAggrExprs.add(exprWithoutAggrFunc); 
        simpleAggrAliases.add(attr.getName());
    }
    
    private void addComplexAggrAttr(MapAttribute attr, String aggrFunc, MapExpression exprWithoutAggrFunc) {
        complexAggrAttrs.add(attr);
        complexAggrFuncs.add(aggrFunc);
        complexAggrExprs.add(exprWithoutAggrFunc); 
        complexAggrAliases.add(attr.getName());
    }
    
    @Override
    public PigCommandType getTypeEnum() {
        return PigCommandType.GROUP;
    }
    
    public List<MapAttribute> getGroupByAttrs() {
        return groupByAttrs;
    }

    /**
     * Replaces the list by reference; the caller must keep it the same length and order as the
     * matching expression and alias lists.
     */
    public void setGroupByAttrs(List<MapAttribute> groupByAttrs) {
        this.groupByAttrs = groupByAttrs;
    }

    public List<MapExpression> getGroupByExprs() {
        return groupByExprs;
    }

    public void setGroupByExprs(List<MapExpression> groupByExprs) {
        this.groupByExprs = groupByExprs;
    }

    public List<String> getGroupByAliases() {
        return groupByAliases;
    }

    public void setGroupByAliases(List<String> groupByAliases) {
        this.groupByAliases = groupByAliases;
    }

    public List<MapAttribute> getSimpleAggrAttrs() {
        return simpleAggrAttrs;
    }

    public void setSimpleAggrAttrs(List<MapAttribute> simpleAggrAttrs) {
        this.simpleAggrAttrs = simpleAggrAttrs;
    }

    public List<String> getSimpleAggrFuncs() {
        return simpleAggrFuncs;
    }

    public void setSimpleAggrFuncs(List<String> simpleAggrFuncs) {
        this.simpleAggrFuncs = simpleAggrFuncs;
    }

    /**
     * Returns the live list that getPlaceholderMap and copyFrom read for simple aggregate
     * expressions.
     */
    public List<MapExpression> getSimpleAggrEpxrs() {
        return simpleAggrExprs;
    }

    public void setSimpleAggrExprs(List<MapExpression> simpleAggrExprs) {
        this.simpleAggrExprs = simpleAggrExprs;
    }

    public List<String> getSimpleAggrAliases() {
        return simpleAggrAliases;
    }

    public void setSimpleAggrAliases(List<String> simpleAggrAliases) {
        this.simpleAggrAliases = simpleAggrAliases;
    }

    public List<MapAttribute> getComplexAggrAttrs() {
        return complexAggrAttrs;
    }

    public void setComplexAggrAttrs(List<MapAttribute> complexAggrAttrs) {
        this.complexAggrAttrs = complexAggrAttrs;
    }

    public List<String> getComplexAggrFuncs() {
        return complexAggrFuncs;
    }

    public void setComplexAggrFuncs(List<String> complexAggrFuncs) {
        this.complexAggrFuncs = complexAggrFuncs;
    }

    public List<MapExpression> getComplexAggrExprs() {
        return complexAggrExprs;
    }

    public void setComplexAggrExprs(List<MapExpression> complexAggrExprs) {
        this.complexAggrExprs = complexAggrExprs;
    }

    public List<String> getComplexAggrAliases() {
        return complexAggrAliases;
    }

    public void setComplexAggrAliases(List<String> complexAggrAliases) {
        this.complexAggrAliases = complexAggrAliases;
    }

    public List<MapAttribute> getDirectMapAttrs() {
        return directMapAttrs;
    }

    public void setDirectMapAttrs(List<MapAttribute> directMapAttrs) {
        this.directMapAttrs = directMapAttrs;
    }

    public List<MapExpression> getDirectMapExprs() {
        return directMapExprs;
    }

    public void setDirectMapExprs(List<MapExpression> directMapExprs) {
        this.directMapExprs = directMapExprs;
    }

    public List<String> getDirectMapAliases() {
        return directMapAliases;
    }

    public void setDirectMapAliases(List<String> directMapAliases) {
        this.directMapAliases = directMapAliases;
    }

    public MapExpression getHavingCond() {
        return havingCond;
    }

    public void setHavingCond(MapExpression havingCond) {
        this.havingCond = havingCond;
    }

    public boolean isUseCollected() {
        return useCollected;
    }

    public void setUseCollected(boolean useCollected) {
        this.useCollected = useCollected;
    }

    public String getPartitionerClass() {
        return partitionerClass;
    }

    public void setPartitionerClass(String partitionerClass) {
        this.partitionerClass = partitionerClass;
    }

    public int getParallelDegree() {
        return parallelDegree;
    }

    public void setParallelDegree(int parallelDegree) {
        this.parallelDegree = parallelDegree;
    }

    /**
     * Output order is group-by, simple aggregate, complex aggregate, then direct map. The
     * SRC_PREGROUP_STR and TGT_POSTGROUP_STR text in getPlaceholderMap follows the same order.
     * calculateOutputSchema depends on the direct-map fields being last.
     */
    @Override
    protected List<MapAttribute> getSortedOutputAttributes(MapConnectorPoint outputConnectorPoint) throws AdapterException, MappingException {
        List<MapAttribute> result = new ArrayList<MapAttribute>();
        //The order of fields in the output schema has to match the pattern defined in getPlaceholderMap()
        result.addAll(groupByAttrs);
        result.addAll(simpleAggrAttrs);
        result.addAll(complexAggrAttrs);
        result.addAll(directMapAttrs);
        return result;
    }
    
    /**
     * Takes the parent's schema and, when there are direct-mapped fields, moves its last
     * numDirectMapFields fields into one new bag field appended at the end. For example, a schema
     * of five fields with two direct-mapped ones gives firstDirectMapFieldIdx 3. Fields 3 and 4
     * then move into the bag, which becomes the new field 3.
     */
    @Override
    public PigSchema calculateOutputSchema() throws GenerationException {
        PigSchema result = super.calculateOutputSchema();
        int numDirectMapFields = getDirectMapAliases().size();
        if (numDirectMapFields > 0) {
            PigField directMapField = new PigField(result, PigField.PigFieldKind.BAG);
            PigSchema inputSchema = getParentScript().getInputSchemas().get(0);
            Set<String> tgtFieldAliases = new HashSet<String>();
            tgtFieldAliases.addAll(getGroupByAliases());
            tgtFieldAliases.addAll(getSimpleAggrAliases());
            tgtFieldAliases.addAll(getComplexAggrAliases());
            // The bag is named after the input schema, with a numeric suffix when that name
            // clashes with a target alias: input "SRC" with an alias "SRC" already present yields
            // "SRC0".
            String directMapFieldName = getUniqueName(inputSchema.getName(), tgtFieldAliases);
            directMapField.setName(directMapFieldName);
            int firstDirectMapFieldIdx = result.getFields().size() - numDirectMapFields;
            for (int i = 0; i < numDirectMapFields; i++) {
                // Removing repeatedly at the same index works because each removal shifts the next
                // direct-map field down into that slot.
                PigField directMapChildField = result.removeField(firstDirectMapFieldIdx);
                directMapField.addChildField(directMapChildField);
            }
            result.addField(directMapField);
        }
        return result;
    }
    
    /**
     * Builds the GROUP-specific placeholders on top of the parent's map. SRC_PREGROUP_STR is the
     * projection before grouping. GROUP_BY_CLAUSE is the grouping key. TGT_POSTGROUP_STR is the
     * projection after grouping. HAVING_COND and OUTPUT_SCHEMA_STR cover filtering, and the
     * remaining keys carry execution settings. The p1..p4 flags record whether an earlier segment
     * wrote text, so a comma goes only between non-empty segments.
     */
    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();
        PigSchema inputSchema = getParentScript().getInputSchemas().get(0);

        //Process SRC_PREGROUP_STR
        StringBuilder srcPreGroupStr = new StringBuilder();
        boolean p1IsEmpty = true;
        MapExpression havingCond = getHavingCond();
        // With a having condition, every input field is also projected under the name
        // <schema>_<field>, so the condition can refer to the raw source values after grouping.
        // For example, field ZIPCD of schema ovs becomes "ZIPCD as ovs_ZIPCD".
        if (havingCond != null) {
            //Add all source fields, prefixed with the input schema name, for use by the having condition
            for (int i = 0; i < inputSchema.getFields().size(); i++) {
                if (i > 0) {
                    srcPreGroupStr.append(", ");
                }
                PigField inputField = inputSchema.getFields().get(i);
                srcPreGroupStr.append(inputField.getName()).append(" as ");
                srcPreGroupStr.append(inputSchema.getName()).append("_").append(inputField.getName());
            }
            // An input schema with no fields leaves p1IsEmpty true, so no leading comma is written
            // before the group-by segment.
            p1IsEmpty = inputSchema.getFields().size() == 0;
        } 
        
        boolean p2IsEmpty = true;
        List<MapExpression> groupByExprs = getGroupByExprs();
        List<String> groupByAliases = getGroupByAliases();
        
        if (groupByExprs != null && groupByExprs.size() > 0) {
            //Add group by attributes
            if (!p1IsEmpty) {
                srcPreGroupStr.append(", ");
            }
            for (int i = 0; i < groupByExprs.size(); i++) {
                if (i > 0) {
                    srcPreGroupStr.append(", ");
                }
                // Each group-by expression is evaluated before grouping and renamed to its alias,
                // so the group clause below refers only to aliases.
                srcPreGroupStr.append(getExprText(null, groupByExprs.get(i))).append(" as ").append(groupByAliases.get(i));
            }
            p2IsEmpty = groupByExprs.size() == 0;
        } 
        
        boolean p3IsEmpty = true;
        List<MapExpression> simpleAggrExprs = getSimpleAggrEpxrs();
        List<String> simpleAggrAliases = getSimpleAggrAliases();
        if (simpleAggrExprs != null && simpleAggrExprs.size() > 0) {
            //Add simple aggregate attributes
            if (!p1IsEmpty || !p2IsEmpty) {
                srcPreGroupStr.append(", ");
            }
            for (int i = 0; i < simpleAggrExprs.size(); i++) {
                if (i > 0) {
                    srcPreGroupStr.append(", ");
                }
                // For aggregates only the stripped argument is projected here; the aggregate
                // function itself is applied after grouping in TGT_POSTGROUP_STR.
                srcPreGroupStr.append(getExprText(null, simpleAggrExprs.get(i))).append(" as ").append(simpleAggrAliases.get(i));
            }
            p3IsEmpty = simpleAggrExprs.size() == 0;
        } 
        
        boolean p4IsEmpty = true;
        List<MapExpression> complexAggrExprs = getComplexAggrExprs();
        List<String> complexAggrAliases = getComplexAggrAliases();
        if (complexAggrExprs != null && complexAggrExprs.size() > 0) {
            //Add complex aggregate attributes
            if (!p1IsEmpty || !p2IsEmpty || !p3IsEmpty) {
                srcPreGroupStr.append(", ");
            }
            for (int i = 0; i < complexAggrExprs.size(); i++) {
                if (i > 0) {
                    srcPreGroupStr.append(", ");
                }
                srcPreGroupStr.append(getExprText(null, complexAggrExprs.get(i))).append(" as ").append(complexAggrAliases.get(i));
            }
            p4IsEmpty = complexAggrExprs.size() == 0;
        } 
        
        List<MapExpression> directMapExprs = getDirectMapExprs();
        List<String> directMapAliases = getDirectMapAliases();
        if (directMapExprs != null && directMapExprs.size() > 0) {
            //Add direct mapped attributes
            if (!p1IsEmpty || !p2IsEmpty || !p3IsEmpty || !p4IsEmpty) {
                srcPreGroupStr.append(", ");
            }
            for (int i = 0; i < directMapExprs.size(); i++) {
                if (i > 0) {
                    srcPreGroupStr.append(", ");
                }
                srcPreGroupStr.append(getExprText(null, directMapExprs.get(i))).append(" as ").append(directMapAliases.get(i));
            }
        }
        
        placeholderMap.put("SRC_PREGROUP_STR", srcPreGroupStr.toString());

        //Process GROUP_BY_CLAUSE
        StringBuilder groupByClause = new StringBuilder();
        // No keys gives "all", grouping every row together. One key EMP gives "by EMP", and keys A
        // and B give "by (A, B)".
        if (groupByExprs.size() == 0) {
            groupByClause.append("all");
        }
        else if (groupByExprs.size() == 1) {
            groupByClause.append("by ");
            groupByClause.append(groupByAliases.get(0));
        }
        else {
            groupByClause.append("by ");
            groupByClause.append("(");
            boolean isFirst = true;
            for (String groupByAlias : groupByAliases) {
                if (isFirst) {
                    isFirst = false;
                }
                else {
                    groupByClause.append(", ");
                }
                groupByClause.append(groupByAlias);
            }
            groupByClause.append(")");
        }
        placeholderMap.put("GROUP_BY_CLAUSE", groupByClause.toString());

        //Process TGT_POSTGROUP_STR
        StringBuilder tgtPostGroupStr = new StringBuilder();
        Set<String> tgtFieldAliases = new HashSet<String>();
        p1IsEmpty = true;
        if (groupByExprs != null && groupByExprs.size() > 0) {
            p1IsEmpty = false;
            tgtPostGroupStr.append("\n  ");
            // A single key is the whole group value, so it is renamed directly; with several keys
            // each part is pulled out by alias.
            if (groupByExprs.size() == 1) {
                tgtPostGroupStr.append("group as ").append(groupByAliases.get(0));
            } else {
                for (int i = 0; i < groupByExprs.size(); i++) {
                    if (i > 0) {
                        tgtPostGroupStr.append(", ");
                    }
                    tgtPostGroupStr.append("group.").append(groupByAliases.get(i)).append(" as ").append(groupByAliases.get(i));
                }
            }
            tgtFieldAliases.addAll(groupByAliases);
        } 
        
        p2IsEmpty = true;
        List<String> simpleAggrFuncs = getSimpleAggrFuncs();
        if (simpleAggrExprs != null && simpleAggrExprs.size() > 0) {
            p2IsEmpty = false;
            if (!p1IsEmpty) {
                tgtPostGroupStr.append(",\n  ");
            }
            for (int i = 0; i < simpleAggrAliases.size(); i++) {
                if (i > 0) {
                    tgtPostGroupStr.append(",\n  ");
                }
                // Applies the aggregate to the pre-computed alias inside the bag. For alias DBL
                // from SUM((EMP_ID * 2)), the pre-group projection yields DBL and this writes
                // "SUM($1.DBL) as DBL".
                tgtPostGroupStr.append(simpleAggrFuncs.get(i)).append("($1.").append(simpleAggrAliases.get(i)).append(")").append(" as ").append(simpleAggrAliases.get(i));
            }
            tgtFieldAliases.addAll(simpleAggrAliases);
        } 
        
        p3IsEmpty = true;
        List<String> complexAggrFuncs = getComplexAggrFuncs();
        if (complexAggrExprs != null && complexAggrExprs.size() > 0) {
            p3IsEmpty = false;
            if (!p1IsEmpty || !p2IsEmpty) {
                tgtPostGroupStr.append(",\n  ");
            }
            for (int i = 0; i < complexAggrAliases.size(); i++) {
                if (i > 0) {
                    tgtPostGroupStr.append(",\n  ");
                }
                tgtPostGroupStr.append(complexAggrFuncs.get(i)).append("($1.").append(complexAggrAliases.get(i)).append(")").append(" as ").append(complexAggrAliases.get(i));
            }
            tgtFieldAliases.addAll(complexAggrAliases);
        } 
        
        //$1.(directAttrs) as nested_bag:{(directAttrs)}
        p4IsEmpty = true;
        String directMapFieldName = null;
        if (directMapExprs != null && directMapExprs.size() > 0) {
            p4IsEmpty = false;
            // The bag name is read back from the last field of the parent script's output schema,
            // which matches the bag that calculateOutputSchema appends last. The output schema
            // must therefore already be calculated before this runs.
            List<PigField> outputFields = getParentScript().getOutputSchema().getFields();
            //The direct map bag field is the last field of the output schema
            directMapFieldName = outputFields.get(outputFields.size() - 1).getName();
            tgtFieldAliases.add(directMapFieldName);
            
            if (!p1IsEmpty || !p2IsEmpty || !p3IsEmpty) {
                tgtPostGroupStr.append(",\n  ");
            }
            tgtPostGroupStr.append("$1.(");
            for (int i = 0; i < directMapExprs.size(); i++) {
                if (i > 0) {
                    tgtPostGroupStr.append(", ");
                }
                tgtPostGroupStr.append(directMapAliases.get(i));
            }
            // With aliases A and B and bag SRC, the segment reads "$1.(A, B)" followed by "as
            // SRC:{(A, B)}" on the next line, giving a nested bag of the direct-mapped values per
            // group.
            tgtPostGroupStr.append(")\n    as ").append(directMapFieldName).append(":{(");
            for (int i = 0; i < directMapExprs.size(); i++) {
                if (i > 0) {
                    tgtPostGroupStr.append(", ");
                }
                tgtPostGroupStr.append(directMapAliases.get(i));
            }
            tgtPostGroupStr.append(")}");
        }
        String srcGroupAlias = null;
        if (havingCond != null) {
            //$1 as GRP 
            if (!p1IsEmpty || !p2IsEmpty || !p3IsEmpty || !p4IsEmpty) {
                tgtPostGroupStr.append(",\n  ");
            }
            // The whole grouped bag is kept as GRP, or GRP0, GRP1 and so on if that name is
            // already an output alias, so the having filter can aggregate over source rows.
            srcGroupAlias = getUniqueName("GRP", tgtFieldAliases);
            tgtPostGroupStr.append("$1 as ").append(srcGroupAlias);
        }
        placeholderMap.put("TGT_POSTGROUP_STR", tgtPostGroupStr.toString());
        
        String havingCondText = null;
        // The having condition must refer to source fields through the GRP bag, not through the
        // original input fields. The input schema is therefore swapped for a single bag field
        // holding renamed clones of its fields. The cached attribute maps are cleared so
        // expression text is resolved against the swapped fields, and all three are put back
        // afterwards.
        if (havingCond != null) {
            //Generate text for having condition, e.g.:
            //pgr = FILTER grp BY COUNT(ovs.zips_ven_sum.ZIPCD) > 10;
            
            //To use the some of same machinery that populates template placeholders, like creating attribute aliases,
            //the inputSchema fields are temporarily modified and then reset (see code following this)
            List<PigField> originalInputFields = inputSchema.getFields();
            
            //Capture a few other things as well
            Map<PigSourceAttribute, PigField> originalInputAttrToFieldMap = getParentScript().getInputAttrToFieldMap();
            Map<MapAttribute, List<PigSourceAttribute>> originalInputAttrToSpecMap = getParentScript().getInputAttrToSpecMap();
            
            //Wrap the cloned input fields into a single bag field
            List<PigField> newFieldsForHavingCond = new ArrayList<PigField>();
            // Cloning keeps the renaming below from touching the original field objects, which are
            // restored unchanged afterwards.
            PigSchema clonedInputSchema = inputSchema.clone(getParentScript());

            // The bag carries the same name as the GRP alias written into TGT_POSTGROUP_STR, so
            // references rendered from the condition resolve to that projected field.
            PigField srcGroupBagField = new PigField(inputSchema, PigField.PigFieldKind.BAG);
            srcGroupBagField.setName(srcGroupAlias);
            srcGroupBagField.setIndex(0);
            int subFieldIdx = 0;
            for (PigField clonedInputField : clonedInputSchema.getFields()) {
                // The <schema>_<field> renaming matches the aliases given in the pre-group
                // projection, and each field's index restarts at zero within the bag.
                clonedInputField.setName(inputSchema.getName() + "_" + clonedInputField.getName());
                clonedInputField.setIndex(subFieldIdx++);
                srcGroupBagField.addChildField(clonedInputField);
            }
            newFieldsForHavingCond.add(srcGroupBagField);
            inputSchema.setFields(newFieldsForHavingCond);
            
            //Clear the attribute maps while the temporary fields are in place
            getParentScript().setInputAttrToFieldMap(null);
            getParentScript().setInputAttrToSpecMap(null);
            
            //Code can now evaluate the having condition with new input fields
            havingCondText = getExprText(null, havingCond);
            
            //Restore the inputSchema fields to original list
            inputSchema.setFields(originalInputFields);
            getParentScript().setInputAttrToFieldMap(originalInputAttrToFieldMap);
            getParentScript().setInputAttrToSpecMap(originalInputAttrToSpecMap);
        }
        // HAVING_COND is null when there is no having condition, so the template can detect that
        // case.
        placeholderMap.put("HAVING_COND", havingCondText);
        
        // OUTPUT_SCHEMA_STR is only filled in when a having condition exists; it is the
        // comma-separated list of the parent script's output field names, for example "A, B, SRC".
        if (havingCondText != null) {
            //List of output field names, used when filtering results after aggregation
            StringBuilder outputSchemaStr = new StringBuilder();
            boolean first = true;
            for (PigField outputField : getParentScript().getOutputSchema().getFields()) {
                if (first) {
                    first = false;
                }
                else {
                    outputSchemaStr.append(", ");
                }
                outputSchemaStr.append(outputField.getName());
            }
            placeholderMap.put("OUTPUT_SCHEMA_STR", outputSchemaStr.toString());
        }

        //Capture useCollected and partitionerClass info
        placeholderMap.put("USE_COLLECTED", isUseCollected());
        placeholderMap.put("PARTITIONER_CLASS", getPartitionerClass());
        // A degree of 1 or less maps to null, so no parallelism value is emitted.
        if (getParallelDegree() > 1) {
            placeholderMap.put("PARALLEL_DEGREE", getParallelDegree());
        } else {
            placeholderMap.put("PARALLEL_DEGREE", null);
        }
        
        return placeholderMap;
    }

    
    /**
     * The new command is built from the same physical node, so its constructor reruns the
     * classification; copyFrom can then overwrite those values.
     */
    @Override
    protected PigCommand createNewPigCommand() throws GenerationException {
        return new PigGroupCmd(getTemplateUtils(), getPhysicalNode());
    }

    /**
     * Does nothing unless the source is a PigGroupCmd. A shallow copy shares every list with the
     * source. A deep copy gives each list its own new ArrayList but still shares the elements, and
     * a null list stays null. The having expression and the scalar settings are copied by
     * reference in both modes.
     */
    @Override
    protected void copyFrom(PigCommand fromCmd, boolean deep) {
        if (fromCmd instanceof PigGroupCmd) {
            PigGroupCmd fromPigGroupCmd = (PigGroupCmd) fromCmd;
            if (!deep) {
                setGroupByAttrs(fromPigGroupCmd.getGroupByAttrs());
                setGroupByExprs(fromPigGroupCmd.getGroupByExprs());
                setGroupByAliases(fromPigGroupCmd.getGroupByAliases());
                setSimpleAggrAttrs(fromPigGroupCmd.getSimpleAggrAttrs());
                setSimpleAggrFuncs(fromPigGroupCmd.getSimpleAggrFuncs());
                setSimpleAggrExprs(fromPigGroupCmd.getSimpleAggrEpxrs());
                setSimpleAggrAliases(fromPigGroupCmd.getSimpleAggrAliases());
                setComplexAggrAttrs(fromPigGroupCmd.getComplexAggrAttrs());
                setComplexAggrFuncs(fromPigGroupCmd.getComplexAggrFuncs());
                setComplexAggrExprs(fromPigGroupCmd.getComplexAggrExprs());
                setComplexAggrAliases(fromPigGroupCmd.getComplexAggrAliases());
                setDirectMapAttrs(fromPigGroupCmd.getDirectMapAttrs());
                setDirectMapExprs(fromPigGroupCmd.getDirectMapExprs());
                setDirectMapAliases(fromPigGroupCmd.getDirectMapAliases());
                setHavingCond(fromPigGroupCmd.getHavingCond());
                setUseCollected(fromPigGroupCmd.isUseCollected());
                setPartitionerClass(fromPigGroupCmd.getPartitionerClass());
                setParallelDegree(fromPigGroupCmd.getParallelDegree());
            }
            else {
                List<MapAttribute> clonedGroupByAttrs = null;
                if (fromPigGroupCmd.getGroupByAttrs() != null) {
                    clonedGroupByAttrs = new ArrayList<MapAttribute>();
                    clonedGroupByAttrs.addAll(fromPigGroupCmd.getGroupByAttrs());
                }
                setGroupByAttrs(clonedGroupByAttrs);
                
                List<MapExpression> clonedGroupByExprs = null;
                if (fromPigGroupCmd.getGroupByExprs() != null) {
                    clonedGroupByExprs = new ArrayList<MapExpression>();
                    clonedGroupByExprs.addAll(fromPigGroupCmd.getGroupByExprs());
                }
                setGroupByExprs(clonedGroupByExprs);
                
                List<String> clonedGroupByAliases = null;
                if (fromPigGroupCmd.getGroupByAliases() != null) {
                    clonedGroupByAliases = new ArrayList<String>();
                    clonedGroupByAliases.addAll(fromPigGroupCmd.getGroupByAliases());
                }
                setGroupByAliases(clonedGroupByAliases);
                
                List<MapAttribute> clonedSimpleAggrAttrs = null;
                if (fromPigGroupCmd.getSimpleAggrAttrs() != null) {
                    clonedSimpleAggrAttrs = new ArrayList<MapAttribute>();
                    clonedSimpleAggrAttrs.addAll(fromPigGroupCmd.getSimpleAggrAttrs());
                }
                setSimpleAggrAttrs(clonedSimpleAggrAttrs);
                
                List<String> clonedSimpleAggrFuncs = null;
                if (fromPigGroupCmd.getSimpleAggrFuncs() != null) {
                    clonedSimpleAggrFuncs = new ArrayList<String>();
                    clonedSimpleAggrFuncs.addAll(fromPigGroupCmd.getSimpleAggrFuncs());
                }
                setSimpleAggrFuncs(clonedSimpleAggrFuncs);
                
                List<MapExpression> clonedSimpleAggrEXprs = null;
                if (fromPigGroupCmd.getSimpleAggrEpxrs() != null) {
                    clonedSimpleAggrEXprs = new ArrayList<MapExpression>();
                    clonedSimpleAggrEXprs.addAll(fromPigGroupCmd.getSimpleAggrEpxrs());
                }
                setSimpleAggrExprs(clonedSimpleAggrEXprs);
                
                List<String> clonedSimpleAggrAliases = null;
                if (fromPigGroupCmd.getSimpleAggrAliases() != null) {
                    clonedSimpleAggrAliases = new ArrayList<String>();
                    clonedSimpleAggrAliases.addAll(fromPigGroupCmd.getSimpleAggrAliases());
                }
                setSimpleAggrAliases(clonedSimpleAggrAliases);
                
                List<MapAttribute> clonedComplexAggrAttrs = null;
                if (fromPigGroupCmd.getComplexAggrAttrs() != null) {
                    clonedComplexAggrAttrs = new ArrayList<MapAttribute>();
                    clonedComplexAggrAttrs.addAll(fromPigGroupCmd.getComplexAggrAttrs());
                }
                setComplexAggrAttrs(clonedComplexAggrAttrs);
                
                List<String> clonedComplexAggrFuncs = null;
                if (fromPigGroupCmd.getComplexAggrFuncs() != null) {
                    clonedComplexAggrFuncs = new ArrayList<String>();
                    clonedComplexAggrFuncs.addAll(fromPigGroupCmd.getComplexAggrFuncs());
                }
                setComplexAggrFuncs(clonedComplexAggrFuncs);
                
                List<MapExpression> clonedComplexAggrExprs = null;
                if (fromPigGroupCmd.getComplexAggrExprs() != null) {
                    clonedComplexAggrExprs = new ArrayList<MapExpression>();
                    clonedComplexAggrExprs.addAll(fromPigGroupCmd.getComplexAggrExprs());
                }
                setComplexAggrExprs(clonedComplexAggrExprs);
                
                List<String> clonedComplexAggrAliases = null;
                if (fromPigGroupCmd.getComplexAggrAliases() != null) {
                    clonedComplexAggrAliases = new ArrayList<String>();
                    clonedComplexAggrAliases.addAll(fromPigGroupCmd.getComplexAggrAliases());
                }
                setComplexAggrAliases(clonedComplexAggrAliases);
                
                List<MapAttribute> clonedDirectMapAttrs = null;
                if (fromPigGroupCmd.getDirectMapAttrs() != null) {
                    clonedDirectMapAttrs = new ArrayList<MapAttribute>();
                    clonedDirectMapAttrs.addAll(fromPigGroupCmd.getDirectMapAttrs());
                }
                setDirectMapAttrs(clonedDirectMapAttrs);
                
                List<MapExpression> clonedDirectMapExprs = null;
                if (fromPigGroupCmd.getDirectMapExprs() != null) {
                    clonedDirectMapExprs = new ArrayList<MapExpression>();
                    clonedDirectMapExprs.addAll(fromPigGroupCmd.getDirectMapExprs());
                }
                setDirectMapExprs(clonedDirectMapExprs);
                
                List<String> clonedDirectMapAliases = null;
                if (fromPigGroupCmd.getDirectMapAliases() != null) {
                    clonedDirectMapAliases = new ArrayList<String>();
                    clonedDirectMapAliases.addAll(fromPigGroupCmd.getDirectMapAliases());
                }
                setDirectMapAliases(clonedDirectMapAliases);
                
                setHavingCond(fromPigGroupCmd.getHavingCond());
                setUseCollected(fromPigGroupCmd.isUseCollected());
                setPartitionerClass(fromPigGroupCmd.getPartitionerClass());
                setParallelDegree(fromPigGroupCmd.getParallelDegree());
            }
        }
    }

    @Override
    protected boolean isSelector() {
        return false;
    }

    @Override
    protected boolean isDecorator() {
        return false;
    }

    /**
     * Returns base when it is unused, otherwise base plus the first unused numeric suffix counting
     * from 0. For example, base GRP with existing {GRP, GRP0} gives GRP1. A null base or null set
     * returns base unchanged.
     */
    private String getUniqueName(String base, Set<String> existingNames) {
        String result = base;
        if ((base != null) && (existingNames != null)) {
            if (existingNames.contains(result)) {
                int idx = 0;
                while (existingNames.contains(result + idx)) {
                    idx++;
                }
                result = result + idx;
            }
        }
        return (result);
    }

}
