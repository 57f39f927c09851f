/*
 * Configures and runs a REST call through the inherited invoke tool, driven from code instead of
 * from a parsed command line. The fluent setters store each option as a named tool property
 * through actionSetProperty, and the getters read it back through actionGetProperty. Checked
 * exceptions from those calls are rethrown as RuntimeException so that calls can be chained. The
 * request body can also come from a stream, and the caller may supply response and trace streams
 * or body parts. When those are supplied, the overridden initialize hooks skip the parent's own
 * setup.
 */
package oracle.odi.runtime.rest;

import com.torrorix.core.InvalidArgumentException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.dwg.tools.InvokeRESTfulService;
import com.torrorix.security.DwgSecurityManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;

public class InternalInvokeRESTfulService extends InvokeRESTfulService {

    /**
     * Charset used by setRequestBodyStream when the caller passes a null charset.
     */
    private final String REQ_CHAR_SET = "UTF-8";

    /**
     * Each of the other constructors that calls this() first gets this stateManager call before
     * any option is set.
     */
    public InternalInvokeRESTfulService() throws Exception {
        stateManager("setParameters", false);
    }

    /**
     * Builds a tool for a logical schema and context; the operation is stored as the -OPERATION
     * property like any later setter call.
     */
    public InternalInvokeRESTfulService(DwgSecurityManager securityToken, DwgConnectConnection pMasterRepoConn, DwgConnectConnection workRepository, String lSchema, String context, String operation) throws Exception {
        this();
        setSecurityToken(securityToken);
        setSecurityConnection(pMasterRepoConn);
        setRepositoryConnection(workRepository);
        setLSchema(lSchema);
        setContext(context);
        setOperation(operation);
    }

    /**
     * Takes both the security connection and the work repository connection from the one physical
     * schema, so both point at pSchema.getRepositoryConnection().
     */
    public InternalInvokeRESTfulService(SnpPschema pSchema, String operation) throws Exception {
        this();
        setSecurityToken(pSchema.getSecurityToken());
        setSecurityConnection(pSchema.getRepositoryConnection());
        setRepositoryConnection(pSchema.getRepositoryConnection());

        setPschema(pSchema);
        setOperation(operation);
    }

    /**
     * Does not call this(), so the stateManager call is skipped here; the setParameters override
     * sets State to 0 instead before the parameters are applied.
     */
    public InternalInvokeRESTfulService(DwgSecurityManager securityToken, DwgConnectConnection pMasterRepoConn, DwgConnectConnection workRepository, String commandText) throws Exception {
        setSecurityToken(securityToken);
        setSecurityConnection(pMasterRepoConn);
        setRepositoryConnection(workRepository);
        // The appended space makes split(" ", 2) always return two elements: for "CMD -A=1" the
        // parameter text is "-A=1 ", and for a bare "CMD" it is "", not an
        // ArrayIndexOutOfBoundsException.
        setParameters(extractParametersLine((commandText + " ").split(" ", 2)[1]));
    }

    /**
     * Writes the inherited field directly rather than going through a tool property like the other
     * options.
     */
    private void setPschema(SnpPschema pSchema) {
        mPschema = pSchema;
    }

    /**
     * Resets the tool state before applying the given parameters.
     * 
     * @see    InvokeRESTfulService#setParameters(Vector)
     */
    @Override
    public void setParameters(Vector<String[]> pparams) throws Exception, InvalidArgumentException {
        // State is set to 0 before the parent applies the parameters, so the parameters are
        // applied from that reset state each time.
        this.State = 0;
        super.setParameters(pparams);
    }

