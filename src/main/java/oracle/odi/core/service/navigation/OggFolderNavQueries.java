package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.ogg.domain.OggFolder;
import oracle.ogg.domain.OggSolution;

/**
 * This holds the Native Query String Declarations required for OggFolder
 * 
 * 
 */
class OggFolderNavQueries
{
  /**
   * Select sql statement
   */
  private static final String sqlSelect = " select t.I_FOLDER as ID, t.NAME, t.IND_CHANGE as CHANGED"
                                            + " from OGG_FOLDER t";

  /**
   * Order by clause
   */
  private static final String sqlOrderBy = " order by NAME, ID";

  /**
   * Select list
   */
  private static List<String> selectList = null;

  /**
   * Clinit for the property selectList
   */
  static
  {
    selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("CHANGED");    
  }
  
  /**
   * Get the list of columns to be selected
   * 
   * @return List
   */
  public static List<String> getSelectList()
  {
    return selectList;
  }  

  /**
   * Returns the query for fetching children
   * 
   * @param em   EntityManager
   * @param parentClass   Class
   * @param parentId   Serializible
   * @param childClass   Class
   * @param criteria   IOdiSearchCriteria
   * @param authorizedInstances   Set of String
   * 
   * @return Query
   */
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
      Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    // sqlSelect has no WHERE clause, so each branch below opens one.
    StringBuilder sqlStr = new StringBuilder(sqlSelect);
    Query query;

    // select parent based upon parentClass type and  Id
    if (parentClass == null)
    {
      // A null parent selects top-level folders that have neither a solution nor a parent folder.
      sqlStr.append(" where t.I_SOLUTION is null and t.I_PARENT_FOLDER is null");
    }
    else if (parentClass.equals(OggSolution.class))
    {
      sqlStr.append(" where t.I_SOLUTION = ?");
    }
    else if (parentClass.equals(OggFolder.class))
    {
      // A folder parent filters only by parent folder, with no check on the solution.
      sqlStr.append(" where t.I_PARENT_FOLDER = ?");
    }
    else
    {
      throw new IllegalArgumentException("No such parent class for OggFolder: " + parentClass);
    }

    sqlStr.append(sqlOrderBy);
    query = em.createNativeQuery(sqlStr.toString());

    if (parentClass != null)
    {
      // Each non-null branch adds exactly one '?', bound to parentId as a Number.
      query.setParameter(1, (Number)parentId);
    }

    return query;
  }
}
