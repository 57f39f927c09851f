/*
 * Collects the Git service's user-facing error and log messages as shared MessageHandle constants,
 * each built from one string key. Callers pass a constant, sometimes with arguments, to a logger
 * or an exception constructor, as OdiGitUtils does for adapter lookup and repository validation.
 * Every constant is created through the private MessageHandleImpl, which ties all of them to one
 * resource bundle. The key strings must therefore stay in step with that bundle's entries, while
 * the constant names can be renamed freely. The class is abstract and has only static members, so
 * it acts purely as a holder.
 */
package oracle.odi.core.service.vcs.git.resources;

import oracle.odi.internal.util.MessageHandle;

public abstract class Messages 
{
	/**
	 * Each handle is static final, so it is created once when the class initialises and then
	 * shared by every caller.
	 */
	public static final MessageHandle FAILED_TO_OPEN_REPOSITORY = new MessageHandleImpl("git.failedtoopenrepository");
	
	/**
	 * Branch listing, plus the duplicate-name case when a branch is created.
	 */
	public static final MessageHandle FAILED_TO_GET_BRANCH_LIST = new MessageHandleImpl("git.failedtogetbranchlist");
	public static final MessageHandle BRANCH_ALREADY_EXISTS = new MessageHandleImpl("git.branchalreadyexists");
	
	/**
	 * TAG_DOES_NOT_EXIST and BRANCH_DOES_NOT_EXIST use keys ending in "doesnotexists", and the
	 * bundle entries must carry that exact text.
	 */
	public static final MessageHandle FAILED_TO_GET_TAG_LIST = new MessageHandleImpl("git.failedtogettaglist");
	public static final MessageHandle TAG_ALREADY_EXISTS = new MessageHandleImpl("git.tagalreadyexists");
	public static final MessageHandle FAILED_TO_CREATE_TAG = new MessageHandleImpl("git.failedtocreatetag");
	public static final MessageHandle FAILED_TO_DELETE_TAG = new MessageHandleImpl("git.failedtodeletetag");
	public static final MessageHandle FAILED_TO_CREATE_BRANCH_FROM_TAG = new MessageHandleImpl("git.failedtocreatebranchfromtag");
	public static final MessageHandle TAG_DOES_NOT_EXIST = new MessageHandleImpl("git.tagdoesnotexists");
	public static final MessageHandle BRANCH_DOES_NOT_EXIST = new MessageHandleImpl("git.branchdoesnotexists");
	public static final MessageHandle FAILED_TO_DELETE_BRANCH = new MessageHandleImpl("git.failedtodeletebranch");
		
	public static final MessageHandle FAILED_TO_CLONE = new MessageHandleImpl("git.failedtoclone");
	
	/**
	 * OdiGitUtils.getGitAdapter logs this handle and also wraps the locator's exception with it
	 * when no Git adapter can be obtained.
	 */
	public static final MessageHandle GIT_ERR_GETTING_ADAPTER = new MessageHandleImpl("git.errGettingAdapter");
	
	public static final MessageHandle FAILED_TO_COMMIT_ALL = new MessageHandleImpl("git.failedtocommitall");
	public static final MessageHandle FAILED_TO_PUSH = new MessageHandleImpl("git.failedtopush");
	public static final MessageHandle FAILED_TO_ADD = new MessageHandleImpl("git.failedtoadd");
	public static final MessageHandle FAILED_TO_PULL = new MessageHandleImpl("git.failedtopull");
	public static final MessageHandle FAILED_TO_MOVE = new MessageHandleImpl("git.failedtomove");
	public static final MessageHandle FAILED_TO_CHECKOUT_BRANCH = new MessageHandleImpl("git.failedtocheckoutbranch");
	public static final MessageHandle FAILED_TO_GET_BRANCH = new MessageHandleImpl("git.failedtogetbranch");
	/**
	 * The key differs from the constant name here, as it also does for FILE_NOT_EXIST_IN_REVISON
	 * and GIT_NO_ENTRY_AT_PATH, so search by the key string when editing the bundle.
	 */
	public static final MessageHandle FILE_NOT_ADDED = new MessageHandleImpl("git.failedtoaddinIndex");
	
	public static final MessageHandle FAILED_TO_COMMIT = new MessageHandleImpl("git.failedtocommit");
	public static final MessageHandle FAILED_TO_DELETE = new MessageHandleImpl("git.failedtodelete");
	public static final MessageHandle FAILED_TO_RESET = new MessageHandleImpl("git.failedtoreset");
	public static final MessageHandle FAILED_TO_RESTORE = new MessageHandleImpl("git.failedtorestore");
	public static final MessageHandle FILE_NOT_EXIST_IN_REVISON = new MessageHandleImpl("git.failedtogetFile");
	public static final MessageHandle FAILED_TO_CHECKOUT = new MessageHandleImpl("git.failtocheckout");
	public static final MessageHandle FAILED_TO_RESTORE_DELETED = new MessageHandleImpl("git.failedtorestoredeleted");
	public static final MessageHandle FAILED_TO_GET_VERSION_HISTORY = new MessageHandleImpl("git.failedtogetversionhistory");
	public static final MessageHandle FAILED_TO_GET_DELETED_VERSIONS = new MessageHandleImpl("git.failedtogetdeletedversions");
	public static final MessageHandle FAILED_TO_GET_LAST_REVISON = new MessageHandleImpl("git.failedtogetlastrevision");
	public static final MessageHandle FAILED_TO_GET_PATH_AND_TYPE = new MessageHandleImpl("git.failedtogetpathandtype");
	public static final MessageHandle GIT_NO_ENTRY_AT_PATH = new MessageHandleImpl("git.fileNotFound");
	public static final MessageHandle FAILED_TO_GET_VERSIONED_FILE_LIST = new MessageHandleImpl("git.failedtogetversionedfilelist");
	public static final MessageHandle FAILED_TO_GET_HEAD_REVISON = new MessageHandleImpl("git.failedtogetheadrevision");
	
