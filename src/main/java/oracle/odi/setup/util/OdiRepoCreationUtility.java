/*
 * Reads connection settings from the properties file named by the repo.props system property,
 * echoes them with every password masked, and creates an ODI master repository with the DBA
 * credentials. It then opens an OdiInstance on that master and binds the supervisor's
 * authentication to the current thread. With that instance it creates a work repository. Finally
 * it reopens an instance configured with both master and work repository before closing it. The
 * steps must run in this order: the instance needs the master, and the work setup needs the
 * authenticated instance.
 */
package oracle.odi.setup.util;

import com.torrorix.repository.manager.RepositoryManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.setup.AuthenticationConfiguration;
import oracle.odi.setup.IMasterRepositorySetup;
import oracle.odi.setup.IWorkRepositorySetup;
import oracle.odi.setup.JdbcProperties;
import oracle.odi.setup.RepositorySetupException;
import oracle.odi.setup.TechnologyName;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.WorkRepositorySetupImpl;

/**This utility is for creating the master and work repositories.
 * Update the repo.props first. 
 * */
public class OdiRepoCreationUtility {

  public OdiRepoCreationUtility() {
    super();
  }

  /**
   * Only RepositorySetupException and IOException are caught. A missing password key fails in
   * toCharArray with NullPointerException, and a bad id fails in parseInt with
   * NumberFormatException. Both escape main.
   */
  public static void main(String[] args) {
    try {

      Properties prop = new Properties();
      // The file path must be supplied as -Drepo.props=<path>. If it is absent, getProperty
      // returns null and opening the stream throws before any property is read.
      prop.load(new FileInputStream(System.getProperty("repo.props")));
      String masterRepositoryJdbcUrl =
        prop.getProperty("sMasterDBUrl");
      String masterRepositoryJdbcDriver =
        prop.getProperty("sMasterDBDriver");
      String masterRepositoryJdbcUser =
        prop.getProperty("sMasterDBUsername");
      // The three passwords are kept as char arrays, because JdbcProperties and
      // MasterRepositoryDbInfo take them in that form.
      char[] masterRepositoryJdbcPassword =
        prop.getProperty("sMasterDBPassword").toCharArray();
      String odiSupervisorUser =
        prop.getProperty("odiSupervisorUser");
      String odiSupervisorPassword =
        prop.getProperty("odiSupervisorPassword");
      String workRepositoryName =
        prop.getProperty("sWorkRepositoryName");
      String workRepositoryJdbcUrl =
        prop.getProperty("sWorkDBUrl");
      String workRepositoryJdbcDriver =
        prop.getProperty("sWorkDBDriver");
      String workRepositoryJdbcUsername =
        prop.getProperty("sWorkDBUsername");
      char[] workRepositoryJdbcPassword =
        prop.getProperty("sWorkDBPassword").toCharArray();
      String dbaUserName =
        prop.getProperty("dbaUserName");
      char[] dbaPassord =
        prop.getProperty("dbaPassord").toCharArray();
      // Integer.parseInt throws NumberFormatException for a missing or non-decimal value, for
      // example "12a".
      int masterRepositoryId =
        Integer.parseInt(prop.getProperty("masterRepositoryId"));
      int workRepositoryId =
        Integer.parseInt(prop.getProperty("workRepositoryId"));
      // The technology is guessed from each JDBC URL rather than read from the file, so the URLs
      // alone decide it.
      TechnologyName masterRepositoryTechnology =
        TechnologyName.guessTechnologyByUrl(masterRepositoryJdbcUrl);
      TechnologyName workRepositoryTechnology =
        TechnologyName.guessTechnologyByUrl(workRepositoryJdbcUrl);
      // At the createWorkRepository call, only the exact, case-sensitive string "RUNTIME" selects
      // a runtime repository. An absent key or "runtime" yields DESIGN.
      String workRepositoryType =
        prop.getProperty("workRepositoryType");

      // The settings are numbered 1 to 17 for reading at a glance. Password lines always print the
      // literal "****", never the value.
      System.out.println(" 1 masterRepositoryJdbcUrl :        " +
        masterRepositoryJdbcUrl);
      System.out.println(" 2 masterRepositoryJdbcDriver :     " +
        masterRepositoryJdbcDriver);
      System.out.println(" 3 masterRepositoryJdbcUser :       " +
        masterRepositoryJdbcUser);
      System.out.println(" 4 sMasterDBPassword:               " + "****");
      System.out.println(" 5 odiSupervisorUser :              " +
        odiSupervisorUser);
      System.out.println(" 6 odiSupervisorPassword :          " + "****");
      System.out.println(" 7 workRepositoryName :             " +
        workRepositoryName);
      System.out.println(" 8 workRepositoryJdbcUrl :          " +
        workRepositoryJdbcUrl);
      System.out.println(" 9 workRepositoryJdbcDriver :       " +
        workRepositoryJdbcDriver);
      System.out.println("10 workRepositoryJdbcUsername :     " +
        workRepositoryJdbcUsername);
      System.out.println("11 sWorkDBPassword :                " + "****");
      System.out.println("12 dbaUserName :                    " + dbaUserName);
      System.out.println("13 dbaPassord      :                " + "****");
      System.out.println("14 masterRepositoryId :             " +
        masterRepositoryId);
      System.out.println("15 workRepositoryId :               " +
        workRepositoryId);
      System.out.println("16 masterRepositoryTechnology :     " +
        masterRepositoryTechnology);
      System.out.println("17 workRepositoryTechnology :       " +
        workRepositoryTechnology);


      // The scripts directory is resolved two levels above the working directory. For example,
      // user.dir /opt/app/bin/run resolves to /opt/app/sdk/lib/scripts.
      File ddlScriptsFile = new File(System.getProperty("user.dir") +
          "/../../sdk/lib/scripts");


      // getCanonicalPath collapses the "..", and can throw IOException, which is caught below. The
      // default is set before createMasterRepository, which runs after it.
      RepositoryManager.setDefaultDDLScriptsBaseDirectory(ddlScriptsFile.getCanonicalPath());

      JdbcProperties masterJdbcProperties =
        new JdbcProperties(masterRepositoryJdbcUrl, masterRepositoryJdbcDriver,
                           masterRepositoryJdbcUser,
                           masterRepositoryJdbcPassword);

      // Creating master repository

      IMasterRepositorySetup masterRepositorySetup =
        new MasterRepositorySetupImpl();

      // Creating Authentication Configuration

      AuthenticationConfiguration authConf =
        AuthenticationConfiguration.createStandaloneAuthenticationConfiguration(odiSupervisorPassword.toCharArray());
      // Supplied to master creation together with the standalone supervisor authentication
      // configuration and AES128 crypto.
      PasswordStorageConfiguration psc =
        new PasswordStorageConfiguration.InternalPasswordStorageConfiguration();

      // Uses the DBA account, not the master JDBC user, with the remaining flag and null argument
      // passed exactly as shown. A RepositorySetupException here aborts everything after it.
      masterRepositorySetup.createMasterRepository(masterJdbcProperties,
                                                   dbaUserName, dbaPassord,
                                                   masterRepositoryTechnology,
                                                   true, authConf, psc, null,
                                                   CryptoAlgo.AES128);

      // Describes the master just created with the same URL, driver, user and password. Pooling is
      // passed as null.
      MasterRepositoryDbInfo masterInfo =
        new MasterRepositoryDbInfo(masterRepositoryJdbcUrl,
                                   masterRepositoryJdbcDriver,
                                   masterRepositoryJdbcUser,
                                   masterRepositoryJdbcPassword, null);

      // This first configuration names no work repository, because none exists yet.
      OdiInstanceConfig odic =
        new OdiInstanceConfig(masterInfo, null, 0, null, true);

      // This can only succeed once the master repository exists.
      OdiInstance odiInstance = OdiInstance.createInstance(odic, null, "ODISA_HSQL");


      // Create Authentication

      Authentication auth =
        odiInstance.getSecurityManager().createAuthentication(odiSupervisorUser,
                                                              odiSupervisorPassword.toCharArray());

      // The supervisor identity is bound to the current thread, so the work repository setup that
      // follows runs on this same thread as that user.
      odiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);

      // Create the work repository


      IWorkRepositorySetup workRepositorySetup =
        new WorkRepositorySetupImpl(odiInstance);

      // The null check guards the equals call. The work password goes both into the JdbcProperties
      // and as the final argument.
      workRepositorySetup.createWorkRepository((null != workRepositoryType &&
                                                workRepositoryType.equals("RUNTIME")) ?
                                               WorkRepository.WorkType.RUNTIME :
                                               WorkRepository.WorkType.DESIGN,
                                               new JdbcProperties(workRepositoryJdbcUrl, workRepositoryJdbcDriver,
                                                                  workRepositoryJdbcUsername,
                                                                  workRepositoryJdbcPassword),
                                               workRepositoryName,
                                               workRepositoryTechnology, true,
                                               workRepositoryJdbcPassword);
      // The master-only instance is closed before a new configuration that includes the work
      // repository is built.
      odiInstance.close();
      // The work repository is referenced only by its name, which must match the name used in
      // createWorkRepository above.
      WorkRepositoryDbInfo workDbInfo =
        new WorkRepositoryDbInfo(workRepositoryName, new PoolingAttributes());
      odic = new OdiInstanceConfig(masterInfo, workDbInfo);
      // Opening and immediately closing this instance connects through both master and work
      // configuration without doing further work.
      odiInstance = OdiInstance.createInstance(odic);
      odiInstance.close();

    } catch (RepositorySetupException | IOException e) {
      // On a caught failure the trace is printed and main returns normally, so the process exit
      // status does not show the error.
      e.printStackTrace();
    }
  }


}
