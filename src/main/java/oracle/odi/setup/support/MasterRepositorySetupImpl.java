package oracle.odi.setup.support;

import com.torrorix.core.UUIDUtils;
import com.torrorix.dwg.CheckImportRepCoherenceCallBackForNonGui;
import com.torrorix.dwg.dbobj.SnpMorigTxt;
import com.torrorix.repository.RepositorySequenceUtils;
import com.torrorix.repository.TableModel;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.repository.manager.upgrade.IUpgradeValidationObject;
import com.torrorix.repository.manager.upgrade.RepositoryUpgradeValidator;
import com.torrorix.res.SnpResObject;

import java.io.FileNotFoundException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.odi.core.logging.RepositorySetupLogger;
import oracle.odi.core.repository.support.RepositoryUtils;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.impexp.resource.FolderImportExportResource;
import oracle.odi.impexp.resource.IMassImportExportResource;
import oracle.odi.impexp.resource.ZipFileImportExportResource;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.setup.AuthenticationConfiguration;
import oracle.odi.setup.DatabaseValidationException;
import oracle.odi.setup.IMasterRepositorySetup;
import oracle.odi.setup.IOdiProgressMonitor;
import oracle.odi.setup.JdbcProperties;
import oracle.odi.setup.RepositoryScriptsNotFoundException;
import oracle.odi.setup.RepositorySetupException;
import oracle.odi.setup.TechnologyName;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

public final class MasterRepositorySetupImpl implements IMasterRepositorySetup {
	private static final String MSG_WRONG_MASTER_REP_ID_RANGE = "Master Repository ID must be an integer between 0 and 899";
	
	/** ProgressMonitor to display messagse and percentage */
	private IOdiProgressMonitor progressMonitor;
	private boolean isValidated = false;
	private boolean is11gCompatible = false;
	private ReposUsage mReposUsage = ReposUsage.ODI;
	private ReposAuthenticationType mReposAuthNType = ReposAuthenticationType.INTERNAL;
	
	/**
	 * Create a Master Repository Installer.
	 */
	public MasterRepositorySetupImpl() {}
	
	public MasterRepositorySetupImpl(boolean pIsValidated) {
		isValidated = pIsValidated;
	}
	
	/**
	 * Create a Master Repository for scripts. 
	 * This is same as <code>createMasterRepository(...)</code> with 'password' as a <code>String</code> instead of <code>char[]</code>
	 */
	@Override
	@Deprecated
	public boolean createMasterRepository(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			String pMasterPassword, int pMasterRepositoryId,
			TechnologyName pMasterTechnology, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource) throws RepositorySetupException {
		return internalCreateMaster(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword.toCharArray(), pMasterRepositoryId, pMasterTechnology, null, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource, pMasterImportSource != null, CryptoAlgo.AES128);
	}
	
	/**
	 * Create a Master Repository for scripts.
	 * 
	 * @param pMasterUrl - master repository connection URL
	 * @param pMasterDriver - master repository connection driver
	 * @param pMasterUsername - master repository connection username
	 * @param pMasterPassword - master repository connection password
	 * @param pMasterRepositoryId - master repository identifier 
	 * @param pMasterTechnology - master repository database type
	 * @param pOverwrite - overwrite any master repository data in the connected schema if it exists
	 * @param pAuthenticationConfiguration - configuration for password security when creating a master repository. 
	 * @param pPasswordStorageConfiguration - configuration for password policies when managing a repository
	 * 
	 * @return true if a new master repository was created
	 * 
	 * @throws RepositorySetupException thrown if an exception occurs
	 * 
	 * @deprecated 
	 */
	@Override
	@Deprecated
	public boolean createMasterRepository(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			char[] pMasterPassword, int pMasterRepositoryId,
			TechnologyName pMasterTechnology, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource) throws RepositorySetupException {
		return internalCreateMaster(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword, pMasterRepositoryId, pMasterTechnology, null, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource, pMasterImportSource != null, CryptoAlgo.AES128);		
	}
	
	/**
	 * Create a Master Repository for scripts. 
	 * This is same as <code>createMasterRepository(...)</code> with 'password' as a <code>String</code> instead of <code>char[]</code>
	 * 
	 * @deprecated 
	 */
	@Deprecated
	public boolean createMasterRepository(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			String pMasterPassword, int pMasterRepositoryId,
			TechnologyName pMasterTechnology, String pEditionName, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource) throws RepositorySetupException {
		return internalCreateMaster(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword.toCharArray(), pMasterRepositoryId, pMasterTechnology, pEditionName, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource, pMasterImportSource != null, CryptoAlgo.AES128);
	}
	
	/**
	 * Create a Master Repository from on-file repository XMLs.
	 * 
	 * @param pMasterUrl - master repository connection URL
	 * @param pMasterDriver - master repository connection driver
	 * @param pMasterUsername - master repository connection username
	 * @param pMasterPassword - master repository connection password
	 * @param pMasterTechnology - master repository database type
	 * @param pEditionName - new edition name
	 * @param pOverwrite - overwrite any master repository data in the connected schema if it exists
	 * @param pAuthenticationConfiguration - configuration for password security when creating a master repository. 
	 * @param pPasswordStorageConfiguration - configuration for password policies when managing a repository
	 * 
	 * @return true if a new master repository was created
	 * 
	 * @throws RepositorySetupException thrown if an exception occurs
	 */
	public boolean createMasterRepository(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			String pMasterPassword, TechnologyName pMasterTechnology, String pEditionName, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource) throws RepositorySetupException {
		return createMasterRepository(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword, pMasterTechnology, pEditionName, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource, CryptoAlgo.AES128);
	}
	
