/*
 * Holds a parse result: the URL left after recognized parameters are removed, and the map of
 * property names to values.
 */
package oracle.odi.jdbc.driver.common;

import java.util.Map;

public class PropertyDetailsFromUrl {
  private String mUrl;
  private Map<String, String> mPropertyList = null;

  public PropertyDetailsFromUrl(String pURL, Map<String, String> pPropertyList) {
    this.mUrl = pURL;
    this.mPropertyList = pPropertyList;
  }

  public String getURL(){
    return mUrl;
  }

  public Map<String, String> getURLPropList(){
    return mPropertyList;
  }
}
