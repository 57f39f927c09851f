/*
 * Before an OdiUser entity is deleted, this handler removes the dependent records of that user's
 * repository object. The constructor turns on pre-delete handling. doPreDelete resolves the user's
 * id to an SnpUser through the bridge on the master connection. It then deletes, in turn, every
 * instance of the user's profile, object-method and method links.
 */
package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLinkUserUserProf;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dbobj.SnpUserMeth;
import com.torrorix.dwg.dbobj.SnpUserObjMeth;
import com.torrorix.dwg.dbobj.SnpUserProf;
import com.torrorix.security.DwgSecurityManager;

import java.sql.SQLException;
import java.util.List;

import oracle.odi.core.persistence.dwgobject.bridge.OdiUserDwgObjectBridge;
import oracle.odi.core.repository.UncategorizedRepositoryAccessException;
import oracle.odi.domain.security.OdiUser;

import org.eclipse.persistence.descriptors.DescriptorEvent;

public class OdiUserDeletionHandler extends DwgObjectAccessorTopLinkEventAdapter {

  public OdiUserDeletionHandler() {
    super();
    setEnablePreDelete(true);
  }

  /**
   * Only the master connection is read here, so the work connection may be null, as the
   * three-argument overload passes it. The SnpUser lookup sits outside the try, so its failures
   * propagate unwrapped. Inside the try, SQLException becomes SQLMasterReposException, and any
   * other exception, runtime ones included, becomes UncategorizedRepositoryAccessException.
   */
  @Override
  protected void doPreDelete(final DescriptorEvent pE, final DwgSecurityManager pSecuToken, final DwgConnectConnection pMConn,
      final DwgConnectConnection pWConn) throws SecurityAccessException, SQLMasterReposException {

    final OdiUser user = (OdiUser) pE.getObject();
    final Number principalId = user.getUserId();
    final OdiUserDwgObjectBridge dwgObjectBridge = new OdiUserDwgObjectBridge();

    final SnpUser snpUser = (SnpUser) dwgObjectBridge.getDwgObject(principalId, pMConn, pSecuToken);

    try {
      final SnpLinkUserUserProf userProfLink = snpUser.getLinkUserUserProf();
      @SuppressWarnings("unchecked")
      final List<SnpUserProf> userProfList = userProfLink.getInstanceLst();
      // Each link's instance list is walked and every element is deleted; an empty list deletes
      // nothing.
      for (SnpUserProf userProf : userProfList) {
        userProf.delete();
      }

      @SuppressWarnings("unchecked")
      final List<SnpUserObjMeth> userObjMethList = snpUser.getLinkUserUserObjMeth().getInstanceLst();
      for (SnpUserObjMeth userObjMeth : userObjMethList) {
        userObjMeth.delete();
      }

      @SuppressWarnings("unchecked")
      final List<SnpUserMeth> userMethList = snpUser.getLinkUserUserMeth().getInstanceLst();
      for (SnpUserMeth userMeth : userMethList) {
        userMeth.delete();
      }
    } catch (SQLException e) {
      throw new SQLMasterReposException(e);
    } catch (Exception e) {
      throw new UncategorizedRepositoryAccessException(e);
    }
  }

  /**
   * Delegates with a null work connection, which the four-argument body never uses.
   */
  protected void doPreDelete(final DescriptorEvent pE, final DwgSecurityManager pSecuToken, final DwgConnectConnection pMconn)
      throws SecurityAccessException, SQLMasterReposException {
    doPreDelete(pE, pSecuToken, pMconn, null);
  }

}
