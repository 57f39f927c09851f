package oracle.odi.core.security.cryptography;

import com.torrorix.dwg.ImportFileSupport;
import com.torrorix.dwg.dbobj.DwgConnectConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.resources.Messages;

/**
 * Checks the export key given for an import: an export file that holds cipher text keeps, in
 * its Encryption element, a salt and the salted digest of the key it was exported with. Also
 * moves the cipher text of a work repository to a new repository key: each text is encrypted
 * with its own data key, kept encrypted with the repository key (the ENC_KEY columns), so only
 * these data keys are decrypted and encrypted again.
 */
public class CipherTextMigrationUtility
{
  /**
   * Tells whether the key is the one whose salted digest is pHash.
   * @param pSalt the salt, Base64 encoded
   * @param pHash the digest of the salt and the key, Base64 encoded
   */
  public static boolean isExportKeyValid(char[] pExportKey, String pSalt, String pHash)
  {
    if (pExportKey == null || pSalt == null || pHash == null)
    {
      return false;
    }
    byte[] salt = CryptoUtil.decodeBase64(pSalt.getBytes());
    try
    {
      return Arrays.equals(pHash.toCharArray(), CryptoUtil.digestPassword(pExportKey, salt));
    }
    catch (GeneralSecurityException e)
    {
      throw new CipherTextMigrationException(e, Messages.ERROR_VALIDATING_EXPORT_KEY);
    }
  }

  /**
   * Tells whether the key opens every export file of the source (a file, a folder or a zip) that
   * holds cipher text.
   */
  public static boolean isExportKeyValidForFile(String pSource, char[] pExportKey) throws Exception
  {
    return ImportFileSupport.getInstance().isExportKeyValid(pSource, pExportKey);
  }

  /**
   * Checks the key before an import of the source, unless the import leaves the cipher text out.
   * @throws CipherTextMigrationException if the key is wrong or cannot be checked
   */
  public static void validateExportKey(String pSource, char[] pExportKey, boolean pImportWithoutCipherData)
  {
    if (pImportWithoutCipherData)
    {
      return;
    }
    boolean valid;
    try
    {
      ImportFileSupport support = ImportFileSupport.getInstance();
      valid = !support.isExportKeyRequired(pSource) || support.isExportKeyValid(pSource, pExportKey);
    }
    catch (Exception e)
    {
      throw new CipherTextMigrationException(e, Messages.ERROR_VALIDATING_EXPORT_KEY);
    }
    if (!valid)
    {
      throw new CipherTextMigrationException(Messages.ERROR_INVALID_EXPORT_KEY);
    }
  }

  /**
   * Encrypts again with pEncoder the data keys of the design texts (SNP_TXT_HEADER) of a work
   * repository.
   * @param pDecoder cipher the design texts were encrypted with
   * @param pRuntimeDecoder not used for design texts
   * @param pTables tables to migrate among those of the repository, or null for all of them
   */
  public static void migrateWorkRepositoryCipherTextData(DwgConnectConnection pConnection, IOdiCipher pDecoder,
    IOdiCipher pRuntimeDecoder, IOdiCipher pEncoder, Collection<String> pTables)
  {
    migrateKeys(pConnection, "SNP_TXT_HEADER", "ENC_KEY", pDecoder, pEncoder, pTables);
  }

  /**
   * Encrypts again with pEncoder the data keys of the runtime texts of a work repository: those of
   * the session blueprints (SNP_SB_TASK), made from the design, and those of the sessions
   * (SNP_SESS_TASK).
   * @param pDecoder cipher the design texts were encrypted with
   * @param pRuntimeDecoder cipher the session texts were encrypted with
   * @param pTables tables to migrate among those of the repository, or null for all of them
   */
  public static void migrateRuntimeRepositoryCipherTextData(DwgConnectConnection pConnection, IOdiCipher pDecoder,
    IOdiCipher pRuntimeDecoder, IOdiCipher pEncoder, Collection<String> pTables)
  {
    migrateKeys(pConnection, "SNP_SB_TASK", "COL_ENC_KEY", pDecoder, pEncoder, pTables);
    migrateKeys(pConnection, "SNP_SB_TASK", "DEF_ENC_KEY", pDecoder, pEncoder, pTables);
    migrateKeys(pConnection, "SNP_SESS_TASK", "COL_ENC_KEY", pRuntimeDecoder, pEncoder, pTables);
    migrateKeys(pConnection, "SNP_SESS_TASK", "DEF_ENC_KEY", pRuntimeDecoder, pEncoder, pTables);
  }

  private static void migrateKeys(DwgConnectConnection pConnection, String pTable, String pColumn,
    IOdiCipher pDecoder, IOdiCipher pEncoder, Collection<String> pTables)
  {
    if (pTables != null && !pTables.contains(pTable))
    {
      return;
    }
    try
    {
      Connection connection = pConnection.getConnectConnection().getdBConnection();
      List<String> keys = new ArrayList<String>();
      PreparedStatement select = connection.prepareStatement(
        "select distinct " + pColumn + " from " + pTable + " where " + pColumn + " is not null");
      try
      {
        ResultSet rs = select.executeQuery();
        while (rs.next())
        {
          keys.add(rs.getString(1));
        }
      }
      finally
      {
        select.close();
      }
      PreparedStatement update = connection.prepareStatement(
        "update " + pTable + " set " + pColumn + " = ? where " + pColumn + " = ?");
      try
      {
        for (String key : keys)
        {
          char[] clearKey = pDecoder.decryptKey(key);
          update.setString(1, pEncoder.encryptKey(clearKey));
          update.setString(2, key);
          update.executeUpdate();
          Arrays.fill(clearKey, ' ');
        }
      }
      finally
      {
        update.close();
      }
    }
    catch (Exception e)
    {
      throw new CipherTextMigrationException(e, Messages.ERROR_MIGRATING_CIPHER_TEXT);
    }
  }
}
