package oracle.odi.domain.adapter.project;

import java.util.List;

import oracle.odi.domain.IReleaseTag;
import oracle.odi.domain.adapter.IContainer;

/**
 * Interface for an ETL project folder. The ETL projects and folders contain all the user content: mappings, packages,
 * procedures, scenarios, KMs, user functions, variables and sequences
 * 
 */
public interface IFolder<M extends IMapping, R extends IReusableMapping> extends IContainer
{
  /**
   * Returns the ETL project containing this folder.
   * 
   * @return The ETL project containing this folder.
   */
  public IProject getProject();

  /**
   * Returns all the mappings of this folder.
   * 
   * @return All the mappings of this folder.
   */
  public List<? extends IMapping> getMappings();

  /**
   * Adds a mapping to this folder.
   * 
   * @param mapping
   *          The mapping to be added.
   */
  public void addMapping(M mapping);

  /**
   * Removes a mapping from this folder.
   * 
   * @param mapping
   *          The mapping to be deleted.
   */
  public void removeMapping(M mapping);

  /**
   * @deprecated Finds a mapping object by name using an exact equality of names.
   * @param name
   *          The name of the mapping to be retrieved.
   * @return The mapping object with the corresponding name.
   */
  @Deprecated
  public IMapping findMapping(String name);

  /**
   * Returns all the reusable mappings of this folder.
   * 
   * @return All the reusable mappings of this folder.
   */
  public List<? extends IReusableMapping> getReusableMappings();

  /**
   * Add a reusable mapping to this folder.
   * 
   * @param reusableMapping
   *          The reusable mapping to be added.
   */
  public void addReusableMapping(R reusableMapping);

  /**
   * Remove a reusable mapping to this folder.
   * 
   * @param reusableMapping
   *          The reusable mapping to be removed.
   */
  public void removeReusableMapping(R reusableMapping);

  /**
   * Finds a reusable mapping in this folder by name using an exact equality of names.
   * 
   * @param name
   *          the name of the reusable mapping to be retrieved.
   * @return the reusable mapping object with the corresponding name.
   */
  public IReusableMapping findReusableMapping(String name);

  /**
   * 
   * @return The Release Tag if object is frozen otherwise null
   */
  public IReleaseTag getReleaseTag();

}
