// Stand-in for the platform security API (JPS): start-up of the security services from the file named by oracle.security.jps.config.
package oracle.security.jps;

import java.io.File;

import oracle.security.jps.v11_1.config.jaxb.JpsConfigSerializer;

public class JpsStartup {
  public void start() throws JpsException {
    String fileName = System.getProperty("oracle.security.jps.config");
    if (fileName != null && new File(fileName).isFile()) {
      JpsContextFactory.getContextFactory().setConfig(new JpsConfigSerializer().unmarshall(fileName));
    }
  }
}
