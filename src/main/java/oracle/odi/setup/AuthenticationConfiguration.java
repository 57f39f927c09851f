package oracle.odi.setup;

/**
 * How users of a new master repository are authenticated. A standalone configuration keeps the
 * users in the repository, starting with the supervisor and its password.
 */
public class AuthenticationConfiguration
{
	private final char[] mSupervisorPassword;

	/**
	 * The constructor is private, so instances are only made through the static factory.
	 */
	private AuthenticationConfiguration(char[] pSupervisorPassword)
	{
		// The array is stored as given, not copied. The caller's array and getSupervisorPassword
		// share it, so wiping one wipes the other.
		mSupervisorPassword = pSupervisorPassword;
	}

	/**
	 * Creates a configuration where the repository authenticates its own users.
	 * @param pSupervisorPassword password of the supervisor user
	 * @return the configuration
	 */
	public static AuthenticationConfiguration createStandaloneAuthenticationConfiguration(char[] pSupervisorPassword)
	{
		return new AuthenticationConfiguration(pSupervisorPassword);
	}

	public char[] getSupervisorPassword()
	{
		return mSupervisorPassword;
	}
}
