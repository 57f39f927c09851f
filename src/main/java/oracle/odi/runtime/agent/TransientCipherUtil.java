/*
 * Encrypts and decrypts passwords with the transient cipher, converting between char arrays and
 * strings. Unlike AgentCredential, cipher failures propagate to the caller.
 */
package oracle.odi.runtime.agent;

import java.io.IOException;
import java.security.GeneralSecurityException;

import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.IOdiCipher;

public class TransientCipherUtil {
    public static String encode(char[] password) throws GeneralSecurityException, IOException {
        IOdiCipher transientCipher = CipherFactory.getOdiTransientCipher();
        char[] ciphertext = transientCipher.encryptPassword(password);
        return new String(ciphertext);
    }

    /**
     * A null argument fails with NullPointerException before the cipher is reached.
     */
    public static char[] decode(String password) throws GeneralSecurityException, IOException {
        IOdiCipher transientCipher = CipherFactory.getOdiTransientCipher();
        char[] cleartext = transientCipher.decryptPassword(password.toCharArray());
        return cleartext;
    }
}
