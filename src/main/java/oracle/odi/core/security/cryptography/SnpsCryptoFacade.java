package oracle.odi.core.security.cryptography;

import java.io.IOException;
import java.security.GeneralSecurityException;

import oracle.odi.core.OdiInstance;

/**
 * Utility class used to deal with cryptography (encryption / decryption)
 * operations.
 */
public class SnpsCryptoFacade
{

  /**
   * Checks vendorKeyData piece.
   * @param pKeyData
   * @param odiInstance
   * @throws GeneralSecurityException
   */
  public static void checkVendorKeyData(String pKeyData, OdiInstance odiInstance)
      throws GeneralSecurityException
  {
    // Vendor key data is always checked against the default cipher, never against the pre-12c DES
    // cipher.
    IOdiCipher cipher = CipherFactory.getCipherFactory(
        odiInstance.getSecurityManager()).getDefaultOdiCipher();
    // A null key string is passed on as null rather than rejected here. The cipher's own check
    // decides how to fail.
    cipher.checkVendorKeyData(pKeyData == null ? null : pKeyData.toCharArray());
  }


  /**
   * Decrypts data, given a key and an encoded IV.
   * @param pKey
   * @param pEncodedIV
   * @param pData
   * @param odiInstance
   * @return decrypted string
   * @throws IOException
   * @throws GeneralSecurityException
   */
  public static String decryptData(String pKey,
                                   String pEncodedIV,
                                   String pData, OdiInstance odiInstance)
    throws IOException, GeneralSecurityException
    {
    // Assume the key is encrypted
    return decryptData(pKey, pEncodedIV, pData, false, odiInstance);
  }


  /**
   * Decrypts data, given a (plain or encrypted) key and an encoded IV
   * @param pKey
   * @param pEncodedIV
   * @param pData
   * @param isPlainKey
   * @param odiInstance
   * @return decrypted data string.
   * @throws IOException
   * @throws GeneralSecurityException
   */
  public static String decryptData(String pKey,
                                   String pEncodedIV,
                                   String pData,
                                   boolean isPlainKey,
                                   OdiInstance odiInstance)
    throws IOException, GeneralSecurityException
  {
    // Check if called from a pre-12c API (thus using DES cipher decryption)
    // or not (thus using AES cipher with IV)
    boolean isPre12c = (pEncodedIV == null);

    log("SnpsCryptoFacade:: decryptData(pKey:" + pKey + ", pEncodedIV, pData, isPlainKey:" + isPlainKey + ") invoked..." +
        " isPre12c:" + isPre12c);
    log("SnpsCryptoFacade:: decryptData(...): pData:\n" + pData);
    
    IOdiCipher cipher;
    // A null IV is the only signal for the pre-12c path. Any non-null IV, even an empty one,
    // selects the default cipher.
    if (isPre12c)
      cipher = CipherFactory.getCipherFactory(
          odiInstance.getSecurityManager()).getDES56Cipher();
    else
      cipher = CipherFactory.getCipherFactory(
          odiInstance.getSecurityManager()).getDefaultOdiCipher();

    // isPlainKey is forwarded unchanged. With the AES cipher, false means pKey is itself decrypted
    // with the master key before it is used.
    String decryptedData = cipher.decryptData(pKey, pEncodedIV, pData, isPlainKey);
    log("SnpsCryptoFacade:: decryptData() # Returning:\n" + decryptedData);
    
    return decryptedData;
  }
  

  /**
   * @param pKey
   * @param pData
   * @return Decrypted data(using a particular key ).
   * Throws an exception if the key does not match the encrypted string
   * Always uses DES decryption.
   * @param odiInstance 
   * @throws IOException
   * @throws GeneralSecurityException
   */
  public static String decryptData(String pKey, String pData, OdiInstance odiInstance)
      throws IOException, GeneralSecurityException
  {
    log("SnpsCryptoFacade:: <DEPRECATED> decryptData(pKey [" + pKey + "], pData) invoked...pData:\n" + pData);

    // This overload has no IV, so it is tied to DES. The default AES cipher returns null for the
    // two-argument decryptData, so routing this call there would silently yield null.
    IOdiCipher cipher = CipherFactory.getCipherFactory(
        odiInstance.getSecurityManager()).getDES56Cipher();

    String decryptedData = cipher.decryptData(pKey, pData); 
    log("SnpsCryptoFacade:: <DEPRECATED> decryptData() # Returning:\n" + decryptedData);
    return decryptedData;
  }

  /**
   * @param pEncryptedKey
   * @param odiInstance
   * @return Decrypted key. Throws an exception if the key does not match the
   *         encrypted string. Uses the default (non pre-12c) cipher.
   * @throws GeneralSecurityException
   */
  public static String decryptKey(String pEncryptedKey,
                                  OdiInstance odiInstance)
    throws GeneralSecurityException
  {
    // Fixed to the non-pre-12c cipher. A key encrypted under DES needs the boolean overload with
    // isPre12c set to true.
    return decryptKey(pEncryptedKey, false, odiInstance);
  }

