package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;

/**
 * NavigationService Nav class
 */
class OdiLogicalSchemaNavQueries
{
    /**
     * The key column I_LSCHEMA is what NavSql uses to build the optional joins.
     */
    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiLogicalSchema.class, "I_LSCHEMA");
    }

    /**
     * The whole statement is rebuilt on each call, because the optional parts come from NavSql
     * each time.
     */
    private static String getSqlStr() {
        String sqlStr =
            " select t.I_LSCHEMA ID, t.LSCHEMA_NAME NAME" +
            getNavSql().getOptionalSqlSelect() +
            " from SNP_LSCHEMA t" +
            getNavSql().getOptionalSqlJoin() +
            " where t.I_TECHNO = ?" +
            " order by" +
            getNavSql().getOptionalSqlOrder();

        return sqlStr;
    }

    /**
     * SelectList from the query
     */
    public static List<String> getSelectList() {
        // Must stay in the same column order as getSqlStr for rows to map to names correctly.
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.addAll(getNavSql().getOptionalSelectList());

        return selectList;
    }
    
    /**
     * NavigationService internal getChildren strategy
     * @param em (injected by NavigationService) - used to create the Query object.
     * @param parentClass (injected by NavigationService) - the class of the parent of the entity.
     * @param parentId (injected by NavigationService) - the id of the parent, needed in the Query.
     * @param childClass (injected by NavigationService) - null
     * @param criteria (injected by NavigationService) - null
     * @param authorizedInstances (injected by NavigationService) - must be null.
     * @returns a Query object without Pagination or IncludeParentExpressions.
     */
    @SuppressWarnings("unchecked")
    static Query getChildrenQuery(JpaOdiEntityManager em,
                                  Class parentClass, 
                                  Serializable parentId, 
                                  Class childClass, 
                                  IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances) {

        // Validation

        if (authorizedInstances != null) {
            // Logical schemas are never filtered by authorization here.
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
        }

        // Schemas are only listed under a technology; there is no top-level listing.
        if (parentClass == null) {
            throw new IllegalArgumentException("Missing parent.");
        }

        // Only OdiTechnology can be the parent, because the query filters on I_TECHNO.
        if (! parentClass.equals(OdiTechnology.class)) {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }

        // query execution

        Query query = em.createNativeQuery(getSqlStr());

        // Set parameters

        query.setParameter(1, (Number) parentId);

        // parentId is cast to Number, so a non-numeric id fails with ClassCastException.
        return query;
    }
}
