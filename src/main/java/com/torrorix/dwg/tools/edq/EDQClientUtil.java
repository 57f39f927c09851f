package com.torrorix.dwg.tools.edq;

import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Connects to the JMX server of an EDQ (Enterprise Data Quality) server.
 */
public class EDQClientUtil {

    /**
     * @return a JMX connector, connected over RMI to host:port with the credentials given; the
     *         caller closes it.
     */
    public static JMXConnector create(String pHost, int pPort, String pUser, String pPassword) throws Exception {
        Map<String, Object> environment = new HashMap<String, Object>();
        // The credentials are a two-element array, user first, then password.
        environment.put(JMXConnector.CREDENTIALS, new String[] { pUser, pPassword });
        return JMXConnectorFactory.connect(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + pHost + ":" + pPort + "/jmxrmi"), environment);
    }
}
