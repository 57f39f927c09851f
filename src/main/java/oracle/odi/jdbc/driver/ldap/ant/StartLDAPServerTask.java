package oracle.odi.jdbc.driver.ldap.ant;

import oracle.odi.jdbc.driver.ldap.ApacheDSServerService;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task to start the LDAP server.
 *
 */
public class StartLDAPServerTask extends Task {

	/**
	 * Ant task to execute the startup of the LDAP server.
	 */
	@Override
	public void execute() {
		try {
			ApacheDSServerService.getInstance().startUp();
		} catch (Exception e) {
			// Wrapping the cause in BuildException makes Ant fail the build and report the cause.
			throw new BuildException(e);
		}
	}

}
