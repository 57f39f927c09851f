package oracle.odi.platformcompiler.translation.objects;

/**
 * This class represents an option in a KM, identified by its unique key and
 * its name.
 */
public class KMOption
{
  Long mIOption;
  String mOptionName;

  /**
   * Class constructor
   * @param pIOption option's unique key
   * @param pOptionName option's name
   */
  public KMOption(final Long pIOption, final String pOptionName)
  {
    this.mIOption = pIOption;
    this.mOptionName = pOptionName;
  }

  /**
   * get Option's unique key
   */
  public Long getIOption()
  {
    return mIOption;
  }

  public String getOptionName()
  {
    return mOptionName;
  }

  public int hashCode()
  {
    // Hash comes from "key.name", e.g. 12 and "TRUNCATE" hash "12.TRUNCATE", in line with equals
    // on both parts.
    return this.toString().hashCode();
  }

  public String toString()
  {
    return getIOption() + "." + getOptionName();
  }

  public boolean equals(final Object pObj)
  {
    if (pObj == this)
      return true;
    else if (pObj instanceof KMOption)
    {
      // Both key and name must be non-null on the argument, or this throws.
      return ((KMOption) pObj).getIOption().equals(getIOption())
             && ((KMOption) pObj).getOptionName().equals(getOptionName());
    }
    else
      return false;
  }
}
