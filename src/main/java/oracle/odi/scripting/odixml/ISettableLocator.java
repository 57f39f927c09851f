package oracle.odi.scripting.odixml;

import org.xml.sax.Locator;

/**
 * A SAX locator whose position can be set, so that an error found later can be reported at the
 * position where its work was recorded.
 */
public interface ISettableLocator extends Locator
{
	/**
	 * These setters pair with the getters of Locator, so a recorded position can be restored.
	 */
	public void setPublicId(String publicId);

	public void setLineNumber(int lineNumber);

	public void setColumnNumber(int columnNumber);
}
