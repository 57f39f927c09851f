/*
 * Holds the shared string constants for the Git integration. These cover the ref prefixes, the
 * local clone directory marker and the user/host/port match patterns. They also give the relative
 * paths of the control and key files under the "Master Repository" folder.
 */
package oracle.odi.core.service.vcs.git.constants;

import java.io.File;

/**
 * Constants for ODI-Git integration.
 */
public class OdiGitConstants {

	public static String GIT_SEPERATOR = "/";
	/**
	 * Evaluates to "refs/heads/"; GIT_TAG_PATH likewise becomes "refs/tags/".
	 */
	public static String GIT_BRANCH_PATH = "refs" + GIT_SEPERATOR + "heads"
			+ GIT_SEPERATOR;
	public static String GIT_TAG_PATH = "refs" + GIT_SEPERATOR + "tags"
			+ GIT_SEPERATOR;

	public static final String ODI_GIT_LOCAL_REPO_DIR = "ClonedLocalGitDir";
	public static final String TRACK_BRANCH_PATH = "origin" + GIT_SEPERATOR;
	/**
	 * Matches any text with at least one character on each side of an "@", because the trailing
	 * port group may be empty; PATTERN_HOST_PORT likewise matches any non-empty text.
	 */
	public static final String PATTERN_USER_HOST_PORT = ".+[@].+((:?)[0-9]+|)";
	public static final String PATTERN_HOST_PORT = ".+((:?)[0-9]+|)";
	public static final String ODI_GIT_CONTROL_FILE_DISK_PATH = "Master Repository"
			+ File.separator + "odi_control_file.xml";
	public static final String ODI_GIT_VCS_FILE_DISK_PATH = "Master Repository"
			+ GIT_SEPERATOR + "odi_vcs_key.xml";
	public static final String ODI_GIT_CONTROL_FILE_GIT_PATH = "Master Repository"
			+ GIT_SEPERATOR + "odi_control_file.xml";
	public static final String ODI_GIT_VCS_FILE_GIT_PATH = "Master Repository"
			+ GIT_SEPERATOR + "odi_vcs_key.xml";
	public static final String GIT_MASTER_BRANCH = "master";
	public static final String GIT_REMOTE = "remote";
	public static final String GIT_ORIGIN = "origin";
	public static final String GIT_URL = "url";
	public static final String HEAD = "HEAD";
	public static final String RESTOR_TMP_DIR = "restoreTmpDir";
	public static final String GIT_RESTORE_DELETED_MSG_LABEL = ":GIT_DELETED_FROM ";
	public static final String GIT_TAG_INFO_FILE_NAME = "odi_git_tag_info_";
}
