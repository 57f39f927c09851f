package oracle.odi.was.util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivilegedAction;

import oracle.odi.core.security.AuthenticationServiceException;
import oracle.odi.wls.datasource.creator.DataSourceInfo;
import oracle.odi.wls.datasource.creator.WLConnectionInfo;

public class OdiWasUtil {

  /**
   * Credentials for which WAS server should be contacted.
   */
  private static String[] wasCreds = null;

  /**
   * Reference to the SecurityUtil instance created previously.
   */
  private static Object securityUtil = null;

  /**
   * Reference to the performPrivilegedAction method of the SecurityUtil
   * instance.
   */
  private static Method securityUtilMethod = null;

  public static void depoyDataSources(WLConnectionInfo pConnectionInfo, DataSourceInfo[] dsInfos,
                                      String[] dsImplClass) throws ClassNotFoundException,
      IllegalAccessException, InstantiationException, NoSuchMethodException,
      InvocationTargetException, IOException {

    OdiWasClassLoaderUtil.startWasClassLoader();

    try {
      // Create an instance of the WASDataSourceDeployer class loaded
      // through the WAS classloader
      Class<?> dsDeployerClz =
          OdiWasClassLoaderUtil.getClass(OdiWasClassLoaderUtil.CLASSNAME_WAS_DATASOURCE_DEPLOYER);
      // Called while the WAS loader is the thread's context loader.
      Object dsDeployer = dsDeployerClz.newInstance();

      // Retrieve the setUpAdminClient method from newly created
      // WASDataSourceDeployer object
      Method m = dsDeployerClz.getMethod("setUpAdminClient", WLConnectionInfo.class);

      // Call the method setUpAdminClient with the connection info
      m.invoke(dsDeployer, pConnectionInfo);

      // Retrive the deployDataSource method of the same object
      m = dsDeployerClz.getMethod("deployDataSource", DataSourceInfo.class, String.class);

      // Deploy each data source with its implementation class
      for (int i = 0; i < dsInfos.length; i++) {
        // dsImplClass must have at least as many entries as dsInfos; entries are paired by index.
        m.invoke(dsDeployer, dsInfos[i], dsImplClass[i]);
      }

      // Save the session
      m = dsDeployerClz.getMethod("saveSession");
      m.invoke(dsDeployer);

    } finally {

      // Restores the context loader even if a deploy step throws.
      OdiWasClassLoaderUtil.stopWasClassLoader();
    }

  }

  /**
   * Allows the static variable <code>wasCreds</code> to be accessed and set
   * from outside the class. Used when user supplies the WAS credentials when
   * prompted.
   * 
   * @param wasCreds
   *            The variable which holds the login and password for WAS.
   */
  public static void setCredentials(String[] wasCreds) {
    OdiWasUtil.wasCreds = wasCreds;
  }

  /**
   * Invokes the security util's performPrivilegedAction method, passing the
   * PrivilegedAction's instance to it.
   * 
   * @param pAction -
   *            An instance of java.security.PrivilegedAction to be invoked in
   *            WAS.
   * @return The return value of the doPrivileged() operation (null if none was
   *         returned)
   * @throws IOException
   */
  public static Object performPrivilegedAction(PrivilegedAction pAction)
      throws IOException {

    // If no credentials were passed to this class, check to see we already
    // have a SecurityUtil instance that can be used. Otherwise return null,
    // indicating that the operation will be handled in unprivileged mode.
    if (wasCreds == null) {
      // With no new credentials, an existing SecurityUtil is reused; with none at all, null is
      // returned without running the action.
      if (securityUtil == null) {
        return null;
      }
    }

    // Credentials were passed, so flush out any older instance of the
    // service object
    else {
      if (securityUtil != null) {
        // New credentials force a new SecurityUtil to be built with them.
        securityUtil = null;
      }
    }

    // Switch to WAS CL before hitting the WAS admin APIs to get the
    // new safe service object
    OdiWasClassLoaderUtil.startWasClassLoader();

    try {
      // If no SecurityUtil instance exists, create a new one and
      // store a reference to the performPrivilegedAction method
      // from it too.

      if (securityUtil == null) {
        // Retrieve the Security Util class instance in the customClassLoader
        Class<?> securityUtilClz =
            OdiWasClassLoaderUtil.getClass(OdiWasClassLoaderUtil.CLASSNAME_WAS_SECURITY_UTIL);

        // Retrieve the String[] constructor of the SecurityUtil class
        Constructor c = securityUtilClz.getDeclaredConstructor(String[].class);
        // The array is wrapped so reflection passes it as one String[] argument, not as the
        // argument list itself.
        securityUtil = c.newInstance(new Object[] { wasCreds });
        securityUtilMethod = securityUtilClz.getMethod("performPrivilegedAction", PrivilegedAction.class);

        // Set the wasCreds back to null, so that we don't carry around the
        // credentials
        // that we just used anywhere else
        wasCreds = null;
      }

      // Invoke the privileged operation with the PrivilegedAction instance
      return securityUtilMethod.invoke(securityUtil, pAction);
    } catch (Exception e) {
      // Wrap any failure and throw it up
      throw new AuthenticationServiceException(e);
    } finally {
      // Also runs on failure, so the caller's context loader is always restored.
      OdiWasClassLoaderUtil.stopWasClassLoader();
    }
  }
}
