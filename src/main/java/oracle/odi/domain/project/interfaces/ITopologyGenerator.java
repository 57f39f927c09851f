package oracle.odi.domain.project.interfaces;

import java.util.Collection;

import oracle.odi.domain.IOdiEntity;

/**
 * Implementing classes have to create the model for logical schema and context based
 * on physical resources. This generator is dependent on the RDBMS and has to regenerate RDBMS
 * specific names  
 */
public interface ITopologyGenerator {
    /**
     * Generate the topology (physical and logical topologies) and return the list of generated entities if any ready to be removed
     * @param pInstanceHelper
     * @return null or a list of odi entities that need to be removed after the test
     */
    public Collection<IOdiEntity> generateTopology(final InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pInstanceHelper);
    
    /**
     * Add entities to delete to the list of entities that should be removed after the test.
     * @param pInstanceHelper
     * @param pOdiEntities
     */
    public void addOdiEntitiesToDelete(final InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pInstanceHelper,
                                       final Collection<IOdiEntity> pOdiEntities);
    
    /**
     * @param pSchemaName
     * @return an RDBMS specific schema name
     */
    public String getLogicalSchemaName(final String pSchemaName);
    /**
     * @param pContextName
     * @return an RDBMS specific context name
     */
    public String getLongContextCode(final String pContextName);
}
