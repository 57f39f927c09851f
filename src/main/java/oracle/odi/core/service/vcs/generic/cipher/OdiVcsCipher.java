package oracle.odi.core.service.vcs.generic.cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oracle.odi.core.security.cryptography.CryptoUtil;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsCipherException;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.internal.util.OdiLogger;

/**
 * Static helpers for SHA-256 checksums of files and strings, and for checking a VCS key against
 * the key rules in CryptoUtil.
 */
public class OdiVcsCipher {
  private static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
  private static String CHECKSUM_ALGORITHM = "SHA-256";


  /**
   * Compute and return the checksum of the given file.
   * 
   * @param filePath
   *          file to compute checksum.
   * @return checksum for the given file.
   * @throws OdiVcsCipherException
   */
  public static String computeChecksum(File filePath) throws OdiVcsCipherException {
    String checkSum = "";
    try {
      FileInputStream fileInput = new FileInputStream(filePath);
      byte[] dataBytes = new byte[1024];
      int bytesRead = 0;
      MessageDigest messageDigest = MessageDigest.getInstance(CHECKSUM_ALGORITHM);
      // The file is read in 1024-byte chunks, so memory use does not depend on file size. Only the
      // first bytesRead bytes of the buffer are fed to the digest, because the last read can be
      // shorter than the buffer.
      while ((bytesRead = fileInput.read(dataBytes)) != -1) {
        messageDigest.update(dataBytes, 0, bytesRead);
      }
      byte[] digestBytes = messageDigest.digest();
      StringBuffer sb = new StringBuffer("");
      for (int i = 0; i < digestBytes.length; i++) {
        // Each byte is masked to 0..255 and written in hex without padding, so a byte of 0x0a
        // gives "a" and not "0a". A SHA-256 value can therefore come out shorter than 64
        // characters, and any stored checksum must have been made by this same method to compare
        // equal.
        sb.append(Integer.toHexString(0xff & digestBytes[i]));
      }
      // The stream is closed only on the success path. A read error goes straight to the catch
      // block with the stream still open.
      fileInput.close();
      checkSum = sb.toString();
    } catch (FileNotFoundException e) {
      logger.error(Messages.ODI_VCS_CHECKSUM_ERR, filePath);
      throw new OdiVcsCipherException(e, Messages.ODI_VCS_CHECKSUM_ERR, filePath);
    } catch (IOException e) {
      logger.error(Messages.ODI_VCS_CHECKSUM_ERR, filePath);
      throw new OdiVcsCipherException(e, Messages.ODI_VCS_CHECKSUM_ERR, filePath);
    } catch (NoSuchAlgorithmException e) {
      logger.error(Messages.ODI_VCS_CHECKSUM_ERR, filePath);
      throw new OdiVcsCipherException(e, Messages.ODI_VCS_CHECKSUM_ERR, filePath);
    }
    return checkSum;
  }


  /**
   * Compute and return the checksum of the given string.
   * 
   * @param inputString
   *          string to compute checksum.
   * @return checksum for the given string.
   * @throws OdiVcsCipherException
   */
  public static String computeChecksum(String inputString) throws OdiVcsCipherException {
    String checkSum = "";
    try {
      MessageDigest messageDigest = MessageDigest.getInstance(CHECKSUM_ALGORITHM);
      // getBytes() uses the platform default charset, so non-ASCII input can hash differently on
      // machines with different default encodings.
      messageDigest.update(inputString.getBytes());
      byte[] digestBytes = messageDigest.digest();
      StringBuffer sb = new StringBuffer("");
      for (int i = 0; i < digestBytes.length; i++) {
        sb.append(Integer.toHexString(0xff & digestBytes[i]));
      }
      checkSum = sb.toString();
    } catch (NoSuchAlgorithmException e) {
      logger.error(Messages.ODI_VCS_CHECKSUM_ERR, inputString);
      throw new OdiVcsCipherException(e, Messages.ODI_VCS_CHECKSUM_ERR, inputString);
    }
    return checkSum;
  }


  /**
   * Validates the checksum of the given file against the given checksum.
   * 
   * @param checksum
   *          - The Checksum String to be compared
   * @param filePath
   *          - Path of the file to validate
   * @return TRUE if checksum or strings are same else returns false.
   * @throws OdiVcsCipherException
   */
  public static boolean validateFileChecksum(String checksum, String filePath)
      throws OdiVcsCipherException {
    File fileToValidate = new File(filePath);
    String fileCheckum = computeChecksum(fileToValidate);
    // The comparison ignores case, so an upper-case hex checksum still matches. A null checksum
    // argument throws NullPointerException.
    return checksum.equalsIgnoreCase(fileCheckum);
  }


  /**
   * Validate the checksum of given string against input checksum.
   * 
   * @param checksum
   * @param inputString
   * @return TRUE if checksum or strings are same else returns false.
   * @throws OdiVcsCipherException
   */
  public static boolean validateStringChecksum(String checksum, String inputString)
      throws OdiVcsCipherException {
    String strCheckum = computeChecksum(inputString);
    return checksum.equalsIgnoreCase(strCheckum);
  }


  /**
   * Validates the given String against VCS key rules.
   * 
   * @param vcsKey
   *          VCS key used for encryption/decryption
   * @throws OdiVcsCipherException
   */
  public static void validateVcsKey(char[] vcsKey) throws OdiVcsCipherException {
    // Which keys are valid is decided entirely by CryptoUtil.isValidKeyString.
    if (!CryptoUtil.isValidKeyString(vcsKey)) {
      throw new OdiVcsCipherException(Messages.INVALID_VCS_KEY);
    }
  }
}
