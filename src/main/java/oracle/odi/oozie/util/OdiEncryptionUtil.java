/*
 * Static helpers for credential encryption. AES-128 keys and IVs are generated and used to encode
 * and decode credentials, and they are stored in a password-protected wallet. The ODI transient
 * cipher from CipherFactory provides a second encoding. reEncodeInTransientCipher reads back the
 * key and IV that createWalletFile stored and converts AES-encoded text into transient-cipher
 * text. Other helpers resolve the JPS configuration file and its system-jazn-data.xml and
 * bootstrap siblings from the oracle.security.jps.config system property, and recover the login
 * password held by an Authentication.
 */
package oracle.odi.oozie.util;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.core.security.cryptography.aes.AES128Cipher;
import oracle.odi.core.security.internal.PasswordProtectedWalletUtils;
import oracle.security.pki.OracleSecretStoreException;

/**
 * Odi Crypto Utilities
 */
public class OdiEncryptionUtil {

	/**
	 * Wallet entry aliases: createWalletFile stores the key and IV under these names and
	 * reEncodeInTransientCipher reads them back, so both sides depend on them matching.
	 */
	private static final String MASTER_REP_BOOTSTRAP_HANDLE_KEY = "MASTER_REP_BOOTSTRAP_HANDLE_KEY";
	private static final String MASTER_REP_BOOTSTRAP_HANDLE_IV = "MASTER_REP_BOOTSTRAP_HANDLE_IV";
	
	/**
	 * Returns a two-element array: index 0 is the new master key and index 1 is the IV as
	 * characters. AESEncode and AESDecode take the IV as a String, so callers convert it back.
	 * GeneralSecurityException passes through unchanged; any other exception is wrapped in one.
	 */
	public static char[][] generateAESKeyAndIV() throws GeneralSecurityException{
		try{
 
			AES128Cipher theCipher = new AES128Cipher();
		 
			//generates the key
			char[] key = theCipher.getNewMasterKey();
		 
			//generates the IV
			String iv = theCipher.getNewInternalIV();
		 
			return new char[][]{key,iv.toCharArray()};
		} catch (GeneralSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new GeneralSecurityException("Cannot create aes key/iv", e);
		}
 
	}
	
	/**
	 * Encrypts with a cipher built from the given key and IV; AESDecode needs the same pair to
	 * reverse it.
	 */
	public static char[] AESEncode (char[] pKey, String pIV, char[] pCredential ) throws GeneralSecurityException {
		AES128Cipher encoder = new AES128Cipher (pKey,pIV);
		char[] encoded = encoder.encryptPassword(pCredential) ;
		return encoded ;
	}

	public static char[] AESDecode (char[] pKey, String pIV, char[] pEncoded ) throws GeneralSecurityException {
		return new AES128Cipher(pKey , pIV).decryptPassword(pEncoded);
	}


	
	/**
	 * No key is passed because CipherFactory supplies the transient cipher;
	 * decodeByTransientCipher obtains it the same way to reverse the encoding.
	 */
	public static char[] encodeByTransientCipher(char[] pCredential) throws GeneralSecurityException, IOException {
		 IOdiCipher odiTransientCipher = CipherFactory.getOdiTransientCipher();
		 return odiTransientCipher.encryptPassword(pCredential);
	}
	
	public static char[] decodeByTransientCipher(char[] pEncoded) throws GeneralSecurityException, IOException {
		 IOdiCipher odiTransientCipher = CipherFactory.getOdiTransientCipher();
		return odiTransientCipher.decryptPassword(pEncoded);
	}	

 
    /**
     * The wallet password is derived from the trimmed masterId, so it must match the one
     * createWalletFile used, and a null masterId throws NullPointerException. Element 1 of each
     * credential pair is taken as the stored key or IV. The text is AES-decoded with that pair and
     * then re-encoded with the transient cipher.
     */
    public static char[] reEncodeInTransientCipher(String walletDirPath, String masterId, String encodedStr) throws IOException, OracleSecretStoreException, GeneralSecurityException {
        char[] walletPassword = ("ewallet" + masterId.trim()).toCharArray();
        char[][] keyCredentials = PasswordProtectedWalletUtils.getGenericCredentials(walletDirPath, walletPassword, MASTER_REP_BOOTSTRAP_HANDLE_KEY);
        char[][] ivCredentials = PasswordProtectedWalletUtils.getGenericCredentials(walletDirPath, walletPassword, MASTER_REP_BOOTSTRAP_HANDLE_IV);
        char[] key = keyCredentials[1];
        char[] iv = ivCredentials[1];
         
        // we need to decrypt the uid/pwd using this key-iv pair
        char[] clearStr = OdiEncryptionUtil.AESDecode(key, new String(iv), encodedStr.toCharArray());
        // encode using transient cipher
        char[] transientCiphertxt = OdiEncryptionUtil.encodeByTransientCipher(clearStr);
         
        return transientCiphertxt;
    }
    
