/*
 * Converts between name/value pairs and newline-separated text, where each line holds a name and
 * an optional value. The two encode overloads write one line per pair from a Vector of arrays or
 * from a Map. decode splits text into lines and hands them to transform, which splits each line at
 * its first separator.
 */
package oracle.odi.runtime.agent.processor.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class VariablesEncoder
{
  public VariablesEncoder() {}

  public static String encode(Vector<String[]> variables)
  {
    // Null or empty input returns null, not an empty string.
    if ((variables == null) || (variables.size() == 0)) {
      return null;
    }
    StringBuilder strBuilder = new StringBuilder();

    // Each array must have at least two elements: name at index 0 and value at index 1.
    for (String[] varNameValuePair : variables) {
      encodeLine(strBuilder, varNameValuePair[0], varNameValuePair[1]);
    }

    return strBuilder.toString();
  }

  public static String encode(Map<String, String> variables)
  {
    if ((variables == null) || (variables.size() == 0)) {
      return null;
    }
    StringBuilder strBuilder = new StringBuilder();

    for (Map.Entry<String, String> varNameValuePair : variables.entrySet()) {
      encodeLine(strBuilder, varNameValuePair.getKey(), varNameValuePair.getValue());
    }

    return strBuilder.toString();
  }

  public static Vector<String[]> decode(String variables)
    throws IOException
  {
    // Null input gives null, while an empty string gives an empty Vector because the first
    // readLine returns null.
    if (variables == null) {
      return null;
    }

    BufferedReader varin = new BufferedReader(new StringReader(variables));
    List<String> sessvarlst = new ArrayList();
    // readLine accepts \n, \r or \r\n endings, and the line terminators are not kept.
    for (String varline = varin.readLine(); varline != null; varline = varin.readLine()) {
      sessvarlst.add(varline);
    }
    return transform(sessvarlst);
  }

  public static Vector<String[]> transform(List<String> pvarlst)
  {
    Vector<String[]> res = new Vector();

    for (String vardecl : pvarlst) {
      int eqpos = vardecl.indexOf(61);
      String[] tmpel = new String[2];
      // A line with no separator becomes {line, null}, so "A" decodes to name "A" and a null
      // value.
      if (eqpos < 0) {
        tmpel[0] = vardecl;
      }
      // Splits at the first separator only, so later separators stay in the value. A separator at
      // position 0 matches neither branch and yields {null, null}.
      if (eqpos > 0) {
        tmpel[0] = vardecl.substring(0, eqpos);
        tmpel[1] = vardecl.substring(eqpos + 1);
      }
      res.addElement(tmpel);
    }
    return res;
  }

  /**
   * A null value writes the name alone, which transform reads back as a null value, so pairs
   * survive a round trip.
   */
  private static void encodeLine(StringBuilder strBuilder, String varName, String varValue) {
    strBuilder.append(varName);
    if (varValue != null) {
      strBuilder.append("=").append(varValue);
    }
    strBuilder.append("\n");
  }
}
