package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiVariable;

/**
 * This interface is the library used to find variables stored in the ODI repository.
 */
public interface IOdiVariableFinder extends IFinder {

  /**
   * This method finds the variable identified by <code>pName</code> in the project <code>pProjectCode</code>.
   * @param pName name of the variable
   * @param pProjectCode code of the project to search.
   * @return the variable matching the name and the project code.
   */
  OdiVariable findByName(String pName, String pProjectCode);

  /**
   * This method finds variables identified by names <code>pNames</code> in the project <code>pProjectCode</code>.
   * @param pNames names of variables
   * @param pProjectCode code of the project to search.
   * @return a collection of OdiVariable matching the given criteria
   */
  Collection<OdiVariable> findByNames(String[] pNames, String pProjectCode);

  /**
   * Returns variables identified by names <code>pNames</code>.
   * @param pNames names of variables
   * @return a collection of OdiVariable matching the given criteria
   */
  Collection<OdiVariable> findByNames(String[] pNames);

  /**
   * Returns a collection of all global variables independent of their data type.
   * @return a collection of all global variables independent of their data type.
   */
  Collection<OdiVariable> findAllGlobals();

  /**
   * Returns a collection of all variables in the designated project.
   * @param pProjectCode the given project code to search for
   * @return a collection of OdiVariable objects matching a search criteria.
   */
  Collection<OdiVariable> findByProject(String pProjectCode);

  /**
   * This method returns the global variable with the name <code>pName</code>.
   * @param pName name of the variable
   * @return the global variable whose name matches <code>pName</code>
   */
  OdiVariable findGlobalByName(String pName);

  /**
   * This method returns the variable (project or global) matching the <code>qualified name</code> which is
   * represented as follows: ProjectCode.VariableName
   * @param qualifiedName is the format of ProjectCode.VariableName
   * @return OdiVariable
   */
  OdiVariable findByQualifiedName(String qualifiedName);

}
