package oracle.odi.domain.flexfields;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.topology.OdiFlexField;

/**
 * This class encapsulates value of <code>IFlexFieldValue</code>
 * Which caused by overriding of default value.
 */
public abstract class AbstractOverridenFlexFieldValue extends AbstractRepositoryEntity implements IOverridenFlexFieldValue {

	/**
	 * Set only by the public constructor; the no-argument constructor leaves all fields null.
	 */
	private OdiFlexField					flexField;

	private String							flexFieldCode;

	private oracle.odi.domain.adapter.flexfields.IFlexFieldUser flexFieldUser;

	private String							shortTextValue;

	private Long						numericValue;
	
	private String longTextValue;

	/**
	 * No-argument constructor.
	 */
	protected AbstractOverridenFlexFieldValue() {
	}
	
	/**
	 * @param pFlexFieldUser
	 * @param pFlexField
	 */
	public AbstractOverridenFlexFieldValue(oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser, OdiFlexField pFlexField){
		// The flex field must not be null: its code is read at once, so a null throws here.
		flexFieldUser = pFlexFieldUser;
		flexField = pFlexField;
		flexFieldCode = pFlexField.getCode();
	}

	public OdiFlexField getFlexField() {
		return flexField;
	}

	/**
	 * Gives the container used to authorize the flexField value.
	 * 
	 * @return if flexfieldUser implements IRepositoryEntity, return it else return null.
	 */
	public IRepositoryEntity getSecurityContainer() {
		if (flexFieldUser instanceof IRepositoryEntity){
			return (IRepositoryEntity)flexFieldUser;
		}else{
			return null;
		}
	}

	public oracle.odi.domain.adapter.flexfields.IFlexFieldUser getFlexFieldUser() {
		return flexFieldUser;
	}

	/**
	 * Only the column matching the flex field type is read; the other two are ignored even if set.
	 */
	public Object getValue() {
		return FlexFieldHelper.getValue(getFlexField().getFlexFieldType(),
				this.getShortTextValue(), this.getNumericValue(), this.getLongTextValue());
	}

	/**
	 * Get the short text value
	 * @return short text value
	 */
	protected String getShortTextValue() {
		return this.shortTextValue;
	}

	/**
	 * Set the short text value
	 * @param pShortTextValue
	 */
	protected void setShortTextValue(String pShortTextValue) {
		this.shortTextValue = pShortTextValue;
	}

	/**
	 * Set the numeric value.
	 * @param pNumericValue
	 */
	protected void setNumericValue(Long pNumericValue) {
		this.numericValue = pNumericValue;
	}

	/**
	 * Get the numeric value.
	 * @return numeric value
	 */
	protected Long getNumericValue() {
		return this.numericValue;
	}
	
	/**
	 * Get the long text value
	 * @return long text value
	 */
	protected String getLongTextValue() {
		return this.longTextValue;
	}
	
	/**
	 * Set the long text value
	 * @param pLongTextValue
	 */
	protected void setLongTextValue(String pLongTextValue) {
		this.longTextValue = pLongTextValue;
	}
	

	/**
	 * Validation runs before any column is written, so a rejected value leaves all three columns
	 * unchanged.
	 */
	public void setValue(Object pValue) {
		Object checkedValue = FlexFieldHelper.checkValueType(pValue, getFlexField().getFlexFieldType());
		// Each setter writes null for the columns of the other types, so exactly one column can
		// hold a value.
		this.setShortTextValue(FlexFieldHelper.getShortTextValue(checkedValue, getFlexField().getFlexFieldType()));
		this.setNumericValue(FlexFieldHelper.getNumericValue(checkedValue, getFlexField().getFlexFieldType()));
		this.setLongTextValue(FlexFieldHelper.getLongTextValue(checkedValue, getFlexField().getFlexFieldType()));
	}
}
