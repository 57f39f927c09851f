package oracle.odi.scripting.odibuilder;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;
import groovy.lang.GroovyShell;
import groovy.lang.MissingMethodException;
import groovy.lang.Script;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.domain.mapping.TestUtils;
import oracle.odi.domain.mapping.component.registration.ComponentUpgradeService;
import oracle.odi.domain.root.DefinitionParser;
import oracle.odi.logging.OdiLevels;
import oracle.odi.scripting.odixml.OdiXMLParser;

import org.codehaus.groovy.tools.LoaderConfiguration;

/**
 * <p>This class is responsible for providing a runner for an OdiBuilder groovy file.
 *
 * <p>It configures the Groovy class loader, loads the specified script and
 * executes the specified method within it.</p>
 *
 */
public class OdiBuilderRunner {

  public static Logger JAVA_LOGGER =
    Logger.getLogger(OdiBuilderRunner.class.getName());

  /**
   * This is the fallback stream for registerGroovyScriptLogger when no stream is passed. If both
   * are null, System.out is used.
   */
  private static OutputStream groovyLogWriter = null;

  /**
   * Sets a default groovy log writer.  This can be used to ensure
   * that the output stream is initialized for execution by the MBean.
   * @param groovyLogger OutputStream to set the groovy logger handler to.
   */
  public static void setGroovyLogStream(OutputStream groovyLogger) {
    groovyLogWriter = groovyLogger;
  }


  /**
   * Method responsible for executing the main method within the given groovy script.
   *
   * @param pathName The full path name of the Groovy class to be executed.
   *
   * @see #run(String, String, Object[])
   */
  public static void run(String pathName) {
    String methodName = "main";
    run(pathName, methodName, null);
  }

  /**
   * Method responsible for executing the specified method within the given groovy script.
   *
   * @param pathName The full path name of the Groovy class to be executed.
   * @param methodName The groovy method to execute within the running script.
   * @param pArgs An array containing the input arguments for the method specified by
   * methodName.
   *
   * @see #getGroovyObject(String)
   * @see #run(GroovyObject, String, Object[])
   */
  public static Object run(String pathName, String methodName, Object[] pArgs) {
    GroovyObject groovyObject = null;
    try {
      groovyObject = getGroovyObject(pathName);
    } catch (RuntimeException ex) {
      JAVA_LOGGER.log(OdiLevels.ERROR, "Cannot load groovy object.", ex);
      throw ex;
    }
    if (groovyObject != null) {
      // TestUtils state is reset before each run. testEnd is reached only when the method returns
      // normally, not when it throws.
      TestUtils.clearFixGoldFileScript();
      TestUtils.mCollectExceptions = true;
      Object result = run(groovyObject, methodName, pArgs);
      TestUtils.testEnd();
      return result;
    } else
      return null;
  }

  /**
   * Method that returns a new OdiBuilder groovy object created for the given ODI instance.
   *
   * @param odiInstance The ODI instance passed to the OdiBuilder.
   *
   * @see #getGroovyOdiBuilder(OdiInstance, GroovyShell, OutputStream)
   *
   */
  public static GroovyObject getGroovyOdiBuilder(
    OdiInstance odiInstance) {
    // Each call creates a new shell on this class's loader, so nothing is shared between builders.
    ClassLoader loader = OdiBuilderRunner.class.getClassLoader();
    GroovyShell shell = new GroovyShell(loader);
    return getGroovyOdiBuilder(odiInstance, shell, null);
  }

