package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;

/**
 * Maps an ODI entity type to its DwgObject form. The overloads without a work connection apply to
 * master repository objects only.
 */
public interface IDwgObjectBridge {
	/**
	 * Gets the target object for a master repository ODI entity.
	 * 
	 * @param pOdiEntity
	 *            The ODI entity instance
	 * @param pMasterConnection
	 *            The master repository connection of the master repository the
	 *            object is stored in.
	 * @param pSecurityToken
	 *            the security context.
	 * @return The corresponding DwgObject
	 */
	public DwgObject getDwgObject(IRepositoryEntity pOdiEntity,
			DwgConnectConnection pMasterConnection,
			DwgSecurityManager pSecurityToken);

	/**
	 * Gets the target object for a work repository ODI entity.
	 * 
	 * @param pOdiEntity
	 *            The ODI entity
	 * @param pMasterConnection
	 *            The connection to the master repository the work repository is
	 *            related to
	 * @param pWorkConnection
	 *            The connection to the work repository the ODI entity is stored
	 *            in.
	 * @param pSecurityToken
	 *            The security context
	 * @return The corresponding DwgObject
	 */
	public DwgObject getDwgObject(IRepositoryEntity pOdiEntity,
			DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken);

	/**
	 * Gets the corresponding DwgObject for the entity
	 * {@link IDwgObjectBridge#supports(Class)} supports and that is identified
	 * by pEntityId.
	 * 
	 * @param pEntityId
	 *            The id of the ODI entity to get the DwgObject for
	 * @param pMasterConnection
	 *            The connection to the master repository the work repository is
	 *            associated to
	 * @param pWorkConnection
	 *            The connection to the work repository the ODI entity is stored
	 *            in.
	 * @param pSecurityToken
	 *            The security context
	 * @return The corresponding DwgObject
	 */
	public DwgObject getDwgObject(Serializable pEntityId,
			DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken);

	/**
	 * Gets the corresponding DwgObject for the entity
	 * {@link IDwgObjectBridge#supports(Class)} supports and that is identified
	 * by pEntityId. The ODI entity is stored in the master repository and thus
	 * pMasterConnection also serves as the work connection.
	 * 
	 * @param pEntityId
	 *            The id of the ODI entity to get the DwgObject for.
	 * @param pMasterConnection
	 *            The master repository connection
	 * @param pSecurityToken
	 *            The security context
	 * @return The corresponding DwgObject
	 */
	public DwgObject getDwgObject(Serializable pEntityId,
			DwgConnectConnection pMasterConnection,
			DwgSecurityManager pSecurityToken);

	/**
	 * Defines what instances are transformed by this bridge.
	 * 
	 * @param pEntityType
	 *            The ODI entity class
	 * @return True if this bridge can create the DwgObject representation of
	 *         pEntityType instances.
	 */
	public boolean supports(Class<? extends IRepositoryEntity> pEntityType);

}
