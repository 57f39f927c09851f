package oracle.odi.debugfwk.core;

/*
  Java interface depicting an entity that can be located  by a DebugLocation
*/

public interface ILocatable {
    
    /**
     * Gets the location object for this
     * @return
     */
	public ILocation getLocation();
	
}
