package oracle.odi.core.service.vcs.generic.utils;

import com.torrorix.core.FileTools;
import com.torrorix.core.SnpsUtils;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAction;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpGrpState;
import com.torrorix.dwg.dbobj.SnpKmTemplate;
import com.torrorix.dwg.dbobj.SnpLagent;
import com.torrorix.dwg.dbobj.SnpLang;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpModFolder;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpProfile;
import com.torrorix.dwg.dbobj.SnpSequence;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpUfunc;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.operations.OdiVcsPathSeperatorFactory;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.security.OdiPrincipal;
import oracle.odi.domain.security.OdiProfile;
import oracle.odi.domain.security.OdiRole;
import oracle.odi.domain.security.OdiUser;
import oracle.odi.domain.topology.OdiHadoopDataServer;
import oracle.odi.domain.topology.OdiLogicalExtRtEngine;
import oracle.odi.domain.topology.OdiPhysicalExtRtEngine;
import oracle.odi.domain.topology.OdiPigDataServer;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.internal.util.OdiLogger;

/**
 * Static utilities that build repository and VCS file paths for ODI objects,
 * plus the static lookup tables that classify object names.
 */
public class OdiVcsUtils {
    protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    public static Map<String, String> labelFolders;

    private static List<String> emptyLabelFolderObjectNames;

    /**
     * -1 means the time difference has not yet been set.
     */
    private static long masterRepoTimeDiff = -1L;

    private static long workRepoTimeDiff = -1L;

    private static final int MASTER_REPOSITORY_TYPE = 0;

    private static final int WORK_REPOSITORY_TYPE = 1;

    private static Set<String> scenarioSourceObjectNames = new HashSet<String>();

    private static Set<String> vcsFcoObjectNames;

    private static Set<String> vcsMasterRepositoryObjectNames;

    public static List<String> globalFolders;

    // SDK classes whose repository object is looked up by internal id instead of through the entity bridge
    private static Set<Class> sdkClassesWithoutBridge;

    private static Map<String, String> objectPrefixDisplayNameMap;

    private static HashSet<String> containerObjectNames;

    private static HashSet<String> containersWithoutRefsObjectNames;

    public static boolean isCalledFromRename = false;

    static {
        // These object names are the ones listed as scenario sources.
        scenarioSourceObjectNames.add("SNP_MAPPING");
        scenarioSourceObjectNames.add("SNP_PACKAGE");
        scenarioSourceObjectNames.add("SNP_VAR");
        scenarioSourceObjectNames.add("SNP_TRT");
        vcsFcoObjectNames = new HashSet<String>();
        // The FCO set starts from the import FCO names plus SNP_OBJECT. The removals below take
        // out types that are not kept as separate VCS files; SNP_ACTION is removed here but listed
        // again as a master repository object.
        vcsFcoObjectNames.addAll(DwgImportObjectNames.getFCOObjectNames());
        vcsFcoObjectNames.add("SNP_OBJECT");

        vcsFcoObjectNames.remove("SNP_POP");
        vcsFcoObjectNames.remove("SNP_FLEXFIELD");
        vcsFcoObjectNames.remove("SNP_DT");
        vcsFcoObjectNames.remove("SNP_INDEXTYPE");
        vcsFcoObjectNames.remove("SNP_USERPROF");
        vcsFcoObjectNames.remove("SNP_REMREP");
        vcsFcoObjectNames.remove("SNP_ACTION");
        vcsFcoObjectNames.remove("SNP_GRPACTION");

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

        // The entries are fully qualified class names, so any lookup must compare against
        // Class.getName().
        globalFolders = new ArrayList<String>();
        globalFolders.add(SnpVar.class.getName());
        globalFolders.add(SnpTrt.class.getName());
        globalFolders.add(SnpUfunc.class.getName());
        globalFolders.add(SnpSequence.class.getName());
        globalFolders.add(SnpMapping.class.getName());
        globalFolders.add(SnpGrpState.class.getName());
        globalFolders.add(SnpAction.class.getName());
        globalFolders.add(SnpKmTemplate.class.getName());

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

        // Keys are name prefixes; entries such as DIM_ and DIMMOD_ or MOD_ and SMOD_ share
        // characters. A prefix match that scans the keys in HashMap order can therefore pick the
        // wrong entry.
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
        // SNP_CONTEXT is taken out of the imported container list, so contexts are not treated as
        // containers here.
        containerObjectNames.remove("SNP_CONTEXT");

        containersWithoutRefsObjectNames = new HashSet<String>();
        containersWithoutRefsObjectNames.add("SNP_PROJECT");
        containersWithoutRefsObjectNames.add("SNP_SCENFOLDER");
        containersWithoutRefsObjectNames.add("SNP_TECHNO");
        containersWithoutRefsObjectNames.add("SNP_DIMENSIONMOD");
        containersWithoutRefsObjectNames.add("SNP_MODEL");
    }

