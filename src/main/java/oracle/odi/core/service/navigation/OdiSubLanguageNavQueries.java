/*
 * Builds the native query that lists the sub-languages of one language. It returns ID and NAME
 * plus the optional columns, joins and ordering that NavigationService supplies for OdiSubLanguage
 * keyed on I_LANG. getSelectList and getSqlStr both append the same NavSql pieces, so the names
 * and columns stay in step.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.OdiSubLanguage;

class OdiSubLanguageNavQueries {

    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiSubLanguage.class,
                                           "I_LANG");
    }

    /**
     * Fetches the NavSql separately for each piece; the ORDER BY keys come entirely from
     * getOptionalSqlOrder.
     */
    private static String getSqlStr() {
        String sqlStr =
            " select t.I_SUB_LANG ID, t.SL_NAME NAME" + getNavSql().getOptionalSqlSelect() + " from SNP_SUB_LANG t" +
            getNavSql().getOptionalSqlJoin() + " where t.I_LANG = ? order by" + getNavSql().getOptionalSqlOrder();
        return sqlStr;
    }
    
    /**
     * Builds a new list on each call, with ID and NAME first, matching the select order.
     */
    public static List<String> getSelectList() {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }  

    static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass,
                                  Serializable parentId, Class childClass, IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances) {

        if (authorizedInstances != null) {
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
        }
        
        if (parentClass == null) {

            throw new IllegalArgumentException("Missing parent.");

        } else if (parentClass.equals(OdiLanguage.class)) {

        } else {

            throw new IllegalArgumentException("No such parent: " + parentClass);

        }

        Query q = em.createNativeQuery(getSqlStr());

        // The cast requires a single numeric language id; a composite array would throw
        // ClassCastException.
        q.setParameter(1, (Number)parentId);
        
        return q;
    }

}
