/*
 * Clears a principal's method grants before the principal itself is deleted. The superclass
 * supplies doPreDelete with a security token and master and work connections. The principal's id
 * loads its user record through a bridge. Then every object-method link and every method link
 * attached to that user is deleted in turn.
 */
package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dbobj.SnpUserMeth;
import com.torrorix.dwg.dbobj.SnpUserObjMeth;
import com.torrorix.security.DwgSecurityManager;

import java.sql.SQLException;
import java.util.List;

import oracle.odi.core.persistence.dwgobject.bridge.OdiUserDwgObjectBridge;
import oracle.odi.core.repository.UncategorizedRepositoryAccessException;
import oracle.odi.domain.security.OdiPrincipal;

import org.eclipse.persistence.descriptors.DescriptorEvent;

public final class OdiPrincipalDeletionHandler extends DwgObjectAccessorTopLinkEventAdapter {

    public OdiPrincipalDeletionHandler() {
        super();
        // Turns on the superclass's pre-delete hook, which is the only hook this handler
        // overrides.
        this.setEnablePreDelete(true);
    }

    @Override
    protected void doPreDelete(DescriptorEvent pE, 
                               DwgSecurityManager pSecuToken, 
                               DwgConnectConnection pMConn, 
                               DwgConnectConnection work) throws SecurityAccessException, 
                                                                 SQLMasterReposException {

        OdiPrincipal principal = (OdiPrincipal)pE.getObject();
        Number principalId = principal.getPrincipalId();

        OdiUserDwgObjectBridge dwgObjectBridge = new OdiUserDwgObjectBridge();
        // The user record is read through the master connection with the caller's security token.
        SnpUser snpUser = (SnpUser)dwgObjectBridge.getDwgObject(principalId, pMConn, pSecuToken);

        try {
            List<SnpUserObjMeth> userObjMethList =
                snpUser.getLinkUserUserObjMeth().getInstanceLst();
            for (SnpUserObjMeth userObjMeth : userObjMethList) {
                userObjMeth.delete();
            }

            List<SnpUserMeth> userMethList =
                snpUser.getLinkUserUserMeth().getInstanceLst();
            for (SnpUserMeth userMeth : userMethList) {
                userMeth.delete();
            }
        } catch (SQLException e) {
            throw new SQLMasterReposException(e);
        } catch (Exception e) {
            throw new UncategorizedRepositoryAccessException(e);
        }
    }
}
