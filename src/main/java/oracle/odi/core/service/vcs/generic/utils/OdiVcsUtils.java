/*
 * Maps repository objects to version-control paths and keeps their version bookkeeping. It derives
 * label folders, container directories and export file names for DwgObject and IOdiEntity
 * instances, reads and writes the master and work version-information tables, and walks object
 * trees to find modified, deleted or unversioned children and dependencies. Path building starts
 * from the static lookup tables filled in the static block and the lazily built labelFolders map,
 * then climbs parent objects recursively. Many database helpers open their own master and work
 * connections and release them through closeConnections in a finally block; the overloads that
 * take connections leave them to the caller. Version dates written here are shifted by a
 * per-repository clock offset that is measured once and cached in static fields.
 */
package oracle.odi.core.service.vcs.generic.utils;

import com.torrorix.core.FileTools;
import com.torrorix.core.SnpsUtils;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.IDwgExecPersistableEntity;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAction;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpCube;
import com.torrorix.dwg.dbobj.SnpDimension;
import com.torrorix.dwg.dbobj.SnpDimensionMod;
import com.torrorix.dwg.dbobj.SnpGrpState;
import com.torrorix.dwg.dbobj.SnpKmTemplate;
import com.torrorix.dwg.dbobj.SnpLagent;
import com.torrorix.dwg.dbobj.SnpLang;
import com.torrorix.dwg.dbobj.SnpLinkModelAllTables;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.dwg.dbobj.SnpLocRep;
import com.torrorix.dwg.dbobj.SnpLockedObject;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpModFolder;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpProfile;
import com.torrorix.dwg.dbobj.SnpProject;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpScenFolder;
import com.torrorix.dwg.dbobj.SnpSequence;
import com.torrorix.dwg.dbobj.SnpSubModel;
import com.torrorix.dwg.dbobj.SnpTableFormatType;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpUfunc;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.dwg.dbobj.SnpVcsVersion;
import com.torrorix.dwg.dbobj.SnpVcsVersionW;
import com.torrorix.dwg.dep.DependencyUtils;
import com.torrorix.dwg.smartie.OdiDependencyObject;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.security.DefaultDwgSecurityManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.File;
import java.io.Serializable;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.impexp.LCMImportExportService;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.operations.OdiVcsOperationHelperDelegate;
import oracle.odi.core.service.vcs.operations.OdiVcsPathSeperatorFactory;
import oracle.odi.core.service.vcs.operations.helper.OdiVcsSync;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConnection;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnConnectionException;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnException;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnRemove;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnTag;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.security.OdiPrincipal;
import oracle.odi.domain.security.OdiProfile;
import oracle.odi.domain.security.OdiRole;
import oracle.odi.domain.security.OdiUser;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.topology.OdiAction;
import oracle.odi.domain.topology.OdiHadoopDataServer;
import oracle.odi.domain.topology.OdiLogicalExtRtEngine;
import oracle.odi.domain.topology.OdiObject;
import oracle.odi.domain.topology.OdiPhysicalExtRtEngine;
import oracle.odi.domain.topology.OdiPigDataServer;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.generation.support.ScenarioUtils;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.internal.util.OdiLogger;
import org.apache.commons.io.FileUtils;

/**
 * Static utilities that build repository and VCS file paths for ODI objects,
 * plus the static lookup tables that classify object names.
 *
 * Utility methods for version control support in ODI.
 *
 * Static helpers for version control operations on ODI repository objects.
 */
public class OdiVcsUtils {
    /**
     * The ODI VCS logger.
     */
    protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    /**
     * Filled lazily by getLabelFolders and then reused for the life of the class. Keys are Snp
     * class names, optionally followed by a qualifier from constructkeyForLabelFolders ("_Global",
     * "_Reusable", "_Roles", "P" or a KM type code). Values are folder names, and multi-level
     * values embed the VCS separator that was in force when the map was first built.
     */
    public static Map<String, String> labelFolders;

    /**
     * Class names of objects that lose their label folder when they have a parent.
     * getemptyLabelFolderObjectNames fills it on demand, and since the field starts null, readers
     * call that method first.
     */
    private static List<String> emptyLabelFolderObjectNames;

    /**
     * -1 means the time difference has not yet been set.
     *
     * Offset in milliseconds added to version dates for master repository objects; -1 means not
     * yet computed, so a real offset of exactly -1 would be recomputed on every call.
     *
      * -1 means no difference has been measured yet; a measured value below one second is stored as
      * 0 instead.
     */
    private static long masterRepoTimeDiff = -1L;

    /**
     * Work-repository counterpart of masterRepoTimeDiff. calcTimeZoneDiff sets it when given a
     * repository type other than 0, and getSnpVCSVersionInfoForWork reads it.
     */
    private static long workRepoTimeDiff = -1L;

    /**
     * Repository type codes that match the values passed to calcTimeZoneDiff: 0 selects the master
     * offset and any other value the work offset.
     */
    private static final int MASTER_REPOSITORY_TYPE = 0;

    private static final int WORK_REPOSITORY_TYPE = 1;

    /**
     * Scenario Generator names
     */
    private static Set<String> scenarioSourceObjectNames = new HashSet<String>();

    /**
     * Object type names treated as VCS first-class objects: the import FCO list plus SNP_OBJECT,
     * minus eight types removed in the static block. SNP_ACTION is one of the removed names, so an
     * action counts only through the group-action test in isVcsFcoObject(DwgObject).
     */
    private static Set<String> vcsFcoObjectNames;

    /**
     * Type names whose version rows live in the master table (SnpVcsVersion); every other type
     * uses the work table (SnpVcsVersionW). isMasterRepoObjectType and isMasterRepoObject test
     * against this set, and each add, update, remove and lookup picks its table from them.
     */
    private static Set<String> vcsMasterRepositoryObjectNames;

    /**
     * Class names that take a "_Global" label-folder key when the object has no parent.
     * SnpMapping, SnpTrt and SnpVar are listed too, but constructkeyForLabelFolders handles them
     * in earlier branches.
     */
    public static List<String> globalFolders;

    // SDK classes whose repository object is looked up by internal id instead of through the entity bridge
    private static Set<Class> sdkClassesWithoutBridge;

    /**
     * Maps a file-name prefix, including its trailing underscore, to an object type name.
     * getObjectType(String, boolean) cuts the prefix from a file name and looks it up here; an
     * unknown prefix yields null.
     */
    private static Map<String, String> objectPrefixDisplayNameMap;

    /**
     * Container type names. A container gets a directory of its own in every path built here, and
     * getChildObjectsWithLevels searches it for children.
     */
    private static HashSet<String> containerObjectNames;

    /**
     * Containers left out of the input of getModifiedAndNonVersionedDependencies, so no dependency
     * search starts from them.
     */
    private static HashSet<String> containersWithoutRefsObjectNames;

    /**
     * Per-thread flag read by getRepositoryFilePath. While it is true, the object keeps its
     * current connections and no connection is opened, swapped or closed there. Each thread starts
     * with FALSE; a pooled thread keeps whatever value was last set on it, so code that sets the
     * flag has to reset it on the same thread.
     */
    public static final ThreadLocal<Boolean> isCalledFromRename = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    static {
        // Scenario generator types. getChildObjectsWithLevels walks their children like a
        // container's, and they get their own export route and scenario handling in
        // exportToXmlFile and in the modified-children and dependency walks.
        scenarioSourceObjectNames.add("SNP_MAPPING");
        scenarioSourceObjectNames.add("SNP_PACKAGE");
        scenarioSourceObjectNames.add("SNP_VAR");
        scenarioSourceObjectNames.add("SNP_TRT");
        // Starts from the import FCO names, so a new FCO type is included without change here;
        // SNP_OBJECT is added by hand.
        vcsFcoObjectNames = new HashSet<String>();
        vcsFcoObjectNames.addAll(DwgImportObjectNames.getFCOObjectNames());
        vcsFcoObjectNames.add("SNP_OBJECT");

        // Removing these keeps them out of child walks, FCO-based version lookups and the
        // non-versioned object list.
        vcsFcoObjectNames.remove("SNP_POP");
        vcsFcoObjectNames.remove("SNP_FLEXFIELD");
        vcsFcoObjectNames.remove("SNP_DT");
        vcsFcoObjectNames.remove("SNP_INDEXTYPE");
        vcsFcoObjectNames.remove("SNP_USERPROF");
        vcsFcoObjectNames.remove("SNP_REMREP");
        vcsFcoObjectNames.remove("SNP_ACTION");
        vcsFcoObjectNames.remove("SNP_GRPACTION");

        // Thirteen names; membership decides the master or work version table for every row
        // handled in this class.
        vcsMasterRepositoryObjectNames = new HashSet<String>();
        vcsMasterRepositoryObjectNames.add("SNP_ACTION");
        vcsMasterRepositoryObjectNames.add("SNP_AGENT");
        vcsMasterRepositoryObjectNames.add("SNP_CONNECT");
        vcsMasterRepositoryObjectNames.add("SNP_CONTEXT");
        vcsMasterRepositoryObjectNames.add("SNP_DATASOURCE");
        vcsMasterRepositoryObjectNames.add("SNP_LAGENT");
        vcsMasterRepositoryObjectNames.add("SNP_LANG");
        vcsMasterRepositoryObjectNames.add("SNP_LSCHEMA");
        vcsMasterRepositoryObjectNames.add("SNP_PSCHEMA");
        vcsMasterRepositoryObjectNames.add("SNP_TECHNO");
        vcsMasterRepositoryObjectNames.add("SNP_PROFILE");
        vcsMasterRepositoryObjectNames.add("SNP_USER");
        vcsMasterRepositoryObjectNames.add("SNP_OBJECT");

        // Holds class names, not type names, because constructkeyForLabelFolders compares against
        // object.getClass().getName().
        globalFolders = new ArrayList<String>();
        globalFolders.add(SnpVar.class.getName());
        globalFolders.add(SnpTrt.class.getName());
        globalFolders.add(SnpUfunc.class.getName());
        globalFolders.add(SnpSequence.class.getName());
        globalFolders.add(SnpMapping.class.getName());
        globalFolders.add(SnpGrpState.class.getName());
        globalFolders.add(SnpAction.class.getName());
        globalFolders.add(SnpKmTemplate.class.getName());

        // Every test against this set uses getClass(), so a subclass of a listed type does not
        // match.
        sdkClassesWithoutBridge = new HashSet<Class>();
        sdkClassesWithoutBridge.add(OdiProfile.class);
        sdkClassesWithoutBridge.add(OdiUser.class);
        sdkClassesWithoutBridge.add(OdiRole.class);
        sdkClassesWithoutBridge.add(OdiLanguage.class);
        sdkClassesWithoutBridge.add(OdiPigDataServer.class);
        sdkClassesWithoutBridge.add(OdiHadoopDataServer.class);
        sdkClassesWithoutBridge.add(OdiPhysicalExtRtEngine.class);
        sdkClassesWithoutBridge.add(OdiLogicalExtRtEngine.class);
        sdkClassesWithoutBridge.add(ExecutionUnitKM.class);

        // Prefixes are matched as whole keys, never with startsWith. getObjectType(String,
        // boolean) always cuts at the first underscore, so "DIMMOD_" and "DIM_", or "KMTMP_" and
        // "KM_", never collide. "GRP_STATE_" is reached only because a "GRP_" cut is extended to
        // the next underscore.
        objectPrefixDisplayNameMap = new HashMap<String, String>();
        objectPrefixDisplayNameMap.put("PROJ_", "SNP_PROJECT");
        objectPrefixDisplayNameMap.put("FOLD_", "SNP_FOLDER");
        objectPrefixDisplayNameMap.put("PACK_", "SNP_PACKAGE");
        objectPrefixDisplayNameMap.put("TRT_", "SNP_TRT");
        objectPrefixDisplayNameMap.put("KM_", "INTERNAL_SNP_TRT_FOR_KM");
        objectPrefixDisplayNameMap.put("VAR_", "SNP_VAR");
        objectPrefixDisplayNameMap.put("SEQ_", "SNP_SEQUENCE");
        objectPrefixDisplayNameMap.put("UFN_", "SNP_UFUNC");
        objectPrefixDisplayNameMap.put("GRP_STATE_", "SNP_GRPSTATE");
        objectPrefixDisplayNameMap.put("MFOL_", "SNP_MODFOLDER");
        objectPrefixDisplayNameMap.put("MOD_", "SNP_MODEL");
        objectPrefixDisplayNameMap.put("SMOD_", "SNP_SUBMODEL");
        objectPrefixDisplayNameMap.put("TAB_", "SNP_TABLE");
        objectPrefixDisplayNameMap.put("CONN_", "SNP_CONNECT");
        objectPrefixDisplayNameMap.put("PSC_", "SNP_PSCHEMA");
        objectPrefixDisplayNameMap.put("AGENT_", "SNP_AGENT");
        objectPrefixDisplayNameMap.put("CONT_", "SNP_CONTEXT");
        objectPrefixDisplayNameMap.put("LSC_", "SNP_LSCHEMA");
        objectPrefixDisplayNameMap.put("LAGENT_", "SNP_LAGENT");
        objectPrefixDisplayNameMap.put("SFOL_", "SNP_SCENFOLDER");
        objectPrefixDisplayNameMap.put("SCEN_", "SNP_SCEN");
        objectPrefixDisplayNameMap.put("LP_", "SNP_LOADPLAN");
        objectPrefixDisplayNameMap.put("TECH_", "SNP_TECHNO");
        objectPrefixDisplayNameMap.put("MAP_", "SNP_MAPPING");
        objectPrefixDisplayNameMap.put("REUMAP_", "INTERNAL_SNP_MAPPING_REUSABLE");
        objectPrefixDisplayNameMap.put("LANG_", "SNP_LANG");
        objectPrefixDisplayNameMap.put("PROF_", "SNP_PROFILE");
        objectPrefixDisplayNameMap.put("USER_", "SNP_USER");
        objectPrefixDisplayNameMap.put("ACT_", "SNP_ACTION");
        objectPrefixDisplayNameMap.put("DIMMOD_", "SNP_DIMENSIONMOD");
        objectPrefixDisplayNameMap.put("DIM_", "SNP_DIMENSION");
        objectPrefixDisplayNameMap.put("CUB_", "SNP_CUBE");
        objectPrefixDisplayNameMap.put("FORMAT_", "SNP_TABLEFORMATTYPE");
        objectPrefixDisplayNameMap.put("OBJ_", "SNP_OBJECT");
        objectPrefixDisplayNameMap.put("KMTMP_", "SNP_KMTEMPLATE");

        containerObjectNames = new HashSet<String>();
        containerObjectNames.addAll(DwgImportObjectNames.getContainerObjectNames());
        // SNP_CONTEXT is removed, so a context gets no directory of its own and is stored as a
        // single file under its label folder.
        containerObjectNames.remove("SNP_CONTEXT");

        // Five container types whose own references are not traced; see
        // isContainerObjectsWithoutRefs.
        containersWithoutRefsObjectNames = new HashSet<String>();
        containersWithoutRefsObjectNames.add("SNP_PROJECT");
        containersWithoutRefsObjectNames.add("SNP_SCENFOLDER");
        containersWithoutRefsObjectNames.add("SNP_TECHNO");
        containersWithoutRefsObjectNames.add("SNP_DIMENSIONMOD");
        containersWithoutRefsObjectNames.add("SNP_MODEL");
    }

    /**
     * Resolves the entity through the bridge and builds the file name from the plain instance
     * name. Unlike the DwgObject overload, it adds no technology suffix for SnpKmTemplate.
     */
    public static String getExportFileName(IOdiEntity entity,
                                           OdiInstance odiInstance) throws Exception {
        DwgObject object = getDwgObject(entity, odiInstance);
        // The instance name first passes through the FileTools file-name rule; the object then
        // applies its own export suffix to the result.
        return object.getExportRealFileNameSuffix(FileTools.generateNewFileNameFromObjectName(object.getObjectInstanceName()));
    }

    /**
     * For KM templates, the upper-cased technology name (GENERIC when unset) is appended before
     * the file-name rule runs. A template "Tpl" with technology "abc" is therefore named from
     * "Tpl.ABC", so templates that differ only by technology get different files. All other
     * objects use their instance name alone.
     */
    public static String getExportFileName(DwgObject object) throws Exception {
        if (object instanceof SnpKmTemplate) {
            String sTechnoName = ((SnpKmTemplate)object).getTechnoName();
            if (sTechnoName == null) {
                sTechnoName = "GENERIC";
            }
            String objectInstanceName =
                object.getObjectInstanceName().concat(".").concat(sTechnoName.toUpperCase());
            return object.getExportRealFileNameSuffix(FileTools.generateNewFileNameFromObjectName(objectInstanceName));
        }
        return object.getExportRealFileNameSuffix(FileTools.generateNewFileNameFromObjectName(object.getObjectInstanceName()));
    }


    /**
     * Thin delegate to SnpsUtils.getDwgObject. Callers in this class send the types listed in
     * sdkClassesWithoutBridge to getSnpObjectFromOdiEntity instead.
     */
    public static DwgObject getDwgObject(IOdiEntity mEntity,
                                         OdiInstance odiInstance) {
        return SnpsUtils.getDwgObject(mEntity, odiInstance);
    }

    /**
     * This method generates complete file path for an object -
     *
     * Ex: /&lt;repository_name&gt;/&lt;repository_file_path&gt;
     *
     **/
    @Deprecated
    public static String getCompleteRepositoryFilePath(DwgObject object) throws Exception {

        // The repository name is "Master Repository", "Work Repository" or an empty string,
        // depending on which persistable interfaces the object implements.
        String repoName = getRepositoryName(object);
        // The VCS separator comes from the configured VCS type, falling back to File.separator.
        String seperator = getVcsPathSeperator(object.getOdiInstance());

        // Example: a work object whose repository path is "Projects/P" gives "/Work
        // Repository/Projects/P" with "/" as the separator.
        return seperator + repoName + seperator +
            getRepositoryFilePath(object, true);
    }

    /**
     * Constructs complete file path for an object - [/]&lt;repository_name&gt;/&lt;repository_file_path&gt;
     *
     * @param object
     * @param isVcsPath
     * @param prependWithSeperator
     * @return
     */
    public static String getCompleteRepositoryFilePath(DwgObject object,
                                                       boolean isVcsPath,
                                                       boolean prependWithSeperator) throws Exception {
        // Same layout as the deprecated overload, but the caller chooses the separator style and
        // whether to add a leading separator.
        String repoName = getRepositoryName(object);
        String seperator = null;
        String path = null;
        // With isVcsPath false the local file separator is used, and the flag is passed to
        // getRepositoryFilePath so the whole string uses one style.
        if (isVcsPath) {
            seperator = getVcsPathSeperator(object.getOdiInstance());
        } else {
            seperator = File.separator;
        }

        // Without the leading separator, a work object under "Projects/P" gives "Work
        // Repository/Projects/P".
        if (prependWithSeperator) {
            path =
                    seperator + repoName + seperator + getRepositoryFilePath(object,
                                                                             isVcsPath);
        } else {
            path =
                    repoName + seperator + getRepositoryFilePath(object, isVcsPath);
        }
        return path;

    }

    public static String getCompleteRepositoryFilePathWithBranchName(DwgObject object) throws Exception {

        // The configuration is read afresh on each call. Only the Subversion case sets pathPrefix,
        // using the repository, project, branch and root path from the configuration.
        OdiVcsRepositoryConfiguration repoConfig =
            new OdiVcsRepositoryConfiguration(object.getOdiInstance());
        String pathPrefix = null;
        // The switch has no default case, so pathPrefix keeps its initial value for any other VCS
        // type.
        switch (repoConfig.getSelectedVcsType()) {
        case Subversion:
            pathPrefix =
                    OdiSvnUtils.getPathPrefix(repoConfig.getConfiguredRepositoryName(),
                                              repoConfig.getConfiguredProjectName(),
                                              repoConfig.getConfiguredBranchName(),
                                              false,
                                              repoConfig.getConfiguredRootPath());

            break;

        }

        // Returns the branch prefix followed by "/<repository name>/<repository path>", with no
        // file name; getCompleteVcsFilePath is the variant that appends the export file name.
        return (pathPrefix + getCompleteRepositoryFilePath(object));
    }

