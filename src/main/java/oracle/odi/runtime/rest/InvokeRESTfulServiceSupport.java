/*
 * Helpers the REST tool calls around each HTTP exchange. Before a request, they build the request
 * path from base, schema and operation URIs, fill {name} placeholders, turn query maps into an
 * encoded query string, and build Jersey multipart entities from text, file, HDFS or stream parts.
 * After each response, they pull a single value by JSONPath or XPath, chosen by whether the
 * expression starts with '$', or append the selected data of each page to one shared output.
 * writeExtractedResponse returns whether it closed the wrapping array or root tags, and
 * closeGracefully takes that flag to finish the wrapper before closing the output.
 */
package oracle.odi.runtime.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ParseContext;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.spi.json.GsonJsonProvider;
import com.jayway.jsonpath.spi.mapper.GsonMappingProvider;
import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.hdfs.client.api.IOdiHDFSClient;

import org.apache.commons.lang.StringUtils;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Static helpers for the REST tool: JSONPath/XPath extraction, paged response writing, query and
 * URL assembly, and multipart body creation. The static XPath and JSONPath parsers are shared by
 * every caller without locking; the shared transformer is only used while holding its lock.
 */
public class InvokeRESTfulServiceSupport {

	/**
	 * Xml document builder
	 */
	private static DocumentBuilder sDocumentBuilder = null;

	/**
	 * XPath object to process incoming xml
	 */
	private static XPath sXpath = null;

	/**
	 * Shared serializer for DOM nodes, set to omit the XML declaration and indentation;
	 * write(Object, Node) holds its lock while using it because a Transformer instance is not
	 * meant for concurrent use.
	 */
	private static Transformer sXform = null;

	/**
	 * ParseContext to process incoming json
	 */
	private static ParseContext sJsonPathParser = null;

	/**
	 * Body-part content type meaning the part's value is sent as plain form text instead of being
	 * read as a file or stream.
	 */
	private static final String CONTENT_TYPE_NONE = "none";

	/**
	 * Separator that appendURI keeps to exactly one occurrence at each join of path pieces.
	 */
	private static final String URL_PATH_SEPARATOR = "/";
	
	/**
	 * A file path with this prefix is copied out of HDFS by getFile when an HDFS client is
	 * supplied.
	 */
	private static final String HDFS_URL_PREFIX = "hdfs:";

