// Stand-in for the platform security configuration types (jps-config.xml): kinds of service.
package oracle.security.jps.v11_1.config.jaxb;

public enum ServiceType { CREDENTIAL_STORE, IDENTITY_STORE, POLICY_STORE, LOGIN, AUDIT, KEY_STORE, TRUST, PDP, ANONYMOUS, USER_ASSERTION }
