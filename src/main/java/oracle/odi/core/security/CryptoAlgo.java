package oracle.odi.core.security;

/**
 * Potential crypto algorithms that can be used for different Wallet Encryption.
 * Each crypto algorithm is defined by its key length and a transformation string that
 * is used in the <code>Cipher.getInstance(String)</code> method.
 *
 * Supported wallet encryption algorithms are 56-bit DES, 128-bit AES and 256-bit AES.
 */
public enum CryptoAlgo {

    /**
     * Each constant pairs an algorithm name with a key length in bits. getInstance needs both to
     * match.
     */
    DES56("DES", 56),
    AES128("AES", 128),
    AES256("AES", 256);

    private String algo;
    /** The key size (in bits) for this crypto algorithm. */
    private int keyLen;
    private String transformation;
     
    /**
     * Constructs a <code>CryptoAlgo</code> instance.
     *
     * @param algoString The cipher algorithm
     * @param len       The supported key length
     */
    private CryptoAlgo(String algoString, int len) {
        algo = algoString;
        keyLen = len;
        // Only "DES" and "AES" set a transformation. Any other name would leave it null.
        if (algoString.equals("DES"))
        	transformation = "DES/ECB/PKCS5Padding";
        else if (algoString.equals("AES"))
        	transformation = "AES/CBC/PKCS5Padding";
    }

    /**
     * Get the algorithm supported by this enumeration instance.
     *
     * @return the algorithm
     */
    public String getAlgo() {
        return algo;
    }

    /**
     * Get the key length (in bits) supported by this enumeration instance.
     *
     * @return the key length in bits
     */
    public int getKeyLength() {
        return keyLen;
    }

    /**
     * Get the key length (in bytes) supported by this enumeration instance.
     *
     * @return the key length in bytes
     */
    public int getKeyLengthInBytes() {
        // Integer division of the bit length: 56 / 8 = 7, 128 / 8 = 16, 256 / 8 = 32 bytes.
        return keyLen / 8;
    }


    /**
     * Get the transformation string.
     *
     * @return the transformation
     */
    public String getTransformation() {
        return transformation;
    }
    
    /**
     * Needs an exact, case-sensitive name and an exact bit length. For example, "AES" with 192 or
     * "aes" with 128 returns null, and a null pAlgo also returns null.
     */
    public static CryptoAlgo getInstance(String pAlgo, int pKeyLen)
    {
        if((DES56.getAlgo().equals(pAlgo)) && (DES56.getKeyLength() == pKeyLen))
        {
            return DES56;
        }
        else if((AES128.getAlgo().equals(pAlgo)) && (AES128.getKeyLength() == pKeyLen))
        {
            return AES128;
        }
        else if((AES256.getAlgo().equals(pAlgo)) && (AES256.getKeyLength() == pKeyLen))
        {
            return AES256;
        }
        
        // Callers must handle null for any combination not listed above.
        return null;
    }
}
