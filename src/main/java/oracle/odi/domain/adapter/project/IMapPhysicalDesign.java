package oracle.odi.domain.adapter.project;

import oracle.odi.domain.adapter.IModelObject;

/**
 * ITF adapter interface to model a physical design (An implementation of a dataflow in ODI ).
 *
 */
public interface IMapPhysicalDesign extends IModelObject
{

  /**
   * Returns the folder that holds this physical design; the raw IFolder type carries no mapping
   * type parameters.
   */
  public IFolder getFolder();

  /**
   * Moves this physical design into the given folder.
   */
  public void setFolder(IFolder folder);
}
