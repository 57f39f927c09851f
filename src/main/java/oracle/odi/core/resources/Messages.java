/*
 * Defines a fixed catalogue of message handles as public static fields, each built once during
 * class initialisation from a dotted key string that the handle keeps. Every field is an instance
 * of the private nested MessageHandleImpl, which passes its key unchanged to MessageHandle and
 * reports one bundle base name, so all handles here are tied to the same messages bundle. No field
 * reads another, so the handles do not depend on each other. Apart from the fields declared
 * without final, the class holds no state that can change after initialisation, and it formats no
 * text itself.
 */
package oracle.odi.core.resources;

import oracle.odi.internal.util.MessageHandle;

/**
 * Abstract and without instance members, so the handles are read through the class name; a
 * subclass would share these same static fields rather than get copies of them.
 */
public abstract class Messages {
  /**
   * The field name and the key string are independent of each other: renaming the field leaves the
   * handle's key unchanged, and changing the key changes which bundle entry the handle refers to.
   * This handle and the _AS_GLOBAL variant below carry different keys.
   */
  public static final MessageHandle ERR_SECURITY_AUTHENTICATION_HAS_BEEN_BOUNDED =
      new MessageHandleImpl("security.authenticationHasBeenBounded");

  /**
   * Handles keyed under the repository prefix are spread through the class rather than kept
   * together, so searching by key prefix is more reliable than reading a single block.
   */
  public static final MessageHandle ERR_REPOSITORY_STATUS_ISNT_OK =
      new MessageHandleImpl("repository.statusIsntOk");

  /**
   * Kept apart from ERR_REPOSITORY_CANNOT_LOAD_DRIVER_FOR_WORK_REPOSITORY, which carries its own
   * key; code that needs the work-repository wording must use that handle instead.
   */
  public static final MessageHandle ERR_REPOSITORY_CANNOT_LOAD_DRIVER =
      new MessageHandleImpl("repository.cannotLoadDriver");

  public static final MessageHandle ERR_REPOSITORY_CANNOT_FIND_TECHNO =
      new MessageHandleImpl("repository.technoMissing");

  /**
   * Although the field name has no REPOSITORY segment, its key sits under the repository prefix;
   * the key, not the field name, decides which entry the handle refers to.
   */
  public static final MessageHandle ERR_NON_SPECIAL_DRIVER =
      new MessageHandleImpl("repository.nonSpecialDriver");

  public static final MessageHandle ERR_SECURITY_UNABLE_TO_LOAD_USER =
      new MessageHandleImpl("security.unableToLoadUser");

  /**
   * Used under this exact key string; renaming the field is safe for callers that read the key,
   * but editing the literal breaks the link to its bundle entry.
   */
  public static final MessageHandle ERR_SECURITY_UNABLE_TO_RETRIEVE_GUID =
      new MessageHandleImpl("security.unableToRetireveGUID");

  public static final MessageHandle ERR_REPOSITORY_WRONG_VERSION =
      new MessageHandleImpl("repository.wrongVersion");

  public static final MessageHandle ERR_SECURITY_AUTHENTICATION_IS_NEEDED =
      new MessageHandleImpl("security.authenticationIsNeeded");

  public static final MessageHandle ERR_SECURITY_SET_AUTHENTICATION_WRONG =
      new MessageHandleImpl("security.setAuthenticationWrong");

  public static final MessageHandle ERR_SECURITY_ID_IS_NOT_FOUND =
      new MessageHandleImpl("security.idIsNotFound");

  /**
   * The only handle whose key uses the ess prefix.
   */
  public static final MessageHandle ERR_ESS_COULDNT_GET_SESSION =
      new MessageHandleImpl("ess.couldntGetSession");

  /**
   * One of six handles under the configuration prefix, together with nameMustBeNonNull,
   * parameterMustBePositive, unableToCreateProvider, generalUnableToCreateProvider and
   * uncategorizedException.
   */
  public static final MessageHandle ERR_CONFIGURATION_LOCAL_REPOSITORY_TABLE_IS_EMPTY =
      new MessageHandleImpl("configuration.localRepositoryTableIsEmpty");

  /**
   * A separate handle from ERR_SECURITY_USER_HAS_DIFFERENT_GUID further down; the two keys differ,
   * so switching one for the other changes the entry that is reported.
   */
  public static final MessageHandle ERR_SECURITY_USER_HAS_DIFFERENT_GUID_IN_ODI_AND_EXTERNAL_STORE =
      new MessageHandleImpl("security.userHasDifferentGuidInOdiAndExternalStore");

  /**
   * The only handle whose key uses the internal prefix.
   */
  public static final MessageHandle ERR_INTERNAL_MAX_SEQUENCE_VALUE =
      new MessageHandleImpl("internal.maxSequenceValue");

  /**
   * The repositoryAccess keys include both a specific errorWhileAccessing and a
   * generalErrorWhileAccessing form, as well as this uncategorized one, so each level of detail
   * has its own entry.
   */
  public static final MessageHandle ERR_REPOSITORY_ACCESS_UNCATEGORIZED_EXCEPTION =
      new MessageHandleImpl("repositoryAccess.uncategorizedException");

  public static final MessageHandle ERR_REPOSITORY_ACCESS_ERROR_WHILE_ACCESSING =
      new MessageHandleImpl("repositoryAccess.errorWhileAccessing");

  public static final MessageHandle ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING =
      new MessageHandleImpl("repositoryAccess.generalErrorWhileAccessing");

  /**
   * Keyed under repository, not repositoryAccess; these two prefixes are different strings and are
   * kept as separate groups.
   */
  public static final MessageHandle ERR_REPOSITORY_WORK_ISNT_BOUND =
      new MessageHandleImpl("repository.workIsntBound");

  public static final MessageHandle ERR_SECURITY_NO_AUTHENTICATION_IS_SET =
      new MessageHandleImpl("security.noAuthenticationIsSet");

  /**
   * Paired in the configuration group with ERR_CONFIGURATION_PARAMETER_MUST_BE_POSITIVE; the two
   * checks have separate keys and do not share an entry.
   */
  public static final MessageHandle ERR_CONFIGURATION_NAME_MUST_BE_NON_NULL =
      new MessageHandleImpl("configuration.nameMustBeNonNull");

  public static final MessageHandle ERR_ODI_INSTANCE_IS_CLOSED =
      new MessageHandleImpl("odiInstance.isClosed");

  /**
   * Distinct from ERR_SECURITY_AUTHENTICATION_HAS_BEEN_BOUNDED; code that tells the two binding
   * cases apart picks between these handles.
   */
  public static final MessageHandle ERR_SECURITY_AUTHENTICATION_HAS_BEEN_BOUNDED_AS_GLOBAL =
      new MessageHandleImpl("security.authenticationHasBeenBoundedAsGlobal");

