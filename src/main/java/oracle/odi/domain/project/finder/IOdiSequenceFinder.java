package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiSequence;

/** This class is the finder used to retrieve the sequences in the repository. */
public interface IOdiSequenceFinder extends IFinder {

  /**
   * Returns a collection of all global sequences.
   * @return a collection of all global sequences.
   */
  Collection<OdiSequence> findAllGlobals();

  /**
   * Returns the global sequence identified by the name <code>pName</code>.
   * @param pName name of the sequence.
   * @return ODI sequence.
   */
  OdiSequence findGlobalByName(String pName);

  /**
   * This method finds the sequence identified by name <code>pName</code> in the project <code>pProjectCode</code>.
   * @param pName is the name of the sequence (optional).
   * @param pProjectCode is the code of the project to search for.
   * @return the matching OdiSequence
   */
  OdiSequence findByName(String pName, String pProjectCode);

  /**
   * This method finds sequences identified by names <code>pNames</code> in the project <code>pProjectCode</code>.
   * @param pNames is the list of names of the sequences.
   * @param pProjectCode is the code of the project to search for.
   * @return Collection of OdiSequence objects.
   */
  Collection<OdiSequence> findByNames(String[] pNames, String pProjectCode);

  /**
   * This method finds sequences identified by names <code>pNames</code>.
   * @param pNames is the list of names of the sequences.
   * @return Collection of OdiSequence objects.
   */
  Collection<OdiSequence> findByNames(String[] pNames);

  /**
   * Returns a collection of sequences in the designated project.
   * @param pProjectCode is the given project code to search for.
   * @return Collection of OdiSequence objects.
   */
  Collection<OdiSequence> findByProject(String pProjectCode);

}
