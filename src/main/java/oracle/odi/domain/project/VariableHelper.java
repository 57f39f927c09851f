package oracle.odi.domain.project;

import java.util.Date;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
 * These are static helpers. They map one variable value to and from four typed slots: short text,
 * numeric, long text and date.
 */
abstract class VariableHelper {

  /** This is used in errors. */
  private static final String VARIABLE_DATA_TYPE = "VariableDataType";

  /** Maximum Number of characters in a short text variable. */
  public static final int MAX_SHORT_TEXT_LENGTH = 250;

  /**
   * Checks if the actual content of the object pValue matches the data type pVariableDataType.
   * @param pValue is the object to check.
   * @param pVariableDataType is the variable data type. e.g. SHORT_TEXT or NUMERIC.
   * @throws Exception when the type of the actual object is <b>not</b> an instance of the specified type. e.g. NUMERIC
   *           type is <code>Long</code> type.
   * @return the object in case the wrapped class match the internal variable expected type.
   */
  public static Object checkValueType(Object pValue,
                                      OdiVariable.DataType pVariableDataType) {
    // Null passes for every data type and is returned unchanged.
    if (pValue == null)
      return pValue;

    if (pVariableDataType == OdiVariable.DataType.SHORT_TEXT) {
      // Only the class is checked here. MAX_SHORT_TEXT_LENGTH is not applied.
      Assert.isInstanceOf(String.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, new Object[] { "String",
                                                                                                 VARIABLE_DATA_TYPE,
                                                                                                 "SHORT_TEXT" });
    } else if (pVariableDataType == OdiVariable.DataType.LONG_TEXT) {
      Assert.isInstanceOf(String.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, new Object[] { "String",
                                                                                                 VARIABLE_DATA_TYPE,
                                                                                                 "LONG_TEXT" });
    } else if (pVariableDataType == OdiVariable.DataType.DATE) {
      Assert.isInstanceOf(Date.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, new Object[] { "Date",
                                                                                               VARIABLE_DATA_TYPE,
                                                                                               "DATE" });
    } else if (pVariableDataType == OdiVariable.DataType.NUMERIC) {
      // The value must be exactly a Long. For example, Integer 5 or a BigDecimal is rejected.
      Assert.isInstanceOf(Long.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, new Object[] { "Long",
                                                                                               VARIABLE_DATA_TYPE,
                                                                                               "NUMERIC" });
    } else {
      // A null or unknown data type gives null rather than an error, so the value is dropped.
      return null;
    }

    // Here we know that the value matches the expected type.
    return pValue;
  }

  /**
   * get the corresponding object depending on the data type pVariableDataType.
   * @param pAlphanumericValue is the String value
   * @param pNumericValue is the numeric value
   * @param pTextValue is the long text value
   * @param pDateValue contains the date value
   * @param pVariableDataType is the data type
   * @return the corresponding object depending on the data type.
   */
  public static Object getValue(String pAlphanumericValue, Long pNumericValue, String pTextValue, Date pDateValue,
                                OdiVariable.DataType pVariableDataType) {
    // Only the slot matching the data type is returned, and the other three are ignored. A null
    // type gives null.
    if (pVariableDataType == OdiVariable.DataType.SHORT_TEXT) {
      return pAlphanumericValue;
    } else if (pVariableDataType == OdiVariable.DataType.DATE) {
      return pDateValue;
    } else if (pVariableDataType == OdiVariable.DataType.NUMERIC) {
      return pNumericValue;
    } else if (pVariableDataType == OdiVariable.DataType.LONG_TEXT) {
      return pTextValue;
    } else
      return null;
  }

  /**
   * Returns the short text version of the <code>pCheckedValue</code> variable. This returns <code>null</code> if
   * <code>pVarDataType</code> is not a SHORT_TEXT data type.
   * @param pCheckedValue the string value
   * @param pVarDataType the variable type
   * @return the short text version of the <code>pCheckedValue</code> variable.
   */
  public static String getShortTextValue(Object pCheckedValue, OdiVariable.DataType pVarDataType) {
    // Each of the four getters returns the value only for its own type, so calling all four fills
    // exactly one slot. For example, NUMERIC with 5L gives 5 from getNumericValue and null from
    // the other three.
    String alphanumericValue = null;
    
    if (pVarDataType == OdiVariable.DataType.SHORT_TEXT)
      alphanumericValue = pCheckedValue != null ? pCheckedValue.toString() : null;

    return alphanumericValue;
  }

  /**
   * Returns the long text version of the <code>pCheckedValue</code> variable. This returns <code>null</code> if
   * <code>pVariableDataType</code> is not a LONG_TEXT data type.
   * @param pCheckedValue the string value
   * @param pVariableDataType the variable type
   * @return the long text version of the <code>pCheckedValue</code> variable.
   */
  public static String getLongTextValue(Object pCheckedValue, OdiVariable.DataType pVariableDataType) {
    String textValue = null;

    if (pVariableDataType == OdiVariable.DataType.LONG_TEXT)
      textValue = pCheckedValue != null ? pCheckedValue.toString() : null;
      
    return textValue;
  }

  /**
   * Returns the date version of the <code>pCheckedValue</code> variable. This returns <code>null</code> if
   * <code>pVariableDataType</code> is not <code>DATE</code>.
   * @param pCheckedValue the date value
   * @param pVariableDataType the variable type
   * @return the date version of the <code>pCheckedValue</code> variable.
   */
  public static Date getDateValue(Object pCheckedValue, OdiVariable.DataType pVariableDataType) {
    Date dateValue = null;

    if (pVariableDataType == OdiVariable.DataType.DATE)
      dateValue = (Date) pCheckedValue;

    return dateValue;
  }

  /**
   * Returns the numeric version of the <code>pCheckedValue</code> variable. This returns <code>null</code> if
   * <code>pVariableDataType</code> is not <code>NUMERIC</code>.
   * @param pCheckedValue the numeric value
   * @param pVariableDataType the variable type
   * @return the numeric version of the <code>pCheckedValue</code> variable.
   */
  public static Long getNumericValue(Object pCheckedValue, OdiVariable.DataType pVariableDataType) {
    Long numericValue = null;

    if (pVariableDataType == OdiVariable.DataType.NUMERIC)
      numericValue = (Long) pCheckedValue;

    return numericValue;
  }
}