  public static final MessageHandle ERR_SECURITY_UNABLE_TO_GET_ID =
      new MessageHandleImpl("security.unableToGetId");

  /**
   * ERR_SECURITY_AUTHENTICATION_IS_MISSED, declared further down, has a different key, so this
   * thread-specific handle and that one are not interchangeable.
   */
  public static final MessageHandle ERR_SECURITY_THREAD_AUTHENTICATION_IS_MISSED =
      new MessageHandleImpl("security.threadAuthenticationIsMissed");

  public static final MessageHandle ERR_CONFIGURATION_PARAMETER_MUST_BE_POSITIVE =
      new MessageHandleImpl("configuration.parameterMustBePositive");

  /**
   * The only handle whose key uses the connection prefix.
   */
  public static final MessageHandle ERR_CONNECTION_CANNOT_CREATE_DATA_SOURCE =
      new MessageHandleImpl("connection.cannotCreateDataSource");

  public static final MessageHandle ERR_CONFIGURATION_UNABLE_TO_CREATE_PROVIDER =
      new MessageHandleImpl("configuration.unableToCreateProvider");

  /**
   * Sits beside ERR_CONFIGURATION_UNABLE_TO_CREATE_PROVIDER; like other general variants in this
   * class, it has its own key rather than reusing the specific one.
   */
  public static final MessageHandle ERR_CONFIGURATION_GENERAL_UNABLE_TO_CREATE_PROVIDER =
      new MessageHandleImpl("configuration.generalUnableToCreateProvider");

  public static final MessageHandle ERR_REPOSITORY_ACCESS_ENTITY_CANNOT_BE_REMOVED =
      new MessageHandleImpl("repositoryAccess.entityCannotBeRemoved");

  public static final MessageHandle ERR_SECURITY_USER_ISNT_REGISTRED =
      new MessageHandleImpl("security.userIsntRegistred");

  public static final MessageHandle ERR_SECURITY_AUTHENTICATION_IS_MISSED =
      new MessageHandleImpl("security.authenticationIsMissed");

  public static final MessageHandle ERR_SECURITY_LEAK_OF_PERMISSIONS =
      new MessageHandleImpl("security.leakOfPermissions");

  public static final MessageHandle ERR_SECURITY_INVALID_USER_FROM_EXTERNAL_STORE =
      new MessageHandleImpl("security.invalidUserFromExternalStore");

  public static final MessageHandle ERR_SECURITY_PERMISSION_IS_DENIED_FOR_ENTITY =
      new MessageHandleImpl("security.permissionIsDeniedForEntity");

  /**
   * Its key uses underscores where the keys around it use camel case; the string is taken as
   * written, so it must stay in exactly this form.
   */
  public static final MessageHandle ERR_SECURITY_CANNOT_DELETE_LAST_SUPERVISOR =
      new MessageHandleImpl("security.cannot_delete_last_supervisor");

  public static final MessageHandle ERR_REPOSITORY_URL_WAS_NOT_ACCEPTED =
      new MessageHandleImpl("repository.urlWasNotAccepted");

  public static final MessageHandle ERR_REPOSITORY_CANNOT_LOAD_DRIVER_FOR_WORK_REPOSITORY =
      new MessageHandleImpl("repository.cannotLoadDriverForWorkRepository");

  public static final MessageHandle ERR_SECURITY_NO_GLOBAL_AUTHENTICATION =
      new MessageHandleImpl("security.noGlobalAuthentication");

  public static final MessageHandle ERR_SECURITY_READ_PERMISSION =
      new MessageHandleImpl("security.readPermission");

  /**
   * Three password-change handles, for an external user, for a user name and for an external user
   * name, each carry their own key; choosing among them is left to the caller.
   */
  public static final MessageHandle ERR_SECURITY_CANNOT_CHANGE_PASSWORD_FOR_EXTERNAL_USER =
      new MessageHandleImpl("security.cannotChangePasswordForExternalUser");

  public static final MessageHandle ERR_SECURITY_WRONG_USER_ROLE =
      new MessageHandleImpl("security.wrongUserRole");

  public static final MessageHandle ERR_REPOSITORY_ACCESS_ENTITY_CANNOT_BE_MERGED =
      new MessageHandleImpl("repositoryAccess.entityCannotBeMerged");

  public static final MessageHandle ERR_ODI_INSTANCLE_LIMITED_PERSISTENCE_SUPPORT =
      new MessageHandleImpl("odiInstancle.limitedPersistenceSupport");

  public static final MessageHandle ERR_SECURITY_CANNOT_CHANGE_PASSWORD_FOR_USER_NAME =
      new MessageHandleImpl("security.cannotChangePasswordForUserName");

  public static final MessageHandle ERR_SECURITY_USER_HAS_DIFFERENT_GUID =
      new MessageHandleImpl("security.userHasDifferentGuid");

  public static final MessageHandle ERR_SECURITY_CANNOT_CHANGE_PASSWORD_FOR_EXTERNAL_USER_NAME =
      new MessageHandleImpl("security.cannotChangePasswordForExternalUserName");

  public static final MessageHandle ERR_CONFIGURATION_UNCATEGORIZED_EXCEPTION =
      new MessageHandleImpl("configuration.uncategorizedException");

  public static final MessageHandle ERR_SECURITY_CREDENTIAL_EXISTS =
      new MessageHandleImpl("security.credentialExists");

  /**
   * The field name says REPOSITORY_ACCESS, but the key sits under the transaction prefix, so the
   * entry comes from the transaction group.
   */
  public static final MessageHandle ERR_REPOSITORY_ACCESS_ACTIVE_TRANSACTION_IS_REQUIRED =
      new MessageHandleImpl("transaction.activeTransactionIsRequired");

  public static final MessageHandle ERR_SECURITY_PERMISSION_IS_DENIED =
      new MessageHandleImpl("security.permissionIsDenied");

  public static final MessageHandle ERR_REPOSITORY_TYPE_MISMATCH =
      new MessageHandleImpl("repository.typeMismatch");

  /**
   * Separate from ERR_TRANSACTION_CANT_BE_CREATED, declared later; both keys are under the
   * transaction prefix but are distinct strings.
   */
  public static final MessageHandle ERR_TRANSACTION_CANNOT_CREATE_TRANSACTION =
      new MessageHandleImpl("transaction.cannotCreateTransaction");

