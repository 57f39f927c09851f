/*
 * Holds the settings for calling one REST service as a plain mutable bean: a base URI, a URI for a
 * request parameter schema, HTTP credentials and a list of RSOperation objects. Values are stored
 * and returned as given, with no checks.
 */
package oracle.odi.runtime.rest;

import java.util.ArrayList;
import java.util.List;

public class RSTopologyConfig {

    /**
     * URI of the REST service
     */
    private String baseURI;
    /**
     * URI of resource defining a simulated request parameter schema
     */
    private String pSchemaURI;
    private String httpUser;
    /**
     * Kept as a char array so a caller can overwrite the characters after use.
     */
    private char[] httpPassword;
    /**
     * Collection of operation objects
     */
    private List<RSOperation> operations = new ArrayList<RSOperation>();

    /**
     * Construct this object
     */
    public RSTopologyConfig() {
    }

    public String getBaseURI() {
        return baseURI;
    }

    public void setBaseURI(String baseURI) {
        this.baseURI = baseURI;
    }
    

    public String getpSchemaURI()
    {
        return pSchemaURI;
    }

    public void setpSchemaURI(String pSchemaURI)
    {
        this.pSchemaURI = pSchemaURI;
    }

    public String getHttpUser() {
        return httpUser;
    }

    public void setHttpUser(String httpUser) {
        this.httpUser = httpUser;
    }

    /**
     * Returns the stored array itself, so clearing it also clears the value held here.
     */
    public char[] getHttpPassword() {
        return httpPassword;
    }

    public void setHttpPassword(char[] httpPassword) {
        this.httpPassword = httpPassword;
    }

    /**
     * Returns the stored list itself; adding an operation to it changes this configuration.
     */
    public List<RSOperation> getOperations()
    {
        return operations;
    }

    /**
     * Replaces the list outright; passing null makes getOperations return null.
     */
    public void setOperations(List<RSOperation> operations)
    {
        this.operations = operations;
    }
}
