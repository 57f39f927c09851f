/*
 * Holds WebLogic admin connection details: server name, host, port, username and a password kept
 * as a char array; the deployer also uses the server name as the deployment target.
 */
package oracle.odi.wls.datasource.creator;

public class WLConnectionInfo {
	private String mServerName;

	private String mUsername;

	private char[] mPassword;

	private int mPort;

	private String mHostName;

	public WLConnectionInfo(String pServerName, String pHostName, int pPort,
			String pUsername, char[] pPassword) {
		mServerName = pServerName;
		mHostName = pHostName;
		mPort = pPort;
		mUsername = pUsername;
		mPassword = pPassword;
	}

	public String getServerName() {
		return mServerName;
	}

	public String getUsername() {
		return mUsername;
	}

	/**
	 * Builds a new String on each call and returns null when no password was given.
	 */
	public String getPassword() {
		if (mPassword == null)
			return null;
		return new String(mPassword);
	}

	/**
	 * Returns the stored array itself, so the caller's changes to it affect this object.
	 */
	public char[] getPasswordChars() {
		return mPassword;
	}

	public int getPort() {
		return mPort;
	}

	public String getHostName() {
		return mHostName;
	}

}