	/**
	 * Create a Master Repository from on-file repository XMLs
	 * 
	 * @param pMasterUrl - master repository connection URL
	 * @param pMasterDriver - master repository connection driver
	 * @param pMasterUsername - master repository connection username
	 * @param pMasterPassword - master repository connection password
	 * @param pMasterTechnology - master repository database type
	 * @param pEditionName - new edition name
	 * @param pOverwrite - overwrite any master repository data in the connected schema if it exists
	 * @param pAuthenticationConfiguration - configuration for password security when creating a master repository. 
	 * @param pPasswordStorageConfiguration - configuration for password policies when managing a repository
	 * @param pAlgo - the algorithm that will be used to secure all secure values using the new master key.
	 * 
	 * @return true if a new master repository was created
	 * 
	 * @throws RepositorySetupException thrown if an exception occurs
	 */
	public boolean createMasterRepository(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			String pMasterPassword, TechnologyName pMasterTechnology, String pEditionName, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource, CryptoAlgo pAlgo) throws RepositorySetupException {
		return internalCreateMaster(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword.toCharArray(), 0, pMasterTechnology, pEditionName, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource, pMasterImportSource != null, pAlgo);
	}
	
	/**
	 * Create a Master Repository from on-file repository XMLs
	 * 
	 * @param pMasterUrl - master repository connection URL
	 * @param pMasterDriver - master repository connection driver
	 * @param pMasterUsername - master repository connection username
	 * @param pMasterPassword - master repository connection password
	 * @param pMasterTechnology - master repository database type
	 * @param pEditionName - new edition name
	 * @param pOverwrite - overwrite any master repository data in the connected schema if it exists
	 * @param pAuthenticationConfiguration - configuration for password security when creating a master repository. 
	 * @param pPasswordStorageConfiguration - configuration for password policies when managing a repository
	 * @param pAlgo - the algorithm that will be used to secure all secure values using the new master key.
	 * @param pProperties - JDBC connection properties
	 * 
	 * @return true if a new master repository was created
	 * 
	 * @throws RepositorySetupException thrown if an exception occurs
	 */
	public boolean createMasterRepository(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			String pMasterPassword, TechnologyName pMasterTechnology, String pEditionName, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource, CryptoAlgo pAlgo,
			Properties pProperties) throws RepositorySetupException {
		return internalCreateMaster(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword.toCharArray(), 0, pMasterTechnology, pEditionName, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource, pMasterImportSource != null, pAlgo, null, false, null, pProperties);
	}	
	
	/**
	 * Create a Master Repository from on-file repository XMLs.  
	 * 
	 * @param pMasterUrl - master repository connection URL
	 * @param pMasterDriver - master repository connection driver
	 * @param pMasterUsername - master repository connection username
	 * @param pMasterPassword - master repository connection password
	 * @param pMasterTechnology - master repository database type
	 * @param pOverwrite - overwrite any master repository data in the connected schema if it exists
	 * @param pAuthenticationConfiguration - configuration for password security when creating a master repository. 
	 * @param pPasswordStorageConfiguration - configuration for password policies when managing a repository
	 * 
	 * @deprecated 
	 */
	@Override
	@Deprecated
	public boolean createMasterRepository(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			String pMasterPassword, TechnologyName pMasterTechnology,
			boolean pOverwrite, AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource) throws RepositorySetupException {
		return createMasterRepository(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword.toCharArray(), 0, pMasterTechnology, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource);
	}
	
	/**
	 * Create a Master Repository from on-file repository XMLs.  
	 * 
	 * @param pMasterUrl - master repository connection URL
	 * @param pMasterDriver - master repository connection driver
	 * @param pMasterUsername - master repository connection username
	 * @param pMasterPassword - master repository connection password
	 * @param pMasterTechnology - master repository database type
	 * @param pOverwrite - overwrite any master repository data in the connected schema if it exists
	 * @param pAuthenticationConfiguration - configuration for password security when creating a master repository. 
	 * @param pPasswordStorageConfiguration - configuration for password policies when managing a repository
	 * @param pEncAlgo - the algorithm that will be used to secure all secure values using the new master key.
	 * 
	 * @return true if a new master repository was created
	 * 
	 * @throws RepositorySetupException - thrown if an exception occurs
	 * 
	 */
	@Override
	public boolean createMasterRepository(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			char[] pMasterPassword, TechnologyName pMasterTechnology,
			boolean pOverwrite, AuthenticationConfiguration pAuthenticationConfiguration,  PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource, CryptoAlgo pEncAlgo) throws RepositorySetupException {
		return internalCreateMaster(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword, 0, pMasterTechnology, null, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource, pMasterImportSource != null, pEncAlgo);
	}
	
