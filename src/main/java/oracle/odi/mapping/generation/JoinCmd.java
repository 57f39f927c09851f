package oracle.odi.mapping.generation;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * The command class of Join operator
 */
public class JoinCmd extends CustomizableCommand
{
   
    
    protected MapExpression joinCond;
    protected JoinTable.JoinType joinType;

    // PIG properties
    public static final String PIG_PROPKEY_JOIN_BY_EXPRS_LIST = "JOIN_BY_EXPRS_LIST";
    public static final String PIG_PROPKEY_USING_OPTION = "USING_OPTION";
    public static final String PIG_PROPKEY_PARTITIONER_CLASS = "PARTITIONER_CLASS";
    public static final String PIG_PROPKEY_PARALLEL_DEGREE = "PARALLEL_DEGREE";
    
    public JoinCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
    {
        super(templateUtils, physicalNode);
    }

    public MapExpression getJoinCond() {
        return joinCond;
    }
    
    public void setJoinCond(MapExpression joinCond) {
        this.joinCond = joinCond;
    }

    public JoinTable.JoinType getJoinType() {
        return joinType;
    }

    public void setJoinType(JoinTable.JoinType joinType) {
        this.joinType = joinType;
    }

    /**
     * @return The Command Type Enum of this Command
     */
    @Override
    public CommandType getTypeEnum()
    {
        return CommandType.JOIN;
    }

    /**
     * @see Command#isSelector()
     */
    @Override
    public boolean isSelector()
    {
        // A join selects rows from its sources, so it reports itself as a selector and never as a
        // decorator.
        return true;
    }

    @Override
    public boolean isDecorator()
    {
        return false;
    }

    /**
     * Overridden Method: Initialize this JoinCmd object from another JoinCmd
     * object 
     * 
     * @param fromCmd The other JoinCmd instance
     * @param deep whether to perform a deep copy
     * @throws GenerationException
     */
    @Override
    protected void copyFrom(Command fromCmd, boolean deep) throws GenerationException {
        // Any command that is not a JoinCmd is ignored entirely, so even the inherited state is
        // not copied from it.
        if (fromCmd instanceof JoinCmd){
            super.copyFrom(fromCmd, deep);
            
            JoinCmd fromJoinCmd = (JoinCmd)fromCmd;
            // The condition and join type are shared by reference, not cloned, whether or not a
            // deep copy is requested.
            setJoinCond(fromJoinCmd.getJoinCond());
            setJoinType(fromJoinCmd.getJoinType());
        }
    }
    

}
