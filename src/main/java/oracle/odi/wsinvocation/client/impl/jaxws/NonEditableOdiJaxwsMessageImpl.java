/*
 * Message variant that carries an already built SOAPMessage instead of assembling one from parts.
 * Package code supplies the message through setSOAPMessage, and getRequestElement hands that same
 * instance back, optionally validating it first. Each part-reading or part-editing operation
 * throws UnsupportedOperationException with a localized message, and setting the root prefix does
 * nothing.
 */
package oracle.odi.wsinvocation.client.impl.jaxws;

import com.torrorix.wsinvocation.SnpsWSInvocationException;
import com.torrorix.wsinvocation.client.WebServiceMessagePart;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.di.util.DiLevels;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.wsinvocation.logging.WSInvocationLogger;

import org.w3c.dom.NodeList;

public final class NonEditableOdiJaxwsMessageImpl
extends OdiJaxwsMessageImpl {
    /**
     * Stays null until setSOAPMessage is called; until then getRequestElement returns null.
     */
    private SOAPMessage mMsg;

    /**
     * The superclass still records binding, style, namespace and schema data and creates its SOAP
     * factory, which is where the SOAPException can come from.
     */
    public NonEditableOdiJaxwsMessageImpl(String pBindingId, boolean pIsRPC, boolean pIsEncoded, String pBodyNS, QName pServiceName, String pOperationName, String pPrefix, String pSoapAction, boolean pIsOneWay, NodeList pWsdlSchemas) throws SOAPException {
        super(pBindingId, pIsRPC, pIsEncoded, pBodyNS, pServiceName, pOperationName, pPrefix, pSoapAction, pIsOneWay, pWsdlSchemas);
    }

    @Override
    public final WebServiceMessagePart getMessagePart(String pName) {
        throw new UnsupportedOperationException(ErrorMessageUtils.buildErrorMessage("com.torrorix.dwg.tools.resources.messages", "NonEditableOdiJaxwsMessageImpl.UnsupportedOperation", "getMessagePart()"));
    }

    @Override
    public final WebServiceMessagePart[] getMessagesParts() {
        throw new UnsupportedOperationException(ErrorMessageUtils.buildErrorMessage("com.torrorix.dwg.tools.resources.messages", "NonEditableOdiJaxwsMessageImpl.UnsupportedOperation", "getMessagesParts()"));
    }

    @Override
    public final boolean isEmpty() {
        throw new UnsupportedOperationException(ErrorMessageUtils.buildErrorMessage("com.torrorix.dwg.tools.resources.messages", "NonEditableOdiJaxwsMessageImpl.UnsupportedOperation", "isEmpty()"));
    }

    /**
     * Accepted and ignored: the stored message is returned as it is, so a root prefix has nothing
     * to apply to.
     */
    @Override
    public final void setRootPrefix(String pRootPrefix) {
    }

    @Override
    public final void addMessagePart(WebServiceMessagePart pPart) {
        throw new UnsupportedOperationException(ErrorMessageUtils.buildErrorMessage("com.torrorix.dwg.tools.resources.messages", "NonEditableOdiJaxwsMessageImpl.UnsupportedOperation", "addMessagePart()"));
    }

    @Override
    public final void normalize() throws SnpsWSInvocationException {
        throw new UnsupportedOperationException(ErrorMessageUtils.buildErrorMessage("com.torrorix.dwg.tools.resources.messages", "NonEditableOdiJaxwsMessageImpl.UnsupportedOperation", "normalize()"));
    }

    @Override
    public SOAPMessage getRequestElement(boolean pValidate) throws SnpsWSInvocationException {
        if (pValidate && WSInvocationLogger.LOGGER.isLoggable(DiLevels.FINE)) {
            this.validateAndLogSOAPMessageAgainstWSDL(this.mMsg);
        }
        return this.mMsg;
    }

    void setSOAPMessage(SOAPMessage pMsg) {
        this.mMsg = pMsg;
    }
}
