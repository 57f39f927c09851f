package oracle.odi.interfaces.interactive.support;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * An implementation of this class can be instanciated to create source sets on demand.
 * It can be created with an existing set of source sets, and then register for managing them. 
 *
 */
public interface ISourceSetCreator extends ISourceSetListener {

    /**
     * Should analyse pDataStoresToPrecomputeFor and return an existing source set if this creator thinks it matches.
     * The logic for matching must be provided by the implementation.
     * @param pDataStoresToPrecomputeFor the data stores for which the source set must match (if the source is precomputed).
     * @param pEntityManager An entity manager to notify of changes made on the target mappings using the source set.
     * @param pNameProvider A provider to which a new source set must be registered if it is created. This means that it also
	 * becomes a source set listener automatically. 
     * @return A source set matching the passed data stores.
     * @throws InexistentMappingException If a mapping requested is detected missing.
     */
    public SourceSet createSourceSetFor (SourceDataStore[] pDataStoresToPrecomputeFor, IOdiEntityManager pEntityManager, ISourceSetNameProvider pNameProvider) throws InexistentMappingException;
}
