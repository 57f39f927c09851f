package com.torrorix.tools.core;

import java.text.MessageFormat;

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
    int next = 0;
    int i = 0;
    while (i < mPattern.length()) {
      if (mPattern.startsWith("%s", i)) {
        res.append(next < pArgs.length ? String.valueOf(pArgs[next++]) : "%s");
        i += 2;
      } else
        res.append(mPattern.charAt(i++));
    }
    String text = res.toString();
    return text.indexOf('{') >= 0 ? MessageFormat.format(text.replace("'", "''"), pArgs) : text;
  }
}
