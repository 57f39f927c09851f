package oracle.odi.core.security.context;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.springframework.util.Assert;

/**
 * Associates a given {@link oracle.odi.core.security.context.ISecurityContext} with the current execution thread.
 * <p>
 * This class provides a series of static methods that delegate to a {@link ISecurityContextHolderStrategy}instance. The
 * purpose of the class is to provide a convenient way to specify the strategy that should be used for a given JVM. This
 * is a JVM-wide setting, since everything in this class is <code>static</code> to facilitate ease of use in calling
 * code.
 * </p>
 * <p>
 * To specify which strategy should be used, you must provide a mode setting. A mode setting is one of the three
 * valid <code>MODE_</code> settings defined as <code>static final</code> fields.
 * </p>
 * <p>
 * There are two ways to specify the desired strategy mode <code>String</code>. The first is to specify it in the
 * resource bundle {@link #STRATEGY_PROPERTY_FILE} under the key {@link #STRATEGY_PROPERTY_NAME}. The second is to call {@link
 * #setSecurityContextHolderStrategyName(java.lang.String)} before using the class. If neither approach is used, a
 * default of {@link #MODE_GLOBAL} will be used.
 * </p>
 * 
 */
public class SecurityContextHolder {
    /**
     * The default strategy, shared by all threads; used when the bundle or key is missing.
     */
    public static final String MODE_GLOBAL = "GLOBAL";

    /**
     * The thread-local strategy. This uses a {@link ThreadLocalSecurityContextHolderStrategy} internally.
     */
    public static final String MODE_THREAD_LOCAL = "THREAD_LOCAL";

    /**
     * The inheritable thread-local strategy. This uses a {@link InheritableThreadLocalSecurityContextHolderStrategy} internally.
     */
    public static final String MODE_INHERITABLE_THREAD_LOCAL = "INHERITABLE_THREAD_LOCAL";

    /**
     * The key that the <code>SecurityContextHolder</code> looks up in the resource bundle
     * {@link #STRATEGY_PROPERTY_FILE} to determine which strategy should be used.
     */
    public static final String STRATEGY_PROPERTY_NAME = "oracle.odi.core.security.strategy"; //$NON-NLS-1$

    /**
     * Base name of the resource bundle looked up on the classpath.
     */
    public static final String STRATEGY_PROPERTY_FILE = "odi";

    private static String sSecurityContextHolderStrategyName;

    private static ISecurityContextHolderStrategy sSecurityContextHolderStrategy;

    static {
        // Runs at class load, so an invalid strategy name in the bundle makes class initialisation
        // fail.
        initialize();
    }

    /**
     * Associates a new <code>SecurityContext</code> with the current execution thread.
     *
     * @param pContext the new <code>SecurityContext</code>
     */
    public static void setContext(ISecurityContext pContext) {
        // The strategy is always set once initialize succeeds; this guards use after a failed
        // initialization.
        Assert.state(sSecurityContextHolderStrategy != null, "Security context holder strategy not defined");

        sSecurityContextHolderStrategy.setContext(pContext);
    }

    private static void initialize() {
        // A name already set by setSecurityContextHolderStrategyName takes precedence over the
        // bundle.
        if (sSecurityContextHolderStrategyName == null) {

            try {
                ResourceBundle repositoriesBundle = ResourceBundle.getBundle(STRATEGY_PROPERTY_FILE);

                sSecurityContextHolderStrategyName = repositoriesBundle.getString(STRATEGY_PROPERTY_NAME);
            } catch (MissingResourceException lEX) {

                // The ResourceBundle or key does not exist, choose the default strategy
                sSecurityContextHolderStrategyName = MODE_GLOBAL;
            }

        }

        // Names are matched case-sensitively; a null name passed to the setter throws
        // NullPointerException here.
        if (sSecurityContextHolderStrategyName.equals(MODE_GLOBAL)) {
            sSecurityContextHolderStrategy = new GlobalSecurityContextHolderStrategy();
        } else if (sSecurityContextHolderStrategyName.equals(MODE_THREAD_LOCAL)) {
            sSecurityContextHolderStrategy = new ThreadLocalSecurityContextHolderStrategy();
        } else if (sSecurityContextHolderStrategyName.equals(MODE_INHERITABLE_THREAD_LOCAL)) {
            sSecurityContextHolderStrategy = new InheritableThreadLocalSecurityContextHolderStrategy();
        } else {
            // The field keeps the bad name while the previous strategy stays active.
            throw new IllegalArgumentException("Illegal strategy name. Must be 'GLOBAL' or 'THREAD_LOCAL'"
                + " or 'INHERITABLE_THREAD_LOCAL'");
        }
    }

    /**
     * Obtain thread's security context.
     *
     * @return the security context for this thread (never <code>null</code>).
     */
    public static ISecurityContext getContext() {
        Assert.state(sSecurityContextHolderStrategy != null, "Security context holder strategy not defined");
        return sSecurityContextHolderStrategy.getContext();
    }

    /**
     * Clears the current security context.
     *
     */
    public static void clearContext() {
        Assert.state(sSecurityContextHolderStrategy != null, "Security context holder strategy not defined");
        sSecurityContextHolderStrategy.clearContext();
    }

    /**
     * Sets the strategy name.
     *
     * @param pStrategyName the name of the strategy to use.
     */
    public static void setSecurityContextHolderStrategyName(String pStrategyName) {

        // Switching replaces the strategy; contexts held by the old one are not carried over.
        sSecurityContextHolderStrategyName = pStrategyName;
        initialize();

    }

    /**
     * Returns the <tt>String</tt> representation of the current strategy name.
     *
     * @return the name of the strategy.
     */
    public static String getSecurityContextHolderStrategyName() {
        return sSecurityContextHolderStrategyName;
    }

}
