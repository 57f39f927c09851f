// Stand-in for the platform security configuration types (jps-config.xml): the contexts and the name of the default one.
package oracle.security.jps.v11_1.config.jaxb;

import java.util.ArrayList;
import java.util.List;

public class JpsContextsType {
  private final String mDefault;
  private final List<JpsContextType> mJpsContext = new ArrayList<JpsContextType>();

  public JpsContextsType(String pDefault) {
    mDefault = pDefault;
  }

  public String getDefault() { return mDefault; }
  public List<JpsContextType> getJpsContext() { return mJpsContext; }
}
