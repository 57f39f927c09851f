package com.torrorix.crypto;

import com.sun.crypto.provider.SunJCE;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import sun.misc.BASE64Decoder;

/**
 * Facade class to perform the usual encryption and decryption operations of
 * ODI
 */
public class SnpsCryptoFacade {

    static {
        /*
         * Register the SunJCE provider.
         */
        Security.addProvider(new SunJCE()); 
    }
    
    /**
     * Check the validity of the vendor key data
     * 
     * @param pKeyData Vendor key data
     * @throws InvalidKeyException Invalid key data
     */
    public static void checkVendorKeyData(String pKeyData) throws InvalidKeyException {
        // Validation is done only by constructing the key, so any InvalidKeyException thrown by
        // the SnpsVendorKey constructor propagates to the caller; the created object is discarded.
        new SnpsVendorKey(pKeyData);
    }
    
    /**
     * Decrypt encrypted data from a key.
     * @param pKey The vendor key
     * @param pData The encrypted data to decrypt
     * @return The decrypted data
     * @throws InvalidKeyException If the vendor key is invalid
     * @throws BadPaddingException If bad padding has been detected when unciphering
     * @throws NoSuchAlgorithmException If the cipher algorithm is not available on this platform
     * @throws NoSuchPaddingException If the padding is not available on this platform
     * @throws IllegalBlockSizeException In case of a data size issue
     * @throws IOException In case of an I/O error
     */
    public static String decryptData(String pKey, String pData) throws InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, IOException {
        // The key string is parsed into key material, turned into a vendor key and used by
        // SnpsEncoder to decode; this must mirror encryptData so that data encoded with the same
        // key string round-trips.
        return new SnpsEncoder(new SnpsVendorKey(new SnpsKeyMaterial(pKey))).decode(pData);
    }
    
    /**
     * Decrypt a base 64 encrypted key using the ODI internal key
     * @param pEncryptedKey The encrypted key (base64 encoded)
     * @return The decrypted key material
     * @throws InvalidKeyException In case of bad key 
     * @throws BadPaddingException In case of bad padding 
     * @throws NoSuchAlgorithmException If cyphering algorithm not available 
     * @throws NoSuchPaddingException If cyphering padding not available
     * @throws IllegalBlockSizeException If bad block size
     */
    public static String decryptKey(String pEncryptedKey) throws InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException {
        byte[] encKey = null;
        try {
            // Base64 decoding failures are reported as InvalidKeyException, so callers see one
            // exception type for a malformed key, whether the fault is in the encoding or in the
            // cipher step.
            encKey = (new BASE64Decoder()).decodeBuffer(pEncryptedKey);
        } catch (IOException e) {

            // Only the message of the IOException is kept; the original exception is not chained
            // as a cause.
            throw new InvalidKeyException(e.getMessage());
        }
        // The decoded bytes are deciphered with the internal key, which is the reverse of
        // encryptKey; the result is handed to SnpsKeyMaterial to get the string form that
        // decryptData accepts.
        byte[] key = new SnpsCipher(SnpsInternalKey.getInstance()).decrypt(encKey);
        return new SnpsKeyMaterial(key).toString();
    }
    
    /**
     * Encrypt data from a key
     * @param pKey The vendor key
     * @param pData The data to encrypt
     * @return The encrypted data
     * @throws InvalidKeyException If the vendor key is invalid
     * @throws BadPaddingException If bad padding has been detected
     * @throws NoSuchAlgorithmException If the cipher algorithm is not available on this platform
     * @throws NoSuchPaddingException If the padding is not available on this platform
     * @throws IllegalBlockSizeException In case of a data size issue
     * @throws IOException In case of an I/O error
     */
    public static String encryptData(String pKey, String pData) throws InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, IOException {
        return new SnpsEncoder(new SnpsVendorKey(new SnpsKeyMaterial(pKey))).encode(pData);
    }

    /**
     * Encrypt a vendor key using the ODI internal key
     * 
     * @param pKey
     *            Vendor key data
     * @return Vendor key encrypted with the ODI internal key
     * @throws InvalidKeyException
     *             In case of key error
     * @throws BadPaddingException
     *             In case of padding issue
     * @throws NoSuchAlgorithmException
     *             In case the encryption algorithm is not supported
     * @throws NoSuchPaddingException
     *             In case the padding is not supported
     * @throws IllegalBlockSizeException
     *             In case of block size issue
     */
    public static String encryptKey(String pKey) throws InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException {
        // The result of this method is the input that decryptKey expects, so the two must stay
        // symmetric.
        return new SnpsVendorKey(pKey).encrypt();
    }
    
    /**
     * Generate a new vendor encryption key
     * @return The new vendor encryption key
     * @throws NoSuchAlgorithmException If the encryption algo is not available
     */
    public static String getNewVendorKey() throws NoSuchAlgorithmException {
        // The new key is returned in key material string form, the same form that encryptData,
        // decryptData and encryptKey accept as pKey.
        return new SnpsVendorKey().getKeyMaterial().toString();
    }
    
    /**
     * Check the validity of the vendor key data
     * 
     * @param pKeyData Vendor key data
     * @return true if valid
     */
    public static boolean isVendorKeyDataValid(String pKeyData) {
        try {
            // This delegates to checkVendorKeyData so that both checks accept exactly the same
            // inputs; only InvalidKeyException maps to false, and any other runtime exception
            // still propagates.
            SnpsCryptoFacade.checkVendorKeyData(pKeyData);
            return true;
        } catch (InvalidKeyException e) {
            return false;
        }
    }
}
