// Stand-in for the replication product's JMX client helper: a JDK JMX/RMI connection to host:port.
package com.oracle.goldengate.jmx.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public final class JMXClientUtil {
  private JMXClientUtil() {
  }

  public static JMXConnector create(String pHost, int pPort, String pUser, String pPassword) throws IOException {
    Map<String, Object> env = new HashMap<String, Object>();
    env.put(JMXConnector.CREDENTIALS, new String[] { pUser, pPassword });
    JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + pHost + ":" + pPort + "/jmxrmi");
    return JMXConnectorFactory.connect(url, env);
  }
}
