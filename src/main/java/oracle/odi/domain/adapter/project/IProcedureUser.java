package oracle.odi.domain.adapter.project;

/**
 * Interface for an object that can use a procedure.
 * 
 * The procedures can be used by model objects such as mappings, packages, models, journals, datastores and reverse-engineering calculations and at run time by scenarios, sessions and task instances.
 * 
 * 
 */
public interface IProcedureUser
{

  /**
   * Returns the instance id of this transformation user object. Versions of objects are identified by a unique GUID instance key(notable exceptions to this rule is Business rules or sub components
   * of objects that can be versioned such as datastores or reverse engineering objects. These are considered as "implicitly" versioned object and do not need to establish their instance guid since
   * an object must share the version id of its master).
   * 
   * @return ID of the instance of this object.
   */
  public Number getInstanceId();

}
