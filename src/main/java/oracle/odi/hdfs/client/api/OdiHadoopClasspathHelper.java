package oracle.odi.hdfs.client.api;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Properties;

import oracle.odi.core.classloading.AbstractOdiClasspathHelper;
import oracle.odi.oditools.InvalidOdiToolException;
import oracle.odi.runtime.OdiRuntimeUtil;

/**
 * Helper class to dynamically load Hadoop Client jar from a configured classpath
 * for various operations on HDFS system. If no Hadoop classpath is configured,
 * the ODI Agent classpath will be used for the same operations.
 * <p>
 * 
 * <pre>
 * Example:  IOdiHDFSClient hdfsClient = OdiHadoopClasspathHelper.getOdiHDFSClient(pSnpConnectObj);  
 *           hdfsClient.listPaths(pPathStr);
 * 
 * Refer to IOdiHDFSClient for list of operations supported on HDFS system.
 * </pre>
 */
public class OdiHadoopClasspathHelper extends AbstractOdiClasspathHelper {

  public OdiHadoopClasspathHelper(SnpConnect pDataserver) {
    super(pDataserver);
  }

  /**
   * These package prefixes are the ones the helper reports as loaded from the dataserver class
   * loader; the impl packages are listed so the implementation classes and the Hadoop classes they
   * use come from the same loader.
   */
  private static final String[] defaultPkgsToLoadFromSBClassLoader = { "org.apache.hadoop",
                                                                      "oracle.odi.hdfs.client.api.impl",
                                                                      "org.apache.oozie",
                                                                      "org.apache.commons",
                                                                      "oracle.odi.runtime.oozie.impl" };

  /**
   * Get OdiHDFSClient object from the configured Data server HADOOP classpath.
   * 
   * If pSnpConnect is null, this method will return a null object.
   * 
   * @param pSnpConnect SnpConnect object for Data server containing
   *                    HADOOP classpath configuration info.Pass the
   *                    Target Data server information.
   * @return IOdiHDFSClient Object.
   * @throws InvalidOdiToolException
   */
  public static IOdiHDFSClient getOdiHDFSClient(SnpConnect pSnpConnect) throws InvalidOdiToolException {
    // A null dataserver gives a null client rather than an exception, so callers must check the
    // result.
    if (null == pSnpConnect) {
      return null;
    }
    OdiHadoopClasspathHelper cpHelper = new OdiHadoopClasspathHelper(pSnpConnect);
    IOdiHDFSClient hdfsClient = null;
    try {
      Class<?>[] clzz = { SnpConnect.class };
      // The implementation is named by string and created reflectively so that it and its Hadoop
      // dependencies resolve through the configured classpath, not the caller's loader.
      hdfsClient = (IOdiHDFSClient) cpHelper.getNewInstance("oracle.odi.hdfs.client.api.impl.OdiHDFSClient", clzz, pSnpConnect);
    } catch (Exception e) {
      // Any failure to load or construct, including a missing class or a constructor exception, is
      // reported as an invalid tool.
      throw new InvalidOdiToolException("oracle.odi.hdfs.client.api.impl.OdiHDFSClient", e);
    }
    return hdfsClient;
  }

  /**
   * Get OdiMultiHDFSClient object from the configured Data server hadoop
   * classpath.
   * 
   * @param src_SnpConnect SnpConnect object for Data server containing source
   *                       HADOOP classpath configuration info.Pass the Source
   *                       Data server.
   *                       <p>
   *                       null value is allowed.
   * @param tgt_SnpConnect SnpConnect object for Data server containing target
   *                       HADOOP classpath configuration info.Pass the Target
   *                       Data server.
   *                       <p>
   *                       null value is allowed.
   * @throws InvalidOdiToolException 
   */
  public static IOdiMultiHDFSClient getOdiMultiHDFSClient(SnpConnect src_SnpConnect,
                                                          SnpConnect tgt_SnpConnect) throws InvalidOdiToolException {
    // The target dataserver takes precedence for the class loader; the source is used only when no
    // target is given.
    SnpConnect defaultSnpConnect = null;
    if (null != tgt_SnpConnect) {
      defaultSnpConnect = tgt_SnpConnect;
    } else {
      defaultSnpConnect = src_SnpConnect;
    }

    /*
     * HADOOP classpath must be configured in the Data Server corresponding to
     * the target file system, or to the source one when no target is given.
     */
    if (SnpsStringTools.isEmptyOrBlank(defaultSnpConnect.getClasspath())) {
      throw new IllegalArgumentException("Hadoop classpath is not set for data server: " + defaultSnpConnect.getDservName());
    }
    OdiHadoopClasspathHelper cpHelper = new OdiHadoopClasspathHelper(defaultSnpConnect);
    IOdiMultiHDFSClient hdfsMultiClient = null;
    try {

      Class<?>[] clzz = { SnpConnect.class, SnpConnect.class };
      // Both original arguments are passed unchanged, so one of them may still be null here.
      hdfsMultiClient = (IOdiMultiHDFSClient) cpHelper.getNewInstance("oracle.odi.hdfs.client.api.impl.OdiMultiHDFSClient", clzz,
                                                                      src_SnpConnect, tgt_SnpConnect);
    } catch (Exception e) {
      throw new InvalidOdiToolException("oracle.odi.hdfs.client.api.impl.OdiMultiHDFSClient", e);
    }
    return hdfsMultiClient;
  }

