/*
 * Wraps a JPA EntityManager so repository entities are found, persisted, merged, refreshed, locked
 * and removed through one guarded entry point. Most operations first check that the EntityManager
 * is open, then let an entity that declares a customized persistence method handle the call
 * itself, and otherwise call JPA directly. Runtime failures are passed through the shared
 * translator and rethrown as repository access exceptions. Master and work repository info
 * entities are refused by merge, persist, remove and removeAll. Id lookups turn composite or array
 * ids into a CacheId before calling find.
 */
package oracle.odi.core.persistence.jpa;

import com.torrorix.core.SecurityAccessException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.repository.InvalidRepositoryAccessApiUsageException;
import oracle.odi.core.repository.RepositoryAccessException;
import oracle.odi.core.repository.RepositoryAccessExceptionTranslator;
import oracle.odi.core.repository.UncategorizedRepositoryAccessException;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.topology.OdiMasterRepositoryInfo;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;

import org.eclipse.persistence.internal.identitymaps.CacheId;
import org.springframework.util.Assert;

/**
 * JPA (Java Peristence API)-based IOdiEntityManager Implementation
 * 
 * <p>
 * This class is used to encapsulate a Generic JPA EntityManager, namely 
 * javax.persistence.EntityManager.
 * Please do not use it for JPA-standard purpose.
 * 
 * 
 * @see oracle.odi.core.persistence.IOdiEntityManager
 */

public abstract class JpaOdiEntityManager implements IOdiEntityManager{

	private static Logger JAVA_LOGGER = Logger.getLogger(JpaOdiEntityManager.class.getName());
    
	
    // The JPA EntityManager in use
    private EntityManager mJpaEntityManager;
	
	/**
	 * Decides which repository exception each caught RuntimeException becomes; it must not be
	 * null.
	 */
	private RepositoryAccessExceptionTranslator mExceptionTranslator;


	
	public JpaOdiEntityManager(EntityManager pJpaEntityManager, RepositoryAccessExceptionTranslator exceptionTranslator) {
		Assert.notNull(pJpaEntityManager, "pJpaEntityManager is required");
		Assert.notNull(exceptionTranslator, "pExceptionTranslator is required");
		
		mJpaEntityManager = pJpaEntityManager;
		
		mExceptionTranslator = exceptionTranslator;
	}

	public EntityManager getJpaEntityManager() {
		return mJpaEntityManager;
	}

	public IOdiEntity findById(Class pRequiredType, Serializable pId) {
		throwExceptionIfClosed();

		IOdiEntity object = null;
		try {
			// The finder hook returns false in this class, so the plain id lookup is used unless a
			// subclass overrides it.
			if (hasCustomizedFinderFor(pRequiredType, "findById")) {
				object = (IOdiEntity)invokeCustomizedFinderFor(pRequiredType, "findById", pId);
			} else {
				object = (IOdiEntity)findObjectById(pRequiredType, pId);
			}
			if (object != null) {
				// Custom implementation
				checkReadPermission(object);
			}
		} catch (RuntimeException e) {
			// translateDataAccessException always throws; the throw keyword here only satisfies
			// the compiler's return checks.
			throw translateDataAccessException(e);
		}

		return object;
	}
	

	public IRepositoryEntity findRepositoryEntityById(Class pRequiredType, Serializable pId) {
		throwExceptionIfClosed();

		IRepositoryEntity repoEntity = null;
		try {
			repoEntity = (IRepositoryEntity) findObjectById(pRequiredType, pId); 
			if (repoEntity != null) {
				checkReadPermission(repoEntity);
			}
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}

		return repoEntity;
	}

