/*
 * Accepts Hadoop paths whose last name component matches the wildcard given at construction, with
 * '?' and '*' passed to the string matcher as wildcard characters.
 */
package oracle.odi.hdfs.client.api.impl;

import com.torrorix.framework.util.SnpsAssert;
import com.torrorix.tools.core.SnpsStringTools;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;

public class OdiHDFSPathFilter implements PathFilter {

  private String mWildcard;

  public OdiHDFSPathFilter(String pWildcard) {
    SnpsAssert.notNull(pWildcard);
    mWildcard = pWildcard;
  }

  public boolean accept(Path path) {
    return SnpsStringTools.wildEquals(mWildcard, path.getName(), 0, 0, '?', '*');
  }
}
