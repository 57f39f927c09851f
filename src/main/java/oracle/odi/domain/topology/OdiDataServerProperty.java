/*
 * Holds one key/value connection property of a data server, linked to its server through a value
 * holder. The persistence id is the server id plus the key, built only once the server has an id.
 * Object equality and hashing look only at the key, so properties of different servers with the
 * same key are equal. The undefined flag is stored state that nothing here reads.
 */
package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A connection property of a data server (table SNP_CONNECT_PROP). Two properties are equal when
 * they have the same key. A property marked undefined hides a predefined default property.
 */
public class OdiDataServerProperty extends AbstractRepositoryEntity {

	private ValueHolderInterface dataServer = new ValueHolder();
	private String propertyKey;
	private String propertyValue;
	private boolean isUndefined;

	/**
	 * Constructor - For EntityMapper use only.
	 */
	private OdiDataServerProperty() {
	}

	public OdiDataServerProperty(AbstractOdiDataServer pDataServer, String pPropertyKey, String pPropertyValue) {
		this.dataServer.setValue(pDataServer);
		this.propertyKey = pPropertyKey;
		this.propertyValue = pPropertyValue;
	}

	public AbstractOdiDataServer getDataServer() {
		return (AbstractOdiDataServer) ValueHolderHelper.getValue(dataServer);
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String pPropertyValue) {
		this.propertyValue = pPropertyValue;
	}

	public boolean isUndefined() {
		return isUndefined;
	}

	public void setIsUndefined(boolean pIsUndefined) {
		this.isUndefined = pIsUndefined;
	}

	@Override
	public Serializable getInternalId() {
		AbstractOdiDataServer server = getDataServer();
		if (server == null || server.getDataServerId() == null) {
			return null;
		}
		// For example, server 7 and key "user" give {7, "user"}.
		return new Serializable[] { server.getDataServerId(), propertyKey };
	}

	@Override
	public IRepositoryEntity getSecurityContainer() {
		// Security checks follow the owning data server.
		return getDataServer();
	}

	@Override
	public boolean equals(Object pObj) {
		// A property whose key is null equals nothing, not even itself.
		return pObj instanceof OdiDataServerProperty && propertyKey != null
			&& propertyKey.equals(((OdiDataServerProperty) pObj).propertyKey);
	}

	@Override
	public int hashCode() {
		// Consistent with equals, the hash uses the key only; a null key hashes to 0.
		return propertyKey == null ? 0 : propertyKey.hashCode();
	}
}