    public static String getExportFileName(IOdiEntity entity,
                                           OdiInstance odiInstance) throws Exception {
        DwgObject object = getDwgObject(entity, odiInstance);
        // The file name is derived from the object's instance name and then given the export
        // suffix for the object's type.
        return object.getExportRealFileNameSuffix(FileTools.generateNewFileNameFromObjectName(object.getObjectInstanceName()));
    }

    public static String getExportFileName(DwgObject object) throws Exception {
        // A KM template's file name also carries its technology in upper case, falling back to
        // GENERIC when none is set. For example, instance name X with technology oracle becomes
        // "X.ORACLE". This lets one template exist once per technology without name clashes.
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

        String repoName = getRepositoryName(object);
        String seperator = getVcsPathSeperator(object.getOdiInstance());

        // This variant always uses the VCS separator and always adds a leading separator.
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
        String repoName = getRepositoryName(object);
        String seperator = null;
        String path = null;
        // VCS paths use the separator configured for the instance; local paths use the platform's
        // File.separator.
        if (isVcsPath) {
            seperator = getVcsPathSeperator(object.getOdiInstance());
        } else {
            seperator = File.separator;
        }

        // With the leading separator the result is "/R/path"; without it, "R/path".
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

        OdiVcsRepositoryConfiguration repoConfig =
            new OdiVcsRepositoryConfiguration(object.getOdiInstance());
        String pathPrefix = null;
        // Only Subversion sets a prefix. For any other VCS type pathPrefix stays null, and the
        // concatenation below then starts with the text "null".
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

        // The result is prefix + "/repo/filePath" from the deprecated variant, which always uses
        // the VCS separator and a leading separator.
        return (pathPrefix + getCompleteRepositoryFilePath(object));
    }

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
                        // Entities of the classes in sdkClassesWithoutBridge are loaded by
                        // internal id through getSnpObjectFromOdiEntity; all other entities go
                        // through SnpsUtils. The loaded object is then bound to this callback's
                        // connections before any path is built.
                        if (sdkClassesWithoutBridge.contains(odiEntity.getClass())) {
                            dwgObject =
                                    getSnpObjectFromOdiEntity(odiInstance, odiEntity);
                        } else {
                            dwgObject = getDwgObject(odiEntity, odiInstance);
                        }

