package oracle.odi.domain.topology.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiDataType;

/**
 * Finder interface to search for {@link OdiDataType} instances of a given technology by name.
 * 
 */
public interface IOdiDataTypeFinder extends IFinder
{
   /**
    * Finds the {@link oracle.odi.domain.topology.OdiDataType} instance of a {@link oracle.odi.domain.topology.OdiTechnology} based on its name.
    * @param pTechnologyType The name of the technology. Names of technologies can be found in the {@link oracle.odi.domain.topology.OdiTechnology#getType()}
    * property of instances of the OdiTechnology class.
    * @param pDataTypeName The name of the data type.
    * @return The data type of the technology.
    */
   public OdiDataType findByTechnology(String pTechnologyType, String pDataTypeName);
}
