package oracle.odi.util.collections;

/**
 * Creates objects that always return same hashcode
 */
public class ConstantObject
{
  private int mHashCode;


  /**
   * Creates object that return same hashcode equal to pHashCode; objects
   * with the same hashcode are equal to each other.
   */
  public ConstantObject(int pHashCode)
  {
    // Equality and hashCode both depend only on mHashCode, so two instances built with the same
    // value are equal.
    super();
    mHashCode = pHashCode;
  }


  /**
   * Returns true if the compared object is a ConstantObject with the same
   * hashcode and false otherwise.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object pObj)
  {
    if (pObj instanceof ConstantObject)
    {
      ConstantObject constantObject = (ConstantObject) pObj;
      if (mHashCode == constantObject.mHashCode)
        return true;
      else
        return false;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns value that was set to constructor.
   */
  public int hashCode()
  {
    return mHashCode;
  }


  /**
   * Sets the hashcode returned by hashCode().
   */
  public void setHashCode(int pHashCode)
  {
    // Changing the value while the object is inside a hash-based collection leaves it filed under
    // the old bucket.
    this.mHashCode = pHashCode;
  }
}
