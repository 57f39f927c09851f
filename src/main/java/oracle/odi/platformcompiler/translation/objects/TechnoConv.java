/*
 * Holds a source and a target technology name. Only the target can be reassigned, and the pair
 * counts as mapped only when both names are set.
 */
package oracle.odi.platformcompiler.translation.objects;

/**
 * This class defines a link from the original technology to a given target
 * technology.
 */
public class TechnoConv
{
  private String mTechnoFrom;
  private String mTechnoTo;

  public TechnoConv(final String pTechnoFrom, final String pTechnoTo)
  {
    this.mTechnoFrom = pTechnoFrom;
    this.mTechnoTo = pTechnoTo;
  }

  public String getTechnoFrom()
  {
    return mTechnoFrom;
  }

  public void setTechnoTo(final String technoTo)
  {
    this.mTechnoTo = technoTo;
  }

  public String getTechnoTo()
  {
    return mTechnoTo;
  }

  public boolean isMapped()
  {
    return mTechnoFrom != null && mTechnoTo != null;
  }

  /**
   * Returns false when either name is null, so ("A", null) gives false and ("A", "A") gives true.
   */
  public boolean isSameTech()
  {
    if (isMapped())
      return (mTechnoFrom.equals(mTechnoTo));
    else
      return false;
  }
  
  public String toString()
  {
    return mTechnoFrom + "->" + mTechnoTo;
  }
}
