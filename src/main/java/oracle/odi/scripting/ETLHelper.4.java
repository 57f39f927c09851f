package oracle.odi.scripting;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpGrpAction;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.reverse.Reverse;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiUserProcedureLine;
import oracle.odi.domain.project.finder.IOdiPackageFinder;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.generation.DDLDiff;
import oracle.odi.generation.DDLDifferences;
import oracle.odi.generation.support.DDLGeneratorServiceImpl;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.support.ImportServiceImpl;

/*
 * Helpers that find, create, import and remove ODI repository objects (projects,
 * knowledge modules, folders, interfaces, models and procedures) and that generate
 * DDL and sessions.
 */
public class ETLHelper {
	
	/**
	 * A single shared logger for all ETLHelper instances.
	 */
	public static Logger JAVA_LOGGER = Logger
			.getLogger(ETLHelper.class.getName());
	
	/**
	 * Keyed by project code. Holds the KM import path last given to findOrCreateProject for that
	 * project.
	 */
	private Map<String,String> m_kmImportPathMap = new LinkedHashMap<String,String>();
	/**
	 * Keyed by project code. Each set holds encoded "type::name[::path]" strings. The outer map
	 * keeps projects in insertion order, but the HashSet gives no order to the KMs within a
	 * project, and it drops duplicates of the same string.
	 */
	private Map<String,Set<String>> m_projectKMImportMap = new LinkedHashMap<String,Set<String>>();

	/**
	 * The bridge registry comes from a process-wide getInstance() call.
	 */
	private DwgObjectBridgeRegistry mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();

	/**
	 * Utility method to find a reference column object in a reference by
	 * looking for reference columns only associated with the specified
	 * source and target columns.
	 * @param reference The reference in which to look up the reference column.
	 * @param column The source end column of the reference column to look up.
	 * @param foreignColumn The target end column of the reference column to look up.
	 * @return The reference column found.
	 */
	public ReferenceColumn findReferenceColumn(OdiReference reference, OdiColumn column, OdiColumn foreignColumn) {
		// The cache key joins the two column names with "_" and is scoped by the reference name.
		// For example, "ID" and "CUST_ID" give "ID_CUST_ID". A column found by the scan below is
		// not added to the cache.
		ReferenceColumn refCol = (ReferenceColumn) getFromTxnCache(
				ReferenceColumn.class.getName(),
				column.getName() + "_" + foreignColumn.getName(), reference.getName());
		if (refCol != null) {
			return refCol;
		}
		Collection<ReferenceColumn> refCols = reference.getReferenceColumns();
		for (ReferenceColumn refCol2 : refCols) {
			// A match needs both ends: the primary key column must equal column and the foreign
			// key column must equal foreignColumn.
			if (refCol2.getPrimaryKeyColumn().equals(column)
					&& refCol2.getForeignKeyColumn().equals(foreignColumn)) {
				return refCol2;
			}
		}
		return null;
	}

	/**
	 * Find a project by code, looking in the txn cache first, or create it
	 * if it does not exist.
	 * @param projectName The name of the project
	 * @param projectCode The project code
	 * @param kmImportPath The optional path to import KMs from if importing a KM
	 * @return The new or existing project found
	 */
	public OdiProject findOrCreateProject(String projectName, String projectCode,
			String kmImportPath) {
		// The project cache is keyed by code with no scope. A project found in the repository is
		// cached, so later lookups skip the finder.
		OdiProject project = (OdiProject) getFromTxnCache(
				OdiProject.class.getName(), projectCode, null);
		if (project == null) {
			project = getProjectFinder().findByCode(projectCode);
			if (project != null)
				addToTxnCache(OdiProject.class.getName(), projectCode, null,
						project);
		}
		if (project == null) {
			// A new project is persisted right away and cached under its code.
			project = new OdiProject(projectName, projectCode);
			getAdapter().getEntityManager().persist(project);
			addToTxnCache(OdiProject.class.getName(), projectCode, null, project);
		}
		// The path is recorded even when the project already existed, and it replaces any earlier
		// path for the same code.
		if (kmImportPath != null)
			m_kmImportPathMap.put(project.getCode(), kmImportPath);
		return project;
	}
	
