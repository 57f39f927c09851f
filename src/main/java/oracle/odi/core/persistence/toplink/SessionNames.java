package oracle.odi.core.persistence.toplink;

/**
 * Exposes hardcoded names, used for ODI Sessions by the internal persistence layer
 *
 */
public class SessionNames {

    /**
     * The broker registers and looks up its sessions by these exact strings. Changing one changes
     * both the registration and the lookup.
     */
    public static final String MASTER_SESSION_NAME = "master-session";
    public static final String WORK_SESSION_NAME = "work-session";
}
