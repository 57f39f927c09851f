/*
 * Supplies the search service with the select list and the native query over SNP_FOLDER rows.
 * SearchQueryHelper builds a where clause from the criteria, the clause is appended to the select,
 * and SearchQueryHelper sets the parameters before the query is returned.
 */
package oracle.odi.core.service.search;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;

/**
 * Builds the native folder search query; its columns must line up with the select list.
 */
class OdiFolderSearchQuery {

    /**
     * A folder's parent is its parent folder when PAR_I_FOLDER is set, else its project.
     * PAR_I_FOLDER 7 with I_PROJECT 3 gives PARENT_ID 7 and 'OdiFolder'; PAR_I_FOLDER null with
     * I_PROJECT 3 gives 3 and 'OdiProject'.
     */
    private final static String sqlSelect = "Select I_FOLDER as ENTITY_ID, FOLDER_NAME as ENTITY_NAME, 'OdiFolder' as ENTITY_TYPE, coalesce(PAR_I_FOLDER, I_PROJECT) as PARENT_ID, "
            + "(case when PAR_I_FOLDER is not null then 'OdiFolder' else 'OdiProject' end) as PARENT_TYPE FROM SNP_FOLDER";

    private static final List<String> selectList = Arrays.asList("ENTITY_ID", "ENTITY_NAME", "ENTITY_TYPE",
            "PARENT_ID", "PARENT_TYPE");
    /**
     * The only criterion key, name, is mapped to the column that the where clause filters on.
     */
    private static final Map<String, String> criteriaDBNames = Collections.singletonMap("name", "FOLDER_NAME");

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
