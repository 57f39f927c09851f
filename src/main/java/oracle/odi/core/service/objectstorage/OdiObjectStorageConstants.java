/*
 * Holds shared string constants for object storage: connection property labels, the logger name, a
 * local temporary folder, identity endpoint pieces, operation names, status texts and the object
 * path separator.
 */
package oracle.odi.core.service.objectstorage;

import java.io.File;

public class OdiObjectStorageConstants {
  // Property Constants
  public static final String TENANT_OCID = "Tenant OCID";
  public static final String USER_OCID = "User OCID";
  public static final String TENANT_NAME = "Tenant Name";
  public static final String USER_NAME = "User Name";
  public static final String FINGERPRINT = "Fingerprint";
  public static final String PRIVATE_KEY = "Private Key";
  public static final String PRIVATE_KEY_PATH = "Private Key Path";
  public static final String PASSPHRASE = "Passphrase";
  public static final String REGION = "Region";
  public static final String SWIFT_PASSWORD = "Swift Password";

  public static final String OBJECT_STORAGE_LOGGER_NAME = "oracle.odi.core.service.objectstorage";
  /**
   * Computed once at class load from the user.home system property. separatorChar and separator
   * give the same character, so the path is user.home, then .odi, oracledi and objectstorage,
   * joined by the platform separator.
   */
  public static final String OBJECT_STORAGE_TMP_FOLDER = System.getProperty("user.home") + File.separatorChar
      + ".odi" + File.separator + "oracledi" + File.separator + "objectstorage";
  public static final String OBJECT_STORAGE_TMP_FOLDER_NAME = "objectstorage";
  /**
   * The prefix and suffix are kept apart, so a region text such as REGION_ID_FRANKFURT can be
   * placed between them.
   */
  public static final String API_ENDPOINT_PREFIX = "https://identity.";
  public static final String API_ENDPOINT_SUFFIX = ".oraclecloud.com";
  public static final String REGION_ID_FRANKFURT = "eu-frankfurt-1";
  public static final String PEM_FILE = "oci_api_key.pem";

  public static final String SRC_LOGICAL_SCHEMA = "Source logical schema";
  public static final String TRG_LOGICAL_SCHEMA = "Target logical schema";
  public static final String FILE_FILTER = "File filter";
  public static final String RETRY_ON_ERROR = "Retry on error";
  public static final String RETRY_INTERVAl = "Retry interval";

  public static final String OPERATION_UPLOAD = "ObjectStorageUpload";
  public static final String OPERATION_DOWNLOAD = "ObjectStorageDownload";
  public static final String OPERATION_LISTALLOBJECTS = "ObjectStorageListAllObjects";
  public static final String OPERATION_DELETE = "ObjectStorageDelete";
  public static final String FILE_STATUS_SUCCESS = "Success";
  public static final String FILE_ALREADY_EXISTS = "File already exists";

  public static final String OBJECT_STORAGE_SEPERATOR = "/";

}