  public static final MessageHandle ERR_REPOSITORY_ACCESS_UNABLE_TO_CREATE_CONNECTION =
      new MessageHandleImpl("repositoryAccess.unableToCreateConnection");

  public static final MessageHandle ERR_SECURITY_USER_HAS_NO_PROFILE =
      new MessageHandleImpl("security.userHasNoProfile");

  public static final MessageHandle ERR_SECURITY_WRONG_API_USAGE =
      new MessageHandleImpl("security.wrongApiUsage");

  /**
   * ERR_TRANSACTION_GENERAL_ILLEGAL_STATE has its own key, so the specific and the general
   * illegal-state cases stay separate.
   */
  public static final MessageHandle ERR_TRANSACTION_ILLEGAL_STATE =
      new MessageHandleImpl("transaction.illegalState");

  public static final MessageHandle ERR_SECURITY_IMPOSSIBLE_TO_CONNECT_TO_JPS_MBEAN =
      new MessageHandleImpl("security.impossibleToConnectToJPSMBean");

  public static final MessageHandle ERR_REPOSITORY_ACCESS_INVALID_FINDER_CLASS =
      new MessageHandleImpl("repositoryAccess.invalidFinderClass");

  public static final MessageHandle ERR_SECURITY_OPERATION_IS_NOT_GRANTED =
      new MessageHandleImpl("security.operationIsNotGranted");

  public static final MessageHandle ERR_SECURITY_USER_IS_INACTIVE =
      new MessageHandleImpl("security.userIsInactive");

  /**
   * The general form of ERR_SECURITY_WRONG_API_USAGE, with its own key, matching the
   * specific/general pairs used elsewhere in the class.
   */
  public static final MessageHandle ERR_SECURITY_GENERAL_WRONG_API_USAGE =
      new MessageHandleImpl("security.generalWrongApiUsage");

  public static final MessageHandle ERR_SECURITY_INVALID_EXTERNAL_AUTHENTICATION =
      new MessageHandleImpl("security.invalidExteranlAuthentication");

  public static final MessageHandle ERR_SECURITY_PASSWORD_POLICY_IS_NOT_MATCHED =
      new MessageHandleImpl("security.passwordPolicyIsNotMatched");

  public static final MessageHandle ERR_SECURITY_PASSWORD_POLICY_DIFF_IS_NOT_MATCHED =
      new MessageHandleImpl("security.passwordPolicyPwdDiffIsNotMatched");

  public static final MessageHandle ERR_SECURITY_USER_ACCOUNT_EXPIRED =
      new MessageHandleImpl("security.userAccountExpired");

  public static final MessageHandle ERR_SECURITY_UNEXPECTED_NULL_VALUE_IN_PORT =
      new MessageHandleImpl("security.unexpectedNullValueInPort");

  public static final MessageHandle ERR_SECURITY_UNCATEGORIZED_EXCEPTION =
      new MessageHandleImpl("security.uncategorizedException");

  public static final MessageHandle ERR_SECURITY_CSF_ACCESSOR_IS_UNAVAILABLE =
      new MessageHandleImpl("security.csfAccessorIsUnavailable");

  public static final MessageHandle ERR_REPOSITORY_ACCESS_INSTANCE_ISNT_CONNECTED =
      new MessageHandleImpl("repositoryAccess.instanceIsntConnected");

  public static final MessageHandle ERR_REPOSITORY_ACCESS_CONTEXT_WASNT_FOUND =
      new MessageHandleImpl("repositoryAccess.contextWasntFound");

  public static final MessageHandle ERR_SECURITY_INVALID_PASSWORD =
      new MessageHandleImpl("security.invalidPassword");

  /**
   * Named in mixed case, unlike the upper-case fields around it; callers must use exactly this
   * name, because Java field names are case-sensitive.
   */
  public static final MessageHandle UserActivityPurged =
      new MessageHandleImpl("security.userActivityPurged");

  /**
   * The field name mentions the repository, but the key is under the security prefix;
   * ERR_WRONG_APP_REPOSITORY_EXTERNAL follows the same pattern with its own key.
   */
  public static final MessageHandle ERR_WRONG_APP_REPOSITORY =
      new MessageHandleImpl("security.invalidRepository");

  public static final MessageHandle ERR_WRONG_GRANTEE =
      new MessageHandleImpl("security.wrongGrantee");

  public static final MessageHandle ERR_OGG_USE_ONLY =
      new MessageHandleImpl("security.oggUseOnly");

  public static final MessageHandle ERR_WRONG_APP_REPOSITORY_EXTERNAL =
      new MessageHandleImpl("security.invalidExternalRepository");

  /**
   * Keyed under repositoryAccess, like ERR_REPOSITORY_ACCESS_CONTEXT_WASNT_FOUND, but with a
   * different key.
   */
  public static final MessageHandle ERR_REPOSITORY_ACCESS_WORK_WASNT_FOUND =
      new MessageHandleImpl("repositoryAccess.workRepositoryWasntFound");

  public static final MessageHandle ERR_SECURITY_USER_PASSWORD_EXPIRED =
      new MessageHandleImpl("security.userPasswordExpired");

  public static final MessageHandle ERR_SECURITY_USER_ISNT_SUPERVISOR =
      new MessageHandleImpl("security.userIsntSupervisor");

  /**
   * Transaction handles from here through ERR_TRANSACTION_UNCATEGORIZED_EXCEPTION each have a
   * separate key under the transaction prefix.
   */
  public static final MessageHandle ERR_TRANSACTION_GENERAL_ILLEGAL_STATE =
      new MessageHandleImpl("transaction.generalIllegalState");

  public static final MessageHandle ERR_TRANSACTION_WRONG_API_USAGE =
      new MessageHandleImpl("transaction.wrongApiUsage");

  public static final MessageHandle ERR_TRANSACTION_UNEXPECTED_ROLLBACK =
      new MessageHandleImpl("transaction.unexceptedRollback");

  public static final MessageHandle ERR_TRANSACTION_CANT_BE_CREATED =
      new MessageHandleImpl("transaction.cantBeCreated");

  public static final MessageHandle ERR_TRANSACTION_UNCATEGORIZED_EXCEPTION =
      new MessageHandleImpl("transaction.uncategorizedException");

  public static final MessageHandle ERR_SECURITY_ERROR_PASSWORD_CHANGE =
      new MessageHandleImpl("security.errorPasswordChange");

  public static final MessageHandle ERR_REPOSITORY_ACCESS_ENTITY_MANAGER_HAD_BEEN_CLOSED =
      new MessageHandleImpl("repositoryAccess.entityManagerHasBeenClosed");

