package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

/**
 * This exception indicates that the class of JDBC driver for the master repository can not be found.
 *
 */
public class MasterRepositoryDriverClassNotFoundException extends RepositoryDriverClassNotFoundException
{
    /**
     * 
     * @param pDriverClassName the jdbc driver class name
     * @param pCause the cause
     */
    public MasterRepositoryDriverClassNotFoundException(String pDriverClassName, Throwable pCause) 
    {
        // The simple name of MasterRepositoryDbInfo is passed as the second message argument,
        // after the driver class name.
        super(pCause, Messages.ERR_REPOSITORY_CANNOT_LOAD_DRIVER, pDriverClassName, 
              MasterRepositoryDbInfo.class.getSimpleName());
    }
}
