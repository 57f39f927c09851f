/*
 * Command of type FILTER that carries one filter condition expression; it reports itself as a
 * selector but not a decorator, and copying carries the condition across.
 */
package oracle.odi.mapping.generation;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class FilterCmd extends CustomizableCommand
{
    private MapExpression filterCond = null;

    public FilterCmd(TemplateUtils pTemplateUtils, MapPhysicalNode physicalNode)
    {
        super(pTemplateUtils, physicalNode);
    }

    public MapExpression getFilterCond()
    {
        return filterCond;
    }

    public void setFilterCond(MapExpression cond)
    {
        filterCond = cond;
    }

    @Override
    public CommandType getTypeEnum()
    {
        return CommandType.FILTER;
    }
    
    @Override
    public boolean isSelector() {
        return true;
    }

    @Override
    public boolean isDecorator() {
        return false;
    }

    /**
     * @see oracle.odi.mapping.generation.Command#copyFrom(oracle.odi.mapping.generation.Command,boolean)
     */
    @Override
    protected void copyFrom(Command fromCmd, boolean deep)
            throws GenerationException
    {
        // A source of any other command class is ignored entirely, including the base-class
        // fields.
        if (fromCmd instanceof FilterCmd) {
            super.copyFrom(fromCmd, deep);
            
            FilterCmd fromFilterCmd = (FilterCmd)fromCmd;
            // Shallow and deep copies alike take the same condition object, so both commands share
            // it.
            setFilterCond(fromFilterCmd.getFilterCond());
        }
    }
}
