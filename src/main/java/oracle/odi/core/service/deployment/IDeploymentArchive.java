/*
 * Read-only view of a deployment archive: its descriptive metadata, type and source, creation
 * details, file location, and the identifiers of the objects it updates and deletes.
 */
package oracle.odi.core.service.deployment;

import java.util.Date;
import java.util.List;

public interface IDeploymentArchive
{
  public String getName();
  
  public String getDescription();
  
  public DeploymentArchiveType getType();
  
  public DeploymentArchiveSourceType getSourceType();
  
  public String getSourceInfo();
  
  public String getGlobalId();
  
  public Date getCreatedDate();
  
  public String getCreatedBy();
  
  public List<IOdiObjectGuid> getUpdatedObjects();
  
  public List<IOdiObjectGuid> getDeletedObjects();
  
  public String getFilePath();
}
