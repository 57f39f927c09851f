/*
 * Represents a filter step in generated Spark code. It holds one filter condition and turns it
 * into two template placeholders: plain expression text and DataFrame text. It reports itself as a
 * selector and not a decorator. It supplies createNewCommand and copyFrom so the condition travels
 * with copies.
 */
package oracle.odi.mapping.generation.spark;

import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkFilterCmd.class)
@AbstractSyntaxTree.KMTemplate(name = "SparkFilterCmd")
public class SparkFilterCmd extends SparkCommand {

    private MapExpression filterCond = null;
    private Boolean cacheData;

    public SparkFilterCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkFilterCmd.getTypeEnum")
    public SparkCommandType getTypeEnum() {
        return SparkCommandType.FILTER;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkFilterCmd.getFilterCond")
    public MapExpression getFilterCond() {
        return filterCond;
    }

    public void setFilterCond(final MapExpression filterCond) {
        this.filterCond = filterCond;
    }

    // Template processing
    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();

        // Rendered with a null first argument, the same way as FILTER_COND_DF below.
        placeholderMap.put("FILTER_COND", getExprText(null, getFilterCond()));

        // DataFrame text is qualified by default, and unqualified when useSQLExpressions() is
        // true.
        boolean qualified = true;
        if(useSQLExpressions()) {
            qualified = false;
        }
        
        placeholderMap.put("FILTER_COND_DF", getExprTextDF(null, getFilterCond(), false, qualified));
                
        return placeholderMap;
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
        // The copy reuses this command's template utilities and physical node; copyFrom then
        // supplies the condition.
        return new SparkFilterCmd(getTemplateUtils(), getPhysicalNode());
    }

    @Override
    protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException {
        // A source of any other command type is ignored entirely, including the base-class copy.
        // The condition expression is passed by reference for deep and shallow copies alike.
        if (fromCmd instanceof SparkFilterCmd) {
            super.copyFrom(fromCmd, deep);
            SparkFilterCmd fromFilterCmd = (SparkFilterCmd) fromCmd;
            setFilterCond(fromFilterCmd.getFilterCond());
        }
    }
}
