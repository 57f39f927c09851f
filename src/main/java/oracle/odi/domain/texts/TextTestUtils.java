package oracle.odi.domain.texts;

/**
 * Utility methods to facilitate tests on Text and TextContainer.
 */
public class TextTestUtils {
	/**
	 * Create a String of a given length.
	 * 
	 * @param pLength Length of the String.
	 * 
	 * @return The created String.
	 */
	public static String generateString(int pLength) {
		StringBuffer sb = new StringBuffer(pLength);
		// One letter is picked per call and repeated, so the result is a run of a single
		// character. The range is 'A' through 'Y', because the cast truncates 65 + [0, 25).
		char c = (char) (65 + (Math.random() * 25));
		for(int i = 0; i < pLength; i++)
			sb.append(c);
		
		return sb.toString();
	}
	
	/**
	 * Create a String of a random length.
	 * 
	 * @return The created String.
	 */
	public static String generateString() {
		// The length is in the range 0 to 1499, so an empty string is possible.
		int length = (int) (Math.random() * 1500);
		return generateString(length);
	}
}
