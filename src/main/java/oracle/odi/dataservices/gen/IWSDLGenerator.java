package oracle.odi.dataservices.gen;

import java.io.File;

/**
 * Produces a WSDL file in a destination folder from a source WSDL, under a new service and port
 * name.
 */
public interface IWSDLGenerator
{
  
  /**
   * Generates a WSDL file.
   * 
   * @param pSourceFile Source WSDL file.
   * @param pServiceName Generated web service name
   * @param pPortName Generated port name
   * @param pDestFolder Destination folder
   */
  void generate(File pSourceFile, String pServiceName, String pPortName, File pDestFolder);

}
