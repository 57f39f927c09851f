/*
 * Builds native SQL queries over load plan instance runs (SNP_LPI_RUN joined to SNP_LP_INST) for
 * the navigation tree. A query either lists runs newest first or counts runs per agent, load plan
 * name, status or submitter for dynamic folders. Each entry point fixes a select, an optional
 * extra condition, a grouping and an ordering, then delegates to prepareQuery. prepareQuery checks
 * the criteria, turns each populated criteria field into a where condition with positional
 * parameters, and binds those parameters in the order it collected them. Column aliases in the run
 * listing match the names from getSelectList, so callers can read result columns by position
 * against that list.
 */
package oracle.odi.core.service.navigation;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.finder.OdiLoadPlanInstanceRunCriteria;
import oracle.odi.domain.runtime.session.OdiSessionFolder;

class OdiLoadPlanInstanceRunNavQueries {

    /**
     * The run listing selects five columns whose aliases line up, in order, with selectList. The
     * folder template leaves one %s slot for the grouped column, which String.format fills:
     * "t.STATUS" gives " select distinct t.STATUS, COUNT(*) from SNP_LPI_RUN t join ...".
     */
    private static final String sqlSelect =  " select lpi.LOAD_PLAN_NAME as NAME, " +
                                             "t.I_LP_INST, t.NB_RUN, t.START_DATE as BEGIN_DATE, t.STATUS " +
                                             "from SNP_LPI_RUN t " +
                                             "join SNP_LP_INST lpi on (t.I_LP_INST = lpi.I_LP_INST)",
                  sqlDymamicFolderTemplate = " select distinct %s, COUNT(*) from SNP_LPI_RUN t " +
                                             "join SNP_LP_INST lpi on (t.I_LP_INST = lpi.I_LP_INST)",
                  sqlOrder = " order by t.START_DATE desc";

    /**
     * Filled once in the static block and returned as is, without a copy, so every caller shares
     * this one list; its order must stay in step with the columns of sqlSelect.
     */
    private static final List<String> selectList = new ArrayList<String>();

    static {
        selectList.add("NAME");
        selectList.add("I_LP_INST");
        selectList.add("NB_RUN");
        selectList.add("BEGIN_DATE");
        selectList.add("STATUS");
    }

    public static List<String> getSelectList() {
        return selectList;
    }

    /**
     * Lists runs newest first. parentClass may be null or OdiSessionFolder (keyword filter), and
     * authorizedInstances must be null or prepareQuery throws.
     */
    static Query getChildrenQuery(
        JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
        IOdiSearchCriteria criteria, Set<String> authorizedInstances
    ) {
        return prepareQuery(em, parentClass, parentId, childClass, criteria, authorizedInstances,
                            sqlSelect, null, null, sqlOrder);
    }

    /**
     * Counts runs per agent name. The extra condition drops runs with no agent, so no null group
     * appears, and prepareQuery appends it after all criteria conditions.
     */
    static Query getLoadPlanAgentsQuery(
        JpaOdiEntityManager em, Serializable parentId, IOdiSearchCriteria criteria
    ) {
        // Dynamic folders have no parent row, so any non-null parentId is rejected rather than
        // ignored.
        if (parentId != null)
            throw new IllegalArgumentException("parentId should be null for dynamic folder query for " +
                                               OdiLoadPlanInstanceRun.class.getSimpleName());
        // dynamic folder
        String select        = String.format(sqlDymamicFolderTemplate, "t.PAGENT_NAME"),
               extraCondition= " PAGENT_NAME IS NOT NULL",
               groupBy       = " GROUP BY t.PAGENT_NAME",
               orderBy       = " ORDER BY t.PAGENT_NAME";

        return prepareQuery(em, null, null, null, criteria, null, select, extraCondition, groupBy, orderBy);
    }

