/*
 * Fills a pattern in two steps: a scan replaces each %s by the next argument, then, only when the
 * pattern holds a brace, MessageFormat fills the {n} placeholders.
 */
package com.torrorix.tools.core;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Fills a message pattern with arguments: each %s takes the next argument, each {n} the argument n.
 */
public class SnpsPrintfFormat {

  private final String mPattern;

  public SnpsPrintfFormat(String pPattern) {
    mPattern = pPattern;
  }

  public String sprintf(Object pArg) {
    return sprintf(new Object[] { pArg });
  }

  public String sprintf(Object[] pArgs) {
    StringBuilder res = new StringBuilder();
    StringBuilder pat = new StringBuilder();
    Object[] all = pArgs;
    int next = 0;
    int i = 0;
    while (i < mPattern.length()) {
      if (mPattern.startsWith("%s", i)) {
        String arg = next < pArgs.length ? String.valueOf(pArgs[next++]) : "%s";
        res.append(arg);
        // Each %s value also goes to the end of the argument array, referenced as {index}: with
        // two arguments the first %s becomes {2}, keeping its text out of MessageFormat parsing.
        all = Arrays.copyOf(all, all.length + 1, Object[].class);
        all[all.length - 1] = arg;
        pat.append('{').append(all.length - 1).append('}');
        i += 2;
      } else {
        char c = mPattern.charAt(i++);
        res.append(c);
        pat.append(c);
      }
    }
    String text = res.toString();
    return mPattern.indexOf('{') >= 0 ? MessageFormat.format(pat.toString().replace("'", "''"), all) : text;
  }
}
