package oracle.odi.core.classloading;

import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.jdbc.driver.JMSConnection;

import oracle.odi.core.datasource.provider.ExternalDataSourceProvider;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.odi.scripting.BSFUtils;

/**
 * Utility class used to set and look up the runtime class loader of various components.
 */
public abstract class ODIRuntimeClassLoaderUtil {

  /**
   * This method sets the specified class loader as the runtime classloader for various component(s).
   * @param pClassLoader the class loader to use, or null for the loader of this class
   */
  public static void setRuntimeClassLoader(ClassLoader pClassLoader) {
        ClassLoader classLoader = pClassLoader;
        if(classLoader == null) {
            classLoader = ODIRuntimeClassLoaderUtil.class.getClassLoader();
        }
        
        // The WLS helper is looked up by name so this class does not need it at compile time; when
        // it loads, its classloader is used for data sources and JMS instead of the given one.
        ClassLoader wlsHelperClassLoader = null;
        try {
            wlsHelperClassLoader = Class.forName("oracle.odi.ui.utils.WLSConnectionHelper").getClassLoader();
        } catch (ClassNotFoundException e) {
            // WLS helper not available, the given class loader is used
        }
        if(wlsHelperClassLoader != null) {
            ExternalDataSourceProvider.setRuntimeClassLoader(wlsHelperClassLoader);
            JMSConnection.setDefaultJMSClassLoader(wlsHelperClassLoader);
        } else {    
            ExternalDataSourceProvider.setRuntimeClassLoader(classLoader);
            JMSConnection.setDefaultJMSClassLoader(classLoader);
        }
        // Driver, scripting and open-tool loading always use the given classloader, or this
        // class's loader if none was given.
        DriverManagerDataSource.setDefaultClassLoader(classLoader);
        BSFUtils.setClassLoader(classLoader);
        SnpsFunctionBase.setOpenToolClassLoader(classLoader);
    }
    
    /**
     * @return the default driver classloader, else the thread context classloader, else the loader of this class.
     */
    public static ClassLoader getClassLoaderForDriverLoading() {
        // The context classloader is used only when no default driver classloader has been set.
        if(DriverManagerDataSource.getDefaultClassLoader() != null) {
            return DriverManagerDataSource.getDefaultClassLoader();
        } else if(Thread.currentThread().getContextClassLoader() != null) {
            return Thread.currentThread().getContextClassLoader();
        }
        return ODIRuntimeClassLoaderUtil.class.getClassLoader();
    }
}
