package oracle.odi.domain.flexfields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import oracle.odi.domain.adapter.flexfields.IFlexFieldValueManager;
import oracle.odi.domain.adapter.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;

/**
 * Manage FlexFields values. The list of available flex fields is loaded by
 * initFlexFields. Values are either the flex field default values or
 * overriden values; concrete overriden values are created by method
 * newOverridenFlexFieldValue.
 */
public abstract class FlexFieldValueManager implements IFlexFieldValueManager<IFlexFieldValue>{

	/**
	 * Represents a flex field value. Uses the default value unless an
	 * overriden value exists, and forwards setValue to the enclosing value
	 * manager.
	 */
	public class DynFlexFieldValue implements IFlexFieldValue {

		/**
		 * A DynFlexFieldValue holds no value of its own; every read and write goes through the
		 * manager, so it always reflects the current overrides.
		 */
		private OdiFlexField	mFlexField;

		/**
		 * Constructor.
		 * 
		 * @param pFlexField
		 */
		public DynFlexFieldValue(OdiFlexField pFlexField) {
			super();
			mFlexField = pFlexField;
		}

		/**
		 * @see oracle.odi.domain.flexfields.IFlexFieldValue#getCode()
		 */
		public String getCode() {
			return mFlexField.getCode();
		}

		/**
		 * @see oracle.odi.domain.flexfields.IFlexFieldValue#getDefaultValue()
		 */
		public Object getDefaultValue() {
			return mFlexField.getDefaultValue();
		}

		/**
		 * @see oracle.odi.domain.flexfields.IFlexFieldValue#getFlexFieldType()
		 */
		public OdiFlexField.FlexFieldType getFlexFieldType() {
			return mFlexField.getFlexFieldType();
		}

		/**
		 * @see oracle.odi.domain.flexfields.IFlexFieldValue#getName()
		 */
		public String getName() {
			return mFlexField.getName();
		}

		/**
		 * @see oracle.odi.domain.flexfields.IFlexFieldValue#getValue()
		 */
		public Object getValue() {
			// An override whose value is null still counts as overridden, so null is returned
			// rather than the default.
			if (hasOverridenValue(mFlexField))
				return getOverridenValue(mFlexField);
			else
				return getDefaultValue();
		}

		/**
		 * @see oracle.odi.domain.flexfields.IFlexFieldValue#isDefaultValue()
		 */
		public boolean isDefaultValue() {
			return !hasOverridenValue(mFlexField);
		}

		/**
		 * @see oracle.odi.domain.flexfields.IFlexFieldValue#resetToDefaultValue()
		 */
		public void resetToDefaultValue() {
			// Removes the override only; the object is kept by the manager for reuse.
			removeOverridenValue(mFlexField);
		}

		/**
		 * @see oracle.odi.domain.flexfields.IFlexFieldValue#setValue(java.lang.Object)
		 */
		public void setValue(Object pValue) {
			// Creates or reuses an override even when the value equals the default.
			setOverridenValue(mFlexField, pValue);
		}

	}

	public oracle.odi.domain.adapter.flexfields.IFlexFieldUser		flexFieldUser;

	private Collection<OdiFlexField>	flexFields;

	/**
	 * Overriden values removed by removeOverridenValue. They are reused when
	 * the same flex field is overriden again, instead of creating a new value.
	 */
	private Collection<oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue>	garbageOverridenValue	= new ArrayList<oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue>();

	public abstract IOverridenFlexFieldValue newOverridenFlexFieldValue(
			oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser, OdiFlexField pFlexField);

	/**
	 * Constructor.
	 */
	public FlexFieldValueManager(oracle.odi.domain.adapter.flexfields.IFlexFieldUser pFlexFieldUser) {
		super();
		this.flexFieldUser = pFlexFieldUser;
	}

