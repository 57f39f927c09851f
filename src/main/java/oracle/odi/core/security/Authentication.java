/*
 * Decides whether the current user may act on repository entities by walking each entity up its
 * security containers and checking grants held in master-repository tables. A check enters through
 * checkPermission or isAuthorized, which roll a non-IOdiEntity up to its nearest IOdiEntity.
 * isOdiEntityAuthorized then lets supervisors through and redirects delegate and method-less
 * classes to a container. Otherwise it asks hasGenericPrivilege for class-wide grants, then
 * hasInstancePrivilege for the entity and each container. Under IDCS authentication only profile
 * grants by class count. Results live in synchronized maps until close clears them.
 */
package oracle.odi.core.security;

import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.security.AbstractSecurityManager;
import com.torrorix.security.DefaultDwgSecurityManager;
import com.torrorix.security.DwgSecurityManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.KeyColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.ObjTrace;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.util.Assert;

/**
 * A user's security info.
 */
public abstract class Authentication 
{
    /**
     * Source of the user id, names and supervisor flags read once by initialize; its OdiInstance
     * also decides whether the IDCS checks apply.
     */
    protected DwgSecurityManager mDwgSecMgr = null;
    /**
     * Answers whether LDAP authentication is in use, which makes buildInQuery list the user's
     * access principals instead of the user's own id.
     */
    protected SecurityManager mSecMgr = null;
    String mUniqueUserName = null;

    /**
     * Stays 0 when the security manager reports no user id; buildInQuery falls back to it as the
     * only id in the SQL IN list.
     */
    long mUserId;
    /**
     * Read through isSupervisor; when true, every entity check and every method check succeeds
     * before any query runs.
     */
    boolean mIsSupervisor = false;
    boolean mIsOggStudioSupervisor = false;
    /**
     * Second choice in getUserName, used only when no run-as name is set.
     */
    private String mLoginUserName = null;
    protected char[] mLoginUserPasswordCipherText = null;

    private String mRunAsUsername;
    //cache all instance level security result, keyed by "Instance Class:Instance ID" then by checked class name
    private Map<String, HashMap<String, Integer>> m_instanceCache = Collections.synchronizedMap(new HashMap<String, HashMap<String, Integer>>());
    // size above which the instance cache is cleaned up
    private static final int THRESHOLD = 5000;
    // cache all class level security result
    private Map<Class<? extends IRepositoryEntity>,Integer> m_genericCache = Collections.synchronizedMap(new HashMap<Class<? extends IRepositoryEntity>,Integer>());
    //cache all non trival object class
    private Map<Class<? extends IRepositoryEntity>, Boolean> m_isTrivialClass = Collections.synchronizedMap(new HashMap<Class<? extends IRepositoryEntity>, Boolean>());

    /**
     * session of the user' authentication
     */
    protected OdiInstance mOdiInstance;

    private HashMap<String,Integer> m_securityCache;

    /**
     * Maps a fine-grained entity class to the container class whose permissions it inherits;
     * filled once in the static block and only read afterwards.
     */
    private static HashMap<Class<?>,Class<?>> DELEGATE_CLASS = new HashMap<Class<?>, Class<?>>();

    /**
     * Returns null for a class with no entry, which callers treat as no delegation.
     */
    protected static Class<?> getDelegateClass(Class<?> cl)
    {
        return DELEGATE_CLASS.get(cl);
    }

    protected Authentication(DwgSecurityManager pDwgSecMgr, SecurityManager pSecMgr,OdiInstance pOdiInstance) 
    {
        m_securityCache = new LinkedHashMap<String,Integer>();
        mDwgSecMgr = pDwgSecMgr;
        mSecMgr = pSecMgr;
        mOdiInstance = pOdiInstance;
        // initialize must run after mDwgSecMgr is assigned because it reads every identity field
        // from it; a null manager fails here with a NullPointerException.
        initialize();
    }

    public String getUniqueUserName()
    {
        return mUniqueUserName;
    }
    
    /**
     * The run-as name wins over the login name, and both win over the name the security manager
     * reports.
     */
    public String getUserName() 
    {
        // If the RunAs user name is set return this.
        if (getRunAsUserName() != null)
            return getRunAsUserName();
        else if (getLoginUserName() != null)
            return getLoginUserName();
        else
            return mDwgSecMgr.getUserName();
    }

    /**
     * This method should provide no indication of whether a user has given
     * permission to resources of a certain type. It gets a collection of
     * resources and returns only those which the current user has access to.
     */
    protected Collection filterOnReadPermission(Collection pCollection)
    {
        return mSecMgr.filterOnReadPermission(pCollection);
    }

    public DwgSecurityManager getDwgSecurityManager()
    {
        return mDwgSecMgr;
    }
    
    /**
     * When a subclass returns true, the Permission-based check allows everything;
     * isOdiEntityAuthorized(entity, type) never consults it.
     */
    protected abstract boolean securityDisabled();

