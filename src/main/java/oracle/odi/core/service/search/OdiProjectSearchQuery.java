/*
 * Supplies the search service with the select list and the native query over SNP_PROJECT rows. The
 * where clause that SearchQueryHelper builds from the criteria is appended, and the parameters are
 * set before the query is returned.
 */
package oracle.odi.core.service.search;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;

/**
 * Builds the native project search query; its columns must line up with the select list.
 */
class OdiProjectSearchQuery {

    /**
     * Projects have no parent, so PARENT_ID and PARENT_TYPE are selected as null literals. They
     * are still selected so that each row carries the same five columns as the other search
     * queries.
     */
    private final static String sqlSelect = "Select I_PROJECT as ENTITY_ID, PROJECT_NAME as ENTITY_NAME, 'OdiProject' as ENTITY_TYPE, null as PARENT_ID, null as PARENT_TYPE FROM SNP_PROJECT";

    private static final List<String> selectList = Arrays.asList("ENTITY_ID", "ENTITY_NAME", "ENTITY_TYPE",
            "PARENT_ID", "PARENT_TYPE");
    /**
     * Criterion key name filters on PROJECT_NAME.
     */
    private static final Map<String, String> criteriaDBNames = Collections.singletonMap("name", "PROJECT_NAME");

    static List<String> getSelectList() {
        return selectList;
    }

    static Query getQueryByCriteria(OdiSearchCriteria criteria, JpaOdiEntityManager entityManager,
            SearchService.DisplayContext displayContext) {
        Query query = entityManager.createNativeQuery(sqlSelect
                + SearchQueryHelper.getWhereClause(criteria, criteriaDBNames));
        return SearchQueryHelper.setQueryParameter(query);
    }
}
