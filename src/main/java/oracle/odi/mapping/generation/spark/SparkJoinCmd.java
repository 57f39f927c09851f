/*
 * Fills the placeholder map that a Spark join template renders for one join node. Setting the join
 * condition also splits it into key expressions, with one list per join field and one expression
 * per source. Those keys decide whether the join is rendered as a key-based equal join or as a
 * join on the condition. getPlaceholderMap first handles the case of fewer than two inputs. It
 * then merges a derived join's condition into the downstream join when that join has a single
 * connected input. After that it fills the key, condition, DataFrame and RDD-chain entries.
 * copyFrom carries the condition, key lists and join type over from another join command.
 */
package oracle.odi.mapping.generation.spark;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.JoinTable.JoinType;
import oracle.odi.mapping.generation.TemplateUtils;

import org.apache.commons.lang.StringUtils;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name="CMD", type=SparkJoinCmd.class)
@AbstractSyntaxTree.KMTemplate(name="SparkJoinCmd")
public class SparkJoinCmd extends SparkCommand {
    /**
     * Never holds an empty list, because the setter stores null instead; null therefore means no
     * key expressions are available.
     */
    private List<List<MapExpression>> joinByExprsList; // list of lists of joinByExprs
                                                       // The outer list is join fields and the inner list holds that field's expression on each source.
    private MapExpression joinCond;
    private JoinType joinType;
    /**
     * Recomputed on every getPlaceholderMap call. It is true only when key texts were built, and
     * it then chooses which join method the RDD chain uses.
     */
    private boolean isEqualJoin;
    /**
     * Matches a trivially true condition such as "1=1" or "1 == 1". It is used with matches(), so
     * the whole trimmed text must fit the pattern.
     */
    private static final String TRUE_CONDITION_REGEX = "1\\s*={1,2}\\s*1";
    /**
     * Join type to RDD method name for the join chain. NATURAL also serves as the entry used when
     * the join is not an equal join; a type missing from this map makes getPlaceholderMap throw.
     */
    private static final Map<JoinType, String> joinApiMap = new HashMap<JoinType, String>();
    static 
    {
        joinApiMap.put(JoinType.INNER, "join");
        joinApiMap.put(JoinType.LEFT_OUTER, "leftOuterJoin");
        joinApiMap.put(JoinType.RIGHT_OUTER, "rightOuterJoin");
        joinApiMap.put(JoinType.FULL_OUTER, "fullOuterJoin");
        joinApiMap.put(JoinType.NATURAL, "join");
        joinApiMap.put(JoinType.CROSS, "cartesian");
    }

