package oracle.odi.domain.adapter.relational;

import oracle.odi.domain.adapter.IModelObject;

/**
 * Defines a file field descriptor.
 */
public interface IFileFieldDescriptor extends IModelObject
{
	/**
	 * Gets the number of bytes in the field.
	 * @return
	 */
	int getBytes				();
	
	/**
	 * Gets the description of the decimal separator.
	 * @return
	 */
	String getDecimalSeparator	();
	
	/**
	 * Gets the string representation of the logical format.
	 * @return
	 */
	String getLogicalFormat		();
	
	/**
	 * Gets the string representation of the enumerated on-error option.
	 * @return
	 */
	String getOnErrorOptionString		();
	
	/**
	 * Gets the position information for the field.
	 * @return
	 */
	Integer getStartPosition();
	
	/**
	 * Gets the collection of record codes as string.
	 * @return
	 */
	String[] getRecordCodeList	();

}
