/*
 * Stores an overridden flex field value made by WorkRuntimeFlexFieldValueManager, with a composite
 * id of flex field code and the user's internal id. Ids use value equality on both parts, so they
 * can key collections and identify one value per field and user.
 */
package oracle.odi.domain.flexfields;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.topology.OdiFlexField;

/**
 * Overriden flexfield value in the work runtime.
 * 
 */
public class WorkRuntimeOverridenFlexFieldValue extends AbstractOverridenFlexFieldValue {

	/**
	 * No-argument constructor, do not use.
	 */
	private WorkRuntimeOverridenFlexFieldValue(){
	}

	public WorkRuntimeOverridenFlexFieldValue(oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser, OdiFlexField pFlexField){
		super(pFlexFieldUser, pFlexField);
	}

	@Override
	public Serializable getInternalId() {
		// Only an IRepositoryEntity user contributes its internal id; otherwise the user part is
		// null.
		if (getFlexFieldUser() instanceof IRepositoryEntity){
			return new WorkRuntimeOverridenFlexFieldValueId(this.getFlexField().getCode(), ((IRepositoryEntity)this.getFlexFieldUser()).getInternalId());
		}else{
			return new WorkRuntimeOverridenFlexFieldValueId(this.getFlexField().getCode(), null);
		}
	}

	/**
	 * Id of an overriden flexfield value; it depends on the flexfield code and
	 * on the id of its flexfield user.
	 */
	public static class WorkRuntimeOverridenFlexFieldValueId implements Serializable {

		private String flexFieldCode;
		private Number flexFieldUser;

		private WorkRuntimeOverridenFlexFieldValueId(){
		}

		public WorkRuntimeOverridenFlexFieldValueId(String pFlexFieldCode, Serializable pFlexFieldUser){
			this.flexFieldCode = pFlexFieldCode;
			// Only a Number or null fits here; any other Serializable id makes the cast throw
			// ClassCastException.
			this.flexFieldUser = (Number)pFlexFieldUser;
		}

		@Override
		public int hashCode() {
			final int PRIME = 31;
			int result = 1;
			// For a Long user id of 7 and code hash h, the result is 31 * (31 + h) + 7; a null
			// code adds 0 in place of h.
			result = PRIME * result + ((flexFieldCode == null) ? 0 : flexFieldCode.hashCode());
			result = PRIME * result + ((flexFieldUser == null) ? 0 : flexFieldUser.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class comparison keeps this equal only to ids of the same class, matching
			// hashCode.
			if (getClass() != obj.getClass())
				return false;
			WorkRuntimeOverridenFlexFieldValueId other = (WorkRuntimeOverridenFlexFieldValueId) obj;
			if (flexFieldCode == null) {
				if (other.flexFieldCode != null)
					return false;
			} else if (!flexFieldCode.equals(other.flexFieldCode))
				return false;
			if (flexFieldUser == null) {
				if (other.flexFieldUser != null)
					return false;
			} else if (!flexFieldUser.equals(other.flexFieldUser))
				return false;
			return true;
		}
	}
}
