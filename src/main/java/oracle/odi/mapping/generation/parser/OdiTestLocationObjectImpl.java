/*
 * Stores a city and a state given at construction and returns them by name through
 * getPropertyValue.
 */
package oracle.odi.mapping.generation.parser;

public class OdiTestLocationObjectImpl implements OdiTestLocationObject {
    
    private String m_city;
    private String m_state;
    
    public OdiTestLocationObjectImpl(String city, String state) {
        m_city = city;
        m_state = state;
    }
    
    public String getPropertyValue(String propName) {
        // Matching is exact and case sensitive: CITY and STATE map to their getters, any other
        // name gives null, and a null name throws NullPointerException.
        if (propName.equals("CITY"))
            return getCITY();
        else if (propName.equals("STATE"))
            return getSTATE();
        
        return null;
    }
    
    public String getCITY() {
        return m_city;
    }
    
    public void setCity(String city) {
        m_city = city;
    }
    
    public String getSTATE() {
        return m_state;
    }
    
    public void setState(String state) {
        m_state = state;
    }

}
