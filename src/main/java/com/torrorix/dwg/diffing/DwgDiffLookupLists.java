package com.torrorix.dwg.diffing;

import com.torrorix.dwg.DwgExportSummary;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpExpTxtHeader;
import com.torrorix.dwg.dbobj.SnpFKXRef;
import com.torrorix.dwg.dbobj.SnpFfValue;
import com.torrorix.dwg.dbobj.SnpMapExprRef;
import com.torrorix.dwg.dbobj.SnpMapRef;
import com.torrorix.dwg.dbobj.SnpMtxt;
import com.torrorix.dwg.dbobj.SnpObjState;
import com.torrorix.dwg.dbobj.SnpTxtHeader;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects that one side of a compare refers to without holding them as children: texts, object states,
 * flex field values, mapping references and the foreign key cross references of an export. They come from the
 * object list of the side; a text missing from the list is read from the repository of the side, if any.
 */
public class DwgDiffLookupLists {

  /**
   * Keyed by import name and id, e.g. "SNP_TXTHEADER.42"; texts read from the repository are added
   * here too.
   */
  private Map<String, DwgObject> mTexts = new HashMap<String, DwgObject>();
  private List<SnpObjState> mObjStates = new ArrayList<SnpObjState>();
  private List<SnpFfValue> mFfValues = new ArrayList<SnpFfValue>();
  /**
   * Keyed by id, in the order added; a second reference with the same id replaces the first.
   */
  private Map<Long, SnpMapRef> mMapRefs = new LinkedHashMap<Long, SnpMapRef>();
  private List<SnpMapExprRef> mMapExprRefs = new ArrayList<SnpMapExprRef>();
  /**
   * Keyed by reference key; as with the mapping references, a later duplicate key replaces the
   * earlier one.
   */
  private Map<String, SnpFKXRef> mFKXRefs = new LinkedHashMap<String, SnpFKXRef>();
  private DwgExportSummary mExportSummary;
  private DwgObject mRepositoryObject;

  /**
   * Sorts the lookup objects of a list.
   * @param pObjects the objects of one side
   * @param pRepositoryObject an object of the repository whose connections read missing texts, or null
   */
  public DwgDiffLookupLists(List<?> pObjects, DwgObject pRepositoryObject) {
    mRepositoryObject = pRepositoryObject;
    if (pObjects != null)
      for (Object obj : pObjects)
        add(obj);
  }

  /**
   * Used only by the copy, which sets every field itself.
   */
  private DwgDiffLookupLists() {
  }

  /** True when the object is kept here rather than compared as a child. */
  static boolean isLookupObject(Object pObject) {
    return isTextObject(pObject) || pObject instanceof SnpObjState || pObject instanceof SnpFfValue
           || pObject instanceof SnpMapRef || pObject instanceof SnpMapExprRef || pObject instanceof SnpFKXRef
           || pObject instanceof DwgExportSummary;
  }

  static boolean isTextObject(Object pObject) {
    return pObject instanceof SnpTxtHeader || pObject instanceof SnpExpTxtHeader || pObject instanceof SnpMtxt;
  }

