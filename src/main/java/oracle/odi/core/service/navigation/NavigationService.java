/*
 * Builds the data for navigation-tree nodes of repository entities. It runs native SQL that
 * per-class NavQueries helpers build, found and called by reflection, and folds the result rows
 * into NavData objects. getChildData checks the current user's consult rights through Dwg
 * connections and the security manager, then hands off to getChildrenNavData, which turns rows
 * into nodes through getNavigationDataArrayFromResultList. getChildData and
 * labelNodeHasMergeConflicts first call verifyConditions, which refreshes the static repository
 * flags and clears the cached NavSql fragments when the instance changes. The static
 * usedForLabelNode flag switches NavSql and the row conversion to a reduced, merge-conflict-only
 * form.
 */
package oracle.odi.core.service.navigation;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.security.DefaultDwgSecurityManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsTools;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.marker.OdiMarkerGroup;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiFilter;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.procusage.OverridenOption;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.OdiXKM;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.runtime.scenario.OdiScenarioReport;
import oracle.odi.domain.runtime.scenario.OdiScenarioVariable;
import oracle.odi.domain.runtime.scenario.OdiStepReport;
import oracle.odi.domain.runtime.scheduling.OdiSchedule;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionFolder;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiMasterRepositoryInfo;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.OdiLanguageElement;
import oracle.odi.domain.topology.language.OdiSubLanguage;
import oracle.odi.domain.util.Assert;
import oracle.ogg.domain.OggDeploymentProfile;
import oracle.ogg.domain.OggFolder;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggProject;
import oracle.ogg.domain.OggSolution;

/**
 * Every member is static, so the repository flags, the cached instance, the NavSql cache and the
 * label-node flag are shared by all callers in the JVM.
 */
public class NavigationService {

    /**
     * Re-read from the master repository on each verifyConditions call. It gates the
     * merge-conflict and VCS columns, both when NavSql builds its fragments and when rows are
     * converted.
     */
    private static boolean isVcsEnabled;

    /**
     * True only when a work repository is attached and its type is DESIGN. It alone gates the
     * missing-reference columns, and together with isVcsEnabled it gates the VCS columns for
     * classes that are not from the master repository.
     */
    private static boolean isDesignRepo;

    /**
     * Enumeration used for navigation SQL generation.
     *
     * The names listed as "value" correspond to the method names, of the form
     * getXQuery, called by reflection on the NavQueries classes for query
     * generation.
     */
    public enum NavQuery {
        /**
         * Each value is spliced into "get" + value + "Query", so CHILDREN resolves to
         * getChildrenQuery and USED_BY to getUsedByQuery on the NavQueries class found for the
         * child class. Renaming a value without renaming that method makes the lookup fail at run
         * time with an exception from reflection.
         */
        CHILDREN("Children"), HIERARCHY("Hierarchy"), USES("Uses"), USED_BY("UsedBy"), SHORTCUTS("Shortcuts"), POPULATED_BY(
                "PopulatedBy"), USED_TO_POPULATE("UsedToPopulate"), SCHEDULES("Schedules"), AS_SOURCE(
                        "AsSource"), AS_TARGET("AsTarget");

        private String methodName;

        private NavQuery(String methodName) {
            this.methodName = methodName;
        }

        private String getMethodName() {
            return methodName;
        }
    };

    /**
     * Enumeration used for generation of SQL for dynamic folders. The names
     * listed as "value" correspond to the method names called by reflection for
     * query generation, of the form getXQuery. The classes having dynamic child
     * folders are OdiUserFunction (group), OdiSession (agent, name, status,
     * user), and OdiLoadPlanInstanceRun (same 4 categories).
     */
    public enum DynamicFoldersQuery {
        /**
         * The class argument chooses which NavQueries class getDynamicFolders searches. For
         * example, SESSION_STATUSES resolves getSessionStatusesQuery on the NavQueries class found
         * for OdiSession, and LOAD_PLAN_USERS resolves getLoadPlanUsersQuery on the one found for
         * OdiLoadPlanInstanceRun.
         */
        USER_FUNCTION_GROUPS("UserFunctionGroups", OdiUserFunction.class), SESSION_AGENTS("SessionAgents",
                OdiSession.class), SESSION_NAMES("SessionNames", OdiSession.class), SESSION_STATUSES(
                        "SessionStatuses", OdiSession.class), SESSION_USERS("SessionUsers",
                                OdiSession.class), LOAD_PLAN_AGENTS("LoadPlanAgents",
                                        OdiLoadPlanInstanceRun.class), LOAD_PLAN_NAMES("LoadPlanNames",
                                                OdiLoadPlanInstanceRun.class), LOAD_PLAN_STATUSES("LoadPlanStatuses",
                                                        OdiLoadPlanInstanceRun.class), LOAD_PLAN_USERS("LoadPlanUsers",
                                                                OdiLoadPlanInstanceRun.class);

        private String methodName;

        private Class<? extends IRepositoryEntity> childClass;

        private DynamicFoldersQuery(String methodName,
                Class<? extends IRepositoryEntity> childClass) {
            this.methodName = methodName;
            this.childClass = childClass;
        }

        private String getMethodName() {
            return methodName;
        }

        private Class<? extends IRepositoryEntity> getChildClass() {
            return childClass;
        }
    };

    /**
     * Last instance passed to verifyConditions. When a different instance arrives, navSqlMap is
     * cleared, because the cached fragments embed I_OBJECTS values and repository flags taken
     * while the previous instance was current.
     */
    private static OdiInstance cachedOdiInstance = null;

    /**
     * Filled lazily by getNavSql, one entry per entity class. It is emptied only when
     * verifyConditions sees a new instance.
     */
    private static Map<Class<? extends IRepositoryEntity>, NavSql> navSqlMap = new HashMap<Class<? extends IRepositoryEntity>, NavSql>();

    /**
     * Returns the nodes of childClass reached from the parent by one NavQuery, limited to what the
     * current user may consult. Supervisors, and calls made while computing a label-node icon,
     * skip every check. Otherwise the method tries these in order: an all-instances grant, a grant
     * on the parent object (CHILDREN queries only), and finally a set of individually authorized
     * instances, which is passed down to restrict the query. An empty list can mean either that no
     * children exist or that none are authorized.
     */
    public static List<NavigationData> getChildData(OdiInstance odiInstance,
            Class<? extends IRepositoryEntity> parentClass, Serializable parentId,
            Class<? extends IRepositoryEntity> childClass, IOdiSearchCriteria criteria,
            NavQuery query) throws Exception {
        // This must come first. It asserts that parentClass and parentId are both null or both
        // set, and it refreshes the static flags that the query builders and the row conversion
        // read later.
        verifyConditions(odiInstance, parentClass, parentId);
        DwgConnectConnection pSecurityConnection = null;
        DwgConnectConnection pRepositoryConnection = null;
        try {
            // Both connections are opened just for this call and are released in the finally
            // block, whichever branch returns or throws.
            pSecurityConnection = DwgRepositoryConnectConnectionUtils
                    .doGetMasterDwgConnectConnection(odiInstance.getMasterRepository(), false);
            // With no work repository, the master connection also serves as the repository
            // connection, so both variables then refer to the same object.
            if (odiInstance.getWorkRepository() != null) {
                pRepositoryConnection = DwgRepositoryConnectConnectionUtils
                        .doGetWorkDwgConnectConnection(pSecurityConnection,
                                odiInstance.getWorkRepository(), false);
            } else {
                pRepositoryConnection = pSecurityConnection;
            }

            // These casts require the current authentication to be an InternalAuthentication whose
            // Dwg security manager is a DefaultDwgSecurityManager. Any other type raises
            // ClassCastException before any query runs.
            DefaultDwgSecurityManager sm = (DefaultDwgSecurityManager) ((InternalAuthentication) odiInstance
                    .getSecurityManager()
                    .getCurrentAuthentication()).getDwgSecurityManager();

            // The unique user name is also passed down so that the row conversion can mark nodes
            // locked by this same user.
            String userName = sm.getUniqueUserName();
            // usedForLabelNode is true only while labelNodeHasMergeConflicts calls back into this
            // method, so that path counts conflicts over every instance, whatever the user's
            // rights.
            if (sm.isSupervisor() || usedForLabelNode) {
                return getChildrenNavData(odiInstance, userName, parentClass, parentId, childClass,
                        criteria, query, null);
            } else {
                // Rights are checked against the Dwg class mapped from the child entity class, and
                // that class's SnpObject is looked up by its fully qualified name.
                Class<? extends DwgObject> dwgChildClass = OdiEntityClassToIObjects
                        .getSnpClassFromEntityClass(childClass);
                SnpObject pObject = SnpObject.getObjectByName(dwgChildClass.getName(),
                        pRepositoryConnection, pSecurityConnection, sm);
                boolean isAllInstanceAuthorized = false;
                // Under IDCS authentication the decision is all or nothing. An all-instances grant
                // returns the full list, anything less returns an empty list, and no parent-level
                // or per-instance fallback is tried.
                if (sm.getOdiInstance().getSecurityManager().isUsingIDCSAuthentication()) {
                    isAllInstanceAuthorized = ServiceUtils.allInstancesAuthorizedForConsultForIDCS(
                            pObject, pRepositoryConnection, pSecurityConnection, sm);
                    if (isAllInstanceAuthorized) {
                        return getChildrenNavData(odiInstance, userName, parentClass, parentId,
                                childClass, criteria, query, null);
                    } else {
                        return new ArrayList<NavigationData>();
                    }
                } else {
                    // Non-IDCS path: an all-instances grant returns the unfiltered list at once.
                    // Otherwise the parent-level and per-instance checks below follow, in that
                    // order.
                    isAllInstanceAuthorized = ServiceUtils.allInstancesAuthorizedForConsult(pObject,
                            pRepositoryConnection, pSecurityConnection, sm);
                    if (isAllInstanceAuthorized) {
                        return getChildrenNavData(odiInstance, userName, parentClass, parentId,
                                childClass, criteria, query, null);
                    } else {
                        // Only a CHILDREN query under a concrete parent can be unlocked by a right
                        // on the parent. For example, a consult grant for the child class on one
                        // specific folder lists all of that folder's children of that class
                        // without per-instance filtering.
                        if (parentClass != null && query.equals(NavQuery.CHILDREN)) {
                            // The parent is loaded through the static getObjectByIdent of its Dwg
                            // class, with parameters built from parentId, because the method-level
                            // check needs the parent's global id.
                            SnpsParam[] params = getSnpsParamsForId(parentClass, parentId);
                            Class<? extends DwgObject> dwgParentClass = OdiEntityClassToIObjects
                                    .getSnpClassFromEntityClass(parentClass);
                            Method meth = dwgParentClass.getMethod("getObjectByIdent",
                                    SnpsParam[].class, DwgConnectConnection.class,
                                    DwgConnectConnection.class, DwgSecurityManager.class);
                            DwgObject parentObj = (DwgObject) meth.invoke(null, params,
                                    pRepositoryConnection, pSecurityConnection, sm);
                            String parentGUID = parentObj.getGlobalId();
                            // Asks whether "consult" is authorized on this particular parent
                            // instance for the child class name. A null result, or an unauthorized
                            // one, falls through to the per-instance check.
                            SnpMethod method = sm.getMethodByObject(pRepositoryConnection,
                                    pSecurityConnection, "consult", dwgParentClass.getName(),
                                    parentGUID, params, dwgChildClass.getName());
                            if (null != method && method.isAuthorized()) {
                                return getChildrenNavData(odiInstance, userName, parentClass,
                                        parentId, childClass, criteria, query, null);
                            }
                        }
                        // Collects the identifiers of the child instances the user may consult.
                        // The set becomes the last argument of the NavQueries getXQuery method.
                        Set<String> authorizedInstances = ServiceUtils
                                .getAuthorizedInstancesForConsult(pObject, pSecurityConnection,
                                        pRepositoryConnection, sm);
                        // An empty set returns an empty list without running any navigation query.
                        if (authorizedInstances.size() > 0) {
                            return getChildrenNavData(odiInstance, userName, parentClass, parentId,
                                    childClass, criteria, query, authorizedInstances);
                        } else {
                            return new ArrayList<NavigationData>();
                        }
                    }
                }

            }
        } finally {
            // Disconnecting in finally releases the connections on normal return, on early return
            // from any branch, and on exceptions from reflection or security calls.
            if (pSecurityConnection != null) {
                pSecurityConnection.getConnectConnection().disconnect();
            }
            if (pRepositoryConnection != null) {
                pRepositoryConnection.getConnectConnection().disconnect();
            }

        }
    }

