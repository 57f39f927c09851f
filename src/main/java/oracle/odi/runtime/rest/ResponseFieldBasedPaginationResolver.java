/*
 * Decides after each response whether another page must be requested. It reads a next-page value
 * out of the response body with the path expression given in the -NEXT_REQUEST_RESOLVER tool
 * parameter. A value that is an HTTP URL becomes the next request path; any other value is stored
 * as the page token in the provider's runtime templates. process returns true when a next request
 * was set up and false when paging ends.
 */
package oracle.odi.runtime.rest;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.InputStream;

import javax.ws.rs.core.MultivaluedMap;

public class ResponseFieldBasedPaginationResolver implements INextRequestResolver {
    public ResponseFieldBasedPaginationResolver() {
        super();
    }

    public boolean process(IRestToolProvider restToolProvider, IOdiToolRestRequest request, InputStream responseData,
                           MultivaluedMap<String, Object> responseHeaders) throws Exception {

        restToolProvider.checkPageTokenConsumptionPossibility(request);

        String nextPageIdentifierExpression = restToolProvider.getToolParameterValue(
                                                  "-NEXT_REQUEST_RESOLVER").toString();

        String nextPageIdentifier =
            InvokeRESTfulServiceSupport.getPathValue(responseData, nextPageIdentifierExpression);
        // Blank, "0", "-1" and "null" in any case all mean there is no further page; for example a
        // body field holding -1 makes process return false.
        if (!SnpsStringTools.isEmptyOrBlank(nextPageIdentifier) && !"0".equals(nextPageIdentifier) &&
            !"null".equalsIgnoreCase(nextPageIdentifier) && !"-1".equals(nextPageIdentifier)) {
            if (InvokeRESTfulServiceSupport.isValidHttpURL(nextPageIdentifier)) {
                // Queries are cleared so the earlier query parameters are not added to the URL
                // taken from the response.
                request.setRequestPath(nextPageIdentifier);
                request.setRequestQueries(null);
                restToolProvider.getRuntimeTemplates().put("odi.OPERATION_URL_OVERRIDE", nextPageIdentifier);
            } else {
                restToolProvider.getRuntimeTemplates().put("odi.PAGE_TOKEN", nextPageIdentifier);
            }

            return true;
        }

        return false;
    }
}
