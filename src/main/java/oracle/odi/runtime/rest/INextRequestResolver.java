package oracle.odi.runtime.rest;

import java.io.InputStream;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Decides from each response whether another paged request follows.
 */
public interface INextRequestResolver {

    /**
     * configure next request with pagination values based on response status
     * and response content
     *
     * @param toolProvider  The REST tool provider
     * @param nextRestRequest The next REST request
     * @param pResponseEntity The REST response entity
     * @param pResponseHeaders The REST response headers
     * @return true if next request is successfully configured, false if no next request
     * @throws Exception if exception happened
     */
    public boolean process(IRestToolProvider toolProvider, IOdiToolRestRequest nextRestRequest,
                            InputStream pResponseEntity, MultivaluedMap<String, Object> pResponseHeaders)
            throws Exception;

}
