// Stand-in for the platform security API (JPS): a stored credential.
package oracle.security.jps.service.credstore;

public interface Credential {
}
