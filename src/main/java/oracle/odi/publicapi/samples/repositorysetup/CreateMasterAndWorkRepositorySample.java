/*
 * Reads up to fifteen positional command-line arguments, falling back to built-in defaults, and
 * uses them to create an ODI master repository and then a design work repository registered in
 * that master. The master is created first through MasterRepositorySetupImpl with DBA credentials.
 * Only after that can an instance handle log into the master as the supervisor, and the work
 * repository setup is built on that handle's OdiInstance. The handle is released in a finally
 * block, so it is freed even when work creation throws. A RepositorySetupException from either
 * step is printed and ends the run.
 */
package oracle.odi.publicapi.samples.repositorysetup;

import oracle.odi.core.repository.WorkRepository;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;
import oracle.odi.setup.AuthenticationConfiguration;
import oracle.odi.setup.IMasterRepositorySetup;
import oracle.odi.setup.IWorkRepositorySetup;
import oracle.odi.setup.JdbcProperties;
import oracle.odi.setup.RepositorySetupException;
import oracle.odi.setup.TechnologyName;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.WorkRepositorySetupImpl;

/**
 * This class demonstrates the Repository Setup API
 * by creating a Master repository and Work repository.
 */
public class CreateMasterAndWorkRepositorySample {
    
    /**
     * Arguments are positional: index n is used only when args.length > n. For example, passing
     * three arguments overrides the master URL, driver and user, and every later value keeps its
     * default.
     */
    public static void main(String[] args) {
        try {
            /* JDBC Input for Master Repository */
            String   masterRepositoryJdbcUrl      = (args.length > 0)?args[0]:"jdbc:oracle:thin:@localhost:1521:ora111";
            String   masterRepositoryJdbcDriver   = (args.length > 1)?args[1]:"oracle.jdbc.OracleDriver";
            String   masterRepositoryJdbcUser     = (args.length > 2)?args[2]:"ODI_MASTER";
            // Passwords are converted to char arrays because JdbcProperties and the DBA password
            // parameter take char[].
            char[]   masterRepositoryJdbcPassword = (args.length > 3)?args[3].toCharArray():"ODI_MASTER".toCharArray();        
            
            /* ODI Supervisor Properties */
            String   odiSupervisorUser            = (args.length > 4)?args[4]:"SUPERVISOR";
            // The supervisor password stays a String because the instance handle takes it as one;
            // createStandaloneAuthenticationConfiguration gets a char[] copy made with
            // toCharArray.
            String   odiSupervisorPassword        = (args.length > 5)?args[5]:"TORRORIX";
            
            /* Work Repository Properties */
            String   workRepositoryName           = (args.length > 6)?args[6]:"WORKREP";
            String   workRepositoryJdbcUrl        = (args.length > 7)?args[7]:"jdbc:oracle:thin:@localhost:1521:ora111";
            String   workRepositoryJdbcDriver     = (args.length > 8)?args[8]:"oracle.jdbc.OracleDriver";
            String   workRepositoryJdbcUsername   = (args.length > 9)?args[9]:"ODI_WORK";
            char[]   workRepositoryJdbcPassword   = (args.length > 10)?args[10].toCharArray():"ODI_WORK".toCharArray();        
            
            /* DBA Information */
            String   dbaUserName                  = (args.length > 11)?args[11]:"SYS AS SYSDBA";
            char[]   dbaPassord                   = (args.length > 12)?args[12].toCharArray():"manager".toCharArray();
           
            /* IDs of the master/work repositories */
            int masterRepositoryId = (args.length > 13)?Integer.parseInt(args[13]):0;
            int workRepositoryId = (args.length > 14)?Integer.parseInt(args[14]):1;

            /* Guess the technology from JDBC URL */
            TechnologyName masterRepositoryTechnology = TechnologyName.guessTechnologyByUrl(masterRepositoryJdbcUrl);
            TechnologyName workRepositoryTechnology = TechnologyName.guessTechnologyByUrl(workRepositoryJdbcUrl);
            
            // Echoes the effective settings, numbered in argument order, and prints asterisks in
            // place of every password value.
            System.out.println(" 1 masterRepositoryJdbcUrl :        " + masterRepositoryJdbcUrl);
            System.out.println(" 2 masterRepositoryJdbcDriver :     " + masterRepositoryJdbcDriver);
            System.out.println(" 3 masterRepositoryJdbcUser :       " + masterRepositoryJdbcUser);
            System.out.println(" 4 masterRepositoryJdbcPassword :   " + "********");
            System.out.println(" 5 odiSupervisorUser :              " + odiSupervisorUser);
            System.out.println(" 6 odiSupervisorPassword :          " + "********");
            System.out.println(" 7 workRepositoryName :             " + workRepositoryName);
            System.out.println(" 8 workRepositoryJdbcUrl :          " + workRepositoryJdbcUrl);
            System.out.println(" 9 workRepositoryJdbcDriver :       " + workRepositoryJdbcDriver);
            System.out.println("10 workRepositoryJdbcUsername :     " + workRepositoryJdbcUsername);
            System.out.println("11 workRepositoryJdbcPassword :     " + "********");
            System.out.println("12 dbaUserName :                    " + dbaUserName);
            System.out.println("13 dbaPassord :                     " + "********");
            System.out.println("14 masterRepositoryId :             " + masterRepositoryId);
            System.out.println("15 workRepositoryId :               " + workRepositoryId);
            System.out.println("16 masterRepositoryTechnology :     " + masterRepositoryTechnology);
            System.out.println("17 workRepositoryTechnology :       " + workRepositoryTechnology);
            
            /* Setup the JDBC properties for creating a Master Repository */
            JdbcProperties masterJdbcProperties, workJdbcProperties;
            // Both property sets are built up front, but the work properties are only used after
            // the master exists, because creating a work repository needs an instance logged into
            // that master.
            masterJdbcProperties = new JdbcProperties(masterRepositoryJdbcUrl, masterRepositoryJdbcDriver, 
                                                            masterRepositoryJdbcUser, masterRepositoryJdbcPassword);

            /* Setup the JDBC properties for creating the Work Repository */                                        
            workJdbcProperties = new JdbcProperties(workRepositoryJdbcUrl, workRepositoryJdbcDriver, 
                                                workRepositoryJdbcUsername, workRepositoryJdbcPassword);      
            
            /* Create an instance of the Master Repository Setup API */
            IMasterRepositorySetup masterRepositorySetup = new MasterRepositorySetupImpl();
            
            /* Create the Master Repository  */
            AuthenticationConfiguration authConf = 
                AuthenticationConfiguration.createStandaloneAuthenticationConfiguration(odiSupervisorPassword.toCharArray());
            // Creates the master schema through the DBA account, using the chosen id and
            // technology. The final null leaves the last optional argument unset.
            masterRepositorySetup.createMasterRepository(masterJdbcProperties, 
                                                         dbaUserName, 
                                                         dbaPassord, 
                                                         masterRepositoryId, 
                                                         masterRepositoryTechnology, 
                                                         true,  // Attempt to create the schema if it does not exist
                                                         authConf,
                                                         null);

            /* Get an instance handle */
            SimpleOdiInstanceHandle handle = SimpleOdiInstanceHandle.create(masterRepositoryJdbcUrl, 
                                                       masterRepositoryJdbcDriver, 
                                                       masterRepositoryJdbcUser, 
                                                       new String(masterRepositoryJdbcPassword), 
                                                       odiSupervisorUser,
                                                       odiSupervisorPassword);
            // The work repository is registered in the master behind this handle, so the handle
            // must stay open until createWorkRepository returns.
            try
            {
                /* Create an instance of the Work Repository Setup API */
                IWorkRepositorySetup workRepositorySetup = new WorkRepositorySetupImpl(handle.getOdiInstance());
                
                /* Create a Work Repository */
                workRepositorySetup.createWorkRepository(WorkRepository.WorkType.DESIGN, 
                                                         workJdbcProperties, 
                                                         workRepositoryId, 
                                                         workRepositoryName, 
                                                         workRepositoryTechnology, 
                                                         true,            // flag to create the schema if it does not exist, true for this sample
                                                         null);
            }
            finally
            {
                /* Release the instance handle */
                handle.release();
            }
            
        } catch (RepositorySetupException e) {            
           // Only setup failures are caught here; any other exception propagates out of main.
           e.printStackTrace();
        }
    }
}
