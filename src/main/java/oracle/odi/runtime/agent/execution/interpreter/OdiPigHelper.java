package oracle.odi.runtime.agent.execution.interpreter;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.classloading.ClassPathUtils;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.runtime.OdiRuntimeUtil;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.agent.execution.interpreter.pig.OdiPigExecutorException;
import oracle.odi.scripting.BSFUtils;

/**
* Helper class to execute Pig scripts.
*/
public class OdiPigHelper {

  // Suffix to append to a directory path to read all files present in it.
  public static final String DIR_SUFFIX = "/*";
  // Constant for MapReduce mode of execution
  public static final String MR_MODE_STR = "M";
  // Constant for local mode of execution
  public static final String LOCAL_MODE_STR = "L";

  public static final String EMPTY_STR = "";

  private SnpConnect mPigDataServer;

  //Static map to hold the active OdiPigEngines to facilitate management.
  private static final Map<ISessionTaskContext, OdiPigEngineWrapper> mPigEngineMap = Collections.synchronizedMap(new HashMap<ISessionTaskContext, OdiPigEngineWrapper>());

  /**
   * Only a connection whose technology internal name is exactly "PIG" is accepted; a null
   * connection or one with no technology fails here, with an empty name in the message when the
   * connection itself is null.
   */
  public OdiPigHelper(SnpConnect pSnpConnect) throws Exception {
    if (pSnpConnect == null || 
        pSnpConnect.getTechnoObject() == null || 
        !"PIG".equals(pSnpConnect.getTechnoObject().getTechIntName())) {
      throw new IllegalArgumentException(
                                         ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging",
                                                                             "agent.pig.invalid.target.connection",
                                                                             pSnpConnect != null ? pSnpConnect.getConName() : ""));
    }