	/**
	 * Import all KMs for a project that have been added to the list of KMs to be
	 * imported for the project using addProjectKMImportInfo().
	 * @param project The project to import the KMs into.
	 */
	public void importProjectKMs(OdiProject project) {
		String projectCode = project.getCode();
		Set<String> projectKMImportInfoSet = m_projectKMImportMap.get(projectCode);
		if (projectKMImportInfoSet!= null) {
			for (String kmInfo: projectKMImportInfoSet) {
				String kmName = kmInfo;
				String kmType = "*";
				String myKMImportPath = null;				
				// Each entry is "type::name" or "type::name::path", as built by
				// addProjectKMImportInfo. For example, "IKM::SQL Append::/kms" gives type "IKM",
				// name "SQL Append" and path "/kms". An entry with no "::" keeps type "*" and uses
				// the whole string as the name. Because the test is sepIdx > 0, a leading "::" is
				// not treated as a separator.
				int sepIdx = kmInfo.indexOf("::");
				if (sepIdx > 0) {
					kmType = kmInfo.substring(0,sepIdx);
					kmInfo = kmInfo.substring(sepIdx +2);
					kmName = kmInfo;
					sepIdx = kmInfo.indexOf("::");
					if (sepIdx > 0) {
						kmName = kmInfo.substring(0,sepIdx);
						// A trailing "::" with nothing after it leaves the path null, so importKM
						// falls back to the project's path and then to the default directory.
						if (kmInfo.length() > sepIdx +2) {
							myKMImportPath = kmInfo.substring(sepIdx +2);
						}
					}
				}
				importKM(projectCode,kmType,kmName,myKMImportPath);
			}
			// Clearing the set stops a later call from importing the same KMs again. If importKM
			// throws, the loop stops before this line and the whole set is kept.
			projectKMImportInfoSet.clear();
		}
	}
	
	/**
	 * Find the project by code.
	 * @param projectCode The code of the project.
	 * @return The project found or null if no project was found.
	 */
	public OdiProject findProject(String projectCode) {
		OdiProject project = (OdiProject) getFromTxnCache(
				OdiProject.class.getName(), projectCode, null);
		if (project == null) {
			project = getProjectFinder().findByCode(projectCode);
		}
		return project;
	}
	
	/**
	 * Check if a project has an LKM with the specified name.
	 * @param project The project to check for has an LKM of the specified name.
	 * @param kmName The name of the LKM.
	 * @return true if the project has the LKM, false otherwise.
	 */
	public boolean projectHasLKM(OdiProject project, String kmName) {
		Collection<OdiLKM> lkms = project.getLKMs();
		for (OdiLKM lkm : lkms) {
			if (kmName.equals(lkm.getName()))
				return true;
		}
		return false;
	}

