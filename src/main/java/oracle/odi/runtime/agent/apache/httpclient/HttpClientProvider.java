package oracle.odi.runtime.agent.apache.httpclient;

import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import oracle.odi.runtime.agent.TransientCipherUtil;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.util.StringUtils;

/**
 * This class creates instances of Apache HttpClient.
 */
public class HttpClientProvider {

    // A single lock for synchronizing between instantiating new HttpClient and
    // setting/getting the ssl configuration - No fine grained locks needed
    private static final Lock lock = new ReentrantLock();

    // Set once through setSSLConfiguration and stored as a static field.
    private static HashMap<String, String> sslConfigFromStartup;

    /**
     * Get Instance of Apache HttpClient that conforms to odi internal standards
     * 
     * @param pTargetUrl
     *            The connection target url to use in case we have to establish
     *            proxy connections
     * @return An instance of Apache Http Client
     */
    public static DefaultHttpClient getHttpClientInstance(final URL pTargetUrl) {
        // Assertions are usually disabled, so a null URL here fails at the first dereference
        // instead.
        assert pTargetUrl != null;
        try {
            // Taken before creating the client so the SSL setup sees a settled configuration; the
            // finally releases it even if proxy setup throws.
            lock.lock();
            DefaultHttpClient client = new DefaultHttpClient();
            HttpClientUtil.configureProxyFromSystemProperties(client, pTargetUrl);
            // Only https targets get the custom socket factory; plain http clients keep the
            // library defaults.
            if ("https".equalsIgnoreCase(pTargetUrl.getProtocol())) {
                configureSSL(client);
            }
            return client;
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * Replaces the https scheme with one whose socket factory uses the encoded store passwords,
     * but only when startup supplied a config holding at least one decodable password.
     */
    private static void configureSSL(HttpClient pClient) {
        // Read once into a local so both checks below use the same reference.
        HashMap<String, String> sslConfig = sslConfigFromStartup;
        if (sslConfig != null && hasAtLeastOneEncodedPassword(sslConfig)) {
            Scheme existingScheme = null;
            try {
                existingScheme = pClient.getConnectionManager().getSchemeRegistry()
                        .getScheme("https");
            }
            catch (IllegalStateException igore) {
                // No https scheme is registered; the odi specific one is registered below.
            }
            // Register ODI specific SSL scheme in the registry if scheme is not found in registry or if the currently
            // registered scheme is using the default SSL Socket Factory
            if (existingScheme == null || existingScheme.getSocketFactory() instanceof SSLSocketFactory) {
                final SocketFactory factory = new OdiEncryptedPasswordSSLProtocolSocketFactory(sslConfig, false);
                final Scheme sslScheme = new Scheme("https", factory,
                        SSLConfiguration.DEFAULT_SSL_PORT);
                pClient.getConnectionManager().getSchemeRegistry().register(sslScheme);
            }
        }
    }

    /**
     * Returns true as soon as one of the keystore or truststore passwords decodes; the key
     * password is not checked. A decode failure is swallowed so the next entry is tried.
     */
    private static boolean hasAtLeastOneEncodedPassword(HashMap<String, String> pSSLConfig) {
        char[] plainText = null;
        if (StringUtils.hasText(pSSLConfig.get(SSLConfiguration.ODI_KEYSTORE_ENCODED_PASS))) {
            try {
                plainText = TransientCipherUtil.decode(pSSLConfig.get(SSLConfiguration.ODI_KEYSTORE_ENCODED_PASS));
                if (plainText != null) {
                    // The decoded characters are only a validity probe, so they are zeroed at once
                    // rather than left on the heap.
                    for (int i = 0; i < plainText.length; i++) {
                        plainText[i] = '\000';
                    }
                }
                return true;
            }
            catch (Exception decrypt) {
                // Try the next item
            }
        }
        if (StringUtils.hasText(pSSLConfig.get(SSLConfiguration.ODI_TRUSTSTORE_ENCODED_PASS))) {
            try {
                plainText = TransientCipherUtil.decode(pSSLConfig.get(SSLConfiguration.ODI_TRUSTSTORE_ENCODED_PASS));
                if (plainText != null) {
                    for (int i = 0; i < plainText.length; i++) {
                        plainText[i] = '\000';
                    }
                }
                return true;
            }
            catch (Exception decrypt) {
                // No more items left
            }
        }
        return false;
    }

    /**
     * Set up any ssl configuration to use, before retrieving a new httpclient instance
     * @param pSSLConfig
     */
    public static void setSSLConfiguration(HashMap<String, String> pSSLConfig) {
        try {
            lock.lock();
            // First non-empty config wins; later calls, null and empty maps are ignored, so the
            // configuration cannot be swapped after startup.
            if (sslConfigFromStartup == null && pSSLConfig != null && !pSSLConfig.isEmpty()) {
                sslConfigFromStartup = pSSLConfig;
            }
        }
        finally {
            lock.unlock();
        }

    }
}
