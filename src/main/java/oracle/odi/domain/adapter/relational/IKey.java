package oracle.odi.domain.adapter.relational;

import java.util.List;

import oracle.odi.domain.adapter.IModelObjectWithLocation;

/**
 * Defines a key.
 */
public interface IKey extends IModelObjectWithLocation
{
	/**
	 * Gets the columns which are part of this key.
	 * @return
	 */
	List<? extends IColumn>		getColumns		();

	/**
	 * Gets the name of this key.
	 * @return
	 */
    @Override
    String	getName			();

	/**
	 * Returns true if this key is an alternate key, false otherwise.
	 * @return boolean
	 */
	boolean isAK();

	/**
	 * Returns true if this key is a primary key, false otherwise.
	 * @return boolean
	 */
	boolean isPK();
	
	/**
	 * Returns true if this key is an index key, false otherwise.
	 * @return boolean
	 */
	boolean isIndex();

    /**
     * Indicates whether this key has its flow check enabled.
     * @return boolean
     */
	boolean isFlowCheckEnabled			();

	
	/**
	 * Indicates whether this key has its static check enabled.
	 * @return boolean
	 */
	boolean isStaticCheckEnabled		();
	
}
