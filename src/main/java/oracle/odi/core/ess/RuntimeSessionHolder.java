package oracle.odi.core.ess;

import org.springframework.transaction.support.ResourceHolderSupport;

/**
 * Session holder, wrapping a RuntimeSession. RuntimeSessionFactoryUtils binds instances of this
 * class to the thread, for a given IRuntimeSessionFactory.
 * 
 * @see RuntimeSessionFactoryUtils
 * 
 */
public class RuntimeSessionHolder extends ResourceHolderSupport
{
    /**
     * The session instance is fixed at construction and compared by identity.
     */
    private IRuntimeSession mSession;
    
    /**
     * Constructor for RuntimeSessionHolder.
     * @param pSession The RuntimeSession to hold.
     */
    public RuntimeSessionHolder(IRuntimeSession pSession)
    {
        // The value is stored as given; null is not rejected.
        mSession = pSession;
    }
    
    /**
     * Get the RuntimeSession being held by this holder.
     * @return the held RuntimeSession
     */
    public IRuntimeSession getSession()
    {
        // The same instance is returned for the whole bound transaction.
        return mSession;
    }
}
