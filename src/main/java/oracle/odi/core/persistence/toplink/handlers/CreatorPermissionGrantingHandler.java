package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.security.DefaultDwgSecurityManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import oracle.odi.core.persistence.toplink.support.DatabasePlatformHelper;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.Permission;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.PermissionType;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.internal.util.OdiLogger;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sessions.DatabaseRecord;

/**
 * When the persistence framework do an insertion, the user should be able to to modify or delete the data inserted.
 * 
 * This class allows to handle this feature by allowing the persistence framework to grant on new entities 
 * some of the instance level permissions requested for the current user.
 */
public class CreatorPermissionGrantingHandler extends DescriptorEventAdapter {

  private static final OdiLogger LOGGER = OdiLogger.getLogger("oracle.odi.core.persistence");

  /**
   * After every insert of an OdiEntity, the method grants the creator the permissions
   * flagged GRANT_CREATOR in SNP_METHOD for the class of this Odi Entity.
   */
  public void postInsert(DescriptorEvent pDescriptorevent) {
    // Only IOdiEntity objects get creator permissions; other persisted objects are ignored.
    if (!(pDescriptorevent.getObject() instanceof IOdiEntity)) return;

    oracle.odi.core.security.SecurityManager securityManager = SecurityHelper.findSecurityManagerFromSession(pDescriptorevent.getSession());
    // Supervisors already hold every permission, so nothing is granted to them.
    if (securityManager.getCurrentAuthentication().isSupervisor()) return;
    
    // No creator permissions are granted with IDCS authentication
    if (securityManager.isUsingIDCSAuthentication())
    {
      return;
    }

    IOdiEntity obj = (IOdiEntity) pDescriptorevent.getObject();
    if (!obj.isInstanceLevelSecurityNeeded())
      return;

    // The method table is loaded once per JVM on the first eligible insert and reused after that;
    // later changes to SNP_METHOD are not seen.
    buildSnpMethHash(pDescriptorevent, this);

    grantCreatorPermissions(pDescriptorevent);

  }

  /**
   * This method allows to grant automatically the permissions to create, delete or modify the newly inserted object.
   *
   * The method find the permissions using:
   * meth table that contain descriptions of each security method. It describes for which entity it is valid.
   * 
   * Then grants the permission on the newly inserted function by performing the insertion in SNP_INST_OBJ table (to describe the instance).
   * and the occurrence in SNP_USER_OBJ_METH (to grant the permission).
   * 
   * @param pDescriptorevent The event 
   */
  private void grantCreatorPermissions(DescriptorEvent pDescriptorevent) {
    IOdiEntity obj = (IOdiEntity) pDescriptorevent.getObject();
    
    Class<? extends IOdiEntity> objClass = (Class<? extends IOdiEntity>) obj.getClass();
    
    // Classes with no SNP_METHOD rows get nothing granted, and no SNP_INST_OBJ row is written for
    // them.
    Vector<SnpMethodEntry> methodList = mSnpMethHash.get(objClass);
    if (methodList == null) {
      return;
    }
    oracle.odi.core.security.SecurityManager securityManager = SecurityHelper.findSecurityManagerFromSession(pDescriptorevent.getSession());

    // For all possible permissions described for this class
    boolean firstTime = true; // instantiate SNP_INST_OBJ entry
    for (int i =0; i< methodList.size();i++) {
      SnpMethodEntry meth = methodList.elementAt(i);      
      // Check if the gained permission has to be granted automatically
      boolean toGrant = meth.mGrantCreator != 0; // used to check if we have to grant or not        
      // A flagged method with no known PermissionType is always granted, because no current-permission
      // check can be made.
      PermissionType perm = PermissionType.methodToPermissionType(meth.mInt_java_name);
      if (perm != null) 
      {
        try {
          // if we know the permission that need to be granted, then we can do a check on the current permission.
          securityManager.checkPermission(Permission.getInstancePermission(perm, obj));
          // The user already has the permission, so no duplicate grant row is written.
          toGrant = false; // permitted
        } catch (PermissionDeniedException pde) {
          // no permission to access
          LOGGER.debug(Messages.PERMISSION_DENIED_FOR_INSTANCE, obj);
        }
      }

      Authentication authentication = securityManager.getCurrentAuthentication();

      if (toGrant) {
        DwgSecurityManager dwgSecurityManager = ((InternalAuthentication) securityManager.getCurrentAuthentication())
            .getDwgSecurityManager();
        
        String userName = authentication.getUserName();
        // With a user id the grant goes to the user; without one it goes to each role the user
        // holds, and with no roles nothing is granted.
        if(dwgSecurityManager.getUserId() != null ){
          // User permission are granted
          doGrantCreatorPermission(meth, dwgSecurityManager, pDescriptorevent, dwgSecurityManager.getUserId(), userName, firstTime);
        }
        else {
          // Grant permissions for all user's role 
          Set<SnpUser> roles = ((DefaultDwgSecurityManager)dwgSecurityManager).getAccessPrincipals();
          for (SnpUser role : roles) {
            doGrantCreatorPermission(meth, dwgSecurityManager, pDescriptorevent, role.getIWuser(), userName, firstTime);
            // Only the first role's grant creates the SNP_INST_OBJ row.
            firstTime = false;
          }
        }

        firstTime = false;
        // Update security cache
        if (perm != null) {
          // add in security cache this permission that has been granted.
          authentication.updateInstanceSecurityCache(objClass, ((Number) obj.getInternalId()).intValue(),
              perm);
        }
      }
    }
  }

