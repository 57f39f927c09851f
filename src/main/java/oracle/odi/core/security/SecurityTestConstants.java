/*
 * String constants for project, folder, variable, user, password and file names. As interface
 * fields they are implicitly public, static and final, so any implementing class can use them
 * unqualified.
 */
package oracle.odi.core.security;

public interface SecurityTestConstants {
  /**
   * Folder constants run from folder1 through folder9 in lower case, unlike the upper-case project
   * code.
   */
  public static final String PROJECT_1     = "PROJ1";
  public static final String FOLDER_1      = "folder1";
  public static final String FOLDER_2      = "folder2";
  public static final String FOLDER_3      = "folder3";
  public static final String FOLDER_4      = "folder4";
  public static final String FOLDER_5      = "folder5";
  public static final String FOLDER_6      = "folder6";
  public static final String FOLDER_7      = "folder7";
  public static final String FOLDER_8      = "folder8";
  public static final String FOLDER_9      = "folder9";
  public static final String VAR_1         = "var1";
  public static final String VAR_2         = "var2";

  public static final String TEST_USER     = "TEST_USER";
  public static final String TEST_PASSWD   = "TEST_PASSWD";

  public static final String TMP_USER      = "TMP_USER";
  public static final String TMP_PASSWD    = "TMP_PASSWD";

  /**
   * The supervisor password is the same string as the supervisor user name, SUPER_TEST.
   */
  public static final String SUPERVISOR_USER = "SUPER_TEST";
  public static final String SUPERVISOR_PASSWD = "SUPER_TEST";

  public static final String GENERIC_PRIV_USER = "GenericPrivUser";
  public static final String PARENT_TYPE_USER  = "ParentTypeUser";
  public static final String INSTANCE_USER     = "InstanceUser";

  /**
   * These are bare file names, a zip and an XML file, with no directory part.
   */
  public static final String USER_FILE = "SecurityUsers.zip";
  public static final String PROJECT_FILE = "PROJ_proj1.xml";

  public static final String SEC_POSITIVE_TEST_PROJ = "SEC_POSITIVE_TEST_PROJ";
  public static final String SEC_NEGATIVE_TEST_PROJ = "SEC_NEGATIVE_TEST_PROJ";
}