  /**
   * The WARN_ fields begin here; their keys use the dms.common and dms.agent prefixes. The WARN_
   * prefix appears only in field names and is not part of the key.
   */
  public static final MessageHandle WARN_DMS_COMMON_CONFIG_CANTLOCMONCFGFILE =
      new MessageHandleImpl("dms.common.config.cantLocMonCfgFile");

  /**
   * The 2 suffix on both the field and the key makes this a separate entry from
   * WARN_DMS_COMMON_CONFIG_CANTLOCMONCFGFILE.
   */
  public static final MessageHandle WARN_DMS_COMMON_CONFIG_CANTLOCMONCFGFILE2 =
      new MessageHandleImpl("dms.common.config.cantLocMonCfgFile2");

  public static final MessageHandle WARN_DMS_COMMON_CONFIG_CANTACCESSMONCFGFILE =
      new MessageHandleImpl("dms.common.config.cantAccessMonCfgFile");

  public static final MessageHandle WARN_DMS_COMMON_CONFIG_CANTREADMONCFGFILE =
      new MessageHandleImpl("dms.common.config.cantReadMonCfgFile");

  public static final MessageHandle WARN_DMS_COMMON_MONITORINGOFF =
      new MessageHandleImpl("dms.common.monitoringOff");

  /**
   * After this single update handle, the agent handles come in six start/stop pairs: preexec,
   * exec, postexec, scenario, step and reqproc.
   */
  public static final MessageHandle WARN_DMS_AGENT_UPDMONERR =
      new MessageHandleImpl("dms.agent.updmonerr");

  public static final MessageHandle WARN_DMS_AGENT_STARTMONERR_PREEXEC =
      new MessageHandleImpl("dms.agent.startmonerr.preexec");

  public static final MessageHandle WARN_DMS_AGENT_STOPMONERR_PREEXEC =
      new MessageHandleImpl("dms.agent.stopmonerr.preexec");

  public static final MessageHandle WARN_DMS_AGENT_STARTMONERR_EXEC =
      new MessageHandleImpl("dms.agent.startmonerr.exec");

  public static final MessageHandle WARN_DMS_AGENT_STOPMONERR_EXEC =
      new MessageHandleImpl("dms.agent.stoptmonerr.exec");

  public static final MessageHandle WARN_DMS_AGENT_STARTMONERR_POSTEXEC =
      new MessageHandleImpl("dms.agent.startmonerr.postexec");

  public static final MessageHandle WARN_DMS_AGENT_STOPMONERR_POSTEXEC =
      new MessageHandleImpl("dms.agent.stoptmonerr.postexec");

  /**
   * The field suffix SCEN corresponds to the key segment scenario; the key string is what counts,
   * not the shortened field name.
   */
  public static final MessageHandle WARN_DMS_AGENT_STARTMONERR_SCEN =
      new MessageHandleImpl("dms.agent.startmonerr.scenario");

  public static final MessageHandle WARN_DMS_AGENT_STOPMONERR_SCEN =
      new MessageHandleImpl("dms.agent.stopmonerr.scenario");

  public static final MessageHandle WARN_DMS_AGENT_STARTMONERR_STEP =
      new MessageHandleImpl("dms.agent.startmonerr.step");

  public static final MessageHandle WARN_DMS_AGENT_STOPMONERR_STEP =
      new MessageHandleImpl("dms.agent.stopmonerr.step");

  public static final MessageHandle WARN_DMS_AGENT_STARTMONERR_REQPROC =
      new MessageHandleImpl("dms.agent.startmonerr.reqproc");

  public static final MessageHandle WARN_DMS_AGENT_STOPMONERR_REQPROC =
      new MessageHandleImpl("dms.agent.stopmonerr.reqproc");

  /**
   * Start, update and stop handles for entities under the dms.common prefix; the agent handles
   * above have no entity counterpart for update.
   */
  public static final MessageHandle WARN_DMS_COMMON_STARTMONERR_ENTITY =
      new MessageHandleImpl("dms.common.startmonerr.entity");

  public static final MessageHandle WARN_DMS_COMMON_UPDMONERR_ENTITY =
      new MessageHandleImpl("dms.common.updmonerr.entity");

  public static final MessageHandle WARN_DMS_COMMON_STOPMONERR_ENTITY =
      new MessageHandleImpl("dms.common.stopmonerr.entity");

  /**
   * Register and deregister are separate keys; DISCOVERY_MBEAN_DEREGISTER, which follows, is
   * declared on one line but is otherwise the same kind of handle.
   */
  public static final MessageHandle DISCOVERY_MBEAN_REGISTER =
      new MessageHandleImpl("discovery.mbean.register");

  public static final MessageHandle DISCOVERY_MBEAN_DEREGISTER = new MessageHandleImpl("discovery.mbean.deregister");

  /**
   * This key is prefixed by a class-like name instead of a feature area; a key can be any string
   * the bundle defines.
   */
  public static final MessageHandle PERMISSION_DENIED_FOR_INSTANCE = new MessageHandleImpl("CreatorPermissionGrantingHandler.permissionDeniedForInstance");

  public static final MessageHandle ERR_WAS_JARS_NOT_FOUND = new MessageHandleImpl("was.librariesNotFound");

  public static final MessageHandle ERR_ODI_WAS_LIB_NOT_FOUND = new MessageHandleImpl("was.odiWasLibMissing");

  /**
   * The INFO_ prefix, like WARN_ and ERR_, belongs only to the field name; nothing in this class
   * tracks a level for a handle.
   */
  public static final MessageHandle INFO_SYNC_TIME = new MessageHandleImpl("SnpsInstanceSecurityCleaner.syncTime");

  public static final MessageHandle WARN_NO_PARENT_MBEAN = new MessageHandleImpl("unknown.platform.servermbean.notfound");

  /**
   * Another handle whose key is prefixed by a class-like name; this one sits apart from the other
   * security and repository keys.
   */
  public static final MessageHandle ERR_MODIFY_COMPATIBLE_MAPPING_NOT_ALLOWED =
      new MessageHandleImpl("CompatibleMappingEditionHandler.modifyCompatibleMappingNotAllowed");

  public static final MessageHandle ERR_SECURITY_CANNOT_CREATE_USER =
      new MessageHandleImpl("security.cannotCreateUser");

  /**
   * Three wallet handles carry no ERR_ prefix but are keyed under security, so they fall into the
   * security group.
   */
  public static final MessageHandle WALLET_PASSWORD_POLICY_ERROR = new MessageHandleImpl("security.walletPwdInvalidErr");
  
  public static final MessageHandle WALLET_EXISTS_ERROR = new MessageHandleImpl("security.walletAlreadyExistsErr");
  
