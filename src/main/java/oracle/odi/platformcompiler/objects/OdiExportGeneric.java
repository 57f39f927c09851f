/*
 * Holds an element's qualified name with parallel attribute and value arrays and renders its tags
 * as text. It can write one whole element, either self-closing or with a CDATA body, or separate
 * start and end tags so callers can write nested content between them.
 */
package oracle.odi.platformcompiler.objects;

public class OdiExportGeneric
{

    private String mQName;
    private String[] mAttributes;
    private String[] mValues;

    public OdiExportGeneric(String pQName, String[] pAttributes, String[] pValues)
    {
        mQName = pQName;
        mAttributes = pAttributes;
        mValues = pValues;
    }

    public String getQName()
    {
        return mQName;
    }

    public String[] getAttributes()
    {
        return mAttributes;
    }

    public String[] getValues()
    {
        return mValues;
    }

    public String getXmlString(String pCData)
    {
        StringBuilder b = getBeginTag();
        // Example: name Tag with a null pCData gives <Tag/>, and with x gives
        // <Tag><![CDATA[x]]></Tag>.
        if (pCData == null)
        {
            b.append("/>");
        }
        else
        {
            b.append(">").append("<![CDATA[").append(pCData).append("]]>").append(getEndTag());
        }
        return b.toString();
    }

    public String getStartingTag()
    {
        return getBeginTag().append(">").toString();
    }

    public String getEndTag()
    {
        return "</" + mQName + ">";
    }

    private StringBuilder getBeginTag()
    {
        StringBuilder b = new StringBuilder("<").append(mQName);
        // Loops over the attribute count, so the values array must be at least as long as the
        // attributes array.
        for (int i = 0; i < mAttributes.length; i++)
        {
            b.append(" ").append(mAttributes[i]).append("=\"").append(mValues[i]).append("\"");
        }
        return b;

    }

}