    /**
     * Native query that returns 1 when at least one merge-object row exists for the bound
     * I_OBJECTS value and either matches the conflict predicate (CONFLICT_IND and
     * MERGE_STATUS/MERGE_ACTION combinations) or has a positive CHILD_CONFLICT_CNT, and returns 0
     * otherwise. The %s placeholder receives the master or work merge table name.
     */
    private static String labelSql = " select (case when count(*) > 0 then 1 else 0 end) from %s "
            + "where (CONFLICT_IND = 'C' and (MERGE_STATUS = 'I' or (MERGE_STATUS = 'D' and MERGE_ACTION is null) OR (MERGE_STATUS = 'A' AND MERGE_ACTION is null)) or CHILD_CONFLICT_CNT > 0) and I_OBJECTS = ?";

    /**
     * Appended when a parent is given. Bind 2 is the parent id and bind 3 is the parent's
     * I_OBJECTS value, in that order, matching the setParameter calls in
     * labelNodeHasMergeConflicts.
     */
    private static String parentConditions = " and PARENT_I_INSTANCE = ? and PARENT_I_OBJECTS = ?";

    /**
     * Used for root-level label nodes. It adds no bind parameters, so only bind 1 is set.
     */
    private static String noParentConditions = " and PARENT_I_INSTANCE is null and PARENT_I_OBJECTS is null";

    /**
     * Set true only inside the slow path of labelNodeHasMergeConflicts and reset in its finally
     * block. While it is set, getChildData skips authorization, NavSql hands out merge-only
     * fragments, and the row conversion skips change, lock, memo, missing-reference, VCS-versioned
     * and marker data.
     */
    private static boolean usedForLabelNode = false;

    /**
     * This method executes similar queries as getChildData to determine
     * whether or not a merge conflict occurs, to display the label node icon.
     * It is implemented differently to stop after finding the first merge
     * conflict.
     *
     * @param odiInstance ODI instance
     * @param parentClass label node parent class
     * @param parentId label node parent id
     * @param childClass label node class
     * @param criteria optional filter condition
     * @return whether the label node has a merge conflict
     */
    public static boolean labelNodeHasMergeConflicts(OdiInstance odiInstance,
            Class<? extends IRepositoryEntity> parentClass, Serializable parentId,
            Class<? extends IRepositoryEntity> childClass, IOdiSearchCriteria criteria) {
        // Refreshes isVcsEnabled and isDesignRepo, which the test just below reads, and checks
        // that parentClass and parentId are paired.
        verifyConditions(odiInstance, parentClass, parentId);

        // Without VCS, or for a work-repository class outside a design repository, no conflict
        // icon can apply, so false is returned without touching the database.
        if (isVcsEnabled && (ServiceUtils.isFromMasterRepository(childClass) || isDesignRepo)) {
            // Throws IllegalArgumentException when the class maps to an I_OBJECTS value of 0. This
            // happens before any query, for both child and parent.
            Long iObjects = getIObjectFromRepositoryEntityClass(childClass);
            Long parentIObject = null;
            if (parentClass != null) {
                parentIObject = getIObjectFromRepositoryEntityClass(parentClass);
            }

            Query query = null;
            JpaOdiEntityManager em = null;
            if (criteria != null || hasRootNavClass(childClass)
                    || childClass.equals(OdiProcedure.class)) {
                /**
                 * No optimization if filtering is needed, if the nav query
                 * class belongs to an ancestor of the child class, or for
                 * procedures.
                 */
                usedForLabelNode = true;
                // Slow path: runs the full CHILDREN query through getChildData with merge-only
                // columns and returns as soon as one node reports a conflict on itself or on a
                // child.
                try {
                    List<NavigationData> navDataList = getChildData(odiInstance, parentClass,
                            parentId, childClass, criteria, NavQuery.CHILDREN);

                    // Every returned node must implement IVcsNavData. The first node that does not
                    // aborts the scan with a RuntimeException, even if a later node has a
                    // conflict.
                    for (NavigationData navData : navDataList) {
                        if (navData instanceof IVcsNavData) {
                            IVcsNavData mergeData = (IVcsNavData) navData;
                            if (mergeData.hasChildMergeConflict()
                                    || mergeData.hasMergeConflict()) {
                                return true;
                            }
                        } else {
                            throw new RuntimeException(
                                    childClass.getSimpleName() + " could not have merge conflicts icon.");
                        }
                    }
                    // An empty child list, or a list with no flagged node, gives false.
                    return false;
                } catch (Exception e) {
                    // Checked exceptions from reflection, security and SQL are wrapped unchecked,
                    // so the method declares no checked exceptions. The RuntimeException thrown
                    // just above is wrapped a second time.
                    throw new RuntimeException(e);
                } finally {
                    // Reset even when an exception is thrown. Left set, it would make every later
                    // getChildData call skip authorization and return reduced node data.
                    usedForLabelNode = false;
                }
            } else {
                try {
                    // Fast path: a single COUNT-style query on the merge-object table, bypassing
                    // NavQueries, NavSql and authorization entirely.
                    em = (JpaOdiEntityManager) odiInstance.createEntityManager();
                    StringBuilder sqlStr = new StringBuilder();
                    // Master-repository classes read SNP_MERGE_OBJECT and others read
                    // SNP_MERGE_OBJECT_W. The same test chooses the session further down, so the
                    // table and the session always agree.
                    if (ServiceUtils.isFromMasterRepository(childClass)) {
                        sqlStr.append(String.format(labelSql, "SNP_MERGE_OBJECT"));
                    } else {
                        sqlStr.append(String.format(labelSql, "SNP_MERGE_OBJECT_W"));
                    }

                    if (parentClass != null) {
                        sqlStr.append(parentConditions);
                    } else {
                        sqlStr.append(noParentConditions);
                    }

                    // Positional binds: bind 1 is the child I_OBJECTS value. With a parent, bind 2
                    // is parentId and bind 3 is the parent's I_OBJECTS value, following the order
                    // of the text appended from parentConditions.
                    query = em.createNativeQuery(sqlStr.toString());
                    query.setParameter(1, iObjects);
                    if (parentClass != null) {
                        query.setParameter(2, parentId);
                        query.setParameter(3, parentIObject);
                    }
                    // Runs the native query on the master or work session, matching the table
                    // chosen above.
                    if (ServiceUtils.isFromMasterRepository(childClass)) {
                        ServiceUtils.setMasterSession(query);
                    } else {
                        ServiceUtils.setWorkSession(query);
                    }

                    ServiceUtils.setJDBCFetchSize(query);
                    // The CASE yields 0 or 1, in whatever numeric type the driver returns, and
                    // getBoolean maps any nonzero number to true.
                    return getBoolean(query.getSingleResult());

                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    if (em != null) {
                        // The entity manager is closed whether the query succeeds or throws.
                        em.close();
                    }
                }
            }

        } else {
            return false;
        }
    }

