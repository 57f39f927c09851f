/*
 * Represents one named, typed value of an export object and renders it as a Field element. Names
 * are reused through a static map so fields with equal names share the first String seen. The type
 * string is resolved to FieldDataType, and an unknown one fails with EnumNotFoundException.
 * setData keeps the replaced value so getOldData can report what was held before the last change.
 */
package oracle.odi.platformcompiler.objects;

import java.util.Map;
import java.util.WeakHashMap;

import oracle.odi.platformcompiler.exceptions.EnumNotFoundException;
import oracle.odi.platformcompiler.objects.enums.FieldDataType;

public class OdiExportField
{
    /**
     * Maps a name to the first instance seen with that content, so later fields reuse that
     * instance.
     */
    private static Map<String, String> sNames = new WeakHashMap<String, String>();

    private String mName;
    private FieldDataType mType;
    private Object mData;
    private Object mOldData;

    public OdiExportField(String pName, String pType) throws EnumNotFoundException
    {
        init(pName, pType, null);
    }

    public OdiExportField(String pName, String pType, Object pData) throws EnumNotFoundException
    {
        init(pName, pType, pData);
    }

    private void init(String pName, String pType, Object pData) throws EnumNotFoundException
    {
        if (sNames.containsKey(pName))
        {
            pName = sNames.get(pName);
        }
        else
        {
            sNames.put(pName,pName);
        }
        mName = pName;
        mData = pData;
        mType = FieldDataType.getExportObject(pType);
        mOldData = null;
    }

    public String getName()
    {
        return mName;
    }

    public FieldDataType getType()
    {
        return mType;
    }

    public void setData(Object pData)
    {
        mOldData = mData;
        mData = pData;
    }

    public Object getData()
    {
        return mData;
    }

    public Long getDataNumeric()
    {
        return (Long) mData;
    }

    public String getDataString()
    {
        return (String) mData;
    }

    /**
     * Falls back to the current value when setData has never run or the replaced value was null.
     */
    public Object getOldData()
    {
        if (mOldData == null)
        {
            return mData;
        }
        return mOldData;
    }

    public Long getOldDataNumeric()
    {
        return (Long) getOldData();
    }

    public String getOldDataString()
    {
        return (String) getOldData();
    }

    /**
     * Treats both a real null and the literal string "null" as missing.
     */
    private boolean isNullData()
    {
        return (mData == null || mData.equals("null"));
    }

    private StringBuffer getCData()
    {
        final StringBuffer s = new StringBuffer("<![CDATA[");
        // Example: data a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>, splitting the terminator
        // across two sections so the value survives intact.
        s.append(String.valueOf(mData).replace("]]>", "]]]]><![CDATA[>"));
        s.append("]]>");
        return s;
    }

    private StringBuffer getXmlData()
    {
        // Missing STRING and DATE values are written as bare null text, while a missing NUMBER
        // still goes through getCData and becomes <![CDATA[null]]>.
        if (isNullData() && (mType.equals(FieldDataType.STRING) || mType.equals(FieldDataType.DATE)))
        {
            return new StringBuffer("null");
        }
        return new StringBuffer(getCData());
    }

    public StringBuffer getXmlString()
    {
        final StringBuffer s = new StringBuffer("\t<Field name=\"");
        s.append(mName);
        s.append("\" type=\"");
        s.append(mType);
        s.append("\">");
        s.append(getXmlData());
        s.append("</Field>\n");
        return s;
    }
}
