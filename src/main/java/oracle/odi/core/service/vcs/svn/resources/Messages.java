/*
 * Builds a fixed set of user-facing message handles for the svn version-control service layer,
 * with each handle identified by a key string that begins with "svn.". Every public constant is
 * created once, when the class is initialized, through a private nested subclass. That subclass
 * overrides getBundleBaseName, so every handle reports the same bundle base name no matter which
 * key it holds. Callers use these shared static instances and cannot make their own, because the
 * only concrete subclass is private to this class.
 */
package oracle.odi.core.service.vcs.svn.resources;

import oracle.odi.internal.util.MessageHandle;

/**
 * Messages exposed to the user by service layer
 */
public abstract class Messages
{
  /**
   * Private and static, so no code outside Messages can construct one. Every constant below is
   * built through this type, which ties all of them to the single bundle base name declared here.
   */
  private static class MessageHandleImpl extends MessageHandle
  {
    /**
     * Sets the serialization version id of this subclass. If handles are serialized, keeping 1L
     * keeps earlier serialized forms readable while the class shape stays compatible, and changing
     * it makes them fail to deserialize.
     */
    private static final long   serialVersionUID = 1L;
    /**
     * Dotted name made of this class's package plus "messages". Every handle in the file reports
     * this one string, so renaming the package or the bundle without updating it would leave all
     * keys tied to the old name at once.
     */
    private static final String BUNDLE_BASE_NAME = "oracle.odi.core.service.vcs.svn.resources.messages";

    /**
     * Protected, but the enclosing class is private, so only Messages can call it. The key passes
     * to the base constructor unchanged, so the exact spelling and case written at each constant
     * is what the base class receives.
     */
    protected MessageHandleImpl( String pMessageKey )
    {
      super(pMessageKey);
    }

    /**
     * Returns the same constant for every instance regardless of its key. Adding a handle here
     * therefore cannot place its key in a different bundle; that would need another subclass.
     */
    @Override
    protected String getBundleBaseName()
    {
      return BUNDLE_BASE_NAME;
    }
  }

