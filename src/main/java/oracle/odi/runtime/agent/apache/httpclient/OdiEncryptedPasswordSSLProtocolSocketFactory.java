/*
 * Builds the TLS context behind an Apache HttpClient SSL socket factory from a string map.
 * createSSLContext resolves each password through getPassword, opens the key store and trust store
 * through loadStore, and turns them into key and trust managers. The context and the chosen host
 * name verifier then go to the superclass. A store with no location is skipped, and any failure
 * reaches the constructor's caller as an IllegalStateException.
 */
package oracle.odi.runtime.agent.apache.httpclient;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import oracle.odi.runtime.agent.TransientCipherUtil;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.springframework.util.StringUtils;

/**
 * SSL socket factory built from the agent's SSL configuration: the key store and trust store
 * named there are opened with their passwords, which are given encoded (ODI_*_ENCODED_PASS,
 * decoded with {@link TransientCipherUtil}) or, failing that, in clear (javax.net.ssl.*).
 */
public class OdiEncryptedPasswordSSLProtocolSocketFactory extends SSLSocketFactory {

    /**
     * @param pSSLConfig the SSL configuration, keyed by the {@link SSLConfiguration} names
     * @param pStrictHostnameVerification true to require the host name to match the certificate
     *            strictly, false for the browser compatible check
     */
    public OdiEncryptedPasswordSSLProtocolSocketFactory(HashMap<String, String> pSSLConfig,
                                                        boolean pStrictHostnameVerification) {
        // createSSLContext runs while the super call's arguments are built, before this object
        // exists, so it and its helpers must be static.
        super(createSSLContext(pSSLConfig), pStrictHostnameVerification ? STRICT_HOSTNAME_VERIFIER
                                                                        : BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    /**
     * Both arrays may stay null, and SSLContext.init then uses the installed providers' default
     * managers for that side.
     */
    private static SSLContext createSSLContext(HashMap<String, String> pSSLConfig) {
        try {
            KeyManager[] keyManagers = null;
            TrustManager[] trustManagers = null;
            char[] keyStorePassword = getPassword(pSSLConfig, SSLConfiguration.ODI_KEYSTORE_ENCODED_PASS,
                                                  SSLConfiguration.KEYSTORE_CLEAR_PASS);
            KeyStore keyStore = loadStore(pSSLConfig.get(SSLConfiguration.KEYSTORE_LOCATION),
                                          pSSLConfig.get(SSLConfiguration.KEYSTORE_TYPE), keyStorePassword);
            if (keyStore != null) {
                char[] keyPassword = getPassword(pSSLConfig, SSLConfiguration.ODI_KEY_ENCODED_PASS,
                                                 SSLConfiguration.KEY_CLEAR_PASS);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // With neither key password entry present, the key entries are unlocked with the
                // store password as well.
                kmf.init(keyStore, keyPassword != null ? keyPassword : keyStorePassword);
                keyManagers = kmf.getKeyManagers();
            }
            // The trust store password uses the same encoded-then-clear lookup; no key password is
            // needed because only certificates are read.
            KeyStore trustStore = loadStore(pSSLConfig.get(SSLConfiguration.TRUSTSTORE_LOCATION),
                                            pSSLConfig.get(SSLConfiguration.TRUSTSTORE_TYPE),
                                            getPassword(pSSLConfig, SSLConfiguration.ODI_TRUSTSTORE_ENCODED_PASS,
                                                        SSLConfiguration.TRUSTSTORE_CLEAR_PASS));
            if (trustStore != null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trustStore);
                trustManagers = tmf.getTrustManagers();
            }
            // TLS is the protocol constant inherited from the Apache SSLSocketFactory; a null
            // SecureRandom makes JSSE use its default source.
            SSLContext context = SSLContext.getInstance(TLS);
            context.init(keyManagers, trustManagers, null);
            return context;
        }
        catch (Exception e) {
            // Every failure, from a missing file to a wrong password, is wrapped with the original
            // kept as its cause.
            throw new IllegalStateException(e);
        }
    }

    private static char[] getPassword(HashMap<String, String> pSSLConfig, String pEncodedKey, String pClearKey)
        throws Exception {
        // An encoded value that is null, empty or only whitespace does not count, so the clear
        // entry is read; an encoded value with text wins even when a clear one is also set.
        if (StringUtils.hasText(pSSLConfig.get(pEncodedKey))) {
            return TransientCipherUtil.decode(pSSLConfig.get(pEncodedKey));
        }
        String clear = pSSLConfig.get(pClearKey);
        // Null only when neither entry exists; an empty clear value gives an empty array.
        return clear != null ? clear.toCharArray() : null;
    }

    /**
     * Opens the store at the given location, or returns null when there is none.
     */
    private static KeyStore loadStore(String pLocation, String pType, char[] pPassword) throws Exception {
        if (!StringUtils.hasText(pLocation)) {
            return null;
        }
        // A null or blank type falls back to the JVM default key store type.
        KeyStore store = KeyStore.getInstance(StringUtils.hasText(pType) ? pType : KeyStore.getDefaultType());
        InputStream in = new FileInputStream(pLocation);
        try {
            store.load(in, pPassword);
        }
        finally {
            // Runs even when load throws, so the file is closed on a wrong password or a corrupt
            // store.
            in.close();
        }
        return store;
    }
}
