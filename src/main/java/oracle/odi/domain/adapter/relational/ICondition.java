package oracle.odi.domain.adapter.relational;

import oracle.odi.domain.adapter.IModelObject;

/**
 * Defines a condition.
 */
public interface ICondition extends IModelObject
{   
    /**
     * Redeclared so that a condition is addressed by its name.
     */
    @Override
	String getName();
    
    /**
     * Indicates whether the flow check is enabled on this constraint.
     * @return boolean
     */
    boolean isFlowCheckEnabled();

    /**
     * Indicates whether the static check is enabled on this constraint.
     * @return boolean
     */
    boolean isStaticCheckEnabled();

	/**
	 * Returns true if is DB condition, false otherwise.
	 * @return
	 */
    boolean isDBCondition();

    /**
     * Returns true if is ODI condition, false otherwise.
     * @return
     */
    boolean isODICondition();

	/**
	 * Gets the where clause.
	 * @return String
	 */
    String getWhereClauseString();

	/**
	 * Returns the datastore containing this condition.  
	 * @return
	 */
    IDataStore getDataStore();
	
}