  /**
   * Get OdiMultiHDFSClient object from the configured Data server hadoop
   * classpath, with an FTP file system on the other side.
   * 
   * @param snpConnect SnpConnect object for Data server containing HADOOP
   *          classpath configuration info.
   * @param uri FTP file system Uri
   * @param source true if the Data server is the source, false if it is the target
   * @throws InvalidOdiToolException 
   */
  public static IOdiMultiHDFSClient getOdiMultiHDFSClient(SnpConnect snpConnect, URI uri, boolean source,
                                                          boolean passive, int timeOut) throws InvalidOdiToolException {

    /*
     * HADOOP classpath should be configured in the Data Server corresponds to
     * source or target file system
     */
    if (SnpsStringTools.isEmptyOrBlank(snpConnect.getClasspath())) {
      throw new IllegalArgumentException("Hadoop classpath is not set for data server: " + snpConnect.getDservName());
    }
    OdiHadoopClasspathHelper cpHelper = new OdiHadoopClasspathHelper(snpConnect);

    try {
      Class<?>[] clzz = { SnpConnect.class, URI.class, boolean.class, boolean.class, int.class };
      // The primitive arguments are autoboxed, while clzz keeps the primitive types so the
      // constructor taking boolean and int is the one matched.
      Object[] objs = { snpConnect, uri, source, passive, timeOut };
      return (IOdiMultiHDFSClient) cpHelper.getNewInstance("oracle.odi.hdfs.client.api.impl.OdiMultiHDFSClient", clzz, objs);
    } catch (Exception e) {
      throw new InvalidOdiToolException("oracle.odi.hdfs.client.api.impl.OdiMultiHDFSClient", e);
    }
  }

  /**
   * This instance variant returns no null for a null server and throws any creation failure
   * directly as declared.
   */
  public IOdiHDFSClient getOdiHDFSClient(SnpConnect pHadoopServer, Properties pConfProps) throws IOException {
    return (IOdiHDFSClient) getNewInstance("oracle.odi.hdfs.client.api.impl.OdiHDFSClient",
                                           new Class[] { SnpConnect.class, Properties.class }, pHadoopServer, pConfProps);
  }

  /**
   * Creates an OdiOozieRuntimeEngineClient instance.
   * 
   * @param pUri                OozieServer Uri
   * @param pHadoopServer       Data server at which OozieServer is specified
   * @param pProps              Properties
   * @throws IOException
   */
  public Object getOdiOozieRuntimeEngine(URI pUri, SnpConnect pHadoopServer, Properties pProps) throws IOException {
    return getNewInstance("oracle.odi.runtime.oozie.impl.OdiOozieRuntimeEngineClient",
                          new Class[] { URI.class, SnpConnect.class, Properties.class }, pUri, pHadoopServer, pProps);
  }

  /**
   * {@link AbstractOdiClasspathHelper#initClassLoader(SnpConnect)}
   */
  @Override
  protected void initClassLoader(SnpConnect pDataserver) {
    // Under Oozie runtime no dataserver class loader is built, so getSBClassLoader may return null
    // and getOozieJarList falls back to the context loader.
    if (!OdiRuntimeUtil.isRuntimeOozieExecution()) {

      /*
       * The class loader is not created when running in Oozie runtime.
       */
      super.initClassLoader(pDataserver);
    }
  }

  /**
   * Returns the paths of the oozie-client jars that are found.
   */
  public HashSet<String> getOozieJarList() {
    // A set is used so the same jar path is not reported twice.
    HashSet<String> oozieJars = new HashSet<String>();
    ClassLoader cl = getSBClassLoader();
    String oozieClientPattern = "oozie-client";

    if (null == cl) {
      cl = Thread.currentThread().getContextClassLoader();
    }

    /*
     * Add oozie-client-x.x.x.jar if OozieClient can be loaded by the class
     * loader.
     */
    try {
      // Loads without initializing the class, only to locate the jar it came from.
      Class<?> klass = Class.forName("org.apache.oozie.client.OozieClient", false, cl);
      URL jarLocation = klass.getProtectionDomain().getCodeSource().getLocation();
      // The file name is the text after the last slash, for example "/lib/oozie-client-4.1.0.jar"
      // gives "oozie-client-4.1.0.jar".
      String jarFileName = jarLocation.getPath().substring(jarLocation.getPath().lastIndexOf('/') + 1);
      // Only a class loaded from a jar whose name matches is reported; a class found elsewhere
      // yields an empty set, and the classpath URLs are not scanned.
      if (jarFileName.startsWith(oozieClientPattern) && jarFileName.endsWith(".jar")) {
        oozieJars.add(jarLocation.getPath());
      }
    } catch (ClassNotFoundException e) {

      /*
       * Otherwise add oozie-client-x.x.x.jar if it belongs to the classpath
       * urls.
       */
      for (URL url : getClassPathURLs()) {
        String jarFileName = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
        if (jarFileName.startsWith(oozieClientPattern) && jarFileName.endsWith(".jar")) {
          oozieJars.add(url.getPath());
        }
      }
    }

    return oozieJars;
  }

  @Override
  public String[] getDefaultPkgsToLoadFromSBClassLoader() {
    return defaultPkgsToLoadFromSBClassLoader;
  }

  @Override
  public String getClientClassName() {
    return "oracle.odi.hdfs.client.api.impl.OdiHDFSClient";
  }

  /**
   * This returns the same shared array as the instance accessor, so changing its elements affects
   * every helper.
   */
  public static String[] getPackagesToLoadOnlyFromHadoopClassloader() {
    return defaultPkgsToLoadFromSBClassLoader;
  }

}
