/*
 * Creates an Oracle master repository and loads master content into it from a zip export, then
 * creates a development work repository and loads its content from a second zip export, all from
 * static connection settings. main builds an OdiInstance on the new master and sets a supervisor
 * authentication on the current thread. It then calls importMasterRepository and createWork in
 * that order, because the work repository is created through the master-bound instance. Each
 * import runs in a TransactionTemplate callback that returns any exception as its result instead
 * of throwing it, and the caller rethrows a non-null result wrapped in a new Exception. createWork
 * opens a second instance bound to the work repository and closes it in a finally block.
 */
package oracle.odi.publicapi.samples.repositorysetup;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.setup.AuthenticationConfiguration;
import oracle.odi.setup.IWorkRepositorySetup;
import oracle.odi.setup.TechnologyName;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.WorkRepositorySetupImpl;

public class CreateTest {
    
    /**
     * Connection settings shared by all methods. The work repository is created in the same
     * database URL and driver as the master; only its schema user and repository name are separate
     * fields.
     */
    static String masterRepositoryJdbcUrl      = "jdbc:oracle:thin:@localhost:1523:oditest";
    static String masterRepositoryJdbcDriver   =  "oracle.jdbc.OracleDriver";
    static String masterRepositoryJdbcUser     = "FUSION2_ODI";
    static char[] masterRepositoryJdbcPassword =  "<password>".toCharArray();
    static String masterFile = "/scratch/someuser/temp/master.zip";

    static String workRepositoryJdbcUser       = "FUSION2_ODI";
    static char[] workRepositoryJdbcPassword   =  "<password>".toCharArray();
    static String workRepositoryName           =  "WORKREP1";
    static String workFile = "/scratch/someuser/temp/work1.zip";
    
