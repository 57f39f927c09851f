package oracle.odi.interfaces.data;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;

/**
 * This is a helper to check if data can be accessed for an interface.
 * 
 */
public class OdiInterfaceDataAccessChecker {

  /**
   * Checks if the elements of an {@code IInterface} can retrieve data.
   * 
   * @param pOdiInstance
   *          the Odi instance
   * @param pInterfaceSubComponents
   *          the interface sub components
   * @return always {@code true}
   */
  public static boolean mayAccessData(OdiInstance pOdiInstance, IInterfaceSubComponent[] pInterfaceSubComponents) {
    // Callers get true whatever the instance or components passed, including null or an empty
    // array.
    return true;
  }

}
