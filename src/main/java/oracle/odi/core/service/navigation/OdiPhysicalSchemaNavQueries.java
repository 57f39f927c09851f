/*
 * Builds the native SQL that lists the physical schemas of one data server, returning ID, NAME and
 * IS_DEFAULT plus the NavSql optional columns. getChildrenQuery checks that the parent is a data
 * server and binds its id to the I_CONNECT placeholder.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiPhysicalSchema;

class OdiPhysicalSchemaNavQueries { 

    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiPhysicalSchema.class, "I_PSCHEMA");
    }
    
    private static String getSqlStr() {
        // Rows are ordered by CATALOG_NAME first, then by the NavSql ordering appended after the
        // comma.
        String sqlStr = 
            " select t.I_PSCHEMA ID, t.EXT_NAME NAME, t.DEF_CON_PSCHEMA IS_DEFAULT" + getNavSql().getOptionalSqlSelect() + " from SNP_PSCHEMA t" + getNavSql().getOptionalSqlJoin() +
                " where t.I_CONNECT = ? " + "order by t.CATALOG_NAME," + getNavSql().getOptionalSqlOrder();
        return sqlStr;
    }

    public static List<String> getSelectList() {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.add("IS_DEFAULT");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }
    
    @SuppressWarnings("rawtypes")
    static Query getChildrenQuery(JpaOdiEntityManager em,
                                  Class parentClass, Serializable parentId,
                                  Class childClass, IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances) {

        // No authorization filter is supported here, so a non-null authorizedInstances set is
        // rejected, as is a null parent or one that is not a data server. criteria and childClass
        // are not read.
        if (authorizedInstances != null)
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
        if (parentClass == null)
            throw new IllegalArgumentException("Missing parent.");
        if (!parentClass.equals(OdiDataServer.class))
            throw new IllegalArgumentException("No such parent: " + parentClass);
        Query query = em.createNativeQuery(getSqlStr());
        // parentId must be a Number, since it is cast before binding.
        query.setParameter(1, (Number) parentId);
        return query;
    }    
}
