package oracle.odi.core.security.cryptography;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torrorix.tools.core.SnpsStringTools;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.repository.RepositoryResourceFailureException;
import oracle.odi.core.repository.RepositoryResourceFailureException.RepositoryType;
import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.SecurityManager;
import oracle.odi.core.security.cryptography.aes.AES128Cipher;
import oracle.odi.core.security.cryptography.aes.AES256Cipher;

/**
 * Gives the ciphers used on passwords and data: the repository cipher, built from the algorithm,
 * key and IV stored in SNP_LOC_REP (or SNP_LOC_REPW), and the internal cipher used for values
 * that are only passed between ODI components.
 */
public class CipherFactory
{
  /**
   * Both queries return the same four columns in the same order, and readCipherParameters reads
   * them by position 1 to 4.
   */
  private static final String MASTER_CIPHER_QUERY = "select ENC_ALG, ENC_KEY_LEN, ENC_KEY, ENC_IV from SNP_LOC_REP";
  private static final String WORK_CIPHER_QUERY = "select ENC_ALG, ENC_KEY_LEN, ENC_KEY, ENC_IV from SNP_LOC_REPW";

  /**
   * One instance is shared by every factory. getInternalCipher builds it lazily under the class
   * lock.
   */
  private static IOdiCipher sInternalCipher;

  private final SecurityManager mSecurityManager;

  private CipherFactory(SecurityManager pSecurityManager)
  {
    mSecurityManager = pSecurityManager;
  }

  /**
   * Gets the cipher factory of the repositories the security manager is connected to.
   */
  public static CipherFactory getCipherFactory(SecurityManager pSecurityManager)
  {
    // Each call gives a new factory, and nothing is cached, so every getDefaultOdiCipher call
    // reads SNP_LOC_REP again.
    return new CipherFactory(pSecurityManager);
  }

  /**
   * Gets the cipher of the master repository.
   */
  public IOdiCipher getDefaultOdiCipher() throws GeneralSecurityException
  {
    Map<String, String> params = getOdiCipherParameters(mSecurityManager.InternalGetOdiInstance());
    return createCipher(params.get("ENC_ALG"), Integer.parseInt(params.get("ENC_KEY_LEN")), params.get("ENC_KEY"),
                        params.get("ENC_IV"));
  }

  /**
   * Gets the DES cipher of repositories older than 12c. No DES cipher is available here.
   */
  public IOdiCipher getDES56Cipher() throws GeneralSecurityException
  {
    // This always throws, with the DES56 transformation name as the message.
    throw new NoSuchAlgorithmException(CryptoAlgo.DES56.getTransformation());
  }

  /**
   * Gets the cipher for values held in memory or passed between ODI components.
   */
  public static IOdiCipher getOdiTransientCipher()
  {
    // Same shared instance as getOdiNativeCipher.
    return getInternalCipher();
  }

  /**
   * Gets the cipher with ODI's own key, for values stored without a repository key.
   */
  public static IOdiCipher getOdiNativeCipher()
  {
    return getInternalCipher();
  }

  private static synchronized IOdiCipher getInternalCipher()
  {
    // The lock lets concurrent first calls build only one cipher. After a failed build the field
    // stays null, so the next call tries again.
    if (sInternalCipher == null)
    {
      try
      {
        sInternalCipher = new AES128Cipher();
      }
      catch (GeneralSecurityException e)
      {
        throw new IllegalStateException(e);
      }
    }
    return sInternalCipher;
  }

  /**
   * Reads the cipher parameters of the master repository: ENC_ALG, ENC_KEY_LEN, ENC_KEY and ENC_IV.
   */
  public static Map<String, String> getOdiCipherParameters(OdiInstance pOdiInstance)
  {
    Connection conn = null;
    try
    {
      conn = pOdiInstance.getMasterRepository().getDataSource().getConnection();
      // The connection is taken for this one read and closed in the finally block, including when
      // the read fails.
      return readCipherParameters(conn, true);
    }
    catch (SQLException e)
    {
      // SQL failures are reported as a failure of the master repository.
      throw new RepositoryResourceFailureException(e, RepositoryType.MASTER);
    }
    finally
    {
      close(conn);
    }
  }

  /**
   * Builds the cipher of a repository from its connection.
   * @param pConnection connection to the repository schema
   * @param pMaster true for a master repository (SNP_LOC_REP), false for a work one (SNP_LOC_REPW)
   */
  public static IOdiCipher getOdiCipherWithoutOdiInstance(Connection pConnection, boolean pMaster)
    throws SQLException, GeneralSecurityException
  {
    // The caller owns pConnection; it is not closed here.
    Map<String, String> params = readCipherParameters(pConnection, pMaster);
    return createCipher(params.get("ENC_ALG"), Integer.parseInt(params.get("ENC_KEY_LEN")), params.get("ENC_KEY"),
                        params.get("ENC_IV"));
  }

  private static Map<String, String> readCipherParameters(Connection pConnection, boolean pMaster) throws SQLException
  {
    Map<String, String> params = new LinkedHashMap<String, String>();
    PreparedStatement stmt = pConnection.prepareStatement(pMaster ? MASTER_CIPHER_QUERY : WORK_CIPHER_QUERY);
    try
    {
      ResultSet rs = stmt.executeQuery();
      // Only the first row is read. When the table has no row, the map is empty.
      if (rs.next())
      {
        params.put("ENC_ALG", rs.getString(1));
        // getInt returns 0 for a NULL length, which is stored as "0".
        params.put("ENC_KEY_LEN", String.valueOf(rs.getInt(2)));
        params.put("ENC_KEY", rs.getString(3));
        params.put("ENC_IV", rs.getString(4));
      }
      rs.close();
    }
    finally
    {
      // Closing the statement also closes its result set, even when the read throws.
      stmt.close();
    }
    return params;
  }

  private static IOdiCipher createCipher(String pAlgo, int pKeyLength, String pEncodedKey, String pIV)
    throws GeneralSecurityException
  {
    CryptoAlgo algo = CryptoAlgo.getInstance(pAlgo, pKeyLength);
    // ENC_KEY is stored encoded and is decoded here into the master key.
    char[] masterKey = SnpsStringTools.snpsDecode_backward_support(pEncodedKey.toCharArray(), null);
    if (algo == CryptoAlgo.AES128)
    {
      return new AES128Cipher(masterKey, pIV);
    }
    if (algo == CryptoAlgo.AES256)
    {
      return new AES256Cipher(masterKey, pIV);
    }
    // Only AES128 and AES256 are built. Any other pair fails with the algorithm and the length,
    // separated by a space, as the message.
    throw new NoSuchAlgorithmException(pAlgo + " " + pKeyLength);
  }

  private static void close(Connection pConnection)
  {
    if (pConnection != null)
    {
      try
      {
        // A failure to close is ignored, so it cannot hide the result of the read.
        pConnection.close();
      }
      catch (SQLException e)
      {
        // nothing more to release
      }
    }
  }
}
