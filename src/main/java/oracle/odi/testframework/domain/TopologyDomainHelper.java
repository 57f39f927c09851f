package oracle.odi.testframework.domain;

import java.util.ArrayList;
import java.util.Collection;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;
import oracle.odi.domain.topology.finder.IOdiDataServerFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;

/**
 * <p>
 * Provides utilities to work with Topology Domain
 * </p>
 * 
 */
public abstract class TopologyDomainHelper {
    /*********************************** Public Methods ***********************************/
    
    /**
     * Finds the Oracle technology
     * 
     * @param pEntityManager
     *            the entity manager to use
     * @return an OdiTechnology
     */
    public static OdiTechnology findOracleTechnology(final IOdiEntityManager pEntityManager) {
        IOdiTechnologyFinder techFinder = (IOdiTechnologyFinder) pEntityManager.getFinder(OdiTechnology.class);
        // Looks up by the fixed code "ORACLE"; the result is whatever findByCode gives when no
        // technology has that code.
        return  techFinder.findByCode("ORACLE");
    }
    /**
     * Finds a technology by its code
     * @param pEntityManager the entity manager to use
     * @param technologyName the technology code
     * @return an OdiTechnology
     */
    public static OdiTechnology findTechnologyByName(final IOdiEntityManager pEntityManager, final String technologyName) {
    	IOdiTechnologyFinder techFinder = (IOdiTechnologyFinder) pEntityManager.getFinder(OdiTechnology.class);
    	// The parameter is matched as a technology code, not a display name, despite the method
    	// name.
    	return  techFinder.findByCode(technologyName);
    }
    /**
     * Computes the list of <b/>ODI</b> entities to remove to clean a <b/>simple Topology</b>.
     * 
     * @param pEntityManager
     *            the entity Manager
     * @param pContextCode
     * @param pLogicalSchemaName
     * @param pDataServerName
     * @return the entities found
     */
    public static Collection<IOdiEntity> computeEntitiesToRemove(final IOdiEntityManager pEntityManager,
            final String pContextCode, final String pLogicalSchemaName, final String pDataServerName) {
        
        // Entities are added in the order context, data server, logical schema, mapping, and any
        // of them that is not found is skipped, so the list may be empty but never holds null.
        ArrayList<IOdiEntity> entites = new ArrayList<IOdiEntity>();
        
        // get context
        OdiContext context = ((IOdiContextFinder) pEntityManager.getFinder(OdiContext.class))
                .findByCode(pContextCode);
        if (context != null) {
            entites.add(context);
        }
        // get data server
        OdiDataServer ds = ((IOdiDataServerFinder) pEntityManager.getFinder(OdiDataServer.class))
                .findByName(pDataServerName);
        if (ds != null) {
            entites.add(ds);
        }
        // get logical schema
        OdiLogicalSchema logicalSchema = ((IOdiLogicalSchemaFinder) pEntityManager.getFinder(OdiLogicalSchema.class))
                .findByName(pLogicalSchemaName);
        if (logicalSchema != null) {
            entites.add(logicalSchema);
        }
        
        // get logical schema contextual mapping
        if (logicalSchema != null && context != null) {
            // The mapping is looked up only when both its logical schema and its context exist,
            // because the lookup needs the schema name and the context code.
            OdiContextualSchemaMapping mapping = ((IOdiContextualSchemaMappingFinder) pEntityManager.getFinder(OdiContextualSchemaMapping.class))
                    .findByLogicalSchema(logicalSchema.getName(), context.getCode());
            if (mapping != null) {
                entites.add(mapping);
            }
        }
               
        return entites;
    }
    
    /**
     * Creates a simple Topology. Most ODI artefact code are based on the code base. For instance
     * the generated context code is based on the code base.
     * 
     * @param pEntityManager
     * @param pTechnology
     *            the technology to use for schema and data server
     * @param pCodeBase
     *            the base used for the code generation
     */
    public static void createSimpleTopology(final IOdiEntityManager pEntityManager, final OdiTechnology pTechnology,
            final String pCodeBase) {

        // create logical schema
        final OdiLogicalSchema lSchema = new OdiLogicalSchema(pTechnology, CodeHelper.buildCode(pCodeBase, 1));
        // create data server
        final OdiDataServer dServer = new OdiDataServer(pTechnology, CodeHelper.buildCode(pCodeBase, 1));
        
        // define context
        final OdiContext context = new OdiContext(CodeHelper.buildCode(pCodeBase, 1), CodeHelper.buildCode(pCodeBase, 1));
        
        // define a physical schema
        final OdiPhysicalSchema physicalSchema = new OdiPhysicalSchema(dServer);

        // define a mapping
        final OdiContextualSchemaMapping contextualMapping = new OdiContextualSchemaMapping(context, lSchema, physicalSchema);

        // The logical schema and data server are persisted before the context and the mapping that
        // refers to them. The physical schema is not persisted directly here, only created with
        // its data server.
        pEntityManager.persist(lSchema);
        pEntityManager.persist(dServer);

        // persist context
        pEntityManager.persist(context);        
        
        // persist mapping
        pEntityManager.persist(contextualMapping);
    
    }

    /**
     * Computes the entities corresponding to a simple topology.
     * 
     * @param pEntityManager
     * @param pCodeBase
     * @return the entities to remove
     */
    public static Collection<IOdiEntity> computeSimpleTopologyToRemove(IOdiEntityManager pEntityManager,
            String pCodeBase) {
        
        // Context code, logical schema name and data server name are all rebuilt with index 1, the
        // same values createSimpleTopology uses, so both methods point at the same entities.
        // Changing the index in one method alone leaves created entities unfound.
        return computeEntitiesToRemove(pEntityManager, CodeHelper.buildCode(pCodeBase, 1), CodeHelper
                .buildCode(pCodeBase, 1), CodeHelper.buildCode(pCodeBase, 1));
    }
        
}
