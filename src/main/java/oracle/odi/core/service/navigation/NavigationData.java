/*
 * Plain holder for a navigation node's internal id and display name; both start null and are set
 * and read only through the accessors shown.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;

public class NavigationData
{
    private Serializable internalId;
    private String name;

    public Serializable getInternalId()
    {
        return internalId;
    }

    public void setInternalId(Serializable id)
    {
        this.internalId = id;
    }

    public void setName (String name)
    {
        this.name = name; 
    }
    
    public String getName ()
    {
        return name;
    }
}
