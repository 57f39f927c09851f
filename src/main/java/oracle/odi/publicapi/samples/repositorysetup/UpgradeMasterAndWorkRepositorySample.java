/*
 * Upgrades a master repository and then one named work repository through the setup SDK, driven by
 * command-line options parsed with Apache Commons CLI. createOptions builds the option set. main
 * reads each value or falls back to a default constant, and secureGetPassword supplies the two
 * passwords from the command line, the console or the default. After both upgrades, main can
 * re-export and re-import project knowledge modules in the work repository, and can re-import
 * topology reference data; each of these steps opens its own instance and closes it in a finally
 * block. Failures during the upgrade and import steps are printed rather than rethrown from main.
 */
package oracle.odi.publicapi.samples.repositorysetup;

import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.security.InternalSecurityManager;

import java.io.Console;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;
import oracle.odi.domain.topology.finder.IOdiWorkRepositoryInfoFinder;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.IExportService;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;
import oracle.odi.setup.IMasterRepositorySetup;
import oracle.odi.setup.IWorkRepositorySetup;
import oracle.odi.setup.JdbcProperties;
import oracle.odi.setup.RepositoryUpgradeServiceImpl;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.WorkRepositorySetupImpl;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * <p>
 * Sample class, which demonstrates how to upgrade master and work repository with SDK.
 * </p>
 * <p>
 * In order to run the sample, the following optional arguments can be used:
 * |<dl>
 * | <dt> -l,--jdbc-url &lt;arg&gt;</dt>
 * | <dd> JDBC url to master repository</dd>
 * | <dt>-d,--driver &lt;arg&gt;</dt>
 * | <dd> JDBC driver class name</dd>
 * | <dt>-u,--jdbc-user &lt;arg&gt;</dt>
 * | <dd> JDBC user name</dd>
 * | <dt>-p,--jdbc-password &lt;arg&gt;</dt>
 * | <dd> JDBC password</dd>
 * | <dt> -o,--odi-user &lt;arg&gt;</dt>
 * | <dd> ODI user name</dd>
 * | <dt> -a,--odi-pass &lt;arg&gt;</dt>
 * | <dd> ODI password</dd>
 * | <dt>-w,--repository-name &lt;arg&gt;</dt>
 * | <dd> Work repository name</dd>
 * | <dt>-k,--import-km</dt>
 * | <dd>Import KM (Knowledge Modules)</dd>
 * | <dt> -t,--import-technology</dt>
 * | <dd> Import technology default value is false</dd>
 * | <dt>-h,--help</dt>
 * | <dd>display the help message</dd>
 * </dl>
 * </p>
 */
public class UpgradeMasterAndWorkRepositorySample {

    /**
     * Options are declared as short-name/long-name pairs. The short names are chars except for
     * help, which is a String, and main looks values up by short name only.
     */
    private static final char SHORT_ODI_USER                = 'o';

    private static final String ODI_PASS                    = "odi-pass";

    /**
     * The default constants below are used by main whenever the matching option is absent, and
     * createOptions quotes them in the help text.
     */
    private static final String DEFAULT_REPOSITORY_NAME     = "WORK0";

    private static final String DEFAULT_ODI_PASSWORD        = "TORRORIX";

    private static final String DEFAULT_ODI_USER            = "SUPERVISOR";

    private static final String DEFAULT_JDBC_USER           = "ODI_MASTER";

    private static final String DEFAULT_JDBC_DRIVER         = "oracle.jdbc.OracleDriver";

    private static final String SHORT_HELP                  = "h";

    private static final String HELP                        = "help";

    private static final char   SHORT_IMPORT_TECHNOLOGY     = 't';

    private static final String IMPORT_TECHNOLOGY           = "import-technology";

    private static final char   SHORT_IMPORT_KM             = 'k';

    private static final String IMPORT_KM                   = "import-km";

    private static final char   SHORT_REPOSITORY_NAME       = 'w';

    private static final String REPOSITORY_NAME             = "repository-name";

    private static final char   SHORT_ODI_PASSWORD          = 'a';

    private static final String ODI_USER                    = "odi-user";

    private static final char   SHORT_JDBC_PASSWORD         = 'p';

    private static final String JDBC_PASSWORD               = "jdbc-password";

    private static final char   SHORT_JDBC_USER             = 'u';