  public static final MessageHandle WALLET_PASSWORD_OLD_NEW_SAME_ERROR = new MessageHandleImpl("security.walletOldNewPwdSameErr");

  /**
   * Three separate keys cover an illegal id and name, an illegal id and an illegal name, so
   * callers can report which part failed.
   */
  public static final MessageHandle ERR_REPOSITORY_ILLEGAL_ID_NAME =
      new MessageHandleImpl("repository.illegalIdName");

  public static final MessageHandle ERR_REPOSITORY_ILLEGAL_ID =
      new MessageHandleImpl("repository.illegalId");

  public static final MessageHandle ERR_REPOSITORY_ILLEGAL_NAME =
      new MessageHandleImpl("repository.illegalName");

  /**
   * The key is a single string literal that only wraps across source lines; no concatenation takes
   * place, and the same is true of the handle that follows.
   */
  public static final MessageHandle ERR_WORK_REPOSITORY_IS_ALREADY_ATTACHED_TO_ANOTHER_MASTER_REPOSITORY =
    new MessageHandleImpl(
      "repository.workRepositoryIsAlreadyAttachedToAnotherMasterRepository");
  
  public static final MessageHandle ERR_WORK_REPOSITORY_IS_ALREADY_ATTACHED_TO_THE_MASTER_REPOSITORY =
    new MessageHandleImpl(
      "repository.workRepositoryIsAlreadyAttachedToTheMasterRepository");

  /**
   * One of nine handles under the repositoryIntegrity prefix; the physical-schema name and
   * NotUnique handles are declared much further down.
   */
  public static final MessageHandle ERR_REPOSITORY_INTEGRITY_VIOLATION_UFUNC_SYNTAX =
      new MessageHandleImpl("repositoryIntegrity.userFunctionSyntax");
  
  public static final MessageHandle ERR_REPOSITORY_INTEGRITY_VIOLATION_PACKAGE_NAME =
      new MessageHandleImpl("repositoryIntegrity.packageName");  

  public static final MessageHandle ERR_REPOSITORY_INTEGRITY_VIOLATION_PROCEDURE_NAME =
      new MessageHandleImpl("repositoryIntegrity.procedureName");

  public static final MessageHandle ERR_REPOSITORY_INTEGRITY_VIOLATION_KM_NAME =
      new MessageHandleImpl("repositoryIntegrity.KMName");

  public static final MessageHandle ERR_REPOSITORY_INTEGRITY_VIOLATION_CONTEXT_NAME =
      new MessageHandleImpl("repositoryIntegrity.contextName");

  public static final MessageHandle ERR_REPOSITORY_INTEGRITY_VIOLATION_CONTEXT_CODE =
      new MessageHandleImpl("repositoryIntegrity.contextCode");

  public static final MessageHandle ERR_REPOSITORY_INTEGRITY_VIOLATION_PROCEDURE_OPTION_NAME =
      new MessageHandleImpl("repositoryIntegrity.procedureOptionName");

  /**
   * The import-prefixed keys include FolderContentType, ZeroFiles and, declared later,
   * ZipContentType.
   */
  public static final MessageHandle ERR_IMPORT_FOLDER_CONTENT_TYPE = 
      new MessageHandleImpl("import.FolderContentType");

  
  public static final MessageHandle ERR_NO_IMPORTABLE_FILES = 
      new MessageHandleImpl("import.ZeroFiles");
  
  /**
   * Declared without final, as are the handles through CONVERT_INTERFACE_TO_MAPPING (except
   * ERROR_UPDATING_REPOSITORY_STATUS) and the group from UPGRADING_CONV_DT_GLOBAL_IDS to
   * ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED. Any code can assign a new handle to such a field,
   * and every later read then sees that new handle.
   */
  public static MessageHandle ERR_IMPORT_REPLACE_DIFF_KM_TYPE =
      new MessageHandleImpl("ImportReplaceKM.differentKMType");
  
  public static MessageHandle ERR_IMPORT_REPLACE_SAME_KM_TYPE_WITH_NO_USER_INPUT =
      new MessageHandleImpl("ImportReplaceKM.sameKMTypeWithNoUserInput");

  public static MessageHandle ERR_IMPORT_REPLACE_DIFF_TYPE =
      new MessageHandleImpl("ImportReplaceKM.differentType");  
  
  /**
   * Keyed under ImportReplace, not ImportReplaceKM like the three handles above; those are two
   * different prefixes.
   */
  public static MessageHandle ERR_IMPORT_REPLACE_NOT_SUPPORTED =
      new MessageHandleImpl("ImportReplace.odiKM");
  
  public static MessageHandle ERR_IMPORT_REPLACE_KM =
      new MessageHandleImpl("ImportReplace.KM");
  
  /**
   * The repositoryUpgradeService handles mix progress wording and errors, and their names carry no
   * ERR_ prefix, so the field name is the only indication of which is which.
   */
  public static MessageHandle LOADING_MASTER_REPO_INFO = 
      new MessageHandleImpl("repositoryUpgradeService.loadingMasterRepositoryInfo");
  
  public static MessageHandle CANNOT_CONNECT_TO_MASTER_REPO = 
      new MessageHandleImpl("repositoryUpgradeService.cannotConnectToMasterRepository");
  
  public static MessageHandle INVALID_STATE_OF_MASTER_REPO = 
      new MessageHandleImpl("repositoryUpgradeService.invalidStateOfMasterRepository");
  
  public static MessageHandle ALREADY_UPTODATE_MASTER_REPO = 
      new MessageHandleImpl("repositoryUpgradeService.alreadyupToDateMasterRepository");
  
  public static MessageHandle MASTER_REPO_UPGRADE_ERROR = 
      new MessageHandleImpl("repositoryUpgradeService.masterRepository.upgradeError");
  
  public static MessageHandle IMPORTING_TECHNOLOGY_SEED_DATA = 
      new MessageHandleImpl("repositoryUpgradeService.importing.technology.seed.data");
  
  public static MessageHandle ERROR_IMPORTING_TECHNOLOGY_SEED_DATA =
      new MessageHandleImpl("repositoryUpgradeService.importing.technology.seed.data.error");

  /**
   * Marked final, unlike the repositoryUpgradeService handles around it, so this field cannot be
   * reassigned after class initialisation.
   */
  public static final MessageHandle ERROR_UPDATING_REPOSITORY_STATUS = 
      new MessageHandleImpl("repositoryUpgradeService.update.repository.status.error");
  
  /**
   * Uses the lowercase repositorymanager prefix, which is a different string from
   * repositoryUpgradeService; the handles from here through REIMPORTING_SECURITYSEEDDATA share it.
   */
  public static MessageHandle SCANNING_EXPORT_FILES =
      new MessageHandleImpl("repositorymanager.scan.export.file");
  
