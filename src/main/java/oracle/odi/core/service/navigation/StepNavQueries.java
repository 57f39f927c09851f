/*
 * Builds native SQL queries that list package steps for a navigation tree: either the steps under
 * one package, or the steps that reference a given variable, sequence or scenario. Both query
 * builders start from the shared select text. That text joins each step to its package, folder,
 * action text and the cross-reference rows of that text. Each builder then adds a where clause and
 * the shared ordering, and binds the parent id positionally. getSelectList names the result
 * columns in the same order as that select, so the two must change together. For scenarios, the
 * technology code of the work repository picks the substring, replace and concatenation syntax.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.texts.WorkTextOrig;

class StepNavQueries
{
  private static NavigationService.NavSql getNavSql()
  {
    // The optional select, join, order and select-list fragments all come from this one NavSql,
    // keyed on the step entity and its I_STEP column, so the pieces added in getSqlSelect,
    // getSqlOrderBy and getSelectList stay consistent.
    return NavigationService.getNavSql(Step.class, "I_STEP");
  }

  private static String getSqlSelect()
  {
    String strTxtHeader = "sth";
    String strTxtCross = "cr";

    // CROSS_REF is 1 when a cross-reference row exists for the step's action text, else 0. The
    // left outer joins keep steps that have no text or no cross-reference. The optional join
    // fragment closes the from list, so callers append ", SNP_SCEN s" or a where clause directly
    // after it.
    String sqlSelect =
      " select t.I_STEP as " + "ID" + ", t.STEP_NAME as " + "NAME" +
      ", f.FOLDER_NAME as " + "QUALIFIED_NAME1" + ", p.PACK_NAME as " + "QUALIFIED_NAME2" +
      ", t.STEP_TYPE, " + strTxtHeader + ".FULL_TEXT, (case when " + strTxtCross + ".OBJECT_TYPE is not null then 1 else 0 end) as CROSS_REF" +
      getNavSql().getOptionalSqlSelect() +
      " from SNP_STEP t join SNP_PACKAGE p on (t.I_PACKAGE = p.I_PACKAGE)" +
      " join SNP_FOLDER f on (p.I_FOLDER = f.I_FOLDER)"+
      " left outer join SNP_TXT_HEADER " + strTxtHeader + " on (t.I_TXT_ACTION = " + strTxtHeader + ".I_TXT)"+
      " left outer join SNP_TXT_CROSSR " + strTxtCross + " on (" + strTxtHeader + ".I_TXT = " + strTxtCross + ".I_TXT)" +
      getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }

  private static String getSqlOrderBy()
  {
    // Steps with cross-references sort first, then by t.NNO. Because of the trailing comma, the
    // optional order fragment must supply at least one more sort term.
    return " order by CROSS_REF desc, t.NNO," + getNavSql().getOptionalSqlOrder();
  }

  /**
   * Restricts the action text to the step-command text origin. It ends with "and" so each
   * getUsedByQuery branch appends exactly one condition after it.
   */
  private static final String sqlWhereUsedBy            = " where sth.I_TXT_ORIG = " + WorkTextOrig.STEP_COMMAND_TEXT.getOrigTxtId() + " and ";

  private static final String sqlWhereUsedByScenario    = " s.SCEN_NO = ? " +
                                                          " and t.STEP_TYPE = 'SE' " +
                                                          " and ";

  private static final String sqlWhereUsedByScenarioSubString = " %s(sth.full_text, 1, 1000)";
  /**
   * The first %s takes the replace function and the second the substring function. The first 1000
   * characters of the text, with double quotes stripped, become the left side of a like.
   */
  private static final String sqlWhereUsedByScenarioSubStringReplace = " %s( %s(sth.full_text, 1, 1000),'\"','') like";

  // For Oracle, the concat is ||, for SQL Server, it is +
  private static final String sqlWhereUsedByScenarioLike        = " 'OdiStartScen -SCEN_NAME=' %s s.SCEN_NAME %s ' -SCEN_VERSION=' %s s.scen_version";
  // For MySql, the concat function is used instead of an operator
  private static final String sqlWhereUsedByScenarioConcat      = " concat(concat('OdiStartScen -SCEN_NAME=', s.SCEN_NAME), concat(' -SCEN_VERSION=', s.SCEN_VERSION))";

  // for db2, need to locate the string, not like
  private static final String sqlWhereUsedByScenarioIBM        = " locate(cast(replace(sth.full_text,'\"','') as varchar(1000)), " +
                                                                                       " concat(concat('OdiStartScen -SCEN_NAME=', s.SCEN_NAME), " +
                                                                                               " concat(' -SCEN_VERSION=', s.SCEN_VERSION))) > 0";

  public static List<String> getSelectList()
  {
    // The order matches the aliases in getSqlSelect, with the optional names appended last, just
    // as the optional select fragment closes the select list.
    List<String> selectList = new ArrayList<>();
    selectList.add("ID");               selectList.add("NAME");
    selectList.add("QUALIFIED_NAME1");  selectList.add("QUALIFIED_NAME2");
    selectList.add("STEP_TYPE");        selectList.add("FULL_TEXT");
    selectList.add("CROSS_REF");        selectList.addAll(getNavSql().getOptionalSelectList());
    return selectList;
  }

  @SuppressWarnings("unused")
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
    // Only null is accepted; any authorization set is rejected rather than applied.
    if (authorizedInstances != null) throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    if (parentClass == null) throw new IllegalArgumentException("Missing parent.");
    // Only a package parent is handled; any other class falls through to the exception. parentId
    // must be a Number, or the cast throws ClassCastException.
    if (parentClass.equals(OdiPackage.class)) {
      sqlStr.append(" where t.I_PACKAGE = ?");
      sqlStr.append(getSqlOrderBy());
      Query query = em.createNativeQuery(sqlStr.toString());
      query.setParameter(1, (Number) parentId);
      return query;
    }
    throw new IllegalArgumentException("No such parent: " + parentClass);
  }

  @SuppressWarnings("unused")
  static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
    if (authorizedInstances != null) throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
    // Returns null instead of a query when the repository is not a design repository, so callers
    // must cope with no query.
    if (!NavigationService.isDesignRepo()) return null;
    if (parentClass == null) throw new IllegalArgumentException("Missing parent.");
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    // The scenario table is added as a comma join before the where clause, and its rows are
    // narrowed by s.SCEN_NO = ? below.
    if (parentClass.equals(OdiScenario.class)) sqlStr.append(", SNP_SCEN s");
    sqlStr.append(sqlWhereUsedBy);
    if (parentClass.equals(OdiVariable.class))
    {
      // Matches a variable referenced in the action text or set directly on the step. Both
      // placeholders receive parentId further down.
      sqlStr.append("cr.I_VAR = ? " + "or t.I_VAR = ?");
    }
    else if (parentClass.equals(OdiSequence.class))
    {
      sqlStr.append("cr.SEQ_ID = ?");
    }
    else if (parentClass.equals(OdiScenario.class))
    {
      // The cast requires the TopLink entity manager. The technology code picks the SQL dialect
      // below, and a code not listed in the helpers makes getSubStringReplace throw
      // IllegalArgumentException.
      String techCode = ((JpaTopLinkOdiEntityManager)em).getWorkRepository().getTechnologyCode();

      sqlStr.append(" s.SCEN_NO = ? " +
                    " and t.STEP_TYPE = 'SE' " +
                    " and ");

      if (isIBM(techCode))
      {
        // DB2 calls locate with the unquoted text, cast to 1000 characters, as the first argument
        // and the built OdiStartScen command as the second. A position above 0 counts as a match.
        sqlStr.append(             sqlWhereUsedByScenarioIBM);
      }
      else
      {
        // For ORACLE this yields " replace( substr(sth.full_text, 1, 1000),'"','') like
        // 'OdiStartScen -SCEN_NAME=' || s.SCEN_NAME || ' -SCEN_VERSION=' || s.scen_version". No %
        // is added to the pattern, so it is compared with the whole truncated text.
        sqlStr.append(String.format(sqlWhereUsedByScenarioSubStringReplace, getSubStringReplace(techCode), getSubString(techCode)));

        sqlStr.append(             getSqlWhereUsedByScenarioLike(techCode));
      }
    }
    else
    {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }
    sqlStr.append(getSqlOrderBy());
    Query query = em.createNativeQuery(sqlStr.toString());
    // Every branch has parentId as placeholder 1; only the variable branch has a second
    // placeholder.
    query.setParameter(1, (Number) parentId);
    if (parentClass.equals(OdiVariable.class)) query.setParameter(2, (Number) parentId);
    return query;
  }

  private static String getSqlWhereUsedByScenarioLike(String techCode)
  {
    // MySQL gets the nested concat function form. Every other code goes through getConcat, which
    // accepts only Oracle, SQL Server and Sybase.
    if (techCode.equals("MYSQL"))
    {
      return sqlWhereUsedByScenarioConcat;
    }
    else
    {
      return String.format(sqlWhereUsedByScenarioLike, getConcat(techCode), getConcat(techCode), getConcat(techCode));
    }
  }

  private static String getConcat(String techCode)
  {
    if (techCode.equals("ORACLE"))
    {
      return "||";
    }
    else if (techCode.equals("MICROSOFT_SQL_SERVER") ||
             techCode.equals("SYBASE_AS_ENTERPRISE"))
    {
      return "+";
    }
    else if (techCode.equals("MYSQL"))
    {
      // Reached only when a caller bypasses the MySQL check in getSqlWhereUsedByScenarioLike.
      throw new IllegalArgumentException("Need to special-case MySql for concat");
    }
    else
    {
      throw new IllegalArgumentException(techCode+" is not supported by Navigation Service");
    }

  }

  private static String getSubString(String techCode)
  {
    // Oracle and MySQL use substr, SQL Server and Sybase use substring. DB2 codes do not reach
    // here from getUsedByQuery, which takes the locate branch for them first.
    if (techCode.equals("ORACLE") ||
        techCode.equals("MYSQL"))
    {
      return "substr";
    }
    else if (techCode.equals("MICROSOFT_SQL_SERVER") ||
             techCode.equals("SYBASE_AS_ENTERPRISE"))
    {
      return "substring";
    }
    else
    {
      throw new IllegalArgumentException(techCode + " is not supported by Navigation Service");
    }

  }
  private static String getSubStringReplace(String techCode)
  {
    if (techCode.equals("ORACLE") ||
        techCode.equals("MYSQL"))
    {
      return "replace";
    }
    else if (techCode.equals("MICROSOFT_SQL_SERVER") ||
             techCode.equals("SYBASE_AS_ENTERPRISE"))
    {
      return "REPLACE";
    }
    else
    {
      throw new IllegalArgumentException(techCode + " is not supported by Navigation Service");
    }

  }

  private static boolean isIBM(String techCode)
  {
    // Both DB2 codes select the locate form in getUsedByQuery.
    return techCode.equals("IBM_DB2_400") ||
           techCode.equals("IBM_DB2_UDB");
  }

}
