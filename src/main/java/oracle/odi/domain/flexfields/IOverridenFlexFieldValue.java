package oracle.odi.domain.flexfields;

import oracle.odi.domain.topology.OdiFlexField;

/**
 * Interface that defines the contract with persistence of IFlexFieldValue.
 *
 */
public interface IOverridenFlexFieldValue extends oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue<OdiFlexField> {
	/**
	 * Managers match overrides by equality of this flex field, so it must not change after
	 * creation.
	 */
	public OdiFlexField getFlexField();
	public oracle.odi.domain.adapter.flexfields.IFlexFieldUser getFlexFieldUser();
	public Object getValue();
	public void setValue(Object pValue);
}
