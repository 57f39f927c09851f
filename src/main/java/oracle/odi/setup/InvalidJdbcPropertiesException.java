/*
 * Setup exception that keeps the JDBC properties that were judged invalid, so that subclasses or
 * code in this package can inspect them.
 */
package oracle.odi.setup;

public class InvalidJdbcPropertiesException extends RepositorySetupException
{
	private JdbcProperties mJdbcProperties;

	/**
	 * Returns the stored reference as given, which is null if the constructor got null.
	 */
	protected JdbcProperties getJdbcProperties()
	{
		return mJdbcProperties;
	}

	public InvalidJdbcPropertiesException(JdbcProperties pProperties,
			String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
		mJdbcProperties = pProperties;
	}

	public InvalidJdbcPropertiesException(JdbcProperties pProperties,
			String pMessage)
	{
		super(pMessage);
		mJdbcProperties = pProperties;
	}
}
