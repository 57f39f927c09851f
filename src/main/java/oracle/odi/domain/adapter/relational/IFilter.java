package oracle.odi.domain.adapter.relational;

import oracle.odi.domain.adapter.IModelObject;

/**
 * Defines a filter.
 */
public interface IFilter extends IModelObject
{
	/**
	 * Gets the name of the filter.
	 * @return
	 */
    @Override
    String getName();
	
	/**
	 * Indicates whether this filter has its static check enabled.
	 * @return boolean
	 */
	boolean isStaticCheckEnabled();
	
	/**
	 * Gets the SQL where clause of this filter.  
	 * @return
	 */
    String getWhereClauseString();
	
	/**
	 * Returns the datastore containing this filter.  
	 * @return
	 */
    IDataStore getDataStore();
	
}
