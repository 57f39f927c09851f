package oracle.odi.dataservices.axis2.fwk;

import javax.xml.namespace.QName;

import oracle.odi.dataservices.fwk.IDataService;
import oracle.odi.dataservices.fwk.InvalidInputMessageException;
import oracle.odi.dataservices.fwk.internal.DataServicesQNames;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;

/**
 * A Generic Server-Side Message Receiver for a Data Services AXIS2 exposed as a
 * Webservice.
 * 
 * This is a Best Practice Compliant Data Service Message Receiving framework.
 * In this receiver:
 * <ul>
 * <li>The Processing of the message is distributed depending on the first
 * element.
 * <li>The response element will be wrapped into a corresponding element.
 * </ul>
 * 
 */
public class DataServicesMessageReceiverBPCompliant extends
        DataServicesMessageReceiver
{
    
    /**
     * @see DataServicesMessageReceiver#invokeBusinessLogic(MessageContext,
     *      MessageContext)
     */
    @Override
    public void invokeBusinessLogic(MessageContext msgContext,
        MessageContext newMsgContext) throws AxisFault
    {
        
        // Handles faults the same way as the parent: bad input maps to Client, everything else to
        // Server.
        try
        {
            
            IDataService dataService =
                (IDataService) getTheImplementationObject(msgContext);
            DataServicesQNames qnames =
                new DataServicesQNames(dataService.getMetaData());
            // Operation name is deduced from the input element.
            OMElement inputElement = getInputElement(msgContext);
            // The operation is chosen from the element name, not from the Axis operation.
            String methodName = qnames.getMethodName(inputElement.getQName());
            // The payload is the child of the wrapper element; if that child is missing this is
            // null.
            inputElement = inputElement.getFirstElement();
            
            OMElement outputElement =
                invokeDataServiceMethod(
                    msgContext,
                    dataService,
                    methodName,
                    inputElement);
            // Preparing Wrapper Element for the return message
            OMFactory factory = outputElement.getOMFactory();
            // The response wrapper name comes from the same metadata that was used to resolve the
            // operation.
            QName wrappingElementQName =
                qnames.getResponseElementName(methodName);
            // A null namespace creates the wrapper with no namespace object.
            OMElement wrappingElement =
                factory.createOMElement(wrappingElementQName, null);
            wrappingElement.addChild(outputElement);
            
            // Building the output SOAP envelope
            SOAPEnvelope outputEnvelope =
                getSOAPFactory(msgContext).getDefaultEnvelope();
            // adding return to body.
            outputEnvelope.getBody().addChild(wrappingElement);
            // done
            newMsgContext.setEnvelope(outputEnvelope);
            
        }
        catch (InvalidInputMessageException e)
        {
            throw MakeFaultHelper.makeFault(
                e,
                FAULT_CODE_SENDER,
                getSOAPFactory(msgContext));
        }
        catch (Exception e)
        {
            throw MakeFaultHelper.makeFault(
                e,
                FAULT_CODE_RECEIVER,
                getSOAPFactory(msgContext));
        }
        
    }
    
}
