/*
 * Holds an agent user, a run-as flag and a password kept only in encrypted form from the transient
 * cipher. setOdiDecodedPass encrypts plain characters on the way in and getOdiPassword decrypts
 * them on each call. setOdiEncodedPass and getOdiEncodedPass pass the stored ciphertext through
 * unchanged.
 */
package oracle.odi.runtime.agent;

import java.io.IOException;
import java.security.GeneralSecurityException;

import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.IOdiCipher;

public class AgentCredential
  implements IAgentCredential {
  private String mOdiUser;
  private String mOdiEncodedPass;
  private boolean mRunAs = false;
  
  public void setOdiUser(String pOdiUser) {
    mOdiUser = pOdiUser;
  }
  
  public void setOdiEncodedPass(String pOdiEncodedPass) {
    mOdiEncodedPass = pOdiEncodedPass;
  }
  
  public void setOdiDecodedPass(char[] pDecodedPass) {
    // A null password clears the stored one, so getOdiPassword then returns null.
    if (null == pDecodedPass) {
      mOdiEncodedPass = null;
    } else {
      IOdiCipher transientCipher = CipherFactory.getOdiTransientCipher();
      char[] ciphertext = null;
      try {
        ciphertext = transientCipher.encryptPassword(pDecodedPass);
      } catch (IOException|GeneralSecurityException iOException) {}
      mOdiEncodedPass = String.valueOf(ciphertext);
    }
  }
  @Override
  public String getOdiUser() {
    return mOdiUser;
  }
  
  public String getOdiEncodedPass() {
    return mOdiEncodedPass;
  }
  @Override
  public char[] getOdiPassword() {
    // No stored ciphertext means no password, so the cipher is not called.
    if (null == mOdiEncodedPass) {
      return null;
    }
    char[] cleartext = null;
    IOdiCipher transientCipher = CipherFactory.getOdiTransientCipher();
    try {
      cleartext = transientCipher.decryptPassword(mOdiEncodedPass.toCharArray());
    } catch (GeneralSecurityException generalSecurityException) {}
    return cleartext;
  }
  
  public void setRunAsStrategy(boolean pRunAs) {
    mRunAs = pRunAs;
  }
  @Override
  public boolean isRunAsStrategy() {
    return mRunAs;
  }
}
