/*
 * Resolves, from the first response only, where later upload requests must go. The
 * -NEXT_REQUEST_RESOLVER tool parameter holds either a JSONPath or XPath expression, read against
 * the response body, or else the name of a response header. A resolved HTTP URL becomes the
 * request path and the operation URL override. Any other value is stored as the upload id in the
 * runtime templates. From the second call on, process changes nothing and returns true.
 */
package oracle.odi.runtime.rest;

import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;

import java.io.InputStream;

import javax.ws.rs.core.MultivaluedMap;

public class UploadRequestResolver implements INextRequestResolver {
    /**
     * Counts calls to process; state set from the first response stays in place for every later
     * request.
     */
    private int invocationCounter = 0;

    public UploadRequestResolver() {
        super();
    }

    public boolean process(IRestToolProvider restToolProvider, IOdiToolRestRequest request, InputStream responseData,
                           MultivaluedMap<String, Object> responseHeaders) throws Exception {

        // We run only once
        if (++invocationCounter > 1) { return true; }

        String uploadRequestResolver = restToolProvider.getToolParameterValue(
                                                  "-NEXT_REQUEST_RESOLVER").toString();

        String uploadRequestURLOrToken = null;
                // The resolver is either a path expression into the response body or a response header name
                if (InvokeRESTfulServiceSupport.isJSONPathExpression(uploadRequestResolver) ||
                    InvokeRESTfulServiceSupport.isXpathExpression(uploadRequestResolver)) {

                    uploadRequestURLOrToken =
                            InvokeRESTfulServiceSupport.getPathValue(responseData, uploadRequestResolver);

                } else {
                    // Only the first value of a repeated header is used; an absent header leaves
                    // the result null.
                    Object nextRequestHeader = responseHeaders.getFirst(uploadRequestResolver);

                    if (nextRequestHeader != null) {
                        uploadRequestURLOrToken = nextRequestHeader.toString();
                    }
                }

                if (uploadRequestURLOrToken != null) {
                    // A URL replaces the request path and clears the old queries, and it is also
                    // published under odi.OPERATION_URL_OVERRIDE.
                    if (InvokeRESTfulServiceSupport.isValidHttpURL(uploadRequestURLOrToken)) {
                        request.setRequestPath(uploadRequestURLOrToken);
                        request.setRequestQueries(null);
                            restToolProvider.getRuntimeTemplates().put("odi.OPERATION_URL_OVERRIDE",
                                                                       uploadRequestURLOrToken);
                    } else {
                        restToolProvider.getRuntimeTemplates().put("odi.UPLOAD_ID", uploadRequestURLOrToken);
                    }
                }  else {
                    // A null result, from an absent header or a path value that is null, stops the
                    // upload with this error instead of going on without a URL or id.
                    throw new InvokeRESTfulServicePaginationException(SnpsFunctionBaseRepositoryConnected.buildErrorMessage("SnpsInvokeRESTfulService.UnableToResolveUploadRequest"
                        , uploadRequestResolver, this.getClass().getName()));
                }
        // Reached only after a URL or an id was stored.
        return true;
    }
}
