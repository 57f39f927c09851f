/*
 * Builds the fixed native query that lists one scenario's variables from SNP_VAR_SCEN, sorted by
 * variable name. ID holds the same scenario number on every row, so a row is identified by ID and
 * NAME together, the pair OdiScenarioVariableNavData builds.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.runtime.scenario.OdiScenario;

class OdiScenarioVariableNavQueries {

    private static final String sqlSelect = "select SCEN_NO as ID, VAR_NAME as NAME from SNP_VAR_SCEN where SCEN_NO=? order by VAR_NAME";

    private static final List<String> selectList = new ArrayList<String>();

    static {
        selectList.add("ID");
        selectList.add("NAME");
    }

    public static List<String> getSelectList() { return selectList; }


    static javax.persistence.Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                                    IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        // Variable rows support no authorization filter, so a non-null set is rejected.
        if (authorizedInstances != null) {
            throw new IllegalArgumentException("The authorizedInstances for OdiScenarioVariable should be null, not " + authorizedInstances);
        }

        StringBuilder sqlStr = new StringBuilder(sqlSelect);

        // The empty OdiScenario branch only checks the parent, and the prebuilt SQL is used as is.
        if (parentClass == null) {
            throw new IllegalArgumentException("Missing parent.");
        } else if (parentClass.equals(OdiScenario.class)) {
        } else {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }

        javax.persistence.Query q = em.createNativeQuery(sqlStr.toString());
        q.setParameter(1, (Number) parentId);
        return q;
    }

}
