package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.ogg.domain.OggSolution;

/**
 * This holds the Native Query String Declarations required for
 * OggDeploymentProfile
 * 
 * 
 */
class OggDeploymentProfileNavQueries
{
  /**
   * Select sql statement
   */
  private static final String sqlSelect = " select t.I_DEPLOYMENT_PROFILE as ID, t.NAME, t.IND_CHANGE as CHANGED"
                                            + " from OGG_DEPLOYMENT_PROFILE t"
                                            + " where t.I_OWNER_SOLUTION = ?"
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
    // The list is built once and the same mutable instance is handed to every caller, so callers
    // must not modify it.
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
    // Only an OggSolution parent is valid, because sqlSelect filters on the owning solution.
    if (parentClass == null)
    {
      throw new IllegalArgumentException("Missing parent.");
    }
    else if (!parentClass.equals(OggSolution.class))
    {
      throw new IllegalArgumentException("No such parent class for OggDeploymentProfile: " + parentClass);
    }      
    Query query = em.createNativeQuery(sqlSelect);
    // The single '?' is the owning solution id and must be a Number.
    query.setParameter(1, (Number)parentId);
    return query;
  }
 
 
}