	/**
	 * Order matters: an existing override is updated first, then a removed one is revived, and
	 * only then a new one is made, so each flex field has at most one entry in the collection.
	 */
	protected void setOverridenValue(OdiFlexField pFlexField, Object pValue) {
		// The unchecked cast assumes the subclass returns a mutable collection, since elements are
		// added here.
		Collection<oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue> overridenValues = (Collection<oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue>) getOverridenFlexFieldValues();
		// look at existing values
		for (oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue overridenValue : overridenValues) {
			if (pFlexField.equals(overridenValue.getFlexField())) {
				overridenValue.setValue(pValue);
				return;
			}
		}
		// look at values that have been removed earlier
		Iterator<oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue> iter = garbageOverridenValue.iterator();
		while (iter.hasNext()) {
			oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue overridenValue = iter.next();
			if (pFlexField.equals(overridenValue.getFlexField())) {
				// The value is set before the object is moved back, so a rejected value leaves it
				// in the removed list.
				overridenValue.setValue(pValue);
				iter.remove();
				overridenValues.add(overridenValue);
				return;
			}
		}
		// create a new value
		oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue newOverridenValue = newOverridenFlexFieldValue(flexFieldUser, pFlexField);
		// A rejected value throws before the new object is added, so no empty override is left
		// behind.
		newOverridenValue.setValue(pValue);
		overridenValues.add(newOverridenValue);
	}

	/**
	 * Only the first matching override is removed; nothing happens if none exists.
	 */
	public void removeOverridenValue(OdiFlexField pFlexField) {
		Collection<oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue> overridenValues = (Collection<oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue>) getOverridenFlexFieldValues();
		Iterator<oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue> iter = overridenValues.iterator();
		while (iter.hasNext()) {
			oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue overridenValue = iter.next();
			if (pFlexField.equals(overridenValue.getFlexField())) {
				iter.remove();
				// keep the removed value so that setOverridenValue can reuse it
				garbageOverridenValue.add(overridenValue);
				return;
			}
		}
	}

	/**
	 * Returns null both when no override exists and when the override holds null; use
	 * hasOverridenValue to tell them apart.
	 */
	public Object getOverridenValue(OdiFlexField pFlexField) {
		Collection<oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue> overridenValues = (Collection<oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue>) getOverridenFlexFieldValues();
		for (oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue overridenValue : overridenValues) {
			if (pFlexField.equals(overridenValue.getFlexField()))
				return overridenValue.getValue();
		}
		return null;
	}

	public boolean hasOverridenValue(OdiFlexField pFlexField) {
		Collection<? extends oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue> overridenValues = getOverridenFlexFieldValues();
		for (oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue overridenValue : overridenValues) {
			if (pFlexField.equals(overridenValue.getFlexField()))
				return true;
		}
		return false;
	}

	/**
	 * @return a list of flex field overriden values associated with the
	 *         flexfieldUser.
	 */
	protected abstract Collection<? extends oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue> getOverridenFlexFieldValues();

	/**
	 * Loads the flex fields available for the class of the flexfieldUser and
	 * its technologies.
	 */
	public void initFlexFields(IOdiFlexFieldFinder pFinder) {
		// Must be called before getFlexFieldValues, which rejects an uninitialized list.
		flexFields = pFinder.findByEntityClass((Class) flexFieldUser.getClass(), getUserTechnologies());
	}

	/**
	 * @return an unmodifiable collection of values, one per available flex field.
	 */
	public Collection<IFlexFieldValue> getFlexFieldValues() {
		// Fails with an error when initFlexFields has not run yet.
		Assert.notNull(flexFields, Messages.ERR_FLEXFIELDS_ISNT_INITIALIZED, new Object[0]);
		Collection<IFlexFieldValue> result = new ArrayList<IFlexFieldValue>(flexFields.size());
		for (OdiFlexField flexField : flexFields) {
			// New wrappers are built on each call, so holding one is cheap and it never goes
			// stale.
			result.add(new DynFlexFieldValue(flexField));
		}
		return Collections.unmodifiableCollection(result);
	}
	
	/**
	 * Sub-classes might want to return associated metadata technologies. The
	 * default is an empty list. The result is passed to
	 * IOdiFlexFieldFinder.findByEntityClass().
	 * 
	 * @return list of metadata technologies
	 */
	protected Collection<OdiTechnology> getUserTechnologies() {
		return Collections.emptyList();
	}
	
}