    private static final String JDBC_USER                   = "jdbc-user";

    private static final char   SHORT_DRIVER                = 'd';

    private static final String DRIVER                      = "driver";

    private static final char   SHORT_JDBC_URL              = 'l';

    private static final String JDBC_URL                    = "jdbc-url";

    /**
     * Used when -l is not given; the help description embeds this exact value through
     * MessageFormat.
     */
    private static final String DEFAULT_JDBC_URL            = "jdbc:oracle:thin:@localhost:1521:ora111";

    /**
     * Used outright as the JDBC password when -u is absent, and as the fallback when the console
     * prompt returns an empty password.
     */
    private static final String DEFAULT_JDBC_PASSWORD       = "ODI_MASTER";

    /**
     * Mask for printing password to the console
     */
    private static final String PASSWORD_MASK               = "********";

    /**
     * @return {@link Options} object which is used for parsing command line arguments
     */
    @SuppressWarnings("static-access")
    private static Options createOptions() {
        // OptionBuilder keeps its settings in static state, so each run of builder calls must end
        // with create() before the next option starts. create() consumes those settings and resets
        // the builder.
        Options options = new Options();
        OptionBuilder.withLongOpt(JDBC_URL);
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(false);
        OptionBuilder.withValueSeparator();
        OptionBuilder.withDescription(MessageFormat.format("JDBC url to repository. Default value is \"{0}\"", DEFAULT_JDBC_URL));
        Option jdbcUrl = OptionBuilder.create(SHORT_JDBC_URL);
        options.addOption(jdbcUrl);

        OptionBuilder.withLongOpt(DRIVER);
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(false);
        OptionBuilder.withValueSeparator();
        OptionBuilder.withDescription(MessageFormat.format("JDBC driver class name. Default value is \"{0}\"", DEFAULT_JDBC_DRIVER));
        Option driver = OptionBuilder.create(SHORT_DRIVER);
        options.addOption(driver);

        OptionBuilder.withLongOpt(JDBC_USER);
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(false);
        OptionBuilder.withValueSeparator();
        OptionBuilder.withDescription(MessageFormat.format("JDBC user name. Default value is \"{0}\"", DEFAULT_JDBC_USER));
        Option jdbcUser = OptionBuilder.create(SHORT_JDBC_USER);
        options.addOption(jdbcUser);

        OptionBuilder.withLongOpt(JDBC_PASSWORD);
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(false);
        OptionBuilder.withValueSeparator();
        // In MessageFormat patterns a single quote starts a quoted section, so it''s is written
        // with two quotes to print one apostrophe.
        OptionBuilder.withDescription(MessageFormat.format("JDBC password. Default value is \"{0}\". For security reason it''s "
                + "better not to provide password directly", DEFAULT_JDBC_PASSWORD));
        Option jdbcPass = OptionBuilder.create(SHORT_JDBC_PASSWORD);
        options.addOption(jdbcPass);

        OptionBuilder.withLongOpt(ODI_USER);
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(false);
        OptionBuilder.withValueSeparator();
        OptionBuilder.withDescription(MessageFormat.format("ODI user. Default value is \"{0}\"", DEFAULT_ODI_USER));
        Option odiUser = OptionBuilder.create(SHORT_ODI_USER);
        options.addOption(odiUser);

        OptionBuilder.withLongOpt(ODI_PASS);
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(false);
        OptionBuilder.withValueSeparator();
        OptionBuilder.withDescription(MessageFormat.format("ODI password. Default value is \"{0}\". For security reason "
                + "it''s better not to provide password directly", DEFAULT_ODI_PASSWORD));
        Option odiPass = OptionBuilder.create(SHORT_ODI_PASSWORD);
        options.addOption(odiPass);

        OptionBuilder.withLongOpt(REPOSITORY_NAME);
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(false);
        OptionBuilder.withValueSeparator();
        OptionBuilder.withDescription(MessageFormat.format("Work repository name. Default value is \"{0}\"", DEFAULT_REPOSITORY_NAME));
        Option workRepo = OptionBuilder.create(SHORT_REPOSITORY_NAME);
        options.addOption(workRepo);

        // Flag options take no argument and main only checks whether they are present, so -k alone
        // turns KM import on.
        OptionBuilder.withLongOpt(IMPORT_KM);
        OptionBuilder.hasArg(false);
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription("Import KM. Default value is \"false\"");
        Option importKm = OptionBuilder.create(SHORT_IMPORT_KM);
        options.addOption(importKm);

        OptionBuilder.withLongOpt(IMPORT_TECHNOLOGY);
        OptionBuilder.hasArg(false);
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription("Import Technology. Default value is \"false\"");
        Option importTech = OptionBuilder.create(SHORT_IMPORT_TECHNOLOGY);
        options.addOption(importTech);

        // Help is added directly rather than through OptionBuilder, under the String short name h.
        options.addOption(SHORT_HELP, HELP, false, "Display this help and exit");
        return options;
    }