    /**
     * Normalizes the Permission in place before the real check. A concrete entity is replaced by
     * its nearest IOdiEntity container, and a class-only permission has its parent walked up the
     * same way. If the walk finds no IOdiEntity, access is granted, since nothing secured encloses
     * the object.
     */
    protected boolean isAuthorized(Permission pPermission)
    {
        // if pass in permission is a non-iodi entity, roll up to Odi Entity
        IRepositoryEntity entity = pPermission.getEntity();
        IRepositoryEntity parentEntity = pPermission.getParentEntity();
        
        if (entity != null || parentEntity != null)
        {
            if (entity != null)
            {
                // Records whether the entity was replaced, so the entity class is reset only then
                // and a class chosen by the caller is otherwise kept.
                boolean changed = false;
                while (entity != null && !(entity instanceof IOdiEntity))
                {
                    entity = entity.getSecurityContainer();
                    changed = true;
                }
                
                if (entity == null)
                {
                    return true;
                }
                
                pPermission.setEntity(entity);
                
                // due to codes following, we still need to consider the entity class
                if (changed)
                {
                    // Later steps look up delegate classes and object ids by entity class, so the
                    // class must match the replacement entity.
                    pPermission.setEntityClass(entity.getClass());
                }
            }
            else
            {
                // entity is null, so permission is based on for pEntityClass
                Class eClass = pPermission.getEntityClass();
                // In this branch the parent is non-null. A class-only check for an IOdiEntity type
                // is refused outright when that parent is not itself an IOdiEntity, before any
                // walk.
                if (!(parentEntity instanceof IOdiEntity) && IOdiEntity.class.isAssignableFrom(eClass))
                {
                    // here we need to check entity class, due to it extends IOdiEntity
                    return false;
                }
                    
                while (parentEntity != null && !(parentEntity instanceof IOdiEntity))
                {
                    parentEntity = parentEntity.getSecurityContainer();
                }
                
                if (parentEntity == null)
                {
                    return true;
                }
                
                // parent is IOdiEntity now
                pPermission.setParentEntity(parentEntity);
            }
        }
        
        // Also reached when both entity and parent are null, which leaves a pure class-level
        // permission.
        return isOdiEntityAuthorized(pPermission);
    }
    /**
     * Checks run in this order: disabled security and supervisors pass, and supervisor-only
     * permissions fail. Delegated or method-less classes defer to a container. Then class-level
     * grants are tried, then instance grants on the entity and on each security container.
     */
    private boolean isOdiEntityAuthorized(Permission pPermission)
    {
        Assert.notNull(pPermission, "Permission");

        if (securityDisabled())
            return true;

        if (isSupervisor())
            return true;

        // Reached only for non-supervisors, so a supervisor-only permission is refused here.
        if (pPermission.isSupervisorPermission())
            return false;

        Class<? extends IRepositoryEntity> enc = pPermission.getEntityClass();
        // Any class whose name ends in SourceDataStore is judged by the entity's container, so the
        // permission must carry an entity in that case.
        if (enc!= null && enc.getName().endsWith("SourceDataStore"))
        {
            return isAuthorized(pPermission.getEntity().getSecurityContainer(),pPermission.getPermissionType());
        }
        // some entity classes take the security of an enclosing container of a delegate class
        Class<?> deleClass = getDelegateClass(enc);
        // Example: Filter maps to DataSet, so the walk starts at the Filter's container and
        // recurses on the first DataSet found; that call applies the DataSet's own mapping in
        // turn. If no container matches, the checks below run on the original class.
        if (deleClass!=null)
        {
            IRepositoryEntity currentEntity = pPermission.getEntity();
            currentEntity = currentEntity == null ? null:currentEntity.getSecurityContainer();
            while (currentEntity!=null)
            {
                if (deleClass.isInstance(currentEntity))
                {
                    return isAuthorized(currentEntity,pPermission.getPermissionType());
                }
                currentEntity = currentEntity.getSecurityContainer();
            }
        }

        Long i_objects = null;
        if (enc != null)
        {
            i_objects = OdiEntityClassToIObjects.getIObjects(enc);
        }
        // An id of null or 0 marks a class with no methods of its own. The check then passes to
        // the entity's container; when there is no entity, it falls through to the grant checks
        // with the class alone.
        if (i_objects==null || i_objects==0)
        {
            IRepositoryEntity currentEntity = pPermission.getEntity();
            if (currentEntity != null)
            {
                currentEntity = currentEntity.getSecurityContainer();
                return isAuthorized(currentEntity,pPermission.getPermissionType());
            }
        }
        
        // check IDCS security 
        if (getDwgSecurityManager().getOdiInstance().getSecurityManager().isUsingIDCSAuthentication())
        {
            // With IDCS authentication only profile grants by class are consulted; instance grants
            // are never checked on this path.
            return hasGenericPrivilegeForIDCS(pPermission.getEntityClass(), pPermission.getPermissionType());
        }

        // Check if the user has generic class level rights 
        if(hasGenericPrivilege(pPermission.getEntityClass(), pPermission.getPermissionType()))
        {
            return true;
        }
        
        // We don't have access to the class level. For general permissions it is time to give up here.
        if (pPermission.isGenericPermission())
            return false;
        
        // Check instance privileges
        IRepositoryEntity currentEntity = pPermission.getEntity();
        // A scenario first gets a chance through its scenario folder, before the container walk.
        if (currentEntity instanceof OdiScenario)
        {
            IRepositoryEntity scenFolder = ((OdiScenario)currentEntity).getScenarioFolder();
            if (scenFolder!=null && hasInstancePrivilege(scenFolder,pPermission.getEntityClass(),pPermission.getPermissionType()))
                return true;
        }
        // Walks through getSecurityContainer, which follows a scenario to its source component; a
        // grant on the entity or any ancestor is enough.
        while (currentEntity != null)
        {
            if (hasInstancePrivilege(currentEntity, pPermission.getEntityClass(), pPermission.getPermissionType()))
                return true;
            currentEntity = getSecurityContainer(currentEntity);
        }
        
        return false;
    }
    
