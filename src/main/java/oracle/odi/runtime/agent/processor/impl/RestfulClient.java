/*
 * Sends HTTPS POST and GET requests to one configured endpoint and returns only the HTTP status
 * code. Callers set the base URL with setURL and build up a shared header map through the chaining
 * add and remove methods, including a Basic authorization header. Each request copies every stored
 * header onto its own connection. POST sends the payload to the base URL as UTF-8, while GET
 * appends a method path to that URL. setURL must be called before either request, and each
 * connection is disconnected whether the call returns or throws.
 */
package oracle.odi.runtime.agent.processor.impl;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import sun.net.www.protocol.https.Handler;

public class RestfulClient {

    private static final Logger logger = Logger.getLogger(RestfulClient.class.getName());

    private String restfulUrl;
    /**
     * Headers kept across all requests made by this instance; adding a key twice keeps only the
     * last value, because HashMap.put replaces it.
     */
    private Map<String, String> headers;

    public RestfulClient()
    {
        headers = new HashMap();
    }

    public void setURL(String restfulUrl)
    {
        this.restfulUrl = restfulUrl;
    }

    public RestfulClient addHeader(String key, String value)
    {
        headers.put(key, value);
        return this;
    }

    public RestfulClient removeHeaderKey(String key)
    {
        headers.remove(key);
        return this;
    }

    /**
     * Stores "Basic " plus the Base64 of "user:password" under Authorization, replacing any
     * earlier value; for example user "a" and password "b" give "a:b", which yields "Basic YTpi".
     */
    public RestfulClient addAuthenticationInformation(String userName, String password)
    {
        final String authString = String.format("%s:%s", userName, password);
        // getBytes() with no argument uses the platform default charset, so non-ASCII credentials
        // can encode differently on different hosts.
        byte[] encodedAuthInfo = Base64.getEncoder().encode(authString.getBytes());
        final String authStringEnc = new String(encodedAuthInfo);
        final String authHeader = String.format("Basic %s", authStringEnc);

        return addHeader("Authorization", authHeader);
    }

    private String constructUrl(String pUrlPath, String pMethodPath, Map<String, String> pQueryParams)
    {
        String urlS = String.format("%s%s", pUrlPath ,pMethodPath);

        StringBuilder sb = new StringBuilder();
        if ((pQueryParams != null) && (!pQueryParams.isEmpty()))
        {
                Iterator<String> it = pQueryParams.keySet().iterator();
                while (it.hasNext())
                {
                    String key = it.next();
                    String value = pQueryParams.get(key);
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);

                    if (it.hasNext()) sb.append("&");
                }
        }

        // The '?' is added only when at least one pair was written, so a null or empty map leaves
        // the URL unchanged.
        if (sb.length() > 0) urlS = String.format("%s?%s", urlS, sb.toString());

        return urlS;
    }

    private void setHeaders(HttpURLConnection conn)
    {
        for (Map.Entry<String, String> entry : headers.entrySet())
        {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    public Integer post(String payload) throws Exception
    {
        Integer resultCode = -1;

        HttpsURLConnection conn = null;
        try
        {
            // Building the URL with an explicit HTTPS protocol handler makes openConnection return
            // the HTTPS connection type that the next line casts to.
            URL url = new URL(null, restfulUrl, new Handler());
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            setHeaders(conn);

            // Must be set before getOutputStream, or the connection refuses to hand out a request
            // body stream.
            conn.setDoOutput(true);

            byte[] outputInBytes = payload.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);

            // Reading the status sends the request and waits for the reply; getResponseCode itself
            // returns -1 when the reply is not valid HTTP.
            resultCode = conn.getResponseCode();
        }
        catch (Exception e)
        {
          throw e;
        }
        finally
        {
            // Runs on both success and exception, so the connection is released before the status
            // is returned or the error propagates.
            if (conn != null) conn.disconnect();
        }

        return resultCode;
    }


    /**
     * Passes null query parameters, so the request URL is just the base URL followed by
     * pMethodPath.
     */
    public Integer get(String pMethodPath) throws Exception
    {
        Integer resultCode = -1;

        String urlS = constructUrl(restfulUrl, pMethodPath, null);

        HttpsURLConnection conn = null;
        try
        {
            URL url = new URL(null, urlS, new Handler());
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            setHeaders(conn);

            resultCode = conn.getResponseCode();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (conn != null) conn.disconnect();
        }

        return resultCode;
    }
}
