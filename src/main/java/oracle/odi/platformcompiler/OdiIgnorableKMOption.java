package oracle.odi.platformcompiler;

/**
 * an option of a KM that may be ignored
 * 
 */
public class OdiIgnorableKMOption {
	private String mKMName;
	private String mOptionName;

	/**
	 * Holds only the pair of names; neither value is checked, so either may be null.
	 */
	public OdiIgnorableKMOption(String pKMName, String pOptionName) {
		mKMName = pKMName;
		mOptionName = pOptionName;
	}

	public String getKMName() {
		return mKMName;
	}

	public String getOptionName() {
		return mOptionName;
	}
}
