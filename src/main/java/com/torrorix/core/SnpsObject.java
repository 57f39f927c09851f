package com.torrorix.core;

import java.util.Vector;

/**
 * Reads the parameters of a command: "-NAME=value" arguments, a value being quoted with double quotes
 * when it holds blanks.
 */
public class SnpsObject {

  /** Pairs {name, value} of the arguments written name&lt;separator&gt;value; an argument without separator gives {argument, null}. */
  public static Vector<String[]> treatCommandLine(String[] pArguments, char pSeparator) {
    Vector<String[]> res = new Vector<String[]>();
    // A null array gives an empty result.
    if (pArguments == null)
      return res;
    for (String arg : pArguments) {
      // Split at the first separator only, so "-A=b=c" gives {"-A", "b=c"}.
      int pos = arg.indexOf(pSeparator);
      if (pos < 0)
        res.add(new String[] { arg, null });
      else
        res.add(new String[] { arg.substring(0, pos), unquote(arg.substring(pos + 1)) });
    }
    return res;
  }

  /** Splits a command text at the blanks outside double quotes, then reads it as treatCommandLine with '='. */
  public static Vector<String[]> extractParametersLine(String pText) {
    Vector<String> args = new Vector<String>();
    StringBuilder current = new StringBuilder();
    boolean quoted = false;
    // Null text gives no parameters.
    String text = pText == null ? "" : pText;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Quote characters switch quoting and stay in the argument; unquote removes them later.
      // -NAME="a b" -X=1 gives {-NAME, a b} and {-X, 1}.
      if (c == '"')
        quoted = !quoted;
      if (!quoted && Character.isWhitespace(c)) {
        if (current.length() > 0)
          args.add(current.toString());
        // A run of blanks gives no empty arguments.
        current.setLength(0);
      } else
        current.append(c);
    }
    if (current.length() > 0)
      args.add(current.toString());
    return treatCommandLine(args.toArray(new String[args.size()]), '=');
  }

  private static String unquote(String pValue) {
    // Quotes are removed only when the value both starts and ends with one; a lone '"' is kept.
    if (pValue.length() >= 2 && pValue.startsWith("\"") && pValue.endsWith("\""))
      return pValue.substring(1, pValue.length() - 1);
    return pValue;
  }
}
