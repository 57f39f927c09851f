package oracle.odi.core.persistence.dwgobject;

import com.torrorix.sql.DbInt;

import java.math.BigDecimal;

/**
 * Helper that converts a DbInt value into a Number, using its long value.
 */
public class DbIntToNumberHelper {
	/**
	 * Convert the given value to an number
	 *  
	 * @param pDbInt  the source db int
	 * 
	 * @return the number as a BigDecimal, null if the db int is null or holds a null value
	 */
	public static Number getNumberValue(DbInt pDbInt) {
		// Both a missing DbInt and one that holds an SQL null map to null, so callers cannot tell
		// the two cases apart.
		if ((pDbInt == null) || pDbInt.isIsNull()) {
			return null;
		}
		
		// The value goes through getLongValue, so the BigDecimal always has scale zero, e.g. 42
		// becomes 42 and not 42.0.
		return new BigDecimal(pDbInt.getLongValue());
	}
}