  /**
   * Method that returns a new OdiBuilder groovy object created by running the OdiBuilder.groovy
   * source, with a line appended that instantiates it, in the given shell.
   *
   * @param odiInstance The ODI instance passed to the OdiBuilder.
   * @param shell The groovy shell used to parse the source.
   * @param ostream If non-null, the stream the script logger is registered with.
   *
   * @see #convertInputStreamToString(InputStream)
   *
   */
  public static GroovyObject getGroovyOdiBuilder(
    OdiInstance odiInstance, GroovyShell shell, OutputStream ostream) {
    ClassLoader parentClassLoader = OdiBuilderRunner.class.getClassLoader();
    Script groovyScript = null;
    try {
      // A missing resource yields a null stream. The failure that follows is caught below and
      // reported as "Cannot load".
      InputStream groovyStream =
        parentClassLoader.getResourceAsStream("oracle/odi/scripting/odibuilder/OdiBuilder.groovy");
      String sourceStr = convertInputStreamToString(groovyStream);
      // The assignment has no declaration, so Groovy stores myOdiBuilder in the script binding,
      // which is how it is read back after run().
      sourceStr += "\nmyOdiBuilder = new OdiBuilder(odiInstance)";
      groovyScript = shell.parse(sourceStr);
    } catch (Exception ex) {
      throw new OdiRuntimeException("Cannot load groovy class OdiBuilder.groovy", ex);
    }

    Object obj;
    try {
      groovyScript.getBinding().setVariable("odiInstance", odiInstance);
      groovyScript.run();
      obj = groovyScript.getBinding().getVariable("myOdiBuilder");
      if(null != ostream)
      {
        // An empty level string maps to INFO in getLogLevel.
        registerGroovyScriptLogger(ostream, "");
      }
      return (GroovyObject)obj;
    } catch (Exception ex) {
      throw new RuntimeException("Cannot create groovy instance of OdiBuilder ", ex);
    }
  }
  
  /**
   * Register the Script logger with an ostream 
   * @param ostream
   * @param level
   */
  public static void registerGroovyScriptLogger(OutputStream ostream, String level)
  {
    // remove previously registered groovy handlers
    resetGroovyLog();
    
    // Earlier handlers are removed first; otherwise every call would add another handler to the
    // same static loggers and repeat each record.
    Handler handler = null;
    OutputStream groovyStream = null != ostream ? ostream : groovyLogWriter;
    if (null == groovyStream) {
      groovyStream = System.out;
    }
    handler = new GroovyLogHandler(groovyStream, new SimpleFormatter());
    // A null level leaves the handler's own level unchanged.
    if (null != level) {
      handler.setLevel(getLogLevel(level));
    }
    registerGroovyUIHandler(handler);
  }
  
  /**
   * Map of string levels to actual java.util.logging levels
   * @param level
   * @return Level
   */
  private static Level getLogLevel(String level)
  {
    // Only "a"/"all" and "w"/"warning" are recognised, ignoring case. Any other string, including
    // "", gives INFO.
    if (level.equalsIgnoreCase("a") || level.equalsIgnoreCase("all"))
    {
      return Level.ALL;
    }
    else if (level.equalsIgnoreCase("w") || level.equalsIgnoreCase("warning"))
    {
      return Level.WARNING;
    }
    // default is info
    return Level.INFO;
  }
  
  /**
   * Reset groovy log
   */
  public static void resetGroovyLog() {
    // These must be the same loggers that registerGroovyUIHandler adds to, or handlers from
    // earlier registrations remain attached.
    resetGroovyLog(OdiXMLParser.JAVA_LOGGER);
    resetGroovyLog(DefinitionParser.JAVA_LOGGER);
    resetGroovyLog(ComponentUpgradeService.getLogger());
  }

  /**
   * Reset groovy log for a given logger
   * @param logger
   */
  private static void resetGroovyLog(Logger logger)
  {
    for(Handler handler : logger.getHandlers()) {
      // Only handlers of this class are removed; other handlers on the logger are left in place.
      if (handler instanceof GroovyLogHandler) {
        logger.removeHandler(handler);
        handler.flush();
      }
    }
  }
    
  /** 
   * Registers the handler for any loggers that we want the UI to respond to.
   * 
   * @param handler
   */
  private static void registerGroovyUIHandler(Handler handler) {
    OdiXMLParser.JAVA_LOGGER.addHandler(handler);
    DefinitionParser.JAVA_LOGGER.addHandler(handler);
    ComponentUpgradeService.getLogger().addHandler(handler);
  }
  
  private static class GroovyLogHandler extends StreamHandler
  {
    public GroovyLogHandler(OutputStream out, Formatter formatter)
    {
      super(out, formatter);
    }

    @Override
    public synchronized void publish(LogRecord record)
    {
      super.publish(record);
      // Each record is flushed at once so the output appears immediately instead of staying in the
      // stream buffer.
      flush();
    }
  }  
      
