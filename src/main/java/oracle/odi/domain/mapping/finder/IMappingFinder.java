package oracle.odi.domain.mapping.finder;

import java.util.Collection;

import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.Mapping;

/**
 * Finder for mappings.
 */
public interface IMappingFinder extends IFinder
{
    /**
     * Find a mapping by name.
     * 
     * @param pFolder
     *        The folder where the mapping is located.
     * @param pName
     *        The name of the mapping to search for.
     * 
     * @return The mapping found or <code>null</code> if not found.
     */
    Mapping findByName(IFolder pFolder, String pName);

    /**
     * Find a mapping by one of its MapRefs references GUIDs.
     * 
     * @param pGuid
     *        The GUID of the referenced object to find in the MapRefs of the
     *        mapping.
     * @return The mappings found
     */
    Collection<Mapping> findByMapRefRefGuid(String pGuid);

    /**
     * Find a mapping by the internal ID and type of an object referenced in
     * one of its MapRefs.
     * 
     * @param pInternalId
     *            The internal ID of the referenced object to find in the MapRefs of the
     *            mapping.
     * @param pType
     *            The type of the referenced object to find in the MapRefs of the
     *            mapping.
     * @return The mappings found
     */
    Collection<Mapping>  findByMapRefRefIdAndType(Number pInternalId,String pType);

    /**
     * Find a mapping by the guid of one of its MapRefs' shortcut parents
     * reference.
     * 
     * @param pGuid
     *        The GUID of the referenced object to find in the MapRefs of the
     *        mapping.
     * @return The mappings found
     */
    Collection<Mapping> findByMapRefScGuid(String pGuid);

    /**
     * Find all mappings that have a shortcut pointing to a specified parent object.
     * 
     * @param pOriginatorId
     *        The ID of the parent object to which any mapping found should have a shortcut to.
     *        
     * @return The mappings that have the specified parent object as shortcut parent.
     */
    Collection<Mapping> findByShortcutReference(Number pOriginatorId);

    /**
     * Find all mappings that have the provided release tag value in the
     * provided project and that are shortcuts to the provided originator object
     * ID
     * 
     * @param pReleaseTagValue
     *        The value of the release tag that the mappings found should have.
     * @param pProjectCode
     *        The project code where to search for the mappings.
     * @param pOriginatorId
     *        The ID of the parent object to which any mapping found should have a shortcut to.
     * 
     * @return Mappings that are contained within the given project and release
     *         tag and that are shortcuts originating from the given original
     *         object ID.
     */
    Collection<Mapping> findByReleaseTagValue(String pReleaseTagValue, String pProjectCode, Number pOriginatorId);
    	

    /**
     * Find all mappings that have a target component that uses a datastore
     * 
     * @param pDataStoreId 
     *        the internal id of the datastore    
     * @return The target mappings
     */
    Collection<Mapping> findByTargetDataStore(Number pDataStoreId);

    /**
     * Find all mappings that have a target component that uses a datastore shortcut 
     * 
     * @param pDataStoreShortcutId
     *        the internal id of the datastore shortcut    
     * @return The target mappings
     */
    Collection<Mapping> findByTargetDataStoreShortcut(Number pDataStoreShortcutId);

    /**
     * Find all mappings that have a source component that uses a datastore
     * 
     * @param pDataStoreId 
     *        the internal id of the datastore    
     * @return The source mappings
     */
    Collection<Mapping> findBySourceDataStore(Number pDataStoreId);

    /**
     * Find all mappings that have a source component that uses a datastore shortcut 
     * 
     * @param pDataStoreShortcutId
     *        the internal id of the datastore shortcut    
     * @return The source mappings
     */
    Collection<Mapping> findBySourceDataStoreShortcut(Number pDataStoreShortcutId);

    /**
     * Find all mappings that uses a reusable mapping as a source component 
     * 
     * @param pReusableMappingId
     *            the internal ID of the reusable mapping
     * @return The mappings that use the reusable mapping
     */
    Collection<Mapping> findByReusableMappingAsSource(Number pReusableMappingId);

    /**
     * Find all mappings that uses a reusable mapping shortcut as a source component 
     * 
     * @param pReusableMappingShortcutId
     *            the internal ID of the reusable mapping shortcut
     * @return The mappings that use the reusable mapping
     */
    Collection<Mapping> findByReusableMappingShortcutAsSource(Number pReusableMappingShortcutId);

    /**
     * Find all mappings with the given name in all projects.
     * 
     * @param pName  the name to use in searching
     * @param pRootFolderCode 
     *          the code of the root folder
     * @return The mappings that match the given name.
     */
    Collection<Mapping> findByName(String pName, String pRootFolderCode);

    /**
     * Find all mappings that the give name is contained within.
     * 
     * @param pName  the name to match on
     * @return  a collection of the matching mappings
     */
    Collection<Mapping> findByNameLikeIgnoreCase(String pName);

    /**
     * Find mappings with the given name contained within the given project and
     * folder information.
     * 
     * @param pProjectCode  the project code to use in searching
     * @param pFolderName  the name of the folder to use in searching
     * @param pName  the name to use in searching
     * @return The mappings found.  Will be non-null.
     */
    Collection<Mapping> findByName(String pProjectCode, String pFolderName, String pName);

    /**
     * Find all mappings within the given project and folder.
     * 
     * @param pProjectCode  the code of the project to use in searching
     * @param pFolderName  the name of the folder to use in searching
     * @return The mappings found.  Will be non-null.
     */
    Collection<Mapping> findByProject(String pProjectCode, String pFolderName);
    
    /**
     * Find all mappings within the given project and that are shortcuts of objects in the given shortcut
     * project.
     * 
     * @param pProjectCode  the code of the project to use in searching
     * @param pShortcutProjectId  the internal id of the shortcut project to use in searching
     * @return The mappings found.  Will be non-null.
     */
    Collection<Mapping> findByProject(String pProjectCode, Number pShortcutProjectId);

    /**
     * Get the count of the number of mappings that make use of the specified
     * component type.
     * 
     * @param pMapCompType
     *        The component type for which to find the usage count.
     *        
     * @return The number of mappings that make use of this component type.
     */
    long getCountOfUsageOfComponentType(MapComponentType pMapCompType);

    /**
     * Find all mappings that contain the specified component type.
     * 
     * @param pMapCompType
     *        The component type for which to find any mapping that contains it.
     *        
     * @return All mappings that contain this component type.
     */
    Collection<Mapping> findByContainsComponentType(MapComponentType pMapCompType);

}
