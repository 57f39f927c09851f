package oracle.odi.core.security.context;

import com.torrorix.security.DwgSecurityManager;

/**
 * A simple implementation of {@link ISecurityContext} that is used by <code>SecurityContextHolder</code>.
 */
public class SimpleSecurityContext implements ISecurityContext {

    /**
     * Stored by the constructor but never returned: both accessors below always throw.
     */
    private DwgSecurityManager mSecurityToken;

    /**
     * No-argument constructor for use with <code>ISecurityContextHolderStrategy</code> implementations.
     */
    public SimpleSecurityContext() {
        // Default
    }

    /**
     * Creates a security context with the specified authentication information.
     *
     * @param pSecurityToken odi security token.
     */
    public SimpleSecurityContext(DwgSecurityManager pSecurityToken) {
        this.mSecurityToken = pSecurityToken;
    }

    /**
     * No longer supported; always throws.
     *
     * @return never returns normally.
     */
    @Override
    public DwgSecurityManager getAuthentication() {

        // Always throws; callers must obtain the authentication through the instance's security
        // manager.
        throw new RuntimeException(
            "this method is not supported anymore, please use: ((oracle.odi.core.security.internal.InternalAuthentication)currentOdiInstance.getSecurityManager().getCurrentAuthentication()).getDwgSecurityManager() , note: you need to find out what is the currentOdiInstance.");
    }

    /**
     * No longer supported; always throws.
     *
     * @param pAuthentication information about the authenticated user.
     */
    @Override
    public void setAuthentication(DwgSecurityManager pAuthentication) {

        // Always throws; the token cannot be changed through this context.
        throw new RuntimeException(
            "this method is not supported anymore, please use: currentOdiInstance.getSecurityManager().setCurrentAuthentication(Authentication a) , note: you need to find out what is the currentOdiInstance.");
    }

}