  /**
   * Helper routine that converts a text input-stream to a string object, splitting it into lines
   * and returning a string with each line ending with a '\n' character.
   *
   * @param is An input stream to a text file.
   *
   * @return a String with the line ending characters of the input stream
   * normalized to the single character '\n'
   *
   * @throws IOException
   *
   */
  public static String convertInputStreamToString(InputStream is)
    throws IOException {
    // Uses the platform default charset. Every line, including the last, ends in '\n', so "a\r\nb"
    // becomes "a\nb\n".
    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    String line;
    while ((line = br.readLine()) != null) {
      sb.append(line + "\n");
    }
    br.close();
    return sb.toString();
  }

  /**
   * Method responsible for parsing and returning a new instance of the Groovy class specified via
   * pathName in the parameter list.
   *
   * @param pathName The full path name of the Groovy class whose instance is returned by this method.
   *
   * @return groovy.lang.GroovyObject instance based on the class denoted by pathName.
   *
   * @see groovy.lang.GroovyClassLoader#GroovyClassLoader(ClassLoader)
   * @see groovy.lang.GroovyClassLoader#parseClass(InputStream, String)
   *
   */
  public static GroovyObject getGroovyObject(String pathName) {
    ClassLoader parentClassLoader = OdiBuilderRunner.class.getClassLoader();
    GroovyClassLoader loader = new GroovyClassLoader(parentClassLoader);
    Class groovyClass = null;

    URL groovyFileURL;
    String groovyFilePath;
    try {
      URL resourceURL =
        parentClassLoader.getResource("oracle/odi/scripting/odibuilder/OdiBuilder.groovy");
      InputStream groovyStream = resourceURL.openStream();
      // OdiBuilder.groovy is compiled into this loader first so that the user script, compiled by
      // the same loader, can refer to OdiBuilder.
      loader.parseClass(groovyStream, "OdiBuilder.groovy");

      groovyFileURL = null;
      groovyFilePath = null;

    } catch (Exception ex) {
      throw new OdiRuntimeException("Cannot load groovy class OdiBuilder.groovy", ex);
    }

    try {
      // pathName is first looked up as a resource on the class path.
      groovyFileURL = loader.getResource(pathName);
    } catch (Exception ex) {
      JAVA_LOGGER.log(OdiLevels.INFO, "Cannot find java resource for " + pathName);
    }

    // if not found a resource by the specified name, try looking for a file.
    InputStream groovyStream = null;
    if (groovyFileURL == null) {
      // Assume that it is a file path and use the "file:" protocol
      // to try and resolve the resource.
      try {
        groovyFileURL = new URL("file://" + pathName);
      } catch (Exception ex) {
        JAVA_LOGGER.log(OdiLevels.INFO,
                        "Cannot find file " + pathName + ": " + ex.getMessage());
      }
      groovyFilePath = pathName;
    }

    // check to see if the groovyFileURL is now found:
    try {
      // If the URL could not be built, groovyFileURL is still null here. The resulting
      // NullPointerException passes through the RuntimeException branch unchanged.
      groovyStream = groovyFileURL.openStream();

      groovyFilePath = groovyFileURL.getPath();
      File f = new File(groovyFilePath);
      String groovyFileName = f.getName();
      JAVA_LOGGER.log(OdiLevels.INFO, "Script file path = '" + groovyFilePath + "'.");
      // The file name becomes the script's class source name. For example, "/tmp/build.groovy"
      // gives "build.groovy".
      groovyClass = loader.parseClass(groovyStream, groovyFileName);
    } catch (IOException ioEx) {
      throw new OdiRuntimeException("Cannot open groovy class '" + pathName + "'", ioEx);
    } catch (RuntimeException rtEx) {
      // Runtime exceptions are rethrown as they are; only checked exceptions are wrapped.
      throw rtEx;
    } catch (Exception ex) {
      throw new OdiRuntimeException("Parse errors when procesing odibuilder groovy source '" +
                                    pathName + "'.", ex);
    }

    try {
      // Needs an accessible no-argument constructor on the parsed class.
      return (GroovyObject)groovyClass.newInstance();
    } catch (Exception ex) {
      throw new OdiRuntimeException("Cannot retrieve groovy object for path " + pathName + "'.", ex);
    }
  }