	/**
	 * Nested "git.connection." prefix, shared with ERR_CONN_RETRIEVE_REPO_DIRECTORY below.
	 */
	public static final MessageHandle ERR_CONN_INVALID = new MessageHandleImpl( "git.connection.invalid");
		
	public static final MessageHandle FAILED_TO_GET_BASE_VERSION = new MessageHandleImpl( "git.failedToGetBranchOrTagBaseVersion");
	public static final MessageHandle FAILED_TO_GET_VERSION_INFO = new MessageHandleImpl( "git.failedToGetVersionInfo");
	public static final MessageHandle FAILED_TO_GET_COMMON_ANCESTOR = new MessageHandleImpl( "git.failedToGetCommonAncestor");
	public static final MessageHandle FAILED_TO_COPY_OBJECTS_IN_VCS_TO_FOLDER = new MessageHandleImpl( "git.failedToCopyOdiObjectsInVcsToFolder");
	public static final MessageHandle FAILED_TO_GET_BRANCHES_FOR_VERSION = new MessageHandleImpl( "git.failedToGetBranchesForVersion");
	
	public static final MessageHandle INVALID_BRANCH_NAME = new MessageHandleImpl("git.invalidBranchName");
	public static final MessageHandle FAILED_TO_GET_SYNC_STATE = new MessageHandleImpl( "git.failedtogetsyncstate");
	public static final MessageHandle FAILED_TO_FETCH = new MessageHandleImpl( "git.failedtofetch");
	public static final MessageHandle FAILED_TO_GET_GIT_STATUS = new MessageHandleImpl( "git.failedtogetgitstatus");
	public static final MessageHandle FAILED_TO_MERGE_REMOTE_TO_LOCAL = new MessageHandleImpl("git.failedtomergeremotetolocal");
	public static final MessageHandle FAILED_TO_GET_ROOT_PATH = new MessageHandleImpl( "git.failedtogetrootpath");
	public static final MessageHandle GIT_OPERATION_FAILED = new MessageHandleImpl( "git.operationfailed");
	public static final MessageHandle FAILED_TO_DELETE_UNTRACKED_FILE_PARTIAL_TAG_CREATED = new MessageHandleImpl( "git.failedToDeleteUntrackedFileInPartialTag");
	public static final MessageHandle INVALID_TAG_NAME = new MessageHandleImpl("git.invalidtagname");
	public static final MessageHandle GIT_SYNC_REQUIRED = new MessageHandleImpl("git.syncrequired");
	
	/**
	 * The key for REMOTE_GIT_UNREACHABLE is "git.remotegitunreachble", and the bundle must use
	 * that exact text.
	 */
	public static final MessageHandle REMOTE_GIT_UNREACHABLE = new MessageHandleImpl("git.remotegitunreachble");
	public static final MessageHandle FAILED_TO_AUTO_MERGE = new MessageHandleImpl("git.failedtoautomerge");
	public static final MessageHandle REMOTE_GIT_BRANCH_LOCKED = new MessageHandleImpl("git.remotegitbranchlocked");
	public static final MessageHandle GIT_REPO_IN_MERGE_STATE = new MessageHandleImpl("git.gitrepoinmergingstate");
	
	public static final MessageHandle INVALID_GIT_REPO_URL = new MessageHandleImpl("git.invalidRepoUrl");
	
	/**
	 * Configuration-time messages, grouped under the "git.connection." and "git.configuration."
	 * key prefixes.
	 */
	public static final MessageHandle ERR_CONN_RETRIEVE_REPO_DIRECTORY = new MessageHandleImpl( "git.connection.errretrieveclonedrepodir");
    public static final MessageHandle GIT_REPO_ALREADY_CONFIGURED = new MessageHandleImpl( "git.configuration.gitrepoalreadyconfigured");
    /**
     * OdiGitUtils.validateRepository logs this handle and throws it, with the local repository
     * directory as the message argument.
     */
    public static final MessageHandle GIT_LOCAL_REPO_NOT_CLONED_FROM_CONFIGURED_REPO = new MessageHandleImpl("git.configuration.gitlocalreponotclonedfromconfiguredrepo");
    public static final MessageHandle GIT_UPDATE_GUID_CANT_BE_TRUE_FOR_SHARED_BRANCH = new MessageHandleImpl("git.configuration.updateguidcannotbetrueforsharedbranch");

	/**
	 * Binds every handle above to one bundle. Because the class is private, new handles for this
	 * bundle can only be declared inside Messages.
	 */
	private static class MessageHandleImpl extends MessageHandle {
		   
		private static final long serialVersionUID = 1L;
		/**
		 * Bundle base name in this class's own package; the bundle must define every key used
		 * above.
		 */
		private static final String BUNDLE_BASE_NAME = "oracle.odi.core.service.vcs.git.resources.messages";
					   
		/**
		 * Only the key goes to the superclass; no message text is looked up at construction time.
		 */
		protected MessageHandleImpl(String pMessageKey) {
		      super(pMessageKey);
		}		    
		    	   	 
		/**
		 * Returns BUNDLE_BASE_NAME for every handle made through this class, so all of them name
		 * the same bundle.
		 */
		@Override
		protected String getBundleBaseName() {
		      return BUNDLE_BASE_NAME;
		}
	 }
    
}
