// Stand-in for the platform security configuration types (jps-config.xml): a property name and value.
package oracle.security.jps.v11_1.config.jaxb;

public class PropertyType {
  private final String mName;
  private final String mValue;

  public PropertyType(String pName, String pValue) {
    mName = pName;
    mValue = pValue;
  }

  public String getName() { return mName; }
  public String getValue() { return mValue; }
}