  /**
   * Performs the insertion of the permission to grant for the current user
   * @param meth method to grant
   * @param dwgSecurityManager security manager of the current authentication
   * @param pDescriptorevent descriptor event of entity
   * @param iWuser Id of the user or of the role who will receive the permission
   * @param userName Name of the user or of the role who will receive the permission
   * @param firstTime True if this is the first permission to create and false otherwise (creation of the SnpInstObjevent)
   */
  private void doGrantCreatorPermission(SnpMethodEntry meth, DwgSecurityManager dwgSecurityManager, DescriptorEvent pDescriptorevent, DbInt iWuser, String userName, boolean firstTime) {
    IOdiEntity obj = (IOdiEntity) pDescriptorevent.getObject();
    String entityGuid = obj.getGlobalId();
    DataModifyQuery myQuery = null;
    
    if(firstTime){
      myQuery = new DataModifyQuery(INSERT_INTO_SNP_INST_OBJ_QUERY);
      // Security rows live in the master repository, not the work repository that holds the
      // entity.
      myQuery.setSessionName("master-session");
      myQuery.addArgument("I_OBJECTS");
      myQuery.addArgument("I_INSTANCE");
      myQuery.addArgument("INST_NAME");
      myQuery.addArgument("GLOBAL_ID");
      myQuery.addArgument("INSTANCE_GUID");
      myQuery.bindAllParameters();
      
      pDescriptorevent.getSession().executeQuery(
        myQuery,
        Arrays.asList(new Serializable[] { 
            Long.valueOf(meth.mIObjects),
            obj.getInternalId(),
            obj.getName(),
            UUID.randomUUID().toString(),
            entityGuid
        }));     
    }
    
    // The timestamp expression depends on the database platform, so it is written into the SQL
    // text rather than bound.
    String timeStampFct = DatabasePlatformHelper.getCurrentTimeStampOperator(pDescriptorevent.getSession(), obj);
    
    // Inserts the permission in SNP_USER_OBJ_METH for the creator that is the USER or the ROLE specified in function parameter
    StringBuffer theSQL = new StringBuffer(300);
    theSQL.append("INSERT INTO SNP_USER_OBJ_METH (GLOBAL_ID, INSTANCE_GUID, I_WUSER, I_METH, I_OBJECTS, I_INSTANCE, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE)" +
      " VALUES (#GLOBAL_ID, #INSTANCE_GUID, #I_WUSER, #I_METH, #I_OBJECTS, #I_INSTANCE, #FIRST_USER, #LAST_USER, ").append(timeStampFct).append(", ").append(timeStampFct).append(")");
    
    myQuery = new DataModifyQuery(theSQL.toString());
    myQuery.setSessionName("master-session");
    myQuery.addArgument("GLOBAL_ID");
    myQuery.addArgument("INSTANCE_GUID");
    myQuery.addArgument("I_WUSER");
    myQuery.addArgument("I_METH");
    myQuery.addArgument("I_OBJECTS");
    myQuery.addArgument("I_INSTANCE");
    myQuery.addArgument("FIRST_USER");
    myQuery.addArgument("LAST_USER");
    myQuery.bindAllParameters();
    
    // Every grant row gets its own random GLOBAL_ID; FIRST_USER and LAST_USER are both the
    // creating user, even when the grant goes to a role.
    pDescriptorevent.getSession().executeQuery(
      myQuery,
      Arrays.asList(new Serializable[] { 
          UUID.randomUUID().toString(),
          entityGuid,
          Long.valueOf(iWuser.getLongValue()),
          Long.valueOf(meth.mIMeth),
          Long.valueOf(meth.mIObjects),
          obj.getInternalId(),
          userName,
          userName
      }));
  
  }
  