    /**
     * Main method, use it to upgrade master and work repository
     *
     * @param args
     *            main method arguments. All parameters are passed using command line arguments
     */
    public static void main(final String[] args) {
        Options options = createOptions();
        CommandLineParser parser = new GnuParser();
        CommandLine line = null;
        try {
            // GnuParser throws ParseException for an unknown option, or for a value-taking option
            // given without its value.
            line = parser.parse(options, args);
        }
        catch (org.apache.commons.cli.ParseException ex) {
            System.out.println(ex.getMessage());
            // Exiting here guarantees that line is non-null for the rest of main.
            System.exit(1);
        }

        // Help is checked before any other option, so -h prints usage and exits even when other
        // options are given, and no repository work starts.
        if (line.hasOption(SHORT_HELP)) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.setLongOptPrefix(" --");
            formatter
                    .printHelp(
                            120,
                            "java -cp [classpath here] oracle.odi.publicapi.samples.repositorysetup.UpgradeMasterAndWorkRepositorySample",
                            "Sample class, which demonstrates how to upgrade master and work repositories with SDK.\n"
                                    + "Note if you specify jdbc user, it's more secure to omit jdbc password, "
                                    + "and program will ask you for password safely. The same is true for odi user and password.\n\n"
                                    + "Mandatory arguments to long options are mandatory for short options too.",
                            options, "Copyright (c) 2012, Oracle and/or its affiliates.\nAll rights reserved.",
                            true);
            System.exit(0);
        }

        // getOptionValue with a default returns the supplied value when the option is present,
        // otherwise the default constant.
        String masterRepositoryJdbcUrl = line.getOptionValue(SHORT_JDBC_URL, DEFAULT_JDBC_URL);
        String masterRepositoryJdbcDriver = line.getOptionValue(SHORT_DRIVER, DEFAULT_JDBC_DRIVER);
        String masterRepositoryJdbcUser = line.getOptionValue(SHORT_JDBC_USER, DEFAULT_JDBC_USER);
        char[] masterRepositoryJdbcPassword = null;
        // The password is looked up only when -u was given. Without -u, the default user and the
        // default password are used together and any -p value is ignored. Example: -u SCOTT with
        // no -p prompts on the console, and an empty answer yields the default password.
        if (line.hasOption(SHORT_JDBC_USER)) {
            masterRepositoryJdbcPassword =
                    secureGetPassword(line, SHORT_JDBC_PASSWORD, "JDBC password (or accept default) [%s]: ",
                            DEFAULT_JDBC_PASSWORD);
        }
        else {
            masterRepositoryJdbcPassword = DEFAULT_JDBC_PASSWORD.toCharArray();
        }

        String odiSupervisorUser = line.getOptionValue(SHORT_ODI_USER, DEFAULT_ODI_USER);
        char[] odiSupervisorPassword = null;
        // Same rule as the JDBC credentials: the -a value is honoured only when -o is also given.
        if (line.hasOption(SHORT_ODI_USER)) {
            odiSupervisorPassword = secureGetPassword(line, SHORT_ODI_PASSWORD, "ODI password (or accept default) [%s]: ", DEFAULT_ODI_PASSWORD);
        }
        else {
            odiSupervisorPassword = DEFAULT_ODI_PASSWORD.toCharArray();
        }

