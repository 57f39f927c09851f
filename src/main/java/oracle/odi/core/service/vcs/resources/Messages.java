/*
 * Declares the fixed set of error message handles for the version-control service, each pairing a
 * constant name with a key string. Every constant is built through the private nested
 * MessageHandleImpl, which ties all of them to one bundle base name. Callers reach the handles
 * only as static fields, and all of them are created when the class is initialized. The key
 * strings are looked up in the messages bundle, not the vcs bundle that VcsRes reads.
 */
package oracle.odi.core.service.vcs.resources;

import oracle.odi.internal.util.MessageHandle;

/**
 * Abstract and with no members other than constants and the nested class, so it serves only as a
 * holder for the static handles and is never instantiated itself.
 */
public abstract class Messages
{
  /**
   * Each handle stores only its key; the text for that key must exist in the messages bundle named
   * below, since no fallback text is given here.
   */
  public static final MessageHandle VCS_ERR_CREATE_ADAPTER = new MessageHandleImpl("vcs.createAdapterFails");

  public static final MessageHandle VCS_INVALID_ADAPTER_TYPE = new MessageHandleImpl("vcs.invalidAdapterType");

  public static final MessageHandle VCS_INVALID_ADAPTER_CLASS = new MessageHandleImpl("vcs.invalidAdapterClass");

  public static final MessageHandle VCS_FAILED_TO_CREATE_DIRECTORY = new MessageHandleImpl("vcs.failedToCreateDir");

  /**
   * A handle's key string is independent of its constant name; code refers to the constant, so the
   * key can be renamed only together with the matching bundle entry.
   */
  public static final MessageHandle ODI_VCS_REPOSITORY_CONFIG_FAILED = new MessageHandleImpl("vcs.odivcsrepositoryconfigurationfailed"); 

  public static final MessageHandle WOKRING_FOLDER_DOES_NOT_EXIST = new MessageHandleImpl("vcs.workingfolderdoesnotexist"); 

  public static final MessageHandle FAILED_TO_CREATE_CHECKOUT_FOLDER = new MessageHandleImpl("vcs.checkoutsubfoldercreationfailed");

  public static final MessageHandle FAILED_TO_CREATE_COMMIT_FOLDER = new MessageHandleImpl("vcs.commitsubfoldercreationfailed");

  /**
   * This constant's name speaks of a working folder, but its key is
   * vcs.configFailed.mergeFolderNotExist, so callers get the text stored under that key.
   */
  public static final MessageHandle MERGE_WOKRING_FOLDER_DOES_NOT_EXIST = new MessageHandleImpl("vcs.configFailed.mergeFolderNotExist"); 

  /**
   * This constant uses the key vcs.configFailed.mergeFolderEmpty, which shares the configFailed
   * prefix with the merge folder handle just above.
   */
  public static final MessageHandle WORKING_FOLDER_EMPTY_OR_NULL = new MessageHandleImpl("vcs.configFailed.mergeFolderEmpty"); 

  public static final MessageHandle VCS_ERR_CHECK_PERMISSION = new MessageHandleImpl("vcs.errCheckPermission");

  public static final MessageHandle VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED = new MessageHandleImpl("vcs.operationFailedParentNotAdded");

  public static final MessageHandle VCS_OPERATION_FAILED_OBJECT_IS_NOT_ADDED = new MessageHandleImpl("vcs.operationFailedObjectNotAddedButHasVersionedChild");

  public static final MessageHandle VCS_OPERATION_NOT_SUPPORTED = new MessageHandleImpl("vcs.notSupportedOperation");

  public static final MessageHandle VCS_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_VCS = new MessageHandleImpl("vcs.operationfailedasobjectalreadyadded");

  public static final MessageHandle VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT = new MessageHandleImpl("vcs.operationfailedasuserlackspermissiononobject");
  
  public static final MessageHandle VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_PARENT_OBJECT = new MessageHandleImpl("vcs.operationfailedasuserlackspermissiononparentobject");
  
  public static final MessageHandle VCS_OPERATION_FAILED = new MessageHandleImpl("vcs.operationfailed");

  public static final MessageHandle VCS_DELETE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_VCS = new MessageHandleImpl("vcs.deletefailedobjectnotaddedtovcs");

  public static final MessageHandle VCS_DELETE_OBJECT_FAILED = new MessageHandleImpl("vcs.deleteobjectfailed");

  public static final MessageHandle VCS_OPERATION_ERR_OBJECT_IS_NOT_ADDED = new MessageHandleImpl("vcs.vcsoperationErrObjectNotAdded");