    /**
     * Null means nothing to check and is allowed, as is an object with no IOdiEntity above it;
     * otherwise the nearest IOdiEntity goes to isOdiEntityAuthorized.
     */
    protected boolean isAuthorized(IRepositoryEntity pEntity,
            PermissionType pPermissionType) 
    {
        if (pEntity == null)
            return true;
        
        while (pEntity != null && !(pEntity instanceof IOdiEntity))
        {
            pEntity = pEntity.getSecurityContainer();
        }
        
        if (pEntity == null)
            return true;
        
        return isOdiEntityAuthorized(pEntity, pPermissionType);
    }
    
    /**
     * This method is used for checks where there is no entity to build a Permission object.
     * The only object information passed is a class and a method name.
     *
     * With IDCS authentication, the methods granted to the user's access profiles are searched.
     * Otherwise the generic method privileges of the user (through profiles or directly) are searched.
     * If a matching method is found, the user has this privilege.
     */
    protected boolean isAuthorized(Class entityClass, String pPermissionName)
    {
        // A missing class or method name is refused even for a supervisor, because this test comes
        // before the supervisor test.
        if (entityClass == null || pPermissionName == null)
        {
            return false;
        }
        
        // Check if current user is supervisor
        if (isSupervisor())
        {
            return true;
        }
        boolean allowed = false;
        Connection conn = null;
        try
        {
            // Each call opens its own master-repository connection and closes it in the finally
            // block.
            DataSource ds = mOdiInstance.getMasterRepository().getDataSource();
            conn = ds.getConnection();
            if (conn==null)
            {
                return false;
            }
            // The Long is unboxed, so getIObjects must return a non-null id for entityClass here.
            long i_objects = OdiEntityClassToIObjects.getIObjects(entityClass);
            String query = null;
            PreparedStatement stmt = null;
            // IDCS mode matches the method through the user's access profiles by name. The other
            // mode unions methods granted through the user's profiles with those granted to the
            // user directly, both requiring GENERIC_PRIV = '1'.
            if (mOdiInstance.getSecurityManager().isUsingIDCSAuthentication())
            {
                //search snp_prof_met to find any method for that operation
                String profileNameInQuery = buildProfileInQuery();
                query = "select MET.I_METH  from SNP_PROF_METH PM, SNP_PROFILE PF, SNP_METHOD MET where " +
                        "PM.I_PROF = PF.I_PROF and PF.PROF_NAME in " + profileNameInQuery + 
                        " and MET.I_OBJECTS = ?  and PM.I_METH = MET.I_METH  and MET.INT_JAVA_NAME  = ?";
                stmt = conn.prepareStatement(query);
                stmt.setLong(1, i_objects);
                stmt.setString(2, pPermissionName);
            }
            else
            {
                String userInQuery = buildInQuery();
                //search snp_prof_met to find any method for that operation
                query = " select MET.I_METH  from SNP_PROF_METH PM, " +
                  "SNP_USER_PROF UP, SNP_METHOD MET  where PM.I_PROF = " +
                  "UP.I_PROF and UP.I_WUSER in " + userInQuery +" and PM.GENERIC_PRIV = '1' and MET.INT_JAVA_NAME =  ? " +
                  "and MET.I_OBJECTS=?  and PM.I_METH = MET.I_METH  union  select MET.I_METH from SNP_USER_METH UM, " +
                  "SNP_METHOD MET   where UM.I_WUSER in " + userInQuery +" and UM.GENERIC_PRIV = '1' and " +
                  "MET.INT_JAVA_NAME = ? and MET.I_OBJECTS=? and UM.I_METH = MET.I_METH";
                
                stmt = conn.prepareStatement(query);
                // Parameters follow the union: method name and object id for the profile part,
                // then the same pair for the direct-grant part.
                stmt.setString(1, pPermissionName);
                stmt.setLong(2, i_objects);
                stmt.setString(3, pPermissionName);
                stmt.setLong(4, i_objects);
            }

            ResultSet rset = stmt.executeQuery();

            boolean ballow = false;

            while (rset.next())
            {
                Long iMethodid = rset.getLong(1);

                // Any row with a positive method id grants the privilege; an empty result leaves
                // it refused.
                if (iMethodid > 0)
                    ballow = true;
            }
            
            stmt.close();
            
            allowed = ballow;
        }
        catch (SQLException sqle)
        {
            // SQL failures surface as AuthorizationServiceException rather than as a refusal.
            throw new AuthorizationServiceException(sqle,Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
        }
        finally
        {
            try
            {
                if (conn!=null)
                    conn.close();
            }
            catch (SQLException sqle)
            {
                throw new AuthorizationServiceException(sqle,Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
            }
        }
        
        return allowed;

    }
    
    /**
     * Same flow as the Permission variant for an entity already known to be an IOdiEntity. It has
     * no securityDisabled test, no supervisor-only step and no scenario-folder step.
     */
    protected boolean isOdiEntityAuthorized(IRepositoryEntity pEntity,
            PermissionType pPermissionType)
    {
        if (pEntity == null)
            return true;

        if (isSupervisor())
            return true;

        Class<? extends IRepositoryEntity> entityClass = pEntity.getClass();
        // some entity classes take the security of an enclosing container of a delegate class
        Class<?> deleClass = getDelegateClass(entityClass);
        if (deleClass!=null)
        {
            IRepositoryEntity currentEntity = pEntity;
            currentEntity = currentEntity == null ? null:currentEntity.getSecurityContainer();
            while (currentEntity!=null)
            {
                if (deleClass.isInstance(currentEntity))
                {
                    return isAuthorized(currentEntity,pPermissionType);
                }
                currentEntity = currentEntity.getSecurityContainer();
            }
        }

        // A class without methods, where getIObjects gives null or 0, borrows the decision of its
        // container.
        Long i_objects = OdiEntityClassToIObjects.getIObjects(entityClass);
        if (i_objects == null || i_objects==0)
        {
            // entities with no method, flip the authorization to container
            return isAuthorized(pEntity.getSecurityContainer(),pPermissionType);
        }

        // Check IDCS security
        if (getDwgSecurityManager().getOdiInstance().getSecurityManager().isUsingIDCSAuthentication())
        {
            return hasGenericPrivilegeForIDCS(pEntity.getClass(), pPermissionType);
        }

        // Check if the user has generic rights for the method to be executed
        if (hasGenericPrivilege(pEntity.getClass(), pPermissionType))
        {
            return true;
        }

        // At every level the instance grants are looked up for entityClass, so a grant for that
        // type on any container allows it.
        IRepositoryEntity currentEntity = pEntity;
        while (currentEntity != null)
        {
            if (hasInstancePrivilege(currentEntity, entityClass, pPermissionType))
                return true;
            currentEntity = getSecurityContainer(currentEntity);
        }
        return false;
    }

    /**
     * A scenario is secured by the component it was generated from; every other entity uses its
     * declared security container, and null stays null.
     */
    protected IRepositoryEntity getSecurityContainer(IRepositoryEntity pEntity)
    {
        if (pEntity instanceof OdiScenario)
        {
            return getSecurityContainerForScenario((OdiScenario)pEntity);
        }
        else
        {
            return pEntity==null ? null : pEntity.getSecurityContainer();
        }
    }

    protected IRepositoryEntity getSecurityContainerForScenario(OdiScenario scen)
    {
        Class sourceClass = scen.getSourceComponentClass();
        if (sourceClass != null)
        {
            // Loads the source component by its class and id through a finder from the
            // transactional entity manager.
            IFinder finder = getDwgSecurityManager().getOdiInstance().getTransactionalEntityManager().getFinder(sourceClass);
            return finder.findById(scen.getSourceComponentId());
        }
        else
        {
            return scen.getSecurityContainer();
        }
    }

    /**
     * Checks the instance privileges granted to the user on the given entity for the given entity type,
     * including those granted for the current work repository.
     * Results are cached per instance, except for load plan instance runs.
     */
    private boolean hasInstancePrivilege(IRepositoryEntity pEntityToCheck,
            Class<? extends IRepositoryEntity> pEntityType,
            PermissionType pPermissionType)
    {
        // The walks in this class never pass null; a null argument is treated as allowed.
        if (pEntityToCheck == null)
            return true;

        Class<? extends IRepositoryEntity> entityClass = pEntityToCheck.getClass();
        Object objId = pEntityToCheck.getInternalId();
        // Only numeric ids or load plan instance run ids can be used for the lookup; any other id
        // type is reported as an error.
        if (!((objId instanceof Number) || (objId instanceof OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId)))
            throw new AuthorizationServiceException(Messages.ERR_SECURITY_UNABLE_TO_GET_ID,pEntityToCheck);
        String instanceGuid = pEntityToCheck.getGlobalId();
        HashMap<String,Integer> secMap = null;
        // Load plan instance runs bypass the cache and are queried on every call.
        if (!(objId instanceof OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId))
        {
            // Example: an OdiInterface with id 42 gives the key
            // "oracle.odi.domain.project.OdiInterface:42". The inner map is keyed by the name of
            // the class being checked, so one instance can hold results for several checked types.
            int entityId = ((Number)objId).intValue();
            //"Instance Class:Instance ID"
            String key = entityClass.getName()+":"+entityId;
            secMap = m_instanceCache.get(key);
            if (secMap==null)
            {
                secMap = new HashMap<String,Integer>();
                // The empty inner map is registered before the query so the result can be stored
                // into it afterwards.
                m_instanceCache.put(key, secMap);
            }
            else
            {
                Integer p = secMap.get(pEntityType.getName());
                if (p!=null)
                    return PermissionType.decode(p,pPermissionType);
            }
        }
        // No matching privilege found, try to match using a query
        boolean allowed = false;
        Connection conn = null;
        try
        {
            DataSource ds = mOdiInstance.getMasterRepository().getDataSource();
            conn = ds.getConnection();
            if (conn == null)
                return false;
        
            // tid is the object id of the checked type and tid2 that of the entity's actual class;
            // a missing id becomes 0.
            Long i_objects = OdiEntityClassToIObjects.getIObjects(pEntityType);
            int tid = i_objects==null ? 0 : i_objects.intValue();
            
            i_objects = OdiEntityClassToIObjects.getIObjects(entityClass);
            int tid2 =  i_objects==null ? 0 : i_objects.intValue();
            
            boolean[] pers = new boolean[4];
            ResultSet rset = null;
            String userInQuery = buildInQuery();
            // Selects the direct instance grants for the user ids, skipping any grant that also
            // has a repository-specific row in SNP_U_O_M_REP.
            String query = "select MET.INT_JAVA_NAME, MET.I_METH  " +
                                   "from SNP_USER_OBJ_METH UO, SNP_METHOD MET where UO.I_WUSER in " + 
                                   userInQuery + " and UO.INSTANCE_GUID = ? and " + 
                                   "MET.I_OBJECTS = ? and UO.I_OBJECTS = ? and  UO.I_METH = MET.I_METH" +
                                   " and not exists (select 'X' from SNP_U_O_M_REP RP " +
                                   "where RP.I_WUSER = UO.I_WUSER and RP.I_METH = UO.I_METH and " +
                                   "RP.INSTANCE_GUID = UO.INSTANCE_GUID and RP.I_OBJECTS = UO.I_OBJECTS)";
            int workRepoId = 0;
    
            // With a work repository attached, grants recorded for that repository's id are added.
            // Without one, repository-specific grants never count.
            if (mOdiInstance.getWorkRepository() != null)
            {
                workRepoId = mOdiInstance.getWorkRepository().getShortId();
                query = query + " union select  MET.INT_JAVA_NAME, MET.I_METH  " +
                        "from SNP_U_O_M_REP UO, SNP_METHOD MET, SNP_REM_REP REP " +
                        "where UO.I_WUSER  in " + userInQuery + " and UO.INSTANCE_GUID = ? and " +
                        "MET.I_OBJECTS = ? and UO.I_OBJECTS = ? and " +
                        "UO.REP_ID = REP.REP_ID and REP.REP_ID = ? and UO.I_METH = MET.I_METH";
            }
    
            PreparedStatement stmt = conn.prepareStatement(query);
    
            // Parameter indexes follow the query text: 1 is the GUID, 2 the checked type, 3 the
            // actual class, and 4 to 7 the same three plus the repository id for the union.
            stmt.setInt(3, tid2);
            stmt.setInt(2, tid);
            stmt.setString(1, instanceGuid);     
    
            if (mOdiInstance.getWorkRepository() != null)
            {
                stmt.setInt(6, tid2);
                stmt.setInt(5, tid);
                stmt.setString(4, instanceGuid);     
                stmt.setInt(7, workRepoId);
            }
            
            
            rset = stmt.executeQuery();
            
            while (rset.next())
            {
                String mname = rset.getString(1);
                // Methods that map to no PermissionType are ignored. Each mapped one sets its slot
                // in pers, which assumes ids from 0 to 3.
                PermissionType pt = PermissionType.methodToPermissionType(mname);
                
                if (pt == null)
                    continue;
                
                pers[pt.getId()] = true;
            }
            
            stmt.close();
            
            // All four permissions are cached together, so a later check of another permission
            // type on the same key needs no query.
            int res = PermissionType.encode(pers);
            
            // Once more than THRESHOLD (5000) keys are held, the whole instance cache is dropped
            // and this result is not stored; later calls start filling it again.
            if (m_instanceCache.size()>THRESHOLD)
            {
                m_instanceCache.clear();
            }
            else
            {
                if (!(objId instanceof OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId))
                    secMap.put(pEntityType.getName(),new Integer(res));
            }
            
            // The answer comes from the query result, whether or not it was cached.
            allowed = pers[pPermissionType.getId()];
        }
        catch (SQLException sqle)
        {
            throw new AuthorizationServiceException(sqle,Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
        }
        finally
        {
            try
            {
                if (conn!=null)
                    conn.close();
            }
            catch (SQLException sqle)
            {
                throw new AuthorizationServiceException(sqle,Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
            }
        }

        return allowed;
    }
    

    /**
     * Adds the given permission to the cached instance privileges of the entity, if any are cached.
     */
    
    public void updateInstanceSecurityCache(Class<? extends IRepositoryEntity> entityClass, int entityId, PermissionType permissionType)
    {
          //"Instance Class:Instance ID"
          String key = entityClass.getName()+":"+entityId;
          // Only patches a value already cached for this entity with its own class as the checked
          // type; if none exists, nothing changes and the next check queries. Example: a cached
          // value of 1 with a permission id of 2 gives mask 4 and stores 5.
          HashMap<String,Integer> securityMap = m_instanceCache.get(key);
          if (securityMap!=null)
          {
              Integer permissionBitMap = securityMap.get(entityClass.getName());
              if (permissionBitMap != null)
              {
                  int intValue = permissionBitMap;
                  int mask = 1 << permissionType.getId();
                  intValue |= mask;
                  securityMap.put(entityClass.getName(),intValue);
              }
          }
    }
    
    /**
     * m_isTrivialClass is left intact.
     */
    private void clearCache()
    {
        m_genericCache.clear();
        m_instanceCache.clear();
    }

    /**
     * Class-wide grants through profiles or direct user grants. A null type is allowed, a cached
     * result is decoded, and a class with no methods passes without a query. Otherwise the nine
     * listed method names are fetched once and their mapped permissions cached together.
     */
    private boolean hasGenericPrivilege(Class<? extends IRepositoryEntity> pEntityType,
            PermissionType pPermissionType)
    {
        if (pEntityType == null)
            return true;
        
        Integer p = m_genericCache.get(pEntityType);
        if (p!=null)
        {
            return PermissionType.decode(p,pPermissionType);
        }
        
        // The trivial flag is cached in m_isTrivialClass, not in m_genericCache.
        if (isTrivialObject(pEntityType)) 
            return true; 
    
        // No matching privilege found. Try to match using a query.        
        boolean allowed = false;
        Connection conn = null;
        try
        {
            DataSource ds = mOdiInstance.getMasterRepository().getDataSource();
            conn = ds.getConnection();
            if (conn == null)
                return false;
        
            Long i_objects = OdiEntityClassToIObjects.getIObjects(pEntityType);
            // A class unknown to OdiEntityClassToIObjects is an error here, unlike the null-or-0
            // redirect in isOdiEntityAuthorized.
            if (i_objects == null)
                throw new AuthorizationServiceException(Messages.ERR_SECURITY_ID_IS_NOT_FOUND,pEntityType);

            int tid = i_objects.intValue();
            
            boolean[] pers = new boolean[4];
            
            ResultSet rset = null;
            String userInQuery = buildInQuery();
            
            String query = "select MET.I_METH, INT_JAVA_NAME from SNP_PROF_METH PM, " + 
            "SNP_USER_PROF UP, SNP_METHOD MET where PM.I_PROF = UP.I_PROF " +
            "and UP.I_WUSER in "+userInQuery+" and PM.GENERIC_PRIV = '1' and MET.I_OBJECTS = ? " +
            "and PM.I_METH = MET.I_METH and INT_JAVA_NAME in " +
            "('insert', 'execute', 'generateScen', 'regenerate', 'generateAll', 'generateDDL', " +
            "'edit', 'delete', 'consult') " +
            "union select MET.I_METH, INT_JAVA_NAME from " +
            "SNP_USER_METH UM, SNP_METHOD MET where UM.I_WUSER in "+userInQuery+" " +
            "and UM.GENERIC_PRIV = '1' and MET.I_OBJECTS = ? and UM.I_METH = MET.I_METH and INT_JAVA_NAME " +
            "in ('insert', 'execute', 'generateScen', 'regenerate', 'generateAll', 'generateDDL', " +
            "'edit', 'delete', 'consult')";

            PreparedStatement stmt = conn.prepareStatement(query);

            // Both parts of the union filter on the same object id.
            stmt.setInt(1, tid);
            stmt.setInt(2, tid);
            rset = stmt.executeQuery();

            while (rset.next())
            {
                String mname = rset.getString(2);
                PermissionType pt = PermissionType.methodToPermissionType(mname);
                
                if (pt == null)
                    continue;
                
                pers[pt.getId()] = true;
            }
            
            stmt.close();

            int res = PermissionType.encode(pers);
            // The result stays cached until close clears it, so later grant changes in the
            // repository are not seen by this object.
            m_genericCache.put(pEntityType,new Integer(res));

            allowed = pers[pPermissionType.getId()];
        }
        catch (SQLException sqle)
        {
            throw new AuthorizationServiceException(sqle,Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
        }
        finally
        {
            try
            {
                if (conn!=null)
                    conn.close();
            }
            catch (SQLException sqle)
            {
                throw new AuthorizationServiceException(sqle,Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
            }
        }
        
        return allowed;
    }

    /**
     * IDCS counterpart with the same caching and trivial-class shortcut. Grants come only from
     * profiles named in the user's access profiles, with no GENERIC_PRIV filter. It shares
     * m_genericCache with hasGenericPrivilege.
     */
    private boolean hasGenericPrivilegeForIDCS(Class<? extends IRepositoryEntity> pEntityType,
            PermissionType pPermissionType)
    {
        if (pEntityType == null)
            return true;

        Integer p = m_genericCache.get(pEntityType);
        if (p!=null)
        {
            return PermissionType.decode(p,pPermissionType);
        }

        if (isTrivialObject(pEntityType)) 
            return true; 

        // No matching privilege found. Try to match using a query.        
        boolean allowed = false;

        Connection conn = null;
        try
        {
            DataSource ds = mOdiInstance.getMasterRepository().getDataSource();
            conn = ds.getConnection();
            if (conn == null)
                return false;

            Long i_objects = OdiEntityClassToIObjects.getIObjects(pEntityType);
            if (i_objects == null)
                throw new AuthorizationServiceException(Messages.ERR_SECURITY_ID_IS_NOT_FOUND,
                        pEntityType);

            int tid = i_objects.intValue();

            boolean[] pers = new boolean[4];

            //execute the query
            String profileNameInQuery = buildProfileInQuery();
            String query = "select MET.I_METH, INT_JAVA_NAME from SNP_PROF_METH PM, " + 
                    "SNP_PROFILE PF, SNP_METHOD MET where PM.I_PROF = PF.I_PROF " +
                    "and PF.PROF_NAME in "+profileNameInQuery+" " +
                    "and MET.I_OBJECTS = ?  and PM.I_METH = MET.I_METH  " +
                    "and INT_JAVA_NAME in ('insert', 'execute', 'generateScen', 'regenerate', " + 
                    "'generateAll', 'generateDDL', 'edit', 'delete', 'consult')";
            PreparedStatement stmt = conn.prepareStatement(query);
            stmt.setInt(1, tid);
            ResultSet rset = stmt.executeQuery();

            //if user find the permission, he is permitted else not permitted
            while (rset.next())
            {
                String mname = rset.getString(2);
                PermissionType pt = PermissionType.methodToPermissionType(mname);

                if (pt == null)
                    continue;

                pers[pt.getId()] = true;
            }

            stmt.close();

            int res = PermissionType.encode(pers);
            m_genericCache.put(pEntityType,new Integer(res));

            allowed = pers[pPermissionType.getId()];
        }
        catch (SQLException sqle)
        {
            throw new AuthorizationServiceException(sqle,
                        Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
        }
        finally
        {
            try
            {
                if (conn != null)
                    conn.close();
            }
            catch (SQLException sqle)
            {
                throw new AuthorizationServiceException(sqle,
                            Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
            }
        }

        return allowed;
    }

    /**
     * Builds the parenthesized SQL IN list of access profile names. Example: profiles P1 and O'B
     * give ('P1','O''B'); an empty set gives (NULL), which matches no row; a null set gives ().
     */
    private String buildProfileInQuery()
    {
        Set<String> accessProfiles =
                ((DefaultDwgSecurityManager)getDwgSecurityManager()).getAccessProfilesForIDCS();
        StringBuilder builder = new StringBuilder();
        builder.append('(');
        if (accessProfiles != null)
        {
            for (String p : accessProfiles)
            {
                // quotes inside a profile name are doubled to keep the SQL literal intact
                builder.append("'").append(p.replace("'", "''")).append("'").append(',');
            }
            // Removes the trailing comma; an empty set gets NULL so the list matches no profile.
            if (accessProfiles.isEmpty())
                builder.append("NULL");
            else
                builder.deleteCharAt(builder.length() - 1);
        }

        builder.append(')');
        return builder.toString();
    }
    

    /**
     * Builds the IN list of user ids. With LDAP and a non-empty principal set it lists each
     * principal's id, so ids 3 and 7 give (3,7). Otherwise it holds only the user's own id, such
     * as (15). The values are numeric and need no quoting.
     */
    private String buildInQuery()
    {
        Set<SnpUser> accessPrincipals = null;
        if (mSecMgr.isUsingLdapAuthentication())
        {
            accessPrincipals =
                    ((DefaultDwgSecurityManager)getDwgSecurityManager()).getAccessPrincipals();
        }
        StringBuilder builder = new StringBuilder();
        builder.append('(');
        if (accessPrincipals == null || accessPrincipals.isEmpty())
        {
            builder.append(mUserId);
        }
        else
        {
            for (SnpUser role : accessPrincipals)
            {
                builder.append(role.getIWuser().getLongValue()).append(',');
            }
            // Removes the comma left after the last id.
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(')');

        return builder.toString();
    }

    /**
     * Throws PermissionDeniedException carrying the Permission when isAuthorized refuses. The
     * seeded OdiKM exemption is tested only after that refusal.
     */
    protected void checkPermission(Permission pPermission)
            throws PermissionDeniedException
        {
            if (isAuthorized(pPermission))
                return;
    
            // Seeded KMs are always allowed.
            if (pPermission.getEntity() instanceof OdiKM)
            {
                OdiKM objKM = (OdiKM)pPermission.getEntity();
    
                if (objKM.isSeeded())
                    return;
            }
            throw new PermissionDeniedException(
                     Messages.ERR_SECURITY_PERMISSION_IS_DENIED,pPermission);
    }

    /**
     * Entity variant with no seeded exemption; the exception carries both the permission type and
     * the entity.
     */
    protected void checkPermission(IRepositoryEntity entity, PermissionType pPermissionType)
            throws PermissionDeniedException
        {
            if (isAuthorized(entity,pPermissionType))
                return;
            
            throw new PermissionDeniedException(
                     Messages.ERR_SECURITY_PERMISSION_IS_DENIED_FOR_ENTITY,pPermissionType,entity);
            
    }

    public boolean isSupervisor()
    {
        return mIsSupervisor;
    }
    
    public boolean isOggStudioRealSupervisor()
    {
        return mIsOggStudioSupervisor;
    }

    /**
     * Caches are cleared even when there is no security manager; only a DefaultDwgSecurityManager
     * is disconnected.
     */
    public void close()
    {
        clearCache();

        if (mDwgSecMgr == null)
            return;
        
        if (mDwgSecMgr instanceof DefaultDwgSecurityManager)
        {
            DefaultDwgSecurityManager defaultDwgSecMgr = (DefaultDwgSecurityManager) mDwgSecMgr;
            
            defaultDwgSecMgr.disconnect();
        }
    }

    /**
     * Runs once from the constructor. A null user id leaves mUserId at 0. The OGG flag is read
     * only when OdiInstance.useOGGView() is true, and then the manager must be an
     * AbstractSecurityManager or the cast fails.
     */
    private void initialize()
    {
        if (mDwgSecMgr.getUserId() != null)
            mUserId = mDwgSecMgr.getUserId().getLongValue();

        mUniqueUserName = mDwgSecMgr.getUniqueUserName();
        mIsSupervisor = mDwgSecMgr.isSupervisor();
        if (OdiInstance.useOGGView())
        {
            mIsOggStudioSupervisor =
                    ((AbstractSecurityManager)mDwgSecMgr).isOggStudioRealSupervisor();
        }
    }
    
    /**
     * Stays null until a subclass calls setExternalAuthUserSubject.
     */
    private Subject mExternalAuthUserSubject = null;

    /**
     * Interface parts inherit from OdiInterface or DataSet, key and reference columns from their
     * key or reference, and source datastores from OdiDataStore.
     */
    static
    {
        DELEGATE_CLASS.put(SourceDataStore.class,OdiDataStore.class);
        DELEGATE_CLASS.put(DataSet.class,OdiInterface.class);
        DELEGATE_CLASS.put(ObjTrace.class,OdiInterface.class);
        DELEGATE_CLASS.put(TargetColumn.class,OdiInterface.class);
        DELEGATE_CLASS.put(Filter.class,DataSet.class);
        DELEGATE_CLASS.put(Join.class,DataSet.class);
        DELEGATE_CLASS.put(SourceSet.class,DataSet.class);
        DELEGATE_CLASS.put(TargetMapping.class,DataSet.class);
        DELEGATE_CLASS.put(KeyColumn.class,OdiKey.class);
        DELEGATE_CLASS.put(ReferenceColumn.class,OdiReference.class);
    }
    
    protected void setExternalAuthUserSubject(Subject s)
    {
        mExternalAuthUserSubject = s;
    }

    public String getRunAsUserName()
    {
        return mRunAsUsername;
    }
    
    

    /**
     * Once set, getUserName reports this name ahead of the login name.
     */
    protected void setRunAsUserName(String pRunAsUsername)
    {
        mRunAsUsername = pRunAsUsername;
    }

    public Subject getExternalAuthUserSubject()
    {
        return mExternalAuthUserSubject;
    }

    protected void setLoginUserName(String pUsername)
    {
        mLoginUserName = pUsername;
    }

    public String getLoginUserName()
    {
        return mLoginUserName;
    }

    public char[] getLoginUserPasswordCipherText()
    {
        return mLoginUserPasswordCipherText;
    }


    /*
     * some trival object's class do not contains any method.
     * user does not need check them.
     */

    private boolean isTrivialObject(Class<? extends IRepositoryEntity> pEntityType)
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean isTrivialObject = false;
        boolean allowed = false;
        if (pEntityType == null)
            return true;
        
        // Both true and false results are cached per class for the object's lifetime; close does
        // not clear them.
        Boolean found = m_isTrivialClass.get(pEntityType);
        if (found!=null)
            return found;
        
        try
        {
            DataSource ds = mOdiInstance.getMasterRepository().getDataSource();
            conn = ds.getConnection();
            // A missing connection returns false without caching, so the next call tries again.
            if (conn == null)
                return false;

            Long i_objects = OdiEntityClassToIObjects.getIObjects(pEntityType);
            if (i_objects == null)
                throw new AuthorizationServiceException(Messages.ERR_SECURITY_ID_IS_NOT_FOUND,
                        pEntityType);

            int tid = i_objects.intValue();

            // A class with no rows in SNP_METHOD has nothing to grant, so checks on it pass.
            String imethQuery = "select count(*) from SNP_METHOD where I_OBJECTS = ?";

            stmt = conn.prepareStatement(imethQuery);
            stmt.setInt(1, tid);
            ResultSet methodRset = stmt.executeQuery();
            methodRset.next(); // count(*) gives one line of output
            if( 0 ==  methodRset.getInt(1) )
            {
                isTrivialObject = true;
            }
            methodRset.close();

            m_isTrivialClass.put(pEntityType,new Boolean(isTrivialObject));
            allowed = isTrivialObject;

        }
        catch (SQLException sqle)
        {
            throw new AuthorizationServiceException(sqle,
                    Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
        }
        finally
        {
            try
            {
                // The statement and the connection are both closed here; the result set was closed
                // in the try block.
                if (stmt != null)
                    stmt.close();

                if (conn != null)
                    conn.close();
            }
            catch (SQLException sqle)
            {
                throw new AuthorizationServiceException(sqle,
                        Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
            }
        }

        return allowed;

    }
}
