/*
 * Wraps an underlying failure as a connection exception. Its only constructor requires a cause.
 */
package oracle.odi.sdk.repository;

import com.torrorix.tools.core.exception.SnpsAbstractException;

public class OdiConnectionException extends SnpsAbstractException
{
	public OdiConnectionException(Throwable pCause)
	{
		super(pCause);
	}
}
