/*
 * Runs ODI entity reads, queries and lifecycle calls against an EclipseLink entity manager. Most
 * operations first ask FinderFactory whether a customized finder or method is registered for the
 * class and method name, and use it instead of building a ReadAllQuery wrapped as a JPA query.
 * Runtime failures in most public methods go through translateDataAccessException. findAll filters
 * its results by read permission and findByGlobalId checks read permission on its result, both
 * using the security manager found on the server session. executeQuery relies on
 * getSessionForQuery setting a per-instance flag that mergeObjectForReadOnlySession reads right
 * after, so those two calls must stay in that order.
 */
package oracle.odi.core.persistence.jpa.toplink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;

import oracle.odi.core.persistence.IInitializationCriteria;
import oracle.odi.core.persistence.OdiChangeNotificationManager;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.TopLinkEntityInitializer;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.core.repository.InvalidRepositoryAccessApiUsageException;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.RepositoryAccessExceptionTranslator;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.Permission;
import oracle.odi.core.security.PermissionType;
import oracle.odi.core.security.internal.ReadPermissionToBeCheckedList;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.finder.toplink.FinderFactory;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.jpa.EJBQueryImpl;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * TopLink implementation of the ITopLinkOdiEntityManager interface.
 * 
 */
public class JpaTopLinkOdiEntityManager extends JpaOdiEntityManager implements ITopLinkOdiEntityManager {

	/**
	 * Owning factory; it supplies the master and work repositories and is handed to change
	 * notification after each flush.
	 */
	private JpaTopLinkOdiEntityManagerFactory emf;
	

    /**
     * The EntityManagerImpl is passed to the superclass, which later returns it from
     * getJpaEntityManager, and the translator is used by translateDataAccessException.
     */
    public JpaTopLinkOdiEntityManager(JpaTopLinkOdiEntityManagerFactory emf, EntityManagerImpl pTopLinkJpaEntityManager, 
            RepositoryAccessExceptionTranslator exceptionTranslator) {

        super(pTopLinkJpaEntityManager, exceptionTranslator);
        this.emf = emf;
    }

    /**
     * The cast holds because the constructor only accepts an EntityManagerImpl for the superclass.
     */
    private EntityManagerImpl getEntityManagerImpl() {
        return (EntityManagerImpl) getJpaEntityManager();
    }

    /**
     * Returns either the customized finder's result or every row of the type, then keeps only the
     * entities the current user may read, so the caller always gets the filtered list rather than
     * the raw query result.
     */
    public Collection findAll(Class pRequiredType) {
        Collection entities = null;

        try {

            if (hasCustomizedFinderFor(pRequiredType, "findAll")) {
                entities = (Collection) invokeCustomizedFinderFor(pRequiredType, "findAll", null);
            } else {
                // A fetch size of 100 makes the JDBC driver pull rows in batches of 100 instead of
                // its own default.
                ReadAllQuery readAllQuery = new ReadAllQuery(pRequiredType);
                //hard code fetch size to 100
                readAllQuery.setFetchSize(100);
                Query jpaQuery = createJPAQuery(readAllQuery);
                entities = jpaQuery.getResultList();
            }

            // Removes all entity instances the user has no permission to perform
            // a READ operation. Note that entity instance should exist in memory
            // to be checked so it is not possible to be done at database level.
            oracle.odi.core.security.SecurityManager secmgr = SecurityHelper.findSecurityManagerFromSession(((EntityManagerImpl) getJpaEntityManager())
                    .getServerSession());
            // The results are copied into a new ArrayList so the permission list works on its own
            // collection, not on the query's result list.
            ReadPermissionToBeCheckedList readPermissionList = new ReadPermissionToBeCheckedList(secmgr, 
                    new ArrayList(entities));
            
            entities = (List) secmgr.filterOnReadPermission(readPermissionList);
        } catch (RuntimeException e) {
            throw translateDataAccessException(e);
        }
        
        return entities;
    }

