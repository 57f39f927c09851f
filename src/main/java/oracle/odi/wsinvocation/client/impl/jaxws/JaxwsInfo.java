/*
 * Abstract WebServiceInfo base that always reports JAXWS_PARSER_IMPL as the parser class name and
 * leaves the rest of the interface to subclasses.
 */
package oracle.odi.wsinvocation.client.impl.jaxws;

import com.torrorix.wsinvocation.client.WebServiceInfo;

public abstract class JaxwsInfo
implements WebServiceInfo {
    public static final String JAXWS_PARSER_IMPL = "oracle.odi.wsinvocation.client.impl.jaxws.OdiJaxwsParserImpl";

    @Override
    public String getParserClassName() {
        return JAXWS_PARSER_IMPL;
    }
}
