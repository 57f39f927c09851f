package oracle.odi.testframework.oracle;

import com.torrorix.framework.util.SnpsStreamRedirector;

import java.io.File;
import java.io.IOException;
import java.sql.Types;
import java.text.MessageFormat;

import javax.sql.DataSource;

import org.apache.tools.ant.util.FileUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 *   Class allows to create/delete Oracle DB schemas and import dumps.
 */
public class OracleSchemaHelper
{
  private String mUrl;
  private String mDbaUser;
  private String mDbaPassword;
  private DataSource mDbaDs;
  private JdbcTemplate mDbatemplate;
  private String mOracleHome;

  public OracleSchemaHelper(String pUrl, String pDbaUser, String pDbaPassword, String pOracleDBHome)
  {
    this.mUrl = pUrl;
    this.mDbaUser = pDbaUser;
    this.mDbaPassword = pDbaPassword;
    mDbaDs = new DriverManagerDataSource("oracle.jdbc.OracleDriver", mUrl, mDbaUser, mDbaPassword);
    mDbatemplate = new JdbcTemplate(mDbaDs);
    mOracleHome = pOracleDBHome;
  }

  /**
   * checks if the user exists
   *
   * @param pUsername
   * @return true if exactly one user with this name exists
   */
  public boolean doesUserExists(String pUsername)
  {
    // Compares against exactly 1, so a name matching zero rows, or somehow several, both give
    // false; the username is bound as VARCHAR and matched as given, so case must match the stored
    // name.
    return mDbatemplate
        .queryForInt("SELECT COUNT(*) FROM ALL_USERS WHERE USERNAME = ?", new Object[] { pUsername },
                     new int[] { Types.VARCHAR }) == 1;
  }

  /**
   * Drops user
   *
   * @param pUsername
   */
  public void dropUser(String pUsername, boolean skipIfUserDontExist)
  {
    // Check if user does not exists -> do nothing
    if (skipIfUserDontExist)
    {
      // Only checked when asked; without the check, dropping an absent user makes the DROP
      // statement fail and the template throws.
      if (!doesUserExists(pUsername))
      {
        return;
      }
    }

    // The name goes into the statement quoted, as in createUser, so Oracle keeps its case.
    mDbatemplate.execute(MessageFormat.format("DROP USER \"{0}\" CASCADE", pUsername));
  }

  private File getOracleHome()
  {

    String oracleHome = mOracleHome;
    if (oracleHome == null)
    {
      throw new RuntimeException("ORACLE_HOME is not defined in environment");
    }

    return new File(oracleHome);
  }

  /**
   * Create user in database schema
   *
   * @param pUsername - user name to be created
   * @param pPassword - user password to be created
   * @param pForce - true if user shall be dropped before creation.
   */
  public void createUser(String pUsername, String pPassword, boolean pForce)
  {
    // Drop user if exists and recreate it
    if (pForce)
    {
      // Skips the drop when the user is absent, so a forced create works on a fresh database too.
      dropUser(pUsername, true);
    }

    // Quoted identifiers keep the exact case of pUsername and pPassword in the database.
    mDbatemplate.execute(MessageFormat
        .format("CREATE USER \"{0}\"  IDENTIFIED BY \"{1}\" ACCOUNT UNLOCK", pUsername,
                pPassword));
    mDbatemplate.execute(MessageFormat
        .format("GRANT CREATE SESSION, CONNECT, RESOURCE, CREATE VIEW TO \"{0}\"", pUsername));

    // All three statements share one catch, so if the first fails the later two are never run, and
    // any failure is dropped silently.
    try
    {
      mDbatemplate.execute(MessageFormat.format("GRANT execute on dbms_lock to \"{0}\"", pUsername));
      mDbatemplate.execute(MessageFormat.format("ALTER USER \"{0}\" ENABLE EDITIONS", pUsername));
      mDbatemplate.execute(MessageFormat.format("GRANT CREATE ANY EDITION TO \"{0}\"", pUsername));
    }
    catch (Exception e)
    {
      // failures of these optional grants are ignored
    }
    // Runs after the optional grants, whether or not they failed.
    mDbatemplate.execute(MessageFormat.format("GRANT UNLIMITED TABLESPACE TO \"{0}\"", pUsername));
  }


