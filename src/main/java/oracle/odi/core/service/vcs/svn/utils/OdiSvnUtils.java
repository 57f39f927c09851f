/*
 * Builds Subversion directory paths in a fixed layout, "/project/trunk", "/project/branches/name"
 * or "/project/tags/name" with an optional root path after it, and splits entry paths at their
 * "Master Repository" or "Work Repository" segment. Three static tables, filled once by the class
 * initializer, record which entity classes act as containers, which folder label each class (or
 * class plus suffix) is filed under, and which classes may sit in global folders. Most
 * adapter-based methods first get the Subversion adapter from the adapter locator and a connection
 * from the instance's repository settings, then delegate checkouts, existence checks, listings and
 * syncs to them.
 */
package oracle.odi.core.service.vcs.svn.utils;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpAction;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpDt;
import com.torrorix.dwg.dbobj.SnpFolder;
import com.torrorix.dwg.dbobj.SnpGrpAction;
import com.torrorix.dwg.dbobj.SnpGrpState;
import com.torrorix.dwg.dbobj.SnpIndexType;
import com.torrorix.dwg.dbobj.SnpLang;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.dwg.dbobj.SnpLocRep;
import com.torrorix.dwg.dbobj.SnpLocRepw;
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
import com.torrorix.dwg.dbobj.SnpState2;
import com.torrorix.dwg.dbobj.SnpSubModel;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpUfunc;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dbobj.SnpVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.exceptions.OdiVcsConfigException;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.OdiVcsAdapterType;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsAdapterLocator;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsAdapterException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.OdiSvnAdapterException;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnVersionInfo;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConnection;
import oracle.odi.core.service.vcs.svn.constants.OdiSvnConstants;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnConnectionException;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnException;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnSyncException;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnTag;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * This class gathers some miscellanous utilities used by other classes in the
 * Subversion package.
 * 
 */
public class OdiSvnUtils extends OdiSvnConstants {

    /**
     * Shared by getSvnAdapter, which logs an error before rethrowing, and by both auto-versioning
     * loops, which log each object at debug level.
     */
    protected static OdiLogger                       logger                   = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    /**
     * Used both to join path segments and, through its first character, to count separators in
     * nthOccurrence; the index arithmetic below relies on its length being one.
     */
    private static final String                      SEPARATOR                = "/";

    private static final String                      SVN_REPO_URL_HTTP        = "http://svn-repo.example:18080/svn/repo";

    /**
     * Repository URL that getDefaultRepositoryInfo puts into the default connection info.
     */
    private static final String                      SVN_REPO_URL_HTTP_JUNIT  = "http://svn-test.example:18080/svn/odi";

    private static final String                      SVN_USER                 = "admin";

    /**
     * Held as a char array because setUserPassword is given a char array.
     */
    private static final char[]                      SVN_PASS                 = "<password>"
                                                                                  .toCharArray();

    /**
     * Proxy host and port are applied only when the authentication type is HTTP_BASIC_PROXY.
     */
    private static final String                      ORACLE_PROXY_HOST        = "proxy.example";

    private static final int                         ORACLE_PROXY_PORT        = 80;

    /**
     * Fully qualified class names of the entity types treated as containers; the list is public
     * and mutable, so any caller can change it after static initialization.
     */
    public static List<String>                       containerObjects         = new ArrayList<String>();

    /**
     * Keys are a fully qualified class name, optionally followed by a type code such as "KL" or
     * "P" and/or a "_Global" or "_Reusable" suffix; values are folder labels, where "/" nests one
     * folder inside another.
     */
    public static Map<String, String>                labelFolders;

    /**
     * Classes that may be filed under global folders; most of them also have a labelFolders key
     * ending in "_Global".
     */
    public static List<String>                       globalFolders;

