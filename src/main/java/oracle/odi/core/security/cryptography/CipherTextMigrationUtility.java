package oracle.odi.core.security.cryptography;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ImportFileSupport;
import com.torrorix.dwg.dbobj.DwgConnectConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.cryptography.aes.AES128Cipher;
import oracle.odi.core.security.cryptography.aes.AES256Cipher;

/**
 * Checks the export key given for an import: an export file that holds cipher text keeps, in
 * its Encryption element, a salt and the salted digest of the key it was exported with. Also
 * moves the cipher text of a work repository to a new repository key: each text is encrypted
 * with its own data key, kept encrypted with the repository key (the ENC_KEY columns), so only
 * these data keys are decrypted and encrypted again. The data keys of exported objects and export
 * files move in the same way between an export key and the repository cipher.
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
    // A null argument means no match; it never throws.
    if (pExportKey == null || pSalt == null || pHash == null)
    {
      return false;
    }
    // The salt is decoded from the bytes of pSalt in the platform default charset.
    byte[] salt = CryptoUtil.decodeBase64(pSalt.getBytes());
    try
    {
      // The comparison is character by character, so pHash must be in the form that digestPassword
      // returns.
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
      // A source that needs no key is valid whatever key is given, null included.
      valid = !support.isExportKeyRequired(pSource) || support.isExportKeyValid(pSource, pExportKey);
    }
    catch (Exception e)
    {
      throw new CipherTextMigrationException(e, Messages.ERROR_VALIDATING_EXPORT_KEY);
    }
    // This is thrown outside the try, so the catch cannot wrap it as ERROR_VALIDATING_EXPORT_KEY.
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
    // Blueprints are made from the design, so they are read with pDecoder. Session tasks use
    // pRuntimeDecoder.
    migrateKeys(pConnection, "SNP_SB_TASK", "COL_ENC_KEY", pDecoder, pEncoder, pTables);
    migrateKeys(pConnection, "SNP_SB_TASK", "DEF_ENC_KEY", pDecoder, pEncoder, pTables);
    migrateKeys(pConnection, "SNP_SESS_TASK", "COL_ENC_KEY", pRuntimeDecoder, pEncoder, pTables);
    migrateKeys(pConnection, "SNP_SESS_TASK", "DEF_ENC_KEY", pRuntimeDecoder, pEncoder, pTables);
  }

  private static void migrateKeys(DwgConnectConnection pConnection, String pTable, String pColumn,
    IOdiCipher pDecoder, IOdiCipher pEncoder, Collection<String> pTables)
  {
    // A null pTables migrates every table. Otherwise, tables not in the list are skipped.
    if (pTables != null && !pTables.contains(pTable))
    {
      return;
    }
    try
    {
      Connection connection = pConnection.getConnectConnection().getdBConnection();
      // All distinct keys are read before any update. Updates never run while the result set is
      // open, and each value is migrated once for all the rows sharing it.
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
          // Every row holding the old value gets the new one in one statement. For example, all
          // rows with key k1 get the new form of k1.
          update.setString(1, migrateKey(key, pDecoder, pEncoder));
          update.setString(2, key);
          update.executeUpdate();
        }
      }
      finally
      {
        update.close();
      }
    }
    catch (Exception e)
    {
      // Any failure, SQL or cipher, becomes a CipherTextMigrationException. Updates already run
      // are not undone here.
      throw new CipherTextMigrationException(e, Messages.ERROR_MIGRATING_CIPHER_TEXT);
    }
  }

  /** A data key field of an export file: its name ends with EncKey, its value is in a CDATA section. */
  private static final Pattern ENC_KEY_FIELD =
    Pattern.compile("(<Field name=\"\\w*EncKey\" type=\"java.lang.String\"><!\\[CDATA\\[)(.*?)(\\]\\]>)");

  /**
   * Encrypts again with pNewKey the data keys of the export files of a folder (and its sub-folders),
   * encrypted with pOldKey. Both keys are used with the algorithm and vector of the master repository.
   * Nothing is done when the files are made without cipher data.
   */
  public static void doCipherTextMigration(OdiInstance pOdiInstance, File pFolder, char[] pOldKey, char[] pNewKey,
    boolean pWithoutCipherData)
  {
    if (pWithoutCipherData)
    {
      return;
    }
    try
    {
      Map<String, String> params = CipherFactory.getOdiCipherParameters(pOdiInstance);
      int length = Integer.parseInt(params.get("ENC_KEY_LEN"));
      // The old and new ciphers share the master repository's algorithm, key length and IV; only
      // the key differs.
      migrateFiles(pFolder, newCipher(params.get("ENC_ALG"), length, pOldKey, params.get("ENC_IV")),
                   newCipher(params.get("ENC_ALG"), length, pNewKey, params.get("ENC_IV")));
    }
    catch (Exception e)
    {
      throw new CipherTextMigrationException(e, Messages.ERROR_MIGRATING_CIPHER_TEXT);
    }
  }

  private static void migrateFiles(File pFile, IOdiCipher pDecoder, IOdiCipher pEncoder) throws Exception
  {
    // Folders are walked recursively, and each file is rewritten in place.
    if (pFile.isDirectory())
    {
      for (File f : pFile.listFiles())
      {
        migrateFiles(f, pDecoder, pEncoder);
      }
      return;
    }
    // Only names ending in .xml, in any case, are read; other files are left as they are.
    if (!pFile.getName().toLowerCase().endsWith(".xml"))
    {
      return;
    }
    Charset charset = Charset.forName("UTF-8");
    // The file is read and written back as UTF-8, whatever the platform charset is.
    Matcher m = ENC_KEY_FIELD.matcher(new String(Files.readAllBytes(pFile.toPath()), charset));
    StringBuffer sb = new StringBuffer();
    // Group 2 is the data key, and groups 1 and 3 are put back around its new form. For example,
    // `<Field name="ColEncKey" type="java.lang.String"><![CDATA[abc]]>` has "abc" replaced.
    while (m.find())
    {
      String key = migrateKey(m.group(2), pDecoder, pEncoder);
      // Without quoteReplacement, a $ or \ in the text would be read as a group reference or an
      // escape.
      m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + key + m.group(3)));
    }
    // appendTail copies the rest of the file, so a file with no data key field is written back
    // unchanged.
    m.appendTail(sb);
    Files.write(pFile.toPath(), sb.toString().getBytes(charset));
  }

  /**
   * Encrypts again with the master repository cipher the data keys of imported objects, encrypted with
   * the export key (used with the algorithm, key length and vector of the export).
   * @param pExportReposVersion not used: the export key opens the data keys of every version
   * @param pImportWithoutCipherData true to drop the data keys instead
   * @param pRepositoryCipher the cipher to encrypt with, or null for that of the objects' master repository
   */
  public static void doCipherTextMigrationOnImport(List<? extends DwgObject> pObjects, char[] pExportKey,
    String pExportKeyVector, String pExportReposVersion, String pExportEncAlgorithm, int pExportEncKeyLength,
    boolean pImportWithoutCipherData, IOdiCipher pRepositoryCipher)
  {
    try
    {
      // The decoder is built once and used for every object.
      IOdiCipher decoder = newCipher(pExportEncAlgorithm, pExportEncKeyLength, pExportKey, pExportKeyVector);
      for (DwgObject object : pObjects)
      {
        // Without pRepositoryCipher, each object reads SNP_LOC_REP through its own connection.
        IOdiCipher encoder = pRepositoryCipher != null ? pRepositoryCipher
          : CipherFactory.getOdiCipherWithoutOdiInstance(
              object.getSecurityConnection().getConnectConnection().getdBConnection(), true);
        migrateObject(object, pImportWithoutCipherData ? null : decoder, encoder);
      }
    }
    catch (Exception e)
    {
      throw new CipherTextMigrationException(e, Messages.ERROR_MIGRATING_CIPHER_TEXT);
    }
  }

  /**
   * Encrypts again with the export key (AES 128 with pExportKeyVector) the data keys of an object to
   * export, encrypted with the cipher of its master repository. Without an export key, they stay
   * encrypted with the repository cipher.
   * @param pExportKey the export key, or null
   * @param pIsPlainKey false when pExportKey is encrypted with the transient cipher
   */
  public static void doCipherTextMigrationOnExport(DwgObject pObject, String pExportKey, String pExportKeyVector,
    boolean pIsPlainKey)
  {
    if (pExportKey == null)
    {
      return;
    }
    try
    {
      // toCharArray copies a plain key, so blanking the copy below leaves pExportKey unchanged.
      char[] key = pIsPlainKey ? pExportKey.toCharArray()
                               : CipherFactory.getOdiTransientCipher().decryptPassword(pExportKey.toCharArray());
      // The repository cipher is read through the object's own connection.
      migrateObject(pObject, CipherFactory.getOdiCipherWithoutOdiInstance(
        pObject.getSecurityConnection().getConnectConnection().getdBConnection(), true),
                    newCipher(CryptoAlgo.AES128.getAlgo(), 128, key, pExportKeyVector));
      Arrays.fill(key, ' ');
    }
    catch (Exception e)
    {
      throw new CipherTextMigrationException(e, Messages.ERROR_MIGRATING_CIPHER_TEXT);
    }
  }

  /**
   * Migrates the data keys held by the object: its String fields whose name ends with EncKey (a null
   * pDecoder clears them).
   */
  private static void migrateObject(DwgObject pObject, IOdiCipher pDecoder, IOdiCipher pEncoder) throws Exception
  {
    // The walk goes up to Object, so fields declared in superclasses are migrated too.
    for (Class<?> c = pObject.getClass(); c != null; c = c.getSuperclass())
    {
      for (Field f : c.getDeclaredFields())
      {
        if (f.getType() == String.class && f.getName().endsWith("EncKey"))
        {
          f.setAccessible(true);
          String key = (String) f.get(pObject);
          // Null keys stay null.
          f.set(pObject, key == null || pDecoder == null ? null : migrateKey(key, pDecoder, pEncoder));
        }
      }
    }
  }

  private static String migrateKey(String pKey, IOdiCipher pDecoder, IOdiCipher pEncoder) throws Exception
  {
    char[] clearKey = pDecoder.decryptKey(pKey);
    String key = pEncoder.encryptKey(clearKey);
    // The clear key is blanked once it is encrypted again.
    Arrays.fill(clearKey, ' ');
    return key;
  }

  /** The cipher of the algorithm and key length, with pKey as master key and pIV as its vector. */
  private static IOdiCipher newCipher(String pAlgo, int pKeyLength, char[] pKey, String pIV) throws Exception
  {
    // Anything that does not resolve to AES256 gets an AES128 cipher, whereas
    // CipherFactory.createCipher rejects other algorithms.
    return CryptoAlgo.getInstance(pAlgo, pKeyLength) == CryptoAlgo.AES256 ? new AES256Cipher(pKey, pIV)
                                                                          : new AES128Cipher(pKey, pIV);
  }
}
