package com.torrorix.core;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names matching a pattern where '*' stands for any characters and '?' for one;
 * the case of the names is ignored unless set case sensitive.
 */
public class WildcardFilenameFilter implements FilenameFilter {

  private final String mPattern;
  /**
   * False by default, so matching ignores case.
   */
  private boolean mCaseSensitive;

  public WildcardFilenameFilter(String pPattern) {
    mPattern = pPattern;
  }

  public void setCaseSensitive(boolean pCaseSensitive) {
    mCaseSensitive = pCaseSensitive;
  }

  public boolean accept(File pDir, String pName) {
    if (mCaseSensitive)
      return SnpsStringTools.wildEquals(mPattern, pName, 0, 0, '?', '*');
    // Both the pattern and the name are upper-cased with the default locale. pDir plays no part in
    // the match.
    return SnpsStringTools.wildEquals(mPattern.toUpperCase(), pName.toUpperCase(), 0, 0, '?', '*');
  }
}
