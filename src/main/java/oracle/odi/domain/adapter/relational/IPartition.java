package oracle.odi.domain.adapter.relational;

import oracle.odi.domain.adapter.IModelObjectWithLocation;

/**
 * Defines a partition.
 */
public interface IPartition extends IModelObjectWithLocation
{
	/** 
	 * Constant representing the Principal partition type
	 */
    public static final String PARTITION_TYPE_PRINCIPAL = "P"; 
    
	/** 
	 * Constant representing the Sub partition type
	 */
    public static final String PARTITION_TYPE_SUB = "S"; 
    
    /**
	 * Gets the name of this partition.
	 * @return
	 */
    @Override
    String	getName			();

	/**
	 * gets the type of partition (See PARTITION_TYPE_*)
	 * @return
	 */
	String getType();
}
