package com.torrorix.dwg.dbobj;

import java.util.HashMap;
import java.util.Map;

/**
 * Origin of a master repository text (SNP_MTXT.I_TXT_ORIG). The id of an origin is its row in
 * ALL_ORIG_TXT_DESCRIPTIONS, whose columns give the name, the table and the column holding the text id. The code
 * shows only the ids 1, 6, 7, 12, 13 and 14; the other rows are the remaining master texts that the persistence
 * descriptors map to SNP_MTXT, and the rows left null are unused.
 */
public class SnpMorigTxt {
  /**
   * The row index is the origin id, so rows keep their place and a new origin goes at the end.
   * Rows 0, 5 and 8 to 11 are placeholders.
   */
  public static final String[][] ALL_ORIG_TXT_DESCRIPTIONS = {
    { null, null, null },
    { "Action description", "SNP_ACTION", "I_TXT_ACTION" },
    { "Language element help", "SNP_LANG_ELT", "I_TXT_LE_HELP" },
    { "Language element help by technology", "SNP_LE_TECHNO", "I_TXT_LT_HELP" },
    { "Index type clause", "SNP_INDEX_TYPE", "I_ITYPE_CLAUSE_TXT" },
    { null, null, null },
    { "JDBC URL", "SNP_CONNECT", "I_TXT_JAVA_URL" },
    { "JNDI URL", "SNP_CONNECT", "I_TXT_JNDI_URL" },
    { null, null, null },
    { null, null, null },
    { null, null, null },
    { null, null, null },
    { "Web service base URL", "SNP_CONNECT", "I_TXT_WS_BASE_URL" },
    { "User description", "SNP_USER", "I_TXT_DETAIL" },
    { "Open tool class name", "SNP_OPEN_TOOL", "I_TXT_CLASS_NAME" }
  };

  /**
   * Guarded by the class lock, since both static methods that use it are synchronized.
   */
  private static final Map<Integer, SnpMorigTxt> sCache = new HashMap<Integer, SnpMorigTxt>();

  private int IOrigTxt;

  private SnpMorigTxt(int pIOrigTxt) {
    IOrigTxt = pIOrigTxt;
  }

  /**
   * Returns the origin of id pIOrigTxt, kept in a cache until purgeCache.
   */
  public static synchronized SnpMorigTxt getSnpMorigTxt(int pIOrigTxt) {
    // Any id is accepted and cached; the range is only checked when a getter indexes the table.
    SnpMorigTxt res = sCache.get(pIOrigTxt);
    if (res == null) {
      res = new SnpMorigTxt(pIOrigTxt);
      sCache.put(pIOrigTxt, res);
    }
    return res;
  }

  /**
   * Empties the cache of origins.
   */
  public static synchronized void purgeCache() {
    sCache.clear();
  }

  public int getIOrigTxt() { return IOrigTxt; }
  /**
   * Throws ArrayIndexOutOfBoundsException for an id below 0 or above 14, and returns null for a
   * placeholder row.
   */
  public String getOrigineName() { return ALL_ORIG_TXT_DESCRIPTIONS[IOrigTxt][0]; }
  public String getSnpsTable() { return ALL_ORIG_TXT_DESCRIPTIONS[IOrigTxt][1]; }
  public String getSnpsCol() { return ALL_ORIG_TXT_DESCRIPTIONS[IOrigTxt][2]; }
}