  /**
   * No two constants in this file share a key, so each handle maps to its own entry. A new
   * constant needs a key with identical spelling in the same bundle, because
   * "svn.authenticationFailed" and "svn.AuthenticationFailed" are different strings.
   */
  public static final MessageHandle SVN_AUTH_FAILED                                         = new MessageHandleImpl(
                                                                                                "svn.authenticationFailed");
  /**
   * Field names and keys follow no shared rule: SVN_NO_ENTRY_AT_PATH carries "svn.entryNotFound".
   * To find the text for a constant, search for its key string rather than for the field name.
   */
  public static final MessageHandle SVN_NO_ENTRY_AT_PATH                                    = new MessageHandleImpl(
                                                                                                "svn.entryNotFound");
  public static final MessageHandle SVN_OPERATION_FAILED                                    = new MessageHandleImpl(
                                                                                                "svn.operationFailed");
  /**
   * The key starts with a capital D, and it is distinct from "svn.fileNotFound" used by
   * SVN_FILE_NOT_FOUND further down. Changing the case of either key gives a different string and
   * would break its match with the bundle.
   */
  public static final MessageHandle SVN_DISK_FILE_NOT_FOUND                                 = new MessageHandleImpl(
                                                                                                "svn.DiskFileNotFound");
  /**
   * Pairs with SVN_ERROR_WRITING_FILE below. The two keys differ only in Reading versus Writing,
   * so a swapped choice at a call site still compiles but picks the other entry.
   */
  public static final MessageHandle SVN_ERROR_READING_FILE                                  = new MessageHandleImpl(
                                                                                                "svn.ioErrorReadingFile");
  public static final MessageHandle SVN_ADDALL_COUNT_DIFFER                                 = new MessageHandleImpl(
                                                                                                "svn.addAllCountDiffer");
  public static final MessageHandle SVN_REVISION_BEYOND_REPOREV                             = new MessageHandleImpl(
                                                                                                "svn.revisionBeyondRepoRev");
  public static final MessageHandle SVN_ERROR_WRITING_FILE                                  = new MessageHandleImpl(
                                                                                                "svn.ioErrorWritingFile");
  public static final MessageHandle SVN_ERR_CREATE_REPO                                     = new MessageHandleImpl(
                                                                                                "svn.createRepoFails");
  public static final MessageHandle SVN_COMMIT_FAILED                                       = new MessageHandleImpl(
                                                                                                "svn.commitFailed");
  public static final MessageHandle SVN_ERR_COPY_NO_SRC                                     = new MessageHandleImpl(
                                                                                                "svn.errCopyNoSrc");
  /**
   * Related to SVN_HISTORY_PARAMETER_LIMIT_ERR below and to SVN_HISTORY_FILTER_ERR at the end of
   * the file. Their keys take three different forms: "historyInvalidParameters",
   * "historyInvalidLimitParam" and the dotted "versionHistory.FilterErr".
   */
  public static final MessageHandle SVN_HISTORY_PARAMETERS_ERR                              = new MessageHandleImpl(
                                                                                                "svn.historyInvalidParameters");
  public static final MessageHandle SVN_HISTORY_PARAMETER_LIMIT_ERR                         = new MessageHandleImpl(
                                                                                                "svn.historyInvalidLimitParam");
  public static final MessageHandle SVN_FILE_NOT_FOUND                                      = new MessageHandleImpl(
                                                                                                "svn.fileNotFound");
  /**
   * The key keeps the upper-case "SVN" inside a camelCase word, and that exact case is part of the
   * key. The delete, rename and move groups each have their own not-configured handle with its own
   * key, separate from this general one.
   */
  public static final MessageHandle ODI_NOT_CONFIGURED_WITH_SVN                             = new MessageHandleImpl(
                                                                                                "svn.odiRepoNotConfiguredWithSVN");
  public static final MessageHandle SVN_WORKING_FOLDER_NOT_CONFIGURED                       = new MessageHandleImpl(
                                                                                                "svn.workingFolderNotConfigured");
  public static final MessageHandle SVN_ERR_PARENT_NOT_EXISTS                               = new MessageHandleImpl(
                                                                                                "svn.errParentNotExists");
  /**
   * Keys in this delete group and the add group that follows are written all in lower case. New
   * keys placed next to them should copy the existing strings character for character rather than
   * follow the field names.
   */
  public static final MessageHandle SVN_DELETE_OPERATION_FAILED_ODI_NOT_CONFIGURED_WITH_SVN = new MessageHandleImpl(
                                                                                                "svn.deletefailedodinotconfiguredwithsvn");
  public static final MessageHandle SVN_DELETE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN    = new MessageHandleImpl(
                                                                                                "svn.deletefailedobjectnotaddedtosvn");
  public static final MessageHandle SVN_DELETE_OPERATION_FAILED                             = new MessageHandleImpl(
                                                                                                "svn.deletefailedforobject");
  public static final MessageHandle SVN_DELETE_WORK_REPO_ARTIFACTS_FAILED                   = new MessageHandleImpl(
                                                                                                "svn.deleteworkrepoartifactsfailed");
  public static final MessageHandle ODI_SVN_CONFIGURATION_FAILED                            = new MessageHandleImpl(
                                                                                                "svn.odisvnconfigurationfailed");
  /**
   * The field name mentions an add failure, but the key "svn.objectlockedbydifferentuser" says
   * nothing about adding. Any other handle that reused this key would share its entry.
   */
  public static final MessageHandle SVN_ADD_FAILED_ODI_OBJECT_LOCKED_BY_DIFFERENT_USER      = new MessageHandleImpl(
                                                                                                "svn.objectlockedbydifferentuser");
  /**
   * "svn.userlacksaddpermission" is a prefix of "svn.userlacksaddpermissionforparent", used by
   * SVN_ADD_FAILED_PARENT_LACKS_PERMISSION. They are still two separate keys, because the whole
   * string identifies the entry.
   */
  public static final MessageHandle SVN_ADD_FAILED_USER_LACKS_PERMISSION_TO_ADD             = new MessageHandleImpl(
                                                                                                "svn.userlacksaddpermission");
  public static final MessageHandle SVN_ADD_FAILED_PARENT_CANNOT_BE_ADDED                   = new MessageHandleImpl(
                                                                                                "svn.addtosvnfailedforparent");
  public static final MessageHandle FAILED_TO_ADD_OBJECT_TO_SVN_REPO                        = new MessageHandleImpl(
                                                                                                "svn.failedtoaddobjecttosvnrepo");

