package oracle.odi.core.config;

/**
 * The JDBC driver of the master repository does not accept its URL.
 */
public class MasterRepositoryUrlNotValidForDriverException extends RepositoryUrlNotValidForDriverException
{
    public MasterRepositoryUrlNotValidForDriverException(String pJdbcDriverClassName, String pJdbcUrl)
    {
        // The third argument, the simple class name of MasterRepositoryDbInfo, names the
        // definition that holds the URL.
        super(pJdbcDriverClassName, pJdbcUrl, MasterRepositoryDbInfo.class.getSimpleName());
    }

    public MasterRepositoryUrlNotValidForDriverException(String pJdbcDriverClassName, String pJdbcUrl, Throwable pCause)
    {
        super(pCause, pJdbcDriverClassName, pJdbcUrl, MasterRepositoryDbInfo.class.getSimpleName());
    }
}
