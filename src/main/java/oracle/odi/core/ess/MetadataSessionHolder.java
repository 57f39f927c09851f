package oracle.odi.core.ess;

import org.springframework.transaction.support.ResourceHolderSupport;

/**
 * Session holder, wrapping an IMetadataSession. 
 * 
 * MetadataSessionFactoryUtils binds instances
 * of this class to the thread, for a given IMetadataSessionFactory.
 * 
 * @see oracle.as.scheduler.MetadataSession
 * @see MetadataSessionFactoryUtils
 * 
 */
public class MetadataSessionHolder extends ResourceHolderSupport
{
    /**
     * The session instance is fixed at construction; identity checks compare against this
     * instance.
     */
    private IMetadataSession mSession;
    
    /**
     * Constructor for MetadataSessionHolder.
     * @param pSession The metadata session to hold.
     */
    public MetadataSessionHolder(IMetadataSession pSession)
    {
        // The value is stored as given; a null session is not rejected.
        mSession = pSession;
    }
    
    /**
     * Get the metadata session being held by this holder.
     * @return the held metadata session
     */
    public IMetadataSession getSession()
    {
        // The same instance is returned for every lookup in the bound transaction.
        return mSession;
    }
}
