package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.OdiMasterRepositoryInfo;

/**
 * NavigationService Nav class
 */
class OdiMasterRepositoryInfoNavQueries
{

    /**
     * Keyed on REP_SHORT_ID rather than an I_ column.
     */
    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiMasterRepositoryInfo.class, "REP_SHORT_ID");
    }

    private static String getSqlStr() {
        // There is no where clause; every row of SNP_LOC_REP is listed.
        String sqlStr =
            " select t.REP_SHORT_ID ID, t.REP_NAME NAME" +
            getNavSql().getOptionalSqlSelect() +
            " from SNP_LOC_REP t" +
            getNavSql().getOptionalSqlJoin() +
            " order by" +
            getNavSql().getOptionalSqlOrder();

        return sqlStr;
    }

    /**
     * SelectList from the query
     */
    public static List<String> getSelectList() {
        // Column order must match getSqlStr.
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.addAll(getNavSql().getOptionalSelectList());

        return selectList;
    }
    
    /**
     * NavigationService internal getChildren strategy
     * @param em (injected by NavigationService) - used to create the Query object.
     * @param parentClass (injected by NavigationService) - must be null.
     * @param parentId (injected by NavigationService) - not used.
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
                                  Set<String> authorizedInstances)
    {

        // Validation

        if (authorizedInstances != null) {
            // Repository info is never filtered by authorization.
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
        }

        if (parentClass != null) {
            // Only a top-level listing is supported.
            throw new IllegalArgumentException("The parent of Master Repository should be null, not " + parentClass);
        }

        // query execution

        Query query = em.createNativeQuery(getSqlStr());

        // The query has no parameters to bind.
        return query;
    }
}
