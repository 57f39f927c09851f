package oracle.odi.jdbc.driver.xml.model.xmlmodel;

/**
 * All the annotations based metadata is at a certain location within the XSD. Each type has an xpath
 * location. Each attribute and element declaration has an xpath location. Simple types have an xpath locations
 * but there are no fields/metadata that can be populate at that location.
 *
 */
public interface IOdiXmlAnnotationEltContainer
{
    /**
     * Each call records one annotation element found at this container's location in the XSD.
     */
    public void addAnnotationElt(OdiXmlModelAnnotationElt modelAnnotElt);
}
