package oracle.odi.core.security;

import com.torrorix.dwg.DwgObject;

import oracle.odi.core.resources.Messages;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.internal.util.MessageHandle;

/**
 * Exception used to indicate that the current user does not have the required
 * permission for an operation.
 *
 */
public class PermissionDeniedException extends OdiSecurityException {
	/** Entity class - when constructed with entity class */
	private Class<? extends IRepositoryEntity> entityClass;
	/** IObject class - when constructed with IObject class */
	private Class<? extends DwgObject> snpClass;
	/** Permission type - when constructed with a permission type */
	private PermissionType permissionType;
	/** Database ID - when constructed with a database ID */
	private long databaseId;
	/** Permission denied - when constructed with a permission */
	private Permission permission;

	/**
	 * Constructor.
	 *
	 * @param pCause The original exception that caused this permission denial.
	 * @param pErrorMsg The localized error message for this permission denied
	 *            situation.
	 * @param pMsgArgs The optional message parameters.
	 */
	public PermissionDeniedException(Throwable pCause, MessageHandle pErrorMsg,
			Object... pMsgArgs) {
		super(pCause, pErrorMsg, pMsgArgs);
	}

	/**
	 * Constructor.
	 *
	 * @param msg The error message associated with the exception.
	 * @param pMsgArgs The optional msg parameters.
	 */
	public PermissionDeniedException(MessageHandle msg, Object... pMsgArgs) {
		super(msg, pMsgArgs);
	}

	/**
	 * Constructs permission denialed exception with a given permission.
	 *
	 * @param per the permission
	 */
	public PermissionDeniedException(Permission per) {
		// Uses the default not-granted message. The class fields stay null and databaseId stays 0.
		super(Messages.ERR_SECURITY_OPERATION_IS_NOT_GRANTED);
		this.permission = per;
	}

	/**
	 * Constructs permission denialed exception with a given permission.
	 *
	 * @param per the permission
	 * @param msg The error message associated with the exception.
	 * @param pMsgArgs The optional msg parameters.
	 */
	public PermissionDeniedException(Permission per, MessageHandle msg,
			Object... pMsgArgs) {
		super(msg, pMsgArgs);
		this.permission = per;
	}

	/**
	 * Constructs permission denialed exception with a given class and
	 * permission type and dbId.
	 *
	 * @param oclass the class
	 * @param pt permission type
	 * @param id db id
	 * @param snp flag indicating if the class is a snp class
	 */
	@Deprecated
	public PermissionDeniedException(Class oclass, PermissionType pt, long id,
			boolean snp) {
		// Delegates with the default not-granted message and no message arguments.
		this(oclass, pt, id, snp, Messages.ERR_SECURITY_OPERATION_IS_NOT_GRANTED);
	}

	/**
	 * Constructor.
	 *
	 * @param oclass the class
	 * @param pt permission type
	 * @param id db id
	 * @param snp flag indicating if the class is a snp class
	 * @param msg The error message associated with the exception.
	 * @param pMsgArgs The optional msg parameters.
	 */
	@Deprecated
	public PermissionDeniedException(Class oclass, PermissionType pt, long id,
			boolean snp, MessageHandle msg, Object... pMsgArgs) {
		super(msg, pMsgArgs);
		this.permissionType = pt;
		this.databaseId = id;
		// The snp flag decides which field takes oclass directly. The other field is looked up,
		// and it stays null if the lookup throws.
		if (snp) {
			this.snpClass = oclass;
			try {
				// Lookup failures are swallowed so that building the exception itself never
				// throws.
				this.entityClass = OdiEntityClassToIObjects
						.getEntityClassFromSnpClass(oclass);
			} catch (Exception e) {
				
			}
		} else {
			this.entityClass = oclass;
			try {
				this.snpClass = OdiEntityClassToIObjects
						.getSnpClassFromEntityClass(oclass);
			} catch (Exception e) {
				
			}
		}
	}

	public static PermissionDeniedException permissionDeniedForSnpClass(
			Class<? extends DwgObject> snpClass, PermissionType pt, long id,
			Throwable cause, MessageHandle msg, Object... pMsgArgs) {
		// The permission type becomes the only message argument. The permissionType field is not
		// set here, so getPermissionType returns null for exceptions built by this factory.
		PermissionDeniedException ex = cause == null ? new PermissionDeniedException(
				msg, pt) : new PermissionDeniedException(cause, msg, pt);
		ex.setDatabaseId(id);
		ex.setSnpClass(snpClass);
		// When no entity class maps to the snp class, entityClass stays null and the exception is
		// still returned.
		try {
			ex.setEntityClass(OdiEntityClassToIObjects
					.getEntityClassFromSnpClass(snpClass));
		} catch (Exception e) {
			
		}
		return ex;
	}

	public static PermissionDeniedException permissionDeniedForSnpClass(
			Class<? extends DwgObject> snpClass, PermissionType pt, long id) {
		return permissionDeniedForSnpClass(snpClass, pt, id, null,
				Messages.ERR_SECURITY_OPERATION_IS_NOT_GRANTED);
	}

	public static PermissionDeniedException permissionDeniedForSnpClass(
			Class<? extends DwgObject> snpClass, PermissionType pt, long id,
			Throwable cause) {
		return permissionDeniedForSnpClass(snpClass, pt, id, cause,
				Messages.ERR_SECURITY_OPERATION_IS_NOT_GRANTED);
	}

	public static PermissionDeniedException permissionDeniedForEntityClass(
			Class<? extends IRepositoryEntity> entityClass, PermissionType pt,
			long id, MessageHandle msg, Object... pMsgArgs) {
		// No cause is taken here. As in the snp factory, the permission type is used only as a
		// message argument.
		PermissionDeniedException ex = new PermissionDeniedException(msg, pt);
		ex.setDatabaseId(id);
		ex.setEntityClass(entityClass);
		// When no snp class maps to the entity class, snpClass stays null.
		try {
			ex.setSnpClass(OdiEntityClassToIObjects
					.getSnpClassFromEntityClass(entityClass));
		} catch (Exception e) {
			
		}
		return ex;
	}

	public static PermissionDeniedException permissionDeniedForEntityClass(
			Class<? extends IRepositoryEntity> entityClass, PermissionType pt,
			long id) {
		return permissionDeniedForEntityClass(entityClass, pt, id,
				Messages.ERR_SECURITY_OPERATION_IS_NOT_GRANTED);
	}

	private void setEntityClass(Class<? extends IRepositoryEntity> entityClass) {
		this.entityClass = entityClass;
	}

	private void setSnpClass(Class<? extends DwgObject> snpClass) {
		this.snpClass = snpClass;
	}

	private void setDatabaseId(long databaseId) {
		this.databaseId = databaseId;
	}

	/**
	 * Null unless the exception was built from a Permission.
	 */
	public Permission getDeniedPermission() {
		return this.permission;
	}

	public PermissionType getPermissionType() {
		return permissionType;
	}

	/**
	 * 0 when no database id was given.
	 */
	public long getDatabaseId() {
		return databaseId;
	}

	public Class<? extends DwgObject> getSnpClass() {
		return snpClass;
	}

	public Class<? extends IRepositoryEntity> getEntityClass() {
		return entityClass;
	}
}
