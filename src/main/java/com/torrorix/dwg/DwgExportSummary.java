package com.torrorix.dwg;

import java.util.Map;
import java.util.TreeMap;

/**
 * The last element of an export file: how many objects of each type the export holds.
 */
public class DwgExportSummary {

  /**
   * Sorted by type name, so toXml lists the types in the same order whatever order the objects
   * were added in.
   */
  private final Map<String, Integer> mCounts = new TreeMap<String, Integer>();

  public void add(DwgObject pObject) {
    Integer n = mCounts.get(pObject.getObjectName());
    mCounts.put(pObject.getObjectName(), n == null ? 1 : n + 1);
  }

  public Map<String, Integer> getCounts() {
    return mCounts;
  }

  /** The summary as an &lt;Object&gt; element: one field giving TYPE=count pairs separated by ';'. */
  public String toXml() {
    StringBuilder counts = new StringBuilder();
    // ';' goes only between pairs: two projects and five tables give SNP_PROJECT=2;SNP_TABLE=5,
    // and no objects give an empty CDATA.
    for (Map.Entry<String, Integer> e : mCounts.entrySet())
      counts.append(counts.length() > 0 ? ";" : "").append(e.getKey()).append('=').append(e.getValue());
    return "<Object class=\"" + getClass().getName() + "\">\n\t<Field name=\"Summary\" type=\"java.lang.String\">"
           + "<![CDATA[" + counts + "]]></Field>\n</Object>\n";
  }
}
