// Stand-in for the enterprise scheduler client API: name/value parameters of a submitted request.
package oracle.as.scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParameters implements java.io.Serializable {
  private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

  public void add(String pName, Object pValue) { mValues.put(pName, pValue); }

  public Object getValue(String pName) { return mValues.get(pName); }

  public Collection<String> getNames() { return new ArrayList<String>(mValues.keySet()); }
}