	/**
	 * Create a Master Repository from on-file repository XMLs.  
	 * 
	 * @param pMasterUrl - master repository connection URL
	 * @param pMasterDriver - master repository connection driver
	 * @param pMasterUsername - master repository connection username
	 * @param pMasterPassword - master repository connection password
	 * @param pMasterTechnology - master repository database type
	 * @param pOverwrite - overwrite any master repository data in the connected schema if it exists
	 * @param pAuthenticationConfiguration - configuration for password security when creating a master repository. 
	 * @param pPasswordStorageConfiguration - configuration for password policies when managing a repository
	 * 
	 * @return true if a new master repository was created
	 * 
	 * @throws RepositorySetupException - thrown if an exception occurs
	 * 
	 */
	@Override
	public boolean createMasterRepository(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			char[] pMasterPassword, TechnologyName pMasterTechnology,
			boolean pOverwrite, AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource) throws RepositorySetupException {
		return internalCreateMaster(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword, 0, pMasterTechnology, null, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource, pMasterImportSource != null, CryptoAlgo.AES128);
	}
	/**
	 * Create a Master Repository
	 * 
	 * @param pMasterUrl - master repository connection URL
	 * @param pMasterDriver - master repository connection driver
	 * @param pMasterUsername - master repository connection username
	 * @param pMasterPassword - master repository connection password
	 * @param pMasterRepositoryId - master repository identifier 
	 * @param pMasterTechnology - master repository database type
	 * @param pEditionName - new Edition name
	 * @param pOverwrite - overwrite any master repository data in the connected schema if it exists
	 * @param pAuthenticationConfiguration - configuration for password security when creating a master repository. 
	 * @param pPasswordStorageConfiguration - configuration for password policies when managing a repository
	 * @param pMasterImportSource - import source containing scripts to create the repository, null for using default scripts
	 * 
	 * @return true if a new master repository was created
	 * 
	 * @throws RepositorySetupException - thrown if an exception occurs
	 * @deprecated
	 */
	@Deprecated
	public boolean createMasterRepository(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			char[] pMasterPassword, int pMasterRepositoryId,
			TechnologyName pMasterTechnology, String pEditionName, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource) throws RepositorySetupException {
		return internalCreateMaster(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword, pMasterRepositoryId, pMasterTechnology, pEditionName, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource, pMasterImportSource != null, CryptoAlgo.AES128);
	}
	
	/**
	 * This overload forwards to the full form with no export key, with pImportWithoutCipherData
	 * false, with no supervisor password and with no JDBC Properties. The username and password
	 * constructor is therefore used.
	 */
	@SuppressWarnings("deprecation")
	private boolean internalCreateMaster(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			char[] pMasterPassword, int pMasterRepositoryId,
			TechnologyName pMasterTechnology, String pEditionName, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, IMassImportExportResource pMasterImportSource, boolean pMasterImport, CryptoAlgo pEncAlgo) throws RepositorySetupException,
			RepositoryScriptsNotFoundException {
		return internalCreateMaster(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword, pMasterRepositoryId, pMasterTechnology,
				pEditionName, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pMasterImportSource, pMasterImport,
				pEncAlgo, null, false, null, null);
	}
	
