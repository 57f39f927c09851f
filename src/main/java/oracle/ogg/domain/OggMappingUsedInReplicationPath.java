package oracle.ogg.domain;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class correlates a mapping with a replication path, and also contains the order in which
 * the mapping is used within the replication flow
 *
 */
public class OggMappingUsedInReplicationPath extends AbstractRepositoryEntity {
	
	/**
	 * Set to a new Integer by the constructor; setOrder stores whatever Number it is given.
	 */
	private Number order;
	
	// many to one relation to OggMapping
	private ValueHolderInterface mapping = new ValueHolder();
	
	// many to one relation to OggReplicationPath
	private ValueHolderInterface replicationPath = new ValueHolder();

	
	@SuppressWarnings("unused")
	private OggMappingUsedInReplicationPath() { 
	}
	
	public OggMappingUsedInReplicationPath(OggMapping mapping, OggReplicationPath repPath, Number order) {
		Assert.notNull(mapping, "mapping");
		Assert.notNull(repPath, "repPath");
		Assert.notNull(order, "order");
		
		this.mapping.setValue(mapping);
		this.replicationPath.setValue(repPath);
		// The order is kept as an Integer, so a fractional value is cut toward zero (2.7 becomes
		// 2) and a long outside the int range wraps.
		this.order = new Integer(order.intValue());
	}
	
	/**
	 * Returns the order of the mapping within the replication path.
	 * Replication paths may have multiple mappings. So this parameter can be used to
	 * specify the order of mapping i.e. in the replication flow.
	 */
	public Number getOrder() {
		return order;
	}
	
	/**
	 * Unlike the constructor, this stores the given Number as it is and accepts null.
	 */
	public void setOrder(Number pOrder) {
		order = pOrder;
	}
	
	
	public OggMapping getMapping() {
		return (OggMapping) ValueHolderHelper.getValue(mapping);
	}
	
	public OggReplicationPath getReplicationPath() {
		return (OggReplicationPath) ValueHolderHelper.getValue(replicationPath);
	}
	
	
	@Override
	public Serializable getInternalId() {
		// The id pairs the replication path id with the mapping id, so both relations must be set;
		// the order is not part of it.
		return new Serializable[] {getReplicationPath().getReplicationPathId(), getMapping().getMappingId()};
	}
	
	/**
	 * Delegates security to {@link OggReplicationPath#getSecurityContainer()}.
	 * <JAVADOC-SDK-IGNORE>
	 */
	@Override
	public IRepositoryEntity getSecurityContainer() {
		// Requires a replication path to be set.
		return getReplicationPath().getSecurityContainer();
	}
}
