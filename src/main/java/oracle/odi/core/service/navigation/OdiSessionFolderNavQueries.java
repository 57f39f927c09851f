/*
 * Lists every session folder as ID and NAME rows ordered by name, with no parent and no
 * parameters. The query has no filter, so a non-null parent or authorizedInstances is rejected
 * with IllegalArgumentException.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;

class OdiSessionFolderNavQueries
{
  /**
   * Has no where clause and no placeholder, so the query is returned without any parameter
   * binding.
   */
  private final static String sqlSelect = 
    " select " +
    "t.I_SESS_FOLDER as ID, " +
    "t.FOLDER_NAME as NAME "+
    "from SNP_SESS_FOLDER t " +
    "order by NAME"; 

  private static final List<String> selectList;
  static
  {
    selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
  }

  /**
   * Returns the shared static list; its order matches the select aliases.
   */
  public static List<String> getSelectList()
  {
    return selectList;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
                                Class childClass, IOdiSearchCriteria criteria,Set<String> authorizedInstances)
  {
    if (authorizedInstances!=null)
      throw new IllegalArgumentException("The authorizedInstances for OdiSessionFolder should be null, not "+authorizedInstances);
    if (parentClass != null)
      throw new IllegalArgumentException("The parent of OdiSessionFolder should be null, not "+parentClass);
    Query query = em.createNativeQuery(sqlSelect);
    return query;
  }
    
}
