package com.torrorix.dwg.diffing;

import com.torrorix.dwg.DwgObject;
import com.torrorix.sql.DbInt;

/**
 * One field of a compared repository object: its value, and for a reference (a foreign key, a text,
 * an object state or a flex field value) the type, id and object referenced. A text field holds the
 * text as its value.
 */
public class DwgFieldWrapper implements IOdiFieldWrapper {

  private final String mFieldName;
  private final String mClassFieldName;
  private Object mFieldValue;
  private String mRefObjectType;
  private DbInt mRefObjectId;
  private final DwgObject mRefObject;
  private final DwgObject mRefObjectParentObj;
  private final boolean mIsTextField;
  private final String mLocation;
  private String mMergeResultSource;

  public DwgFieldWrapper(String pFieldName, String pClassFieldName, Object pFieldValue, String pRefObjectType,
                         DbInt pRefObjectId, DwgObject pRefObject, DwgObject pRefObjectParentObj, boolean pIsTextField,
                         String pLocation) {
    mFieldName = pFieldName;
    mClassFieldName = pClassFieldName;
    mFieldValue = pFieldValue;
    mRefObjectType = pRefObjectType;
    mRefObjectId = pRefObjectId;
    mRefObject = pRefObject;
    mRefObjectParentObj = pRefObjectParentObj;
    mIsTextField = pIsTextField;
    mLocation = pLocation;
  }

  /** A copy of this field taken into the merge result, from the given side. */
  DwgFieldWrapper copyForMergeResult(String pMergeResultSource) {
    // The copy shares the value and the referenced id, so when they are DbInt objects a later
    // convertNumericValueToNegative on either changes both.
    DwgFieldWrapper res = new DwgFieldWrapper(mFieldName, mClassFieldName, mFieldValue, mRefObjectType, mRefObjectId,
                                              mRefObject, mRefObjectParentObj, mIsTextField,
                                              DwgObjectWrapperWithChildren.LOCATION_MERGE_RESULT);
    res.mMergeResultSource = pMergeResultSource;
    return res;
  }

  /** The name of the field as shown: the class field name, or the code of a flex field. */
  public String getFieldName() {
    return mFieldName;
  }

  public String getClassFieldName() {
    return mClassFieldName;
  }

  public Object getFieldValue() {
    return mFieldValue;
  }

  public void setFieldValue(Object pFieldValue) {
    mFieldValue = pFieldValue;
  }

  /** The import name of the type referenced (e.g. SNP_TXTHEADER), or null for a plain field. */
  public String getRefObjectType() {
    return mRefObjectType;
  }

  public void setRefObjectType(String pRefObjectType) {
    mRefObjectType = pRefObjectType;
  }

  public DbInt getRefObjectId() {
    return mRefObjectId;
  }

  public void setRefObjectId(DbInt pRefObjectId) {
    mRefObjectId = pRefObjectId;
  }

  public DwgObject getRefObject() {
    return mRefObject;
  }

  /** The parent of the referenced object when it must be imported with it, or null. */
  public DwgObject getRefObjectParentObj() {
    return mRefObjectParentObj;
  }

  /** True when the value is the text of a referenced text object. */
  public boolean isTextField() {
    return mIsTextField;
  }

  /** The side of the field: one of the LOCATION_ values of DwgObjectWrapperWithChildren. */
  public String getLocation() {
    return mLocation;
  }

  /** For a field of the merge result, the side its value comes from; else null. */
  public String getMergeResultSource() {
    return mMergeResultSource;
  }

  /** The value as shown, with the id of the referenced object. */
  public Object getHumanFieldValue() {
    Object value = internalGetHumanFieldValue();
    // E.g. a reference to MY_FOLDER with id 42 shows as "MY_FOLDER (ID:42)"; a null value gets no
    // id.
    if (value != null && !DbInt.isNull(mRefObjectId))
      return value + " (ID:" + mRefObjectId.getLongValue() + ")";
    return value;
  }

  /** The value as shown: the text, the full name of the referenced object, or the value itself. */
  public Object internalGetHumanFieldValue() {
    // A String value is shown as it is, even for a reference; a text field shows its text.
    if (mRefObject != null && !mIsTextField && mRefObjectType != null && !(mFieldValue instanceof String)) {
      try {
        return mRefObject.getFullyQualifiedName();
      } catch (Exception e) {
        // When the full name cannot be built, the plain instance name is shown.
        return mRefObject.getObjectInstanceName();
      }
    }
    return mFieldValue;
  }

  /** Makes the numeric value (and the referenced id) negative, so that the import takes it as a new object. */
  public void convertNumericValueToNegative() {
    // Taking the absolute value before negating keeps a negative value negative: 42 and -42 both
    // become -42, so a second call changes nothing.
    if (mFieldValue instanceof DbInt && !((DbInt) mFieldValue).isIsNull())
      ((DbInt) mFieldValue).setValue(Math.abs(((DbInt) mFieldValue).getLongValue()) * -1);
    // When the referenced id is the value object itself, it was already converted above.
    if (!DbInt.isNull(mRefObjectId) && mRefObjectId != mFieldValue)
      mRefObjectId.setValue(Math.abs(mRefObjectId.getLongValue()) * -1);
  }

  /**
   * The value this field is compared by: the global id (or else the full name) of a referenced object, since
   * ids differ between repositories; else the value.
   */
  Object getCompareValue() {
    if (mRefObject != null && !mIsTextField && !(mFieldValue instanceof String)) {
      // Without a global id, the full name stands in for it.
      if (mRefObject.getGlobalId() != null)
        return mRefObject.getGlobalId();
      return internalGetHumanFieldValue();
    }
    return mFieldValue;
  }

  /** True when this field and pOther have the same value. */
  boolean isSameValue(DwgFieldWrapper pOther) {
    Object value = getCompareValue();
    Object other = pOther == null ? null : pOther.getCompareValue();
    // A null DbInt counts as no value, so it equals a null value and a field missing on the other
    // side.
    if (value instanceof DbInt && ((DbInt) value).isIsNull())
      value = null;
    if (other instanceof DbInt && ((DbInt) other).isIsNull())
      other = null;
    return value == null ? other == null : value.equals(other);
  }

  /** The key of the field in its object. */
  String getKey() {
    // Fields are matched between sides by this key: the field name, "ObjState." plus the global id
    // of a state, or a flex field code.
    return mFieldName;
  }
}