    static {
        // Each entry is the class's getName() result, so lookups must use the same fully qualified
        // name rather than a simple name.
        containerObjects.add(SnpProject.class.getName());
        containerObjects.add(SnpFolder.class.getName());
        containerObjects.add(SnpModel.class.getName());
        containerObjects.add(SnpModFolder.class.getName());
        containerObjects.add(SnpSubModel.class.getName());
        containerObjects.add(SnpScenFolder.class.getName());
        containerObjects.add(SnpGrpState.class.getName());
        containerObjects.add(SnpLang.class.getName());
        containerObjects.add(SnpTechno.class.getName());
        containerObjects.add(SnpGrpAction.class.getName());

        labelFolders = new HashMap<String, String>();

        // Each entity class maps to a single label, so different classes can share a folder, as
        // the Model and model folder classes both do with "Models".
        labelFolders.put(SnpPackage.class.getName(), "Packages");
        labelFolders.put(SnpTrt.class.getName(), "Procedures");
        labelFolders.put(SnpMapping.class.getName(), "Mappings");
        labelFolders.put(SnpMapping.class.getName() + "_Reusable",
                "Reusable Mappings");

        // There is no key for the bare variable class name, only the "P" and "_Global" forms, so a
        // lookup with the plain class name returns null.
        labelFolders.put(SnpVar.class.getName() + "P", "Variables");
        labelFolders.put(SnpVar.class.getName() + "_Global",
                "Global Objects/Global Variables");
        // Knowledge module keys add a two-letter type code to the procedure class name; for
        // example, the procedure class plus "KL" plus "_Global" maps to "Global Objects/Knowledge
        // Modules/Loading(LKM)".
        labelFolders.put(SnpTrt.class.getName() + "KR",
                "Knowledge Modules/Reverse-Engineering(RKM)");
        labelFolders.put(SnpTrt.class.getName() + "KL",
                "Knowledge Modules/Loading(LKM)");
        labelFolders.put(SnpTrt.class.getName() + "KC",
                "Knowledge Modules/Check(CKM)");
        labelFolders.put(SnpTrt.class.getName() + "KI",
                "Knowledge Modules/Integration(IKM)");
        labelFolders.put(SnpTrt.class.getName() + "KJ",
                "Knowledge Modules/Journalizing(JKM)");
        labelFolders.put(SnpTrt.class.getName() + "KS",
                "Knowledge Modules/Service(SKM)");
        labelFolders.put(SnpTrt.class.getName() + "KR" + "_Global",
                "Global Objects/Knowledge Modules/Reverse-Engineering(RKM)");
        labelFolders.put(SnpTrt.class.getName() + "KL" + "_Global",
                "Global Objects/Knowledge Modules/Loading(LKM)");
        labelFolders.put(SnpTrt.class.getName() + "KC" + "_Global",
                "Global Objects/Knowledge Modules/Check(CKM)");
        labelFolders.put(SnpTrt.class.getName() + "KI" + "_Global",
                "Global Objects/Knowledge Modules/Integration(IKM)");
        labelFolders.put(SnpTrt.class.getName() + "KJ" + "_Global",
                "Global Objects/Knowledge Modules/Journalizing(JKM)");
        labelFolders.put(SnpTrt.class.getName() + "KS" + "_Global",
                "Global Objects/Knowledge Modules/Service(SKM)");
        labelFolders.put(SnpUfunc.class.getName(), "User Functions");
        labelFolders.put(SnpUfunc.class.getName() + "_Global",
                "Global Objects/User Functions");
        labelFolders.put(SnpSequence.class.getName(), "Sequences");
        labelFolders.put(SnpSequence.class.getName() + "_Global",
                "Global Objects/Sequences");
        labelFolders.put(SnpTable.class.getName(), "Datastores");
        labelFolders.put(SnpScen.class.getName(), "Scenarios");
        labelFolders.put(SnpLoadPlan.class.getName(),
                "Load Plans and Scenarios");
        labelFolders.put(SnpState2.class.getName(), "Markers");
        labelFolders.put(SnpUser.class.getName(), "Users");
        labelFolders.put(SnpProfile.class.getName(), "Profiles");
        labelFolders.put(SnpObject.class.getName(), "Objects");
        labelFolders.put(SnpContext.class.getName(), "Contexts");
        // The global action key and the plain action key map to different labels, "Generic Action"
        // and "Actions".
        labelFolders.put(SnpAction.class.getName() + "_Global",
                "Generic Action");
        labelFolders.put(SnpLocRep.class.getName(), "Repositories");
        labelFolders.put(SnpLocRepw.class.getName(),
                "Repositories/Work Repositories");
        labelFolders.put(SnpAgent.class.getName(), "Agents");
        labelFolders.put(SnpDt.class.getName(), "Datatypes");
        labelFolders.put(SnpIndexType.class.getName(), "IndexTypes");
        labelFolders.put(SnpAction.class.getName(), "Actions");
        labelFolders.put(SnpProject.class.getName(), "Projects");
        labelFolders.put(SnpModel.class.getName(), "Models");
        labelFolders.put(SnpModFolder.class.getName(), "Models");
        labelFolders.put(SnpGrpState.class.getName() + "_Global",
                "Global Markers");
        labelFolders.put(SnpScenFolder.class.getName(),
                "Load Plans and Scenarios");
        labelFolders.put(SnpGrpState.class.getName(), "Markers");
        labelFolders.put(SnpTechno.class.getName(), "Technologies");
        labelFolders.put(SnpLang.class.getName(), "Languages");
        labelFolders.put(SnpGrpAction.class.getName(), "Action Groups");

        // globalFolders is filled after labelFolders but does not depend on it.
        globalFolders = new ArrayList<String>();

        globalFolders.add(SnpVar.class.getName());
        globalFolders.add(SnpTrt.class.getName());
        globalFolders.add(SnpUfunc.class.getName());
        globalFolders.add(SnpSequence.class.getName());
        globalFolders.add(SnpMapping.class.getName());
        globalFolders.add(SnpGrpState.class.getName());
        globalFolders.add(SnpAction.class.getName());
    }

