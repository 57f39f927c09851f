/*
 * Supplies the native SQL that searches mappings by name, and the ordered names of the columns
 * each result row carries. The "name" criterion maps to the NAME column. SearchQueryHelper builds
 * the where clause and binds its parameters.
 */
package oracle.odi.core.service.search;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;

/**
 * Builds the native mapping search query; its columns must line up with the select list.
 */
class MappingSearchQuery {

    private final static String sqlSelect = "Select I_MAPPING as ENTITY_ID, NAME as ENTITY_NAME, 'Mapping' as ENTITY_TYPE, I_FOLDER as PARENT_ID, 'OdiFolder' as PARENT_TYPE FROM SNP_MAPPING";

    private static final List<String> selectList = Arrays.asList("ENTITY_ID", "ENTITY_NAME", "ENTITY_TYPE",
            "PARENT_ID", "PARENT_TYPE");
    private static final Map<String, String> criteriaDBNames = Collections.singletonMap("name", "NAME");

    static List<String> getSelectList() {
        return selectList;
    }

    static Query getQueryByCriteria(OdiSearchCriteria criteria, JpaOdiEntityManager entityManager,
            SearchService.DisplayContext displayContext) {
        // The filter on the reusable flag is appended with AND, so the helper's where clause must
        // already open a WHERE. Only rows with IS_REUSABLE = 'N' are returned.
        Query query = entityManager.createNativeQuery(sqlSelect
                + SearchQueryHelper.getWhereClause(criteria, criteriaDBNames) + " AND IS_REUSABLE = 'N'");
        return SearchQueryHelper.setQueryParameter(query);
    }
}
