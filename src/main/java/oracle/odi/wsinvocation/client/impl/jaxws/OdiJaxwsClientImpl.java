package oracle.odi.wsinvocation.client.impl.jaxws;

import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.wsinvocation.SnpsWSInvocationException;
import com.torrorix.wsinvocation.client.WebServiceClient;
import com.torrorix.wsinvocation.client.WebServiceMessage;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;

import org.w3c.dom.Document;

/**
 * Web service client implementation based on the JAX-WS Specification
 * <p/>
 * the basic way for instantiation :
 * <pre>
 * <code>
 * Class jaxwsClientClass = Class.forName("oracle.odi.wsinvocation.client.impl.jaxws.OdiJaxwsRIClientImpl");
 * WebServiceClient lWebServiceClient = (WebServiceClient) jaxwsClientClass.newInstance();
 * </code>
 * </pre>
 * <p/>
 * the main usage :
 * <pre>
 * lWebServiceClient.requestReply( messageInstance, timeout, isOneWayOperation ); // messageInstance is an OdiJaxwsMessageImpl
 * </pre>
 * <p/>
 * Note : see the sub-class for any specific implementation issue.
 */
public abstract class OdiJaxwsClientImpl
  implements WebServiceClient
{
  @Override
  public Document requestReply(WebServiceMessage pMessage,
                               int pTimeOut,
                               boolean pIsOneWayOperation)
    throws SnpsWSInvocationException
  {
    // Passing null credentials means no user name or password is put on the request context.
    return requestReply(pMessage, null, null, pTimeOut, pIsOneWayOperation);
  }

  /**
   * Send the SOAP Request and get the SOAP Response
   * <p/>
   * the request and the dispatch are taken from the message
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
    try {
      // The cast throws ClassCastException for any other message type, which the catch below wraps
      // in SnpsWSInvocationException.
      OdiJaxwsMessageImpl odiMessage = (OdiJaxwsMessageImpl)pMessage;

      SOAPMessage req = odiMessage.getRequestElement();
      Dispatch dispatch = odiMessage.getDispatch();

      // The SOAPAction URI is only sent when the use property is TRUE, so both entries are needed
      // together.
      dispatch.getRequestContext().put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
      dispatch.getRequestContext().put(BindingProvider.SOAPACTION_URI_PROPERTY, odiMessage.getSoapAction());

      // replaceNVL turns a null login into something comparable here, so null and empty both skip
      // the credentials; the password is only set when a login is present.
      if ( !SnpsStringTools.replaceNVL(pLogin).equals("") ) {
        dispatch.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, pLogin);
        dispatch.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, pPassword);
      }

      // A one-way call reads no response, so null is returned and callers must not read the
      // result.
      if ( pIsOneWayOperation ) {
        dispatch.invokeOneWay(req);
        return null;
      } else {
        SOAPMessage res = (SOAPMessage)dispatch.invoke(req);
        // Only the body content is returned as a new document; SOAP headers of the response are
        // dropped.
        return res.getSOAPBody().extractContentAsDocument();
      }

    } catch (Exception e) {
      throw new SnpsWSInvocationException(e);
    }

  }


}
