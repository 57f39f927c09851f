package com.torrorix.tools.core;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.core.security.cryptography.CipherFactory;

/**
 * String helpers used all over the product: null handling, quoting and escaping (SQL, Java, XML,
 * unicode), tokenizing, wildcards, and the conversions of names between database and Java forms.
 */
public final class SnpsStringTools {

  /**
   * Needs at least one character between the braces, so "${}" stays; the name ends at the first
   * '}'.
   */
  private static final Pattern VAR_REF = Pattern.compile("\\$\\{([^}]+)\\}");
  /**
   * Matches "10", " 5 m " or "3H", but not "1.5h", "-1" or "10ms".
   */
  private static final Pattern TIME_INTERVAL = Pattern.compile("\\s*\\d+\\s*[smhdSMHD]?\\s*");

  private SnpsStringTools() {
  }

  /** The string, or "" for null. */
  public static String replaceNVL(String pString) {
    return pString == null ? "" : pString;
  }

  /** The string, or pReplacement when it is null or only blanks. */
  public static String replaceBlank(String pString, String pReplacement) {
    return isEmptyOrBlank(pString) ? pReplacement : pString;
  }

  public static boolean isEmpty(String pString) {
    return pString == null || pString.length() == 0;
  }

  public static boolean isEmptyOrBlank(String pString) {
    return pString == null || pString.trim().length() == 0;
  }

  /** True when the string has a character other than a blank. */
  public static boolean hasText(String pString) {
    return !isEmptyOrBlank(pString);
  }

  /** True when the string is not null nor empty. */
  public static boolean hasLenght(String pString) {
    return !isEmpty(pString);
  }

  /** "1", "true", "y" or "yes" (any case) is true. */
  public static boolean booleanValue(String pString) {
    if (pString == null)
      return false;
    String s = pString.trim();
    // Trimmed first. Any other text, such as "on" or "no", is false.
    return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes");
  }

  /** booleanValue of the string, or the default when the string is empty. */
  public static boolean getBoolean(String pString, boolean pDefault) {
    // Blank text gives the default. Other text goes through booleanValue, so "no" is false even
    // with a true default.
    return isEmptyOrBlank(pString) ? pDefault : booleanValue(pString);
  }

  /** The string between double quotes, inner double quotes doubled. */
  public static String getQuotedString(String pString) {
    // a"b gives "a""b", and null gives two quotes.
    return "\"" + replaceNVL(pString).replace("\"", "\"\"") + "\"";
  }

  /** The string as a Java string literal. */
  public static String getQuotedJavaString(String pString) {
    return "\"" + escapeJavaString(pString) + "\"";
  }

  /** Removes the double quotes around the string, if any. */
  public static String stripQuotes(String pString) {
    return strip(pString, '"');
  }

  /** Removes the single quotes around the string, if any. */
  public static String stripSingleQuotes(String pString) {
    return strip(pString, '\'');
  }

  private static String strip(String pString, char pQuote) {
    // Needs at least two characters, so a lone quote stays. Only one pair is removed.
    if (pString != null && pString.length() >= 2 && pString.charAt(0) == pQuote
        && pString.charAt(pString.length() - 1) == pQuote)
      return pString.substring(1, pString.length() - 1);
    return pString;
  }

  /** Doubles the single quotes, for a SQL string literal. */
  public static String escapeForSql(String pString) {
    return pString == null ? null : pString.replace("'", "''");
  }