  public static MessageHandle LOADING_TECHNOLOGY =
      new MessageHandleImpl("repositorymanager.loading.technology");
  
  /**
   * Keeps its own key, separate from the pre-version and post-version upgrading handles that
   * follow.
   */
  public static MessageHandle CHECKING_PRE_4_3_2_VERSION =
      new MessageHandleImpl("repositorymanager.checking.pre.4.3.3.2.version");
 
  public static MessageHandle UPGRADING_PRE_4_3_2_VERSION =
      new MessageHandleImpl("repositorymanager.upgrading.pre.4.3.3.2.version");
  
  
  public static MessageHandle UPGRADING_POST_4_3_2_VERSION =
      new MessageHandleImpl("repositorymanager.upgrading.post.4.3.3.2.version");
  
  
  public static MessageHandle REIMPORTING_METADATA =
      new MessageHandleImpl("repositorymanager.reimporting.metadata");
  
  
  public static MessageHandle REIMPORTING_SECURITYSEEDDATA =
      new MessageHandleImpl("repositorymanager.reimporting.security.seeddata");
  
  /**
   * Three work-upgrade progress handles share the repositoryUpgradeService.work prefix, while the
   * three failure and state handles that follow use keys parallel to the master ones.
   */
  public static MessageHandle GETTING_WORK_REPO = 
      new MessageHandleImpl("repositoryUpgradeService.work.getting.work.repo");
  
  public static MessageHandle FOUND_WORK_REPO_TO_UPGRADE = 
      new MessageHandleImpl("repositoryUpgradeService.work.found");
  
  public static MessageHandle UPGRADING_WORK_REPO = 
      new MessageHandleImpl("repositoryUpgradeService.work.upgrading");
  
  public static MessageHandle CANNOT_CONNECT_TO_WORK_REPO = 
      new MessageHandleImpl("repositoryUpgradeService.cannotConnectToWorkRepository");
  
  public static MessageHandle INVALID_STATE_OF_WORK_REPO = 
      new MessageHandleImpl("repositoryUpgradeService.invalidStateOfWorkRepository");
  
  public static MessageHandle ALREADY_UPTODATE_WORK_REPO = 
      new MessageHandleImpl("repositoryUpgradeService.alreadyupToDateWorkRepository");
  
  public static MessageHandle CONVERT_INTERFACE_TO_MAPPING = 
      new MessageHandleImpl("repositoryUpgradeService.converting.interface.to.mapping");
  
  /**
   * One of eleven wallet handles, ending at UNZIP_ERROR_CREDENTIAL_ZIP, that share a single key
   * prefix.
   */
  public static final MessageHandle WALLET_INCORRECT_PASSWORD = new MessageHandleImpl("oraclewallet.walletIncorrectPassword");

  public static final MessageHandle WALLET_FILE_NOT_FOUND = new MessageHandleImpl("oraclewallet.walletFileNotFound");

  public static final MessageHandle WALLET_FILE_EMPTY = new MessageHandleImpl("oraclewallet.walletFileEmpty");

  public static final MessageHandle WALLET_FILE_NOT_ACCESSIBLE = new MessageHandleImpl("oraclewallet.walletFileNotAccessible");

  public static final MessageHandle CREDENTIAL_ZIP_NOT_FOUND = new MessageHandleImpl("oraclewallet.credentialZipNotFound");

  public static final MessageHandle REQUIRED_TNSNAMES_ORA_NOT_FOUND = new MessageHandleImpl("oraclewallet.requiredTnsNamesOraNotFound");

  public static final MessageHandle FILE_TNSNAMES_ORA_EMPTY = new MessageHandleImpl("oraclewallet.fileTnsNamesOraEmpty");

  public static final MessageHandle CREDENTIAL_FILE_NOT_FOUND = new MessageHandleImpl("oraclewallet.credentialFileNotFound");

  public static final MessageHandle CREDENTIALS_NOT_FOUND_IN_WALLET = new MessageHandleImpl("oraclewallet.credentialsNotFoundInWallet");

  /**
   * The field says zip, but the key says credentialFileNotAccessible; the key string decides which
   * entry is used.
   */
  public static final MessageHandle CREDENTIAL_ZIP_NOT_ACCESSIBLE = new MessageHandleImpl("oraclewallet.credentialFileNotAccessible");

  public static final MessageHandle UNZIP_ERROR_CREDENTIAL_ZIP = new MessageHandleImpl("oraclewallet.unableToUnzipCredentialZip");

  /**
   * Ten handles from here through ERROR_CREATING_CIPHER_FOR_MIGRATION share the
   * cipherTextMigrationUtility prefix, and ERROR_UNZIPPING_DA_FILE at the end of the class joins
   * them.
   */
  public static final MessageHandle INVALID_ENCODER_DECODER = new MessageHandleImpl("cipherTextMigrationUtility.encoderDecoderInvalid");

  public static final MessageHandle ERROR_MIGRATING_PASSWORD_CIPHER = new MessageHandleImpl("cipherTextMigrationUtility.errorMigratingPasswordCipherText");
  
  public static final MessageHandle SKIP_MIGRATING_IP_CIPHER_TEXT = new MessageHandleImpl("cipherTextMigrationUtility.skipIPCipherTextMigration");

  public static final MessageHandle ERROR_RETRIEVING_TOOL_PARAMETERS = new MessageHandleImpl("cipherTextMigrationUtility.errorRetrievingToolParameters");

  public static final MessageHandle ERROR_PARSING_ODI_TOOL_CMD = new MessageHandleImpl("cipherTextMigrationUtility.errorParsingOdiToolCmd");

  public static final MessageHandle ERROR_SETTING_TOOL_PARAMETERS = new MessageHandleImpl("cipherTextMigrationUtility.errorSettingToolParameter");

  public static final MessageHandle ERROR_INVALID_EXPORT_KEY = new MessageHandleImpl("cipherTextMigrationUtility.errorInvalidExportKey");

  public static final MessageHandle ERROR_MIGRATING_CIPHER_TEXT = new MessageHandleImpl("cipherTextMigrationUtility.errorMigratingCipherText");

  public static final MessageHandle ERROR_VALIDATING_EXPORT_KEY = new MessageHandleImpl("cipherTextMigrationUtility.errorValidatingExportKey");

  public static final MessageHandle ERROR_CREATING_CIPHER_FOR_MIGRATION = new MessageHandleImpl("cipherTextMigrationUtility.errorCreatingCipherForMigration");

