/*
 * Turns a search request into a list of SearchData rows for the current user. It first settles on
 * a set of entity classes, taken either from a category and scope pair or given directly. For each
 * class it looks up a companion search class through ServiceUtils.findClass and calls that class's
 * static query builder and select-list methods by reflection. It then runs the JPA query, maps
 * each row to a SearchData object by column position, and drops rows the user may not consult.
 * Each entity class gets its own entity manager, which is closed when that class's search ends;
 * the results of all classes are joined into one list.
 */
package oracle.odi.core.service.search;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.security.DefaultDwgSecurityManager;
import com.torrorix.tools.core.SnpsTools;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.runtime.scenario.OdiScenarioSchedule;
import oracle.odi.domain.runtime.scenario.OdiScenarioVariable;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionFolder;
import oracle.odi.domain.runtime.session.OdiSessionVariable;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.OdiLanguageElement;

/**
 * This class identifies the scope of search and calls the search by
 * criteria method for the given scope.
 */
public class SearchService {

    /**
     * Only passed through to the query builder's getQueryByCriteria; nothing in this class
     * branches on it.
     */
    public enum DisplayContext {
        DESIGNER, OPERATOR, TOPOLOGY
    };

    /**
     * Lists the scopes each category allows, so getObjectTypesList can reject a scope that does
     * not belong to the chosen category.
     */
    public enum SearchCategory {
        DESIGNER
                (
                        new SearchScope[] {SearchScope.PROJECTS, SearchScope.METADATA,
                                SearchScope.DESIGNER_SCENARIOS, SearchScope.DESIGNER_ORGANISATION,
                                SearchScope.PROCEDUREKM, SearchScope.PACKAGES, SearchScope.DESIGNER_LOADPLANS}),

        OPERATOR
                (
                        new SearchScope[] {SearchScope.SESSIONS, SearchScope.OPERATOR_SCENARIOS,
                                SearchScope.OPERATOR_ORGANISATION,SearchScope.OPERATOR_LOADPLANS}),

        TOPOLOGY
                (
                        new SearchScope[] {SearchScope.TOPOLOGY, SearchScope.TECHNOLOGIES, SearchScope.ACTIONS,
                                SearchScope.LANGUAGES, SearchScope.VERSIONS});

        private SearchScope scopes[];

        private SearchCategory(SearchScope[] scopeArray) {
            scopes = scopeArray;
        }