  /**
   * Objects of any other type are dropped. A failing getter becomes an IllegalStateException, so
   * one bad object stops the whole list.
   */
  private void add(Object pObject) {
    try {
      if (isTextObject(pObject))
        addToTxtObjectsByIdMap((DwgObject) pObject);
      else if (pObject instanceof DwgExportSummary)
        mExportSummary = (DwgExportSummary) pObject;
      else if (pObject instanceof SnpObjState)
        mObjStates.add((SnpObjState) pObject);
      else if (pObject instanceof SnpFfValue)
        mFfValues.add((SnpFfValue) pObject);
      else if (pObject instanceof SnpMapRef)
        mMapRefs.put(((SnpMapRef) pObject).getIMapRef().getLongValue(), (SnpMapRef) pObject);
      else if (pObject instanceof SnpMapExprRef)
        mMapExprRefs.add((SnpMapExprRef) pObject);
      else if (pObject instanceof SnpFKXRef)
        mFKXRefs.put(((SnpFKXRef) pObject).getRefKey(), (SnpFKXRef) pObject);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String textKey(String pType, DbInt pId) {
    // A null id gives a key such as "SNP_MTXT.null" rather than failing; getTextDwgObject returns
    // early on a null id and never builds it.
    return pType + "." + (pId == null ? null : pId.getLongValue());
  }

  /** A copy of the lists: the maps are new, the objects are the same. */
  public DwgDiffLookupLists getCopyOfLookupLists() {
    // The copy keeps the repository object, so it can still read missing texts; texts it reads go
    // into its own map only.
    DwgDiffLookupLists res = new DwgDiffLookupLists();
    res.mTexts.putAll(mTexts);
    res.mObjStates.addAll(mObjStates);
    res.mFfValues.addAll(mFfValues);
    res.mMapRefs.putAll(mMapRefs);
    res.mMapExprRefs.addAll(mMapExprRefs);
    res.mFKXRefs.putAll(mFKXRefs);
    res.mExportSummary = mExportSummary;
    res.mRepositoryObject = mRepositoryObject;
    return res;
  }

  /** The summary of the export the objects come from, or null. */
  public DwgExportSummary getExportSummary() {
    return mExportSummary;
  }

  public void setExportSummary(DwgExportSummary pExportSummary) {
    mExportSummary = pExportSummary;
  }

  /** Adds a text object (SnpTxtHeader, SnpExpTxtHeader or SnpMtxt), found then by its type and id. */
  public void addToTxtObjectsByIdMap(DwgObject pTextObject) {
    mTexts.put(textKey(DwgImportObjectNames.getImportObjectName(pTextObject),
                       pTextObject.getObjectInstanceIdentifier()), pTextObject);
  }

  /** The foreign key cross references, by reference key (type.id). */
  public Map<String, SnpFKXRef> getFKXRefMap() {
    return mFKXRefs;
  }

  public SnpFKXRef getFKXRef(String pRefKey) {
    return mFKXRefs.get(pRefKey);
  }

  /**
   * The text object of a type (SNP_TXTHEADER, SNP_EXPTXTHEADER or SNP_MTXT) with an id, or null.
   */
  public DwgObject getTextDwgObject(String pTextObjType, DbInt pTextId) {
    if (pTextObjType == null || DbInt.isNull(pTextId))
      return null;
    String key = textKey(pTextObjType, pTextId);
    DwgObject res = mTexts.get(key);
    // Only a side with a repository connection can read a text that its object list lacks.
    if (res == null && mRepositoryObject != null && mRepositoryObject.getRepositoryConnection() != null) {
      try {
        // A type other than the three text types leaves textClass null; the call below then fails
        // and the text counts as missing.
        Class<?> textClass = null;
        for (Class<?> c : new Class<?>[] { SnpTxtHeader.class, SnpExpTxtHeader.class, SnpMtxt.class })
          if (pTextObjType.equals(DwgImportObjectNames.getImportObjectNameFromFullClassName(c.getName())))
            textClass = c;
        Method getter = textClass.getMethod("getObjectByIdent", SnpsParam[].class, DwgConnectConnection.class,
                                        DwgConnectConnection.class, DwgSecurityManager.class);
        // The static getObjectByIdent of the text class, found by reflection, reads the text by
        // its one numeric id.
        res = (DwgObject) getter.invoke(null, new SnpsParam[] { new SnpsParam(pTextId, Types.NUMERIC) },
                                        mRepositoryObject.getRepositoryConnection(),
                                        mRepositoryObject.getSecurityConnection(), mRepositoryObject.getSecurityToken());
      } catch (Exception e) {
        // a text that the repository no longer holds: none
        res = null;
      }
      // Caches the text so that later fields referring to it need no new read; a miss is not
      // cached and is tried again each time.
      if (res != null)
        mTexts.put(key, res);
    }
    return res;
  }

  /** The object states of an object. */
  public List<SnpObjState> getObjState(DwgObject pObject) {
    List<SnpObjState> res = new ArrayList<SnpObjState>();
    try {
      // With no I_OBJECTS number (null), states match by instance id alone, whatever type they
      // belong to.
      DbInt iObjects = getIObjects(pObject);
      for (SnpObjState objState : mObjStates)
        if (objState.getIInstance() != null && objState.getIInstance().equals(pObject.getObjectInstanceIdentifier())
            && (iObjects == null || iObjects.equals(objState.getIObject())))
          res.add(objState);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return res;
  }

  /**
   * Removes the first state equal to the one given; lists already returned by getObjState keep it.
   */
  public void removeObjState(SnpObjState pObjState) {
    mObjStates.remove(pObjState);
  }

  /** The I_OBJECTS number of the type of an object, or null when its class has none. */
  private static DbInt getIObjects(DwgObject pObject) {
    try {
      return pObject.getThisIObjects();
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  /** The flex field values of an object, by flex field code. */
  public Map<String, SnpFfValue> getFfValuesMap(DwgObject pObject) {
    Map<String, SnpFfValue> res = new LinkedHashMap<String, SnpFfValue>();
    try {
      DbInt iObjects = getIObjects(pObject);
      // Two values with the same flex field code: the later one replaces the earlier in the map.
      for (SnpFfValue ffValue : mFfValues)
        if (ffValue.getIInstance() != null && ffValue.getIInstance().equals(pObject.getObjectInstanceIdentifier())
            && (iObjects == null || iObjects.equals(ffValue.getIObjects())))
          res.put(ffValue.getFfCode(), ffValue);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return res;
  }

  /** The mapping references, by id. */
  public Map<Long, SnpMapRef> getMapRefsByIdMap() {
    // The live map, not a copy; changes made through it show in these lists.
    return mMapRefs;
  }

  public SnpMapRef getMapRef(DbInt pMapRefId) {
    return DbInt.isNull(pMapRefId) ? null : mMapRefs.get(pMapRefId.getLongValue());
  }

  /** The references of a mapping expression. */
  public List<SnpMapExprRef> getMapExprRef(DbInt pMapExprId) {
    List<SnpMapExprRef> res = new ArrayList<SnpMapExprRef>();
    // A null id matches nothing and gives an empty list.
    for (SnpMapExprRef ref : mMapExprRefs)
      if (pMapExprId != null && pMapExprId.equals(DwgObjectWrapperWithChildren.getPropertyValue(ref, "IOwnerMapExpr")))
        res.add(ref);
    return res;
  }
}
