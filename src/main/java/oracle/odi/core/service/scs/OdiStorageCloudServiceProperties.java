package oracle.odi.core.service.scs;

/**
 * The properties used in different storage cloud services
 * 
 *
 */
public class OdiStorageCloudServiceProperties {
	/**
	 * Plain holder for one transfer; nothing here validates values, so callers decide defaults and
	 * ranges.
	 */
	private String mTgtLSchema;
	private String mSrcLSchema;
	private String mFilesNameFilter;
	private int mRetryOnError;
	private long mRetrySec;
	/**
	 * Keys are kept as char arrays and stored by reference, so a caller changing the array
	 * afterwards changes what this object holds.
	 */
	private char[] mEncryptKey;
	private long mSplitSize;
	private boolean mOverwrite;
	private char[] mDecryptKey;

	/**
	 * @return the tgtLSchema
	 */
	public String getTargetLSchema() {
		return mTgtLSchema;
	}

	/**
	 * @param TgtLSchema
	 *            the TgtLSchema to set
	 */
	public void setTargetLSchema(String TgtLSchema) {
		this.mTgtLSchema = TgtLSchema;
	}

	/**
	 * @return the srcLSchema
	 */
	public String getSrcLSchema() {
		return mSrcLSchema;
	}

	/**
	 * @param SrcLSchema
	 *            the SrcLSchema to set
	 */
	public void setSrcLSchema(String SrcLSchema) {
		this.mSrcLSchema = SrcLSchema;
	}

	/**
	 * @return the filesNameFilter
	 */
	public String getFilesNameFilter() {
		return mFilesNameFilter;
	}

	/**
	 * @param FilesNameFilter
	 *            the FilesNameFilter to set
	 */
	public void setFilesNameFilter(String FilesNameFilter) {
		this.mFilesNameFilter = FilesNameFilter;
	}

	/**
	 * @return the retryOnError
	 */
	public int getRetryOnError() {
		return mRetryOnError;
	}

	/**
	 * @param RetryOnError
	 *            the RetryOnError to set
	 */
	public void setRetryOnError(int RetryOnError) {
		this.mRetryOnError = RetryOnError;
	}

	/**
	 * @return the retrySec
	 */
	public long getRetryIntervalSeconds() {
		return mRetrySec;
	}

	/**
	 * @param RetrySec
	 *            the RetrySec to set
	 */
	public void setRetryIntervalSeconds(long RetrySec) {
		this.mRetrySec = RetrySec;
	}

	public char[] getEncryptKey() {
		return mEncryptKey;
	}

	public void setEncryptKey(char[] EncryptKey) {
		this.mEncryptKey = EncryptKey;
	}

	/**
	 * @return the splitSize
	 */
	public long getSplitSize() {
		return mSplitSize;
	}

	/**
	 * @param splitSize
	 *            the splitSize to set
	 */
	public void setSplitSize(long splitSize) {
		this.mSplitSize = splitSize;
	}

	public boolean isOverwrite() {
		return mOverwrite;
	}

	public void setOverwrite(boolean mOverwrite) {
		this.mOverwrite = mOverwrite;
	}

	public void setDecryptKey(char[] key) {
		this.mDecryptKey = key;
	}

	public char[] getDecryptKey() {
		return mDecryptKey;
	}

	/**
	 * The keys are left out of the text, so logging this object does not print key material.
	 */
	@Override
	public String toString() {
		return "OdiStorageCloudServiceProperties [srcLogicalSchema="
				+ this.mSrcLSchema + ", trgLogicalSchema=" + this.mTgtLSchema
				+ ", fileFilter=" + this.mFilesNameFilter + ", overwrite="
				+ this.mOverwrite + ", retryOnError=" + this.mRetryOnError
				+ ", retryIntervalSeconds=" + this.mRetrySec
				+ ", getSrcLogicalSchema()=" + this.getSrcLSchema()
				+ ", getTrgLogicalSchema()=" + this.getTargetLSchema()
				+ ", getFileFilter()=" + this.getFilesNameFilter()
				+ ", isOverwrite()=" + this.isOverwrite()
				+ ", getRetryOnError()=" + this.getRetryOnError()
				+ ", getRetryIntervalSeconds()=" + this.getRetryIntervalSeconds()
				+ ", getClass()=" + this.getClass() + ", hashCode()="
				+ this.hashCode() + ", toString()=" + super.toString() + "]";
	}

	/**
	 * Separate from the container type taken by createContainer in the service interface, which
	 * uses the helper's enum instead.
	 */
	public static enum StorageContainerType {

		STANDARD, ARCHIVE
	}

}