  /**
   * From here the keys go back to camelCase. Neither the style of a key nor the blank-line
   * grouping in this file shows which operation raises a message.
   */
  public static final MessageHandle SVN_REPO_ALREADY_CONFIGURED                             = new MessageHandleImpl(
                                                                                                "svn.svnRepoAlreadyConfigured");
  public static final MessageHandle INVALID_REPO_OR_BRANCH                                  = new MessageHandleImpl(
                                                                                                "svn.invalidRepoOrBranch");
  /**
   * The four handles about the vcs key file use three name prefixes (none, FAILED_TO_ and ERR_),
   * while their keys share a "vcsKey" stem. Search by that stem to find the whole group in the
   * bundle.
   */
  public static final MessageHandle REPLACE_VCS_KEY_FAILED                                  = new MessageHandleImpl(
                                                                                                "svn.replaceVcsKeyFailed");
  public static final MessageHandle FAILED_TO_COMMIT_VCS_KEY_FILE                           = new MessageHandleImpl(
                                                                                                "svn.vcsKeyFileCommitFailed");
  public static final MessageHandle ERR_VALIDATE_VCS_KEY_FILE                               = new MessageHandleImpl(
                                                                                                "svn.vcsKeyFileValidationFailed");
  public static final MessageHandle ERR_IO_DISK_VCS_KEY_FILE                                = new MessageHandleImpl(
                                                                                                "svn.errIoDiskVcsKeyFile");
  /**
   * The field name says default structure, but the key reads "svn.errsvnprojectcreationfailed".
   * This is another place where the bundle entry cannot be found from the constant name.
   */
  public static final MessageHandle ERR_CREATE_DEFAULT_STRUCTURE_FAILED                     = new MessageHandleImpl(
                                                                                                "svn.errsvnprojectcreationfailed");
  public static final MessageHandle SVN_ADD_FAILED_CHILD_CANNOT_BE_ADDED                   = new MessageHandleImpl(
                                                                                                "svn.addtosvnfailedforchild");
  public static final MessageHandle SVN_ADD_FAILED_WORKING_FOLDER_NOT_CONFIGURED            = new MessageHandleImpl(
                                                                                                "svn.addtosvnfailedworkingfoldernotconfigured");
  /**
   * This add-all key and SVN_ADD_ALL_FAILED_USER_LACKS_PERMISSION_ON_OBJECT below include
   * "oneobject". SVN_ADD_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_SVN, for the single-object case,
   * has its own key without "addall" or "oneobject".
   */
  public static final MessageHandle SVN_ADD_ALL_FAILED_OBJECT_ALREADY_ADDED_TO_SVN          = new MessageHandleImpl(
                                                                                                "svn.addalltosvnfailedoneobjectalreadyaddedtosvn");
  public static final MessageHandle SVN_ADD_ALL_FAILED_USER_LACKS_PERMISSION_ON_OBJECT      = new MessageHandleImpl(
                                                                                                "svn.addalltosvnfaileduserlackspermissionononeobject");
  /**
   * The key contains a second dot, "addFailed.objExistsInSvn". Nothing in this file treats the dot
   * as structure; it is simply part of the string that must match the bundle.
   */
  public static final MessageHandle SVN_ADD_FAILED_DUPLICATE_ENTRY_EXISTS                   = new MessageHandleImpl(
                                                                                                "svn.addFailed.objExistsInSvn");
  /**
   * The rename group repeats the not-configured, permission and not-added cases used by delete and
   * move. Each case has its own key, so choosing a generic handle instead of a specific one
   * selects a different entry.
   */
  public static final MessageHandle SVN_RENAME_OPERATION_FAILED_WORKING_FOLDER_NOT_CONFIGURED = new MessageHandleImpl(
                                                                                                "svn.renamefailedworkingfoldernotconfigured");
  public static final MessageHandle SVN_RENAME_OPERATION_FAILED_ODI_NOT_CONFIGURED_WITH_SVN = new MessageHandleImpl(
                                                                                                "svn.renamefailedodinotconfiguredwithsvn");
  public static final MessageHandle SVN_RENAME_OPERATION_FAILED_USER_LACKS_WRITE_PERMISSION = new MessageHandleImpl(
                                                                                                "svn.renamefaileduserlackswritepermission");
  /**
   * The rename key reads "renamefailedobjectnoaddedtosvn", while the matching move key below reads
   * "movefailedobjectnotaddedtosvn". Copy each key exactly rather than deriving one from the
   * other.
   */
  public static final MessageHandle SVN_RENAME_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN     = new MessageHandleImpl(
                                                                                                "svn.renamefailedobjectnoaddedtosvn");
  public static final MessageHandle SVN_RENAME_OPERATION_FAILED                              = new MessageHandleImpl(
                                                                                                "svn.renameoperationfailed");
  public static final MessageHandle SVN_MOVE_OPERATION_FAILED_ODI_NOT_CONFIGURED_WITH_SVN   = new MessageHandleImpl(
                                                                                                "svn.movefailedodinotconfiguredwithsvn");
  public static final MessageHandle SVN_MOVE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN       = new MessageHandleImpl(
                                                                                                "svn.movefailedobjectnotaddedtosvn");
  public static final MessageHandle SVN_MOVE_OPERATION_FAILED                               = new MessageHandleImpl(
                                                                                                "svn.moveoperationfailed");
  /**
   * The CONN_ERR_ field prefix does not fix the key form. Only the four wallet handles and
   * CONN_ERR_REPO_INFO_NOT_STORED use "svn.connErr"; the others in the group use unrelated stems
   * such as "nullValueForParam" or "walletNotExist".
   */
  public static final MessageHandle CONN_ERR_CREATE_WALLET                                  = new MessageHandleImpl(
                                                                                                "svn.connErrCreateWallet");
  public static final MessageHandle CONN_ERR_SAVE_WALLET                                    = new MessageHandleImpl(
                                                                                                "svn.connErrSaveWallet");
  public static final MessageHandle CONN_ERR_RETRIEVE_WALLET                                = new MessageHandleImpl(
                                                                                                "svn.connErrRetrieveWallet");
  public static final MessageHandle CONN_ERR_DELETE_WALLET                                  = new MessageHandleImpl(
                                                                                                "svn.connErrDeleteWallet");
  public static final MessageHandle CONN_ERR_REPO_INFO_NOT_STORED                           = new MessageHandleImpl(
                                                                                                "svn.connErrRepoNotStored");
  /**
   * Two near-identical null-value handles with separate keys, "nullValueForParam" and
   * "invalidNullValue". Each resolves on its own, so merging them would mean changing both the
   * call sites and the bundle.
   */
  public static final MessageHandle CONN_ERR_NULL_VALUE_FOR_PARAM                           = new MessageHandleImpl(
                                                                                                "svn.nullValueForParam");
  public static final MessageHandle CONN_ERR_INVALID_NULL_VALUE                             = new MessageHandleImpl(
                                                                                                "svn.invalidNullValue");
  /**
   * The key's stem differs from the field name: CONN_ERR_SVN_INFO_EXISTS maps to
   * "svn.svnRepoInfoExistsInWallet", which adds Repo and Wallet.
   */
  public static final MessageHandle CONN_ERR_SVN_INFO_EXISTS                                = new MessageHandleImpl(
                                                                                                "svn.svnRepoInfoExistsInWallet");
  public static final MessageHandle CONN_ERR_GET_USER_NAME                                  = new MessageHandleImpl(
                                                                                                "svn.errGetOdiUserName");
  public static final MessageHandle CONN_ERR_GET_REPO_ID                                    = new MessageHandleImpl(
                                                                                                "svn.errGetOdiRepoId");
  public static final MessageHandle CONN_ERR_ADAPTER_CONNECTION_ERR                         = new MessageHandleImpl(
                                                                                                "svn.connectionToSvnFailed");
  public static final MessageHandle CONN_ERR_WALLET_NOT_EXISTS                              = new MessageHandleImpl(
                                                                                                "svn.walletNotExist");
  public static final MessageHandle CONN_ERR_SVN_CONFIG_NOT_MATCHING                        = new MessageHandleImpl(
                                                                                                "svn.configNotMatching");
  /**
   * These two handles sit with the connection group but do not use the CONN_ERR_ prefix. Their
   * keys use camelCase and all-lowercase forms respectively.
   */
  public static final MessageHandle INVALID_SVN_REPO_URL                                    = new MessageHandleImpl(
                                                                                                "svn.invalidRepoUrl");
  public static final MessageHandle FAILED_TO_GET_SERVER_CERTIFICATE                        = new MessageHandleImpl(
                                                                                                "svn.failedtogetservercertificate");

