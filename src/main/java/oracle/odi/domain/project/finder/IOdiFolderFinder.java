package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiFolder;

/**
 * The <code>IOdiFolderFinder</code> interface provides finder service to retrieve the OdiFolder in the Repository.
 */
public interface IOdiFolderFinder extends IFinder {

  /**
   * Returns the folders associated with the name <code>pFolderName</code>.
   * @param pFolderName the String value representing the folder name.
   * @return a Collection of OdiFolder objects.
   */
  Collection<OdiFolder> findByName(String pFolderName);

  /**
   * Returns the folders associated with the name <code>pFolderName</code> in the project associated with the given
   * project code.
   * @param pFolderName The String value representing the folder name.
   * @param pProjectCode The String value representing the project code.
   * @return a Collection of OdiFolder objects that match the given criteria.
   */
  Collection<OdiFolder> findByName(final String pFolderName, final String pProjectCode);

  /**
   * Retrieves all folders in the project associated with the given project code.
   * @param pProjectCode The project code.
   * @return a Collection of OdiFolder objects.
   */
  Collection<OdiFolder> findByProject(String pProjectCode);

  /**
   * Retrieves all folders associated with the given release tag name and value.
   * @param pRelTagName the String value representing the RelTagName of the folder. 
   * @param pRelTagValue the String value representing the RelTagValue of the folder. 
   * @return a Collection of OdiFolder objects.
   */
  Collection<OdiFolder> findByReleaseTagValue(final String pRelTagName,
                                              final String pRelTagValue);

}
