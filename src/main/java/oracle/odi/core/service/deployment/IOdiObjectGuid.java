/*
 * Read-only description of one object listed in a deployment archive, from its entity class and
 * global id to its repository details.
 */
package oracle.odi.core.service.deployment;

import oracle.odi.domain.IOdiEntity;

public interface IOdiObjectGuid
{
  public Class<? extends IOdiEntity> getType();
  
  public String getGlobalId();
  
  public String getName();
  
  public String getPath();
  
  public String getLastUpdatedTime();
  
  public String getSourceRepositoryId();
  
  public String getObjectRepositoryType();
}
