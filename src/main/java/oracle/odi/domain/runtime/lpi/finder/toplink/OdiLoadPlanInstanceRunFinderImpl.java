/*
 * Answers count and search requests over load plan instance runs by building EclipseLink
 * expressions and queries and running them through the inherited entity manager. The two counters
 * each issue a COUNT report query, one filtered on status and one unfiltered, and read the single
 * result row. findByCriteria turns each populated criteria field into one expression, collects
 * them in a list, then ANDs them into one read-all query ordered by newest start time and capped
 * at the requested row count. The ESS job filter runs its own report query first and can end the
 * search early with an empty list.
 */
package oracle.odi.domain.runtime.lpi.finder.toplink;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;
import oracle.odi.domain.runtime.lpi.finder.IOdiLoadPlanInstanceRunFinder;
import oracle.odi.domain.runtime.lpi.finder.OdiLoadPlanInstanceRunCriteria;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

public class OdiLoadPlanInstanceRunFinderImpl extends
        AbstractTopLinkOdiEntityManagerFinder<OdiLoadPlanInstanceRun> implements
        IOdiLoadPlanInstanceRunFinder {
	/**
	 * Suffix and prefix used to match a keyword inside the comma-separated keyword string.
	 */
	private static final String LIKE_POSTFIX = ",%";
    private static final String LIKE_PREFIX = "%,";
    /**
     * Name of the run's parameter map attribute, used by the ESS job filter.
     */
    private static final String LPI_RUN_PARAMS = "loadPlanInstanceRunParameters";

    public OdiLoadPlanInstanceRunFinderImpl() {
        super(OdiLoadPlanInstanceRun.class);
    }

    /**
     * Method return the number of loadPlanInstanceRun with given status
     *
     * @param status  status
     * @return number of LoadPlanInstanceRun with given status
     */
    @Override
    public int countByStatus(OdiLoadPlanInstanceRun.Status status) {
        Assert.notNull(status, "status"); //$NON-NLS-1$

        ExpressionBuilder builder = new ExpressionBuilder();

        Expression exp = builder.get("status").equal(status); //$NON-NLS-1$

        ReportQuery query = new ReportQuery(OdiLoadPlanInstanceRun.class, exp);
        query.addCount();

        // A COUNT report query returns a Vector holding one ReportQueryResult whose "COUNT" entry
        // carries the number.
        return ((Number) ((ReportQueryResult) ((Vector) getTopLinkOdiEntityManager()
                .executeQuery(query)).get(0)).get("COUNT")).intValue();
    }

    /**
     * Method to count all LoadPlanInstanceRun
     * @return number of all LoadPlanInstanceRun
     */
    @Override
    public int countAll() {

        ExpressionBuilder builder = new ExpressionBuilder();

        // A bare builder with no condition counts every run.
        ReportQuery query = new ReportQuery(OdiLoadPlanInstanceRun.class,
                builder);
        query.addCount();

        return ((Number) ((ReportQueryResult) ((Vector) getTopLinkOdiEntityManager()
                .executeQuery(query)).get(0)).get("COUNT")).intValue();
    }

    /**
     * method to find all lists of load plan instance run based on the
     * criterias user has provided
     * @param criteria OdiLoadPlanInstanceRunCriteria
     * @param maxResults maxResults
     * @return collection of Odiloadplaninstancerun
     */
    @Override
    public Collection<OdiLoadPlanInstanceRun> findByCriteria(
            OdiLoadPlanInstanceRunCriteria criteria, int maxResults) {
        Assert.notNull(criteria, "criteria"); //$NON-NLS-1$

        ExpressionBuilder builder = new ExpressionBuilder(
                OdiLoadPlanInstanceRun.class);
        List<Expression> exps = new ArrayList<Expression>();
        // Both flags are read once and passed to each text filter so agent, load plan, submitter
        // and error message are matched the same way.
        boolean useCaseSensitiveComparison = criteria.isUseCaseSensitiveComparisons();
        boolean useEqualityComparison = criteria.isUseEqualityComparisons();

        if (criteria.getLpInstId() != null)
            exps.add(builder
                    .get("loadPlanInstance").get("loadPlanInstanceId").equal(criteria.getLpInstId())); //$NON-NLS-1$ //$NON-NLS-2$

        // Empty or null text skips the filter rather than matching empty values.
        if (!SnpsStringTools.isEmpty(criteria.getAgentName())) {
        	Expression exp = handleCaseSensitiveAndEquality(builder.get("physicalAgentName"), //$NON-NLS-1$
        			useCaseSensitiveComparison, useEqualityComparison, criteria.getAgentName());
            exps.add(exp);
        }
        if (!SnpsStringTools.isEmpty(criteria.getLoadPlanName())) {
        	Expression exp = handleCaseSensitiveAndEquality(builder
                    .get("loadPlanInstance").get("name"), //$NON-NLS-1$ //$NON-NLS-2$
                    useCaseSensitiveComparison, useEqualityComparison, criteria.getLoadPlanName());
            exps.add(exp);
        }
        if (!SnpsStringTools.isEmpty(criteria.getContextCode())) {
            // Uses the raw CONTEXT_CODE column with plain equality, ignoring the case and equality
            // flags.
            exps.add(builder.getField("CONTEXT_CODE").equal( //$NON-NLS-1$
                    criteria.getContextCode()));
        }
        if (!SnpsStringTools.isEmpty(criteria.getSubmitterName())) {
			Expression exp = handleCaseSensitiveAndEquality(builder
					.get("userName"), //$NON-NLS-1$
					useCaseSensitiveComparison, useEqualityComparison, criteria.getSubmitterName());
            exps.add(exp);
        }
        // An empty status array adds no filter, so all statuses match.
        if(criteria.getStatuses() != null && criteria.getStatuses().length != 0){
	        Expression exp = builder.get("status").in(criteria.getStatuses()); //$NON-NLS-1$
	        exps.add(exp);
        }
        // Handle start and end date
        if (criteria.getStartTime() != null && criteria.getEndTime() != null &&
        		criteria.isCheckDateRangeOrNullStartDate()) {
        	// Allow for null startTime when searching on date range
        	Expression subExp = builder
            	.get("startTime").greaterThanEqual( //$NON-NLS-1$
                criteria.getStartTime());
        	// With both bounds and the flag set, a run matches when startTime falls in the
        	// inclusive range or startTime is null, so runs not yet started are kept.
        	subExp = subExp.and(builder
            	.get("startTime").lessThanEqual( //$NON-NLS-1$
                criteria.getEndTime()));
        	subExp = subExp.or(builder.get("startTime").isNull()); //$NON-NLS-1$
        	exps.add(subExp);

        } else {
	        // Otherwise each bound is applied on its own; both bounds test the run's startTime, so
	        // the end bound limits when a run started.
	        if(criteria.getStartTime() != null){
	            Expression exp = builder
	                    .get("startTime").greaterThanEqual( //$NON-NLS-1$
	                    criteria.getStartTime());
	
	            exps.add(exp);
	        }
	        if(criteria.getEndTime() != null){
	            Expression exp = builder
	                    .get("startTime").lessThanEqual( //$NON-NLS-1$
	                            criteria.getEndTime());
	
	            exps.add(exp);
	        }
        }
            
        // Keeps runs whose duration is at least the given value.
        if (criteria.getDuration() != null) {
			Expression exp = builder
					.get("duration").greaterThanEqual(criteria.getDuration());
			exps.add(exp);	
        }

        if (criteria.getKeywords() != null && criteria.getKeywords().length != 0){
            String cN = "sessionKeywordsAsString"; //$NON-NLS-1$
            String lpi = "loadPlanInstance"; //$NON-NLS-1$
            Expression exp = null;
            for (String kw : criteria.getKeywords()){
                // Four patterns cover a keyword at the start, middle, end or as the whole list;
                // for "A" the string "X,A,Y" matches "%,A,%" and "A" matches "A".
                Expression subExp = builder.get(lpi).get(cN).like(
                    kw + LIKE_POSTFIX).or(
                    builder.get(lpi).get(cN).like(LIKE_PREFIX + kw + LIKE_POSTFIX)).or(
                    builder.get(lpi).get(cN).like(LIKE_PREFIX + kw)).or(
                    builder.get(lpi).get(cN).like(kw));
                // Keyword matches are ANDed, so a run must carry every listed keyword.
                exp = exp == null ? (subExp) : exp.and(subExp);
            }
            exps.add(exp);
        }

        if (criteria.getEssJobId() != null){
            // Selects (loadPlanInstance, runCount) pairs of runs whose parameter map has key
            // EssRequestId with the job id as its string value.
            ReportQuery subQueryStepLog = new ReportQuery(OdiLoadPlanInstanceRun.class,
                    builder.anyOf(LPI_RUN_PARAMS).equal(criteria.getEssJobId().toString())
                   .and(builder.anyOf(LPI_RUN_PARAMS).
                   mapKey().equal("EssRequestId")));
            subQueryStepLog.addAttribute("loadPlanInstance");
            subQueryStepLog.addAttribute("runCount");
            Vector<ReportQueryResult> results = (Vector<ReportQueryResult>)
            getTopLinkOdiEntityManager().executeQuery(subQueryStepLog);
            Expression exp = null;
            for(ReportQueryResult result : results){
            	Expression subExp = builder.get("runCount").equal(result.get("runCount")).and(
                		builder.get("loadPlanInstance").equal(result.get("loadPlanInstance")));
            	// Each pair becomes an equality on both columns, ORed together so any matching run
            	// qualifies.
            	exp = exp == null? subExp : exp.or(subExp);
            }
            if (exp != null) {
            	exps.add(exp);
            } else {
            	// No pair means no run can match, so the main query is skipped and an empty list
            	// returned.
            	return new ArrayList<OdiLoadPlanInstanceRun>();
            }
        }
        
        if (!SnpsStringTools.isEmpty(criteria.getErrorMessage())) {
        	String errMsg = criteria.getErrorMessage();
			Expression exp =handleCaseSensitiveAndEquality(
					builder.get("errorMessage"),useCaseSensitiveComparison, useEqualityComparison, errMsg);
			exps.add(exp);
        }

        if (criteria.isHasRecordErrors() != null) {
            ExpressionBuilder stepLogs = new ExpressionBuilder(OdiLoadPlanInstanceStepLog.class);
            ReportQuery subQuery = new ReportQuery(OdiLoadPlanInstanceStepLog.class, stepLogs);
            subQuery.addAttribute("startTime"); //$NON-NLS-1$
            // Correlated subquery over this run's step logs that have an errorCount above zero.
            subQuery.setSelectionCriteria(stepLogs.equal(builder.anyOf("stepLogs")).
                    and(stepLogs.get("errorCount").greaterThan(0))); //$NON-NLS-1$

            // True requires such a step log to exist, false requires none; null left the filter
            // out.
            if (criteria.isHasRecordErrors()) {
                exps.add(builder.exists(subQuery));
            } else {
                exps.add(builder.notExists(subQuery));
            }
        }
        
        if(criteria.getParentSessGuid() != null){
        	// Matches a parameter entry keyed ParentSessionGuid whose value equals the given GUID.
        	exps.add(
        			builder.anyOf("loadPlanInstanceRunParameters").
        			mapKey().equal("ParentSessionGuid").
        			and(builder.anyOf("loadPlanInstanceRunParameters").
        					equal(criteria.getParentSessGuid())));
        }

        // Starting from the builder means that with no filters the query reads all runs.
        Expression expression = builder;
        for(Expression exp : exps)
            expression = expression.and(exp);

        ReadAllQuery query = new ReadAllQuery(OdiLoadPlanInstanceRun.class,
                expression);
        // Newest runs come first, so the row cap keeps the most recent ones.
        query.addDescendingOrdering("startTime"); //$NON-NLS-1$
        query.setMaxRows(maxResults);
		query.setDistinctState(ReadAllQuery.DONT_USE_DISTINCT);

        List<OdiLoadPlanInstanceRun> result = (List<OdiLoadPlanInstanceRun>)
        getTopLinkOdiEntityManager().executeQuery(query);

        // The result list goes through the inherited wrapper before it is returned.
        return wrapListForPermissionChecking(result);
    }

}
