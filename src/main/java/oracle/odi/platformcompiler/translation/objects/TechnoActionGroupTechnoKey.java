/*
 * Keys a conversion by original technology, action group and destination technology, with equality
 * and hash both taken from the text "orig.group->dest".
 */
package oracle.odi.platformcompiler.translation.objects;

/**
 * Key made of an original technology, an action group and a destination
 * technology
 */
public class TechnoActionGroupTechnoKey
{
  private String mOrigTechno;
  private String mActionGroup;
  private String mDestTechno;

  public TechnoActionGroupTechnoKey(final String pOrigTechno,
      final String pActionGroup, final String pDestTechno)
  {
    this.mOrigTechno = pOrigTechno;
    this.mActionGroup = pActionGroup;
    this.mDestTechno = pDestTechno;
  }

  public String getOrigTechno()
  {
    return mOrigTechno;
  }

  public String getActionGroup()
  {
    return mActionGroup;
  }

  public String getDestTechno()
  {
    return mDestTechno;
  }

  /**
   * Only the joined text is compared, so a dot or arrow inside a name can make two different
   * triples equal, and null fields compare as "null".
   */
  public boolean equals(final Object pObj)
  {
    if (pObj == this)
      return true;
    else if (pObj instanceof TechnoActionGroupTechnoKey)
      return pObj.toString().equals(toString());
    else
      return false;
  }

  /**
   * Hashing the same text that equals compares keeps equal keys' hashes equal.
   */
  public int hashCode()
  {
    return toString().hashCode();
  }

  public String toString()
  {
    return mOrigTechno + "." + mActionGroup + "->" + mDestTechno;
  }
}
