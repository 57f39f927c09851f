package oracle.odi.core.config;

/**
 * The work repository's version is not the one this code requires.
 */
public class WorkRepositoryVersionMismatchException extends RepositoryVersionMismatchException
{
    public WorkRepositoryVersionMismatchException(String pRequiredVersion, String pCurrentVersion)
    {
        super(pRequiredVersion, pCurrentVersion);
    }
}
