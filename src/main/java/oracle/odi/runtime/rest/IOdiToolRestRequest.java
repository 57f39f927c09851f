/*
 * Describes one mutable REST call: path, query parameters, headers and HTTP method.
 * INextRequestResolver.process edits an instance in place to set up the next page request.
 */
package oracle.odi.runtime.rest;

import javax.ws.rs.core.MultivaluedMap;

public interface IOdiToolRestRequest {

    public String getRequestPath();

    public void setRequestPath(String path);

    public MultivaluedMap<String, Object> getRequestQueries();

    public void setRequestQueries(MultivaluedMap<String, Object> requestQueries);

    public MultivaluedMap<String, Object> getRequestHeaders();

    public void setRequestHeaders(MultivaluedMap<String, Object> requestHeaders);

    public String getMethod();

    public void setMethod(String method);
}
