package oracle.odi.core.service.vcs.generic.constants;

import java.io.File;
import java.util.Date;

import oracle.odi.core.service.vcs.generic.OdiVcsType;

/**
 * Constants of the version control features.
 */
public class OdiVcsConstants {

    /** Version date of an object that has no version in the version control system yet. */
    public static final Date VCS_VERSIONED_DATE_NO_VALUE = new Date(0L);

    /** Directory of the temporary files of this JVM. */
    public static final String SYSTEM_TEMP_DIRECTORY = System.getProperty("java.io.tmpdir");

    /** Directory of the version control configuration files of the user. */
    public static final String ODI_VCS_CONFIG_FILE_PATH = System.getProperty("user.home") + File.separatorChar + ".odi";

    /** Name of the Git version control system. */
    public static final String ODI_VCS_GIT_NAME = OdiVcsType.Git.getVcsName();
}
