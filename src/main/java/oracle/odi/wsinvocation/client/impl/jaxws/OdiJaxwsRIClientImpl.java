package oracle.odi.wsinvocation.client.impl.jaxws;

import com.torrorix.wsinvocation.SnpsWSInvocationException;
import com.torrorix.wsinvocation.client.WebServiceMessage;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Web service client implementation based on the JAX-WS Reference Implementation
 *
 * Details are in the parent class
 *
 * @see OdiJaxwsClientImpl
 *
 */
public class OdiJaxwsRIClientImpl
  extends OdiJaxwsClientImpl
{

  /**
   * RI defined request property name that defines the client request timeout
   * in milliseconds.
   */
  private static final String TIMEOUT_PROPERTY_NAME = "com.sun.xml.ws.request.timeout";

  /**
   * Default Constructor
   *
   * @throws ParserConfigurationException
   *
   */
  public OdiJaxwsRIClientImpl()
    throws ParserConfigurationException
  {
    super();
  }

  /**
   * Send the SOAP Request and get the SOAP Response
   * <p/>
   * the timeout is set on the request context of the message dispatch
   *
   * @param pMessage SOAP message build by a createMessageRequest of the sub classes
   * @param pLogin   name of the user to be authorized for the web service invocation.
   *                 if null or empty then no credentials are set on the request
   * @param pPassword password of the user to be authorized for the web service invocation.
   * @param pTimeOut timeout value for web service invocation on an active connection.
   * @param pIsOneWayOperation is used to know if you have to read the response or not.
   * @return SOAP Document Response. null returned for a one-way operation.
   * @throws com.torrorix.wsinvocation.SnpsWSInvocationException
   *
   */
  @Override
  public Document requestReply(WebServiceMessage pMessage,
                               String pLogin,
                               String pPassword,
                               int pTimeOut,
                               boolean pIsOneWayOperation)
    throws SnpsWSInvocationException
  {
    // The cast must happen here too because the timeout has to be on the dispatch before the
    // parent invokes it; a wrong message type throws ClassCastException here, outside the parent's
    // wrapping.
    OdiJaxwsMessageImpl odiMessage = (OdiJaxwsMessageImpl)pMessage;

    // The timeout is stored on the dispatch request context, so it stays set for later calls on
    // the same dispatch until overwritten; the value is given in milliseconds, for example 30000
    // for thirty seconds.
    odiMessage.getDispatch().getRequestContext().put(TIMEOUT_PROPERTY_NAME, new Integer(pTimeOut));

    // The parent adds the SOAPAction and credentials to the same request context and then sends
    // the request.
    return super.requestReply(pMessage, pLogin, pPassword, pTimeOut, pIsOneWayOperation);
  }

}