    /**
     * Returns true when the NavQueries class that findClass resolves is inherited from an ancestor
     * of childClass. This is detected only by a simple-name prefix: for child OdiIKM, a resolved
     * class whose simple name does not begin with "OdiIKM" counts as an ancestor's. A class whose
     * name merely starts with the child's name counts as the child's own.
     */
    private static boolean hasRootNavClass(Class<? extends IRepositoryEntity> childClass) {
        Class<?> childQueryClass = ServiceUtils.findClass(childClass,
                "oracle.odi.core.service.navigation", "NavQueries");
        /**
         * The nav query class found may belong to an ancestor of the child
         * class rather than to the child class itself.
         */
        if (childQueryClass.getSimpleName().startsWith(childClass.getSimpleName())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shared precondition and state refresh, run before any query. It asserts that parentClass and
     * parentId are both null or both non-null, and re-reads the VCS and design-repository flags
     * from this instance. When the instance differs from the cached one by equals, it clears the
     * NavSql cache and gives the new instance to ServiceUtils. NavSql instances built later read
     * these flags, so the order matters.
     */
    private static void verifyConditions(OdiInstance odiInstance,
            Class<? extends IRepositoryEntity> parentClass, Serializable parentId) {
        Assert.isTrue((parentClass != null) == (parentId != null));
        isVcsEnabled = odiInstance.getMasterRepository().isVcsEnabled();
        isDesignRepo = odiInstance.getWorkRepository() != null
                && odiInstance.getWorkRepository().getType().equals(WorkRepository.WorkType.DESIGN);

        if (!odiInstance.equals(cachedOdiInstance)) {
            navSqlMap.clear();
            cachedOdiInstance = odiInstance;
            ServiceUtils.setOdiInstance(odiInstance);
        }
    }

    /**
     * Cache lookup keyed by class alone. The pk argument is used only the first time a class is
     * seen; a later call with a different pk still gets the fragments built with the first pk,
     * until verifyConditions clears the cache.
     */
    static NavSql getNavSql(Class<? extends IRepositoryEntity> clazz, String pk) {
        if (!navSqlMap.containsKey(clazz)) {
            navSqlMap.put(clazz, new NavSql(clazz, pk));
        }
        return navSqlMap.get(clazz);
    }

    /**
     * Builds the grouping folders shown under a parent, such as sessions grouped by status or user
     * functions grouped by group. It calls the enum's getXQuery on the NavQueries class for the
     * enum's child class and maps each row to a DynamicFolder. Unlike getChildData, it neither
     * calls verifyConditions nor checks authorization.
     */
    public static List<DynamicFolder> getDynamicFolders(OdiInstance odiInstance,
            Serializable parentId, IOdiSearchCriteria criteria, DynamicFoldersQuery dynamicFoldersQuery)
            throws Exception {
        Query query = null;
        List<DynamicFolder> results = new ArrayList<DynamicFolder>();
        JpaOdiEntityManager em = null;
        try {
            em = (JpaOdiEntityManager) odiInstance.createEntityManager();

            // Determine the query class from the enum's child class
            Class<?> dynamicFoldersQueryClass = ServiceUtils.findClass(dynamicFoldersQuery.getChildClass(),
                    "oracle.odi.core.service.navigation", "NavQueries");

            // The builder must be a static method, invoked with a null target, taking exactly
            // (JpaOdiEntityManager, Serializable, IOdiSearchCriteria). getMethodFromHierarchy also
            // finds it on a superclass of the query class.
            Method getDynamicFoldersQuery = SnpsTools.getMethodFromHierarchy(
                    dynamicFoldersQueryClass, "get" + dynamicFoldersQuery.getMethodName() + "Query",
                    new Class<?>[] {JpaOdiEntityManager.class, Serializable.class,
                            IOdiSearchCriteria.class });
            // The parentId and the criteria are passed through unchanged, so a null criteria
            // reaches the builder as null.
            query = (Query) getDynamicFoldersQuery.invoke(null, em, parentId, criteria);

            ServiceUtils.setJDBCFetchSize(query);
            // Here the master/work session is chosen from the query class, whereas
            // getChildrenNavData chooses it from the child entity class.
            if (ServiceUtils.isFromMasterRepository(dynamicFoldersQueryClass)) {
                ServiceUtils.setMasterSession(query);
            } else {
                ServiceUtils.setWorkSession(query);
            }

            // Parse result of query
            List<Object[]> resultList = query.getResultList();
            // The row width decides the meaning: three columns give name, a middle value and a
            // count, while two columns give name and count. The count is read from the last
            // position through Number, so any numeric column type works.
            for (Object[] result : resultList) {
                DynamicFolder df = new DynamicFolder();
                df.name = (String) result[0];

                // In a three-column row, the middle value is a merge-conflict flag for
                // USER_FUNCTION_GROUPS and a second name for every other kind. For example, the
                // user-function row ("Grp", 1, 4) gives a folder flagged as conflicting with count
                // 4, while the session row ("AGENT1", "HOST", 7) sets name2 to "HOST" and count to
                // 7.
                if (result.length == 3) {
                    if (dynamicFoldersQuery.equals(DynamicFoldersQuery.USER_FUNCTION_GROUPS)) {
                        df.labelNodeHasMergeConflict = getBoolean(((Number) result[1]).intValue());
                    } else {
                        df.name2 = (String) result[1];
                    }

                    df.count = ((Number) result[2]).intValue();
                } else {
                    df.count = ((Number) result[1]).intValue();
                }
                results.add(df);
            }

        } catch (Exception e) {
            // The stack trace is printed and the same exception is rethrown, so callers still
            // receive the original failure, and the finally block still closes the entity manager.
            e.printStackTrace();
            throw e;

        } finally {
            // Close connection
            if (em != null) {
                em.close();
            }
        }
        return results;
    }

    /**
     * Resolves the NavQueries class for childClass and calls its static get<Query>Query with (em,
     * parentClass, parentId, childClass, criteria, authorizedInstances). It runs the resulting
     * native query and converts the rows, using the column names returned by that class's
     * getSelectList. A null authorizedInstances means no per-instance restriction was requested.
     */
    private static List<NavigationData> getChildrenNavData(OdiInstance odiInstance, String userName,
            Class<? extends IRepositoryEntity> parentClass, Serializable parentId,
            Class<? extends IRepositoryEntity> childClass, IOdiSearchCriteria criteria,
            NavQuery navQuery, Set<String> authorizedInstances) throws Exception {
        Query query = null;
        List<NavigationData> results = null;
        JpaOdiEntityManager em = null;
        // Fetch navigation data with native query
        try {
            em = (JpaOdiEntityManager) odiInstance.createEntityManager();

            Class<?> childQueryClass = ServiceUtils.findClass(childClass,
                    "oracle.odi.core.service.navigation", "NavQueries");

            // The parameter types must match exactly: entity manager, parent class, parent id,
            // child class, criteria, and instance set. A NavQueries class may inherit the method
            // from a superclass.
            Method getChildQuery = SnpsTools.getMethodFromHierarchy(childQueryClass,
                    "get" + navQuery.getMethodName() + "Query",
                    new Class<?>[] {JpaOdiEntityManager.class, Class.class, Serializable.class,
                            Class.class, IOdiSearchCriteria.class, Set.class });
            query = (Query) getChildQuery.invoke(null, em, parentClass, parentId, childClass,
                    criteria, authorizedInstances);
            // A builder returns null when the relation cannot have rows. An empty list is then
            // returned without executing anything.
            if (query == null) {
                return new ArrayList<NavigationData>();
            }
            ServiceUtils.setJDBCFetchSize(query);

            // The session is chosen from the child entity class, so children always come from the
            // repository that owns their class.
            if (ServiceUtils.isFromMasterRepository(childClass)) {
                ServiceUtils.setMasterSession(query);
            } else {
                ServiceUtils.setWorkSession(query);
            }
            List<Object[]> resultList = query.getResultList();

            // Convert query result from List<Object[]> to List<NavigationData>

            Method getSelectList = SnpsTools.getMethodFromHierarchy(childQueryClass, "getSelectList",
                    new Class<?>[] {});
            // getSelectList must name the columns in exactly the order of the query's SELECT,
            // because the conversion turns each name into an array index. Any column that a
            // NavData interface reads must appear in this list.
            List<String> selectList = (List<String>) getSelectList.invoke(null);
            results = getNavigationDataArrayFromResultList(odiInstance, userName, childClass,
                    resultList, selectList);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Close connection
            if (em != null) {
                em.close();
            }
        }

        return results;
    }

    /**
     * Resolves the NavData class for an entity class the same way the NavQueries class is
     * resolved. Both NavSql and the row conversion act on the interfaces this class implements.
     */
    private static Class<?> getNavDataClass(Class<? extends IRepositoryEntity> childClass) {
        return ServiceUtils.findClass(childClass, "oracle.odi.core.service.navigation", "NavData");
    }

    /**
     * Folds rows into nodes. Consecutive rows with the same id become one NavData, because the
     * marker joins repeat a node once per marker. Basic and type-specific fields come from the
     * first row of each id, while marker and KM-template fields are read on every row. Equal ids
     * must arrive adjacent; an id that reappears after a different id produces a second node.
     */
    private static List<NavigationData> getNavigationDataArrayFromResultList(OdiInstance odiInstance,
            String userName, Class<? extends IRepositoryEntity> childClass, List<Object[]> resultList,
            List<String> selectList) throws SQLException, InstantiationException,
                    IllegalAccessException, IllegalArgumentException, InvocationTargetException,
                    NoSuchMethodException, SecurityException, ClassNotFoundException {
        // results list contains all child containers for this query. However,
        // there is a new navigation data object for each id (which may be
        // repeated for multiple states, markers, etc.).
        List<NavigationData> results = new ArrayList<NavigationData>();
        NavigationData navData = null;
        Serializable id = null;
        Number iState = 0;

        // Map from column name to result
        Map<String, Integer> selectMap = new HashMap<String, Integer>();
        // Maps each column name to its array index. For example, the select list [ID, NAME,
        // CHANGED] maps CHANGED to 2, so result[2] is read for it. If a needed name is missing,
        // get returns null, and unboxing that null throws NullPointerException.
        int i = 0;
        for (String column : selectList) {
            selectMap.put(column, i++);
        }

        // Get nav data class and constructor
        Class<?> navDataClass = getNavDataClass(childClass);
        // The NavData class must declare a no-argument constructor. A new instance is created each
        // time the id changes.
        Constructor<NavigationData> navDataConstructor = (Constructor<NavigationData>) navDataClass
                .getDeclaredConstructor();

        for (Object[] result : resultList) {
            boolean newNavData = false;
            // The first row always starts a node.
            if (navData == null) {
                navData = navDataConstructor.newInstance();
                newNavData = true;
            }

            // Determine ID
            if (navData instanceof ICompositeIdNavDataHelper) {
                // A composite-id NavData assembles its own key from several columns of the row.
                // All other NavData classes use the single ID column.
                id = ((ICompositeIdNavDataHelper) navData).getCompositeId(result, selectMap);
            } else {
                id = (Serializable) result[selectMap.get("ID")];
            }
            // Ids are compared with equals against the id of the current node. For example, ids 5,
            // 5, 7 produce two nodes: the third row starts the second one, and the second row only
            // adds marker or template data to the first.
            if (!newNavData && !navData.getInternalId().equals(id)) {
                // New container node
                navData = navDataConstructor.newInstance();
                newNavData = true;
            }
            // Everything inside this block runs only on the first row of each node, so these
            // fields must not vary across that node's repeated rows.
            if (newNavData) {
                results.add(navData);
                // Set basic data
                navData.setInternalId(id);
                navData.setName((String) result[selectMap.get("NAME")]);

                // Do not fetch these information when calculating label node icon
                if (!usedForLabelNode) {
                    if (navData instanceof IChangeNavData) {
                        ((IChangeNavData) navData)
                                .setChanged((String) result[selectMap.get("CHANGED")]);
                    }
                    // The lock flag accepts a number or a string through getBoolean. The
                    // locked-by-current-user flag compares LOCK_USER with the unique user name, so
                    // a null LOCK_USER gives false without failing.
                    if (navData instanceof ILockNavData) {
                        ((ILockNavData) navData)
                                .setLocked(getBoolean(result[selectMap.get("LOCKED")]));
                        ((ILockNavData) navData).setLockedByCurrentUser(
                                userName.equals((String) result[selectMap.get("LOCK_USER")]));
                    }
                    if (navData instanceof IMemoNavData) {
                        ((IMemoNavData) navData).setHasMemo(getBoolean(result[selectMap.get("MEMO")]));
                    }
                    // These columns exist only when NavSql added them, which also requires a
                    // design repository, so the same isDesignRepo test guards reading them.
                    if (navData instanceof IMissingReferenceNavData && isDesignRepo) {
                        ((IMissingReferenceNavData) navData).setHasDirectMissingRef(
                                getBoolean(result[selectMap.get("DIRECT_MISSING_REF")]));
                        ((IMissingReferenceNavData) navData).setHasIndirectMissingRef(
                                getBoolean(result[selectMap.get("INDIRECT_MISSING_REF")]));
                    }
                }
                if (navData instanceof IScenarioNavData) {
                    ((IScenarioNavData) navData).setScenarioVersion((String) result[selectMap.get("VERSION")]);
                }
                // A count column read as a boolean: any nonzero count marks the node as encrypted.
                if (navData instanceof IEncryptedInDesNavData) {
                    ((IEncryptedInDesNavData) navData)
                            .setEncryptedInDes(getBoolean(result[selectMap.get("DES_ENCRYPT_COUNT")]));
                }
                if (navData instanceof IShortcutNavData) {
                    IShortcutNavData shortcutNavData = (IShortcutNavData) navData;
                    shortcutNavData.setShortcut(getBoolean(result[selectMap.get("SHORTCUT")]));
                    shortcutNavData.setBaseId((Number) result[selectMap.get("BASE_ID")]);
                    shortcutNavData.setBaseName((String) result[selectMap.get("BASE_NAME")]);
                }
                // The data-store type is set through a cast to OdiDataStoreNavData, so any class
                // implementing IDataStoreNavData must be an OdiDataStoreNavData. The same kind of
                // concrete cast applies below for models, conditions, references, sessions, step
                // and task logs, load plan runs and OGG mappings.
                if (navData instanceof IDataStoreNavData) {
                    IDataStoreNavData dataStoreNavData = (IDataStoreNavData) navData;
                    dataStoreNavData.setJournalized(getBoolean(result[selectMap.get("JOURNALIZED")]));
                    dataStoreNavData
                            .setResourceName((String) result[selectMap.get("RESOURCE_NAME")]);
                    // IND_SHOW is inverted: a null, "0" or 0 value hides the data store.
                    dataStoreNavData.setHidden(!getBoolean(result[selectMap.get("IND_SHOW")]));
                    dataStoreNavData.setDataService(getBoolean(result[selectMap.get("IND_WS")]));
                    ((OdiDataStoreNavData) dataStoreNavData).setDataStoreType(odiInstance,
                            (String) result[selectMap.get("TABLE_TYPE")]);
                }
                if (navData instanceof IModelNavData) {
                    ((OdiModelNavData) navData).setJournalizingMethod(
                            (String) result[selectMap.get("IND_JRN_METHOD")]);
                }
                if (navData instanceof IMarkerTypeNavData) {
                    ((IMarkerTypeNavData) navData).setIconResource((String) result[selectMap.get("ICON_RES")]);
                }
                // OdiSchedule
                if (navData instanceof IScheduleNavData) {
                    ((IScheduleNavData) navData).setContext((String) result[selectMap.get("CONTEXT")]);
                    ((IScheduleNavData) navData).setStatus((String) result[selectMap.get("STATUS")]);
                    ((IScheduleNavData) navData).setAgent((String) result[selectMap.get("AGENT")]);
                }
                // OdiScenarioReport
                if (navData instanceof IScenarioReportNavData) {
                    ((IScenarioReportNavData) navData)
                            .setBeginDate((Timestamp) result[selectMap.get("BEGIN_DATE")]);
                    ((IScenarioReportNavData) navData).setContext((String) result[selectMap.get("CONTEXT")]);
                    ((IScenarioReportNavData) navData).setAgent((String) result[selectMap.get("AGENT")]);
                    ((IScenarioReportNavData) navData).setStatus((String) result[selectMap.get("STATUS")]);
                }
                // OdiStepReport
                if (navData instanceof IStepReportNavData) {
                    ((IStepReportNavData) navData)
                            .setBeginDate((Timestamp) result[selectMap.get("BEGIN_DATE")]);
                    ((IStepReportNavData) navData).setStatus((String) result[selectMap.get("STATUS")]);
                }
                // OdiCondition
                if (navData instanceof IConditionNavData) {
                    ((OdiConditionNavData) navData)
                            .setConditionType((String) result[selectMap.get("COND_TYPE")]);
                }
                // OdiProcedure
                if (navData instanceof IProcedureNavData) {
                    // KM_DEFAULT, IS_SEEDED and IND_IS_HIDDEN count as true only when they equal
                    // the string "1"; null or any other value is false.
                    String isDefaultKM = (String) result[selectMap.get("KM_DEFAULT")];
                    ((IProcedureNavData) navData)
                            .setDefaultKM(isDefaultKM != null && isDefaultKM.equals("1"));
                    String isSeededKM = (String) result[selectMap.get("IS_SEEDED")];
                    ((IProcedureNavData) navData)
                            .setSeededKM(isSeededKM != null && isSeededKM.equals("1"));
                    // The 11g flag is true when COMP_TYPE is null or empty. The same column is
                    // then stored as the component type, so both values come from one read.
                    String is11gKM = (String) result[selectMap.get("COMP_TYPE")];
                    ((IProcedureNavData) navData).set11gKM(is11gKM == null || is11gKM.isEmpty());
                    String isHidden = (String) result[selectMap.get("IND_IS_HIDDEN")];
                    ((IProcedureNavData) navData).setHidden(isHidden != null && isHidden.equals("1"));
                    String comptype = (String) result[selectMap.get("COMP_TYPE")];
                    ((IProcedureNavData) navData).setCompType(comptype);
                    String procType = (String) result[selectMap.get("PROC_TYPE")];
                    ((IProcedureNavData) navData).setProcType(procType);
                    String trtType = (String) result[selectMap.get("TRT_TYPE")];
                    ((IProcedureNavData) navData).setTrtType(trtType);

                    // A hidden beta node is removed from results right after being added. navData
                    // still refers to it, so later rows with the same id keep updating an object
                    // that is no longer in the list.
                    if (((IProcedureNavData) navData).isHiddenBetaNode()) {
                        results.remove(navData);
                    }
                }
                if (navData instanceof IStepNavData) {
                    ((IStepNavData) navData).setStepType((String) result[selectMap.get("STEP_TYPE")]);
                    ((IStepNavData) navData).setCommand((String) result[selectMap.get("FULL_TEXT")]);
                    ((IStepNavData) navData).setCrossRef(getBoolean(result[selectMap.get("CROSS_REF")]));
                }
                // OdiColumn
                if (navData instanceof IColumnNavData) {
                    ((IColumnNavData) navData)
                            .setDataTypeCode((String) result[selectMap.get("DATATYPE_CODE")]);
                    ((IColumnNavData) navData)
                            .setTechnologyCode((String) result[selectMap.get("TECHNOLOGY_CODE")]);
                    ((IColumnNavData) navData)
                            .setShortDescription((String) result[selectMap.get("SHORT_DESC")]);
                }
                // Names are read from QUALIFIED_NAME1, QUALIFIED_NAME2 and so on, until the select
                // list has no next index. Null values are skipped, so columns ("A", null, "C")
                // yield [A, C].
                if (navData instanceof IQualifyingNamesNavData) {
                    List<String> qualifyingNames = ((IQualifyingNamesNavData) navData)
                            .getQualifyingNames();
                    // At least QUALIFIED_NAME1 must be in the select list; without it the class is
                    // rejected with IllegalArgumentException on its first row.
                    if (selectMap.get("QUALIFIED_NAME1") == null) {
                        throw new IllegalArgumentException(
                                "This NavData should have at least one qualified name!");
                    }
                    int count = 1;
                    while (selectMap.get("QUALIFIED_NAME" + count) != null) {
                        String name = (String) result[selectMap.get("QUALIFIED_NAME" + count)];
                        if (name != null) {
                            qualifyingNames.add(name);
                        }
                        count++;
                    }
                }
                if (navData instanceof IReferenceNavData) {
                    ((OdiReferenceNavData) navData).setReferenceDirection(
                            (String) result[selectMap.get("REF_DIRECTION")]);
                    ((OdiReferenceNavData) navData).setReferenceType(odiInstance,
                            (String) result[selectMap.get("REF_TYPE")]);
                    ((IReferenceNavData) navData).setTableName((String) result[selectMap.get("TABLE_NAME")]);
                }
                if (navData instanceof ISessionNavData) {
                    ((ISessionNavData) navData)
                            .setBeginDate((Timestamp) result[selectMap.get("BEGIN_DATE")]);
                    ((OdiSessionNavData) navData).setStatus(odiInstance,
                            (String) result[selectMap.get("STATUS")]);
                }
                if (navData instanceof ISessionStepLogNavData) {
                    ((ISessionStepLogNavData) navData).setStepId((Number) result[selectMap.get("NNO")]);
                    ((ISessionStepLogNavData) navData)
                            .setBeginDate((Timestamp) result[selectMap.get("BEGIN_DATE")]);
                    ((OdiSessionStepLogNavData) navData).setStatus(odiInstance,
                            (String) result[selectMap.get("STATUS")]);
                }
                if (navData instanceof ILoadPlanInstanceRunNavData) {
                    ((ILoadPlanInstanceRunNavData) navData)
                            .setLpInstId((Number) result[selectMap.get("I_LP_INST")]);
                    ((ILoadPlanInstanceRunNavData) navData).setRunCount((Number) result[selectMap.get("NB_RUN")]);
                    ((ILoadPlanInstanceRunNavData) navData)
                            .setBeginDate((Timestamp) result[selectMap.get("BEGIN_DATE")]);
                    ((OdiLoadPlanInstanceRunNavData) navData).setStatus(odiInstance,
                            (String) result[selectMap.get("STATUS")]);
                }
                if (navData instanceof ISessionTaskLogNavData) {
                    ((ISessionTaskLogNavData) navData)
                            .setScenTaskId((Number) result[selectMap.get("SCEN_TASK_NO")]);
                    ((OdiSessionTaskLogNavData) navData).setStatus(odiInstance,
                            (String) result[selectMap.get("STATUS")]);
                    ((OdiSessionTaskLogNavData) navData).setTaskType(odiInstance,
                            (String) result[selectMap.get("TASK_TYPE")]);
                }
                if (navData instanceof IPhysicalSchemaNavData) {
                    ((IPhysicalSchemaNavData) navData)
                            .setDefault(getBoolean(result[selectMap.get("IS_DEFAULT")]));
                }
                if (navData instanceof IContextNavData) {
                    ((IContextNavData) navData).setDefault(getBoolean(result[selectMap.get("IS_DEFAULT")]));
                }
                // The conflict flags are read under the same conditions NavSql used when it added
                // the VCS columns. In label-node mode, the merge-only select list supplies exactly
                // these two columns.
                if (navData instanceof IVcsNavData && isVcsEnabled
                        && (ServiceUtils.isFromMasterRepository(childClass) || isDesignRepo)) {
                    ((IVcsNavData) navData).setHasMergeConflict(
                            getBoolean(result[selectMap.get("MERGE_CONFLICT")]));
                    ((IVcsNavData) navData).setHasChildMergeConflict(
                            getBoolean(result[selectMap.get("CHILD_MERGE_CONFLICT")]));

                    // Do not fetch this information when calculating label node icon
                    if (!usedForLabelNode) {
                        ((IVcsNavData) navData).setVcsVersioned(
                                getBoolean(result[selectMap.get("VCS_VERSIONED")]));
                    }
                }
                if (navData instanceof IOggMappingNavData) {
                    ((OggMappingNavData) navData).setOggMappingType(
                            (String) result[selectMap.get("TYPE")]);
                }
            }

            // The rest of the query results are markers iff this data implements the marker interface and not calculate label node icon,
            // and the state is not null (more states does not imply multiple markers necessarily!)
            if (!usedForLabelNode && navData instanceof IMarkerNavData) {
                // Runs on every row, including the first row of a node, and each row with a
                // non-null I_STATE adds one marker. For example, a node joined to two markers
                // arrives as two rows and ends with two MarkerNavData entries, while a node with
                // no marker arrives as one row with null I_STATE and gets none.
                List<MarkerNavData> markers = ((IMarkerNavData) navData).getMarkerNavData();
                iState = (Number) result[selectMap.get("I_STATE")];
                // continue also skips the KM template block below for this row, so template fields
                // are set only from rows that carry a marker, or from all rows when the node is
                // not a marker holder.
                if (iState == null) {
                    continue;
                }

                boolean inUse = getBoolean(result[selectMap.get("IN_USE")]);
                MarkerNavData markerData = new MarkerNavData();
                markers.add(markerData);
                markerData.setTreeDisplay((String) result[selectMap.get("TREE_DISPLAY")]);
                markerData.setMarkerTypeId(iState);
                markerData.setInUse(inUse);
                markerData.setIconResource((String) result[selectMap.get("ICON_RES")]);
                markerData.setTooltip(getBoolean(result[selectMap.get("SHOW_DESC")]));
                markerData.setMarkerGroupId((Number) result[selectMap.get("I_GRP_STATE")]);
                markerData.setMarkerId((Number) result[selectMap.get("I_OBJ_STATE")]);
                markerData.setMarkerName((String) result[selectMap.get("STATE_NAME")]);
                markerData.setMultiState(getBoolean(result[selectMap.get("IND_MULTI_STATES")]));
            }
            // Read on every row of the node, so the values from the node's last row are the ones
            // that remain.
            if (navData instanceof IKMTemplateNavData) {
                ((IKMTemplateNavData) navData).setLanguage((String) result[selectMap.get("LANGUAGE")]);
                ((IKMTemplateNavData) navData).setTechnology((String) result[selectMap.get("TECHNOLOGY")]);
                ((IKMTemplateNavData) navData).setSeeded(getBoolean(result[selectMap.get("SEEDED")]));
            }
        }

        return results;
    }

    /**
     * Null is false. A string is true unless it is exactly "0", so "", "N" and "1" are all true.
     * Anything else is cast to Number and is true when its int value is nonzero, so 0.5 gives
     * false and a non-numeric object throws ClassCastException.
     */
    private static boolean getBoolean(Object result) {
        if (result == null) {
            return false;
        } else if (result instanceof String) {
            return !((String) result).equals("0");
        } else {
            return (((Number) result).intValue() != 0);
        }
    }

    /**
     * Same as the three-argument form with isFirstCondition false, so the fragment is prefixed
     * with " and".
     */
    static String getINListFromSerilizableList(String varName,
            Set<? extends Serializable> instances) {
        return getINListFromSerilizableList(varName, instances, false);
    }

    /**
     * Prefixes " and" unless this is the first condition of a WHERE clause, then appends the
     * IN-list fragment that ServiceUtils builds from varName and the instance set.
     */
    static String getINListFromSerilizableList(String varName,
            Set<? extends Serializable> instances, boolean isFirstCondition) {
        StringBuffer sb = new StringBuffer();
        if (!isFirstCondition) {
            sb.append(" and");
        }
        sb.append(ServiceUtils.getINListFromSerilizableList(varName, instances));
        return sb.toString();

    }

    /**
     * Integer, BigInteger and BigDecimal become NUMERIC parameters, with the last two narrowed to
     * long, so BigDecimal 12.7 becomes 12. String becomes VARCHAR. Every other type, Long
     * included, throws IllegalArgumentException, and a null id throws NullPointerException while
     * the message is being built.
     */
    private static SnpsParam convertFromSerializable(Serializable id) {
        if (id instanceof Integer) {
            return new SnpsParam((Integer) id, Types.NUMERIC);
        } else if (id instanceof BigInteger) {
            BigInteger bi = (BigInteger) id;
            return new SnpsParam(Long.valueOf(bi.longValue()), Types.NUMERIC);
        } else if (id instanceof BigDecimal) {
            BigDecimal bd = (BigDecimal) id;
            return new SnpsParam(Long.valueOf(bd.longValue()), Types.NUMERIC);
        } else if (id instanceof String) {
            return new SnpsParam((String) id, Types.VARCHAR);
        }
        throw new IllegalArgumentException("No such type for ID: " + id.getClass());
    }

    /**
     * Builds the identifier parameters for the static getObjectByIdent of the entity's Dwg class;
     * getIdentifierColumns supplies the column names. A Number id gives one parameter named with
     * the whole string. An array id gives one parameter per element, named by position from the
     * comma-separated list. For example, columns "I_A, I_B" and id {3, "x"} give I_A=3 NUMERIC and
     * I_B='x' VARCHAR. The array must not be longer than the name list.
     */
    public static SnpsParam[] getSnpsParamsForId(Class<? extends IRepositoryEntity> sdkClass,
            Serializable id) throws SecurityException, NoSuchMethodException, IllegalAccessException,
                    IllegalArgumentException, InvocationTargetException {
        Class<? extends DwgObject> snpClass = OdiEntityClassToIObjects
                .getSnpClassFromEntityClass(sdkClass);

        Method getIdentifierColumns = SnpsTools.getMethodFromHierarchy(snpClass,
                "getIdentifierColumns", new Class<?>[] {});
        String identifiers = (String) getIdentifierColumns.invoke(null);
        SnpsParam[] params = null;
        if (id instanceof Number) {
            params = new SnpsParam[1];
            params[0] = convertFromSerializable(id);
            params[0].setName(identifiers);
        } else if (id instanceof Serializable[]) {
            // Composite id: one parameter per identifier column
            Serializable[] ids = (Serializable[]) id;
            params = new SnpsParam[ids.length];
            String[] idNames = identifiers.split(",");
            for (int i = 0; i < ids.length; i++) {
                params[i] = convertFromSerializable(ids[i]);
                params[i].setName(idNames[i].trim());
            }
        } else {
            throw new IllegalArgumentException(
                    "Cannot convert id for SDK class: " + sdkClass);
        }
        return params;
    }

    /**
     * Returns the Snp object associated with an id and sdk class.
     */
    public static DwgObject getObjectById(OdiInstance odiInstance,
            Class<? extends IRepositoryEntity> sdkClass, Serializable id)
                    throws NoSuchMethodException, SecurityException, InstantiationException,
                    IllegalAccessException, IllegalArgumentException, InvocationTargetException,
                    SQLException {
        // The parameters are built before any connection opens, so a bad id type fails without
        // opening connections.
        SnpsParam[] params = getSnpsParamsForId(sdkClass, id);
        Class<? extends DwgObject> snpClass = OdiEntityClassToIObjects
                .getSnpClassFromEntityClass(sdkClass);
        Method getObjectByIdent = snpClass.getMethod("getObjectByIdent", SnpsParam[].class,
                DwgConnectConnection.class, DwgConnectConnection.class, DwgSecurityManager.class);
        DwgConnectConnection pSecurityConnection = null;
        DwgConnectConnection pRepositoryConnection = null;
        // Uses the same casts as getChildData, so the current authentication must be an internal
        // one backed by the default Dwg security manager.
        DefaultDwgSecurityManager sm = (DefaultDwgSecurityManager) ((InternalAuthentication) odiInstance
                .getSecurityManager().getCurrentAuthentication()).getDwgSecurityManager();
        try {
            pSecurityConnection = DwgRepositoryConnectConnectionUtils
                    .doGetMasterDwgConnectConnection(odiInstance.getMasterRepository(), false);
            // Without a work repository, null is passed as the repository connection, whereas
            // getChildData reuses the master connection in that case. Both connections are
            // disconnected in finally.
            WorkRepository workRep = odiInstance.getWorkRepository();
            if (workRep == null) {
                pRepositoryConnection = null;
            } else {
                pRepositoryConnection = DwgRepositoryConnectConnectionUtils
                        .doGetWorkDwgConnectConnection(pSecurityConnection, workRep, false);
            }

            return (DwgObject) getObjectByIdent.invoke(null, params, pRepositoryConnection,
                    pSecurityConnection, sm);
        } finally {
            if (pSecurityConnection != null) {
                pSecurityConnection.getConnectConnection().disconnect();
            }
            if (pRepositoryConnection != null) {
                pRepositoryConnection.getConnectConnection().disconnect();
            }

        }
    }

    /**
     * Reads the static relation table. A null parentClass addresses root-level relations. An
     * unregistered parent throws IllegalArgumentException, and a registered parent with no entry
     * for the query yields null.
     */
    public static Set<Class<? extends IRepositoryEntity>> getChildTypesForParentAndQuery(
            Class<? extends IRepositoryEntity> parentClass, NavQuery query) {
        return NavigationQueryRelationFactory.getChildTypesForParentAndQuery(parentClass, query);
    }

    /**
     * Any class whose I_OBJECTS value is 0 is rejected with IllegalArgumentException, which keeps
     * a 0 from reaching SQL as an object type.
     */
    private static Long getIObjectFromRepositoryEntityClass(Class<? extends IRepositoryEntity> entityClass) {
        Long iObject = OdiEntityClassToIObjects.getIObjects(entityClass);
        if (iObject.intValue() == 0) {
            throw new IllegalArgumentException(
                    "No I_OBJECT value for class " + entityClass.getSimpleName());
        }
        return iObject;
    }

    /**
     * Per-entity-class SQL fragments added to the base navigation query: extra SELECT columns,
     * left outer joins to the marker, memo, lock, merge/VCS and missing-reference tables, and
     * extra ORDER BY terms. Each is chosen by the interfaces implemented by the class's NavData.
     * They are built once in the constructor and cached in navSqlMap, and the getters swap in
     * merge-only fragments while usedForLabelNode is set.
     */
    static class NavSql {

        /**
         * Column aliases in the same order as SQL_SELECT_MARKER. Each optional name list must
         * mirror its SELECT fragment so that the row conversion's name-to-index lookups hit the
         * right column.
         */
        private static final List<String> markerList = new ArrayList<String>();

        private static final List<String> lockList;

        private static final List<String> mergeList;

        private static final List<String> vcsList;

        private static final List<String> missingRefList;

        private static final String SQL_SELECT_CHANGED = ", t.IND_CHANGE as CHANGED ";

        /**
         * GRP_ORDER_DISP and STATE_ORDER are never read by the row conversion; they are selected
         * for use by SQL_ORDER_MARKER.
         */
        private static final String SQL_SELECT_MARKER = ", g.TREE_DISPLAY, m.I_STATE, m.ICON_RES, m.SHOW_DESC, g.I_GRP_STATE, mi.I_OBJ_STATE, m.STATE_NAME, m.IN_USE, g.IND_MULTI_STATES, g.GRP_ORDER_DISP, m.STATE_ORDER ";

        private static final String SQL_SELECT_MEMO = ", (case when mo.I_TXT_MEMO is null then '0' else '1' end) as MEMO ";

        private static final String SQL_SELECT_LOCK = ", (case when l.I_INSTANCE is null then 0 else 1 end) as LOCKED, l.USER_NAME as LOCK_USER ";

        /**
         * The same conflict predicate as labelSql, evaluated per row on the joined sdm alias. It
         * produces exactly the two columns in mergeList.
         */
        private static final String SQL_SELECT_MERGE = ", (case when (sdm.CONFLICT_IND = 'C' and (sdm.MERGE_STATUS = 'I' or (sdm.MERGE_STATUS = 'D' and sdm.MERGE_ACTION is null) or (sdm.MERGE_STATUS = 'A' and sdm.MERGE_ACTION is null))) then 1 else 0 end) as MERGE_CONFLICT, (case when sdm.CHILD_CONFLICT_CNT > 0 then 1 else 0 end) as CHILD_MERGE_CONFLICT ";

        /**
         * SQL_SELECT_MERGE plus VCS_VERSIONED, which is 1 when a row exists in the joined version
         * table.
         */
        private static final String SQL_SELECT_VCS = ", (case when (sdm.CONFLICT_IND = 'C' and (sdm.MERGE_STATUS = 'I' or (sdm.MERGE_STATUS = 'D' and sdm.MERGE_ACTION is null) or (sdm.MERGE_STATUS = 'A' and sdm.MERGE_ACTION is null))) then 1 else 0 end) as MERGE_CONFLICT, (case when sdm.CHILD_CONFLICT_CNT > 0 then 1 else 0 end) as CHILD_MERGE_CONFLICT , (case when vcs.I_INSTANCE is null then 0 else 1 end) as VCS_VERSIONED ";

        /**
         * DIRECT_MISSING_REF is '1' when either a SNP_MISSING_REF row for the node's GLOBAL_ID or
         * a direct SNP_INDIRECT_MREF row joins; INDIRECT_MISSING_REF is '1' when an indirect row
         * joins.
         */
        private static final String SQL_SELECT_MISSING_REF = ", (case when (direct1.GLOBAL_ID is null and direct2.I_INSTANCE is null) then '0' else '1' end) as DIRECT_MISSING_REF, (case when indirect.I_INSTANCE is null then '0' else '1' end) as INDIRECT_MISSING_REF ";

        /**
         * Formatted with the entity's key column and its I_OBJECTS value. Only rows with a null
         * I_TXT_MEMO count as markers, while SQL_JOIN_MEMO takes the non-null ones, so one table
         * feeds both joins without overlap.
         */
        private static final String SQL_JOIN_MARKER = " left outer join SNP_OBJ_STATE mi on (t.%s = mi.I_INSTANCE and mi.I_OBJECT = %d and mi.I_TXT_MEMO is null) left outer join SNP_STATE2 m on (mi.I_STATE = m.I_STATE) left outer join SNP_GRP_STATE g on (m.I_GRP_STATE = g.I_GRP_STATE) ";

        /**
         * A node with several memo rows would repeat once per row, which the row conversion folds
         * because the ids stay adjacent.
         */
        private static final String SQL_JOIN_MEMO = " left outer join SNP_OBJ_STATE mo ON (t.%s = mo.I_INSTANCE and mo.I_OBJECT = %d and mo.I_TXT_MEMO is not null) ";

        private static final String SQL_JOIN_LOCK = " LEFT OUTER JOIN SNP_LOCKED_OBJECT l ON (t.%s = l.I_INSTANCE and l.I_OBJECT = %d) ";

        /**
         * Formatted with the table name, the key column and I_OBJECTS. The join condition itself
         * keeps only conflict rows, so a node without a conflict gets null sdm columns and both
         * CASEs yield 0.
         */
        private static final String SQL_JOIN_MERGE = " left outer join %s sdm on (t.%s = sdm.I_INSTANCE and sdm.I_OBJECTS = %d and (sdm.CONFLICT_IND = 'C' and (sdm.MERGE_STATUS = 'I' or (sdm.MERGE_STATUS = 'D' and sdm.MERGE_ACTION is null) or (sdm.MERGE_STATUS = 'A' and sdm.MERGE_ACTION is null))  or sdm.CHILD_CONFLICT_CNT > 0)) ";

        /**
         * Takes six format arguments: merge table, key column and I_OBJECTS, then version table,
         * key column and I_OBJECTS.
         */
        private static final String SQL_JOIN_VCS = " left outer join %s sdm on (t.%s = sdm.I_INSTANCE and sdm.I_OBJECTS = %d and (sdm.CONFLICT_IND = 'C' and (sdm.MERGE_STATUS = 'I' or (sdm.MERGE_STATUS = 'D' and sdm.MERGE_ACTION is null) or (sdm.MERGE_STATUS = 'A' and sdm.MERGE_ACTION is null))  or sdm.CHILD_CONFLICT_CNT > 0)) "
                + " left outer join %s vcs on (t.%s = vcs.I_INSTANCE and vcs.I_OBJECTS = %d) ";

        /**
         * Takes five format arguments: I_OBJECTS, key column, I_OBJECTS, key column, I_OBJECTS.
         * The first join matches on t.GLOBAL_ID, so the entity table must have that column.
         */
        private static final String SQL_JOIN_MISSING_REF = " left outer join SNP_MISSING_REF direct1 on "
                + "(t.GLOBAL_ID = direct1.SOURCE_GUID and direct1.SOURCE_IOBJECTS = %d) "
                + "left outer join SNP_INDIRECT_MREF direct2 on (t.%s = direct2.I_INSTANCE and direct2.I_OBJECTS = %d and direct2.IND_DIRECT = 1) "
                + "left outer join SNP_INDIRECT_MREF indirect on (t.%s = indirect.I_INSTANCE and indirect.I_OBJECTS = %d and indirect.IND_DIRECT = 0) ";

        /**
         * An inner join with its own WHERE clause, used to list nodes carrying one marker type.
         * The I_STATE bind is left for the query that appends it.
         */
        private static final String SQL_JOIN_USEDBY_MARKERTYPE = " join SNP_OBJ_STATE sos"
                + " on (t.%s = sos.I_INSTANCE and sos.I_OBJECT = %d and sos.I_TXT_MEMO is null)"
                + " where sos.I_STATE = ? ";

        /**
         * Appended after NAME, ID, so that a node's marker rows stay together and come out with
         * tree-display markers first, then in group and state display order.
         */
        private static final String SQL_ORDER_MARKER = ", TREE_DISPLAY DESC, GRP_ORDER_DISP, I_GRP_STATE, STATE_ORDER ";

        static {
            markerList.add("TREE_DISPLAY");
            markerList.add("I_STATE");
            markerList.add("ICON_RES");
            markerList.add("SHOW_DESC");
            markerList.add("I_GRP_STATE");
            markerList.add("I_OBJ_STATE");
            markerList.add("STATE_NAME");
            markerList.add("IN_USE");
            markerList.add("IND_MULTI_STATES");
            markerList.add("GRP_ORDER_DISP");
            markerList.add("STATE_ORDER");

            lockList = new ArrayList<String>();
            lockList.add("LOCKED");
            lockList.add("LOCK_USER");

            mergeList = new ArrayList<String>();
            mergeList.add("MERGE_CONFLICT");
            mergeList.add("CHILD_MERGE_CONFLICT");

            vcsList = new ArrayList<String>();
            vcsList.addAll(mergeList);
            vcsList.add("VCS_VERSIONED");

            missingRefList = new ArrayList<String>();
            missingRefList.add("DIRECT_MISSING_REF");
            missingRefList.add("INDIRECT_MISSING_REF");
        }

        private Class<? extends IRepositoryEntity> entityClass = null;

        private String pk = null;

        /**
         * Resolved in the constructor, so an entity without an I_OBJECTS mapping fails NavSql
         * creation with IllegalArgumentException.
         */
        private Long iObject = null;

        /**
         * Optional SQL fragments, built once per entity class from the
         * "NavData" interfaces its navigation data class implements, so that
         * the NavQueries classes can stay simple.
         */
        private String optionalSqlSelect = null;

        private String optionalSqlJoin = null;

        /**
         * Stays null for classes whose NavData does not hold markers.
         */
        private String sqlJoinUsedByMarkerType = null;

        private String optionalSqlOrder = null;

        /**
         * Names of the columns selected by the optional SQL fragments.
         */
        private List<String> optionalSelectList;

        /**
         * Private: instances are created only through getNavSql, which caches them.
         */
        private NavSql(Class<? extends IRepositoryEntity> entityClass, String pk) {
            this.entityClass = entityClass;
            this.pk = pk;
            iObject = getIObjectFromRepositoryEntityClass(entityClass);
            optionalSelectList = new ArrayList<String>();
            constructSqls();
        }

        /**
         * Base ORDER BY terms, and the whole ordering in label-node mode. Ordering by NAME then ID
         * keeps rows with equal ids adjacent, which the row conversion needs.
         */
        private String defaultOrderBy = " NAME, ID";

        /**
         * Appends fragments in a fixed order (change, marker, memo, lock, VCS, missing-ref) and,
         * step for step, the matching column names to optionalSelectList. The two must stay
         * parallel, because rows are read by name through the select list.
         */
        private void constructSqls() {
            Class<?> clazz = getNavDataClass(entityClass);
            StringBuilder select = new StringBuilder();
            StringBuilder join = new StringBuilder();
            StringBuilder orderBy = new StringBuilder(defaultOrderBy);
            if (IChangeNavData.class.isAssignableFrom(clazz)) {
                select.append(SQL_SELECT_CHANGED);
                optionalSelectList.add("CHANGED");
            }
            if (IMarkerNavData.class.isAssignableFrom(clazz)) {
                select.append(SQL_SELECT_MARKER);
                join.append(String.format(SQL_JOIN_MARKER, pk, iObject));
                orderBy.append(SQL_ORDER_MARKER);
                optionalSelectList.addAll(markerList);

                sqlJoinUsedByMarkerType = String.format(SQL_JOIN_USEDBY_MARKERTYPE, pk, iObject);
            }
            if (IMemoNavData.class.isAssignableFrom(clazz)) {
                select.append(SQL_SELECT_MEMO);
                join.append(String.format(SQL_JOIN_MEMO, pk, iObject));
                optionalSelectList.add("MEMO");
            }
            if (ILockNavData.class.isAssignableFrom(clazz)) {
                select.append(SQL_SELECT_LOCK);
                join.append(String.format(SQL_JOIN_LOCK, pk, iObject));
                optionalSelectList.addAll(lockList);
            }
            // Uses the static flags current at construction time. A flag change on the same
            // instance takes effect only after the cache is cleared.
            if (IVcsNavData.class.isAssignableFrom(clazz) && NavigationService.isVcsEnabled
                    && (ServiceUtils.isFromMasterRepository(entityClass) || isDesignRepo)) {
                select.append(SQL_SELECT_VCS);
                if (ServiceUtils.isFromMasterRepository(entityClass)) {
                    join.append(
                            String.format(SQL_JOIN_VCS, "SNP_MERGE_OBJECT", pk, iObject, "SNP_VCS_VERSION", pk, iObject));
                } else {
                    join.append(String.format(SQL_JOIN_VCS, "SNP_MERGE_OBJECT_W", pk, iObject,
                            "SNP_VCS_VERSION_W", pk, iObject));
                }
                optionalSelectList.addAll(vcsList);
            }
            // Requires a design repository, matching the guard the row conversion uses before
            // reading these two columns.
            if (IMissingReferenceNavData.class.isAssignableFrom(clazz) && isDesignRepo) {
                select.append(SQL_SELECT_MISSING_REF);
                join.append(String.format(SQL_JOIN_MISSING_REF, iObject, pk, iObject, pk, iObject));
                optionalSelectList.addAll(missingRefList);
            }

            this.optionalSqlSelect = select.toString();
            this.optionalSqlJoin = join.toString();
            this.optionalSqlOrder = orderBy.toString();
        }

        /**
         * In label-node mode every class gets only the merge-conflict columns, whatever interfaces
         * it implements.
         */
        String getOptionalSqlSelect() {
            if (usedForLabelNode) {
                return SQL_SELECT_MERGE;
            }
            return optionalSqlSelect;
        }

        /**
         * The label-node join uses only the merge table, matching SQL_SELECT_MERGE; the
         * version-table join is left out.
         */
        String getOptionalSqlJoin() {
            if (usedForLabelNode) {
                if (ServiceUtils.isFromMasterRepository(entityClass)) {
                    return String.format(SQL_JOIN_MERGE, "SNP_MERGE_OBJECT", pk, iObject);
                } else {
                    return String.format(SQL_JOIN_MERGE, "SNP_MERGE_OBJECT_W", pk, iObject);
                }
            }
            return optionalSqlJoin;
        }

        /**
         * Label-node mode drops the marker ordering, since no marker columns are selected.
         */
        String getOptionalSqlOrder() {
            if (usedForLabelNode) {
                return defaultOrderBy;
            }
            return optionalSqlOrder;
        }

        /**
         * Returns an empty string rather than null in label-node mode, so concatenating it adds
         * nothing.
         */
        String getSqlJoinUsedByMarkerType() {
            if (usedForLabelNode) {
                return "";
            }
            return sqlJoinUsedByMarkerType;
        }

        /**
         * Returns the shared static mergeList in label-node mode, so callers must not modify the
         * returned list.
         */
        List<String> getOptionalSelectList() {
            if (usedForLabelNode) {
                return mergeList;
            }
            return optionalSelectList;
        }
    }

    /**
     * Static class for child data query relations.
     */
    static class NavigationQueryRelationFactory {

        // Map parent class to child queries and classes
        private static Map<Class<? extends IRepositoryEntity>, Map<NavQuery, Set<Class<? extends IRepositoryEntity>>>> queryRelationMap = new HashMap<Class<? extends IRepositoryEntity>, Map<NavQuery, Set<Class<? extends IRepositoryEntity>>>>();

        /**
         * Returns a new array on each call. These procedure-like classes are registered together
         * in several relations below.
         */
        private static Class<? extends IRepositoryEntity>[] getOdiProcedureClasses() {
            return new Class[] { OdiUserProcedure.class, OdiCKM.class, OdiIKM.class,
                    OdiLKM.class, OdiJKM.class, OdiRKM.class, OdiXKM.class,
                    ComponentKM.class };
        }

        private static Class<? extends IRepositoryEntity>[] getMapRootContainerClasses() {
            return new Class[] { Mapping.class, ReusableMapping.class };
        }

        private static Class<? extends IRepositoryEntity>[] getVarSeqAndUserFuncClasses() {
            return new Class[] { OdiVariable.class, OdiSequence.class, OdiUserFunction.class };
        }

        static {
            // The table is filled once, when the class loads. The OGG-view flag is read only then,
            // so the chosen branch lasts for the JVM's lifetime. A null parent key stands for the
            // root level; for example, (null, CHILDREN) includes OdiProject.
            if (!OdiInstance.useOGGView()) {
                // Navigation Child
                // Design Dependency
                addQueryRelation(null, NavQuery.CHILDREN, OdiProject.class);
                addQueryRelation(null, NavQuery.CHILDREN, OdiKMTemplate.class);
                // Arrays containing null register the same children both at the root and under
                // OdiProject.
                addQueryRelations(new Class[] { null, OdiProject.class }, NavQuery.CHILDREN,
                        getVarSeqAndUserFuncClasses());
                addQueryRelations(new Class[] { null, OdiProject.class }, NavQuery.CHILDREN,
                        OdiMarkerGroup.class);
                addQueryRelations(new Class[] { null, OdiProject.class }, NavQuery.CHILDREN,
                        new Class[] { OdiCKM.class, OdiIKM.class, OdiJKM.class, OdiLKM.class,
                                OdiRKM.class, OdiSKM.class });
                addQueryRelations(OdiFolder.class, NavQuery.CHILDREN, getMapRootContainerClasses());
                addQueryRelation(null, NavQuery.CHILDREN, ReusableMapping.class);
                addQueryRelations(OdiFolder.class, NavQuery.CHILDREN,
                        new Class[] { OdiUserProcedure.class, OdiPackage.class });
                addQueryRelation(OdiMarkerGroup.class, NavQuery.CHILDREN, OdiMarkerType.class);
                addQueryRelation(OdiPackage.class, NavQuery.CHILDREN, Step.class);
                addQueryRelations(new Class[] { OdiProject.class, OdiFolder.class }, NavQuery.CHILDREN,
                        OdiFolder.class);
                // Scenarios are registered as children of the procedures, variables, packages and
                // mappings they can be generated from.
                addQueryRelations(
                        new Class[] { OdiUserProcedure.class, OdiVariable.class, OdiPackage.class,
                                Mapping.class },
                        NavQuery.CHILDREN, OdiScenario.class);

                // Standard Shortcuts
                addQueryRelation(OdiPackage.class, NavQuery.SHORTCUTS, OdiPackage.class);
                // Each shortcut relation maps a class to itself, so the query returns shortcuts of
                // the same type as the parent.
                addQueryRelation(OdiUserProcedure.class, NavQuery.SHORTCUTS, OdiUserProcedure.class);
                addQueryRelation(Mapping.class, NavQuery.SHORTCUTS, Mapping.class);
                addQueryRelation(ReusableMapping.class, NavQuery.SHORTCUTS, ReusableMapping.class);

                // Uses
                addQueryRelations(
                        new Class[] { OdiCKM.class, OdiIKM.class, OdiJKM.class, OdiLKM.class,
                                OdiRKM.class, OdiSKM.class },
                        NavQuery.USES, OdiKMTemplate.class);
                addQueryRelations(new Class[] { OdiCKM.class, OdiIKM.class, OdiLKM.class, OdiXKM.class },
                        NavQuery.USES, AbstractComponentKM.class);
                addQueryRelations(getMapRootContainerClasses(), NavQuery.USES, ReusableMapping.class);

                // Used By
                addQueryRelations(OdiKMTemplate.class, NavQuery.USED_BY, getOdiProcedureClasses());
                // Registers OdiLoadPlan under USED_BY for packages, mappings, procedures and
                // variables.
                addQueryRelations(new Class[] { OdiPackage.class, Mapping.class,
                        OdiUserProcedure.class, OdiVariable.class }, NavQuery.USED_BY,
                        OdiLoadPlan.class);
                addQueryRelations(ReusableMapping.class, NavQuery.USED_BY, getMapRootContainerClasses());
                addQueryRelations(getVarSeqAndUserFuncClasses(), NavQuery.USED_BY,
                        getMapRootContainerClasses());
                addQueryRelation(Mapping.class, NavQuery.USED_BY, OdiPackage.class);
                addQueryRelations(getOdiProcedureClasses(), NavQuery.USED_BY, OdiPackage.class);
                addQueryRelations(new Class[] { OdiCKM.class, OdiIKM.class, OdiLKM.class, OdiXKM.class },
                        NavQuery.USED_BY, AbstractComponentKM.class);
                addQueryRelations(getVarSeqAndUserFuncClasses(), NavQuery.USED_BY,
                        getVarSeqAndUserFuncClasses());
                addQueryRelations(new Class[] { OdiSequence.class, OdiVariable.class }, NavQuery.USED_BY,
                        Step.class);
                addQueryRelations(getVarSeqAndUserFuncClasses(), NavQuery.USED_BY,
                        getOdiProcedureClasses());
                addQueryRelations(getVarSeqAndUserFuncClasses(), NavQuery.USED_BY, OdiCondition.class);
                addQueryRelations(getVarSeqAndUserFuncClasses(), NavQuery.USED_BY, OdiFilter.class);
                addQueryRelations(getVarSeqAndUserFuncClasses(), NavQuery.USED_BY, OdiReference.class);
                addQueryRelations(getVarSeqAndUserFuncClasses(), NavQuery.USED_BY, ProcedureOption.class);
                addQueryRelations(new Class[] { OdiSequence.class, OdiVariable.class }, NavQuery.USED_BY,
                        OverridenOption.class);
                addQueryRelations(getVarSeqAndUserFuncClasses(), NavQuery.USED_BY, Property.class);
                addQueryRelations(
                        new Class[] { OdiRKM.class, OdiCKM.class, OdiJKM.class, OdiSKM.class },
                        NavQuery.USED_BY, OdiModel.class);
                addQueryRelations(
                        new Class[] { OdiLKM.class, OdiCKM.class, OdiIKM.class, ComponentKM.class },
                        NavQuery.USED_BY, Mapping.class);
                addQueryRelations(new Class[] { OdiSequence.class, OdiUserFunction.class },
                        NavQuery.USED_BY, getMapRootContainerClasses());
                addQueryRelations(OdiMarkerType.class, NavQuery.USED_BY, getMapRootContainerClasses());
                addQueryRelations(OdiMarkerType.class, NavQuery.USED_BY, getOdiProcedureClasses());
                addQueryRelation(OdiMarkerType.class, NavQuery.USED_BY, OdiSKM.class);
                addQueryRelations(OdiMarkerType.class, NavQuery.USED_BY, getVarSeqAndUserFuncClasses());
                addQueryRelations(OdiMarkerType.class, NavQuery.USED_BY,
                        new Class[] { OdiProject.class, OdiFolder.class, OdiPackage.class });
                addQueryRelations(OdiMarkerType.class, NavQuery.USED_BY,
                        new Class[] { OdiModelFolder.class, OdiModel.class, OdiDiagramInfo.class,
                                OdiDataStore.class });
                addQueryRelations(OdiMarkerType.class, NavQuery.USED_BY,
                        new Class[] { OdiColumn.class, OdiKey.class, OdiReference.class,
                                OdiFilter.class, OdiCondition.class });
                addQueryRelation(OdiDimension.class, NavQuery.USED_BY, OdiCube.class);
                addQueryRelations(OdiDimension.class, NavQuery.USED_BY, getMapRootContainerClasses());
                addQueryRelations(OdiCube.class, NavQuery.USED_BY, getMapRootContainerClasses());

                // Model & Data Dependency
                addQueryRelations(new Class[] { OdiModelFolder.class, null }, NavQuery.CHILDREN,
                        new Class[] { OdiModelFolder.class, OdiModel.class });
                addQueryRelations(new Class[] { OdiModel.class, OdiSubModel.class }, NavQuery.CHILDREN,
                        new Class[] { OdiSubModel.class, OdiDiagramInfo.class, OdiDataStore.class });
                addQueryRelations(OdiDataStore.class, NavQuery.CHILDREN,
                        new Class[] { OdiColumn.class, OdiKey.class, OdiReference.class,
                                OdiFilter.class, OdiCondition.class });
                // HIERARCHY is registered for models, sub-models and data stores, with data stores
                // as the only child type.
                addQueryRelations(new Class[] { OdiModel.class, OdiSubModel.class, OdiDataStore.class },
                        NavQuery.HIERARCHY, OdiDataStore.class);
                // USED_TO_POPULATE and POPULATED_BY both go from data store to data store, one per
                // direction of data flow.
                addQueryRelation(OdiDataStore.class, NavQuery.USED_TO_POPULATE, OdiDataStore.class);
                addQueryRelation(OdiDataStore.class, NavQuery.POPULATED_BY, OdiDataStore.class);

                // Data Flow Dependency
                addQueryRelations(OdiDataStore.class, NavQuery.USED_BY, getMapRootContainerClasses());
                addQueryRelations(new Class[] { OdiDataStore.class, OdiModel.class }, NavQuery.USED_BY,
                        OdiPackage.class);
                addQueryRelation(OdiDataStore.class, NavQuery.SHORTCUTS, OdiDataStore.class);

                // Map Lineage
                addQueryRelations(OdiColumn.class, NavQuery.AS_SOURCE, getMapRootContainerClasses());
                // Column lineage is registered in both directions, towards mappings and reusable
                // mappings.
                addQueryRelations(OdiColumn.class, NavQuery.AS_TARGET, getMapRootContainerClasses());

                // Scenario
                addQueryRelations(new Class[] { OdiScenarioFolder.class, null }, NavQuery.CHILDREN,
                        new Class[] { OdiScenarioFolder.class, OdiScenario.class, OdiLoadPlan.class });
                // Scenario variables and reports hang under a scenario, and step reports in turn
                // under a report.
                addQueryRelations(OdiScenario.class, NavQuery.CHILDREN,
                        new Class[] { OdiScenarioVariable.class, OdiScenarioReport.class });
                addQueryRelation(OdiScenarioReport.class, NavQuery.CHILDREN, OdiStepReport.class);
                addQueryRelations(new Class[] { OdiScenario.class, OdiLoadPlan.class }, NavQuery.CHILDREN,
                        OdiSchedule.class);
                addQueryRelation(OdiScenario.class, NavQuery.USED_BY, OdiLoadPlan.class);
                addQueryRelation(OdiScenario.class, NavQuery.USED_BY, Step.class);

                // Operator
                addQueryRelations(new Class[] { null, OdiSessionFolder.class }, NavQuery.CHILDREN,
                        new Class[] { OdiSession.class, OdiLoadPlanInstanceRun.class });
                // Session folders sit at the root next to sessions and load plan runs, which are
                // also registered under each folder.
                addQueryRelation(null, NavQuery.CHILDREN, OdiSessionFolder.class);
                addQueryRelations(OdiSession.class, NavQuery.CHILDREN,
                        new Class[] { OdiSession.class, OdiSessionBlueprintVariable.class,
                                OdiSessionStepLog.class });
                addQueryRelations(new Class[] { OdiSessionStepLog.class, OdiSessionTaskLog.class },
                        NavQuery.CHILDREN, OdiSessionTaskLog.class);
                // SCHEDULES lists logical agents at the root, and scenarios and load plans both at
                // the root and under an agent.
                addQueryRelation(null, NavQuery.SCHEDULES, OdiLogicalAgent.class);
                addQueryRelations(new Class[] { null, OdiLogicalAgent.class }, NavQuery.SCHEDULES,
                        new Class[] { OdiScenario.class, OdiLoadPlan.class });

                // Physical Data Dependency
                addQueryRelation(null, NavQuery.CHILDREN, OdiTechnology.class);
                // Data servers, logical schemas, data types and index types are registered under
                // each technology.
                addQueryRelations(OdiTechnology.class, NavQuery.CHILDREN,
                        new Class[] { OdiDataServer.class, OdiLogicalSchema.class, OdiDataType.class,
                                OdiIndexType.class });
                addQueryRelation(OdiDataServer.class, NavQuery.CHILDREN, OdiPhysicalSchema.class);
                addQueryRelation(null, NavQuery.CHILDREN, OdiPhysicalAgent.class);
                addQueryRelation(null, NavQuery.CHILDREN, OdiLogicalAgent.class);
                addQueryRelation(null, NavQuery.CHILDREN, OdiEnterpriseScheduler.class);
                addQueryRelation(null, NavQuery.CHILDREN, OdiContext.class);
                addQueryRelation(null, NavQuery.CHILDREN, OdiLanguage.class);
                addQueryRelation(OdiLanguage.class, NavQuery.CHILDREN, OdiSubLanguage.class);
                addQueryRelation(OdiSubLanguage.class, NavQuery.CHILDREN, OdiLanguageElement.class);

                // Repositories
                addQueryRelation(null, NavQuery.CHILDREN, OdiMasterRepositoryInfo.class);
                // Repository information nodes are registered only at the root.
                addQueryRelation(null, NavQuery.CHILDREN, OdiWorkRepositoryInfo.class);
            } else {
                // Navigation Child
                // Design Dependency
                addQueryRelation(null, NavQuery.CHILDREN, OggProject.class);
                // In the OGG view, only OGG design objects and the model tree are registered, so
                // any other parent class makes getChildTypesForParentAndQuery throw.
                addQueryRelation(null, NavQuery.CHILDREN, OggFolder.class);
                addQueryRelation(null, NavQuery.CHILDREN, OggMapping.class);
                addQueryRelation(OggProject.class, NavQuery.CHILDREN, OggSolution.class);
                addQueryRelations(OggSolution.class, NavQuery.CHILDREN,
                        new Class[] { OggFolder.class, OggMapping.class, OggDeploymentProfile.class });
                addQueryRelations(OggFolder.class, NavQuery.CHILDREN,
                        new Class[] { OggFolder.class, OggMapping.class });

                // Model & Data Dependency
                addQueryRelations(new Class[] { OdiModelFolder.class, null }, NavQuery.CHILDREN,
                        new Class[] { OdiModelFolder.class, OdiModel.class });
                addQueryRelations(new Class[] { OdiModel.class, OdiSubModel.class }, NavQuery.CHILDREN,
                        new Class[] { OdiSubModel.class, OdiDiagramInfo.class, OdiDataStore.class });
                addQueryRelations(OdiDataStore.class, NavQuery.CHILDREN,
                        new Class[] { OdiColumn.class, OdiKey.class, OdiReference.class,
                                OdiFilter.class, OdiCondition.class });
            }
        }

        /**
         * Throws for an unregistered parent, and returns null rather than an empty set when the
         * parent exists but has no entry for the query. The returned set is the live internal set.
         */
        private static Set<Class<? extends IRepositoryEntity>> getChildTypesForParentAndQuery(
                Class<? extends IRepositoryEntity> parentClass, NavQuery query) {
            Map<NavQuery, Set<Class<? extends IRepositoryEntity>>> queryMap = queryRelationMap
                    .get(parentClass);
            if (queryMap == null) {
                throw new IllegalArgumentException("No such parent class: " + parentClass.getSimpleName());
            }
            return queryRelationMap.get(parentClass).get(query);
        }

        /**
         * Creates the per-parent map and the per-query set on first use. A repeated registration
         * has no effect, because children are kept in a HashSet.
         */
        private static void addQueryRelation(Class<? extends IRepositoryEntity> parentClass,
                NavQuery query, Class<? extends IRepositoryEntity> childClass) {
            Map<NavQuery, Set<Class<? extends IRepositoryEntity>>> queryMap = null;
            if (queryRelationMap.containsKey(parentClass)) {
                queryMap = queryRelationMap.get(parentClass);
            } else {
                queryMap = new HashMap<NavQuery, Set<Class<? extends IRepositoryEntity>>>();
                queryRelationMap.put(parentClass, queryMap);
            }
            Set<Class<? extends IRepositoryEntity>> childClasses = null;
            if (queryMap.containsKey(query)) {
                childClasses = queryMap.get(query);
            } else {
                childClasses = new HashSet<Class<? extends IRepositoryEntity>>();
                queryMap.put(query, childClasses);
            }
            childClasses.add(childClass);
        }

        /**
         * Registers one child under each parent in the array, including a null parent, which means
         * the root.
         */
        private static void addQueryRelations(Class<? extends IRepositoryEntity>[] parentClasses,
                NavQuery query, Class<? extends IRepositoryEntity> childClass) {
            for (Class<? extends IRepositoryEntity> clazz : parentClasses) {
                addQueryRelation(clazz, query, childClass);
            }
        }

        /**
         * Registers each child in the array under the one parent.
         */
        private static void addQueryRelations(Class<? extends IRepositoryEntity> parentClass,
                NavQuery query, Class<? extends IRepositoryEntity>[] childClasses) {
            for (Class<? extends IRepositoryEntity> clazz : childClasses) {
                addQueryRelation(parentClass, query, clazz);
            }
        }

        /**
         * Registers the cross product: every child under every parent. For example, two parents
         * and three children give six relations.
         */
        private static void addQueryRelations(Class<? extends IRepositoryEntity>[] parentClasses,
                NavQuery query, Class<? extends IRepositoryEntity>[] childClasses) {
            for (Class<? extends IRepositoryEntity> clazz : parentClasses) {
                addQueryRelations(clazz, query, childClasses);
            }
        }
    }

    /**
     * Package-level accessor for the flag last set by verifyConditions.
     */
    static boolean isDesignRepo() {
        return NavigationService.isDesignRepo;
    }

}
