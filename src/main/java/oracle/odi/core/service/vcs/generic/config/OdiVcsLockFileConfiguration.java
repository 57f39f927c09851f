package oracle.odi.core.service.vcs.generic.config;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.internal.util.OdiLogger;

import org.apache.commons.io.IOUtils;

/**
 * This class is used to marshal and unmarshal the lock file
 * 
 */
public class OdiVcsLockFileConfiguration {
  private static OdiLogger logger = OdiLogger
      .getLogger("oracle.odi.core.service.vcs");


  /**
   * marshals the lock file info into the given file location
   * 
   * @param lockFileConfigInfo
   *          lock file info to be written
   * @param lockFilePath
   *          lock file path
   * @throws OdiVcsXMLConfigException
   *           if the file cannot be opened
   */
  public static void configure(OdiVcsLockFileConfigInfo lockFileConfigInfo,
      String lockFilePath) throws OdiVcsXMLConfigException {

    /*
     * We are writing to a file
     */
    OdiVcsXMLConfigReaderImpl configReader = new OdiVcsXMLConfigReaderImpl(
        OdiVcsLockFileConfigInfo.class);

    FileOutputStream output = null;
    try {
      // An existing lock file at this path is overwritten. The stream is closed in finally.
      output = new FileOutputStream(lockFilePath);
      configReader.marshal(lockFileConfigInfo, output);
    } catch (FileNotFoundException e) {
      // Only a file that cannot be opened is caught. Parse and write errors come from the reader.
      logger.debug("Error while marshalling the lock-file content: " + e);
      throw new OdiVcsXMLConfigException(e, Messages.ERR_IO_DISK_LOCK_FILE,
          lockFilePath);
    } finally {
      IOUtils.closeQuietly(output);
    }
  }


  /**
   * unmarshals the lock file at the given location
   * 
   * @param lockFilePath
   *          lock file path
   * @return Object unmarshalled Lock file object
   * @throws OdiVcsXMLConfigException
   *           if the file cannot be opened
   */
  public static OdiVcsLockFileConfigInfo getConfigInfo(String lockFilePath)
      throws OdiVcsXMLConfigException {

    /*
     * We are reading from a file
     */
    OdiVcsXMLConfigReaderImpl configReader = new OdiVcsXMLConfigReaderImpl(
        OdiVcsLockFileConfigInfo.class);

    try {
      // A missing lock file is reported as ERR_IO_DISK_LOCK_FILE, not as an empty result. The
      // stream is closed only if unmarshal closes it.
      return (OdiVcsLockFileConfigInfo) configReader
          .unmarshal(new FileInputStream(lockFilePath));
    } catch (FileNotFoundException e) {
      logger.debug("Error while unmarshalling the lock-file content: " + e);
      throw new OdiVcsXMLConfigException(e, Messages.ERR_IO_DISK_LOCK_FILE,
          lockFilePath);
    }
  }

}
