/*
 * Axis2 generator variant where table services use DataServicesMessageReceiver and each WSDL is
 * produced by a WSDLGenerator built with true, writing to the META-INF path the base class
 * computes.
 */
package oracle.odi.dataservices.axis2.gen;

import java.io.File;

import oracle.odi.dataservices.gen.IWSDLGenerator;
import oracle.odi.dataservices.gen.WSDLGenerator;

/**
 * A generator that produces deployeable Data Services for Axis 2.x. 
 *    Normal Message Receiver
 */
public class WSGenerator4Axis2 extends AbstractWSGenerator4Axis2
{
    @Override
    protected String getMessageReceiverClass()
    {
        return "oracle.odi.dataservices.axis2.fwk.DataServicesMessageReceiver";
    }
    
    @Override
    protected void generateWSDL(File pJavaBaseDir, String pDataServiceClassName, String pJavaPackage, File pWSDLFile)
    {
        IWSDLGenerator gen = new WSDLGenerator(true);
        gen.generate(pJavaBaseDir, pDataServiceClassName, pJavaPackage, pWSDLFile);
    }
    
}
