/*
 * Generates template placeholders for a Spark sort step from externally set sort expression texts,
 * their direction strings, and a condition expression. The condition serves only as the owning
 * property when the texts are parsed. The setters must run before getPlaceholderMap: a null list
 * or a null condition fails, and the failure is wrapped as a GenerationException.
 * getPlaceholderMap renders each sort key in both RDD and DataFrame form. copyFrom either shares
 * or copies the lists from another sort command.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.SparkOrderByCmd")
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkOrderByCmd.class)
public class SparkOrderByCmd extends SparkCommand {

    /**
     * orderByExprs and orderByTypes are parallel by index; the directions are read as "desc" or
     * anything else.
     */
    private List<String> orderByExprs = null;
    private List<String> orderByTypes = null;
    private MapExpression condition = null;
    
    public SparkOrderByCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }

    @Override
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkOrderByCmd.getTypeEnum")
    public SparkCommandType getTypeEnum() {
        return SparkCommandType.ORDERBY;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkOrderByCmd.getOrderByTypes")
    public List<String> getOrderByTypes() {
        return orderByTypes;
    }

    public void setOrderByTypes(List<String> orderByTypes) {
        this.orderByTypes = orderByTypes;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkOrderByCmd.getOrderByExprs")
    public List<String> getOrderByExprs() {
        return orderByExprs;
    }

    public void setOrderByExprs(List<String> orderByExprs) {
        this.orderByExprs = orderByExprs;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkOrderByCmd.getCondition")
    public MapExpression getCondition() {
        return condition;
    }

    public void setCondition(MapExpression expression) {
        this.condition = expression;
    }
    
    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();
        
        try {
            List<String> exprs = new ArrayList<String>();
            List<String> exprsDF = new ArrayList<String>();
            boolean qualified = true;
            if (useSQLExpressions()) {
                qualified = false;
            }
            // Each text is parsed against the condition's owning property and rendered twice. The
            // RDD form is rendered against the component's input point. The DataFrame form is
            // qualified unless SQL expressions are in use.
            for (String text: getOrderByExprs()) {
                MapExpression expr = new MapExpression(condition.getOwningProperty(), text);
                exprs.add(getExprText(getPhysicalNode().getLogicalComponent().getInputPoint(), expr, false));
                exprsDF.add(getExprTextDF(null, expr, false, qualified));
            }
            List<String> sortTypes = new ArrayList<String>();
            List<String> sortTypesDF = new ArrayList<String>();
            List<String> rddShapes = new ArrayList<String>();
            // Takes the first shape from the superclass's SRC_RDD_SHAPE list and repeats it once
            // per sort key, so the shape list aligns with the types.
            String rddShapeOne = ((List<String>)placeholderMap.get("SRC_RDD_SHAPE")).get(0);
            for (String type: getOrderByTypes()) {
                // The direction test ignores case, and anything other than "desc" counts as
                // ascending. For example, "DESC" gives "False" and "desc", while "Asc" gives
                // "True" and "asc".
                sortTypes.add(!"desc".equals(type.toLowerCase()) ? "True":"False");
                sortTypesDF.add(!"desc".equals(type.toLowerCase()) ? "asc":"desc");
                
                rddShapes.add(rddShapeOne);
            }
            // Only the RDD expression and type lists are reversed, keeping them aligned with each
            // other; the DataFrame lists and shapes keep the given order.
            Collections.reverse(exprs);
            Collections.reverse(sortTypes);
            placeholderMap.put("ORDERBY_TYPES", sortTypes);
            placeholderMap.put("ORDERBY_EXPRS", exprs);
            placeholderMap.put("ORDERBY_TYPES_DF", sortTypesDF);
            placeholderMap.put("ORDERBY_EXPRS_DF", exprsDF);
            placeholderMap.put("SRC_RDD_SHAPES", rddShapes);
            placeholderMap.put("WINDOWING", getStreamEnableWindowing());
        } catch (Exception e) {
            throw new GenerationException("SparkOrderByCmd.FailedProcessForTemplate", e);
        }
        
        return placeholderMap;
    }

    @Override
    protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException {
        // A source that is not a sort command is ignored, including the superclass copy.
        if (fromCmd instanceof SparkOrderByCmd) {
            super.copyFrom(fromCmd, deep);
            
            SparkOrderByCmd fromSparkOrderByCmd = (SparkOrderByCmd)fromCmd;
            // A shallow copy shares the source's list instances, so later changes to them show in
            // both commands. A deep copy builds new lists and keeps null as null. The condition
            // object is shared in both cases.
            if (!deep) {
                setOrderByExprs(fromSparkOrderByCmd.getOrderByExprs());
                setOrderByTypes(fromSparkOrderByCmd.getOrderByTypes());
                setCondition(fromSparkOrderByCmd.getCondition());
            } else {
                List<String> clonedOrderByExprs = null;
                if (fromSparkOrderByCmd.getOrderByExprs() != null) {
                    clonedOrderByExprs = new ArrayList<String>();
                    clonedOrderByExprs.addAll(fromSparkOrderByCmd.getOrderByExprs());
                }
                setOrderByExprs(clonedOrderByExprs);
                
                List<String> clonedOrderByTypes = null;
                if (fromSparkOrderByCmd.getOrderByTypes() != null) {
                    clonedOrderByTypes = new ArrayList<String>();
                    clonedOrderByTypes.addAll(fromSparkOrderByCmd.getOrderByTypes());
                }
                setOrderByTypes(clonedOrderByTypes);
                setCondition(fromSparkOrderByCmd.getCondition());
            }
        }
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
        return new SparkOrderByCmd(getTemplateUtils(), getPhysicalNode());
    }
}
