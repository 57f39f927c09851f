/*
 * Binds the flex field value manager to MasterOverridenFlexFieldValue. When no current or reusable
 * overridden value exists for a field, setOverridenValue creates one through the factory method
 * here; subclasses still supply getOverridenFlexFieldValues.
 */
package oracle.odi.domain.flexfields;

import oracle.odi.domain.topology.OdiFlexField;

/**
 * Manager related to the MST flex fields.
 */
public abstract class MasterFlexFieldValueManager extends FlexFieldValueManager {

	/**
	 * @param pFlexFieldUser
	 */
	public MasterFlexFieldValueManager(oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser) {
		super(pFlexFieldUser);
	}

	@Override
	public IOverridenFlexFieldValue newOverridenFlexFieldValue(
			oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser, OdiFlexField pFlexField) {
		return new MasterOverridenFlexFieldValue(pFlexFieldUser, pFlexField);
	}

}
