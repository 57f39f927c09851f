/*
 * Holds constants shared by the driver tests (driver class names, URL prefixes, data directories,
 * file extensions) and resolves the code location that data directories are built from.
 */
package oracle.odi.jdbc.driver;

import java.net.URL;

public class TestsHelper {
  public static final String XML_JDBC_DRIVER_CLASS = "com.torrorix.jdbc.driver.xml.SnpsXmlDriver";
  public static final String COMPLEX_FILE_JDBC_DRIVER_CLASS = "oracle.odi.jdbc.driver.file.complex.ComplexFileDriver";
  public static final String XML_JDBC_URL_START = "jdbc:snps:xml";
  public static final String COMPLEX_FILE_JDBC_URL_START = "jdbc:snps:complexfile";
  public static final String IS_COMPLEX_FILE_PARAM = "is_nxsd_based=true";
  public static final String C_DATA_DIR = "/data/complex/";
  public static final String XML_DATA_DIR = "/data/xml/";
  public static final String XDK_XML_DATA_DIR = "/data/xdk";
  public static final String XML_SCHEMA_FILE_EXT = ".xsd";
  public static final String DTD_FILE_EXT = ".dtd";
  public static final String LOCK_FILE_EXT = ".lck";
  public static final String XML_FILE_EXT = ".xml";
  public static final String C_DATA_FILE_EXT = ".text";
  /**
   * Read once, when the class is initialised, from the JVM's temporary-directory property.
   */
  public static final String TEMP_LOC = System.getProperty("java.io.tmpdir");

  /**
   * Cuts the code-source URL just after the first rootDir, e.g.
   * "file:/w/odi.jdbc.driver.xml/classes/" with "odi.jdbc.driver.xml" gives
   * "file:/w/odi.jdbc.driver.xml". When rootDir is absent, or occurs only at index 0, the whole
   * URL string is returned.
   */
  public static String getClassLocation(String rootDir) {
    URL result = TestsHelper.class.getProtectionDomain().getCodeSource().getLocation();
    if (result.toString().indexOf(rootDir) > 0) {
      return result.toString().substring(0, result.toString().indexOf(rootDir) + rootDir.length());
    }
    else
      return result.toString();
  }
}
