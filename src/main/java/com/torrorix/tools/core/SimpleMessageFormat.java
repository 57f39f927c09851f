package com.torrorix.tools.core;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills a text whose placeholders are named: each {name} is replaced by the value of name in a map.
 * A name missing from the map leaves the placeholder when placeholders are kept, else gives "".
 */
public class SimpleMessageFormat {

  /**
   * Names are letters, digits, '_', '.' and '-'. Text like {a b} is no placeholder and stays as
   * is.
   */
  private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z0-9_.\\-]+)\\}");

  private final String mPattern;
  private final boolean mKeepUnknown;

  public SimpleMessageFormat(String pPattern, boolean pKeepUnknown) {
    mPattern = pPattern;
    mKeepUnknown = pKeepUnknown;
  }

  public String format(Map<String, String> pValues) {
    Matcher m = PLACEHOLDER.matcher(mPattern);
    StringBuffer res = new StringBuffer();
    while (m.find()) {
      String value = pValues.get(m.group(1));
      // quoteReplacement keeps '$' and '\' in values literal; otherwise appendReplacement would
      // read them as group references. "Hi {name}" with name=Ann gives "Hi Ann".
      m.appendReplacement(res, Matcher.quoteReplacement(value != null ? value : (mKeepUnknown ? m.group() : "")));
    }
    m.appendTail(res);
    return res.toString();
  }
}
