package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

/**
 * The work repository reached is not the one the master repository registers under that name (id,
 * name or timestamp differ).
 */
public class RepositoriesNotBoundException extends OdiConfigurationException
{
    public RepositoriesNotBoundException(long pExpectedId, String pExpectedName, String pExpectedTimestamp,
                                         long pActualId, String pActualName, String pActualTimestamp)
    {
        // The six values follow the message in this order: the three expected ones, then the three
        // actual ones.
        super(Messages.ERR_REPOSITORY_WORK_ISNT_BOUND, pExpectedId, pExpectedName, pExpectedTimestamp,
              pActualId, pActualName, pActualTimestamp);
    }
}
