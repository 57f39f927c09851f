package oracle.odi.core.security.cryptography.aes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.cryptography.CryptoUtil;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.core.security.cryptography.OdiCipherException;
import oracle.odi.crypto.misc.BASE64Decoder;

import org.apache.commons.codec.binary.Base64;

/**
 * Standard AES (Advanced Encryption Standard) cipher with support for both 128 and 256 variant.
 * An initialization vector is used.
 */
@SuppressWarnings("restriction")
public abstract class AESCipher
  implements IOdiCipher
{
  /**
   * The two ciphers are bound to the master key and master IV and shared by every key and password
   * operation on this instance. Each one is locked while in use, because a Cipher keeps state
   * between init and doFinal.
   */
  private Cipher mPasswordCipherEncrypt;
  private Cipher mPasswordCipherDecrypt;
  private SecretKey aesKey;
  private CryptoAlgo algo;
  // Initialization Vector to secure DES or AES encryption
  private byte[] ivSpec;
  // Flag used to indicate "old" key preparation is used.
  private boolean useOldKeyPreparation = false;
  private boolean is_12_1_2_mode = false;

  // Fixed Initialization Vector used with the internal key material
  private final static byte[] INTERNAL_KEY_IV =  {
    (byte) 16, (byte) -70, (byte) 120, (byte) 25, 
    (byte) 21, (byte) -100, (byte) 75, (byte) -25, 
    (byte) 94, (byte) -43, (byte) 83, (byte) -29, 
    (byte) 41, (byte) 16, (byte) 15, (byte) -77 
  };

  // Initial password Key
  private static final String INTERNAL_KEY_MATERIAL = "YV3LO6j+rb8=";


  /**
   * Creates a new cipher for ODI internal use.
   * @param pAlgo
   * @throws GeneralSecurityException
   */
  public AESCipher(CryptoAlgo pAlgo)
    throws GeneralSecurityException
  {
    // A null master key selects the built-in key material and the fixed IV below.
    this(null, null, pAlgo);
  }


  /**
   * @param pMasterKey Take used to build the encryption key.
   * @param pMasterIV Initialization Vector used to encrypt the key.
   * @param pAlgo
   * @throws GeneralSecurityException
   */
  public AESCipher(char[] pMasterKey, String pMasterIV, CryptoAlgo pAlgo)
    throws GeneralSecurityException
  {
    this(pMasterKey, pMasterIV, pAlgo, false);
  }


  /**
   * @param pMasterKey Take used to build the encryption key.
   * @param pMasterIV Initialization Vector used to encrypt the key.
   * @param pAlgo
   * @param useOldKeyPreparation if true, digest the base64-decoded key material;
   *              otherwise digest the key material directly (as received in string).
   * @throws GeneralSecurityException
   */
  public AESCipher(char[] pMasterKey, String pMasterIV, CryptoAlgo pAlgo,
                   boolean useOldKeyPreparation)
    throws GeneralSecurityException
  {
    this.algo = pAlgo;
    this.useOldKeyPreparation = useOldKeyPreparation;
    
    // 256-bit support is checked before any key is prepared, so an unsupported runtime fails at
    // construction rather than on first use.
    if (algo.getKeyLength() == 256)
    {
      CryptoUtil.checkAES256Support();
    }
    
    if (pMasterKey == null)
    {
      // For internal Master Repository check mechanism, support only old key preparation...
      this.useOldKeyPreparation  = true;
      // prepareKey reads useOldKeyPreparation, so the flag must be set before this call. Internal
      // material is always Base64-decoded first, whatever the caller passed.
      aesKey = prepareKey(INTERNAL_KEY_MATERIAL.toCharArray());
      ivSpec = INTERNAL_KEY_IV;
    }
    else
    {
      aesKey = prepareKey(pMasterKey);
      // When a master key is given, pMasterIV must be non-null Base64 text. A null IV throws
      // NullPointerException here.
      ivSpec = Base64.decodeBase64(pMasterIV.getBytes());
    }

    // 2 ciphers preparation to speed up subsequent cipher operations
    mPasswordCipherEncrypt = Cipher.getInstance(algo.getTransformation());
    mPasswordCipherDecrypt = Cipher.getInstance(algo.getTransformation());

    // Both ciphers use the same key and the same fixed IV. The same key text therefore always
    // encrypts to the same output, which decryptKey relies on to reverse it.
    initCipher(mPasswordCipherEncrypt, Cipher.ENCRYPT_MODE);
    initCipher(mPasswordCipherDecrypt, Cipher.DECRYPT_MODE);
  }

  // ----- Local specific key block -----

  private void initCipher(Cipher cipher, int mode)
    throws GeneralSecurityException
  {
    // Also used to reset a cipher after a failed doFinal, returning it to the master key and IV.
    cipher.init(mode, aesKey, new IvParameterSpec(ivSpec));
  }


  /**
   * See
   * {@link IOdiCipher#checkVendorKeyData(char[])}
   * @param pKeyData
   * @throws GeneralSecurityException
   */
  public void checkVendorKeyData(char[] pKeyData)
    throws GeneralSecurityException
  {
    // The format is checked first. prepareKey then rejects material it cannot use, such as bad
    // Base64 under the old preparation.
    if (!CryptoUtil.isValidKeyString(pKeyData))
    {
      throw new OdiCipherException(Messages.INVALID_USER_KEY);
    }
    // Preparing the key raises an exception if there is a problem
    prepareKey(pKeyData);
  }


  /**
   * This checks data used at decryption of a Master Repository password.
   * @param pKeyData
   * @throws GeneralSecurityException
   */
  private void checkMasterKeyData(char[] pKeyData)
    throws GeneralSecurityException
  {
    checkVendorKeyData(pKeyData);
  }


  /**
   * See
   * {@link IOdiCipher#getNewVendorKey()}
   * @return
   * @throws GeneralSecurityException
   */
  public char[] getNewVendorKey()
    throws GeneralSecurityException
  {
    SecretKey mVendorKey = generateNewKey();
    // The raw key bytes are Base64-encoded. For example, 16 bytes for AES128 give a 24-character
    // key, and 32 bytes for AES256 give 44 characters.
    char[] keyText = new String(Base64.encodeBase64(mVendorKey.getEncoded())).toCharArray();
    return keyText;
  }

  // ----- Local specific key management block -----
  
  /**
   * Generates a new AES key.
   * @return
   * @throws GeneralSecurityException
   */
  private SecretKey generateNewKey() throws GeneralSecurityException
  {
    // A random key of the configured length, unrelated to the master key.
    KeyGenerator keyGen = KeyGenerator.getInstance(algo.getAlgo());
    keyGen.init(algo.getKeyLength());
    return keyGen.generateKey();
  }

  
  /**
   * Takes given key material and generates a local key for encryption.<br>
   * - Same key material returns the same key<br>
   * - Digests the key material to the expected key length.
   * @param pKeyMaterial sequence of bytes from which a key is generated.
   * @return generated key
   * @throws GeneralSecurityException
   */
  private SecretKey prepareKey(char[] pKeyMaterial)
    throws GeneralSecurityException
  {
    // 1- Make repeatable prepared key from the given material
    String keyMaterial = new String(pKeyMaterial);
    // Old preparation Base64-decodes the text, while new preparation takes the platform-default
    // bytes of the text. The same string therefore gives two different keys, so the flag must
    // match the one used at encryption time.
    byte[] key = useOldKeyPreparation ? decodeKeyMaterial(keyMaterial) : keyMaterial.getBytes();
    SecretKey vendorKey =
      new SecretKeySpec(CryptoUtil.digestMaterial(key, algo.getKeyLengthInBytes()), algo.getAlgo());
    return vendorKey;
  }
  
  
  /**
   * Decodes a string containing a base 64 encoded key.   
   * @param pKeyMaterial
   * @return Decoded sequence of bytes.
   * @throws GeneralSecurityException if a decoding exception occurs.
   */
  private byte[] decodeKeyMaterial(String pKeyMaterial) throws GeneralSecurityException 
  {
    try
    {
      // Decoding failures are rethrown as GeneralSecurityException, so callers handle a single
      // exception type.
      return new BASE64Decoder().decodeBuffer(pKeyMaterial);
    }
    catch (IOException e)
    {
      throw new GeneralSecurityException(e);
    }  
  }


  // ----- Password / Key encryption / decryption ----

  /**
   * See
   * {@link IOdiCipher#encryptKey(char[])}
   * @param pKey
   * @return
   * @throws GeneralSecurityException
   */
  public String encryptKey(char[] pKey)
    throws GeneralSecurityException
  {
    // The key is validated before encryption. Password encryption goes straight to
    // encryptKeyInternal and skips this check.
    checkVendorKeyData(pKey);

    return encryptKeyInternal(pKey);
  }


  /**
   * This method allows encryption without key data check, for Master Keys in particular.
   * Consider using this method only if you know what you are doing !
   * @param nonNullKey
   * @return
   * @throws GeneralSecurityException
   */
  private String encryptKeyInternal(char[] nonNullKey)
    throws GeneralSecurityException
  {
    log("encryptKey: about to encrypt: " + String.valueOf(nonNullKey));

    // Get the bytes to encrypt
    byte[] encKey = null;
    try
    {
      // Key text is encrypted as UTF-8 and the result is Base64-encoded. decryptKey reverses both
      // steps in the opposite order.
      byte[] keyBytes = new String(nonNullKey).getBytes("UTF-8");

      // The shared cipher is not thread-safe, so doFinal runs under its lock.
      synchronized (mPasswordCipherEncrypt)
      {
        try
        {
          encKey = mPasswordCipherEncrypt.doFinal(keyBytes);
        }
        catch (GeneralSecurityException gse)
        {
          // After a failed doFinal the cipher state is not reliable. It is re-initialised before
          // rethrowing, otherwise later calls on this instance could fail as well.
          initCipher(mPasswordCipherEncrypt, Cipher.ENCRYPT_MODE);
          throw gse;
        }
        catch (RuntimeException rte)
        {
          initCipher(mPasswordCipherEncrypt, Cipher.ENCRYPT_MODE);
          throw rte;
        }
      }

      String encKeyStr = new String(Base64.encodeBase64(encKey), "UTF-8");
      log("encryptKey returning: " + encKeyStr);
      return encKeyStr;
    }
    catch (UnsupportedEncodingException e)
    {
      // The Java platform always supports UTF-8, so this path is not expected to run.
      throw new GeneralSecurityException(e);
    }
  }


  /**
   * See
   * {@link IOdiCipher#decryptKey(String)}
   * @param pEncryptedKey
   * @return
   * @throws GeneralSecurityException
   */
  public char[] decryptKey(String pEncryptedKey)
    throws GeneralSecurityException
  {

    log("decryptKey() invoked with: " + pEncryptedKey);
    char[] decryptedKey = null;
    try
    {
      // A null pEncryptedKey throws NullPointerException here, not GeneralSecurityException.
      byte[] keyBytes = Base64.decodeBase64(pEncryptedKey.getBytes("UTF-8"));
      byte[] keyBytesDecrypted = null;

      synchronized (mPasswordCipherDecrypt)
      {
        try
        {
          // A GeneralSecurityException will be thrown if you attempt to decrypt a cipher text which 
          // was not encrypted using the key you use for decrypting the text. 
          keyBytesDecrypted = mPasswordCipherDecrypt.doFinal(keyBytes);
        }
        catch (GeneralSecurityException gse)
        {
          // Resets the shared cipher so that one bad input does not break later decryptions.
          initCipher(mPasswordCipherDecrypt, Cipher.DECRYPT_MODE);
          throw gse;
        }
        catch (RuntimeException rte)
        {
          initCipher(mPasswordCipherDecrypt, Cipher.DECRYPT_MODE);
          throw rte;
        }
      }

      decryptedKey = new String(keyBytesDecrypted, "UTF-8").toCharArray();
    }
    catch (UnsupportedEncodingException e)
    {
      throw new GeneralSecurityException(e);
    }

    log("decryptKey() returning: " + String.valueOf(decryptedKey));
    return decryptedKey;
  }



  // ----- Document / scenario  encryption / decryption ----
  
  /**
   * Encrypt character data using a given key (pKey).<br>
   * The returned string array returns the encrypted data and IV used for
   * the encryption, both encoded in Base64.<br>
   *    
   * @param pKey
   * @param pData
   * @return encryptData & ivBase64
   * @throws GeneralSecurityException
   * @throws IOException
   */
  public String[] encryptData(String pKey, String pData)
    throws GeneralSecurityException, IOException
  {
    // pKey is an encrypted key. It is first decrypted with the master cipher and then digested
    // into the data key.
    log("encryptData(*NO* IV) invoked with : " + pData);
    // 1) Get the Key
    Key secretKey = prepareKey(decryptKey(pKey));

    // 2) Prepare text data: Zip + Codify the data
    byte[] zipedData = CryptoUtil.zip(pData.getBytes("UTF-8"));

    // 3) Set up a dedicated cipher to support multi-threading
    Cipher mCodeCipher = Cipher.getInstance(algo.getTransformation());
    mCodeCipher.init(Cipher.ENCRYPT_MODE, secretKey);
    // Note: this generates an Initialization Vector (IV)
    AlgorithmParameters params = mCodeCipher.getParameters();

    // 4)  Retrieve the parameter that was generated
    byte[] ivParamSpec = params.getParameterSpec(IvParameterSpec.class).getIV();
    // The IV must be stored alongside the ciphertext, because the data cannot be decrypted without
    // it.
    String encodedIV = new String(Base64.encodeBase64(ivParamSpec), "UTF-8");

    // 5)  Actual data encryption
    byte[] encData = mCodeCipher.doFinal(zipedData);
    // Data is zipped before encryption, so decryptData must unzip after decrypting.
    String encDataStr = new String(CryptoUtil.encodeBase64(encData), "UTF-8");
    log("encryptData(*NO* IV) returning: " + encDataStr);
    return new String[] { encDataStr, encodedIV };
  }


  /**
   * Encrypt character data using a given key (pKey) and a given
   * Base64-encoded IV.<br>
   * The returned string is the encrypted data encoded in Base64.<br>
   *
   * @param pKey
   * @param pEncodedIV
   * @param pData
   * @return encryptData
   * @throws GeneralSecurityException
   * @throws IOException
   */
  public String encryptData(String pKey, String pEncodedIV, String pData)
    throws GeneralSecurityException, IOException
  {
    // Unlike the overload above, this one reuses the caller's IV. The same key, IV and data always
    // produce the same ciphertext.
    log("encryptData(with IV) invoked with : " + pData);

    // 1) Set up Key
    Key secretKey = prepareKey(decryptKey(pKey));


    // 2) New cipher
    Cipher mCodeCipher = Cipher.getInstance(algo.getTransformation());

    // 3) Set up Initialization Vector given by decoding pEncodedIV
    IvParameterSpec ivSpec = new IvParameterSpec(Base64.decodeBase64(pEncodedIV.getBytes("UTF-8")));
    mCodeCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

    // 4) Zip data (step 1)...
    byte[] zipedData = CryptoUtil.zip(pData.getBytes("UTF-8"));
    // 5) ....encryption step (step 2)
    byte[] encData = mCodeCipher.doFinal(zipedData);

    String encDataStr = new String(CryptoUtil.encodeBase64(encData), "UTF-8");
    log("encryptData(with IV) returning enc-data: " + encDataStr);

    return encDataStr;
  }

  /**
   * Decrypt character data using a given key (pKey)<br>
   * An Initialization Vector is necessary, pEncodedIV should be used to retrieve
   * this IV.
   * @param pKey
   * @param pEncodedIV
   * @param pData
   * @param isPlainKey if true, no need to 'decrypt' key prior to the data decryption.
   * @return
   * @throws IOException
   * @throws GeneralSecurityException
   */
  public String decryptData(String pKey,
                            String pEncodedIV, String pData, boolean isPlainKey)
    throws IOException, GeneralSecurityException
  {
    // A plain key is used as-is. Otherwise pKey is decrypted with the master cipher first.
    char[] clearKey = null;

    if (!isPlainKey)
    {
      clearKey = decryptKey(pKey);
    }
    else
    {
      // A null plain key reaches new String in prepareKey and throws NullPointerException.
      clearKey = (pKey != null) ? pKey.toCharArray(): null; 
    }
    // 1) Get the TEXT encryption Key (AES-128 or AES-256)
    Key secretKey = prepareKey(clearKey);

    // 2) Retrieve the Initialization Vector (IV) from base 64 encoded version.
    byte[] ivBytes = Base64.decodeBase64(pEncodedIV.getBytes("UTF-8"));

    // 3) Get cipher to decrypt the data
    Cipher mCodeCipher = Cipher.getInstance(algo.getTransformation());
    // The key and IV must be the ones used by encryptData. A mismatch usually surfaces as an
    // exception from doFinal or from unzipping.
    mCodeCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));

    // 4) Read input pData e.g Base64-encoded
    byte[] dataBytes = CryptoUtil.decodeBase64(pData.getBytes("UTF-8"));

    // 5) Decrypt operation (Step 1)...
    byte[] clearData = mCodeCipher.doFinal(dataBytes);

    // 6) ...Unzip (Step 2)
    mCodeCipher = null;
    // Reverses the zip applied before encryption.
    return new String(CryptoUtil.unzip(clearData), "UTF-8");
  }


  /**
   * Decryption without an Initialization Vector is not supported by this
   * implementation; always returns null.
   * @param pKey
   * @param pData
   * @return null
   * @throws IOException
   * @throws GeneralSecurityException
   */
  public String decryptData(String pKey, String pData)
    throws IOException, GeneralSecurityException
  {
    // No IV used with this implementation !
    return null;
  }


  /**
   * Encrypt a password so that it can be safely saved in the database.
   * @param pPassword
   * @return
   * @throws GeneralSecurityException
   */
  public char[] encryptPassword(char[] pPassword)
    throws GeneralSecurityException
  {
    // Null passes through unchanged. Unlike encryptKey, no key-format check is applied.
    if (pPassword == null)
    {
      return null;
    }
    log("encryptPassword invoked...:" + Arrays.toString(pPassword));
    String encPwd = encryptKeyInternal(pPassword);
    return encPwd.toCharArray();
  }


  /**
   * This method decrypts password flavors & returns its clear text version
   * unless its format can't be properly recognized (= exception).
   * @param pEncryptedPassword char[] where the encrypted data is located.
   * @return Clear text password in a char[] form.
   * @throws GeneralSecurityException
   */
  public char[] decryptPassword(char[] pEncryptedPassword)
    throws GeneralSecurityException
  {
    char[] decryptedPwd;
    log("decryptedPwd() invoked with: " + Arrays.toString(pEncryptedPassword));
    if (pEncryptedPassword == null)
    {
      return null;
    }

    try
    {
      // Passwords go through the same master cipher path as encrypted keys.
      decryptedPwd = decryptKey(new String(pEncryptedPassword));
    }
    catch (IllegalBlockSizeException e)
    {
      // Rethrown with an explanation, since this error usually means the text was encrypted under
      // a different master cipher.
      String errorMsg = e.getMessage() + "\n\tODI cannot decrypt the password cipher text " +
                        "which was not encrypted previously by the current master repository cipher.";
      throw new IllegalBlockSizeException(errorMsg);
    }
    
    log("decryptedPwd() returning : " + String.valueOf(decryptedPwd));
    return decryptedPwd;
  }


  /**
   * Get a new Master key.
   * Same functionality as the one provided by the Vendor Key
   * @return
   * @throws GeneralSecurityException
   */
  public char[] getNewMasterKey()
    throws GeneralSecurityException
  {
    // Master keys have the same form as vendor keys: a random key encoded in Base64.
    return getNewVendorKey();
  }


  /**
   * Get a new Initialization Vector to use to secure the Master Key.
   * @return the new IV, encoded in Base64.
   * @throws GeneralSecurityException
   */
  public String getNewInternalIV()
    throws GeneralSecurityException
  {
    // Set up a local cipher
    Cipher cipher = Cipher.getInstance(algo.getTransformation());
    // Generate a new random key
    SecretKey secretKey = generateNewKey();
    
    // Initialize the cipher in encryption mode
    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
    
    // Retrieve the IV ...
    AlgorithmParameters params = cipher.getParameters();
    // The random key exists only so that the provider generates a random IV. The key itself is
    // discarded.
    byte[] ivParamSpec = params.getParameterSpec(IvParameterSpec.class).getIV();
    
    // Base64 output is plain ASCII, so the default charset does not change the result.
    return new String(Base64.encodeBase64(ivParamSpec));
  }


  /**
   * Logging hook; currently does nothing.
   * @param msg
   */
  private static void log(String msg)
  {
  }

}
