package oracle.odi.core.security.context;

import org.springframework.util.Assert;

/**
 * A inheritable thread local strategy under which after set security context into holder by one thread, its sub-threads can get the security context as well.
 */
public class InheritableThreadLocalSecurityContextHolderStrategy implements ISecurityContextHolderStrategy {

    /**
     * Child threads copy the parent's value when they are created; later changes in the parent are
     * not seen by existing children.
     */
    private static final InheritableThreadLocal CONTEXT_HOLDER = new InheritableThreadLocal();

    /* (non-Javadoc)
     * @see oracle.odi.core.security.context.ISecurityContextHolderStrategy#clearContext()
     */
    @Override
    public void clearContext() {
        // Sets null rather than removing the entry, so the next getContext creates a fresh
        // context.
        CONTEXT_HOLDER.set(null);
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.security.context.ISecurityContextHolderStrategy#getContext()
     */
    @Override
    public ISecurityContext getContext() {
        // A thread that has no context yet gets a new one, so the result is never null.
        if (CONTEXT_HOLDER.get() == null) {
            CONTEXT_HOLDER.set(new SimpleSecurityContext());
        }

        return (ISecurityContext) CONTEXT_HOLDER.get();
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.security.context.ISecurityContextHolderStrategy#setContext(oracle.odi.core.security.context.ISecurityContext)
     */
    @Override
    public void setContext(ISecurityContext pContext) {
        // Null is rejected; use clearContext to empty the holder.
        Assert.notNull(pContext, "Security context has to be not null");

        CONTEXT_HOLDER.set(pContext);
    }

}
