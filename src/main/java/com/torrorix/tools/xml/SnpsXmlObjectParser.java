package com.torrorix.tools.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the objects of an XML export:
 * <pre>
 * &lt;Object class="..."&gt;&lt;Field name="..." type="..."&gt;&lt;![CDATA[value]]&gt;&lt;/Field&gt;...&lt;/Object&gt;
 * </pre>
 * A field whose text is <code>null</code> has no value. With the schema ODI_TORRORIX_EXPORT, only the objects
 * of a file whose root is TorrorixExport are read. The attributes of the Admin and Encryption elements
 * of the file are kept. The subclass builds each object from its
 * class name and fields.
 */
public abstract class SnpsXmlObjectParser<T> {

    /** The kinds of XML files read. */
    public enum OdiXsdSchema {
        /** An export of repository objects. */
        ODI_TORRORIX_EXPORT,
        /** A file of logins. */
        ODI_SNPS_LOGIN
    }

    private static final String EXPORT_ELEMENT = "TorrorixExport";

    private static final String OBJECT_ELEMENT = "Object";

    private static final String FIELD_ELEMENT = "Field";

    private static final String NULL_VALUE = "null";

    private static final String ADMIN_ELEMENT = "Admin";

    private static final String ENCRYPTION_ELEMENT = "Encryption";

    private OdiXsdSchema mSchema;

    private Set<String> mClassNameFilter = new HashSet<String>();

    private int mMaxObjectParseCount = -1;

    private List<T> mObjectList = new ArrayList<T>();

    private Map<String, String> mAdminInfo = new HashMap<String, String>();

    private Map<String, String> mEncryptionInfo = new HashMap<String, String>();

    /**
     * @return a new object of the class.
     */
    protected abstract T createObject(String pClassName) throws Exception;

    /**
     * Sets a field of an object from its text value (null for no value).
     */
    protected abstract void setField(T pObject, String pName, String pType, String pValue) throws Exception;

    /**
     * @param pSchema the kind of the file read.
     */
    public void setSchema(OdiXsdSchema pSchema) throws SAXException {
        mSchema = pSchema;
    }

    public OdiXsdSchema getSchema() {
        return mSchema;
    }

    /**
     * Reads only the objects of this class (and of the other classes added); all if none is added.
     */
    public void addClassNameFilter(String pClassName) {
        mClassNameFilter.add(pClassName);
    }

    /**
     * @param pMaxObjectParseCount the number of objects after which reading stops.
     */
    public void setMaxObjectParseCount(int pMaxObjectParseCount) {
        mMaxObjectParseCount = pMaxObjectParseCount;
    }

    /**
     * @return the objects read, in the order of the file.
     */
    public List<T> getObjectList() {
        return mObjectList;
    }

    /**
     * @return the attributes of the Admin element of the file read.
     */
    public Map<String, String> getAdminInfo() {
        return mAdminInfo;
    }

    /**
     * @return the attributes of the Encryption element of the file read.
     */
    public Map<String, String> getEncryptionInfo() {
        return mEncryptionInfo;
    }

    public void parseXmlFile(URL pUrl) throws IOException, SAXException, ParserConfigurationException {
        InputStream in = pUrl.openStream();
        try {
            parse(new InputSource(in));
        } finally {
            in.close();
        }
    }

    public void parseXmlFile(InputSource pSource) throws IOException, SAXException, ParserConfigurationException {
        parse(pSource);
    }

    public void parseXmlString(String pXml) throws IOException, SAXException, ParserConfigurationException {
        parse(new InputSource(new StringReader(pXml)));
    }

    private void parse(InputSource pSource) throws IOException, SAXException, ParserConfigurationException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // the files read declare no DTD; refusing one keeps external and nested entities out
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(pSource, new Handler());
        } catch (StopParsing e) {
            // the maximum number of objects was read
        }
    }

    /** Ends the parsing once enough objects are read. */
    private static class StopParsing extends SAXException {
    }

    private class Handler extends DefaultHandler {

        private T mObject;

        private String mRootElement;

        private String mFieldName;

        private String mFieldType;

        private StringBuilder mText;

        public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes)
                throws SAXException {
            if (mRootElement == null) {
                mRootElement = pQName;
            }
            // an export of repository objects holds them under its TorrorixExport root
            if (OBJECT_ELEMENT.equals(pQName)
                    && (mSchema != OdiXsdSchema.ODI_TORRORIX_EXPORT || EXPORT_ELEMENT.equals(mRootElement))) {
                String className = pAttributes.getValue("class");
                if (mClassNameFilter.isEmpty() || mClassNameFilter.contains(className)) {
                    try {
                        mObject = createObject(className);
                    } catch (Exception e) {
                        throw new SAXException("Unable to create an object of class " + className, e);
                    }
                }
            } else if (ADMIN_ELEMENT.equals(pQName) || ENCRYPTION_ELEMENT.equals(pQName)) {
                Map<String, String> info = ADMIN_ELEMENT.equals(pQName) ? mAdminInfo : mEncryptionInfo;
                for (int i = 0; i < pAttributes.getLength(); i++) {
                    info.put(pAttributes.getQName(i), pAttributes.getValue(i));
                }
            } else if (FIELD_ELEMENT.equals(pQName) && mObject != null) {
                mFieldName = pAttributes.getValue("name");
                mFieldType = pAttributes.getValue("type");
                mText = new StringBuilder();
            }
        }

        public void characters(char[] pChars, int pStart, int pLength) {
            if (mText != null) {
                mText.append(pChars, pStart, pLength);
            }
        }

        public void endElement(String pUri, String pLocalName, String pQName) throws SAXException {
            if (FIELD_ELEMENT.equals(pQName) && mText != null) {
                String value = mText.toString();
                try {
                    setField(mObject, mFieldName, mFieldType, NULL_VALUE.equals(value) ? null : value);
                } catch (Exception e) {
                    throw new SAXException("Unable to set the field " + mFieldName, e);
                }
                mText = null;
            } else if (OBJECT_ELEMENT.equals(pQName) && mObject != null) {
                mObjectList.add(mObject);
                mObject = null;
                if (mMaxObjectParseCount >= 0 && mObjectList.size() >= mMaxObjectParseCount) {
                    throw new StopParsing();
                }
            }
        }
    }
}
