package oracle.odi.domain.dimension.finder;

import java.util.Collection;

import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.finder.IFinder;

/**
 * OdiCube domain object finder interface which defines find methods.
 *
 */
public interface IOdiCubeFinder extends IFinder
{
  /**
   * Find OdiCube by name and model code.
   *
   * @param pName  name of the entity to find.
   * @param pModelCode code of the dimensional model.
   *
   * @return  a Cube entity for attributes passed  
   */
  public OdiCube findByName(String pName, String pModelCode);
  
  /**
   * Find list of Cubes by name (case insensitive). % is valid sql wildcard.
   * 
   * @param pName Name to match, % is valid sql wildcard.
   * @return List of Cubes with name similiar to criteria passed 
   */ 
  public Collection<OdiCube> findByNameLikeIgnoreCase(String pName);
  
  /**
   * Find list of Cubes by model code.
   *
   * @param pModelCode code of the dimensional model.
   *
   * @return  list of Cubes with the model code passed  
   */
  public Collection<OdiCube> findByModel(String pModelCode);
}
