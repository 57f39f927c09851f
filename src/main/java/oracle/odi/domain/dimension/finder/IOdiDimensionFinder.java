package oracle.odi.domain.dimension.finder;

import java.util.Collection;

import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.finder.IFinder;

/**
 * OdiDimension domain object finder interface which defines find methods.
 *
 */
public interface IOdiDimensionFinder extends IFinder
{
  /**
   * Find OdiDimension by name and model code.
   *
   * @param pName  name of the entity to find.
   * @param pModelCode code of the dimensional model.
   *
   * @return  a Dimension entity for attributes passed  
   */
  public OdiDimension findByName(String pName, String pModelCode);
  
  /**
   * Find list of Dimensions by name (case insensitive). % is valid sql wildcard.
   * 
   * @param pName Name to match, % is valid sql wildcard.
   * @return List of Dimension with name similiar to criteria passed 
   */  
  public Collection<OdiDimension> findByNameLikeIgnoreCase(String pName);
  
  /**
   * Find list of Dimensions by Model.
   * 
   * @param pModelCode Model Code to match.
   * @return List of Dimension with model code set  
   */   
  public Collection<OdiDimension> findByModel(String pModelCode);
}
