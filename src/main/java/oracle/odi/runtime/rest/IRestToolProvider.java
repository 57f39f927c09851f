/*
 * Shared contract of the REST tool. It fixes the dash-prefixed tool parameter names and the
 * "odi."-prefixed runtime template keys. Its methods supply parameter values, the runtime template
 * map and chunk files, and run a page-token check on a request. isValidRuntimeTemplate is its only
 * defined behaviour, testing a key against RUNTIME_TEMPLATE_KEYS.
 */
package oracle.odi.runtime.rest;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public interface IRestToolProvider {

    /**
     * Names include the leading dash; FileChunkUtil quotes PARAM_REQUEST_BODY_FILE when a
     * request-body path does not exist.
     */
    public static final String PARAM_CONTEXT = "-CONTEXT";
    public static final String PARAM_LSCHEMA = "-LSCHEMA";
    public static final String PARAM_OPERATION = "-OPERATION";
    public static final String PARAM_REQUEST_BODY_FILE = "-REQUEST_BODY_FILE";
    public static final String PARAM_REQUEST_BODY = "-REQUEST_BODY";
    public static final String PARAM_REQUEST_HDFS_LSCHEMA = "-REQUEST_HDFS_LSCHEMA";
    public static final String PARAM_HEADER = "-HEADER";
    public static final String PARAM_HEADER_IGNORE_DEFAULT = "-HEADER_IGNORE_DEFAULT";
    public static final String PARAM_REQUEST_BODY_PART_NAME = "-REQUEST_BODY_PART_NAME";
    public static final String PARAM_REQUEST_BODY_PART_VALUE = "-REQUEST_BODY_PART_VALUE";
    public static final String PARAM_REQUEST_BODY_PART_CONTENT_TYPE = "-REQUEST_BODY_PART_CONTENT_TYPE";
    public static final String PARAM_REQUEST_QUERY = "-REQUEST_QUERY";
    public static final String PARAM_REQUEST_QUERY_IGNORE_DEFAULT = "-REQUEST_QUERY_IGNORE_DEFAULT";
    public static final String PARAM_ENCODED_REQUEST_QUERY_STRING = "-ENCODED_REQUEST_QUERY_STRING";
    public static final String PARAM_REQUEST_TEMPLATE = "-REQUEST_TEMPLATE";
    public static final String PARAM_REQUEST_TEMPLATE_IGNORE_DEFAULT = "-REQUEST_TEMPLATE_IGNORE_DEFAULT";
    public static final String PARAM_RESPONSE_FILE = "-RESPONSE_FILE";
    public static final String PARAM_RESPONSE_HDFS_LSCHEMA = "-RESPONSE_HDFS_LSCHEMA";
    public static final String PARAM_APPEND_RESPONSE = "-APPEND_RESPONSE";
    public static final String PARAM_RESPONSE_FILE_CHARSET = "-RESPONSE_FILE_CHARSET";
    public static final String PARAM_TIMEOUT = "-TIMEOUT";
    public static final String PARAM_RETRY_COUNT = "-RETRY_COUNT";
    public static final String PARAM_RETRY_INTERVAL = "-RETRY_INTERVAL";
    public static final String PARAM_FAILURE_STATUS_CODES = "-FAILURE_STATUS_CODES";
    public static final String PARAM_TRACE_FILE = "-TRACE_FILE";
    public static final String PARAM_APPEND_TRACE = "-APPEND_TRACE";
    public static final String PARAM_NEXT_REQUEST_RESOLVER = "-NEXT_REQUEST_RESOLVER";
    public static final String PARAM_TOTAL_COUNT_FIELD_RESOLVER = "-TOTAL_COUNT_FIELD_RESOLVER";
    public static final String PARAM_RESOLVER_OVERWRITE_CLASS = "-RESOLVER_OVERWRITE_CLASS";
    public static final String PARAM_RESPONSE_DATA_CONTAINER_RESOLVER = "-RESPONSE_DATA_CONTAINER_RESOLVER";
    public static final String PARAM_CHUNK_SIZE = "-CHUNK_SIZE";
    public static final String PARAM_CHUNK_PREFIX = "-CHUNK_PREFIX";
    public static final String PARAM_PRE_OPERATION = "-PRE_OPERATION";
    public static final String PARAM_PRE_OPERATION_BODY = "-PRE_OPERATION_BODY";
    public static final String PARAM_POST_OPERATION = "-POST_OPERATION";
    public static final String PARAM_POST_OPERATION_BODY = "-POST_OPERATION_BODY";

    /**
     * Each runtime template key below starts with this prefix, e.g. RUNTIME_TEMPLATE_CHUNK_INDEX
     * is odi.CHUNK_INDEX.
     */
    public static final String ODI_RUNTIME_TEMPLATE_PREFIX = "odi.";
    public static final String RUNTIME_TEMPLATE_CHUNK_INDEX = ODI_RUNTIME_TEMPLATE_PREFIX + "CHUNK_INDEX";
    public static final String RUNTIME_TEMPLATE_CHUNK_NAME = ODI_RUNTIME_TEMPLATE_PREFIX + "CHUNK_NAME";
    public static final String RUNTIME_TEMPLATE_CHUNK_PATH = ODI_RUNTIME_TEMPLATE_PREFIX + "CHUNK_PATH";
    public static final String RUNTIME_TEMPLATE_CHUNK_PREFIX = ODI_RUNTIME_TEMPLATE_PREFIX + "CHUNK_PREFIX";
    public static final String RUNTIME_TEMPLATE_CHUNK_SIZE = ODI_RUNTIME_TEMPLATE_PREFIX + "CHUNK_SIZE";
    public static final String RUNTIME_TEMPLATE_OPERATION_URL_OVERRIDE = ODI_RUNTIME_TEMPLATE_PREFIX + "OPERATION_URL_OVERRIDE";
    public static final String RUNTIME_TEMPLATE_PAGE_TOKEN = ODI_RUNTIME_TEMPLATE_PREFIX + "PAGE_TOKEN";
    public static final String RUNTIME_TEMPLATE_TOTAL_CHUNK_SIZE = ODI_RUNTIME_TEMPLATE_PREFIX + "TOTAL_CHUNK_SIZE";
    public static final String RUNTIME_TEMPLATE_UPLOAD_ID= ODI_RUNTIME_TEMPLATE_PREFIX + "UPLOAD_ID";
    
    /**
     * As an interface field this is public, static and final, and the set is unmodifiable, so
     * add() throws UnsupportedOperationException. A new RUNTIME_TEMPLATE_ constant passes
     * isValidRuntimeTemplate only if it is also listed here.
     */
    static final Set<String> RUNTIME_TEMPLATE_KEYS =
            Collections.unmodifiableSet( new HashSet<>(Arrays.asList(RUNTIME_TEMPLATE_CHUNK_INDEX,
                    RUNTIME_TEMPLATE_CHUNK_NAME,
                    RUNTIME_TEMPLATE_CHUNK_PATH,
                    RUNTIME_TEMPLATE_CHUNK_PREFIX,
                    RUNTIME_TEMPLATE_CHUNK_SIZE,
                    RUNTIME_TEMPLATE_OPERATION_URL_OVERRIDE,
                    RUNTIME_TEMPLATE_PAGE_TOKEN,
                    RUNTIME_TEMPLATE_TOTAL_CHUNK_SIZE,
                    RUNTIME_TEMPLATE_UPLOAD_ID)));

    /**
     * Declared to throw Exception, so every caller must handle checked failures while reading a
     * parameter.
     */
    public Object getToolParameterValue(String parameterName) throws Exception;

    public Map<String, Object> getRuntimeTemplates();

    public File[] getChunkFiles();

    /**
     * The match is exact and case-sensitive: odi.CHUNK_INDEX is valid, while odi.chunk_index and
     * CHUNK_INDEX are not. A null key returns false.
     */
    default boolean isValidRuntimeTemplate(String runtimeTemplateKey) {
        return RUNTIME_TEMPLATE_KEYS.contains(runtimeTemplateKey);
    }

    /**
     * Receives the request about to be sent and can reject it with
     * InvokeRESTfulServicePaginationException or an unchecked exception.
     */
    public void checkPageTokenConsumptionPossibility(IOdiToolRestRequest request) throws InvokeRESTfulServicePaginationException;
}
