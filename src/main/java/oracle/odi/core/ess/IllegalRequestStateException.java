package oracle.odi.core.ess;

import org.springframework.dao.UncategorizedDataAccessException;

/**     
 * Thrown when the request is not in the state such that the certain action
 * can be performed.
 */
@Deprecated
public class IllegalRequestStateException extends UncategorizedDataAccessException
{
    /**
     * Carries both a message and a cause; with no no-arg constructor, every throw site has to
     * supply the two.
     */
    public IllegalRequestStateException(String pMsg, Throwable pCause)
    {
        super(pMsg, pCause);
    }
}