    /**
     * Builds the default repository info to test the SVN adapter.
     * 
     * @return The default SVN repository info.
     */
    public static OdiSvnRepositoryInfo getDefaultRepositoryInfo(
            OdiSvnRepositoryInfo.SVN_AUTH_TYPE authType) {
        // Builds a fresh info object on each call with the fixed test URL, user name and password,
        // so callers can change it without affecting later calls.
        OdiSvnRepositoryInfo svnRepoInfo = new OdiSvnRepositoryInfo();

        svnRepoInfo.setRepositoryURL(SVN_REPO_URL_HTTP_JUNIT);
        svnRepoInfo.setAuthenticationType(authType);
        svnRepoInfo.setUserName(SVN_USER);
        svnRepoInfo.setUserPassword(SVN_PASS);

        // Other authentication types leave the proxy host and port unset.
        if (authType == OdiSvnRepositoryInfo.SVN_AUTH_TYPE.HTTP_BASIC_PROXY) {
            svnRepoInfo.setProxyUrl(ORACLE_PROXY_HOST);
            svnRepoInfo.setProxyPort(ORACLE_PROXY_PORT);
        }

        return svnRepoInfo;
    }

    /**
     * Always builds a trunk or branch path, never a tag path, because the tag flag passed on is
     * false; the configured root path is appended when set.
     */
    public static String getPathPrefix(
            OdiVcsRepositoryConfiguration vcsRepoConfig) {

        boolean isLabel = false;

        return getPathPrefix(vcsRepoConfig.getConfiguredRepositoryName(),
                vcsRepoConfig.getConfiguredProjectName(),
                vcsRepoConfig.getConfiguredBranchName(), isLabel,
                vcsRepoConfig.getConfiguredRootPath());
    }

    /**
     * Passes a null root path, so the result ends at the trunk, branch or tag directory.
     */
    public static String getPathPrefix(String svnRepoName, String svnProjName,
            String svnName, boolean isTag) {
        return getPathPrefix(svnRepoName, svnProjName, svnName, isTag, null);
    }

    /**
     * Returns the prefix path where objects are stored in the SVN repository
     * based on the given branch/tag and root path.
     * 
     */
    public static String getPathPrefix(String svnRepoName, String svnProjName,
            String svnName, boolean isTag, String vcsRootPath) {
        // For example, project "P" gives "/P/tags/v1" for tag "v1", "/P/trunk" for the exact,
        // case-sensitive name "trunk", and "/P/branches/dev" for any other name such as "dev".
        String svnDirPath = null;

        if (isTag) {
            svnDirPath = getPathPrefixForTag(svnRepoName, svnProjName, svnName);
        } else if ("trunk".equals(svnName)) {
            svnDirPath = SEPARATOR + svnProjName + SEPARATOR + "trunk";
        } else {
            svnDirPath = SEPARATOR + svnProjName + SEPARATOR + "branches"
                    + SEPARATOR + svnName;
        }

        // A root path such as "odi" turns "/P/trunk" into "/P/trunk/odi"; a null or empty root
        // adds nothing.
        if (!OdiVcsUtils.isNullOrEmpty(vcsRootPath)) {
            svnDirPath = svnDirPath + SEPARATOR + vcsRootPath;
        }

        return svnDirPath;
    }

