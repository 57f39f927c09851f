package oracle.odi.core.service.vcs.generic.utils;

import com.torrorix.core.FileTools;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.IDwgExecPersistableEntity;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAction;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpCube;
import com.torrorix.dwg.dbobj.SnpDimension;
import com.torrorix.dwg.dbobj.SnpDimensionMod;
import com.torrorix.dwg.dbobj.SnpGrpState;
import com.torrorix.dwg.dbobj.SnpKmTemplate;
import com.torrorix.dwg.dbobj.SnpLagent;
import com.torrorix.dwg.dbobj.SnpLang;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpModFolder;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpProfile;
import com.torrorix.dwg.dbobj.SnpProject;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpScenFolder;
import com.torrorix.dwg.dbobj.SnpSequence;
import com.torrorix.dwg.dbobj.SnpTableFormatType;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpUfunc;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.operations.OdiVcsPathSeperatorFactory;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConnection;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnRemove;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * Utility methods for version control support in ODI.
 */
public class OdiVcsUtils {

	protected static OdiLogger    logger                         = OdiLogger.getLogger("oracle.odi.core.service.vcs");

	private static List<String> emptyLabelFolderObjectNames;
	public static Map<String, String> labelFolders;

	/**
	 * -1 means no difference has been measured yet; a measured value below one second is stored as
	 * 0 instead.
	 */
	private static long masterRepoTimeDiff = -1L;
	private static long workRepoTimeDiff = -1L;

	public static boolean canPerformAddOperation(DwgObject object) throws Exception {
		return !isObjectAddedToVcs(object);
	}

	/**
	 * Returns one entry per input object, in input order; each path lookup is made against the
	 * master or work repository to match the object.
	 */
	public static Collection<OdiVcsVersionInfo> getVcsVersionInfoByPath(List<DwgObject> dwgObjects,
			OdiInstance pOdiInstance) throws Exception {
		Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		for (DwgObject dwgObject : dwgObjects) {
			String completePath = getCompleteVcsFilePath(dwgObject);
			boolean isMasterRepoObject = isMasterRepoObject(dwgObject);
			OdiVcsVersionInfo odiVcsVersionInfo = getVersionInformationForVersionControlledObjectsBypath(completePath,
					pOdiInstance, isMasterRepoObject);
			versionInfos.add(odiVcsVersionInfo);
		}
		return versionInfos;
	}

	public static String getDateTimeString() {
		return getDateTimeString(System.currentTimeMillis());
	}