                        dwgObject.setConnectionProperties(pSecurityToken,
                                                          pMasterRepository,
                                                          pWorkRepository);
                        return getCompleteVcsFilePath(dwgObject);
                    } catch (Exception e) {
                        // doAction may only throw the repository SQL exceptions, so any other
                        // failure is wrapped in a RuntimeException and leaves the template call in
                        // that form.
                        throw new RuntimeException(e);
                    }
                }
            });
    }

    public static String getCompleteVcsFilePath(DwgObject dwgObject) throws Exception {
        OdiVcsRepositoryConfiguration repoConfig =
            new OdiVcsRepositoryConfiguration(dwgObject.getOdiInstance());
        String pathPrefix = null;
        // Same rule as getCompleteRepositoryFilePathWithBranchName: a non-Subversion type leaves
        // pathPrefix null, and it is then concatenated as "null".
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

        // For example, prefix P, repository R, folder F and file name N with "/" as the separator
        // give P + "/R/F" + "/" + "N". The separator between folder and file comes from the
        // selected VCS type, not from the instance.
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
        path = labelFolder + getVcsPathSeperator(dwgObject.getOdiInstance());
        }
        // Container objects get a folder of their own, named from the VCS form of their instance
        // name, and their export file goes inside that folder.
        if (isContainerObject(dwgObject)) {
        path =
                path + getVcsObjectInstanceName(dwgObject.getObjectInstanceName(),
                                                dwgObject.getOdiInstance()) +
                getVcsPathSeperator(dwgObject.getOdiInstance());
        }

        // With no label folder and a non-container object the result is the bare export file name.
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
        // This is equivalent to the four-argument variant called with a VCS path and a leading
        // separator.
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
        DwgObjectTemplate template = new DwgObjectTemplate(instance);
        return (String)template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) throws SQLWorkReposException, SQLMasterReposException {
                    DwgObject dwgObject;
                    try {
                        // Same routing as getCompleteVcsFilePath: classes listed in
                        // sdkClassesWithoutBridge are resolved by internal id, everything else
                        // through the entity bridge.
                        if (sdkClassesWithoutBridge.contains(entity.getClass())) {
                            dwgObject =
                                    getSnpObjectFromOdiEntity(instance, entity);
                        } else {
                            dwgObject = getDwgObject(entity, instance);
                        }

                        dwgObject.setConnectionProperties(pSecurityToken,
                                                          pMasterRepository,
                                                          pWorkRepository);

                        return getCompleteRepositoryFilePath(dwgObject,
                                                             isVcsPath,
                                                             prependWithSeperator);
                    } catch (Exception e) {
                        // Checked failures are wrapped in a RuntimeException because doAction
                        // cannot declare them.
                        throw new RuntimeException(e);
                    }
                }
            });
    }

    public static DwgObject getSnpObjectFromOdiEntity(OdiInstance pOdiInstance,
                                                      final IOdiEntity pOdiEntity) throws Exception {
        DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(pOdiInstance);
        DwgObject snpObject =
            (DwgObject)dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) throws SQLMasterReposException {
                    DwgObject obj = null;

                    try {
                        // Order matters: the OdiProfile test comes before the broader OdiPrincipal
                        // test. Master-repository types (profile, user, language) pass the master
                        // connection twice; the others pass the work connection first. An entity
                        // matching no branch yields null, and callers that then use the object
                        // fail with a NullPointerException.
                        if (pOdiEntity instanceof OdiProfile) {
                            obj =
                                    SnpProfile.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                               2,
                                                                                               "I_PROF")},
                                                                pMasterRepository,
                                                                pMasterRepository,
                                                                pSecurityToken);
                        } else if (pOdiEntity instanceof OdiPrincipal) {
                            obj =
                                    SnpUser.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                            2,
                                                                                            "I_WUSER")},
                                                             pMasterRepository,
                                                             pMasterRepository,
                                                             pSecurityToken);
                        } else if (pOdiEntity instanceof OdiLanguage) {
                            obj =
                                    SnpLang.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                            2,
                                                                                            "I_LANG")},
                                                             pMasterRepository,
                                                             pMasterRepository,
                                                             pSecurityToken);
                        } else if (pOdiEntity instanceof OdiModel) {
                            obj =
                                    SnpModel.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                             2,
                                                                                             "I_MOD")},
                                                              pWorkRepository,
                                                              pMasterRepository,
                                                              pSecurityToken);
                        } else if (pOdiEntity instanceof OdiPigDataServer ||
                                   pOdiEntity instanceof OdiHadoopDataServer) {
                            obj =
                                    SnpConnect.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                               2,
                                                                                               "I_CONNECT")},
                                                                pWorkRepository,
                                                                pMasterRepository,
                                                                pSecurityToken);
                        } else if (pOdiEntity instanceof OdiPhysicalExtRtEngine) {
                            obj =
                                    SnpAgent.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                             2,
                                                                                             "I_AGENT")},
                                                              pWorkRepository,
                                                              pMasterRepository,
                                                              pSecurityToken);
                        } else if (pOdiEntity instanceof OdiLogicalExtRtEngine) {
                            obj =
                                    SnpLagent.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                              2,
                                                                                              "I_LAGENT")},
                                                               pWorkRepository,
                                                               pMasterRepository,
                                                               pSecurityToken);
                        } else if (pOdiEntity instanceof ExecutionUnitKM) {
                            // ExecutionUnitKM is resolved as an SnpTrt row through its I_TRT key.
                            obj =
                                    SnpTrt.getObjectByIdent(new SnpsParam[] {new SnpsParam(pOdiEntity.getInternalId(),
                                                                                           2,
                                                                                           "I_TRT")},
                                                            pWorkRepository,
                                                            pMasterRepository,
                                                            pSecurityToken);
                        }
                    } catch (Exception e) {
                        // Wrapped for the same reason as in the other callbacks: doAction may
                        // throw only the repository SQL exceptions.
                        throw new RuntimeException(e);
                    }
                    return obj;
                }
            });
        // This may be null when the entity type has no branch above.
        return snpObject;
    }
    public static enum CHANGE_TYPE {
      NONE, SOURCE_ONLY, TARGET_ONLY, BOTH;
    }
}