	private Object findObjectById(Class pRequiredType, Serializable pId) {
		Class clazz = pId.getClass();

		Object primaryKey;
		// An array id such as {a, b} becomes a CacheId over those values as they are.
		if (pId instanceof Serializable[]) {
			// Multiple ids passed in a serializable array
			primaryKey = new CacheId((Serializable[])pId);
		} else if (isCustomizedIdClass(clazz)) {
			// Composite id: collect the values of its instance fields
			Field[] fields = clazz.getDeclaredFields();
			// The array is sized to all declared fields, so a skipped synthetic, transient or
			// static field leaves a null slot at its index.
			Serializable[] ids = new Serializable[fields.length];
			for (int i = 0; i < fields.length; i++) {
				try {
					Field field = fields[i];
					if (field.isSynthetic()	|| Modifier.isTransient(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					// Required to read private fields of the id class.
					field.setAccessible(true);
					ids[i] = (Serializable)field.get(pId);
				} catch (Exception e) {
					// Reflection failures are wrapped so the callers' RuntimeException handlers
					// translate them.
					throw new RuntimeException(e);
				}
			}
			primaryKey =  new CacheId(ids);
		} else {
			// A simple id such as a Long or String is passed to find unchanged.
			primaryKey = pId;
		}
		return mJpaEntityManager.find(pRequiredType, primaryKey );
	}

    private boolean isCustomizedIdClass(Class<?> clazz) {
        if (clazz.isArray()) {
            return false;
        }
        if (clazz.isPrimitive()) {
            return false;
        }
        // Classes from the java.* packages are simple ids
        String packageName = clazz.getPackage().getName().toLowerCase(); 
        // The lowercase prefix test also matches javax packages; for example Long in java.lang
        // yields false, so its value is used directly as the key.
        if (packageName.startsWith("java")) {
            return false;
        }

        return true;
    }

	public boolean contains(IRepositoryEntity entity) {
		throwExceptionIfClosed();
		try {
			return mJpaEntityManager.contains(entity);
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}
	}
	public void flush() {
		throwExceptionIfClosed();
		try {
			mJpaEntityManager.flush();
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}
	}
	public void lock(IOdiEntity pEntity, LockModeType lockType) {
		throwExceptionIfClosed();
		// Unlike the other operations, lock has no try block, so its failures propagate
		// untranslated.
		if (hasCustomizedMethodFor(pEntity, "lock")) {
			invokeCustomizedMethodFor(pEntity, "lock", lockType);
		} else {
			mJpaEntityManager.lock(pEntity, lockType);
		}
	}
	public IOdiEntity merge(IOdiEntity pEntity) {
		throwExceptionIfClosed();
		// Persist uses the merge check too, so master and work repository info entities can be
		// neither merged nor persisted here.
		checkIfMergeable(pEntity);
		try {
			if (hasCustomizedMethodFor(pEntity, "merge")) {
				return (IOdiEntity)invokeCustomizedMethodFor(pEntity, "merge", null);
			}
			return mJpaEntityManager.merge(pEntity);
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}
	}
	
	public void persist(IOdiEntity pEntity) {
		throwExceptionIfClosed();
		
		checkIfMergeable(pEntity);
		
		try {
			// A null entity is logged as "null"; since hasCustomizedMethodFor returns false for
			// null, it then goes to JPA persist.
			String entityName = pEntity == null ? "null" : pEntity.getName();
			String entityClassName = pEntity == null ? "null" : pEntity.getClass().getName();
			JAVA_LOGGER.fine("JpaOdiEntityManager.PERSIST called for object: "+entityName+" ("+entityClassName+")");
			if (hasCustomizedMethodFor(pEntity, "persist")) {
				invokeCustomizedMethodFor(pEntity, "persist", null);
				return;
			}
			mJpaEntityManager.persist(pEntity);
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}
		
	}
	public void refresh(IOdiEntity pEntity) {
		throwExceptionIfClosed();
		try {
			if (hasCustomizedMethodFor(pEntity, "refresh")) {
				invokeCustomizedMethodFor(pEntity, "refresh", null);
				return;
			}
			mJpaEntityManager.refresh(pEntity);
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}
	}
	
	public void remove(IOdiEntity pEntity) {
		throwExceptionIfClosed();
		
		checkIfRemovable(pEntity);
		
		try {
			if (hasCustomizedMethodFor(pEntity, "remove")) {
				invokeCustomizedMethodFor(pEntity, "remove", null);
				return;
			}

			mJpaEntityManager.remove(pEntity);
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}
	}
	
	public void removeAll(Collection pEntities) {
		throwExceptionIfClosed();
		try {
			// Each element must be an IRepositoryEntity; any other type fails the cast, and that
			// ClassCastException is translated. Entities removed before a failure stay removed in
			// the persistence context.
			for (Object entity : pEntities) {
				IRepositoryEntity reposEntity = (IRepositoryEntity)entity;

				// check if removable
				checkIfRemovable(reposEntity);
				
				if (hasCustomizedMethodFor(reposEntity, "remove")) {
					invokeCustomizedMethodFor(reposEntity, "remove", null);
				} else {
					mJpaEntityManager.remove(entity);
				}
			}
		}  catch(IllegalArgumentException iae) {
			// IllegalArgumentException is rethrown as it is, so the translator never sees it.
			throw iae;
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}
	}
	
	public void clear() {
		throwExceptionIfClosed();
		try {
			mJpaEntityManager.clear();
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}
	}
	
	public void close() {
		throwExceptionIfClosed();
		try {
			mJpaEntityManager.close();
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}
	}
	public boolean isOpen() {
		// No closed check here, because throwExceptionIfClosed calls this method and would
		// otherwise recurse.
		try {
			return mJpaEntityManager.isOpen();
		} catch (RuntimeException e) {
			throw translateDataAccessException(e);
		}
	}




	/**
	  * Throws an exception if this EM has been closed.
	  */
	protected final void throwExceptionIfClosed() {
		if (!isOpen()) {
			throw new InvalidRepositoryAccessApiUsageException(Messages.ERR_REPOSITORY_ACCESS_ENTITY_MANAGER_HAD_BEEN_CLOSED);
		}
	}
	
	/**
	  * Translate RuntimeException to RepositoryAccessException.
	  * 
	  */
	protected final RepositoryAccessException translateDataAccessException(
		RuntimeException e) {
		RepositoryAccessException repositoryAccessException =
			mExceptionTranslator.translateExceptionIfPossible(e);

		// When the translator cannot map the exception it returns null, and the original is
		// wrapped as uncategorized instead.
		if (repositoryAccessException == null) {
			throw new UncategorizedRepositoryAccessException(e);
		}
		throw repositoryAccessException;
	}

	
	private void checkIfMergeable(Object pEntity) {
		boolean mergeable= true;
		
		// OdiMasterRepositoryInfo and OdiWorkRepositoryInfo entities cannot be merged
		if(pEntity instanceof OdiMasterRepositoryInfo) {
			mergeable= false;
		} else if(pEntity instanceof OdiWorkRepositoryInfo) {
			mergeable= false;
		}
				
		if(!mergeable) {
			throw new InvalidRepositoryAccessApiUsageException(Messages.ERR_REPOSITORY_ACCESS_ENTITY_CANNOT_BE_MERGED, 
					pEntity.getClass().getName() );
		}
	}
	
	private void checkIfRemovable(Object pEntity) {
		boolean removable= true;
		
		// OdiMasterRepositoryInfo and OdiWorkRepositoryInfo entities cannot be removed
		if(pEntity instanceof OdiMasterRepositoryInfo) {
			removable= false;
		} else if(pEntity instanceof OdiWorkRepositoryInfo) {
			removable= false;
		}
				
		if(!removable) {
			throw new InvalidRepositoryAccessApiUsageException(Messages.ERR_REPOSITORY_ACCESS_ENTITY_CANNOT_BE_REMOVED, 
					pEntity.getClass().getName() );
		}
	}

	/**
	 * Allows a customized finder; none by default.
	 */
    protected boolean hasCustomizedFinderFor(final Class<?> clazz, final String methodName) {
    	return false;
    }
    
    /**
	 * Invokes a customized finder; returns <code>null</code> by default.
	 */
    protected <T> T invokeCustomizedFinderFor(final Class<?> clazz, final String methodName, final Object param) {
    	return null;
    }

    protected boolean hasCustomizedMethodFor(final IRepositoryEntity entity, final String methodName) {
    	// Null entities never have customized methods, so callers fall back to the JPA call.
    	if (entity == null) { 
    		return false;
    	}
    	return entity.hasCustomizedPersistenceMethodFor( methodName);
    }
    
    protected <T> T invokeCustomizedMethodFor(final IRepositoryEntity entity, final String methodName, final Object param) {
    	if (entity == null) { 
    		return null;
    	}
    	// The entity receives this manager, so its own method can call back into the operations
    	// here; the result is cast unchecked to what the caller expects.
    	return (T) entity.invokeCustomizedPersistenceMethodFor(this, methodName, param);
    }
    
	public Query createNativeQuery(String sqlString) { 
	    // Not guarded by the open check and not translated, unlike the entity operations above.
	    return mJpaEntityManager.createNativeQuery(sqlString);
	}

    protected void checkReadPermission(IRepositoryEntity object) {
        throw new SecurityAccessException();
    }
    
	/**
	 * Execute a JPA (Java-Persistence-API) JPQL query and return a subclass of IRepositoryEntity
	 * 
	 * @param jpql The JPQL query
	 * @param parameters An array of arrays containing pairs of values for parameters.
	 * 						Each array consists of 2 elements containing the name of the parameter
	 * 						and the value of the parameter.
	 * @param klass The type of IRepositoryEntity subclass to be retrieved in the query.
	 * 
	 * @return a List of IRepositoryEntity subclass or an empty list.
	 */
    public List<? extends IRepositoryEntity> executeFindAllJPQLQuery(String jpql, Object[][] parameters, Class<? extends IRepositoryEntity> klass) {
		// Called without the open check or exception translation, so JPA exceptions reach the
		// caller as they are.
		EntityManager em = getJpaEntityManager();
		TypedQuery<? extends IRepositoryEntity> query = em.createQuery(jpql, klass);
		if (parameters != null) {
			// For example {{"name", "X"}} binds the named parameter :name to "X"; a null array
			// binds nothing.
			for (Object[] nameAndValue : parameters) {
				query.setParameter((String)nameAndValue[0], nameAndValue[1]);
			}
		}
		return query.getResultList();
    }

}
