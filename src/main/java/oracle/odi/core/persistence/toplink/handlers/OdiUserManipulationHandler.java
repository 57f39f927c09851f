/*
 * Guards changes to OdiUser rows through EclipseLink descriptor events. Before an update, it reads
 * the stored supervisor flag from SNP_USER and compares it with the flag being written. If the two
 * differ, the current authentication must be a supervisor. Before a supervisor is deleted, it
 * lists supervisor users whose IND_ROLE is '0' or null from the master repository over plain JDBC.
 * It refuses the delete when that user is the only one listed. Both paths get the SecurityManager
 * from the event's session through a field that caches it.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

import javax.persistence.Query;
import javax.sql.DataSource;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.SecurityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.security.OdiUser;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

public class OdiUserManipulationHandler extends DescriptorEventAdapter {
  
  /**
   * Filled on the first event that needs it, then reused for every later event handled by this
   * instance, whatever session that event carries.
   */
  private SecurityManager mSecManager = null;

  public OdiUserManipulationHandler() {
    super();
  }
  
  /**
   * Only a change of the supervisor flag, in either direction, needs supervisor rights; any other
   * edit to a user passes without a check.
   */
  @Override
  public void aboutToUpdate(DescriptorEvent pDescriptorEvent) {
    OdiUser user = (OdiUser) pDescriptorEvent.getObject();

    SecurityManager securityManager = getSecurityManager(pDescriptorEvent);
    
    // A separate entity manager reads the persisted row rather than the object being updated; the
    // finally block closes it whether or not the check throws.
    JpaOdiEntityManager em = (JpaOdiEntityManager) securityManager.InternalGetOdiInstance().createEntityManager();
    String sql = "SELECT AUT_SUPERVISOR FROM SNP_USER WHERE I_WUSER = ?";
    try{
      Query query = em.createNativeQuery(sql);
      query.setParameter(1,user.getUserId());
      ServiceUtils.setJDBCFetchSize(query);
      ServiceUtils.setMasterSession(query);
      List<String> resultList = query.getResultList();
      boolean isSupervisorFromDb = false;
      // If no row matches the user id, isSupervisorFromDb stays false, so writing the flag as true
      // still needs a supervisor caller.
      if(resultList.size()>0){
        String aut_supervisor = resultList.get(0);
        // Only the string "1", compared case-insensitively, counts as supervisor; null or any
        // other value counts as not.
        if(aut_supervisor != null && aut_supervisor.equalsIgnoreCase("1")){
          isSupervisorFromDb = true;
        }
      }
      // check if update to another sup
      if (isSupervisorFromDb != user.isSupervisor()){
        // only sup can update another user to be a sup
        Authentication auth = getSecurityManager(pDescriptorEvent).getCurrentAuthentication();
        // A missing authentication is handled like a non-supervisor one, so the change is denied.
        if(auth == null || !auth.isSupervisor()){
          throw new PermissionDeniedException(Messages.ERR_SECURITY_PERMISSION_IS_DENIED,"Permission");
        }
      }     
    }finally{
      em.close();
    }
  }
  
  @Override
  public void aboutToDelete(DescriptorEvent pDescriptorEvent) {
    checkIfDeleteLastSupervisor(pDescriptorEvent);
  }  
  
  /**
   * Prevents the deletion of the last remaining supervisor.
   */
  private void checkIfDeleteLastSupervisor(DescriptorEvent pDescriptorEvent) throws PermissionDeniedException{
    Object obj = pDescriptorEvent.getObject();
    // Deleting a non-supervisor needs no query at all.
    if(!((OdiUser)obj).isSupervisor()){
      return; // not a supervisor
    }

    SecurityManager securityManager = getSecurityManager(pDescriptorEvent);
    DataSource masterDS = securityManager.InternalGetOdiInstance().getMasterRepository().getDataSource();
    Connection conn = null;
    String sql = "SELECT I_WUSER FROM SNP_USER WHERE AUT_SUPERVISOR = '1' AND (IND_ROLE='0' OR IND_ROLE IS null)";
    HashSet set = new HashSet();
    try {
      conn = masterDS.getConnection();
      PreparedStatement stmt = conn.prepareStatement(sql);
      ResultSet rset = stmt.executeQuery();
      while(rset.next()){
        set.add(rset.getLong(1));
      }
      // Example: ids {5, 9} means a supervisor would remain, so the delete proceeds. With {5} and
      // a deleted principal id of 5 it throws. With {5} and id 9, or with an empty set, it
      // proceeds.
      if(set.size()>1){
        return;
      }
      // check if supervisor we delete is the only remaining supervisor
      if(set.contains(((OdiUser)obj).getPrincipalId().longValue())){
        throw new PermissionDeniedException(Messages.ERR_SECURITY_CANNOT_DELETE_LAST_SUPERVISOR,null,null);
      }
    } catch (SQLException SQLE) {
      // Wrapping the SQL failure in an unchecked exception aborts the delete instead of letting it
      // through.
      throw new RuntimeException(SQLE);
    } finally {
      try {
        if (conn != null)
          conn.close();
      } catch (Exception e) {
        // ignore
      }
    }
  }
  
  /**
   * The event's session is consulted only on the first call; later calls return the cached
   * manager.
   */
  private SecurityManager getSecurityManager(DescriptorEvent pDescriptorEvent){
    if (mSecManager == null) {
      mSecManager = SecurityHelper.findSecurityManagerFromSession(pDescriptorEvent.getSession());
    }
    return mSecManager;
  }

}