        /**
         * Linear scan using equals. A null argument never matches and gives false, and
         * getObjectTypesList then throws IllegalArgumentException.
         */
        public boolean isValidScope(SearchScope pScopes) {
            for (SearchScope s : scopes) {
                if (s.equals(pScopes)) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Holds the scope of search.
     * 
     */
    public enum SearchScope {
        /**
         * Each constant carries the entity classes that one search in that scope runs over, one
         * query per class.
         */
        OPERATOR_SCENARIOS
                (
                        new Class[] {OdiScenarioFolder.class, OdiScenario.class,
                                OdiScenarioVariable.class, OdiScenarioSchedule.class}),
        OPERATOR_ORGANISATION
                (
                        new Class[] {OdiScenarioFolder.class, OdiSessionFolder.class}),
        OPERATOR_LOADPLANS
                (
                        new Class[] {OdiLoadPlan.class, OdiLoadPlanInstanceRun.class}),
        SESSIONS
                (
                        new Class[] {OdiSessionFolder.class, OdiSession.class, OdiSessionVariable.class}),
        PROJECTS
                (
                        new Class[] {OdiProject.class, OdiFolder.class, OdiPackage.class, Mapping.class,
                                OdiProcedure.class, OdiSequence.class, OdiVariable.class, OdiUserFunction.class}),
        METADATA
                (
                        new Class[] {OdiModelFolder.class, OdiModel.class, OdiSubModel.class, OdiDiagramInfo.class,
                                OdiDataStore.class, OdiKey.class, OdiReference.class, OdiColumn.class, OdiCondition.class}),
        DESIGNER_SCENARIOS 
        		(
        		        new Class[] {OdiScenario.class, OdiScenarioVariable.class,
                                OdiScenarioSchedule.class}),
        DESIGNER_ORGANISATION
                (
                        new Class[] {OdiProject.class, OdiModelFolder.class, OdiFolder.class, OdiFolder.class,
                                OdiSubModel.class, OdiScenarioFolder.class }),
        PROCEDUREKM
                (
                        new Class[] {OdiProcedure.class, OdiProcedureLine.class, ProcedureOption.class}),
        PACKAGES
                (
                        new Class[] {OdiPackage.class, Step.class}),
        DESIGNER_LOADPLANS
        		(
        				new Class[] {OdiLoadPlan.class}),
        TOPOLOGY
                (
                        new Class[] {OdiLogicalAgent.class, OdiLogicalSchema.class, OdiContext.class,
                                OdiPhysicalAgent.class, OdiDataServer.class, OdiPhysicalSchema.class}),
        TECHNOLOGIES
                (
                        new Class[] {OdiTechnology.class, OdiDataType.class}),
        /**
         * An empty class set means a search in this scope loops zero times and returns an empty
         * list without opening any entity manager.
         */
        ACTIONS
                (
                        new Class[] {}),
        LANGUAGES
                (
                        new Class[] {OdiLanguage.class, OdiLanguageElement.class}),
        VERSIONS
                (
                        new Class[] {});

        /**
         * getObjectType hands out this set itself, so a caller that changes it changes the scope
         * for every later search in the JVM.
         */
        private Set<Class<? extends IOdiEntity>> objectType;

        private SearchScope(Class<? extends IOdiEntity> objectClasses[]) {
            // A HashSet keeps no order and drops repeated classes, so each class is searched at
            // most once per call, in no fixed order.
            objectType = new HashSet<Class<? extends IOdiEntity>>(Arrays.asList(objectClasses));
        }

        public Set<Class<? extends IOdiEntity>> getObjectType() {
            return objectType;
        }
    }

    /**
     * These three values are the inputs to the reflective lookup. The companion class comes from
     * ServiceUtils.findClass with the entity type, this package and the suffix. Its method must be
     * static and take exactly (OdiSearchCriteria, JpaOdiEntityManager, DisplayContext).
     */
    private static String SEARCH_PACKAGE = "oracle.odi.core.service.search";
    private static String SEARCHQUERY_SUFFIX = "SearchQuery";
    private static String SEARCHQUERY_METHOD = "getQueryByCriteria";

    /**
     * Calls the method to search using search query classes for the given scope.
     * 
     * @param odiInstance
     * @param searchCategory
     * @param searchScope
     * @param displayContext
     * @param pObjectTypes
     * @param criteria
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static Collection<SearchData> searchByCriteria(OdiInstance odiInstance, SearchCategory searchCategory,
            SearchScope searchScope, DisplayContext displayContext, Set<Class<? extends IOdiEntity>> pObjectTypes,
            OdiSearchCriteria criteria)
            throws Exception {
        List<SearchData> searchResult = new ArrayList<SearchData>();
        Set<Class<? extends IOdiEntity>> objectTypes = null;
        // The caller must give either both category and scope with no object types, or object
        // types alone. For example, OPERATOR with SESSIONS yields three classes, DESIGNER with
        // SESSIONS fails in getObjectTypesList, and a category given together with object types is
        // rejected just below.
        if ((searchCategory != null) && (searchScope != null) && (pObjectTypes == null)) {
            objectTypes = getObjectTypesList(searchCategory, searchScope);
        }
        else if ((searchCategory == null) && (searchScope == null) && (pObjectTypes != null)) {
            objectTypes = pObjectTypes;
        }
        else {
            throw new IllegalArgumentException("Invalid combination of search " +
                    "category, search scope " +
                    "and object types ");
        }
        // Results are appended class by class. Because the sets are HashSets, the order of groups
        // across classes is not fixed, and an exception for any one class stops the whole search.
        for (Class<? extends IOdiEntity> objectTypeClass : objectTypes) {
            List<SearchData> searchData = new ArrayList<SearchData>();
            searchData = (List<SearchData>)searchByCriteria(odiInstance, displayContext, objectTypeClass, criteria);
            searchResult.addAll(searchData);
        }
        return searchResult;
    }

    /**
     * Search for given object of given scope with given criteria
     * 
     * @param odiInstance
     * @param displayContext
     * @param objectType
     * @param criteria
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private static Collection<SearchData> searchByCriteria(OdiInstance odiInstance, DisplayContext displayContext,
            Class<? extends IOdiEntity> objectType, OdiSearchCriteria criteria) throws Exception {

        List<SearchData> result = null;
        Query query = null;

        JpaOdiEntityManager entityManager = null;
        // Read before the try, so a failed cast here skips the catch blocks and the entity manager
        // cleanup; no entity manager exists yet at this point anyway.
        DefaultDwgSecurityManager securityManager =
            (DefaultDwgSecurityManager)((InternalAuthentication)odiInstance.getSecurityManager().getCurrentAuthentication()).getDwgSecurityManager();

        try {
            // A fresh entity manager per entity class; the finally block closes it on every path,
            // including return and rethrow.
            entityManager = (JpaOdiEntityManager)odiInstance.createEntityManager();

            Class<?> searchQueryClass = ServiceUtils.findClass(objectType, SEARCH_PACKAGE, SEARCHQUERY_SUFFIX);

            Method getQueryMethod =
                SnpsTools.getMethodFromHierarchy(searchQueryClass, SEARCHQUERY_METHOD, new Class[] { OdiSearchCriteria.class,
                                                                                                    JpaOdiEntityManager.class,
                                                                                                    DisplayContext.class });

            // A null target works only because the method is static. Exceptions thrown inside it
            // arrive wrapped in InvocationTargetException and are handled by the generic catch,
            // not the ClassNotFoundException one.
            query = (Query)getQueryMethod.invoke(null, criteria, entityManager, displayContext);

            //set jdbc fetch size hint
            ServiceUtils.setJDBCFetchSize(query);

            // The choice between master and work session is based on the search class found by
            // reflection, not on the entity class being searched.
            if (IMasterOdiEntity.class.isAssignableFrom(searchQueryClass)) {
                ServiceUtils.setMasterSession(query);
            }
            else {
                ServiceUtils.setWorkSession(query);
            }

            // The returned names give the position of each column in a result row; getSearchData
            // relies on this order matching the query's select order.
            Method getSelectList = SnpsTools.getMethodFromHierarchy(searchQueryClass, "getSelectList", new Class[] {});
            List<String> selectList = (List<String>)getSelectList.invoke(null);

            // Each row is expected as an Object array, one element per entry of the select list.
            List<Object[]> resultList = query.getResultList();
            result = getSearchData(resultList, selectList, objectType);

            // The work connection is built from the master connection, so the master one must be
            // obtained first.
            DwgConnectConnection securityConnection =
                DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(odiInstance.getMasterRepository(),
                                                                                    false);
            DwgConnectConnection repositoryConnection =
                DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(securityConnection,
                                                                                  odiInstance.getWorkRepository(),
                                                                                  false);

            //dwg class associated with entity class
            Class<? extends DwgObject> dwgClass = OdiEntityClassToIObjects.getSnpClassFromEntityClass(objectType);

            // Resolves the repository object descriptor for the entity's class; it is used only by
            // the authorization checks below.
            SnpObject pObject = SnpObject.getObjectByName(dwgClass.getName(), repositoryConnection, securityConnection, securityManager);

            // Supervisors, and users cleared for every instance, get the full list with no per-row
            // check.
            if (securityManager.isSupervisor() ||
                ServiceUtils.allInstancesAuthorizedForConsult(pObject, repositoryConnection, securityConnection, securityManager)) {
                //no objects filtering needed
                return result;
            } else {
                //individual objects filtering needed
                Set<Number> authorisedInstances = ServiceUtils.getAuthorizedInstancesForConsult(pObject, securityConnection, repositoryConnection, securityManager, true);
                //filter result list
                return getAuthorizedData(result, authorisedInstances);
            }

        }
        catch (ClassNotFoundException e) {
            // Any ClassNotFoundException raised directly in the try, typically when no companion
            // search class exists, is reported as an unsupported object type.
            throw new IllegalArgumentException(objectType + " is not supported for search");
        }
        catch (Exception e) {
            // Prints and rethrows the same exception, so callers still see the original type, and
            // the finally block still runs.
            e.printStackTrace();
            throw e;
        }
        finally {
            if (entityManager != null) {
                entityManager.close();
            }
        }
    }

    /**
     * Filters search results according to user access rights.
     * 
     * @param pResult
     * @param pAuthorizedInstances
     * @return filtered list
     */
    private static List<SearchData> getAuthorizedData(List<SearchData> pResult, Set<Number> pAuthorizedInstances) {
        //filter search results according to user access rights
        Iterator<SearchData> it = pResult.iterator();
        // Removes rows in place through the iterator, so the returned list is the same object as
        // pResult, now shorter.
        while (it.hasNext()) {
            // The entity id must be a BigDecimal. Its longValue is boxed to a Long, and
            // Set.contains then depends on Long.equals, so the set must hold Long values: an
            // Integer 5 in the set would not match id 5.
            if (!pAuthorizedInstances.contains(((BigDecimal)it.next().getEntityId()).longValue())) {
                it.remove();
            }
        }
        return pResult;
    }

    @SuppressWarnings("unchecked")
    private static List<SearchData> getSearchData(List<Object[]> resultList, List<String> selectList,
            Class<? extends IOdiEntity> objectType)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException,
            InstantiationException, IllegalAccessException, InvocationTargetException {

        List<SearchData> searchDataList = new ArrayList<SearchData>();
        Class<?> searchDataClass = null;
        // Builds a name-to-position map. For example, the select list [ENTITY_ID, ENTITY_NAME,
        // ENTITY_TYPE, PARENT_ID, PARENT_TYPE] gives ENTITY_ID→0 through PARENT_TYPE→4. A repeated
        // name keeps its last position.
        Map<String, Integer> selectMap = new HashMap<String, Integer>();
        int i = 0;
        for (String column : selectList) {
            selectMap.put(column, i++);
        }
        //use the type specific SearchData class if there is one,
        //otherwise the generic SearchData class.
        try {
            // A type-specific SearchData subclass is used when findClass finds one; an
            // IllegalArgumentException from the lookup falls back to the generic SearchData.
            searchDataClass = ServiceUtils.findClass(objectType, SEARCH_PACKAGE, "SearchData");
        }
        catch (IllegalArgumentException e) {
            searchDataClass = SearchData.class;
        }

        // The chosen class must declare a no-argument constructor. One instance is created per
        // result row.
        Constructor<SearchData> searchDataConstructor = (Constructor<SearchData>)searchDataClass.getDeclaredConstructor();
        for (Object[] object : resultList) {
            SearchData searchData = searchDataConstructor.newInstance();
            // Types with composite keys build their id from the whole row and the position map,
            // instead of reading a single ENTITY_ID column.
            if (searchData instanceof ICompositeIdHelper) {
                searchData.setEntityId(((ICompositeIdHelper)searchData).getCompositeId(object, selectMap));
            }
            else {
                searchData.setEntityId((Serializable)object[selectMap.get("ENTITY_ID")]);
            }
            // Each required name must be in the select list; otherwise selectMap.get returns null
            // and unboxing it to an index throws NullPointerException.
            searchData.setEntityName((String)object[selectMap.get("ENTITY_NAME")]);
            searchData.setEntityType((String)object[selectMap.get("ENTITY_TYPE")]);
            searchData.setParentId((Serializable)object[selectMap.get("PARENT_ID")]);
            searchData.setParentType((String)object[selectMap.get("PARENT_TYPE")]);
            searchDataList.add(searchData);
        }

        return searchDataList;
    }

    /**
     * Returns the object types of the search scope, if the scope is valid for
     * the search category.
     * 
     * @param pSearchCategory
     * @param pSearchScope
     */
    private static Set<Class<? extends IOdiEntity>> getObjectTypesList(SearchCategory pSearchCategory,
            SearchScope pSearchScope) {
        // Returns the scope's own set unchanged when the scope belongs to the category; otherwise
        // the mismatch is rejected.
        if (pSearchCategory.isValidScope(pSearchScope)) {
            return pSearchScope.getObjectType();
        }
        else {
            throw new IllegalArgumentException("search scope not valid for given search category");
        }
    }
}
