package oracle.odi.dataservices.axis2.fwk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import oracle.odi.dataservices.fwk.DataServicesParameters;
import oracle.odi.dataservices.fwk.IDataService;
import oracle.odi.dataservices.fwk.InvalidInputMessageException;
import oracle.odi.dataservices.fwk.InvalidOutputMessageException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.receivers.AbstractInOutSyncMessageReceiver;

/**
 * A Generic Server-Side Message Receiver for a Data Services AXIS2 exposed as a
 * Webservice.
 * <p>
 * This message receiver is responsible for:
 * <ul>
 * <li>Deserializing the input message into a DataObject
 * <li>Invoking the proper data service operation
 * <li>Serializing the resulting output object
 * <li>Managing faults, and dispatching them.
 * </ul>
 * </p>
 * 
 */

public class DataServicesMessageReceiver extends AbstractInOutSyncMessageReceiver
{
    
    /**
     * Fault code for errors in the request, such as bad input.
     */
    protected static final QName FAULT_CODE_SENDER = new QName("Client");
    
    /**
     * Fault code for failures while the request is processed.
     */
    protected static final QName FAULT_CODE_RECEIVER = new QName("Server");
    
    @Override
    public void invokeBusinessLogic(MessageContext msgContext,
        MessageContext newMsgContext) throws AxisFault
    {
        
        // Every failure becomes an AxisFault. Bad input is reported as a Client fault; anything
        // else, including a missing method, is reported as a Server fault.
        try
        {
            
            // Finding the Data Service Object
            IDataService dataService =
                (IDataService) getTheImplementationObject(msgContext);
            // Getting the Method Name executed
            // WARNING: there is an assumption here - that there will be 1 and
            // only 1 method executed by this message receiver.
            String methodName = getMethodName(msgContext);
            // Getting the input XML Element
            OMElement inputElement = getInputElement(msgContext);
            
            // The returned element is added directly to the SOAP body with no wrapper element.
            OMElement outputElement =
                invokeDataServiceMethod(
                    msgContext,
                    dataService,
                    methodName,
                    inputElement);
            
            // Building the output SOAP envelope
            SOAPEnvelope outputEnvelope =
                getSOAPFactory(msgContext).getDefaultEnvelope();
            // adding return to body.
            outputEnvelope.getBody().addChild(outputElement);
            // done
            newMsgContext.setEnvelope(outputEnvelope);
            
        }
        catch (InvalidInputMessageException e)
        {
            // Must stay ahead of the general catch below, which would otherwise claim this
            // exception.
            throw MakeFaultHelper.makeFault(
                e,
                FAULT_CODE_SENDER,
                getSOAPFactory(msgContext));
        }
        catch (Exception e)
        {
            // An AxisFault thrown inside the try is also caught here and rebuilt with the Server
            // code.
            throw MakeFaultHelper.makeFault(
                e,
                FAULT_CODE_RECEIVER,
                getSOAPFactory(msgContext));
            
        }
        
    }
    
    /**
     * Returns the first body child, or null for an empty body.
     */
    protected OMElement getInputElement(MessageContext pMsgContext)
    {
        // Getting input XML Element
        OMElement inputElement =
            pMsgContext.getEnvelope().getBody().getFirstElement();
        return inputElement;
    }
    
    protected String getMethodName(MessageContext pMsgContext) throws AxisFault
    {
        // Uses the local part of the operation QName; the namespace is ignored.
        AxisOperation opDesc =
            pMsgContext.getOperationContext().getAxisOperation();
        String methodName = null;
        if (opDesc.getName() != null)
        {
            methodName = opDesc.getName().getLocalPart();
        }
        // A missing operation name is reported with the Client fault code.
        if (methodName == null)
        {
            throw new AxisFault("No method name !!", FAULT_CODE_SENDER);
        }
        return methodName;
        
    }
    
    /**
     * Calling the data services method corresponding to the axis operation (the
     * input element is deserialized into the underlying Input DataObject class
     * and the output of the method invoke is serialized into a XML output
     * message).
     */
    protected OMElement invokeDataServiceMethod(
        MessageContext msgContext,
        IDataService dataService,
        String methodName,
        OMElement inputElement) throws AxisFault, InvalidInputMessageException,
        IllegalAccessException, InvocationTargetException,
        InvalidOutputMessageException
    {
        // Returns null when no matching method exists; the check below turns that into a fault.
        Method method = getDataServiceMethod(dataService, methodName);
        
        if (method == null)
        {
            // This is caught by invokeBusinessLogic and reissued with the Server fault code.
            throw new AxisFault(
                "Can't find Method matching "
                    + "the Operation be sure WSDL and Java are synchronized",
                FAULT_CODE_SENDER);
        }
        
        // Deserialize the input
        Object input =
            new OMDeserializer(
                dataService.getMetaData()).deserializeOMElement(
                method.getParameterTypes()[0],
                inputElement);
        // Run It !
        Object output = method.invoke(dataService, new Object[] {input});
        // Serialize the output
        OMElement outputElement =
            new OMSerializer(
                dataService.getMetaData(),
                getSOAPFactory(msgContext)).serializeOMElement(
                method.getReturnType(),
                output);
        
        return outputElement;
    }
    
    /**
     * Finds the public method of the data service with the given name that is a
     * valid data services method.
     */
    protected Method getDataServiceMethod(
        IDataService pDataService,
        String pMethodName)
    {
        // getMethods includes inherited public methods. The first valid method with this name
        // wins, and the order is not fixed when a name is overloaded.
        Method methods[] = pDataService.getClass().getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method currentMethod = methods[i];
            if (currentMethod.getName().equals(pMethodName))
            {
                // is this a data services method?
                if (DataServicesParameters.isDataServicesValidMethod(currentMethod))
                {
                    // Only the first parameter is deserialized and only one argument is passed, so
                    // a valid method is expected to take exactly one argument.
                    return currentMethod;
                }
            }
        }
        // Not Found ?
        return null;
    }
    
}
