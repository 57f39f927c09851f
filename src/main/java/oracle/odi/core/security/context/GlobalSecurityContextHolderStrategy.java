package oracle.odi.core.security.context;

import org.springframework.util.Assert;

/**
 * A real global strategy which will exchange same security context between all threads. In other words if you set security context into holder by one thread, the strategy will return same security context in any other thread too.
 */
public class GlobalSecurityContextHolderStrategy implements ISecurityContextHolderStrategy {

    /**
     * One static field shared by every thread and every instance of this strategy; access is not
     * synchronized.
     */
    private static ISecurityContext sContextHolder;

    /* (non-Javadoc)
     * @see oracle.odi.core.security.context.ISecurityContextHolderStrategy#clearContext()
     */
    @Override
    public void clearContext() {
        sContextHolder = null;
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.security.context.ISecurityContextHolderStrategy#getContext()
     */
    @Override
    public ISecurityContext getContext() {
        // A context is created lazily, so getContext never returns null even right after
        // clearContext.
        if (sContextHolder == null) {
            sContextHolder = new SimpleSecurityContext();
        }
        return sContextHolder;
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.security.context.ISecurityContextHolderStrategy#setContext(oracle.odi.core.security.context.ISecurityContext)
     */
    @Override
    public void setContext(ISecurityContext pContext) {
        // Null is rejected; clearContext is the only way to empty the holder.
        Assert.notNull(pContext, "Security context has to be not null");

        sContextHolder = pContext;
    }

}