    /**
     * Matches the globalId attribute by equality and keeps at most one row; the read-permission
     * check runs outside the try block, so a permission failure is not passed through
     * translateDataAccessException.
     */
    public IOdiEntity findByGlobalId(Class pRequiredType, String pGlobalId) {
        IOdiEntity odiEntity = null;

        try {
            if (hasCustomizedFinderFor(pRequiredType, "findByGlobalId")) {
            	
                odiEntity = (IOdiEntity) invokeCustomizedFinderFor(pRequiredType, "findByGlobalId", pGlobalId);
               
            } else {
                ExpressionBuilder exp = new ExpressionBuilder();
                Expression globalIdExpr = exp.get("globalId");
                globalIdExpr = globalIdExpr.equal(pGlobalId);
                
                ReadAllQuery raq = new ReadAllQuery(pRequiredType, globalIdExpr);
    
                Query query = createJPAQuery(raq);

                // No ordering is set, so if several rows share the global id, the database decides
                // which one comes first.
                query.setMaxResults(1);
                
                List resultList = query.getResultList(); 
                if (resultList.size() > 0) {
                    odiEntity = (IOdiEntity) resultList.get(0);
                }
            }
        } catch (RuntimeException e) {
            throw translateDataAccessException(e);
        }
        
        // A null result means nothing was found; it skips the check because checkReadPermission
        // asserts a non-null entity.
        if (odiEntity != null) {
            checkReadPermission(odiEntity);
        }
        return odiEntity;
    }

    /**
     * Same single-row lookup as findByGlobalId but for any expression, and unlike findByGlobalId
     * no read-permission check is made on the result.
     */
    public IOdiEntity read(Class pEntityClass, Expression pExpression) {
        
        try {
            
            if (hasCustomizedFinderFor(pEntityClass, "read")) {
                return (IOdiEntity) invokeCustomizedFinderFor(pEntityClass, "read", pExpression);
            }
    
            Query query = createJPAQuery(new ReadAllQuery(pEntityClass, pExpression));
            query.setMaxResults(1);
            
            List resultList = query.getResultList();
            
            // An empty result gives null rather than an exception.
            if (resultList.size() > 0) {
                
                return (IOdiEntity) resultList.get(0);
            }
            
            return null;
        } catch (RuntimeException e) {
            throw translateDataAccessException(e);
        }
        
    }
    
    /**
     * Queue of entities whose preCommit is called by invokePreCommitHandlers; it stays null until
     * the first handler is added.
     */
    private LinkedList<AbstractOdiEntity> preCommitHandlers = null;
    
    /**
     * Handlers run in insertion order; adding the same entity twice makes its preCommit run twice.
     */
    public void addPreCommitHandler(AbstractOdiEntity entity) {
        
        if (preCommitHandlers == null) {
            
            preCommitHandlers = new LinkedList<AbstractOdiEntity>();
        }
   
        preCommitHandlers.addLast(entity);
    }
    
    /**
     * Each head entity is called before it is removed. A handler that adds new handlers during
     * preCommit has them appended and run in the same loop. If preCommit throws, that entity stays
     * at the head of the queue.
     */
    public void invokePreCommitHandlers() {
        
        while (preCommitHandlers != null && !preCommitHandlers.isEmpty()) {

            preCommitHandlers.getFirst().preCommit(this);
            preCommitHandlers.removeFirst();
        }
    }
    
    /**
     * Wraps the native EclipseLink query as a JPA Query bound to this manager's EntityManagerImpl,
     * so results are read through its persistence context.
     */
    private Query createJPAQuery(ReadAllQuery pReadAllQuery) {
        
        return new EJBQueryImpl(pReadAllQuery, getEntityManagerImpl());
    }

