package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiUserFunction;

/**
 * This interface is the finder used to retrieve the ODI user functions, global or in a project.
 */
public interface IOdiUserFunctionFinder extends IFinder {

  /**
   * Returns a collection of all global functions.
   * @return a collection of all global functions.
   */
  public Collection<OdiUserFunction> findAllGlobals();

  /**
   * Returns a collection of all functions in a given project.
   * @param pProjectCode is the code of the project in which we search for functions in.
   * @return a collection of all functions in the project.
   */
  public Collection<OdiUserFunction> findByProject(String pProjectCode);

}
