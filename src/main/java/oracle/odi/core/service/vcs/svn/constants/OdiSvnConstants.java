/*
 * Names configuration keys, the conventional Subversion trunk, branches and tags folders, default
 * local working and merge folder names, and a connection file name for the Subversion integration,
 * plus an enum of directory kinds.
 */
package oracle.odi.core.service.vcs.svn.constants;

public class OdiSvnConstants
{

    public static final String ODI_SVN_WORKING_FOLDER_PATH = "WorkingFolderPath";
    public static final String ODI_SVN_MERGE_WORKING_FOLDER_PATH = "MergeWorkingFolderPath";
    public static final String ODI_SVN_FILE_SEPERATOR = "/";
    public static final String SVN_PATH_TRUNK = "trunk";
    public static final String SVN_PATH_BRANCH = "branches";
    public static final String SVN_PATH_TAG = "tags";
    public static final String SVN_DEFAULT_WORKING_FOLDER_NAME = "workingDir";
    public static final String SVN_DEFAULT_MERGE_FOLDER_NAME = "mergeDir";
    public static final String ODI_SVN_USER_PARAM_SUBVERSION_WORK = "SUBVERSION_WORK";
    public static final String ODI_SVN_USER_PARAM_SUBVERSION_WORK_MERGE = "SUBVERSION_WORK_MERGE";
    
    public static final String ODI_VCS_CONNECTION_FILE_NAME = "odi_svn_connection.xml";

    /**
     * Four kinds a directory selection can take: empty, non-empty, all or none.
     */
    public static enum DIR_TYPE
    {
        DIR_EMPTY, DIR_NON_EMPTY, DIR_ALL, DIR_NONE
    }

}
