/*
 * Shared string constants for the storage cloud service: display labels for connection and
 * operation parameters, temporary folder and separator names, operation identifiers and the local
 * configuration location.
 */
package oracle.odi.core.service.scs.generic.constants;

import java.io.File;

public class OdiStorageCloudServiceConstants {

	public static final String SCS_LOGGER_NAME = "oracle.odi.core.service.scs";

	public static final String USER_NAME = "User Name";
	public static final String SERVICE_URL = "Service Url";
	public static final String SERVICE_NAME = "Service Name";
	public static final String IDENTITY_DOMAIN = "Identity Domain";
	public static final String PASSWORD = "Password";

	public static final String SRC_LOGICAL_SCHEMA = "Source Logical Schema";
	public static final String TGT_LOGICAL_SCHEMA = "Target Logical Schema";
	public static final String FILE_FILTER = "File filter";

	public static final String RETRY_ON_ERROR = "Retry on error";
	public static final String RETRY_INTERVAl = "Retry interval";

	public static final String ENCRYPT_KEY = "Encryption Key";
	public static final String DECRYPT_KEY = "Decryption Key";

	public static final String STORAGE_CS_SERVICE_NAME = "Storage";
	public static final String STORAGE_CS_TMP_FOLDER_NAME = "storagecs";
	/**
	 * Fixed to a forward slash, unlike the File-based separators used for the local path below.
	 */
	public static final String STORAGE_CS_SEPERATOR = "/";
	/**
	 * Resolved once at class load from the user.home system property, giving
	 * home/.odi/oracledi/storagecs with platform separators; later changes to user.home are not
	 * seen.
	 */
	public static final String ODI_SCS_CONFIG_FILE_PATH = System.getProperty("user.home") + File.separatorChar + ".odi"
			+ File.separator + "oracledi" + File.separator + "storagecs";
	public static final String SCS_KEYSTORE_FILE = "SCSKeystore.jks";

	// Operations
	public static final String OPERATION_DELETE = "StorageCSDelete";
	public static final String OPERATION_UPLOAD = "StorageCSUpload";
	public static final String OPERATION_DOWNLOAD = "StorageCSDownload";
}
