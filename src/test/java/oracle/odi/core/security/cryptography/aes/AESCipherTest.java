/*
 * Generates a fresh master key and IV, encrypts a password, and checks that only that same key
 * reads it back.
 */
package oracle.odi.core.security.cryptography.aes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.security.GeneralSecurityException;

import org.junit.Test;

/**
 * Encrypting a password for the repository and reading it back.
 */
public class AESCipherTest {

  @Test
  public void passwordRoundTripUnderANewMasterKey() throws Exception {
    AES128Cipher internal = new AES128Cipher();
    char[] key = internal.getNewMasterKey();
    String iv = internal.getNewInternalIV();

    // Separate cipher instances encrypt and decrypt, so the key and IV alone must be enough to
    // recover the text.
    char[] encrypted = new AES128Cipher(key, iv).encryptPassword("s3cret!".toCharArray());
    assertFalse("s3cret!".equals(new String(encrypted)));
    assertArrayEquals("s3cret!".toCharArray(), new AES128Cipher(key, iv).decryptPassword(encrypted));
  }

  @Test
  public void anotherKeyCannotReadThePassword() throws Exception {
    AES128Cipher internal = new AES128Cipher();
    String iv = internal.getNewInternalIV();
    char[] encrypted = new AES128Cipher(internal.getNewMasterKey(), iv).encryptPassword("s3cret!".toCharArray());
    // Decrypting with another key may throw or may give other characters; both pass, and only
    // getting the original password back fails the test.
    try {
      char[] read = new AES128Cipher(internal.getNewMasterKey(), iv).decryptPassword(encrypted);
      assertFalse("s3cret!".equals(new String(read)));
    } catch (GeneralSecurityException expected) {
      // a wrong key breaks the padding
    }
  }
}
