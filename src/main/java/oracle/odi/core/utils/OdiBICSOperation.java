package oracle.odi.core.utils;

import oracle.odi.core.resources.Messages;

/**
 * Describes a BICS operation.
 */

public class OdiBICSOperation
{

	private String name;
	private String method;
	private String uri;

	/**
	 * Creates an empty operation object.
	 */
	public OdiBICSOperation()
	{
	}

	/**
	 * Returns the operation name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the operation name. Name can be set only once.
	 */
	void setName(String name)
	{
		// Each field can be written once; a second Name, Method or Uri inside the same Operation
		// throws, which catches duplicate elements.
		if (this.name != null)
			throw new BICSException(Messages.ERROR_BICS_INVALID_SET_OPERATION, "name");
		this.name = name;
	}

	/**
	 * Returns the operation method.
	 */
	public String getMethod()
	{
		return method;
	}

	/**
	 * Sets the operation method. Method can be set only once.
	 */
	void setMethod(String method)
	{
		if (this.method != null)
			throw new BICSException(Messages.ERROR_BICS_INVALID_SET_OPERATION, "method");
		this.method = method;
	}

	/**
	 * Returns the operation URI.
	 */
	public String getUri()
	{
		return uri;
	}

	/**
	 * Sets the operation URI. URI can be set only once.
	 */
	void setUri(String uri)
	{
		if (this.uri != null)
			throw new BICSException(Messages.ERROR_BICS_INVALID_SET_OPERATION, "uri");
		this.uri = uri;
	}
}
