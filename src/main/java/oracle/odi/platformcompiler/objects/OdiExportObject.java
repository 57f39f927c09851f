/*
 * Represents one exported object of a given class as an ordered list of fields and renders it as
 * an Object element. Class names are reused through a static map, as field names are. Fields are
 * found by linear search on name, and the FieldName overloads delegate using the enum constant's
 * name. Setting the ignore flag makes the object render as empty text, so a document can keep it
 * in its list yet leave it out of the output.
 */
package oracle.odi.platformcompiler.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.odi.platformcompiler.exceptions.EnumNotFoundException;
import oracle.odi.platformcompiler.objects.enums.FieldName;

public class OdiExportObject
{
    private static Map<String, String> sClassNames = new WeakHashMap<String, String>();

    private String mClassName;
    private List<OdiExportField> mListOfFields;
    private boolean mIgnore;

    public OdiExportObject(String pClassName) throws EnumNotFoundException
    {
        if (sClassNames.containsKey(pClassName))
        {
            pClassName = sClassNames.get(pClassName);
        }
        else
        {
            sClassNames.put(pClassName, pClassName);
        }
        mClassName = pClassName;
        mListOfFields = new ArrayList<OdiExportField>();
    }

    public void addField(OdiExportField field)
    {
        mListOfFields.add(field);
    }

    public String getClassName()
    {
        return mClassName;
    }

    public List<OdiExportField> getListOfFields()
    {
        return mListOfFields;
    }

    /**
     * Returns true only when a field with that name exists and holds non-null data; a stored
     * string "null" still counts as present.
     */
    public boolean containsField(final String pName, final boolean pReturnIfNull)
    {
        final OdiExportField field = getFieldByName(pName);
        if (field == null)
        {
            return false;
        }
        if (field.getData() == null)
        {
            return false;
        }
        return true;
    }

    public boolean containsField(final FieldName pName, final boolean pReturnIfNull)
    {
        return containsField(pName.toString(), pReturnIfNull);
    }

    public OdiExportField getFieldByName(final String pName)
    {
        for (final OdiExportField field : mListOfFields)
        {
            // With duplicate names, the first field added wins.
            if (field.getName().equals(pName))
            {
                return field;
            }
        }
        return null;
    }

    public OdiExportField getFieldByName(final FieldName pName)
    {
        return getFieldByName(pName.toString());
    }

    public void setIgnore(boolean pIgnore)
    {
        mIgnore = pIgnore;
    }

    public StringBuffer getXmlString()
    {
        if (!mIgnore)
        {
            final StringBuffer s = new StringBuffer("<Object class=\"");
            s.append(mClassName);
            // This tab combines with each field's own leading tab, so the first field is indented
            // twice and later fields once.
            s.append("\">\n\t");

            for (final OdiExportField field : mListOfFields)
            {
                s.append(field.getXmlString());
            }
            s.append("</Object>\n");
            return s;
        }
        return new StringBuffer("");
    }
}
