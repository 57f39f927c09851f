/*
 * Supplies the search service with the select list and the native query over SNP_TRT rows, each
 * reported with ENTITY_TYPE 'OdiProcedure'. The where clause that SearchQueryHelper builds from
 * the criteria is appended, and the parameters are set afterwards.
 */
package oracle.odi.core.service.search;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;

/**
 * Builds the native procedure and knowledge module search query; its columns must line up with the select list.
 */
class OdiProcedureSearchQuery {

    /**
     * The folder takes precedence over the project. I_FOLDER 12 with I_PROJECT 4 gives 12 and
     * 'OdiFolder'; I_FOLDER null with I_PROJECT 4 gives 4 and 'OdiProject'; when both are null,
     * both parent columns are null.
     */
    private final static String sqlSelect = "Select I_TRT as ENTITY_ID, TRT_NAME as ENTITY_NAME, 'OdiProcedure' as ENTITY_TYPE, coalesce(I_FOLDER, I_PROJECT) as PARENT_ID, "
            + "(case when I_FOLDER is not null then 'OdiFolder' when I_PROJECT is not null then 'OdiProject' else null end) as PARENT_TYPE FROM SNP_TRT";

    private static final List<String> selectList = Arrays.asList("ENTITY_ID", "ENTITY_NAME", "ENTITY_TYPE",
            "PARENT_ID", "PARENT_TYPE");
    /**
     * Criterion key name filters on TRT_NAME, the one key mapped.
     */
    private static final Map<String, String> criteriaDBNames = Collections.singletonMap("name", "TRT_NAME");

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
