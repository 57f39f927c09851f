package com.torrorix.core;

import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import oracle.odi.core.OdiInstance;

/**
 * Global ids of repository objects. A global id is a name-based UUID made from the upgrade key of the
 * repository, the class of the object and its id (or user keys), so the same object always gets the
 * same global id for a given key. Also compresses a global id into a short name.
 */
public final class UUIDUtils {

  /**
   * Separates the key, the class and the value in the name that build hashes.
   */
  public static final String SPLITTER = "#";
  /**
   * Separates the user-key values in join, for example "12.ABC".
   */
  public static final String REF_SPLITTER = ".";
  /** Upgrade key of the objects delivered with the product. */
  public static final String SEED_DATA_KEY = "ODI_SEED_DATA";
  /** Repository id of the objects delivered with the product. */
  public static final int ODI_REPOSITORY_ID = 0;

  public static final char[] NAME_CHAR_ARRAY_NO_CASE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
  public static final char[] NAME_CHAR_ARRAY_CASE =
    "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
  /**
   * Shortest pLen that getNameFromUUID accepts without pAllowConflicts, for the 36 upper-case
   * characters and for the 62 mixed-case characters.
   */
  private static final int NAME_LIMIT_NO_CASE = 26;
  private static final int NAME_LIMIT_CASE = 22;

  /**
   * Shared by all threads and read and written only under the class lock; it is null until
   * setUpgradeKey is called.
   */
  private static String sUpgradeKey;

  private UUIDUtils() {
  }

  /** Sets the upgrade key used when no key is given. */
  public static synchronized void setUpgradeKey(String pKey) {
    sUpgradeKey = pKey;
  }

  public static synchronized String getCurrentUpgradeKey() {
    return sUpgradeKey;
  }

  /** The upgrade key of the master repository of the instance. */
  public static String getCurrentUpgradeKey(OdiInstance pOdiInstance) {
    return pOdiInstance.getMasterRepository().getUpgradeKey();
  }

  /**
   * For a single Number key other than a DbInt, this gives the same global id as the user-key
   * methods, since both hash the same text, for example "42".
   */
  public static String getUUIDFromID(String pUpgradeKey, String pOdiClass, long pId) {
    return build(pUpgradeKey, pOdiClass, String.valueOf(pId));
  }

  /** The global id from the user keys of the object. */
  public static String getUUIDFromParamsArray(String pUpgradeKey, String pOdiClass, SnpsParam[] pParams) {
    Object[] values = new Object[pParams.length];
    for (int i = 0; i < pParams.length; i++)
      values[i] = pParams[i].getRawValue();
    return build(pUpgradeKey, pOdiClass, join(values));
  }

  /** The global id from the columns of the current row holding the user keys of the object. */
  public static String getUUIDFromResultSet(String pUpgradeKey, String pOdiClass, String[] pCols, int[] pColTypes,
                                            ResultSet pResultSet) throws SQLException {
    Object[] values = new Object[pCols.length];
    for (int i = 0; i < pCols.length; i++)
      values[i] = pResultSet.getObject(pCols[i]);
    return getUUIDFromValues(pUpgradeKey, pOdiClass, pCols, pColTypes, values);
  }

  /** The global id from the values of the user keys of the object. */
  public static String getUUIDFromValues(String pUpgradeKey, String pOdiClass, String[] pCols, int[] pColTypes,
                                         Object[] pValues) {
    return build(pUpgradeKey, pOdiClass, join(pValues));
  }

  /** The global id of an object known by an encoded reference. */
  public static String getUUIDFromSnpReferencedObject(String pUpgradeKey, String pOdiClass, String pEncodedRef) {
    return build(pUpgradeKey, pOdiClass, pEncodedRef);
  }

  private static String join(Object[] pValues) {
    StringBuilder res = new StringBuilder();
    for (int i = 0; i < pValues.length; i++) {
      Object v = pValues[i];
      // Numbers other than DbInt are written as their long value, so Integer 5, Long 5 and
      // BigDecimal 5.7 all give "5". A null value is written as "null".
      if (v instanceof Number && !(v instanceof DbInt))
        v = Long.valueOf(((Number) v).longValue());
      res.append(i > 0 ? REF_SPLITTER : "").append(v);
    }
    return res.toString();
  }

  private static String build(String pUpgradeKey, String pOdiClass, String pValue) {
    // A null pUpgradeKey falls back on the key set by setUpgradeKey. If that is null too, the text
    // "null" is hashed.
    String key = pUpgradeKey != null ? pUpgradeKey : getCurrentUpgradeKey();
    String name = key + SPLITTER + pOdiClass + SPLITTER + pValue;
    // This is a version 3 (MD5) name-based UUID over the UTF-8 bytes of, for example,
    // "KEY#CLASS#42", so the same inputs always give the same id.
    return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
  }

  /**
   * The global id written with pLen characters (digits and letters, upper case only unless
   * pCaseSensitive). A name shorter than the full form (26, or 22 case-sensitive) loses part of the id,
   * which is refused unless pAllowConflicts.
   */
  public static String getNameFromUUID(String pGlobalId, int pLen, boolean pCaseSensitive, boolean pAllowConflicts)
    throws IllegalArgumentException {
    char[] chars = pCaseSensitive ? NAME_CHAR_ARRAY_CASE : NAME_CHAR_ARRAY_NO_CASE;
    int limit = pCaseSensitive ? NAME_LIMIT_CASE : NAME_LIMIT_NO_CASE;
    if (pLen < limit && !pAllowConflicts)
      throw new IllegalArgumentException("A name of " + pLen + " characters cannot hold a global id (" + limit + " needed)");
    UUID uuid = UUID.fromString(pGlobalId);
    // Signum 1 reads the 16 bytes as an unsigned 128-bit number.
    BigInteger value = new BigInteger(1, toBytes(uuid));
    BigInteger base = BigInteger.valueOf(chars.length);
    char[] res = new char[pLen];
    // Digits are filled from the right. A pLen below the limit keeps only the low-order digits,
    // and a larger pLen pads on the left with '0'.
    for (int i = pLen - 1; i >= 0; i--) {
      BigInteger[] qr = value.divideAndRemainder(base);
      res[i] = chars[qr[1].intValue()];
      value = qr[0];
    }
    return new String(res);
  }

  private static byte[] toBytes(UUID pUuid) {
    byte[] res = new byte[16];
    long msb = pUuid.getMostSignificantBits();
    long lsb = pUuid.getLeastSignificantBits();
    for (int i = 0; i < 8; i++) {
      // Big-endian: byte 0 holds the highest 8 bits of msb.
      res[i] = (byte) (msb >>> (8 * (7 - i)));
      res[8 + i] = (byte) (lsb >>> (8 * (7 - i)));
    }
    return res;
  }
}
