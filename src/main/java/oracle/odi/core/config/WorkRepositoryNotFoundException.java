package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

/**
 * No work repository of the given name is registered in the master repository.
 */
public class WorkRepositoryNotFoundException extends OdiConfigurationException
{
    public WorkRepositoryNotFoundException(String pWorkRepositoryName)
    {
        // The repository name is the only message argument; no cause is kept.
        super(Messages.ERR_REPOSITORY_ACCESS_WORK_WASNT_FOUND, pWorkRepositoryName);
    }
}