	/**
	 * Check if a project has an IKM with the specified name.
	 * @param project The project to check for has an IKM of the specified name.
	 * @param kmName The name of the IKM.
	 * @return true if the project has the IKM, false otherwise.
	 */
	public boolean projectHasIKM(OdiProject project, String kmName) {
		Collection<OdiIKM> ikms = project.getIKMs();
		for (OdiIKM ikm : ikms) {
			if (kmName.equals(ikm.getName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Check if a project has a CKM with the specified name.
	 * @param project The project to check for has a CKM of the specified name.
	 * @param kmName The name of the CKM.
	 * @return true if the project has the CKM, false otherwise.
	 */
	public boolean projectHasCKM(OdiProject project, String kmName) {
		Collection<OdiCKM> ckms = project.getCKMs();
		for (OdiCKM ckm : ckms) {
			if (kmName.equals(ckm.getName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Add information describing a KM to import for a specified project when importProjectKMs() is called.
	 * @param projectCode The code of the project to import the KM into.
	 * @param kmType The type of the KM.
	 * @param kmName The name of the KM.
	 * @param kmImportPath The path to import the KM from.
	 */
	public void addProjectKMImportInfo(String projectCode, String kmType, String kmName, String kmImportPath) {
		Set<String> projectKMSet = m_projectKMImportMap.get(projectCode);
		if (projectKMSet == null) {
			projectKMSet = new HashSet<String>();
			m_projectKMImportMap.put(projectCode, projectKMSet);
		}
		String kmInfo = kmType + "::" + kmName;
		if (kmImportPath!=null && kmImportPath.length() > 0) {
			kmInfo = kmInfo + "::" + kmImportPath;
		}
		projectKMSet.add(kmInfo);
	}
	
	/**
	 * Import the specified KM if necessary.
	 * @param projectCode The code of the project to import the KM into.
	 * @param kmType The type of the KM.
	 * @param kmName The name of the KM.
	 * @param kmImportPath The path to import the KM from.
	 */
	public void importKM(String projectCode, String kmType, String kmName, String kmImportPath) {
		OdiProject project = null;
		
		if (projectCode != null) {
			project = findProject(projectCode);
		}
		
		// The import path is chosen in this order: the argument, then the path stored for the
		// project by findOrCreateProject, then the repository manager's default DDL scripts
		// directory. An empty string counts as absent at each step.
		if (kmImportPath == null || kmImportPath.length() == 0) {
			if (projectCode != null) {
				kmImportPath = m_kmImportPathMap.get(projectCode);				
			}
			if (kmImportPath == null || kmImportPath.length() ==0) {
				kmImportPath = RepositoryManager.getDefaultDDLScriptsBaseDirectory();
			}
		}
		
		if (kmImportPath != null && kmImportPath.length() > 0) {
			// An existing KM is never re-imported. The method returns quietly when getKM finds one
			// with this type and name.
			OdiKM km = getKM(project,IKnowledgeModule.KMType.valueOf(kmType),kmName);
			if (km != null)
				return;
			try {
				IImportService importservice = new ImportServiceImpl(getOdiInstance());
				importservice.setUpgradeKey("AAAA");
				if (project != null)
					importservice.importObjectFromXml(2,kmImportPath+File.separator+"KM_"+kmName+".xml",project,false);
				else
					importservice.importObjectFromXml(2,kmImportPath+File.separator+"KM_"+kmName+".xml",false);					
			} catch(Exception ex) {
				String msg = "Cannot import KM '"+kmName+"' into project " + projectCode;
				JAVA_LOGGER.warning(msg +": " + ex.getMessage());
				throw new OdiRuntimeException(msg,ex);
			}
		} else {
			JAVA_LOGGER.warning("Cannot import KM '"+kmName+"' into project " + projectCode + ": KM import path not specified.");
		}
	}

	/**
	 * Find a folder in a project not under any specific parent folder or create
	 * it if it does not exist.
	 * @param project The project in which to find the folder.
	 * @param folderName The name of the folder to find.
	 * @return The folder found.
	 */
	public OdiFolder findOrCreateFolder(OdiProject project, String folderName) {
		OdiFolder folder = findFolder(project,folderName);
		if (folder == null) {

			folder = new OdiFolder(project, folderName);
			
			// Put in txn cache.
			addToTxnCache(OdiFolder.class.getName(), folderName,
					project.getCode(), folder);

			// Persist folder
			getAdapter().getEntityManager().persist(folder);
		}
		return folder;
	}

	/**
	 * Find folder by name within a specified parent folder or create the folder
	 * if it does not exist with the specified name within the specified parent folder.
	 * @param project The project to look for or create the subfolder in.
	 * @param parentFolder The parent folder.
	 * @param folderName The name of the folder to find or create.
	 * @return The folder found or created.
	 */
	public OdiFolder findOrCreateFolder(OdiProject project,
			OdiFolder parentFolder, String folderName) {
		OdiFolder folder =  findFolder(project,parentFolder,folderName);
		if (folder == null) {

			folder = new OdiFolder(parentFolder, folderName);
			// Put in txn cache.
			addToTxnCache(OdiFolder.class.getName(), folderName, project
					.getCode()
					+ "_" + parentFolder.getName(), folder);

			// Persist folder
			getAdapter().getEntityManager().persist(folder);
		}

		return folder;
	}

	/**
	 * Find a folder by name within a specified parent folder.
	 * @param project The project to look for the subfolder in.
	 * @param parentFolder The parent folder.
	 * @param folderName The name of the folder to find.
	 * @return The folder found or null if not found.
	 */
	public OdiFolder findFolder(OdiProject project,
			OdiFolder parentFolder, String folderName) {
		OdiFolder folder = (OdiFolder) getFromTxnCache(
				OdiFolder.class.getName(), folderName, project.getCode() + "_"
						+ parentFolder.getName());
		if (folder != null)
			return folder;
		Collection<OdiFolder> folders = getFolderFinder()
				.findByProject(project.getCode());
		for (OdiFolder folder2 : folders) {
			if (folder2.getName().equals(folderName)) {
				// The name must match and the parent must equal parentFolder, so same-named
				// folders under other parents are skipped.
				if (parentFolder.equals(folder2.getParentFolder())) {
					return folder2;
				}
			}
		}
		return null;
	}

	/**
	 * Find a folder in a project not under any specific parent folder.
	 * @param project The project in which to find the folder.
	 * @param folderName The name of the folder to find.
	 * @return The folder found.
	 */
	public OdiFolder findFolder(OdiProject project, String folderName) {
		OdiFolder folder = (OdiFolder) getFromTxnCache(
				OdiFolder.class.getName(), folderName, project.getCode());
		if (folder != null)
			return folder;
		Collection<OdiFolder> folders = getFolderFinder()
				.findByProject(project.getCode());
		// This scan matches on name only, so a nested folder with this name can be returned as
		// well as a top-level one.
		for (OdiFolder folder2 : folders) {
			if (folder2.getName().equals(folderName)) {
				return folder2;
			}
		}
		return null;
	}

	/**
	 * Find an interface with the given name under the specified folder or create 
	 * one if it doesn't exist.  If the interface is found its description will
	 * be replaced by the new description if a non-null string is
	 * passed in as the new interface description.
	 * @param folder The parent folder in which to find or create the interface.
	 * @param interfaceName The name of the interface to find.
     * @param description The description of the interface.
     * @param contextCode The code of the context to use as the deployment
     * context of the interface.
	 * @return The interface found or created.
	 */
	public OdiInterface findOrCreateInterface(OdiFolder folder,
			String interfaceName, String description, String contextCode) {
		OdiInterface iface = findInterface(folder, interfaceName);
		if (iface == null) {

			// Get the OdiContext object for the specified context.
			OdiContext context = findOrCreateContext(contextCode,contextCode);
			
			// Create the interface with odiContext as its deployment context
			// attribute.
			iface = new OdiInterface(folder, interfaceName,
					context);
			
			// Put in txn cache.
			addToTxnCache(OdiInterface.class.getName(), interfaceName, folder.getName(),iface);
		}

		// Set description if specified.
		if (iface != null && description != null) {
			iface.setDescription(description);
		}
		return iface;
	}

	/**
	 * Find an interface by name under the specified folder.
	 * @param folder The parent folder of the interface to find.
	 * @param interfaceName The name of the interface to find.
	 * @return The interface found.
	 */
	public OdiInterface findInterface(OdiFolder folder, String interfaceName) {
		OdiInterface iface = (OdiInterface) getFromTxnCache(
				OdiInterface.class.getName(), interfaceName, folder.getName());
		if (iface != null)
			return iface;
		// The finder narrows the search by project code and folder name. The loop then keeps only
		// an exact name match.
		Collection<OdiInterface> ifaces = getInterfaceFinder().findByName(
				interfaceName, folder.getProject().getCode(), folder.getName());
		for (OdiInterface iface2 : ifaces) {
			if (iface2.getName().equals(interfaceName)) {
				return iface2;
			}
		}
		return null;
	}

	/**
	 * Remove all interfaces under the specified folder that have no 12c mapping
	 * object, together with the packages that use them.
	 * @param folder The parent folder of the interfaces to remove.
	 */
	public void removeAllInterfaces(OdiFolder folder) {
		Collection<OdiInterface> intfcs = folder.getInterfaces();
		// Interfaces that have a 12c mapping object are kept. The rest are copied into a separate
		// list so that removeInterface does not change the collection being iterated.
		List<OdiInterface> intfcs2 = new ArrayList<OdiInterface>();
		for (OdiInterface intf : intfcs) {
			if (intf.get12cMappingObject() == null) {
				intfcs2.add(intf);
			}
		}
		for (OdiInterface intfc : intfcs2) {
			// Each interface is removed in its own try block, so a failure is logged and the
			// remaining interfaces are still processed.
			try {
				IOdiPackageFinder pkgFinder = getPackageFinder();
				Collection<OdiPackage> pkgs = pkgFinder.findByInterface(intfc
						.getBigNumericId());
				List<OdiPackage> pkgs2 = new ArrayList<OdiPackage>();
				// The packages are copied first because removePackage changes the parent folder's
				// contents while the loop runs.
				pkgs2.addAll(pkgs);
				for (OdiPackage pkg : pkgs2) {
					// Packages that use the interface are removed before the interface itself.
					pkg.getParentFolder().removePackage(pkg);
					getAdapter().getEntityManager().remove(pkg);
				}
				Mapping map = intfc.get12cMappingObject();
				if (map == null)
					OdiInterface.setRedirectMode(false);
				folder.removeInterface(intfc);
				getAdapter().getEntityManager().remove(intfc);
			} catch (Exception ex) {
				JAVA_LOGGER.log(Level.WARNING,
						"Exception while removing interface: "
								+ folder.getName() + "." + intfc.getName()
								+ ": " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Remove the specified project.  Models referencing the project's CKM, JKM
	 * or SKM will have those KMs cleared before the project is removed.
	 * 
	 * @param project The project to remove.
	 */
	public void removeProject(OdiProject project) {
		// All models in the repository are scanned. A model whose CKM, JKM or SKM belongs to this
		// project has that KM cleared before the project is removed.
		Collection<OdiModel> allModels = getModelFinder().findAll();
		for (OdiModel model : allModels) {
			OdiCKM ckm = model.getCKM();
			if (ckm != null && ckm.getProject() != null
					&& ckm.getProject().equals(project)) {
				model.setCKM(null);
			}
			OdiJKM jkm = model.getJKM();
			if (jkm != null && jkm.getProject() != null
					&& jkm.getProject().equals(project)) {
				model.setJKM(null);
			}
			OdiRKM rkm = model.getRKM();
			if (rkm != null && rkm.getProject() != null
					&& rkm.getProject().equals(project)) {
			}
			OdiSKM skm = model.getSKM();
			if (skm != null && skm.getProject() != null
					&& skm.getProject().equals(project)) {
				model.setSKM(null);
			}
		}

		getAdapter().getEntityManager().remove(project);
	}
	
	/**
	 * Remove all mappings (both mappings and reusable mappings) in all folders
	 * of the specified project.
	 * @param proj The project from which to remove mappings.
	 */
	public void removeAllMappingsFromProject(OdiProject proj) {
		Collection<OdiFolder> folders = proj.getFolders();
		for (OdiFolder folder : folders) {
			List<Mapping> mappings = folder.getMappings();
			List<ReusableMapping> rms = folder.getReusableMappings();
			// Mappings and reusable mappings from one folder are removed together in a single
			// removeEntities call.
			Collection<IOdiEntity> allMappings = new ArrayList<IOdiEntity>();
			allMappings.addAll(mappings);
			allMappings.addAll(rms);
			removeEntities(allMappings);
		}
	}

	/**
	 * Remove the first model folder found with the given name.
	 * @param modelFolderName The name of the model folder to look for.
	 */
	public void removeModelFolder(String modelFolderName) {
		Collection<OdiModelFolder> mfs = getModelFolderFinder().findByName(
				modelFolderName);
		if (mfs != null && mfs.size() > 0) {
			// Only the first folder the finder returns is removed. Other model folders with the
			// same name remain.
			OdiModelFolder mf = mfs.iterator().next();
			removeModelFolder(mf);
		}
	}

	/**
	 * Remove the specified model folder and any objects subordinate to the model
	 * folder such as sub folders and their models.
	 * @param modelFolder The model folder to remove.
	 */
	public void removeModelFolder(OdiModelFolder modelFolder) {
		OdiInstance odiInstance = getOdiInstance();

		MasterRepository masterRepository = odiInstance.getMasterRepository();
		WorkRepository workRepository = odiInstance.getWorkRepository();

		// Both legacy connections and the security manager come from the current OdiInstance and
		// its current authentication, so a user must be authenticated.
		DwgConnectConnection masterRepConn = DwgRepositoryConnectConnectionUtils
				.doGetMasterDwgConnectConnection(masterRepository
						.getDataSource(), masterRepository
						.getLegacyConnectionDef(), false);
		DwgConnectConnection workRepConn = DwgRepositoryConnectConnectionUtils
				.doGetWorkDwgConnectConnection(masterRepConn,
						workRepository.getDataSource(), workRepository
								.getLegacyConnectionDef(), false);

		DwgSecurityManager securityManager = odiInstance.getSecurityManager()
				.getCurrentAuthentication().getDwgSecurityManager();

		removeModelFolder(modelFolder, masterRepConn, workRepConn,
				securityManager);
	}

	/**
	 * Remove the specified model folder and any objects subordinate to the model
	 * folder such as sub folders and their models.
	 * @param modelFolder The model folder to remove.
	 * @param masterRepConn Connection to the master repository.
	 * @param workRepConn Connection to the work repository.
	 * @param securityManager Reference to the low level ODI security manager.
	 */
	public void removeModelFolder(OdiModelFolder modelFolder,
			DwgConnectConnection masterRepConn,
			DwgConnectConnection workRepConn,
			DwgSecurityManager securityManager) {
		// Subfolders are removed first, depth first, so that by the time each folder is removed
		// its children are already gone.
		Collection<OdiModelFolder> subFolders = modelFolder.getModelFolders();
		for (OdiModelFolder subFolder : subFolders) {
			removeModelFolder(subFolder, masterRepConn, workRepConn,
					securityManager);
		}
		Collection<OdiModel> models = modelFolder.getModels();
		// Reverse-engineered metadata for each model is reset before the folder entity is removed.
		for (OdiModel model : models) {
			resetReverseTablesForModel(model, masterRepConn, workRepConn,
					securityManager);
		}
		getAdapter().getEntityManager().remove(modelFolder);
	}

	/**
	 * Remove all metadata from the repository that were reverse-engineered 
	 * for the specified model.
	 * 
	 * @param model The model to reset reverse-engineered metadata for.
	 */
	public void resetReverseTablesForModel(OdiModel model) {
		OdiInstance odiInstance = getOdiInstance();

		MasterRepository masterRepository = odiInstance.getMasterRepository();
		WorkRepository workRepository = odiInstance.getWorkRepository();

		DwgConnectConnection masterRepConn = DwgRepositoryConnectConnectionUtils
				.doGetMasterDwgConnectConnection(masterRepository
						.getDataSource(), masterRepository
						.getLegacyConnectionDef(), false);
		DwgConnectConnection workRepConn = DwgRepositoryConnectConnectionUtils
				.doGetWorkDwgConnectConnection(masterRepConn,
						workRepository.getDataSource(), workRepository
								.getLegacyConnectionDef(), false);

		DwgSecurityManager securityManager = odiInstance.getSecurityManager()
				.getCurrentAuthentication().getDwgSecurityManager();

		resetReverseTablesForModel(model, masterRepConn, workRepConn,
				securityManager);
	}

	/**
	 * Remove all metadata from the repository that were reverse-engineered 
	 * for the specified model.
	 * @param model The model to reset reverse-engineered metadata for.
	 * @param masterRepConn Connection to the master repository.
	 * @param workRepConn Connection to the work repository.
	 * @param securityManager Reference to the low level ODI security manager.
	 */
	public void resetReverseTablesForModel(OdiModel model,
			DwgConnectConnection masterRepConn,
			DwgConnectConnection workRepConn,
			DwgSecurityManager securityManager) {
		// The bridge turns the domain model into its legacy SnpModel form, which
		// Reverse.resetRevTables needs.
		IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(model
				.getClass());
		DwgObject dwgSourceObject = bridge.getDwgObject((IRepositoryEntity) model, masterRepConn,
				workRepConn, securityManager);
		SnpModel snpModel = (SnpModel) dwgSourceObject;
		try {
			Reverse.resetRevTables(snpModel, workRepConn, masterRepConn,
					securityManager, null);
		} catch (Exception ex) {
			// Checked exceptions from the reset are wrapped, so callers see an unchecked
			// RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Generate DDL for the given model and context in the specified procedure folder.
	 * The procedure will have the name model_code + "DDL_PROC" and all its lines
	 * are set to ignore errors.
	 * @param model The ODI Model object for which to generate DDL.
	 * @param context The ODI context to use in computing the DDL differences and
	 * in executing the procedure; the default context is used if null.
	 * @param procFolder The parent folder in which to create the procedure.
	 * @return The session of the execution of the generated procedure.
	 */
	public OdiSession generateDDL(OdiModel model, OdiContext context, OdiFolder procFolder) {
		// A null context falls back to the default context. If there is still none, the method
		// fails before any DDL work starts.
		if (context == null) {
			context = getDefaultContext();
		}
		if (context == null) {
			throw new RuntimeException("Must have a context to generate DDL");
		}
		String contextCode = context.getCode();
				
		try {
			DDLGeneratorServiceImpl ddlGenSvc = new DDLGeneratorServiceImpl(getOdiInstance());
			DDLDifferences diffs = ddlGenSvc.computeDDLDifferences(model.getModelId(),contextCode, false);
			// Every computed difference is marked for generation, so the procedure covers all of
			// them.
			for (DDLDiff diff : diffs.getDiffs()) {
				diff.setToGenerate(true);
			}
			// The code and suffix are joined with no separator. For example, model code "SALES"
			// gives "SALESDDL_PROC".
			String procName = model.getCode()+"DDL_PROC";
			// getGrpActionId returns 0 when no action group named "Oracle Default" exists.
			long grpActionId = getGrpActionId(getOdiInstance(),"Oracle Default");
			ddlGenSvc.generateProcedure(procName, grpActionId, procFolder.getFolderId(), diffs);
			// The first procedure with this name in the folder's project and folder is used. If
			// the finder returns none, next() throws, and the exception is wrapped below.
			OdiUserProcedure theProc = (OdiUserProcedure) getUserProcedureFinder().findByName(procName, procFolder.getProject().getCode(), procFolder.getName()).iterator().next();
			for (OdiUserProcedureLine task : theProc.getLines()) {
				// Every line ignores errors, so a failing DDL statement does not stop the rest of
				// the procedure.
				task.setIgnoreError(true);
			}
			
			// generatePackage returns the session id as a DbInt.
			DbInt sessionId = (DbInt) generatePackage(theProc, context, "NORMAL", 5);
			long sessionIdLong = sessionId.getLongValue();
			// The long is boxed to a Long so it can be passed as the Number that findById takes.
			Number sessionIdNum = sessionIdLong;
			OdiSession session = (OdiSession) getSessionFinder().findById(sessionIdNum);
			return session;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/*
	 * Look up the id of the action group with the given name in the master
	 * repository; 0 if none is found.
	 */
	private long
		getGrpActionId(
				OdiInstance pOdiInstance, final
				String pGrpActionName
				)
			throws Exception
	{
		long
			grpActionId = 0;

		 try
		 {
		  // The lookup runs inside a master repository transaction through the template, and the
		  // callback's result becomes the method's return value.
		  ITransactionDefinition defaultTransactionDefinition =
			              new DefaultTransactionDefinition(1);
			          TransactionalDwgObjectTemplate template =
			              new TransactionalDwgObjectTemplate(pOdiInstance, defaultTransactionDefinition);
			          grpActionId = (Long) template.execute(new IMasterRepositoryDwgObjectCallback()
			                      {
			            	      
			            	      	public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
			            	      	{
			            	      		Vector<SnpGrpAction> grpActionRes = null;
			            	      		long grpActionId = 0;
			            	      		// The group name is bound to the named parameter :GRP_NAME
			            	      		// rather than placed into the SQL text.
			            	      		String whereClause = "GRP_NAME = :GRP_NAME";
			            	      		SnpsParam[] qryParams = new SnpsParam[]
							            { new SnpsParam(pGrpActionName, 12)
							        	};
			            	      		try {
				            	      		grpActionRes = SnpGrpAction.getObjectLst(qryParams, pMasterRepository, pMasterRepository,pSecurityToken,whereClause);

				            	      		if(grpActionRes!=null && grpActionRes.size() > 0) {
				            	      			// When several groups share the name, the first
				            	      			// returned wins.
				            	      			grpActionId = grpActionRes.get(0).getIGrpAction().getLongValue();
				            	      		}
			            	      		}
			            	      		catch (Exception e1) {
			            	      			
			            	      		}
	            	      			// The callback returns 0 when no row matches or when the query
	            	      			// throws.
	            	      			return grpActionId;
			            	      	}
		                      });
		 }
		 catch (Exception e) {
		  throw e;
		 }
		 return grpActionId;
	}


}
