package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiSKM;

/** This class is the finder used to retrieve the ODI SKMs */
public interface IOdiSKMFinder extends IFinder {

  /**
   * Return all SKMs with the specified name.
   * <p>
   * The returned value may be an empty collection.
   * </p>
   * @param pKMModuleName is the name of the SKM module.
   * @return Collection of OdiSKM objects.
   */
  public Collection<OdiSKM> findByName(String pKMModuleName);

  /**
   * Return all SKMs with the specified name in a project.
   * <p>
   * The returned value may be an empty collection.
   * </p>
   * @param pKMModuleName is the name of the SKM module.
   * @param pProjectCode is the code of the project from which we want to search for SKMs under.
   * @return Collection of OdiSKM objects.
   */
  public Collection<OdiSKM> findByName(String pKMModuleName, String pProjectCode);

  /**
   * Return all SKM under the specified project.
   * <p>
   * The returned value may be an empty collection.
   * </p>
   * @param pProjectCode is the code of the project from which we want to search for SKMs under.
   * @return Collection of OdiSKM objects.
   */
  public Collection<OdiSKM> findByProject(String pProjectCode);

  /**
   * Return all global SKMs with the specified name.
   * <p>
   * The returned value may be an empty collection.
   * </p>
   * @param pKMModuleName is the name of the SKM module.
   * @return Collection of OdiSKM objects.
   */
  public Collection<OdiSKM> findGlobalByName(String pKMModuleName);

  /**
   * Returns a collection of all global SKMs.
   * @return a collection of all global SKMs.
   */
  public Collection<OdiSKM> findAllGlobals();
}
