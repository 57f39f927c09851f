/*
 * Builds the native SQL query that lists every dimensional model for the navigator, with no parent
 * and no parameters, and the names of its result columns. The select reads ID and NAME from
 * SNP_DIMENSION_MOD and adds the optional select, join and order fragments that NavigationService
 * gives for OdiDimensionalModel, keyed on I_DIM_MOD. getSelectList lists the same columns in the
 * same order.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.finder.IOdiSearchCriteria;

/**
 * Class in which all the queries used to navigate dimensional models are centralized.
 */
class OdiDimensionalModelNavQueries
{
  private static NavigationService.NavSql getNavSql()
  {
    return NavigationService.getNavSql(OdiDimensionalModel.class, "I_DIM_MOD");
  }

  private static String getSqlSelect()
  {
    String sqlSelect = "select t.I_DIM_MOD as ID"
      + ", t.NAME as NAME" 
      + getNavSql().getOptionalSqlSelect()
      + " from SNP_DIMENSION_MOD t"
      + getNavSql().getOptionalSqlJoin();

    return sqlSelect;
  }

  private static String getSqlOrderBy()
  {
    // The optional order fragment must supply its own leading space and at least one column.
    return " order by" + getNavSql().getOptionalSqlOrder();
  }
  
  public static List<String> getSelectList()
  {
    List<String> selectList = new ArrayList<>();

    selectList.add("ID");
    selectList.add("NAME");
    selectList.addAll(getNavSql().getOptionalSelectList());

    return selectList;  
  }

  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    // The query has no where clause, so the result is the same whatever parent is passed.
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());

    // All dimensional models are returned; authorizedInstances is not applied
    sqlStr.append(getSqlOrderBy());
    
    Query query = em.createNativeQuery(sqlStr.toString());

    return query;

  }



}
