/*
 * Builds native SQL queries over SNP_SESSION for session navigation: one lists sessions (id, name,
 * begin date, status), and four count sessions grouped by agent, by name and type, by status and
 * by user. Each entry method passes its own select, extra condition, group-by and order-by to
 * prepareQuery. prepareQuery checks the criteria, turns each set field of OdiSessionCriteria into
 * a WHERE condition with positional "?" placeholders, and binds the collected values in the same
 * order. The count methods take no parent and reject a non-null parentId.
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
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionFolder;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.runtime.session.finder.OdiSessionCriteria;

class OdiSessionNavQueries
{
  /**
   * The aliases ID, NAME, BEGIN_DATE and STATUS are the names selectList publishes, in the same
   * order.
   */
  private static final String sqlSelect= 
    " select t.SESS_NO as ID, t.SESS_NAME as NAME, t.SESS_BEG as BEGIN_DATE, t.SESS_STATUS as STATUS from SNP_SESSION t";
  
  /**
   * This is the default order: the newest FIRST_DATE comes first, and ties are broken by the
   * higher session number.
   */
  private static final String sqlOrder = 
    " order by t.FIRST_DATE desc, t.SESS_NO desc";					//$NON-NLS-1
  
  /**
   * Filled once by the static block and returned as is by getSelectList, so every caller gets this
   * same list instance.
   */
  private static final List<String> selectList = new ArrayList<String>();
  static
  {
    selectList.add("ID");											//$NON-NLS-1
    selectList.add("NAME");											//$NON-NLS-1
    selectList.add("BEGIN_DATE");									//$NON-NLS-1
    selectList.add("STATUS");										//$NON-NLS-1
  }

  static public List<String> getSelectList()
  {
    return selectList;
  }
  
  /**
   * Only an OdiSession parent changes the order. Any other parent class, including null, keeps the
   * default order and is then checked by prepareQuery, which throws for classes other than
   * OdiSession and OdiSessionFolder. No extra condition or grouping is used.
   */
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,   
       Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    if (parentClass != null && parentClass.equals(OdiSession.class))
    {
      // Child sessions of a session are ordered by session id only
      String sqlOrder = " order by t.SESS_NO desc";
      return prepareQuery(em, parentClass, parentId, childClass, criteria, authorizedInstances,
        sqlSelect, null, null, sqlOrder);
    }
    else
    {
      return prepareQuery(em, parentClass, parentId, childClass, criteria, authorizedInstances,
        sqlSelect, null, null, sqlOrder);
    }
  }
  
  /**
   * Counts sessions per agent name. The extra condition drops rows with no agent and is appended
   * after all criteria conditions.
   */
  static Query getSessionAgentsQuery(JpaOdiEntityManager em, 
    Serializable parentId, IOdiSearchCriteria criteria)
  {
    if(parentId != null)
    {
      throw new IllegalArgumentException("parentId should be null for dynamic folder query for OdiSession");
    }
    
    String select = "select distinct t.AGENT_NAME, COUNT(*) from SNP_SESSION t";
    String extraCondition = "t.AGENT_NAME IS NOT NULL";
    String groupBy = " GROUP BY t.AGENT_NAME";
    String orderBy = " ORDER BY t.AGENT_NAME";
    
    return prepareQuery(em, null, null, null, criteria, null, select, extraCondition, groupBy, orderBy);
  }
  
  /**
   * Grouping on both name and type means one name used with two session types yields two rows,
   * each with its own count.
   */
  static Query getSessionNamesQuery(JpaOdiEntityManager em, 
    Serializable parentId, IOdiSearchCriteria criteria)
  {
    if(parentId != null)
    {
      throw new IllegalArgumentException("parentId should be null for dynamic folder query for OdiSession");
    }
    
    String select = "select distinct t.SESS_NAME, t.SESS_TYPE, COUNT(*) from SNP_SESSION t";
    String groupBy = " GROUP BY t.SESS_NAME, t.SESS_TYPE";
    String orderBy = " ORDER BY t.SESS_NAME, t.SESS_TYPE";
    
    return prepareQuery(em, null, null, null, criteria, null, select, null, groupBy, orderBy);
  }
  
  /**
   * Counts sessions per stored status value, with the criteria still applied as filters.
   */
  static Query getSessionStatusesQuery(JpaOdiEntityManager em, 
    Serializable parentId, IOdiSearchCriteria criteria)
  {
    if(parentId != null)
    {
      throw new IllegalArgumentException("parentId should be null for dynamic folder query for OdiSession");
    }
    
    String select = "select distinct t.SESS_STATUS, COUNT(*) from SNP_SESSION t";
    String groupBy = " GROUP BY t.SESS_STATUS";
    String orderBy = " ORDER BY t.SESS_STATUS";
    
    return prepareQuery(em, null, null, null, criteria, null, select, null, groupBy, orderBy);
  }
  
  /**
   * Counts sessions per submitting user. Unlike the agent query, there is no extra condition, so a
   * null USER_NAME forms its own group.
   */
  static Query getSessionUsersQuery(JpaOdiEntityManager em, 
    Serializable parentId, IOdiSearchCriteria criteria)
  {
    if(parentId != null)
    {
      throw new IllegalArgumentException("parentId should be null for dynamic folder query for OdiSession");
    }
    
    String select = "select distinct t.USER_NAME, COUNT(*) from SNP_SESSION t";
    String groupBy = " GROUP BY t.USER_NAME";
    String orderBy = " ORDER BY t.USER_NAME";

    return prepareQuery(em, null, null, null, criteria, null, select, null, groupBy, orderBy);
  }
  
  /**
   * Each condition adds its values to parameters at the moment its text is appended, so the i-th
   * "?" in the final SQL is bound to parameters.get(i-1). Changing the order of the blocks is safe
   * only if text and values move together. It returns null for an OdiSessionFolder parent whose
   * criteria carry no keywords.
   */
  private static Query prepareQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,   
    Class childClass, IOdiSearchCriteria criteria,
    Set<String> authorizedInstances, String select, String extraCondition, String groupBy, String orderBy )
  {
    // Every caller here passes null, either directly or through getChildrenQuery, so a non-null
    // set only comes from getChildrenQuery's own caller.
    if(authorizedInstances != null)
    {
      throw new IllegalArgumentException("The authorizedInstances for OdiSession should be null, not " + authorizedInstances);
    }
    
    if (criteria == null)
    {
      throw new IllegalArgumentException("Criteria cannot be null for OdiSession");
    }
    else if (!(criteria instanceof OdiSessionCriteria))
    {
      throw new IllegalArgumentException("No such criteria: " + criteria.getClass());
    }
    
    StringBuilder sqlStr = new StringBuilder(select);
    StringBuilder whereClause = new StringBuilder();
    OdiSessionCriteria sessionCriteria = (OdiSessionCriteria)criteria;
    List<Object> parameters = new ArrayList<Object>();
    boolean useCaseSensitiveComparison = sessionCriteria.isUseCaseSensitiveComparisons();
    boolean useEqualityComparison = sessionCriteria.isUseEqualityComparisons();
    
    // Because it starts false, the first condition gets no leading AND; at the end it also tells
    // whether a WHERE clause is needed at all.
    boolean needsAnd = false; // Determines whether we add the AND token to the "where" clause.

    // Log level
    if (sessionCriteria.getLogLevel() != null)
    {
      NavQueryUtils.appendCondition( whereClause, "t.LOG_LEVEL <= ?", needsAnd); //$NON-NLS-1
      needsAnd = true;
      // Keeps sessions whose LOG_LEVEL is at or below the integer threshold of the requested
      // level.
      parameters.add(sessionCriteria.getLogLevel().levelThreshold().intValue());
    }
    
    if (sessionCriteria.isDisplayOnlyRootSessions())
    {
      // Root sessions are those with no parent session.
      NavQueryUtils.appendCondition( whereClause, "t.PARENT_SESS_NO is null", needsAnd); //$NON-NLS-1
      needsAnd = true;
    }

    // Session id.
    if (sessionCriteria.getSessionId() != null)
    {
      NavQueryUtils.appendCondition( whereClause, "t.SESS_NO = ?", needsAnd); //$NON-NLS-1
      needsAnd = true;
      parameters.add(sessionCriteria.getSessionId());
    }

    
    // Session name
    if (!SnpsStringTools.isEmpty(sessionCriteria.getName()))
    {
      // No value is added here; the parameter list goes to the helper along with the name, so
      // whatever it binds stays in step with the condition text it returns.
      String condition = NavQueryUtils.handleCaseSensitiveAndEquality(
        useCaseSensitiveComparison, useEqualityComparison,
        "t.SESS_NAME", sessionCriteria.getName(), parameters);
     
      NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
      needsAnd = true;
    }
 
    // Context code
    if (!SnpsStringTools.isEmpty(sessionCriteria.getContextCode()))
    {
      NavQueryUtils.appendCondition(whereClause, "t.CONTEXT_CODE = ?", needsAnd); //$NON-NLS-1
      needsAnd = true;
      parameters.add(sessionCriteria.getContextCode());
    }

    // Session submitter
    if (!SnpsStringTools.isEmpty(sessionCriteria.getSubmitterName()))
    {
      String condition = NavQueryUtils.handleCaseSensitiveAndEquality(
        useCaseSensitiveComparison, useEqualityComparison,
        "t.USER_NAME", sessionCriteria.getSubmitterName(), parameters);

      NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
      needsAnd = true;
    }

    // Agent names
    if (sessionCriteria.getAgentNames() != null || sessionCriteria.isIncludeInternalAgent())
    {
      String condition = null;
      String internalAgent = null;
      if(sessionCriteria.isIncludeInternalAgent())
      {
        // "Internal" is bound before any named agent. This matches the combined condition below,
        // where the internal-agent text comes first inside the parentheses.
        internalAgent = "t.AGENT_NAME = ? and t.MASTER_AGENT_NAME is null"; //$NON-NLS-1
        parameters.add("Internal"); //$NON-NLS-1
      }
      
      StringBuilder agentNamesCondition = null;
      if(sessionCriteria.getAgentNames() != null)
      {
        // needsOr is false only for the first agent name, so that entry is appended without a
        // joining token.
        boolean needsOr = false;
        agentNamesCondition = new StringBuilder();
        for (String agentName : sessionCriteria.getAgentNames())
        {
          String agentNameCondition = NavQueryUtils.handleCaseSensitiveAndEquality(
            useCaseSensitiveComparison, useEqualityComparison,
            "t.AGENT_NAME", agentName, parameters);
          
          NavQueryUtils.appendCondition( agentNamesCondition, agentNameCondition, needsOr, false); 
          needsOr = true;
        }
        if (agentNamesCondition.length() == 0)
        {
          agentNamesCondition = null;
        }
      }
      
      if (internalAgent != null && agentNamesCondition != null)
      {
        // For example, with the internal agent and names {A, B} the condition is "(t.AGENT_NAME =
        // ? and t.MASTER_AGENT_NAME is null or <A> or <B>)". AND binds tighter than OR, so each
        // alternative stays whole.
        condition = "(" + internalAgent + " or " + agentNamesCondition + ")"; //$NON-NLS-1
      }
      else
      {
        // Reached with one side set: only the internal agent, or only the named agents wrapped in
        // parentheses. An empty agent name array adds no agent name condition.
        condition =  internalAgent != null ? internalAgent
          : agentNamesCondition != null ? "(" + agentNamesCondition + ")" : null; //$NON-NLS-1
      }
      
      if (condition != null)
      {
        NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
        needsAnd = true;
      }
    }

    // statuses
    if (sessionCriteria.getStatuses() != null)
    {
      // The Status values are mapped to their stored column values; duplicates collapse because
      // the result is a Set.
      Set<String> statuses = convertStatuses(sessionCriteria.getStatuses());
      String condition = NavigationService.getINListFromSerilizableList("t.SESS_STATUS", statuses, true); //$NON-NLS-1
      NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
      needsAnd = true;
    }

    // date range
    if (sessionCriteria.getStartTime() != null && sessionCriteria.getEndTime() != null && sessionCriteria.isCheckDateRangeOrStatusQueued())
    {
      // Used only when both bounds are set and the flag is on: a session passes if it began within
      // the range or its status is "Q", whatever its begin date. The outer parentheses keep the OR
      // from escaping the ANDs of the other conditions.
      String condition = "(t.SESS_BEG >= ? and t.SESS_BEG <= ? or t.SESS_STATUS = ?)"; //$NON-NLS-1
      NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
      needsAnd = true;
      // The bounds are bound as java.sql.Timestamp values built from their millisecond time, in
      // the same order as the two placeholders.
      parameters.add(new Timestamp(sessionCriteria.getStartTime().getTime()));
      parameters.add(new Timestamp(sessionCriteria.getEndTime().getTime()));
      parameters.add("Q"); //$NON-NLS-1
    }
    else
    {
      // Otherwise each bound is applied on its own. With both bounds set but the flag off, the
      // result is a plain range with no "Q" exception.
      if (sessionCriteria.getStartTime() != null)
      {
        NavQueryUtils.appendCondition(whereClause, "t.SESS_BEG >= ?", needsAnd); //$NON-NLS-1
        needsAnd = true;
        parameters.add(new Timestamp(sessionCriteria.getStartTime().getTime()));
      }
      if (sessionCriteria.getEndTime() != null)
      {
        NavQueryUtils.appendCondition(whereClause, "t.SESS_BEG <= ?", needsAnd); //$NON-NLS-1
        needsAnd = true;
        parameters.add(new Timestamp(sessionCriteria.getEndTime().getTime()));
      }
    }
    // Duration
    if (sessionCriteria.getDuration()!= null)
    {
      // The duration is a minimum: sessions at least this long match.
      NavQueryUtils.appendCondition(whereClause, "t.SESS_DUR >= ?", needsAnd); //$NON-NLS-1
      needsAnd = true;
      parameters.add(sessionCriteria.getDuration());
    }
    // error message
    if (!SnpsStringTools.isEmpty(sessionCriteria.getErrorMessage()))
    {
      String condition = NavQueryUtils.handleCaseSensitiveAndEquality(
        useCaseSensitiveComparison, useEqualityComparison,
        "t.ERROR_MESSAGE", sessionCriteria.getErrorMessage(), parameters);
      
      NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
      needsAnd = true;
    }
    
    // SNP_SB is joined at most once. The joined flag guards this, because both the scenario name
    // and the scenario tag need SNP_SB columns. The join is appended to sqlStr right after the
    // select, so it precedes the WHERE text built separately.
    String sqlJoin = " join SNP_SB on (t.SB_NO = SNP_SB.SB_NO)"; //$NON-NLS-1
    boolean joined = false;
    
    // Scenario name
    if (!SnpsStringTools.isEmpty(sessionCriteria.getScenarioName()))
    {
      sqlStr.append(sqlJoin);
      joined = true;
      
      String condition = NavQueryUtils.handleCaseSensitiveAndEquality(
        useCaseSensitiveComparison, useEqualityComparison,
        "SNP_SB.SCEN_NAME", sessionCriteria.getScenarioName(), parameters); //$NON-NLS-1

      NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
      needsAnd = true;
    }

    // scenario tag
    if (sessionCriteria.getScenarioTag() != null)
    {
      if (!joined)
      {
        sqlStr.append(sqlJoin);
        joined = true;
      }
      
      // A tag matches an exact scenario name and version, bound in that order.
      String condition = "SNP_SB.SCEN_NAME = ? and SNP_SB.SCEN_VERSION = ?"; //$NON-NLS-1
      NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
      needsAnd = true;
      parameters.add(sessionCriteria.getScenarioTag().getName());
      parameters.add(sessionCriteria.getScenarioTag().getVersion());
    }
    
    // record errors
    if (sessionCriteria.isHasRecordErrors() != null)
    {
      // The criterion is a Boolean, so null means no filter. It is unboxed only after the null
      // check: true keeps sessions with record errors, false keeps those with none.
      if (sessionCriteria.isHasRecordErrors())
      {
        NavQueryUtils.appendCondition(whereClause, "t.NB_ERR > 0", needsAnd); //$NON-NLS-1
        needsAnd = true;
      }
      else
      {
        NavQueryUtils.appendCondition(whereClause, "t.NB_ERR = 0", needsAnd); //$NON-NLS-1
        needsAnd = true;
      }
    }
    
    // OdiEssJobId 
    if (sessionCriteria.getEssJobId() != null)
    {
      // Matches sessions that have a session parameter named "EssRequestId" with this value. The
      // value is bound before the name, matching PARAM_VALUE = ? and PARAM_NAME = ?.
      String condition = "t.SESS_NO in ( select SESS_NO from SNP_PARAM_SESS where PARAM_VALUE = ? and PARAM_NAME = ?)"; //$NON-NLS-1

      NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
      needsAnd = true;

      parameters.add(sessionCriteria.getEssJobId());
      parameters.add("EssRequestId"); //$NON-NLS-1
    }
    
    
    // The parent conditions come after all criteria conditions, so their values are bound last.
    if (parentClass != null)
    {
      if (parentClass.equals(OdiSessionFolder.class))
      {
        // Keywords matches. Must be inside a folder
        String condition = "SESS_KEYWORDS LIKE ?"; //$NON-NLS-1
        
        String[] keywords = sessionCriteria.getKeywords();
        // A folder without keywords yields null instead of a query, and callers get null back
        // rather than an exception.
        if(keywords == null || keywords.length == 0)
        {
          return null;
        }
        
        for (int i=0; i<keywords.length; i++)
        {
          // Each keyword is wrapped in % for a substring match, and all keywords must match. For
          // example, {"a","b"} gives two ANDed "SESS_KEYWORDS LIKE ?" conditions bound to "%a%"
          // and "%b%".
          String keyword = '%' + keywords[i] + '%';
          NavQueryUtils.appendCondition(whereClause, condition, needsAnd);
          needsAnd = true;
          parameters.add(keyword);
        }
      }
      else if (parentClass.equals(OdiSession.class))
      {
        // Parent session
        NavQueryUtils.appendCondition(whereClause, "PARENT_SESS_NO = ?", needsAnd); //$NON-NLS-1
        needsAnd = true;
        // The parent id must be a Number; any other Serializable causes a ClassCastException.
        parameters.add((Number) parentId);
      }
      else
      {
        // Other parents are not supported
        throw new IllegalArgumentException("No such parent: " + parentClass);
      }
    }
    
    //add customized extra condition
    if(extraCondition != null)
    {
      // The extra condition binds no values, so appending it last leaves the placeholder order
      // unchanged.
      NavQueryUtils.appendCondition(whereClause, extraCondition, needsAnd); //$NON-NLS-1
      needsAnd = true;
    }
    
    // Finalize the sql query
    if (needsAnd)
    {
      // WHERE is added only when at least one condition was appended; with no filters, all rows
      // are selected.
      sqlStr.append(" where " + whereClause.toString()); //$NON-NLS-1
    }
    
    // GROUP BY must precede ORDER BY, which every caller supplies.
    if(groupBy != null)
      sqlStr.append(groupBy);
    
    sqlStr.append(orderBy);

    Query query = em.createNativeQuery( sqlStr.toString());
    for (int i=0; i<parameters.size(); i++)
    {
      // JPA positional parameters are 1-based, hence i+1.
      query.setParameter(i+1, parameters.get(i));
    }

    return query;
  }
  
  /**
   * Each status is converted through ServiceUtils using the "status" attribute of OdiSession, with
   * a null instance argument. The HashSet removes repeated statuses, and its iteration order is
   * unspecified.
   */
  private static Set<String> convertStatuses(Status[] statuses)
  {
    Set<String> results = new HashSet<String>();
    for(Status status: statuses)
    {
      results.add((String)ServiceUtils.getDataValueFromObjectValue(null, OdiSession.class, "status", status));
    }
    return results;
  }
}
