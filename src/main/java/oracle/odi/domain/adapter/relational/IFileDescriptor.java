package oracle.odi.domain.adapter.relational;

import oracle.odi.domain.adapter.IModelObject;

/**
 * Defines a file descriptor.
 */
public interface IFileDescriptor extends IModelObject
{
	/**
	 * Gets the description of the decimal separator.
	 * @return
	 */
	String getDecimalSeparator		();
	
	/**
	 * Gets the description of the field separator.
	 * @return
	 */
	String getFieldSeparator		();
	
	/**
	 * Gets the description of the format string.
	 * @return
	 */
	String getFormatString		();

	/**
	 * Gets the description of the row separator.
	 * @return
	 */
	String getRowSeparator		();
	
	/**
	 * Gets the number of heading lines to skip.
	 * @return
	 */
	int getSkipHeadingLines		();
	
	/**
	 * Gets the description of the text delimiter.
	 * @return
	 */
	String getTextDelimiter		();
	
}
