package oracle.odi.domain.mapping.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.mapping.properties.PropertyDefinition;

/**
 * Interface for finding {@link PropertyDefinition} objects
 */
public interface IPropertyDefinitionFinder extends IFinder
{

    /**
     * Returns the desired global user defined property definition of a
     * matching table name.  If the user property definition does not exist
     * or if it is not global, then null is returned.
     * 
     * @param tableName the table name the user defined property belongs on
     * @param name  the name of the property
     * @return The global property definition found or null.
     */
    PropertyDefinition findGlobalDefByName(String tableName, String name);

    /**
     * Returns a collection of property definitions of a matching table name and
     * property name.  If the user property definition does not exist then an
     * empty list is returned.
     * 
     * @param tableName the table name the user defined property belongs on
     * @param name  the name of the property
     * @return The property definitions found or an empty list.
     */
    Collection<PropertyDefinition> findByOwnerClassAndName(String tableName, String name);

      /**
     * Returns all property definition of a matching property name. If there are
     * none, then an empty collection is returned
     * 
     * @param name  name of the property
     * @return A collection of property definitions or empty collection if none
     *         exist.
     */
    Collection<PropertyDefinition> findByName(String name);

    /**
     * Returns all global property definition of the chosen table name. If
     * there are none, then an empty collection is returned
     * 
     * @param tableName the table name to find property definitions of
     * @return A collection of property definitions or empty collection if none
     *         exist.
     */
    Collection<PropertyDefinition> findGlobalDefs(String tableName);

    /**
     * Returns all global property definition. If there are none, then an empty
     * collection is returned.
     * 
     * @return A collection of property definitions or empty collection if none
     *         exist.
     */
    Collection<PropertyDefinition> findAllGlobalDefs();
    
}
