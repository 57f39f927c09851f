package oracle.odi.wls.datasource.creator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

/**
 * Opens a JMX connection, over the t3 protocol, to the edit MBean server of the WebLogic server
 * given by the connection info, authenticated with its user name and password.
 */
public abstract class WLJMXConnectorCreator {

	public static JMXConnector createJMXConnector(WLConnectionInfo pConnInfo)
			throws IOException {
		// The JMXServiceURL uses the t3 protocol and the JNDI name of WebLogic's edit MBean
		// server, where configuration changes are made.
		JMXServiceURL url = new JMXServiceURL("t3", pConnInfo.getHostName(),
				pConnInfo.getPort(),
				"/jndi/weblogic.management.mbeanservers.edit");
		Map<String, Object> env = new HashMap<String, Object>();
		env.put(Context.SECURITY_PRINCIPAL, pConnInfo.getUsername());
		env.put(Context.SECURITY_CREDENTIALS, pConnInfo.getPassword());
		// This package is where JMXConnectorFactory looks for the t3 connector provider. Without
		// it, the t3 protocol is unsupported.
		env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
				"weblogic.management.remote");
		// This opens the connection. The caller owns the returned connector and is responsible for
		// closing it.
		return JMXConnectorFactory.connect(url, env);
	}
}
