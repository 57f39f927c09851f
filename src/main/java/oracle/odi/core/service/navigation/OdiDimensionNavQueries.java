/*
 * Builds the native SQL query that lists the dimensions of one dimensional model, and the column
 * names of its result. The select joins each SNP_DIMENSION row to its owning SNP_DIMENSION_MOD
 * row, so the model name comes back as QUALIFIED_NAME1. It then adds the optional fragments
 * NavigationService gives for OdiDimension. getSelectList names the columns in select order, and
 * getChildrenQuery accepts only an OdiDimensionalModel parent, binding its id to
 * t.I_OWNER_DIM_MOD.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.finder.IOdiSearchCriteria;

/**
 * Class in which all the queries used to navigate dimensions are centralized.
 */
class OdiDimensionNavQueries
{
  private static NavigationService.NavSql getNavSql()
  {
    return NavigationService.getNavSql(OdiDimension.class, "I_DIM");
  }

  private static String getSqlSelect()
  {
    String sqlSelect = "select t.I_DIM as ID"
                       + ", t.NAME as NAME"
                       + ", dimmod.NAME as QUALIFIED_NAME1"
                       + getNavSql().getOptionalSqlSelect() 
                       + " from SNP_DIMENSION t join SNP_DIMENSION_MOD dimmod ON (t.I_OWNER_DIM_MOD = dimmod.I_DIM_MOD)"
                       + getNavSql().getOptionalSqlJoin();

    return sqlSelect;
  }

  private static String getSqlOrderBy()
  {
    // No space follows "order by", so the optional order fragment must bring its own leading space
    // and at least one column.
    return " order by" + getNavSql().getOptionalSqlOrder();
  }
  
  public static List<String> getSelectList()
  {
      List<String> selectList = new ArrayList<>();

      selectList.add("ID");
      selectList.add("NAME");
      // QUALIFIED_NAME1 sits third, matching its place in the select.
      selectList.add("QUALIFIED_NAME1");
      selectList.addAll(getNavSql().getOptionalSelectList());
    
      return selectList;  
  }

  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    // Both the parent class and the parent id are required; the message names the child class
    // because no parent was given.
    if (parentId==null ||  parentClass==null)
    {
        throw new IllegalArgumentException("Missing parent for: "+childClass);
    }
    
    if (parentClass.equals(OdiDimensionalModel.class))
    {
      StringBuilder sqlStr = new StringBuilder(OdiDimensionNavQueries.getSqlSelect());
      sqlStr.append(" where t.I_OWNER_DIM_MOD = ? ");
      sqlStr.append(OdiDimensionNavQueries.getSqlOrderBy());
      
      Query query = em.createNativeQuery(sqlStr.toString());
      // The id is bound as given, with no cast to Number.
      query.setParameter(1, parentId);

      return query;
    }
    else
    {
      throw new IllegalArgumentException("No such parent: "+parentClass);
    }

  }



}
