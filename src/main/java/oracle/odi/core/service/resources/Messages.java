package oracle.odi.core.service.resources;

import oracle.odi.internal.util.MessageHandle;

/**
 * References the messages of the LCM resource bundle.
 */

public abstract class Messages {

    /**
     * Specifies an invalid directory path
     */
    public static final MessageHandle LCM_IMPEXP_INVALID_DIRECTORY = new MessageHandleImpl("lcm.impexp.InvalidDirectoryPath");
    
    /**
     * Failed to get the object ids of the files to be imported
     */
    public static final MessageHandle LCM_IMPEXP_ERROR_FETCHING_OBJECT_GLOBALID = new MessageHandleImpl("lcm.impexp.ErrorGettingObjectIds");
    
    /**
     * Object importing failed
     */
    public static final MessageHandle LCM_IMPEXP_ERROR_IMPORTING_OBJECTS = new MessageHandleImpl("lcm.impexp.ErrorImportingObjects");

    
    /**
     * Failed to create multiple directories
     */
    public static final MessageHandle LCM_IMPEXP_ERROR_CREATING_MULTIPLE_DIRECTORIES = new MessageHandleImpl("lcm.impexp.FailedToCreateMultipleDirectories");

    
    /**
     * Failed to export Work repository
     */
    public static final MessageHandle LCM_IMPEXP_ERROR_EXPORTING_WORK_REPO = new MessageHandleImpl("lcm.impexp.ErrorExportingWorkRepository");

    
    /**
     * Failed to export Master repository
     */
    public static final MessageHandle LCM_IMPEXP_ERROR_EXPORTING_MASTER_REPO = new MessageHandleImpl("lcm.impexp.ErrorExportingMasterRepository");

    
    /**
     * Failed to fetch the children folder information 
     */
    public static final MessageHandle LCM_IMPEXP_ERROR_FETCHING_CHILDRENS = new MessageHandleImpl("lcm.impexp.ErrorFetchingChildrens");

    
    /**
     * Failed to export repositories to folder
     */
    public static final MessageHandle LCM_IMPEXP_ERROR_EXPORTING_REPOSITORIES_TO_FOLDERS = new MessageHandleImpl("lcm.impexp.ErrorExportingRepositories");
    
    /**
     *  No importable objects found in directory 
     */
    public static final MessageHandle LCM_IMPEXP_ERROR_NO_IMPORTABLE_OBJECTS = 
                                                                oracle.odi.core.resources.Messages.ERR_NO_IMPORTABLE_FILES;
    
    /**
     * Error creating the deployment descriptor
     */
    public static final MessageHandle LCM_ERROR_CREATING_DEPLOYMENT_DESCRIPTOR = new MessageHandleImpl("lcm.deploy.service.ErrorCreatingDeploymentDescriptor");

    /**
     * Error creating the deployment archive zipfile
     */
    public static final MessageHandle LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE_ZIPFILE = new MessageHandleImpl("lcm.deploy.service.ErrorCreatingDeploymentArchiveZipFile");

    /**
     * Error occured while creating the deployment archive
     */
    public static final MessageHandle LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE = new MessageHandleImpl("lcm.deploy.service.ErrorCreatingDeploymentArchive");
    
    /**
     *  Invalid Deployment Archive
     */
    public static final MessageHandle LCM_RM_INVALID_DA = new MessageHandleImpl("lcm.deploy.service.InvalidDA");
    
    /**
     *  Only full deployment archive type is allowed
     */
    public static final MessageHandle LCM_ERROR_EXPECTED_FULL_DEPLOYMENT_ARCHIVE = new MessageHandleImpl("lcm.deploy.service.ErrorExpectedFullDeploymentArchive");
    
    /**
     *  Error applying deployment archive
     */
    public static final MessageHandle LCM_ERROR_APPLYING_DEPLOYMENT_ARCHIVE = new MessageHandleImpl("lcm.deploy.service.ErrorApplyingDeploymentArchive");
    
