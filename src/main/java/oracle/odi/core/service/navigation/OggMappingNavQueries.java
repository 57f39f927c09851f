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
 * This holds the Native Query String Declarations required for OggMapping
 * 
 * 
 */
class OggMappingNavQueries
{

  /**
   * Select sql statement
   */
  private static final String sqlSelect = " select t.I_MAPPING as ID, t.NAME, t.IND_CHANGE CHANGED, t.TYPE"
                                            + " from OGG_MAPPING t"
                                            + " where t.TYPE <> 'C' and t.IND_DISPLAY = 1";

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
    selectList.add("TYPE");    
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
    // The base WHERE clause already hides type 'C' rows and rows that are not displayed, so each
    // filter below starts with "and".
    StringBuilder sqlStr = new StringBuilder(sqlSelect);
    Query query;

    // select parent based upon parentClass type and  Id
    if (parentClass == null)
    {
      // A null parent selects mappings that have neither an owning solution nor an owning folder.
      sqlStr.append(" and t.I_OWNER_SOLUTION is null and t.I_OWNER_FOLDER is null");
    }
    else if (parentClass.equals(OggSolution.class))
    {
      // Mappings inside a folder are excluded here so that they appear only under their folder.
      sqlStr.append(" and t.I_OWNER_SOLUTION = ? and I_OWNER_FOLDER is null");
    }
    else if (parentClass.equals(OggFolder.class))
    {
      sqlStr.append(" and t.I_OWNER_FOLDER = ?");
    }
    else
    {
      throw new IllegalArgumentException("No such parent class for OggMapping: " + parentClass);
    }

    sqlStr.append(sqlOrderBy);
    query = em.createNativeQuery(sqlStr.toString());

    // Each non-null branch adds one '?', which is bound to parentId as a Number.
    if (parentClass != null)
    {
      query.setParameter(1, (Number)parentId);
    }

    return query;
  }
  
 
}
