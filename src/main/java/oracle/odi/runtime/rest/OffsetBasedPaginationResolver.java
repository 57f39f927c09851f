/*
 * Offset pagination step run after each response: it reads the total record count from the
 * response, moves the odi.PAGE_TOKEN offset forward by the page size, and asks for another request
 * only while the new offset is below the total.
 */
package oracle.odi.runtime.rest;

import java.io.InputStream;

import javax.ws.rs.core.MultivaluedMap;

public class OffsetBasedPaginationResolver  implements INextRequestResolver {

	/**
	 * Example: page size 100 and total 250 give token absent to 100 (true), 100 to 200 (true),
	 * then 200 to 300 (false), so pages are fetched at offsets 0, 100 and 200.
	 */
	@Override
	public boolean process(IRestToolProvider restToolProvider, IOdiToolRestRequest request, InputStream responseData, MultivaluedMap<String, Object> responseHeaders) throws Exception {
		restToolProvider.checkPageTokenConsumptionPossibility(request);
		// Here -NEXT_REQUEST_RESOLVER holds the page size, which must parse as an int.
		int pageSize = Integer.parseInt(restToolProvider.getToolParameterValue("-NEXT_REQUEST_RESOLVER").toString());
		String totalCountResolverExpression = restToolProvider.getToolParameterValue("-TOTAL_COUNT_FIELD_RESOLVER").toString();
		long totalRecords = InvokeRESTfulServiceSupport.getPathLongValue(responseData, totalCountResolverExpression);
	    
	    long currPageTokenValue = 0;
	    Object pageToken = restToolProvider.getRuntimeTemplates().get("odi.PAGE_TOKEN");
	    if (null != pageToken) {
		    currPageTokenValue = Long.parseLong(pageToken.toString());
	    }
	    
	    currPageTokenValue += pageSize;
	    if (currPageTokenValue < totalRecords) {
	        // The token is stored as a Long, and because it is read back through toString, either
	        // a string or a number works as the starting value.
	        restToolProvider.getRuntimeTemplates().put("odi.PAGE_TOKEN", currPageTokenValue);
	    	return true;
	    }
	    return false;
	}
}
