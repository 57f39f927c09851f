/*
 * Builds native SQL queries that list folders in the navigator: the subfolders of a folder, the
 * top-level folders of a project, or the folders marked by a marker type. Each query starts from
 * the select of ID and NAME over SNP_FOLDER, with the optional fragments NavigationService gives
 * for OdiFolder. It then appends the parent filter, an optional GLOBAL_ID list from
 * authorizedInstances, and the ORDER BY clause, in that order. Every variant binds a single Number
 * id as parameter 1.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProject;

/**
 * Class in which all the queries used to navigate folders are centralized.
 */
class OdiFolderNavQueries {

  private static NavigationService.NavSql getNavSql()
  {
      return NavigationService.getNavSql(OdiFolder.class, "I_FOLDER");
  }

  private static String getSqlSelect()
  {
    String sqlSelect = "select t.I_FOLDER as ID"
                       + ", t.FOLDER_NAME as NAME" 
                       + getNavSql().getOptionalSqlSelect()
                       + " from SNP_FOLDER t"
                       + getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }
  
  private static final String getSqlOrderBy()
  {
      // A space follows ORDER BY, so the optional order fragment only needs to name its columns.
      return " ORDER BY "+getNavSql().getOptionalSqlOrder();
  }

  
  public static List<String> getSelectList()
  {
      List<String> selectList = new ArrayList<>();
      
      selectList.add("ID");
      selectList.add("NAME");
      selectList.addAll(getNavSql().getOptionalSelectList());
      
      return selectList;    
  }
  
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria,
                                Set<String> authorizedInstances)
  {
    StringBuilder sqlStr = new StringBuilder(OdiFolderNavQueries.getSqlSelect());
    
    if (parentClass==null)
    {
        throw new IllegalArgumentException("Missing parent.");
    }
    
    if (parentClass.equals(OdiFolder.class))
    {
      // Returns the subfolders of the given folder; for folder 10, these are the rows whose
      // PAR_I_FOLDER is 10.
      sqlStr.append(" where t.PAR_I_FOLDER = ?");
    }
    else if (parentClass.equals(OdiProject.class))
    {
        // Only the top-level folders of the project
        sqlStr.append(" where t.PAR_I_FOLDER is null and t.I_PROJECT = ?");
    }
    else
    {
        throw new IllegalArgumentException("No such parent: "+parentClass);
    }

    if (authorizedInstances!=null)
    {
      // The GLOBAL_ID restriction is appended after the parent filter and before ORDER BY, so it
      // follows the where clause.
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
    }

    sqlStr.append(getSqlOrderBy());
    
    Query query = em.createNativeQuery(sqlStr.toString());
    // Both parent types bind one id, a folder id or a project id, and it must be a Number or the
    // cast throws ClassCastException.
    query.setParameter(1, (Number)parentId);
    
    return query;
  }

  
    static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria,
                                Set<String> authorizedInstances)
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
        // This method adds no '?', so parameter 1 below belongs to the marker-type join fragment.
        sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
        
        if (authorizedInstances!=null)
        {
          sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
        }
        
        sqlStr.append(getSqlOrderBy());
        
        Query query = em.createNativeQuery(sqlStr.toString());
        
        query.setParameter(1, (Number)parentId);
        
        return query;
    }
}
