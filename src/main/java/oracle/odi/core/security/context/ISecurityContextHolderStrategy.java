package oracle.odi.core.security.context;

/**
 * Interface defining a strategy for storing security context information against a thread.
 *
 * <p>
 * A {@link ISecurityContextHolderStrategy} is being used by
 * {@link oracle.odi.core.security.context.SecurityContextHolder}.
 * {@link oracle.odi.core.security.context.SecurityContextHolder} delegates the
 * storing of a SecurityContext per thread to a strategy. There are three standard
 * implementations of ISecurityContextHolderStrategy include
 * {@link oracle.odi.core.security.context.ThreadLocalSecurityContextHolderStrategy},
 * {@link oracle.odi.core.security.context.InheritableThreadLocalSecurityContextHolderStrategy}.
 * and {@link oracle.odi.core.security.context.GlobalSecurityContextHolderStrategy}.
 * </p>
 *
 * <p>
 * The chosen strategy will be loaded by the {@link SecurityContextHolder}.
 * </p>
 */
public interface ISecurityContextHolderStrategy {

    /**
     * Clears the current security context.
     *
     */
    void clearContext();

    /**
     * Obtains the current security context.
     *
     * @return a security context (never <code>null</code>)
     */
    ISecurityContext getContext();

    /**
     * Sets the current security context.
     *
     * @param pContext to the new argument context.
     */
    void setContext(ISecurityContext pContext);

}