  /**
   * Decrypts a key with DES when isPre12c is true, otherwise with the default cipher. The result
   * is wrapped in a String, so a null result from the cipher throws NullPointerException here.
   */
  public static String decryptKey(String pEncryptedKey, boolean isPre12c, 
                                  OdiInstance odiInstance)
    throws GeneralSecurityException
  {
    log("SnpsCryptoFacade:: decryptKey(" + pEncryptedKey + ", isPre12c:" + isPre12c + ") invoked...");

    IOdiCipher cipher;
    if (isPre12c)
      cipher = CipherFactory.getCipherFactory(
          odiInstance.getSecurityManager()).getDES56Cipher();
    else
      cipher = CipherFactory.getCipherFactory(
          odiInstance.getSecurityManager()).getDefaultOdiCipher();

    char[] decryptedKey = cipher.decryptKey(pEncryptedKey);
    log("SnpsCryptoFacade:: decryptKey() returning: " + decryptedKey);
    return new String(decryptedKey);
  }



  /**
   * Encrypts data (using a particular key). In this call the IV (Initialization Vector) is generated automatically
   * and returned along with the encrypted data.
   * @param pKey
   * @param pData
   * @param odiInstance
   * @return A String[] where:<br>
   *         [0] = encrypted data<br>
   *         [1] = encodedIV string<br>
   * @throws GeneralSecurityException
   * @throws IOException
   */
  public static String[] encryptData(String pKey, String pData, 
                                     OdiInstance odiInstance)
    throws GeneralSecurityException, IOException
  {
    log("SnpsCryptoFacade:: encryptData(pKey, pData) invoked...");

    // Always uses the default cipher, which generates a fresh random IV for each call. The caller
    // must store element [1], because decryptData needs it to recover the data.
    IOdiCipher cipher = CipherFactory.getCipherFactory(
        odiInstance.getSecurityManager()).getDefaultOdiCipher();
    return cipher.encryptData(pKey, pData);
  }


  /**
   * Encrypt data using a particular key and a given Initialization Vector).
   * A null IV selects the pre-12c (DES) cipher.
   * @param pKey
   * @param pEncodedIV
   * @param pData
   * @param odiInstance
   * @return Encrypted data.
   * @throws GeneralSecurityException
   * @throws IOException
   */
  public static String encryptData(String pKey,
                                   String pEncodedIV, 
                                   String pData, OdiInstance odiInstance)
    throws GeneralSecurityException, IOException
  {
    // Same rule as decryptData: a null IV means DES. Passing back the IV returned by the
    // one-argument overload keeps the call on the default cipher.
    boolean isPre12c = (pEncodedIV == null);
    log("SnpsCryptoFacade:: encryptData(pKey:" + pKey + ", pEncodedIV, pData) " +
        "invoked... isPre12c:" + isPre12c);

    IOdiCipher cipher;
    if (isPre12c)
      cipher = CipherFactory.getCipherFactory(
          odiInstance.getSecurityManager()).getDES56Cipher();
    else
      cipher = CipherFactory.getCipherFactory(
          odiInstance.getSecurityManager()).getDefaultOdiCipher();

    pData = cipher.encryptData(pKey, pEncodedIV, pData);
    return pData; 
  }


  /**
   * @param pKey
   * @param odiInstance
   * @return A key encrypted with the default cipher.
   * @throws GeneralSecurityException
   * @throws IOException
   */
  public static String encryptKey(String pKey, OdiInstance odiInstance)
    throws GeneralSecurityException, IOException
  {
    // Fixed to the non-pre-12c cipher; use the boolean overload for DES.
    return encryptKey(pKey, false, odiInstance);
  }
  
  /**
   * @param pKey
   * @param isPre12c set to true if called from a pre-12c code.
   * @param odiInstance
   * @return A key encrypted with the selected cipher.
   * @throws GeneralSecurityException
   * @throws IOException
   */
  public static String encryptKey(String pKey, boolean isPre12c, 
                                  OdiInstance odiInstance)
    throws GeneralSecurityException, IOException
  {
    log("encryptKey(" + pKey + ", isPre12c:" + isPre12c + ") called... ");

    IOdiCipher cipher;
    if (isPre12c)
      cipher = CipherFactory.getCipherFactory(
          odiInstance.getSecurityManager()).getDES56Cipher();
    else
      cipher = CipherFactory.getCipherFactory(
          odiInstance.getSecurityManager()).getDefaultOdiCipher();

    // A null key is passed on as null. The default cipher runs checkVendorKeyData on it before
    // encrypting, so an invalid key is rejected there.
    String encryptedKey = cipher.encryptKey(pKey == null ? null : pKey.toCharArray());
    log("encryptKey :: returning: " + encryptedKey);
    return encryptedKey;
  }


  /**
   * Logging hook; currently does nothing.
   * @param msg
   */
  private static void log(String msg)
  {
  }


  /**
   * Generates a new vendor key.
   * @param odiInstance
   * @return the new vendor key.
   * @throws GeneralSecurityException
   */
  public static String getNewVendorKey(OdiInstance odiInstance)
    throws GeneralSecurityException
  {
    IOdiCipher cipher = CipherFactory.getCipherFactory(
        odiInstance.getSecurityManager()).getDefaultOdiCipher();
    // The generated key is Base64 text, so building a String from its characters loses nothing.
    return new String(cipher.getNewVendorKey());
  }


   /**
    * Validates a given vendor key data.
    * @param pKeyData
    * @param odiInstance
    * @return true if the vendor key data is valid. 
    */
   public static boolean isVendorKeyDataValid(String pKeyData, OdiInstance odiInstance)
   {
     // Only GeneralSecurityException is mapped to false. Runtime exceptions, such as those from a
     // null odiInstance, still propagate.
     try
     {
       SnpsCryptoFacade.checkVendorKeyData(pKeyData, odiInstance);
       return true;
     }
     catch (GeneralSecurityException e)
     {
       return false;  
     } 
   }

}
