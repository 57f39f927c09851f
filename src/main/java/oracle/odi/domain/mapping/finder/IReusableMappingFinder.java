package oracle.odi.domain.mapping.finder;

import java.util.Collection;

import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.project.OdiProject;

/**
 * Interface for finding ReusableMapping objects.
 */
public interface IReusableMappingFinder extends IFinder
{

    /**
     * Returns the ReusableMapping that matches the given name in the given project
     * across all folders.
     * 
     * @param pProject  the project to search for the mapping
     * @param pName  the name of the object to find
     * @return The mapping found.  null if not found.
     */
    ReusableMapping findByName(OdiProject pProject, String pName);

    /**
     * Returns the object that matches the given folder and name.
     * 
     * @param pFolder
     *        the folder to search for an object.
     * @param pName
     *        the name of the object to find
     * @return The object found or null.
     */
    ReusableMapping findByName(IFolder pFolder, String pName);

    /**
     * Returns the desired global object.
     * 
     * This queries for parent folder -> IS NULL and name = pName.
     * 
     * @param pName
     *        the name of the object to find
     * 
     * @return the global ReusableMapping found or null.
     */
    ReusableMapping findGlobalByName(String pName);

    /**
     * Finds all of the global objects.
     * 
     * This queries for parent folder -> IS NULL
     * 
     * @return a collection of global objects found or an empty collection.
     */
    Collection<ReusableMapping> findAllGlobals();

    /**
     * Returns a collection of objects that are the shortcuts of the object
     * passed in.
     * 
     * @param pOriginatorId
     *        the object to find shortcuts of
     * @return The shortcut objects found.
     */
    Collection<ReusableMapping> findByShortcutReference(Number pOriginatorId);

    /**
     * Find all reusable mappings within the given project and folder.
     * 
     * @param pProjectCode  the code of the project to use in searching
     * @param pFolderName  the name of the folder to use in searching
     * @return The reusable mappings found.
     */
    Collection<ReusableMapping> findByProject(String pProjectCode, String pFolderName);

    /**
     * Find all reusable mappings that have the provided release tag value
     * in the provided project and that are shortcuts to the provided
     * originator object ID.
     * 
     * @param pReleaseTagValue
     *        The value of the release tag that the reusable mappings found
     *        should have.
     * @param pProjectCode  the code of the project containing the release tag value
     * @param pOriginatorId  
     *        The ID of the parent object to which any reusable mapping 
     *        found should have a shortcut to.
     * @return Reusable mappings that are contained within the given project 
     *         and release tag and that are shortcuts originating from the 
     *         given original object ID.
     */
    Collection<ReusableMapping> findByReleaseTagValue(String pReleaseTagValue, String pProjectCode, Number pOriginatorId);
    
    
    /**
     * Find a reusable mapping by one of its MapRefs references GUIDs.
     * 
     * @param pGuid  the global id to search for
     * @return reusable mappings found
     */
    Collection<ReusableMapping> findByMapRefRefGuid(String pGuid);

    /**
     * Find a reusable mapping by the guid of one of its MapRefs' referenced
     * shortcut.
     * 
     * @param pGuid
     *        The GUID of the referenced object to find in the reusable MapRefs of the reusable
     *        mapping.
     * @return The reusable mappings found
     */
    Collection<ReusableMapping> findByMapRefScGuid(String pGuid);
    
    /**
     * Find all reusable mappings within the given project.
     * 
     * @param projectCode  the code of the project to use in searching
     * @return The reusable mappings found.
     */
    Collection<ReusableMapping> findByProject(String projectCode);
    
    /**
     * Find all reusable mappings that have a source component that uses a datastore
     * 
     * @param pDataStoreId 
     *        the internal id of the datastore    
     * @return The source mappings
     */
    Collection<ReusableMapping> findBySourceDataStore(Number pDataStoreId);

    /**
     * Find all reusable mappings that have a source component that uses a datastore shortcut 
     * 
     * @param pDataStoreShortcutId
     *        the internal id of the datastore shortcut    
     * @return The source mappings
     */
    Collection<ReusableMapping> findBySourceDataStoreShortcut(Number pDataStoreShortcutId);

    /**
     * Find all reusable mappings that have a target component that uses a datastore
     * 
     * @param pDataStoreId 
     *        the internal id of the datastore    
     * @return The target mappings
     */
    Collection<ReusableMapping> findByTargetDataStore(Number pDataStoreId);

    /**
     * Find all reusable mappings that have a target component that uses a datastore shortcut 
     * 
     * @param pDataStoreShortcutId
     *        the internal id of the datastore shortcut    
     * @return The target mappings
     */
    Collection<ReusableMapping> findByTargetDataStoreShortcut(Number pDataStoreShortcutId);
}
