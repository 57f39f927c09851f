package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiDesigntimeBreakpoint;
import oracle.odi.domain.project.OdiPackage;

/**
 * This interface is the finder to retrieve the ODI packages from a project.
 */
public interface IOdiPackageFinder extends IFinder {
  /**
   * Retrieves a collection of packages with the name <code>pPackageName</code> in any project.
   * @param pPackageName is the name of the package
   * @return a Collection of packages
   */
  Collection<OdiPackage> findByName(String pPackageName);

  /**
   * Retrieves the packages with the name <code>pPackageName</code> within the project <code>pProjectCode</code>
   * @param pPackageName is name of the package
   * @param pProjectCode is the code of the project in which we search for the package in
   * @return a Collection of packages according to the search criteria
   */
  Collection<OdiPackage> findByName(String pPackageName, String pProjectCode);

  /**
   * Retrieves a collection of packages with the name <code>pPackageName</code> within the project
   * <code>pProjectCode</code> within the folder <code>pFolderName</code>.
   * @param pPackageName is name of the package
   * @param pProjectCode is the code of the project in which we search for the package in
   * @param pFolderName is the name of the folder which can be located in sub-folders if any.
   * @return a Collection of packages
   */
  Collection<OdiPackage> findByName(String pPackageName, String pProjectCode, String pFolderName);

  /**
   * Gets all the packages in a given project <code>pProjectCode</code>.
   * @param pProjectCode The code of the project
   * @return the list of the packages in the project.
   */
  Collection<OdiPackage> findByProject(String pProjectCode);

  /**
   * Gets the packages in a designated project <code>pProjectCode</code> and designated folder
   * <code>pFolderName</code>.
   * @param pProjectCode the code of the project which will be searched for packages
   * @param pFolderName the name of the folder in which the package will be searched for
   * @return The collection of packages in the given project code and folder name
   */
  Collection<OdiPackage> findByProject(String pProjectCode, String pFolderName);

  /**
   * Retrieves collection of all packages that are using a given interface id <code>pInterfaceId</code>.
   * <p>
   * The returned value can be an empty supported collection.
   * </p>
   * @param pInterfaceId The id of the interface which will be found in packages.
   * @return The collection of packages containing the designated ODI interface.
   */
  Collection<OdiPackage> findByInterface(Number pInterfaceId);

  /**
   * Retrieves packages that are using the given interface shortcut id <code>pInterfaceShortcutId</code>.
   * <p>
   * The returned value can be an empty supported collection.
   * </p>
   * @param pInterfaceShortcutId The interfaceShortcutId.
   * @return The collection of packages containing an interface shortcut.
   */
  Collection<OdiPackage> findByInterfaceShortcut(Number pInterfaceShortcutId);

  /**
   * Retrieves packages that are using the given data store <code>pDataStoreId</code>.
   * <p>
   * The returned value can be an empty supported collection.
   * </p>
   * @param pDataStoreId The dataStoreId which will be used in the packages.
   * @return The collection of packages containing the designated data store.
   */
  Collection<OdiPackage> findByDataStore(Number pDataStoreId);

  /**
   * Retrieves packages that are using the given data store shortcut <code>pDataStoreShortcutId</code>.
   * <p>
   * The returned value can be an empty supported collection.
   * </p>
   * @param pDataStoreShortcutId The dataStoreShortcutId
   * @return The collection of packages containing a data store shortcut.
   */
  Collection<OdiPackage> findByDataStoreShortcut(Number pDataStoreShortcutId);

  /**
   * Retrieves packages that contain a step using the given procedure <code>pProcedureId</code>.
   * <p>
   * The returned value can be an empty supported collection.
   * </p>
   * @param pProcedureId The procedure id which will be used to search for such procedure in packages.
   * @return The collection of packages containing a designated ODI procedure contained in package.
   */
  Collection<OdiPackage> findByUserProcedure(Number pProcedureId);

  /**
   * Retrieves packages that contain a step using the given procedure shortcut <code>pUserProcedureShortcutId</code>.
   * <p>
   * The returned value can be an empty supported collection.
   * </p>
   * @param pUserProcedureShortcutId The ODI procedure shortcut id that will be used to search for such shortcut in
   *          packages.
   * @return The collection of packages containing a designated ODI user procedure in the package.
   */
  Collection<OdiPackage> findByUserProcedureShortcut(Number pUserProcedureShortcutId);

  /**
   * This method retrieves the set of packages which are shortcuts to the package identified by the given short cut id.
   * @param pPackageReferenceId is the package reference id.
   * @return Collection of packages that are referenced by this Package Reference.
   */
  Collection<OdiPackage> findByShortcutReference(Number pPackageReferenceId);

  /**
   * This method is used to fetch the repository breakpoints of design time debugging of ODI package steps. It will
   * return a {@link OdiDesigntimeBreakpoint} for each debug point.
   * @return Collection of OdiDesigntimeBreakpoint objects.
   */
  Collection<OdiDesigntimeBreakpoint> fetchBreakpoints();
  
  
  /**
   * Retrieves the set of packages containing mapping with the given id <code>pMappingId</code>.
   * @param pMappingId is the id of the mapping 
   * @return Collection of packages
   */
  Collection<OdiPackage> findByMapping(Number pMappingId);

  /**
   * Retrieves all packages that are using a given mapping shortcut id <code>pMappingShortcutId</code>.
   * <p>
   * The returned value can be an empty supported collection.
   * </p>
   * @param pMappingShortcutId The mappingShortcutId.
   * @return The collection of packages containing a mapping shortcut.
   */
  Collection<OdiPackage> findByMappingShortcut(Number pMappingShortcutId);
 
}
