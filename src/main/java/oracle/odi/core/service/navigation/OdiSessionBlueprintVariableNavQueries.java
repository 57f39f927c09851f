/*
 * Lists the variables of the blueprint behind one session as ID and NAME rows sorted by name.
 * SNP_VAR_SB is joined to SNP_SESSION on SB_NO, and the session number is the only parameter.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.runtime.session.OdiSession;

class OdiSessionBlueprintVariableNavQueries
{
  //the variables of the session's blueprint are looked up through the session
  private final static String sqlSelect = 
    " select " +
    "t.SB_NO as ID, " +
    "t.VAR_NAME as NAME "+
    "from SNP_VAR_SB t " +
    "join SNP_SESSION SESS on (SESS.SB_NO = t.SB_NO)" +
    " where SESS.SESS_NO = ? " +
    "order by NAME"; 

  private static final List<String> selectList;
  static
  {
    selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
  }

  public static List<String> getSelectList()
  {
    return selectList;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
                                Class childClass, IOdiSearchCriteria criteria,Set<String> authorizedInstances)
  {
    // Only an OdiSession parent with a null authorizedInstances is accepted, and these checks run
    // before any query is built.
    if (authorizedInstances!=null)
      throw new IllegalArgumentException("authorizedInstances should be null, not "+authorizedInstances);
    if (parentClass == null)
      throw new IllegalArgumentException("Missing parent.");
    if (!parentClass.equals(OdiSession.class))
      throw new IllegalArgumentException("No such parent: "+parentClass);
    Query query = em.createNativeQuery(sqlSelect);
    query.setParameter(1, (Number)parentId);   
    return query;
  }
    
}
