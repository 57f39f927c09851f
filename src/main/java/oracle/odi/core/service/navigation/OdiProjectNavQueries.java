/*
 * Builds native SQL queries that list projects for the navigation tree: every project, optionally
 * limited to authorized GLOBAL_ID values, or the projects that use a given marker type. Both
 * queries start from getSqlSelect, whose only fixed columns are ID and NAME. The extra columns,
 * the joins and the whole ORDER BY list come from the project NavSql, and getSelectList names the
 * same columns in the same order.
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
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.project.OdiProject;

/** 
 * Helper class containing the navigation queries for projects.
 */
class OdiProjectNavQueries {
    /**
     * Returns SNP_PROJECT specific NavSql data
     */
    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiProject.class, "I_PROJECT");
    }

    private final static String getSqlSelect() {
        StringBuilder sqlSelect = new StringBuilder();
        sqlSelect.append("select t.I_PROJECT as ID");
        sqlSelect.append(", t.PROJECT_NAME as NAME");
        sqlSelect.append(getNavSql().getOptionalSqlSelect());
        sqlSelect.append(" from SNP_PROJECT t");
        sqlSelect.append(getNavSql().getOptionalSqlJoin());
        return sqlSelect.toString();
    }
    
    private final static String getSqlOrderBy() {
        // Nothing follows ORDER BY here, so the NavSql optional order must supply at least one
        // sort key, including its own leading space.
        return " ORDER BY" + getNavSql().getOptionalSqlOrder();
    }

    /**
     * Returns the list of selected columns needed for Projects returned
     * by the query.
     * 
     * @return List of columns selected
     */
    public static List<String> getSelectList() {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        // These optional names come from the same NavSql as the optional select columns, which
        // keeps the list aligned with getSqlSelect.
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }
    
    /**
     * Projects are top level, so any non-null parent is rejected and no parameter is bound.
     */
    static Query getChildrenQuery(JpaOdiEntityManager em,
                                  final Class parentClass, 
                                  final Serializable parentId, 
                                  final Class childClass,
                                  IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances_guid) {
        if (parentClass != null) {
            throw new IllegalArgumentException("The parent of Projects should be null, not " +
                                               parentClass);
        }
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());
        if (authorizedInstances_guid != null) {
            // No other condition exists at this point, so the where keyword is written first and
            // the two-argument form of the list helper is used.
            sqlStr.append(" where ");
            sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", 
                                                                    authorizedInstances_guid));
        }
        sqlStr.append(getSqlOrderBy());
        
        Query query = em.createNativeQuery(sqlStr.toString());
        return query;
    }
    
    static Query getUsedByQuery(JpaOdiEntityManager em,
                                  final Class parentClass, 
                                  final Serializable parentId, 
                                  final Class childClass,
                                  IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances_guid) {
        
        if (parentClass == null) {
            throw new IllegalArgumentException("Missing parent.");
        }
        if (parentClass.equals(OdiMarkerType.class)) {
            StringBuilder sqlStr = new StringBuilder(getSqlSelect());
            // The NavSql fragment supplies the where clause and the placeholder bound to parentId
            // below, and the IN list is appended after it.
            sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
            if (authorizedInstances_guid != null) {
                sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", 
                                                                        authorizedInstances_guid,
                                                                        false));
            }
            sqlStr.append(getSqlOrderBy());
            
            Query query = em.createNativeQuery(sqlStr.toString());
            query.setParameter(1, (Number)parentId);
            return query;
        }
        else {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }
    }
}
