/*
 * Holds the master repository JDBC settings, the work repository name and the ODI login, and turns
 * them into an authenticated OdiInstance. The values come through the full constructor or through
 * the setters. The empty constructor lets a reader fill the fields one at a time before
 * createOdiInstance is called.
 */
package oracle.odi.platformcompiler.support;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.security.Authentication;

/**
 * This file contains the master repository login credentials, odi work repository name and credentials 
 *
 */
public class OdiJdbcLoginDetails {
	private String mMasterDriver;
	private String mMasterUrl;
	private String mMasterUsername;
	/**
	 * The password arrays are stored by reference, not copied, and the getters return those same
	 * arrays.
	 */
	private char[] mMasterPassword;
	private String mWorkRepositoryName;
	private String mOdiUsername;
	private char[] mOdiPassword;
	
	public OdiJdbcLoginDetails(String pMasterDriver, String pMasterUrl,
			String pMasterUsername, char[] pMasterPassword,
			String pWorkRepositoryName, String pOdiUsername,
			char[] pOdiPassword) {
		mMasterDriver = pMasterDriver;
		mMasterUrl = pMasterUrl;
		mMasterUsername = pMasterUsername;
		mMasterPassword = pMasterPassword;
		mWorkRepositoryName = pWorkRepositoryName;
		mOdiUsername = pOdiUsername;
		mOdiPassword = pOdiPassword;
	}
	
	/**
	 * Leaves every value null until the setters are called.
	 */
	public OdiJdbcLoginDetails() {
	}

	public String getMasterDriver() {
		return mMasterDriver;
	}
	public void setMasterDriver(String pMasterDriver) {
		mMasterDriver = pMasterDriver;
	}
	public String getMasterUrl() {
		return mMasterUrl;
	}
	public void setMasterUrl(String pMasterUrl) {
		mMasterUrl = pMasterUrl;
	}
	public String getMasterUsername() {
		return mMasterUsername;
	}
	public void setMasterUsername(String pMasterUserName) {
		mMasterUsername = pMasterUserName;
	}
	public char[] getMasterPassword() {
		return mMasterPassword;
	}
	public void setMasterPassword(char[] pMasterPassword) {
		mMasterPassword = pMasterPassword;
	}
	public String getWorkRepositoryName() {
		return mWorkRepositoryName;
	}
	public void setWorkRepositoryName(String pWorkRepositoryName) {
		mWorkRepositoryName = pWorkRepositoryName;
	}
	public String getOdiUsername() {
		return mOdiUsername;
	}
	public void setOdiUsername(String pOdiUsername) {
		mOdiUsername = pOdiUsername;
	}
	public char[] getOdiPassword() {
		return mOdiPassword;
	}
	public void setOdiPassword(char[] pOdiPassword) {
		mOdiPassword = pOdiPassword;
	}
	
    /**
     * Builds the master settings and the work settings, each with new default pooling attributes,
     * and locates the work repository by its name. It then creates the instance and binds the ODI
     * login to the calling thread only.
     */
    public OdiInstance createOdiInstance() {
		MasterRepositoryDbInfo masterInfo = new MasterRepositoryDbInfo(getMasterUrl(), getMasterDriver(),getMasterUsername(),getMasterPassword(), new PoolingAttributes());
		WorkRepositoryDbInfo workInfo = new WorkRepositoryDbInfo(getWorkRepositoryName(), new PoolingAttributes());
		OdiInstance odiInstance = OdiInstance.createInstance(new OdiInstanceConfig(masterInfo, workInfo));
		// If authentication throws a RuntimeException, the new instance is closed before the
		// exception is rethrown, so a failed login leaves no open instance behind.
		try {
			Authentication auth = odiInstance.getSecurityManager().createAuthentication(getOdiUsername(), getOdiPassword()); 
			odiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
		} catch (RuntimeException e) {
			odiInstance.close();
			throw e;
		}
		return odiInstance;
    }
}
