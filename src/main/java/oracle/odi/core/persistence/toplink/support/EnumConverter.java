/*
 * Translates between domain values and database values using two lookup tables built from the same
 * pairs. Each direction falls back to a configured default when a value has no entry.
 */
package oracle.odi.core.persistence.toplink.support;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

public class EnumConverter implements Converter{
	private Map<Object, Object> db2Object = new LinkedHashMap<Object, Object>();
	private Map<Object, Object> object2Db = new LinkedHashMap<Object, Object>();
	private Object defaultValue;

        /**
         * Constructs an enum converter from an array of mapping
         * @param pDefaultValue the default value for the enum
         * @param pEnumMappings mapping enum value to database value
         */
	public EnumConverter(Object pDefaultValue, Object[][] pEnumMappings) {
		defaultValue = pDefaultValue;
		for (Object[] mapping : pEnumMappings) {
			// Each pair is {object value, database value}. If a key repeats, the later pair
			// replaces the earlier one in that table.
			db2Object.put(mapping[1], mapping[0]);
			object2Db.put(mapping[0], mapping[1]);
		}
	}

    public boolean isMutable() {
        return false;
    }

    public void initialize(DatabaseMapping mapping, Session session) {
    }

    public Object convertObjectValueToDataValue(Object pObjectValue, Session session) {
    	if (object2Db.containsKey(pObjectValue)) {
    		return object2Db.get(pObjectValue);
    	}
    	// An unmapped object value is written as the database value of the default, or as null if
    	// the default itself has no entry.
    	return object2Db.get(defaultValue);
    }

	public Object convertDataValueToObjectValue(Object pDataValue, Session session) {
		if (db2Object.containsKey(pDataValue)) {
			return db2Object.get(pDataValue);
		}
		// Any unmapped data value, null included, is read back as the default object value.
		return defaultValue;
}
}
