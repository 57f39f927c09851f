/*
 * Maps each supported field data type to the Java class name written in the type attribute of
 * exported fields, and resolves such a name back to its constant. toString returns the class name,
 * so appending a constant writes that name, and a static map built from values() backs the reverse
 * lookup.
 */
package oracle.odi.platformcompiler.objects.enums;

import java.util.HashMap;
import java.util.LinkedHashMap;

import oracle.odi.platformcompiler.exceptions.EnumNotFoundException;

/**
 * Listing of ODI Data Types.
 */
public enum FieldDataType {
    STRING("java.lang.String"),
    NUMBER("com.torrorix.sql.DbInt"),
    DATE("java.sql.Timestamp");

    private final String xmlString;

    FieldDataType(final String xmlString) {
        this.xmlString = xmlString;
    }

    public String getXmlString() {
        return xmlString;
    }

    @Override
    public String toString() {
        return getXmlString();
    }

    private static final HashMap<String, FieldDataType> lookup = new LinkedHashMap<>();

    static {
        for (final FieldDataType obj : FieldDataType.values()) {
            lookup.put(obj.getXmlString(), obj);
        }
    }

    /**
     * Lookup is exact and case-sensitive, and an unknown or null name throws.
     */
    public static FieldDataType getExportObject(String value) throws EnumNotFoundException {
        final FieldDataType retVal = FieldDataType.lookup.get(value);
        if (retVal != null) {
            return FieldDataType.lookup.get(value);
        } else {
            throw new EnumNotFoundException("Class " + value + " is not a ODI dataype class");
        }
    }
}
