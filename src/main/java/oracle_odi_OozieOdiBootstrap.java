/*
 * Launches an Oozie Java action for ODI. Loading the class first adds a jar path, relative to the
 * working directory, to the system class loader; main then calls
 * OdiRuntimeUtil.setRuntimeOozieExecution, initialises OdiOozieProperties, appends each
 * ODI_ADDITIONAL_CLASSPATH entry to the same loader and hands the arguments to
 * OdiJavaActionRunner.
 */
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.oozie.util.OdiOozieProperties;
import oracle.odi.runtime.OdiRuntimeUtil;
import oracle.odi.runtime.oozie.execution.OdiJavaActionRunner;

public class oracle_odi_OozieOdiBootstrap  {
    
    private static Logger cLogger = Logger.getLogger("oracle_odi_OozieOdiBootstrap");

    static {
        // Any failure is rethrown unchecked, so class initialisation fails with
        // ExceptionInInitializerError and main never runs.
        try {
            addSystemClassLoaderUrl("odi_lib.zip/oozie-odi-jar-mf.jar");
        } catch (Exception ex) {
            ex.printStackTrace();
            if (ex instanceof RuntimeException) throw (RuntimeException)ex;
            else throw new RuntimeException(ex);
        }
    }

    private static void addSystemClassLoaderUrl(String path) throws Exception {
        // resolve relative paths relative to current working directory
        java.io.File pathFile = new java.io.File(path.trim());
        cLogger.info("classpath: " + pathFile.getAbsolutePath() + "  exists(): " + pathFile.exists());
        // The log line above still reports blank entries; a blank path, such as the empty piece
        // between two adjacent separators, is skipped here.
        if (path.trim().length() == 0) return;  // empty path cannot be added
        // addURL is protected on URLClassLoader, so it is reached by reflection and opened with
        // setAccessible before being invoked on the system loader.
        Method addURL_method = java.net.URLClassLoader.class.getDeclaredMethod("addURL", java.net.URL.class);  // Hack! addURL is needed to add to System ClassLoader, but is not visible!
        addURL_method.setAccessible(true);  // break Java Security rules
        addURL_method.invoke(ClassLoader.getSystemClassLoader(), pathFile.toURI().toURL());  // toURI escapes spaces (and other characters) for URL
    }
    
    private static void addOdiAdditionalClasspathEntries() {
        String additionalClasspaths = oracle.odi.runtime.OdiRuntimeUtil.getOdiEnvProperty("ODI_ADDITIONAL_CLASSPATH");
        cLogger.info("ODI_ADDITIONAL_CLASSPATH=" + additionalClasspaths);
        if (additionalClasspaths == null) return;
        String[] pathEntries = additionalClasspaths.split(File.pathSeparator);  // honor OS specific path separator character
        for (String path:pathEntries) {
            try {
                addSystemClassLoaderUrl(path);
            } catch (Exception ex) {
                // One bad entry is logged and skipped, so the remaining entries still get added.
                cLogger.log(Level.WARNING, "Exception ignored while adding classpath to System classloader.\n  Path: " + path + "\n  " + ex.toString(), ex);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        OdiRuntimeUtil.setRuntimeOozieExecution();
        OdiOozieProperties.init();
        addOdiAdditionalClasspathEntries();
        new OdiJavaActionRunner().run(args);
    }
}
