/*
 * Builds native SQL queries over SNP_JOIN for browsing datastore references and returns them as
 * JPA queries. getChildrenQuery unions three SELECTs for the outgoing, incoming and self
 * references of one datastore. getUsedByQuery lists the references whose SQL expression text uses
 * a given variable, sequence or user function, or that match the marker-type join. Every SELECT
 * takes its extra columns, joins and trailing sort keys from the NavSql for OdiReference keyed on
 * I_JOIN. getSelectList names the result columns in the same order as the SELECTs.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.texts.WorkTextOrig;

public class  OdiReferenceNavQueries {

    /**
     * UNION rather than UNION ALL also drops duplicate rows, but each branch has its own
     * REF_DIRECTION literal, so rows from different branches never merge.
     */
    private static final String  sqlUnion    = " union ";

    /**
     * Every builder below calls this again rather than keeping one NavSql.
     */
    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiReference.class, "I_JOIN");
    }

    /**
     * Outgoing references are joins whose foreign-key side is the datastore, with self-joins left
     * out. TABLE_NAME here is the referenced primary-key table and QUALIFIED_NAME1 is the
     * datastore itself. SORT_FIELD '1' puts these rows first.
     */
    private static String getSqlSelectOut() {
        String sqlSelectOut =
                        " select t.I_JOIN as ID, t.FK_NAME as NAME, TA.TABLE_NAME as QUALIFIED_NAME1, 'OUT' as REF_DIRECTION, '1' as SORT_FIELD, t.PK_TABLE_NAME as TABLE_NAME, t.FK_TYPE as REF_TYPE" +
                        getNavSql().getOptionalSqlSelect() +
                        " from SNP_JOIN t" +
                        " JOIN SNP_TABLE TA on (TA.I_TABLE = t.I_TABLE_FK) " +
                        getNavSql().getOptionalSqlJoin() +
                        " where t.I_TABLE_FK = ? and t.I_TABLE_PK <> t.I_TABLE_FK ";
        return sqlSelectOut;
    }


    /**
     * Incoming references are joins whose primary-key side is the datastore, other than
     * self-joins. Both QUALIFIED_NAME1 and TABLE_NAME show the referencing table, and SORT_FIELD
     * '2' places these rows after the outgoing ones.
     */
    private static String getSqlSelectIn() {
        String sqlSelectIn =
                        " select t.I_JOIN as ID, t.FK_NAME as NAME, TA.TABLE_NAME as QUALIFIED_NAME1, 'IN' as REF_DIRECTION, '2' as SORT_FIELD, TA.TABLE_NAME, t.FK_TYPE as REF_TYPE" +
                        getNavSql().getOptionalSqlSelect() +
                        " from SNP_JOIN t " +
                        " JOIN SNP_TABLE TA on (TA.I_TABLE = t.I_TABLE_FK)" +
                        getNavSql().getOptionalSqlJoin() +
                        " where t.I_TABLE_PK = ? and t.I_TABLE_PK <> t.I_TABLE_FK ";
        return sqlSelectIn;
    }


    /**
     * Self references are joins whose primary-key and foreign-key tables are the same. SORT_FIELD
     * '3' places them last.
     */
    private static String getSqlSelectSelf() {
        String sqlSelectSelf =
                        " select t.I_JOIN as ID, t.FK_NAME as NAME, TA.TABLE_NAME as QUALIFIED_NAME1, 'SELF' as REF_DIRECTION, '3' as SORT_FIELD, TA.TABLE_NAME, t.FK_TYPE as REF_TYPE" +
                        getNavSql().getOptionalSqlSelect() +
                        " from SNP_JOIN t " +
                        "JOIN SNP_TABLE TA ON (TA.I_TABLE = t.I_TABLE_FK) " +
                        getNavSql().getOptionalSqlJoin() +
                        " where t.I_TABLE_PK = ? and t.I_TABLE_PK = t.I_TABLE_FK ";
        return sqlSelectSelf;
    }


    /**
     * This base SELECT has no WHERE clause; getUsedByQuery appends the join and the filter.
     * REF_DIRECTION and SORT_FIELD are null because direction does not apply to used-by rows.
     */
    private static String getSqlSelect() {
        String sqlSelect =
                        " select t.I_JOIN as ID, t.FK_NAME as NAME, TA.TABLE_NAME as QUALIFIED_NAME1, null as REF_DIRECTION, null as SORT_FIELD, TA.TABLE_NAME, t.FK_TYPE as REF_TYPE" +
                        getNavSql().getOptionalSqlSelect() +
                        " from SNP_JOIN t " +
                        " JOIN SNP_TABLE TA ON (TA.I_TABLE = t.I_TABLE_FK)" +
                        getNavSql().getOptionalSqlJoin();
        return sqlSelect;
    }


    /**
     * Reaches each reference's complex text through SNP_TXT_HEADER and SNP_TXT_CROSSR and keeps
     * only texts of the reference SQL expression origin. The WHERE clause is already open here, so
     * parent filters appended later start with 'and'.
     */
    private static final String  sqlJoinUsedBy = " join SNP_TXT_HEADER sth on " +
                    "(t.I_TXT_COMPLEX = sth.I_TXT) " +
                    "join SNP_TXT_CROSSR cr on (sth.I_TXT = cr.I_TXT) " +
                    "where sth.I_TXT_ORIG = " + WorkTextOrig.REFERENCE_SQL_EXPRESSION.getOrigTxtId();

    //   order by
    private static String sqlOrder         = " order by %s, ";
    private static String sqlOrderChildren = "SORT_FIELD";
    private static String sqlOrderUsedBy   = "QUALIFIED_NAME1";

    /**
     * Puts the primary sort column into the template and then appends NavSql's sort keys. For
     * example, SORT_FIELD gives ' order by SORT_FIELD, ' followed by those keys.
     */
    private static String getSqlOrderBy(String orderField) { return String.format(sqlOrder, orderField) + getNavSql().getOptionalSqlOrder(); }

    /**
     * The fixed aliases follow the SELECT column order, and NavSql's optional columns come last,
     * matching where getOptionalSqlSelect sits in each SELECT.
     */
    public static List<String> getSelectList() {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.add("QUALIFIED_NAME1");
        selectList.add("REF_DIRECTION");
        selectList.add("SORT_FIELD");
        selectList.add("TABLE_NAME");
        selectList.add("REF_TYPE");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }


    /**
     * Returns the outgoing, incoming and self references of a datastore.
     */
    static javax.persistence.Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                                    IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        // References support no authorization filter, so a non-null set is rejected rather than
        // ignored.
        if (authorizedInstances != null) {
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
        }

        if (parentClass == null) {
            throw new IllegalArgumentException("Missing parent.");
        }

        if (parentClass.equals(OdiDataStore.class)) {
            StringBuilder sqlStr = new StringBuilder();
            sqlStr.append(getSqlSelectOut())
                .append(sqlUnion)
                .append(getSqlSelectIn())
                .append(sqlUnion)
                .append(getSqlSelectSelf());

            // An ORDER BY after the last UNION branch sorts the combined result, which groups the
            // rows as OUT, IN, SELF.
            sqlStr.append(getSqlOrderBy(sqlOrderChildren));

            javax.persistence.Query q = em.createNativeQuery(sqlStr.toString());
            // There is one placeholder per UNION branch, and all three take the same datastore id.
            // If parentId is not a Number, the cast throws ClassCastException.
            q.setParameter(1, (Number) parentId);
            q.setParameter(2, (Number) parentId);
            q.setParameter(3, (Number) parentId);
            return q;
        } else {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }
    }


    /**
     * Returns references used by others
     */
    static javax.persistence.Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                                  IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        if (authorizedInstances != null) {
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
        }

        if (parentClass == null) {
            throw new IllegalArgumentException("Missing parent.");
        }
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        // Marker types use the join supplied by NavSql instead of the text cross-reference join.
        if (parentClass.equals(OdiMarkerType.class)) {
            sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
        } else {
            sqlStr.append(sqlJoinUsedBy);

            // Each supported parent filters the cross-reference rows on its own id column. Any
            // other class is rejected before a query is created.
            if (parentClass.equals(OdiVariable.class)) {
                sqlStr.append(" and cr.I_VAR = ?");
            } else if (parentClass.equals(OdiSequence.class)) {
                sqlStr.append(" and cr.SEQ_ID = ?");
            } else if (parentClass.equals(OdiUserFunction.class)) {
                sqlStr.append(" and cr.I_UFUNC = ?");
            } else {
                throw new IllegalArgumentException("No such parent: " + parentClass);
            }
        }

        sqlStr.append(getSqlOrderBy(sqlOrderUsedBy));

        javax.persistence.Query q = em.createNativeQuery(sqlStr.toString());
        // Binds the first placeholder to the parent id, cast to Number.
        q.setParameter(1, (Number) parentId);
        return q;
    }

}
