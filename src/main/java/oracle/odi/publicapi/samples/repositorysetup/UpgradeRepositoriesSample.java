/*
 * Upgrades a master repository and its registered work repositories using JDBC settings from the
 * command line, prints the upgrade report, and can then refresh project knowledge modules in each
 * non-runtime work repository. For that refresh, main opens a master-only instance to list the
 * work repositories. It then opens a separate instance per repository and signs in the ODI user.
 * For each project KM it exports the KM under a timestamped folder, then replaces it from a
 * reference XML file. The path helpers all start from a home directory found four levels above the
 * class location, and they fall back to an empty string or a relative path when a directory is
 * missing.
 */
package oracle.odi.publicapi.samples.repositorysetup;

import com.torrorix.security.InternalSecurityManager;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.IExportService;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.setup.IRepositoryUpgradeService;
import oracle.odi.setup.JdbcProperties;
import oracle.odi.setup.RepositoryUpgradeReport;
import oracle.odi.setup.RepositoryUpgradeServiceImpl;

/*
 * This sample upgrades the master and all work repositories registered in the master to the current ODI version.
 */
public class UpgradeRepositoriesSample {
	/**
	 * Used in export folder names, so each run at one-second resolution writes to its own expdir
	 * folder.
	 */
	private final static String DATE_FORMAT = "yyy-MM-dd_HH-mm-ss" ;
	
