/*
 * Contract for one flex field value as seen from its user: the field's name, code and type, its
 * current and default values, and a reset to the default.
 */
package oracle.odi.domain.flexfields;

import oracle.odi.domain.topology.OdiFlexField;

public interface IFlexFieldValue extends oracle.odi.domain.adapter.flexfields.IFlexFieldValue {
	public String getName();
	public String getCode();
	public OdiFlexField.FlexFieldType getFlexFieldType();
	public Object getValue();
	public void setValue(Object pValue);
	public Object getDefaultValue();
	public void resetToDefaultValue();
	public boolean isDefaultValue();
}
