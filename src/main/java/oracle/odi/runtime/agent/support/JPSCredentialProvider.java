/*
 * Looks up a password credential in the platform credential store, using the map name and key
 * given at construction, and returns it wrapped as an agent credential. The store read runs inside
 * a privileged action. Lookup and store failures come back as unchecked runtime exceptions.
 */
package oracle.odi.runtime.agent.support;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.JPSCredential;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.JpsServiceLocator;
import oracle.security.jps.service.ServiceLocator;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;

public final class JPSCredentialProvider implements IAgentCredentialProvider {

    /**
     * Map and key that identify the credential; both are passed unchanged to the store read.
     */
    String mapName;
    String key;

    public JPSCredentialProvider(String mapName, String key) {
        this.mapName = mapName;
        this.key = key;
    }

    @Override
    public IAgentCredential getCredential() {
        ServiceLocator locator = null;
        locator = JpsServiceLocator.getServiceLocator();
        try {
            final CredentialStore cs =
                locator.lookup(CredentialStore.class);
            // doPrivileged runs the read with this class's own permissions; a checked exception
            // from the read arrives as PrivilegedActionException, which is handled below.
            PasswordCredential cred = AccessController.doPrivileged(new PrivilegedExceptionAction<PasswordCredential>() {

                @Override
                public PasswordCredential run() throws Exception {

                    return (PasswordCredential) cs.getCredential(mapName, key);
                }
            });

            // A missing entry becomes an agent-start error that names the map and key, so callers
            // never receive a null credential.
            if (cred == null) {
                throw new OdiAgentException(AgentExceptionKey.AGENT_START_MISSING_CREDENTIALS, mapName, key);
            }

            return new JPSCredential(cred);
        } catch (JpsException e) {
            throw new OdiRuntimeException(e);
        } catch (PrivilegedActionException e) {
            throw new OdiRuntimeException(e);
        }
    }

}
