package oracle.odi.platformcompiler.translation.objects;

/**
 * Identifies a source set within a project. Equality is based on the source
 * set unique key only.
 */
public class SourceSet
{
  private Long mIProject;
  /**
   * Unique key
   */
  private Long mISourceSet;

  /**
   * Constructor
   * 
   * @param pIProject project unique key
   * @param pISourceSet source set unique key
   */
  public SourceSet(final Long pIProject, final Long pISourceSet)
  {
    this.mIProject = pIProject;
    this.mISourceSet = pISourceSet;
  }

  /**
   * get project unique key
   */
  public Long getIProject()
  {
    return mIProject;
  }

  /**
   * set project unique key
   */
  public void setIProject(Long pIProject)
  {
    // Setting the project does not change equality or hash, which use the source set key alone.
    this.mIProject = pIProject;
  }

  /**
   * get source set unique key
   */
  public Long getISourceSet()
  {
    return mISourceSet;
  }
  
  /**
   * set source set unique key
   */
  public void setISourceSet(Long pISourceSet)
  {
    // Changing the source set key changes the hash; do not call this while the object sits in a
    // hash set or as a map key.
    this.mISourceSet = pISourceSet;
  }

  public String toString()
  {
    return "(Project=" + mIProject + ", iSrcSet=" + mISourceSet + ")";
  }

  public boolean equals(final Object pObj)
  {
    if (this == pObj)
      return true;
    else if (pObj instanceof SourceSet)
      return mISourceSet.equals(((SourceSet) pObj).mISourceSet);
    return false;
  }

  public int hashCode()
  {
    return mISourceSet.hashCode();
  }
}
