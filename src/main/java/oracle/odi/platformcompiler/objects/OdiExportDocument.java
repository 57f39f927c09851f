/*
 * Builds the full export text: objects are appended to a list, and getXmlString writes the XML
 * declaration, each object's own XML in list order, then the closing root tag.
 */
package oracle.odi.platformcompiler.objects;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds export objects in insertion order and renders them inside one TorrorixExport root element.
 */
public class OdiExportDocument
{
    private List<OdiExportObject> mListOfObjects = new LinkedList<OdiExportObject>();

    public OdiExportDocument()
    {
    }

    public void addExportObject(OdiExportObject pOdiExpObject)
    {
        mListOfObjects.add(pOdiExpObject);
    }

    public List<OdiExportObject> getListOfObjects()
    {
        // Returns the live list held in the field, so changes made through it show up in later
        // output.
        return mListOfObjects;
    }

    public String getHeader()
    {
        return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<TorrorixExport>\n";
    }

    public String getFooter()
    {
        return "</TorrorixExport>\n";
    }

    public StringBuffer getXmlString()
    {
        final StringBuffer s = new StringBuffer(getHeader());

        for (OdiExportObject object : mListOfObjects)
        {
            // An ignored object adds an empty buffer, so it leaves nothing in the output.
            s.append(object.getXmlString());
        }
        s.append(getFooter());
        return s;
    }
}
