package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

/**
 * The JDBC driver class of a work repository could not be loaded.
 */
public class WorkRepositoryDriverClassNotFoundException extends RepositoryDriverClassNotFoundException
{
    public WorkRepositoryDriverClassNotFoundException(String pWorkRepositoryName, String pDriverClassName, Throwable pCause)
    {
        // The message arguments are the driver class first, then the work repository name, the
        // reverse of the parameter order.
        super(pCause, Messages.ERR_REPOSITORY_CANNOT_LOAD_DRIVER_FOR_WORK_REPOSITORY, pDriverClassName, pWorkRepositoryName);
    }
}
