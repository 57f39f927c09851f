package oracle.odi.domain.mapping;

import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.IRoot;

/**
 * Classes which can define PropertyDefinitions may implement this interface.
 */

public interface IPropertyDefinitionOwner extends IRoot
{
    /**
     * Get the name of this owner.
     */
    @Override
    String getName();

    /**
     * Add this PropertyDefinition to the owned PropertyDefinitions.
     * @param def
     */
    void addPropertyDefinition(PropertyDefinition def);

    /**
     * Find PropertyDefinition by given name and group name.
     * @param propertyName the property name
     * @param propertyGroupName the property group name
     * @return the found PropertyDefinition, else null
     */
    PropertyDefinition findPropertyDefinition(String propertyName,String propertyGroupName);

    /**
     * Remove this PropertyDefinition from the owned PropertyDefinitions.
     * @param def
     */
    void removePropertyDefinition(PropertyDefinition def);

    /**
     * Initialize the Properties of the target owner with the owned PropertyDefinitions.
     */

     void initializeProperties(IPropertyOwner targetOwner,boolean populateDefaultValues) throws MappingException;

}
