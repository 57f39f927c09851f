package oracle.odi.domain.flexfields;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.util.Assert;

/**
 * Helper class for FlexField values.
 */
public class FlexFieldHelper {
    private static final String FLEX_FIELD_TYPE = "FlexFieldType";

	/**
	 * Short text values must be shorter than this length.
	 */
	public static int MAX_SHORT_TEXT_LENGTH = 250;


	/**
	 * Check if the FlexField value class corresponds to the FlexField type.
	 *
	 * @param pValue
	 * @param pFlexFieldType
	 * @return checked value
	 */
	public static Object checkValueType(Object pValue,
			OdiFlexField.FlexFieldType pFlexFieldType) {
		// Null is accepted for every known type and passes through unchecked, which clears the
		// value.
		switch (pFlexFieldType) {
		case LONG_TEXT:
			if (pValue != null) {
				Assert.isInstanceOf(String.class, pValue,
						Messages.ERR_GENERAL_WRONG_VALUE, new Object[] {
								"String", FLEX_FIELD_TYPE, "LONG_TEXT" });
			}
			return pValue;
		case SHORT_TEXT:
			if (pValue != null) {
				Assert.isInstanceOf(String.class, pValue,
						Messages.ERR_GENERAL_WRONG_VALUE, new Object[] {
								"String", FLEX_FIELD_TYPE, "SHORT_TEXT" });
				// Length is checked only after the type check, so the cast to String cannot fail
				// here.
				Assert
						.isTrue(((String) pValue).length() < MAX_SHORT_TEXT_LENGTH,
								Messages.ERR_FLEXFIELDS_MAX_VALUE_IS_EXCEEDED, new Object[0]);
			}
			return pValue;
		case NUMERIC:
			if (pValue != null) {
				Assert.isInstanceOf(Long.class, pValue,
						Messages.ERR_GENERAL_WRONG_VALUE, new Object[] {
								"Long", FLEX_FIELD_TYPE, "NUMERIC" });
			}
			return pValue;
		// A null type throws NullPointerException from the switch before reaching this branch.
		default:
			throw new DomainRuntimeException(
					Messages.ERR_FLEX_FIELDS_UNKNOWN_TYPE);
		}
	}

	/**
	 * Get checked short text value.
	 *
	 * @param pCheckedValue
	 * @param pFlexFieldType
	 * @return short text value
	 */
	public static String getShortTextValue(Object pCheckedValue,
			OdiFlexField.FlexFieldType pFlexFieldType) {
		// Returns the value only for SHORT_TEXT; other types get null so their short text column
		// is cleared.
		switch (pFlexFieldType) {
		case SHORT_TEXT:
			return (String) pCheckedValue;
		case LONG_TEXT:
		case NUMERIC:
			return null;
		default:
			throw new DomainRuntimeException(
					Messages.ERR_FLEX_FIELDS_UNKNOWN_TYPE);
		}
	}

	/**
	 * Get checked numeric value.
	 *
	 * @param pCheckedValue
	 * @param pFlexFieldType
	 * @return numeric value
	 */
	public static Long getNumericValue(Object pCheckedValue,
			OdiFlexField.FlexFieldType pFlexFieldType) {
		// Returns the value only for NUMERIC; the cast assumes checkValueType has already run.
		switch (pFlexFieldType) {
		case NUMERIC:
			return (Long) pCheckedValue;
		case SHORT_TEXT:
		case LONG_TEXT:
			return null;
		default:
			throw new DomainRuntimeException(
					Messages.ERR_FLEX_FIELDS_UNKNOWN_TYPE);
		}
	}
	
	/**
	 * Get checked long text value.
	 *
	 * @param pCheckedValue
	 * @param pFlexFieldType
	 * @return LongText value
	 */
	public static String getLongTextValue(Object pCheckedValue,
			OdiFlexField.FlexFieldType pFlexFieldType) {
		// Returns the value only for LONG_TEXT; other types get null so their long text column is
		// cleared.
		switch (pFlexFieldType) {
		case LONG_TEXT:
			return (String) pCheckedValue;
		case SHORT_TEXT:
		case NUMERIC:
			return null;
		default:
			throw new DomainRuntimeException(
					Messages.ERR_FLEX_FIELDS_UNKNOWN_TYPE);
		}
	}

	/**
	 * Get FlexField value
	 * @param pFlexFieldType
	 * @param pShortTextValue
	 * @param pNumericValue
	 * @return FlexField value
	 * @deprecated Should not be used. Upgrade to getValue with longTextValue instead.
	 */
	@Deprecated
	public static Object getValue(OdiFlexField.FlexFieldType pFlexFieldType,
			String pShortTextValue, Long pNumericValue) {
		// Passing null as the long text means a LONG_TEXT field always reads as null through this
		// overload.
		return getValue(pFlexFieldType,pShortTextValue,pNumericValue,null);
	}
	
	/**
	 * Get FlexField value
	 * @param pFlexFieldType
	 * @param pShortTextValue
	 * @param pNumericValue
	 * @param pLongTextValue
	 * @return FlexField value
	 */
	public static Object getValue(OdiFlexField.FlexFieldType pFlexFieldType,
			String pShortTextValue, Long pNumericValue,String pLongTextValue) {
		// Picks the column by type; values in the other columns are not consulted.
		switch (pFlexFieldType) {
		case LONG_TEXT:
			return pLongTextValue;
		case SHORT_TEXT:
			return pShortTextValue;
		case NUMERIC:
			return pNumericValue;
		default:
			throw new DomainRuntimeException(
					Messages.ERR_FLEX_FIELDS_UNKNOWN_TYPE);
		}
	}
}
