package oracle.odi.publicapi.samples.repositorysetup;

import oracle.odi.core.OdiInstance;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;
import oracle.odi.setup.IMasterRepositorySetup;
import oracle.odi.setup.IWorkRepositorySetup;
import oracle.odi.setup.JdbcProperties;
import oracle.odi.setup.RepositorySetupException;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.WorkRepositorySetupImpl;

/**
 * Upgrades the master repository first, then the named work repository through an OdiInstance
 * opened on that master.
 */
public class UpdgrateMasterAndWorkRepositorySample {

    public static void main(String[] args) {
        // Only RepositorySetupException is caught and printed. Other exceptions propagate out of
        // main.
        try {
            // Get Master Repository connection details from parameters
            String masterRepositoryJdbcUrl = args.length > 0 ? args[0] : "jdbc:oracle:thin:@<my-hostandport>";
            // Arguments are positional, from index 0 to 6. Any argument not given falls back to
            // the default beside it.
            String masterRepositoryJdbcDriver = args.length > 1 ? args[1] : "oracle.jdbc.OracleDriver";
            String masterRepositoryJdbcUser = args.length > 2 ? args[2] : "<my-jdbcuser>"; 
            String masterRepositoryJdbcPassword = args.length > 3 ? args[3] : "<my-jdbcpassword>";
            // Get ODI supervisor and password
            String odiSupervisorUser = args.length > 4 ? args[4] : "SUPERVISOR";
            String odiSupervisorPassword = args.length > 5 ? args[5] : "TORRORIX";
            // Get Work Repository name
            String workRepositoryName = args.length > 6 ? args[6] : "WORKREP";
            
            // Create master repository setup implementation
            IMasterRepositorySetup masterRepositorySetup = new MasterRepositorySetupImpl();
            // Create jdbc properties
            JdbcProperties masterRepositoryProperties = new JdbcProperties(
                masterRepositoryJdbcUrl,
                masterRepositoryJdbcDriver,
                masterRepositoryJdbcUser,
                masterRepositoryJdbcPassword);
            // Upgrade master repository.
            masterRepositorySetup.upgradeMasterRepository(masterRepositoryProperties);
            
            // Create odi instance to work with master repository for supervisor and password provided
            SimpleOdiInstanceHandle odiInstanceHandle =
                SimpleOdiInstanceHandle.create(
                    masterRepositoryJdbcUrl,
                    masterRepositoryJdbcDriver,
                    masterRepositoryJdbcUser,
                    masterRepositoryJdbcPassword,
                    odiSupervisorUser,
                    odiSupervisorPassword);
            // Take OdiInstance object from instance handle.
            OdiInstance masterOdiInstance = odiInstanceHandle.getOdiInstance();
            // The finally block releases the instance even when the work repository upgrade
            // throws.
            try
            {
                // Create work repository setup implementation
                IWorkRepositorySetup workRepositorySetup = new WorkRepositorySetupImpl(masterOdiInstance);
                // Upgrade work repository.
                workRepositorySetup.upgradeWorkRepository(workRepositoryName);
            }
            finally
            {
                // Release instance.
                odiInstanceHandle.release();
            }
        } catch (RepositorySetupException e) {
            // Print RepositorySetupException stack on console.
            e.printStackTrace();
        }
    }
}
