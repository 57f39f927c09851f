package oracle.odi.domain.util;

import com.torrorix.dwg.DwgObject;
import com.torrorix.tools.core.SnpsStringTools;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.adapter.util.IObfuscatedString;

/**
 * An instance of this class wraps a String which was obfuscated, e.g. using the
 * <code>DwgObject.snpsEncode</code> method. Instances are created through the
 * <code>obfuscate</code> methods from clear text, or through <code>valueOf</code>
 * from an already obfuscated string.
 *
 */

public final class ObfuscatedString implements IObfuscatedString
{
	private char[] mObfuscatedString;

	/**
	 * This method is used to return an ObfuscatedString object given a clear-text
	 * string. The internal value will contain the Cipher-encrypted string.
	 *
	 * @deprecated Use {@link #obfuscate(char[], OdiInstance)} instead.
	 * @param pStringToObfuscate a clear-text password to be hidden by the obfuscation process
	 * @param pOdiInstance An instance of {@link OdiInstance} to identify the deployment to obfuscate the string for
	 * @return ObfuscatedString
	 *
	 */
	@Deprecated
	public static ObfuscatedString obfuscate(String pStringToObfuscate, OdiInstance pOdiInstance)
	{
	    return ObfuscatedString.obfuscate((pStringToObfuscate != null) ? pStringToObfuscate.toCharArray() : null, pOdiInstance);
	}	

    /**
     * This method is used to return an ObfuscatedString object given a clear-text
     * string. The internal value will contain the Cipher-encrypted string.
     *
     * @param pStringToObfuscate a clear-text password to be hidden by the obfuscation process
     * @return ObfuscatedString, or null if the input is null
     *
     */
    public static ObfuscatedString obfuscate(String pStringToObfuscate)
    {
        if(pStringToObfuscate == null)
        {
            return null;
        }
        
        return (new ObfuscatedString(SnpsStringTools.snpsEncode_backward_support(pStringToObfuscate.toCharArray(), null)));
    }    
    

	/**
	 * This method is used to return an ObfuscatedString object given a clear-text
	 * string. The internal value will contain the Cipher-encrypted string.
	 *
	 * @param pStringToObfuscate a clear-text password to be hidden by the obfuscation process
     * @param pOdiInstance An instance of {@link OdiInstance} to identify the deployment to obfuscate the string for
	 * @return ObfuscatedString
	 *
	 */
    public static ObfuscatedString obfuscate(char[] pStringToObfuscate, OdiInstance pOdiInstance)
    {
        // Null input throws here, while the overloads without an OdiInstance return null for null
        // input.
        Assert.notNull(pStringToObfuscate, "pStringToObfuscate");
        
        // pOdiInstance is handed to the encoder, so the same text may encode differently per
        // instance. The overloads without an instance use the backward-support encoder with a null
        // second argument.
        String lEncodedKey = DwgObject.snpsEncode(pStringToObfuscate, pOdiInstance);
        return (new ObfuscatedString(lEncodedKey));
    }
	
    /**
     * This method is used to return an ObfuscatedString object given a clear-text
     * string. The internal value will contain the Cipher-encrypted string.
     *
     * @deprecated Pass an {@link OdiInstance}; see {@link #obfuscate(char[], OdiInstance)}.
     * @param pStringToObfuscate a clear-text password to be hidden by the obfuscation process
     * @return ObfuscatedString, or null if the input is null
     *
     */
	@Deprecated
    public static ObfuscatedString obfuscate(char[] pStringToObfuscate)
    {
        if(pStringToObfuscate == null)
        {
            return null;
        }
        
        return (new ObfuscatedString(SnpsStringTools.snpsEncode_backward_support(pStringToObfuscate, null)));
    }

	/**
	 * This method is used get an object, which represents a hidden clear-text
	 * string.
	 *
	 * @param pObfuscatedString an already obfuscated string, to be wrapped by
	 * this class. It is expected that this string is a Cipher-encrypted string.
     * 
     * @return A new instance of this {@link ObfuscatedString} with the supplied String as the obfuscated string. Never returns null.
	 */
	public static ObfuscatedString valueOf( String pObfuscatedString )
	{
	    Assert.notNull(pObfuscatedString, "pObfuscatedString");
	    
		return (new ObfuscatedString(pObfuscatedString));
	}

	/**
	 * Creates an instance of this class; the input parameter must not be <code>null</code>. 
	 *
	 * @param pObfuscatedString an already obfuscated string, to be wrapped by
	 * this class. It is expected that this string is a Cipher-encrypted string.
	 */
    private ObfuscatedString( String pObfuscatedString )
    {
        Assert.notNull(pObfuscatedString, "pObfuscatedString");
        // The text is stored exactly as given with no encoding, so valueOf must receive an already
        // encoded string.
        mObfuscatedString = pObfuscatedString.toCharArray();
    }	

	/**
	 * Returns the obfuscated string. 
     *
	 * @return String value of the obfuscated string. To return the clear text string please call
	 * <code>DwgObject.snpsDecode</code> method with an ObfuscatedString input parameter.
	 */
	@Override
	public String toString()
	{
		// This returns the stored encoded text, not the clear text.
		return (String.valueOf(mObfuscatedString));
	}

	
	/**
	 * This method is used get the obfuscated value as char array. 
	 * <BR/>
	 * @return char array containing the obfuscated value.
	 *
	 */
    public char[] getObfuscatedValue() {
        return mObfuscatedString;
    }
}
