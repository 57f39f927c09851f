/*
 * Keeps one security context per thread in a static ThreadLocal, creating an empty one the first
 * time a thread reads it; SecurityContextHolder delegates here in THREAD_LOCAL mode.
 */
package oracle.odi.core.security.context;

import org.springframework.util.Assert;

/**
 * A thread local strategy under which security context could be handled per thread.
 */
public class ThreadLocalSecurityContextHolderStrategy implements ISecurityContextHolderStrategy {

    /**
     * Static, so every instance of this strategy shares the same per-thread slots.
     */
    private static final ThreadLocal CONTEXT_HOLDER = new ThreadLocal();

    /* (non-Javadoc)
     * @see oracle.odi.core.security.context.ISecurityContextHolderStrategy#clearContext()
     */
    @Override
    public void clearContext() {
        // After this, the thread's next getContext call creates a fresh empty context.
        CONTEXT_HOLDER.set(null);
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.security.context.ISecurityContextHolderStrategy#getContext()
     */
    @Override
    public ISecurityContext getContext() {
        if (CONTEXT_HOLDER.get() == null) {
            // Lazy creation keeps the promise that getContext never returns null.
            CONTEXT_HOLDER.set(new SimpleSecurityContext());
        }

        return (ISecurityContext) CONTEXT_HOLDER.get();
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.security.context.ISecurityContextHolderStrategy#setContext(oracle.odi.core.security.context.ISecurityContext)
     */
    @Override
    public void setContext(ISecurityContext pContext) {
        // Rejecting null leaves clearContext as the only way to reset a thread's context.
        Assert.notNull(pContext, "Security context has to be not null");

        CONTEXT_HOLDER.set(pContext);
    }

}
