/*
 * Builds native SQL that lists cubes for navigation, either the cubes owned by one dimensional
 * model or the cubes that use a given dimension. Both queries select from SNP_CUBE joined to its
 * owning dimensional model, add the optional NavSql fragments for OdiCube keyed on I_CUBE, and
 * bind the parent id as the only parameter.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.finder.IOdiSearchCriteria;

/**
 * OdiCube navigation queries.
 */
class OdiCubeNavQueries
{
    /**
     * Reaches dimensions from a cube through the levels it uses; with no distinct, a cube that
     * uses several levels of one dimension yields one row per such level.
     */
    private final static String sqlSelectUsedBy = " join SNP_CUBE_USES_DIM dimused ON (dimused.I_OWNER_CUBE = t.I_CUBE)" +
        " join SNP_DIM_LEVEL     lev     ON (lev.I_DIM_LEVEL = dimused.I_DIM_LEVEL)" +
        " join SNP_DIMENSION     dim       ON (dim.I_DIM = lev.I_OWNER_DIM)";

    private static NavigationService.NavSql getNavSql()
    {
        return NavigationService.getNavSql(OdiCube.class, "I_CUBE");
    }

    /**
     * QUALIFIED_NAME1 is the name of the owning dimensional model, matching the third entry of
     * getSelectList.
     */
    private static String getSqlSelect()
    {
        // Fields: QUALIFIED_NAME1
        String sqlSelect = "select t.I_CUBE as ID, t.NAME as NAME, dimmod.NAME as QUALIFIED_NAME1" +
            getNavSql().getOptionalSqlSelect() +
            " from SNP_CUBE t" +
            " join SNP_DIMENSION_MOD dimmod ON (t.I_OWNER_DIM_MOD = dimmod.I_DIM_MOD)" +
            getNavSql().getOptionalSqlJoin();

        return sqlSelect;
    }

    private static String getSqlOrderBy()
    {
        return " order by" + getNavSql().getOptionalSqlOrder();
    }

    public static List<String> getSelectList()
    {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.add("QUALIFIED_NAME1");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }

    static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
            IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
    {
        // The authorized-instances set and criteria are not checked or used here.
        if (parentClass == null)
            throw new IllegalArgumentException("Missing parent for: " + childClass);

        if (parentClass.equals(OdiDimensionalModel.class))
        {
            // Parent is a dimensional model.
            StringBuilder sqlStr = new StringBuilder(getSqlSelect());
            sqlStr.append(" where t.I_OWNER_DIM_MOD = ? ");
            sqlStr.append(getSqlOrderBy());

            // Run the query.
            Query query = em.createNativeQuery(sqlStr.toString());
            // parentId is bound as given, without a cast to Number.
            query.setParameter(1, parentId);
            return query;
        }

        throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
            IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
    {
        if (parentClass == null)
            throw new IllegalArgumentException("Missing parent for: " + childClass);

        if (parentClass.equals(OdiDimension.class))
        {
            // Parent is a dimension.
            StringBuilder sqlStr = new StringBuilder(getSqlSelect());
            sqlStr.append(sqlSelectUsedBy);
            // Filters on the dimension reached through the used levels, so a cube appears when any
            // of its used levels belongs to this dimension.
            sqlStr.append(" where  dim.I_DIM = ? ");
            sqlStr.append(getSqlOrderBy());

            // Run the query.
            Query query = em.createNativeQuery(sqlStr.toString());
            query.setParameter(1, parentId);
            return query;
        }

        throw new IllegalArgumentException("No such parent: " + parentClass);
    }

}