  /** Escapes backslashes, quotes and control characters as in a Java string literal. */
  public static String escapeJavaString(String pString) {
    if (pString == null)
      return "";
    StringBuilder res = new StringBuilder(pString.length());
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      switch (c) {
        case '\\': res.append("\\\\"); break;
        case '"': res.append("\\\""); break;
        case '\n': res.append("\\n"); break;
        case '\r': res.append("\\r"); break;
        case '\t': res.append("\\t"); break;
        case '\b': res.append("\\b"); break;
        case '\f': res.append("\\f"); break;
        default: res.append(c);
      }
    }
    return res.toString();
  }

  /** Undoes escapeJavaString (and the \\uXXXX escapes). */
  public static String unescape(String pString) {
    if (pString == null)
      return null;
    StringBuilder res = new StringBuilder(pString.length());
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      // A trailing backslash is kept as is.
      if (c != '\\' || i + 1 >= pString.length()) {
        res.append(c);
        continue;
      }
      char n = pString.charAt(++i);
      switch (n) {
        case 'n': res.append('\n'); break;
        case 'r': res.append('\r'); break;
        case 't': res.append('\t'); break;
        case 'b': res.append('\b'); break;
        case 'f': res.append('\f'); break;
        case 'u':
          if (i + 4 < pString.length() && pString.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
            res.append((char) Integer.parseInt(pString.substring(i + 1, i + 5), 16));
            i += 4;
          } else
            res.append("\\u");
          break;
        // Unknown escapes drop the backslash: \q gives q and \\ gives \.
        default: res.append(n);
      }
    }
    return res.toString();
  }

  /** Escapes the characters outside ASCII (and the blanks when pEscapeSpace) as \\uXXXX. */
  public static String escapeUnicode(String pString, boolean pEscapeSpace) {
    if (pString == null)
      return null;
    StringBuilder res = new StringBuilder(pString.length());
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      if (c > 0x7e || (pEscapeSpace && Character.isWhitespace(c)))
        res.append(String.format("\\u%04x", (int) c));
      else
        res.append(c);
    }
    return res.toString();
  }

  /** Replaces each \\uXXXX escape by its character. */
  public static String unescapeUnicode(String pString) {
    if (pString == null)
      return null;
    StringBuilder res = new StringBuilder(pString.length());
    int i = 0;
    while (i < pString.length()) {
      if (pString.startsWith("\\u", i) && i + 6 <= pString.length()) {
        try {
          res.append((char) Integer.parseInt(pString.substring(i + 2, i + 6), 16));
          i += 6;
          continue;
        } catch (NumberFormatException e) {
          // not an escape
        }
      }
      res.append(pString.charAt(i++));
    }
    return res.toString();
  }

  /** Escapes &amp;, &lt;, &gt;, quotes and apostrophes for XML. */
  public static String escapeXMLChars(String pString) {
    if (pString == null)
      return null;
    // & is replaced first so the entities added next are not escaped again.
    return pString.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                  .replace("'", "&apos;");
  }

  /** Removes the characters XML cannot hold (control characters other than tab, new line and return). */
  public static String manageInvalidCharacters(String pString) {
    return getPureText(pString);
  }

  /** The text without its control characters other than tab, new line and return. */
  public static String getPureText(String pString) {
    if (pString == null)
      return null;
    StringBuilder res = new StringBuilder(pString.length());
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      // Drops characters below 0x20 except tab, new line and return. 0x7f and beyond are kept.
      if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
        res.append(c);
    }
    return res.toString();
  }

  /** The string without the characters of pChars. */
  public static String buildCompactString(String pString, String pChars) throws SnpsComparisonException {
    if (pString == null)
      return null;
    StringBuilder res = new StringBuilder(pString.length());
    for (char c : pString.toCharArray())
      if (pChars.indexOf(c) < 0)
        res.append(c);
    return res.toString();
  }

  /** Number of bytes of the string in UTF-8. */
  public static int getByteLength(String pString) {
    return pString == null ? 0 : pString.getBytes(StandardCharsets.UTF_8).length;
  }

  /** The longest start of the string that holds in pMaxBytes bytes of UTF-8. */
  public static String truncateWhenUTF8(String pString, int pMaxBytes) {
    if (pString == null || getByteLength(pString) <= pMaxBytes)
      return pString;
    int bytes = 0;
    int i = 0;
    while (i < pString.length()) {
      // Walks code points so a surrogate pair is never split. "aé€" with 4 bytes: 1 + 2 bytes fit
      // but the 3 of € do not, giving "aé".
      int cp = pString.codePointAt(i);
      int len = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
      if (bytes + len > pMaxBytes)
        break;
      bytes += len;
      i += Character.charCount(cp);
    }
    return pString.substring(0, i);
  }

  /** The first pLength characters of the string. */
  public static String truncate(String pString, int pLength) {
    // A negative length throws StringIndexOutOfBoundsException.
    return pString == null || pString.length() <= pLength ? pString : pString.substring(0, pLength);
  }

  public static String trimLeft(String pString) {
    if (pString == null)
      return null;
    int i = 0;
    while (i < pString.length() && Character.isWhitespace(pString.charAt(i)))
      i++;
    return pString.substring(i);
  }

  /** Replaces every occurrence of pOld (taken literally) by pNew. */
  public static String replaceAll(String pString, String pOld, String pNew) {
    // An empty pOld returns the string unchanged, since String.replace would insert pNew between
    // every character. A null pNew removes the matches.
    if (pString == null || isEmpty(pOld))
      return pString;
    return pString.replace(pOld, replaceNVL(pNew));
  }

  /** Replaces every occurrence of pOld, in any case, by pNew. */
  public static String replaceIgnoreCase(String pString, String pOld, String pNew) {
    if (pString == null || isEmpty(pOld))
      return pString;
    // quote and quoteReplacement keep regex characters in pOld and '$' or '\' in pNew literal.
    return Pattern.compile(Pattern.quote(pOld), Pattern.CASE_INSENSITIVE).matcher(pString)
                  .replaceAll(Matcher.quoteReplacement(replaceNVL(pNew)));
  }

  /** Replaces in the string each name of the pairs by its value, in the order of the vector. */
  public static String replace(SnpsSortedVector<SnpsStringPair> pPairs, String pString) {
    String res = pString;
    for (SnpsStringPair pair : pPairs)
      res = replaceAll(res, pair.getName(), pair.getValue());
    return res;
  }

  /** Replaces each ${NAME} by the value of NAME in the map; unknown names stay. */
  public static String replaceVarRefs(String pString, Map<String, String> pValues) {
    if (pString == null)
      return null;
    Matcher m = VAR_REF.matcher(pString);
    StringBuffer res = new StringBuffer();
    while (m.find()) {
      String value = pValues.get(m.group(1));
      m.appendReplacement(res, Matcher.quoteReplacement(value != null ? value : m.group()));
    }
    m.appendTail(res);
    return res.toString();
  }

  /** Reads hexadecimal digits two by two as characters ("0D0A" gives CR LF); a string that is not hexadecimal is returned as is. */
  public static String hexStrToStr(String pHex) {
    if (pHex == null)
      return null;
    // A 0x or 0X prefix is dropped, so "0x" alone gives "".
    String hex = pHex.startsWith("0x") || pHex.startsWith("0X") ? pHex.substring(2) : pHex;
    // An odd length or a non-hex digit returns the input unchanged.
    if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*"))
      return pHex;
    StringBuilder res = new StringBuilder();
    for (int i = 0; i < hex.length(); i += 2)
      res.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
    return res.toString();
  }

  /** Each character as two hexadecimal digits. */
  public static String StrToHex(String pString) {
    StringBuilder res = new StringBuilder();
    for (char c : replaceNVL(pString).toCharArray())
      res.append(String.format("%02X", (int) c));
    return res.toString();
  }

  /** Each character as four hexadecimal digits. */
  public static String StrTo4DigitHex(String pString) {
    StringBuilder res = new StringBuilder();
    for (char c : replaceNVL(pString).toCharArray())
      res.append(String.format("%04X", (int) c));
    return res.toString();
  }

  /** The string with each character that is not a letter or a digit replaced by '_'. */
  public static String strToAlphanum(String pString) {
    return replaceNonMatching(pString, false);
  }

  /** Like strToAlphanum, keeping '$'. */
  public static String strToAlphanumDollar(String pString) {
    return replaceNonMatching(pString, true);
  }

  private static String replaceNonMatching(String pString, boolean pKeepDollar) {
    if (pString == null)
      return null;
    StringBuilder res = new StringBuilder(pString.length());
    for (char c : pString.toCharArray())
      res.append((c < 128 && Character.isLetterOrDigit(c)) || (pKeepDollar && c == '$') ? c : '_');
    return res.toString();
  }

  public static boolean isJavaIdentifierInASCII(String pString) {
    if (isEmpty(pString) || !Character.isJavaIdentifierStart(pString.charAt(0)))
      return false;
    // The loop rechecks the first character, which also holds it to ASCII: "$a" is true, "1a" and
    // "é" are false.
    for (char c : pString.toCharArray())
      if (c > 127 || !Character.isJavaIdentifierPart(c))
        return false;
    return true;
  }

  /** The string with each character that cannot be part of a Java identifier replaced by '_'. */
  public static String toJavaIdentifier(String pString) {
    // Null or empty gives "_".
    if (isEmpty(pString))
      return "_";
    StringBuilder res = new StringBuilder(pString.length());
    for (char c : pString.toCharArray())
      res.append(Character.isJavaIdentifierPart(c) ? c : '_');
    return res.toString();
  }

  /** A database name (TABLE_NAME) as a Java name (TableName). */
  public static String dbNameToJvName(String pDbName) {
    StringBuilder res = new StringBuilder();
    boolean upper = true;
    for (char c : replaceNVL(pDbName).toCharArray()) {
      // Underscores and spaces start a new word and are dropped. "TABLE_NAME" gives "TableName",
      // "a__b" gives "AB" and null gives "".
      if (c == '_' || c == ' ') {
        upper = true;
        continue;
      }
      res.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
      upper = false;
    }
    return res.toString();
  }

  /** The name of a class without its package. */
  public static String getSimpleClassName(String pClassName) {
    // With no dot, lastIndexOf gives -1 and the whole name returns. "a.B$C" gives "B$C".
    return pClassName == null ? null : pClassName.substring(pClassName.lastIndexOf('.') + 1);
  }

  /** protocol://host:port/application, leaving out the parts that are empty. */
  public static String getURLAsString(String pProtocol, String pHost, String pPort, String pApplication) {
    StringBuilder res = new StringBuilder();
    if (hasText(pProtocol))
      res.append(pProtocol).append("://");
    res.append(replaceNVL(pHost));
    if (hasText(pPort))
      res.append(':').append(pPort);
    if (hasText(pApplication))
      res.append('/').append(pApplication);
    return res.toString();
  }

  /** The data type of a DDL pattern: %L replaced by the length, %P by the scale. */
  public static String getDdlDataType(String pPattern, Object pLength, Object pScale, boolean pRemoveEmpty) {
    String res = replaceNVL(pPattern);
    String length = pLength == null ? "" : pLength.toString();
    String scale = pScale == null ? "" : pScale.toString();
    res = res.replace("%L", length).replace("%P", scale);
    if (pRemoveEmpty)
      res = res.replace("(,)", "").replace("()", "").replace(",)", ")");
    return res;
  }

  /** A regular expression finding the text: whole (exact) or anywhere, in any case. */
  public static String getRegexSearchString(String pText, boolean pExactMatch) {
    // Quoted so the text is literal. Since . stops at line ends, a searched value with a line
    // break outside the text never matches in non-exact mode.
    String quoted = Pattern.quote(replaceNVL(pText));
    return pExactMatch ? "(?i)^" + quoted + "$" : "(?i).*" + quoted + ".*";
  }

  /** An interval: a number optionally followed by s, m, h or d. */
  public static boolean isValidTimeInterval(String pInterval) {
    return pInterval != null && TIME_INTERVAL.matcher(pInterval).matches();
  }

  public static String arrayToDelimitedString(Object[] pArray, String pDelimiter) {
    StringBuilder res = new StringBuilder();
    if (pArray != null)
      for (int i = 0; i < pArray.length; i++)
        res.append(i > 0 ? pDelimiter : "").append(pArray[i]);
    return res.toString();
  }

  public static String arrayToCommaDelimitedString(Object[] pArray) {
    return arrayToDelimitedString(pArray, ",");
  }

  /** Splits at any of the delimiter characters, trimming the tokens and dropping the empty ones. */
  public static String[] tokenizeToStringArray(String pString, String pDelimiters) {
    return tokenizeToStringArray(pString, pDelimiters, true, true);
  }

  public static String[] tokenizeToStringArray(String pString, String pDelimiters, boolean pTrimTokens,
                                               boolean pIgnoreEmptyTokens) {
    if (pString == null)
      return new String[0];
    List<String> tokens = new ArrayList<String>();
    // Delimiters are single characters, and runs of them give no empty token, so empty tokens only
    // come from trimming. "a, ,b" with "," gives a and b.
    StringTokenizer st = new StringTokenizer(pString, pDelimiters);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (pTrimTokens)
        token = token.trim();
      if (!pIgnoreEmptyTokens || token.length() > 0)
        tokens.add(token);
    }
    return tokens.toArray(new String[tokens.size()]);
  }

  /**
   * True when pString, from pStrPos, matches pPattern, from pPatPos, where pOne stands for any character
   * and pMany for any sequence of characters.
   */
  public static boolean wildEquals(String pPattern, String pString, int pPatPos, int pStrPos, char pOne, char pMany) {
    while (pPatPos < pPattern.length()) {
      char p = pPattern.charAt(pPatPos);
      // pMany tries every split, including the empty one and the end of the string. With ? and *,
      // "a*c" matches "ac" and "abc" but not "ab".
      if (p == pMany) {
        for (int i = pStrPos; i <= pString.length(); i++)
          if (wildEquals(pPattern, pString, pPatPos + 1, i, pOne, pMany))
            return true;
        return false;
      }
      // pOne stands for exactly one character.
      if (pStrPos >= pString.length() || (p != pOne && p != pString.charAt(pStrPos)))
        return false;
      pPatPos++;
      pStrPos++;
    }
    // The pattern is used up, so it matches only when the string is too.
    return pStrPos == pString.length();
  }

  /** Encrypts a password with the product's own key (for values stored without a repository key). */
  public static String snpsEncode_backward_support(char[] pPassword, Object pUnused) {
    try {
      // pUnused is ignored.
      return new String(CipherFactory.getOdiNativeCipher().encryptPassword(pPassword));
    } catch (GeneralSecurityException e) {
      // Checked failures leave as an unchecked SecurityException.
      throw new SecurityException(e);
    } catch (java.io.IOException e) {
      throw new SecurityException(e);
    }
  }

  /** Decrypts a password encrypted by snpsEncode_backward_support. */
  public static char[] snpsDecode_backward_support(char[] pEncoded, Object pUnused) {
    try {
      return CipherFactory.getOdiNativeCipher().decryptPassword(pEncoded);
    } catch (GeneralSecurityException e) {
      throw new SecurityException(e);
    }
  }
}
