/*
 * Builds a native SQL query listing the OGG solutions owned by one project, returning each
 * solution's id, name and change flag, ordered by name and then id. getSelectList gives the column
 * aliases in the same order as the select clause.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.ogg.domain.OggProject;

/**
 * This helper class provides the navigation query listing the OGG solutions of a project.
 * <p/>
 */
class OggSolutionNavQueries {

  private static final String sqlSelect =
      " select t.I_SOLUTION as ID, t.NAME, t.IND_CHANGE as CHANGED from OGG_SOLUTION t where t.I_OWNER_PROJECT = ?"
      + " order by NAME, ID";

  private static List<String> selectList = new ArrayList<String>();

  static {
    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("CHANGED");
  }

  public static List<String> getSelectList() {
    return selectList;
  }


  /**
   * Only OggProject is accepted as the parent; a null parent or any other class throws
   * IllegalArgumentException. childClass, criteria and authorizedInstances are not read.
   */
  static javax.persistence.Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass,
                                                  Serializable parentId, Class childClass,
                                                  IOdiSearchCriteria criteria,
                                                  Set<String> authorizedInstances) {

    if (parentClass == null) {
      throw new IllegalArgumentException("Missing parent.");
    } else if (parentClass.equals(OggProject.class)) {
        // let's search for solution in the project
    } else {
        throw new IllegalArgumentException("No such parent class for OggSolution: " + parentClass);
    }

    javax.persistence.Query query = em.createNativeQuery(sqlSelect);
    // parentId must be a Number, or the cast throws ClassCastException. It fills the single
    // positional placeholder on I_OWNER_PROJECT.
    query.setParameter(1, (Number) parentId);

    return query;
   }
}
