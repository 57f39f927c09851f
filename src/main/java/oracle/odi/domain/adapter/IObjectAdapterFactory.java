package oracle.odi.domain.adapter;

import java.util.Collection;

/**
 * Builds model object adapters either from a reference or from its identifying attributes;
 * implementations decide how the ids are matched against stored objects.
 */
public interface IObjectAdapterFactory
{
  // ---------------------------------------------------------
  // Creators for adapter from object type or from ObjectReference
  // ---------------------------------------------------------

  /**
   * Adapt an object reference.
   * 
   * @param objectReference object reference to adapt
   * @return the adapted model object
   */
  IModelObject createObjectAdapter(IModelObjectReference objectReference) throws AdapterException;

  /**
   * Adapt an object.
   * 
   * @param globalId can be null if the numericId is set
   * @param existingObjectNumericId can be null if the globalId is set
   * 
   * @throws AdapterException if the retrieved existing object does not match the input
   */
  IModelObject createObjectAdapter(
      String objectAdapterInterfaceType,
      IModelObject existingParent,
      String globalId,
      String existingObjectQualifiedName,
      Number existingObjectNumericId,
      String existingObjectName,
      String parentGlobalId,
      Number bigNumericId) throws AdapterException;

  /**
   * Create a collection of adapters for a given interface type, a collection of global id for the objects to retrieve and a parent global id.
   * 
   * @param objectAdapterInterfaceType the interface type to match
   * @param parentGlobalId the global id of the parent object
   * @param objectGIDs the global ids of the objects to retrieve
   * @return the created adapters
   */
  Collection<? extends IModelObject> createObjectAdapters(
      String objectAdapterInterfaceType,
      String parentGlobalId,
      String[] objectGIDs);

  /**
   * Create a collection of adapters for a given interface type and a collection of global id for the objects to retrieve. The parent is not taken
   * into account.
   * 
   * @param objectAdapterInterfaceType the interface type to match
   * @param objects the global ids of the objects to retrieve
   * @return the created adapters
   */
  Collection<? extends IModelObject> createObjectAdapters(
      String objectAdapterInterfaceType,
      String[] objects);
}