    public InternalInvokeRESTfulService setContext(String context) {
        try {
            actionSetProperty("-CONTEXT", context);
        } catch (SnpsFunctionBaseException e) {
            // Only SnpsFunctionBaseException is wrapped in the setters; any other unchecked
            // exception from actionSetProperty passes through unchanged.
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getContext() {
        try {
            // Any exception here is wrapped, including a NullPointerException from toString() if
            // the property lookup returns null.
            return actionGetProperty("-CONTEXT").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setLSchema(String lSchema) {
        try {
            actionSetProperty("-LSCHEMA", lSchema);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getLSchema() {
        try {
            return actionGetProperty("-LSCHEMA").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The pre- and post-operation setters follow the same pattern as setOperation, each under its
     * own property name.
     */
    public InternalInvokeRESTfulService setPreOperation(String preOperation) {
        try {
            actionSetProperty("-PRE_OPERATION", preOperation);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getPreOperation() {
        try {
            return actionGetProperty("-PRE_OPERATION").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setPreOperationBody(String preOperationBody) {
        try {
            actionSetProperty("-PRE_OPERATION_BODY", preOperationBody);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getPreOperationBody() {
        try {
            return actionGetProperty("-PRE_OPERATION_BODY").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setOperation(String operation) {
        try {
            actionSetProperty("-OPERATION", operation);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getOperation() {
        try {
            return actionGetProperty("-OPERATION").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setPostOperation(String postOperation) {
        try {
            actionSetProperty("-POST_OPERATION", postOperation);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getPostOperation() {
        try {
            return actionGetProperty("-POST_OPERATION").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setPostOperationBody(String postOperationBody) {
        try {
            actionSetProperty("-POST_OPERATION_BODY", postOperationBody);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getPostOperationBody() {
        try {
            return actionGetProperty("-POST_OPERATION_BODY").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the inherited mRequestURI field as it stands; this class never assigns it.
     */
    public String getRequestUri() {
        return mRequestURI;
    }

    /**
     * The body file, the body text and the body stream are separate inputs: the first two are tool
     * properties, while the stream writes mRequestBody directly.
     */
    public InternalInvokeRESTfulService setRequestBodyFile(String requestBodyFile) {
        try {
            actionSetProperty("-REQUEST_BODY_FILE", requestBodyFile);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getRequestBodyFile() {
        try {
            return actionGetProperty("-REQUEST_BODY_FILE").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setRequestBodyText(String requestBodyText) {
        try {
            actionSetProperty("-REQUEST_BODY", requestBodyText);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getRequestBodyText() {
        try {
            return actionGetProperty("-REQUEST_BODY").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setRequestBodyStream(InputStream stream, String charSet) {
        // A null charset falls back to REQ_CHAR_SET, so the stream is decoded as UTF-8.
        if (charSet == null) {
            charSet = REQ_CHAR_SET;
        }
        try {
            // Reads the whole stream into memory as one string; IOUtils.toString leaves the stream
            // open, so the caller still owns and closes it.
            this.mRequestBody = IOUtils.toString(stream, charSet);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public InternalInvokeRESTfulService setRequestHDFSLSchema(String requestHDFSLSchema) {
        try {
            actionSetProperty("-REQUEST_HDFS_LSCHEMA", requestHDFSLSchema);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getRequestHDFSLSchema() {
        try {
            return actionGetProperty("-REQUEST_HDFS_LSCHEMA").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets one -HEADER.<name> property per value, in list order. For example, a header Accept with
     * values a and b gives two actionSetProperty calls, both named -HEADER.Accept.
     */
    public InternalInvokeRESTfulService setRequestHeaders(MultivaluedMap<String, String> pHeaderParams) {
        Set<Map.Entry<String, List<String>>> lHeadersSet = pHeaderParams.entrySet();
        for (Map.Entry<String, List<String>> lHeader : lHeadersSet) {
            String lHeaderName = lHeader.getKey();
            List<String> lHeaderValues = lHeader.getValue();

            for (String lHeaderValue : lHeaderValues) {
                try {
                    actionSetProperty("-HEADER." + lHeaderName, lHeaderValue);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return this;
    }

    /**
     * Same per-value loop as setRequestHeaders, under the -REQUEST_QUERY.<name> prefix; an empty
     * map sets nothing.
     */
    public InternalInvokeRESTfulService setRequestQueries(MultivaluedMap<String, String> pQueryParams) {
        Set<Map.Entry<String, List<String>>> lQueriesSet = pQueryParams.entrySet();
        for (Map.Entry<String, List<String>> lQuery : lQueriesSet) {
            String lQueryName = lQuery.getKey();
            List<String> lQueryValues = lQuery.getValue();

            for (String lQueryValue : lQueryValues) {
                try {
                    actionSetProperty("-REQUEST_QUERY." + lQueryName, lQueryValue);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return this;

    }

    /**
     * Takes the already encoded query string as given; nothing here merges it with the values set
     * by setRequestQueries.
     */
    public InternalInvokeRESTfulService setEncodedRequestQueryStr(String encodedReqQueryStr) {
        try {
            actionSetProperty("-ENCODED_REQUEST_QUERY_STRING", encodedReqQueryStr);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getEncodedRequestQueryStr() {
        try {
            return actionGetProperty("-ENCODED_REQUEST_QUERY_STRING").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each map entry becomes exactly one -REQUEST_TEMPLATE.<key> property holding the entry's
     * value.
     */
    public InternalInvokeRESTfulService setRequestTemplates(Map<String, String> pTemplateParams) {

        Set<Map.Entry<String, String>> lTemplateParams = pTemplateParams.entrySet();
        for (Map.Entry<String, String> lTemplateParam : lTemplateParams) {

            try {
                actionSetProperty("-REQUEST_TEMPLATE." + lTemplateParam.getKey(), lTemplateParam.getValue());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }
        return this;

    }

    public InternalInvokeRESTfulService setChunkSize(int chunkSize) {
        try {
            // Stored as text, so 512 is saved as "512"; getChunkSize parses it back.
            actionSetProperty("-CHUNK_SIZE", String.valueOf(chunkSize));
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public int getChunkSize() {
        try {
            // If the stored text is not a valid int, the NumberFormatException is wrapped in a
            // RuntimeException like any other failure.
            return Integer.parseInt(actionGetProperty("-CHUNK_SIZE").toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setChunkPrefix(String chunkPrefix) {
        try {
            actionSetProperty("-CHUNK_PREFIX", chunkPrefix);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getChunkPrefix() {
        try {
            return actionGetProperty("-CHUNK_PREFIX").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The resolver setters from here to setResponseDataContainerResolver only store their string
     * under a property name; what the string means is not checked here.
     */
    public InternalInvokeRESTfulService setNextRequestResolver(String nextRequestResolver) {
        try {
            actionSetProperty("-NEXT_REQUEST_RESOLVER", nextRequestResolver);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getNextRequestResolver() {
        try {
            return actionGetProperty("-NEXT_REQUEST_RESOLVER").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setTotalCountFieldResolver(String totalCountFieldResolver) {
        try {
            actionSetProperty("-TOTAL_COUNT_FIELD_RESOLVER", totalCountFieldResolver);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getTotalCountFieldResolver() {
        try {
            return actionGetProperty("-TOTAL_COUNT_FIELD_RESOLVER").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setResolverOverwriteClass(String resolverOverwriteClass) {
        try {
            actionSetProperty("-RESOLVER_OVERWRITE_CLASS", resolverOverwriteClass);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getResolverOverwriteClass() {
        try {
            return actionGetProperty("-RESOLVER_OVERWRITE_CLASS").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public InternalInvokeRESTfulService setResponseDataContainerResolver(String responseDataContainerResolver) {
        try {
            actionSetProperty("-RESPONSE_DATA_CONTAINER_RESOLVER", responseDataContainerResolver);
        } catch (SnpsFunctionBaseException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String getResponseDataContainerResolver() {
        try {
            return actionGetProperty("-RESPONSE_DATA_CONTAINER_RESOLVER").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A non-null list makes initializeRequestBodyParts skip the parent's own body-part setup;
     * passing null restores it.
     */
    public InternalInvokeRESTfulService setReqBodyPartDetails(List<RestReqBodyPart> reqBodydetails) {
        this.mRequestBodyParts = reqBodydetails;
        return this;
    }

    public List<RestReqBodyPart> getReqBodyPartDetails() {
        return this.mRequestBodyParts;
    }

    public InternalInvokeRESTfulService setResponseStream(OutputStream stream) {
        // The CloseShieldOutputStream wrapper stops the tool from closing the caller's stream when
        // it closes its response output, so the caller still owns and closes the original stream.
        mResponseFileOutputStream = new CloseShieldOutputStream(stream);
        return this;
    }

    /**
     * Returns the inherited mResponse field, which this class never assigns itself.
     */
    public Response getRestResponse() {
        return mResponse;
    }

    public InternalInvokeRESTfulService setTraceStream(OutputStream stream) {
        // Wrapped the same way as the response stream, so the tool cannot close the caller's trace
        // stream.
        mTraceFileOutputStream = new CloseShieldOutputStream(stream);
        return this;
    }

    @Override
    protected void initializeResponseFileStream() throws SnpsRSInvocationException {
        // The parent's response file stream is created only when no stream was supplied.
        // setResponseStream must therefore be called before this hook runs, or the supplied stream
        // is not used.
        if (null == this.mResponseFileOutputStream) {
            super.initializeResponseFileStream();
        }
    }

    @Override
    protected void initializeTraceFileStream() throws SnpsRSInvocationException {
        // Same rule as the response stream: a trace stream from setTraceStream takes the place of
        // the parent's trace file stream.
        if (null == this.mTraceFileOutputStream) {
            super.initializeTraceFileStream();
        }
    }

    @Override
    protected void initializeRequestBodyParts() {
        // Body parts from setReqBodyPartDetails are kept as given; only a null list falls back to
        // the parent's initialization.
        if (null == this.mRequestBodyParts)
            super.initializeRequestBodyParts();
    }

}
