package oracle.odi.domain.adapter.topology;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;

/**
 * Represents a physical location.
 */
public interface ILocation extends IModelObject
{	
   /**
    * Returns the logical schema to which this location is mapped
    */
   ILogicalSchema getLogicalSchema() throws AdapterException;
	
   /**
    * Returns the default context to which this location is mapped
    */
   IContext getContext();

	/**
	 * Set the default context to which this location is mapped 
	 * 
	 * @param  context
	 */
	public void setContext( IContext context ) throws AdapterException ;

	/** 
	 * Returns the default physical schema to which this location is mapped
	 * in the default context
	 */
	 IPhysicalSchema getPhysicalSchema() throws AdapterException;
	
	/** 
	 * Returns the default data server to which this location is mapped
	 * in the default context
	 */
	 IDataServer getDataServer()throws AdapterException;

	
	  /**
	   * Returns the infoServiceName (the actual name of the executable target object)
	   * in the default context
	   */
	  String getExecutableLocationName();

	 /** 
	  * Returns the technology
	  */
	 ITechnology getTechnology()throws AdapterException;
	 
	 /** 
	  * Returns the physical schema to which this location is mapped
	  * in the specified context 
	  */
	 IPhysicalSchema getPhysicalSchema( IContext context ) throws AdapterException;

	 /** 
	  * Returns the data server to which this location is mapped
	  * in the specified context 
	  */
	 IDataServer getDataServer( IContext context ) throws AdapterException;

	 /**
	  * Setting the physical or logical schema changes what the context-based lookups above return.
	  */
	 void setPhysicalSchema( IPhysicalSchema physicalSchema ) throws AdapterException;
	 
	 void setLogicalSchema( ILogicalSchema logicalSchema ) throws AdapterException;
	 
	 /**
	  * Compares mapped locations, as used by LocationAdapterBase.equals.
	  */
	 boolean locationEquals ( ILocation loc ) throws AdapterException; 
	 /**
	  * Compares the executable targets in the given context, which can match even when
	  * locationEquals does not.
	  */
	 boolean executableLocationEquals( ILocation loc, IContext context ) throws AdapterException;
	 
	 
	 /**
	  * Returns true if the location is unresolved.
	  */
	 boolean isUnresolvedLocation();
	 
	 /**
	  * This method requests the adapter to resolve the location    
	  * @param adapter 
	  */
	 void resolveLocation(AdapterBase adapter)throws AdapterException;
}
