/*
 * Lets an object expose the OdiXPath that locates it.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel;

public interface IOdiXmlObjectWithXPath
{
    public OdiXPath getXPath();
}
