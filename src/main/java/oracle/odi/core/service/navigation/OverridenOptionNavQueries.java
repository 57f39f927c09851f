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
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.texts.WorkTextOrig;

/**
 * This helper class provides a static method to generate the derivative data query.
 * We only support 'UsedBy' derivative data for overriden option either for variable or sequence .
 * <p/>
 */

class OverridenOptionNavQueries {

  private static final String VAR_CLAUSE = "CR.I_VAR = ?";
  private static final String SEQ_CLAUSE = "CR.SEQ_ID = ?";

  /**
   * Both branches of the union share one %s, so the same clause is applied to each side and takes
   * its own placeholder. The model branch takes its qualifier from the model name, and the step
   * branch takes it from the package name. Both keep only texts of the overriden option long value
   * origin.
   */
  private static final String sqlSelect = " select UU.I_USER_EXIT, UU.I_INSTANCE, UU.I_UE_ORIG, UE.UE_NAME NAME, " +
                                          "M.MOD_NAME QUALIFIED_NAME1, TR.TRT_NAME QUALIFIED_NAME2 from SNP_UE_USED UU " +
                                          "join SNP_USER_EXIT UE on (UU.I_USER_EXIT = UE.I_USER_EXIT " +
                                          "and UU.I_UE_ORIG = " + OverridenOptionOrig.MODEL.getId().longValue() + ") " +
                                          "join SNP_MODEL M on (UU.I_INSTANCE = M.I_MOD) " +
                                          "join SNP_TRT TR on (UE.I_TRT = TR.I_TRT) " +
                                          "join SNP_TXT_HEADER T on (UU.I_TXT_VALUE = T.I_TXT and T.I_TXT_ORIG = " +
                                          WorkTextOrig.OVERRIDEN_OPTION_LONG_VALUE.getOrigTxtId() + ") " +
                                          "join SNP_TXT_CROSSR CR on (T.I_TXT = CR.I_TXT) " +
                                          " where %s " +
                                          "union all " +
                                          "select UU.I_USER_EXIT, UU.I_INSTANCE, UU.I_UE_ORIG, UE.UE_NAME NAME, " +
                                          "P.PACK_NAME QUALIFIED_NAME1, TR.TRT_NAME QUALIFIED_NAME2 from SNP_UE_USED UU " +
                                          "join SNP_USER_EXIT UE on (UU.I_USER_EXIT = UE.I_USER_EXIT " +
                                          "and UU.I_UE_ORIG = " + OverridenOptionOrig.STEP.getId().longValue() + ") " +
                                          "join SNP_STEP S on (UU.I_INSTANCE = S.I_STEP) " +
                                          "join SNP_PACKAGE P on (S.I_PACKAGE = P.I_PACKAGE) " +
                                          "join SNP_TRT TR on (UE.I_TRT = TR.I_TRT) " +
                                          "join SNP_TXT_HEADER T on (UU.I_TXT_VALUE = T.I_TXT and T.I_TXT_ORIG = " +
                                          WorkTextOrig.OVERRIDEN_OPTION_LONG_VALUE.getOrigTxtId() + ") " +
                                          "join SNP_TXT_CROSSR CR on (T.I_TXT = CR.I_TXT) " +
                                          "where %s";

  /**
   * NAME and I_USER_EXIT resolve to columns of the union result, so the order clause is appended
   * after the whole union rather than inside either side.
   */
  private static final String sqlOrder = " order by NAME, I_USER_EXIT";

  private static final List<String> selectList = new ArrayList<String>();

  static {
    // These names are the result column aliases and are used to look up the composite id parts by
    // position.
    selectList.add("I_USER_EXIT");
    selectList.add("I_INSTANCE");
    selectList.add("I_UE_ORIG");
    selectList.add("NAME");
    selectList.add("QUALIFIED_NAME1");
    selectList.add("QUALIFIED_NAME2");
  }

  public static List<String> getSelectList(){
    return selectList;
  }

  /**
   * Builds the native query listing the overriden options whose value refers to
   * the given variable or sequence.
   *
   * @param em             The entity manager on which this query is created.
   * @param parentClass    variable class or sequence class
   * @param parentId       variable or sequence id
   * @param childClass     not used
   * @param criteria       not used
   * @param authorizedInstances must be null
   * @return A native query sorted by option name.
   */
  static Query getUsedByQuery(final JpaOdiEntityManager em, final Class parentClass,
                              final Serializable parentId, final Class childClass,
                              final IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
    // Instance level authorization is not applied to this query, so a non-null set is rejected
    // rather than silently ignored.
    if(authorizedInstances != null){
      throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
    }
    StringBuilder sqlStr = new StringBuilder();
    if (parentClass == null) {
      throw new IllegalArgumentException("Missing parent.");
    } else if (parentClass.equals(oracle.odi.domain.project.OdiVariable.class)) {
      // sqlSelect has exactly two %s, so the same clause is passed twice. Each copy adds one
      // positional parameter.
      sqlStr.append(String.format(sqlSelect, VAR_CLAUSE, VAR_CLAUSE));
    } else if (parentClass.equals(OdiSequence.class)) {
      sqlStr.append(String.format(sqlSelect, SEQ_CLAUSE, SEQ_CLAUSE));
    } else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }
    sqlStr.append(sqlOrder);
    final javax.persistence.Query query = em.createNativeQuery(sqlStr.toString());
    // one parameter for each side of the union
    query.setParameter(1, (Number) parentId);
    // This binds the second copy of the clause. Removing it leaves the second union branch with an
    // unbound parameter.
    query.setParameter(2, (Number) parentId);
    return query;
  }
}
