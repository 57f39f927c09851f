package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiProject;

/**
 * This class is the finder used to retrieve the knowledge modules.
 */
public interface IOdiKMFinder <KMType extends OdiKM> extends IFinder {

  /**
   * Return all knowledge modules with the specified name in all projects.
   * <p>
   * The returned value may be an empty supported collection.
   * </p>
   * @param pName is the name of the knowledge module for which we would like to search for in all projects.
   * @return Collection of OdiKM objects.
   */
  public Collection<KMType> findByName(String pName);

  /**
   * Return all knowledge modules with the specified name in the given project.
   * <p>
   * The returned value may be an empty supported collection.
   * </p>
   * @param pKMModuleName is the name of the knowledge module.
   * @param pProjectCode is the code of the project for which we would like to search for the knowledge module in.
   * @return Collection of OdiKM objects.
   */
  public Collection<KMType> findByName(String pKMModuleName, String pProjectCode);

  /**
   * Return all knowledge modules under the specified project.
   * <p>
   * The returned value may be an empty supported collection.
   * </p>
   * @param pProjectCode is the code of the project for which we would like to search for the knowledge modules in.
   * @return Collection of OdiKM objects.
   */
  public Collection<KMType> findByProject(String pProjectCode);

  /**
   * Returns all knowledge modules with the specified technology pair, target and KM module name in all projects.
   * <p>
   * The returned value may be an empty supported collection.
   * </p>
   * @param pOrigTechnologyName is the name of the origin technology.
   * @param pDestTechnologyName is the name of the destination technology.
   * @param pKMName is the name of the KM.
   * @return Collection of OdiKM objects.
   */
  public Collection<KMType> findByDefaultTechnologiesPair(String pOrigTechnologyName, String pDestTechnologyName,
                                                          String pKMName);

  /**
   * Return all knowledge modules with the specified technology pair, target, and project details.
   * <p>
   * The returned value may be an empty supported collection.
   * </p>
   * @param pProject is the project that the knowledge module belongs to.
   * @param pOrigTechnologyName is the name of the origin technology.
   * @param pDestTechnologyName is the name of the destination technology.
   * @return Collection of OdiKM objects.
   */
  public Collection<KMType> findByDefaultTechnologiesPair(OdiProject pProject, String pOrigTechnologyName,
                                                          String pDestTechnologyName);

  /**
   * Return all knowledge modules with the specified technology pair, target, and project details. Optionally filter the
   * result set to contain only the KM that are used by default in the Interfaces.
   * <p>
   * The returned value may be an empty supported collection.
   * </p>
   * @param pOriginTechnologyName is the name of the origin technology.
   * @param pDestinationTechnologyName is the name of the destination technology.
   * @param pProjectCode is the code of the project for which we search for knowledge modules for.
   * @param pDefaultOnly indicates if the only KMs that are used in the default configuration for an Interface.
   * @return Collection of OdiKM objects.
   */
  public Collection<KMType> findByDefaultTechnologiesPairProjectOnly(String pOriginTechnologyName,
                                                                     String pDestinationTechnologyName,
                                                                     String pProjectCode, Boolean pDefaultOnly);

  /**
   * Return all global knowledge modules with the specified technology pair. Optionally filter the result set to
   * contain only the KM that are used by default in the designated Interfaces.
   * <p>
   * The returned value may be an empty supported collection.
   * </p>
   * @param pOriginTechnologyName is the name of the origin technology.
   * @param pDestinationTechnologyName is the name of the destination technology.
   * @param pDefaultOnly indicates if the only KMs that are used in the default configuration for an Interface.
   * @return Collection of OdiKM objects.
   */
  public Collection<KMType> findByDefaultTechnologiesPairGlobalOnly(String pOriginTechnologyName,
                                                                    String pDestinationTechnologyName,
                                                                    Boolean pDefaultOnly);
  
  /**
   * Return all global knowledge modules with the specified name.
   * <p>
   * The returned value may be an empty supported collection.
   * </p>
   * @param pKMModuleName is the name of the knowledge module.
   * @return Collection of OdiKM objects.
   */
  public Collection<KMType> findGlobalByName(String pKMModuleName);

  /**
   * Returns a collection of all global knowledge modules.
   * <p>
   * The returned value may be an empty supported collection.
   * </p>
   * @return a collection of all global KMs.
   */
  public Collection<KMType> findAllGlobals();
}