    /**
     * Runs inside a work-repository callback, so the object is bound to the template's master and
     * work connections and security token before the path is built. Checked exceptions are wrapped
     * in RuntimeException because doAction cannot throw them.
     */
    public static String getCompleteVcsFilePath(IOdiEntity odiEntity,
                                                OdiInstance odiInstance) throws Exception {
        DwgObjectTemplate template = new DwgObjectTemplate(odiInstance);
        return (String)template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken,
                                       DwgConnectConnection pMasterRepository,
                                       DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                                                                                    SQLMasterReposException {
                    DwgObject dwgObject;
                    try {
                        // Exact-class test: listed SDK classes are fetched by internal id, all
                        // others through the entity bridge.
                        if (sdkClassesWithoutBridge.contains(odiEntity.getClass())) {
                            dwgObject =
                                    getSnpObjectFromOdiEntity(odiInstance, odiEntity);
                        } else {
                            dwgObject = getDwgObject(odiEntity, odiInstance);
                        }

                        // Binds live connections and the token to the object, so lookups made
                        // through the object during path building can reach the repository.
                        dwgObject.setConnectionProperties(pSecurityToken,
                                                          pMasterRepository,
                                                          pWorkRepository);
                        // Delegates to the DwgObject overload, which adds the branch prefix and
                        // the file name.
                        return getCompleteVcsFilePath(dwgObject);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
    }

    public static String getCompleteVcsFilePath(DwgObject dwgObject) throws Exception {
        OdiVcsRepositoryConfiguration repoConfig =
            new OdiVcsRepositoryConfiguration(dwgObject.getOdiInstance());
        String pathPrefix = null;
        switch (repoConfig.getSelectedVcsType()) {
        case Subversion:
            pathPrefix =
                    OdiSvnUtils.getPathPrefix(repoConfig.getConfiguredRepositoryName(),
                                              repoConfig.getConfiguredProjectName(),
                                              repoConfig.getConfiguredBranchName(),
                                              false,
                                              repoConfig.getConfiguredRootPath());

            break;

        }

        // The separator before the file name is taken straight from the VCS type. The repository
        // part uses getVcsPathSeperator, which returns the same value whenever the type is known.
        return (pathPrefix + getCompleteRepositoryFilePath(dwgObject) +
                OdiVcsPathSeperatorFactory.getVcsPathSeperator(repoConfig.getSelectedVcsType()) +
                getExportFileName(dwgObject));
    }

    /**
     * Constructs the file path of an object relative to the working directory:
     * [label folder/][container name/]export file name
     * @param dwgObject
     * @return
     */
    public static String getLocalVcsFilePath(DwgObject dwgObject) throws Exception {

        // Uses only the label folder and the object's own container directory; the parent chain is
        // not walked.
        String labelFolder = getLabelFolder(dwgObject);
    /*
     * If the object is SnpModel , SnpModFolder or SnpLoadPlan whose parent is not null , then we dont need to consider the labelFolder(like FOLD_RCS) , but the
     * parent folder
     */
        if ((dwgObject instanceof SnpModel ||
             dwgObject instanceof SnpModFolder ||
             dwgObject instanceof SnpLoadPlan) &&
            dwgObject.getParentObjForExpWithParents(dwgObject) != null) {
        labelFolder = null;
        }
        String path = "";
        if (labelFolder != null) {
        // A label such as "Packages" becomes "Packages/" ahead of the file name.
        path = labelFolder + getVcsPathSeperator(dwgObject.getOdiInstance());
        }
        if (isContainerObject(dwgObject)) {
        path =
                path + getVcsObjectInstanceName(dwgObject.getObjectInstanceName(),
                                                dwgObject.getOdiInstance()) +
                getVcsPathSeperator(dwgObject.getOdiInstance());
        }

        return path + getExportFileName(dwgObject);
    }

    /**
     * This is the utility method to get complete repository file path i.e.
     * /&lt;repository_name&gt;/&lt;repository_file_path&gt;
     *
     * @param entity
     * @param instance
     * @return String
     */
    @Deprecated
    public static String getCompleteRepositoryFilePath(IOdiEntity entity,
                                                       OdiInstance instance) throws Exception {
        // Delegates with VCS separators and a leading separator, matching the deprecated DwgObject
        // overload.
        return getCompleteRepositoryFilePath(entity, instance, true, true);
    }

    /**
     * This is the utility method to get complete repository file path i.e.
     * [/]&lt;repository_name&gt;/&lt;repository_file_path&gt;
     *
     * @param entity
     * @param instance
     * @param isVcsPath
     * @param prependWithSeperator
     *
     * @return String
     */
    public static String getCompleteRepositoryFilePath(IOdiEntity entity,
                                                      OdiInstance instance,
                                                      boolean isVcsPath,
                                                      boolean prependWithSeperator) throws Exception {
        // Same callback pattern as getCompleteVcsFilePath(IOdiEntity, OdiInstance): the object is
        // looked up, bound to the template's connections and token, then handed to the DwgObject
        // overload.
        DwgObjectTemplate template = new DwgObjectTemplate(instance);
        return (String)template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) throws SQLWorkReposException, SQLMasterReposException {
                    DwgObject dwgObject;
                    try {
                        if (sdkClassesWithoutBridge.contains(entity.getClass())) {
                            dwgObject =
                                    getSnpObjectFromOdiEntity(instance, entity);
                        } else {
                            dwgObject = getDwgObject(entity, instance);
                        }

                        dwgObject.setConnectionProperties(pSecurityToken,
                                                          pMasterRepository,
                                                          pWorkRepository);

                        // Both flags pass through unchanged; any failure, including path building,
                        // surfaces as RuntimeException.
                        return getCompleteRepositoryFilePath(dwgObject,
                                                             isVcsPath,
                                                             prependWithSeperator);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
    }

    /**
     * Fetches repository objects by internal id for SDK classes that have no bridge to DwgObject,
     * inside a work-repository callback. Profile, principal and language lookups pass the master
     * connection as both repository and security connection; the other lookups pass the work
     * connection first. An entity that matches no branch yields null, and any lookup failure is
     * rethrown as RuntimeException.
     */
    public static DwgObject getSnpObjectFromOdiEntity(OdiInstance pOdiInstance,
                                                      final IOdiEntity pOdiEntity) throws Exception {
        DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(pOdiInstance);
        DwgObject snpObject =
            (DwgObject)dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) throws SQLMasterReposException {
                    DwgObject obj = null;

                    try {
                        // Branch order matters where types overlap: OdiProfile is tested before
                        // OdiPrincipal, and any OdiPrincipal, whatever its subclass, is read as an
                        // SnpUser by I_WUSER.
                        if (pOdiEntity instanceof OdiProfile) {
                            obj =
                                    SnpProfile.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                               Types.NUMERIC,
                                                                                               "I_PROF")},
                                                                pMasterRepository,
                                                                pMasterRepository,
                                                                pSecurityToken);
                        } else if (pOdiEntity instanceof OdiPrincipal) {
                            obj =
                                    SnpUser.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                            Types.NUMERIC,
                                                                                            "I_WUSER")},
                                                             pMasterRepository,
                                                             pMasterRepository,
                                                             pSecurityToken);
                        } else if (pOdiEntity instanceof OdiLanguage) {
                            obj =
                                    SnpLang.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                            Types.NUMERIC,
                                                                                            "I_LANG")},
                                                             pMasterRepository,
                                                             pMasterRepository,
                                                             pSecurityToken);
                        } else if (pOdiEntity instanceof OdiModel) {
                            // OdiModel is not in sdkClassesWithoutBridge, so within this class the
                            // bridge-checking callers never reach this branch; it serves direct
                            // callers.
                            obj =
                                    SnpModel.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                             Types.NUMERIC,
                                                                                             "I_MOD")},
                                                              pWorkRepository,
                                                              pMasterRepository,
                                                              pSecurityToken);
                        } else if (pOdiEntity instanceof OdiPigDataServer ||
                                   pOdiEntity instanceof OdiHadoopDataServer) {
                            // OdiPigDataServer and OdiHadoopDataServer share this lookup: both are
                            // read as SnpConnect rows by I_CONNECT.
                            obj =
                                    SnpConnect.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                               Types.NUMERIC,
                                                                                               "I_CONNECT")},
                                                                pWorkRepository,
                                                                pMasterRepository,
                                                                pSecurityToken);
                        } else if (pOdiEntity instanceof OdiPhysicalExtRtEngine) {
                            obj =
                                    SnpAgent.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                             Types.NUMERIC,
                                                                                             "I_AGENT")},
                                                              pWorkRepository,
                                                              pMasterRepository,
                                                              pSecurityToken);
                        } else if (pOdiEntity instanceof OdiLogicalExtRtEngine) {
                            obj =
                                    SnpLagent.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                              Types.NUMERIC,
                                                                                              "I_LAGENT")},
                                                               pWorkRepository,
                                                               pMasterRepository,
                                                               pSecurityToken);
                        } else if (pOdiEntity instanceof ExecutionUnitKM) {
                            // An ExecutionUnitKM is read as an SnpTrt by its internal id.
                            obj =
                                    SnpTrt.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                           Types.NUMERIC,
                                                                                           "I_TRT")},
                                                            pWorkRepository,
                                                            pMasterRepository,
                                                            pSecurityToken);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return obj;
                }
            });
        // May be null for an unmatched entity; callers in this class call setConnectionProperties
        // on the result without checking.
        return snpObject;
    }
    public static enum CHANGE_TYPE {
      NONE, SOURCE_ONLY, TARGET_ONLY, BOTH;
    }

    /**
     * Global-id lookup for two types only: OdiObject maps to SnpObject and OdiAction to SnpAction.
     * The class must be equal to one of them, not a subclass, and any other class returns null.
     * Failures are wrapped in RuntimeException.
     */
    public static DwgObject getSnpObjectFromGlobalId(OdiInstance pOdiInstance, Class<? extends IOdiEntity> type,
                                                     String globalId, DwgConnectConnection pMasterRepository,
                                                     DwgConnectConnection pWorkRepository,
                                                     DwgSecurityManager pSecurityToken) {
        DwgObject obj = null;
        try {
            // Compared with equals on the Class objects, so only these exact classes match.
            if (type.equals(OdiObject.class)) {
                obj = SnpObject.getObjectByGlobalId(globalId, pWorkRepository, pMasterRepository, pSecurityToken);
            } else if (type.equals(OdiAction.class)) {
                obj = SnpAction.getObjectByGlobalId(globalId, pWorkRepository, pMasterRepository, pSecurityToken);
            } else {
                obj = null;
            }
            return obj;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the entity bridge only, with no sdkClassesWithoutBridge branch.
     */
    public static String getCompleteRepositoryFilePathWithBranchName(IOdiEntity entity,
                                                                    OdiInstance instance) throws Exception {
        return getCompleteRepositoryFilePathWithBranchName(getDwgObject(entity, instance));
    }

    /**
     * Same lookup-and-bind callback as the other entity overloads. isSvnPath true selects the VCS
     * separator; false selects File.separator.
     */
    public static String getRepositoryFilePath(IOdiEntity entity, OdiInstance instance, final boolean isSvnPath) throws Exception {
        DwgObjectTemplate template = new DwgObjectTemplate(instance);

        return (String) template.execute(new IWorkRepositoryDwgObjectCallback() {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                SQLMasterReposException {
                try {
                    DwgObject dwgObject = null;
                    if (sdkClassesWithoutBridge.contains(entity.getClass())) {
                        dwgObject = OdiVcsUtils.getSnpObjectFromOdiEntity(instance, entity);
                    } else {
                        dwgObject = OdiVcsUtils.getDwgObject(entity, instance);
                    }
                    dwgObject.setConnectionProperties(pSecurityToken, pMasterRepository, pWorkRepository);
                    // Path building runs while the object is still bound to the callback's
                    // connections.
                    return getRepositoryFilePath(dwgObject, isSvnPath);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * No stop parent, so the path climbs to the top-most parent.
     */
    public static String getRepositoryFilePath(DwgObject object, boolean isVcsPath) throws Exception {
        return getRepositoryFilePath(object, isVcsPath, null);
    }

    /**
     * Builds the object's directory path below the repository name by recursion: the parent's path
     * first, then this object's label folder, then its own directory if it is a container.
     * Recursion stops at a root object or at the given parent, which makes the result relative to
     * that parent. Example, if project P and folder F are containers and package K is not: P gives
     * "Projects/P", F (no label) gives "Projects/P/F", and K gives "Projects/P/F/Packages".
     */
    public static String getRepositoryFilePath(DwgObject object, boolean isVcsPath,
                                               DwgObject parent) throws Exception {
        // Compared with == further down; that test relies on completePath still holding this
        // literal when no parent branch ran.
        String completePath = "";


        String labelFolder = null;
        DwgObject parentObject = null;

        DwgConnectConnection masterConnOrig = null;
        DwgConnectConnection workConnOrig = null;
        DwgSecurityManager securityTokenOrig = null;
        DwgConnectConnection masterConn = null;
        DwgConnectConnection workConn = null;
        DwgSecurityManager securityToken = null;
        // Work on fresh connections for the lookups below; the object's own ones are restored afterwards.
        if (!isCalledFromRename.get()) {
            masterConnOrig = object.getSecurityConnection();
            workConnOrig = object.getRepositoryConnection();
            securityTokenOrig = object.getSecurityToken();
            OdiInstance odiInstance = object.getOdiInstance();
            // Opens a new master and work connection pair for this call only. The pair is closed
            // in the finally block after the originals are restored, so each recursion level opens
            // and closes its own pair.
            masterConn = OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
            workConn = OdiVcsUtils.getWorkRepositoryConnection(masterConn, odiInstance);
            securityToken =
                odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
            object.setSecurityConnection(masterConn);
            object.setRepositoryConnection(workConn);
            object.setSecurityToken(securityToken);
        }


        try {

            // Building the label-folder map on first use also happens here, with the object's
            // OdiInstance.
            labelFolder = OdiVcsUtils.getLabelFolder(object);

            parentObject = OdiVcsUtils.getParentObject(object);

        } finally {
            // The parent found below is rebound to the object's original connections as well, so
            // it does not keep references to the pair that closeConnections is about to
            // disconnect.
            if (!isCalledFromRename.get()) {
                object.setSecurityConnection(masterConnOrig);
                object.setRepositoryConnection(workConnOrig);
                object.setSecurityToken(securityTokenOrig);
                if (parentObject != null) {
                    parentObject.setSecurityConnection(masterConnOrig);
                    parentObject.setRepositoryConnection(workConnOrig);
                    parentObject.setSecurityToken(securityTokenOrig);
                }
                // The fresh pair is disconnected even if a lookup threw; the exception then
                // propagates.
                closeConnections(masterConn, workConn);
            }
        }
        // Called for its side effect of filling emptyLabelFolderObjectNames before the field is
        // read.
        OdiVcsUtils.getemptyLabelFolderObjectNames();
        // Models, model folders, scenario folders and load plans drop their label when nested. A
        // model M inside root model folder MF therefore gives "Models/MF/M" rather than
        // "Models/MF/Models/M", assuming both are containers.
        if (emptyLabelFolderObjectNames.contains(object.getClass().getName()) && parentObject != null) {
            labelFolder = null;
        }

        String objectInstanceName = "";
        String objectName = "";
        // isVcsPath false switches to the local separator, which working-folder paths such as
        // exportAsXml need.
        String separator = getVcsPathSeperator(object.getOdiInstance());
        if (!isVcsPath) {
            separator = File.separator;
        }
        if (isContainerObject(object)) {
            // objectName is the sanitized instance name; objectInstanceName is the same name with
            // a leading separator, ready to append.
            objectName = getVcsObjectInstanceName(object.getObjectInstanceName(), separator);
            objectInstanceName = separator + objectName;
        }

        if (parentObject != null && (parent == null || !parentObject.equals(parent))) {
            String labelPath = labelFolder == null ? "" : (separator + labelFolder);
            // Recurses with the same stop parent, then appends "<sep><label>" if there is a label
            // and "<sep><name>" if the object is a container.
            completePath =
                    getRepositoryFilePath(parentObject, isVcsPath, parent) + labelPath + objectInstanceName;
        } else {
            // Reached for a root object or when the next parent is the stop parent; completePath
            // still holds the initial empty literal here.
            if (completePath == "") {
                if (labelFolder != null) {
                    if (object instanceof SnpKmTemplate) {
                        String langName = ((SnpKmTemplate) object).getLangName();
                        langName = langName == null ? "GENERIC" : langName;
                        // A global KM template gets its language directory between the label and
                        // its own directory, e.g. "Global Objects/Global Templates/GENERIC" when
                        // no language is set.
                        completePath = labelFolder + separator + langName + objectInstanceName;
                    } else {
                        completePath = labelFolder + objectInstanceName;
                    }
                } else if (parent != null && isContainerObject(object)) {
                    completePath = objectName;
                }
            } else {
                String labelPath = labelFolder == null ? "" : (separator + labelFolder);
                completePath = completePath + labelPath + objectInstanceName;
            }
        }

        return completePath;
    }

    /**
     * SnpSubModel resolves its parent with isUsedLinkLst forced on. The previous flag value is
     * restored afterwards for every class, so the object's flag is left as it was.
     */
    public static DwgObject getParentObject(DwgObject object) throws Exception {
        boolean isUsedLinkLst = object.getIsUsedLinkLst();
        if (SnpSubModel.class.equals(object.getClass())) {
            object.setIsUsedLinkLst(true);
        }
        // getParentObjForExpWithParents is given the object itself, with the flag above already
        // applied.
        DwgObject parentObject = object.getParentObjForExpWithParents(object);
        object.setIsUsedLinkLst(isUsedLinkLst);
        return parentObject;
    }

    /**
     * Builds the labelFolders key from the class name plus a qualifier. Reusable mappings add
     * "_Reusable", KM procedures add their type code, parentless globals add "_Global", variables
     * with a parent add "P", roles add "_Roles", and scenarios without a generating parent use
     * "_Global". Example: an SnpTrt of type "KL" with no parent gives "<SnpTrt class
     * name>KL_Global", which maps to "Global Objects/Knowledge Modules/Loading(LKM)".
     */
    private static String constructkeyForLabelFolders(DwgObject object) throws Exception {
        String key = object.getClass().getName();
        // A non-reusable mapping keeps the bare class name, which maps to "Mappings"; a reusable
        // one maps to "Reusable Mappings" or "Global Objects/Global Reusable Mappings".
        if (object instanceof SnpMapping) {
            SnpMapping mapping = (SnpMapping) object;
            if (mapping.isReusable()) {
                if (OdiVcsUtils.getParentObject(mapping) == null) {
                    key = key + "_Reusable" + "_Global";
                } else {
                    key = key + "_Reusable";
                }
            }
            return key;
        } else if (object instanceof SnpTrt) {
            SnpTrt trt = (SnpTrt) object;
            if (trt.getTrtType().equals("KR")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KR" + "_Global";
                } else {
                    key = key + "KR";
                }
            } else if (trt.getTrtType().equals("KL")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KL" + "_Global";
                } else {
                    key = key + "KL";
                }
            } else if (trt.getTrtType().equals("KC")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KC" + "_Global";
                } else {
                    key = key + "KC";
                }
            } else if (trt.getTrtType().equals("KI")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KI" + "_Global";
                } else {
                    key = key + "KI";
                }
            } else if (trt.getTrtType().equals("KJ")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KJ" + "_Global";
                } else {
                    key = key + "KJ";
                }
            } else if (trt.getTrtType().equals("KS")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KS" + "_Global";
                } else {
                    key = key + "KS";
                }
            } else if (trt.getTrtType().equals("CK")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "CK" + "_Global";
                } else {
                    key = key + "CK";
                }
            } else if (trt.getTrtType().equals("EK")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "EK" + "_Global";
                } else {
                    key = key + "EK";
                }
            }
            return key;
        } else if (object instanceof SnpVar) {
            if (OdiVcsUtils.getParentObject(object) == null) {
                key = key + "_Global";
            } else {
                key = key + "P";
            }
        } else if (globalFolders.contains(object.getClass().getName())) {
            if (OdiVcsUtils.getParentObject(object) == null) {
                key = object.getClass().getName() + "_Global";
            }
        } else if (object instanceof SnpUser) {
            if (((SnpUser) object).isRole()) {
                key = object.getClass().getName() + "_Roles";
            }

        } else if (object instanceof SnpScen) {
            DwgObject parent = OdiVcsUtils.getParentObject(object);
            if (parent == null) {
                key = object.getClass().getName() + "_Global";
            } else if (!(parent instanceof DwgScenSource)) {
                key = object.getClass().getName() + "_Global";
            }
        }

        return key;
    }

    /**
     * True only when the class is lockable (explicitly or implicitly), a lock exists, and its user
     * name differs from the token's unique user name. Objects of other classes always count as not
     * locked.
     */
    public static boolean isObjectLockedByOtherUser(DwgObject object) throws Exception {
        boolean isLockedByDifferentUser = false;

        if (SnpLockedObject.LOCKABLE_OBJECTS.contains(object.getClass()) ||
            SnpLockedObject.IMPLICIT_LOCKABLE_OBJECTS.contains(object.getClass())) {
            SnpLockedObject lock = object.isObjectLocked();
            if (lock != null) {

                // replaceNVL is applied to the lock's user name before it is compared with the
                // current user's unique name.
                if (!SnpsStringTools.replaceNVL(lock.getUserName()).equals((object.getSecurityToken()).getUniqueUserName())) {
                    isLockedByDifferentUser = true;
                }
            } else {

                isLockedByDifferentUser = false;
            }
        }

        return isLockedByDifferentUser;
    }


    /**
     * Collects security containers from nearest to farthest; an entity with no container yields an
     * empty list. Each container is cast to IOdiEntity.
     */
    public static List<IOdiEntity> getParentObjects(IOdiEntity entity) {
        List<IOdiEntity> res = new ArrayList<IOdiEntity>();

        // The first container is added before the loop; the loop then keeps climbing until
        // getSecurityContainer returns null.
        IRepositoryEntity parentObj = entity.getSecurityContainer();
        if (parentObj != null) {
            res.add((IOdiEntity) parentObj);
        }
        while (parentObj != null) {
            parentObj = parentObj.getSecurityContainer();
            if (parentObj != null) {
                res.add((IOdiEntity) parentObj);
            }
        }
        return res;
    }

    public static List<DwgObject> getParentObjects(DwgObject object) throws Exception {
        return SnpsUtils.getParentObjects(object);
    }

    /**
     * Starts at level 0, so direct children carry level 1, their children level 2, and so on.
     * Returns [children, levels] in the same order.
     */
    public static List[] getChildObjectsWithLevels(DwgObject object) throws Exception {
        return getChildObjectsWithLevels(object, 0);
    }

    /**
     * Level -1 turns level tracking off, so only the first slot is filled; it is null when the
     * object has no link list.
     */
    public static List<DwgObject> getChildObjects(DwgObject object) throws Exception {
        List[] lists = getChildObjectsWithLevels(object, -1);
        return (List<DwgObject>) lists[0];
    }

    /**
     * Depth-first walk over the object's to-child links that collects every VCS first-class
     * descendant. It recurses into containers and scenario generators whether or not they are
     * collected themselves. For a shortcut, the shortcut access check is switched off and switched
     * back on before each return. A LinkedHashSet keeps first-seen order and drops repeated
     * children.
     */
    private static List[] getChildObjectsWithLevels(DwgObject object, int level) throws Exception {
        boolean isShortCut = isShortCut(object);
        boolean isShortCutAccessCheckOn = false;

        // The assignment inside the condition records whether the check was on, so only a check
        // this call turned off is turned back on.
        if (isShortCut && (isShortCutAccessCheckOn = DwgObject.getToCheckShortcutAccess())) {
            DwgObject.turnShortcutAccessCheckOff();
        }

        // Links are read while the shortcut check is already off.
        DwgLink[] dwgLinks = object.getLinkLst();
        if (dwgLinks == null) {
            if (isShortCut && isShortCutAccessCheckOn) {
                DwgObject.turnShortcutAccessCheckOn();
            }
            // No links: both slots are null, and callers must treat that as "no children".
            return new List[2];
        }

        Set<DwgObject> childrens = new LinkedHashSet<DwgObject>();


        boolean isLevelNeeded = level >= 0;

        List<Integer> levels = null;

        if (isLevelNeeded) {
            levels = new ArrayList<Integer>();
            // Incremented once per call, so all direct children share one level number.
            level++;
        }

        for (int i = 0; i < dwgLinks.length; i++) {

            DwgLink link = dwgLinks[i];

            // Only to-child links are followed; other link kinds are ignored.
            if (link instanceof DwgToChildLink) {
                // A model's all-tables link is skipped, so its instances are not visited from the
                // model.
                if (object instanceof SnpModel && link instanceof SnpLinkModelAllTables) {
                    continue;
                }
                object.refreshLinks();

                Vector<DwgObject> children = link.getInstanceLst();

                Iterator<DwgObject> iter = children.iterator();

                while (iter.hasNext()) {
                    DwgObject child = iter.next();
                    if (child instanceof SnpConnect) {
                        SnpConnect connect = (SnpConnect) child;
                        // Connections of type "R" are skipped, the same filter
                        // getNonVersionControlledObjects applies. equals is called on
                        // getConnectType(), so it must not be null.
                        if (connect.getConnectType().equals("R")) {
                            continue;
                        }
                    }

                    // A level is appended each time a child is collected.
                    if (OdiVcsUtils.isVcsFcoObject(child)) {
                        childrens.add(child);
                        if (isLevelNeeded) {
                            levels.add(level);
                        }
                    }

                    // Recursion depends on type, not on collection: a container that is not a VCS
                    // FCO still has its FCO descendants collected.
                    if (isContainerObjectName(child.getObjectName()) || scenarioSourceObjectNames.contains(child.getObjectName())) {

                        if (child.getLinkLst() != null) {

                            // The child call receives the already incremented level, so
                            // grandchildren get the next level up.
                            List[] childLists = getChildObjectsWithLevels(child, level);
                            if(childLists[0] != null){
                                childrens.addAll((List<DwgObject>) childLists[0]);
                                if (isLevelNeeded) {
                                    levels.addAll((List<Integer>) childLists[1]);
                                }
                            }

                        }

                    }
                }
            }
        }

        if (isShortCut && isShortCutAccessCheckOn) {
            DwgObject.turnShortcutAccessCheckOn();
        }

        // levels is null when tracking is off.
        return new List[] {new ArrayList<DwgObject>(childrens), levels};
    }


    public static List<DwgObject> getImmediateChildObjects(DwgObject object) throws Exception {
        return SnpsUtils.getImmediateChildObjects(object);
    }

    public static boolean isShortCut(DwgObject object) {
        return SnpsUtils.isShortCut(object);
    }

    /**
     * Maps each descendant back to an SDK entity through its class mapping and numeric instance id
     * in the transactional entity manager. The input must be a bridged class, because only
     * getDwgObject is used.
     */
    public static List<IOdiEntity> getChildObjects(IOdiEntity entity,
                                                   OdiInstance instance) throws Exception {
        List<IOdiEntity> entities = new ArrayList<IOdiEntity>();
        // Uses the recursive walk, so descendants at every depth are returned, not just immediate
        // children.
        List<DwgObject> objects = OdiVcsUtils.getChildObjects(OdiVcsUtils.getDwgObject(entity, instance));
        for (DwgObject dwgObject : objects) {
            Class<? extends IRepositoryEntity> entClass =
                OdiEntityClassToIObjects.getEntityClassFromSnpClass(dwgObject.getClass());
            IOdiEntity ent =
                instance.getTransactionalEntityManager().findById(entClass,
                                                                               dwgObject.getObjectInstanceIdentifier().getLongValue());


            entities.add(ent);
        }
        return entities;
    }

    /**
     * Uses the "addToVcs" permission name.
     */
    public static boolean checkPermissionToAdd(DwgObject object) throws Exception {
        return checkPermission(object, "addToVcs");
    }

    public static boolean checkPermission(DwgObject object, String permission) throws Exception {
        return SnpsUtils.checkPermission(object, permission);
    }

    /**
     * Class-level check driven by a file path: the object type comes from the file-name prefix
     * (KM_ read as SNP_TRT, REUMAP_ as SNP_MAPPING), then its class name, and no object instance
     * is passed. A null path returns false.
     */
    public static boolean checkPermission(OdiVersionInfo versionInfo, String permission,
                                          OdiInstance instance) throws Exception {
        String filePath = versionInfo.getPath();
        if (filePath == null) {
            return false;
        }
        // Only "/" separators are recognised in the path.
        String objectType = getObjectType(filePath, false);
        DwgConnectConnection connection = getMasterRepositoryConnection(instance);
        // Resolves the type name to the full Snp class name that the permission check is keyed on.
        String className = DwgImportObjectNames.getFullClassNameForImportObjectName(objectType);
        DwgSecurityManager pSecurityToken =
            instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

        try {
            // The null last argument makes this a class-level rather than an instance-level check.
            return SnpsUtils.checkPermission(permission, connection, pSecurityToken, className,
                                             null);
        } finally {
            // Only the master connection is opened here, so only it is closed.
            closeConnections(connection, null);
        }

    }


    /**
     * Every parent returned by SnpsUtils.getParentObjects must grant the permission; the first
     * refusal is logged and thrown with that parent's name.
     */
    public static void checkParentObjectPermission(DwgObject object, String permission) throws Exception {
        List<DwgObject> parentObjects = getParentObjects(object);
        for (DwgObject parentObject : parentObjects) {
            if (!checkPermission(parentObject, permission)) {
                logger.error(Messages.USER_LACKS_PARENT_OBJECT_PERMISSION,
                             parentObject.getObjectInstanceName());
                throw new OdiVcsOperationException(Messages.USER_LACKS_PARENT_OBJECT_PERMISSION,
                                                   parentObject.getObjectInstanceName());
            }
        }
    }

    /**
     * Folder path of the object relative to its repository root: label folder, then its own
     * directory if it is a container, then a language directory for KM templates. Nested models,
     * model folders, scenario folders and load plans drop the label, as in getRepositoryFilePath.
     */
    public static String getLabelFolderPath(DwgObject object) throws Exception {
        String labelFolder = OdiVcsUtils.getLabelFolder(object);
        OdiVcsUtils.getemptyLabelFolderObjectNames();
        if (emptyLabelFolderObjectNames.contains(object.getClass().getName()) &&
            ((object.getParentObjForExpWithParents(object) != null))) {
            labelFolder = null;
        }
        String path = "";
        if (labelFolder == null) {
            // Without a label, a container is its sanitized name alone and a non-container is "".
            if (isContainerObject(object)) {
                path =
                        getVcsObjectInstanceName(object.getObjectInstanceName(), object.getOdiInstance());
            }
        } else {
            if (isContainerObject(object)) {
                path =
                        labelFolder + OdiVcsUtils.getVcsPathSeperator(object.getOdiInstance()) + getVcsObjectInstanceName(object.getObjectInstanceName(),
                                                                                                                          object.getOdiInstance());
            } else {
                path = labelFolder;
            }
        }

        // The language directory is always appended after a separator; it is GENERIC when no
        // language is set.
        if (object instanceof SnpKmTemplate) {
            String langName = ((SnpKmTemplate) object).getLangName();
            langName = langName == null ? "GENERIC" : langName;
            path =
                    path + OdiVcsUtils.getVcsPathSeperator(object.getOdiInstance()) + langName;
        }

        return path;
    }

    /**
     * Builds the shared map on first use from this object's instance, then looks up the key from
     * constructkeyForLabelFolders. A key with no entry returns null, which means no label folder.
     */
    public static String getLabelFolder(DwgObject object) throws Exception {
        if (labelFolders == null ||
            labelFolders.isEmpty()) {
            // Rebuilds only while the map is null or empty, so the first caller's separator stays
            // in effect.
            OdiVcsUtils.getLabelFolders(object.getOdiInstance());
        }
        return labelFolders.get(constructkeyForLabelFolders(object));
    }

    /**
     * A null path does nothing, and only an existing path is deleted.
     */
    public static void deleteExportedFile(String pFilePath) {
        if (pFilePath != null) {
            File file = new File(pFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Only VCS first-class objects are looked up; others return null. Uses the object's own
     * repository connection, security connection and token.
     */
    public static OdiVcsVersionInfo getVersionInformation(DwgObject object) {
        if (isVcsFcoObject(object)) {
            long objInstId = object.getObjectInstanceIdentifier().getLongValue();
            String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(object.getObjectName());
            // The type id arrives as a string from DwgImportObjectNames and is parsed to a long.
            long objId = Long.parseLong(objIdStr);

            return getVersionInformation(objInstId, objId, object.getRepositoryConnection(),
                                         object.getSecurityConnection(), object.getSecurityToken());
        }
        return null;
    }


    /**
     * A null or non-FCO entity returns null, and the lookup opens its own connections.
     */
    public static OdiVcsVersionInfo getVersionInformation(IOdiEntity odiEntity,
                                                          OdiInstance instance) {
        if ((odiEntity != null) &&
            isVcsFcoObject(odiEntity)) {
            long objInstId;
            if (odiEntity instanceof AbstractOdiSubModel) {
                Serializable[] ids =
                    (Serializable[]) odiEntity.getInternalId();
                // Submodels carry a composite internal id whose second element is the instance id;
                // every other entity has a Number id.
                objInstId = ((Number) ids[1]).longValue();
            } else {
                objInstId = ((Number) odiEntity.getInternalId()).longValue();
            }
            // The type id comes from the SDK class mapping rather than from a DwgObject name.
            long objId = OdiEntityClassToIObjects.getIObjects(odiEntity.getClass());

            return getVersionInformation(objInstId, objId, instance);
        }
        return null;
    }

  /**
   * Returns the Version information of the odi object for the branch which configured in context.
   * 
   * @param instanceId Current work rep id of the odi object.
   * @param objectId Internal id of the odi object.
   * @param repositoryConnection Work or Master repository connection.
   * @param securityConnection Security connection.
   * @param securityToken Security token of the user.
   * @return OdiVcsVersionInfo the odi object version information.
   */
  public static OdiVcsVersionInfo getVersionInformation(long instanceId, long objectId,
      DwgConnectConnection repositoryConnection, DwgConnectConnection securityConnection,
      DwgSecurityManager securityToken) {
    SnpVcsVersion versionInfo = null;
    SnpVcsVersionW versionInfoW = null;
    // The object type picks the table: master types read SnpVcsVersion through the given
    // connections, all others SnpVcsVersionW. A missing row returns null.
    if (isMasterRepoObjectType(new DbInt(objectId))) {
      versionInfo =
          SnpVcsVersion.getVcsVersionInformation(instanceId, objectId, repositoryConnection,
              securityConnection, securityToken);
      if (versionInfo == null)
        return null;
      return getOdiVcsVersionInfo(versionInfo);
    } else {
      versionInfoW =
          SnpVcsVersionW.getVcsVersionInformation(instanceId, objectId, repositoryConnection,
              securityConnection, securityToken);
      if (versionInfoW == null)
        return null;
      return getOdiVcsVersionInfo(versionInfoW);
    }

  }

  /**
   * Returns the ODI VCS version information of a master or work repository object, using
   * repository connections opened and closed here.
   */
  public static OdiVcsVersionInfo getVersionInformation(long instanceId, long objectId,
      OdiInstance instance) {
    // The master connection is opened even for work types, because the work connection is derived
    // from it and the work read uses it as the security connection.
    DwgConnectConnection pMasterRepConn = null;
    DwgConnectConnection workCon = null;

    DwgSecurityManager pSecurityToken =
        instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

    SnpVcsVersion versionInfo = null;
    SnpVcsVersionW versionInfoW = null;
    try {

      MasterRepository pMasterRepository = instance.getMasterRepository();
      
      pMasterRepConn =
          DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(pMasterRepository.getDataSource(), 
              pMasterRepository.getLegacyConnectionDef(), false);
      // Master types read the master table with the master connection as both repository and
      // security connection.
      if (isMasterRepoObjectType(new DbInt(objectId))) {
        versionInfo =
            SnpVcsVersion.getVcsVersionInformation(instanceId, objectId, pMasterRepConn,
                pMasterRepConn, pSecurityToken);
        return getOdiVcsVersionInfo(versionInfo);
      } else {
        // Returns null for a work type when the instance has no work repository.
        workCon = getWorkRepositoryConnection(pMasterRepConn, instance);
        if (workCon == null)
          return null;
        versionInfoW =
            SnpVcsVersionW.getVcsVersionInformation(instanceId, objectId, workCon, pMasterRepConn,
                pSecurityToken);
        return getOdiVcsVersionInfo(versionInfoW);
      }
    } catch (OdiVcsException e) {
      throw new RuntimeException(e);
    } finally {
      closeConnections(pMasterRepConn, workCon);
    }
  }

  /* Converts the SnpVcsVersion to OdiVcsVersionInfo */
  public static OdiVcsVersionInfo getOdiVcsVersionInfo(SnpVcsVersion vcsVersionInfo) {

    // Null maps to null. Every column is copied one to one with no time shift; a column added to
    // the version table is carried through only if it is copied here, in the SnpVcsVersionW
    // overload and in getSnpVCSVersionInfo.
    if (vcsVersionInfo == null)
      return null;

    OdiVcsVersionInfo odiVcsVersionInfo =
        new OdiVcsVersionInfo(new DbInt(vcsVersionInfo.getIInstance()), new DbInt(
            vcsVersionInfo.getIObjects()));

    odiVcsVersionInfo.setParentInstanceId(vcsVersionInfo.getIParentInstance());

    odiVcsVersionInfo.setParentObjectType(vcsVersionInfo.getIParentObjects());

    odiVcsVersionInfo.setInstanceOriginalName(vcsVersionInfo.getInstanceOriginalName());

    odiVcsVersionInfo.setInstanceCurrentName(vcsVersionInfo.getInstanceCurrentName());

    odiVcsVersionInfo.setVersionIdentifier(vcsVersionInfo.getVersionIdentifier());

    odiVcsVersionInfo.setVersionDate(vcsVersionInfo.getVersionDate());

    odiVcsVersionInfo.setDeleteSyncRequired(vcsVersionInfo.getDeleteSyncRequired());

    odiVcsVersionInfo.setMoveSyncRequired(vcsVersionInfo.getMoveSyncRequired());

    odiVcsVersionInfo.setObjOriginalPath(vcsVersionInfo.getObjOriginalPath());

    odiVcsVersionInfo.setObjCurrentPath(vcsVersionInfo.getObjCurrentPath());

    odiVcsVersionInfo.setLastRestoredDate(vcsVersionInfo.getLastRestoredDate());

    return odiVcsVersionInfo;
  }

  /* Converts the SnpVcsVersionW to OdiVcsVersionInfo */

  public static OdiVcsVersionInfo getOdiVcsVersionInfo(SnpVcsVersionW vcsVersionInfo) {
    // Field-for-field copy, identical to the master overload.
    if (vcsVersionInfo == null)
      return null;

    OdiVcsVersionInfo odiVcsVersionInfo =
        new OdiVcsVersionInfo(new DbInt(vcsVersionInfo.getIInstance()), new DbInt(
            vcsVersionInfo.getIObjects()));

    odiVcsVersionInfo.setParentInstanceId(vcsVersionInfo.getIParentInstance());

    odiVcsVersionInfo.setParentObjectType(vcsVersionInfo.getIParentObjects());

    odiVcsVersionInfo.setInstanceOriginalName(vcsVersionInfo.getInstanceOriginalName());

    odiVcsVersionInfo.setInstanceCurrentName(vcsVersionInfo.getInstanceCurrentName());

    odiVcsVersionInfo.setVersionIdentifier(vcsVersionInfo.getVersionIdentifier());

    odiVcsVersionInfo.setVersionDate(vcsVersionInfo.getVersionDate());

    odiVcsVersionInfo.setDeleteSyncRequired(vcsVersionInfo.getDeleteSyncRequired());

    odiVcsVersionInfo.setMoveSyncRequired(vcsVersionInfo.getMoveSyncRequired());

    odiVcsVersionInfo.setObjOriginalPath(vcsVersionInfo.getObjOriginalPath());

    odiVcsVersionInfo.setObjCurrentPath(vcsVersionInfo.getObjCurrentPath());

    odiVcsVersionInfo.setLastRestoredDate(vcsVersionInfo.getLastRestoredDate());

    return odiVcsVersionInfo;
  }
  
  /**
   * Delete ODI VCS temporary work directory.
   */
  public static void deleteExportedDir(String pFilePath, boolean deleteRootDir) {
    // deleteRootDir false empties the directory but keeps it.
    deleteDirectory(pFilePath, deleteRootDir);
  }
  
  /**
   * Returns true if object is a container object.
   * 
   * @param dwgObject ODI object
   * @return true if the object is a container object, false otherwise.
   */
  public static boolean isContainerObject(DwgObject dwgObject) {

    // The type comes from the object's name, so a null object is simply not a container.
    String objectType = getObjectType(dwgObject);

    // return false if object type is undefined
    return (objectType != null ? isContainerObjectName(objectType) : false);
  }
  
  /**
   * Returns true if object is a container object without references.
   * 
   * @param dwgObject ODI object
   * @return true if the object is a container object without references, false otherwise.
   */
  public static boolean isContainerObjectsWithoutRefs(DwgObject dwgObject) {

    // Tests membership in containersWithoutRefsObjectNames.
    String objectType = getObjectType(dwgObject);

    // return false if object type is undefined
    return (objectType != null ? isContainerObjectWithoutRefs(objectType) : false);
  }

  
  /**
   * Returns true if object is a scenario generator.
   * 
   * @param dwgObject ODI object
   * @return true if scenario generator
   */
  public static boolean isScenarioGenerator(DwgObject dwgObject) {
    // True for the four generator types SNP_MAPPING, SNP_PACKAGE, SNP_VAR and SNP_TRT.
    String objectType = getObjectType(dwgObject);
    return (objectType != null ? scenarioSourceObjectNames.contains(objectType) : false);
  }

  /**
   * Returns true if object file is a scenario generator.
   * 
   * @param vcsPath branch path of odi object file.
   */
  public static boolean isScenarioGeneratorFile(String vcsPath){
   // Round trip from file name to type id and back. "Packages/PACK_Load.xml" yields prefix
   // "PACK_", type SNP_PACKAGE, its numeric id, and back to SNP_PACKAGE, which is a generator. KM_
   // and REUMAP_ files resolve to SNP_TRT and SNP_MAPPING and count as generators too.
   String objectType = getObjectType(vcsPath, false);
   String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(objectType);
   long objId = Long.parseLong(objIdStr);
   return isScenarioGenerator(new DbInt(objId));
 }

  /**
   * Returns true if object is either a container object or scenario generator.
   * 
   * @param dwgObject ODI object
   * @return true if object is a container object or scenario generator.
   */
  public static boolean containsChildFCO(DwgObject dwgObject) {
    // True for objects that hold child first-class objects, meaning generators and containers.
    String objectType = getObjectType(dwgObject);
    return (objectType != null
        && (scenarioSourceObjectNames.contains(objectType) || isContainerObjectName(objectType)));
  }

  /**
   * Returns true if object is a container object.
   * 
   * @param odiEntity ODI SDK object
   */
  public static boolean isContainerObject(IOdiEntity odiEntity) {
    // The type comes from the SDK class mapping; an unmapped class gives false.
    String objectType = getObjectType(odiEntity);
    return (objectType != null ? isContainerObjectName(objectType) : false);
  }

  /**
   * Returns true if object type is a container object type.
   * 
   * @param iObject ODI object type id
   */
  public static boolean isContainerObject(DbInt iObject) {
    // Maps the type id to a name through DwgImportObjectNames; an unknown id gives false.
    String objectType = DwgImportObjectNames.getIObjectObjectType(iObject);
    return (objectType != null ? isContainerObjectName(objectType) : false);
  }

  /**
   * Returns true if object type is a scenario generator type.
   * 
   * @param iObject ODI object type id
   */
  public static boolean isScenarioGenerator(DbInt iObject) {
    String objectType = DwgImportObjectNames.getIObjectObjectType(iObject);
    return (objectType != null ? scenarioSourceObjectNames.contains(objectType) : false);
  }

  /**
   * Returns true if object type is either a container object or scenario generator type.
   * 
   * @param iObject ODI object type id
   * @return true if object is a container object or scenario generator.
   */
  public static boolean containsChildFCO(DbInt iObject) {
    String objectType = DwgImportObjectNames.getIObjectObjectType(iObject);
    return (objectType != null
        && (scenarioSourceObjectNames.contains(objectType) || isContainerObjectName(objectType)));
  }

  private static final boolean isContainerObjectName(String pObjName) {
    return containerObjectNames.contains(pObjName);
  }
  
  private static final boolean isContainerObjectWithoutRefs(String pObjName) {
    return containersWithoutRefsObjectNames.contains(pObjName);
  }

  /**
   * Null-tolerant: returns null for a null object.
   */
  public static String getObjectType(DwgObject dwgObject) {
    return (dwgObject != null ? dwgObject.getObjectName() : null);
  }

  /**
   * @param odiEntity ODI Object
   * @return Object type name, or null if the entity class has no matching type.
   */
  public static String getObjectType(IOdiEntity odiEntity) {
    // odiEntity must not be null; the class overload handles a null class.
    return getObjectType(odiEntity.getClass());
  }

  /**
   * @param pSdkClass ODI SDK class
   * @return Object type name, or null if the class has no matching type.
   */
  public static String getObjectType(Class<? extends IOdiEntity> pSdkClass) {

    if (pSdkClass == null) {
      return null;
    }

    // Maps the SDK class to its Snp class and derives the type name from the Snp class name; an
    // unmapped class returns null.
    Class<? extends DwgObject> snpClass =
        OdiEntityClassToIObjects.getSnpClassFromEntityClass(pSdkClass);
    if (snpClass != null)
      return DwgObject.getObjectName(snpClass.getName());
    return null;
  }
  
  
 /**
   * @param dwgObject ODI object
   * @return object type name for display.
   */
  public static String getObjectTypeDisplayName(DwgObject dwgObject){
    // The display type is read back from the export file-name prefix, so it follows
    // getExportFileName; any failure while building the name returns null.
    if(dwgObject == null)
      return null;
    String exportFileName = null;
    try{
      exportFileName = getExportFileName(dwgObject);
    }catch (Exception e){
      return null;
    }
    return getObjectTypeForFile(exportFileName);
  }
  
 /**
   * @param odiEntity ODI SDK object
   * @return object type name for display.
   */
  public static String getObjectTypeDisplayName(IOdiEntity odiEntity){
    String objectType = null;
    // These internal names are the same ones objectPrefixDisplayNameMap gives for the REUMAP_ and
    // KM_ prefixes, so the entity and file paths agree.
    if (odiEntity instanceof ReusableMapping) {
      objectType = "INTERNAL_SNP_MAPPING_REUSABLE";
    } else if (odiEntity instanceof OdiKM) {
      objectType = "INTERNAL_SNP_TRT_FOR_KM";
    } else {
      objectType = getObjectType(odiEntity);
    }
    if(objectType == null)
      return null;
    return DwgImportObjectNames.getObjectTypeDisplayName(objectType, true);

  }
  
 /**
   * @param objTypeId Odi object type Id.
   * @return object type name for display.
   */
 public static String getObjectTypeDisplayName(DbInt objTypeId){
   // An unknown id returns null.
   String objType = DwgImportObjectNames.getIObjectObjectType(objTypeId);
   if(objType == null)
     return null;
   return DwgImportObjectNames.getObjectTypeDisplayName(objType, true);
 }
  
 /**
  * Lists Subversion tags through a newly created connection. Other VCS types return null, and
  * Subversion errors are wrapped in OdiVcsOperationException.
  */
 public static List<String> getLabels(OdiInstance odiInstance)
     throws OdiVcsException {
   OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
   // The configuration is read on each call.
   switch (vcsRepoConfig.getSelectedVcsType()) {
     case Subversion:
       try {
         OdiSvnTag odiSvnTag = new OdiSvnTag(odiInstance,
             new OdiSvnRepositoryConnection(odiInstance).getConnection());
         return odiSvnTag.getTags();
       } catch (OdiSvnException e) {
         throw new OdiVcsOperationException(e);
       }
     default:
       return null;
   }
 }
 
  /**
   * Add records to the version information table
   */
  public static void addVersionInformation(final Collection<OdiVcsVersionInfo> versionInfos,
      OdiInstance odiInstance) throws Exception {
    // All inserts run in one transaction around the template callback; a failure on any row is
    // rethrown as RuntimeException from inside it.
    final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
    TransactionTemplate transactionTemplate =
        new TransactionTemplate(odiInstance.getTransactionManager(),
            new DefaultTransactionDefinition());
    transactionTemplate.execute(new ITransactionCallback() {

      public Object doInTransaction(ITransactionStatus pStatus) {

        dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken,
              DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
            try {
              for (OdiVcsVersionInfo odiVcsVersionInfo : versionInfos) {
                // Each row goes to the master or work table according to its type.
                boolean isMasterRepoObject =
                    OdiVcsUtils.isMasterRepoObjectType(odiVcsVersionInfo.getType());
                if (isMasterRepoObject) {
                  SnpVcsVersion snpVcsVersion =
                      OdiVcsUtils.getSnpVCSVersionInfo(odiVcsVersionInfo, pSecurityToken,
                          pMasterRepository);
                  // The entity built above already carries the date shifted by the repository
                  // clock offset.
                  snpVcsVersion.addVcsVersionInformation();
                } else {
                  SnpVcsVersionW snpVcsVersionW =
                      OdiVcsUtils.getSnpVCSVersionInfoForWork(odiVcsVersionInfo, pSecurityToken,
                          pMasterRepository, pWorkRepository);
                  snpVcsVersionW.addVcsVersionInformation();
                }
              }

            } catch (Exception e) {
              throw new RuntimeException(e);
            }
            return null;
          }
        });
        return null;
      }
    });
  }
  
  /**
   * Update version information table
   */
  public static void updateVersionInformation(
      final Collection<OdiVcsVersionInfo> versionInfos, OdiInstance odiInstance)
      throws Exception {
    // Same transaction-and-template pattern as addVersionInformation; the update itself is done by
    // the overload that takes connections.
    final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
    TransactionTemplate transactionTemplate =
        new TransactionTemplate(odiInstance.getTransactionManager(),
            new DefaultTransactionDefinition());
    transactionTemplate.execute(new ITransactionCallback() {

      public Object doInTransaction(ITransactionStatus pStatus) {

        dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken,
              DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
            try {
                // The callback's connections and token are handed to the overload below, which
                // neither opens nor closes any.
                OdiVcsUtils.updateVersionInformation(versionInfos, pMasterRepository,
                    pWorkRepository, pSecurityToken);
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
            return null;
          }
        });
        
        return null;
      }
    });

  }
  
  /**
   * Works on caller-managed connections inside the caller's transaction. Each row is rebuilt as a
   * table entity with shifted dates, then updated in the master or work table.
   */
  public static void updateVersionInformation(
      final Collection<OdiVcsVersionInfo> versionInfos,
      DwgConnectConnection mRepoConn,
      DwgConnectConnection wRepoConn,
      DwgSecurityManager pSecurityToken) throws Exception {
    
    for (OdiVcsVersionInfo odiVcsVersionInfo : versionInfos) {
      if(isMasterRepoObjectType(odiVcsVersionInfo.getType())){
       SnpVcsVersion snpVcsVersion =
            getSnpVCSVersionInfo(odiVcsVersionInfo, pSecurityToken, mRepoConn);
       snpVcsVersion.updateVcsVersionInformation();
      }else{
       SnpVcsVersionW snpVcsVersionW =
            getSnpVCSVersionInfoForWork(odiVcsVersionInfo, pSecurityToken, mRepoConn, wRepoConn);
        snpVcsVersionW.updateVcsVersionInformation();
      }
    }


  }
  
  /**
   * Returns commit message
   * 
   * @param odiUserName odi logged in user name
   * @param commitMessage user entered commit message or null
   * @return user name and commit message joined by the separator
   */
  public static String getOdiCommitMessage(String odiUserName, String commitMessage) {
    // Example: user "u1" and message "fix" give "u1#fix"; a null message gives "u1#".
    return odiUserName + "#" + (commitMessage != null ? commitMessage : "");
  }

  
  /**
   * Passes no path and revision -1, so the debug line for a message without a user name leaves
   * them out.
   */
  public static String[] parseOdiCommitMessage(String msg) {
    return parseOdiCommitMessage(null/* vcsPath */, -1/* revision */, msg);
  }

  /**
   * Parses the commit message and returns the username and commit messages in an array respectively
   * 
   * @param vcsPath file path of the committed file in vcs
   * @param revision revision of the commit message
   * @param msg commit message
   * @return string array, username and commit messages are returned in an array.
   */
  public static String[] parseOdiCommitMessage(String vcsPath, long revision, String msg) {
    // A null message gives two nulls.
    if (msg == null)
      return new String[] {null, null};
    // Splits at the first "#", so "u1#a#b" gives {"u1", "a#b"}.
    int separatorIndx = msg.indexOf("#");
    String odiUser = null;
    // Without "#" the user name is null and the whole message is kept.
    if(separatorIndx < 0){
      // No user name separator: keep the whole message and leave the user name empty
      String msgToLog = "Commit message does not contain ODI User name [";
      if(vcsPath != null){
        msgToLog += "file: " + vcsPath + ", revision: " + revision + ", ";/* Dump this only if the vcsPath exists */
      }
      msgToLog += "Commit Message: " + msg + "].";
      logger.debug(msgToLog);
    }else {
      odiUser = msg.substring(0, separatorIndx);
      msg = msg.substring(separatorIndx + 1);
    }
    return new String[] {odiUser, msg};
  }

  /**
   * A missing instance, security manager or current authentication is logged and thrown as
   * OdiVcsOperationException.
   */
  public static String getLoggedInUserName(OdiInstance odiInstance) throws OdiVcsOperationException {
    if (odiInstance == null || odiInstance.getSecurityManager() == null
        || odiInstance.getSecurityManager().getCurrentAuthentication() == null) {
      logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_GET_USER_NAME);
      throw new OdiVcsOperationException(
          oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_GET_USER_NAME);
    }
    return odiInstance.getSecurityManager().getCurrentAuthentication().getUserName();
  }

  /**
   * Returns true if logged in user is a vcs/svn admin.
   * 
   * @return true is the logged in user is svn admin.
   */
  public static boolean isVcsAdmin(OdiInstance instance) {
    // Any exception is logged at debug level and answered with false, and the master connection is
    // closed in finally.
    DwgConnectConnection pMasterRepConn = null;
    try {
      pMasterRepConn = getMasterRepositoryConnection(instance);
      DwgSecurityManager pSecurityToken =
          instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
      // Supervisors always qualify.
      if (pSecurityToken.isSupervisor()) {
        return true;
      }
      
      // Under IDCS authentication, only the DI_SUITE_DEVELOPER access profile grants admin rights.
      if(pSecurityToken.getOdiInstance().getSecurityManager().isUsingIDCSAuthentication()) {
        if(((DefaultDwgSecurityManager)pSecurityToken)
            .getAccessProfilesForIDCS().contains(oracle.odi.core.security.SecurityManager.DI_SUITE_DEVELOPER)) {
          return true;
        } else {
          return false;
        }
      } else {
        // Otherwise the "performVcsAdminOperations" permission on the master repository object
        // decides.
        SnpLocRep masterRepository =
                SnpLocRep.getMasterLocRep(pMasterRepConn, pMasterRepConn, pSecurityToken);
            return checkPermission(masterRepository,
                  "performVcsAdminOperations");
      }      
    } catch (Exception ex) {
      logger.debug("Error while determining if vcs admin or not" + ex.getMessage());
      return false;
    } finally {
      closeConnections(pMasterRepConn, null);
    }
  }

  /**
   * Returns all master and work repository objects.
   */
  public static Collection<DwgObject> getAllOdiObjects(OdiInstance odiInstance) throws Exception {
    // Master repository objects are listed before work repository objects.
    List<DwgObject> objectLst = new ArrayList<DwgObject>();
    objectLst.addAll(LCMImportExportService.getMasterRepositoryObjects(odiInstance, true));
    objectLst.addAll(LCMImportExportService.getWorkRepositoryObjects(odiInstance, true));
    // The connections the objects were read with are released with their template: the objects get
    // connections of their own, as SnpsUtils.getDwgObject gives them.
    DwgSecurityManager token = odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
    // One master and one work connection are shared by every returned object; this method does not
    // close them.
    DwgConnectConnection master = getMasterRepositoryConnection(odiInstance);
    DwgConnectConnection work = getWorkRepositoryConnection(master, odiInstance);
    for (DwgObject object : objectLst)
      object.setConnectionProperties(token, master, work);
    return objectLst;
  }
  /**
   * Returns all ODI objects excluding version controlled objects.
   */
  public static Collection<DwgObject> getNonVersionControlledObjects(OdiInstance instance)
      throws Exception {
    Collection<DwgObject> allNonVersionControlledObjects = new ArrayList<DwgObject>();
    for (DwgObject dwgObject : getAllOdiObjects(instance)) {
      // Only VCS first-class objects with no version row are returned; each one costs its own
      // version lookup. Connections of type "R" (the repositories) are left out, as in getChildObjects.
      if (dwgObject instanceof SnpConnect && "R".equals(((SnpConnect) dwgObject).getConnectType())) {
        continue;
      }
      if (OdiVcsUtils.isVcsFcoObject(dwgObject)
          && OdiVcsUtils.getVersionInformation(dwgObject) == null) {
        allNonVersionControlledObjects.add(dwgObject);
      }
    }
    return allNonVersionControlledObjects;
  }
  
  /**
   * Returns the branch path of the VCS folder.
   */
  public static String getConfiguredBranchPath(OdiInstance odiInstance){
    // Builds the branch prefix without the configured root path, using the four-argument
    // getPathPrefix. Any VCS type other than Subversion returns null.
    OdiVcsRepositoryConfiguration repoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
    String pathPrefix = null;
    switch (repoConfig.getSelectedVcsType()) {
      case Subversion:
        pathPrefix = OdiSvnUtils.getPathPrefix(repoConfig.getConfiguredRepositoryName(),
                      repoConfig.getConfiguredProjectName(), repoConfig.getConfiguredBranchName(), false);
        break;
      default:
        break;
    }
    return pathPrefix;
  }
	
	/**
	 * Looks up version rows by stored path in the chosen table and returns the first one; no match
	 * returns null. Both connections are closed in finally.
	 */
	public static OdiVcsVersionInfo getVersionInformationForVersionControlledObjectsBypath(String path, OdiInstance instance, boolean isMasterRepoObject) throws Exception{
		
		DwgConnectConnection pMasterRepConn = null;
		DwgConnectConnection pWorkRepConn = null;
		
		try{
		DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
		pMasterRepConn = getMasterRepositoryConnection(instance);
		
		// Master objects are read from the master table alone, and no work connection is opened.
		if(isMasterRepoObject){
			List<SnpVcsVersion> versionInfos = SnpVcsVersion.getVersionInformationForVersionControlledObjectsBypath(pMasterRepConn, pMasterRepConn, pSecurityToken, path);
			if(versionInfos.size()>0)
				return getOdiVcsVersionInfo(versionInfos.get(0));
			else 
				return null;
		}
		pWorkRepConn = getWorkRepositoryConnection(pMasterRepConn, instance);
		List<SnpVcsVersionW> versionInfos = SnpVcsVersionW.getVersionInformationForVersionControlledObjectsBypath(pWorkRepConn, pMasterRepConn, pSecurityToken, path);
		if(versionInfos.size()> 0)
			return getOdiVcsVersionInfo(versionInfos.get(0));
		else
			return null;
		}
		finally{
			closeConnections(pMasterRepConn, pWorkRepConn);
		}
	}
	
	/**
	 * Master rows come first, read by getAllMasterVersionControlledObjects on its own connection;
	 * work rows follow only when a work repository is attached.
	 */
	public static Collection<OdiVcsVersionInfo> getVersionInformationForVersionControlledObjects(OdiInstance instance) throws Exception {
		
		Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		
		DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
		
		DwgConnectConnection pMasterRepConn = null;
		DwgConnectConnection pWorkRepConn = null;
		
		try {
			versionInfos.addAll(getAllMasterVersionControlledObjects(instance));
			
			// Without a work repository no connection is opened here, and closeConnections skips
			// the nulls.
			if(instance.getWorkRepository() != null){
				pMasterRepConn = getMasterRepositoryConnection(instance);
				pWorkRepConn = getWorkRepositoryConnection(pMasterRepConn, instance);
				Collection<SnpVcsVersionW> versionInfoW = SnpVcsVersionW.getVcsVersionInformation(null, pWorkRepConn, pMasterRepConn, pSecurityToken, null);
				for(SnpVcsVersionW snpVcsVersionW: versionInfoW)
					versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
			}
		}
		finally{
			closeConnections(pMasterRepConn, pWorkRepConn);
		}
		return versionInfos;
	}
	
	/**
	 * Returns an empty collection when the instance has no master repository.
	 */
	public static Collection<OdiVcsVersionInfo> getAllMasterVersionControlledObjects(OdiInstance instance) throws Exception{
		
		Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		
		DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
		
		DwgConnectConnection pMasterRepConn = null;
		
		try{
			if(instance.getMasterRepository() != null){
				pMasterRepConn = getMasterRepositoryConnection(instance);
				Collection<SnpVcsVersion> versionInfo = SnpVcsVersion.getVcsVersionInformation(null, pMasterRepConn, pMasterRepConn, pSecurityToken, null);
				
				for(SnpVcsVersion snpVcsVersion : versionInfo){
					versionInfos.add(getOdiVcsVersionInfo(snpVcsVersion));
				}
			}
			
		}
		finally{
			closeConnections(pMasterRepConn, null);
		}
		return versionInfos;
	}
	
	
	/**
	 * Reads root-level rows from the master table, then, when a work repository exists, from the
	 * work table; connections are opened and closed here.
	 */
	public static List<OdiVcsVersionInfo> getVersionInformationForRootLevelObjects( OdiInstance instance) throws Exception{
		
		List<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		
		DwgConnectConnection pMasterRepConn = null;
		DwgConnectConnection pWorkRepConn = null;
		
		try {
			
			pMasterRepConn = getMasterRepositoryConnection(instance);
			DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
			List<SnpVcsVersion> versionInfo = SnpVcsVersion.getVersionInfoForRootLevelObjects(pMasterRepConn, pMasterRepConn, pSecurityToken);
			for(SnpVcsVersion snpVcsVersion : versionInfo){
				versionInfos.add(getOdiVcsVersionInfo(snpVcsVersion));
			}
			
			if(instance.getWorkRepository() != null){
				pWorkRepConn = getWorkRepositoryConnection(pMasterRepConn, instance);
				List<SnpVcsVersionW> versionInfoW = SnpVcsVersionW.getVersionInfoForRootLevelObjects(pWorkRepConn, pMasterRepConn, pSecurityToken);
				for(SnpVcsVersionW snpVcsVersionW : versionInfoW){
					versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
				}
			}
		}
		finally{
			closeConnections(pMasterRepConn, pWorkRepConn);
		}
		return versionInfos;
	}
	
	/**
	 * Same as the overload above but on caller-owned connections, which it does not close.
	 * pWorkRepoConn is read only when a work repository exists.
	 */
	public static List<OdiVcsVersionInfo> getVersionInformationForRootLevelObjects( OdiInstance instance, DwgConnectConnection pMasterRepoConn, DwgConnectConnection pWorkRepoConn, DwgSecurityManager pSecurityToken) throws Exception{
		
		List<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();	
			
		List<SnpVcsVersion> versionInfo = SnpVcsVersion.getVersionInfoForRootLevelObjects(pMasterRepoConn, pMasterRepoConn, pSecurityToken);
		for(SnpVcsVersion snpVcsVersion : versionInfo){
			versionInfos.add(getOdiVcsVersionInfo(snpVcsVersion));
		}
		
		if(instance.getWorkRepository() != null){
			List<SnpVcsVersionW> versionInfoW = SnpVcsVersionW.getVersionInfoForRootLevelObjects(pWorkRepoConn, pMasterRepoConn, pSecurityToken);
			for(SnpVcsVersionW snpVcsVersionW : versionInfoW){
				versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
			}
		}
		
		return versionInfos;
	}
	
	/**
	 * The parent's type picks the table: a master parent reads master children and any other reads
	 * work children. The work connection is opened only in the second case.
	 */
	public static List<OdiVcsVersionInfo> getVersionInformationForImmediateChildren(long instanceId, long objectId, OdiInstance instance) throws Exception {
		
		logger.debug("getVersionInformationForImmediateChildren("+ instanceId + ", type: " + objectId + "): invoked ");
		
		List<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		DwgConnectConnection pMasterRepConn = null;
		DwgConnectConnection pWorkRepConn = null;
		try{
			DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
			
			pMasterRepConn = getMasterRepositoryConnection(instance);
			
			if(isMasterRepoObjectType(new DbInt(objectId))){
				List<SnpVcsVersion> versionInfo = SnpVcsVersion.getVersionInfoForImmediateChildren(instanceId, objectId, pMasterRepConn, pMasterRepConn, pSecurityToken);
				for(SnpVcsVersion snpVcsVersion : versionInfo){
					versionInfos.add(getOdiVcsVersionInfo(snpVcsVersion));
				}
			}
			else{
				pWorkRepConn = getWorkRepositoryConnection(pMasterRepConn, instance);
				List<SnpVcsVersionW> versionInfoW = SnpVcsVersionW.getVersionInfoForImmediateChildren(instanceId, objectId, pWorkRepConn, pMasterRepConn, pSecurityToken);
					
				for(SnpVcsVersionW snpVcsVersionW : versionInfoW){
						versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
				}
			}
		}
		finally{
			closeConnections(pMasterRepConn, pWorkRepConn);
		}
		return versionInfos;
	}
	
	/**
	 * Caller-owned connection variant of the method above.
	 */
	public static List<OdiVcsVersionInfo> getVersionInformationForImmediateChildren(long instanceId, long objectId, OdiInstance instance, DwgConnectConnection pMasterRepoConn, DwgConnectConnection pWorkRepoConn, DwgSecurityManager pSecurityToken) throws Exception {
		
		logger.debug("getVersionInformationForImmediateChildren("+ instanceId + ", type: " + objectId + "): invoked ");
		
		List<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		
		if(isMasterRepoObjectType(new DbInt(objectId))){
			List<SnpVcsVersion> versionInfo = SnpVcsVersion.getVersionInfoForImmediateChildren(instanceId, objectId, pMasterRepoConn, pMasterRepoConn, pSecurityToken);
			for(SnpVcsVersion snpVcsVersion : versionInfo){
				versionInfos.add(getOdiVcsVersionInfo(snpVcsVersion));
			}
		}
		else{
			List<SnpVcsVersionW> versionInfoW = SnpVcsVersionW.getVersionInfoForImmediateChildren(instanceId, objectId, pWorkRepoConn, pMasterRepoConn, pSecurityToken);
				
			for(SnpVcsVersionW snpVcsVersionW : versionInfoW){
					versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
			}
		}
		return versionInfos;
	}
	
	/**
	 * Clears both tables in one outer transaction: master first, then the work repository the
	 * instance is attached to (null name).
	 */
	public static void removeAllVersionInformation(final OdiInstance odiInstance) throws Exception{
		
		TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
		
		template.execute(
				new ITransactionCallback() {
					
					@Override
					public Object doInTransaction(ITransactionStatus pStatus) {
						try{
							OdiVcsUtils.removeMasterRepositoryVersionInfo(odiInstance);
							OdiVcsUtils.removeWorkRepositoryVersionInfo(odiInstance, null);
						}catch(Exception e){
							throw new RuntimeException(e);
						}
						return null;
					}
				});
		
	}
	
	
	/**
	 * Flags the row for delete sync and cancels any pending move by resetting the current path to
	 * the original one, so the row again points at its original path. The change is written at
	 * once through updateVersionInformation, and failures are rethrown unchecked.
	 */
	public static void markVersionInformationForDelete(OdiVcsVersionInfo versionInfo, OdiInstance odiInstance){
		logger.debug("OdiVcsUtils.markVersionInformationForDelete() invoked for: " + versionInfo);
		versionInfo.setDeleteSyncRequired("1");
		// Only a row with a pending move has its flag and current path changed.
		if(versionInfo.isMoveSyncRequired()){
			versionInfo.setMoveSyncRequired("0");
			versionInfo.setObjCurrentPath(versionInfo.getObjOriginalPath());
		}
		try {
			OdiVcsUtils.updateVersionInformation(Collections.singletonList(versionInfo), odiInstance);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Reads each row by instance id and type and deletes it when present; rows already gone are
	 * skipped. All deletes share one transaction.
	 */
	public static void removeVersionInformation(final Collection<OdiVcsVersionInfo> versionInfos, OdiInstance odiInstance) throws Exception {
		
		final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
		final TransactionTemplate transactionTemplate = new TransactionTemplate(odiInstance.getTransactionManager(), new DefaultTransactionDefinition());
		transactionTemplate.execute(
				new ITransactionCallback() {				
					@Override
					public Object doInTransaction(ITransactionStatus pStatus) {
						dwgTemplate.execute(
								new IMasterMaybeWorkRepositoryDwgObjectCallback() {
									
									@Override
									public Object doAction(DwgSecurityManager pSecurityToken,
											DwgConnectConnection pMasterRepository,
											DwgConnectConnection pWorkRepository) {
										try{
										for(OdiVcsVersionInfo odiVcsVersionInfo: versionInfos){
											
											if(OdiVcsUtils.isMasterRepoObjectType(odiVcsVersionInfo.getType())){
												// The master row is read with the master connection
												// as both repository and security connection.
												SnpVcsVersion snpVcsVersion = SnpVcsVersion.getVcsVersionInformation(odiVcsVersionInfo.getInstanceId().getLongValue(), odiVcsVersionInfo.getType().getLongValue(), pMasterRepository, pMasterRepository, pSecurityToken);
												if(snpVcsVersion != null)
													snpVcsVersion.removeVcsVersionInformation();
											}
											else{
												SnpVcsVersionW snpVcsVersionW = SnpVcsVersionW.getVcsVersionInformation(odiVcsVersionInfo.getInstanceId().getLongValue(), odiVcsVersionInfo.getType().getLongValue(), pWorkRepository, pMasterRepository, pSecurityToken);
												if(snpVcsVersionW != null)
													snpVcsVersionW.removeVcsVersionInformation();
											}
										}
										}catch(Exception e){
											throw new RuntimeException(e);
										}
										return null;
									}
								});
						return null;
					}
				});
	}
	
	/**
	 * Builds a master-table entity from an OdiVcsVersionInfo, with the master connection as both
	 * repository and security connection. The version date is shifted by masterRepoTimeDiff,
	 * measured on first use: if the database clock runs two hours ahead, a 10:00:00 version date
	 * is stored as 12:00:00. Null input returns null; getVersionDate() must not be null.
	 */
	public static SnpVcsVersion getSnpVCSVersionInfo(OdiVcsVersionInfo odiVcsVersionInfo, DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepConn){
		
		if(odiVcsVersionInfo == null)
			return null;
		
		SnpVcsVersion vcsVersion = new SnpVcsVersion(pSecurityToken);
		vcsVersion.setRepositoryConnection(pMasterRepConn);
		vcsVersion.setSecurityConnection(pMasterRepConn);
		
		vcsVersion.setIInstance(odiVcsVersionInfo.getInstanceId());
		vcsVersion.setIObjects(odiVcsVersionInfo.getType());
		vcsVersion.setIParentInstance(odiVcsVersionInfo.getParentInstanceId());
		vcsVersion.setIParentObjects(odiVcsVersionInfo.getParentObjectType());
		vcsVersion.setInstanceOriginalName(odiVcsVersionInfo.getInstanceOriginalName());
		vcsVersion.setInstanceCurrentName(odiVcsVersionInfo.getInstanceCurrentName());
		vcsVersion.setVersionIdentifier(odiVcsVersionInfo.getVersionIdentifier());
		
		long versionTimeInMillis = odiVcsVersionInfo.getVersionDate().getTime();
		//TimeZone difference between the current repo host and the VCS folder host needs to be adjusted
		if(masterRepoTimeDiff != -1)
			versionTimeInMillis += masterRepoTimeDiff;
		else{
			// computes masterRepoTimeDiff on first use
			calcTimeZoneDiff(pMasterRepConn, 0);
			versionTimeInMillis += masterRepoTimeDiff;
		}
		vcsVersion.setVersionDate(new Timestamp(versionTimeInMillis));
		
		vcsVersion.setDeleteSyncRequired(odiVcsVersionInfo.getDeleteSyncRequired());
		vcsVersion.setMoveSyncRequired(odiVcsVersionInfo.getMoveSyncRequired());
		vcsVersion.setObjOriginalPath(odiVcsVersionInfo.getObjOriginalPath());
		vcsVersion.setObjCurrentPath(odiVcsVersionInfo.getObjCurrentPath());
		// The last-restored date gets the same offset, read from the field already set above.
		if(odiVcsVersionInfo.getLastRestoredDate() != null)
			vcsVersion.setLastRestoredDate(new Timestamp(odiVcsVersionInfo.getLastRestoredDate().getTime() + masterRepoTimeDiff));
		
		return vcsVersion;
	}
	
	/**
	 * Work-table counterpart of getSnpVCSVersionInfo: the work connection is the repository
	 * connection, the master connection the security connection, and dates use workRepoTimeDiff,
	 * measured on the work connection.
	 */
	public static SnpVcsVersionW getSnpVCSVersionInfoForWork(OdiVcsVersionInfo odiVcsVersionInfo, 
			DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepConn, DwgConnectConnection pWorkRepConn){
		
		if(odiVcsVersionInfo == null)
			return null;
		
		SnpVcsVersionW vcsVersionW = new SnpVcsVersionW(pSecurityToken);
		vcsVersionW.setRepositoryConnection(pWorkRepConn);
		vcsVersionW.setSecurityConnection(pMasterRepConn);
		
		vcsVersionW.setIInstance(odiVcsVersionInfo.getInstanceId());
		vcsVersionW.setIObjects(odiVcsVersionInfo.getType());
		vcsVersionW.setIParentInstance(odiVcsVersionInfo.getParentInstanceId());
		vcsVersionW.setIParentObjects(odiVcsVersionInfo.getParentObjectType());
		vcsVersionW.setInstanceOriginalName(odiVcsVersionInfo.getInstanceOriginalName());
		vcsVersionW.setInstanceCurrentName(odiVcsVersionInfo.getInstanceCurrentName());
		vcsVersionW.setVersionIdentifier(odiVcsVersionInfo.getVersionIdentifier());
		
		long versionTimeInMillis = odiVcsVersionInfo.getVersionDate().getTime();
		//TimeZone difference between the current repo host and the VCS folder host needs to be adjusted
		if(workRepoTimeDiff != -1)
			versionTimeInMillis += workRepoTimeDiff;
		else{
			// computes workRepoTimeDiff on first use
			calcTimeZoneDiff(pWorkRepConn, 1);
			versionTimeInMillis += workRepoTimeDiff;
		}
		vcsVersionW.setVersionDate(new Timestamp(versionTimeInMillis));
		
		vcsVersionW.setDeleteSyncRequired(odiVcsVersionInfo.getDeleteSyncRequired());
		vcsVersionW.setMoveSyncRequired(odiVcsVersionInfo.getMoveSyncRequired());
		vcsVersionW.setObjOriginalPath(odiVcsVersionInfo.getObjOriginalPath());
		vcsVersionW.setObjCurrentPath(odiVcsVersionInfo.getObjCurrentPath());
		if(odiVcsVersionInfo.getLastRestoredDate() != null)
			vcsVersionW.setLastRestoredDate(new Timestamp(odiVcsVersionInfo.getLastRestoredDate().getTime() + workRepoTimeDiff));
		
		return vcsVersionW;
	}
	
	public static String exportAsXml(DwgObject dwgObject, String workingFolder, boolean isContainerObject) throws Exception{

		
		String exportFileName = OdiVcsUtils.getExportFileName(dwgObject);
		String exportFilePath = OdiVcsUtils.getRepositoryFilePath(dwgObject, false)  + File.separator +
								exportFileName;
		
		String exportFullFileName = workingFolder + File.separator + "commit" + File.separator +exportFilePath;
		
		return exportToXmlFile(dwgObject, exportFullFileName, isContainerObject);
	}
	
	public static String exportToXmlFile(DwgObject dwgObject, String exportFullPath, boolean isContainerObject) throws Exception{
		
		// Containers are exported without recursion, all other objects with it.
		boolean recursiveExport = !isContainerObject;
		
		EncodingOptions eo = getUTF8EncodingOptions();
				
		boolean pExportWithoutCipherData;
	      
        char[] encryptedPass; 
		
		char[] pVcsKey = null;
	           
	    try {
				// The key may be null when the authentication holds none.
				encryptedPass = OdiVcsUtils.getVcsKey(dwgObject.getSecurityToken().getOdiInstance());

		        
	            // With no VCS key, the export leaves out cipher data; otherwise the key is
	            // decrypted for the export and cleared from memory in finally.
	            pExportWithoutCipherData = (encryptedPass == null);

		        if (encryptedPass != null )
		          pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(encryptedPass);

		        
	        	logger.debug("exportAsXml(DwgObject): Exporting into working folder");
	        	// Three routes: containers through the LCM container export, scenario generators
	        	// through the child-FCO parent export, and all others through the plain XML
	        	// export.
	        	if (isContainerObject){
	    	        dwgObject.exportContainerToXmlFileForLCM(exportFullPath,true, 
	    	        		recursiveExport, eo.getXmlVersion(), eo.getJavaCharset(), eo.getXmlCharset(), 
	    	        		pVcsKey, pExportWithoutCipherData, true);
	    	        
	        	}
	        	else if(isScenarioGenerator(dwgObject)){
	    	        dwgObject.exportChildFCOsParentToXml(exportFullPath, true, recursiveExport, eo.getXmlVersion(), 
	    		            eo.getJavaCharset(), eo.getXmlCharset(), pVcsKey, pExportWithoutCipherData, false);
	        	}
	        	else{
	        		// Scenarios are exported without their logs.
	        		if(dwgObject instanceof SnpScen){
	        			((SnpScen)dwgObject).setExportLogsWithScenario(false);
	        		}
	    		        
	    	        dwgObject.exportToXmlFile(exportFullPath, true, 
	    	        				recursiveExport, eo.getXmlVersion(), eo.getJavaCharset(), eo.getXmlCharset(), 
	    	        				pVcsKey, pExportWithoutCipherData);
	        	}
		} finally {
		      // Clear password from memory.
		      DwgObject.snpsCleanPasswordCharArray(pVcsKey);
		}
		return exportFullPath;
	}
	
	public static String exportAsXml(IOdiEntity odiEntity, String workingFolder, OdiInstance odiInstance) throws Exception {
		logger.debug("exportAsXml(IOdiEntity): Exporting into commit folder");
		return exportAsXml(OdiVcsUtils.getDwgObject(odiEntity, odiInstance), workingFolder, isContainerObject(odiEntity));
	}
	

	/**
	 * method which get the last modified date from the database(if hasIndChangeFiled actual , else in memory object) of the odi Object passed in the parameter and compares it with the lastVersionDate of the versionInfo passed in
	 * the parameter
	 * 
	 * @param odiObject
	 * @param vInfo
	 * @return true if the lastmodifitedDate is not null and lastModifiedDate is after the lastVersionDate of versionInfo
	 * @throws Exception
	 */
	public static boolean isObjectModifiedAfterLastVersion(Object odiObject, OdiVcsVersionInfo vInfo) throws Exception
	{
		
		// A null object or version info returns false, as does an object that is neither a
		// DwgObject nor an IOdiEntity.
		if (odiObject != null && vInfo != null)
		{
			Date objLastDate;
			String name;
			//Check for Dwgobject or IodiEntity
			if (odiObject instanceof DwgObject)
			{
				final DwgObject dwgObject = (DwgObject) odiObject;
				// Master objects read their last date through their security connection, which is
				// made their repository connection for this read.
				if (odiObject instanceof IDwgMasterPersistableEntity)
				{
					final DwgConnectConnection connection = dwgObject.getSecurityConnection();
					if (connection != null)
						dwgObject.setRepositoryConnection(connection);
				}
				// Returns [last date, change indicator]. For a class with a change-indicator
				// column, a null indicator means no change since the last version, and a read-only
				// KM template never counts as modified. In every other case the stored last date
				// is compared.
				final Object lastDate_IndChange[] = dwgObject.getLastDateIndChangeInDb();
				//if ind_change is null
				if (dwgObject.hasIndChangeField() && (lastDate_IndChange[1] == null || (dwgObject instanceof SnpKmTemplate && !dwgObject.isEditable() && lastDate_IndChange[1] != null)))
				{
					return false;
				}
				else
				{
					objLastDate = new Date(((Timestamp) lastDate_IndChange[0]).getTime());
					name = dwgObject.getFullyQualifiedName();
				}

			}
			else if (odiObject instanceof IOdiEntity)
			{
				objLastDate = ((IOdiEntity) odiObject).getLastDate();
				name = ((IOdiEntity) odiObject).getName();
			}
			else
				return false;
			// Logged at info level for every call that reaches the comparison.
			logger.info("is object " + name + " modified:" + objLastDate.after(vInfo.getVersionDate()));
			// Strictly after: a last date equal to the version date is not a modification.
			return objLastDate.after(vInfo.getVersionDate());
			
		}
		return false;
	}

	/**
	 * Returns an empty list when there is no master repository, and null when neither table read
	 * returned a list. Otherwise it returns master rows followed by work rows; the work table is
	 * read only when a work repository exists.
	 */
	public static List<OdiVcsVersionInfo> getVersionInformationOfChildrenForDeleteSync(long instanceId, long objectId, OdiInstance instance) throws Exception
	{

		final List<OdiVcsVersionInfo> odiVersionInfos = new ArrayList<OdiVcsVersionInfo>();
		List<SnpVcsVersion> versionInfo = null;
		List<SnpVcsVersionW> versionInfoW = null;
		
		final DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
		DwgConnectConnection pMasterRepConn = null;
		DwgConnectConnection pWorkRepConn = null;
		try
		{
			// Returned before any connection is opened, so finally has nothing to close.
			if (instance.getMasterRepository() == null)
				return odiVersionInfos;
			pMasterRepConn = getMasterRepositoryConnection(instance);
			versionInfo = SnpVcsVersion.getChildrenVersionForDeleteSync(instanceId, objectId, pMasterRepConn, pMasterRepConn,pSecurityToken);
			if (instance.getWorkRepository() != null)
			{
				pWorkRepConn = getWorkRepositoryConnection(pMasterRepConn, instance);
				versionInfoW = SnpVcsVersionW.getChildrenVersionForDeleteSync(instanceId, objectId, pWorkRepConn, pMasterRepConn, pSecurityToken);
			}
			// The null return is distinct from the empty list returned above.
			if(versionInfo==null && versionInfoW==null) return null;
			else {
				if ( versionInfo != null)
				{
					for (SnpVcsVersion snpVer : versionInfo)
					{
						final OdiVcsVersionInfo versionInfoTemp = getOdiVcsVersionInfo(snpVer);
						odiVersionInfos.add(versionInfoTemp);
					}
				}
				if (versionInfoW != null)
				{
					for (SnpVcsVersionW snpVerW : versionInfoW)
					{
						final OdiVcsVersionInfo versionInfoTemp = getOdiVcsVersionInfo(snpVerW);
						odiVersionInfos.add(versionInfoTemp);
					}
				}	
				return odiVersionInfos;
			}			
		}
		finally
		{
			OdiVcsUtils.closeConnections(pMasterRepConn, pWorkRepConn);
		}
	}

	public static boolean isContainerObjectFileName(String fileName)
	{
		return LCMImportExportService.isContainerObjectFile(fileName);
	}

	/**
	 * method which returns true if the object is delete sync required or move sync required or object is modified after last vcs version
	 * 
	 * @param odiObject
	 * @param vcsVerInfo
	 * @throws Exception
	 */
	public static boolean isSyncRequired(Object odiObject, OdiVcsVersionInfo vcsVerInfo) throws Exception
	{
		return (vcsVerInfo.isMoveSyncRequired() || vcsVerInfo.isDeleteSyncRequired() || isObjectModifiedAfterLastVersion(odiObject, vcsVerInfo));
	}
	
	
	
	/**
	 * Creates the vcs connection to enable operations
	 * @param repoInfo
	 * @param odiInstance
	 * @throws OdiVcsException 
	 */
	public  static void createVcsConnection(Object repoInfo,OdiInstance odiInstance) throws OdiVcsException
	{
		OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance); 
		switch (vcsRepoConfig.getSelectedVcsType())
		{
			case Subversion :
				try
				{
					OdiSvnRepositoryConnection repoConnection = new OdiSvnRepositoryConnection(odiInstance);
					repoConnection.createConnection((OdiSvnRepositoryInfo)repoInfo);
				}
				catch (OdiSvnConnectionException e)
				{
					logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_ADAPTER_CONNECTION_ERR);
					throw new OdiVcsOperationException(oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_ADAPTER_CONNECTION_ERR);
				}
				break;
		
			default :
				break;
		}
		
	}

	
	/**
	 * Parses the container XML and keeps only the SnpChildFCO entries, in file order.
	 */
	public static List<SnpChildFCO> getChildrensVersionInfoFromContainerXml(String containterXmlPath,DwgSecurityManager securityToken) throws Exception
	{
		List<SnpChildFCO> childFCOs = new ArrayList<SnpChildFCO>();
		File file = new File(containterXmlPath);
		@SuppressWarnings({ "rawtypes", "unchecked" })
		DwgXmlObjectParser snpsparser = new DwgXmlObjectParser(securityToken);
		snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
		// The parser is set to fetch objects ten at a time.
		snpsparser.setObjectFetchSize(10);
		snpsparser.parseXmlFile(file.toURI().toURL());
		List<?> objectList = snpsparser.getObjectList();
		if (objectList != null && !objectList.isEmpty())
		{
			for (int i = 0; i < objectList.size(); i++)
			{
				if (objectList.get(i) instanceof SnpChildFCO)
					childFCOs.add((SnpChildFCO) objectList.get(i));
			}
		}
		return childFCOs;

	}

	public final static boolean isVcsFcoObjectName(String pObjName)
	{
		return vcsFcoObjectNames.contains(pObjName);
	}

	/**
	 * Name match first. Actions are removed from the name set, so an SnpAction counts only when
	 * its group-action id is not null.
	 */
	public final static boolean isVcsFcoObject(DwgObject dwgObject)
	{
		if (vcsFcoObjectNames.contains(dwgObject.getObjectName()))
			return true;
		else
		{
			if (dwgObject instanceof SnpAction && !((SnpAction) dwgObject).getIGrpAction().isIsNull())
				return true;
		}
		return false;
	}

	/**
	 * Uses the SDK class mapping; the SnpAction group test does not apply here, and an unmapped
	 * class gives false.
	 */
	public final static boolean isVcsFcoObject(IOdiEntity odiEntity)
	{
		String objType = getObjectType(odiEntity);
		return isVcsFcoObjectName(objType);
	}

	/**
	 * Removes all version information stored in the work repository.
	 * @param odiInstance
	 * @param workRepName
	 * @throws Exception
	 */
	public static void removeWorkRepositoryVersionInfo(OdiInstance odiInstance, String workRepName) throws Exception
	{
		// A null name clears the attached work repository inside a transaction. With a name, the
		// method reads that repository's connection from the master, deletes all its rows, then
		// commits directly on the JDBC connection. On failure it rolls back when that connection
		// was reached, and the connections are closed either way.
		if (workRepName == null)
		{
			DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);

			TransactionTemplate txnTemplate = new TransactionTemplate(odiInstance.getTransactionManager(), new DefaultTransactionDefinition());
			txnTemplate.execute(new ITransactionCallback()
			{
				@SuppressWarnings("synthetic-access")
				@Override
				public Object doInTransaction(ITransactionStatus pStatus)
				{
					dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback()
					{
						@Override
						public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
						{
							try
							{
								SnpVcsVersionW vcsVersionW = new SnpVcsVersionW(pSecurityToken);
								vcsVersionW.setSecurityConnection(pMasterRepository);
								vcsVersionW.setRepositoryConnection(pWorkRepository);
								vcsVersionW.removeAllVcsVersionInformation();
								return null;
							}
							catch (Exception e)
							{
								throw new RuntimeException(e);
							}
						}
					});
					return null;
				}
			});
		}
		else
		{
			DwgConnectConnection pMasterRepConn = null;
			DwgConnectConnection pWorkRepConn = null;
			SnpsConnection snpsConnection = null;
			try
			{
				final DwgSecurityManager pSecurityToken = odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
				pMasterRepConn = getMasterRepositoryConnection(odiInstance);
				// Looks the work repository up by name in the master repository.
				SnpRemRep snpRemRep = SnpRemRep.getRemRepByName(workRepName, pMasterRepConn, pSecurityToken);

				pWorkRepConn = snpRemRep.getRemoteConnection();
				SnpVcsVersionW vcsVersionW = new SnpVcsVersionW(pSecurityToken);
				vcsVersionW.setRepositoryConnection(pWorkRepConn);
				vcsVersionW.removeAllVcsVersionInformation();
				// Connects and commits directly on the underlying connection, since this branch
				// runs outside the transaction template.
				snpsConnection = pWorkRepConn.getConnectConnection();
				snpsConnection.connect();
				snpsConnection.getdBConnection().commit();

			}
			catch (Exception e)
			{
				// Rolls back only when the JDBC connection was reached.
				if (snpsConnection != null)
					snpsConnection.getdBConnection().rollback();
			}
			finally
			{
				OdiVcsUtils.closeConnections(pMasterRepConn, pWorkRepConn);
			}
		}

	}

	/**
	 * Clears the master version table in a transaction, through a master-only callback.
	 */
	public static void removeMasterRepositoryVersionInfo(OdiInstance odiInstance) throws Exception
	{
		DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
		TransactionTemplate txnTemplate = new TransactionTemplate(odiInstance.getTransactionManager(), new DefaultTransactionDefinition());
		txnTemplate.execute(new ITransactionCallback()
		{

			@Override
			public Object doInTransaction(ITransactionStatus pStatus)
			{
				dwgTemplate.execute(new IMasterRepositoryDwgObjectCallback()
				{
					@Override
					public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) throws SQLMasterReposException
					{
						try
						{
							SnpVcsVersion vcsVersion = new SnpVcsVersion(pSecurityToken);
							vcsVersion.setRepositoryConnection(pMasterRepository);
							vcsVersion.setSecurityConnection(pMasterRepository);
							vcsVersion.removeAllVcsVersionInformation();
							return null;
						}
						catch (Exception e)
						{
							throw new RuntimeException(e);
						}
					}
				});
				return null;
			}
		});

	}

	/**
	 * Any failure becomes OdiVcsOperationException carrying only a message. The caller owns the
	 * returned connection and closes it with closeConnections.
	 */
	public static DwgConnectConnection getMasterRepositoryConnection(OdiInstance odiInstance) throws OdiVcsException
	{		
		DwgConnectConnection pMasterRepConn = null;
		try
		{
			MasterRepository pMasterRepository = odiInstance.getMasterRepository();
			pMasterRepConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(pMasterRepository.getDataSource(), pMasterRepository.getLegacyConnectionDef(), false);
		}
		catch (Exception e)
		{
			logger.error(Messages.CONN_ERR_FAILED_TO_GET_MASTER_CONN);
			throw new OdiVcsOperationException(Messages.CONN_ERR_FAILED_TO_GET_MASTER_CONN);
		}	
		return pMasterRepConn;
	}

	/**
	 * The master connection opened here is closed in finally, after the work connection has been
	 * obtained from it.
	 */
	public static DwgConnectConnection getWorkRepositoryConnection(OdiInstance odiInstance) throws Exception
	{
		DwgConnectConnection pMasterRepConn = null;
		try
		{
			MasterRepository pMasterRepository = odiInstance.getMasterRepository();
			pMasterRepConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(pMasterRepository.getDataSource(), pMasterRepository.getLegacyConnectionDef(), false);
			return getWorkRepositoryConnection(pMasterRepConn, odiInstance);
		}
		finally
		{
			OdiVcsUtils.closeConnections(pMasterRepConn, null);
		}
	}

	/**
	 * Returns null when the instance has no work repository; other failures are logged and wrapped
	 * with their cause.
	 */
	public static DwgConnectConnection getWorkRepositoryConnection(DwgConnectConnection pMasterRepConn, OdiInstance odiInstance) throws OdiVcsException
	{
		DwgConnectConnection pWorkRepConn = null;
		try
		{
			WorkRepository workRepo = odiInstance.getWorkRepository();
			if (workRepo == null)
			{
				return null;
			}
			// The false argument is passed straight to DwgRepositoryConnectConnectionUtils, as in
			// the master lookups.
			pWorkRepConn = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(pMasterRepConn, workRepo, false);
		}
		catch (Exception e)
		{
			logger.error(Messages.CONN_ERR_FAILED_TO_GET_WORK_CONN);
			throw new OdiVcsOperationException(e,Messages.CONN_ERR_FAILED_TO_GET_WORK_CONN);
		}
		return pWorkRepConn;
	}

	/**
	 * Maps the numeric type id to a name, then tests membership in the master set.
	 */
	public static boolean isMasterRepoObjectType(DbInt objectType)
	{
		String pObjName = DwgImportObjectNames.getIObjectObjectType(objectType);
		return vcsMasterRepositoryObjectNames.contains(pObjName);
	}

	/**
	 * Goes from name to id string and back to name before the set test, so a name unknown to
	 * DwgImportObjectNames is not treated as master.
	 */
	public static boolean isMasterRepoObject(DwgObject dwgObject)
	{
		String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
		String pObjName = DwgImportObjectNames.getIObjectObjectType(objIdStr);		
		return vcsMasterRepositoryObjectNames.contains(pObjName);
	}

	/**
	 * Returns the VCS key held by the current authentication.
	 */
	public static char[] getVcsKey(OdiInstance pOdiInstance)
	{
		// Assumes the current authentication is an InternalAuthentication; the returned key may be
		// null, a case exportToXmlFile handles.
		InternalAuthentication auth = (InternalAuthentication)pOdiInstance.getSecurityManager().getCurrentAuthentication();
			return auth.getVcsKey();
		
	}
	/**
	 * Method which will give the object from the correspondent repository based on the object type
	 * 
	 * @param pOdiInstance
	 * @param pSecurityToken
	 * @param pMasterRepConn
	 * @param workCon
	 * @param pVersionInfo
	 * @return
	 * @throws Exception
	 */
	public static DwgObject getDwgObjectFromVcsVersionInfo(OdiInstance pOdiInstance, DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepConn, DwgConnectConnection workCon, OdiVcsVersionInfo pVersionInfo)
			throws Exception
	{
		// Returns null when the instance or version info is null, or when the row is waiting for
		// delete sync.
		DwgObject dwgObject = null;
		if (pOdiInstance != null && (pVersionInfo != null && !pVersionInfo.isDeleteSyncRequired()))
		{

			// Loads by type, instance id and parent instance id, from the master repository for
			// master types and from the work repository otherwise.
			if (isMasterRepoObjectType(new DbInt(pVersionInfo.getType())))
				dwgObject = DwgObject.getInstanceFor(pVersionInfo.getType(), pVersionInfo.getInstanceId(), pVersionInfo.getParentInstanceId(), pMasterRepConn, pMasterRepConn, pSecurityToken);
			else
				dwgObject = DwgObject.getInstanceFor(pVersionInfo.getType(), pVersionInfo.getInstanceId(), pVersionInfo.getParentInstanceId(), workCon, pMasterRepConn, pSecurityToken);
			return dwgObject;
		}
		return dwgObject;
	}
	
	/**
	 * Returns null for a null path. Otherwise it uses the display mapping, in which KM_ and
	 * REUMAP_ keep their internal types, then asks DwgImportObjectNames for the display name.
	 */
	public static String getObjectTypeForFile(String filePath)
	{
		if (filePath == null) return null;
		String objectType = getObjectType(filePath, true);
		return DwgImportObjectNames.getObjectTypeDisplayName(objectType,true);
	}
	
	/**
	 * Only "/" is searched, so the path must use VCS separators.
	 */
	private static String getObjectType(String filePath,boolean isObjectTypeForFileType)
	{
		int beginIndex = filePath.lastIndexOf('/');
		if (beginIndex < 0)
		{
			beginIndex = 0;
		}
		// Cuts from just after the last "/" up to and including the first following "_", so
		// "Projects/P/Packages/PACK_Load.xml" gives "PACK_".
		int endIndex = filePath.indexOf('_', beginIndex);
		String prefix = beginIndex != 0 ? filePath.substring(beginIndex + 1, endIndex + 1)
				: filePath.substring(beginIndex, endIndex + 1);

		// A "GRP_" cut is extended to the next underscore, so "GRP_STATE_M.xml" gives
		// "GRP_STATE_".
		if (prefix.equals("GRP_"))
		{
			//Project group
			endIndex = filePath.indexOf('_', endIndex + 1);
			prefix = beginIndex != 0 ? filePath.substring(beginIndex + 1, endIndex + 1)
					: filePath.substring(beginIndex, endIndex + 1);

		}
		// For plain types, KM files read as procedures and reusable-mapping files as mappings; the
		// display variant keeps the internal names.
		if (!isObjectTypeForFileType)
		{
			if ("KM_".equals(prefix))
			{
				return "SNP_TRT";
			}
			else if ("REUMAP_".equals(prefix))
			{
				return "SNP_MAPPING";
			}
		}
		return objectPrefixDisplayNameMap.get(prefix);
	}

	/**
	 * Null or empty input returns null. SnpsStringTools builds the regex according to exactMatch,
	 * and matching ignores case.
	 */
	public static Pattern getPatternForRegex(String searchMsg, boolean exactMatch)
	{
		Pattern pattern = null;
		if ((searchMsg == null) || (searchMsg.length() == 0))
		{
			return pattern;
		}
		searchMsg = SnpsStringTools.getRegexSearchString(searchMsg, exactMatch);
		pattern = Pattern.compile(searchMsg, Pattern.CASE_INSENSITIVE);

		return pattern;
	}

	/**
	 * Null-tolerant; each non-null connection's underlying connect connection is disconnected.
	 */
	public static void closeConnections(DwgConnectConnection pMasterRepConn, DwgConnectConnection pWorkRepConn)
	{
		if (pMasterRepConn != null)
			pMasterRepConn.getConnectConnection().disconnect();
		if (pWorkRepConn != null)
			pWorkRepConn.getConnectConnection().disconnect();
	}

	/**
	 * Get the utf-8 text encoding options
	 * @return the utf-8 encoding options
	 */
	public static EncodingOptions getUTF8EncodingOptions()
	  {
	    // XML version 1.0, with UTF-8 as both the Java and the XML charset.
	    return new EncodingOptions("1.0", "UTF-8", "UTF-8");
	  }

	/**
	 * Strips the directory and the type prefix up to the first underscore, so "a/TAB_MY_TABLE.xml"
	 * gives "MY_TABLE". Only "/" separators are recognised, and the name must contain ".xml".
	 */
	public static String getObjectInstanceName(String filePath)
	{
		String name = filePath != null ? filePath.substring(filePath.lastIndexOf("/") + 1) : null;
		if (name == null)
			return null;
		int indx = name.lastIndexOf(".xml");
		final String OBJ_MARKER_PREFIX = "GRP_STATE_";
		final String OBJ_PREFIX_UNDERSCORE = "_";
		int typeIndex = -1;
		// Marker files skip the whole "GRP_STATE_" prefix, whose own underscores would otherwise
		// end the cut too early.
		if (name.startsWith(OBJ_MARKER_PREFIX))
		{
			typeIndex = OBJ_MARKER_PREFIX.length() - 1;
		}
		else
		{
			typeIndex = name.indexOf(OBJ_PREFIX_UNDERSCORE);
		}
		return name.substring(typeIndex + 1, indx);
	}

	/**
	 * Clears the change indicator of each object that has one, in a single transaction, on the
	 * master or work connection according to the object's type.
	 */
	public  static void updateIndChangeToNull(final List<DwgObject> odiObjects,OdiInstance odiInstance) throws Exception
	{
		DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
		TransactionTemplate txnTemplate = new TransactionTemplate(odiInstance.getTransactionManager(),
		  new DefaultTransactionDefinition());
		txnTemplate.execute(new ITransactionCallback()
		  {
		    public Object doInTransaction(ITransactionStatus pStatus)
		    {
		      dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback()
		        {
		          public Object doAction(DwgSecurityManager pSecurityToken,
												DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
		          {
		            try
		            {
		              for(DwgObject dwgObject :odiObjects)
		              {
		                if(dwgObject.hasIndChangeField())
		                {
		                  if(!OdiVcsOperation.isCalledFromTagOperation.get())
		                  {
												// Outside a tag operation, the object's own update
												// runs on the matching connection and its in-memory
												// indicator is reset too.
												DwgConnectConnection repoConn = isMasterRepoObject(dwgObject) ? pMasterRepository : pWorkRepository;
												dwgObject.updateIndChange(null,false, repoConn);
		                    dwgObject.setIndChange(null);
		                  }
		                  else
		                  {
												// during a tag operation the update runs directly on the JDBC connection
												Connection repoConn = isMasterRepoObject(dwgObject)?pMasterRepository.getConnectConnection().getdBConnection():pWorkRepository.getConnectConnection().getdBConnection();
		                    // Inside a tag operation, only the database row is changed, through
		                    // the object's own update query on the raw JDBC connection.
		                    String UPDATE_IND_QRY = dwgObject.getUpdateIndChangeQry(null);
		                    PreparedStatement stmt = repoConn.prepareStatement(UPDATE_IND_QRY);
		                    stmt.executeUpdate();
		                    stmt.close();                    
		                  }
		                }
		              }
		              return null;
		            }
		            catch (Exception e)
		            {
		              throw new RuntimeException(e);
		            }
		          }
		        });
		      return null;
		    }
		  });
		
	}
	
	/**
	 * An object counts as added when a version row exists; non-FCO objects never count.
	 */
	public static boolean isObjectAddedToVcs(DwgObject dwgObject)
	{
		return (OdiVcsUtils.getVersionInformation(dwgObject)==null?false:true);
	}
	
	public static boolean isObjectAddedToVcs(IOdiEntity odiEntity,OdiInstance odiInstance)
	{
		return (OdiVcsUtils.getVersionInformation(odiEntity,odiInstance)==null?false:true);
	}

	public static boolean canPerformAddOperation(DwgObject object) throws Exception {
		return !isObjectAddedToVcs(object);
	}

	/**
	 * One entry per object, in input order, null where no row matches the object's current VCS
	 * path.
	 */
	public static Collection<OdiVcsVersionInfo> getVcsVersionInfoByPath(List<DwgObject> dwgObjects,
			OdiInstance pOdiInstance) throws Exception {
		Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		for (DwgObject dwgObject : dwgObjects) {
			// Each object costs its own path build and its own connection pair in the lookup.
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
		// Uses the long date and long time styles in the default locale.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.getDefault());
		return df.format(new Date(timeInMillis));
	}

	public static long startTimer(String task) {
		logger.debug("OdiVcsUtils.Timer: START : " + task);
		return System.currentTimeMillis();
	}

	/**
	 * Logs elapsed whole seconds, truncated by integer division: 2,999 ms logs 2.
	 */
	public static void stopTimer(String task, long startTime) {
		long endTime = System.currentTimeMillis();
		logger.debug("OdiVcsUtils.Timer: END [" + task + "] : " + (endTime - startTime) / 1000L);
	}

	/**
	 * True only when the read fails with a message containing MSG_OBJ_NOT_EXIST; success or any
	 * other failure returns false.
	 */
	public static boolean checkObjectIsDeleted(DwgObject dwgObject) {
		try {
			dwgObject.getLastUserLastDateInDb();
		} catch (Exception e) {
			if (e.getMessage() != null && e.getMessage().contains(DwgObject.MSG_OBJ_NOT_EXIST)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Children come from the recursive getChildObjects, so descendants at every depth are checked.
	 */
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
			// Positive means the database clock is ahead of the local one.
			long timeZoneDiff = currDbTime.getTime() - currSysTime.getTime();
			// Example: 3,723,000 ms formats as "01:02:03", that is 1 hour, 62 - 60 = 2 minutes and
			// 3,723 - 3,720 = 3 seconds. The text is used only in the debug log.
			String timeZoneDiffString = String.format("%02d:%02d:%02d",
					Long.valueOf(TimeUnit.MILLISECONDS.toHours(timeZoneDiff)),
					Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(timeZoneDiff)
							- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeZoneDiff))),
					Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeZoneDiff)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeZoneDiff))));
			logger.debug("Time Difference between the studio and database : " + timeZoneDiff + " ...  : "
					+ timeZoneDiffString);
			if (timeZoneDiff < 1000L && timeZoneDiff > -1000L) {
				timeZoneDiff = 0L;
			}
			// On failure the catch only logs, so the target field keeps its previous value.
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

	/**
	 * Uses the instance's VCS separator.
	 */
	public static String getVcsObjectInstanceName(String objectInstanceName, OdiInstance odiInstance) throws Exception {
		String separator = getVcsPathSeperator(odiInstance);
		return getVcsObjectInstanceName(objectInstanceName, separator);
	}

	public static String getVcsObjectInstanceName(String objectInstanceName, String separator) throws Exception {
		// Separators are removed from the name before the file-name rule, so with "/" the name
		// "A/B" becomes "AB". A backslash separator strips both slashes and backslashes, and any
		// other separator is used as a regular expression as it stands.
		String replaceChar = separator.equals("\\") ? "[/\\\\]+" : separator;
		return FileTools.generateNewFileNameFromObjectName(objectInstanceName.replaceAll(replaceChar, ""));
	}

	public static String getRepositoryName(DwgObject object) {
		String repoName = "";
		// Work or execution entities are "Work Repository" even if also master-persistable;
		// master-only entities are "Master Repository"; any other object gets "".
		if (!(object instanceof IDwgWorkPersistableEntity) && !(object instanceof IDwgExecPersistableEntity)) {
			if (object instanceof IDwgMasterPersistableEntity) {
				repoName = "Master Repository";
			}
		} else {
			repoName = "Work Repository";
		}
		return repoName;
	}

	/**
	 * For a versioned object after an import, compares the object's new path with the path stored
	 * in its version row. If they differ, the object is moved when its sanitized name still equals
	 * the stored current name, and renamed otherwise. Unversioned objects are left alone.
	 */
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
		String repoObjectPath = getOdiObjectPathFromVcsPath(vcsObjCuPath, false, isMasterObject);
		// Any difference, even in the file name alone, counts as moved.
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
		return vcsPath.substring(index);
	}

	/**
	 * Runs a Subversion remove flagged as import-driven for a versioned object; unversioned
	 * objects are skipped.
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
	 * A null instance falls back to File.separator.
	 */
	public static String getVcsPathSeperator(OdiInstance odiInstance) {
		if (odiInstance == null) {
			return File.separator;
		}
		OdiVcsRepositoryConfiguration vcsConfig = new OdiVcsRepositoryConfiguration(odiInstance);
		// An unknown VCS type also falls back to File.separator.
		if (vcsConfig.getSelectedVcsType() != OdiVcsType.Unknown) {
			return OdiVcsPathSeperatorFactory.getVcsPathSeperator(vcsConfig.getSelectedVcsType());
		}
		return File.separator;
	}

	/**
	 * The key has the form "<user name>:<master repository global id>". A missing instance,
	 * security manager or authentication is logged and thrown.
	 */
	public static String getConnectionKey(OdiInstance odiInstance) throws OdiVcsException {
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
		// Built once, with four class names, and reused.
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
	 * Built once and cached; the separator of the first instance is baked into multi-level folder
	 * names from then on. Some types share folders: models and model folders both map to "Models",
	 * and load plans, scenario folders and parentless scenarios map to "Load Plans and Scenarios".
	 */
	public static Map<String, String> getLabelFolders(OdiInstance odiInstance) {

		if (null != labelFolders && !labelFolders.isEmpty())
			return labelFolders;

		String seperator = getVcsPathSeperator(odiInstance);

		labelFolders = new HashMap<String, String>();
		labelFolders.put(SnpPackage.class.getName(), "Packages");
		labelFolders.put(SnpTrt.class.getName(), "Procedures");
		labelFolders.put(SnpMapping.class.getName(), "Mappings");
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

	/**
	 * Returns the text after the last separator, or the whole string when there is none (index -1
	 * + 1 = 0).
	 */
	public static String getFileNameFromPath(String pathWithFileName, OdiInstance odiInstance) {
		String seperator = getVcsPathSeperator(odiInstance);
		int lastIndex = pathWithFileName.lastIndexOf(seperator);
		return pathWithFileName.substring(lastIndex + 1, pathWithFileName.length());
	}

	/**
	 * Null info counts as no pending delete.
	 */
	public static boolean isDeleteNotSyncUp(OdiVcsVersionInfo vcsVerInfo) {
		if (null == vcsVerInfo) {
			return false;
		}
		return vcsVerInfo.isDeleteSyncRequired();
	}

	/**
	 * Parses the exported XML, takes the first parsed object as the root, binds it to the given
	 * connections and token, and deletes the disk file before returning.
	 */
	public static DwgObject getDwgObjectFromXml(OdiVersionInfo versionInfo, DwgConnectConnection pMasterRepConn,
			DwgConnectConnection workCon, DwgSecurityManager pSecurityToken, String diskFile)
			throws Exception {

		File file = new File(diskFile);
		DwgXmlObjectParser snpsparser = new DwgXmlObjectParser<DwgObject>(pSecurityToken);
		// Uses the same export schema and fetch size as getChildrensVersionInfoFromContainerXml.
		snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
		snpsparser.setObjectFetchSize(10);
		snpsparser.parseXmlFile(file.toURI().toURL());
		List<?> pObjectLst = snpsparser.getObjectList();
		// The file must contain at least one object.
		DwgObject rootObject = (DwgObject) pObjectLst.get(0);
		rootObject.setRepositoryConnection(workCon);
		rootObject.setSecurityConnection(pMasterRepConn);
		rootObject.setSecurityToken(pSecurityToken);
		// The file is deleted only after parsing succeeds; a parse failure leaves it on disk.
		deleteExportedFile(diskFile);
		return rootObject;
	}

  /**
   * This method will return true if the work repository is empty
   *
   * @param pOdiInstance
   *          ODI Instance
   * @return true if work repository is empty.
   */
  public static boolean isWorkRepositoryEmpty(OdiInstance pOdiInstance)
  {
    return LCMImportExportService.isWorkRepositoryEmpty(pOdiInstance);
  }

  /**
   * Removes empty parent directory
   *
   * @param file
   */
  public static void removeParentDirIfEmpty(File file)
  {
    // Deletes an empty directory and repeats upward until it reaches a directory that still has
    // entries. A regular file or a missing path does nothing.
    if (file == null || !file.exists())
    {
      return;
    }
    if (file.isDirectory())
    {
      // A directory whose listing is non-empty stops the climb.
      if (file.listFiles().length == 0)
      {
        file.delete();
        removeParentDirIfEmpty(file.getParentFile());
      }
      else
      {
        return;
      }
    }
  }

  /**
   * cleanup the given directory and all its sub-directories and files if the
   * deleteRootDir is true, delete the given directory otherwise, delete
   * files/sub-dir under the given directory
   *
   * @param pFilePath
   *          root dir that need to be deleted
   * @param deleteRootDir
   *          true if delete the given root directory else false
   */
  public static void deleteDirectory(String pFilePath, boolean deleteRootDir)
  {
    // Depth-first: children are always deleted, the root only when deleteRootDir is true. Emptying
    // "w" that holds "w/a/b.txt" with false removes b.txt and a but keeps w.
    if (pFilePath != null)
    {
      File file = new File(pFilePath);
      if (!file.exists())
        return;
      if (file.isDirectory())
      {
        // Each entry is deleted with its own root flag set to true, so subdirectories go entirely.
        for (File f : file.listFiles())
        {
          deleteDirectory(f.getAbsolutePath(), true);
        }
      }
      if (deleteRootDir)
      {
        file.delete();
      }
    }
  }

  /**
   * Requires "consult" plus either "createVersionInVcs" or "restoreFromVcs".
   */
  private static boolean checkPermissionForGettingPendingChanges(DwgObject dwgObject) throws Exception
  {
    return  (checkPermission(dwgObject, "consult") &&
            (checkPermission(dwgObject, "createVersionInVcs") ||
            checkPermission(dwgObject, "restoreFromVcs")));
  }

  /**
   * Returns all Pending Changes in the repository. The list of
   * List<OdiObjectInfo> infolist contains the following attributes:
   *
   * public String instanceName; public String type; public String objectPath;
   * public ActionType actionType;
   *
   * Throws an exception if the component fails to get the List of changes.
   *
   * @param vcsRepoInfo
   * @param odiInstance
   * @throws OdiVcsException
   * @return List<OdiObjectInfo> list of Pending Changes.
   */
  public static List<OdiObjectInfo> getAllPendingChangesInRepository(OdiVcsRepositoryInfo vcsRepoInfo, OdiInstance odiInstance)
          throws OdiVcsException
  {
    // For each root-level version row: a row waiting for delete sync is reported as DELETED from
    // its stored path. Otherwise, if the user may see the object and it has a pending move or
    // needs a refresh, it is reported as MODIFIED together with its changed children.
    // OdiVcsException passes through, other failures are wrapped, and connections are closed in
    // finally.
    DwgConnectConnection pMasterRepoConn = null;
    DwgConnectConnection pWorkRepoConn = null;

    try
    {
      OdiVcsOperationHelperDelegate odiVcsOperationHelperDelegate = new OdiVcsOperationHelperDelegate(
              odiInstance, vcsRepoInfo);
      // The permission for the whole operation is checked before any connection is opened.
      odiVcsOperationHelperDelegate.checkVcsOperationAllowed("viewPendingChanges");

      List<OdiObjectInfo> allModifiedObjects = new ArrayList<OdiObjectInfo>();
      pMasterRepoConn = OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
      pWorkRepoConn = OdiVcsUtils.getWorkRepositoryConnection(pMasterRepoConn,
              odiInstance);
      DwgSecurityManager pSecurityToken = odiInstance.getSecurityManager()
              .getCurrentAuthentication().getDwgSecurityManager();

      // Get the version information of the root level objects
      List<OdiVcsVersionInfo> versionInfoRootLevelObjects = getVersionInformationForRootLevelObjects(
              odiInstance, pMasterRepoConn, pWorkRepoConn, pSecurityToken);
      DwgObject rootLevelObject;
      OdiObjectInfo roolLevelObjectInfo;
      OdiObjectInfo.ActionType actionType = null;
      // A single OdiVcsSync decides for every root object whether a refresh is needed.
      OdiVcsSync vcsSync = new OdiVcsSync(odiInstance, vcsRepoInfo);

      // For each of the Root Level Objects:
      for (OdiVcsVersionInfo odiVcsVersionInfo : versionInfoRootLevelObjects)
      {
        // Null for a row waiting for delete sync, which is why the delete case is tested first and
        // never touches rootLevelObject.
        rootLevelObject = getDwgObjectFromVcsVersionInfo(odiInstance,
                pSecurityToken, pMasterRepoConn, pWorkRepoConn, odiVcsVersionInfo);

        /*
         * if delete synch is required add this deleted object to the list
         * else find if the current root object is modified and add it to
         * ModifiedList
         */
        if (odiVcsVersionInfo.isDeleteSyncRequired())
        {
          String currPath = odiVcsVersionInfo.getObjCurrentPath();
          int indx = currPath.indexOf('_',
                  currPath.lastIndexOf(OdiVcsUtils.getVcsPathSeperator(odiInstance)));
          // The display type is read from the file name after the last VCS separator.
          String objType = OdiVcsUtils.getObjectTypeFromFilePath(currPath, odiInstance);
          // The helper delegate turns the VCS path into the object path shown to the user.
          String odiPath = odiVcsOperationHelperDelegate.
                  getOdiObjectPathFromVcsPath(odiVcsVersionInfo.getObjCurrentPath(), true);
          OdiObjectInfo odiObjInfo = new OdiObjectInfo(
                  currPath.substring(indx + 1, currPath.indexOf(".xml")), objType,
                  odiPath, OdiObjectInfo.ActionType.DELETED);
          odiObjInfo.setDwgObject(null);
          odiObjInfo.setOdiVcsVersionInfo(odiVcsVersionInfo);
          if (!allModifiedObjects.contains(odiObjInfo))
          {
            allModifiedObjects.add(odiObjInfo);
          }
        }
        else if (checkPermissionForGettingPendingChanges(rootLevelObject)
                && (odiVcsVersionInfo.isMoveSyncRequired() ||
                        vcsSync.isRefreshRequired(odiVcsVersionInfo, rootLevelObject, false)))
        {
          actionType = OdiObjectInfo.ActionType.MODIFIED;
          // Builds a one-element list with the object and its version info attached.
          roolLevelObjectInfo = getOdiObjectInfoListSnp(
                  Collections.singletonList(rootLevelObject),
                  Collections.singletonList(odiVcsVersionInfo),
                  Collections.singletonList(actionType), odiInstance, true, vcsRepoInfo).get(0);
          if (!allModifiedObjects.contains(roolLevelObjectInfo))
          {
            allModifiedObjects.add(roolLevelObjectInfo);
          }

          // returns all pending changes in children of this Root Level
          // Object
          List<OdiObjectInfo> odiObjectInfos = getModifiedChildObjects(
                  rootLevelObject, odiInstance,
                  "viewPendingChanges", vcsRepoInfo);

          // adding the pending changes(if any) of children of this Root
          // Level Objects
          List<String> deletedContainersPath = new ArrayList<String>();
          for (OdiObjectInfo odiObjectInfo : odiObjectInfos)
          {
            if (odiObjectInfo.getDwgObject() != null && (!odiObjectInfo.getActionType().equals(OdiObjectInfo.ActionType.ADDED)) &&
              checkPermissionForGettingPendingChanges(odiObjectInfo.getDwgObject()))
            {
              allModifiedObjects.add(odiObjectInfo);
            }
            else if (odiObjectInfo.getActionType().equals(OdiObjectInfo.ActionType.DELETED))
            {
              String filePath = odiObjectInfo.getObjectPath();
              boolean isFound = false;

              for (String containerObjectPath : deletedContainersPath)
              {
                if (filePath.contains(containerObjectPath))
                {
                  isFound = true;
                  break;
                }
              }
              if (!isFound)
              {
                allModifiedObjects.add(odiObjectInfo);
              }
              String fileName = OdiVcsUtils.getFileNameFromPath(filePath, odiInstance);
              // The container test is delegated to LCMImportExportService on the file name alone.
              if (OdiVcsUtils.isContainerObjectFileName(fileName))
              {
                deletedContainersPath.add(
                        filePath.substring(0, filePath.indexOf(fileName)));
              }
            }
          }
        }
      }
      return allModifiedObjects;
    }
    catch (OdiVcsException ve)
    {
      throw ve;
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED,
              VcsRes.getString("viewPendingChanges"));
      throw new OdiVcsOperationException(e,
              Messages.VCS_OPERATION_FAILED,
              VcsRes.getString("viewPendingChanges"));
    }
    finally
    {
      OdiVcsUtils.closeConnections(pMasterRepoConn, pWorkRepoConn);
    }
  }

  /**
   * Finds pending changes in the children objects of this object.
   *
   * @param dwgObject
   *          dwgObject fo which pending changes are to be checked.
   * @param odiInstance
   *          OdiInstance
   * @param operationName
   * @param vcsRepoInfo
   * @throws OdiVcsException
   * @return List<OdiObjectInfo> List of pending changes.
   */
  public static List<OdiObjectInfo> getModifiedChildObjects(DwgObject dwgObject,
                                                            OdiInstance odiInstance, String operationName,
                                                            OdiVcsRepositoryInfo vcsRepoInfo)
          throws OdiVcsException
  {
    // Combines the modified and added children from getModifiedChildren with the object's children
    // that are waiting for delete sync.
    List<OdiObjectInfo> odiObjectInfos;

    logger.debug(":getModifiedChildObjects(): invoked for object:"
            + dwgObject);
    // Version information of the given object
    OdiVcsVersionInfo dwgObjectVInfo = getVersionInformation(dwgObject);

    OdiVcsOperationHelperDelegate helperdelegate = new OdiVcsOperationHelperDelegate(odiInstance, vcsRepoInfo);
    try
    {
      Object[] children =
              getModifiedChildren(dwgObject, dwgObjectVInfo, odiInstance,
                      operationName, vcsRepoInfo, false);
      // A result of the wrong shape returns null.
      if (children == null || children.length != 4)
      {
        return null;
      }
      List<DwgObject> modifiedChildren = (List<DwgObject>) children[0];
      List<OdiVcsVersionInfo> mChildrenVinfo = (List<OdiVcsVersionInfo>) children[1];
      List<OdiObjectInfo.ActionType> mChildrenActionType =
              (List<OdiObjectInfo.ActionType>) children[2];
      // The object and version info are attached to each entry only for "viewPendingChanges".
      boolean includeDwgObjAndvInfo = operationName.equals(
              "viewPendingChanges");
      odiObjectInfos = getOdiObjectInfoListSnp(modifiedChildren, mChildrenVinfo,
              mChildrenActionType, odiInstance, includeDwgObjAndvInfo, vcsRepoInfo);

      // get the deleted children under the given dwgObject
      List<OdiVcsVersionInfo> deletedChildrenVInfo =
              getVersionInformationOfChildrenForDeleteSync(dwgObject, odiInstance, operationName);

      // Deleted entries are appended after the modified and added ones, named from their stored
      // path as in getAllPendingChangesInRepository.
      for (OdiVcsVersionInfo vInfo : deletedChildrenVInfo)
      {
        String currPath = vInfo.getObjCurrentPath();
        int indx =
                currPath.indexOf('_', currPath.lastIndexOf(OdiVcsUtils.getVcsPathSeperator(odiInstance)));
        String objType = OdiVcsUtils.getObjectTypeFromFilePath(currPath, odiInstance);
        String odiPath = helperdelegate.getOdiObjectPathFromVcsPath(vInfo.getObjCurrentPath(), true);
        OdiObjectInfo odiObjInfo =
                new OdiObjectInfo(currPath.substring(indx + 1, currPath.indexOf(".xml")),
                        objType, odiPath, OdiObjectInfo.ActionType.DELETED);
        if (includeDwgObjAndvInfo)
        {
          odiObjInfo.setDwgObject(null);
          odiObjInfo.setOdiVcsVersionInfo(vInfo);
        }
        odiObjectInfos.add(odiObjInfo);
      }
    }
    catch (OdiVcsException e) {
      throw e;
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString(operationName));
      throw new OdiVcsOperationException(e,
              Messages.VCS_OPERATION_FAILED,
              VcsRes.getString(operationName));
    }

    logger.debug("getModifiedChildObjects(): returning : " + odiObjectInfos);
    return odiObjectInfos;
  }

  /**
   * This method fills and returns odiObjectInfos list
   *
   * @param mObjects
   * @param mObjVInfo
   * @param actionTypes
   * @param odiInstance
   * @param includeDwgObjectAndVInfo
   * @param vcsRepoInfo
   * @return List<OdiObjectInfo>
   */
  private static List<OdiObjectInfo> getOdiObjectInfoListSnp(
          List<DwgObject> mObjects,
          List<OdiVcsVersionInfo> mObjVInfo,
          List<OdiObjectInfo.ActionType> actionTypes,
          OdiInstance odiInstance,
          boolean includeDwgObjectAndVInfo,
          OdiVcsRepositoryInfo vcsRepoInfo)
          throws Exception
  {
    // mObjects, mObjVInfo and actionTypes are parallel lists read by the same index. The loop runs
    // over the version list, so the other two must be at least as long. If either list is null or
    // empty, the result is empty.
    List<OdiObjectInfo> modifiedObjInfo = new ArrayList<OdiObjectInfo>();
    OdiVcsOperationHelperDelegate helperdelegate = new OdiVcsOperationHelperDelegate(odiInstance, vcsRepoInfo);

    if ((mObjVInfo != null) && (mObjVInfo.size() > 0) && mObjects != null && mObjects.size() > 0)
    {
      int i = 0;
      for (OdiVcsVersionInfo vInfo : mObjVInfo)
      {
        DwgObject mObject = mObjects.get(i);
        String objTypeDisplayName = OdiVcsUtils.getObjectTypeDisplayName(mObject);
        // The shown path is derived from the row's current path, not from the object.
        String odiPath = helperdelegate.getOdiObjectPathFromVcsPath(vInfo.getObjCurrentPath(), true);
        OdiObjectInfo odiObjInfo =
                new OdiObjectInfo(vInfo.getInstanceCurrentName(), objTypeDisplayName,
                        odiPath, actionTypes.get(i));
        if (includeDwgObjectAndVInfo)
        {
          odiObjInfo.setDwgObject(mObject);
          odiObjInfo.setOdiVcsVersionInfo(vInfo);
        }
        modifiedObjInfo.add(odiObjInfo);
        i++;
      }
    }
    return modifiedObjInfo;
  }

  /**
   * Takes the type id from the object name, then calls the id-based lookup; its failures are
   * wrapped with the operation name.
   */
  public static List<OdiVcsVersionInfo> getVersionInformationOfChildrenForDeleteSync(
          DwgObject dwgObject, OdiInstance odiInstance, String operationName)
          throws OdiVcsOperationException
  {
    logger.debug(":getVersionInformationOfChildrenForDeleteSync(): invoked for object:" + dwgObject);

    // The object's instance id is the parent id the child rows are matched against.
    long objInstId = dwgObject.getObjectInstanceIdentifier().getLongValue();
    String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
    long objId = Long.parseLong(objIdStr);

    List<OdiVcsVersionInfo> vInfoList = null;

    try
    {
      vInfoList = getVersionInformationOfChildrenForDeleteSync(objInstId, objId, odiInstance);
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString(operationName));
      throw new OdiVcsOperationException(e,
              Messages.VCS_OPERATION_FAILED,
              VcsRes.getString(operationName));
    }

    return vInfoList;

  }

  /**
   * Find modified children for given dwg object.
   *
   * @param dwgObject
   *          DwgObject
   * @param dwgObjectVInfo
   * @param odiInstance
   *          OdiInstance
   * @param operationName
   * @param vcsRepoInfo
   * @param regenerateScen
   * @throws OdiVcsException
   */
  public static Object[] getModifiedChildren(DwgObject dwgObject,
                                             OdiVcsVersionInfo dwgObjectVInfo, OdiInstance odiInstance,
                                             String operationName, OdiVcsRepositoryInfo vcsRepoInfo,
                                             boolean regenerateScen)
          throws OdiVcsException
  {
    // Result slots: 0 holds modified or added children, 1 their version info, 2 their action
    // types, and 3 regenerated scenarios that have no version row.
    logger.debug(":getModifiedChildren(): invoked for object:"
            + dwgObject);
    List<DwgObject> mChildren = new ArrayList<DwgObject>();
    List<OdiVcsVersionInfo> mChildrenVInfo = new ArrayList<OdiVcsVersionInfo>();
    List<OdiObjectInfo.ActionType> mChildrenActionType = new ArrayList<OdiObjectInfo.ActionType>();
    List<DwgObject> nonVersionedChildrenScen =
            new ArrayList<DwgObject>();

    collectModifiedChildren(dwgObject, dwgObjectVInfo, mChildren, mChildrenVInfo,
            mChildrenActionType, odiInstance, operationName, vcsRepoInfo, nonVersionedChildrenScen, regenerateScen);
    return new Object[] { mChildren, mChildrenVInfo, mChildrenActionType, nonVersionedChildrenScen };
  }

  /**
   * Collects modified children for given dwg object.
   *
   * @param dwgObject
   *          DwgObject
   * @param dwgObjectVInfo
   * @param mChildren
   *          List<DwgObject>
   * @param mChildrenVInfo
   *          List<OdiVcsVersionInfo>
   * @param mChildrenActionType
   * @param odiInstnace
   *          OdiInstance
   * @param operationName
   * @param vcsRepoInfo
   * @param nonVersionedChildrenScen
   * @param regenerateScen
   * @throws OdiVcsException
   */
  private static boolean collectModifiedChildren(DwgObject dwgObject,
                                                 OdiVcsVersionInfo dwgObjectVInfo, List<DwgObject> mChildren,
                                                 List<OdiVcsVersionInfo> mChildrenVInfo,
                                                 List<OdiObjectInfo.ActionType> mChildrenActionType,
                                                 OdiInstance odiInstnace, String operationName,
                                                 OdiVcsRepositoryInfo vcsRepoInfo,
                                                 List<DwgObject> nonVersionedChildrenScen,
                                                 boolean regenerateScen)
          throws OdiVcsException
  {
    // Walks immediate children and recurses into container and generator children first, so a
    // child's descendants are appended before the child itself. Returns whether anything under
    // this object was appended.
    List<DwgObject> children;
    boolean hasModifiedChild = false;
    logger.debug(":collectModifiedChildren(): invoked for object:"
            + dwgObject);
    try
    {
      // Only immediate children here; depth comes from the recursion below.
      children = getImmediateChildObjects(dwgObject);
      List<SnpChildFCO> childFcos = null;
      boolean containsChildFCO = containsChildFCO(dwgObject);
      OdiVcsSync odiVcsSync = new OdiVcsSync(odiInstnace, vcsRepoInfo);
      if (containsChildFCO) {
        // The container's recorded child list is fetched once and later used to spot children
        // whose row it lacks.
        childFcos = odiVcsSync.getChildFcos(dwgObject, dwgObjectVInfo);
      }

      if (children != null && children.size() > 0)
      {
        boolean includeScen = false;
        // Scenarios are regenerated only when regenerateScen is set, the object is a generator,
        // and the generator has changed since its last version.
        if (regenerateScen && isScenarioGenerator(dwgObject))
        {
          OdiVcsVersionInfo vcsVersionInfo = getVersionInformation(dwgObject);
          if (isObjectModifiedAfterLastVersion(dwgObject, vcsVersionInfo))
          {
            includeScen = true;
          }
        }
        for (int i = 0; i < children.size(); i++)
        {
          DwgObject child = children.get(i);
          if (includeScen && (child instanceof SnpScen))
          {
            // The regenerated scenario replaces the child for every check that follows.
            child = regenerateScen((SnpScen)child, odiInstnace);
          }
          OdiVcsVersionInfo vInfo = getVersionInformation(child);
          // Unversioned children are skipped, but when scenarios are regenerated the child is kept
          // in nonVersionedChildrenScen.
          if (vInfo == null)
          {
            if (includeScen)
            {
              nonVersionedChildrenScen.add(child);
            }
            continue;
          }
          // For "createVersion" every versioned child needs "createVersionInVcs", and the first
          // refusal stops the whole walk.
          if ((operationName.equals("createVersion"))
                  && !checkPermission(child, "createVersionInVcs"))
          {
            logger.error(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT,
                    VcsRes.getString(operationName), child.getObjectInstanceName(),
                    VcsRes.getString(operationName));
            throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT,
                    VcsRes.getString(operationName),
                    child.getObjectInstanceName(),
                    VcsRes.getString(operationName));
          }

          boolean isContainerChild = containsChildFCO(child);
          boolean containerChildModified = false;
          if (isContainerChild)
          {
            // containerChildModified takes the result of the recursion, so it reflects the descendants
            // of this container child. A container is then listed as MODIFIED when any of its
            // descendants changed, even if the container itself did not.
            containerChildModified = collectModifiedChildren(child, vInfo, mChildren,
                    mChildrenVInfo, mChildrenActionType, odiInstnace,
                    operationName, vcsRepoInfo, nonVersionedChildrenScen, regenerateScen);
          }
          // A child is modified when a move is pending, it changed after its version date, or any
          // of its descendants was appended. Example: folder F is unchanged with one changed
          // package under it, so the package is appended first, then F as MODIFIED.
          if (vInfo.isMoveSyncRequired()
                  || isObjectModifiedAfterLastVersion(child, vInfo)
                  || (isContainerChild && containerChildModified))
          {
            logger.debug("Adding child ["
                    + child.getObjectInstanceName() + ", (M)] to the processing list...");
            mChildren.add(child);
            mChildrenVInfo.add(vInfo);

            mChildrenActionType.add(OdiObjectInfo.ActionType.MODIFIED);
            hasModifiedChild = true;
          }
          else if (containsChildFCO && (!odiVcsSync.isChildFcosContainVersionInfo(childFcos, vInfo)))
          {
            logger.debug("Adding child ["
                    + child.getObjectInstanceName() + ", (A)] to the processing list...");
            mChildren.add(child);
            mChildrenVInfo.add(vInfo);

            mChildrenActionType.add(OdiObjectInfo.ActionType.ADDED);
            hasModifiedChild = true;
          }
        }
      }
    }
    catch (OdiVcsException e) {
      throw e;
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString(operationName));
      throw new OdiVcsOperationException(e,
              Messages.VCS_OPERATION_FAILED,
              VcsRes.getString(operationName));
    }
    return hasModifiedChild;
  }

  /**
   * Finds Modified and non-versioned dependencies for the given dwg objects.
   *
   * @param odiInstance
   *          OdiInstance
   * @param objects
   *          List<DwgObject>
   * @param operationName
   * @param regenerateScen
   * @throws OdiVcsException
   */
  public static Object[][] getModifiedAndNonVersionedDependencies(
          OdiInstance odiInstance, List<DwgObject> objects,
          String operationName, boolean regenerateScen)
          throws OdiVcsException
  {
    // Inputs that are containers without references are left out of the dependency search; every
    // input is cast to ISnpFCO.
    List<ISnpFCO> allFCOObjects = new ArrayList<ISnpFCO>();
    for (DwgObject dwgObject : objects) {
      ISnpFCO fco = (ISnpFCO) dwgObject;
      if (isContainerObjectsWithoutRefs(dwgObject)) //Skipping Container objects fetching references of children objects.
      {
        continue;
      }
      allFCOObjects.add(fco);
    }
    Map<String, IOdiDependencyObject> objMap =
            new LinkedHashMap<String, IOdiDependencyObject>();
    try
    {
      // Fills objMap with the dependencies of the inputs; the LinkedHashMap keeps discovery order.
      DependencyUtils.getDependencies(odiInstance, allFCOObjects, objMap, null, false);
      List<DwgObject> mVersionedDependency = new ArrayList<DwgObject>();
      List<OdiVcsVersionInfo> mVersionedDependencyVInfo = new ArrayList<OdiVcsVersionInfo>();
      List<OdiObjectInfo.ActionType> mVersionedDependencyActionType =
              new ArrayList<OdiObjectInfo.ActionType>();
      List<DwgObject> aNonVersionedDependency = new ArrayList<DwgObject>();
      OdiDependencyObject dependentObject;
      DwgObject dwgObject;
      DwgConnectConnection connection;
      Iterator<IOdiDependencyObject> iterDependentObjects =
              objMap.values().iterator();
      while (iterDependentObjects.hasNext())
      {
        dependentObject = (OdiDependencyObject) iterDependentObjects.next();
        dwgObject = dependentObject.getDwgObject();
        // Master objects are switched to their security connection for the version and date checks
        // below.
        if (dwgObject instanceof IDwgMasterPersistableEntity)
        {
          connection = dwgObject.getSecurityConnection();
          if (connection != null)
          {
            dwgObject.setRepositoryConnection(connection);
          }
        }
        // Only VCS FCO dependencies that are not part of the given objects are processed
        if(isVcsFcoObject(dwgObject) && !objects.contains(dwgObject))
        {
          addDependenciesIntoList(odiInstance, regenerateScen,
                  mVersionedDependency, mVersionedDependencyVInfo,
                  mVersionedDependencyActionType, aNonVersionedDependency, dwgObject);
        }
      }
      // Result shape: [0][0] holds unversioned dependencies; [1][0], [1][1] and [1][2] hold
      // modified dependencies, their version info and their action types.
      return new Object[][] { { aNonVersionedDependency }, { mVersionedDependency,
              mVersionedDependencyVInfo, mVersionedDependencyActionType } };
    }
    catch (OdiVcsException e) {
      throw e;
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString(operationName));
      throw new OdiVcsOperationException(e,
              Messages.VCS_OPERATION_FAILED,
              VcsRes.getString(operationName));
    }
  }
  
  /**
   * Sorts one dependency. A versioned one that moved or changed needs "consult" and
   * "createVersionInVcs" and is listed as MODIFIED; an unversioned one needs "consult" and
   * "addToVcs" and is listed for adding. A refused permission throws. An included scenario
   * generator then has each of its scenarios handled the same way.
   */
  private static void addDependenciesIntoList(OdiInstance odiInstance, boolean regenerateScen, List<DwgObject> mVersionedDependency, List<OdiVcsVersionInfo> mVersionedDependencyVInfo, List<OdiObjectInfo.ActionType> mVersionedDependencyActionType, List<DwgObject> aNonVersionedDependency, DwgObject dwgObject)
    throws Exception
  {
    // The regenerated scenario replaces the input for the version lookup and all checks below.
    if ((regenerateScen) && ((dwgObject instanceof SnpScen))) {
      dwgObject = regenerateScen(
        (SnpScen)dwgObject, 
        odiInstance);
    }
    OdiVcsVersionInfo vInfo = getVersionInformation(dwgObject);
    boolean isObjectIncluded = false;
    String Consult = "consult";
    if (vInfo != null)
    {
      String createVersionOperation = "createVersionInVcs";
      // A versioned dependency with no move pending and no change since its version is not listed.
      if ((vInfo.isMoveSyncRequired()) || 
        (isObjectModifiedAfterLastVersion(dwgObject, vInfo)))
      {
        if ((!checkPermission(dwgObject, Consult)) || 
          (!checkPermission(dwgObject, createVersionOperation)))
        {
          String CVOperationString = VcsRes.getString(createVersionOperation);
          
          logger.error(
            Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, 
            new Object[] { CVOperationString, 
            dwgObject
            .getObjectInstanceName(), CVOperationString });
          
          throw new OdiVcsOperationException(
            Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, 
            new Object[] { CVOperationString, 
            dwgObject
            .getObjectInstanceName(), CVOperationString });
        }
        logger.debug("Adding dependency [" + 
          dwgObject.getObjectInstanceName() + ", (M)] to the processing list...");
        
        // Insert before the first parent already in the list, so children are processed first
        List<DwgObject> parents = getParentObjects(dwgObject);
        // Searches the object's parents in getParentObjects order and stops at the first one
        // already listed. The object is inserted at that index, before the parent, and the two
        // parallel lists are kept in step.
        int index = -1;
        for (DwgObject parent : parents)
        {
          index = mVersionedDependency.indexOf(parent);
          if (index >= 0) {
            break;
          }
        }
        if (index >= 0)
        {
          mVersionedDependency.add(index, dwgObject);
          mVersionedDependencyVInfo.add(index, vInfo);
          mVersionedDependencyActionType.add(index, 
            OdiObjectInfo.ActionType.MODIFIED);
        }
        else
        {
          mVersionedDependency.add(dwgObject);
          mVersionedDependencyVInfo.add(vInfo);
          mVersionedDependencyActionType.add(OdiObjectInfo.ActionType.MODIFIED);
        }
        isObjectIncluded = true;
      }
    }
    else
    {
      String addOperation = "addToVcs";
      // Both permissions are required before an unversioned dependency is listed.
      if ((!checkPermission(dwgObject, Consult)) || 
        (!checkPermission(dwgObject, addOperation)))
      {
        String addOperationString = VcsRes.getString(addOperation);
        
        logger.error(
          Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, 
          new Object[] { addOperationString, 
          dwgObject
          .getObjectInstanceName(), addOperationString });
        
        throw new OdiVcsOperationException(
          Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, 
          new Object[] { addOperationString, 
          dwgObject
          .getObjectInstanceName(), addOperationString });
      }
      logger.debug("Adding dependency [" + 
        dwgObject.getObjectInstanceName() + ", to the processing list...");
      
      aNonVersionedDependency.add(dwgObject);
      isObjectIncluded = true;
    }
    // A versioned generator that has not changed is not included, so its scenarios are not visited
    // either.
    if ((isObjectIncluded) && (isScenarioGenerator(dwgObject)))
    {
      // Each scenario goes through the same rules, including regeneration when requested.
      Collection<SnpScen> childScens = ((DwgScenSource)dwgObject)
        .getScenarios();
      for (SnpScen childScen : childScens) {
        addDependenciesIntoList(odiInstance, regenerateScen, mVersionedDependency, 
          mVersionedDependencyVInfo, mVersionedDependencyActionType, 
          aNonVersionedDependency, childScen);
      }
    }
  }
  
  /**
   * Collects regeneration issues. A RuntimeException logs them and becomes an OdiVcsException
   * naming the scenario and its version; checked exceptions pass through unchanged.
   */
  public static SnpScen regenerateScen(SnpScen snpScen, OdiInstance odiInstance)
    throws Exception
  {
    List<RootIssue> issues = new ArrayList();
    try
    {
      return regenerateScenario(snpScen, odiInstance, issues);
    }
    catch (RuntimeException e)
    {
      logger.info(issues.toString());
      
      throw new OdiVcsException(Messages.ERR_REGENERATING_SCEN, snpScen
        .getScenName() + " " + snpScen.getScenVersion());
    }
  }
  
  /**
   * A scenario whose parent is not a generator is returned as it is. Otherwise it is regenerated,
   * non-materialized, inside a transaction: scenarios without a mapping id through ScenarioUtils
   * on the callback's connections, others through the SDK generator, after which they are found
   * again by tag. A scenario missing from the SDK gives null.
   */
  private static SnpScen regenerateScenario(SnpScen snpScen, OdiInstance odiInstance, final List<RootIssue> issues)
    throws Exception
  {
    DwgObject parent = getParentObject(snpScen);
    if ((parent == null) || (!(parent instanceof DwgScenSource))) {
      return snpScen;
    }
    final DwgObjectTemplate dwgTemplate = 
    
      new DwgObjectTemplate(odiInstance);
        
    TransactionTemplate transactionTemplate = 
      new TransactionTemplate(odiInstance
      .getTransactionManager(), new DefaultTransactionDefinition());
    
    ITransactionCallback transactionCallBack = new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        SnpScen newScen = (SnpScen)dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback()
        {
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
          {
            try
            {
              boolean materialized = false;
              // The mapping id picks the regeneration route: none or null goes through
              // ScenarioUtils, otherwise through the SDK.
              if ((snpScen.getIMapping() == null) || 
                (snpScen.getIMapping().isIsNull()))
              {
                // Regenerate with the callback's connections, then restore the original ones
                DwgConnectConnection oldWorkRepository = 
                  snpScen.getRepositoryConnection();
                DwgConnectConnection oldMasterRepository = 
                  snpScen.getSecurityConnection();
                DwgSecurityManager oldSecurityToken = snpScen
                  .getSecurityToken();
                
                snpScen.setSecurityConnection(pMasterRepository);
                snpScen.setRepositoryConnection(pWorkRepository);
                snpScen.setSecurityToken(pSecurityToken);
                
                // Passes the scenario's connections, which at this point are the callback's ones.
                SnpScen newScen = (SnpScen)ScenarioUtils

                  .regenerateScen(odiInstance, snpScen, 
                  materialized, null, snpScen
                  .getSecurityToken(), snpScen
                  .getSecurityConnection(), snpScen
                  .getRepositoryConnection());
                
                snpScen.setSecurityConnection(oldMasterRepository);
                snpScen.setRepositoryConnection(oldWorkRepository);
                snpScen.setSecurityToken(oldSecurityToken);
                
                return newScen;
              }
              // SDK route: looks the scenario up by global id, regenerates it in place and
              // re-reads it by tag, returning its DwgObject form.
              IOdiScenarioFinder scenFinder = (IOdiScenarioFinder)odiInstance
                .getTransactionalEntityManager().getFinder(OdiScenario.class);
              
              OdiScenario oldScen = (OdiScenario)scenFinder
                .findByGlobalId(snpScen.getGlobalId());
              if (oldScen == null) {
                return null;
              }
              OdiScenario newScen = null;
              IOdiScenarioGenerator odiScenGenerator = new OdiScenarioGeneratorImpl(
                odiInstance);
              odiScenGenerator.regenerateScenario(oldScen, materialized, 
                issues);
              
              // The regenerated scenario is found by the old scenario's tag.
              newScen = scenFinder.findByTag(oldScen.getTag());
              return (SnpScen)OdiVcsUtils.getDwgObject(newScen, odiInstance);
            }
            catch (Exception e)
            {
              throw new RuntimeException(e);
            }
          }
        });
        return newScen;
      }
    };
    SnpScen newScen = (SnpScen)transactionTemplate.execute(transactionCallBack);
    return newScen;
  }
  
  /**
   * The latest scenario is the one with the latest last date among the parent generator's
   * scenarios. A scenario with no generator parent is never latest; a single scenario always is.
   */
  public static boolean isLatestScenario(SnpScen snpScen, OdiInstance instance)
    throws Exception
  {
    DwgObject parent = getParentObject(snpScen);
    if ((parent == null) || (!(parent instanceof DwgScenSource))) {
      return false;
    }
    // Copies the generator's scenarios so they can be indexed.
    List<SnpScen> snpScens = new ArrayList(
      ((DwgScenSource)parent).getScenarios());
    if (snpScens.size() == 1) {
      return true;
    }
    SnpScen latestScenario = snpScens.get(0);
    Date latestDate = latestScenario.getLastDate();
    for (SnpScen scenario : snpScens)
    {
      Date testDate = scenario.getLastDate();
      // Strictly greater, so on equal dates the earlier scenario in list order stays latest.
      if (testDate.compareTo(latestDate) > 0)
      {
        latestDate = testDate;
        latestScenario = scenario;
      }
    }
    if (snpScen.equals(latestScenario)) {
      return true;
    }
    return false;
  }
  
  /**
   * Null maps to null.
   */
  public static String getStringFromCharArray(char[] charArray)
  {
    return charArray == null ? null : new String(charArray);
  }
  
  /**
   * Uses caller-owned connections and converts each work row.
   */
  public static Collection<OdiVcsVersionInfo> getVerInfoOfVersionControlledScenGeneratorAndScenRef(DwgSecurityManager pSecurityToken, DwgConnectConnection pWorkRepConn, DwgConnectConnection pMasterRepConn)
    throws Exception
  {
    Collection<OdiVcsVersionInfo> versionInfos = new ArrayList();
    List<SnpVcsVersionW> versionInfoW = SnpVcsVersionW
      .getVerInfoOfVersionControlledScenGeneratorAndScenRef(pWorkRepConn, 
      pMasterRepConn, pSecurityToken);
    for (SnpVcsVersionW snpVcsVersionW : versionInfoW)
    {
      versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
    }
    return versionInfos;
  }
  
  /**
   * Keeps the infos whose repository-relative path matches a versioned object's path: current
   * paths when a tag is given, original paths otherwise. Paths are compared from the repository
   * name on, with the repository chosen by whether the path contains "Master Repository". Failures
   * are wrapped in OdiVcsException.
   */
  public static List<OdiObjectInfo> getImportedArtifactsObjectInfoFromVcsRepository(List<OdiObjectInfo> odiObjectInfos, String tagName, OdiInstance odiInstance)
    throws OdiVcsException
  {
    try
    {
      List<OdiObjectInfo> objectInfosToReturn = new ArrayList();
      
      boolean isTag = tagName != null;
      
      Collection<OdiVcsVersionInfo> allVersionInfos = 
        getVersionInformationForVersionControlledObjects(odiInstance);
      List<String> allVersionControlledObjectsPath = new ArrayList();
      for (OdiVcsVersionInfo odiVcsVersionInfo : allVersionInfos)
      {
        // A tag compares current paths and a plain import compares original paths.
        String path = 
          (isTag) ? odiVcsVersionInfo.getObjCurrentPath() : odiVcsVersionInfo.getObjOriginalPath();
        String odiPath = getOdiObjectPathFromVcsPath(path, true, path.contains("Master Repository"));
        
        allVersionControlledObjectsPath.add(odiPath);
      }
      for (OdiObjectInfo odiObjectInfo : odiObjectInfos)
      {
        String path = odiObjectInfo.getObjectPath();
        String odiPath = getOdiObjectPathFromVcsPath(path, true, path.contains("Master Repository"));
        // Matching is exact string equality on the normalized paths.
        if (allVersionControlledObjectsPath.contains(odiPath)) {
          objectInfosToReturn.add(odiObjectInfo);
        }
      }
      return objectInfosToReturn;
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes
        .getString("getImportedArtifactsObjectInfoFromVcsRepository"));
      
      throw new OdiVcsException(e, Messages.VCS_OPERATION_FAILED, 
        VcsRes.getString("getImportedArtifactsObjectInfoFromVcsRepository"));
    }
  }
  
  public static void copyFileToDirectory(File fileToCopy, String fileToCopyPath, String destinationDirectoryPath, String seperator)
    throws Exception
  {
    // The target directory is the destination plus the source path up to its last separator:
    // "/tmp/c" with "Projects/P/PACK_X.xml" and "/" gives "/tmp/c/Projects/P". Missing directories
    // are created, and a failed creation throws OdiVcsException.
    String destDirectoryToCopyPath = 
      destinationDirectoryPath + File.separatorChar + 
      fileToCopyPath.substring(0, fileToCopyPath.lastIndexOf(seperator));
    if ((!destDirectoryToCopyPath.isEmpty()) && (destDirectoryToCopyPath != null))
    {
      File destDirectoryToCopy = new File(destDirectoryToCopyPath);
      String directoryPath = destDirectoryToCopy.getAbsolutePath();
      File dir = new File(directoryPath);
      if ((!dir.exists()) && (!dir.mkdirs())) {
        throw new OdiVcsException(Messages.VCS_FAILED_TO_CREATE_DIRECTORY, directoryPath);
      }
      FileUtils.copyFileToDirectory(fileToCopy, destDirectoryToCopy);
    }
  }
  
  /**
   * Creates an HTTP proxy only when a proxy URL is set; otherwise it returns null.
   */
  public static Proxy getProxyObject(final OdiVcsRepositoryInfo vcsRepoInfo)
  {
    Proxy proxy = null;
    if ((vcsRepoInfo.getProxyUrl() != null) && (!vcsRepoInfo.getProxyUrl().isEmpty())) {
      proxy = new Proxy(
        Proxy.Type.HTTP, 
        new InetSocketAddress(vcsRepoInfo.getProxyUrl(), vcsRepoInfo.getProxyPort()));
    }
    if ((vcsRepoInfo.getProxyUserName() != null) && 
      (!vcsRepoInfo.getProxyUserName().isEmpty()) && (vcsRepoInfo.getProxyUserPassword() != null) && (vcsRepoInfo.getProxyUserPassword().length > 0))
    {
      // Replaces the JVM-wide default Authenticator when both a proxy user name and password are
      // set, so every later password request in the process gets these credentials.
      Authenticator.setDefault(
        new Authenticator()
        {
          public PasswordAuthentication getPasswordAuthentication()
          {
            return new PasswordAuthentication(vcsRepoInfo

              .getProxyUserName(), 
              vcsRepoInfo.getProxyUserPassword());
          }
        });
    }
    return proxy;
  }
  
  /**
   * Takes the file name after the VCS separator, then returns its display type.
   */
  public static String getObjectTypeFromFilePath(String filePath, OdiInstance odiInstance)
  {
    return getObjectTypeForFile(getFileNameFromPath(filePath, odiInstance));
  }
  
  /**
   * Builds a fresh row: parent id and type from the current parent, both names set to the
   * sanitized instance name, both paths set to objSrcPath, and the move and delete flags set to
   * "0".
   */
  public static OdiVcsVersionInfo createOdiVcsVersionInfo(String objSrcPath, DwgObject dwgObject, String versionIdentifier, Date versionDate)
    throws Exception
  {
    String objType = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
    DbInt objectType = new DbInt(
      Long.parseLong(objType));
    
    OdiVcsVersionInfo odiVcsVersionInfo = 
      new OdiVcsVersionInfo(dwgObject.getObjectInstanceIdentifier(), objectType);
    DwgObject parentObject = getParentObject(dwgObject);
    if (parentObject != null)
    {
      odiVcsVersionInfo.setParentInstanceId(parentObject
        .getObjectInstanceIdentifier());
      // The parent type id is parsed from the string DwgImportObjectNames gives for the parent's
      // type name.
      odiVcsVersionInfo.setParentObjectType(new DbInt(
        Long.parseLong(DwgImportObjectNames.getObjectTypeIObjectValue(getObjectType(parentObject)))));
    }
    odiVcsVersionInfo
      .setInstanceOriginalName(getVcsObjectInstanceName(dwgObject
      .getObjectInstanceName(), dwgObject
      .getOdiInstance()));
    
    odiVcsVersionInfo
      .setInstanceCurrentName(getVcsObjectInstanceName(dwgObject
      .getObjectInstanceName(), dwgObject
      .getOdiInstance()));
    odiVcsVersionInfo.setObjOriginalPath(objSrcPath);
    odiVcsVersionInfo.setObjCurrentPath(objSrcPath);
    odiVcsVersionInfo.setVersionIdentifier(versionIdentifier);
    odiVcsVersionInfo.setVersionDate(versionDate);
    odiVcsVersionInfo.setDeleteSyncRequired("0");
    odiVcsVersionInfo.setMoveSyncRequired("0");
    return odiVcsVersionInfo;
  }
  
  /**
   * With no row, one is created from the source version and inserted. With an existing row, it is
   * updated only when the source date is later or forceUpdate is set; paths, names, revision and
   * date are replaced and both flags cleared.
   */
  public static void addOrUpdateVcsVersionInformation(OdiInstance pOdiInstance, IOdiVersionInfo srcVersionInfo, DwgObject targetObj, boolean forceUpdate)
    throws Exception
  {
    OdiVcsVersionInfo vcsVerInfo = getVersionInformation(targetObj);
    if (vcsVerInfo == null)
    {
      vcsVerInfo = 
        createOdiVcsVersionInfo(srcVersionInfo.getPath(), targetObj, srcVersionInfo
        .getRevisionAsString(), ((OdiVersionInfo)srcVersionInfo).getDate());
      
      // The new row is written in its own transaction.
      addVersionInformation(Collections.singleton(vcsVerInfo), pOdiInstance);
      
      return;
    }
    OdiVersionInfo srcVcsVersionInfo = (OdiVersionInfo)srcVersionInfo;
    
    Date srcDate = srcVcsVersionInfo.getDate();
    Date destDate = vcsVerInfo.getVersionDate();
    // Strictly later: an equal date updates only when forced.
    if ((srcDate.after(destDate)) || (forceUpdate))
    {
      // The old original path is saved before being overwritten, for the parent-move case below.
      String originalPath = vcsVerInfo.getObjOriginalPath();
      
      vcsVerInfo.setVersionIdentifier(srcVcsVersionInfo
        .getRevisionAsString());
      
      vcsVerInfo.setVersionDate(srcVcsVersionInfo.getDate());
      vcsVerInfo.setObjCurrentPath(srcVcsVersionInfo.getPath());
      vcsVerInfo.setObjOriginalPath(srcVcsVersionInfo.getPath());
      vcsVerInfo.setInstanceCurrentName(
        targetObj.getObjectInstanceName());
      vcsVerInfo.setInstanceOriginalName(
        targetObj.getObjectInstanceName());
      vcsVerInfo.setMoveSyncRequired("0");
      vcsVerInfo.setDeleteSyncRequired("0");
      DwgObject parentObject = getParentObject(targetObj);
      if (parentObject != null)
      {
        vcsVerInfo
          .setParentInstanceId(parentObject
          .getObjectInstanceIdentifier());
        
        // The parent type id is parsed from DwgImportObjectNames, as in createOdiVcsVersionInfo.
        vcsVerInfo.setParentObjectType(new DbInt(Long.parseLong(DwgImportObjectNames.getObjectTypeIObjectValue(getObjectType(parentObject)))));
        
        if (forceUpdate)
        {
          // A pending move on the parent keeps the object's original path for the move sync
          OdiVcsVersionInfo parentVcsVerInfo = 
            getVersionInformation(parentObject);
          if ((parentVcsVerInfo != null) && (parentVcsVerInfo.isMoveSyncRequired()))
          {
            vcsVerInfo.setMoveSyncRequired("1");
            vcsVerInfo.setObjOriginalPath(originalPath);
          }
        }
      }
      updateVersionInformation(Collections.singleton(vcsVerInfo), pOdiInstance);
    }
  }
  
  /**
   * Whitespace-only strings count as empty.
   */
  public static boolean isNullOrEmpty(String str)
  {
    if ((str == null) || (str.trim().length() == 0)) {
      return true;
    }
    return false;
  }
  
  /**
   * Uses an exact getClass() test, so subclasses of listed classes return false.
   */
  public static boolean isSdkClassWithOutBridge(IOdiEntity entity)
  {
    return sdkClassesWithoutBridge.contains(entity.getClass());
  }
}
