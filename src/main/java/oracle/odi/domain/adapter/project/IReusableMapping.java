/*
 * Reusable mapping that redeclares the folder accessors and adds its own project and a shortcut
 * flag.
 */
package oracle.odi.domain.adapter.project;

/**
 * Interface for a Reusable Mapping
 * 
 */
public interface IReusableMapping extends IMapping
{
  @Override
  public IFolder getFolder();

  public IProject getProject();

  @Override
  public void setFolder(IFolder folder);

  public boolean isShortcut();
}
