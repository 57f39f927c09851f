/*
 * Stores an overridden flex field value made by MasterFlexFieldValueManager and gives it a
 * composite id built from the flex field code and its user's internal id. Ids compare both parts
 * by value, so values for the same field and user get equal ids.
 */
package oracle.odi.domain.flexfields;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.topology.OdiFlexField;

public class MasterOverridenFlexFieldValue extends AbstractOverridenFlexFieldValue {

	private MasterOverridenFlexFieldValue(){
	}

	public MasterOverridenFlexFieldValue(oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser, OdiFlexField pFlexField){
		super(pFlexFieldUser, pFlexField);
	}

	@Override
	public Serializable getInternalId() {
		// When the user is not an IRepositoryEntity, the id holds only the code, so every such
		// value of one field gets an equal id.
		if (getFlexFieldUser() instanceof IRepositoryEntity){
			return new MasterOverridenFlexFieldValueId(this.getFlexField().getCode(), ((IRepositoryEntity)this.getFlexFieldUser()).getInternalId());
		}else{
			return new MasterOverridenFlexFieldValueId(this.getFlexField().getCode(), null);
		}
	}

	/**
	 * Id of an overriden flexfield value; it depends on the flexfield code and
	 * on the id of its flexfield user.
	 */
	public static class MasterOverridenFlexFieldValueId implements Serializable {

		private String flexField;
		private Number flexFieldUser;

		private MasterOverridenFlexFieldValueId(){
		}

		public MasterOverridenFlexFieldValueId(String pFlexFieldCode, Serializable pFlexFieldUserId){
			this.flexField = pFlexFieldCode;
			// The user id must be a Number or null; any other Serializable makes this cast throw
			// ClassCastException.
			this.flexFieldUser = (Number)pFlexFieldUserId;
		}

		@Override
		public int hashCode() {
			final int PRIME = 31;
			int result = 1;
			// For code hash h and a Long user id of 5, whose hashCode is 5, the result is 31 * (31
			// + h) + 5.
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
			// Comparing exact classes means a subclass instance is never equal to this id.
			if (getClass() != obj.getClass())
				return false;
			MasterOverridenFlexFieldValueId other = (MasterOverridenFlexFieldValueId) obj;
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
