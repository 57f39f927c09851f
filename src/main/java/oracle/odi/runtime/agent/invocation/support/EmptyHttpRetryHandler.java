/*
 * Retry policy for the HTTP client that refuses to retry a failed method.
 */
package oracle.odi.runtime.agent.invocation.support;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;

/**
 * Simple empty retry handler for HttpMethod
 * 
 *
 */
public class EmptyHttpRetryHandler implements HttpMethodRetryHandler {
    @Override
	public boolean retryMethod(final HttpMethod method, final IOException exception, final int executionCount) {
        // The exception and execution count are ignored, so the first I/O failure is final.
        return false;
    }
}
