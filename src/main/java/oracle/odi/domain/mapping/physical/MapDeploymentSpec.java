package oracle.odi.domain.mapping.physical;

import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.project.IOdiScenarioSource;

/**
 * <p>
 * This class acts as a proxy between the mapping and the deployment spec
 * as a scenario source
 * </p> 
 *
 */
public class MapDeploymentSpec implements IOdiScenarioSource {
    
    /**
     * Holds the mapping whose deployment spec is exposed as a scenario source.
     */
    public Mapping mMapping;
    
    public MapPhysicalDesign mDeploySpec;
    
    /**
     * Both references are stored as given; nothing here checks them for null.
     */
    public MapDeploymentSpec(Mapping pMapping, MapPhysicalDesign pDeploySpec) {
                       
        mMapping    = pMapping;
        mDeploySpec = pDeploySpec;

    }
}
