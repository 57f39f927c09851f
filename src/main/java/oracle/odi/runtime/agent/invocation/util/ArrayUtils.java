/*
 * Joins two String arrays into a new array, the first's elements before the second's; a null
 * argument throws NullPointerException.
 */
package oracle.odi.runtime.agent.invocation.util;

public class ArrayUtils {
  public static final String[] EMPTY_STRING_ARRAY = new String[] {};

  public static String[] concat(String[] pArray, String[] pAnother) {
    String[] res = new String[pArray.length + pAnother.length];
    System.arraycopy(pArray, 0, res, 0, pArray.length);
    System.arraycopy(pAnother, 0, res, pArray.length, pAnother.length);

    return res;
  }
}
