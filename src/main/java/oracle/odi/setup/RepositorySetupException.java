package oracle.odi.setup;

/**
 * A failure while creating or upgrading a master or work repository.
 */
public class RepositorySetupException extends Exception
{
	public RepositorySetupException(String pMessage)
	{
		super(pMessage);
	}

	/**
	 * With only a cause, the message is the cause's toString(), or null when the cause is null.
	 */
	public RepositorySetupException(Throwable pCause)
	{
		super(pCause);
	}

	public RepositorySetupException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}
}
