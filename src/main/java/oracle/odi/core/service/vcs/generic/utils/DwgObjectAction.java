package oracle.odi.core.service.vcs.generic.utils;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.IRepositoryEntity;

/**
 * What DwgObjectCallback works on: the entity whose legacy DwgObject it resolves and the ODI
 * instance whose entity manager it flushes first.
 */
class DwgObjectAction {

	/**
	 * Must be set before the callback runs, because doAction reads its class to find the bridge.
	 */
	IRepositoryEntity entity;

	/**
	 * Must be set before the callback runs, because doAction flushes its entity manager.
	 */
	OdiInstance odiInstance;
}
