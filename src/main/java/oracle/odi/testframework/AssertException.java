package oracle.odi.testframework;

import java.text.MessageFormat;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

/**
 * Utility class to test raising of exceptions.
 */
public abstract  class AssertException
{

    /**
     * Executes a piece of code which is expected to raise an exception of a given class (or of a derived class) and throws
     * an assertion error otherwise.
     * 
     * @param pExceptionCallback callback holding the code raising the exception.
     * @param pExpectedExceptionClass The expected class for the exception.
     */
    public static void assertRaise(AssertExceptionCallback pExceptionCallback, Class<? extends Throwable> pExpectedExceptionClass)
    {
        // The AssertionFailedError from fail() is rethrown at once. Without that catch it would
        // reach the Throwable branch and could be taken as the expected exception.
        try
        {
            pExceptionCallback.doRaisingExceptionCode();
            Assert.fail("AssertExceptionCallback should have raised an exception");
        }
        catch (AssertionFailedError e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            // isAssignableFrom accepts subclasses, so any exception derived from the expected
            // class passes.
            Assert.assertTrue( MessageFormat.format("Thrown class {0} is not assignable to expected class {1}", e, pExpectedExceptionClass)  ,pExpectedExceptionClass.isAssignableFrom(e.getClass()));
        }
    }
    
    /**
     * Callback type used for testing raising of exceptions. 
     */
    public interface AssertExceptionCallback 
    {
        /**
         * Method containing the code expected to raise the expected exception.
         * @throws Throwable The exception expected if the test goes fine.
         */
        void doRaisingExceptionCode() throws Throwable;
    }    
    
}