    /**
     * When a customized finder exists, it gets only the expression, so noDistinct and the fetch
     * size do not apply there. That call is also outside any try block, so its exceptions are not
     * translated.
     */
    public List<IOdiEntity> readAll(Class pEntityClass, Expression pExpression, boolean noDistinct) {
        
        if (hasCustomizedFinderFor(pEntityClass, "readAll")) {
            return (List<IOdiEntity>) invokeCustomizedFinderFor(pEntityClass, "readAll", pExpression);
        }

        ReadAllQuery query = new ReadAllQuery(pEntityClass, pExpression);

        //hard code fetch size to 100
        query.setFetchSize(100);
        if(noDistinct) {
            // distinct state 2: do not use DISTINCT
            query.setDistinctState((short) 2);
        }

        
        // Delegates to the query overload, which sets the fetch size to 100 again and translates
        // failures.
        return readAll(query);
    }

    /**
     * Changes the caller's query by setting its fetch size to 100; results are not filtered by
     * read permission here.
     */
    public List<IOdiEntity> readAll(ReadAllQuery pReadAllQuery) {

        try {
            //hard code fetch size to 100
            pReadAllQuery.setFetchSize(100);

            Query query = createJPAQuery(pReadAllQuery);

            return query.getResultList();

        } catch (RuntimeException e) {
            throw translateDataAccessException(e);
        }
    }

    public AbstractSession getServerSession() {
        
        return getEntityManagerImpl().getServerSession();
    }

    //
    // Implementation of IOdiEntityManager methods
    //
    
    @SuppressWarnings("unchecked")
    public IFinder getFinder(Class pEntityType) {
        
        // A new finder is created on each call, bound to this entity manager.
        return FinderFactory.createFinder(pEntityType, this);
    }
    
    public void initialize(IOdiEntity pEntity, IInitializationCriteria pInitializationCriteria) {
        
        try {
            // Customized initializers replace the default one entirely, hence the early return.
            if (hasCustomizedMethodFor(pEntity, "initialize")) {
                invokeCustomizedMethodFor(pEntity, "initialize", pInitializationCriteria);
                return;
            }
    
    
            // The active session is used so initialization loads through the session currently
            // doing the work.
            Session session = getEntityManagerImpl().getActiveSession();
            TopLinkEntityInitializer.initialize(pEntity, session, pInitializationCriteria);
        } catch (RuntimeException e) {
            throw translateDataAccessException(e);
        }
        
    }
    
    /**
     * Flushes first so pending changes are in the database before the finder queries. Clearing the
     * old default before setting the new one leaves a single default; if the requested context
     * already is the default, it is set false then true again and ends as the default.
     */
    public void setDefaultContext(String pContextCode) {

        try {
            flush();
            
            IOdiContextFinder finder = (IOdiContextFinder)getFinder(OdiContext.class);
            
            OdiContext ctx = finder.findByCode(pContextCode);
            
            // An unknown context code stops the change before any context is modified.
            if (ctx == null) {
                throw new InvalidRepositoryAccessApiUsageException(Messages.ERR_REPOSITORY_ACCESS_CONTEXT_WASNT_FOUND, pContextCode);
            }
            
            OdiContext defaultCtx = finder.findDefaultContext();
            if (defaultCtx != null) {
                defaultCtx.setDefaultContext(false);
            }
            
            ctx.setDefaultContext(true);
        } catch (RuntimeException e) {
            throw translateDataAccessException(e);
        }
    }

    /**
     * A ReadQuery that caches its results runs on the read-only session and sets isReadOnlySession
     * to true; every other query runs on the unit of work and sets it to false.
     */
    private Session getSessionForQuery(DatabaseQuery pQuery) {

        EntityManagerImpl em = getEntityManagerImpl();
        Session session = null;
        if (pQuery instanceof ReadQuery) {
            if (((ReadQuery) pQuery).shouldCacheQueryResults()) {
                session = em.getReadOnlySession();
                isReadOnlySession = true;
            }
        }

        if (session == null) {
            session = em.getUnitOfWork();
            isReadOnlySession = false;
        }

        return session;
    }

    /**
     * Shared between getSessionForQuery and mergeObjectForReadOnlySession; it reflects only the
     * most recent session choice.
     */
    private boolean isReadOnlySession = false;
    
