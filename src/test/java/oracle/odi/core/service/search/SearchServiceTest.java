/*
 * Runs SearchService and NavigationService against a freshly created test repository and checks
 * what they return. Each repository test builds its objects inside a TransactionTemplate callback
 * and reads their ids once the transaction is over. It then searches with an OdiSearchCriteria
 * whose name part matches whatever the case of the name. Results pass through byName, which keys
 * them by entity name in a sorted map and fails on a name seen twice, so expected lists follow
 * String order. They then pass through check, which compares type, parent type and parent id. One
 * test needs no repository: it drives SearchQueryHelper directly on two threads and records the
 * values bound through a proxy Query.
 */
package oracle.odi.core.service.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.Query;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.navigation.NavigationData;
import oracle.odi.core.service.navigation.NavigationService;
import oracle.odi.core.service.navigation.NavigationService.NavQuery;
import oracle.odi.core.service.search.SearchService.DisplayContext;
import oracle.odi.core.service.search.SearchService.SearchCategory;
import oracle.odi.core.service.search.SearchService.SearchScope;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Creates a project (folder, procedure, package) and a model (datastore), then finds them through
 * SearchService by part of their name, for a designer scope and for chosen object types, checking
 * the name, type and parent of each result, and navigates from the project to its folder, both
 * resting on the catalog of object kinds seeded at repository creation; and that a scope is
 * refused outside its category.
 */
public class SearchServiceTest {

