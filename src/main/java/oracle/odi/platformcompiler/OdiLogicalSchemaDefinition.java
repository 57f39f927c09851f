/*
 * Holds the connection and location settings of one logical schema: technology code, data server
 * and instance names, JDBC driver, URL, user and password, plus data and work schema and catalog.
 * Any of these may be null, and setters change them after construction. equals and hashCode both
 * cover all eleven fields, so two definitions count as the same key only when every value matches.
 * Changing a field while an instance sits in a hash-based collection changes its hash, so it
 * should not be mutated there.
 */
package oracle.odi.platformcompiler;

import java.util.Arrays;

import org.apache.commons.lang.ObjectUtils;

public class OdiLogicalSchemaDefinition {
	private String mTechnologyCode;
	private String mDataServerName;
	private String mServerInstanceName;
	private String mJdbcDriver;
	private String mJdbcUrl;
	private String mJdbcUser;
	/**
	 * The password array is stored and returned by reference, so later edits to it by a caller
	 * also change this object's equality and hash.
	 */
	private char[] mJdbcPass;
	private String mSchema;
	private String mCatalog;
	private String mWorkSchema;
	private String mWorkCatalog;

	public OdiLogicalSchemaDefinition(String pTechnologyCode,
			String pDataServerName, String pServerInstanceName,
			String pJdbcDriver, String pJdbcUrl, String pJdbcUser,
			char[] pJdbcPass, String pSchema, String pCatalog,
			String pWorkSchema, String pWorkCatalog) {
		mTechnologyCode = pTechnologyCode;
		mDataServerName = pDataServerName;
		mServerInstanceName = pServerInstanceName;
		mJdbcDriver = pJdbcDriver;
		mJdbcUrl = pJdbcUrl;
		mJdbcUser = pJdbcUser;
		mJdbcPass = pJdbcPass;
		mSchema = pSchema;
		mCatalog = pCatalog;
		mWorkSchema = pWorkSchema;
		mWorkCatalog = pWorkCatalog;
	}

	/**
	 * Fields are compared one by one with ObjectUtils.equals, where two nulls count as equal; a
	 * null or foreign argument fails the instanceof test and yields false.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof OdiLogicalSchemaDefinition) {
			OdiLogicalSchemaDefinition o = (OdiLogicalSchemaDefinition) obj;
			if (!ObjectUtils.equals(mCatalog, o.mCatalog)) {
				return false;
			}
			if (!ObjectUtils.equals(mDataServerName, o.mDataServerName)) {
				return false;
			}
			if (!ObjectUtils.equals(mJdbcDriver, o.mJdbcDriver)) {
				return false;
			}
			// Arrays.equals compares password contents, so two separate arrays holding the same
			// characters match, and two null arrays match too.
			if (!Arrays.equals(mJdbcPass, o.mJdbcPass)) {
				return false;
			}
			if (!ObjectUtils.equals(mJdbcUrl, o.mJdbcUrl)) {
				return false;
			}
			if (!ObjectUtils.equals(mJdbcUser, o.mJdbcUser)) {
				return false;
			}
			if (!ObjectUtils.equals(mSchema, o.mSchema)) {
				return false;
			}
			if (!ObjectUtils.equals(mServerInstanceName, o.mServerInstanceName)) {
				return false;
			}
			if (!ObjectUtils.equals(mTechnologyCode, o.mTechnologyCode)) {
				return false;
			}
			if (!ObjectUtils.equals(mWorkCatalog, o.mWorkCatalog)) {
				return false;
			}
			if (!ObjectUtils.equals(mWorkSchema, o.mWorkSchema)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Every field that equals checks is folded in with the usual multiply-by-31 step, keeping
	 * equal objects at equal hashes; int overflow simply wraps. Null fields add 0, so an instance
	 * with all fields null hashes to 0.
	 */
	public int hashCode() {
		int h = ObjectUtils.hashCode(mCatalog);
		h = 31 * h + ObjectUtils.hashCode(mDataServerName);
		h = 31 * h + ObjectUtils.hashCode(mJdbcDriver);
		h = 31 * h + Arrays.hashCode(mJdbcPass);
		h = 31 * h + ObjectUtils.hashCode(mJdbcUrl);
		h = 31 * h + ObjectUtils.hashCode(mJdbcUser);
		h = 31 * h + ObjectUtils.hashCode(mSchema);
		h = 31 * h + ObjectUtils.hashCode(mServerInstanceName);
		h = 31 * h + ObjectUtils.hashCode(mTechnologyCode);
		h = 31 * h + ObjectUtils.hashCode(mWorkCatalog);
		h = 31 * h + ObjectUtils.hashCode(mWorkSchema);
		return h;
	}

	public String getTechnologyCode() {
		return mTechnologyCode;
	}

	public void setTechnologyCode(String pTechnologyCode) {
		mTechnologyCode = pTechnologyCode;
	}

	public String getDataServerName() {
		return mDataServerName;
	}

	public void setDataServerName(String pDataServerName) {
		mDataServerName = pDataServerName;
	}

	public String getServerInstanceName() {
		return mServerInstanceName;
	}

	public void setServerInstanceName(String pServerInstanceName) {
		mServerInstanceName = pServerInstanceName;
	}

	public String getJdbcDriver() {
		return mJdbcDriver;
	}

	public void setJdbcDriver(String pJdbcDriver) {
		mJdbcDriver = pJdbcDriver;
	}

	public String getJdbcUrl() {
		return mJdbcUrl;
	}

	public void setJdbcUrl(String pJdbcUrl) {
		mJdbcUrl = pJdbcUrl;
	}

	public String getJdbcUser() {
		return mJdbcUser;
	}

	public void setJdbcUser(String pJdbcUser) {
		mJdbcUser = pJdbcUser;
	}

	public char[] getJdbcPass() {
		return mJdbcPass;
	}

	/**
	 * The given array itself is kept, not a copy.
	 */
	public void setJdbcPass(char[] pJdbcPass) {
		mJdbcPass = pJdbcPass;
	}

	public String getSchema() {
		return mSchema;
	}

	public void setSchema(String pSchema) {
		mSchema = pSchema;
	}

	public String getCatalog() {
		return mCatalog;
	}

	public void setCatalog(String pCatalog) {
		mCatalog = pCatalog;
	}

	public String getWorkSchema() {
		return mWorkSchema;
	}

	public void setWorkSchema(String pWorkSchema) {
		mWorkSchema = pWorkSchema;
	}

	public String getWorkCatalog() {
		return mWorkCatalog;
	}

	public void setWorkCatalog(String pWorkCatalog) {
		mWorkCatalog = pWorkCatalog;
	}
}
