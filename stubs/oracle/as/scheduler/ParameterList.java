// Stand-in for the enterprise scheduler client API: ordered list of parameters of a job type or definition.
package oracle.as.scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParameterList implements java.io.Serializable {
  private final Map<String, ParameterInfo> mParameters = new LinkedHashMap<String, ParameterInfo>();

  public void add(String pName, ParameterInfo.DataType pDataType, Object pValue, boolean pReadOnly) {
    mParameters.put(pName, new ParameterInfo(pName, pDataType, pValue, pReadOnly));
  }

  public void add(String pName, String pValue, boolean pReadOnly) {
    add(pName, ParameterInfo.DataType.STRING, pValue, pReadOnly);
  }

  public ParameterInfo get(String pName) { return mParameters.get(pName); }

  public void remove(String pName) { mParameters.remove(pName); }

  public Collection<ParameterInfo> getAll() { return new ArrayList<ParameterInfo>(mParameters.values()); }

  public Enumeration<String> getNames() { return Collections.enumeration(new ArrayList<String>(mParameters.keySet())); }
}
