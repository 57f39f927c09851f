package com.torrorix.dwg.diffing;

import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.dbobj.SnpFfValue;
import com.torrorix.dwg.dbobj.SnpObjState;
import com.torrorix.dwg.smartie.SmartImportUtil;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One side of a diff node: a repository object, its fields read through the getters of its class (a reference
 * field carries the object referenced, a text field the text), the wrappers of its children, and what the
 * compare found about them.
 */
public class DwgObjectWrapperWithChildren implements IOdiObjectWrapperWithChildren {

  public static final String LOCATION_LEFT = "LEFT";
  public static final String LOCATION_RIGHT = "RIGHT";
  public static final String LOCATION_BASELINE = "BASELINE";
  public static final String LOCATION_MERGE_RESULT = "MERGE_RESULT";
  public static final String LOCATION_MIXED_MERGE_RESULT = "MIXED_MERGE_RESULT";

  private DwgObject mBaseObject;
  private final String mLocation;
  private DwgDiffLookupLists mDiffLookupLists;
  private List<IOdiFieldWrapper> mFields;
  private final List<IOdiObjectWrapperWithChildren> mChildrenLst = new ArrayList<IOdiObjectWrapperWithChildren>();
  private DwgDiffNode mDiffNode;
  boolean mIsNew;
  boolean mIsDeleted;
  boolean mIsDiffWithCompareObj;
  boolean mIsDiffWithCommonAncestor = true;
  boolean mIsChildDifferent;
  boolean mIsChildSCODifferent;

  DwgObjectWrapperWithChildren(DwgObject pBaseObject, String pLocation, DwgDiffLookupLists pDiffLookupLists,
                               Map<String, DwgObject> pRefObjects) {
    mBaseObject = pBaseObject;
    mLocation = pLocation;
    mDiffLookupLists = pDiffLookupLists;
    // An object missing on this side gets an empty field list.
    mFields = pBaseObject == null ? new ArrayList<IOdiFieldWrapper>() : readFields(pRefObjects);
  }

  /** A wrapper of the merge result, holding the fields given. */
  DwgObjectWrapperWithChildren(DwgObject pBaseObject, DwgDiffLookupLists pDiffLookupLists,
                               List<IOdiFieldWrapper> pFields) {
    mBaseObject = pBaseObject;
    mLocation = LOCATION_MERGE_RESULT;
    mDiffLookupLists = pDiffLookupLists;
    mFields = pFields;
  }

  public DwgObject getBaseObject() {
    return mBaseObject;
  }

  public void setBaseObject(DwgObject pBaseObject) {
    mBaseObject = pBaseObject;
  }

  /** The side of the wrapper: one of the LOCATION_ values. */
  public String getLocation() {
    return mLocation;
  }

  public List<IOdiFieldWrapper> getFields() {
    return mFields;
  }

  public List<IOdiObjectWrapperWithChildren> getChildrenLst() {
    return mChildrenLst;
  }

  public DwgDiffNode getDiffNode() {
    return mDiffNode;
  }

  void setDiffNode(DwgDiffNode pDiffNode) {
    mDiffNode = pDiffNode;
  }

  public DwgDiffLookupLists getDiffLookupLists() {
    return mDiffLookupLists;
  }

  public void setDiffLookupLists(DwgDiffLookupLists pDiffLookupLists) {
    mDiffLookupLists = pDiffLookupLists;
  }

  public boolean isNew() {
    return mIsNew;
  }

  public boolean isDeleted() {
    return mIsDeleted;
  }

  /** True when a field of the object differs from the object on the other side. */
  public boolean isDiffWithCompareObj() {
    return mIsDiffWithCompareObj;
  }

  /** True when the object differs from the common ancestor (always true without one). */
  public boolean isDiffWithCommonAncestor() {
    return mIsDiffWithCommonAncestor;
  }

