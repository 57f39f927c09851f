/*
 * Creates JpaTopLinkOdiEntityManager instances over EclipseLink entity managers, publishes each
 * one on its active session's properties, and handles transactions, repository JDBC connections
 * and shared caches for them. beginTransaction starts an early database transaction on the unit of
 * work for non-read-only transactions unless lazy mode is on. initializeCachedTablesList fills the
 * cachedTables and cachedClasses sets from descriptors flagged useL2Cache, and
 * initializeIdentityMapsForCachedClasses reads cachedClasses, so it resets nothing until that list
 * has been built. invalidateAllSharedCaches clears the server session's identity maps and query
 * cache, then resets finder-level caches through reflection.
 */
package oracle.odi.core.persistence.jpa.toplink;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManagerFactory;
import oracle.odi.core.persistence.support.RepositoryConnectionsHandle;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.RepositoryAccessExceptionTranslator;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.exceptions.TransactionException;
import org.eclipse.persistence.exceptions.ValidationException;
import org.eclipse.persistence.internal.jpa.EntityManagerFactoryImpl;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.sessions.IdentityMapAccessor;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.util.Assert;

/**
 * Implementation of JPA based ODI entity manager factory for TopLink.
 */
public class JpaTopLinkOdiEntityManagerFactory extends JpaOdiEntityManagerFactory {

    public JpaTopLinkOdiEntityManagerFactory(
            EntityManagerFactoryImpl pJpaEntityManagerFactory,
            MasterRepository pMasterRepos,
            WorkRepository pWorkRepos) {

            super(pJpaEntityManagerFactory, pMasterRepos, pWorkRepos);
    }

    /**
     * False by default, so write transactions open a database transaction at begin;
     * setLazyDatabaseTransaction turns that off.
     */
    private boolean mLazyDatabaseTransaction = false;

    /**
     * The property is replaced when it is absent, or when it holds a different manager that is not
     * a Proxy. For example, a proxy stored earlier is kept, while a plain manager from an earlier
     * call is overwritten by the new one.
     */
    protected IOdiEntityManager createOdiEntityManager(EntityManager pEm) {

        Assert.isInstanceOf(EntityManagerImpl.class, pEm, "JPA entity manager must be instanceof ["+EntityManagerImpl.class+"]");
        IOdiEntityManager resultEm =  new JpaTopLinkOdiEntityManager(this,
                        (EntityManagerImpl) pEm, new RepositoryAccessExceptionTranslator());
        // Expose the ODI entity manager through the active session properties
        Session session = (((EntityManagerImpl) pEm).getActiveSession());
        if(session != null) {
            IOdiEntityManager prevValue = (IOdiEntityManager)session.getProperty("ODI_ENTITY_MANAGER");
            if ((prevValue == null) ||
                (!prevValue.equals(resultEm) && !(prevValue instanceof Proxy))) {
                session.setProperty("ODI_ENTITY_MANAGER", resultEm);
            }
            // The work repository type is published only when a work repository exists.
            if (mWorkRepository != null) {
                session.setProperty("WORK_REPOSITORY_TYPE", mWorkRepository.getType());
            }            
        }
        return resultEm;
    }

    /**
     * Read-only transactions never get an early database transaction. The active session is cast
     * to UnitOfWork, so this path expects one. The method always returns null.
     */
    @Override
    public Object beginTransaction(JpaOdiEntityManager pEm, TransactionDefinition pDefinition) 
        throws PersistenceException, SQLException, TransactionException {

        super.beginTransaction(pEm, pDefinition);
        
        if (!pDefinition.isReadOnly() && !mLazyDatabaseTransaction) {
            UnitOfWork uow = ((UnitOfWork)getSession(pEm.getJpaEntityManager()));
            uow.beginEarlyTransaction();
        }
        
        return null;
    }
        
    @Override
    public RepositoryConnectionsHandle getRepositoryJdbcConnections(JpaOdiEntityManager pEm, boolean pReadOnly) 
        throws PersistenceException, SQLException {
        
        // Connections come from the named child sessions of the session's parent, so the master
        // and work connections are taken from separate sessions.
        AbstractSession session = (AbstractSession) getSession(pEm.getJpaEntityManager());
        
        Connection masterCon = session.getParent().getSessionForName("master-session").getAccessor().getConnection();
        Connection workCon = null;
        try {
            workCon = session.getParent().getSessionForName("work-session").getAccessor().getConnection();
        }
        catch (ValidationException e) {
            workCon = null;
        }
        
        // No master connection gives null; only a master connection gives a single-connection
        // handle; otherwise the handle holds both.
        if (masterCon == null) {return null;}
        if (workCon == null) {return new RepositoryConnectionsHandle(masterCon);}
        
        return new RepositoryConnectionsHandle(masterCon, workCon);
    }
    
    
    //
    // Helper methods
    //
    
