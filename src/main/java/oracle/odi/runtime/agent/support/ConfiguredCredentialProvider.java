package oracle.odi.runtime.agent.support;

import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;

/**
 * A {@link IAgentCredentialProvider} which simply returns the configured
 * {@link IAgentCredential} object.
 *
 */
public final class ConfiguredCredentialProvider implements IAgentCredentialProvider {

    /**
     * The same credential instance is returned on every call, and null is passed through
     * unchanged.
     */
    private IAgentCredential credential;

    /**
     * Creates a new ConfiguredCredentialProvider with the given {@link IAgentCredential}.
     *
     * @param pCredential The credential to return.
     */
    public ConfiguredCredentialProvider(IAgentCredential pCredential) {
        credential = pCredential;
    }

    /**
     * Returns the configured credential.
     *
     * @return The configured {@link IAgentCredential}.
     * @see oracle.odi.runtime.agent.IAgentCredentialProvider#getCredential()
     */
    public IAgentCredential getCredential() {
        return credential;
    }

}