  /**
   * Counts every differing child; isBaseObjectOrChildSCODifferent counts only children that are
   * not first class objects.
   */
  public boolean isDifferent() {
    return mIsNew || mIsDeleted || mIsDiffWithCompareObj || mIsChildDifferent;
  }

  public boolean isBaseObjectOrChildSCODifferent() {
    return mIsNew || mIsDeleted || mIsDiffWithCompareObj || mIsChildSCODifferent;
  }

  /** The field with a key, or null. */
  DwgFieldWrapper getField(String pKey) {
    // Linear search; the first field with the key wins.
    for (IOdiFieldWrapper fld : mFields)
      if (((DwgFieldWrapper) fld).getKey().equals(pKey))
        return (DwgFieldWrapper) fld;
    return null;
  }

  /**
   * The fields of the base object: every property with a public getter declared by its class, but
   * its identifiers; then its object states and its flex field values.
   */
  private List<IOdiFieldWrapper> readFields(Map<String, DwgObject> pRefObjects) {
    // Identifier fields are left out, since ids differ between repositories and would make every
    // object differ.
    Set<String> idFields = new HashSet<String>();
    for (SnpsParam id : mBaseObject.getObjectIdentfiers())
      if (id.getName() != null)
        idFields.add(SmartImportUtil.getInstance().getFieldNameFromColumnName(id.getName()));
    Map<String, DwgObject> refObjects = getReferencedObjects(mBaseObject, pRefObjects);
    // A TreeMap sorts the fields by name, whatever order getMethods returns, so both sides list
    // them alike.
    TreeMap<String, IOdiFieldWrapper> fields = new TreeMap<String, IOdiFieldWrapper>();
    for (Method getter : mBaseObject.getClass().getMethods()) {
      String name = getter.getName();
      Class<?> type = getter.getReturnType();
      // Only public, no-argument instance getters declared by a subclass of DwgObject count, and
      // none returning a link, array, collection or map; a bare "get" is no getter.
      if (!name.startsWith("get") || name.length() == 3 || getter.getParameterTypes().length > 0
          || Modifier.isStatic(getter.getModifiers()) || !DwgObject.class.isAssignableFrom(getter.getDeclaringClass())
          || getter.getDeclaringClass() == DwgObject.class || DwgLink.class.isAssignableFrom(type) || type.isArray()
          || Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type))
        continue;
      String fieldName = name.substring(3);
      // Getters that DwgObject itself has are skipped, even when a subclass overrides them.
      if (idFields.contains(fieldName) || isDwgObjectMethod(name))
        continue;
      Object value = getPropertyValue(mBaseObject, fieldName);
      DwgObject refObject = refObjects.get(fieldName);
      String refType = refObject == null ? null : DwgImportObjectNames.getImportObjectName(refObject);
      // A text reference is known only by its name: a DbInt field whose name starts or ends with
      // ITxt, e.g. ITxtMemo.
      boolean isText = value instanceof DbInt && (fieldName.startsWith("ITxt") || fieldName.endsWith("ITxt"));
      DbInt refId = null;
      if (isText) {
        // With no reference found, the text is taken as a SNP_TXTHEADER.
        refType = refType == null ? "SNP_TXTHEADER" : refType;
        refId = (DbInt) value;
        refObject = mDiffLookupLists.getTextDwgObject(refType, refId);
        // The value becomes the text itself; a text that is not found gives null and compares as a
        // null value.
        value = refObject == null ? null : getPropertyValue(refObject, "Txt");
      } else if (refObject != null && value instanceof DbInt)
        refId = (DbInt) value;
      fields.put(fieldName, new DwgFieldWrapper(fieldName, fieldName, value, refType, refId, refObject, null, isText,
                                                mLocation));
    }
    List<IOdiFieldWrapper> res = new ArrayList<IOdiFieldWrapper>(fields.values());
    try {
      for (SnpObjState objState : mDiffLookupLists.getObjState(mBaseObject)) {
        DwgObject memo = mDiffLookupLists.getTextDwgObject("SNP_TXTHEADER", objState.getITxtMemo());
        // Keyed by the global id of the state so that states match between sides; each state reads
        // as its memo text.
        res.add(new DwgFieldWrapper("ObjState." + objState.getGlobalId(), "ITxtMemo",
                                    memo == null ? null : getPropertyValue(memo, "Txt"), "SNP_OBJSTATE",
                                    objState.getITxtMemo(), objState, null, true, mLocation));
      }
      // Keyed by flex field code, with a null class field name; the instance id stands as the
      // referenced id.
      for (SnpFfValue ffValue : mDiffLookupLists.getFfValuesMap(mBaseObject).values())
        res.add(new DwgFieldWrapper(ffValue.getFfCode(), null, ffValue.getValue(),
                                    DwgImportObjectNames.getImportObjectName(ffValue), ffValue.getIInstance(), ffValue,
                                    null, false, mLocation));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return res;
  }

