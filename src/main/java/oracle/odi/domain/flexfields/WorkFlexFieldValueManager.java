/*
 * Binds the flex field value manager to WorkOverridenFlexFieldValue, so every overridden value
 * this manager creates is of that class. Subclasses stay abstract here and must still supply
 * getOverridenFlexFieldValues, the collection that setOverridenValue adds new values to.
 */
package oracle.odi.domain.flexfields;

import oracle.odi.domain.topology.OdiFlexField;

/**
 * Manager for work flex fields.
 */
public abstract class WorkFlexFieldValueManager extends FlexFieldValueManager {

	/**
	 * @param pFlexFieldUser
	 */
	public WorkFlexFieldValueManager(oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser) {
		super(pFlexFieldUser);
	}

	/**
	 * @see oracle.odi.domain.flexfields.FlexFieldValueManager#newOverridenFlexFieldValue(oracle.odi.domain.adapter.flexfields.IFlexFieldUser, oracle.odi.domain.topology.OdiFlexField)
	 */
	@Override
	public IOverridenFlexFieldValue newOverridenFlexFieldValue(
			oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser, OdiFlexField pFlexField) {
		return new WorkOverridenFlexFieldValue(pFlexFieldUser, pFlexField);
	}
}
