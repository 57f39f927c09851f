/*
 * Holds a journalizing method, settable directly as an enum or from a one-letter code looked up in
 * a shared static table.
 */
package oracle.odi.core.service.navigation;

import java.util.HashMap;

class OdiModelNavData extends NavigationDataImpl
    implements IModelNavData, IChangeNavData, IMemoNavData, IMarkerNavData, IQualifyingNamesNavData, IVcsNavData, IMissingReferenceNavData
{
  /**
   * Shared by every instance and filled once; only "S" and "C" are mapped.
   */
  private static HashMap<String, JournalizingMethod> methodMap = new HashMap<String, JournalizingMethod>();

  static {
    methodMap.put("S", JournalizingMethod.SIMPLE);
    methodMap.put("C", JournalizingMethod.CONSISTENT);
  }
  
  private JournalizingMethod journalizingMethod = null;

  @Override
  public JournalizingMethod getJournalizingMethod() {
    return journalizingMethod;
  }

  @Override
  public void setJournalizingMethod(JournalizingMethod journalizingMethod) {
    this.journalizingMethod = journalizingMethod;
  }

  void setJournalizingMethod(String journalizingMethod) {
    // Any unmapped code, null included, sets the method to null.
    this.journalizingMethod = methodMap.get(journalizingMethod);
  }

}
