package oracle.odi.interfaces.data.impl;

import oracle.odi.interfaces.data.IOdiInterfaceDataAccessHelper;

/**
 * A Factory for {@link IOdiInterfaceDataAccessHelper}
 */
public class OdiInterfaceDataAccessHelperFactory {

  /**
   * @return a new {@link IOdiInterfaceDataAccessHelper} for viewing data
   */
  public static IOdiInterfaceDataAccessHelper getNewDataAccessHelper() {
    // The view data helper expands source sets and swaps target mappings for their target columns
    // before building the SQL.
    return new OdiInterfaceDataAccessHelperWithSnpObjectsViewData();
  }

  /**
   * @return a new {@link IOdiInterfaceDataAccessHelper} for SQL check
   */
  public static IOdiInterfaceDataAccessHelper getCheckDataAccessHelper() {
    // The check helper passes components through without that expansion.
    return new OdiInterfaceDataAccessHelperWithSnpObjects();
  }

}
