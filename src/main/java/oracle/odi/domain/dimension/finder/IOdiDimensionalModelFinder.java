package oracle.odi.domain.dimension.finder;

import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.finder.IFinder;

/**
 * OdiDimensionalModel domain object finder interface which defines find methods.
 *
 */
public interface IOdiDimensionalModelFinder extends IFinder
{
  /**
   *  Returns a Dimensional Model for the code passed
   *  @param pCode - Code of the Model
   *  @return a DimensionalModel object matching the Model Code passed
   */
  public OdiDimensionalModel findByCode(String pCode);
}
