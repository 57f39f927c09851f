package oracle.odi.interfaces.interactive.support.util;

import java.io.Serializable;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.finder.IFinder;

public abstract class EntityUtil {

	/**
	 * refreshByEvict
	 * Refresh an entity completely using an eviction in TopLink cache.
	 * <p>
	 * The object will be different after refresh as a new object is loaded instead of refreshing the existing one.
	 * @param pEntity IOdiEntity
	 * @param pManager IOdiEntityManager
	 * @return IOdiEntity
	 */
	public static IOdiEntity refreshByEvict(IOdiEntity pEntity, IOdiEntityManager pManager) {
		// Id and class are read before eviction because the finder lookup below needs them once
		// the entity is no longer registered.
		Serializable sInId = pEntity.getInternalId();
		Class oEntityClass = pEntity.getClass();

		//evict entity
		ITopLinkOdiEntityManager oTopLinkOdiEm = (ITopLinkOdiEntityManager)pManager;
		// The cast assumes a TopLink-backed manager; any other IOdiEntityManager fails here with a
		// ClassCastException.
		oTopLinkOdiEm.unregisterObject(pEntity);

		//refresh by loading a new object from the finder
		IFinder finder = pManager.getFinder(oEntityClass);
		// The caller must use the returned object, since the one passed in has been evicted and is
		// not updated.
		IOdiEntity oEntityRefreshed = finder.findById(sInId);

		return oEntityRefreshed;
	}
	
	/**
	 * refresh
	 * Refreshes the entity through the entity manager.
	 * @param pEntity IOdiEntity
	 * @param pManager IOdiEntityManager
	 * @return IOdiEntity
	 */
	public static IOdiEntity refresh(IOdiEntity pEntity, IOdiEntityManager pManager) {
		// Unlike refreshByEvict, the caller can keep using its own reference after this call.
		pManager.refresh(pEntity);
		//The same object is returned, refreshed in place.
		return pEntity;
	}

}
