/*
 * Reports a failure to switch the authentication configuration. Its constructors are
 * package-private, so only code in this package can create it.
 */
package oracle.odi.setup;

import oracle.odi.core.exception.OdiException;

public class AuthenticationConfigurationSwitchingException extends OdiException
{
	AuthenticationConfigurationSwitchingException(String pMessage)
	{
		super(pMessage);
	}

	AuthenticationConfigurationSwitchingException(String pMessage, Throwable cause)
	{
		super(pMessage,cause);
	}
}
