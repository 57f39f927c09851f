/*
 * Builds the native SQL that lists contexts for navigation; contexts sit at the top level and take
 * no parent. The select from SNP_CONTEXT carries a default-context flag plus the optional NavSql
 * columns, and when a set of authorized global ids is given, rows are limited to those ids.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.OdiContext;

/**
 * OdiContext navigation queries.
 */
class OdiContextNavQueries
{
    private static NavigationService.NavSql getNavSql()
    {
        return NavigationService.getNavSql(OdiContext.class, "I_CONTEXT");
    }

    private static String getSqlSelect()
    {
        // Fields: IS_DEFAULT
        String sqlSelect = " select t.I_CONTEXT ID, t.CONTEXT_NAME NAME, t.DEF_CONT IS_DEFAULT" +
            getNavSql().getOptionalSqlSelect() +
            " from SNP_CONTEXT t" +
            getNavSql().getOptionalSqlJoin();
        return sqlSelect;
    }

    private static String getSqlOrder()
    {
        // Sort columns come only from the NavSql optional order; the fixed part adds just the
        // keyword.
        return " ORDER BY" + getNavSql().getOptionalSqlOrder();
    }

    public static List<String> getSelectList()
    {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.add("IS_DEFAULT");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }

    static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
            IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
    {
        // A non-null parent is rejected; parentId, childClass and criteria are not used.
        if (parentClass != null)
            throw new IllegalArgumentException("The parent of Context should be null, not " + parentClass);

        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        // With a null set no where clause is added, and every context is listed.
        if (authorizedInstances_guid != null)
        {
            sqlStr.append(" where ");
            sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances_guid));
        }

        sqlStr.append(getSqlOrder());

        // Run the query.
        Query query = em.createNativeQuery(sqlStr.toString());
        return query;
    }

}