    /**
     * Produces the same string as the branch case of getPathPrefix, e.g. "/P/branches/dev".
     */
    public static String getPathPrefixForBranch(String svnRepoName,
            String svnProjName, String svnBranchName) {
        return getParentDirForBranch(svnRepoName, svnProjName) + SEPARATOR
                + svnBranchName;
    }

    /**
     * Parent directory of all branches, with no trailing separator.
     */
    public static String getParentDirForBranch(String svnRepoName,
            String svnProjName) {
        return SEPARATOR + svnProjName + SEPARATOR + "branches";
    }

    /**
     * Same result as getPathPrefix with the name "trunk" and no root path.
     */
    public static String getPathPrefixForTrunk(String svnRepoName,
            String svnProjName) {
        return SEPARATOR + svnProjName + SEPARATOR + "trunk";
    }

    /**
     * Produces the same string as getPathPrefix with isTag true, e.g. "/P/tags/v1".
     */
    public static String getPathPrefixForTag(String svnRepoName,
            String svnProjName, String svnTagName) {
        return getParentDirForTag(svnRepoName, svnProjName) + SEPARATOR
                + svnTagName;
    }

    /**
     * Parent directory of all tags, with no trailing separator.
     */
    public static String getParentDirForTag(String svnRepoName,
            String svnProjName) {
        return SEPARATOR + svnProjName + SEPARATOR + "tags";
    }

    /**
     * Returns the ODI Object path from the given SVN entry path.
     * 
     * @param svnEntryPath
     *            Subversion entry path for which ODI object path should be
     *            returned.
     * @param includeOdiRepoName
     *            Whether the returned ODI path must contain the repo name.
     */
    public static String getOdiObjectPath(String svnEntryPath,
            boolean includeOdiRepoName) {
        // For example, "/P/trunk/Work Repository/Projects/X" gives "/Projects/X" when the
        // repository name is excluded and "/Work Repository/Projects/X" when it is included.
        int index = getIndexOfOdiObjectPath(svnEntryPath, includeOdiRepoName);

        // A negative index means the path has fewer than two separators or no repository segment,
        // so null is returned rather than a substring.
        if (index <= 0) {
            return null;
        }

        return svnEntryPath.substring(index);
    }

    /**
     * Returns the SVN path prefix from the given SVN entry path.
     * 
     * @param svnEntryPath
     *            Subversion entry path for which the path prefix should be
     *            returned.
     */
    public static String getPathPrefixFromOdiObjectPath(String svnEntryPath) {
        // Uses the index of the separator before the repository segment, so "/P/trunk/Work
        // Repository/Projects/X" yields "/P/trunk" with no trailing separator.
        int index = getIndexOfOdiObjectPath(svnEntryPath, true);

        if (index <= 0) {
            return null;
        }

        return svnEntryPath.substring(0, index);
    }

    private static int getIndexOfOdiObjectPath(String svnEntryPath,
            boolean includeOdiRepoName) {
        // Only checks that the path has at least two separators; prefixEnd is not used after this
        // check, and a null path throws NullPointerException from String.indexOf.
        int prefixEnd = nthOccurrence(svnEntryPath, SEPARATOR.charAt(0), 2) + 1;
        if (prefixEnd <= 0)
            return -1;

        String repoName = null;

        // "Master Repository" wins whenever it appears anywhere in the path; otherwise "Work
        // Repository" is searched for and may be absent.
        if (svnEntryPath.contains("Master Repository")) {
            repoName = "Master Repository";
        } else {
            repoName = "Work Repository";
        }

        // In "/P/trunk/Work Repository/X" the match is at index 9.
        int index = svnEntryPath.indexOf(repoName);

        if (index < 0) {
            return index;
        }

        if (!includeOdiRepoName) {
            // Index just after the repository name, 9 + 15 = 24 in the example, so the substring
            // starts at the "/" before "X".
            return index + repoName.length();
        }

        // Steps back one character to the separator before the repository name, 8 in the example,
        // so both callers split the path at that separator.
        return index - SEPARATOR.length();
    }

