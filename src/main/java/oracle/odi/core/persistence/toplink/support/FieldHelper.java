package oracle.odi.core.persistence.toplink.support;

import java.lang.reflect.Field;
import java.text.MessageFormat;

import org.springframework.util.Assert;

/**
 * 
 * Allows access to <strong>private</strong> fields. 
 * 
 */
public class FieldHelper {
	
	/**
	 * gets a field value
	 * @param pClass
	 * @param pFieldName
	 * @param pObject
	 * @return returns the field value
	 */
	static public Object getField(Class pClass, String pFieldName, Object pObject) {
		// Only fields declared directly on pClass are found; inherited fields need
		// getFieldFromHierarchy.
		try {
			Field field = pClass.getDeclaredField(pFieldName);
			// Lifts the private access check; this may throw SecurityException under a restrictive
			// security manager.
			field.setAccessible(true);
			return field.get(pObject);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException("Inexistant field "
					+ pFieldName + " on " + pClass, e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * gets a field value from an objet possibly in his superclasses
	 * @param pClass
	 * @param pFieldName
	 * @param pObject
	 * @return returns the field value
	 */
	static public Object getFieldFromHierarchy(Class pClass, String pFieldName, Object pObject) {
		// Interfaces are rejected because the superclass walk below would stop immediately at
		// their null superclass.
		Assert.isTrue(!pClass.isInterface(), "pClass should be a class");
		Class currentClass = pClass;
		Field field = null;
		try {
			// Walks up from pClass; the first class declaring the name wins, so a field shadowed
			// in a subclass hides the parent's one.
			while (field==null && currentClass != null) {
				try {
					field = currentClass.getDeclaredField(pFieldName);
				} catch (NoSuchFieldException exception) {
					currentClass = currentClass.getSuperclass();
				}				
			}
			if (field == null) {
				throw new RuntimeException(MessageFormat.format("Field {0} not found in {1} or its superclasses", pFieldName, pClass) + pFieldName);
			}
			field.setAccessible(true);
			// pObject must be an instance of the declaring class, otherwise the
			// IllegalArgumentException is rethrown wrapped.
			return field.get(pObject);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets a field value
	 * @param pClass
	 * @param pFieldName
	 * @param pObject
	 * @param pValue
	 */
	static public void setField(Class pClass, String pFieldName, Object pObject, Object pValue) {
		// A null target is rejected up front, since only static fields could be set without an
		// instance.
		Assert.notNull(pObject, "Object on which to set field value can't be null");
		try {
			// Like getField, only fields declared directly on pClass are visible.
			Field field = pClass.getDeclaredField(pFieldName);
			field.setAccessible(true);
			field.set(pObject, pValue);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