  public static final MessageHandle SVN_ADD_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_SVN   = new MessageHandleImpl(
                                                                                                "svn.addfailedobjectalreadyaddedtosvn");
  /**
   * In the restore group, key stems vary between "restoreFailed", "restoreErr",
   * "restoreDeletedErr" and "userlacksrestorepermission". A search for "restore" alone misses the
   * permission entry.
   */
  public static final MessageHandle SVN_RESTORE_FAILED_COMMON                               = new MessageHandleImpl(
                                                                                                "svn.restoreFailedCommon");
  public static final MessageHandle SVN_RESTORE_OPERATION_FAILED_WORKING_FOLDER_NOT_CONFIGURED = new MessageHandleImpl(
                                                                                                "svn.restoreFailedWorkingFolderNotConfigured");
  public static final MessageHandle SVN_RESTORE_ERR_SYNC_REQUIRED                           = new MessageHandleImpl(
                                                                                                "svn.restoreErrSyncRequired");
  public static final MessageHandle SVN_RESTORE_ERR_USER_LACKS_PERMISSION                   = new MessageHandleImpl(
                                                                                                "svn.userlacksrestorepermission");
  public static final MessageHandle SVN_RESTORE_ERR_OBJECT_EXIST                            = new MessageHandleImpl(
                                                                                                "svn.restoreDeletedErrObjectExist");
  /**
   * The field name says DEL_ERR, but the key is "svn.restoreFailedNameConflict", so it matches
   * neither "restoreErr" nor "restoreDeletedErr".
   */
  public static final MessageHandle SVN_RESTORE_DEL_ERR_OBJECT_NAME_CONFLICT                = new MessageHandleImpl(
                                                                                                "svn.restoreFailedNameConflict");
  /**
   * Three of the create-version keys use the short stem "createVer".
   * SVN_CREATEVERSION_FAILED_PARENT_IS_MODIFIED below spells out "createVersion", so a search for
   * either stem alone finds only part of the group.
   */
  public static final MessageHandle SVN_CREATEVERSION_FAILED_COMMON                         = new MessageHandleImpl(
                                                                                                "svn.createVerFailedCommon");
  public static final MessageHandle SVN_CREATEVERSION_NO_FIRST_VERSION                      = new MessageHandleImpl(
                                                                                                "svn.createVerNoFirstVersion");
  public static final MessageHandle SVN_CREATEVERSION_DENIED_FOR_CHILD                      = new MessageHandleImpl(
                                                                                                "svn.createVerDeniedForChild");
  public static final MessageHandle SVN_CREATEVERSION_FAILED_PARENT_IS_MODIFIED             = new MessageHandleImpl(
                                                                                                "svn.createVersionFailedParentModified");