    /*
     * Returns the position of the nth occurrence of the given character.
     */
    private static int nthOccurrence(String text, char ch, int occurrence) {
        // For occurrence 2 the loop searches once more after the first hit; any occurrence of 1 or
        // less returns the first hit, and -1 is returned as soon as a search fails.
        int pos = text.indexOf(ch, 0);

        while (--occurrence > 0 && pos != -1)
            pos = text.indexOf(ch, pos + 1);

        return pos;
    }

    /**
     * Returns the temporary folder where objects are checked-out
     * 
     * @throws OdiVcsConfigException
     */
    public static String getWorkingFolderpath() throws OdiVcsConfigException {
        // Reads the path from the shared VCS configuration instance each time, so later
        // configuration changes are picked up.
        OdiVcsConfiguration vcsConfig = OdiVcsConfiguration.getInstance();
        return vcsConfig.getConfigInfo().getWorkingFolderPath();
    }

    /**
     * Copies the object stored at a SVN path on disk.
     * 
     * @param SVNVersionInfo
     *            Version info of the object stored in Subversion.
     * @param folder
     *            Folder on disk where the object is stored.
     * 
     * @throws OdiSvnException
     * @throws OdiVcsAdapterException
     */
    public static void copyOdiObjectToFolder(OdiInstance odiInstance,
            OdiSvnVersionInfo SVNVersionInfo, String folder)
            throws OdiSvnException, OdiVcsAdapterException {
        // Looks up the Subversion adapter by its registered adapter name and opens a new
        // connection from the instance's repository settings on each call.
        IOdiSvnAdapter svnAdapter = (IOdiSvnAdapter) OdiVcsAdapterLocator
                .getInstance().getAdapter(
                        OdiVcsAdapterType.Subversion_SvnKit.getAdapterName());
        OdiSvnRepositoryInfo svnRepo = new OdiSvnRepositoryConnection(
                odiInstance).getConnection();
        OdiSvnVersionInfo vInfo = SVNVersionInfo;
        // The revision is unboxed for the adapter call, so a version info with a null revision
        // throws NullPointerException.
        Long revision = vInfo.getRevision();

        svnAdapter.getFile(svnRepo, vInfo.getPath(), folder,
                revision.longValue(), true);
    }

    /**
     * Returns true if the path exists at the given revision, otherwise if it exists without a
     * revision, otherwise, only when checkCopy is set, if the copy source path exists at the copy
     * revision.
     */
    public static boolean checkExistForVcsDiff(OdiInstance odiInstance,
            OdiSvnVersionInfo SVNVersionInfo, String path, boolean checkCopy)
            throws OdiVcsAdapterException, OdiSvnConnectionException,
            OdiSvnAdapterException {
        IOdiSvnAdapter svnAdapter = (IOdiSvnAdapter) OdiVcsAdapterLocator
                .getInstance().getAdapter(
                        OdiVcsAdapterType.Subversion_SvnKit.getAdapterName());

        OdiSvnRepositoryInfo svnRepo = new OdiSvnRepositoryConnection(
                odiInstance).getConnection();

        // The second check runs only when the first one fails, so at most two adapter queries are
        // made before the copy check.
        boolean isExists = (svnAdapter.isExists(svnRepo, path,
                SVNVersionInfo.getRevision()))
                || (svnAdapter.isExists(svnRepo, path));

        if (isExists) {
            return true;
        }

        if (checkCopy) {
            return ((SVNVersionInfo.getCopyPath() != null) && (svnAdapter
                    .isExists(svnRepo, SVNVersionInfo.getCopyPath(),
                            SVNVersionInfo.getCopyRevision())));
        }

        return false;
    }

