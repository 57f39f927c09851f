/*
 * Stores an overridden flex field value made by WorkFlexFieldValueManager, keyed by a composite id
 * of flex field code and user id. Unlike the other value classes, it reads the user id through
 * IOdiEntity rather than IRepositoryEntity.
 */
package oracle.odi.domain.flexfields;

import java.io.Serializable;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.topology.OdiFlexField;

public class WorkOverridenFlexFieldValue extends AbstractOverridenFlexFieldValue {

	/**
	 * No-argument constructor, do not use.
	 */
	private WorkOverridenFlexFieldValue(){
	}

	public WorkOverridenFlexFieldValue(oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser, OdiFlexField pFlexField) {
		super(pFlexFieldUser, pFlexField);
	}

	@Override
	public Serializable getInternalId() {
		// A user that is not an IOdiEntity yields an id with a null user part, equal to any other
		// such id with the same code.
		if (getFlexFieldUser() instanceof IOdiEntity){
			return new WorkOverridenFlexFieldValueId(this.getFlexField().getCode(), ((IOdiEntity)this.getFlexFieldUser()).getInternalId());
		}else{
			return new WorkOverridenFlexFieldValueId(this.getFlexField().getCode(), null);
		}
	}

	/**
	 * Id of an overriden flexfield value; it depends on the flexfield code and
	 * on the id of its flexfield user.
	 */
	public static class WorkOverridenFlexFieldValueId implements Serializable {

		private String flexField;
		private Number flexFieldUser;

		private WorkOverridenFlexFieldValueId() {
		}

		public WorkOverridenFlexFieldValueId(String pCode, Serializable pUserId) {
			this.flexField= pCode;
			// The user id must be a Number or null, or this cast throws ClassCastException.
			this.flexFieldUser = (Number)pUserId;
			
		}

		@Override
		public int hashCode() {
			final int PRIME = 31;
			int result = 1;
			// With code hash h and a null user id, the result is 31 * (31 + h) + 0.
			result = PRIME * result + ((flexField == null) ? 0 : flexField.hashCode());
			result = PRIME * result + ((flexFieldUser == null) ? 0 : flexFieldUser.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			WorkOverridenFlexFieldValueId other = (WorkOverridenFlexFieldValueId) obj;
			// Two null codes count as equal, and a null code never equals a non-null one; the user
			// part follows the same rule.
			if (flexField == null) {
				if (other.flexField != null)
					return false;
			} else if (!flexField.equals(other.flexField))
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
