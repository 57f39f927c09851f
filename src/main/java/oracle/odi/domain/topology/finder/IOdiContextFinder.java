package oracle.odi.domain.topology.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiContext;

/**
 * Interface of the finder used to search for {@link OdiContext} entities.
 * @see oracle.odi.domain.topology.OdiContext
 */
public interface IOdiContextFinder extends IFinder
{

   /**
    *  Finds an Context by its code.
    *  @param pCode of the Context to search for.
    *  @return A Context or null if not found.
    */
   public OdiContext findByCode(String pCode);

   /**
    * Finds the default context.
    * @return The default context.
    */
   public OdiContext findDefaultContext();

}
