package oracle.odi.core.service.reverse;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiDataStore.DataStoreType;

/**
 * Name and type of a datastore.
 *
 */
public class OdiDataStoreNameAndType {
    
    /**
     * Instantiates a new odi data store name and type.
     */
    OdiDataStoreNameAndType() { }
    
    /**
     * Instantiates a new odi data store name and type.
     *
     * @param dataStoreName the name of the datastore
     * @param type the datastore type
     */
    public OdiDataStoreNameAndType( String dataStoreName, OdiDataStore.DataStoreType type) {
        this.dataStoreName = dataStoreName;
        this.type = type;
    }

    /**
     * Gets the name of the datastore.
     *
     * @return the data store name
     */
    public String getDataStoreName() {
        return dataStoreName;
    }

    /**
     * Sets the name of the datastore.
     *
     * @param dataStoreName the new data store name
     */
    public void setDataStoreName(String dataStoreName) {
        this.dataStoreName = dataStoreName;
    }
    
    /**
     * Gets the type of the datastore.
     *
     * @return the type
     */
    public OdiDataStore.DataStoreType getType() {
        return this.type;
    }
    
    /**
     * Sets the type of the datastore.
     *
     * @param type the new type
     */
    public void setType(OdiDataStore.DataStoreType type) {
        this.type = type;
    }
    
    /**
     * Name of the datastore.
     */
    private String dataStoreName;
    
    /**
     * Datastore type.
     */
    private OdiDataStore.DataStoreType type;
    
    /** The mapping of string value to enum value */
    private static Map<String, DataStoreType> string2EnumObject;
    
    /** The mapping of enum value to string value */
    private static Map<DataStoreType, String> enumObject2String;
    
    static {
        // Both maps are filled in declaration order and must stay exact inverses of each other;
        // LinkedHashMap keeps that order when the maps are iterated.
        string2EnumObject = new LinkedHashMap<String, DataStoreType>();
        enumObject2String = new LinkedHashMap<DataStoreType, String>();
        // Each row is {enum, code}: element 0 must be a DataStoreType and element 1 a String, or
        // the casts in the loop throw ClassCastException during class initialisation and the class
        // becomes unusable. A duplicate code or duplicate enum in a later row would overwrite the
        // earlier entry in one map but not the other, breaking the round trip.
        intializeDataStoreTypeMaps(new Object[][]
        {
            { DataStoreType.QUEUE, "Q" },        
            { DataStoreType.SYNONYM, "SY" },
            { DataStoreType.VIEW, "V" },
            { DataStoreType.SYSTEM_TABLE, "ST" },
            { DataStoreType.TABLE_ALIAS, "AT" },
            { DataStoreType.TABLE, "T" }        
        });
    }
    
    /**
     * Runs once from the static block. Each row writes into both maps, so for example {TABLE, "T"}
     * makes "T" map to TABLE and TABLE map to "T".
     */
    private static void intializeDataStoreTypeMaps(Object[][] pEnumMappings) {
        String strValue;
        DataStoreType enumValue;

        for (Object[] mapping : pEnumMappings) {
            strValue = (String) mapping[1];
            enumValue = (DataStoreType) mapping[0];
            string2EnumObject.put(strValue, enumValue);
            enumObject2String.put(enumValue, strValue);
        }
    }
    
    /**
     * Returns null for any type that has no row in the table above, and for a null argument.
     */
    static String convertEnumValueToStringValue(DataStoreType pObjectValue) {
        return enumObject2String.get(pObjectValue);
    }

    /**
     * Lookup is exact and case-sensitive: "T" gives TABLE, while "t", "" or an unlisted code gives
     * null, and null is returned rather than an exception, so callers must handle it.
     */
    static DataStoreType convertStringValueToEnumValue(String pDataValue) {
        return string2EnumObject.get(pDataValue);
    }
}
