package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.procusage.OverridenOptionOrig;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.texts.WorkTextOrig;

/**
 * This helper class provides a static method to generate the derivative data query.
 * We only support 'UsedBy' derivative data for procedure option either for variable or sequence or user function.
 * <p/>
 */

class ProcedureOptionNavQueries {

  /**
   * The first branch matches an option's default value text. The second matches values overridden
   * at procedure level, where I_INSTANCE holds the procedure id. UNION removes duplicates, so an
   * option referencing the object in both places is listed once.
   */
  private static final String sqlSelect = "select UE.I_USER_EXIT as ID," +
                                          "UE.UE_NAME as NAME , TR.TRT_NAME as QUALIFIED_NAME1 " +
                                          "from SNP_USER_EXIT  UE, SNP_TRT  TR, SNP_TXT_HEADER  T, SNP_TXT_CROSSR  CR " +
                                          "where %s  and T.I_TXT = CR.I_TXT and T.I_TXT_ORIG = " + WorkTextOrig.PROCEDURE_OPTION_LONG_DEFAULT_VALUE.getOrigTxtId() + " and " +
                                          "UE.I_TRT = TR.I_TRT and UE.I_TXT_VALUE = T.I_TXT " +
                                          "union " +
                                          "select UE.I_USER_EXIT as ID," +
                                          "UE.UE_NAME as NAME, TR.TRT_NAME as QUALIFIED_NAME1 " +
                                          "from SNP_USER_EXIT  UE, SNP_UE_USED  UU, SNP_TRT  TR, SNP_TXT_HEADER  T, SNP_TXT_CROSSR  CR " +
                                          "where %s  " +
                                          "and T.I_TXT = CR.I_TXT and T.I_TXT_ORIG = " + WorkTextOrig.OVERRIDEN_OPTION_LONG_VALUE.getOrigTxtId() + " and " +
                                          "UU.I_UE_ORIG = " + OverridenOptionOrig.PROCEDURE.getId().longValue() + " and UU.I_INSTANCE = " +
                                          "TR.I_TRT and UU.I_USER_EXIT = UE.I_USER_EXIT and UE.I_TRT = TR.I_TRT and UU.I_TXT_VALUE = T.I_TXT";

  /**
   * Each clause contains one placeholder and is inserted twice, once per union branch.
   */
  private static final String varClause = " CR.I_VAR =? ";
  private static final String seqClause = " CR.SEQ_ID = ? ";
  private static final String uFuncClause = " CR.I_UFUNC = ? ";
  /**
   * Sorting by QUALIFIED_NAME1 first groups the options by procedure name.
   */
  private static final String sqlOrder = " ORDER BY QUALIFIED_NAME1,NAME";

  private static final List<String> selectList = new ArrayList<String>();

  static {
    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("QUALIFIED_NAME1");
  }

  public static List<String> getSelectList() {
    return selectList;
  }

  /**
   * Builds the native query listing the procedure options whose default or
   * overriden value refers to the given variable, sequence or user function.
   *
   * @param em             The entity manager on which this query is created.
   * @param parentClass    variable class or sequence class or user function class
   * @param parentId       variable or sequence or user function id
   * @param childClass     not used
   * @param criteria       not used
   * @param authorizedInstances must be null
   * @return A native query sorted by procedure and option name.
   */
  static Query getUsedByQuery(final JpaOdiEntityManager em, final Class parentClass,
                              final Serializable parentId, final Class childClass,
                              final IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
    // Authorization filtering is not supported here, so any non-null set is refused.
    if(authorizedInstances != null){
      throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
    }
    StringBuilder sqlStr = new StringBuilder();
    if(parentClass == null) {
      throw new IllegalArgumentException("Missing parent.");
    } else if(parentClass.equals(oracle.odi.domain.project.OdiVariable.class)) {
      // Both %s markers receive the same clause, giving two positional parameters that are both
      // bound to parentId below.
      sqlStr.append(String.format(sqlSelect, varClause, varClause));
    } else if(parentClass.equals(OdiSequence.class)) {
      sqlStr.append(String.format(sqlSelect, seqClause, seqClause));
    } else if(parentClass.equals(OdiUserFunction.class)) {
      sqlStr.append(String.format(sqlSelect, uFuncClause, uFuncClause));
    } else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }
    sqlStr.append(sqlOrder);
    final javax.persistence.Query query = em.createNativeQuery(sqlStr.toString());
    // one parameter for each side of the union
    query.setParameter(1, (Number) parentId);
    // This binds the placeholder in the second union branch.
    query.setParameter(2, (Number) parentId);
    return query;
  }
}
