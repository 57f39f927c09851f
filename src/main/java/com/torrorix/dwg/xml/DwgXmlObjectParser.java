package com.torrorix.dwg.xml;

import com.torrorix.dwg.DwgObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbFloat;
import com.torrorix.sql.DbInt;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Reads the repository objects of an XML export: each object is created with the security
 * manager, and each field is set through its setter (set + field name), the text being converted
 * to the type of the setter; a field without setter is set as DwgObject.setXmlField sets it.
 */
public class DwgXmlObjectParser<T> extends SnpsXmlObjectParser<T> {

    private DwgSecurityManager mSecurityToken;

    private long mParseSourceLength;

    private int mObjectFetchSize;

    public DwgXmlObjectParser(DwgSecurityManager pSecurityToken) {
        mSecurityToken = pSecurityToken;
    }

    /**
     * @param pLength the length of the source read, in bytes.
     */
    public void setParseSourceLength(long pLength) {
        mParseSourceLength = pLength;
    }

    /**
     * @param pObjectFetchSize the number of objects read at a time.
     */
    public void setObjectFetchSize(int pObjectFetchSize) {
        mObjectFetchSize = pObjectFetchSize;
    }

    protected T createObject(String pClassName) throws Exception {
        // The class needs a public constructor taking a DwgSecurityManager; otherwise
        // NoSuchMethodException is thrown.
        return (T) Class.forName(pClassName).getConstructor(DwgSecurityManager.class).newInstance(mSecurityToken);
    }

    protected void setField(T pObject, String pName, String pType, String pValue) throws Exception {
        Method setter = null;
        Method[] methods = pObject.getClass().getMethods();
        // Only public one-argument methods are searched, and the name must match "set" + pName
        // exactly, case included. The first match wins.
        for (int i = 0; i < methods.length && setter == null; i++) {
            if (methods[i].getName().equals("set" + pName) && methods[i].getParameterTypes().length == 1) {
                setter = methods[i];
            }
        }
        if (setter == null) {
            ((DwgObject) pObject).setXmlField(pName, pType, pValue);
            return;
        }
        // A null value for a primitive parameter makes invoke throw IllegalArgumentException.
        setter.invoke(pObject, convert(setter.getParameterTypes()[0], pValue));
    }

    /**
     * @return the text as a value of the type (DbInt, DbFloat, String, Timestamp, numbers,
     *         booleans); null gives an empty DbInt or DbFloat, else null.
     */
    private static Object convert(Class pType, String pValue) {
        if (pType == DbInt.class) {
            // A null value gives an empty DbInt rather than null, and likewise for DbFloat below.
            return pValue == null ? new DbInt() : new DbInt(Long.parseLong(pValue.trim()));
        }
        if (pType == DbFloat.class) {
            return pValue == null ? new DbFloat() : new DbFloat(new BigDecimal(pValue.trim()));
        }
        if (pValue == null) {
            return null;
        }
        if (pType == Timestamp.class || pType == java.util.Date.class) {
            // The text must have the form yyyy-mm-dd hh:mm:ss[.f...], or IllegalArgumentException
            // is thrown. A Date setter receives a Timestamp, which is a subclass of Date.
            return Timestamp.valueOf(pValue.trim());
        }
        if (pType == Long.class || pType == long.class) {
            return Long.valueOf(pValue.trim());
        }
        if (pType == Integer.class || pType == int.class) {
            return Integer.valueOf(pValue.trim());
        }
        if (pType == Boolean.class || pType == boolean.class) {
            // Only "true", in any case, gives true; any other text gives false.
            return Boolean.valueOf(pValue.trim());
        }
        // Any other parameter type gets the text unchanged. A setter that does not take a String
        // then fails at invoke.
        return pValue;
    }
}
