/*
 * Builds the native query that lists technologies, with no parent and no bound parameters.
 * OdiTechnologyCriteria chooses between the physical and logical flag filters. When unused
 * technologies are hidden, it also adds an inner join that keeps only technologies with a matching
 * connection or logical schema. Pieces are appended in the order select, NavSql join, hide-unused
 * join, where clause, NavSql order. getSelectList names ID, NAME and the NavSql optional columns.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.finder.OdiTechnologyCriteria;
import oracle.odi.domain.topology.OdiTechnology;

class OdiTechnologyNavQueries {

    /**
     * A null flag counts as set, so technologies with IND_PHYSICAL NULL are listed too.
     */
    private static final String sqlWherePhysical =
        " where t.IND_PHYSICAL='1' or t.IND_PHYSICAL IS NULL";
    private static final String sqlWhereLogical =
        " where t.IND_LOGICAL='1' or t.IND_LOGICAL IS NULL";
    /**
     * Connections with CONNECT_TYPE 'R' do not count toward a technology being used.
     */
    private static final String sqlJoinHideUnusedPhysical =
        " join SNP_CONNECT co on (t.I_TECHNO = co.I_TECHNO) and co.CONNECT_TYPE <> 'R'";
    private static final String sqlJoinHideUnusedLogical =
        " join SNP_LSCHEMA ls on (t.I_TECHNO = ls.I_TECHNO)";

    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiTechnology.class, "I_TECHNO");
    }
    
    private static String getSqlSelect() {
        String sqlSelect =
            " select t.I_TECHNO ID, t.TECHNO_NAME NAME" + getNavSql().getOptionalSqlSelect() + " from SNP_TECHNO t" +
            getNavSql().getOptionalSqlJoin(); 
        return sqlSelect;
    }
    private static String getSqlOrderBy() {
        return " order by" + getNavSql().getOptionalSqlOrder();
    }
    
    public static List<String> getSelectList() {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }
    
    /**
     * Returns an Query.
     * 
     * Technology has no parent, therefore the parent should
     * be null and no parameter is used.
     * 
     * parentId = N/A;
     * 
     * @param em - Entity Manager
     * @param parentClass - Parent Class
     * @param parentId - id of parent, flattennned out if composite.
     * @param childClass - Child Class
     * @param criteria - Search Criteria
     * @return Query
     */
    static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass,
                                  Serializable parentId, Class childClass,
                                  IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances) {
        
        if (authorizedInstances != null) {
            throw new IllegalArgumentException("authorizedInstances should be null, not " +
                                               authorizedInstances);
        }
        
        // Technology is a root, so any non-null parentClass is rejected and parentId is never
        // read.
        if (parentClass != null) {
            throw new IllegalArgumentException("The parent of Technology should be null, not " +
                                               parentClass);
        }
     
        if (criteria == null) {
            throw new IllegalArgumentException("Criteria cannot be null for OdiSession");
        }
        if (!(criteria instanceof OdiTechnologyCriteria))
            throw new IllegalArgumentException("No such criteria: " +
                                               criteria.getClass());
        OdiTechnologyCriteria techCriteria =
            (OdiTechnologyCriteria)criteria;
        
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());
        
        // Example: with hideUnused and physical both true, the SQL reads select ... from
        // SNP_TECHNO t, then the optional join, then join SNP_CONNECT co ..., then where
        // t.IND_PHYSICAL='1' or ..., then order by ....
        if (techCriteria.isHideUnused()) {
            if (techCriteria.isPhysical()) {
                sqlStr.append(sqlJoinHideUnusedPhysical);
            }
            else {
                sqlStr.append(sqlJoinHideUnusedLogical);
            }
        }
        
        // The where clause has to follow every join, so it is appended after the hide-unused join.
        if (techCriteria.isPhysical()) {
            sqlStr.append(sqlWherePhysical);
        }
        else {
            sqlStr.append(sqlWhereLogical);
        }

        sqlStr.append(getSqlOrderBy());

        // No parameters are set because none of the appended SQL contains placeholders.
        Query q = em.createNativeQuery(sqlStr.toString());
        return q;
    }

}
