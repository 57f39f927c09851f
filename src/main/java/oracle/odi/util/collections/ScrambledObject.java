package oracle.odi.util.collections;

import java.util.Random;

/**
 *   This object acts like an object that has random hashcode.
 */
class ScrambledObject
{
  /**
   * One shared generator seeded from the clock, so the results differ from run to run.
   */
  private static Random sRandom = new Random(System.currentTimeMillis());
  int mNumber;

  public ScrambledObject(int pNumber)
  {
    super();
    mNumber = pNumber;
  }

  /**
     * Returns a random result, regardless of the compared object.
     *
     * @see java.lang.Object#equals(java.lang.Object)
    */
  public boolean equals(Object pObj)
  {
    // Each call may answer differently, even when the object is compared with itself.
    return sRandom.nextBoolean();
  }

  /**
     * Always return random hashcode -> this makes it impossible to add objects into hash sets and maps.
     * However these objects can be added into array based collections.
     *
     * @see java.lang.Object#hashCode()
    */
  public int hashCode()
  {
    return sRandom.nextInt();
  }

  public int getNumber()
  {
    return mNumber;
  }


  public String toString(){
    return String.valueOf(mNumber);
  }
}
