/*
 * Gives locations an equality based on locationEquals and a hash based on name, and registers
 * ILocation's class name with the base adapter.
 */
package oracle.odi.domain.adapter.topology;

import oracle.odi.domain.adapter.ObjectAdapterBase;

/**
 * LocationAdapterBase.
 * 
 */

public abstract class LocationAdapterBase extends ObjectAdapterBase implements ILocation
{

    public LocationAdapterBase()
    {
        super(ILocation.class.getName());
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        
        if(!(obj instanceof ILocation))
            return false;
        
        ILocation otherLoc = (ILocation)obj;
    	boolean result = false;
    	
    	try
    	{
    		result = this.locationEquals(otherLoc);
    	}
    	catch(Exception ex)
    	{
    		// Any exception from locationEquals is printed, and the objects compare unequal
    		// because result stays false.
    		ex.printStackTrace();
    	}
    	
    	return result;
    }
    
    @Override
    public int hashCode()
    {
        // Locations that locationEquals treats as equal need equal names here, or hash-based
        // collections will treat them as distinct.
        return getName().hashCode();
    }
    
   
}