    /**
     * Error exporting objects
     */
    public static final MessageHandle LCM_IMPEXP_ERROR_EXPORTING_OBJECTS = new MessageHandleImpl("lcm.impexp.ErrorExportingObjects");
    
    /**
     * Error creating the deployment archive log
     */
    public static final MessageHandle LCM_RM_ERROR_UPDATING_DEPLOYMENT_LOG = new MessageHandleImpl("lcm.deploy.service.ErrorCreatingDALog");
    
    /**
     * Unable to resolve the output directory for an object
     */
    public static final MessageHandle LCM_ERROR_UNABLE_TO_RESOLVE_OUTPUT_DIR = new MessageHandleImpl("lcm.impexp.ErrorUnableToResolveOutputDirForObject");
    
    /**
     * Error querying applied deployment archive
     */
    public static final MessageHandle LCM_RM_ERROR_LISTING_APPLIED_DA = new MessageHandleImpl("lcm.deploy.service.ErrorListingAppliedDA");
    
    /**
     *  Only patch deployment archive type is allowed
     */
    public static final MessageHandle LCM_ERROR_EXPECTED_PATCH_DEPLOYMENT_ARCHIVE = new MessageHandleImpl("lcm.deploy.service.ErrorExpectedPatchDeploymentArchive");
    
    /**
     *  Invalid deployment archive file name
     */
    public static final MessageHandle LCM_ERROR_INVALID_DEPLOYMENT_ARCHIVE_FILENAME = new MessageHandleImpl("lcm.deploy.service.InvalidDeploymentArchiveFilename");

    /**
     *  Only rollback deployment archive type is allowed
     */
    public static final MessageHandle LCM_ERROR_EXPECTED_ROLLBACK_DEPLOYMENT_ARCHIVE = new MessageHandleImpl("lcm.deploy.service.ErrorExpectedRollbackDeploymentArchive");
    
    /**
     *  No deployment archive has been applied to this work repository yet
     */
    public static final MessageHandle LCM_ERROR_NO_DA_APPLIED = new MessageHandleImpl("lcm.deploy.service.ErrorNoDaApplied");
    
    /**
     *  The rollback deployment archive does not match the last applied patch deployment archive
     */
    public static final MessageHandle LCM_ERROR_ROLLBACK_DA_DOES_NOT_MATCH_LAST_PATCH_DA = new MessageHandleImpl("lcm.deploy.service.ErrorRollbackDaDoesNotMatchLastPatchDa");
    
    /**
     *  The work repository should be empty when applying a full deployment archive
     */
    public static final MessageHandle LCM_ERROR_WORK_REPO_NOT_EMPTY = new MessageHandleImpl("lcm.deploy.service.ErrorWorkRepoNotEmpty");
    
    /**
     *  Invalid Deployment Archive Type
     */
    public static final MessageHandle LCM_ERROR_INVALID_DEPLOYMENT_ARCHIVE_TYPE = new MessageHandleImpl("lcm.deploy.service.ErrorInvalidDeploymentArchiveType");
    
    /**
     *  BEGIN DA CREATION
     */
    public static final MessageHandle LCM_INFO_BEGIN_DA_CREATION = new MessageHandleImpl("lcm.deploy.service.InfoBeginDaCreation");
    
    /**
     *  END DA CREATION
     */
    public static final MessageHandle LCM_INFO_END_DA_CREATION = new MessageHandleImpl("lcm.deploy.service.InfoEndDaCreation");
    
    /**
     *  BEGIN DEPLOYMENT ARCHIVE APPLY
     */
    public static final MessageHandle LCM_INFO_BEGIN_DA_APPLY = new MessageHandleImpl("lcm.deploy.service.InfoBeginDaApply");
    
    /**
     *  END DEPLOYMENT ARCHIVE APPLY
     */
    public static final MessageHandle LCM_INFO_END_DA_APPLY = new MessageHandleImpl("lcm.deploy.service.InfoEndDaApply");
    
   /**
     *  Info message for DA Log file creation
     */
    public static final MessageHandle LCM_INFO_DA_LOG_FILE_CREATION_MSG = new MessageHandleImpl("lcm.deploy.service.InfoDALogCreationMsg");    
  
