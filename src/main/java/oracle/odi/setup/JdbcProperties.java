package oracle.odi.setup;

public class JdbcProperties
{
	private String mUrl;

	private String mDriver;

	private String mUsername;

	/**
	 * The password is kept as a char array, so the caller's array can be cleared after use instead
	 * of waiting for a String to be collected.
	 */
	private char[] mPassword;
	
	private String mEditionName;
	
	/**
	 * The global id upgrade key is never set by a constructor; it stays null until
	 * setGlobalIdUpgradeKey is called.
	 */
	private String mGlobalIdUpgradeKey;

	public JdbcProperties(String pUrl, String pDriver, String pUsername,
			String pPassword)
	{
		this.mUrl = pUrl;
		this.mDriver = pDriver;
		this.mUsername = pUsername;
		// A null password stays null instead of failing on toCharArray.
		this.mPassword = pPassword == null ? null : pPassword.toCharArray();
	}

	public JdbcProperties(String pUrl, String pDriver, String pUsername,
			char[] pPassword,String pEdition)
	{
		this.mUrl = pUrl;
		this.mDriver = pDriver;
		this.mUsername = pUsername;
		// The caller's array is stored without a copy, so clearing it later also clears the
		// password held here.
		this.mPassword = pPassword;
		this.mEditionName = pEdition;
	}

	public JdbcProperties(String pUrl, String pDriver, String pUsername,
			char[] pPassword)
	{
		// Delegates with a null edition name.
		this(pUrl, pDriver, pUsername, pPassword, null);
	}

	public String getUrl()
	{
		return mUrl;
	}

	public String getDriver()
	{
		return mDriver;
	}

	public String getUsername()
	{
		return mUsername;
	}

	public String getPassword()
	{
		// Each call builds a new String from the array, so that copy cannot be cleared;
		// getCharArrayPassword avoids making it.
		return mPassword == null ? null : new String(mPassword);
	}
	
    /**
     * Return the password as char array
     * @return
     */
    public char[] getCharArrayPassword()
    {
        // Returns the stored array itself, not a copy, so any change the caller makes also changes
        // this object.
        return mPassword;
    }

    /**
	 * Set the global id upgrade key.
	 * @param pGlobalIdUpgradeKey
	 */
	public void setGlobalIdUpgradeKey(String pGlobalIdUpgradeKey)
	{
		this.mGlobalIdUpgradeKey = pGlobalIdUpgradeKey;
	}

	/**
	 * Get the global id upgrade key
	 * @return The global id upgrade key
	 */
	public String getGlobalIdUpgradeKey()
	{
		return mGlobalIdUpgradeKey;
	}
	
	/**
	 * Return the name of the edition to use for edition based redefinition
	 * @return
	 */
	public String getEditionName()
	{
		return mEditionName;
	}
	
	/**
	 * Set the edition name to use for Edition Based Redefinition
	 * @param pEdition Edition Name
	 */
	public void setEditionName(String pEdition)
	{
		mEditionName = pEdition;
	}
}
