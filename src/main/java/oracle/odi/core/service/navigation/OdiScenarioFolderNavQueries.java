/*
 * Builds the native query that lists scenario folders under a parent folder, or the root folders
 * when the parent class is null. The SELECT, optional columns, joins and sort keys come from the
 * NavSql for OdiScenarioFolder keyed on I_SCEN_FOLDER. getSelectList names the columns in the same
 * order.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;

class OdiScenarioFolderNavQueries {

    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiScenarioFolder.class, "I_SCEN_FOLDER");
    }

    private static String getSqlSelect() {
        String sqlSelect =
            " select t.I_SCEN_FOLDER as ID, t.SCEN_FOLDER_NAME as NAME" + getNavSql().getOptionalSqlSelect() + " from SNP_SCEN_FOLDER t" +
            getNavSql().getOptionalSqlJoin();

        return sqlSelect;
    }

    /**
     * No primary column is fixed here; the sort keys come entirely from NavSql.
     */
    private static String getSqlOrder() { return " order by" + getNavSql().getOptionalSqlOrder(); }

    public static List<String> getSelectList() {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }


    static javax.persistence.Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                                    IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        // A null parent class selects the top-level folders, whose parent id is null, and adds no
        // placeholder.
        if (parentClass == null) {
            sqlStr.append(" where t.PAR_I_SCEN_FOLDER is null");
        } else if (parentClass.equals(OdiScenarioFolder.class)) {
            sqlStr.append(" where t.PAR_I_SCEN_FOLDER = ?");
        } else {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }

        // If a set of allowed GLOBAL_IDs is given, an IN-list condition is appended after the
        // WHERE clause.
        if (authorizedInstances != null) {
            sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
        }

        sqlStr.append(getSqlOrder());
        javax.persistence.Query q = em.createNativeQuery(sqlStr.toString());
        // Binds only when the WHERE clause holds a placeholder, that is, when a parent folder was
        // given.
        if (parentClass != null) {
            q.setParameter(1, (Number) parentId);
        }
        return q;
    }

}