    public SparkJoinCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }

    @Override
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkJoinCmd.getTypeEnum")
    public SparkCommandType getTypeEnum() {
        return SparkCommandType.JOIN;
    }
    
    public boolean isEqualJoin() {
        return this.isEqualJoin;
    }

    public void setEqualJoin(boolean pIsEqual) {
        this.isEqualJoin = pIsEqual;
    }

    public List<List<MapExpression>> getJoinByExprsList() {
        return this.joinByExprsList;
    }    

    public void setJoinByExprsList(List<List<MapExpression>> joinByExprsList) {
        // An empty list is normalised to null so that callers only need a null check.
        if(joinByExprsList != null && joinByExprsList.size() != 0) {
            this.joinByExprsList = joinByExprsList;
        }else {
            this.joinByExprsList = null;
        }
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkJoinCmd.getJoinCond")
    public MapExpression getJoinCond() {
        return joinCond;
    }

    public void setJoinCond(MapExpression joinCond) {
        this.joinCond = joinCond;
        // Each new condition re-derives the key expressions from the logical component's input
        // connector points. If that fails, the keys are cleared and the join falls back to
        // rendering on the condition.
        try {
            setJoinByExprsList(convertToJoinByExprs(getPhysicalNode().getLogicalComponent().getInputConnectorPoints(), getJoinCond()));
        } catch (MapComponentException e) {
            joinByExprsList = null;
        }
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkJoinCmd.getJoinType")
    public JoinType getJoinType() {
        return joinType;
    }

    public void setJoinType(JoinType joinType) {
        this.joinType = joinType;
    }
    
    @Override
    protected boolean isSelector() {
        return true;
    }
    
    @Override
    protected boolean isDecorator() {
        return false;
    }
    
    @Override
    protected SparkCommand createNewCommand() {
        // Creates a command on the same node without any condition, keys or join type.
        return new SparkJoinCmd(getTemplateUtils(), getPhysicalNode());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();
        MapExpression joinCond = getJoinCond();
        String joinCondText = null;        
        MapPhysicalNode node = getPhysicalNode();
        String joinPrefix = "";
        boolean joinIsDerived = false;
        // Seeded with null so these keys exist in the map even after the early return, or when the
        // branch that fills them is not taken.
        placeholderMap.put("JOIN_COND", null);
        placeholderMap.put("JOIN_BY_KEYBY", null);
        placeholderMap.put("IS_MAP_SIDE", null);
        placeholderMap.put("JOIN_ID", node.getName());
        // With fewer than two input schemas, only the degenerate flag and a true condition are
        // returned. None of the derived, key, DataFrame or chain entries are set.
        if (getParentScript().getInputSchemas().size() < 2) {
            // A join with fewer than two inputs is degenerated, so the join condition is always true.
            placeholderMap.put("IS_DEGENERATED", true);
            placeholderMap.put("JOIN_COND", "1 == 1");
            return placeholderMap;
        }
        /**
         * Derived JOIN handling: When we have more than 2 tables in a JOIN, part of the join is stored
         * in a derived JOIN component. Rendering happens per component, so a derived join whose
         * downstream JOIN has a single connected input has its condition merged into the
         * downstream join condition.
         */
        try {
            IMapComponent comp = node.getLogicalComponent();
            if (comp != null) {
                // A delegate that is not a JoinComponent throws here and is rethrown below as a
                // GenerationException.
                JoinComponent join = (JoinComponent)comp.getDelegate();
                joinPrefix = SnpsStringTools.toJavaIdentifier(join.getAlias());
                if (join.isDerived()) {
                    joinIsDerived = true;
                    MapPhysicalNode downstreamNode = node.getParentNode();
                    if (downstreamNode != null) {
                        IMapComponent downstreamComp = downstreamNode.getLogicalComponent();
                        if (downstreamComp != null && downstreamComp.getComponentTypeName().equals("JOIN")) {
                            int connectedInputPointsCount = 0;
                            for (MapConnectorPoint inputPoint : downstreamComp.getInputConnectorPoints()) {
                                if (inputPoint.isConnected())
                                    connectedInputPointsCount ++;
                            }
                            // The merge happens only when the downstream join has exactly one
                            // connected input. For example, two inputs of which one is connected
                            // gives a count of 1, so the merge takes place.
                            if (connectedInputPointsCount == 1) {
                                String newJoinCondText = ((JoinComponent)downstreamComp.getDelegate()).getJoinConditionText();
                                String thisJoinCondText = joinCond.getText();
                                // Appends this condition if the downstream condition does not
                                // already contain it, e.g. "1=1" becomes "1=1 and A.ID=B.ID";
                                // a non-trivial downstream condition is combined with it in
                                // parentheses. In every case the merged text then overwrites
                                // this command's condition object.
                                if(!newJoinCondText.contains(thisJoinCondText) 
                                   && newJoinCondText.trim().matches(TRUE_CONDITION_REGEX)) {
                                    newJoinCondText += " and " + thisJoinCondText;
                                } else if (!newJoinCondText.contains(thisJoinCondText)) {
                                    newJoinCondText = "(" + newJoinCondText + ") and (" + thisJoinCondText + ")";
                                }
                                // Mutates the shared condition object itself, so every later use
                                // of joinCond in this method, and of getJoinCond elsewhere, sees
                                // the merged text.
                                joinCond.setText(newJoinCondText);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every failure in the derived-join handling, including casts and missing texts, is
            // reported as one GenerationException.
            throw new GenerationException("Failed to do complete processing of derived join.", e);
        }
        placeholderMap.put("IS_DERIVED", joinIsDerived);
        placeholderMap.put("JOIN_PREFIX", joinPrefix);
        
        /**
         * SparkJoinCmd has two different flavor of Spark Join expressions:
         * <Key@RDD>.join(<Key@RDD>)
         * OR
         * <RDD>.join(<RDD>, <Condition>)
         * The key based form is only used for a non-derived join of at most two tables.
         */
        if(this.joinByExprsList != null && this.joinByExprsList.size() > 0 && getParentScript().getInputSchemas().size() < 3 && !joinIsDerived) {
            List<List<String>> joinByExprTextsList = null;
            List<List<MapExpression>> joinByExprsList = getJoinByExprsList();
            if (joinByExprsList != null && joinByExprsList.size() > 0) {
                joinByExprTextsList = new ArrayList<List<String>>();
                for (List<MapExpression> joinByExprs : joinByExprsList) {
                    List<String> joinByExprTexts = new ArrayList<String>();
                    // The k-th expression of a field is resolved against the k-th input schema, so
                    // each inner list must follow the order of the input schemas.
                    int inputSchemaIdx = 0;
                    for (MapExpression joinByExpr : joinByExprs) {
                        // Resolve each expression against the connector point of its input schema.
                        joinByExprTexts.add(getExprText((getParentScript().getInputSchemas()
                                                    .get(inputSchemaIdx++)).getConnectorPoint(), joinByExpr));
                    }
                    joinByExprTextsList.add(joinByExprTexts);
                }
            }
            // Assume that the join values pairs for one table should/must have same order and count
            if(joinByExprTextsList != null && joinByExprTextsList.size() !=0) {
                // Create a key for each source in this format:
                // (joinByField1, joinByField2)
                List<String> generatedExprTexts = new ArrayList<String>();
                // Transposes fields against sources to build one key per source. For example,
                // fields ID and CODE over sources A and B give [[A.ID,B.ID],[A.CODE,B.CODE]],
                // which yields "(A.ID, A.CODE)" and "(B.ID, B.CODE)". A single field gives a bare
                // "A.ID" without parentheses.
                for(int i=0; i < joinByExprTextsList.get(0).size(); i++) {
                    StringBuilder joinExprForOneSrc = new StringBuilder();
                    int numJoinFieldsFromOneSrc = joinByExprTextsList.size(); // how many join fields(expressions) on one source
                    if(numJoinFieldsFromOneSrc > 1) {
                        joinExprForOneSrc.append("(");
                    }
                    for(int j=0; j < numJoinFieldsFromOneSrc; j++) {
                        if(j > 0) {// not the first field, need comma separator
                            joinExprForOneSrc.append(", ");
                        }
                        joinExprForOneSrc.append(joinByExprTextsList.get(j).get(i));
                    }
                    if(numJoinFieldsFromOneSrc > 1) {
                        joinExprForOneSrc.append(")");
                    }
                    generatedExprTexts.add(joinExprForOneSrc.toString());
                }
                placeholderMap.put("JOIN_BY_KEYBY", generatedExprTexts);
                // Marks the join as equal, which later selects the type-specific RDD method in the
                // chain.
                setEqualJoin(true);
            }else {// No join key expressions available
                placeholderMap.put("JOIN_BY_KEYBY", null);
                setEqualJoin(false);
            }
        }else {// Otherwise we directly use the join condition
            // Used for derived joins, joins over three or more inputs, and joins without key
            // expressions. The condition text is rendered without a connector point.
            joinCondText = getExprText(null, joinCond, true);
            placeholderMap.put("JOIN_COND", joinCondText);            
            setEqualJoin(false);
        }
        placeholderMap.put("IS_EQUAL_JOIN", isEqualJoin());
        placeholderMap.put("JOIN_TYPE", getJoinType().toString());

        List<String> inputSchemaNames = new ArrayList<String>();
        for (SparkSchema inputSchema : getParentScript().getInputSchemas()) {
            inputSchemaNames.add(inputSchema.getName());
        }

        // At least two names exist here, because the early return already handled fewer than two
        // inputs.
        placeholderMap.put("LEFT_TABLE_DF", inputSchemaNames.get(0));
        placeholderMap.put("RIGHT_TABLE_DF", inputSchemaNames.get(1));

        boolean isNWayJoin = false;
        // For names a, b and c this produces ".join(b).join(c)", and all three names are also
        // exposed as a list.
        if(inputSchemaNames.size() > 2){
            isNWayJoin = true;
            placeholderMap.put("ALL_JOIN_TABLES_DF", inputSchemaNames);
            String joins = "";
            for(String sh : inputSchemaNames.subList(1, inputSchemaNames.size())){
               joins += ".join(" + sh + ")"; 
            }
            placeholderMap.put("ALL_JOINS_DF", joins);
        }
        
        placeholderMap.put("IS_NWAY_JOIN_DF", isNWayJoin);
        // Column references in the DataFrame condition are qualified only when SQL expressions are
        // not in use.
        boolean qualified = true;
        if(useSQLExpressions()){
            qualified = false;
        }        
        placeholderMap.put("JOIN_COND_DF", getExprTextDF(null, joinCond, true, qualified));
        // A type whose text lowercases to "left_outer" becomes "left outer" under SQL expressions
        // and otherwise stays "left_outer". Only "full_outer" is renamed, to "outer", on the
        // non-SQL path.
        String joinTypeDF = getJoinType().toString().toLowerCase();        
        if(useSQLExpressions()){
            joinTypeDF = joinTypeDF.replace("_", " ");
        }else if(joinTypeDF.equals("full_outer")){
            joinTypeDF = "outer";
        }
        placeholderMap.put("JOIN_TYPE_DF", joinTypeDF);
        // For CHAIN syntax:
        // leftTable.join(rightTable, joincond, jointype).join(anotherTable, joinCond, jointype)
        // compare to SQL syntax:
        // select * from table1 join table2 on (joincond)...;

        StringBuilder crossStatement = new StringBuilder(joinPrefix + "_" + inputSchemaNames.get(0));
        // IS_EQUAL_JOIN is always set just above, so the unboxing cannot meet null. A non-equal
        // join always uses the NATURAL entry, "join", whatever its type.
        String joinApi = (Boolean)placeholderMap.get("IS_EQUAL_JOIN") ? joinApiMap.get(getJoinType()) : joinApiMap.get(JoinType.NATURAL);
        if (StringUtils.isBlank(joinApi)) {
            throw new GenerationException("Spark join API for join type [" + getJoinType() + "] is not defined.");
        }
        // Each input after the first becomes a chained call. With prefix J, inputs a and b, an
        // equal LEFT_OUTER join and a parallelism of 4, the chain is "J_a.leftOuterJoin(J_b,4)".
        // The parent map must supply LEVEL_PARALLELISM as an Integer, and a value of 0 or less
        // omits the count.
        for (int i = 1; i < inputSchemaNames.size(); i++)
        {
            crossStatement.append(".").append(joinApi).append("(").append(joinPrefix + "_" + inputSchemaNames.get(i));
            int numberOfTasks = ((Integer)placeholderMap.get("LEVEL_PARALLELISM")).intValue();
            if (numberOfTasks > 0)
            {
                crossStatement.append(","+numberOfTasks);
            }
            crossStatement.append(")");
        }
        placeholderMap.put("JOIN_CHAIN", crossStatement);

        placeholderMap.put("WINDOWING", getStreamEnableWindowing());
        // IS_MAP_SIDE stays null, rather than false, when the option is not set.
        if (isMapSide()) {
            placeholderMap.put("IS_MAP_SIDE", true);
            placeholderMap.put("JOIN_ID", node.getName());
        }
        return placeholderMap;
    }

    /**
     * Whether this join should be rendered as MAP side join
     */
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkJoinCmd.isMapSide")
    public Boolean isMapSide() {
        try {
            // Boolean.valueOf yields true only for the text "true", ignoring case, so a missing or
            // other value gives false. A failed option lookup also gives false.
            return Boolean.valueOf(getOptionValue("MAP_SIDE"));
        } catch (GenerationException e) {
            return false;
        }
    }

    /**
     * Copy the state of the given command into this command.
     * @param deep -- If false, the join by expressions list is shared with
     *                fromCmd. Otherwise it is copied into new lists holding
     *                the same expressions.
     */
    @Override
    protected void copyFrom(SparkCommand fromCmd, boolean deep) 
        throws GenerationException {
        if (fromCmd instanceof SparkJoinCmd){
            super.copyFrom(fromCmd, deep);
            SparkJoinCmd fromJoinCmd = (SparkJoinCmd)fromCmd;
            
            // setJoinCond re-derives the keys from this command's own node. The next step then
            // replaces them with the source command's keys.
            this.setJoinCond(fromJoinCmd.getJoinCond());
            if (!deep){                
                // The outer and inner lists are shared with fromCmd, so later changes to either
                // command's lists show in both.
                this.setJoinByExprsList(fromJoinCmd.getJoinByExprsList());
            } else {
                // New outer and inner lists are built, but the MapExpression objects themselves
                // stay shared. An empty source list ends up as null through the setter.
                List<List<MapExpression>> clonedJoinByExprsList = null;
                if (fromJoinCmd.getJoinByExprsList() != null) {
                    clonedJoinByExprsList = new ArrayList<List<MapExpression>>();
                    
                    for (List<MapExpression> joinByExprs : fromJoinCmd.getJoinByExprsList()){
                        List<MapExpression> clonedJoinByExprs = new ArrayList<MapExpression>();
                        clonedJoinByExprs.addAll(joinByExprs);
                        clonedJoinByExprsList.add(clonedJoinByExprs);
                    }
                }
                this.setJoinByExprsList(clonedJoinByExprsList);
            }
            
            // The type is copied last; a source command that is not a SparkJoinCmd leaves this
            // command entirely unchanged.
            this.setJoinType(fromJoinCmd.getJoinType());
        }
    }

}