        String workRepositoryName = line.getOptionValue(SHORT_REPOSITORY_NAME,DEFAULT_REPOSITORY_NAME);
        boolean importKM = line.hasOption(SHORT_IMPORT_KM);
        boolean importTech = line.hasOption(SHORT_IMPORT_TECHNOLOGY);
        // Echoes the effective settings; both passwords print as the fixed mask whatever their
        // length.
        System.out.println(" 1 masterRepositoryJdbcUrl :        " + masterRepositoryJdbcUrl);
        System.out.println(" 2 masterRepositoryJdbcDriver :     " + masterRepositoryJdbcDriver);
        System.out.println(" 3 masterRepositoryJdbcUser :       " + masterRepositoryJdbcUser);
        System.out.println(" 4 masterRepositoryJdbcPassword :   " + PASSWORD_MASK);
        System.out.println(" 5 odiSupervisorUser :              " + odiSupervisorUser);
        System.out.println(" 6 odiSupervisorPassword :          " + PASSWORD_MASK);
        System.out.println(" 7 workRepositoryName :             " + workRepositoryName);
        System.out.println(" 8 importKM : " + importKM);
        System.out.println(" 9 importTech : " + importTech);
        try {
            IMasterRepositorySetup masterRepositorySetup = new MasterRepositorySetupImpl();
            JdbcProperties jdbcProp =
                    new JdbcProperties(masterRepositoryJdbcUrl, masterRepositoryJdbcDriver, masterRepositoryJdbcUser,
                            masterRepositoryJdbcPassword);
            // This runs before any instance is opened on the master repository; every later step
            // connects through that repository.
            masterRepositorySetup.upgradeMasterRepository(jdbcProp);

            // The handle opens an instance on the master repository using the -o user and
            // password, and it must be released once the work repository upgrade is done.
            SimpleOdiInstanceHandle odiInstanceHandle =
                    SimpleOdiInstanceHandle.create(masterRepositoryJdbcUrl, masterRepositoryJdbcDriver,
                            masterRepositoryJdbcUser, masterRepositoryJdbcPassword, odiSupervisorUser,
                            odiSupervisorPassword);
            OdiInstance masterOdiInstance = odiInstanceHandle.getOdiInstance();
            /*
             * Upgrade work repository
             */
            try {
                IWorkRepositorySetup workRepositorySetup = new WorkRepositorySetupImpl(masterOdiInstance);
                // The work repository is located by the name from -w or its default; the second
                // argument is passed as null.
                workRepositorySetup.upgradeWorkRepository(workRepositoryName, (String) null);
            }
            finally {
                // Released in finally so the handle is freed even when the work repository upgrade
                // throws. The optional steps below create their own instances instead of reusing
                // this one.
                odiInstanceHandle.release();
            }

            // For the KM step, an instance with master repository info only (work repository info
            // is null) is used to look up the work repository's record.
            if (importKM) {
                // Setup pooling attributes
                OdiInstanceConfig instanceConfig =
                            new OdiInstanceConfig(
                                        new MasterRepositoryDbInfo(masterRepositoryJdbcUrl,
                                                masterRepositoryJdbcDriver, masterRepositoryJdbcUser,
                                                masterRepositoryJdbcPassword, new PoolingAttributes()), null);
                OdiInstance instance = OdiInstance.createInstance(instanceConfig);
                try {
                	 // An internal authentication, built without any user credentials, is set on
                	 // the current thread before the finder below is used.
                	 InternalAuthentication byPassAuthent =
                             new InternalAuthentication(new InternalSecurityManager(),
                                     instance.getSecurityManager(), instance);
                	 instance.getSecurityManager().setCurrentThreadAuthentication( byPassAuthent );

                	 IOdiWorkRepositoryInfoFinder rsf =
                             (IOdiWorkRepositoryInfoFinder) instance.getTransactionalEntityManager()
                                            .getFinder(OdiWorkRepositoryInfo.class);
                     // Looks up the work repository record by the same name that was passed to the
                     // upgrade.
                     OdiWorkRepositoryInfo workRepInfo = rsf.findByName(workRepositoryName);

                     OdiInstance odiWorkInstance = null;
                     try{
 						 /*
                          * Authentication of the ODI user on the work repository instance
                          */
                         Authentication auth = null;
                         // The KM export and re-import happen only for a repository whose type is
                         // not RUNTIME; for RUNTIME this block does nothing more.
                         if (workRepInfo.getType() != OdiWorkRepositoryInfo.WorkRepType.RUNTIME) {
                             // Setup pooling attributes
                             odiWorkInstance =
                                 OdiInstance.createInstance(new OdiInstanceConfig(
                                                         new MasterRepositoryDbInfo(masterRepositoryJdbcUrl,
                                                                 masterRepositoryJdbcDriver, masterRepositoryJdbcUser,
                                                                 masterRepositoryJdbcPassword, new PoolingAttributes()),
                                                         new WorkRepositoryDbInfo(workRepositoryName, null)));
                             IOdiKMFinder kmFinder = null;
                             // The second instance, bound to the work repository, is authenticated
                             // with the -o user and password. The finally below clears this thread
                             // authentication and closes the instance.
                             auth = odiWorkInstance.getSecurityManager().createAuthentication(
                                            odiSupervisorUser, odiSupervisorPassword);
                             odiWorkInstance.getSecurityManager().setCurrentThreadAuthentication(auth);

                             // The export root comes from UpgradeRepositoriesSample. Each KM is
                             // written below it in a folder named after its project, built as
                             // kmExportPath + project name + separator.
                             final String kmExportPath = UpgradeRepositoriesSample.getKMExportPath(workRepositoryName);

                             final IImportService importService = new ImportServiceImpl(odiWorkInstance);
                             final IExportService exportService = new ExportServiceImpl(odiWorkInstance);

                             kmFinder = (IOdiKMFinder) odiWorkInstance.getTransactionalEntityManager().getFinder(OdiKM.class);
                             // Fetches every KM in the work repository; those with no project are
                             // skipped, so only project KMs are exported and replaced.
                             Collection<OdiKM> odiKMs = kmFinder.findAll();
                             if (odiKMs != null) {
                                 for (Iterator<OdiKM> it = odiKMs.iterator(); it.hasNext();) {
                                     final OdiKM odiKM = it.next();
                                     if (odiKM.getProject() == null)
                                         continue;
                                     System.out.println("ODI_KM_FOUNDED : " + odiKM);
                                     try{
                                 							   // Each KM gets its own template run, and inside it
                                 							   // the export comes before the replacing import.
                                 							   TransactionTemplate template = new TransactionTemplate(odiWorkInstance.getTransactionManager());
                            						    		   template.execute(new ITransactionCallback(){
                            						    				    public Object doInTransaction(ITransactionStatus pStatus){
                            						    				    try{
                                                                                // The KM is exported to its project folder first.
                                                                                // importReplaceProcedure then replaces it from the
                                                                                // path that getKMImportPath returns for the KM's
                                                                                // name.
                                                                                exportService.exportToXml(odiKM, kmExportPath + odiKM.getProject().getName() + File.separator
                                                                                        , true, true, new EncodingOptions());
                                                                                importService.importReplaceProcedure(odiKM, UpgradeRepositoriesSample.getKMImportPath(odiKM.getName()), false);
                            						    					    }catch(Exception e){
                            						    				     		// Export and import errors are caught inside the
                            						    				     		// callback, so the callback still returns null and
                            						    				     		// the loop goes on to the next KM.
                            						    				     		e.printStackTrace();
                            						    					    }
                                                                            return null;
                                 							   }});
                                     }catch(Exception e){
                                     	// Only errors from creating or running the template itself
                                     	// reach here, and the loop then continues with the next
                                     	// KM.
                                     	System.out.println("ODI_KM_IMPORT_FAILED_EXCEPTION : " + e.getMessage());
                                     }
                                 }
                             }
                         }
                     }finally{
        				try{
                          // odiWorkInstance is still null when the repository is RUNTIME or its
                          // creation failed, so there is nothing to clear or close.
                          if (odiWorkInstance != null){
                               odiWorkInstance.getSecurityManager().clearCurrentThreadAuthentication();
                               odiWorkInstance.close();
                          }
        				}catch(Exception e){
        					e.printStackTrace();
        				}
                     }
					} catch (Exception e) {
					 	// Any failure in the KM step, including the finder lookup, is printed
					 	// here, and the technology step below still runs.
					 	e.printStackTrace();
				  }
			}
            if (importTech) {

                // The current state is saved so that the finally block can restore it after the
                // temporary UPGRADING state.
                String cstate = RepositoryManager.getCurrentState();
                RepositoryManager.setCurrentState("UPGRADING");
                // Setup pooling attributes
                OdiInstanceConfig instanceConfig =
                            new OdiInstanceConfig(
                                        new MasterRepositoryDbInfo(masterRepositoryJdbcUrl,
                                                masterRepositoryJdbcDriver, masterRepositoryJdbcUser,
                                                masterRepositoryJdbcPassword, new PoolingAttributes()), null);
                final OdiInstance odiInstance = OdiInstance.createInstance(instanceConfig);
                Authentication auth = null;

                try {
				   final JdbcProperties jdbcPropR = jdbcProp;
				   // The install status is set to U before the reimport, and to 1 only after the
				   // template returns without throwing.
				   RepositoryUpgradeServiceImpl.setMasterInstallStatus(jdbcPropR, "U");

				   // Unlike the KM step, this authenticates the -o user on an instance that has
				   // master repository info only.
				   auth =  odiInstance.getSecurityManager().createAuthentication(odiSupervisorUser, odiSupervisorPassword);
		    	   odiInstance.getSecurityManager().setCurrentThreadAuthentication( auth );
				   TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
     			   template.execute(new ITransactionCallback(){
                         public Object doInTransaction(ITransactionStatus pStatus){
                             try {
                                       IImportService importService = new ImportServiceImpl(odiInstance);
                                       // The whole reference data reimport runs inside this single
                                       // transaction callback.
                                       importService.reimportTopologyReferenceData();
                                       System.out.println("Importing technology is done.");

                                } catch (Exception e) {
                                    System.out.println("Importing technology failed.");
                                    e.printStackTrace();
                                    // Rethrowing lets the failure leave the template, so the
                                    // status is never set to 1 for a failed reimport.
                                    throw new RuntimeException(e);
                                }
                                 return null;
                             }
                             });
				   RepositoryUpgradeServiceImpl.setMasterInstallStatus(jdbcPropR, "1");
			  } catch (Exception e) {
				// The status becomes "0" when any step throws, including the reimport inside the
				// callback. Examples include setting the status, authenticating, or running the template.
				RepositoryUpgradeServiceImpl.setMasterInstallStatus(jdbcProp, "0");
				e.printStackTrace();
			 }finally{
					// Restored in finally, so the saved state comes back whether or not the
					// reimport succeeded.
					RepositoryManager.setCurrentState(cstate);
					try{
						// Clears the thread authentication before closing the instance. Errors
						// here are ignored so that the authentication close below still runs.
						if (odiInstance != null) {
		    		  		odiInstance.getSecurityManager().clearCurrentThreadAuthentication();
		    		  		odiInstance.close();
						}
					}catch(Exception e){}
		    		try{
		    			// auth is still null if createAuthentication was never reached or threw,
		    			// and then there is nothing to close.
		    			if (auth != null)
		    				auth.close();
		    		}catch(Exception e){
				    		e.printStackTrace();
				    	}
				}
         }
      } catch (Exception e) {
		// Failures from the master upgrade, the instance handle or the work repository upgrade end
		// up here, and they skip both optional steps.
		e.printStackTrace();
      }
    }

    /**
     * Retrieves password. Firstly it will try to extract password from command line arguments, and if the latter is
     * not found it will ask to enter password in console using {@link Console#readPassword(String, Object...)}
     *
     * @param line
     *            command line arguments
     * @param option
     *            short name of the command line option
     * @param prompt
     *            prompt to use for requesting password from the console
     * @param defaultValue
     *            password used when an empty password is entered in the console
     * @return password in char array form
     */
    private static char[] secureGetPassword(CommandLine line, char option, String prompt, String defaultValue) {
        // A value given on the command line is used as it is, even if empty; defaultValue applies
        // only on the console path.
        char[] masterRepositoryJdbcPassword;
        if (line.hasOption(option)) {
            String rawValue = line.getOptionValue(option);
            // A null option value becomes an empty array, not the default.
            masterRepositoryJdbcPassword = rawValue == null ? new char[0] : rawValue.toCharArray();
        }
        else {
            Console console = System.console();
            // With no console attached, the result is an empty array and falls through to the
            // default. readPassword fills the %s in the prompt with defaultValue and does not echo
            // the typed characters.
            masterRepositoryJdbcPassword = console == null ? new char[0] : console.readPassword(prompt, defaultValue);
            // An empty entry, or no console at all, selects defaultValue. For example, pressing
            // Enter at the JDBC prompt yields the default JDBC password.
            if (masterRepositoryJdbcPassword.length == 0) {
                masterRepositoryJdbcPassword = defaultValue.toCharArray();
            }
        }
        return masterRepositoryJdbcPassword;
    }

}
