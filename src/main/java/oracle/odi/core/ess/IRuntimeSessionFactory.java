package oracle.odi.core.ess;

/**
 * A <code>IRuntimeSessionFactory</code> is used by applications to create 
 * instances of the <code>IRuntimeSession</code> class. 
 *  
 * <p>
 * 
 * Obtain session instances by calling <code>RuntimeSessionFactoryUtils.getRuntimeSession</code>,
 * which, in turn, calls the <code>createRuntimeSession</code> method here to create the <code>IRuntimeSession</code>
 * instance which is then returned.  Note, the <code>IRuntimeSession</code>
 * instance should not be cached by the application using the created session.
 * That is, the application should not store the session as an instance field
 * (i.e. don't do <code>private IRuntimeSession session;</code>).
 * 
 * @see oracle.odi.core.ess.RuntimeSessionFactoryUtils
 */
public interface IRuntimeSessionFactory
{
    /**
     * Returns a new <code>IRuntimeSession</code> instance.
     * @return  A new <code>IRuntimeSession</code> instance.
     */
    public IRuntimeSession createRuntimeSession();
}
