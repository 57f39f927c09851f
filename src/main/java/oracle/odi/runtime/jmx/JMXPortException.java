/*
 * Carries the underlying cause of a failed JMX port setup together with the port number that was
 * tried, which getPort returns.
 */
package oracle.odi.runtime.jmx;

import oracle.odi.core.exception.OdiRuntimeException;

public class JMXPortException extends OdiRuntimeException {
    private int mJMXPort = 0;
    
    public JMXPortException(Throwable throwable, int pPort)
    {
        super(throwable);
        mJMXPort = pPort;
    }    

    public int getPort()
    {
        return mJMXPort;
    }
}
