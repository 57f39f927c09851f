/*
 * Supplies the search service with the select list and the native query over SNP_VAR rows. The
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
 * Builds the native variable search query; its columns must line up with the select list.
 */
class OdiVariableSearchQuery {

    /**
     * A variable's parent is its project. When I_PROJECT is null, the case expression also yields
     * a null PARENT_TYPE, so both parent columns are null together.
     */
    private final static String sqlSelect = "Select I_VAR as ENTITY_ID, VAR_NAME as ENTITY_NAME, 'OdiVariable' as ENTITY_TYPE, I_PROJECT as PARENT_ID, "
            + "(case when I_PROJECT is null then null else 'OdiProject' end) as PARENT_TYPE FROM SNP_VAR";

    private static final List<String> selectList = Arrays.asList("ENTITY_ID", "ENTITY_NAME", "ENTITY_TYPE",
            "PARENT_ID", "PARENT_TYPE");
    /**
     * Criterion key name filters on VAR_NAME, the one key mapped.
     */
    private static final Map<String, String> criteriaDBNames = Collections.singletonMap("name", "VAR_NAME");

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
