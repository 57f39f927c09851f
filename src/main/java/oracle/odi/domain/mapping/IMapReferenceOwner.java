package oracle.odi.domain.mapping;

import java.util.List;

/**
 * This interface should be supported by all the object which maintain 
 * internal map references.
 */
public interface IMapReferenceOwner
{
	/**
	 * Get all the map references for this reference owner
	 * 
	 * @return List of MapReference
	 */
	List<MapReference> getAllMapReferences();
	
	/**
	 * Get all the reference names for this reference owner
	 * 
	 * @return List of Reference name strings
	 */
	List<String> getAllMapReferenceNames();
	
	/**
	 * Set the value for the map reference.
	 */
	void setReferenceValue(String referenceName, MapReference reference);
	
	/**
	 * Get the reference for the specified name
	 */
	MapReference getReferenceValue(String referenceName);
	
	/**
	 * Check if the implementing object is a persistent reference owner
	 * 
	 * @return true or false
	 */
	boolean isPersistentReferenceOwner();
		
	/**
	 * Get the root container of this reference owner.
	 * 
	 * @return MapRootContainer
	 */
	MapRootContainer getRootContainer();
}