  public static final MessageHandle SVN_POPULATE_ODI_REPO_OPERATION_FAILED                  = new MessageHandleImpl(
                                                                                                "svn.populateodirepofailed");
  public static final MessageHandle SVN_CONNECTION_NOT_AVAILABLE                            = new MessageHandleImpl(
                                                                                                "svn.connectionNotAvailable");
  public static final MessageHandle SVN_COPY_DESTINATION_PATH_EXISTS                        = new MessageHandleImpl(
                                                                                                "svn.copyDestPathExists");

  /**
   * The branch and tag handles share an "err" key prefix, except that SVN_ERR_TAG_IS_NOT_EMPTY
   * further down uses "svn.tagIsNotEmpty" without it.
   */
  public static final MessageHandle SVN_ERR_GETTING_ADAPTER                                 = new MessageHandleImpl(
                                                                                                "svn.errGettingAdapter");
  public static final MessageHandle SVN_ERR_BRANCH_NOT_FOUND                                = new MessageHandleImpl(
                                                                                                "svn.errBranchNotFound");
  public static final MessageHandle SVN_ERR_BRANCH_NOT_EMPTY                                = new MessageHandleImpl(
                                                                                                "svn.errBranchNotEmpty");
  public static final MessageHandle SVN_ERR_GETTING_BRANCH_TAG_NAMES                        = new MessageHandleImpl(
                                                                                                "svn.errGetBranchTagNames");
  public static final MessageHandle SVN_ERR_CREATING_BRANCH                                 = new MessageHandleImpl(
                                                                                                "svn.errCreateBranch");
  public static final MessageHandle SVN_ERR_CHECKOUT_TAG                                    = new MessageHandleImpl(
                                                                                                "svn.errCheckoutTag");
  public static final MessageHandle SVN_ERR_TAG_NOT_FOUND                                   = new MessageHandleImpl(
                                                                                                "svn.errTagNotFound");
  public static final MessageHandle SVN_ERR_TAG_IS_EMPTY                                    = new MessageHandleImpl(
                                                                                                "svn.errTagIsEmpty");
  /**
   * The field name says TAG, but the key says "Label" ("svn.errCreatePartialLabel"). The
   * neighbouring partial-tag key at SVN_ERR_NO_OBJECT_TO_CRATE_PARTIAL_TAG does use "Tag".
   */
  public static final MessageHandle SVN_ERR_CREATING_PARTIAL_TAG                            = new MessageHandleImpl(
                                                                                                "svn.errCreatePartialLabel");
  public static final MessageHandle SVN_ERR_EMPTY_TAG_NAME                                  = new MessageHandleImpl(
                                                                                                "svn.errEmptyTagName");
  /**
   * Use the field name exactly as written when referring to it. Its key spells the word out fully,
   * so the two strings do not match when searched.
   */
  public static final MessageHandle SVN_ERR_NO_OBJECT_TO_CRATE_PARTIAL_TAG                  = new MessageHandleImpl(
                                                                                                "svn.errNoObjectToCreatePartialTag");
  /**
   * In the sync group, two keys use a dotted "syncFailed." form, one uses "syncFailedCommon", and
   * SVN_SYNC_ERR_TARGET_NOT_FOUND uses "moveSyncFailedTargetNF". There is no single stem for the
   * group.
   */
  public static final MessageHandle SVN_SYNC_FAILED_COMMON                                  = new MessageHandleImpl(
                                                                                                "svn.syncFailedCommon");
  public static final MessageHandle SVN_SYNC_ERR_TARGET_NOT_FOUND                           = new MessageHandleImpl(
                                                                                                "svn.moveSyncFailedTargetNF");
  public static final MessageHandle SVN_SYNC_ERR_ADAPTER_COMMIT                             = new MessageHandleImpl(
                                                                                                "svn.syncFailed.adapterCommitErr");
  public static final MessageHandle SVN_SYNC_ERR_PARENT_NOT_ADDED                           = new MessageHandleImpl(
                                                                                                "svn.syncFailed.parentNotAdded");
  /**
   * This key and "svn.errTagIsEmpty" for SVN_ERR_TAG_IS_EMPTY differ by more than "Not": one key
   * lacks the "err" prefix. Picking between them at a call site selects opposite entries.
   */
  public static final MessageHandle SVN_ERR_TAG_IS_NOT_EMPTY                                = new MessageHandleImpl(
                                                                                                "svn.tagIsNotEmpty");
  public static final MessageHandle SVN_CREATE_FULL_TAG_OPERATION_FAILED                    = new MessageHandleImpl(
                                                                                                "svn.createFullTagOperationFailed");
  public static final MessageHandle SVN_ADD_FAILED_PARENT_LACKS_PERMISSION                  = new MessageHandleImpl(
                                                                                                "svn.userlacksaddpermissionforparent");
  /**
   * The history and tree permission keys differ only in "history" versus "tree" inside an
   * otherwise all-lowercase string. SVN_VERSION_HISTORY_ERR_COMMON below switches back to
   * camelCase.
   */
  public static final MessageHandle SVN_VERSION_HISTORY_ERR_USER_LACKS_PERMISSION           = new MessageHandleImpl(
                                                                                                "svn.userlacksversionhistorypermission");
  public static final MessageHandle SVN_VERSION_TREE_ERR_USER_LACKS_PERMISSION              = new MessageHandleImpl(
                                                                                                "svn.userlacksversiontreepermission");

  public static final MessageHandle SVN_VERSION_HISTORY_ERR_COMMON                          = new MessageHandleImpl(
                                                                                                "svn.versionHistoryFailed");


  /**
   * The last handle uses a dotted key like the sync group. It is built through the same private
   * subclass as every other constant, so it shares the one bundle base name.
   */
  public static final MessageHandle SVN_HISTORY_FILTER_ERR          = new MessageHandleImpl(
                                                                        "svn.versionHistory.FilterErr");
}
