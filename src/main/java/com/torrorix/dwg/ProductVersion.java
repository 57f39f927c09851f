/*
 * Parses a version string into its leading integers and orders versions by them, treating a
 * shorter list as padded with zeros, so 12.2 equals 12.2.0. The trimmed text is kept only for
 * toString and takes no part in comparing or hashing.
 */
package com.torrorix.dwg;

import java.util.ArrayList;
import java.util.List;

/**
 * A product version such as 12.2.1.4.0, compared number by number (a missing number counts as 0).
 */
public class ProductVersion implements Comparable<ProductVersion> {

  private final String mText;
  private final int[] mNumbers;

  private ProductVersion(String pText, int[] pNumbers) {
    mText = pText;
    mNumbers = pNumbers;
  }

  /** Reads the dot separated numbers at the start of the text ("12.2.1.4.0 - build" gives 12.2.1.4.0). */
  public static ProductVersion parse(String pText) {
    List<Integer> numbers = new ArrayList<Integer>();
    for (String part : pText.trim().split("\\.")) {
      int end = 0;
      while (end < part.length() && Character.isDigit(part.charAt(end)))
        end++;
      // A part that does not start with a digit stops parsing, so text with no leading number
      // gives an empty list, which compares equal to 0.
      if (end == 0)
        break;
      numbers.add(Integer.valueOf(part.substring(0, end)));
      // Digits followed by other characters end the list: in "0 - build" the 0 is kept and parsing
      // stops there.
      if (end < part.length())
        break;
    }
    int[] res = new int[numbers.size()];
    for (int i = 0; i < res.length; i++)
      res[i] = numbers.get(i).intValue();
    return new ProductVersion(pText.trim(), res);
  }

  public int compareTo(ProductVersion pOther) {
    for (int i = 0; i < Math.max(mNumbers.length, pOther.mNumbers.length); i++) {
      int a = i < mNumbers.length ? mNumbers[i] : 0;
      int b = i < pOther.mNumbers.length ? pOther.mNumbers[i] : 0;
      if (a != b)
        return a < b ? -1 : 1;
    }
    return 0;
  }

  @Override
  public boolean equals(Object pObject) {
    return pObject instanceof ProductVersion && compareTo((ProductVersion) pObject) == 0;
  }

  @Override
  public int hashCode() {
    int h = 0;
    int last = mNumbers.length;
    // Trailing zeros are skipped so that 12.2 and 12.2.0, which are equal, also hash alike.
    while (last > 0 && mNumbers[last - 1] == 0)
      last--;
    for (int i = 0; i < last; i++)
      h = 31 * h + mNumbers[i];
    return h;
  }

  @Override
  public String toString() {
    return mText;
  }
}
