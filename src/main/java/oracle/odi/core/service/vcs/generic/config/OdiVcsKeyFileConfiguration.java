package oracle.odi.core.service.vcs.generic.config;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.internal.util.OdiLogger;

import org.apache.commons.io.IOUtils;

/**
 * This class is used to write and read the VCS key file
 * 
 */
public class OdiVcsKeyFileConfiguration {
  /**
   * Note that Messages is imported from the svn resources package, not the generic vcs one.
   */
  private static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

  /**
   * marshals the config info(i.e vcs Key) into the given file location
   * 
   * @param vcsKeyInfo
   *          VCS key info to be written
   * @param vcsKeyFilePath
   *          vcsKeyfile path
   * @throws OdiVcsXMLConfigException
   *           if the file cannot be opened
   */

  public static void configure(OdiVcsKeyInfo vcsKeyInfo, String vcsKeyFilePath)
      throws OdiVcsXMLConfigException {

    /*
     * We are writing to a file
     */
    OdiVcsXMLConfigReaderImpl configReader =
        new OdiVcsXMLConfigReaderImpl(OdiVcsKeyInfo.class);

    FileOutputStream output = null;
    try {
      // The output stream is opened here and passed to the reader, and closed in finally. An
      // existing file is overwritten.
      output = new FileOutputStream(vcsKeyFilePath);
      configReader.marshal(vcsKeyInfo, output);
    } catch (FileNotFoundException e) {
      // Only a file that cannot be opened is caught here. Marshalling errors reach the caller as
      // OdiVcsXMLConfigException from the reader.
      logger.debug("Error while marshalling the VCS key -file content: " + e);
      throw new OdiVcsXMLConfigException(e, Messages.ERR_IO_DISK_VCS_KEY_FILE, vcsKeyFilePath);
    } finally {
      IOUtils.closeQuietly(output);
    }
  }

  /**
   * unmarshals the vcs Key file and extracts the content
   * 
   * @param vcsKeyFilePath
   *          Vcs Key file path
   * @return Object unmarshalled VCS key info object
   * @throws OdiVcsXMLConfigException
   *           if the file cannot be opened
   */

  public static OdiVcsKeyInfo getVcsKeyInfo(String vcsKeyFilePath)
      throws OdiVcsXMLConfigException {

    /*
     * We are reading from a file
     */
    OdiVcsXMLConfigReaderImpl configReader =
        new OdiVcsXMLConfigReaderImpl(OdiVcsKeyInfo.class);

    try {
      // The cast relies on the reader having been built for OdiVcsKeyInfo.class. The input stream
      // is closed only if unmarshal closes it.
      return (OdiVcsKeyInfo) configReader.unmarshal(new FileInputStream(vcsKeyFilePath));
    } catch (FileNotFoundException e) {
      logger.debug("Error while unmarshalling the VCS key file content: " + e);
      throw new OdiVcsXMLConfigException(e, Messages.ERR_IO_DISK_VCS_KEY_FILE, vcsKeyFilePath);
    }
  }

}
