package oracle.odi.domain.topology;

import oracle.odi.domain.OdiDomainException;

/**
 * Domain exception that carries only a message.
 */
public class OdiInvalidDataTypeConditionException extends OdiDomainException
{

	/**
	 * Constructor for the exception class
	 * @param pMessage The message
	 */
	public OdiInvalidDataTypeConditionException(String pMessage)
	{
		super(pMessage);
	}
}