  /** True for a getter that every repository object has (e.g. getObjectLocation), which is no field. */
  private static boolean isDwgObjectMethod(String pName) {
    // getMethod also finds the public methods that DwgObject inherits.
    try {
      DwgObject.class.getMethod(pName);
      return true;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  /**
   * The objects referenced by the fields of an object, by field name: through its links to parents when it
   * stands in a repository, then among the objects of its side (pRefObjects, by identifier field and id).
   */
  private static Map<String, DwgObject> getReferencedObjects(DwgObject pObject, Map<String, DwgObject> pRefObjects) {
    Map<String, DwgObject> res = new TreeMap<String, DwgObject>();
    // Links to parents are followed only for an object in a repository; an object read from a file
    // relies on pRefObjects alone.
    if (pObject.getRepositoryConnection() != null) {
      DwgLink[] links = pObject.getLinkLst();
      if (links != null)
        for (DwgLink link : links)
          if (link instanceof DwgToParentLink) {
            DwgObject ref;
            try {
              ref = link.getInstance();
            } catch (Exception e) {
              throw new IllegalStateException(e);
            }
            SnpsParam[] key = ref == null ? null : ref.getObjectIdentfiers();
            // A parent without a named identifier cannot be tied to a field.
            if (key == null || key.length == 0 || key[0].getName() == null)
              continue;
            String fieldName = SmartImportUtil.getInstance().getFieldNameFromColumnName(key[0].getName());
            Object value = getPropertyValue(pObject, fieldName);
            // The link counts only when the field holds the id of the parent, which ties that
            // parent to that field.
            if (value != null && value.equals(key[0].getRawValue()))
              res.put(fieldName, ref);
          }
    }
    for (Method getter : pObject.getClass().getMethods())
      if (getter.getName().startsWith("get") && getter.getParameterTypes().length == 0
          && !Modifier.isStatic(getter.getModifiers()) && DbInt.class.isAssignableFrom(getter.getReturnType())) {
        String fieldName = getter.getName().substring(3);
        Object value = getPropertyValue(pObject, fieldName);
        // pRefObjects is keyed by field name and id, e.g. "IFolder.12".
        DwgObject ref = value == null ? null : pRefObjects.get(fieldName + "." + value);
        // An object is never its own reference, and a parent found through a link wins over one
        // from the list.
        if (ref != null && ref != pObject && !res.containsKey(fieldName))
          res.put(fieldName, ref);
      }
    return res;
  }

  /** The value of the property of an object read through its getter, or null when it has none. */
  static Object getPropertyValue(Object pObject, String pFieldName) {
    try {
      // Only public getters are found; a missing one gives null rather than failing.
      return pObject.getClass().getMethod("get" + pFieldName).invoke(pObject);
    } catch (NoSuchMethodException e) {
      return null;
    } catch (Exception e) {
      throw new IllegalStateException(pObject.getClass().getName() + ".get" + pFieldName, e);
    }
  }
}