	/**
	 * Core create routine. It validates arguments, opens a RepositoryManager, decides whether to
	 * create, prepares EBR if needed, then builds the repository from the bundled scripts or from
	 * an import source. Returns true only when masterRepositoryCreation reports a creation.
	 */
	private boolean internalCreateMaster(String pMasterUrl,
			String pMasterDriver, String pMasterUsername,
			char[] pMasterPassword, int pMasterRepositoryId,
			TechnologyName pMasterTechnology, String pEditionName, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration,
			PasswordStorageConfiguration pPasswordStorageConfiguration,
			IMassImportExportResource pMasterImportSource,
			boolean pMasterImport,
			CryptoAlgo pEncAlgo,
			char[] pExportKey,
			boolean pImportWithoutCipherData,
			char[] pSupervisorPassword, Properties pProperties) throws RepositorySetupException,
			RepositoryScriptsNotFoundException {
		// A plain create needs an AuthenticationConfiguration, while an import needs a source to
		// read from. Each branch checks only the argument its own path uses, so an import may pass
		// a null AuthenticationConfiguration.
		if (!pMasterImport){
			Assert.notNull(pAuthenticationConfiguration, "AuthenticationConfiguration cannot be null"); 
		} else {
			Assert.notNull(pMasterImportSource, "IMassImportExportResource cannot be null"); 
		}
		// Master repository IDs are restricted to 0..899 inclusive; for example, 899 is accepted
		// and 900 throws. The no-ID overloads always pass 0, which is inside the range.
		if (pMasterRepositoryId < 0 || pMasterRepositoryId > 899) {
			throw new RepositorySetupException(MSG_WRONG_MASTER_REP_ID_RANGE);
		}
		// The cached SnpMorigTxt content is purged before any repository connection is opened, so
		// this run cannot reuse entries left over from an earlier create or upgrade in the same
		// JVM.
		SnpMorigTxt.purgeCache();
		boolean repCreate = false;
		RepositoryManager repositoryManager = null;
		// When JDBC Properties are supplied, the manager is built from them, and pMasterUsername
		// and pMasterPassword are not used for the connection. They are still passed to the EBR
		// helpers and the supervisor-password check.
		if(pProperties != null){
			repositoryManager = new RepositoryManager(pMasterDriver, pMasterUrl, pEditionName, pProperties);
		} else {
			repositoryManager = new RepositoryManager(pMasterDriver, pMasterUrl, pEditionName, pMasterUsername, pMasterPassword);
		}
		try {
			String repVer = repositoryManager.getMasterRepositoryVersion();
			// A null version means the schema holds no master repository, so it is always created.
			// When a repository already exists, it is recreated only if pOverwrite is set;
			// otherwise the method returns false without changing it.
			if (repVer == null) {
				repCreate = true;
			} else {
				repCreate = pOverwrite;
			}

			// EBR setup runs before the repCreate decision, so the procedure, edition and trigger
			// get created even when an existing repository is kept and false is returned.
			if (pMasterTechnology == TechnologyName.EBR) {
				// When no edition name is given, the latest edition reported by RepositoryManager
				// is used as the target edition.
				String editionToSet = pEditionName == null ?
					RepositoryManager.getLatestEdition() : pEditionName;
				try {
					repositoryManager.createEBRProc(pMasterDriver, pMasterUrl, pMasterUsername, pMasterPassword);
					RepositoryManager.createEditionAndTrigger(pMasterDriver, pMasterUrl, pMasterUsername, pMasterPassword, editionToSet);
					// Current edition and state are static on RepositoryManager, so they are
					// global to the JVM. The finally block resets them on every EBR exit path, so
					// a later run does not inherit "CREATING".
					RepositoryManager.setCurrentEdition(RepositoryManager.getLatestEdition());
					RepositoryManager.setCurrentState("CREATING");
				} catch (Exception e) {
					throw new RepositorySetupException(e);			
				}
			}

			if (repCreate) {
				String destinationTechXmlFileName = TechnologyNameUtils.getTechnoXmlFileName(pMasterTechnology);
				int masterId = pMasterRepositoryId;
				// The password storage configuration must be set on the manager before
				// masterRepositoryCreation runs, because that call reads it.
				repositoryManager.setPasswordStorageConfigurationForMasterCreation(pPasswordStorageConfiguration);
				try {
					URL xmlFileUrl=null;
					String zipFileAbsoliutePath = null;

					// Exactly one of xmlFileUrl and zipFileAbsoliutePath is set. A plain create
					// uses the bundled creation XML directory. An import uses either the zip path
					// or the folder URL, depending on the resource type.
					if (!pMasterImport) {
						xmlFileUrl = RepositoryManager.getRepositoryCreationXMLFilesDirectory();
					} else if (pMasterImportSource instanceof ZipFileImportExportResource) {
						ZipFileImportExportResource importSource = (ZipFileImportExportResource)pMasterImportSource;
						zipFileAbsoliutePath = importSource.getZipFile().getAbsolutePath();
					} else if (pMasterImportSource instanceof FolderImportExportResource) {
						FolderImportExportResource importSource = (FolderImportExportResource)pMasterImportSource;
						xmlFileUrl = importSource.getFolder().toURL();
					} else {
						// Only zip and folder import resources are supported. Any other
						// implementation fails here with a RuntimeException, which the catch below
						// wraps in a RepositorySetupException.
						throw new RuntimeException(MessageFormat.format("Unsupporeted IImportSource implementation {0}",pMasterImportSource.getClass())); 
					}

					if (pMasterImport) {
						// The supervisor password is demanded only when the import content
						// requires it. A null or empty array is rejected with a localized message
						// before anything is written.
						if(isSupervisorPasswordRequired(new JdbcProperties(pMasterUrl, pMasterDriver, pMasterUsername, pMasterPassword), pMasterImportSource, pImportWithoutCipherData)) {
							if (pSupervisorPassword == null || pSupervisorPassword.length == 0) {
								throw new RepositorySetupException(ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), Messages.BLANK_SUPERVISOR_PASS_IMPORT));
							}		
						} else {
							// The supervisor password is cleared whenever it is not needed, so
							// masterRepositoryCreation receives null on every path except a
							// required import.
							pSupervisorPassword = null;
						}
					} else {
						pSupervisorPassword = null;
					}
					repositoryManager.setRepositoryUsage(mReposUsage);
					// The authentication type is pushed to the manager only for IDCS. For
					// INTERNAL, the default, the manager keeps its own setting.
					if (mReposAuthNType == ReposAuthenticationType.IDCS) {
						repositoryManager.setReposAuthenticationType(mReposAuthNType);
					}
					
					return repositoryManager.masterRepositoryCreation(xmlFileUrl, destinationTechXmlFileName, masterId, zipFileAbsoliutePath, pAuthenticationConfiguration, new CheckImportRepCoherenceCallBackForNonGui(true), pMasterImport, pEncAlgo, pExportKey, pImportWithoutCipherData, pSupervisorPassword);
				} catch (FileNotFoundException e) {
					throw new RepositoryScriptsNotFoundException(e);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RepositorySetupException(e);
				}
			} else {
				return false;
			}
		} finally {
			if (pMasterTechnology == TechnologyName.EBR) {
				RepositoryManager.resetCurrentEdition();
				RepositoryManager.resetCurrentState();
			}			
			// The connection created by this manager is released on every exit, including the
			// early false return and all thrown exceptions.
			repositoryManager.disconnectCreatedConnection();
		}
	}

	@Override
	public void upgradeMasterRepository(String pMasterUrl, String pMasterDriver, String pMasterUsername, String pMasterPassword, TechnologyName pMasterTechnology, String pGlobalIdUpgradeKey) throws RepositorySetupException {
		upgradeMasterRepository(pMasterUrl, pMasterDriver, null, pMasterUsername, pMasterPassword, pMasterTechnology, pGlobalIdUpgradeKey, CryptoAlgo.AES128);
	}

	public void upgradeMasterRepository(String pMasterUrl,
		String pMasterDriver,
		String pEdition,
		String pMasterUsername,
		String pMasterPassword, TechnologyName pMasterTechnology, String pGlobalIdUpgradeKey, CryptoAlgo pAlgo
		) throws RepositorySetupException {
        // The global upgrade key is static state in UUIDUtils. The previous key is saved and
        // restored in finally, so this upgrade's key does not stay in effect for later callers,
        // even when the upgrade fails.
        String ok = UUIDUtils.getCurrentUpgradeKey();
        UUIDUtils.setUpgradeKey(pGlobalIdUpgradeKey);
        try {
		upgradeMasterRepository(pMasterUrl, pMasterDriver, pEdition, pMasterUsername, pMasterPassword, pMasterTechnology, pAlgo);
        } finally { 
        		UUIDUtils.setUpgradeKey(ok);
        }		
	}

	@Override
	public void upgradeMasterRepository(String pMasterUrl, String pMasterDriver, String pMasterUsername, String pMasterPassword, TechnologyName pMasterTechnology) throws RepositorySetupException {
		upgradeMasterRepository(pMasterUrl, pMasterDriver, null, pMasterUsername, pMasterPassword, pMasterTechnology, CryptoAlgo.AES128);
	}
	
	/**
	 * Upgrade a Master Repository.
	 * 
	 * @param pMasterUrl - master repository connection URL
	 * @param pMasterDriver - master repository connection driver
	 * @param pEdition - the edition of the EBR repository, null in case of non-EBR repository
	 * @param pMasterUsername - master repository connection username
	 * @param pMasterPassword - master repository connection password
	 * @param pMasterTechnology - master repository database type
	 * @param pAlgo - the algorithm that will be used to secure all secure values using the new master key
	 * 
	 * @throws RepositorySetupException thrown if an exception occurs
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void upgradeMasterRepository(String pMasterUrl,
			String pMasterDriver,
			String pEdition,
			String pMasterUsername,
			String pMasterPassword, TechnologyName pMasterTechnology, CryptoAlgo pAlgo) throws RepositorySetupException {

		SnpMorigTxt.purgeCache();

		RepositoryManager repositoryManager = null;
		repositoryManager = new RepositoryManager(pMasterDriver, pMasterUrl, pEdition, pMasterUsername, pMasterPassword);
		repositoryManager.setProgresMonitor(getProgressMonitor());
		
		// Sequences are updated only outside 11g-compatible mode. This runs before the try block,
		// so if it throws, disconnectCreatedConnection is not reached for this manager.
		if (!is11gCompatible) {
			// Update the sequences
			RepositorySequenceUtils.updateAllSequences("SNP_ENT_ID", TableModel
					.getTableModel(TableModel.getLatestVersion())
					.getTables(1),
					repositoryManager.getRepositoryConnection(),
					false);
		}
		try {
			setProgressText(SnpResObject.getString("repositoryUpgrade.gettingTechnologyFileName"));
			String destinationTechXMLFileName = TechnologyNameUtils.getTechnoXmlFileName(pMasterTechnology);
	
			// Pre-upgrade validation is skipped when the instance was constructed with
			// pIsValidated true. A non-empty validation list aborts the upgrade after the findings
			// are dumped.
			if (!isValidated) {
				try {
					List<IUpgradeValidationObject> dlist = repositoryManager.masterRepositoryValidate();
					if ((dlist != null) && (dlist.size() > 0)) {
						RepositoryUpgradeValidator.dumpUpgradeValidationObject(dlist);
						throw new RepositorySetupException(RepositoryUpgradeValidator.getErrorMessage(dlist));
					}					
				} catch (Exception e) {
					RepositorySetupLogger.LOGGER.error(Messages.MASTER_REPO_UPGRADE_ERROR, e.getLocalizedMessage());
					throw new RepositorySetupException(e);
				}
			}
			
			try {
				boolean isEbrRepo = false;
				// EBR is detected from the live connection for both EBR and ORACLE technology,
				// because a repository given as plain Oracle may still be edition-based.
				if ((pMasterTechnology == TechnologyName.EBR) || (pMasterTechnology == TechnologyName.ORACLE)) {
					if (repositoryManager.isMasterRepositoryEBR(repositoryManager.getRepositoryConnection().getConnectConnection())) {
						isEbrRepo = true;
						repositoryManager.createEBRProc(pMasterDriver, pMasterUrl, pMasterUsername, pMasterPassword.toCharArray());
						setProgressText(SnpResObject.getString("repositoryUpgrade.creatingEBRProcedure"));
						// pEdition affects only the progress message here. No edition or trigger
						// is created at this point in the upgrade path.
						if (pEdition != null) {							
							setProgressText(SnpResObject.getString("repositoryUpgrade.creatingEditionAndTrigger"));	            
						}
					}
				} else if (pMasterTechnology == TechnologyName.MICROSOFT_SQL_SERVER) {
					repositoryManager.createMSSQLProcedure(pMasterDriver, pMasterUrl, pMasterUsername, pMasterPassword.toCharArray());
					setProgressText(SnpResObject.getString("repositoryUpgrade.creatingMSSQLProcedure"));
				}
				// The patch always reads the bundled creation XML directory, never an import
				// source. It runs after any EBR or SQL Server procedure has been created.
				repositoryManager.masterRepositoryPatch(
						RepositoryManager.getRepositoryCreationXMLFilesDirectory(),
						destinationTechXMLFileName,
						new CheckImportRepCoherenceCallBackForNonGui(true),
						pAlgo);
				// Invalid EBR views are repaired only after the patch has been applied, and only
				// for repositories detected as EBR above.
				if (isEbrRepo) {
					repositoryManager.fixInvalidEBRViews(pMasterDriver, pMasterUrl, pMasterUsername, pMasterPassword.toCharArray());
			}
			} catch (FileNotFoundException e) {
				RepositorySetupLogger.LOGGER.error(Messages.MASTER_REPO_UPGRADE_ERROR, e.getLocalizedMessage());
				throw new RepositoryScriptsNotFoundException(e);
			} catch (Exception e) {
				RepositorySetupLogger.LOGGER.error(Messages.MASTER_REPO_UPGRADE_ERROR, e.getLocalizedMessage());
				throw new RepositorySetupException(e);
			}
		} finally {
			repositoryManager.disconnectCreatedConnection();
		}
	}

	/**
	 * Status codes passed to setMasterInstallStatus: "1" means OK, "U" means upgrading, "0" means
	 * install failed.
	 */
	public static final String REPOSITORY_STATUS_OK = "1";
	public static final String REPOSITORY_STATUS_UPGRADING = "U";
	public static final String REPOSITORY_STATUS_INSTALL_FAILED = "0";

	/**
	 * Opens a dedicated connection only to write the install status, and always releases it. Any
	 * failure is wrapped in a RepositorySetupException.
	 */
	public void setMasterInstallStatus(String pMasterDriver, String pMasterUrl, String pEdition, String pMasterUsername, String pMasterPassword, String pStatus) throws RepositorySetupException {
		RepositoryManager repositoryManager = new RepositoryManager(pMasterDriver, pMasterUrl, pEdition, pMasterUsername, pMasterPassword);
		try {
			repositoryManager.setMasterInstallStatus(pStatus, true);
		} catch (Exception e) {
			throw new RepositorySetupException(e);
		} finally {
			repositoryManager.disconnectCreatedConnection();
		}
	}

	@Override
	@Deprecated
	public void upgradeMasterRepository(JdbcProperties pJdbcProperties) throws RepositorySetupException {
		upgradeMasterRepository(pJdbcProperties,CryptoAlgo.AES128);
	}

	@Override
	public void upgradeMasterRepository(JdbcProperties pJdbcProperties, CryptoAlgo pAlgo) throws RepositorySetupException {
		// The technology is not supplied by the caller. It is read from the repository itself
		// through a pooled DataSource before the upgrade starts.
		DataSource ds = RepositoryUtils.getPooledDataSource(pJdbcProperties.getDriver(), pJdbcProperties.getUrl(), pJdbcProperties.getEditionName(), pJdbcProperties.getUsername(), pJdbcProperties.getPassword());
		setProgressText(SnpResObject.getString("repositoryUpgrade.gettingTechnologyName"));
		TechnologyName masterTechnology = getMasterTechnologyName(ds);
		
		String edition = pJdbcProperties.getEditionName();
		upgradeMasterRepository(pJdbcProperties.getUrl(), pJdbcProperties.getDriver(), edition, pJdbcProperties.getUsername(), pJdbcProperties.getPassword(), masterTechnology, pJdbcProperties.getGlobalIdUpgradeKey(), pAlgo);				
		
	}

	/**
	 * Set progress text message
	 * @param progressText progress message
	 */
	private void setProgressText(String progressText) {
		if (progressMonitor != null) {
			progressMonitor.setMessage(progressText);
		}
	}

	/**
	 * Set progress percentage
	 * @param percentage progress percentage
	 */
	@SuppressWarnings("unused")
	private void setProgressPercentage(int percentage) {
		if (progressMonitor != null) {
			progressMonitor.setPercentage(percentage);
		}
    }


    /**
     * Get the master repository technology name
     * 
     * @param pDs Data Source of the repository connection
     * @return master repository technology name
     */
	private TechnologyName getMasterTechnologyName(DataSource pDs) {
		JdbcTemplate template = new JdbcTemplate(pDs);
		// Reads the technology of connection 0 by joining SNP_CONNECT to SNP_TECHNO.
		// queryForObject expects exactly one row, so a missing or duplicate row makes it throw.
		String techIntName = template.queryForObject(
			"SELECT TECH_INT_NAME " +
					"FROM SNP_TECHNO, SNP_CONNECT " +
			"WHERE I_CONNECT=? " +
				"AND SNP_CONNECT.I_TECHNO= SNP_TECHNO.I_TECHNO",
			new Object[] {Long.valueOf(0L)}, String.class);
		return TechnologyNameUtils.getTechnologyName(techIntName);
	}

	@Override
	public boolean createMasterRepository(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			TechnologyName pMasterTechnology, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration)	throws RepositorySetupException {
		
		return createMasterRepository(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, 0, pMasterTechnology, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, null, CryptoAlgo.AES128);
	}
	
	@Override
	public boolean createMasterRepository(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			TechnologyName pMasterTechnology, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, CryptoAlgo pAlgo)	throws RepositorySetupException {
		
		return createMasterRepository(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, 0, pMasterTechnology, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, null, pAlgo);
	}

	@Override
	public boolean createMasterRepository(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			TechnologyName pMasterTechnology, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, String pRegistry) throws RepositorySetupException {
		return createMasterRepository(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, 0, pMasterTechnology, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pRegistry);
	}
	
	@Override
	public boolean createMasterRepository(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			TechnologyName pMasterTechnology, boolean pOverwrite,
			AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, String pRegistry, CryptoAlgo pEncAlgo) throws RepositorySetupException {
		return createMasterRepository(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, 0, pMasterTechnology, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pRegistry, pEncAlgo);
	}

	@Override
	@Deprecated
	public boolean createMasterRepository(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			int pMasterRepositoryId, TechnologyName pMasterTechnology,
			boolean pOverwrite, AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration) throws RepositorySetupException {
		return createMasterRepository(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, pMasterRepositoryId, pMasterTechnology, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, null);
	}
	
	@Override
	@Deprecated
	public boolean createMasterRepository(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			int pMasterRepositoryId, TechnologyName pMasterTechnology,
			boolean pOverwrite, AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, String pRegistry) throws RepositorySetupException {
		return createMasterRepository(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, pMasterRepositoryId, pMasterTechnology, pOverwrite, pAuthenticationConfiguration, pPasswordStorageConfiguration, pRegistry, CryptoAlgo.AES128);
	}

	@Override
	@Deprecated
	public boolean createMasterRepository(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			int pMasterRepositoryId, TechnologyName pMasterTechnology,
			boolean pOverwrite, AuthenticationConfiguration pAuthenticationConfiguration, PasswordStorageConfiguration pPasswordStorageConfiguration, String pRegistry, CryptoAlgo pEncAlgo) throws RepositorySetupException {
		// HYPERSONIC_SQL skips the schema version registry entirely, so the DBA credentials and
		// pRegistry are ignored on this path.
		if (pMasterTechnology == TechnologyName.HYPERSONIC_SQL) {
			return internalCreateMaster(
					pMasterRepositoryJdbcProperties.getUrl(),
					pMasterRepositoryJdbcProperties.getDriver(),
					pMasterRepositoryJdbcProperties.getUsername(),
					pMasterRepositoryJdbcProperties.getCharArrayPassword(),
					pMasterRepositoryId,
					pMasterTechnology,
					pMasterRepositoryJdbcProperties.getEditionName(),
					pOverwrite,
					pAuthenticationConfiguration, pPasswordStorageConfiguration, null, false, pEncAlgo);
		} 

		OdiSchemaVersionUtil schemaVersionUtil = new OdiSchemaVersionUtil(pMasterRepositoryJdbcProperties.getUrl(), pMasterRepositoryJdbcProperties.getDriver(), pDbaUsername, pDbaPassword, pMasterRepositoryJdbcProperties.getUsername(), pRegistry);
		try {
			try {
				// The registry entry is marked loaded before creation starts. It is marked valid
				// only when a repository was actually created. When false is returned, because an
				// existing repository was kept, it stays loaded.
				schemaVersionUtil.createRegistryTableAndEntryIfNeeded();
				schemaVersionUtil.setComponentLoaded();
				boolean done =
					internalCreateMaster(
					pMasterRepositoryJdbcProperties.getUrl(),
					pMasterRepositoryJdbcProperties.getDriver(),
					pMasterRepositoryJdbcProperties.getUsername(),
					pMasterRepositoryJdbcProperties.getCharArrayPassword(),
					pMasterRepositoryId,
					pMasterTechnology,
					pMasterRepositoryJdbcProperties.getEditionName(),
					pOverwrite,
					pAuthenticationConfiguration,
					pPasswordStorageConfiguration, null, false, pEncAlgo);
				if (done) {
					schemaVersionUtil.setComponentValid();
				}
				return done;
			} catch (RepositorySetupException rse) {
				schemaVersionUtil.setComponentInvalid();
				throw rse;
			}
		} finally {
			schemaVersionUtil.close();
		}
	}

	@Override
	public boolean createMasterRepositoryFromExport(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			TechnologyName pMasterTechnology, boolean pOverwrite,
			IMassImportExportResource pMasterImportSource) throws RepositorySetupException {
		return createMasterRepositoryFromExport(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, 0, pMasterTechnology, pOverwrite, pMasterImportSource, null, CryptoAlgo.AES128, null, false, null);
	}
	
	@Override
	public boolean createMasterRepositoryFromExport(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			TechnologyName pMasterTechnology, boolean pOverwrite,
			IMassImportExportResource pMasterImportSource, CryptoAlgo pAlgo, char[]  pExportKey, boolean pImportWithoutCipherData, char[] pSupervisorPassword) throws RepositorySetupException {
		return createMasterRepositoryFromExport(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, 0, pMasterTechnology, pOverwrite, pMasterImportSource, null, pAlgo, pExportKey, pImportWithoutCipherData, pSupervisorPassword);
	}
	
	@Override
	@Deprecated
	public boolean createMasterRepositoryFromExport(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			int pMasterRepositoryId, TechnologyName pMasterTechnology,
			boolean pOverwrite, IMassImportExportResource pMasterImportSource
			) throws RepositorySetupException {
		return createMasterRepositoryFromExport(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, pMasterRepositoryId, pMasterTechnology, pOverwrite, pMasterImportSource, null);
	}

	@Override
	@Deprecated
	public boolean createMasterRepositoryFromExport(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			TechnologyName pMasterTechnology, boolean pOverwrite,
			IMassImportExportResource pMasterImportSource, String pRegistry) throws RepositorySetupException {
		return createMasterRepositoryFromExport(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, 0, pMasterTechnology, pOverwrite, pMasterImportSource, pRegistry);
	}

	@Override
	@Deprecated
	public boolean createMasterRepositoryFromExport(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			int pMasterRepositoryId, TechnologyName pMasterTechnology,
			boolean pOverwrite, IMassImportExportResource pMasterImportSource, String pRegistry
			) throws RepositorySetupException {
		return createMasterRepositoryFromExport(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, pMasterRepositoryId, pMasterTechnology, pOverwrite, pMasterImportSource, pRegistry, CryptoAlgo.AES128, null, false, null);
	}

	@Override
	public boolean createMasterRepositoryFromExport(JdbcProperties pMasterRepositoryJdbcProperties,
			String pDbaUsername, char[] pDbaPassword,
			int pMasterRepositoryId, TechnologyName pMasterTechnology,
			boolean pOverwrite, IMassImportExportResource pMasterImportSource, String pRegistry, CryptoAlgo pAlgo, 
			char[] pExportKey, boolean pImportWithoutCipherData, char[] pSupervisorPassword) throws RepositorySetupException {
		OdiSchemaVersionUtil schemaVersionUtil = new OdiSchemaVersionUtil(pMasterRepositoryJdbcProperties.getUrl(), pMasterRepositoryJdbcProperties.getDriver(), pDbaUsername, pDbaPassword, pMasterRepositoryJdbcProperties.getUsername(), pRegistry);
		try {
			try {
				schemaVersionUtil.createRegistryTableAndEntryIfNeeded();
				schemaVersionUtil.setComponentLoaded();
				// Imports always call internalCreateMaster with pMasterImport true and with no
				// authentication or password storage configuration. Those settings are taken from
				// the import content instead.
				boolean done =
					internalCreateMaster(
					pMasterRepositoryJdbcProperties.getUrl(),
					pMasterRepositoryJdbcProperties.getDriver(),
					pMasterRepositoryJdbcProperties.getUsername(),
					pMasterRepositoryJdbcProperties.getCharArrayPassword(),
					pMasterRepositoryId,
					pMasterTechnology,
					pMasterRepositoryJdbcProperties.getEditionName(),
					pOverwrite,
					null,
					null,
					pMasterImportSource, true, pAlgo, pExportKey, pImportWithoutCipherData, pSupervisorPassword, null);
				if (done) {
					schemaVersionUtil.setComponentValid();
				}
				return done;
			} catch (RepositorySetupException rse) {
				schemaVersionUtil.setComponentInvalid();
				throw rse;
			}
		} finally {
			schemaVersionUtil.close();
		}
	}
	
	@Override
	public void upgradeMasterRepository(JdbcProperties pMasterRepositoryJdbcProperties, String pGlobalIdUpgradeKey) throws RepositorySetupException {
		// The key is stored on the caller's JdbcProperties object, so it remains set on that
		// object after this call returns.
		pMasterRepositoryJdbcProperties.setGlobalIdUpgradeKey(pGlobalIdUpgradeKey);
		upgradeMasterRepository(pMasterRepositoryJdbcProperties);
	}
	
	@Override
	public void upgradeMasterRepository(JdbcProperties pMasterRepositoryJdbcProperties, String pDbaUsername, char[] pDbaPassword) throws RepositorySetupException {
		upgradeMasterRepository(pMasterRepositoryJdbcProperties, pDbaUsername, pDbaPassword, null);
	}
	
	@Override
	public void upgradeMasterRepository(JdbcProperties pMasterRepositoryJdbcProperties, String pDbaUsername, char[] pDbaPassword, String pRegistry) throws RepositorySetupException {
		OdiSchemaVersionUtil schemaVersionUtil = new OdiSchemaVersionUtil(pMasterRepositoryJdbcProperties.getUrl(), pMasterRepositoryJdbcProperties.getDriver(), pDbaUsername, pDbaPassword, pMasterRepositoryJdbcProperties.getUsername(), pRegistry);
		try {
			schemaVersionUtil.createRegistryTableAndEntryIfNeeded();
			// The registry goes from upgrading to upgraded only when the upgrade completes. On
			// failure it is set to invalid, and any error during that marking is swallowed so the
			// original exception is rethrown.
			schemaVersionUtil.setComponentUpgrading();
			upgradeMasterRepository(pMasterRepositoryJdbcProperties);
			schemaVersionUtil.setComponentUpgraded();
		} catch (RepositorySetupException rse) {
			try {
				schemaVersionUtil.setComponentInvalid();
			} catch (Exception e) {
				//Ignore now
			}
			throw rse;
		} finally {
			schemaVersionUtil.close();
		}
	}

	@Override
	public void setProgressMonitor(IOdiProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}
	
	@Override
	public IOdiProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	public void validateDatabase(JdbcProperties pMasterRepositoryJdbcProperties, String pDbaUsername, char[] pDbaPassword, TechnologyName pMasterTechnology) throws DatabaseValidationException  {
		// The DBA password is turned into a String here because DatabaseValidationUtil takes a
		// String. This overload passes no registry name.
		DatabaseValidationUtil.validateDatabase(pDbaUsername, new String(pDbaPassword), pMasterRepositoryJdbcProperties.getUrl(),pMasterTechnology.getDbName(), pMasterRepositoryJdbcProperties.getDriver(),null);
	}

	public void validateDatabase(JdbcProperties pMasterRepositoryJdbcProperties, String pDbaUsername, char[] pDbaPassword, TechnologyName pMasterTechnology, String pRegistry) throws DatabaseValidationException  {
		DatabaseValidationUtil.validateDatabase(pDbaUsername, new String(pDbaPassword), pMasterRepositoryJdbcProperties.getUrl(),pMasterTechnology.getDbName(), pMasterRepositoryJdbcProperties.getDriver(),pRegistry);
	}
	
	/**
	 * Returns whether decryption password is required to import (based on check of content and input value).
	 * @param jdbcProperties
	 * @param pMasterImportSource
	 * @param pImportWithoutCipherData
	 * @return true if decryption password is required
	 * @throws RepositorySetupException
	 */
	@Override
	public boolean isSupervisorPasswordRequired(JdbcProperties jdbcProperties, IMassImportExportResource pMasterImportSource, boolean pImportWithoutCipherData) throws RepositorySetupException {
		RepositoryManager repositoryManager = null;
		boolean isPasswordReqd = false;
		// A separate manager is created here and is never disconnected in this method.
		repositoryManager = new RepositoryManager(jdbcProperties.getDriver(), jdbcProperties.getUrl(), jdbcProperties.getEditionName(), jdbcProperties.getUsername(), jdbcProperties.getCharArrayPassword());
		URL xmlFileUrl=null;
		String zipFileAbsoliutePath = null;

		// This uses the same zip-or-folder dispatch as creation. Any other resource type throws a
		// RuntimeException that is not wrapped.
		if (pMasterImportSource instanceof ZipFileImportExportResource) {
			ZipFileImportExportResource importSource = (ZipFileImportExportResource)pMasterImportSource;
			zipFileAbsoliutePath = importSource.getZipFile().getAbsolutePath();
		} else if (pMasterImportSource instanceof FolderImportExportResource) {
			FolderImportExportResource importSource = (FolderImportExportResource)pMasterImportSource;
			try {
				xmlFileUrl = importSource.getFolder().toURL();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RepositorySetupException(e);
			}
		} else {
			throw new RuntimeException(MessageFormat.format("Unsupporeted IImportSource implementation {0}",pMasterImportSource.getClass())); 
		}
		
		try {
			isPasswordReqd = repositoryManager.isSupervisorPasswordRequired(zipFileAbsoliutePath,xmlFileUrl,pImportWithoutCipherData);
			return isPasswordReqd;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RepositorySetupException(e);
		}
	}
	
	@Override
	public void set11gcompatibleMode(boolean pIs11gCompatible) {
		is11gCompatible = pIs11gCompatible;
	}

	@Override
	public void setReposUsage(ReposUsage pUsage) {
		mReposUsage = pUsage;
	}

	public void setReposAuthNType(ReposAuthenticationType pType) {
		mReposAuthNType = pType;
		
	}
}