	/**
	 * Positional arguments 0 to 7 are URL, driver, JDBC user, JDBC password, import-KM flag,
	 * import-technology flag, ODI user and ODI password; missing trailing arguments take their
	 * defaults, so passing four arguments leaves both flags "false".
	 */
	public static void main(String[] args) {
		//Master properties
		String masterRepositoryJdbcUrl = (args.length > 0) ? args[0] : "jdbc:oracle:thin:@<my-hostandport>";
		String masterRepositoryJdbcDriver = (args.length > 1) ? args[1] :  "oracle.jdbc.OracleDriver";
		String masterRepositoryJdbcUser = (args.length > 2) ? args[2] : "<my-jdbcuser>";
		String masterRepositoryJdbcPassword = (args.length > 3) ? args[3] : "<my-jdbcpassword>";
		// Boolean.valueOf yields true only for "true" in any case, so text such as "yes" or "1"
		// turns the KM refresh off.
		String importKm = (args.length > 4) ? args[4] : "false";
		String importTech = (args.length > 5) ? args[5] : "false";
		
		//Master ODI user properties
		String odiSuperuser = (args.length > 6) ? args[6] : "SUPERVISOR";
		String odiSuperuserPassword = (args.length > 7) ? args[7] : "TORRORIX";

		//Setup MasterJdbcProperties
		JdbcProperties properties = new JdbcProperties(
				masterRepositoryJdbcUrl,
				masterRepositoryJdbcDriver,
				masterRepositoryJdbcUser,
				masterRepositoryJdbcPassword);
		
		IRepositoryUpgradeService upgradeService = new RepositoryUpgradeServiceImpl();
		boolean is11gCompatible = false;
		RepositoryUpgradeReport report = new RepositoryUpgradeReport();
		// The report is filled in by this call and printed only afterwards; the upgrade completes
		// before any of the KM work below begins.
		upgradeService.upgradeRepositories(properties, report, is11gCompatible, Boolean.valueOf(importTech));

		// Print report object to standard out
		System.out.println(report.toString());
		
		// If importKm is true then import all the KM's in Work Repository:
		if (Boolean.valueOf(importKm)){
			// No work repository is given, so this instance reaches only the master and serves
			// just to list the work repositories.
			OdiInstanceConfig instanceConfig = new OdiInstanceConfig(
					  new MasterRepositoryDbInfo(
								properties.getUrl(),
								properties.getDriver(),
								properties.getUsername(),
								properties.getPassword().toCharArray(), 
								new PoolingAttributes()),
					  null
					);
			OdiInstance instance = OdiInstance.createInstance(instanceConfig);
			try{
				// Bypass security
				InternalAuthentication byPassAuthent = new InternalAuthentication(new InternalSecurityManager(), instance.getSecurityManager(), instance);
				// The internal authentication is bound to the current thread so the master-level
				// findAll below runs without an ODI user login.
				instance.getSecurityManager().setCurrentThreadAuthentication(byPassAuthent);
				//Read all ODI Work Repositories registered in the Master Repository
				Collection<OdiWorkRepositoryInfo> workRepos = instance.getTransactionalEntityManager().findAll(OdiWorkRepositoryInfo.class);
				ArrayList<String> workNames = new ArrayList<String>();
				OdiInstance odiWorkInstance = null;
				for (OdiWorkRepositoryInfo workRepInfo: workRepos){
					workNames.add(workRepInfo.getName());
					String repositoryName = workRepInfo.getName();
					try
					{
						// Reset on each pass so the finally block closes only an instance opened
						// for this repository, and closes nothing for runtime repositories.
						odiWorkInstance = null; 
						Authentication auth = null;
						
						// only import KMs on non-runtime repositories
						if (workRepInfo.getType() != OdiWorkRepositoryInfo.WorkRepType.RUNTIME){							
							odiWorkInstance = 
								OdiInstance.createInstance(
									new OdiInstanceConfig(
										new MasterRepositoryDbInfo(
											properties.getUrl(), 
											properties.getDriver(),
											properties.getUsername(),
											properties.getPassword().toCharArray(),
											new PoolingAttributes()),
										new WorkRepositoryDbInfo(repositoryName, null)));

							// authenticate ODI User
							auth = odiWorkInstance.getSecurityManager().createAuthentication(
									odiSuperuser, odiSuperuserPassword.toCharArray());
							// The authentication is bound to the current thread, which also runs
							// the transaction callbacks below, so it is set before the services
							// and the finder are used.
							odiWorkInstance.getSecurityManager().setCurrentThreadAuthentication(auth);

							// Computed once per repository, so all of its KMs share one folder,
							// e.g. home/KM11g/expdir.stamp/WORKREP/ for a repository named
							// WORKREP.
							String kmExportPath = getKMExportPath(repositoryName);
							
							IImportService importService = new ImportServiceImpl(odiWorkInstance);
							IExportService exportService = new ExportServiceImpl(odiWorkInstance);
							
							
							IOdiKMFinder kmFinder = (IOdiKMFinder) odiWorkInstance.getTransactionalEntityManager().getFinder(OdiKM.class);
							Collection odiKMs = kmFinder.findAll();
							if(odiKMs != null) {
								Iterator it = odiKMs.iterator();
								while(it.hasNext()){ 
									final OdiKM odiKM = (OdiKM)it.next();
									// Only project KMs are refreshed; this check also keeps
									// getProject().getName() in the export path from running on a
									// KM without a project.
									if (odiKM.getProject()==null){
										// skip global KMs
										continue;
									}										
									System.out.println("ODI_KM_FOUNDED : " + odiKM);

									TransactionTemplate template = null;
									try
									{
										template = new TransactionTemplate(odiWorkInstance.getTransactionManager());
										// Each KM runs in its own transaction, so a failure for
										// one KM is printed and the loop goes on to the next.
										template.execute(
											new ITransactionCallback() {
												@Override
												public Object doInTransaction(
														ITransactionStatus pStatus) {
													try
													{
														// The target is the repository folder plus the
														// project name, so KMs of different projects land in
														// separate subfolders, and the export runs before
														// the replace so the current KM is written out
														// first.
														exportService.exportToXml(odiKM, 
							                          		kmExportPath + odiKM.getProject().getName() + File.separator, 
							                          		true, 
							                          		true,
							                          		new EncodingOptions());
														// The source is the reference file matched by the KM
														// name, or an empty path when no such file exists.
														importService.importReplaceProcedure(odiKM, 
																getKMImportPath(odiKM.getName()),
																false);
													}
													catch (Exception e){
														// Exceptions thrown here are printed and not
														// rethrown, so they do not reach the catch around
														// the template.
														e.printStackTrace();
													}
													return null;
				                          		}
				                          	});
				                    }
									catch (Exception e)
									{
										System.out.println("ODI_KM_IMPORT_FAILED_EXCEPTION : " + e.getMessage());
									}
								} //End While
							} //End If odiKMs != null
						} // End If not RUNTIME
					}
					finally
					{
						try
						{
							// Null for runtime repositories or when createInstance threw, and then
							// there is nothing to clear or close.
							if (odiWorkInstance != null)
							{
								// Cleared before close so no login from this repository stays on
								// the thread for the next one.
								odiWorkInstance.getSecurityManager().clearCurrentThreadAuthentication();
								odiWorkInstance.close();
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e)
			{
				// An exception escaping a repository's block, such as a failed sign-in, ends the
				// loop here, so the remaining repositories are not processed.
				e.printStackTrace();
			}

		}
	}
	
	/*
	 * Method to get the export path for the kms for every repository.
	 */
	public static String getKMExportPath(String workName){
		String path = getBaseHome();
		// With no home the path starts empty and the export tree becomes relative to the working
		// directory; a separator is added only when missing, so it is never doubled.
		if (path == null){ path = ""; } else if (!path.endsWith(File.separator)){ path += File.separator; }
		path += "KM11g" + File.separator;
		// A fresh timestamp is taken on each call.
		path += "expdir." + new SimpleDateFormat(DATE_FORMAT).format(Calendar.getInstance().getTime());
		path += File.separator;
		path += workName + File.separator;
		return path;
	}
	
	/*
	 * Method to get the source path for the kms import
	 */
	public static String getKMImportPath(String name){
		// For a KM named X and home H/ this gives H/sdk/xml-reference/KM_X.xml; if the reference
		// folder is missing it is just KM_X.xml, relative to the working directory.
		String path = getKMPath() + "KM_" + name + ".xml";
		if (new File(path).exists())
			return path;
		else
			return "";
	}
	
	/*
	 * Method to get the directory holding the reference KM xml files.
	 */
	private static String getKMPath(){
   		String path = getBaseHome();
		if (path == null){ path = ""; } else if (!path.endsWith(File.separator)){ path += File.separator; }
   		// When the home is null, the existence check below tests the relative sdk/xml-reference/
   		// folder.
   		path += "sdk" + File.separator + "xml-reference" + File.separator;
   		File f = new File(path);
   		if (f.exists())
   			return path;
   		else
   			return "";
	}

    private static String getBaseHome(){
		File classDir		= null;
		File odiRootDir		= null;
		File impExpDir 		= null;
		String path 		= null;

    	try {
    		// toURI decodes escapes such as %20 in the code source URL; when the URL is not a
    		// valid URI, the raw path string is used instead.
    		classDir = new File(UpgradeRepositoriesSample.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    	} catch (URISyntaxException e) {
    		classDir = new File(UpgradeRepositoriesSample.class.getProtectionDomain().getCodeSource().getLocation().getPath());
    	}
    	// the root directory lies four levels above the class location
    	odiRootDir = classDir.getParentFile().getParentFile().getParentFile().getParentFile();
    	impExpDir = new File(odiRootDir, "mwh" + File.separator + "odi");
    	// Only an existing mwh/odi folder sets the path, and it is returned absolute with a
    	// trailing separator.
    	if (impExpDir.exists()){
    		path = impExpDir.getAbsolutePath() + File.separator;
    	}    		
    		
    	// Returns null when mwh/odi is missing.
    	return path;
    }

}
