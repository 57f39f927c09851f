/*
 * An output-direction connector point that, when given an owner, adds itself to that owner's
 * output connector points while it is being constructed.
 */
package oracle.odi.domain.mapping;

import oracle.odi.domain.mapping.exception.MappingException;

public class OutputConnectorPoint extends MapConnectorPoint {

    private OutputConnectorPoint(){
    }
    
    protected OutputConnectorPoint(MapComponent owner, MapConnectorPointRole role, String name) throws MappingException
    {
        super(owner, role, name, Direction.OUTPUT);
        if (owner != null){
        	owner.addOutputConnectorPoint(this);
        }
    }
}