    /**
     * Same shape as the agent query but grouped by load plan name, with no extra condition, so
     * every run matching the criteria is counted.
     */
    static Query getLoadPlanNamesQuery(
        JpaOdiEntityManager em, Serializable parentId, IOdiSearchCriteria criteria
    ) {
        if (parentId != null)
            throw new IllegalArgumentException("parentId should be null for dynamic folder query for " +
                                               OdiLoadPlanInstanceRun.class.getSimpleName());
        // dynamic folder
        String select        = String.format(sqlDymamicFolderTemplate, "lpi.LOAD_PLAN_NAME"),
               groupBy       = " GROUP BY lpi.LOAD_PLAN_NAME",
               orderBy       = " ORDER BY lpi.LOAD_PLAN_NAME";

        return prepareQuery(em, null, null, null, criteria, null, select, null, groupBy, orderBy);
    }

    /**
     * Same shape, grouped and ordered by the run status column.
     */
    static Query getLoadPlanStatusesQuery(
        JpaOdiEntityManager em, Serializable parentId, IOdiSearchCriteria criteria
    ) {
        if (parentId != null)
            throw new IllegalArgumentException("parentId should be null for dynamic folder query for " +
                                               OdiLoadPlanInstanceRun.class.getSimpleName());
        // dynamic folder
        String select        = String.format(sqlDymamicFolderTemplate, "t.STATUS"),
               groupBy       = " GROUP BY t.STATUS",
               orderBy       = " ORDER BY t.STATUS";

        return prepareQuery(em, null, null, null, criteria, null, select, null, groupBy, orderBy);
    }

    /**
     * Same shape, grouped and ordered by the submitting user name.
     */
    static Query getLoadPlanUsersQuery(
        JpaOdiEntityManager em, Serializable parentId, IOdiSearchCriteria criteria
    ) {
        if (parentId != null)
            throw new IllegalArgumentException("parentId should be null for dynamic folder query for " +
                                               OdiLoadPlanInstanceRun.class.getSimpleName());
        // dynamic folder
        String select        = String.format(sqlDymamicFolderTemplate, "t.USER_NAME"),
               groupBy       = " GROUP BY t.USER_NAME",
               orderBy       = " ORDER BY t.USER_NAME";

        return prepareQuery(em, null, null, null, criteria, null, select, null, groupBy, orderBy);
    }