    protected Session getSession(EntityManager pEm) {
        // Returns the active session; beginTransaction casts it further to UnitOfWork.
        EntityManagerImpl  emi = (EntityManagerImpl)pEm;     
        return emi.getActiveSession();
    }

    public void setLazyDatabaseTransaction(boolean pLazyDatabaseTransaction) {
        mLazyDatabaseTransaction = pLazyDatabaseTransaction;
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.persistence.jpa.JpaOdiEntityManagerFactory#getJpaEntityManagerFactory()
     */
    @Override
    public EntityManagerFactoryImpl getJpaEntityManagerFactory() {
        // Narrows the superclass result to EclipseLink's implementation so callers can reach
        // getServerSession.
        return (EntityManagerFactoryImpl) super.getJpaEntityManagerFactory();
    }

    /**
     * Filled by initializeCachedTablesList; being sets, each table name or class is kept once even
     * if several descriptors share it.
     */
    private Set<String> cachedTables = new HashSet();
    private Set<Class> cachedClasses = new HashSet();    
    
    /**
     * Every descriptor is set to check the database for existence, and only descriptors whose
     * useL2Cache property is true are recorded. The sets are never cleared, so a second call adds
     * to what earlier calls found.
     */
    @SuppressWarnings("unchecked")
    public void initializeCachedTablesList()
    {
        Session session = getJpaEntityManagerFactory().getServerSession();
        Iterator iter = session.getDescriptors().values().iterator();
        while(iter.hasNext()) {
            ClassDescriptor descriptor = (ClassDescriptor) iter.next();
            descriptor.getQueryManager().checkDatabaseForDoesExist();
            Boolean bUseL2Cache = (Boolean) descriptor.getProperty("useL2Cache");
            if(bUseL2Cache != null && bUseL2Cache) {
                cachedTables.add(descriptor.getTableName());
                cachedClasses.add(descriptor.getJavaClass());
            }
        }
    }
    
    /**
     * Returns the field itself, so callers see later additions rather than a snapshot.
     */
    public Set<String> getCachedTables() {
        return cachedTables;
    }
    
    public void invalidateAllSharedCaches() {
        
        CoreLogger.LOGGER.fine("JpaTopLinkOdiEntityManagerFactory.invalidateAllSharedCaches()");
          
        ServerSession session = getJpaEntityManagerFactory().getServerSession(); 
        IdentityMapAccessor mapAccessor = session.getIdentityMapAccessor();
        
        // Invalidates every shared cached object and drops cached query results, so later reads go
        // back to the database.
        mapAccessor.invalidateAll();
        mapAccessor.clearQueryCache();

        // Finders may keep their own local cache of results, so reset those as well.
    	Set <String> finderNames = new HashSet<String>(java.util.Arrays.asList(AbstractTopLinkOdiEntityManagerFinder.getClassesWithCachedFinderResults()));
    	Iterator <String> it = finderNames.iterator();
    	while (it.hasNext())
    	{
	    	String finderName = it.next();
	    	try
	    	{
		    	Class finderClass = Class.forName(finderName);
		    	Method method = finderClass.getDeclaredMethod("resetCachedFinderResults");
		    	// The reset method is invoked with a null target, so it must be a static method
		    	// without parameters; a failure for one class is printed and the loop moves on to
		    	// the next.
		    	method.invoke(null);
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
    	}
    }

    public void initializeAllIdentityMaps() {
        ServerSession session = getJpaEntityManagerFactory().getServerSession(); 
        IdentityMapAccessor mapAccessor = session.getIdentityMapAccessor();
        // Unlike invalidateAllSharedCaches, this rebuilds the identity maps themselves and leaves
        // the query cache and finder caches alone.
        mapAccessor.initializeAllIdentityMaps();        
    }

    public void initializeIdentityMapsForCachedClasses() {

        CoreLogger.LOGGER.fine("JpaTopLinkOdiEntityManagerFactory.initializeIdentityMapsForCachedClasses()");
        ServerSession session = getJpaEntityManagerFactory().getServerSession(); 
        IdentityMapAccessor mapAccessor = session.getIdentityMapAccessor();
        
        // Only classes recorded by initializeCachedTablesList are reset; before that call the set
        // is empty and nothing happens.
        Iterator <Class>  classIter = cachedClasses.iterator();
        while (classIter.hasNext()) {
            
            Class cachedClass = classIter.next();
            mapAccessor.initializeIdentityMap(cachedClass);
        }
    }

    /**
     * Package-private, read by JpaTopLinkOdiEntityManager to expose the repositories.
     */
    WorkRepository getWorkRepository() {

        return mWorkRepository; 
    }

    MasterRepository getMasterRepository() {
        return mMasterRepository;
    }
    
}
