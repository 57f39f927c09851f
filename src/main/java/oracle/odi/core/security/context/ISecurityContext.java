package oracle.odi.core.security.context;

import com.torrorix.security.DwgSecurityManager;

import java.io.Serializable;

/**
 * A security context is for holding the Authentication and potentially request-specific information.
 */
public interface ISecurityContext extends Serializable {

    /**
     * Change currently instance of DwgSecurityManager.
     *
     * @param pAuthentication instance.
     */
    void setAuthentication(DwgSecurityManager pAuthentication);

    /**
     * Return the instance of DwgSecurityManager.
     *
     * @return instance.
     */
    DwgSecurityManager getAuthentication();

}
