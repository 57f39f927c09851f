/*
 * Turns a Java exception into an AxisFault by calling AxisFault's static makeFault through
 * reflection. It accepts either the Throwable or the Exception overload, whichever the AxisFault
 * class on the classpath declares. makeFault delegates to makeFaultUsingMakeFaultMethod, which
 * gets the method from getMakeFaultMethod, invokes it, sets the given fault code and puts the
 * cause's stack trace in the fault detail. The lookup result is kept in the shared static
 * sMakeFaultMethod. Reflection failures come back as unchecked RuntimeException rather than
 * AxisFault.
 */
package oracle.odi.dataservices.axis2.fwk;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;

/**
 * Compile Safe Wrapping of the Axis Fault makeFault methods, looked up by
 * reflection.
 * 
 */

public abstract class MakeFaultHelper
{
    
    private static final String MAKE_FAULT_METHOD_NAME = "makeFault";
    
    /**
     * Cached makeFault method found by reflection.
     */
    protected static Method sMakeFaultMethod = null;
    
    /**
     * Take a java Exception and build an axis fault out of it. Depending the
     * underlying api called, implementation may differ.
     */
    
    public static AxisFault makeFault(
        Exception pE,
        QName pFaultCode,
        SOAPFactory pFactory)
    {
        return makeFaultUsingMakeFaultMethod(pE, pFaultCode, pFactory);
    }
    
    public static AxisFault makeFaultUsingMakeFaultMethod(
        Exception pE,
        QName pFaultCode,
        SOAPFactory pFactory)
    {
        Method makeFaultMethod;
        makeFaultMethod = getMakeFaultMethod();
        try
        {
            
            // Passes null as the target because makeFault is static, with the exception as its
            // only argument; the result is cast to AxisFault.
            AxisFault fault =
                (AxisFault) makeFaultMethod.invoke(null, new Object[] {pE});
            fault.setFaultCode(pFaultCode);
            addStacktraceInDetailElement(fault, pFactory);
            return fault;
        }
        catch (IllegalArgumentException e1)
        {
            throw new RuntimeException(e1);
        }
        catch (IllegalAccessException e1)
        {
            throw new RuntimeException(e1);
        }
        catch (InvocationTargetException e1)
        {
            // Unwraps the exception thrown by makeFault itself so the RuntimeException carries it
            // directly.
            if (e1.getCause() != null)
            {
                throw new RuntimeException(e1.getCause());
            }
            else
            {
                throw new RuntimeException(e1);
            }
        }
        
    }
    
    /**
     * Synchronized so that first calls running at the same time perform the lookup once; later
     * calls return the cached method.
     */
    private static synchronized Method getMakeFaultMethod()
    {
        if (sMakeFaultMethod == null)
        {
            try
            {
                // first look for makeFault(Throwable)
                sMakeFaultMethod =
                    AxisFault.class.getMethod(
                        MAKE_FAULT_METHOD_NAME,
                        new Class[] {Throwable.class});
            }
            catch (SecurityException e1)
            {
                // A SecurityException here does not lead to a try of the Exception overload.
                throw new RuntimeException(e1);
            }
            catch (NoSuchMethodException e1)
            {
                // fall back to makeFault(Exception)
                try
                {
                    sMakeFaultMethod =
                        AxisFault.class.getMethod(
                            MAKE_FAULT_METHOD_NAME,
                            new Class[] {Exception.class});
                }
                catch (SecurityException e2)
                {
                    throw new RuntimeException(e2);
                }
                catch (NoSuchMethodException e2)
                {
                    // When neither overload exists the field stays null, so every later call
                    // repeats the lookup and fails again.
                    throw new RuntimeException(e2);
                }
            }
        }
        return sMakeFaultMethod;
    }
    
    public static void addStacktraceInDetailElement(
        AxisFault pFault,
        OMFactory pFactory)
    {
        StringWriter sw = new StringWriter();
        // A fault created without a cause reports its own stack trace
        Throwable realCause =
            pFault.getCause() != null ? pFault.getCause() : pFault;
        // The full trace text, nested causes included, becomes the single text node of the detail.
        realCause.printStackTrace(new PrintWriter(sw));
        // Element named stackTrace with an empty namespace URI and an empty prefix.
        OMElement elem =
            pFactory.createOMElement("stackTrace", "", "");
        // Adding the stack trace in the detail
        elem.addChild(pFactory.createOMText(sw.toString()));
        pFault.setDetail(elem);
    }
    
}