    public static List<IOdiVersionInfo> getVersionInfoAndCopyToFolder(
            OdiInstance odiInstance, String name, boolean isTag, String folder,
            boolean pIncludePhysicalTopologyData, boolean isCopy)
            throws OdiSvnException {
        // Takes the repository and project names from the master repository and appends no root
        // path, so the listing covers the whole trunk, branch or tag directory.
        String vcsPath = getPathPrefix(odiInstance.getMasterRepository()
                .getVcsRepositoryName(), odiInstance.getMasterRepository()
                .getVcsProjectName(), name, isTag);

        IOdiSvnAdapter adapter = getSvnAdapter();
        OdiSvnRepositoryInfo svnRepoInfo = new OdiSvnRepositoryConnection(
                odiInstance).getConnection();

        // When isCopy is set, the objects are copied into the folder before the version list is
        // read; the listing itself does not depend on the copy.
        if (isCopy) {
            OdiSvnTag odiSvnTag = new OdiSvnTag(odiInstance, svnRepoInfo);
            odiSvnTag.copyOdiObjectsInSvnToFolder(name, isTag, folder,
                    pIncludePhysicalTopologyData);
        }

        Map<String, OdiSvnVersionInfo> fileList = adapter
                .getVersionedFileList(svnRepoInfo, vcsPath);
        // An empty listing returns Collections.emptyList(), which cannot be modified, while a
        // non-empty one returns a new modifiable list of the map's values.
        if (!fileList.isEmpty()) {
            return new ArrayList<IOdiVersionInfo>(fileList.values());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the adapter that handles Subversion operations.
     * 
     * @return Reference on a IOdiSvnAdapter instance.
     * @throws OdiSvnAdapterException
     */
    public static IOdiSvnAdapter getSvnAdapter() throws OdiSvnAdapterException {
        // Converts a locator failure into OdiSvnAdapterException, keeping the original exception
        // as the cause after logging the message.
        IOdiSvnAdapter adapter = null;

        try {
            adapter = (IOdiSvnAdapter) OdiVcsAdapterLocator.getInstance()
                    .getAdapter(
                            OdiVcsAdapterType.Subversion_SvnKit.getAdapterName());
        } catch (OdiVcsAdapterException e) {
            logger.error(Messages.SVN_ERR_GETTING_ADAPTER);

            throw new OdiSvnAdapterException(e, Messages.SVN_ERR_GETTING_ADAPTER);
        }

        return adapter;
    }

    /**
     * Returns the version info of the all children
     * 
     * @param verInfo
     *            Version info
     * @param workingFolder
     *            Root path of disk where objects are checked out
     * @return SnpChildFCO List
     * @throws Exception
     */
    public static List<SnpChildFCO> getChildFcos(DwgObject dwgObject,
            OdiVcsVersionInfo verInfo, String workingFolder,
            OdiSvnRepositoryInfo svnRepoInfo) throws Exception {

        // The original path must contain a repository segment, because the part after it becomes
        // the location of the checked-out object below the working folder.
        String path = verInfo.getObjOriginalPath();

        IOdiSvnAdapter adapter = getSvnAdapter();

        // Checkout the path to disk
        adapter.getFile(svnRepoInfo, path, workingFolder, -1L);

        // Construct disk path for container.xml for the given object
        String diskFile = workingFolder + getOdiObjectPath(path, false);
        // For example, working folder "/w" and path "/P/trunk/Work Repository/Projects/X" read
        // from "/w/Projects/X"; the object's security token is passed along with it.
        return OdiVcsUtils.getChildrensVersionInfoFromContainerXml(diskFile,
                dwgObject.getSecurityToken());
    }

    public static void syncForAutoVersioning(OdiInstance odiInstance,
            OdiSvnRepositoryInfo svnRepoInfo,
            List<OdiVcsVersionInfo> vcsVersionInfos, DwgObject currObject,
            List<DwgObject> odiObjects, String operation)
            throws OdiSvnSyncException {

        // Inserts the current object at the front of the caller's list, so that list is modified
        // and entry i must line up with vcsVersionInfos entry i.
        odiObjects.add(0, currObject);
        // One message is shared by every commit in this call; operation "Create" on a "Mapping"
        // named "M1" gives "AutoVersion: Create Mapping:M1".
        String commitMessage = "AutoVersion: " + operation + " "
                + OdiVcsUtils.getObjectTypeDisplayName(currObject) + ":"
                + currObject.getObjectInstanceName();

        DwgObject dwgObject;
        // Walks from the last object to the first, so the current object, now at index 0, is
        // synced last.
        for (int indx = odiObjects.size() - 1; indx >= 0; indx--) {
            dwgObject = odiObjects.get(indx);
            logger.debug("OdiSvnUtils.autoVersion() processing -> "
                    + dwgObject.getObjectInstanceName());
            OdiSvnSyncUtil.sync(svnRepoInfo, vcsVersionInfos.get(indx),
                    dwgObject, odiInstance, commitMessage);
        }
    }

    public static void syncForAutoVersioning(OdiInstance odiInstance,
            OdiSvnRepositoryInfo svnRepoInfo,
            Collection<OdiVcsVersionInfo> vcsVersionInfos,
            IOdiEntity currObject, List<IOdiEntity> odiObjects, String operation)
            throws OdiSvnSyncException {
        // Version infos are consumed in the collection's iteration order, one per entity, so the
        // collection must yield at least as many items as odiObjects holds after the insertion.
        Iterator<OdiVcsVersionInfo> vInfoIterator = vcsVersionInfos.iterator();

        // As in the other overload the caller's list is modified, but this loop runs forward, so
        // the current object is synced first.
        odiObjects.add(0, currObject);
        String commitMessage = "AutoVersion: " + operation + " "
                + OdiVcsUtils.getObjectTypeDisplayName(currObject) + ":"
                + currObject.getName();
        for (IOdiEntity odiEntity : odiObjects) {
            logger.debug("OdiSvnUtils.autoVersion() processing -> "
                    + odiEntity.getName());
            OdiSvnSyncUtil.sync(svnRepoInfo, vInfoIterator.next(), odiEntity,
                    odiInstance, commitMessage);
        }
    }

    /*
     * Returns the root path, relative to the trunk/branch/tag directory, of the
     * directory holding the master/work repository folders, or null if that
     * directory is the trunk/branch/tag directory itself or is not found.
     */
    public static String getVcsRootPath(OdiSvnRepositoryInfo svnRepoInfo,
            String svnRepositoryName, String svnProjectName, String svnName,
            boolean isTag) throws OdiSvnAdapterException {

        // Starts from the trunk, branch or tag directory with no root path appended.
        String svnPath = OdiSvnUtils.getPathPrefix(svnRepositoryName,
                svnProjectName, svnName, isTag);
        IOdiSvnAdapter svnAdapter = getSvnAdapter();

        // SvnName can be Trunk/Branch/Tag
        String vcsRootPath = getVcsRootPath(svnRepoInfo, svnPath, svnAdapter);
        // If the repository folders sit directly in that directory there is no root path, so null
        // is returned; otherwise the prefix and its separator are removed, e.g. "/P/trunk/a/b"
        // becomes "a/b".
        if (vcsRootPath != null && vcsRootPath.equals(svnPath)) {
            return null;
        } else if (vcsRootPath != null) {
            vcsRootPath = vcsRootPath
                    .substring(svnPath.length() + SEPARATOR.length());
        }

        return vcsRootPath;
    }

    private static String getVcsRootPath(OdiSvnRepositoryInfo svnRepoInfo,
            String svnPath, IOdiSvnAdapter svnAdapter)
            throws OdiSvnAdapterException {

        // Depth-first search: a path that is not an existing directory ends this branch of the
        // search with null.
        if (!svnAdapter.isExistsAsDir(svnRepoInfo, svnPath)) {
            return null;
        }

        List<String> mDirs = svnAdapter.getDirectories(svnRepoInfo, svnPath,
                DIR_TYPE.DIR_ALL);

        String path = svnPath;
        String vcsRootPath = null;
        // The current directory is the root as soon as it directly contains either repository
        // folder; a deeper match is not looked for.
        if (mDirs.contains("Master Repository")
                || mDirs.contains("Work Repository")) {
            // master/work repo found
            return svnPath;
        } else {
            // Children are tried in the order the adapter lists them, and the first subtree that
            // holds a repository folder decides the result.
            for (String mDir : mDirs) {
                svnPath = svnPath + SEPARATOR + mDir;
                vcsRootPath = getVcsRootPath(svnRepoInfo, svnPath, svnAdapter);
                if (vcsRootPath != null) {
                    break;
                }
                // Restores the parent path so the next child is appended to the parent, not to the
                // child just tried.
                svnPath = path; // Reset the search path.
            }
        }

        // Null when no child directory at any depth contains either repository folder.
        return vcsRootPath;
    }

}