  /**
   * Hashtable used to store the permissions present in SNP_METHOD table. The key of the hashtable is the class of the entity and the value is a vector with all permissions for this entity
   */
  private static Hashtable<Class<? extends IRepositoryEntity>, Vector<SnpMethodEntry>> mSnpMethHash = null;

  /**
   * Used to load static information from SnpMethodTable
   */
  private static synchronized void buildSnpMethHash(DescriptorEvent pDescriptorevent, CreatorPermissionGrantingHandler theHandler) 
  {
    // The method is synchronized, so only one thread loads the table and later callers see the
    // complete map.
    if (mSnpMethHash != null) return;

    // Populates SNP_METHOD table into a Hashtable for fast access
    String theSQL = "SELECT I_METH, I_OBJECTS, GRANT_CREATOR, INT_JAVA_NAME FROM SNP_METHOD";
    DataReadQuery myQuery = new DataReadQuery(new SQLCall(theSQL));
    myQuery.setSessionName("master-session");

    Collection<DatabaseRecord> res = (Collection<DatabaseRecord>) pDescriptorevent.getSession().executeQuery(myQuery);
    for (Iterator<DatabaseRecord> iter = res.iterator(); iter.hasNext();) 
    {
      DatabaseRecord record = iter.next();
      
      long imeth = ((BigDecimal) record.getValues().get(0)).longValue();
      long iobjects = ((BigDecimal) record.getValues().get(1)).longValue();
      int grant_creator = 0;
      // A null GRANT_CREATOR counts as 0. Otherwise the text is parsed as an integer and a
      // non-numeric value throws.
      if (record.getValues().get(2)!= null)
        grant_creator = new Integer(((String) record.getValues().get(2)));      
      String int_java_name = (String) record.getValues().get(3);
            
      addIntoCache(imeth, iobjects, grant_creator, int_java_name, theHandler);
    }
  }
  
  /**
   * Adds the entry in the hashtable. Each entity has his vector describing its permissions.
   * 
   * Each entry of the vector describes a permission.
   * @param imeth method Id
   * @param iobjects Class that the method acts on
   * @param grant_creator Flag that indicates if the permission is granted in automatic to the creator
   * @param int_java_name Name of the permission in java
   * @param theHandler instance of the CreatorPermissionGrantingHandler used to create an instance of the inner class SnpMethodEntry
   */
  private static void addIntoCache(long imeth, long iobjects, int grant_creator, String int_java_name, CreatorPermissionGrantingHandler theHandler) 
  {
    Class<? extends IRepositoryEntity> odiClass = null;
    
    try {
      // Object types that map to no known entity class are skipped quietly.
      odiClass = OdiEntityClassToIObjects.getOdiEntityClass(Long.valueOf(iobjects));
    } catch (Exception e) {
      // Suppose the class is unknown, just ignore it
      return;
    }
    if(mSnpMethHash == null){
      mSnpMethHash = new Hashtable<Class<? extends IRepositoryEntity>, Vector<SnpMethodEntry>>();
    }
    Vector<SnpMethodEntry> oneClassInfo = mSnpMethHash.get(odiClass);
    if (oneClassInfo == null) 
    {
      oneClassInfo = new Vector<SnpMethodEntry>();
      mSnpMethHash.put(odiClass, oneClassInfo);
    }
    // Entries are kept in table order, and grantCreatorPermissions walks them in that same order.
    oneClassInfo.addElement(theHandler.new SnpMethodEntry(imeth, iobjects, grant_creator, int_java_name));
  }
  
  /**
   * Class used to store information on a security method.
   *
   */
  private class SnpMethodEntry 
  {    
    public SnpMethodEntry(long pIMeth, long pIObjects, int pGrantCreator, String int_java_name) 
    {
      mIMeth = pIMeth;
      mIObjects = pIObjects;
      mGrantCreator = pGrantCreator;
      mInt_java_name = int_java_name;
    }
    public long mIMeth;
    public long mIObjects;
    public int mGrantCreator;    
    public String mInt_java_name;
  }
  
  private static final String INSERT_INTO_SNP_INST_OBJ_QUERY =
    "INSERT INTO SNP_INST_OBJ (I_OBJECTS, I_INSTANCE, INST_NAME, GLOBAL_ID, INSTANCE_GUID)" +
      " VALUES (#I_OBJECTS, #I_INSTANCE, #INST_NAME, #GLOBAL_ID, #INSTANCE_GUID)";
}
