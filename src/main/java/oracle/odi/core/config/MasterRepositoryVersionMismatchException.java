package oracle.odi.core.config;

/**
 * The master repository's version is not the one this code requires.
 */
public class MasterRepositoryVersionMismatchException extends RepositoryVersionMismatchException
{
    /**
     * Both versions are plain strings and go unchanged to the base class.
     */
    public MasterRepositoryVersionMismatchException(String pRequiredVersion, String pCurrentVersion)
    {
        super(pRequiredVersion, pCurrentVersion);
    }
}
