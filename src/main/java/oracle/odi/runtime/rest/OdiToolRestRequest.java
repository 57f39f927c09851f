/*
 * Mutable holder for one outgoing REST call: path, query and header maps, HTTP method and an
 * optional body entity, filled by setters and read back by the support code, for instance when
 * constructRestUrl appends the query map to the path.
 */
package oracle.odi.runtime.rest;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MultivaluedMap;

public class OdiToolRestRequest implements IOdiToolRestRequest {

	 private String mRequestPath;
	 /**
	  * Values are Objects so that {name} placeholders and resolved values can share one map;
	  * encoding happens only when constructRestUrl builds the URL.
	  */
	 private MultivaluedMap<String, Object> mRequestQueries;
	 private MultivaluedMap<String, Object> mRequestHeaders;
	 private String mMethod;
	 /**
	  * Raw Entity, such as the multipart one built by createMultiPartEntity.
	  */
	 private Entity mRequestBody;

	@Override
	public String getRequestPath() {
		return mRequestPath;
	}

	@Override
	public void setRequestPath(String requestPath) {
		mRequestPath = requestPath;
	}

	@Override
	public MultivaluedMap<String, Object> getRequestQueries() {
		return mRequestQueries;
	}

	@Override
	public void setRequestQueries(MultivaluedMap<String, Object> requestQueries) {
		mRequestQueries = requestQueries;
	}

	@Override
	public MultivaluedMap<String, Object> getRequestHeaders() {
		return mRequestHeaders;
	}

	@Override
	public void setRequestHeaders(MultivaluedMap<String, Object> requestHeaders) {
		mRequestHeaders = requestHeaders;
	}

	@Override
	public String getMethod() {
		return mMethod;
	}

	@Override
	public void setMethod(String method) {
		mMethod = method;
	}
	
	public Entity getRequestBody() {
		return mRequestBody;
	}

	public void setRequestBody(Entity requestBody) {
		mRequestBody = requestBody;
	}
}
