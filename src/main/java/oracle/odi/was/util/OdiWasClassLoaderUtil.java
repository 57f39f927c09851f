package oracle.odi.was.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import oracle.odi.core.config.IllegalConfigurationArgumentException;
import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.util.JRFPlatformUtil;

/**
 * Utility class which handle other utilities' classloader creation.
 *  
 */
public class OdiWasClassLoaderUtil {
    private static ClassLoader customClassLoader;

    // Per-thread slot for the classloader to restore in stopWasClassLoader()
    private static final ThreadLocal<ClassLoader> savedClassLoader =
        new ThreadLocal<ClassLoader>();

    private static final String[] ibmJars = {
        "com.ibm.ws.admin.core.jar",
        "com.ibm.ws.admin.services.jar",
        "com.ibm.ws.runtime.jar"};
    
    private static final String odiWasJar = "odi-was-utils.jar";
    private static final String WAS_HOME_DEFAULT="was7";
    
    // File separator depending on the platform
    private static final char SEPARATOR = File.separatorChar;

    public static final String CLASSNAME_WAS_DATASOURCE_DEPLOYER =
        "oracle.odi.was.datasource.creator.WASDataSourceDeployer";
    
    public static final String CLASSNAME_WAS_SECURITY_UTIL =
        "oracle.odi.was.security.SecurityUtil";
    
    private static boolean isJSEenv = false;
    
    // Create a logger instance
    private final static OdiLogger LOGGER =
        OdiLogger.getLogger(OdiWasClassLoaderUtil.class);

    /**
     * Switches to WAS Class Loader. Should always be followed by a call to
     * stopWasClassLoader() once the operations are finished, preferably in a
     * finally block.
     * Note: Does not support nesting, any nested calls will overwrite one
     * another.
     * 
     * @throws IOException
     *             if the individual jars listed above could not be found on the
     *             system.
     */
    public static void startWasClassLoader() throws IOException {
        // Checked here without holding the lock; initialize checks again inside its synchronized
        // block.
        if (customClassLoader == null) {
            initialize();
        }

        // Push the current classloader onto the 1-size stack
        savedClassLoader.set(Thread.currentThread().getContextClassLoader());

        // Set the given classloader to the current thread
        Thread.currentThread().setContextClassLoader(customClassLoader);

    }

    /**
     * Reverts the Context Class Loader back to the ODI Server
     * Safe to call more than once. Safe to call without a call to 
     * startWASClassLoader().
     */
    public static void stopWasClassLoader() {
        ClassLoader previous = savedClassLoader.get();
        if (previous != null) {
            // Reset the old classloader back to the thread
            Thread.currentThread().setContextClassLoader(previous);
            // Cleared so a second stop call does nothing.
            savedClassLoader.remove();
        }
    }

    /**
     * Initializes the classloader which contains the IBM utils jars as well as
     * odi-was-utils.jar
     */
    private static void initialize() throws IOException {
        // isJSEenv is only ever set to true, never back to false.
        if(!JRFPlatformUtil.isWebSphere())
            isJSEenv = true;
        
        LOGGER.debug("isWebSphere: "+ !isJSEenv);
        
        // The second check under the lock stops two threads from both building a loader.
        synchronized (OdiWasClassLoaderUtil.class) {
            if (customClassLoader == null) {
                // Initialize the custom classloader
                customClassLoader = getURLClassLoader();
            }
        }
    }

    /**
     * Loads a class through the WAS classloader.
     * 
     * @param className
     * @return the loaded class, or null if className is null
     * @throws ClassNotFoundException
     */
    public static Class<?> getClass(String className)
            throws ClassNotFoundException {
        if (className == null) {
            return null;
        }
        // Throws NullPointerException if startWasClassLoader has never run, because
        // customClassLoader is then still null.
        return customClassLoader.loadClass(className);
    }

    
    /**
     * Retrieve Oracle Home
     * @return the value of the odi.oracle.home system property
     */
    private static String getOracleHome(){
        return System.getProperty("odi.oracle.home");
    }
    
    /**
     * Retrieve WAS installation dir location
     * @param oracleHome -- Oracle home path
     * @return -- WAS installation dir path
     * @throws IOException
     */
    private static String getWasHome(String oracleHome) throws IOException{
        // Outside WebSphere, WAS_HOME is taken from the environment, or else from a path two
        // levels above the Oracle home; inside WebSphere, from the was.home system property.
        if(isJSEenv){
            // just in case use environment variable it 
            String wasHome = System.getenv("WAS_HOME");
                
            if(wasHome == null || wasHome.equals("")){
                // default: was7 directory two levels above oracle home
                wasHome = oracleHome + SEPARATOR + ".." + SEPARATOR + ".." + SEPARATOR + WAS_HOME_DEFAULT;
                // Resolves the ".." steps, for example /a/b/oh/../../was7 becomes /a/b/was7.
                wasHome = new File(wasHome).getCanonicalPath();
                LOGGER.debug("WAS_HOME not set. Using default: "+wasHome);
            }
            return wasHome;
        }else{
            return System.getProperty("was.home");
        }    
    }
    
    
    /**
     * Retrieves a class loaders which contains the below WebSphere jars
     * 1> com.ibm.ws.admin.core.jar 
     * 2> com.ibm.ws.admin.services.jar
     * 3> com.ibm.ws.runtime.jar,
     * 
     * @return an URLClassLoader instance which contains the required jars.
     * 
     * @throws IOException
     *             if any of the jars are missing, or the paths are not
     *             converted to URLs properly due to the jars not being present.
     */
    private static ClassLoader getURLClassLoader() throws IOException {
        // One extra slot at the end holds odi-was-utils.jar after the IBM jars.
        URL[] jarUrls = new URL[ibmJars.length + 1];
        final String oracleHome = getOracleHome();
        final String wasHome = getWasHome(oracleHome);
        
        LOGGER.debug("ORACLE_HOME: "+oracleHome+", WAS_HOME: "+wasHome);  

        // Build the jar paths
        String ibmJarPrefix =
            wasHome + SEPARATOR + "plugins" + SEPARATOR;

        // For each of the listed jar files, check whether jar file exists on
        // system
        // Throw error if any of them are not present.
        for (int i = 0; i < ibmJars.length; i++) {
            String jarName = ibmJarPrefix + ibmJars[i];
            File jarFile = new File(jarName);
            if (!jarFile.exists()) {
                throw new IllegalConfigurationArgumentException(
                                               Messages.ERR_WAS_JARS_NOT_FOUND,wasHome,ibmJars[i]);

            }
            jarUrls[i] = jarFile.toURI().toURL();
            LOGGER.debug("IBM Jar URL: "+jarUrls[i]);
        }

        // Build the path for odi-was-utils.jar
        String jarName =
            oracleHome + SEPARATOR + "oracledi.common" + SEPARATOR + "odi"
                    + SEPARATOR + "lib" + SEPARATOR + odiWasJar;
        File jarFile = new File(jarName);
        if (!jarFile.exists()) {
            throw new IllegalConfigurationArgumentException(
                                                   Messages.ERR_ODI_WAS_LIB_NOT_FOUND,jarName);
        }
        jarUrls[jarUrls.length - 1] = jarFile.toURI().toURL();
        LOGGER.debug("odi-was-utils JAR URL: "+jarUrls[jarUrls.length - 1]);
        // Create classloaders
        ClassLoader currentCL =
            Thread.currentThread().getContextClassLoader();
        // Parent is the context loader current at build time, and this loader is cached and reused
        // for every later call.
        URLClassLoader ucl = new URLClassLoader(jarUrls, currentCL);
        return ucl;
    }
}
