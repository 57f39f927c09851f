package oracle.odi.core.utils;

import com.torrorix.core.UUIDUtils;
import com.torrorix.sql.SnpsParam;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.OdiConfigurationException;

/**
 * Utility class for working with Universally Unique Identifiers (<code>UUID</code>).
 * </p>
 */

public class OdiUUIDUtils
{

	/***
	 * Constants exposed from <code>UUIDUtils</code>
	 */
	public static String SPLITTER = UUIDUtils.SPLITTER;
	/**
	 * These are copied once, when the class loads, and are not final, so assigning to them does
	 * not change the values in UUIDUtils.
	 */
	public static String REF_SPLITTER = UUIDUtils.REF_SPLITTER;
	public static String SEED_DATA_KEY = UUIDUtils.SEED_DATA_KEY;
	public static int ODI_REPOSITORY_ID = UUIDUtils.ODI_REPOSITORY_ID;

	/**
	 * Sets the upgrade key that will be used in future UUID generation.
	 * </p>
	 * 
	 * @param key
	 *            the upgrade key
	 */
	public static void setUpgradeKey(String key)
	{
		// Changes a key held by UUIDUtils that later UUID generation uses, so it affects every
		// caller of that class, not just this one.
		UUIDUtils.setUpgradeKey(key);
	}

	/**
	 * Returns the current upgrade key.
	 * </p>
	 * 
	 * @return the upgrade key
	 */
	public static String getCurrentUpgradeKey()
	{
		return UUIDUtils.getCurrentUpgradeKey();
	}

	/**
	 * Returns the current upgrade key.
	 * </p>
	 * 
	 * @param inst
	 *            the OdiInstance
	 * @return the upgrade key
	 * @throws OdiConfigurationException
	 *             thrown if the key could not be retrieved
	 */
	public static String getCurrentUpgradeKey(OdiInstance inst) throws OdiConfigurationException
	{
		return UUIDUtils.getCurrentUpgradeKey(inst);
	}

	/**
	 * Generates the UUID string from a class name and an id.
	 * </p>
	 * 
	 * @param upgrade_key
	 *            the upgrade key to use
	 * @param odi_class
	 *            the name of the class
	 * @param id
	 *            the id
	 * @return the resulting UUID string
	 */
	public static String getUUIDFromID(String upgrade_key, String odi_class, long id)
	{
		// The same key, class name and id always give the same UUID, so these values work as
		// stable identifiers.
		return UUIDUtils.getUUIDFromID(upgrade_key, odi_class, id);
	}

	/**
	 * Generates the UUID string from a class name and an array of <code>SnpsParam</code> that contains the user keys.
	 * </p>
	 * 
	 * @param upgrade_key
	 *            the upgrade key to use
	 * @param odi_class
	 *            the name of the class
	 * @param params
	 *            an array of user keys
	 * @return the resulting UUID string
	 */
	public static String getUUIDFromParamsArray(String upgrade_key, String odi_class, SnpsParam[] params)
	{
		return UUIDUtils.getUUIDFromParamsArray(upgrade_key, odi_class, params);
	}

	/**
	 * Generates the UUID string from a class name and the current row of an executed SnpsQuery from which
	 * the params columns names are extracted.
	 * </p>
	 * @param upgrade_key
	 *            the upgrade key to use
	 * @param odi_class
	 *            the name of the class
	 * @param cols
	 *            and array of columns names
	 * @param col_types
	 *            and array of columns types
	 * @param rset
	 *            a <code>ResultSet</code> positioned on the current row of a SnpsQuery
	 * @return the resulting UUID string
	 */
	public static String getUUIDFromResultSet(String upgrade_key, String odi_class, String[] cols, int[] col_types,
			ResultSet rset) throws SQLException
	{
		return UUIDUtils.getUUIDFromResultSet(upgrade_key, odi_class, cols, col_types, rset);
	}

	/**
	 * Generates the UUID string from given a class, the user keys columns names and the user keys values
	 * </p>
	 *
	 * @param upgrade_key
	 *            the upgrade key to use
	 * @param odi_class
	 *            the name of the class
	 * @param cols
	 *            an array of columns names
	 * @param col_types
	 *            and array of columns types
	 * @param values
	 *            the values corresponding to the params
	 * @return the resulting UUID string
	 */
	public static String getUUIDFromValues(String upgrade_key, String odi_class, String[] cols, int[] col_types,
			Object[] values)
	{
		return UUIDUtils.getUUIDFromValues(upgrade_key, odi_class, cols, col_types, values);
	}

	/**
	 * Generates the UUID string from an encoded references to a Snpreferencedobject.
	 * </p>
	 * 
	 * @param upgrade_key
	 *            the upgrade key to use
	 * @param odi_class
	 *            the name of the class
	 * @param encodedRef
	 *            the encoded reference
	 * @return the resulting UUID string
	 */
	public static String getUUIDFromSnpReferencedObject(String upgrade_key, String odi_class, String encodedRef)
	{
		return UUIDUtils.getUUIDFromSnpReferencedObject(upgrade_key, odi_class, encodedRef);
	}

	/**
	 * These are fixed here, apart from UUIDUtils, so they must stay consistent with the character
	 * arrays below.
	 */
	public static final int NAME_LIMIT_NO_CASE = 26;
	public static final int NAME_LIMIT_CASE = 22;
	/* Array of characters used in compressed names. */
	public static final char[] NAME_CHAR_ARRAY_NO_CASE = UUIDUtils.NAME_CHAR_ARRAY_NO_CASE;
	public static final char[] NAME_CHAR_ARRAY_CASE = UUIDUtils.NAME_CHAR_ARRAY_CASE;

	/**
	 * Converts <code>GlobalId</code> to a compressed name.
	 * </p>
	 * 
	 * @param pGlobalId
	 *            the global id to convert
	 * @param len
	 *            the length of the resulting name
	 * @param caseSensitive
	 *            whether case is significant in the resulting name
	 * @param allowConflicts
	 *            whether name conflicts are allowed
	 * @return the resulting name
	 * @throws IllegalArgumentException
	 */
	public static String getNameFromUUID(String pGlobalId, int len, boolean caseSensitive, boolean allowConflicts)
			throws IllegalArgumentException
	{
		// Passes straight to UUIDUtils, which decides how len, case and conflicts are handled and
		// when IllegalArgumentException is thrown.
		return UUIDUtils.getNameFromUUID(pGlobalId, len, caseSensitive, allowConflicts);
	}
}
