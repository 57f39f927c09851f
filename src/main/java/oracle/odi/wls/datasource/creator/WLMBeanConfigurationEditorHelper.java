/*
 * Drives the WebLogic edit-service configuration manager over an MBean connection. createEditor
 * looks the manager up, startEdit takes the edit lock and returns the domain configuration root,
 * save stores pending changes, and activate applies them; callers use them in that order.
 * MBeanException is passed through, while other JMX exceptions are wrapped in RuntimeException.
 */
package oracle.odi.wls.datasource.creator;

import java.io.IOException;

import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Package-private and built only through createEditor.
 */
class WLMBeanConfigurationEditorHelper {
	private MBeanServerConnection mMBeanServer;

	private ObjectName mConfigurationManager;

	private WLMBeanConfigurationEditorHelper(
			MBeanServerConnection pConnection, ObjectName pConfigurationManager) {
		mConfigurationManager = pConfigurationManager;
		mMBeanServer = pConnection;
	}

	public static WLMBeanConfigurationEditorHelper createEditor(
			MBeanServerConnection pMbeanServer) throws IOException,
			MBeanException {
            try
		{
		        // A malformed name raises a JMException, which ends up wrapped in
		        // RuntimeException.
		        ObjectName editService =
				new ObjectName(
						"com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean");
		return new WLMBeanConfigurationEditorHelper(pMbeanServer,
				(ObjectName) pMbeanServer.getAttribute(editService,
						"ConfigurationManager"));
            }
            catch (MBeanException e)
            {
                // MBeanException extends JMException, so it must be caught first to be rethrown
                // unchanged.
                throw e;
            } catch (JMException e)
            {
                throw new RuntimeException(e);
            }
        }

	public MBeanServerConnection getServerConnection() {
		return mMBeanServer;
	}

	public ObjectName startEdit() throws IOException, MBeanException {
            try
		{
		        ObjectName domainConfigRoot =
				(ObjectName) mMBeanServer
						.invoke(mConfigurationManager, "startEdit",
								new Object[] {
										// wait time and timeout in milliseconds
										new Integer(60000),
										new Integer(120000) }, new String[] {
										"java.lang.Integer",
										"java.lang.Integer" });
		// A null result means the lock was not obtained, which is turned into IOException.
		if (domainConfigRoot == null) {
			throw new IOException("Somebody else is editing already");
		}
		return domainConfigRoot;
            }
            catch (MBeanException e)
            {
                throw e;
            } catch (JMException e)
            {
                throw new RuntimeException(e);
            }
        }

	public ObjectName activate() throws IOException, MBeanException {
                try
		{
		        // Timeout is 2 * 60 * 1000 = 120000 ms; the result is the activation task's name.
		        ObjectName task =
				(ObjectName) mMBeanServer.invoke(
						mConfigurationManager,
						"activate",
						new Object[] { new Long(2 * 60 * 1000) },
						// 2 minutes
						new String[] { "java.lang.Long" });
		return task;
            }
            catch (MBeanException e)
            {
                // After a failed activation, stopEdit releases the edit; its own MBeanException is
                // dropped, but any other JMException replaces the original error.
                try
                {
                    mMBeanServer.invoke(mConfigurationManager, "stopEdit", null,
                            null);
                } catch (MBeanException e1)
                {
                    // ignored; the activation failure is rethrown below
                } catch (JMException ex)
                {
                    throw new RuntimeException(ex);
                }
                throw e;
            } catch (JMException e)
            {
                throw new RuntimeException(e);
            }
        }

	public void save() throws IOException, MBeanException {
            try
            {
		// save takes no arguments, hence the empty parameter and signature arrays.
		mMBeanServer
				.invoke(mConfigurationManager, "save", new Object[] {},
						new String[] {});
            }
            catch (MBeanException e)
            {
                throw e;
            } catch (JMException e)
            {
                throw new RuntimeException(e);
            }
        }
}
