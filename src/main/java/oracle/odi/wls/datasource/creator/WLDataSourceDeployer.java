/*
 * Creates JDBC system resources on a WebLogic server over JMX inside a single edit session. It
 * opens a connector, starts an edit, then for each data source creates a resource, sets URL,
 * driver, password and user, sets the statement cache size to 0 for data sources not flagged as
 * repository servers, targets the server, and saves. The edit is activated once at the end, and
 * the connector is closed in a finally block.
 */
package oracle.odi.wls.datasource.creator;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.springframework.util.Assert;

public abstract class WLDataSourceDeployer {

	/**
	 * A null or empty array returns before any connection is opened, but pConnInfo is checked
	 * first.
	 */
	public static void deployDataSources(DataSourceInfo[] pDataSources,
			WLConnectionInfo pConnInfo) throws IOException, MBeanException {
		Assert.notNull(pConnInfo, "connInfo must be not null");
		if (pDataSources == null || pDataSources.length == 0)
			return;

		JMXConnector jmx = WLJMXConnectorCreator
				.createJMXConnector(pConnInfo);
		WLMBeanConfigurationEditorHelper editor = WLMBeanConfigurationEditorHelper
				.createEditor(jmx.getMBeanServerConnection());
		try {
			// Throws IOException when another edit already holds the lock.
			ObjectName domain = editor.startEdit();
			for (int i = 0; i < pDataSources.length; i++) {
				doDeploy(editor.getServerConnection(), domain,
						pDataSources[i],
						new String[] { pConnInfo.getServerName() });
				// Saves after each data source, while activation happens once for all of them.
				editor.save();
			}
			editor.activate();
		} finally {
			// Runs on both success and failure.
			jmx.close();
		}
	}

	/**
	 * JMX errors other than IOException are wrapped in RuntimeException.
	 */
	private static void doDeploy(MBeanServerConnection pMBeanServer,
			ObjectName pDomainMBean, DataSourceInfo pDataSource,
			String[] pWLTargets) throws IOException {
            try
		{		
		       // Names the new system resource after the JNDI name; the returned ObjectName is
		       // used again below for targeting.
		       ObjectName onJDBCResource =
				(ObjectName) pMBeanServer.invoke(pDomainMBean,
						"createJDBCSystemResource", new Object[] { pDataSource
								.getJndiName() }, new String[] { "java.lang.String" });
                    // The JDBCResource child bean carries the actual data source settings.
                    ObjectName onDSBean =
                        (ObjectName) pMBeanServer.getAttribute(onJDBCResource,
                            "JDBCResource");
		pMBeanServer.setAttribute(onDSBean, new Attribute("Name",
				pDataSource.getJndiName()));

		ObjectName onDriverParams =
				(ObjectName) pMBeanServer.getAttribute(onDSBean,
						"JDBCDriverParams");
		pMBeanServer.setAttribute(onDriverParams, new Attribute("Url",
				pDataSource.getUrl()));
		pMBeanServer.setAttribute(onDriverParams, new Attribute("DriverName",
				pDataSource.getDriverName()));
		// The password goes on the driver params, while the username is set below as the driver
		// property "user".
		pMBeanServer.setAttribute(onDriverParams, new Attribute("Password",
				pDataSource.getPassword()));

		ObjectName onDriverParamsProps =
				(ObjectName) pMBeanServer.getAttribute(onDriverParams,
						"Properties");
		// createProperty adds a new property bean named "user" under Properties and returns its
		// name.
		ObjectName onUserProp =
				(ObjectName) pMBeanServer.invoke(onDriverParamsProps,
						"createProperty", new Object[] { "user" },
						new String[] { "java.lang.String" });
		pMBeanServer.setAttribute(onUserProp, new Attribute("Value",
				pDataSource.getUsername()));

		if (!pDataSource.isRepositoryServer()) {
			// disable the statement cache for non-repository data sources
			ObjectName onConnectionPoolParams =
					(ObjectName) pMBeanServer.getAttribute(onDSBean,
							"JDBCConnectionPoolParams");
			pMBeanServer.setAttribute(onConnectionPoolParams, new Attribute(
					"StatementCacheSize", 0));
		}

		// target the new datasource to wl target
                if (pWLTargets != null && pWLTargets.length > 0)
                {
                    // Each target name is resolved through lookupTarget; deployDataSources passes
                    // only the connection's server name.
                    for (int i = 0; i < pWLTargets.length; i++)
                    {
                        ObjectName onTarget =
                            (ObjectName) pMBeanServer.invoke(pDomainMBean,
                                "lookupTarget", new Object[]
                                {
                                pWLTargets[i]
                                }, new String[]
                                {
                                "java.lang.String"
                                });
                        // Targets are added to the system resource, not to the inner JDBC bean.
                        pMBeanServer.invoke(onJDBCResource, "addTarget",
                            new Object[]
                            {
                            onTarget
                            }, new String[]
                            {
                            "javax.management.ObjectName"
                            });
                    }
                }
            } catch (JMException e)
            {
                throw new RuntimeException(e);
            }
        }
}
