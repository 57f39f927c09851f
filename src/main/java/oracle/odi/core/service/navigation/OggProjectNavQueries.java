package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;

/**
 * This holds the Native Query String Declarations required for OggProject
 * 
 * 
 */
class OggProjectNavQueries
{
  /**
   * Select sql statement
   */
  private static final String sqlSelect = " select t.I_Project as ID, t.NAME, t.IND_CHANGE as CHANGED"
                                          + " from OGG_PROJECT t"
                                          + " order by NAME, ID";

  /**
   * Select list
   */
  private static List<String> selectList = null;

  /**
   * Clinit for the property selectList
   */
  static
  {
    // This single list instance is shared by every caller of getSelectList, so it must not be
    // modified.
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
    Query query;
    
    // Projects are listed only at the root level, so any parent is rejected. The query has no
    // parameters, and the sort order is built into sqlSelect.
    if (parentClass != null)
    {
      throw new IllegalArgumentException("The parent of OggProject should be null, not " + parentClass);
    }
    query = em.createNativeQuery(sqlSelect);
    return query;
  }

  
}
