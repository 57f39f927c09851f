package oracle.odi.setup;

/**
 * The scripts that create or upgrade a repository could not be found or read.
 */
public class RepositoryScriptsNotFoundException extends RepositorySetupException
{
	public RepositoryScriptsNotFoundException(Throwable pCause)
	{
		// The cause's message becomes this exception's message. A null cause throws
		// NullPointerException here.
		super(pCause.getMessage(), pCause);
	}
}
