/*
 * Adapts the generic distinct command to Pig Latin. It keeps REGISTER_PATHS as a command property.
 * After the base placeholders are built, it adds the target attribute expressions rendered as text
 * and the target attribute names for the template. The guard at the start of initPlaceholderMap
 * keeps these entries from being added twice.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.DistinctCmd;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

public class PigDistinctCmd extends DistinctCmd implements PigCommand
{
    public PigDistinctCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }
    
    @Override
    public List<String> getRegisterPaths() {
        return (List<String>)getPropertyValue("REGISTER_PATHS");
    }
    
    @Override
    public void setRegisterPaths(List<String> registerPaths) {
        setPropertyValue("REGISTER_PATHS", registerPaths);
    }
    
    @Override
    public void addRegisterPath(String registerPath) {
        // A missing list is replaced by a new one and written back, so repeated calls append in
        // order.
        List<String> existingRegisterPaths = getRegisterPaths();
        if (existingRegisterPaths == null) {
            existingRegisterPaths = new ArrayList<String>();
        }
        existingRegisterPaths.add(registerPath);
        setRegisterPaths(existingRegisterPaths);
    }

    @Override
    protected void initPlaceholderMap() throws GenerationException
    {
        if (placeholderMap != null) {
            return;
        }
        
        // The base setup creates the map and key list that the entries below go into.
        super.initPlaceholderMap();
        
        // Left null when there are no target expressions, and stored as null in that case.
        List<String> targetAttrExprTexts = null;
        
        List<MapExpression> targetAttrExprs = getTargetAttrExprs();
        if (targetAttrExprs != null) {
            targetAttrExprTexts = new ArrayList<String>();
            
            for (MapExpression targetAttrExpr : targetAttrExprs) {
                // No connector point is passed, so each expression is rendered without one.
                targetAttrExprTexts.add(getExprText(null, targetAttrExpr));
            }
        }
        
        placeholderMap.put("TGT_ATTREXPRS", targetAttrExprTexts);
        placeholderMap.put("TGT_ATTRNAMES", getTargetAttrNames());

        // Keys follow the base keys, in the same order as the values above.
        placeholderKeys.add("TGT_ATTREXPRS");
        placeholderKeys.add("TGT_ATTRNAMES");
    }
}