    /**
     * Assembles the select text, then " where " plus the conditions only if at least one was
     * added, then groupBy if given, then orderBy. orderBy is appended unconditionally, and every
     * caller here passes a non-null one.
     */
    private static Query prepareQuery(
        JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
        IOdiSearchCriteria criteria, Set<String> authorizedInstances,
        String select, String extraCondition, String groupBy, String orderBy
    ) {
        // Runs are not filtered by authorized instances, so a non-null set is treated as a caller
        // error rather than silently ignored.
        if (authorizedInstances != null)
            throw new IllegalArgumentException("The authorizedInstances for " +
                                               OdiLoadPlanInstanceRun.class.getSimpleName() + " should be null, not " +
                                               authorizedInstances);

        if (criteria == null)
            throw new IllegalArgumentException("Criteria cannot be null for " +
                                               OdiLoadPlanInstanceRun.class.getSimpleName());

        if (! (criteria instanceof OdiLoadPlanInstanceRunCriteria))
            throw new IllegalArgumentException("No such criteria: " + criteria.getClass());

        // whereClause collects conditions apart from the select so the " where " keyword can be
        // added only when needsAnd shows a condition exists.
        StringBuilder sqlStr = new StringBuilder(select), whereClause = new StringBuilder();

        OdiLoadPlanInstanceRunCriteria lpirCriteria = (OdiLoadPlanInstanceRunCriteria) criteria;

        // Parameters are bound later by position in list order, so each block must add its values
        // in the same order as the ? placeholders it writes. For example, the ESS block adds the
        // job id before "EssRequestId" to match "PARAM_VALUE = ? and PARAM_NAME = ?".
        List<Object> parameters = new ArrayList<Object>();
        // The two comparison flags apply to every text filter passed to
        // handleCaseSensitiveAndEquality (load plan name, submitter, agent, error message), but
        // not to context code, which is an exact match.
        boolean useCaseSensitiveComparison = lpirCriteria.isUseCaseSensitiveComparisons(),
                useEqualityComparison      = lpirCriteria.isUseEqualityComparisons(), needsAnd = false;

        if (lpirCriteria.getLpInstId() != null) {
            NavQueryUtils.appendCondition(whereClause, "t.I_LP_INST = ?", needsAnd);
            needsAnd = true;
            parameters.add(lpirCriteria.getLpInstId());
        }

        // handleCaseSensitiveAndEquality receives the shared parameter list and returns the
        // condition text; this block adds no parameter itself.
        if (! SnpsStringTools.isEmpty(lpirCriteria.getLoadPlanName())) {
            String condition =
                NavQueryUtils.handleCaseSensitiveAndEquality(useCaseSensitiveComparison, useEqualityComparison,
                                                             "lpi.LOAD_PLAN_NAME", lpirCriteria.getLoadPlanName(),
                                                             parameters);
            NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
            needsAnd = true;
        }

        if (! SnpsStringTools.isEmpty(lpirCriteria.getContextCode())) {
            NavQueryUtils.appendCondition(whereClause, "t.CONTEXT_CODE = ?", needsAnd);
            needsAnd = true;
            parameters.add(lpirCriteria.getContextCode());
        }

        if (! SnpsStringTools.isEmpty(lpirCriteria.getSubmitterName())) {
            String condition =
                NavQueryUtils.handleCaseSensitiveAndEquality(useCaseSensitiveComparison, useEqualityComparison,
                                                             "t.USER_NAME", lpirCriteria.getSubmitterName(),
                                                             parameters);
            NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
            needsAnd = true;
        }

        if (! SnpsStringTools.isEmpty(lpirCriteria.getAgentName())) {
            String condition =
                NavQueryUtils.handleCaseSensitiveAndEquality(useCaseSensitiveComparison, useEqualityComparison,
                                                             "t.PAGENT_NAME", lpirCriteria.getAgentName(),
                                                             parameters);
            NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
            needsAnd = true;
        }

        // Statuses are mapped to their stored column values and collected in a set, so duplicate
        // enum entries give one IN-list member. A null or empty array adds no status filter.
        if (lpirCriteria.getStatuses() != null && lpirCriteria.getStatuses().length != 0) {
            Set<String> statuses = convertStatuses(lpirCriteria.getStatuses());
            String condition = NavigationService.getINListFromSerilizableList("t.STATUS", statuses, true);
            NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
            needsAnd = true;
        }

        // With both bounds and the flag set, a run qualifies if it started at or after the start
        // and ended at or before the end, or if it has no start date. Otherwise each bound present
        // filters START_DATE alone, so there the end time limits when a run started, not when it
        // ended.
        if (lpirCriteria.getStartTime() != null && lpirCriteria.getEndTime() != null &&
            lpirCriteria.isCheckDateRangeOrNullStartDate()) {
            String condition = "(t.START_DATE >= ? and t.END_DATE <= ? or t.START_DATE is null)";
            NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
            needsAnd = true;
            // Both times are rebuilt as java.sql.Timestamp from their millisecond values so the
            // native query binds SQL timestamps.
            parameters.add(new java.sql.Timestamp(lpirCriteria.getStartTime().getTime()));
            parameters.add(new java.sql.Timestamp(lpirCriteria.getEndTime().getTime()));
        } else {
            if (lpirCriteria.getStartTime() != null) {
                NavQueryUtils.appendCondition(whereClause, "t.START_DATE >= ?", needsAnd);
                needsAnd = true;
                parameters.add(new java.sql.Timestamp(lpirCriteria.getStartTime().getTime()));
            }

            if (lpirCriteria.getEndTime() != null) {
                NavQueryUtils.appendCondition(whereClause, "t.START_DATE <= ?", needsAnd);
                needsAnd = true;
                parameters.add(new java.sql.Timestamp(lpirCriteria.getEndTime().getTime()));
            }
        }

        // Keeps runs whose DURATION is at least the given value.
        if (lpirCriteria.getDuration() != null) {
            NavQueryUtils.appendCondition(whereClause, "t.DURATION >= ?", needsAnd);
            needsAnd = true;

            parameters.add(lpirCriteria.getDuration());
        }

        // The ESS job id is not a run column. It is matched through a SNP_PARAM_LPI_RUN row for
        // the same instance and run number whose name is "EssRequestId".
        if (lpirCriteria.getEssJobId() != null) {
            String condition =
                "exists ( select * from SNP_PARAM_LPI_RUN p " +
                "where t.I_LP_INST = p.I_LP_INST and t.NB_RUN = p.NB_RUN and p.PARAM_VALUE = ? and p.PARAM_NAME = ? )";
            NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
            needsAnd = true;
            parameters.add(lpirCriteria.getEssJobId());
            parameters.add("EssRequestId");
        }

        if (!SnpsStringTools.isEmpty(lpirCriteria.getErrorMessage())) {
            String condition = NavQueryUtils.handleCaseSensitiveAndEquality(useCaseSensitiveComparison,
                    useEqualityComparison, "t.ERROR_MESSAGE", lpirCriteria.getErrorMessage(), parameters);
            NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
            needsAnd = true;
        }
        
        // Three-state filter: null skips it, true keeps runs with some step log row having NB_ERR
        // > 0, and false negates the exists to keep runs with none.
        if (lpirCriteria.isHasRecordErrors() != null) {
            String condition = " exists ( select * from SNP_LPI_STEP_LOG log " +
              "where t.I_LP_INST = log.I_LP_INST and t.NB_RUN = log.NB_RUN and log.NB_ERR > 0 )";
            if (!lpirCriteria.isHasRecordErrors()) {
              condition = " not " + condition;
            }
            NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
            needsAnd = true;
        }

        // Same lookup as the ESS job id, under the separate alias p1, matching the parameter named
        // "ParentSessionGuid".
        if (lpirCriteria.getParentSessGuid() != null) {
            String condition =
                " exists ( select * from SNP_PARAM_LPI_RUN p1 " +
                "where t.I_LP_INST = p1.I_LP_INST and t.NB_RUN = p1.NB_RUN and p1.PARAM_VALUE = ? and p1.PARAM_NAME = ? )";
                NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
                needsAnd = true;
                parameters.add(lpirCriteria.getParentSessGuid());
                parameters.add("ParentSessionGuid");
        }

        // Only session folders are accepted as a parent. The folder is expressed through the
        // criteria keywords; parentId itself never enters the SQL.
        if (parentClass != null) {
            if (!parentClass.equals(OdiSessionFolder.class)) 
                throw new IllegalArgumentException("No such parent: "+parentClass);
            String condition = " lpi.SESS_KEYWORDS LIKE ?";
            String[] keywords = lpirCriteria.getKeywords();
            // Fail fast in case of keywords == null or empty
            if ((keywords == null) || (keywords.length == 0)) {
              // A folder parent without keywords yields no query at all, so callers get a null
              // Query instead of an unfiltered list.
              return null;
            }
            // Each keyword becomes its own LIKE condition ANDed with the rest and wrapped in % for
            // a substring match. For example, keywords {"A","B"} add two conditions bound to "%A%"
            // and "%B%", so an instance's SESS_KEYWORDS must contain both.
            for (int i = 0; i < keywords.length; ++i) {
                String keyword = "%"+keywords[i]+"%";
                NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
                needsAnd = true;
                parameters.add(keyword);
             }
        }

        // Appended last so its text follows every criteria condition; it carries no parameter.
        if (extraCondition != null) {
            NavQueryUtils.appendCondition(whereClause, extraCondition, needsAnd);
            needsAnd = true;
        }

        // needsAnd also means "some condition exists", so empty criteria produce a query with no
        // where clause.
        if (needsAnd)
            sqlStr.append(" where " + whereClause);

        if (groupBy != null)
            sqlStr.append(groupBy);

        sqlStr.append(orderBy);

        Query query = em.createNativeQuery(sqlStr.toString());

        // JPA positional parameters start at 1, hence i + 1.
        for (int i = 0; i < parameters.size(); i++) {
            query.setParameter(i + 1, parameters.get(i));
        }

        return query;
    }

    /**
     * Converts each Status enum to the value stored for the "status" property of
     * OdiLoadPlanInstanceRun via ServiceUtils. The HashSet drops duplicates and keeps no order.
     */
    private static Set<String> convertStatuses(OdiLoadPlanInstanceRun.Status[] statuses) {
        Set<String> results = new HashSet<String>();
        for (OdiLoadPlanInstanceRun.Status status : statuses) {
            results.add(
                (String) ServiceUtils.getDataValueFromObjectValue(null, OdiLoadPlanInstanceRun.class,
                                                                  "status", status));
        }
        return results;
    }

}