    @Test
    public void searchByNameAndType() throws Exception {
        TestRepositories repositories = TestRepositories.create("search");
        final OdiInstance instance = repositories.open();
        try {
            // An anonymous class can only read final locals, so the callback hands its new objects
            // out through this final array: 0 project, 1 folder, 2 procedure, 3 package, 4 model,
            // 5 datastore.
            final Object[] created = new Object[6];
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            IOdiEntityManager em = instance.getTransactionalEntityManager();
                            // The technology is looked up by code in the seeded repository and
                            // carries the model's new logical schema.
                            OdiTechnology technology = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                    .findByCode("HYPERSONIC_SQL");
                            OdiModel model = new OdiModel(new OdiLogicalSchema(technology, "LS_FIND"), "Find Model",
                                    "FIND_MODEL");
                            OdiProject project = new OdiProject("Find Project", "FIND_PROJECT");
                            OdiFolder folder = new OdiFolder(project, "Find Folder");
                            created[0] = project;
                            created[1] = folder;
                            created[2] = new OdiUserProcedure(folder, "Find Procedure");
                            created[3] = new OdiPackage(folder, "Find Package");
                            created[4] = model;
                            created[5] = new OdiDataStore(model.getGlobalSubModel(), "FIND_TABLE");
                            // Its name lacks "find", so neither search below may return it, and no
                            // asserted list names it.
                            new OdiProject("Other Project", "OTHER_PROJECT");
                            em.persist(technology);
                            em.persist(model);
                            // Only the project is passed to persist; the assertions below still
                            // expect its folder, procedure and package, built under it, to be
                            // found.
                            em.persist(project);
                        }
                    });
            // Ids are read once execute has returned, and kept as Number because check and the
            // navigation assertion compare them by longValue.
            Number projectId = ((OdiProject) created[0]).getProjectId();
            Number folderId = ((OdiFolder) created[1]).getFolderId();
            Number modelId = ((OdiModel) created[4]).getModelId();

            OdiSearchCriteria criteria = new OdiSearchCriteria();
            // Lower-case "find" still matches "Find ..." and "FIND_TABLE": the name is upper-cased
            // and wrapped in wildcards, as the thread test shows with "mine" bound as "%MINE%".
            criteria.setName("find");
            // The designer category in the PROJECTS scope, with no type set, returns the project
            // objects only, not the model or datastore.
            Map<String, SearchData> found = byName(SearchService.searchByCriteria(instance, SearchCategory.DESIGNER,
                    SearchScope.PROJECTS, DisplayContext.DESIGNER, null, criteria));
            // TreeMap orders the names: "Find F..." before "Find P...", then "Package" before
            // "Pro...", and "Procedure" before "Project" because 'c' precedes 'j'.
            assertEquals(Arrays.asList("Find Folder", "Find Package", "Find Procedure", "Find Project"),
                    Arrays.asList(found.keySet().toArray()));
            check(found.get("Find Project"), "OdiProject", null, null);
            check(found.get("Find Folder"), "OdiFolder", "OdiProject", projectId);
            // The reported type is "OdiProcedure", not the class name OdiUserProcedure.
            check(found.get("Find Procedure"), "OdiProcedure", "OdiFolder", folderId);
            check(found.get("Find Package"), "OdiPackage", "OdiFolder", folderId);

            // With no category or scope, the explicit set of entity classes alone chooses what is
            // searched.
            found = byName(SearchService.searchByCriteria(instance, null, null, DisplayContext.DESIGNER,
                    new HashSet<Class<? extends IOdiEntity>>(Arrays.asList(OdiModel.class, OdiDataStore.class)),
                    criteria));
            // String order puts "FIND_TABLE" first: after the shared 'F', upper-case 'I' (73)
            // sorts before lower-case 'i' (105).
            assertEquals(Arrays.asList("FIND_TABLE", "Find Model"), Arrays.asList(found.keySet().toArray()));
            // The datastore was created in the model's global submodel, yet its parent is reported
            // as the model itself.
            check(found.get("FIND_TABLE"), "OdiDataStore", "OdiModel", modelId);
            check(found.get("Find Model"), "OdiModel", null, null);

            // Navigation asks for the OdiFolder children of the project, found by its id.
            List<NavigationData> children = NavigationService.getChildData(instance, OdiProject.class, projectId,
                    OdiFolder.class, null, NavQuery.CHILDREN);
            assertEquals(1, children.size());
            assertEquals("Find Folder", children.get(0).getName());
            // Ids are compared as long because an Integer and a Long holding the same number are
            // not equal.
            assertEquals(folderId.longValue(), ((Number) children.get(0).getInternalId()).longValue());
        } finally {
            instance.close();
        }
    }

    /**
     * A creation-date range within one day finds the project created in it.
     */
    @Test
    public void searchByCreationTimeWithinADay() throws Exception {
        TestRepositories repositories = TestRepositories.create("searchdate");
        final OdiInstance instance = repositories.open();
        try {
            // The window opens a minute before the project is created and closes a minute after
            // the search is set up, so the creation time falls inside it.
            Date start = new Date(System.currentTimeMillis() - 60000L);
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            instance.getTransactionalEntityManager().persist(
                                    new OdiProject("Dated Project", "DATED_PROJECT"));
                        }
                    });
            OdiSearchCriteria criteria = new OdiSearchCriteria();
            criteria.setName("dated");
            // setCreation makes the BETWEEN range apply to the creation date.
            criteria.setCreation(true);
            criteria.setFirstTimeType(OdiSearchCriteria.TimeType.BETWEEN);
            criteria.setFirstTimeStart(start);
            criteria.setFirstTimeEnd(new Date(System.currentTimeMillis() + 60000L));
            Map<String, SearchData> found = byName(SearchService.searchByCriteria(instance, SearchCategory.DESIGNER,
                    SearchScope.PROJECTS, DisplayContext.DESIGNER, null, criteria));
            assertEquals(Arrays.asList("Dated Project"), Arrays.asList(found.keySet().toArray()));
        } finally {
            instance.close();
        }
    }

    /**
     * A where clause built on another thread in between leaves this thread's values to bind.
     */
    @Test
    public void whereClauseOfAnotherThreadKeepsTheseValues() throws Exception {
        // Maps the criteria field "name" to the column NAME for both threads.
        final Map<String, String> names = Collections.singletonMap("name", "NAME");
        OdiSearchCriteria mine = new OdiSearchCriteria();
        mine.setName("mine");
        // This thread builds its clause first, so its bind values exist before the other thread
        // builds one with two criteria.
        SearchQueryHelper.getWhereClause(mine, names);
        Thread other = new Thread(() -> {
            OdiSearchCriteria criteria = new OdiSearchCriteria();
            criteria.setName("other");
            criteria.setGlobalId("G1");
            SearchQueryHelper.getWhereClause(criteria, names);
        });
        other.start();
        other.join();
        final List<Object> bound = new ArrayList<Object>();
        // The proxy Query records the second argument of every call, the bound value, and returns
        // itself so chained calls keep working.
        SearchQueryHelper.setQueryParameter((Query) Proxy.newProxyInstance(Query.class.getClassLoader(),
                new Class[] { Query.class }, (proxy, method, args) -> {
                    bound.add(args[1]);
                    return proxy;
                }));
        // Only this thread's name is bound, upper-cased and wrapped in wildcards; "%OTHER%" or the
        // global id here would mean the other thread's clause had replaced it.
        assertEquals(Arrays.asList("%MINE%"), bound);
    }

    /**
     * A scope must belong to the category it is searched in.
     */
    @Test(expected = IllegalArgumentException.class)
    public void scopeOutsideCategoryIsRefused() throws Exception {
        // The instance is null, so the scope check must come before any use of it; otherwise a
        // NullPointerException would replace the expected exception.
        SearchService.searchByCriteria(null, SearchCategory.TOPOLOGY, SearchScope.PROJECTS,
                DisplayContext.TOPOLOGY, null, new OdiSearchCriteria());
    }

    /**
     * Keys results by entity name in a sorted map so callers can assert an ordered list of names;
     * put returns the earlier value when a name repeats, which fails the assertion.
     */
    private static Map<String, SearchData> byName(Collection<SearchData> pResult) {
        Map<String, SearchData> map = new TreeMap<String, SearchData>();
        for (SearchData data : pResult) {
            assertTrue("Found twice: " + data.getEntityName(), map.put(data.getEntityName(), data) == null);
        }
        return map;
    }

    /**
     * Compares type, parent type and parent id; ids become long on both sides, with null kept as
     * null, because the returned number class may differ from the expected one.
     */
    private static void check(SearchData pData, String pType, String pParentType, Number pParentId) {
        assertEquals(pType, pData.getEntityType());
        assertEquals(pParentType, pData.getParentType());
        Serializable parentId = pData.getParentId();
        assertEquals(pParentId == null ? null : pParentId.longValue(),
                parentId == null ? null : ((Number) parentId).longValue());
    }
}