  /**
   * The repositoryValidation handles are split into two groups: these two, and the three duplicate
   * and null handles further down.
   */
  public static final MessageHandle ERR_PARSING_XML = new MessageHandleImpl("repositoryValidation.parsingXml");

  public static final MessageHandle ERR_EXECUTING_SQLQUERY = new MessageHandleImpl("repositoryValidation.executingSqlQuery");

  public static final MessageHandle ERR_SECURITY_WRONG_AUTHENTICATION = new MessageHandleImpl("security.wrongAuthentication");

  public static final MessageHandle ERR_IMPORT_ZIP_CONTENT_TYPE = 
      new MessageHandleImpl("import.ZipContentType");

  /**
   * Five handles, through INVALID_CRYPTO_ALGO_IN_REPO, share the cipher prefix.
   */
  public static final MessageHandle CIPHER_ALGO_NOT_SET_IN_REPO =
      new MessageHandleImpl("cipher.algoNotSetInMasterRepository");
  
  public static final MessageHandle MASTER_KEY_NOT_SET_IN_REPO =
      new MessageHandleImpl("cipher.masterKeyNotSetInMasterRepository");

  public static final MessageHandle INVALID_USER_KEY =
      new MessageHandleImpl("cipher.invalidUserKey");
  
  public static final MessageHandle SECURITY_POLICY_SHORTFALL =
      new MessageHandleImpl("cipher.securityPolicyDoesntSupport256");
  
  public static final MessageHandle INVALID_CRYPTO_ALGO_IN_REPO =
      new MessageHandleImpl("cipher.invalidCryptoAlgoInRepo");

  /**
   * The duplicate-only, null-only and combined cases each have their own key rather than being
   * built from the single ones.
   */
  public static final MessageHandle DUP_NAME_OBJECT_FOUND =
      new MessageHandleImpl("repositoryValidation.duplicatedNameObjectFound");

  public static final MessageHandle NULL_OBJECT_FOUND =
      new MessageHandleImpl("repositoryValidation.nullGuidObjectFound");
  
  public static final MessageHandle DUP_AND_NULL_OBJECT_FOUND =
      new MessageHandleImpl("repositoryValidation.dupAndNullGuidObjectFound");
  
  /**
   * Both password handles are keyed under security; the supervisor-import case has a separate
   * entry from the general null-password case.
   */
  public static final MessageHandle USER_NULL_PWD = new MessageHandleImpl("security.nullPassword");
  
  public static final MessageHandle BLANK_SUPERVISOR_PASS_IMPORT =
      new MessageHandleImpl("security.nullSupervisorPassword");
  
  public static final MessageHandle WORK_REPOSITORY_NAME_ERROR =
      new MessageHandleImpl("workRepository.workRepositoryNameError");
  
  public static final MessageHandle ERR_REPOSITORY_LOCKED =
      new MessageHandleImpl("repository.locked");
  
  /**
   * A three-part key under security; its segments are part of a single string and are not looked
   * up one by one.
   */
  public static final MessageHandle ERROR_CSFPASSWORDSTORAGE_CONFIG_PASSWORD_EMPTY =
    new MessageHandleImpl("security.CsfPasswordStorageConfiguration.passwordEmpty");
  
  public static final MessageHandle ERR_EXTUSER_NOTEXISTS_INODI_NOODIROLE = 
    new MessageHandleImpl("security.externalUserNotExistsInODIRepoAndNoRoleGranted");
 
  public static final MessageHandle ERR_REPOSITORY_INTEGRITY_VIOLATION_PHYSICALSCHEMA_NAME =
      new MessageHandleImpl("repositoryIntegrity.physicalSchemaName");

  /**
   * Upgrade progress and its error form have separate keys, and both fields can be reassigned
   * because they are not final.
   */
  public static MessageHandle UPGRADING_CONV_DT_GLOBAL_IDS=
      new MessageHandleImpl("repositoryUpgradeService.upgrading.conv.dt.global.ids"); 

  public static MessageHandle ERROR_UPGRADING_CONV_DT_GLOBAL_IDS =
      new MessageHandleImpl("repositoryUpgradeService.upgrading.conv.dt.global.ids.error");

  /**
   * Four handles, through ERROR_BICS_INVALID_SET_OPERATION, share a class-like key prefix and are
   * written without blank lines between them.
   */
  public static MessageHandle ERROR_BICS_TABLE_INPUT_STREAM_NOT_OBTAINED =
      new MessageHandleImpl("BICSUtil.tableInputStreamCannotBeObtained");
  public static MessageHandle ERROR_BICS_DATASET_INPUT_STREAM_NOT_OBTAINED =
      new MessageHandleImpl("BICSUtil.datasetInputStreamCannotBeObtained");
  public static MessageHandle ERROR_BICS_TARGET_TYPE_INVALID =
      new MessageHandleImpl("BICSUtil.invalidTarget");
  public static MessageHandle ERROR_BICS_INVALID_SET_OPERATION =
      new MessageHandleImpl("BICSUtil.invalidSetOperation");

  public static MessageHandle ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED =
      new MessageHandleImpl("DwgObject.CannotRemoveReferenced");
  
  /**
   * The repositoryIntegrity group ends with this general NotUnique key, alongside the
   * field-specific integrity handles declared above.
   */
  public static final MessageHandle ERR_REPOSITORY_INTEGRITY_VIOLATION =
      new MessageHandleImpl("repositoryIntegrity.NotUnique");
    
  /**
   * storageCS and storagecs differ only in letter case, so keys under them are distinct strings;
   * storageCS.LocalDirNotExist and storagecs.InvalidDir, for example, fall into separate groups.
   */
  public static final MessageHandle HDFS_DIR_NOT_EXISTS =
      new MessageHandleImpl("storageCS.HDFSDirNotExist");
  public static final MessageHandle ERR_STORAGECS_MALFORMED_URL_EXCEPTION = 
      new MessageHandleImpl("storagecs.malformedurlexception");
  public static final MessageHandle ERR_STORAGECS_AUTHENTICATION_EXCEPTION = 
      new MessageHandleImpl("storagecs.authenticationexception");
  public static final MessageHandle ERR_STORAGECS_CLIENT_EXCEPTION = 
      new MessageHandleImpl("storagecs.clientexception");
  public static final MessageHandle ERR_STORAGECS_INVALID_ARGUMENT_EXCEPTION = 
      new MessageHandleImpl("storagecs.invalidargumentexception");
  public static final MessageHandle ERR_STORAGECS_GENERIC_EXCEPTION = 
      new MessageHandleImpl("storagecs.genericexception");
  public static final MessageHandle LOCAL_DIR_IS_A_FILE_OR_DIR_NOT_EXISTS = new MessageHandleImpl("storageCS.LocalDirNotExist");
  public static final MessageHandle MANDATORY_FIELD = new MessageHandleImpl("storageCS.Storage_CS_Mandatory");
  /**
   * Declared after the two storageCS handles and again under the lowercase storagecs prefix.
   */
  public static final MessageHandle ERR_STORAGECS_DOWNLOAD_INVALID_FILECOUNT_EXCEPTION = 
      new MessageHandleImpl("storagecs.invalidfilecounttodownload");
  