	public static String getDateTimeString(long timeInMillis) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.getDefault());
		return df.format(new Date(timeInMillis));
	}

	public static long startTimer(String task) {
		logger.debug("OdiVcsUtils.Timer: START : " + task);
		return System.currentTimeMillis();
	}

	public static void stopTimer(String task, long startTime) {
		long endTime = System.currentTimeMillis();
		// The elapsed time is logged in whole seconds; durations under one second show as 0.
		logger.debug("OdiVcsUtils.Timer: END [" + task + "] : " + (endTime - startTime) / 1000L);
	}

	/**
	 * Only an exception whose message contains the not-exist marker counts as deleted; any other
	 * failure, or an exception without a message, returns false.
	 */
	public static boolean checkObjectIsDeleted(DwgObject dwgObject) {
		try {
			dwgObject.getLastUserLastDateInDb();
		} catch (Exception e) {
			// An exception with a null message is treated as not deleted rather than rethrown.
			if (e.getMessage() != null && e.getMessage().contains(DwgObject.MSG_OBJ_NOT_EXIST)) {
				return true;
			}
		}
		return false;
	}

	public static List<DwgObject> getNonVersionedChildObjects(DwgObject containerObject) throws Exception {
		List<DwgObject> nonVersionedChildObjList = new ArrayList<DwgObject>();
		List<DwgObject> childrenObject = getChildObjects(containerObject);
		for (DwgObject currObject : childrenObject) {
			if (!isObjectAddedToVcs(currObject)) {
				nonVersionedChildObjList.add(currObject);
			}
		}
		return nonVersionedChildObjList;
	}

	/**
	 * Stores the time difference between the repository database and the
	 * local system. Differences below one second count as zero. A repository
	 * type of 0 stands for the master repository, any other for the work
	 * repository.
	 */
	private static void calcTimeZoneDiff(DwgConnectConnection pRepoConn, int respositoryType) {
		try {
			Timestamp currTime = pRepoConn.getCurrentDate();
			Date currDbTime = new Date(currTime.getTime());
			Date currSysTime = new Date();
			long timeZoneDiff = currDbTime.getTime() - currSysTime.getTime();
			// Formats the signed difference as hours, minutes and seconds; 3,725,000 ms gives
			// "01:02:05". The value is only logged, and a negative difference yields negative
			// fields.
			String timeZoneDiffString = String.format("%02d:%02d:%02d",
					Long.valueOf(TimeUnit.MILLISECONDS.toHours(timeZoneDiff)),
					Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(timeZoneDiff)
							- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeZoneDiff))),
					Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeZoneDiff)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeZoneDiff))));
			logger.debug("Time Difference between the studio and database : " + timeZoneDiff + " ...  : "
					+ timeZoneDiffString);
			// Differences strictly inside one second, such as 999 or -999 ms, are stored as 0 so
			// that clock jitter is not treated as an offset; 1000 ms and beyond are kept as
			// measured.
			if (timeZoneDiff < 1000L && timeZoneDiff > -1000L) {
				timeZoneDiff = 0L;
			}
			// Only 0 selects the master slot; every other value, including unexpected ones, writes
			// the work repository slot.
			if (respositoryType == 0) {
				masterRepoTimeDiff = timeZoneDiff;
			} else {
				workRepoTimeDiff = timeZoneDiff;
			}
		} catch (Exception e) {
			logger.error(null,
					"Exception while calculating the time difference between studio and repository ... "
							+ e.getMessage());
		}
	}

	public static String getVcsObjectInstanceName(String objectInstanceName, OdiInstance odiInstance) throws Exception {
		String separator = getVcsPathSeperator(odiInstance);
		return getVcsObjectInstanceName(objectInstanceName, separator);
	}

	public static String getVcsObjectInstanceName(String objectInstanceName, String separator) throws Exception {
		// With a backslash separator, every run of forward or back slashes is stripped, since both
		// can appear in names; any other separator is passed to replaceAll as a regular
		// expression, so a separator with regex meaning would match more than itself.
		String replaceChar = separator.equals("\\") ? "[/\\\\]+" : separator;
		return FileTools.generateNewFileNameFromObjectName(objectInstanceName.replaceAll(replaceChar, ""));
	}

	/**
	 * Work and execution entities count as the work repository before the master check, so an
	 * entity that is both is reported as work; anything else gives an empty string.
	 */
	public static String getRepositoryName(DwgObject object) {
		String repoName = "";
		if (!(object instanceof IDwgWorkPersistableEntity) && !(object instanceof IDwgExecPersistableEntity)) {
			if (object instanceof IDwgMasterPersistableEntity) {
				repoName = "Master Repository";
			}
		} else {
			repoName = "Work Repository";
		}
		return repoName;
	}

	public static void enableSyncForImportedObject(DwgObject dwgObject, OdiInstance odiInstance) throws Exception {
		String seperator = getVcsPathSeperator(odiInstance);
		OdiVcsVersionInfo vcsVersionInfo = getVersionInformation(dwgObject);
		if (vcsVersionInfo == null) {
			return;
		}
		String importedObjectPath = seperator + getRepositoryFilePath(dwgObject, true) + seperator
				+ getExportFileName(dwgObject);
		String vcsObjCuPath = vcsVersionInfo.getObjCurrentPath();
		boolean isMasterObject = false;
		if (dwgObject instanceof IDwgMasterPersistableEntity) {
			isMasterObject = true;
		}
		// The recorded path is cut just after the repository name so it has the same form as
		// importedObjectPath, which starts with the separator.
		String repoObjectPath = getOdiObjectPathFromVcsPath(vcsObjCuPath, false, isMasterObject);
		// A path that differs from the one recorded in version control means the object moved or
		// was renamed since it was versioned; equal paths need no action.
		boolean isMoved = !importedObjectPath.equals(repoObjectPath);
		if (isMoved) {
			OdiVcsDelegate vcsDelegate = new OdiVcsDelegate(odiInstance);
			OdiVcsRepositoryInfo repoInfo = vcsDelegate.getConnection();
			// Same name means the object was moved, otherwise it was renamed
			if (getVcsObjectInstanceName(dwgObject.getObjectInstanceName(), seperator)
					.equals(vcsVersionInfo.getInstanceCurrentName())) {
				vcsDelegate.move(repoInfo, dwgObject, dwgObject.getParentObjForExpWithParents(dwgObject), true);
			} else {
				vcsDelegate.rename(repoInfo, dwgObject, true);
			}
		}
	}

	/**
	 * If the repository name is absent, indexOf returns -1; with the name excluded the cut then
	 * starts at length minus one, and with it included substring(-1) throws, so vcsPath must
	 * contain the matching name.
	 */
	public static String getOdiObjectPathFromVcsPath(String vcsPath, boolean includeOdiRepoName, boolean isMasterRepo) {
		int index = 0;
		if (isMasterRepo) {
			index = vcsPath.indexOf("Master Repository");
			if (!includeOdiRepoName) {
				index += "Master Repository".length();
			}
		} else {
			index = vcsPath.indexOf("Work Repository");
			if (!includeOdiRepoName) {
				index += "Work Repository".length();
			}
		}
		String odiPath = vcsPath.substring(index);
		return odiPath;
	}

	/**
	 * Objects never added to version control are skipped; for versioned ones a remove is issued
	 * and marked as coming from import.
	 */
	public static void enableSyncForDeletedObjectDuringImport(DwgObject dwgObject) throws Exception {
		if (!isObjectAddedToVcs(dwgObject)) {
			return;
		}
		OdiSvnRemove removeOperation = new OdiSvnRemove(dwgObject.getOdiInstance(),
				new OdiSvnRepositoryConnection(dwgObject.getOdiInstance()).getConnection());
		removeOperation.setCalledFromImport(true);
		removeOperation.remove(dwgObject);
	}

	/**
	 * With no instance, or with no VCS type configured, the local file separator is used.
	 */
	public static String getVcsPathSeperator(OdiInstance odiInstance) {
		if (odiInstance == null) {
			return File.separator;
		}
		OdiVcsRepositoryConfiguration vcsConfig = new OdiVcsRepositoryConfiguration(odiInstance);
		if (vcsConfig.getSelectedVcsType() != OdiVcsType.Unknown) {
			return OdiVcsPathSeperatorFactory.getVcsPathSeperator(vcsConfig.getSelectedVcsType());
		}
		return File.separator;
	}

	/**
	 * The key combines user name and master repository global ID, so the same user on two
	 * repositories gets two keys.
	 */
	public static String getConnectionKey(OdiInstance odiInstance) throws OdiVcsException {
		// Any missing link in the instance, security manager or authentication chain is logged and
		// raised as an OdiVcsException instead of a NullPointerException.
		if (odiInstance != null && odiInstance.getSecurityManager() != null
				&& odiInstance.getSecurityManager().getCurrentAuthentication() != null) {
			return odiInstance.getSecurityManager().getCurrentAuthentication().getUserName() + ":"
					+ getRepositoryId(odiInstance);
		}
		logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_GET_USER_NAME);
		throw new OdiVcsException(oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_GET_USER_NAME);
	}

	public static String getRepositoryId(OdiInstance odiInstance) throws OdiVcsException {
		if (odiInstance != null && odiInstance.getMasterRepository() != null) {
			return odiInstance.getMasterRepository().getGlobalId();
		}
		logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_GET_REPO_ID);
		throw new OdiVcsException(oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_GET_REPO_ID);
	}

	public static List<IOdiEntity> getAllChildEntitiesAddedtoVcs(IOdiEntity entity, OdiInstance instance)
			throws Exception {
		List<IOdiEntity> allChildObjectsAddedToVcs = new ArrayList<IOdiEntity>();
		for (IOdiEntity childObject : getChildObjects(entity, instance)) {
			if (isObjectAddedToVcs(childObject, instance)) {
				allChildObjectsAddedToVcs.add(childObject);
			}
		}
		return allChildObjectsAddedToVcs;
	}

	/**
	 * Returns the class names of the objects that have no label folder.
	 *
	 * @return
	 */
	public static List<String> getemptyLabelFolderObjectNames() {
		// The list is built lazily and shared by all callers; because an empty list is rebuilt,
		// callers that clear it cause it to be filled again on the next call.
		if (null != emptyLabelFolderObjectNames && !emptyLabelFolderObjectNames.isEmpty())
			return emptyLabelFolderObjectNames;

		emptyLabelFolderObjectNames = new ArrayList<String>();
		emptyLabelFolderObjectNames.add(SnpModel.class.getName());
		emptyLabelFolderObjectNames.add(SnpModFolder.class.getName());
		emptyLabelFolderObjectNames.add(SnpScenFolder.class.getName());
		emptyLabelFolderObjectNames.add(SnpLoadPlan.class.getName());
		return emptyLabelFolderObjectNames;
	}

	/**
	 * The map is cached after the first call, so the separator of the instance used first is baked
	 * into all multi-level folder names; later calls with another instance or VCS type get the
	 * same map.
	 */
	public static Map<String, String> getLabelFolders(OdiInstance odiInstance) {

		// The cache is a public static field with no synchronization, so concurrent first calls
		// may each build a map and the last assignment wins.
		if (null != labelFolders && !labelFolders.isEmpty())
			return labelFolders;

		String seperator = getVcsPathSeperator(odiInstance);

		labelFolders = new HashMap<String, String>();
		labelFolders.put(SnpPackage.class.getName(), "Packages");
		labelFolders.put(SnpTrt.class.getName(), "Procedures");
		labelFolders.put(SnpMapping.class.getName(), "Mappings");
		// Keys are the class name, optionally followed by a type code and "_Global" for global
		// objects; lookups must build keys the same way.
		labelFolders.put(SnpMapping.class.getName() + "_Reusable", "Reusable Mappings");
		labelFolders.put(SnpVar.class.getName() + "P", "Variables");
		labelFolders.put(SnpVar.class.getName() + "_Global", "Global Objects" + seperator + "Global Variables");
		labelFolders.put(SnpMapping.class.getName() + "_Reusable" + "_Global",
				"Global Objects" + getVcsPathSeperator(odiInstance) + "Global Reusable Mappings");
		labelFolders.put(SnpTrt.class.getName() + "KR", "Knowledge Modules" + seperator + "Reverse-Engineering(RKM)");
		labelFolders.put(SnpTrt.class.getName() + "KL", "Knowledge Modules" + seperator + "Loading(LKM)");
		labelFolders.put(SnpTrt.class.getName() + "KC", "Knowledge Modules" + seperator + "Check(CKM)");
		labelFolders.put(SnpTrt.class.getName() + "KI", "Knowledge Modules" + seperator + "Integration(IKM)");
		labelFolders.put(SnpTrt.class.getName() + "KJ", "Knowledge Modules" + seperator + "Journalizing(JKM)");
		labelFolders.put(SnpTrt.class.getName() + "KS", "Knowledge Modules" + seperator + "Service(SKM)");
		labelFolders.put(SnpTrt.class.getName() + "CK", "Knowledge Modules" + seperator + "Extract(XKM)");
		labelFolders.put(SnpTrt.class.getName() + "EK", "Knowledge Modules" + seperator + "EKM");
		labelFolders.put(SnpTrt.class.getName() + "KR" + "_Global",
				"Global Objects" + seperator + "Knowledge Modules" + seperator + "Reverse-Engineering(RKM)");
		labelFolders.put(SnpTrt.class.getName() + "KL" + "_Global",
				"Global Objects" + seperator + "Knowledge Modules" + seperator + "Loading(LKM)");
		labelFolders.put(SnpTrt.class.getName() + "KC" + "_Global",
				"Global Objects" + seperator + "Knowledge Modules" + seperator + "Check(CKM)");
		labelFolders.put(SnpTrt.class.getName() + "KI" + "_Global",
				"Global Objects" + seperator + "Knowledge Modules" + seperator + "Integration(IKM)");
		labelFolders.put(SnpTrt.class.getName() + "KJ" + "_Global",
				"Global Objects" + seperator + "Knowledge Modules" + seperator + "Journalizing(JKM)");
		labelFolders.put(SnpTrt.class.getName() + "KS" + "_Global",
				"Global Objects" + seperator + "Knowledge Modules" + seperator + "Service(SKM)");
		labelFolders.put(SnpTrt.class.getName() + "CK" + "_Global",
				"Global Objects" + seperator + "Knowledge Modules" + seperator + "Extract(XKM)");
		labelFolders.put(SnpTrt.class.getName() + "EK" + "_Global",
				"Global Objects" + seperator + "Knowledge Modules" + seperator + "EKM");
		labelFolders.put(SnpUfunc.class.getName(), "User Functions");
		labelFolders.put(SnpUfunc.class.getName() + "_Global", "Global Objects" + seperator + "User Functions");
		labelFolders.put(SnpSequence.class.getName(), "Sequences");
		labelFolders.put(SnpSequence.class.getName() + "_Global", "Global Objects" + seperator + "Sequences");
		labelFolders.put(SnpScen.class.getName(), "Scenarios");
		labelFolders.put(SnpLoadPlan.class.getName(), "Load Plans and Scenarios");
		// Global scenarios share their folder with load plans and scenario folders.
		labelFolders.put(SnpScen.class.getName() + "_Global", "Load Plans and Scenarios");
		labelFolders.put(SnpUser.class.getName(), "Users");
		labelFolders.put(SnpUser.class.getName() + "_Roles", "Roles");
		labelFolders.put(SnpProfile.class.getName(), "Profiles");
		labelFolders.put(SnpObject.class.getName(), "Objects");
		labelFolders.put(SnpContext.class.getName(), "Contexts");
		labelFolders.put(SnpAction.class.getName() + "_Global", "Generic Action");
		labelFolders.put(SnpAgent.class.getName(), "Physical Architecture" + seperator + "Agents");
		labelFolders.put(SnpLagent.class.getName(), "Logical Architecture" + seperator + "Agents");
		labelFolders.put(SnpProject.class.getName(), "Projects");
		labelFolders.put(SnpModel.class.getName(), "Models");
		labelFolders.put(SnpModFolder.class.getName(), "Models");
		labelFolders.put(SnpTableFormatType.class.getName(), "FormatTypes");
		labelFolders.put(SnpGrpState.class.getName() + "_Global", "Global Objects" + seperator + "Global Markers");
		labelFolders.put(SnpScenFolder.class.getName(), "Load Plans and Scenarios");
		labelFolders.put(SnpGrpState.class.getName(), "Markers");
		labelFolders.put(SnpTechno.class.getName(), "Technologies");
		labelFolders.put(SnpLang.class.getName(), "Languages");
		labelFolders.put(SnpConnect.class.getName(), "Physical Architecture");
		labelFolders.put(SnpLschema.class.getName(), "Logical Architecture");
		labelFolders.put(SnpDimensionMod.class.getName(), "Dimensions and Cubes");
		labelFolders.put(SnpDimension.class.getName(), "Dimensions");
		labelFolders.put(SnpCube.class.getName(), "Cubes");
		labelFolders.put(SnpKmTemplate.class.getName() + "_Global", "Global Objects" + seperator + "Global Templates");
		return labelFolders;
	}

	public static String getFileNameFromPath(String pathWithFileName, OdiInstance odiInstance) {
		String seperator = getVcsPathSeperator(odiInstance);
		// If the separator is not found, lastIndex is -1 and the whole string is returned as the
		// file name.
		int lastIndex = pathWithFileName.lastIndexOf(seperator);
		String fileName = pathWithFileName.substring(lastIndex + 1, pathWithFileName.length());
		return fileName;
	}

	/**
	 * A missing version record means the object is not versioned, so no delete sync is pending.
	 */
	public static boolean isDeleteNotSyncUp(OdiVcsVersionInfo vcsVerInfo) {
		if (null == vcsVerInfo) {
			return false;
		}
		return vcsVerInfo.isDeleteSyncRequired();
	}

	public static DwgObject getDwgObjectFromXml(OdiVersionInfo versionInfo, DwgConnectConnection pMasterRepConn,
			DwgConnectConnection workCon, DwgSecurityManager pSecurityToken, String diskFile)
			throws Exception {

		File file = new File(diskFile);
		DwgXmlObjectParser snpsparser = new DwgXmlObjectParser<DwgObject>(pSecurityToken);
		snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
		snpsparser.setObjectFetchSize(10);
		snpsparser.parseXmlFile(file.toURI().toURL());
		List<?> pObjectLst = snpsparser.getObjectList();
		// Only the first parsed object is used, so the export file must hold the root object
		// first; an empty list throws IndexOutOfBoundsException here.
		DwgObject rootObject = (DwgObject) pObjectLst.get(0);
		rootObject.setRepositoryConnection(workCon);
		rootObject.setSecurityConnection(pMasterRepConn);
		rootObject.setSecurityToken(pSecurityToken);
		// The export file is deleted after parsing, so the diskFile path cannot be read again by
		// the caller once this returns.
		deleteExportedFile(diskFile);
		return rootObject;
	}

}
