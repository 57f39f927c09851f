package oracle.odi.domain.adapter;

import oracle.odi.domain.adapter.project.IMapping;

/**
 * A reference records several identifying attributes of its target (global id, numeric ids,
 * qualified name, interface type) so it can be resolved later; the "FCO" getters read these
 * attributes and the "Shortcut" getters expose the ids of the shortcut target, kept separately
 * from the referenced object's own ids.
 */
public interface IModelObjectReference<T extends IModelObject>
{
  /**
   * Retrieve the referenced object. <code>null</code> is returned if the object reference is unresolved/invalid.
   * 
   * @return the referenced object.
   * @throws AdapterException if the object reference is invalid or cannot not retrieved.
   */
  T getReferencedObject() throws AdapterException;

  /**
   * Retrieve the owner mapping in which the reference is located. If the reference is not in a component of a mapping,
   * <code>null</code> is returned.
   * 
   * @return owner mapping
   * @throws AdapterException if the owner mapping cannot be retrieved.
   */
  IMapping getOwnerMapping() throws AdapterException;

  /**
   * Set the reference to a real object.
   * 
   * @param referencedObject the referenced object to set
   */
  void setReferencedObject(IModelObject referencedObject);

  // ----------------------------------------
  // Reference attributes getters and setters
  // ----------------------------------------

  /**
   * Retrieve the reference object interface type
   * 
   * @return the reference object interface type
   */
  String getDomainInterfaceType();

  /**
   * Retrieve the reference object name. It may be the logical name not the physical name. Refer to the reference object adapter API to
   * distinguish the physical name from the logical name.
   * 
   * @return the reference object name
   */
  String getName();

  /**
   * Retrieve the reference object qualified name
   * 
   * @return the reference object qualified name
   */
  String getQualifiedName();

  /**
   * Retrieve the reference object global Id
   * 
   * @return the reference object global Id
   */
  String getRefObjectGlobalId();

  /**
   * Retrieve the reference object numeric Id
   * 
   * @return the reference object numeric Id
   */
  Integer getRefObjectNumericId();

  /**
   * Retrieve the reference object numeric Id
   * 
   * @return the reference object numeric Id
   */
  Number getRefObjectBigNumericId();

  /**
   * Set the reference object qualified name
   * 
   * @param qualifiedName the reference object qualified name to set
   */
  void setQualifiedName(String qualifiedName);

  /**
   * Set the reference object global Id
   * 
   * @param refObjectGlobalId the reference object global Id to set
   */
  void setRefObjectGlobalId(String refObjectGlobalId);

  /**
   * Set the reference object numeric Id
   * 
   * @param refObjectNumericId the reference object numeric Id to set
   */
  void setRefObjectNumericId(Integer refObjectNumericId);

  /**
   * Set the reference object numeric Id
   * 
   * @param refObjectNumericId the reference object numeric Id to set
   */
  void setRefObjectBigNumericId(Number refObjectNumericId);

  /**
   * Set the reference object adapter interface type.
   * 
   * @param adapterInterfaceType adapter interface type to set
   */
  void setAdapterInterfaceType(String adapterInterfaceType);

  /**
   * Retrieve the value of the reference object adapterInterfaceType attribute.
   */
  String getFCOAdapterInterfaceType();

  /**
   * Retrieve the value of the reference object globalId attribute.
   */
  String getFCOGlobalId();

  /**
   * Retrieve the value of the reference object numericId attribute.
   */
  Integer getFCONumericId();

  /**
   * Retrieve the value of the reference object numericId attribute.
   */
  Number getFCOBigNumericId();

  /**
   * Retrieve the value of the reference object qualified name.
   */
  String getFCOQualifiedName();

  /**
   * Retrieve the full object
   */
  IModelObject getFCOObject() throws AdapterException;

  /**
   * The retrieved object must match the globalId and the interface type of this reference.
   */
  void setFCOObject(IModelObject object) throws AdapterException;

  // ---------------------------------------
  // Shortcut Reference attributes getters
  // ---------------------------------------

  /**
   * Retrieve the value of the shortcut object globalId attribute.
   */
  String getShortcutRefObjectGlobalId();

  /**
   * Retrieve the value of the shortcut object NumericId attribute.
   */
  Integer getShortcutRefObjectNumericId();

  /**
   * Retrieve the value of the shortcut object BigNumericId attribute.
   */
  Number getShortcutRefObjectBigNumericId();

  /**
   * Retrieve the real referenced object that is shortcut.
   * <code>null</code> is returned if the object reference is unresolved/invalid.
   * 
   * @return the shortcut object.
   */
  T getReferencedShortcutObject() throws AdapterException;

  /**
   * Set the reference to a shortcut object.
   * 
   * @param referencedObject the shortcut object reference to set
   */
  void setShortcutReferencedObject(IModelObject referencedObject);
}
