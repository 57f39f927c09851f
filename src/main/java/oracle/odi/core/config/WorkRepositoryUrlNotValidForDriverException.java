/*
 * Reports a work repository whose JDBC driver rejects its URL, with or without the underlying
 * cause.
 */
package oracle.odi.core.config;

/**
 * The JDBC driver of a work repository does not accept its URL.
 */
public class WorkRepositoryUrlNotValidForDriverException extends RepositoryUrlNotValidForDriverException
{
    public WorkRepositoryUrlNotValidForDriverException(String pWorkRepositoryName, String pJdbcDriverClassName, String pJdbcUrl)
    {
        // The superclass gets the driver class, the URL and the simple name of
        // WorkRepositoryDbInfo, which names the repository kind in the message.
        super(pJdbcDriverClassName, pJdbcUrl, WorkRepositoryDbInfo.class.getSimpleName());
    }

    public WorkRepositoryUrlNotValidForDriverException(String pWorkRepositoryName, String pJdbcDriverClassName, String pJdbcUrl, Throwable pCause)
    {
        super(pCause, pJdbcDriverClassName, pJdbcUrl, WorkRepositoryDbInfo.class.getSimpleName());
    }
}
