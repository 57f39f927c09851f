/*
 * Runs session queries against the TopLink entity manager supplied by the inherited finder. Simple
 * lookups build one equality expression and pass it to the inherited doFind or doFindAll. Counts
 * use a ReportQuery with an aggregate and read the COUNT column of its first row. findByCriteria
 * turns each populated field of an OdiSessionCriteria into one expression, ANDs them, orders
 * newest first and caps the rows. The load plan run lookups share one expression that matches
 * sessions logged in either the step log or the exception log, and the debug lookups filter loaded
 * sessions in memory.
 */
package oracle.odi.domain.runtime.session.finder.toplink;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceExceptionLog;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFinder;
import oracle.odi.domain.runtime.session.finder.OdiSessionCriteria;
import oracle.odi.domain.util.Assert;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

public class OdiSessionFinderImpl
    extends AbstractTopLinkOdiEntityManagerFinder<OdiSession> implements
    IOdiSessionFinder
{
    /**
     * Binds the generic finder to OdiSession, so the inherited doFind and doFindAll read that
     * entity.
     */
    public OdiSessionFinderImpl()
    {
        super(OdiSession.class);
    }

    @Override
    public OdiSession findBySessionId(Number pSessionId)
    {
        ExpressionBuilder exp = new ExpressionBuilder();
        return doFind(exp.get("sessionId").equal(pSessionId));
    }

    @Override
    public Collection<OdiSession> findChildSessions(OdiSession pParentSession)
    {
        ExpressionBuilder exp = new ExpressionBuilder();
        // pParentSession is dereferenced before any query is built, so a null parent fails here.
        // Only direct children are matched, not their descendants.
        return doFindAll(
            exp.get("parentSessionId").equal(pParentSession.getSessionId()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public int countAll()
    {
        // A ReportQuery with no selection criteria counts every session row. addCount adds an
        // aggregate under the name COUNT, which is read back below.
        ReportQuery query = new ReportQuery(OdiSession.class, new ExpressionBuilder());
        query.addCount();
        Vector result = (Vector)getTopLinkOdiEntityManager().executeQuery(query);
        // The aggregate query yields a Vector holding one ReportQueryResult row. intValue narrows
        // the Number, so the count is exact only up to Integer.MAX_VALUE.
        ReportQueryResult reportRow = (ReportQueryResult)result.get(0);
        return ((Number)reportRow.get("COUNT")).intValue();            
    }

    @Override
    @SuppressWarnings("unchecked")
    public int countByAgentNameAndStatus(String agentName, Status status)
    {
        Assert.notNull(agentName, "agentName");
        Assert.notNull(status, "status");
        
        ExpressionBuilder eb = new ExpressionBuilder();
        // Uses plain equality on agent name and status, not the optional case and equality
        // handling that findByCriteria applies.
        ReportQuery query = new ReportQuery(OdiSession.class, eb.get("agentName").equal(agentName).and(eb.get("status").equal(status)));
        query.addCount();
        Vector result = (Vector)getTopLinkOdiEntityManager().executeQuery(query);
        ReportQueryResult reportRow = (ReportQueryResult)result.get(0);
        return ((Number)reportRow.get("COUNT")).intValue();            
    }

    @Override
    @SuppressWarnings("unchecked")
    public int countByStatus(Status status)
    {
        Assert.notNull(status, "status");

        ReportQuery query = new ReportQuery(OdiSession.class, new ExpressionBuilder().get("status").equal(status));
        query.addCount();
        Vector result = (Vector)getTopLinkOdiEntityManager().executeQuery(query);
        ReportQueryResult reportRow = (ReportQueryResult)result.get(0);
        return ((Number)reportRow.get("COUNT")).intValue();            
    }

    @Override
    @SuppressWarnings("unchecked")
    public int countByLoadPlanInstanceRun(OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId pOdilprunId)
    {
         // Because the outer query counts OdiSession rows, a session found in both logs is still
         // counted once.
         Expression expression = getExpressionFromLoadPlanInstanceRun(pOdilprunId);
         final ReportQuery theQuery = new ReportQuery( OdiSession.class , expression );
         // Counts sessionId values under the alias COUNT, which the row lookup below depends on.
         theQuery.addCount( "COUNT" , new ExpressionBuilder().get("sessionId") );
         final Vector result = (Vector) getTopLinkOdiEntityManager().executeQuery( theQuery );
         final ReportQueryResult reportRow = (ReportQueryResult) result.get(0);
         return ((Number)reportRow.get("COUNT")).intValue();            
    }

    /**
     * Returns Sessions executed for a given Load Plan Instance
     * 
     * @param pOdilprunId              Load Plan Instance Run ID.
     * @return Collection of OdiSession.
     */
    @Override
    public Collection<OdiSession> sessionsByLoadPlanInstanceRun(OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId pOdilprunId)
    {
         Expression expression = getExpressionFromLoadPlanInstanceRun(pOdilprunId);
         final ReadAllQuery theQuery = new ReadAllQuery( OdiSession.class , expression );
         // No ordering is set, so sessions come back in whatever order the database returns them.
         return this.doFindAll(theQuery);
    }

    private Expression getExpressionFromLoadPlanInstanceRun(OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId pOdilprunId)
    {
         // There are separate OdiSession builders for the outer query and for each subquery, so
         // each subquery uses its own session alias.
         final ExpressionBuilder sessionEB = new ExpressionBuilder( OdiSession.class );
         final ExpressionBuilder sessionEBSub1 = new ExpressionBuilder( OdiSession.class );
         final ExpressionBuilder sessionEBSub2 = new ExpressionBuilder( OdiSession.class );

         // The log builders have no query of their own. Referencing them inside a subquery's
         // criteria brings those log tables into that subquery.
         final ExpressionBuilder stepLogEB = new ExpressionBuilder( OdiLoadPlanInstanceStepLog.class );
         final ExpressionBuilder excStepLogEB = new ExpressionBuilder( OdiLoadPlanInstanceExceptionLog.class );

         // Selects the ids of sessions that have a step-log entry for this load plan instance and
         // run count. I_LP_INST and NB_RUN are addressed as raw columns through getField.
         final ReportQuery subQueryStepLog = new ReportQuery( OdiSession.class , 
                 sessionEBSub1.get("sessionId").equal(stepLogEB.get("sessionId")).and(
                         stepLogEB.getField("I_LP_INST").equal( pOdilprunId.getLoadPlanInstance() ).and(
                                 stepLogEB.getField("NB_RUN").equal(pOdilprunId.getRunCount()) ) ) );
         subQueryStepLog.addAttribute("sessionId");

         // Same shape against the exception log, so sessions recorded only there are also
         // included.
         final ReportQuery subQueryExcStepLog = new ReportQuery( OdiSession.class , 
                 sessionEBSub2.get("sessionId").equal(excStepLogEB.get("sessionId")).and(
                         excStepLogEB.getField("I_LP_INST").equal( pOdilprunId.getLoadPlanInstance() ).and(
                                 excStepLogEB.getField("NB_RUN").equal(pOdilprunId.getRunCount() ) ) ) );
         subQueryExcStepLog.addAttribute("sessionId");

         // A session qualifies when its id appears in either subquery. For example, with instance
         // 12 and run 3, a session logged only in the exception log with those values matches
         // through the second IN.
         Expression expression = sessionEB.get("sessionId").in( subQueryStepLog ).or( sessionEB.get("sessionId").in( subQueryExcStepLog) );
         return expression;
    }


    @Override
    @SuppressWarnings("unchecked")
    public Collection<OdiSession> findByCriteria(OdiSessionCriteria criteria,  int maxResults)
    {
        Assert.notNull(criteria, "Search criteria");
        
        ExpressionBuilder builder = new ExpressionBuilder(OdiSession.class);

        List<Expression> exps = new ArrayList<Expression>();

        // Both flags are read once and passed to every string filter routed through
        // handleCaseSensitiveAndEquality: agent names, name, submitter, scenario name and error
        // message.
        boolean useCaseSensitiveComparison = criteria.isUseCaseSensitiveComparisons();
        boolean useEqualityComparison    = criteria.isUseEqualityComparisons();

        // Match the internal agent (if requested) or any of the given agent names
        if (criteria.getAgentNames() != null || criteria.isIncludeInternalAgent())
        {
            // The internal agent is the pair agentName "Internal" with a null masterAgentName.
            // Each listed name is ORed onto this seed. With the flag on and names {A, B}, the
            // filter is (Internal and no master) OR A OR B. An empty name array with the flag off
            // leaves exp null, and no agent filter is added.
            Expression exp = criteria.isIncludeInternalAgent() ? builder.get("agentName").equal("Internal").and(
                builder.get("masterAgentName").isNull()) : null;
            if (criteria.getAgentNames() != null)
            {
                for (String agentName : criteria.getAgentNames())
                {
                    Expression subExp = handleCaseSensitiveAndEquality( builder.get("agentName"), useCaseSensitiveComparison, useEqualityComparison, agentName);
                    exp = exp == null ? subExp : exp.or(subExp);
                }
            }
            if (exp != null)
                exps.add(exp);
        }

        if (criteria.getSessionId() != null)
        {
            exps.add(builder.get("sessionId").equal(criteria.getSessionId()));
        }        

        if (!SnpsStringTools.isEmpty(criteria.getName()))
        {
            Expression exp = handleCaseSensitiveAndEquality( builder.get("name"), useCaseSensitiveComparison, useEqualityComparison, criteria.getName());
            exps.add(exp);
        }

        if (!SnpsStringTools.isEmpty(criteria.getContextCode()))
        {
            // Context code always uses plain equality and ignores the case and equality flags.
            exps.add(builder.get("contextCode").equal(criteria.getContextCode()));
        }

        if (!SnpsStringTools.isEmpty(criteria.getSubmitterName()))
        {
            Expression exp = handleCaseSensitiveAndEquality( builder.get("submitterName"), useCaseSensitiveComparison, useEqualityComparison, criteria.getSubmitterName());
            exps.add(exp);
        }
        
        // An empty status array adds no filter, the same as null.
        if (criteria.getStatuses() != null && criteria.getStatuses().length != 0)
        {
            exps.add(builder.get("status").in(criteria.getStatuses()));
        }
        
        if (criteria.getKeywords() != null && criteria.getKeywords().length != 0)
        {
        	// Keywords are held as one comma-separated string. The four LIKE patterns match a
        	// keyword at the start, in the middle, at the end, or as the whole value. For example,
        	// "a,b,c" matches "b" through "%,b,%", while "a,%" does not match "ab,c".
        	String cN = "keywordsAsString"; 

    	    Expression exp = null;
            for (String kW : criteria.getKeywords())
            {
            	Expression subExp = builder.get(cN).like(  kW + ",%").or(
                    builder.get(cN).like("%," + kW + ",%")).or(
                    builder.get(cN).like("%," + kW)).or(
                    builder.get(cN).like(kW));

                // Keywords are ANDed, so a session must carry every requested keyword.
                exp = exp == null ? subExp : exp.and(subExp);
            }
            
            
            exps.add(exp);

        }
        
        // When both bounds and the flag are set, the filter is (startTime within [start, end]) OR
        // status "Q", so queued sessions pass whatever their start time. Otherwise each bound
        // applies on its own, and the flag has no effect.
        if(criteria.getStartTime() !=null && criteria.getEndTime() !=null && criteria.isCheckDateRangeOrStatusQueued() )
        {	
        	Expression subExp = builder.get("startTime").greaterThanEqual(criteria.getStartTime());
            subExp = subExp.and(builder.get("startTime").lessThanEqual(criteria.getEndTime() ));
            subExp = subExp.or(builder.get("status").equal("Q") );        
            exps.add(subExp );
        }else {
	        if (criteria.getStartTime() != null )
	        {
	            exps.add(builder.get("startTime").greaterThanEqual(criteria.getStartTime()));
	        }
	        if (criteria.getEndTime() != null )
	        {
	            exps.add(builder.get("startTime").lessThanEqual(criteria.getEndTime() ));
	        }
	    }
        if (criteria.getScenarioTag() != null)
        {
            // Navigates from the session to its blueprint and compares the blueprint's source
            // scenario tag.
            exps.add(builder.get("sessionBlueprint").get("sourceScenarioTag").equal(criteria.getScenarioTag()));
        }        

        if (!SnpsStringTools.isEmpty(criteria.getScenarioName()))
        {
            String scenName = criteria.getScenarioName();
            Expression exp = handleCaseSensitiveAndEquality( builder.get("sessionBlueprint").get("sourceScenarioTag").get("name"), useCaseSensitiveComparison, useEqualityComparison, scenName);
            
            exps.add(exp);
        }

        if (criteria.getEssJobId() != null)
        {
            // The subquery selects ids of sessions whose parameters include a value equal to the
            // job id's text and a name of EssRequestId. Its result is then used as an IN list on
            // sessionId.
            ReportQuery sessIds = new ReportQuery(OdiSession.class, builder.anyOf("sessionParameters").get("value").equal(criteria.getEssJobId().toString()).and(builder.anyOf("sessionParameters").get("name").equal("EssRequestId")));
            sessIds.addAttribute("sessionId");
            exps.add(builder.get("sessionId").in(sessIds)); 
        }

        if (!SnpsStringTools.isEmpty(criteria.getErrorMessage()))
        {
            String errMsg = criteria.getErrorMessage();

            Expression exp = handleCaseSensitiveAndEquality( builder.get("errorMessage"), useCaseSensitiveComparison, useEqualityComparison, errMsg);
            exps.add(exp );
        }

        if (criteria.isHasRecordErrors() != null)
        {
        	// There are three states. Null adds nothing, true requires errorCount above zero, and
        	// false accepts zero or a null count.
        	if( criteria.isHasRecordErrors()  )
            	exps.add(builder.get("errorCount").greaterThan(0));
        	else
        		exps.add(builder.get("errorCount").equal(0).or( builder.get("errorCount").isNull() ));
        }

        if (criteria.getDuration() != null)
        {
            // Duration is a lower bound: sessions lasting at least this value. The criteria setter
            // rejects negative values.
            exps.add(builder.get("duration").greaterThanEqual(criteria.getDuration()));
        }
    	if(criteria.isDisplayOnlyRootSessions())
    	{
    		// Root sessions are those with no parent session id.
    		exps.add(builder.get("parentSessionId").isNull());
        
    	}
        
        //Add the log-level condition
        if(criteria.getLogLevel()!=null)
        {
        	// Keeps sessions whose stored executionMode is at or below the requested level.
        	exps.add(builder.get("executionMode").lessThanEqual(criteria.getLogLevel()));
        }
        	
        // Starting from the builder lets each filter be ANDed on without a null check. With no
        // filters, every session is read, subject to maxResults.
        Expression expression = builder;

        for (Expression exp : exps)
        {
            expression = expression.and(exp);
        }
        

        ReadAllQuery query = new ReadAllQuery(OdiSession.class, expression);
        
        // Newest first, so the row cap keeps the most recent matches. A maxResults of 0 leaves the
        // row count unlimited.
        query.addDescendingOrdering("startTime");
        query.setMaxRows(maxResults);

        List<OdiSession> result = (List<OdiSession>)getTopLinkOdiEntityManager().executeQuery(query);
        
        return wrapListForPermissionChecking(result);
    }

    @Override
    public Collection<OdiSession> findDebuggableSessions()
    {
        // Only RUNNING sessions are read from the database. The debuggable and no-client checks
        // run afterwards on entity getters.
        List<OdiSession> sessions = doFindAll(new ExpressionBuilder().get("status").equal(
            Status.RUNNING));

        // CollectionUtils.filter removes failing elements in place, so the list from doFindAll
        // must be modifiable.
        CollectionUtils.filter(sessions, new Predicate()
        {
            public boolean evaluate(Object o)
            {
                OdiSession session = (OdiSession)o;
                return (session.isDebuggable() && (session.getDebugClientId() == null));
            }
        });
        
        Collections.sort(sessions, new Comparator<OdiSession>()
        {
            @Override
            public int compare(OdiSession o1, OdiSession o2)
            {
                // Descending by session id. For ids 5 and 9, compare(5, 9) returns 4, so 9 comes
                // first. Ids are narrowed to int before subtracting.
                return (o2.getSessionId().intValue() - o1.getSessionId().intValue());
            }
            
        });

        return sessions;
    }

    @Override
    public Collection<OdiSession> findConnectedDebugSessions(String pDebugClientId)
    {
        Assert.notNull(pDebugClientId, "pDebugClientId");
        
        ArrayList<OdiSession> sessions = new ArrayList<OdiSession>();
        // Reads every session and keeps those that are debuggable and attached to pDebugClientId.
        // equals is called on the argument, so sessions with a null client id are skipped.
        for (OdiSession session : doFindAll(new ExpressionBuilder()))
        {
            if (session.isDebuggable() && pDebugClientId.equals(session.getDebugClientId()))
               sessions.add(session);
        }
        return (sessions);
    }

    /**
     *
     * @param pBlueprintNumber Blueprint Number
     * @return Session List created by BlueprintNumber
     */
    @Override
    public Collection<OdiSession> findByBlueprintNumber (Number pBlueprintNumber)
    {
        ExpressionBuilder exp = new ExpressionBuilder();
        // Navigates from the session to its blueprint and matches the blueprint id.
        return doFindAll(
            exp.get("sessionBlueprint").get("sessionBlueprintId").equal(pBlueprintNumber));
    }

}