  public static final MessageHandle VCS_CREATEVERSION_FAILED_PARENT_IS_MODIFIED = new MessageHandleImpl("vcs.createVersionFailedParentModified");

  public static final MessageHandle VCS_SYNC_ERR_TARGET_NOT_FOUND = new MessageHandleImpl("vcs.moveSyncFailedTargetNF");

  public static final MessageHandle VCS_ERR_OBJECT_NAME_CONFLICT = new MessageHandleImpl("vcs.operFailedNameConflict");

  public static final MessageHandle VCS_ERR_SYNC_REQUIRED = new MessageHandleImpl("vcs.vcsErrSyncRequired");

  public static final MessageHandle VCS_HISTORY_PARAMETERS_ERR = new MessageHandleImpl("vcs.historyInvalidParameters");

  public static final MessageHandle VCS_ERR_NO_OBJECT_TO_CRATE_PARTIAL_TAG = new MessageHandleImpl("vcs.errNoObjectToCreatePartialTag");

  public static final MessageHandle VCS_NO_TRUNK = new MessageHandleImpl("vcs.trunkNotSupported");

  public static final MessageHandle VCS_DELETE_WORK_REPO_ARTIFACTS_FAILED = new MessageHandleImpl("vcs.deleteworkrepoartifactsfailed");

  public static final MessageHandle VCS_ERR_NO_OBJECT_TO_CRATE_TAG = new MessageHandleImpl("vcs.errNoObjectToCreateTag");

  public static final MessageHandle ODI_VCS_XML_CONFIG_FILE_NOT_FOUND = new MessageHandleImpl("vcs.odivcsxmlconfigfilenotfound");

  public static final MessageHandle ODI_VCS_CONFIGURATION_FAILED = new MessageHandleImpl("vcs.odivcsconfiguraionfailed");

  public static final MessageHandle ODI_VCS_DECONFIGURATION_FAILED = new MessageHandleImpl("vcs.odivcsdeconfiguraionfailed");

  /**
   * Keys here use mixed case, as with vcs.InvalidVcsConfigInfo; the bundle entry has to match this
   * exact spelling and case.
   */
  public static final MessageHandle VCS_ERROR_CONFIG_INFO_CANNOT_BE_NULL_OR_EMPTY = new MessageHandleImpl("vcs.InvalidVcsConfigInfo");

  public static final MessageHandle ERR_VALIDATE_LOCK_DATA = new MessageHandleImpl("vcs.lockFileValidationFailed");

  public static final MessageHandle ERR_IO_DISK_LOCK_FILE = new MessageHandleImpl("vcs.errIoDiskLockFile");

  public static final MessageHandle ODI_VCS_ERR_VCS_CONFIGURED_TO_DIFF_ODI_REPO = new MessageHandleImpl("vcs.vcsconfiguredtodifferentodirepo");

  public static final MessageHandle ODI_VCS_ERR_USER_NOT_VCS_ADMIN = new MessageHandleImpl("vcs.currentUserNotVcsAdmin");

  public static final MessageHandle ODI_NOT_CONFIGURED_WITH_VCS = new MessageHandleImpl("vcs.odiRepoNotConfiguredWithVCS");

  public static final MessageHandle ODI_REPOSITORY_IS_LOCKED_FOR_SYNC = new MessageHandleImpl("vcs.odiRepoIsLockedForSync");

  public static final MessageHandle ERR_UPDATING_LOCK_FILE = new MessageHandleImpl("vcs.lockFileUpdateFailed");

  public static final MessageHandle FAILED_TO_COMMIT_LOCK_FILE = new MessageHandleImpl("vcs.lockFileCommitFailed");

  public static final MessageHandle ODI_VCS_CHECKSUM_ERR = new MessageHandleImpl("vcs.checksumComputationFailed");

  public static final MessageHandle CONN_ERR_FAILED_TO_GET_MASTER_CONN = new MessageHandleImpl("vcs.failedtogetmasterrepoconn");

  public static final MessageHandle CONN_ERR_FAILED_TO_GET_WORK_CONN = new MessageHandleImpl("vcs.failedtogetworkrepoconn");

  /**
   * Several handles that deal with the VCS key file and the connection file follow, and each of
   * them is grouped by the prefix of its constant name, not by its key.
   */
  public static final MessageHandle INVALID_VCS_KEY = new MessageHandleImpl("vcs.invalidVcsKey"); 

  public static final MessageHandle ODI_VCS_ERR_WORK_REPO_NOT_EMPTY = new MessageHandleImpl("vcs.workRepoNotEmpty"); 

