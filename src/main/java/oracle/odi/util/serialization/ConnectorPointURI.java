/*
 * Pairs a data URI with a comma-separated list of names and a handler; matched tests one name
 * against that list, and cleanup passes the current URI to the handler.
 */
package oracle.odi.util.serialization;

import org.springframework.util.Assert;

public class ConnectorPointURI
{
    /**
     * Callback that cleanup invokes with the data URI.
     */
    interface ICleanupHandler
    {
        void cleanup(String dataURI);
    }

    private String[] mcpNames;

    private String dataURI;

    private ICleanupHandler handler;

    public ConnectorPointURI(String mcpNames, String dataURI,
        ICleanupHandler handler)
    {
        Assert.notNull(handler, "handler cannot be null");

        // Appending "" turns a null list into the text "null", so only the name "null" then
        // matches; parts are not trimmed, so "a, b" yields "a" and " b".
        this.mcpNames = (mcpNames + "").split("[,]");
        this.dataURI = dataURI;
        this.handler = handler;
    }

    public String getDataURI()
    {
        return dataURI;
    }

    public void setDataURI(String dataURI)
    {
        this.dataURI = dataURI;
    }

    public boolean matched(String mcpName)
    {
        boolean found = false;
        for (String name: mcpNames)
            if (name.equals(mcpName))
            {
                found = true;
                break;
            }

        return found;
    }

    public void cleanup()
    {
        // Uses the current URI, so an earlier setDataURI call changes what the handler receives.
        handler.cleanup(getDataURI());
    }
}
