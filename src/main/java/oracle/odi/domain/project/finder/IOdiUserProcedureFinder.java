package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiDesigntimeBreakpoint;
import oracle.odi.domain.project.OdiUserProcedure;

/** This class is the finder used to retrieve the User Procedures. */
public interface IOdiUserProcedureFinder extends IFinder{

  /**
   * This method finds a user procedure based on its name <code>pUserProcedureName</code>.
   * @param pUserProcedureName is the name of the procedure to search.
   * @return Collection of OdiUserProcedure objects
   */
  Collection<OdiUserProcedure> findByName(String pUserProcedureName);

  /**
   * This method finds a user procedure based on its name <code>pUserProcedureName</code> and a project code
   * <code>pProjectCode</code>.
   * @param pUserProcedureName is the name of the procedure to search.
   * @param pProjectCode is the code of the project in which we search the procedure.
   * @return Collection of OdiUserProcedure objects
   */
  Collection<OdiUserProcedure> findByName(String pUserProcedureName, String pProjectCode);

  /**
   * Gets the user procedures that have the given UserProcedureName in the given project and folder <code>pFolderName</code>.
   * @param pUserProcedureName is the name of the procedure to search.
   * @param pProjectCode is the code of the project in which we search the procedure.
   * @param pFolderName the name of the folder in which the name of the user procedure will be searched for
   * @return Collection of OdiUserProcedure objects matching the search criteria.
   */
  Collection<OdiUserProcedure> findByName(String pUserProcedureName, String pProjectCode, String pFolderName);


  /**
   * Gets the user procedures in the given project.
   * @param pProjectCode is the code of the project in which we search the procedures.
   * @return Collection of OdiUserProcedure objects in the project.
   */
  Collection<OdiUserProcedure> findByProject(String pProjectCode);

  /**
   * Gets the user procedures in the given project and folder <code>pFolderName</code>.
   * @param pProjectCode is the code of the project in which we search the procedures. 
   * @param pFolderName the name of the folder in which the user procedures will be searched for
   * @return Collection of OdiUserProcedure objects matching the search criteria.
   */
  Collection<OdiUserProcedure> findByProject(String pProjectCode, String pFolderName);

  /**
   * Retrieves user procedures based on their release tag and projects.
   * @param pProjectCode the designated project code
   * @param pRelTagName the name of the release tag
   * @param pRelTagValue the value of the release tag
   * @return a supported collection containing the procedures
   */
  Collection<OdiUserProcedure> findByReleaseTagValue(String pProjectCode, String pRelTagName, Number pRelTagValue);

  /**
   * This method finds a user procedure based on its reference id <code>pUserProcedureReferenceId</code>.
   * @param pUserProcedureReferenceId is the reference id of the procedure to search.
   * @return Collection of OdiUserProcedure objects
   */
  Collection<OdiUserProcedure> findByShortcutReference(Number pUserProcedureReferenceId);

  /**
   * This method is used to fetch the repository breakpoints of {@link OdiUserProcedure} for design time debugging.
   * It will return a {@link OdiDesigntimeBreakpoint} for each debug point.
   * @return Collection of OdiDesigntimeBreakpoint objects.
   */
   Collection<OdiDesigntimeBreakpoint> fetchBreakpoints();

}
