package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.odi.core.repository.UncategorizedRepositoryAccessException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.OdiEntityClassToIObjects;

/**
 * Default implementation for {@link IDwgObjectBridge}
 */
public abstract class AbstractDwgObjectBridge implements IDwgObjectBridge {
	/**
	 * Entity class this bridge answers for; supports() matches it exactly, so subclasses of it are
	 * not covered.
	 */
	protected Class<? extends IRepositoryEntity> mSupportClass;

	public AbstractDwgObjectBridge(Class<? extends IRepositoryEntity> pClass) {
		mSupportClass = pClass;
	}

	/**
	 * This class is responsible for the DwgObject implied by pEntityType
	 */
	@Override
	public boolean supports(Class<? extends IRepositoryEntity> pEntityType) {
		// Exact class equality, not isAssignableFrom: an entity subclass or proxy class will not
		// match this bridge.
		return mSupportClass.equals(pEntityType);
	}

	/**
	 * Returns true if the class of DwgObjects this bridge transforms is stored in
	 * the work repository and false if it is stored in the master repository.
	 */
	protected abstract boolean isWorkRepositoryObject();

	/**
	 * Default implementation that is valid only for master repository objects.
	 */
	@Override
	public final DwgObject getDwgObject(IRepositoryEntity pOdiEntity,
			DwgConnectConnection pMasterConnection,
			DwgSecurityManager pSecurityToken) {
		// Work repository objects need a separate work connection; passing the master connection
		// twice would look them up in the wrong repository.
		if (isWorkRepositoryObject()) {
			throw new IllegalStateException(
					"This is a work repository object. You have to use the method with a work repository connection.");
		}

		// For master repository objects the master connection serves as both the master and the
		// work connection.
		return doGetDwgObject(pOdiEntity.getInternalId(), pMasterConnection,
				pMasterConnection, pSecurityToken);
	}

	/**
	 * Base implementation to load the DwgObject according to the class type
	 * returned by {@link #getDwgObjectClass(DwgConnectConnection, DwgConnectConnection, DwgSecurityManager)}.
	 * 
	 * @param pInternalId
	 *            The id to load
	 * @param pMasterConnection
	 *            The master connection of pWorkConnection
	 * @param pWorkConnection
	 *            The connection to the work repository in which pInternalId
	 *            instance is stored.
	 * @param pSecurityToken
	 *            The security context
	 * @return The object found
	 */
	protected DwgObject doGetDwgObject(Serializable pInternalId,
			DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		try {
			// The load method is found by reflection as a static getObjectByIdent(SnpsParam[],
			// DwgConnectConnection, DwgConnectConnection, DwgSecurityManager) on the mapped class;
			// a class without it ends in NoSuchMethodException, which is wrapped below.
			Method loadMethod = getDwgObjectClass(pMasterConnection,
					pWorkConnection, pSecurityToken).getMethod(
					"getObjectByIdent", new Class[] { SnpsParam[].class,
							DwgConnectConnection.class,
							DwgConnectConnection.class,
							DwgSecurityManager.class });

			// Static call, hence the null target. The work connection goes before the master
			// connection here, the reverse of this method's own parameter order.
			return (DwgObject) loadMethod.invoke(
					null,
					new Object[] { getIdentifierAsSnpsParams(pInternalId),
							pWorkConnection, pMasterConnection,
							pSecurityToken });

		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so the caller sees the exception thrown by
			// getObjectByIdent itself.
			throw new UncategorizedRepositoryAccessException(e.getCause());
		} catch (Exception e) {
            // Everything else, including a failed cast of the result and a missing method, is
            // reported as an uncategorized repository access failure.
            throw new UncategorizedRepositoryAccessException(e);
		}
	}

	/**
	 * Work repository variant; no check on isWorkRepositoryObject, so master objects may also pass
	 * here with both connections.
	 */
	@Override
	public final DwgObject getDwgObject(IRepositoryEntity pOdiEntity,
			DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {

		return doGetDwgObject(pOdiEntity.getInternalId(), pMasterConnection,
				pWorkConnection, pSecurityToken);
	}

	/**
	 * Takes the raw id, which must have the type that getIdentifierAsSnpsParams expects for this
	 * bridge.
	 */
	@Override
	public final DwgObject getDwgObject(Serializable pEntityId,
			DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		return doGetDwgObject(pEntityId, pMasterConnection, pWorkConnection,
				pSecurityToken);
	}

	/**
	 * The default implementation that is valid only for master repository objects.
	 */
	@Override
	public final DwgObject getDwgObject(Serializable pEntityId,
			DwgConnectConnection pMasterConnection,
			DwgSecurityManager pSecurityToken) {
		// Same guard as the entity-based master variant; work objects must use the overload with a
		// work connection.
		if (isWorkRepositoryObject()) {
			throw new IllegalStateException(
					"This is a work repository object. You have to use the method with a work repository connection.");
		}
		return doGetDwgObject(pEntityId, pMasterConnection, pMasterConnection,
				pSecurityToken);
	}

	/**
	 * Gets the DwgObject class the ODI entity class maps to.
	 * 
	 * @param pMasterConnection
	 *            The master repository connection pWorkConnection related to
	 * @param pWorkConnection
	 *            The work repository connection the ODI entity is stored in. For
	 *            master repository objects pMasterConnection and pWorkConnection
	 *            are equal.
	 * @param pSecurityToken
	 *            The security context.
	 * @return The DwgObject class the ODI entity class maps to.
	 */
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		try {
            // Default lookup resolves the class from the numeric type code mapped to
            // mSupportClass, which needs a repository round trip; subclasses that know their class
            // override this and skip it.
            return SnpObject.getObjectClassFromIObjects (
					new DbInt(OdiEntityClassToIObjects.getIObjects(
							mSupportClass).longValue()),
                    pMasterConnection,
                    pWorkConnection,
					pSecurityToken);
		} catch (Exception e) {
			// Any failure, including an entity class that has no mapping, is wrapped as a
			// repository access exception.
			throw new UncategorizedRepositoryAccessException(e);
		}
	}

	/**
	 * @param pInternalId
	 *            The internal id of the ODI entity. This depends on the entity
	 *            class.
	 * @return The id of the entity converted as DwgObject id and encapsulated in
	 *         {@link SnpsParam} instances.
	 */
	protected abstract SnpsParam[] getIdentifierAsSnpsParams(
			Serializable pInternalId);

}
