/*
 * Builds native SQL that lists conditions for navigation: those of one data store, those tagged
 * with a marker type, and those whose condition SQL text refers to a given variable, sequence or
 * user function. Every query starts from SNP_COND joined to its table and model, drops rows whose
 * COND_TYPE is 'F', ends with an order by whose leading columns depend on the query kind, and
 * binds the parent id to the first positional parameter.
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
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.texts.WorkTextOrig;

/**
 * OdiCondition navigation queries.
 */
class OdiConditionNavQueries
{
    private static NavigationService.NavSql getNavSql()
    {
        return NavigationService.getNavSql(OdiCondition.class, "I_COND");
    }

    /**
     * The NavSql optional join comes before the table and model joins here, and COND_TYPE keeps
     * its own name, matching the third entry of getSelectList.
     */
    private static String getSqlSelect()
    {
        // Fields: QUALIFIED_NAME1, QUALIFIED_NAME2
        String sqlSelect = " select t.I_COND as ID, t.COND_NAME as NAME, t.COND_TYPE, md.MOD_NAME as QUALIFIED_NAME1, ta.TABLE_NAME as QUALIFIED_NAME2" +
            getNavSql().getOptionalSqlSelect() +
            " from SNP_COND t" +
            getNavSql().getOptionalSqlJoin() +
            " join SNP_TABLE ta on (ta.I_TABLE = t.I_TABLE)" +
            " join SNP_MODEL md on (md.I_MOD = t.I_MOD)";
        return sqlSelect;
    }

    private static String getSqlJoinUsedByMarkerType()
    {
        // Filters ('F') are excluded.
        return getNavSql().getSqlJoinUsedByMarkerType() + " and t.COND_TYPE <> '" + "F" +
            "'";
    }

    /**
     * Links a condition to the header of its condition SQL text and then to that text's
     * cross-reference rows, whose I_VAR, SEQ_ID or I_UFUNC column carries the used-by filter.
     */
    private final static String sqlFromUsedBy = " join SNP_TXT_HEADER sth on (sth.I_TXT = t.I_TXT_COND_SQL)" +
        " join SNP_TXT_CROSSR cr on (cr.I_TXT = sth.I_TXT)";

    private final static String sqlWhere = " where t.COND_TYPE <> 'F'";
    /**
     * Built once at class load from the origin id of condition SQL text, so only cross references
     * that come from a condition's SQL are matched.
     */
    private final static String sqlWhereUsedBy = " and sth.I_TXT_ORIG = " +
            WorkTextOrig.CONDITION_SQL_TXT.getOrigTxtId();

    private final static String sqlOrderChildren = "t.COND_TYPE";
    private final static String sqlOrderUsedBy = "QUALIFIED_NAME1, QUALIFIED_NAME2";

    /**
     * String.format fills %s with the leading sort columns; for children this gives " order by
     * t.COND_TYPE," followed by the optional order, so conditions are grouped by type first.
     */
    private static String getSqlOrderBy()
    {
        return " order by %s," + getNavSql().getOptionalSqlOrder();
    }

    public static List<String> getSelectList()
    {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.add("COND_TYPE");
        selectList.add("QUALIFIED_NAME1");
        selectList.add("QUALIFIED_NAME2");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }

    static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
            IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
    {
        if (authorizedInstances_guid != null)
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances_guid);

        StringBuilder sqlStr = new StringBuilder(getSqlSelect());
        // The where keyword is added here, so the parent filter added below begins with and.
        sqlStr.append(sqlWhere);

        if (parentClass == null)
            throw new IllegalArgumentException("Missing parent.");

        if (parentClass.equals(OdiDataStore.class))
        {

            // Parent is a datastore.
            sqlStr.append(" and t.I_TABLE = ?");
            sqlStr.append(String.format(getSqlOrderBy(), sqlOrderChildren));

            // Run the query.
            Query query = em.createNativeQuery(sqlStr.toString());
            query.setParameter(1, (Number) parentId);
            return query;
        }

        throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
            IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
    {
        if (authorizedInstances_guid != null)
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances_guid);

        if (parentClass == null)
            throw new IllegalArgumentException("Missing parent.");

        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        if (parentClass.equals(OdiMarkerType.class))
        {
            // Parent is a marker type.
            sqlStr.append(getSqlJoinUsedByMarkerType());
        }
        else
        {
            // Handle the rest for "Used By".
            sqlStr.append(sqlFromUsedBy);
            // Joins must precede the where clause, and the where must precede sqlWhereUsedBy and
            // the parent filter, which both begin with and.
            sqlStr.append(sqlWhere);
            sqlStr.append(sqlWhereUsedBy);

            if (parentClass.equals(OdiVariable.class))
            {
                // Parent is a variable.
                sqlStr.append(" and cr.I_VAR = ?");
            }
            else if (parentClass.equals(OdiSequence.class))
            {
                // Parent is a sequence.
                sqlStr.append(" and cr.SEQ_ID = ?");
            }
            else if (parentClass.equals(OdiUserFunction.class))
            {
                // Parent is a user function.
                sqlStr.append(" and cr.I_UFUNC = ?");
            }
            else
            {
                throw new IllegalArgumentException("No such parent: " + parentClass);
            }
        }

        // Used-by rows sort by model name and then data store name, through QUALIFIED_NAME1 and
        // QUALIFIED_NAME2, before the optional order.
        sqlStr.append(String.format(getSqlOrderBy(), sqlOrderUsedBy));

        // Run the query.
        Query query = em.createNativeQuery(sqlStr.toString());
        // Binds the parent id, which must be a Number, to the first positional placeholder of the
        // SQL built above.
        query.setParameter(1, (Number) parentId);
        return query;
    }

}