  /**
   * ObjectStorage handles follow, with the storagecs container handle placed among them; the
   * bucket handle near the end uses ObjectStorage again.
   */
  public static final MessageHandle OBJECT_STORAGE_INVALID_INPUT = 
      new MessageHandleImpl("ObjectStorage.InvalidInputParameter");
  public static final MessageHandle OBJECT_STORAGE_CONN_FAILED =
      new MessageHandleImpl("ObjectStorage.ConnToObjectStorageFailed");
  public static final MessageHandle OBJECT_STORAGE_OPERATION_FAILED =
      new MessageHandleImpl("ObjectStorage.OperationFailed");
  public static final MessageHandle OBJECT_STORAGE_INVALID_PS_FIELD =
      new MessageHandleImpl("ObjectStorage.InvalidPhysicalSchemaField");
  public static final MessageHandle OBJECT_STORAGE_INPUT_NOT_MATCHING =
      new MessageHandleImpl("ObjectStorage.InputParamNotMatching");
  public static final MessageHandle OBJECT_STORAGE_RETRY_SECS_NOT_SPECIFIED =
      new MessageHandleImpl("ObjectStorage.RetrySecsNotSpecified");
  public static final MessageHandle OBJECT_STORAGE_DIR_NOT_EXISTS =
      new MessageHandleImpl("ObjectStorage.InvalidDir");
  public static final MessageHandle OBJECT_STORAGE_TARGET_DIR_NOT_EXISTS =
      new MessageHandleImpl("ObjectStorage.InvalidTargetDir");
  /**
   * Keyed under storagecs.invalidcontainer, unlike STORAGE_CS_CONTAINER_NOT_EXISTS, whose key is
   * storagecs.InvalidContainer; the two differ in case and are separate entries.
   */
  public static final MessageHandle ERR_STORAGECS_INVALID_CONTAINER_EXCEPTION = 
      new MessageHandleImpl("storagecs.invalidcontainer");
  public static final MessageHandle OBJECT_STORAGE_EMPTY_PS_FIELD = 
      new MessageHandleImpl("ObjectStorage.EmptyPhysicalSchemaField");
  public static final MessageHandle STORAGE_CS_INVALID_PS_FIELD = 
      new MessageHandleImpl("storagecs.InvalidPhysicalSchemaField");
  public static final MessageHandle STORAGE_CS_DIR_NOT_EXISTS = 
      new MessageHandleImpl("storagecs.InvalidDir");
  public static final MessageHandle STORAGE_CS_CONTAINER_NOT_EXISTS = 
      new MessageHandleImpl("storagecs.InvalidContainer");
  public static final MessageHandle OBJECT_STORAGE_BUCKET_NOT_EXISTS = 
      new MessageHandleImpl("ObjectStorage.InvalidBucket");
  /**
   * The storagecs service, container and crypto handles that follow are all final and use separate
   * keys.
   */
  public static final MessageHandle ERR_STORAGECS_INVALID_SERVICE_NAME = 
      new MessageHandleImpl("storagecs.InvalidServiceName");
  public static final MessageHandle ERR_STORAGECS_INVALID_SERVICE = 
      new MessageHandleImpl("storagecs.InvalidService");
  public static final MessageHandle ERR_STORAGECS_LIST_CONTAINER_FAILED = 
      new MessageHandleImpl("storagecs.listContainerFailed");
  public static final MessageHandle ERR_STORAGECS_DELETE_CONTAINER_FAILED = 
      new MessageHandleImpl("storagecs.deleteContainerFailed");
  public static final MessageHandle ERR_STORAGECS_CREATE_CONTAINER_FAILED =
      new MessageHandleImpl("storagecs.createContainerFailed");
  public static final MessageHandle ERR_STORAGECS_FECTH_SERVICE_FAILED =
      new MessageHandleImpl("storagecs.fetchServiceNameFailed");
  public static final MessageHandle ERR_STORAGECS_OPERATION_FAILED = 
      new MessageHandleImpl("storagecs.operationFailed");
  public static final MessageHandle ERR_STORAGECS_ENCRYPTION_FAILED =
      new MessageHandleImpl("storagecs.EncryptionFailed");
  public static final MessageHandle ERR_STORAGECS_INVALID_DECRYPT_KEY =
      new MessageHandleImpl("storagecs.InvalidDecryptKey");
  public static final MessageHandle ERR_STORAGECS_DECRYPTION_FAILED =
      new MessageHandleImpl("storagecs.DecryptionFailed");
  /**
   * Both storage-prefixed handles use a third prefix, separate from storagecs and ObjectStorage.
   */
  public static final MessageHandle ERR_CLOUD_UNDEFINED_PHYSICAL_SCHEMA =
      new MessageHandleImpl("storage.physicalSchemaUndefined");
  public static final MessageHandle STORAGE_INVALID_LS =
      new MessageHandleImpl("storage.InvalidLogicalSchema");
  /**
   * Belongs with the cipherTextMigrationUtility handles by its key, even though it is declared far
   * from them.
   */
  public static final MessageHandle ERROR_UNZIPPING_DA_FILE =
  		  new MessageHandleImpl("cipherTextMigrationUtility.errorUnzippingDaFile");

  /**
   * A private static nested class, so handles can be created only inside Messages and need no
   * enclosing instance, which matters because Messages is never instantiated here.
   */
  private static class MessageHandleImpl extends MessageHandle {
    /**
     * A single base name shared by every handle; if the bundle moves, only this constant must
     * change, and no key changes with it.
     */
    private final static String BUNDLE_BASE_NAME =
        "oracle.odi.core.resources.messages";

    /**
     * Passes the key to the superclass without any check; a null or unknown key is handled however
     * MessageHandle handles it.
     */
    protected MessageHandleImpl(String pMessageKey) {
      super(pMessageKey);
    }

    /**
     * Returns the same constant on every call and keeps no state, so a handle's bundle cannot
     * differ from one call to the next.
     */
    protected String getBundleBaseName() {
      return BUNDLE_BASE_NAME;
    }
  }
}