  /**
   * Imports dump into a user defined schema
   *
   * @param pDumpFile - Dump File
   * @param pFromUsername - Username embedded in a dump File
   * @param pTargetUsername - Username where to import dump into
   * @param pDataPumpDump - True-Data Pump Dump, False-Standard Dump
   */
  public void importDump(File pDumpFile, String pFromUsername, String pTargetUsername,
                         String mTargetPassword, boolean pDataPumpDump)
  {

    if (pDataPumpDump)
    {
      importDumpDataPump(pDumpFile, pFromUsername, pTargetUsername, mTargetPassword);
    }
    else
    {
      importDumpOldImp(pDumpFile, pFromUsername, pTargetUsername, mTargetPassword);
    }

  }

  /**
   * Imports Oracle Old style dump.
   *
   * @param pDumpFile - Dump File
   * @param pFromUser - Username embedded in a dump File
   * @param pTargetUsername - Username where to import dump into
   */
  private void importDumpOldImp(File pDumpFile, String pFromUser, String pTargetUsername,
                                String mTargetPassword)
  {
    // MessageFormat index 3 is an empty string, and the doubled quotes print as single quotes
    // around the file path. The DBA credentials (indexes 5 and 6) do the import, and the target
    // password is passed but not used by the pattern.
    int result =
      exec(MessageFormat.format(getOracleTool("imp") +
                                " {5}/{6} file=''{4}'' fromuser={2} touser={0}",
                                pTargetUsername, mTargetPassword, pFromUser, "",
                                pDumpFile.getAbsolutePath(), mDbaUser, mDbaPassword), null);
    // A non-zero exit code from imp is treated as failure.
    if (result != 0)
    {
      throw new RuntimeException("import process returned " + result);
    }
  }

  /**
   * Import datapump dump file into a user defined schema
   *
   * @param pDumpFile
   * @param pFromUsername
   * @param pTargetUsername
   */
  private void importDumpDataPump(File pDumpFile, String pFromUsername, String pTargetUsername,
                                  String mTargetPassword)
  {
    try
    {
      String tmpDir = System.getProperty("java.io.tmpdir");
      File dataPumpTmpDirectory = new File(tmpDir);
      long time = System.currentTimeMillis();
      // The copy goes into the system temp directory, because the database DIRECTORY object
      // created below points at that directory; the millisecond suffix keeps file names apart from
      // run to run.
      File tmpDmpName = new File(dataPumpTmpDirectory, "dump" + time + ".dmp");
      tmpDmpName.deleteOnExit();
      FileUtils.getFileUtils().copyFile(pDumpFile, tmpDmpName);
      // Makes the copy readable and writable by all users, so the database server process can open
      // it through the directory alias.
      int result = exec(MessageFormat.format("chmod ugo+rw {0}", tmpDmpName), dataPumpTmpDirectory);
      if (result != 0)
        throw new RuntimeException("Chmod failed with return code " + result);

      String directoryAlias = "dir_for_schema_helper";
      // CREATE OR REPLACE lets every call reuse the same alias, now pointed at the current temp
      // directory.
      mDbatemplate.execute(MessageFormat.format("CREATE OR REPLACE DIRECTORY {0}  as ''{1}''",
                                                directoryAlias, dataPumpTmpDirectory));

      String format =
        getOracleTool("impdp") + " {0}/{1} " + " dumpfile={4} directory={5}";
      // remap_schema is added only when the schema names differ; the pattern then uses indexes 2
      // and 3.
      if (!pFromUsername.equals(pTargetUsername))
      {
        format += " remap_schema={2}:{3}";
      }

      // Unlike importDumpOldImp, the impdp exit code is not checked here.
      exec(MessageFormat.format(format, mDbaUser, mDbaPassword, pFromUsername, pTargetUsername,
                                tmpDmpName.getName(), directoryAlias), null);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private String getOracleTool(String pToolName)
  {
    return (getOracleHome() + "/bin/" + pToolName);
  }

  private static int exec(String pString, File pDir)
  {
    try
    {
      // the command line may contain passwords, so only the program is logged
      System.out.println("Executing " + pString.split(" ", 2)[0]);
      Process process = Runtime.getRuntime().exec(pString, null, pDir);

      // Both output streams are drained on their own threads, so a chatty process cannot block on
      // a full pipe before waitFor returns.
      SnpsStreamRedirector outStream = new SnpsStreamRedirector(process.getInputStream(), System.out, 1024, true, false);
      SnpsStreamRedirector errorStream = new SnpsStreamRedirector(process.getErrorStream(), System.err, 1024, true, false);
      outStream.start();
      errorStream.start();
      return process.waitFor();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    catch (InterruptedException e)
    {
      throw new RuntimeException(e);
    }
  }
}
