/*
 * Builds native SQL queries that list diagrams in the navigator: the diagrams under a model or
 * sub-model, or those marked by a marker type. Each query starts from the shared select of ID and
 * NAME from SNP_DIAGRAM, with the optional fragments NavigationService gives for OdiDiagramInfo.
 * It then appends a parent filter, an optional GLOBAL_ID list from authorizedInstances, and the
 * order by clause last. Positional parameters are bound only after the text is complete, so the
 * '?' placeholders must match the bindings for each parent type.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiSubModel;

/**
 * Class in which all the queries used to navigate diagrams are centralized.
 */
class OdiDiagramInfoNavQueries {

  private static NavigationService.NavSql getNavSql()
  {
      return NavigationService.getNavSql(OdiDiagramInfo.class, "I_DIAGRAM");
  }

  private static String getSqlSelect()
  {
      String sqlSelect = "select t.I_DIAGRAM as ID"
          + ", t.DIAG_NAME as NAME" 
          + getNavSql().getOptionalSqlSelect() 
          + " from SNP_DIAGRAM t" 
          + getNavSql().getOptionalSqlJoin();
          return sqlSelect;
  }

  private static String getSqlOrderBy()
  {
      // No space follows "order by", so the optional order fragment must start with one and name
      // at least one column.
      return" order by" + getNavSql().getOptionalSqlOrder();
  }
  
  /**
   * Restricts the diagrams of a model to those held in a diagram sub-model.
   */
  private static final String sqlFromModel =" join SNP_SUB_MODEL s on (t.I_MOD = s.I_MOD and t.I_SMOD = s.I_SMOD and s.SMOD_TYPE = 'D')";
  
  /**
   * The list is filled once, in the static block, when the class is loaded. getSelectList hands
   * out this same instance, so a caller that changes it changes it for every later caller.
   */
  private static final List<String> selectList = new ArrayList<>();
  
  static 
  {
      selectList.add("ID");
      selectList.add("NAME");
      selectList.addAll(getNavSql().getOptionalSelectList());
  }
  
  public static List<String> getSelectList()
  {
      return selectList;
  }
 
  
  static Query getChildrenQuery(JpaOdiEntityManager em , Class parentClass, Serializable parentId, Class childClass,
                                IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {

      StringBuilder sqlStr = new StringBuilder(getSqlSelect());

      // parentClass is not checked for null here, so a null parent ends in a NullPointerException
      // rather than an IllegalArgumentException.
      if (parentClass.equals(OdiModel.class))
      {
          sqlStr.append(sqlFromModel);
          sqlStr.append(" where t.I_MOD = ?");
      }
      else if (parentClass.equals(OdiSubModel.class))
      {
          // The sub-model filter needs two keys, the model and the sub-model, which are bound
          // below in that order.
          sqlStr.append(" where I_MOD = ? and I_SMOD = ?");
      }
      else
      {
          throw new IllegalArgumentException("No such parent: "+parentClass);
      }

      if (authorizedInstances!=null)
      {
          // The GLOBAL_ID restriction is appended after the parent filter and before order by, so
          // it follows the where clause already built.
          sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
      }

      sqlStr.append(getSqlOrderBy());
      
      Query query = em.createNativeQuery(sqlStr.toString());

      if (parentClass.equals(OdiModel.class))
      {
          query.setParameter(1, parentId);
      }
      else if (parentClass.equals(OdiSubModel.class))
      {
          // parentId must be a Serializable array holding the model id and then the sub-model id;
          // for {5, 12} the query binds I_MOD = 5 and I_SMOD = 12.
          Serializable[] ids = (Serializable[])parentId;
          query.setParameter(1, ids[0]);
          query.setParameter(2, ids[1]);
      }
      
      return query;
  }


  static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                              IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {

      if (parentClass==null)
      {
          throw new IllegalArgumentException("Missing parent.");
      }        
      if (!parentClass.equals(OdiMarkerType.class))
      {
          throw new IllegalArgumentException("No such parent: "+parentClass);
      }
    
      StringBuilder sqlStr = new StringBuilder(getSqlSelect());
      // This method appends no '?' of its own, so parameter 1 bound below belongs to the
      // marker-type join fragment that NavigationService supplies.
      sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
      
      if (authorizedInstances!=null)
      {
          sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
      }
      
      sqlStr.append(getSqlOrderBy());
      
      Query query = em.createNativeQuery(sqlStr.toString());
      // The cast throws ClassCastException if the marker type id is not a Number.
      query.setParameter(1, (Number)parentId);
      
      return query;      
  }

}
