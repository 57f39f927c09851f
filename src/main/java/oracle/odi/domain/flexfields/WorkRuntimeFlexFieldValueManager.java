/*
 * Binds the flex field value manager to WorkRuntimeOverridenFlexFieldValue. setOverridenValue
 * calls the factory method here only after finding no current or previously removed value for the
 * field, and subclasses must still supply getOverridenFlexFieldValues.
 */
package oracle.odi.domain.flexfields;

import oracle.odi.domain.topology.OdiFlexField;

/**
 * Manager for work runtime flex fields.
 */
public abstract class WorkRuntimeFlexFieldValueManager extends FlexFieldValueManager {

	/**
	 * @param pFlexFieldUser
	 */
	public WorkRuntimeFlexFieldValueManager(oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser) {
		super(pFlexFieldUser);
	}

	/**
	 * @see oracle.odi.domain.flexfields.FlexFieldValueManager#newOverridenFlexFieldValue(oracle.odi.domain.adapter.flexfields.IFlexFieldUser, oracle.odi.domain.topology.OdiFlexField)
	 */
	@Override
	public IOverridenFlexFieldValue newOverridenFlexFieldValue(
			oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser, OdiFlexField pFlexField) {
		return new WorkRuntimeOverridenFlexFieldValue(pFlexFieldUser, pFlexField);
	}

}
