package oracle.odi.domain.project.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiProject;

/**
 * The <code>IOdiProjectFinder</code> class is generic finder to return the projects in the repository.
 */
public interface IOdiProjectFinder extends IFinder {

  /**
   * Finds the project based on its project code
   * @param pProjectCode is the project code to search a project for.
   * @return the project associated with the project code.
   */
  OdiProject findByCode(String pProjectCode);

}
