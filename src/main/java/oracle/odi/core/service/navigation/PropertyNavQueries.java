/*
 * Builds a native SQL query that finds the mapping properties whose expressions refer to a given
 * variable, sequence or user function. A fixed select links each property through its parent
 * property to a physical node, a deployment spec, and the referencing mapping with its folder and
 * project, and also to the knowledge module in use. getUsedByQuery appends a tail that joins the
 * referenced object's table and filters on its id column, binding the id as the only parameter.
 * getSelectList names the nine result columns in select order.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;

/**
 * This helper class provides a static method to generate the derivative data query.
 * <p/>
 */
class PropertyNavQueries {

  /**
   * The CASE chooses which knowledge module the property belongs to. When the parent property name
   * starts with CKM, the node's check KM is used. Otherwise the target component KM is used if it
   * is set, and the source component KM if it is not. For example, a parent named CKM_X uses
   * I_CHECK_KM even when I_TGT_COMP_KM is set.
   */
  private static final String sqlSelect =
    " select t.I_MAP_PROP ID, t.NAME NAME, P.PROJECT_NAME QUALIFIED_NAME1" +
    ", F.FOLDER_NAME QUALIFIED_NAME2, M.NAME QUALIFIED_NAME3, DS.NAME QUALIFIED_NAME4" +
    ", N.NAME QUALIFIED_NAME5, TP.PROJECT_NAME QUALIFIED_NAME6, KM.TRT_NAME QUALIFIED_NAME7" +
    " from SNP_MAP_PROP t" +
    " join SNP_MAP_PROP MPP on (t.I_MAP_PROP_PARENT = MPP.I_MAP_PROP)" +
    " join SNP_PHY_NODE N on (MPP.I_PHY_NODE = N.I_PHY_NODE)" +
    " join SNP_DEPLOY_SPEC DS on (N.I_OWNER_DS = DS.I_DEPLOY_SPEC)" +
    " join SNP_MAP_EXPR X on (t.I_MAP_PROP = X.I_OWNER_MAP_PROP)" +
    " join SNP_MAP_EXPR_REF XR on (X.I_MAP_EXPR = XR.I_OWNER_MAP_EXPR)" +
    " join SNP_MAP_REF R on (XR.I_REF_MAP_REF = R.I_MAP_REF)" +
    " join SNP_MAPPING M on (R.I_OWNER_MAPPING = M.I_MAPPING)" +
    " join SNP_FOLDER F on (M.I_FOLDER = F.I_FOLDER)" +
    " join SNP_PROJECT P on (F.I_PROJECT = P.I_PROJECT)" +
    " join SNP_MAP_REF TR on (CASE" +
    " WHEN MPP.NAME LIKE 'CKM%' THEN N.I_CHECK_KM" +
    " WHEN N.I_TGT_COMP_KM IS NOT NULL THEN N.I_TGT_COMP_KM" +
    " ELSE N.I_SRC_COMP_KM " +
    " END = TR.I_MAP_REF)" +
    " join SNP_TRT KM on (TR.I_REF_ID = KM.I_TRT)";
  /**
   * The first %s receives the join for the referenced table and the second receives the column
   * compared with the bound id. The left outer join keeps properties whose KM has no project,
   * leaving QUALIFIED_NAME6 null.
   */
  private static final String sqlJoinAndWhere = " %s" +
                                                " left outer join SNP_PROJECT TP ON (KM.I_PROJECT = TP.I_PROJECT)" +
                                                " where %s = ? order by NAME, ID";
  /**
   * The ADAPTER_INTF_TYPE suffix limits R to references of this kind, so an equal numeric id in
   * another table does not match. These strings are passed as arguments to String.format, not as
   * the pattern, so their % characters are not read as format specifiers.
   */
  private static final String sqlJoinVariable = " join SNP_VAR V on (R.I_REF_ID = V.I_VAR and R.ADAPTER_INTF_TYPE like '%Variable')";
  private static final String sqlJoinSequence = " join SNP_SEQUENCE S on (R.I_REF_ID = S.SEQ_ID and R.ADAPTER_INTF_TYPE like '%Sequence')";
  private static final String sqlJoinUserFunction = " join SNP_UFUNC UF on (R.I_REF_ID = UF.I_UFUNC and R.ADAPTER_INTF_TYPE like '%Function')";

  private static final List<String> selectList = new ArrayList<String>();

  static {
    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("QUALIFIED_NAME1");
    selectList.add("QUALIFIED_NAME2");
    selectList.add("QUALIFIED_NAME3");
    selectList.add("QUALIFIED_NAME4");
    selectList.add("QUALIFIED_NAME5");
    selectList.add("QUALIFIED_NAME6");
    selectList.add("QUALIFIED_NAME7");
  }

  public static List<String> getSelectList(){
    return selectList;
  }


  /**
   * Builds the native query listing the mapping properties whose expressions
   * refer to the given variable, sequence or user function.
   *
   * @param em             The entity manager on which this query is created.
   * @param parentClass    variable class or sequence class or user function class
   * @param parentId       variable or sequence or user function id
   * @param childClass     not used
   * @param criteria       not used
   * @param authorizedInstances must be null
   * @return A native query sorted by property name.
   */
  static javax.persistence.Query getUsedByQuery(final JpaOdiEntityManager em, final Class parentClass,
                                                final Serializable parentId, final Class childClass,
                                                final IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
    // This query takes no instance filtering; any non-null set throws IllegalArgumentException.
    if(authorizedInstances != null){
      throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
    }
    // The fixed select comes first, and exactly one join-and-where tail is appended below.
    StringBuilder sqlStr = new StringBuilder(sqlSelect);
    if (parentClass == null) {
      throw new IllegalArgumentException("Missing parent.");
    } else if (parentClass.equals(oracle.odi.domain.project.OdiVariable.class)) {
      sqlStr.append(String.format(sqlJoinAndWhere, sqlJoinVariable, "V.I_VAR"));
    } else if (parentClass.equals(OdiSequence.class)) {
      sqlStr.append(String.format(sqlJoinAndWhere, sqlJoinSequence, "S.SEQ_ID"));
    }  else if (parentClass.equals(OdiUserFunction.class)) {
      sqlStr.append(String.format(sqlJoinAndWhere, sqlJoinUserFunction, "UF.I_UFUNC"));
    } else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }
    final javax.persistence.Query query = em.createNativeQuery(sqlStr.toString());
    // parentId must be a Number, or the cast throws ClassCastException.
    query.setParameter(1, (Number) parentId);
    return query;
  }
}
