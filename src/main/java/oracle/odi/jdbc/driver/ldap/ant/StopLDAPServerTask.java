package oracle.odi.jdbc.driver.ldap.ant;

import oracle.odi.jdbc.driver.ldap.ApacheDSServerService;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task to stop the LDAP server.
 *
 */
public class StopLDAPServerTask extends Task {

	/**
	 * Ant-task to execute the LDAP server shutdown.
	 */
	public void execute() {
		try {
			// Stops the singleton that StartLDAPServerTask started. This only works in the same
			// JVM and class loader.
			ApacheDSServerService.getInstance().shutDown();
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}

}