    /**
     *  This Repository is not configured with Version Control System (VCS),
     *  hence the operation cannot be performed
     */
    public static final MessageHandle LCM_ERROR_REPOSITORY_NOT_CONFIGURED_WITH_VCS_CANNOT_PERFORM_OPER = new MessageHandleImpl("lcm.deploy.service.RepositoryNotConfiguredWithVCSConnotPerformOperation");
    
    /**
     *  This Repository is configured with Version Control System (VCS),
     *  hence the operation cannot be performed
     */
    public static final MessageHandle LCM_ERROR_REPOSITORY_CONFIGURED_WITH_VCS_CANNOT_PERFORM_OPER = new MessageHandleImpl("lcm.deploy.service.RepositoryConfiguredWithVCSConnotPerformOperation");
    
    /**
     * Error creating deployment archive object list empty
     */
    public static final MessageHandle LCM_ERROR_CREATING_DA_OBJECT_LIST_EMPTY = new MessageHandleImpl("lcm.deploy.service.ErrorCreatingDAObjectListEmpty");
    
    /**
     * Not connected to a work repository
     */
    public static final MessageHandle LCM_ERROR_NOT_CONNECTED_TO_WORK_REP = new MessageHandleImpl("lcm.deploy.service.ErrorNotConnectedToWorkRep");   

    /**
     * Exclude filter does not support entire physical topology objects
     */
   public static final MessageHandle LCM_ERROR_CANNOT_EXCLUDE_PHYSICAL_TOPOLOGY = new MessageHandleImpl("lcm.deploy.service.ErrorCannotExcludePhysicalTopology");

    /**
    *  The DA Log file specified is invalid/incompatible
    */
   public static final MessageHandle LCM_RM_INVALID_DA_LOG_FILE = new MessageHandleImpl("lcm.deploy.service.InvalidDALogFile");      
   
    /**
     *  The deployment archive contains objects
     *  that are not exportable to the execution repository
     */
 public static final MessageHandle LCM_ERROR_APPLY_PATCH_ON_EXECUTION_REPOSITORY_FAILED
                                      = new MessageHandleImpl("lcm.deploy.service.ErrorDAContainsNonExecRepoObjects");         
 
    /**
     *  Nothing to apply
     */
 public static final MessageHandle LCM_ERROR_APPLY_PATCH_NOTHING_TO_APPLY
                                      = new MessageHandleImpl("lcm.deploy.service.ErrorApplyingPatchNothingToApply");    
 
    /**
     *  Nothing to apply, and no rollback deployment archive was created
     */
 public static final MessageHandle LCM_ERROR_APPLY_PATCH_NOTHING_TO_APPLY_NO_ROLLBACK
                                      = new MessageHandleImpl("lcm.deploy.service.ErrorApplyingPatchNothingToApplyRollbackNotCreated");            
       
    
    
    /**
     * Message handle implementation class
     **/
    private static class MessageHandleImpl extends MessageHandle {
        /**
         * The class extends MessageHandle and is not final, so the serial version is fixed
         * explicitly; keeping it at 1 keeps previously serialized handles readable as long as the
         * fields do not change incompatibly.
         */
        private static final long serialVersionUID = 1L;
        /**
         * The key is passed through unchanged; no check is made here that it is non-null or
         * present in the bundle, so a misspelt key only shows up when the message is looked up.
         */
        protected MessageHandleImpl(String pMessageKey) {
            super(pMessageKey);
        }
        /**
         * Every handle declared in Messages resolves its key against this one base name, so a key
         * added above must also exist in that bundle or the lookup for that handle will not find
         * its text. The one exception is LCM_IMPEXP_ERROR_NO_IMPORTABLE_OBJECTS, which reuses a
         * handle from the core Messages class and therefore reads from that class's bundle, not
         * this one.
         */
        private static final String BUNDLE_BASE_NAME = "oracle.odi.core.service.resources.lcm";
        @Override
        protected String getBundleBaseName() {
            return BUNDLE_BASE_NAME;
        }        
    }
}