    mPigDataServer = pSnpConnect;
  }

  /**
   * Runs the script on the calling thread under the Pig classloader. The context classloader is
   * always restored and the engine deregistered, whether the run succeeds or throws.
   */
  public void exec(ISessionTaskContext pSessTaskCtx, String pScript) throws Exception {

    //Cache the current classloader to restore at the completion of this execution.
    ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
    ClassLoader odiPigClassLoader = null;
    try {

      // A null, empty or blank script is logged and rejected before any classloader is built.
      if (SnpsStringTools.isEmptyOrBlank(pScript)) {
        OdiAgentException exceptionToReport = new OdiAgentException(AgentExceptionKey.PIG_SCRIPT_EMPTY);
        AgentLogger.log(exceptionToReport);
        throw exceptionToReport;
      }

      odiPigClassLoader = getClassLoader();

      // Classes loaded by the engine resolve through the context classloader, so it must be
      // switched before the engine wrapper is created.
      Thread.currentThread().setContextClassLoader(odiPigClassLoader);

      OdiPigEngineWrapper odiPigEngineWrapper = new OdiPigEngineWrapper(odiPigClassLoader);
      // Register the engine before running so that killJobs() can reach it while the script executes.
      mPigEngineMap.put(pSessTaskCtx, odiPigEngineWrapper);
      odiPigEngineWrapper.execute(pSessTaskCtx, pScript);

    } catch (Exception e) {
      // The exception is logged at FINER only and rethrown unchanged, so callers see the original
      // failure.
      AgentLogger.log(Level.FINER, 
                      MessageFormat.format("Exception occured while execute invoked for a sesssion executing pig script through task - {0}",
                                           pSessTaskCtx.getSnpSessTask().toString()));
      throw e; 
    } finally {
      //Restore the classloader to the earlier version and do cleanup.
      mPigEngineMap.remove(pSessTaskCtx);
      odiPigClassLoader = null;
      Thread.currentThread().setContextClassLoader(previousContextClassLoader);
    }

  }

  
  /**
   * Kill method that gets called when user terminates the running session. 
   * 
   * @param pSessTaskCtx
   * @throws Exception
   */
  public void killJobs(ISessionTaskContext pSessTaskCtx) throws Exception {
    
    //Cache the current classloader to restore at the completion of this execution.
    ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
    
    // Kill runs under the same Pig classloader as exec, because the engine instance and its
    // methods belong to that loader.
    ClassLoader odiPigClassLoader = null;
    try {
      odiPigClassLoader = getClassLoader();

      Thread.currentThread().setContextClassLoader(odiPigClassLoader);

      // No registered engine means the script has finished or never started, so there is nothing
      // to kill and the call returns quietly.
      OdiPigEngineWrapper odiPigEngineInstance = mPigEngineMap.get(pSessTaskCtx);
      if (odiPigEngineInstance != null) {
        odiPigEngineInstance.killJobs(pSessTaskCtx);
        
      }
    } catch (Exception e) {
      AgentLogger.log(Level.FINER, 
                      MessageFormat.format("Exception occured while killjobs() invoked for a sesssion executing pig script through task - {0}",
                                           pSessTaskCtx.getSnpSessTask().toString()));
      throw e;
    }  finally {
      //Restore the classloader to the earlier version and do cleanup.
      mPigEngineMap.remove(pSessTaskCtx);
      odiPigClassLoader = null;
      Thread.currentThread().setContextClassLoader(previousContextClassLoader);
    }
  }

  /**
   * Synchronized because exec and killJobs may build or fetch the loader from different threads
   * for the same data server.
   */
  private synchronized ClassLoader getClassLoader() throws Exception {

    String odiShippedUDFDir = getODIShippedUDFDir();
    
    String currRuntimeAgentJarLocation = ClassPathUtils.getPathEntryFromClassName(BSFUtils.getClassLoader(), getClass().getName());
    String hdfsClientJarLocation = ClassPathUtils.getPathEntryFromClassName(BSFUtils.getClassLoader(), "oracle.odi.hdfs.client.api.impl.OdiHDFSClient");
    
    // Hadoop data server entries go on the classpath only in MapReduce mode and only when a parent
    // connection is set; local mode never gets them.
    boolean shouldAddHadoopDataServerEntries = (MR_MODE_STR.equals(mPigDataServer.getPigExecType()) && !DbInt.isNull(mPigDataServer.getParIConnect()));    
    // Every jar in the shipped UDF directory is added through the "*" wildcard, along with the
    // jars holding this class and the HDFS client, so both can be reached from inside the Pig
    // loader.
    String[] classLoaderJars = new String[] 
    { 
      odiShippedUDFDir + File.separator + "*", 
      currRuntimeAgentJarLocation,
      hdfsClientJarLocation
    };

    return ClassPathUtils.getOrCreateClassLoader(mPigDataServer, 
                                                 "OdiPigHelper.getClassLoader",  classLoaderJars, 
                                                 shouldAddHadoopDataServerEntries, 
                                                 false,
                                                 // return packages which should only be loaded from Pig Classloader (for classloader isolation). 
                                                 getPackagesToLoadOnlyFromPigClassloader());
  }

  /**
   * 
   * @param pDataServer
   * @return Hadoop DataServer or null if not applicable for hadoop applications.
   */
  public static SnpConnect getHadoopDataServer(SnpConnect pDataServer)
  {
    // A null input, or a connection of type "H", is returned as it stands; only other types are
    // resolved through their parent connection.
    if(null == pDataServer || "H".equals(pDataServer.getConnectType()) ){
      //Return back the HDFS dataserver so that it can be used for setting up creds etc.
      return pDataServer;
    }else  if (null == pDataServer.getParIConnect() || pDataServer.getParIConnect().isIsNull()) {
      //No parent dataserver, no further processing
      return null;
    }
    
    // A Pig dataserver not running in MapReduce mode has no Hadoop dataserver.
    if ( "P".equals(pDataServer.getConnectType()) && !MR_MODE_STR.equals(pDataServer.getPigExecType())) {
      return null;
    }
    
    SnpConnect hadoopDataServer = null;
    try {
      // The parent is looked up by its I_CONNECT identifier using this connection's repository,
      // security connection and token.
      hadoopDataServer = ((SnpConnect) SnpConnect.getObjectByIdent(new SnpsParam[] {new SnpsParam(pDataServer.getParIConnect(), Types.NUMERIC,
                                                                                             "I_CONNECT")}, pDataServer.getRepositoryConnection(), pDataServer.getSecurityConnection(),
                                                                   pDataServer.getSecurityToken()));
      
      //Check if the parent technology is a Hadoop technology. If not, return null.
      if(null != hadoopDataServer && null != hadoopDataServer.getTechnoObject() && hadoopDataServer.getTechnoObject().isHadoopTechnology()) {
      }else {
        // A parent that exists but is not a Hadoop technology counts as no Hadoop data server, not
        // as an error.
        hadoopDataServer = null;
      }
    } catch (SnpsInexistantObjectException sne) {
        // A parent id that points to no stored object raises MISSING_HADOOP_DATASERVER; any other
        // lookup failure raises ERROR_HADOOP_DATASERVER below.
        OdiAgentException exceptionToReport = new OdiAgentException(AgentExceptionKey.MISSING_HADOOP_DATASERVER, sne, pDataServer.getParIConnect().toString(), 
                                                                    pDataServer.getConName());
        AgentLogger.log(exceptionToReport);
        throw exceptionToReport;
    } catch (Exception e) {
      OdiAgentException exceptionToReport = new OdiAgentException(AgentExceptionKey.ERROR_HADOOP_DATASERVER, e, pDataServer.getParIConnect().toString()); 
      AgentLogger.log(exceptionToReport);
      throw exceptionToReport;
    }

    return hadoopDataServer;
  }
  
  /**
   * Helper method to get the ODI shipped Pig UDF directory (ODI home/sdk/lib/pig).
   * The directory must exist and must not be empty.
   */
  public static String getODIShippedUDFDir() throws Exception {
    String udfDir = null;
    String odiHome = getOdiHome();
    // For example, a home of /u01/odi gives /u01/odi/sdk/lib/pig, with the platform separator
    // between parts.
    udfDir = new StringBuilder(odiHome).append(File.separator).append("sdk")
                                       .append(File.separator).append("lib").append(File.separator)
                                       .append("pig").toString();
    if (!Files.isDirectory(Paths.get(udfDir))) {
      throw new OdiPigExecutorException(ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging",
                                                                            "agent.pig.invalid.pig.udfdir", 
                                                                            udfDir));
    }

    // Check for atleast one jar file needs to be loaded into classloader for pig adapter
    final String[] udfJarFilePaths = new File(udfDir).list();

    // list() returns null on an I/O error, which is treated the same as an empty directory;
    // entries of any kind count, not just jars.
    if (udfJarFilePaths == null || udfJarFilePaths.length == 0) {

      throw new OdiPigExecutorException(ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging",
                                                                            "agent.pig.empty.pig.udfdir", 
                                                                            udfDir));
    }

    return udfDir;

  }

  /**
   * Helper to return a list of packages that should be loaded ONLY from the PIG classloader. <br> 
   * This is done for the specified packages to leverage classloader isolation. <br>
   *    
   * @return packages that should be loaded by the PIG classloader to leverage classloader isolation.
   */
  public final static String[] getPackagesToLoadOnlyFromPigClassloader() {

    // Classes in these packages are taken only from the Pig classloader, so the agent's own copies
    // of the same libraries cannot clash with the ones Pig ships.
    String[] packagesToLoadFromPigClassLoader = new String[] {"org.xerial", "org.joda", "dk.brics","org.slf4j", "org.antlr",
                                                              "org.codehaus", "com.google", "org.apache.avro", "org.apache.commons","org.apache.hadoop", 
                                                              "org.apache.log4j", "org.apache.pig", "org.apache.tools", "org.apache.trevni",
                                                              "oracle.odi.runtime.agent.execution.interpreter.pig",  "oracle.odi.runtime.hadoop.audit.model", 
                                                              "oracle.odi.piglatin"}; 
    
    return packagesToLoadFromPigClassLoader;
  }
  
  /**
   * Wrapper class to load the OdiPigEngine class via reflection from the classloader built by the agent. */
  private class OdiPigEngineWrapper {
    private static final String CLAZZ_QNAME_ODIPIGENGINE = "oracle.odi.runtime.agent.execution.interpreter.pig.OdiPigEngine";
    private static final String METHOD_ODIPIGENGINE_EXECUTE = "execute";
    private static final String METHOD_ODIPIGJOBKILL_EXECUTE = "killJobs";

    private Object mOdiPigEngineInstance;
    private Class<?> clazz_OdiPigEngine;

    public OdiPigEngineWrapper(ClassLoader pCurrClassLoader) throws Exception {
      Constructor<?> constructor = null;
      try {

        // The engine class is loaded and initialised through the Pig loader; a copy loaded by the
        // agent's own loader would be a different class.
        clazz_OdiPigEngine = Class.forName(CLAZZ_QNAME_ODIPIGENGINE, true, pCurrClassLoader);

        // The constructor parameter type must also come from the Pig loader, or getConstructor
        // will not match the signature.
        constructor = clazz_OdiPigEngine.getConstructor(Class.forName(OdiPigJobConfWrapper.CLAZZ_QNAME_ODIPIGJOBCONF, true, pCurrClassLoader));
        Object[] arguments = new Object[] { (new OdiPigJobConfWrapper(pCurrClassLoader)).getOdiPigJobConfInstance()};
        
        mOdiPigEngineInstance = constructor.newInstance(arguments);

      } catch (ClassNotFoundException e) {
        AgentLogger.log(Level.FINER, 
                        MessageFormat.format("Unable to find the class {0}  using the classloader {1}.", CLAZZ_QNAME_ODIPIGENGINE,
                                             pCurrClassLoader.getClass().getName()));
        throw e;
      } catch (NoSuchMethodException | SecurityException e) {
        AgentLogger.log(Level.FINER, 
                        MessageFormat.format("Unable to call the constructor {0}  for the class {1} using the classloader {2}.", 
                                             "OdiPigEngine(OdiPigJobConf)", CLAZZ_QNAME_ODIPIGENGINE, pCurrClassLoader.getClass().getName()));
        throw e;
      } catch ( InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        // A runtime exception or error thrown by the reflected code is unwrapped and rethrown
        // directly; only checked causes get wrapped in PIG_ENGINE_FAILED_METHOD.
        if (e.getCause() instanceof RuntimeException)
          throw (RuntimeException) e.getCause();
        else if (e.getCause() instanceof Error)
          throw (Error) e.getCause();
        else {
          OdiAgentException exceptionToReport = new OdiAgentException(AgentExceptionKey.PIG_ENGINE_FAILED_METHOD,e, CLAZZ_QNAME_ODIPIGENGINE
                                     + "." + constructor.toString());  
          AgentLogger.log(exceptionToReport);
          throw exceptionToReport;
        }
      }
    }


    public void execute(ISessionTaskContext pSessTaskCtx, String pScript) throws Exception {

      Method method = null;
      try {
        // The signature is (String, ISessionTaskContext), so the script comes first;
        // ISessionTaskContext must resolve to the same class in both loaders for the lookup to
        // match.
        method = clazz_OdiPigEngine.getMethod(METHOD_ODIPIGENGINE_EXECUTE,String.class,ISessionTaskContext.class);
        method.invoke(mOdiPigEngineInstance, pScript,pSessTaskCtx);
      } catch (NoSuchMethodException | SecurityException e) {
        AgentLogger.log(Level.FINER, 
                        MessageFormat.format("Unable to call the method {0}  for the class {1}.", METHOD_ODIPIGENGINE_EXECUTE, CLAZZ_QNAME_ODIPIGENGINE));
        throw e;
      } catch (  IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        if (e.getCause() instanceof RuntimeException)
          throw (RuntimeException) e.getCause();
        else if (e.getCause() instanceof Error)
          throw (Error) e.getCause();
        else {
          OdiAgentException exceptionToReport = new OdiAgentException(AgentExceptionKey.PIG_ENGINE_FAILED_METHOD, e, CLAZZ_QNAME_ODIPIGENGINE
                  + "." + METHOD_ODIPIGENGINE_EXECUTE);   
          AgentLogger.log(exceptionToReport);
          throw exceptionToReport;
        }
      }
    }

    public void killJobs(ISessionTaskContext pSessTaskCtx) throws Exception  {
      try {
          // The method is looked up on the instance's runtime class, which is the engine class
          // loaded through the Pig loader.
          Method method = mOdiPigEngineInstance.getClass().getMethod(METHOD_ODIPIGJOBKILL_EXECUTE, ISessionTaskContext.class);
          method.invoke(mOdiPigEngineInstance,pSessTaskCtx);
      }catch (NoSuchMethodException | SecurityException e) {
        AgentLogger.log(Level.FINER, 
                        MessageFormat.format("Unable to call the method {0}  for the class {1}.", METHOD_ODIPIGJOBKILL_EXECUTE, CLAZZ_QNAME_ODIPIGENGINE));
        throw e;
      } catch (  IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        if (e.getCause() instanceof RuntimeException)
          throw (RuntimeException) e.getCause();
        else if (e.getCause() instanceof Error)
          throw (Error) e.getCause();
        else {
          OdiAgentException exceptionToReport = new OdiAgentException(AgentExceptionKey.PIG_ENGINE_FAILED_METHOD, e, CLAZZ_QNAME_ODIPIGENGINE
                  + "." + METHOD_ODIPIGJOBKILL_EXECUTE);     
          AgentLogger.log(exceptionToReport);
          throw exceptionToReport;
        }
      } 
    }

  }

  /**
   * Wrapper class to load the OdiPigJobConf class via reflection from the classloader built by the agent. */
  private class OdiPigJobConfWrapper {
    private static final String CLAZZ_QNAME_ODIPIGJOBCONF = "oracle.odi.runtime.agent.execution.interpreter.pig.OdiPigJobConf";

    private Object mOdiPigJobConfInstance;

    public OdiPigJobConfWrapper(ClassLoader pCurrClassLoader) throws Exception {
      try {

        Class<?> clazz_OdiPigJobConf = Class.forName(CLAZZ_QNAME_ODIPIGJOBCONF, true, pCurrClassLoader);
        Constructor<?> constructor = clazz_OdiPigJobConf.getConstructor(SnpConnect.class);
        // The held data server is passed in as it is, so SnpConnect must come from a loader shared
        // with the Pig side.
        mOdiPigJobConfInstance = constructor.newInstance(mPigDataServer);

      } catch (ClassNotFoundException e) {
        AgentLogger.log(Level.FINER, 
                        MessageFormat.format("Unable to find the class {0}  using the classloader {1}.", CLAZZ_QNAME_ODIPIGJOBCONF, pCurrClassLoader.getClass().getName()));
        throw e;
      } catch (NoSuchMethodException | SecurityException e) {
        AgentLogger.log(Level.FINER, 
                        MessageFormat.format("Unable to call the constructor {0}  for the class {1}.", "OdiPigJobConf(SnpConnect)", CLAZZ_QNAME_ODIPIGJOBCONF));
        throw e;
      } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        // Unlike the engine wrapper, a checked cause is not wrapped here; the reflection exception
        // itself is rethrown.
        if (e.getCause() instanceof RuntimeException)
          throw (RuntimeException) e.getCause();
        else if (e.getCause() instanceof Error)
          throw (Error) e.getCause();
        else
          throw e;
      }
    }

    public Object getOdiPigJobConfInstance() {
      return mOdiPigJobConfInstance;
    }

  }
  
  /**
   * Resolution order is the oracle.odi.home property, then ORACLE_ODI_HOME, then failure; under
   * Oozie the fixed relative path odi_lib.zip/odi is used instead, with no existence check here.
   */
  private static String getOdiHome() {
    String odiHome = null;
    
    //Check if the path for looking up ODI_HOME has been relocated for the oozie based scenario.
    if (!OdiRuntimeUtil.isRuntimeOozieExecution()) {
      // First: try and retrieve the oracle.odi.home property
      odiHome = System.getProperty("oracle.odi.home");
      //Second: If the ODI_HOME is not found in the property then check for the environment variable.
      if (SnpsStringTools.isEmptyOrBlank(odiHome)) {
        odiHome = System.getenv("ORACLE_ODI_HOME");
      }
      //Third: If neither the property nor the environment is set then throw a new OdiPigExecutorException.
      if (SnpsStringTools.isEmptyOrBlank(odiHome)) {
        throw new OdiPigExecutorException(ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging",
                                                                              "agent.oozie.missing.oracle.odi.home.prop.and.env.error",
                                                                              "oracle.odi.home", "ORACLE_ODI_HOME"));
      }
    } else {
      // Oozie based scenario wherein the path to look up the PIG UDF jars is relocated.
      odiHome =
          new StringBuilder("odi_lib.zip").append(File.separator)
              .append("odi").toString();
      
    }
    return odiHome;
  }
}