  public static final MessageHandle USER_LACKS_PARENT_OBJECT_PERMISSION = new MessageHandleImpl("vcs.parentobjectlackspermission"); 

  public static final MessageHandle ODI_VCS_VERSION_OPERATION_FAILED_NOT_FIRST_VERSION = new MessageHandleImpl("vcs.versionOperationFailed");

  public static final MessageHandle CONN_ERR_FAILED_TO_UPDATE_CONN_FILE = new MessageHandleImpl("vcs.errUpdateConnectionFile");

  public static final MessageHandle CONN_ERR_FAILED_TO_DELETE_IN_CONN_FILE = new MessageHandleImpl("vcs.errDeleteConnectionFile");

  public static final MessageHandle CONN_ERR_FAILED_TO_RETRIEVE_FROM_CONN_FILE = new MessageHandleImpl("vcs.errRetrieveConnectionFile");

  /**
   * Dotted keys such as vcs.wallet.persist.err are plain strings as well; the dots add no nesting
   * here, and the whole string has to be found as a single bundle key.
   */
  public static final MessageHandle CONN_ERR_WALLET_PERSIST = new MessageHandleImpl("vcs.wallet.persist.err");

  public static final MessageHandle CONN_ERR_GET_USER_NAME = new MessageHandleImpl("vcs.errGetOdiUserName");

  public static final MessageHandle CONN_ERR_GET_REPO_ID = new MessageHandleImpl("vcs.errGetOdiRepoId");

  public static final MessageHandle FAILED_TO_COMMIT_VCS_KEY_FILE = new MessageHandleImpl("vcs.failedtocommitvcskeyfile");

  public static final MessageHandle REPLACE_VCS_KEY_FAILED = new MessageHandleImpl("vcs.replaceVcsKeyFailed");

  public static final MessageHandle ERR_VALIDATE_VCS_KEY_FILE = new MessageHandleImpl("vcs.vcsKeyFileValidationFailed");

  public static final MessageHandle VCS_INVALID_TAG_NAME = new MessageHandleImpl("vcs.invalidTagName");

  public static final MessageHandle VCS_FAILED_TO_DELETE_WORK_REPO_OBJECTS = new MessageHandleImpl("vcs.failedtodeleteworkrepoobjs");

  /**
   * Connection test and wallet handles appear under both the ERR_CONN and CONN_ERR prefixes, so a
   * search by prefix alone can miss some of them.
   */
  public static final MessageHandle ERR_CONN_TEST_FAILED = new MessageHandleImpl("vcs.connection.test.failed");
  
  public static final MessageHandle CONN_ERR_WALLET_DELETE = new MessageHandleImpl("vcs.wallet.delete.err");
  
  public static final MessageHandle ERR_CONN_RETRIEVE_WALLET = new MessageHandleImpl("vcs.wallet.retrive.err");

  public static final MessageHandle FAILED_TO_GET_SERVER_CERTIFICATE = new MessageHandleImpl("vcs.failedtogetservercertificate");

  public static final MessageHandle ERR_LOCKING_VCS_REPOSITORY_BRANCH = new MessageHandleImpl("vcs.failedtolockvcsrepositorybranch");

  public static final MessageHandle ERR_UNLOCKING_VCS_REPOSITORY_BRANCH = new MessageHandleImpl("vcs.failedtounlockvcsrepositorybranch");

  public static final MessageHandle ERR_REGENERATING_SCEN = new MessageHandleImpl("vcs.failedtoregeneratescenario");

  /**
   * Private and static, so every handle of this type is created inside this class, and each one
   * reports the same bundle base name.
   */
  private static class MessageHandleImpl extends MessageHandle
  {
    /**
     * Pins the serialization version so that it is not worked out from the shape of the class.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * A package-qualified base name that ends in messages; entries for every key above must be
     * found under it.
     */
    private static final String BUNDLE_BASE_NAME =
      "oracle.odi.core.service.vcs.resources.messages";

    /**
     * Protected, but since the enclosing class is private, only the constant initializers above
     * call it, each passing one literal key.
     */
    protected MessageHandleImpl(final String pMessageKey)
    {
      // Hands the key to MessageHandle unchanged, with no check on whether the bundle holds it.
      super(pMessageKey);
    }

    /**
     * Overrides the protected hook inherited from MessageHandle, which is the single point where
     * these handles choose their bundle.
     */
    @Override
    protected String getBundleBaseName()
    {
      // Returns the shared constant, so all handles in this class give the same answer whatever
      // their key.
      return BUNDLE_BASE_NAME;
    }
  }
}
