package oracle.odi.domain.adapter.project;

import java.util.Collection;
import java.util.List;

import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;

/**
 * Interface for an ETL project. The ETL projects and folders contain all the user content: mappings, packages, procedures, scenarios, KMs, user functions, variables and sequences (domain artifacts)
 * 
 *
 */
public interface IProject extends IModelObject
{
  /**
   * Returns the project code.
   * 
   * @return The project code.
   */
  public String getCode();

  /**
   * Returns the user functions under this project.
   * 
   * @return All user functions of this project.
   */
  public Collection<? extends IUserFunction> getUserFunctions();

  /**
   * Returns the variables under this project.
   * 
   * @return All variables of this project.
   */
  public Collection<? extends IVariable> getVariables();

  /**
   * Returns the sequences under this project.
   * 
   * @return All sequences of this project.
   */
  public Collection<? extends ISequence> getSequences();

  /**
   * Returns all the KMs of this ETL project.
   * 
   * @return All the KMs of this ETL project.
   */
  public List<? extends IKnowledgeModule> getAllKMs();

  /**
   * Returns all the KMs of a specific type of this ETL project.
   * 
   * @param kmType
   *          The type of KM to be retrieved (LKM, IKM, CKM, etc.).
   * @return All the KMs of this ETL project.
   */
  public List<? extends IKnowledgeModule> getKMs(IKnowledgeModule.KMType kmType);
  
  /**
   * Adds a component KM to this project.
   * 
   * @param km
   *          The component KM to be added
   */
  public void addComponentKM(IKnowledgeModule km);
  
 
}
