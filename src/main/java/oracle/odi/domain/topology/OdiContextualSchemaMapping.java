/*
 * Maps one logical schema, in one context, to a physical schema, with each end held in a value
 * holder and read through ValueHolderHelper. The constructor checks and sets the context and
 * physical schema itself, then passes the mapping to the logical schema's
 * addContextualSchemaMapping. The constructor never calls setLogicalSchema. The internal id is a
 * composite of the context id and the logical schema id, built only when both exist. No security
 * container is returned.
 */
package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <pre>
 * OdiContextualSchemaMapping defines the mapping between
 * an OdiLogicalSchema in a specific context
 * and an OdiPhysicalSchema.
 * </pre>
 */
public class OdiContextualSchemaMapping extends AbstractOdiEntity implements IMasterOdiEntity {

	private ValueHolderInterface physicalSchema = new ValueHolder();

	private ValueHolderInterface context = new ValueHolder();

	private ValueHolderInterface logicalSchema = new ValueHolder();

	/**
	 * private c'tor
	 */
	private OdiContextualSchemaMapping() {
		super();
	}

	/**
	 * C'tor
	 * 
	 * @param pContext context for which the mapping is made
	 * @param pLogicalSchema logical schema for which the mapping is made
	 * @param pPhysicalSchema physical schema for which the mapping is made
	 */
	public OdiContextualSchemaMapping(final OdiContext pContext, final OdiLogicalSchema pLogicalSchema, final OdiPhysicalSchema pPhysicalSchema) {
		super();
		// The context is checked before anything is written.
		Assert.notNull(pContext, "pContext");
		this.context.setValue(pContext);
		// Goes through the setter so the same not-null check guards the physical schema.
		setPhysicalSchema(pPhysicalSchema);
		// This check runs after two ends are already set; if it throws, the caller never receives
		// the partly filled object.
		Assert.notNull(pLogicalSchema, "pLogicalSchema");
		// Registration comes last, so the logical schema receives a mapping whose context and
		// physical schema are already set.
		pLogicalSchema.addContextualSchemaMapping(this);
	}

	public OdiPhysicalSchema getPhysicalSchema() {
		return (OdiPhysicalSchema) ValueHolderHelper.getValue(this.physicalSchema);
	}

	public OdiLogicalSchema getLogicalSchema() {
		return (OdiLogicalSchema) ValueHolderHelper.getValue(this.logicalSchema);
	}

	public OdiContext getContext() {
		return (OdiContext) ValueHolderHelper.getValue(this.context);
	}

	public void setPhysicalSchema(final OdiPhysicalSchema pPhysicalSchema) {
		Assert.notNull(pPhysicalSchema, "pPhysicalSchema");
		this.physicalSchema.setValue(pPhysicalSchema);
	}

	protected void setLogicalSchema(final OdiLogicalSchema pLogicalSchema) {
		Assert.notNull(pLogicalSchema, "pLogicalSchema");
		this.logicalSchema.setValue(pLogicalSchema);
	}

	@Override
	public Serializable getInternalId() {
		// Both the context and the logical schema must be linked before this is called. The id is
		// built only when both of their ids are non-null.
		if (getContext().getContextId() != null && getLogicalSchema().getLogicalSchemaId() != null) {
			return new OdiContextualSchemaMappingId(getContext().getContextId(), getLogicalSchema().getLogicalSchemaId());
		}
		return null;
	}

	@Override
	public IRepositoryEntity getSecurityContainer() {
		return null;
	}

	/**
	 * Composite key of the context id and the logical schema id.
	 */
	public static class OdiContextualSchemaMappingId implements Serializable {
		private Number context;
		private Number logicalSchema;

		private OdiContextualSchemaMappingId() {
		}

		public OdiContextualSchemaMappingId(Number pContextId, Number pLogicalSchemaId) {
			this.context = pContextId;
			this.logicalSchema = pLogicalSchemaId;
		}

		public Number getContext() {
			return context;
		}

		public Number getLogicalSchema() {
			return logicalSchema;
		}

		@Override
		public int hashCode() {
			// Nulls count as 0. With Integer ids context 5 and logicalSchema 7, the result is
			// 31*(31+5)+7 = 1123.
			return 31 * (31 + (context == null ? 0 : context.hashCode())) + (logicalSchema == null ? 0 : logicalSchema.hashCode());
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			// Requires an exact class match, so an instance of a subclass never equals an instance
			// of this class.
			if (obj == null || getClass() != obj.getClass())
				return false;
			OdiContextualSchemaMappingId other = (OdiContextualSchemaMappingId) obj;
			// Compares the fields with null checks. Number.equals is type-sensitive, so Integer 5
			// and Long 5 are not equal.
			return (context == null ? other.context == null : context.equals(other.context))
				&& (logicalSchema == null ? other.logicalSchema == null : logicalSchema.equals(other.logicalSchema));
		}
	}
}
