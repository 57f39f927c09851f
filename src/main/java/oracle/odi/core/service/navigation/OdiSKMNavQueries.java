/*
 * Serves SKM navigation by handing the select list, children and used-by requests unchanged to
 * OdiProcedureNavQueries. SKM nodes therefore get the same columns, parent checks and exceptions
 * as procedures, and any change to the procedure queries changes SKM results too.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;

class OdiSKMNavQueries {

    public static List<String> getSelectList() {
        // Uses the procedure select list
        return OdiProcedureNavQueries.getSelectList();
    }

    /**
     * All arguments pass through as given, including authorizedInstances and criteria.
     */
    static javax.persistence.Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                                    IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        return OdiProcedureNavQueries.getChildrenQuery(em, parentClass, parentId, childClass, criteria, authorizedInstances);
    }

    static javax.persistence.Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                                  IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        return OdiProcedureNavQueries.getUsedByQuery(em, parentClass, parentId, childClass, criteria, authorizedInstances);
    }
}
