package oracle.odi.core;

/**
 * The application server an ODI component runs in, if any.
 */
public enum ApplicationServer {
    /**
     * UNKNOWN covers every case that the other two constants do not.
     */
    WEBLOGIC, WEBSPHERE, UNKNOWN
}
