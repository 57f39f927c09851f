package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.finder.OdiLogicalAgentCriteria;
import oracle.odi.domain.topology.OdiLogicalAgent;

/**
 * NavigationService Nav class
 */
class OdiLogicalAgentNavQueries
{
  /**
   * Bound to the engine type of the criteria as the only positional parameter of the children
   * query.
   */
  private static final String sqlWhere =
      " where t.ENGINE_TYPE = ?";

  /**
   * Distinct, so each logical agent name that has schedules appears once, however many schedule
   * rows share it.
   */
  private static final String sqlGetLAgentNamesWithSchedules =
      "select distinct LAGENT_NAME from SNP_PLAN_AGENT";

  /**
   * Looked up on every call; the optional select, join, order and select-list parts all come from
   * this NavSql keyed on I_LAGENT.
   */
  private static NavigationService.NavSql getNavSql() {
    return NavigationService.getNavSql(OdiLogicalAgent.class, "I_LAGENT");
  }

  /**
   * The optional select and join pieces go between the fixed columns and the where clause, so each
   * must start with its own separator.
   */
  private static String getSqlSelect() {
    String sqlSelect =
        " select t.I_LAGENT as ID, t.LAGENT_NAME as NAME" +
        getNavSql().getOptionalSqlSelect() +
        " from SNP_LAGENT t" +
        getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }

  private static String getSqlOrderBy() {
    // No space follows "order by", so the optional order text must begin with one.
    return " order by" + getNavSql().getOptionalSqlOrder();
  }

  /**
   * SelectList from the query but with the "t." removed.
   */
  public static List<String> getSelectList() {
    // The order here must match the column order of getSqlSelect: ID, NAME, then the optional
    // columns in the same order.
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
   * @param criteria (injected by NavigationService) - must be an OdiLogicalAgentCriteria; its engine type filters the agents.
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
    if (criteria == null) {
      // Checked before the instanceof test, whose message calls criteria.getClass() and would
      // throw NullPointerException on null.
      throw new IllegalArgumentException("Criteria cannot be null");
    }

    // The engine type is read through this cast below, so any other criteria type is rejected here
    // rather than failing later with ClassCastException.
    if (! (criteria instanceof OdiLogicalAgentCriteria)) {
      throw new IllegalArgumentException("No such criteria: " + criteria.getClass());
    }

    // Logical agents have no per-instance filtering, so any authorization set is refused instead
    // of being silently ignored.
    if (authorizedInstances != null) {
      throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
    }

    // Logical agents are top-level objects; any parent class is refused.
    if (parentClass != null) {
      throw new IllegalArgumentException("The parent of LogicalAgent should be null, not " + parentClass);
    }

    // Statement Building
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    // The where clause comes after the optional join and before the order by, so the join text can
    // never contain a where.
    sqlStr.append(sqlWhere);
    sqlStr.append(getSqlOrderBy());

    Query query = em.createNativeQuery(sqlStr.toString());

    // Set parameters
    query.setParameter(1, ((OdiLogicalAgentCriteria) criteria).getEngineType().getPersistedValue());

    // The caller adds pagination and parent expressions; this query carries neither.
    return query;
  }

  /**
   * NavigationService internal getSchedules strategy.
   * Returns null when no Logical Agent has schedules.
   */
  static Query getSchedulesQuery(JpaOdiEntityManager em,
                                 Class parentClass,
                                 Serializable parentId,
                                 Class childClass,
                                 IOdiSearchCriteria criteria,
                                 Set<String> authorizedInstances_guid) {
    // Validation
    if (authorizedInstances_guid != null) {
      // No authorization filtering is applied to schedules, so a non-null set is refused.
      throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances_guid);
    }

    // Only the top level of logical agents is supported here.
    if (parentClass != null) {
      throw new IllegalArgumentException("Parent class should be null, not " + parentClass);
    }

    // Get the names of the Logical Agents that have schedules.
    Set<String> names = getLAgentNamesWithSchedules(em);

    // Statement Building
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());

    // Add the IN statement
    if (names != null && !names.isEmpty()) {
      // Agents are matched by name, because SNP_PLAN_AGENT holds LAGENT_NAME rather than I_LAGENT.
      sqlStr.append(" where ");
      sqlStr.append(
          NavigationService.getINListFromSerilizableList("t.LAGENT_NAME", names, true));
      // The order by is appended only on this branch, because the other branch returns before a
      // statement is built.
      sqlStr.append(getSqlOrderBy());
    } else {
      // With no names an IN list would be empty, which is not valid SQL; callers must handle null
      // rather than an empty result.
      return null;
    }

    Query query = em.createNativeQuery(sqlStr.toString());

    return query;
  }

  /**
   * @param em - the JpaOdiEntityManager, injected by NavigationService
   * @return  The names of the Logical Agents that have schedules.
   */
  @SuppressWarnings("unchecked")
  private static Set<String> getLAgentNamesWithSchedules(JpaOdiEntityManager em) {
    // Native SQL with no parameters, so the result list holds the raw LAGENT_NAME values.
    Query query = em.createNativeQuery(sqlGetLAgentNamesWithSchedules);
    ServiceUtils.setJDBCFetchSize(query);
    ServiceUtils.setWorkSession(query);
    // Copied into a HashSet so duplicates collapse and the caller gets a set it can change.
    return new HashSet<String>(query.getResultList());
  }
}
