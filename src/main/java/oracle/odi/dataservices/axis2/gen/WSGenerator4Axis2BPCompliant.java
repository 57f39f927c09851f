package oracle.odi.dataservices.axis2.gen;

/**
 * A generator that produces deployeable Data Services for Axis 2.x. 
 * The Data Services generated from this generator are BP compliant.
 *
 */
public class WSGenerator4Axis2BPCompliant extends AbstractWSGenerator4Axis2
{
    @Override
    protected String getMessageReceiverClass()
    {
        return "oracle.odi.dataservices.axis2.fwk.DataServicesMessageReceiverBPCompliant";
    }
}
