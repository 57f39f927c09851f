package oracle.odi.core.ess;

/**
 * A <code>IMetadataSessionFactory</code> is used by applications to create
 * instances of the <code>IMetadataSession</code> class. 
 *  
 * <p>
 * 
 * Obtain session instances by calling <code>MetadataSessionFactoryUtils.getMetadataSession</code>, which, in
 * turn, calls the <code>createMetadataSession</code> method here to create the <code>IMetadataSession</code>
 * instance which is then returned.  Note, the <code>IMetadataSession</code>
 * instance should not be cached by the application using the created session.
 * That is, the application should not store the session as an instance field
 * (i.e. don't do <code>private IMetadataSession session;</code>).
 * 
 * @see oracle.odi.core.ess.MetadataSessionFactoryUtils
 */
public interface IMetadataSessionFactory
{
    /**
     * Returns a new <code>IMetadataSession</code> instance.
     * @return  A new <code>IMetadataSession</code> instance.
     */
    public IMetadataSession createMetadataSession();
}