    /**
     * After a read-only-session query, merges results into the entity manager so the caller
     * receives managed copies. A Collection becomes a Vector of merged elements, a single object
     * is merged alone, and null is returned as is. Any failure is printed and rethrown wrapped in
     * a RuntimeException.
     */
    private Object mergeObjectForReadOnlySession(Object result) {

        if (isReadOnlySession) {
            EntityManagerImpl em = getEntityManagerImpl();
            try {
                
                if(result == null) {
                    return result;
                }
                
                if (result instanceof Collection) {
                    Collection mergedResults = new Vector();
                    for (Object object : (Collection) result) {
                        mergedResults.add(em.merge(object));
                    }
                    return mergedResults;
                }
                
                return em.merge(result);
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        return result;
    }

    /**
     * DatabaseException is printed and rethrown unchanged, not translated, so callers see the
     * EclipseLink exception.
     */
    public Object executeQuery(DatabaseQuery pQuery) throws DatabaseException {

        try {
            return mergeObjectForReadOnlySession(getSessionForQuery(pQuery).executeQuery(pQuery));
        }
        catch (DatabaseException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same path as the single-argument version, with argument values bound to the query.
     */
    public Object executeQuery(DatabaseQuery pQuery, List pArgumentValues) throws DatabaseException {

        try {
            return mergeObjectForReadOnlySession(getSessionForQuery(pQuery).executeQuery(pQuery, pArgumentValues));
        }
        catch (DatabaseException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Unlike detach, there is no closed check and no exception translation here.
     */
    public void unregisterObject(IOdiEntity pEntity) {
        
        if (hasCustomizedMethodFor(pEntity, "unregisterObject")) {
            invokeCustomizedMethodFor(pEntity, "unregisterObject", null);
            return;
        }
        
        getEntityManagerImpl().getUnitOfWork().unregisterObject(pEntity);
    }

    public void detach(IOdiEntity pEntity) {
    	// Fails before any work if this entity manager is already closed.
    	throwExceptionIfClosed();
        
        try {
            
            if (hasCustomizedMethodFor(pEntity, "detach")) {
                invokeCustomizedMethodFor(pEntity, "detach", null);
                return;
            }
            
            getEntityManagerImpl().detach(pEntity);
        } catch (RuntimeException e) {
            throw translateDataAccessException(e);
        }
    }
    
    //
    // Hook methods for customized finders and other methods
    //

    protected boolean hasCustomizedFinderFor(Class<?> clazz, String methodName) {

        // Protected hook, so a subclass can override how customized finders are detected and
        // invoked.
        return FinderFactory.hasCustomizedFinderFor(clazz, methodName);
    }
    
    @SuppressWarnings("unchecked")
    protected <T> T invokeCustomizedFinderFor(Class<?> clazz, String methodName, Object param) {
        
        return (T) FinderFactory.invokeCustomizedFinderFor(clazz, this, methodName, param);
    }

    public void flush() {
    	throwExceptionIfClosed();
        
        try {
            super.flush();
            // After writing changes, OdiChangeNotificationManager gets the owning factory to check
            // for updates to cached tables; a failure in either step is translated.
            OdiChangeNotificationManager.checkForUpdatesToCachedTables(emf);
        } catch (RuntimeException e) {
            throw translateDataAccessException(e);
        }
        
    }
    
    protected void checkReadPermission(IRepositoryEntity object) {
        // A null entity fails here, before the security manager is looked up.
        Assert.notNull(object, "Repository Entity");
        
        oracle.odi.core.security.SecurityManager secmgr = SecurityHelper.findSecurityManagerFromSession(
        		((EntityManagerImpl) getJpaEntityManager()).getServerSession());
        
        secmgr.checkPermission(Permission.getInstancePermission(PermissionType.READ, object));
    }

    public MasterRepository getMasterRepository()
    {
        // Repositories come from the owning factory, so every entity manager it creates shares
        // them.
        return emf.getMasterRepository();
    }

    public WorkRepository getWorkRepository()
    {
        return emf.getWorkRepository();
    }
}
