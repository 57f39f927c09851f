/*
 * An object with a city and a state, readable by property name or by getter.
 */
package oracle.odi.mapping.generation.parser;

public interface OdiTestLocationObject extends OdiTemplateObject {

    public String getPropertyValue(String propName);

    public String getSTATE();

    public String getCITY();
    
    public void setState(String state);
    
    public void setCity(String city);

}
