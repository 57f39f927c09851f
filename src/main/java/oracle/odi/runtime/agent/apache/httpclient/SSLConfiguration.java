package oracle.odi.runtime.agent.apache.httpclient;

/**
 * Constants and other items that are used by the implementation of SSL over plain sockets through Apache HTTP Client
 */
public class SSLConfiguration {
    /**
     * The absolute path of keystore that must be set as javax system property
     */
    public static final String KEYSTORE_LOCATION = "javax.net.ssl.keyStore";

    /**
     * The keystore type (Eg. PKCS12) that must be set as javax system property
     */
    public static final String KEYSTORE_TYPE = "javax.net.ssl.keyStoreType";

    /**
     * The clear password of keystore is must be set as javax system property
     */
    public static final String KEYSTORE_CLEAR_PASS = "javax.net.ssl.keyStorePassword";

    /**
     * The clear password of key must be set as javax system property
     */
    public static final String KEY_CLEAR_PASS = "javax.net.ssl.keyPassword";

    /**
     * The absolute path of truststore that must be set as javax system property
     */
    public static final String TRUSTSTORE_LOCATION = "javax.net.ssl.trustStore";

    /**
     * The truststore type (Eg. JKS) that must be set as javax system property
     */
    public static final String TRUSTSTORE_TYPE = "javax.net.ssl.trustStoreType";

    /**
     * The clear password of truststore that must be set as javax system property
     */
    public static final String TRUSTSTORE_CLEAR_PASS = "javax.net.ssl.trustStorePassword";

    /**
     * The encoded password of keystore that must be pass it as part of ODI HTTP client config
     */
    public static final String ODI_KEYSTORE_ENCODED_PASS = "ODI_KEYSTORE_ENCODED_PASS";

    /**
     * The encoded password of key that must be pass it as part of ODI HTTP client config
     */
    public static final String ODI_KEY_ENCODED_PASS = "ODI_KEY_ENCODED_PASS";

    /**
     * The encoded password of truststore that must be pass it as part of ODI HTTP client config
     */
    public static final String ODI_TRUSTSTORE_ENCODED_PASS = "ODI_TRUSTSTORE_ENCODED_PASS";

    /**
     * Port registered with the custom https scheme.
     */
    static final int DEFAULT_SSL_PORT = 443;

    /**
     * Plain http counterpart of DEFAULT_SSL_PORT.
     */
    static final int DEFAULT_PORT = 80;
}