    public static void createWalletFile(String walletDirPath, String masterId, char[] key, String iv) throws GeneralSecurityException, IOException {
        // Derives the password the same way as reEncodeInTransientCipher. Any failure while
        // creating the wallet or saving either entry is rethrown as a GeneralSecurityException.
        char[] walletPassword = ("ewallet" + masterId.trim()).toCharArray();        
        try {
            PasswordProtectedWalletUtils.createWallet(walletDirPath, walletPassword, 50000);
            PasswordProtectedWalletUtils.saveGenericCredentials(walletDirPath, walletPassword, MASTER_REP_BOOTSTRAP_HANDLE_KEY, "key", key);
            PasswordProtectedWalletUtils.saveGenericCredentials(walletDirPath, walletPassword, MASTER_REP_BOOTSTRAP_HANDLE_IV, "iv", iv.toCharArray());
        } catch (Exception e) {
        	throw new GeneralSecurityException(e);
        }    
    } 
  
    
	public static void main(String[] args) {
      System.setProperty("oracle.security.jps.config", "jps-config-jse.xml");
  
        String jpsConfigLoc = System.getProperty("oracle.security.jps.config");
		
		File jpsSrc = new File (jpsConfigLoc);
		
		if (!jpsSrc.exists()) {System.out.println("--> jps src does not exists");}
		
		String parentpath = jpsSrc.getParent(); 
		String jpsConfigPath = jpsSrc.getPath(); 
      
		String file = parentpath + File.separator+ "system-jazn-data.xml";

		String jaznSrc = (new File (file)).getAbsolutePath();

         
		String filename = parentpath + File.separator+ "bootstrap";
	
		if (parentpath ==null) {  filename= "bootstrap";}
		
		String bootstrappath = (new File (filename)).getAbsolutePath();
		
	}

	
	/**
	 * Returns null when the property is unset or names a file that does not exist; otherwise
	 * returns its absolute path.
	 */
	public static String getJpsConfigFile() throws IOException{
        String jpsConfigLoc = System.getProperty("oracle.security.jps.config");
        
        if (jpsConfigLoc == null) {
            return null;
        }
        
        File jpsSrc = new File (jpsConfigLoc);
        
        if (!jpsSrc.exists()) {            
            return null;
        }
        
 		return jpsSrc.getAbsolutePath();
		
	}
	
	/**
	 * Resolves system-jazn-data.xml in the same directory as the JPS config file, with the same
	 * null results as getJpsConfigFile. A config path with no parent directory falls back to the
	 * bare name, resolved against the working directory. Example: the property conf/jps-config.xml
	 * gives the absolute form of conf/system-jazn-data.xml.
	 */
	public static String getJpsConfigSystemJaznDataFile() throws IOException{
        String jpsConfigLoc = System.getProperty("oracle.security.jps.config");
        
        if (jpsConfigLoc == null) {
            return null;
        }
        
        File jpsSrc = new File (jpsConfigLoc);
        
        if (!jpsSrc.exists()) {            
            return null;
        }
        
        String parentpath = jpsSrc.getParent();             
        String filename = parentpath + File.separator+ "system-jazn-data.xml";
    
        if ( parentpath ==null) {  filename= "system-jazn-data.xml";}
        
        String result=(new File (filename)).getAbsolutePath();
        
        return result;
        
	}
	
	/**
	 * Same resolution as getJpsConfigSystemJaznDataFile, but for the name bootstrap.
	 */
	public static String getJpsBootStrapPath() throws IOException{
        String jpsConfigLoc = System.getProperty("oracle.security.jps.config");
        
        if (jpsConfigLoc == null) {
            return null;
        }
        
        File jpsSrc = new File (jpsConfigLoc);
        
        if (!jpsSrc.exists()) {            
            return null;
        }
        
        
        String parentpath = jpsSrc.getParent();
        String filename = parentpath + File.separator+ "bootstrap";
    
        if ( parentpath ==null) {  filename= "bootstrap";}
        
        String result = new File(filename).getAbsolutePath();
        
        return result;
        
	}


    /**
     * Decrypts the login password ciphertext from the Authentication with the transient cipher.
     */
    public static char[] getCurrentLoginUserPassword(Authentication auth) throws GeneralSecurityException {      
        char[] userpwd = CipherFactory.getOdiTransientCipher().decryptPassword(auth.getLoginUserPasswordCipherText());
        return userpwd;
    }


}
