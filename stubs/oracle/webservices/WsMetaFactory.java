// Stand-in for the web-services runtime's SOAP factory source: the standard SAAJ factories.
package oracle.webservices;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

public class WsMetaFactory {
  private WsMetaFactory() {
  }

  public static WsMetaFactory newInstance(ImplType pType) {
    return new WsMetaFactory();
  }

  public SOAPFactory createSOAPFactory() throws SOAPException {
    return SOAPFactory.newInstance();
  }

  public MessageFactory createMessageFactory(String pProtocol) throws SOAPException {
    return MessageFactory.newInstance(pProtocol);
  }
}
