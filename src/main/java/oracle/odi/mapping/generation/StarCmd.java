/*
 * Represents a "*" field reference built from template utilities and a physical node. It has no
 * command type and reports itself as both a selector and a decorator, and it copies state only
 * from another StarCmd.
 */
package oracle.odi.mapping.generation;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * 
 * Command object that represents a "*" field reference.
 *
 */
public class StarCmd extends CustomizableCommand {
    private boolean selector = false;
    
    public StarCmd(TemplateUtils templateUtils,
            MapPhysicalNode physicalNode) {
        super( templateUtils, physicalNode );
    }
    
    public CommandType getTypeEnum() {
        return null;
    }
    /**
     * 
     * @return true - StarCmd is always treated as a selector.
     */
    public boolean isSelector() {
        return true;
    }
    public boolean isDecorator() {
        return true;
    }
    public void setIsSelector(boolean selector) {
        this.selector = selector;
    }
    
    protected void copyFrom(
            Command fromCmd,
            boolean deep) throws GenerationException {
        // When the source is not a StarCmd, nothing is copied, not even the base-class state.
        if ( fromCmd instanceof StarCmd ) {
            super.copyFrom( fromCmd, deep );
            StarCmd fromStarCmd = (StarCmd)fromCmd;
            setIsSelector( fromStarCmd.isSelector() );
        }
    }
}
