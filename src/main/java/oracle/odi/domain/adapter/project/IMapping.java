/*
 * Mapping model object whose only added members read and replace the folder that holds it.
 */
package oracle.odi.domain.adapter.project;

import oracle.odi.domain.adapter.IModelObject;

/**
 * Interface for a Mapping
 * 
 */
public interface IMapping extends IModelObject
{

  public IFolder getFolder();

  public void setFolder(IFolder folder);
}
