package oracle.odi.core.security.cryptography;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

/**
 * Helpers of the ciphers: Base64, compression of the data, key preparation and the salted hashes
 * of user passwords.
 */
public class CryptoUtil
{
  private static final String DIGEST_ALGO = "SHA-256";
  private static final int SALT_LENGTH = 16;
  private static final char HASH_SEPARATOR = ':';

  /**
   * Encodes with the standard Base64 alphabet, which has no ':', so an encoded salt never holds
   * HASH_SEPARATOR.
   */
  public static byte[] encodeBase64(byte[] pData)
  {
    return Base64.encodeBase64(pData);
  }

  public static byte[] decodeBase64(byte[] pData)
  {
    return Base64.decodeBase64(pData);
  }

  /**
   * Compresses the data (GZIP).
   */
  public static byte[] zip(byte[] pData) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    GZIPOutputStream zip = new GZIPOutputStream(out);
    zip.write(pData);
    // Closing writes the GZIP trailer; reading the buffer before the close would give truncated
    // data that unzip rejects.
    zip.close();
    return out.toByteArray();
  }

  /**
   * Uncompresses data compressed by {@link #zip(byte[])}.
   */
  public static byte[] unzip(byte[] pData) throws IOException
  {
    GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(pData));
    try
    {
      return IOUtils.toByteArray(zip);
    }
    finally
    {
      zip.close();
    }
  }

  /**
   * Fails if this JVM does not allow 256 bits AES keys.
   */
  public static void checkAES256Support() throws GeneralSecurityException
  {
    if (Cipher.getMaxAllowedKeyLength("AES") < 256)
    {
      throw new NoSuchAlgorithmException("AES/256");
    }
  }

  /**
   * Digests key material to a key of the given length in bytes; the same material gives the same key.
   */
  public static byte[] digestMaterial(byte[] pMaterial, int pLength) throws GeneralSecurityException
  {
    byte[] digest = MessageDigest.getInstance(DIGEST_ALGO).digest(pMaterial);
    // SHA-256 gives 32 bytes. A length under 32 keeps the first bytes (16 keeps bytes 0 to 15); a
    // length over 32 pads with zero bytes.
    return Arrays.copyOf(digest, pLength);
  }

  /**
   * Tells whether the text can be used as a key: it must have characters other than blanks.
   */
  public static boolean isValidKeyString(char[] pKey)
  {
    // Null and all-blank input such as "   " are rejected.
    return pKey != null && new String(pKey).trim().length() > 0;
  }

  /**
   * Hashes a password with a new salt. The result is the salt, a colon, and the digest encrypted
   * with the cipher.
   */
  public static char[] hashPassword(char[] pPassword, IOdiCipher pCipher) throws GeneralSecurityException, IOException
  {
    byte[] salt = new byte[SALT_LENGTH];
    new SecureRandom().nextBytes(salt);
    // 16 salt bytes give 24 Base64 characters.
    String encodedSalt = new String(encodeBase64(salt), "UTF-8");
    char[] hash = pCipher.encryptPassword(digestPassword(pPassword, salt));
    return (encodedSalt + HASH_SEPARATOR + new String(hash)).toCharArray();
  }

  /**
   * Checks a password against a hash made by {@link #hashPassword(char[], IOdiCipher)}.
   * @throws GeneralSecurityException if the stored value is not such a hash
   */
  public static boolean verifyPassword(char[] pPassword, char[] pHash, IOdiCipher pCipher) throws GeneralSecurityException
  {
    String hash = new String(pHash);
    // The first colon ends the salt, since Base64 never contains one.
    int sep = hash.indexOf(HASH_SEPARATOR);
    if (sep < 0)
    {
      throw new GeneralSecurityException("Not a password hash");
    }
    byte[] salt = decodeBase64(hash.substring(0, sep).getBytes());
    char[] expected = pCipher.decryptPassword(hash.substring(sep + 1).toCharArray());
    // A null password never matches. Otherwise the two Base64 digests are compared character by
    // character.
    return pPassword != null && Arrays.equals(expected, digestPassword(pPassword, salt));
  }

  static char[] digestPassword(char[] pPassword, byte[] pSalt) throws GeneralSecurityException
  {
    MessageDigest md = MessageDigest.getInstance(DIGEST_ALGO);
    // The salt goes in before the password. Hashing and verifying both use this method, so they
    // keep the same order.
    md.update(pSalt);
    try
    {
      md.update(new String(pPassword).getBytes("UTF-8"));
      // The 32-byte digest becomes 44 Base64 characters.
      return new String(encodeBase64(md.digest()), "UTF-8").toCharArray();
    }
    catch (IOException e)
    {
      throw new GeneralSecurityException(e);
    }
  }
}