    /* ODI Supervisor Properties */
    static String odiSupervisorUser            = "SUPERVISOR";
    static char[] odiSupervisorPassword        =  "<password>".toCharArray();
   
    
    /* DBA Information */
    static String dbaUserName                  =  "SYS AS SYSDBA";
    static char[] dbaPassord                   = "<password>".toCharArray();
    

     
    /**
     * Registers repname as a development work repository in the master's database, with schema as
     * its user and the schema-creation flag set. It then needs a separate instance bound to that
     * work repository, because the import writes into the work repository of whichever instance it
     * is given.
     */
    private static void createWork(OdiInstance instance, String schema, String repname, final String file) throws Exception {
        IWorkRepositorySetup repositorySetup = new WorkRepositorySetupImpl(instance);
        repositorySetup.createWorkDevRepository(masterRepositoryJdbcUrl, 
                                                masterRepositoryJdbcDriver, schema, masterRepositoryJdbcPassword,
                                                repname, null, TechnologyName.ORACLE, true);  
        
        
        // These start as null so that the finally block can tell which resources were actually
        // created before a failure.
        Authentication auth = null;
        OdiInstanceConfig workConfig = null;
        OdiInstance workInstance = null;
        MasterRepositoryDbInfo masterDbInfo =
            new MasterRepositoryDbInfo(masterRepositoryJdbcUrl, masterRepositoryJdbcDriver, masterRepositoryJdbcUser,
                                       masterRepositoryJdbcPassword, new PoolingAttributes());
        try{                                        
            workConfig = 
                new OdiInstanceConfig(masterDbInfo, new WorkRepositoryDbInfo(repname, new PoolingAttributes()));
            workInstance = OdiInstance.createInstance(workConfig);
            // The import runs as the supervisor; the authentication is attached to the current
            // thread, which also runs the transaction callback.
            auth = workInstance.getSecurityManager().createAuthentication(odiSupervisorUser, odiSupervisorPassword);
            workInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
            
            // The anonymous callback can only capture effectively final locals, and workInstance
            // is reassigned above, hence this copy.
            final OdiInstance _workInstance = workInstance;
             TransactionTemplate template = 
             new TransactionTemplate(workInstance.getTransactionManager());  
             Object result =
             template.execute(new ITransactionCallback() {
                 public Object doInTransaction(ITransactionStatus pStatus) {
                     try {
                         IImportService importService = new ImportServiceImpl(_workInstance);                       
                        importService.importWorkRepositoryFromZipFile(IImportService.IMPORT_MODE_SYNONYM_INSERT_UPDATE, file, true);
                         return null;
                     } catch (Exception e) {
                         // doInTransaction declares no checked exceptions, so an import failure is
                         // handed back as the result for the caller to rethrow.
                         return e;
                     }
               }
             });

             // A Throwable result is wrapped as the cause of a new Exception; any other non-null
             // result gets a bare Exception.
             if (result != null) {
                 if (result instanceof Throwable)
                     throw new Exception((Throwable) result);
                 else
                     throw new Exception();
             }

        } finally{
            // Cleanup closes the authentication, then clears the thread's authentication and
            // ignores any error from either. The inner finally still closes workInstance even if
            // those steps throw.
            try{
                if(auth!=null)
                    auth.close();

                if(workInstance!=null)
                    workInstance.getSecurityManager().clearCurrentThreadAuthentication();
                
            } catch (Exception e) {
            
            } finally {
                if (workInstance != null)
                    workInstance.close();
            }
        }

    }


  
    public static void main (String[] args) {
        try {
            MasterRepositorySetupImpl masterSetup = new MasterRepositorySetupImpl();
             // This overload takes the repository owner's credentials instead of a DBA login and
             // no explicit id. The supervisor password goes in through a standalone authentication
             // configuration, and other passwords use internal storage.
             masterSetup.createMasterRepository(masterRepositoryJdbcUrl, 
                                                masterRepositoryJdbcDriver, 
                                                masterRepositoryJdbcUser, 
                                                masterRepositoryJdbcPassword, 
                                                TechnologyName.ORACLE, 
                                                true, 
                                                AuthenticationConfiguration.createStandaloneAuthenticationConfiguration(odiSupervisorPassword), 
                                                new PasswordStorageConfiguration.InternalPasswordStorageConfiguration(),
                                                null);
             
             MasterRepositoryDbInfo masterDbInfo =
                 new MasterRepositoryDbInfo(masterRepositoryJdbcUrl, masterRepositoryJdbcDriver, masterRepositoryJdbcUser,
                                            masterRepositoryJdbcPassword, new PoolingAttributes());
             // A null work repository info attaches the instance to the master only, which is
             // enough for the master import and for creating the work repository.
             OdiInstanceConfig instanceConfig = new OdiInstanceConfig(masterDbInfo, null);
             OdiInstance instance = OdiInstance.createInstance(instanceConfig);
             Authentication auth = null;
             auth = instance.getSecurityManager().createAuthentication(odiSupervisorUser, odiSupervisorPassword);
             instance.getSecurityManager().setCurrentThreadAuthentication(auth);
             
             // The master import must finish first: createWork registers the work repository
             // through this same instance.
             importMasterRepository(instance, odiSupervisorPassword);
             
            createWork(instance, workRepositoryJdbcUser, workRepositoryName, workFile);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
     }
    
   /**
    * Imports the master zip export inside one transaction, then sets the supervisor password to
    * spass.
    */
   private static void importMasterRepository(final OdiInstance instance, final char[] spass) throws Exception {
        TransactionTemplate template = 
            new TransactionTemplate(instance.getTransactionManager());
        Object result = template.execute(new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {
                        IImportService impService = new ImportServiceImpl(instance);
                        impService.importMasterFromZipFile(IImportService.IMPORT_MODE_SYNONYM_INSERT_UPDATE, masterFile, true);
                        
                    return null;
                } catch (Exception e) {
                    // The stack trace is printed here, and the exception is also returned, so it
                    // is reported again by whoever catches the rethrown wrapper.
                    e.printStackTrace();
                    return e;
                } 
            } 
        });
        if (result != null) {
            if (result instanceof Throwable) {
                throw new Exception((Throwable) result);
            } else {
                throw new Exception();
            }
        }
        // Reached only after a successful import, because any returned failure is thrown above.
        instance.getSecurityManager().setPassword(odiSupervisorUser,spass);
    }
    
}
