package oracle.odi.jdbc.driver.xml.model.xmlmodel;

/**
 * Class to handle the annotations that relate to newly inserted elements.
 */
public class OdiXmlModelAnnotationElt implements IOdiXmlObjectWithXPath {

	/** {@inheritDoc} */
	@Override
	public OdiXPath getXPath() {
		// Annotation elements have no XPath, so callers must be ready for null.
		return null;
	}
	
	
}
