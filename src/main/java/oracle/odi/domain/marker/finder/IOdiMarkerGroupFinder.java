package oracle.odi.domain.marker.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.marker.OdiMarkerGroup;

/**
 * This is the finder interface for {@link OdiMarkerGroup}.
 */
public interface IOdiMarkerGroupFinder extends IFinder
{
  /**
   * Finds all global marker groups.
   * @return Collection of {@link OdiMarkerGroup} instances
   */
  Collection<OdiMarkerGroup>  findAllGlobals();

  /**
   * Finds a global marker group by code.
   * @param pCode
   * @return An instance of {@link OdiMarkerGroup} that matches the specified code or null if it does not exist.
   */
  OdiMarkerGroup  findGlobalByCode(String pCode);

  /**
   * Finds a marker group by code having a specified owning project.
   * @param pCode
   * @param pProjectCode
   * @return An instance of {@link OdiMarkerGroup} that matches the specified code and owning project, or null if it
   * does not exist.
   */
  OdiMarkerGroup  findByCode(String pCode, String pProjectCode);

  /**
   * Finds all marker groups that belong to a specified project.
   * @param pProjectCode
   * @return Collection of {@link OdiMarkerGroup} instances.
   */
  Collection<OdiMarkerGroup>  findByProject(String pProjectCode);
}
