/*
 * Enumerates the exportable object kinds, each tied to the fully qualified class name used in an
 * Object element's class attribute, and resolves such a name back to its constant. toString
 * returns that class name. A static map filled from values() in declaration order serves the
 * reverse lookup, which throws EnumNotFoundException for any name it does not hold.
 */
package oracle.odi.platformcompiler.objects.enums;

import java.util.HashMap;
import java.util.LinkedHashMap;

import oracle.odi.platformcompiler.exceptions.EnumNotFoundException;

public enum ObjectType
{
    PROJECT("com.torrorix.dwg.dbobj.SnpProject"),
    FOLDER("com.torrorix.dwg.dbobj.SnpFolder"),
    MODEL("com.torrorix.dwg.dbobj.SnpModel"),
    TABLE("com.torrorix.dwg.dbobj.SnpTable"),
    COL("com.torrorix.dwg.dbobj.SnpCol"),
    POP("com.torrorix.dwg.dbobj.SnpPop"),
    SEQUENCE("com.torrorix.dwg.dbobj.SnpSequence"),
    VAR("com.torrorix.dwg.dbobj.SnpVar"),
    TRT("com.torrorix.dwg.dbobj.SnpTrt"),
    USEREXIT("com.torrorix.dwg.dbobj.SnpUserExit"),
    SOURCETAB("com.torrorix.dwg.dbobj.SnpSourceTab"),
    POPCOL("com.torrorix.dwg.dbobj.SnpPopCol"),
    UEUSED("com.torrorix.dwg.dbobj.SnpUeUsed"),
    SRCSET("com.torrorix.dwg.dbobj.SnpSrcSet"),
    REFERENCEOBJECT("com.torrorix.dwg.dbobj.SnpReferencedObject");

    private final String className;

    private ObjectType(final String className)
    {
        this.className = className;
    }

    public String getClassName()
    {
        return className;
    }

    @Override
    public String toString()
    {
        return getClassName();
    }

    private static final HashMap<String, ObjectType> lookup = new LinkedHashMap<String, ObjectType>();

    /**
     * Enum constants are created before this block runs, so values() is complete when the map is
     * filled.
     */
    static
    {
        for (final ObjectType obj : ObjectType.values())
        {
            lookup.put(obj.getClassName(), obj);
        }
    }

    /**
     * Matching is exact, so a name differing only in case or package prefix throws.
     */
    public static ObjectType getExportObject(String value) throws EnumNotFoundException
    {
        final ObjectType retVal = ObjectType.lookup.get(value);
        if (retVal != null)
        {
            return ObjectType.lookup.get(value);
        }
        else
        {
            throw new EnumNotFoundException("Class " + value + " is not a recognized ODI object class");
        }
    }

}
