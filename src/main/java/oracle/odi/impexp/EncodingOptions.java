package oracle.odi.impexp;

import org.springframework.util.Assert;

/**
 * Defines an option encapsulating the encoding parameters for import and
 * export of XML objects.
 */
public class EncodingOptions
{

	/**
	 * XML encoding name for the header declaration; it names the same charset as
	 * DEFAULT_JAVA_CHARSET, written in the XML spelling rather than the Java one.
	 */
	public static final String DEFAULT_XML_CHARSET = "ISO-8859-1";

	/**
	 * Java charset name for the writer; it must name the same encoding as DEFAULT_XML_CHARSET or
	 * the header will not match the bytes written.
	 */
	public static final String DEFAULT_JAVA_CHARSET = "ISO8859_1";

	public static final String DEFAULT_XML_VERSION = "1.0";

	public EncodingOptions()
	{
		super();
	}

	/**
	 * Unlike the setters, this constructor does not check its arguments, so null or empty values
	 * can be stored here and bypass the hasText rule.
	 */
	public EncodingOptions(String pXmlVersion, String pJavaCharset, String pXmlCharset)
	{
		mXmlVersion = pXmlVersion;
		mJavaCharset = pJavaCharset;
		mXmlCharset = pXmlCharset;
	}

	/**
	 * Returns the Java Charset used for the XmlWriters used during unicodeAware
	 * exports.
	 */
	public String getJavaCharset()
	{
		return mJavaCharset;
	}

	/**
	 * Sets the java Charset used for the XmlWriters used during unicodeAware
	 * exports. The default value is {@link #DEFAULT_JAVA_CHARSET}
	 */

	public void setJavaCharset(String pJavaCharset)
	{
		// Rejects null, empty and whitespace-only names with IllegalArgumentException, so a set
		// value always has text.
		Assert.hasText(pJavaCharset, "Java charset can't be null or empty.");
		mJavaCharset = pJavaCharset;
	}

	/**
	 * Returns the XML encoding
	 * declaration placed at the header of the XML document, when used
	 * unicodeAware . The default value is {@link #DEFAULT_XML_CHARSET}
	 */
	public String getXmlCharset()
	{
		return mXmlCharset;
	}

	/**
	 * Sets the XML encoding
	 * declaration placed at the header of the XML document, when used
	 * unicodeAware. The default value is {@link #DEFAULT_XML_CHARSET}
	 */
	public void setXmlCharset(String pXmlCharset)
	{
		Assert.hasText(pXmlCharset, "XML charset can't be null or empty.");
		mXmlCharset = pXmlCharset;
	}

	/**
	 * Returns the XML Version
	 * declaration placed at the header of the XML document. Used in unicodeAware exports. 
	 * The default value is {@link #DEFAULT_XML_VERSION}
	 */
	public String getXmlVersion()
	{
		return mXmlVersion;
	}

	/**
	 * Sets the XML Version
	 * declaration placed at the header of the XML document. Used in unicodeAware exports. 
	 * The default value is {@link #DEFAULT_XML_VERSION}
	 */
	public void setXmlVersion(String pXmlVersion)
	{
		Assert.hasText(pXmlVersion, "XML version can't be null or empty.");
		mXmlVersion = pXmlVersion;
	}

	/**
	 * Field defaults apply only through the no-argument constructor; the three-argument
	 * constructor overwrites them.
	 */
	private String mXmlVersion = DEFAULT_XML_VERSION;

	private String mJavaCharset = DEFAULT_JAVA_CHARSET;

	private String mXmlCharset = DEFAULT_XML_CHARSET;

	/**
	 * When switching to UTF-8, set both the Java and the XML charset, so the declared encoding
	 * matches the written bytes.
	 */
	public static final String UTF_XML_CHARSET = "UTF-8";
	public static final String UTF_JAVA_CHARSET = "UTF-8";
	
}
