package oracle.odi.domain.mapping;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.exception.MappingException;

/**
 * Interface that object owning map attributes should implement
 * @see oracle.odi.domain.root.IMappingObject
 * @see oracle.odi.domain.mapping.MapComponent
 * @see oracle.odi.domain.mapping.MapTarget
 * @see oracle.odi.domain.mapping.MapComponentOwner
 */
public interface IMapAttributeOwner
{
    /**
     * Moves the given attribute to a new position among the owner's attributes.
     */
    public void reorderAttribute(MapAttribute node, Integer newNodePosition) throws MappingException, AdapterException;
	
    /**
     * Return the number of attribute
     * @return attribute count
     * @throws MappingException - mapping exception
     * @throws AdapterException - adapter exception
     */
    public int getAttributeCount() throws MappingException, AdapterException;
    /**
     * Create an attribute
     * @param pName name of the attribute
     * @param pComputePosition Set to true to recompute the position of all attributes according to the new list
     * @return newly creatd attribute
     * @throws MappingException - mapping exception
     * @throws AdapterException - adapter exception
     */
    public MapAttribute createAttribute(String pName, boolean pComputePosition) throws MappingException, AdapterException;
    /**
     * Create an attribute
     * @param pName name of the attribute
     * @return newly created attribute
     * @throws MappingException - mapping exception
     * @throws AdapterException - adapter exception
     */
    public MapAttribute createAttribute(String pName) throws MappingException, AdapterException;    

    /**
     * Remove an attribute
     * @param pAttribute attribute to remove. Removing with attribute will only remove the attribute
     * @throws MappingException - mapping exception
     */
    public void removeAttribute(MapAttribute pAttribute) throws MappingException;
    
    /**
     * Remove an attribute
     * @param pAttribute attribute to remove. Removing with attribute will only remove the attribute
     * @param pRemoveReferences - Also remove references to this via expressions or groupings
     * @throws MappingException - mapping exception
     */
    public void removeAttribute(MapAttribute pAttribute, boolean pRemoveReferences) throws MappingException;    
    
    /**
     * Remove an attribute
     * @param pAttributeName name of the attribute to remove
     * @throws MappingException - mapping exception
     * @see #removeAttribute(MapAttribute)
     */
    public void removeAttribute(String pAttributeName) throws MappingException;
    
    /**
     * Remove an attribute
     * @param pAttributeName pAttributeName name of the attribute to remove
     * @param pRemoveReferences - Also remove references to this via expressions or groupings
     * @throws MappingException - mapping exception
     * @see #removeAttribute(MapAttribute)
     */
    public void removeAttribute(String pAttributeName, boolean pRemoveReferences) throws MappingException;     

    /**
     * Return the list of attributes attached to this object.
     * @return list of attribute
     * @throws MappingException - mapping exception
     * @throws AdapterException - adapter exception
     */
    public List<MapAttribute> getAttributes() throws MappingException, AdapterException;
    /**
     * Find the attribute by name
     * @param pAttributeName - name of the attribute to find
     * @return found attribute
     * @throws MappingException - mapping exception
     * @throws AdapterException - adapter exception
     */
    public MapAttribute findAttribute(String pAttributeName) throws MappingException, AdapterException;
    /**
     * Create same attribute
     * @param pSourceAttribute - Source attribute
     * @return created attribute
     * @throws MappingException - mapping exception
     * @throws AdapterException - adapter exception
     */
    public MapAttribute createAttribute(MapAttribute pSourceAttribute) throws MappingException, AdapterException;
    
}
