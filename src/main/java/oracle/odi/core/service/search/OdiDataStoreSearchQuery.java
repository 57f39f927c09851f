/*
 * Supplies the native SQL that searches datastores by table name, and the ordered names of its
 * result columns. Each table is joined to its sub-model, and the parent is chosen from SMOD_TYPE.
 * When it is 'D', the parent is the model (I_MOD, 'OdiModel'); otherwise it is the sub-model
 * (I_SUB_MODEL, 'OdiSubModel').
 */
package oracle.odi.core.service.search;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;

/**
 * Builds the native datastore search query; its columns must line up with the select list.
 */
class OdiDataStoreSearchQuery {

    /**
     * The inner join matches on both the model id and the sub-model id, so a table with no
     * matching SNP_SUB_MODEL row is left out of the results.
     */
    private final static String sqlSelect = "Select I_TABLE as ENTITY_ID, TABLE_NAME as ENTITY_NAME, 'OdiDataStore' as ENTITY_TYPE, "
            + "(case when SMOD_TYPE = 'D' then I_MOD else I_SUB_MODEL end) as PARENT_ID, "
            + "(case when SMOD_TYPE = 'D' then 'OdiModel' else 'OdiSubModel' end) as PARENT_TYPE"
            + " FROM (select t.*, sm.SMOD_TYPE from SNP_TABLE t join SNP_SUB_MODEL sm on (t.I_MOD = sm.I_MOD and t.I_SUB_MODEL = sm.I_SMOD)) t";

    private static final List<String> selectList = Arrays.asList("ENTITY_ID", "ENTITY_NAME", "ENTITY_TYPE",
            "PARENT_ID", "PARENT_TYPE");
    /**
     * The "name" criterion maps to TABLE_NAME, which the outer query reads from the joined table
     * t.
     */
    private static final Map<String, String> criteriaDBNames = Collections.singletonMap("name", "TABLE_NAME");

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
