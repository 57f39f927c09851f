/*
 * Builds the fixed native query that lists a scenario's execution reports from SNP_SCEN_REPORT,
 * ordered by session start. Only an OdiScenario parent is accepted. The static select list mirrors
 * the query's column aliases, and NAME is always an empty string.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.runtime.scenario.OdiScenario;

class OdiScenarioReportNavQueries {


    /**
     * The string already contains its only placeholder and its ORDER BY, so nothing is appended to
     * it.
     */
    private static final String  sqlSelect =
        "select SCEN_NO, SCEN_RUN_NO, '' as NAME, SESS_BEG as BEGIN_DATE, AGENT_NAME as AGENT, " +
        "CONTEXT_CODE as CONTEXT, SESS_STATUS as STATUS from SNP_SCEN_REPORT where SCEN_NO = ? order by SESS_BEG";


    private static final List<String> selectList = new ArrayList<String>();

    static {
        selectList.add("SCEN_NO");
        selectList.add("SCEN_RUN_NO");
        selectList.add("NAME");
        selectList.add("BEGIN_DATE");
        selectList.add("AGENT");
        selectList.add("CONTEXT");
        selectList.add("STATUS");
    }

    public static List<String> getSelectList() { return selectList; }


    static javax.persistence.Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                                    IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        // Report rows support no authorization filter, so a non-null set is rejected.
        if (authorizedInstances != null) {
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
        }

        StringBuilder sqlStr = new StringBuilder(sqlSelect);

        // The empty OdiScenario branch only checks the parent. A null or any other class throws
        // before a query is created.
        if (parentClass == null) {
            throw new IllegalArgumentException("Missing parent.");
        } else if (parentClass.equals(OdiScenario.class)) {
        } else {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }

        javax.persistence.Query q = em.createNativeQuery(sqlStr.toString());
        // Binds the scenario number, which must be a Number.
        q.setParameter(1, (Number) parentId);
        return q;
    }

}
