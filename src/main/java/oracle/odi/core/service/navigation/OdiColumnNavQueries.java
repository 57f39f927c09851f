/*
 * Builds native SQL that lists columns for the navigation tree, either the columns of one data
 * store or the columns tagged with one marker type. Each query selects from SNP_COL joined to its
 * table and model, adds the optional select, join and order fragments from the NavSql for
 * OdiColumn keyed on I_COL, and binds the parent id to the first positional parameter.
 * getSelectList names the result columns in the same order the select produces them, so rows can
 * be read by position.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;

/**
 * OdiColumn navigation queries.
 */
class OdiColumnNavQueries
{
    private static NavigationService.NavSql getNavSql()
    {
        return NavigationService.getNavSql(OdiColumn.class, "I_COL");
    }

    private static String getSqlSelect()
    {
        // -- Fields: SHORT_DESC, DATATYPE_CODE, TECHNOLOGY_CODE
        String sqlSelect = " select t.I_COL as ID, t.COL_NAME as NAME, t.COL_HEADING as SHORT_DESC, t.SOURCE_DT as DATATYPE_CODE, md.TECH_INT_NAME as TECHNOLOGY_CODE " +
            getNavSql().getOptionalSqlSelect() +
            "from SNP_COL t " +
            "JOIN SNP_TABLE tb ON (t.I_TABLE = tb.I_TABLE) " +
            "JOIN SNP_MODEL md ON (tb.I_MOD = md.I_MOD) " +
            getNavSql().getOptionalSqlJoin();
        return sqlSelect;
    }

    /**
     * Every sort column comes from the NavSql optional order, so the fixed part adds only the
     * keyword.
     */
    private static String getSqlOrderBy()
    {
        return " order by" + getNavSql().getOptionalSqlOrder();
    }

    /**
     * The first five names match the aliases in getSqlSelect in the same order, and the optional
     * names follow, as the optional select does; adding a column in one place needs the same
     * change in the other.
     */
    public static List<String> getSelectList()
    {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.add("SHORT_DESC");
        selectList.add("DATATYPE_CODE");
        selectList.add("TECHNOLOGY_CODE");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }

    static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
            IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
    {
        // Both the authorized-instances check and the parent check run before any SQL is built or
        // sent; criteria and childClass are not used.
        if (authorizedInstances_guid != null)
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances_guid);

        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        if (parentClass == null)
            throw new IllegalArgumentException("Missing parent.");

        if (parentClass.equals(OdiDataStore.class))
        {
            // Parent is a data store.
            sqlStr.append(" where t.I_TABLE = ?");
        }
        else
        {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }

        sqlStr.append(getSqlOrderBy());

        Query query = em.createNativeQuery(sqlStr.toString());
        // parentId must be a Number or the cast throws ClassCastException; it fills the
        // placeholder in the where clause.
        query.setParameter(1, (Number) parentId);
        return query;
    }

    static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
            IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
    {
        if (authorizedInstances_guid != null)
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances_guid);

        if (parentClass == null)
            throw new IllegalArgumentException("Missing parent.");

        if (!parentClass.equals(OdiMarkerType.class))
            throw new IllegalArgumentException("No such parent: " + parentClass);

        // Parent is a marker type.
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());

        sqlStr.append(getSqlOrderBy());

        // Run the query.
        Query query = em.createNativeQuery(sqlStr.toString());
        query.setParameter(1, (Number) parentId);
        return query;
    }

}