  /**
   * Method responsible for executing the method specified by methodName on the Groovy object groovyObject.
   *
   * @param groovyObject groovy.lang.GroovyObject instance of a class whose method is to be executed by this method.
   * @param methodName The name of the method to be executed via this method.
   * @param pArgs Parameters to be passed to the named method.
   *
   * @see groovy.lang.GroovyObject#invokeMethod(String,Object)
   *
   */
  public static Object run(GroovyObject groovyObject, String methodName, Object[] pArgs) {
    // A null argument list becomes an empty array, so invokeMethod looks for a method with no
    // parameters.
    if (pArgs == null)
      pArgs = new Object[0];
    try {
      return groovyObject.invokeMethod(methodName, pArgs);
    } catch (Throwable ex) {
      JAVA_LOGGER.log(OdiLevels.ERROR, "Exception thrown when running groovy builder script: ",
                      ex);
      ex.printStackTrace();
      // The cause chain is searched so that a missing builder method gets an extra hint in the
      // log.
      MissingMethodException mmEx = getMissingMethodException(ex);
      if (mmEx != null) {
        String method = mmEx.getMethod();
        JAVA_LOGGER.log(OdiLevels.ERROR,
                        "The method '" + method +
                        "' used in the builder script is not defined as an OdiBuilder object, or the call syntax is incorrect.  All groovy map member arguments specified in the form '<name>:<value>' must have string values.");
      }
      throw new OdiRuntimeException(ex);
    }
  }

  /**
   * Returns the first MissingMethodException found by following getCause(), or null if there is
   * none.
   */
  protected static MissingMethodException getMissingMethodException(Throwable ex) {
    if (ex instanceof MissingMethodException)
      return (MissingMethodException)ex;
    else if (ex.getCause() != null)
      return getMissingMethodException(ex.getCause());
    else
      return null;
  }

  /**
   * Add the classpath URLs of the loader configuration to the class loader
   * @param loader
   * @param lc Loader configuration to extract the classpath from
   */
  public static void addURLs(ClassLoader loader, LoaderConfiguration lc) {
    URL[] urls = lc.getClassPathUrls();
    addURLs(loader, urls);
  }

  /**
   * Add classpath URLs to a URL class loader; does nothing if the loader
   * is not a URLClassLoader
   * @param loader
   * @param urls
   */
  public static void addURLs(ClassLoader loader, URL[] urls) {
    // Any other loader is left unchanged without a message.
    if (!(loader instanceof URLClassLoader))
      return;
    URLClassLoader urlLoader = (URLClassLoader)loader;
    Class urlLoaderClass = URLClassLoader.class;
    Method addURLMethod = null;

    System.out.println("Adding URLs to system class loader classpath...");

    // Use reflection to call the protected URLClassLoader.addURL method.
    try {
      addURLMethod = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
      // addURL is protected, so reflection must make it accessible. If that fails, no URL is
      // added.
      addURLMethod.setAccessible(true);
    } catch (Exception ex) {
      ex.printStackTrace();
      return;
    }

    if (addURLMethod == null)
      return;

    for (int i = 0; i < urls.length; i++) {
      try {
        // Each URL is added on its own; one failure is printed and the remaining URLs are still
        // tried.
        addURLMethod.invoke(urlLoader, new Object[] { urls[i] });
        System.out.println("Added classpath URL: " + urls[i]);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return;
  }

  /**
   * Method responsible for calling the run method described above.
   *
   * @param args A string array with the first argument the scriptFileName to load, second is the method name and additional
   * parameters are optional arguments that are passed in to the method identified by the second argument.
   *
   * @see #run(GroovyObject, String, Object[])
   *
   */
  public static void main(final String[] args) {

    // The usage text does not stop execution; with an empty array none of the branches below
    // matches, so nothing runs.
    if (args == null || args.length < 1 || args[0] == null) {
      System.err.println("Must include at least one argument when running OdiBuilderRunner class");
      System.err.println("Arguments:");
      System.err.println("0: script name (String, required)");
      System.err.println("1: method name (String, optional)");
      System.err.println("2-n: method arguments (Object, optional)");
    }

    if (args.length == 1) {
      run(args[0].toString());
    } else if (args.length == 2) {
      run(args[0].toString(), args[1].toString(), null);
    } else if (args.length >= 3) {
      // Arguments after the method name are passed as Strings. For example, "s.groovy m x y" calls
      // m("x", "y").
      Object[] methodArgs = new Object[args.length - 2];
      for (int i = 0, il = args.length - 2; i < il; i++)
        methodArgs[i] = args[i + 2];
      run(args[0].toString(), args[1].toString(), methodArgs);
    }
  }
}
