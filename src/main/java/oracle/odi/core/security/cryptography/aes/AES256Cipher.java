package oracle.odi.core.security.cryptography.aes;

import java.security.GeneralSecurityException;

import oracle.odi.core.security.CryptoAlgo;

/**
 * AES cipher with a 256-bit key, digested to 32 bytes. The base constructor calls
 * CryptoUtil.checkAES256Support before preparing any key.
 */
public class AES256Cipher
  extends AESCipher
{

  /**
   * Creates a new cipher for ODI internal use.
   * @throws GeneralSecurityException
   */
  public AES256Cipher() throws GeneralSecurityException
  {
    super(CryptoAlgo.AES256);
  }


  /**
   * @param pMasterKey Take used to build the encryption key.
   * @param pMasterIV Initialization Vector used to encrypt the key.
   * @throws GeneralSecurityException
   */
  public AES256Cipher(char[] pMasterKey, String pMasterIV)
    throws GeneralSecurityException
  {
    // Defaults to the current key preparation, which digests the key text bytes directly instead
    // of Base64-decoding them first.
    this(pMasterKey, pMasterIV, false);
  }

  /**
   * @param pMasterKey Take used to build the encryption key.
   * @param pMasterIV Initialization Vector used to encrypt the key.
   * @param useOldKeyPreparation if true, digest the base64-decoded key material;
   *              otherwise digest the key material directly (as received in string).
   * @throws GeneralSecurityException
   */
  public AES256Cipher(char[] pMasterKey, String pMasterIV,
                      boolean useOldKeyPreparation)
    throws GeneralSecurityException
  {
    super(pMasterKey, pMasterIV, CryptoAlgo.AES256, useOldKeyPreparation);
  }

}
