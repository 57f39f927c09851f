package oracle.odi.domain.mapping.physical;

import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.project.IOdiScenarioSource;

/**
 * <p>
 * This class acts as a proxy between the mapping and the map physical design
 * as a scenario source
 * </p> 
 *
 */
public class MapScenarioSource implements IOdiScenarioSource
{
    
    /**
     * Holds the mapping whose physical design is exposed as a scenario source.
     */
    public Mapping mMapping;
    public MapPhysicalDesign mDeploySpec;
    
    /**
     * Both references are stored as given; nothing here checks them for null.
     */
    public MapScenarioSource(Mapping pMapping, MapPhysicalDesign pDeploySpec) 
    {                       
        mMapping    = pMapping;
        mDeploySpec = pDeploySpec;
    }
}
