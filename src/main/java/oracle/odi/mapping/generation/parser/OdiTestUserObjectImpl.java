/*
 * Stores an ID and a name given at construction and returns them by name through getPropertyValue.
 */
package oracle.odi.mapping.generation.parser;

public class OdiTestUserObjectImpl implements OdiTestUserObject {
    
    private String m_userID;
    private String m_userName;
    
    public OdiTestUserObjectImpl(String id, String name) {
        m_userID = id;
        m_userName = name;
    }
    
    public String getPropertyValue(String propName) {
        // Matching is exact and case sensitive: ID and NAME map to their getters, any other name
        // gives null, and a null name throws NullPointerException.
        if (propName.equals("ID"))
            return getID();
        else if (propName.equals("NAME"))
            return getNAME();
        
        return null;
    }
    
    public String getID() {
        return m_userID;
    }
    
    public void setID(String id) {
        m_userID = id;
    }
    
    public String getNAME() {
        return m_userName;
    }
    
    public void setName(String name) {
        m_userName = name;
    }

}
