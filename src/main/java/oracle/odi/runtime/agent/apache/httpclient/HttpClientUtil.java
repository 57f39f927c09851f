package oracle.odi.runtime.agent.apache.httpclient;

import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Helpers for configuring Apache HttpClient instances.
 */
public class HttpClientUtil {

    /**
     * Routes the client through the proxy that the standard java system properties
     * (http.proxyHost/http.proxyPort, or https.proxyHost/https.proxyPort for https targets) name,
     * unless the target host matches http.nonProxyHosts. Nothing is set when no proxy host is
     * given.
     */
    public static void configureProxyFromSystemProperties(DefaultHttpClient pClient, URL pTargetUrl) {
        // The protocol is compared case-insensitively. Any target that is not https, such as ftp,
        // uses the http.* properties.
        String prefix = "https".equalsIgnoreCase(pTargetUrl.getProtocol()) ? "https." : "http.";
        String proxyHost = System.getProperty(prefix + "proxyHost");
        // A blank proxy host counts as none. http.nonProxyHosts is checked for https targets too.
        if (proxyHost == null || proxyHost.trim().length() == 0 || isNonProxyHost(pTargetUrl.getHost())) {
            return;
        }
        int defaultPort = "https.".equals(prefix) ? SSLConfiguration.DEFAULT_SSL_PORT : SSLConfiguration.DEFAULT_PORT;
        // A non-numeric proxyPort throws NumberFormatException; surrounding blanks are trimmed
        // first.
        int proxyPort = Integer.parseInt(System.getProperty(prefix + "proxyPort", String.valueOf(defaultPort)).trim());
        pClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost.trim(), proxyPort));
    }

    /**
     * Tells whether the host matches one of the '|' separated patterns of http.nonProxyHosts,
     * where '*' stands for any characters.
     */
    private static boolean isNonProxyHost(String pHost) {
        String nonProxyHosts = System.getProperty("http.nonProxyHosts");
        if (nonProxyHosts == null) {
            return false;
        }
        for (String pattern : nonProxyHosts.split("\\|")) {
            // For example, "*.internal" becomes ".*\.internal", which matches "a.internal" but not
            // "internal", since matches needs the whole host.
            String regex = pattern.trim().replace(".", "\\.").replace("*", ".*");
            // Empty patterns, as from "a||b", are skipped. Host and pattern are lower-cased, so
            // case never matters.
            if (regex.length() > 0 && pHost.toLowerCase().matches(regex.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
