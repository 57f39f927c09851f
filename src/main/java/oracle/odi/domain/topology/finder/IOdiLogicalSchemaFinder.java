package oracle.odi.domain.topology.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiLogicalSchema;

/**
 * Interface of the finder used to search for {@link OdiLogicalSchema} entities.
 * @see oracle.odi.domain.topology.OdiLogicalSchema
 */
public interface IOdiLogicalSchemaFinder extends IFinder
{
   
   /**
    *  Finds a logical schema by its name.
    * @param pName Name of the logical schema to search for.
    * @return A logical schema or null if not found.
    */
   public OdiLogicalSchema findByName(String pName);

}