	static {
		// A failure here is only logged, so every field assigned after the failing step stays null
		// and the first later call using it throws NullPointerException.
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			sDocumentBuilder = documentBuilderFactory .newDocumentBuilder();

			sXpath = XPathFactory.newInstance().newXPath();
			// The Gson providers make JSONPath results come back as Gson elements such as
			// JsonArray or JsonPrimitive, which is what extractValue checks for.
			sJsonPathParser = JsonPath.using(Configuration.builder().jsonProvider(new GsonJsonProvider()).mappingProvider(new GsonMappingProvider()).build());

			sXform = TransformerFactory.newInstance().newTransformer();
			sXform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			sXform.setOutputProperty(OutputKeys.INDENT, "no");
		} catch(Exception e) {
			AgentLogger.severe(e, "REST tool support class initialization failed");
		}
	}

	/**
	 * Parses the whole stream before reading the path; under the default configuration a path that
	 * is absent throws PathNotFoundException, which getPathValue catches.
	 */
	public static Object resolveJSONPath(InputStream jsonInputStream, String jsonPathExpression) {
		return sJsonPathParser.parse(jsonInputStream).read(jsonPathExpression);
	}

	/**
	 * A fresh secure-processing parser is built per call and the expression is compiled against
	 * the shared XPath; returnType picks the result kind, e.g. XPathConstants.STRING yields the
	 * text of the first matched node.
	 */
	public static Object resolveXpath(InputStream xmlInputStream, String xpathExpression, QName returnType) throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Document doc = documentBuilderFactory
				.newDocumentBuilder()
				.parse(xmlInputStream);

		return sXpath.compile(xpathExpression)
				.evaluate(doc, returnType);
	}

	/**
	 * Checks if the expression is a JSONPath expression (starts with '$').
	 */
	public static boolean isJSONPathExpression(String expression) {
		return (expression.trim().startsWith("$"));
	}

	/**
	 * Checks if the expression is an XPath expression (no leading '$' and contains '/').
	 */
	public static boolean isXpathExpression(String expression) {
		// An expression such as "items", with neither '$' nor '/', is neither kind;
		// writeExtractedResponse and getPathValue still send every expression not starting with
		// '$' down the XPath branch.
		return (!expression.trim().startsWith("$") && expression.trim().contains("/"));
	}

	/**
	 * For a JSONPath resolved, the output type is extracted, cast and string.
	 * @param result - type Object
	 * @return String - value of the primitive type or array JsonElement
	 * @throws Exception
	 */
	public static String extractValue(Object result) throws Exception {
		// For an array only the first element is returned, e.g. ["a","b"] gives "a", and an empty
		// array makes get(0) throw; any other result, such as a JsonObject, yields null.
		if (result instanceof JsonArray) {
			// JsonArray resolves between tags - [ ], and thus targeting - $.some_unscoped.her_path
			JsonArray jsonArray = (JsonArray) result;
			return jsonArray.get(0).getAsString();
		} else if (result instanceof JsonPrimitive) {
			// JsonPrimitive resolves string values once array is targeted, e.g $.some_scoped[0].her_path
			JsonPrimitive jsonPrimitive = (JsonPrimitive) result;
			return jsonPrimitive.getAsString();
		} 
		return null;
	}


	/**
	 * Splits on '&' and then on '=', URL-decoding both sides; e.g. "a=1&a=2&b" gives a=[1,2] and
	 * b=[""]. Only the text between the first and second '=' is kept as the value.
	 */
	public static MultivaluedMap<String, Object> queryStringToMap(String query, String charEncoding) throws UnsupportedEncodingException {
		MultivaluedMap<String, Object> params = new MultivaluedHashMap<>();
		String[] queryStrings = query.split("&");
		for (String param : queryStrings) {
			String[] pair = param.split("=");
			String key = URLDecoder.decode(pair[0], charEncoding);
			String value = "";
			if (pair.length > 1) {
				value = URLDecoder.decode(pair[1], charEncoding);
			}
			// Drops segments that are empty with no '=': an empty query or the middle of "a&&b"
			// adds nothing, while "=x" is kept under the key "".
			if (!"".equals(key) || pair.length != 1) {
				@SuppressWarnings("unchecked")
				List<Object> values = params.get(key);
				if (values == null) {
					values = new ArrayList<>();
					params.put(key, values);
				}
				values.add(value);
			}
		}
		return params;
	}

	public static boolean isValidHttpURL(String string) {
		if (!SnpsStringTools.isEmpty(string) && (string.toLowerCase().startsWith("http") || string.toLowerCase().startsWith("https"))) {
			return true;
		}
		return false;
	}

	/**
	 * Drops the first character, expected to be the leading '/', and opens one tag per step:
	 * "/root/items/item" gives "<root><items><item>".
	 */
	public static String createRootStartTag(String xpath) {
		StringBuilder tagString = new StringBuilder();
		String[] elements = xpath.trim().substring(1).split("/");
		for (int i = 0; i < elements.length; i++) {
			tagString.append("<").append(elements[i]).append(">");
		}
		return tagString.toString();
	}

	/**
	 * Closes the same steps in reverse order, so "/root/items/item" gives
	 * "</item></items></root>", matching what createRootStartTag opened.
	 */
	public static String createRootEndTag(String xpath) {
		StringBuilder tagString = new StringBuilder();
		String[] elements = xpath.trim().substring(1).split("/");
		System.out.println(elements.length - 1);
		for (int i = elements.length - 1; i >= 0; i--) {
			tagString.append("</").append(elements[i]).append(">");
		}		
		return tagString.toString();
	}    

	/**
	 * Called once per page on the same output: the first page opens the wrapper, later pages add
	 * to it, and the last page closes it. Returns true only when this call wrote the closing part,
	 * which the caller passes on to closeGracefully.
	 */
	@SuppressWarnings("unchecked")
	public static boolean writeExtractedResponse(InputStream inputStream, String expression, Object output, boolean isFirstResponse, boolean isLastResponse) throws Exception {
		boolean responseProperlyEnded = false;
		if (isJSONPathExpression(expression)) {
			if (isFirstResponse) {
				// Example: pages selecting [1,2] and then [3], with the last flag on the second,
				// write "[", "1,2", ",", "3", "]" for "[1,2,3]".
				write(output, '[');
				responseProperlyEnded = false; // Reset flag to re-verify ending for last response/page
			} else {
				write(output, ','); 
			}

			// toString gives the JSON text of the Gson result; removeStart and removeEnd each
			// strip one bracket only when present, so a selected object is written whole.
			String json = sJsonPathParser.parse(inputStream).read(expression).toString();
			json = StringUtils.removeStart(json, "["); // To remove leading bracket
			json = StringUtils.removeEnd(json, "]"); // To remove trailing bracket
			write(output, json);

			if (isLastResponse) {
				write(output, ']');
				responseProperlyEnded = true;
			}
		} else {
			// Pages need no separator here; the opening tags come from the expression's steps, and
			// each page contributes the children of the node the expression selects.
			if (isFirstResponse) {
				write(output, InvokeRESTfulServiceSupport.createRootStartTag(expression));
				responseProperlyEnded = false;
			}
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Document doc = documentBuilderFactory.newDocumentBuilder().parse(inputStream);
			Node node = (Node)XPathFactory.newInstance().newXPath().compile(expression).evaluate(doc, XPathConstants.NODE);
			write(output, node);

			if (isLastResponse) {
				write(output, InvokeRESTfulServiceSupport.createRootEndTag(expression));
				responseProperlyEnded = true;
			}
		}
		return responseProperlyEnded;
	}

	/**
	 * Each child of the node is transformed separately into the same stream or writer, all under
	 * the transformer's lock so concurrent page writers neither interleave nor share its state.
	 */
	private static void write(Object output, Node node) throws Exception {
		// [Hack] Exclusion of searchRoot itself, because of createRootTagEnd
		synchronized (sXform) {
		for( int i = 0; i <= node.getChildNodes().getLength(); i++) {
			if (output instanceof OutputStream) {
				sXform.transform(new DOMSource(node.getChildNodes().item(i)),
						new StreamResult((OutputStream)output));
			}
			else {
				sXform.transform(new DOMSource(node.getChildNodes().item(i)),
						new StreamResult((Writer)output));
			}
		}  
		}
	}

	/**
	 * OutputStream.write(int) writes only the low byte of the char, which holds the whole value
	 * for the ASCII '[', ',' and ']' passed here.
	 */
	private static void write(Object output, char ch) throws Exception {
		if (output instanceof OutputStream) {
			((OutputStream)output).write(ch);
		} else {
			((Writer)output).write(ch);
		}
	}

	/**
	 * getBytes() encodes with the platform default charset, while a Writer encodes with its own
	 * setting.
	 */
	private static void write(Object output, String content) throws Exception {
		if (output instanceof OutputStream) {
			((OutputStream)output).write(content.getBytes());
		} else {
			((Writer)output).write(content);
		}
	}

	/**
	 * gets the value corresponding to the path specified in the expression from an input
	 * if its not null
	 * */
	public static String getPathValue(InputStream inputData, String expression) throws Exception {
		// A JSONPath that is not found returns null, which callers can treat as no further page;
		// found results go through extractValue. The XPath branch converts to string, so a missing
		// node gives "" rather than null.
		if (isJSONPathExpression(expression)) {
			try {
				Object result = InvokeRESTfulServiceSupport.resolveJSONPath(inputData, expression);
				return InvokeRESTfulServiceSupport.extractValue(result);
			} catch (PathNotFoundException pathNotFoundException) {
				AgentLogger.fine("JSONPAth not found in the JSON response. It may be the last page");
				return null;
			}
		} else {
			return (String) InvokeRESTfulServiceSupport.resolveXpath(inputData, expression, XPathConstants.STRING);
		}
	}

	/**
	 * Unlike getPathValue, nothing is caught here: a missing JSONPath throws
	 * PathNotFoundException, and a null from extractValue, a non-numeric text or an empty XPath
	 * string makes parseLong throw NumberFormatException.
	 */
	public static long getPathLongValue(InputStream responseData, String expression) throws Exception {
		if (isJSONPathExpression(expression)) {
			Object result = InvokeRESTfulServiceSupport.resolveJSONPath(responseData, expression);
			return Long.parseLong(InvokeRESTfulServiceSupport.extractValue(result));
		} else {
			return Long.parseLong(InvokeRESTfulServiceSupport.resolveXpath(responseData, expression, XPathConstants.STRING).toString());
		}
	}

	/**
	 * Closes a stream and if the last successful response didn't complete a 
	 * data stream, writes the required tags to make the data stream properly ended.  
	 * @param responseProperlyEnded - Indicates if the last response properly ended a data stream
	 * @throws IOException
	 */
	public static void closeGracefully(Object output, String responseDataContainerResolver, boolean responseProperlyEnded) throws IOException {
		// When the last page did not close the wrapper, appends ']' for JSONPath or the end tags
		// for XPath, e.g. "/a/b" adds "</b></a>"; the finally block closes the output even if that
		// write throws. The output must be an OutputStream or a Writer.
		boolean isOutputAByteStream = (output instanceof OutputStream);
		try {
			if (!responseProperlyEnded) {
				if (isJSONPathExpression(responseDataContainerResolver)) {
					if (isOutputAByteStream) {
						((OutputStream)output).write(']');
					} else {
						((Writer)output).write(']');
					}
				} else {
					if (isOutputAByteStream) {
						((OutputStream)output).write(InvokeRESTfulServiceSupport.createRootEndTag(responseDataContainerResolver).getBytes());
					} else {
						((Writer)output).write(InvokeRESTfulServiceSupport.createRootEndTag(responseDataContainerResolver));
					}
				}
			}
		} finally {
			((Closeable)output).close();
		}
	}
	
	/**
	 * Each entry gets a new list of strings with {name} placeholders filled; values without '{'
	 * are copied as text and null stays null. With templates {id=7}, "item-{id}" becomes "item-7".
	 */
	public static void resolveTemplates(MultivaluedMap<String, Object> input, Map<String, Object> templates) {
		for (Map.Entry<String, List<Object>> entry : input.entrySet()) {
			List<Object> values = new ArrayList<Object>();
			for (Object val : entry.getValue()) {
				String value = val == null ? null : val.toString();
				if (SnpsStringTools.hasText(value) && value.indexOf('{') != -1) {
					value = InvokeRESTfulServiceSupport.resolveTemplate(value, templates);
				}
				values.add(value);
			}
			// Writing through the entry replaces the list inside the caller's map in place.
			entry.setValue(values);
		}
	}
	
	/**
	 * Joins the path and the encoded query map with the right separator: "/x" gets "?", "/x?a=1"
	 * gets "&", and "/x?" or "/x?a=1&" get none; e.g. path "/x?a=1" with queries b=2 gives
	 * "/x?a=1&b=2".
	 */
	public static String constructRestUrl(OdiToolRestRequest restRequest) throws Exception {

		// REST URL construction
		// Construct the complete REST URL from base URI, resource URI and additional query string params
		StringBuilder requestURI = new StringBuilder(restRequest.getRequestPath());

		// Add URL parameters specified in restRequest.getRequestQueries()
		if ((restRequest.getRequestQueries() != null) && !restRequest.getRequestQueries().isEmpty()) {
			if (!restRequest.getRequestPath().contains("?")) {
				requestURI.append("?");
			} else if (!restRequest.getRequestPath().endsWith("?") && !restRequest.getRequestPath().endsWith("&")) {
				requestURI.append("&");
			}
			requestURI.append(queryMapToString(restRequest.getRequestQueries()));
		}

		return requestURI.toString();
	}
	
	/**
	 * Emits key=value& for every value and cuts the final '&'; the map needs at least one value,
	 * or substring(0, -1) throws. Keys and values wrapped in braces stay unencoded so placeholders
	 * survive, while the rest are UTF-8 form-encoded, so a space becomes '+'.
	 */
	private static String queryMapToString(MultivaluedMap<String, Object> mQueryParamMap) throws Exception {
		StringBuilder requestQueryString = new StringBuilder();
		for (Map.Entry<String, List<Object>> requestQuery : mQueryParamMap.entrySet()) {
			// Resolved template not encoded
			String key = requestQuery.getKey().startsWith("{") && requestQuery.getKey().endsWith("}") ? requestQuery.getKey() : encode(requestQuery.getKey());
			for (Object value : requestQuery.getValue()) {
				// Dynamic template not encoded
				requestQueryString.append(key).append("=")
				.append((value.toString().startsWith("{") && value.toString().endsWith("}")) ? value.toString() : encode(value.toString()))
				.append("&");
			}
		}

		return requestQueryString.substring(0, requestQueryString.length() - 1).toString();
	}

	/**
	 * @param string String to be URL encoded
	 * @return Encoded string as per UTF8
	 * @throws UnsupportedEncodingException unsupported UTF8 charset exception
	 */
	private static String encode(String string) throws Exception {
		return URLEncoder.encode(string, StandardCharsets.UTF_8.name());
	}
	
	/**
	 * Fills {name} placeholders in the URI from the map through the JAX-RS UriBuilder and returns
	 * the builder's text form.
	 */
	public static String resolveTemplatesInURI(String resourceURI, Map<String, Object> templates) throws Exception {
		UriBuilder uriBuilder = UriBuilder.fromUri(resourceURI);
		uriBuilder.resolveTemplates(templates);
		return uriBuilder.toString();
	}
	
	/**
	 * Returns the longest start shared by all file names, e.g. part_001.csv and part_002.csv give
	 * "part_00"; a single file gives its whole name, and the array must not be empty.
	 */
	public static String identifyChunkPrefix(File[] files) {
		int matchIndex = recursiveChecker(0, files);
		return files[0].getName().substring(0, matchIndex);
	}

	/**
	 * Each call tests one index across all names and stops at the first name that is too short or
	 * that differs from the first name there, so the recursion depth equals the prefix length.
	 */
	private static int recursiveChecker(int strIndex, File[] list) {
		for (File file : list) {
			if(strIndex >= file.getName().length()) {
				return strIndex;
			}
			if(list[0].getName().charAt(strIndex)!=file.getName().charAt(strIndex)) {
				return strIndex;
			}
		}
		return recursiveChecker(strIndex +1, list);
	}
	
	/**
	 * A form-data request turns each part into a named form field, and any other type builds
	 * unnamed parts in a plain MultiPart. In both, a part typed "none" carries its value as text,
	 * a typed part sends its file or stream under the base media type, and an untyped part is sent
	 * as text/plain. Any failure is logged and rethrown as SnpsRSInvocationException.
	 */
	public static Entity createMultiPartEntity(String requestContentType, List<RestReqBodyPart> requestBodyParts, IOdiHDFSClient hdfsClient, String tempDir) throws SnpsRSInvocationException {
		Entity entity = null;
		MultiPart multiPart = null;
		
		try {
			// A contains test, so "multipart/form-data; boundary=x" also takes the form branch.
			if (requestContentType.contains("multipart/form-data")) {
				multiPart = new FormDataMultiPart();
				
				for (RestReqBodyPart requestBodyPart : requestBodyParts) {			
					BodyPart bodyPart = null;
					
					if (CONTENT_TYPE_NONE.equalsIgnoreCase(requestBodyPart.getBodyPartContentType())) {
						if (SnpsStringTools.isEmpty(requestBodyPart.getBodyPartValue())) {
							throw new SnpsRSInvocationException(SnpsFunctionBaseRepositoryConnected.buildErrorMessage("SnpsInvokeRESTfulService.NoBodyPartValue"));
						}
						bodyPart = new FormDataBodyPart(requestBodyPart.getBodyPartName(), requestBodyPart.getBodyPartValue());
					} else if (SnpsStringTools.hasText(requestBodyPart.getBodyPartContentType()) ) {
						// Parameters after ';' are dropped from the part type, e.g. "text/csv;
						// charset=UTF-8" becomes text/csv.
						bodyPart = new FormDataBodyPart(
								requestBodyPart.getBodyPartName(),
								getRequestBodyPartData(requestBodyPart, hdfsClient, tempDir),
								MediaType.valueOf(requestBodyPart.getBodyPartContentType().split(";")[0].trim()));
					} else {
						// Assume text/plain
						bodyPart = new FormDataBodyPart(
								requestBodyPart.getBodyPartName(),
								getRequestBodyPartData(requestBodyPart, hdfsClient, tempDir),
								MediaType.TEXT_PLAIN_TYPE);
					}
					multiPart.bodyPart(bodyPart);
				}
				
				// The entity keeps the full request content type, parameters included.
				entity = Entity.entity(multiPart, requestContentType);
			} else {
				multiPart = new MultiPart();
				for (RestReqBodyPart requestBodyPart : requestBodyParts) {			
					BodyPart bodyPart = null;
					
					if (CONTENT_TYPE_NONE.equalsIgnoreCase(requestBodyPart.getBodyPartContentType())) {
						if (SnpsStringTools.isEmpty(requestBodyPart.getBodyPartValue())) {
							throw new SnpsRSInvocationException(SnpsFunctionBaseRepositoryConnected.buildErrorMessage("SnpsInvokeRESTfulService.NoBodyPartValue"));
						}
						bodyPart = new BodyPart();
						bodyPart.setEntity(requestBodyPart.getBodyPartValue());
					} else {
						MediaType mediaType = SnpsStringTools.hasText(requestBodyPart.getBodyPartContentType()) ?
								MediaType.valueOf(requestBodyPart.getBodyPartContentType().split(";")[0].trim()) : MediaType.TEXT_PLAIN_TYPE; // Assume text/plain
								bodyPart = new BodyPart(getRequestBodyPartData(requestBodyPart, hdfsClient, tempDir), mediaType);
					}

					multiPart.bodyPart(bodyPart);
				}
				entity = Entity.entity(multiPart, requestContentType);
			}				 
		} catch (Exception e) {
			AgentLogger.log(Level.SEVERE, "Multipart body part creation failed", e);
			throw new SnpsRSInvocationException(SnpsFunctionBaseRepositoryConnected.buildErrorMessage("SnpsInvokeRESTfulService.MultiPartBodyCreationFailed"), e);
		} finally {
			try {
				// The multipart is closed in finally on success as well, after the entity has been
				// built around it.
				multiPart.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return entity;
	}
	
	public static File getFile(String inputFilePath, IOdiHDFSClient hdfsClient, String tempDir) throws Exception {
		String fileName = null;
		//if hdfs client is not null and file is on hdfs
		if(hdfsClient != null && inputFilePath.startsWith(HDFS_URL_PREFIX)) {
			try {
				//copying file from hdfs to tempDir and updating the inputFilePath
				fileName = tempDir + File.separator + inputFilePath.substring(inputFilePath.lastIndexOf("/") + 1);
				hdfsClient.get(inputFilePath, fileName);
			} catch (Exception e) {
				AgentLogger.log(Level.SEVERE, "Unable to copy multipart body file from hdfs", e);
				throw new SnpsRSInvocationException(SnpsFunctionBaseRepositoryConnected.buildErrorMessage("SnpsInvokeRESTfulService.BodyPartFileReadError", inputFilePath), e);
			}
		} else {
			fileName = inputFilePath;
		}
		return new File(fileName);
	}

	/**
	 * Each key is put between escaped braces as a regex, and quoteReplacement keeps '$' and '\' in
	 * values literal; e.g. key odi.CHUNK_INDEX with value 3 turns "{odi.CHUNK_INDEX}" into "3". A
	 * null map returns the value unchanged.
	 */
	public static String resolveTemplate(String value, Map<String, Object> templates) {
		if (templates != null) {
			for (Map.Entry<String, Object> template : templates.entrySet()) {
				value = value.replaceAll("\\{" + template.getKey().toString() + "\\}", Matcher.quoteReplacement(template.getValue().toString()));
			}
		}

		return value;
	}
	
	/**
	 * Stores the index, name, absolute path and byte length of the chunk at chunkIndex as strings
	 * under odi.CHUNK_* keys for later placeholder filling; File.length gives 0 for a file that
	 * does not exist.
	 */
	public static void setChunkRelatedRuntimeTemplates(Map<String, Object> runtimeTemplateMap, File[] chunkFiles, int chunkIndex) {
		runtimeTemplateMap.put("odi.CHUNK_INDEX", String.valueOf(chunkIndex));
		runtimeTemplateMap.put("odi.CHUNK_NAME", chunkFiles[chunkIndex].getName());
		runtimeTemplateMap.put("odi.CHUNK_PATH", chunkFiles[chunkIndex].getAbsolutePath());
		runtimeTemplateMap.put("odi.CHUNK_SIZE", String.valueOf(chunkFiles[chunkIndex].length()));
	}
	
	/**
	 * Return request path after suitable concatenation (Handles forward slash cases as well)
	 * @param baseURI REST Base URI
	 * @param physicalSchemaURI REST physical schema URI
	 * @param operationURI Operation URI
	 * @return REST Request path a.k.a resource URI 
	 */
	public static String constructRequestPath(String baseURI, String physicalSchemaURI, String operationURI) throws Exception {
		StringBuilder requestPath = new StringBuilder(baseURI != null ? baseURI.trim() : "");
		physicalSchemaURI = SnpsStringTools.replaceNVL(physicalSchemaURI).trim();

		// If REST Service parameter Operation has text, its used to construct the request path
		// Otherwise only the physical schema URI is used
		if (SnpsStringTools.hasText(operationURI)) {
			if(operationURI.startsWith(URL_PATH_SEPARATOR)) {
				appendURI(requestPath, operationURI);
			} else {
				appendURI(requestPath, physicalSchemaURI);
				appendURI(requestPath, operationURI);
			}
		} else {
			appendURI(requestPath, physicalSchemaURI);
		}
		
		return requestPath.toString();
	}
	
	/**
	 * Appends to the first argument, handling forward slash scenarios
	 */
	private static void appendURI(StringBuilder uriPath, String uriAppender) {
		// Keeps exactly one '/' at the join: one is added when neither side has it, one is dropped
		// when both do, and otherwise the text is appended as is. An empty appender still adds '/'
		// to a path not ending in one.
		if(!(uriPath.toString().endsWith(URL_PATH_SEPARATOR)) && !(uriAppender.startsWith(URL_PATH_SEPARATOR))){
			uriPath.append(URL_PATH_SEPARATOR).append(uriAppender);
		} else if (uriPath.toString().endsWith(URL_PATH_SEPARATOR) && uriAppender.startsWith(URL_PATH_SEPARATOR)){
			uriPath.append(uriAppender.substring(1));
		} else {
			uriPath.append(uriAppender);
		}
	}
	
	/*
	 * Utility method to return attachment file or text end point
	 */
	private static Object getRequestBodyPartData(RestReqBodyPart restReqBodyPart, IOdiHDFSClient hdfsClient, String tempDir) throws Exception {
		// A stream set on the part wins over its value; otherwise the value is taken as a local or
		// HDFS file path through getFile. Having neither raises the NoBodyPartBody error.
		Object bodyPartData = null;
		
		if (SnpsStringTools.isEmpty(restReqBodyPart.getBodyPartValue()) && restReqBodyPart.getBodyPartInputStream() == null) {
			throw new SnpsRSInvocationException(SnpsFunctionBaseRepositoryConnected.buildErrorMessage("SnpsInvokeRESTfulService.NoBodyPartBody"));
		}
		
		if (restReqBodyPart.getBodyPartInputStream() != null) {
			bodyPartData = restReqBodyPart.getBodyPartInputStream();
		} else {
			bodyPartData = getFile(restReqBodyPart.getBodyPartValue(), hdfsClient, tempDir);
		}
		
		
		return bodyPartData;
	}

	/**
	 * Entries look like "name=value"; returns the first name that starts with prefix, e.g. prefix
	 * "odi.PAGE" finds "odi.PAGE_TOKEN" in "odi.PAGE_TOKEN=0", or null when none does.
	 */
	public static String searchForRuntimeTemplate(List<String> templates, String prefix) {
		for (String templateParam : templates) {
			String templateKey = templateParam.split("=")[0];
			if (templateKey.startsWith(prefix)) {
				return templateKey;
			}
		}
		return null;
	}
	
	/**
	 * Check if a template is used in any of the arguments to the IOdiToolRestRequest
	 * 
	 */
	public static boolean hasTemplate(IOdiToolRestRequest request, String template) {
		// Looks for the literal "{template}" in the path, then in query values and header values,
		// but never in map keys; both maps must be non-null because the overload iterates them
		// directly.
		return (request.getRequestPath().contains("{" + template + "}") || hasTemplate(request.getRequestQueries(), template) || hasTemplate(request.getRequestHeaders(), template));
	}

	private static boolean hasTemplate(MultivaluedMap<String, Object> multivalueMap, String template) {
		for (Map.Entry<String, List<Object>> entry : multivalueMap.entrySet()) {
			for (Object val : entry.getValue()) {
				if ((null != val) && (val.toString().contains("{" + template + "}"))) {
					return true;
				}
			}
		}
		return false;
	}
}
